package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.udf.LogoDrawingViewUDF;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * paints the grid
 */

public class LineGridPainter extends GridPainter{

	private static final long serialVersionUID = -9069705280980501939L;

	/**
	 * Paints the grid.
	 * @param g the Graphics to use for painting 	 
	 * @param view the DrawingView to take the grid values from
	 */
	@Override
	public void draw (Graphics g, DrawingView view){
		// The color restored at the end is gridColor, because it is set just before being saved.
		if (fGridInfo.gridIsVisible()){
			Dimension d = view.getSize();
			fX = fGridInfo.getHorizontalDistance();
			fY = fGridInfo.getVerticalDistance();
			fZoom = ((AbstractLogoDrawingView)view).getZoomManager().getZoom();

			fIndexX = 0;
			fIndexY = 0;
			g.setColor (gridColor);

			// Spacing scales with zoom percent, e.g. 10 at 150% gives 15.
			double xInc = Math.max(1.0, fX * fZoom / 100.0);
			double yInc = Math.max(1.0, fY * fZoom / 100.0);

			Color oldColor = g.getColor();
			g.setColor (Color.lightGray);
			//draw lines
			int y;
			
			// The first line sits one zoom-scaled unit above the first step. Because y is an int,
			// each += truncates, so a step of 7.5 advances by 7.
			for (y = (int)(yInc - 1 * fZoom /100); y < d.height; y += yInc) {
				g.drawLine(0, y, d.width, y);
			}

			for (int x = 0; x < d.width; x += xInc) {
				// Vertical lines are drawn only in the UDF editor view.
				if (view instanceof LogoDrawingViewUDF) {
					//draw line only when in the UDF Editor
					g.drawLine(x, 0, x, d.height);
				}
			}

			g.setColor (oldColor);		
		}
	}

	/**
	 * @param gi the displayed GridInfo
	 * @see GridInfo
	 */
	public LineGridPainter (GridInfo gi) {
		super (gi, Color.black);
	}
}
