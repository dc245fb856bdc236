/*
 * Draws the page boundaries over the drawing and, at 25% zoom or less, the page numbers. Page
 * sizes are scaled by the view zoom and divided by the drawing's print zoom. Page counts come from
 * the wiring diagram's drawing properties.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Painter;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class PageLinePainter implements Painter {
	public void draw(Graphics g, DrawingView view) {

		LogoDrawing logoDrawing = (LogoDrawing)view.drawing();
		double zoomFactor = ((LogoDrawingView)view).getZoomManager().getZoom() / 100.0;
		
        double printZoom = logoDrawing.getPrintZoom();
		double imageableX = logoDrawing.getPageDimension().getWidth();
		double imageableY = logoDrawing.getPageDimension().getHeight();
		
		g.setColor(Global.MARGIN_COLOR);	

		// draw the vertical lines between horizontal pages
        int	maxX = logoDrawing.getWiringDiagram().getDrawingProperties().getPagesHorizontal();
		for(int i=1;i<maxX;i++) {
			// Boundary i lies at i page widths on screen. With a width of 800, 50% zoom and a
			// print zoom of 1, the first line is at x 400. The lines run the view's preferred
			// height.
			g.drawLine((int)(i*imageableX * zoomFactor / printZoom), 0, (int)(i*imageableX * zoomFactor / printZoom), (int)view.getPreferredSize().getHeight());
		}

		// draw the horizontal lines between vertical pages
        int	maxY = logoDrawing.getWiringDiagram().getDrawingProperties().getPagesVertical();
		for(int i=1;i<maxY;i++) {
			g.drawLine(0, (int)(i*imageableY * zoomFactor / printZoom), (int)view.getPreferredSize().getWidth(), (int)(i*imageableY * zoomFactor / printZoom));
		}
		
		// write the page number in gray
		if(zoomFactor <= 0.25) {
			// The font shrinks with the zoom: 150 × 0.25 gives 37.5.
			Font f = g.getFont().deriveFont((float)(150 * zoomFactor));
			g.setFont(f);
			g.setColor(Color.gray);	

			int pageNumber = 1;	
			for(int y=0;y<maxY;y++) {
				for(int x=0;x<maxX;x++) {
					// Numbers run row by row from 1, drawn at each page's center. With 3 pages
					// across, the second row starts at 4.
					g.drawString(Integer.toString(pageNumber++), (int)((x + 0.5) * imageableX * zoomFactor / printZoom), (int)((y + 0.5) * imageableY * zoomFactor / printZoom));
				}
			}
		}

		// write the page number in gray
		if(zoomFactor <= 0.25) {
			Font font = g.getFont();
			// The size is truncated to an int, 37 at 25% zoom. Numbering restarts at 1 in the same
			// row-major order.
			g.setFont(new Font(font.getName(), font.getStyle(), (int)(150 * zoomFactor)));
			g.setColor(Color.gray);	

			int pageNumber = 1;	
			for(int y=0;y<maxY;y++) {
				for(int x=0;x<maxX;x++) {
					g.drawString(Integer.toString(pageNumber++), (int)((x + 0.5) * imageableX * zoomFactor / printZoom), (int)((y + 0.5) * imageableY * zoomFactor / printZoom));
				}
			}
		}
	}
}
