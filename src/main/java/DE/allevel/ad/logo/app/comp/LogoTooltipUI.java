/*
 * Supplies one shared tool tip delegate to every tool tip component and leaves all painting to the
 * basic tool tip UI.
 */
package DE.allevel.ad.logo.app.comp;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Tool tip delegate of the program's look and feels (registered as "ToolTipUI"): one shared
 * instance, painted as the basic tool tip.
 */
public class LogoTooltipUI extends BasicToolTipUI {

    /**
     * createUI returns this same instance for every tool tip and ignores the component it is
     * given.
     */
    private static final LogoTooltipUI sharedInstance = new LogoTooltipUI();

    public static ComponentUI createUI(JComponent c) {
        return sharedInstance;
    }
}
