/*
 * Paints horizontal lines when the grid is visible, spaced by the vertical grid distance scaled by
 * zoom: four lines from the top, a light shaded band up to a fixed offset, five more lines, then
 * repeating blocks of eleven lines separated by a wider fixed gap.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.AbstractLogoDrawingView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * paints the grid
 */

public class LineGridPainterNet extends GridPainter{

	 
	/**
	 * @param gi the displayed GridInfo
	 * @see GridInfo
	 */
	public LineGridPainterNet (GridInfo gi) {
		super (gi, Color.black);
	}

	/**
	 * Paints the grid.
	 * @param g the Graphics to use for painting 	 
	 * @param view the DrawingView to take the grid values from
	 */
	@Override
	public void draw (Graphics g, DrawingView view){
		if (fGridInfo.gridIsVisible()){
			Dimension d = view.getSize();
			fX = fGridInfo.getHorizontalDistance();
			fY = fGridInfo.getVerticalDistance();
			fZoom = ((AbstractLogoDrawingView)view).getZoomManager().getZoom();

			fIndexX = 0;
			fIndexY = 0;
			g.setColor (gridColor);
			double yInc = fY * fZoom / 100.0;
			Color oldColor = g.getColor();
			g.setColor (Color.lightGray);
			int count = 0;
			//draw lines
			double y = 0;
			for (int i = 0; i < 4; i++, y += yInc) {
				g.drawLine(0, (int) (y), d.width, (int) (y));					
			}
			double gapTop = y - yInc + 1;
			y = 119 * fZoom / 100.0;
			double gapBottom = y;
			g.setColor(new Color(240, 240, 240));
			g.fillRect(0, (int) gapTop, d.width, (int) (gapBottom - gapTop));
			g.setColor (Color.lightGray);
			
			for (int k = 0; k < 5; k++, y += yInc) {
				g.drawLine(0, (int) (y), d.width, (int) (y));					
			}
			y -= yInc;
			y += 3 * fZoom / 100.0;
			y += 90 * fZoom / 100.0;
			y += 2 * fZoom / 100.0;
			while (y < d.height) {
				g.drawLine(0, (int) y, d.width, (int) y);	
				count++;
				// Every eleventh line is followed by the 95-unit scaled gap.
				if (count % 11 == 0) {
					y += 3 * fZoom / 100.0;
					y += 90 * fZoom / 100.0;
					y += 2 * fZoom / 100.0;
				} else {
					y += yInc;
				}
			}			

			g.setColor (oldColor);		
		}
	
	}
	
}
