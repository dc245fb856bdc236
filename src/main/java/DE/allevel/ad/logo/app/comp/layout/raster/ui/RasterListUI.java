/*
 * Keeps normal list painting and then draws a white grid over it: a column of fixed-height boxes
 * RASTER_SIZE wide at the left edge, one box per line up to the configured maximum.
 */
package DE.allevel.ad.logo.app.comp.layout.raster.ui;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicListUI;

/**
 * UI for rastered JList
 */
public class RasterListUI extends BasicListUI implements RasterConstants
{

    private int max = 0;

    private int height;

    public RasterListUI(int fMaxTableLine, int height)
    {
        this.max = fMaxTableLine;
        this.height = height;
    }

    /**
     * @see javax.swing.plaf.basic.BasicListUI#paint(java.awt.Graphics, javax.swing.JComponent)
     */
    @Override
    public void paint(Graphics g, JComponent c)
    {
        super.paint(g, c);
        g.setColor(Color.WHITE);
        for (int i = 0; i < max; i++)
        {
            // With height 20, row i gets a vertical line at x RASTER_SIZE-1 from y 20i to 20i+20,
            // then its bottom edge at y 20i+19.
            g.drawLine(RASTER_SIZE - 1, i * height, RASTER_SIZE - 1, (i + 1) * height);
            g.drawLine(0, (i + 1) * height - 1, RASTER_SIZE, (i + 1) * height - 1);
        }
    }
}
