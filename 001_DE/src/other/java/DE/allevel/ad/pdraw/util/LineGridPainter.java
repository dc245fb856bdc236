/*
 * Paints the visible grid as light gray lines spaced by the grid distances and scaled by the
 * view's zoom percentage. It covers the whole view size.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class LineGridPainter extends GridPainter {

	/**
	 * fills the view with light gray grid lines
	 */
	public void draw(Graphics g, DrawingView view) {
		if (fGridInfo.gridIsVisible()) {
			Dimension d = view.getSize();
			fX = fGridInfo.getHorizontalDistance();
			fY = fGridInfo.getVerticalDistance();
            fZoom = ((LogoDrawingView)view).getZoomManager().getZoom();
			fIndexX = 0;
			fIndexY = 0;
			g.setColor(Color.black);

            // Spacing in screen pixels. A grid of 10 at 200% zoom gives 20.
            double xInc = fX * fZoom / 100;
            double yInc = fY * fZoom / 100;
            Color oldColor = g.getColor();
            g.setColor(Color.lightGray);
            // Horizontal lines start one zoomed unit above the first spacing, at 18 in the example
            // above. Vertical lines start at x 0.
            for (int y = (int)(yInc - 1 * fZoom / 100); y < d.height; y = (int)(y + yInc)) g.drawLine(0, y, d.width, y);
            for (int x = 0; x < d.width; x = (int)(x + xInc)) g.drawLine(x, 0, x, d.height);
            // oldColor was taken after the black set above, so the Graphics is left black.
            g.setColor(oldColor);
        }
	}

	/**
	* @param gi information on grid appearance
	*/
	public LineGridPainter(GridInfo gi) {
		super(gi);
	}
}
