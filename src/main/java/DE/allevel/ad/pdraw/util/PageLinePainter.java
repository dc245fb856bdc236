/*
 * Draws page boundaries and, at low zoom, page numbers over a drawing view that is split into a
 * grid of pages. Page width and height from the drawing are multiplied by the view zoom and
 * divided by the drawing's print zoom to give screen pixels. Lines run between pages across the
 * view's preferred size, and numbers are placed at each page centre, counted row by row.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Painter;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * Painter for the page lines and number.
 *
 */
public class PageLinePainter implements Painter
{
    public void draw(Graphics g, DrawingView view)
    {
        AbstractLogoDrawing logoDrawing = (AbstractLogoDrawing) view.drawing();
        // The zoom manager returns a percent, so 50 becomes 0.5.
        double zoomFactor = ((AbstractLogoDrawingView)view).getZoomManager().getZoom()/100d;
        double printZoom = logoDrawing.getPrintZoom();
        double imageableX = logoDrawing.getPageDimension().getWidth();
        double imageableY = logoDrawing.getPageDimension().getHeight();

        g.setColor(Global.MARGIN_COLOR);

        // Vertical lines
        int maxX = logoDrawing.getDrawingProperties().getPagesHorizontal();
        // Starting at 1 and stopping before maxX draws only the inner boundaries, so 3 pages
        // across give 2 lines.
        for (int i=1; i < maxX; i++)
        {
            // With a page width of 800, zoom 0.5 and print zoom 2, the first line sits at x = 200.
            g.drawLine((int)(i * imageableX * zoomFactor / printZoom), 0, (int)(i * imageableX * zoomFactor / printZoom), (int)view.getPreferredSize().getHeight());
        }

        // Horizontal lines
        int maxY = logoDrawing.getDrawingProperties().getPagesVertical();
        for (int i=1; i < maxY; i++)
        {
            g.drawLine(0, (int)(i * imageableY * zoomFactor / printZoom), (int)view.getPreferredSize().getWidth(), (int)(i * imageableY * zoomFactor / printZoom));
        }

        // Paint page numbers if the zoom factor is at most 25%
        if (zoomFactor <= 0.25)
        {
            // The font size is 150 times the zoom factor, so 37.5 points at 25%.
            Font f = g.getFont().deriveFont((float)(150 * zoomFactor));
            g.setFont(f);

            g.setColor(Color.gray);

            int pageNumber = 1;
            for (int y=0; y < maxY; y++)
                for (int x=0; x < maxX; x++)
                {
                    // Numbers run left to right, then top to bottom, each drawn from its page
                    // centre; with 2 x 2 pages, the bottom-left page is numbered 3.
                    g.drawString(Integer.toString(pageNumber++), (int)((x + 0.5) * imageableX * zoomFactor / printZoom), (int)((y + 0.5) * imageableY * zoomFactor / printZoom));
                }
        }

        // Paint page numbers if the zoom factor is at most 25%
        if (zoomFactor <= 0.25)
        {
            Font font = g.getFont();
            // Uses the same numbering, with the font taken from FontScaleUtil at an integer size,
            // so 37 at 25%.
            g.setFont(FontScaleUtil.getScaleFont(font.getName(), font.getStyle(), (int)(150 * zoomFactor)));
            g.setColor(Color.gray);

            int pageNumber = 1;
            for (int y=0; y < maxY; y++)
                for (int x=0; x < maxX; x++)
                {
                    g.drawString(Integer.toString(pageNumber++), (int)((x + 0.5) * imageableX * zoomFactor / printZoom), (int)((y + 0.5) * imageableY * zoomFactor / printZoom));
                }
        }
    }
}
