/*
 * Replaces the basic arrow button's painting with its own. It fills the button with either its
 * background or, while pressed, the raster component background. It then draws any border and a
 * filled triangle centred in the button, pointing in the button's direction. The triangle's size
 * follows the smaller side of the button.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Flat arrow button of the raster layout (spinners, combo boxes): a plain background and a small
 * dark triangle, without the raised 3D frame. A border set on the button is drawn as well.
 */
public class RasterArrowButton extends BasicArrowButton {

    private static final Color ARROW_COLOR = new Color(64, 64, 64);
    private static final Color DISABLED_ARROW_COLOR = new Color(160, 160, 160);

    public RasterArrowButton(int direction) {
        super(direction);
        // Starts out with the raster table background so the button blends into table cells.
        setBackground(RasterConstants.RASTER_TABLE_BACKGROUND);
    }

    public void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        // Pressed counts only while the mouse is still over the button, that is, armed as well.
        boolean pressed = getModel().isPressed() && getModel().isArmed();
        g.setColor(pressed ? RasterConstants.RASTER_COMPONENT_BACKGROUND : getBackground());
        g.fillRect(0, 0, w, h);
        // The border is drawn after the fill so the fill does not cover it.
        paintBorder(g);

        // The triangle is half of the smaller side wide, and at least 2 pixels.
        int size = Math.max(2, Math.min(w, h) / 2);
        int x = (w - size) / 2;
        int y = (h - size) / 2;
        g.setColor(isEnabled() ? ARROW_COLOR : DISABLED_ARROW_COLOR);
        int half = size / 2;
        switch (direction) {
        case NORTH:
            // The base is at y + half + 1 and the tip at y. In the example above, the base is at 7
            // and the tip at 3.
            g.fillPolygon(new int[] { x, x + size, x + half }, new int[] { y + half + 1, y + half + 1, y }, 3);
            break;
        case SOUTH:
            // Mirrors NORTH: the base is at y + half - 1 and the tip at the bottom of the square.
            g.fillPolygon(new int[] { x, x + size, x + half }, new int[] { y + half - 1, y + half - 1, y + size - 1 }, 3);
            break;
        case WEST:
            // The horizontal arrows swap the roles of x and y in the NORTH and SOUTH shapes.
            g.fillPolygon(new int[] { x + half + 1, x + half + 1, x }, new int[] { y, y + size, y + half }, 3);
            break;
        case EAST:
            g.fillPolygon(new int[] { x + half - 1, x + half - 1, x + size - 1 }, new int[] { y, y + size, y + half }, 3);
            break;
        // Any other direction draws no triangle, only the fill and the border.
        default:
            break;
        }
    }
}
