/*
 * Windows look and feel that points the tooltip, scroll bar, table header, table and menu bar UI
 * keys at other delegate classes and rebinds split pane keys. Each mapping stores the class name
 * under the UI key and the loaded Class under that name, so Swing finds the class already
 * resolved.
 */
package DE.allevel.ad.logo.app.plaf;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import javax.swing.UIDefaults;

public class ExtendedWindowsLookAndFeel extends WindowsLookAndFeel {
    public String getName() {
        return "ExtendedWindows Look and Feel";
    }


    public String getDescription() {
        return "Improvement of Windows Look and Feel";
    }

    protected void initClassDefaults (UIDefaults table) {
        // Called first so the entries below override the Windows defaults for the same keys.
        super.initClassDefaults(table);

        putClassDefault(table, "ToolTipUI", "DE.allevel.ad.logo.app.comp.LogoTooltipUI");
        putClassDefault(table, "ScrollBarUI", "DE.allevel.ad.logo.app.plaf.LogoWindowsScrollBarUI");
        putClassDefault(table, "TableHeaderUI", "DE.allevel.ad.logo.app.plaf.LogoTableHeaderUI");
        putClassDefault(table, "TableUI", "DE.allevel.ad.logo.app.plaf.LogoTableUI");
        putClassDefault(table, "MenuBarUI", "javax.swing.plaf.basic.BasicMenuBarUI");
    }

    /**
     * The class name comes from the key, e.g. "ScrollBarUI" becomes
     * "DE.allevel.ad.logo.app.plaf.ScrollBarUI".
     */
    protected void putClassDefault(UIDefaults table, String uiKey) {
        putClassDefault(table, uiKey, "DE.allevel.ad.logo.app.plaf." + uiKey);
    }

    protected void putClassDefault(UIDefaults table, String uiKey, String className) {
        try {
            // If loading fails, neither entry is written and the stack trace is printed, so the
            // inherited default for that key stays in effect.
            Class classInstance = Class.forName(className);
            table.put(uiKey, className);
            table.put(className, classInstance);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void initComponentDefaults(UIDefaults table) {
        super.initComponentDefaults(table);

        // Arrow and keypad arrows move the divider, Home and End send it to its limits, and ctrl
        // TAB or ctrl shift TAB move focus out of the split pane.
        table.put("SplitPane.ancestorInputMap",
                  new UIDefaults.LazyInputMap(new Object[]{
                      "UP", "negativeIncrement",
                      "DOWN", "positiveIncrement",
                      "LEFT", "negativeIncrement",
                      "RIGHT", "positiveIncrement",
                      "KP_UP", "negativeIncrement",
                      "KP_DOWN", "positiveIncrement",
                      "KP_LEFT", "negativeIncrement",
                      "KP_RIGHT", "positiveIncrement",
                      "HOME", "selectMin",
                      "END", "selectMax",
                      "ctrl TAB", "focusOutForward",
                      "ctrl shift TAB", "focusOutBackward"}));


    }

}
