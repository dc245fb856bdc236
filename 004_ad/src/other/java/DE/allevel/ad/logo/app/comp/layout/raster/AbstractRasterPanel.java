/*
 * Base for raster panels: subclasses supply the LayoutRule, and painting draws the children first,
 * then, only when the global debug flag is set, a blue 24-pixel grid over the clip area.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import DE.allevel.ad.logo.util.Global;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * 基本的Raster面板
 */
public abstract class AbstractRasterPanel extends RecursivePanel {
    protected abstract LayoutRule getRule();

    /* (non-Javadoc)
     * @see java.awt.Container#paint(java.awt.Graphics)
     */
    public void paint(Graphics g) {
        super.paint(g);

        if (Global.debug) {
            g.setColor(Color.BLUE);
            Rectangle rect = g.getClipBounds();

            int i = 0;
            while (true) {
                g.drawLine(i * 24, 0, i * 24, rect.height);
                if ((i + 1) * 24 > rect.width) {
                    break;
                }
                i++;
            }

            int i2 = 0;
            while (true) {
                g.drawLine(0, i2 * 24, rect.width, i2 * 24);
                if ((i2 + 1) * 24 > rect.height) {
                    break;
                }
                i2++;
            }
        }
    }
}
