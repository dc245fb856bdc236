/*
 * A Swing look and feel built on the Windows look and feel. It replaces the UI delegates for
 * tooltips, scroll bars, table headers and tables, switches the menu bar to the basic delegate,
 * and adds a keyboard map for split panes. initClassDefaults lets the parent register its
 * delegates and then overwrites selected keys through putClassDefault. putClassDefault loads each
 * class first and then stores two entries in the UIDefaults table: key to class name, and class
 * name to class.
 */
package DE.allevel.ad.logo.app.plaf.windows;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import javax.swing.UIDefaults;

public class ExtendedWindowsLookAndFeel extends WindowsLookAndFeel
{
    @Override
    public String getName()
    {
        return "ExtendedWindows Look and Feel";
    }

    @Override
    public String getDescription()
    {
        return "Improvement of Windows Look and Feel";
    }

    @Override
    protected void initClassDefaults(UIDefaults table)
    {
        // The parent must fill the table first so that the puts below overwrite its entries; in
        // the reverse order the parent's delegates would win.
        super.initClassDefaults(table);


        putClassDefault(table, "ToolTipUI", "DE.allevel.ad.logo.app.comp.LogoTooltipUI");

        putClassDefault(table, "ScrollBarUI", "DE.allevel.ad.logo.app.plaf.windows.LogoWindowsScrollBarUI");
        putClassDefault(table, "TableHeaderUI", "DE.allevel.ad.logo.app.plaf.windows.LogoTableHeaderUI");
        putClassDefault(table, "TableUI", "DE.allevel.ad.logo.app.plaf.LogoTableUI");
        putClassDefault(table, "MenuBarUI", "javax.swing.plaf.basic.BasicMenuBarUI");
    }

    protected void putClassDefault(UIDefaults table, String uiKey)
    {
        // Derives the class name from the key, e.g. "TableUI" becomes
        // "DE.allevel.ad.logo.app.plaf.TableUI".
        this.putClassDefault(table, uiKey, "DE.allevel.ad.logo.app.plaf." + uiKey);
    }

    /**
     * Class.forName runs before either put, so a class that cannot be loaded only prints a stack
     * trace and leaves the key mapped to whatever the parent registered.
     */
    protected void putClassDefault(UIDefaults table, String uiKey, String className)
    {
        try
        {
            // Registers the UI class name and the loaded class so UIDefaults can resolve it
            Class classInstance = Class.forName(className);
            table.put(uiKey, className);
            table.put(className, classInstance);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initComponentDefaults(UIDefaults table)
    {
        super.initComponentDefaults(table);
        // Pairs alternate keystroke and action name: arrow and keypad keys step the divider,
        // HOME/END jump to its minimum/maximum, and ctrl TAB / ctrl shift TAB move focus out of
        // the split pane; being put after super, it replaces the parent's map.
        table.put("SplitPane.ancestorInputMap", new UIDefaults.LazyInputMap(new Object[]
                { "UP", "negativeIncrement", "DOWN", "positiveIncrement", "LEFT", "negativeIncrement", "RIGHT",
                        "positiveIncrement", "KP_UP", "negativeIncrement", "KP_DOWN", "positiveIncrement",
                        "KP_LEFT", "negativeIncrement", "KP_RIGHT", "positiveIncrement", "HOME", "selectMin", "END",
                        "selectMax", "ctrl TAB", "focusOutForward", "ctrl shift TAB", "focusOutBackward" }));
    }
}
