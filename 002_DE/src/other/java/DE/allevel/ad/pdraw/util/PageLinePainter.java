/*
 * Draws the page boundaries of a multi-page drawing onto the view, scaled from page units to
 * screen pixels by the view zoom divided by the drawing's print zoom. Only the inner boundaries
 * are drawn, so a drawing three pages wide gets two vertical lines. At a zoom of 25% or less, each
 * page also gets its number, counted row by row from 1 and drawn at the page's centre.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Painter;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.util.Global;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Paints the page boundaries on the DrawingView
 *
 */
public class PageLinePainter implements Painter {

    public void draw(Graphics g, DrawingView view) {
		AbstractLogoDrawing logoDrawing=(AbstractLogoDrawing)view.drawing();
	
		// The zoom manager works in percent: 50 becomes 0.5.
		double zoomFactor = ((AbstractLogoDrawingView)view).getZoomManager().getZoom()/100.0;
		double printZoom = logoDrawing.getPrintZoom();
		double imageableX =logoDrawing.getPageDimension().getWidth();
		double imageableY =logoDrawing.getPageDimension().getHeight();

		g.setColor(Global.MARGIN_COLOR);

		int maxX = logoDrawing.getDrawingProperties().getPagesHorizontal();
		//vertical lines
		for (int i=1;i < maxX;i++) {
			// Boundary i lies at i * page width * zoom / printZoom; with width 800, zoom 0.5 and
			// printZoom 2 the lines fall at x = 200, 400 and so on.
			g.drawLine((int)(i*imageableX*zoomFactor/printZoom),0,(int)(i*imageableX*zoomFactor/printZoom), (int)view.getPreferredSize().getHeight());
		}

		//horizontal lines
		int maxY = logoDrawing.getDrawingProperties().getPagesVertical();
		for (int i=1;i < maxY;i++) {
	 	    g.drawLine(0,(int)(i*imageableY*zoomFactor/printZoom), (int)view.getPreferredSize().getWidth(), (int)(i*imageableY*zoomFactor/printZoom));
		}

		// Paint page-number in each page if zoomFactor is small
		if(zoomFactor<=0.25) {
			Font font = g.getFont();
			// The font scales with the zoom: at 0.2 it is 30 points.
			font = font.deriveFont((float)(150*zoomFactor));
			g.setFont(font);
			g.setColor(Color.gray);
			int cnt = 1;
			for (int i=0; i<maxY; i++) {
				for(int j=0; j<maxX; j++) {
					// The 0.5 offset puts each number at the centre of its page, not at its
					// corner.
					g.drawString(Integer.toString(cnt++), (int)((j+0.5)*imageableX*zoomFactor/printZoom), (int)((i+0.5)*imageableY*zoomFactor/printZoom));
				}
			}
		}

		// Paint page-number in each page if zoomFactor is small
		if(zoomFactor<=0.25) {
			Font font = g.getFont();
			// The integer cast truncates the size: at 0.25 the size 37.5 becomes 37.
			Font page = new Font(font.getName(),font.getStyle(),(int)(150*zoomFactor));
			g.setFont(page);
			g.setColor(Color.gray);
			int cnt = 1;
			for (int i=0; i<maxY; i++) {
				for(int j=0; j<maxX; j++) {
							g.drawString(Integer.toString(cnt++), (int)((j+0.5)*imageableX*zoomFactor/printZoom), (int)((i+0.5)*imageableY*zoomFactor/printZoom));
				}
			}
		}
    }
}
