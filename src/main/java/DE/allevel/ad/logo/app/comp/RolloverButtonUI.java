/*
 * Paints an optional background fill under the basic button rendering. The fill depends on the
 * model's state: nothing while idle or disabled, a light colour on rollover and a darker one while
 * pressed. The default pressed painting is suppressed so the two fills never overlap.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Flat button look for tool buttons: the button has no background of its own; under the mouse it
 * is lit, and while pressed it is darkened.
 */
public class RolloverButtonUI extends BasicButtonUI {

    protected static final Color ROLLOVER_BACKGROUND = new Color(224, 232, 246);
    protected static final Color PRESSED_BACKGROUND = new Color(193, 210, 238);

    public void paint(Graphics g, JComponent c) {
        AbstractButton button = (AbstractButton) c;
        ButtonModel model = button.getModel();
        // Disabled buttons are never highlighted. Rollover or armed triggers the fill.
        if (button.isEnabled() && (model.isRollover() || model.isArmed())) {
            // Pressed and armed together give the darker colour; armed alone, or rollover alone,
            // gives the light one.
            g.setColor(model.isArmed() && model.isPressed() ? PRESSED_BACKGROUND : ROLLOVER_BACKGROUND);
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        }
        // The superclass paints icon and text over the fill, so the fill must come first.
        super.paint(g, c);
    }

    /**
     * The pressed state is painted in paint, so the default pressed fill is left out.
     */
    protected void paintButtonPressed(Graphics g, AbstractButton b) {
    }
}
