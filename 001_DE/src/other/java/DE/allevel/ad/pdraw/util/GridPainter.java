package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Painter;

import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class GridPainter implements Painter {
    protected GridInfo fGridInfo;
    // deklariert in der Methode draw, aber der Übersichtlichkeit wegen
    // als Attribute gespeichert
    transient int fX, fY;
    transient int fZoom;
    transient int fIndexX, fIndexY;

    public GridPainter(GridInfo gi) {
    	fGridInfo = gi;
    	// These are refreshed from fGridInfo on every draw.
    	fX = gi.getHorizontalDistance();
    	fY = gi.getVerticalDistance();
    }
	
	/* 
	 *
	 * Generally, the java coordinate system and the World (figures, ...)
	 * coordinate system coincide. 
	 */
	public void draw(Graphics g, DrawingView view) {
		if (!fGridInfo.gridIsVisible()) {
			return;
		}
		view.getSize();
		fX = fGridInfo.getHorizontalDistance();
		fY = fGridInfo.getVerticalDistance();
		// Zoom is a percentage, where 100 means 1:1.
		fZoom = ((LogoDrawingView) view).getZoomManager().getZoom();

		// Ist der gezoomte Abstand der Gitterlinien kleiner als 5 Pixel,
		// soll kein Grid mehr gezeichnet werden
		if (fX * (((double) fZoom) / 100) < 5) {
			return;
		}

		/*
		 * index for the plotting
		 */
		fIndexX = 0;
		fIndexY = 0;
		
		g.setColor(Color.black);

		Rectangle clipBounds = g.getClip().getBounds();


		// Zoomed spacing, for example distance 10 at zoom 150 gives 15 px.
		double xInc = fX*fZoom/100;
		double yInc = fY*fZoom/100;
		// Starts at the first multiple of the spacing at or after the clip origin, so dots line up
		// across repaint regions. For example, spacing 10 and clip x 23 give a start of 30.
		double xStart = Math.ceil(clipBounds.getX() / xInc) * xInc;
		double yStart = Math.ceil(clipBounds.getY() / yInc) * yInc;
		double xEnd   = (clipBounds.width + clipBounds.x);			
		double yEnd   = (clipBounds.height + clipBounds.y);

		// Rows are shifted up by zoom/100 px in integer math, for example 1 px at zoom 150.
		for (double y = yStart - 1*fZoom/100; y < yEnd; y += yInc) {
			for (double x = xStart; x < xEnd; x += xInc) {
				// A zero-length line draws a single pixel as a grid dot.
				g.drawLine((int) x, (int) y, (int) x, (int) y);
			}
		}
	}
}
