/*
 * Check box look that fills the whole component with a gradient and then draws the normal check
 * box on top of it. The colours and the orientation can be changed after creation and take effect
 * at the next update.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicCheckBoxUI;

/**
 * Check box UI that paints a colour gradient behind the check box, like GradientBackgroundPanel:
 * orientation 0 runs from the start colour on the left to the destination colour on the right,
 * any other orientation from the start colour at the bottom to the destination colour at the top.
 */
public class GradientBackgroundCheckBoxUI extends BasicCheckBoxUI {

    protected Color fStartColor = Color.blue;
    protected Color fDestinationColor = Color.lightGray;
    protected int orientation = 0;

    public void update(Graphics g, JComponent c) {
        // A Graphics that is not a Graphics2D gets no gradient, only the normal painting.
        if (g instanceof Graphics2D) {
            Graphics2D g2d = (Graphics2D) g;
            GradientPaint paint = orientation == 0
                    ? new GradientPaint(0, 0, fStartColor, c.getWidth(), 0, fDestinationColor)
                    : new GradientPaint(0, c.getHeight(), fStartColor, 0, 0, fDestinationColor);
            // The old paint is restored, so later drawing on the same Graphics is not drawn with
            // the gradient.
            Paint oldPaint = g2d.getPaint();
            g2d.setPaint(paint);
            g2d.fillRect(0, 0, c.getWidth(), c.getHeight());
            g2d.setPaint(oldPaint);
        }
        // Painting after the fill keeps the box and its text above the gradient.
        paint(g, c);
    }

    public void installUI(JComponent c) {
        super.installUI(c);
        // The gradient replaces the plain background.
        c.setOpaque(false);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setStartColor(Color startColor) {
        fStartColor = startColor;
    }

    public void setDestinationColor(Color destinationColor) {
        fDestinationColor = destinationColor;
    }
}
