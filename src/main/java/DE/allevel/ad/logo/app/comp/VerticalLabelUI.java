/*
 * Makes labels vertical by swapping the width and height of every size the basic label UI reports.
 * When painting, it lays the label out in a rotated coordinate system and then paints it through a
 * rotation transform. The choice between turned and normal behaviour is made per call by
 * isVertical, so one UI instance can serve labels whose vertical flag changes. The transform is
 * restored at the end so later painting on the same Graphics is not turned.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label UI that draws the text and icon turned by 90 degrees, clockwise or counter-clockwise, while
 * its VerticalJLabel is set vertical. Other labels are drawn as usual.
 */
public class VerticalLabelUI extends BasicLabelUI {

    /**
     * Chooses the rotation direction used in paint; it is fixed at construction.
     */
    protected boolean fClockwise;

    /**
     * These rectangles are reused on every paint call; paint zeroes them before each layout.
     */
    private Rectangle paintIconR = new Rectangle();
    private Rectangle paintTextR = new Rectangle();
    private Rectangle paintViewR = new Rectangle();

    public VerticalLabelUI(boolean clockwise) {
        super();
        fClockwise = clockwise;
    }

    /**
     * A label is vertical only if it is a VerticalJLabel with its vertical flag set; for any other
     * component the basic behaviour is used.
     */
    protected boolean isVertical(JComponent c) {
        return c instanceof VerticalJLabel && ((VerticalJLabel) c).getVertical();
    }

    public Dimension getPreferredSize(JComponent c) {
        Dimension dim = super.getPreferredSize(c);
        // The turned label needs the unturned width as its height and vice versa.
        return isVertical(c) ? new Dimension(dim.height, dim.width) : dim;
    }

    public Dimension getMinimumSize(JComponent c) {
        Dimension dim = super.getMinimumSize(c);
        return isVertical(c) ? new Dimension(dim.height, dim.width) : dim;
    }

    public Dimension getMaximumSize(JComponent c) {
        Dimension dim = super.getMaximumSize(c);
        return isVertical(c) ? new Dimension(dim.height, dim.width) : dim;
    }

    public void paint(Graphics g, JComponent c) {
        if (!isVertical(c)) {
            super.paint(g, c);
            return;
        }
        JLabel label = (JLabel) c;
        String text = label.getText();
        // A disabled label shows its disabled icon.
        Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
        // With neither icon nor text there is nothing to draw.
        if (icon == null && text == null)
            return;

        FontMetrics fm = g.getFontMetrics();
        Insets insets = c.getInsets();
        // The view rectangle is laid out in the turned coordinate system, so width and height swap.
        paintViewR.x = insets.left;
        paintViewR.y = insets.top;
        paintViewR.height = c.getWidth() - (insets.left + insets.right);
        paintViewR.width = c.getHeight() - (insets.top + insets.bottom);
        // Cleared so the layout does not start from values left by the previous paint.
        paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
        paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;
        // The basic layout computes icon and text positions in the turned system and clips the
        // text to the available length.
        String clippedText = layoutCL(label, fm, text, icon, paintViewR, paintIconR, paintTextR);

        Graphics2D g2 = (Graphics2D) g;
        AffineTransform oldTransform = g2.getTransform();
        // Clockwise maps a turned point (u, v) to (width - v, u), so the turned origin lands at
        // the top-right and text runs downward. Counter-clockwise maps it to (v, height - u), so
        // the origin lands at the bottom-left and text runs upward.
        if (fClockwise) {
            g2.rotate(Math.PI / 2);
            g2.translate(0, -c.getWidth());
        } else {
            g2.rotate(-Math.PI / 2);
            g2.translate(-c.getHeight(), 0);
        }
        if (icon != null)
            icon.paintIcon(c, g2, paintIconR.x, paintIconR.y);
        if (text != null) {
            int textX = paintTextR.x;
            // The text is drawn at its baseline, one ascent below the top of the text rectangle.
            int textY = paintTextR.y + fm.getAscent();
            if (label.isEnabled())
                paintEnabledText(label, g2, clippedText, textX, textY);
            else
                paintDisabledText(label, g2, clippedText, textX, textY);
        }
        // Restores the transform so later painting, such as the border, is not rotated.
        g2.setTransform(oldTransform);
    }
}
