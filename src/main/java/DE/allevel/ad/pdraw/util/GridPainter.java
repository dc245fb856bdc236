/*
 * Draws a dot grid inside the current clip of a drawing view, taking spacing from GridInfo and
 * scaling it by the view's zoom. Dots use the given color when the view is active and gray
 * otherwise. Nothing is drawn when the grid is hidden.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Painter;

import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class GridPainter implements Painter {
    protected GridInfo fGridInfo;
    transient int fX, fY;
    transient int fZoom;
    transient int fIndexX, fIndexY;	
	protected transient Color gridColor = Color.black;
	protected transient Color gridColor_Unactive = new Color(128,128,128);
	
    public GridPainter(GridInfo gi, Color gridColor) {
        fGridInfo = gi;
        fX = gi.getHorizontalDistance();
        fY = gi.getVerticalDistance();
        this.gridColor = gridColor;
    }

    public void draw(Graphics g, DrawingView view) {
		
    	boolean isViewActiveStatus = true;
		if (view instanceof LogoDrawingView){
			isViewActiveStatus = ((LogoDrawingView)view).isActiveStatus();
		}
          if (fGridInfo.gridIsVisible()) {
            fX = fGridInfo.getHorizontalDistance();
            fY = fGridInfo.getVerticalDistance();
            fZoom = ((LogoDrawingView) view).getZoomManager().getZoom();
            // With spacing 10 at zoom 40 the dots would be 4 pixels apart, so nothing is drawn.
            if (fX * (fZoom / 100.0) < 5)
                return;
            fIndexX = 0;
            fIndexY = 0;
  			if (isViewActiveStatus){
  				g.setColor(gridColor);
  			}
  			else{
  		    g.setColor(gridColor_Unactive);	
  			}
            Rectangle clipBounds = g.getClip().getBounds();
            // Integer arithmetic truncates here, e.g. spacing 10 at zoom 75 gives 7, not 7.5.
            double xInc = fX * fZoom / 100;
            double yInc = fY * fZoom / 100;
			// Startwerte auf das nächste Vielfache des Inkrements innerhalb des Clips aufrunden
			double xStart = Math.ceil(clipBounds.getX() / xInc) * xInc; 
            // Rounding the start up to a multiple of the increment keeps dots aligned across
            // partial repaints, e.g. clip x 23 with increment 10 starts at 30.
            double yStart = Math.ceil(clipBounds.getY() / yInc) * yInc;
            double xEnd =  clipBounds.width + clipBounds.x; 
            double yEnd = clipBounds.height+ clipBounds.y;  
            // Rows start fZoom/100 pixels above yStart, using integer division, so the shift is 0
            // below zoom 100.
            for (double y = yStart - 1 * fZoom/100; y < yEnd; y += yInc) {
                for (double x = xStart; x < xEnd; x += xInc) {
					  // A zero-length line draws a single dot.
					  g.drawLine((int)x,  (int)y,  (int)x,  (int)y);
							// einzelner Gitterpunkt
                }
            }
        }
    }
}
