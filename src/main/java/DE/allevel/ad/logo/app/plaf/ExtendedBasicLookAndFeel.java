/*
 * Extends the Kunststoff look and feel by putting custom UI delegates in place for tooltips,
 * scroll bars, table headers and tables, using the basic menu bar delegate, and replacing the
 * split pane key bindings. Swing calls initClassDefaults and initComponentDefaults while it builds
 * the defaults table. Each override runs the superclass first, so the entries written here
 * overwrite the inherited ones. Every class registration goes through putClassDefault, which loads
 * the class before it touches the table.
 */
package DE.allevel.ad.logo.app.plaf;

import com.incors.plaf.kunststoff.KunststoffLookAndFeel;

import javax.swing.UIDefaults;

public class ExtendedBasicLookAndFeel extends KunststoffLookAndFeel {

	public String getName() {
        return "ExtendedBasic Look and Feel";
    }

    public String getID() {
        return "DE.allevel.ad.logo.app.plaf.ExtendedBasicLookAndFeel";
    }
    public String getDescription() {
        return "Improvement of LSC Look and Feel";
    }

    protected void initClassDefaults(UIDefaults table) {
        super.initClassDefaults(table);
        putClassDefault(table, "ToolTipUI", "DE.allevel.ad.logo.app.comp.LogoTooltipUI");
        putClassDefault(table, "ScrollBarUI", "DE.allevel.ad.logo.app.plaf.LogoBasicScrollBarUI");
        putClassDefault(table, "TableHeaderUI", "DE.allevel.ad.logo.app.plaf.LogoBasicTableHeaderUI");
        putClassDefault(table, "TableUI", "DE.allevel.ad.logo.app.plaf.LogoTableUI");
        putClassDefault(table, "MenuBarUI", "javax.swing.plaf.basic.BasicMenuBarUI");
    }

    /**
     * Short form for delegates in this package: an id such as "TableUI" resolves to the class
     * DE.allevel.ad.logo.app.plaf.TableUI.
     */
    protected void putClassDefault(UIDefaults table, String id) {
        putClassDefault(table, id, "DE.allevel.ad.logo.app.plaf." + id);
    }
    
    /**
     * The class is loaded before anything is written, so a name that cannot be loaded leaves the
     * inherited delegate in place. On success the id maps to the class name and the name maps to
     * the Class object, which is the pair UIDefaults uses to locate a delegate. Failures are only
     * printed.
     */
    protected void putClassDefault(UIDefaults table, String id, String name) {
        try {
        	Class classInstance = Class.forName(name);
        	table.put(id, name);
        	table.put(name, classInstance);
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
    }
    
    protected void initComponentDefaults(UIDefaults table) {
        super.initComponentDefaults(table);
        // Arrow and keypad keys move the divider in steps, HOME and END jump to the ends, and ctrl
        // TAB moves focus out of the split pane. The lazy map is built only when a split pane
        // first asks for it.
        table.put("SplitPane.ancestorInputMap",
                new UIDefaults.LazyInputMap(new Object[] {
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
                    "ctrl shift TAB", "focusOutBackward",
                }));
    }

    /**
     * Both flags are true unconditionally, so UIManager accepts this look and feel on any
     * platform.
     */
    public boolean isNativeLookAndFeel() {
        return true;
    }

    public boolean isSupportedLookAndFeel() {
        return true;
    }

}
