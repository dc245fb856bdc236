/*
 * Panel base that paints normally and, when Global.debug is set, draws a blue grid over it with
 * one line every LayoutUtils.RASTER_SIZE pixels; subclasses supply their layout rule through
 * getRule.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import DE.allevel.ad.logo.util.Global;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public abstract class AbstractRasterPanel extends RecursivePanel
{
    protected abstract LayoutRule getRule() ;

    public void paint(Graphics g)
    {
        super.paint(g) ;

        if(Global.debug)
        {
            g.setColor(Color.BLUE) ;
            Rectangle rect = g.getClipBounds() ;
            int i = 0 ;
            while(true)
            {
                // Vertical lines start at x 0 and span the clip height; with a raster of 20 and a
                // clip width of 50 they fall at 0, 20 and 40, and the next step, 60, ends the
                // loop.
                g.drawLine(i * LayoutUtils.RASTER_SIZE, 0, i * LayoutUtils.RASTER_SIZE, rect.height) ;

                if ((i + 1) * LayoutUtils.RASTER_SIZE > rect.width)
                {
                    int j = 0 ;
                    while(true)
                    {
                        // Horizontal lines are drawn once, after the last vertical line, at y 0,
                        // one raster, two rasters and so on, until the next would pass the clip
                        // height.
                        g.drawLine(0, j * LayoutUtils.RASTER_SIZE, rect.width, j * LayoutUtils.RASTER_SIZE) ;

                        if ((j + 1) * LayoutUtils.RASTER_SIZE > rect.height)
                        {
                            break ;
                        }

                        j++ ;
                    }

                    break ;
                }

                i++ ;
            }
        }
    }
}
