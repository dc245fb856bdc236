package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.LogoJMenuBar;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.pdraw.app.MenuInfo;

import java.util.Hashtable;

import javax.help.CSH;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Manager for menu, toolbar and popup menu.
 * A MenuManager uses the LogoJMenuBar to display the menus. Use the method 
 * buildMenuActionGroup to structure the menus as you wish.
 * Use the method buildToolBarActionGroup to structure the toolbar items.
 */
public abstract class MenuManager {

    protected Hashtable popupMenuAllocation;
    protected ActionOwner fActionOwner;
    protected JMenuBar fMenuBar;
    protected JMenuBar fDefaultMenuBar;
    protected JToolBar fToolBar;
    protected JToolBar fDefaultToolBar;
    protected ActionGroup fActionGroup;
    protected ActionGroup fDefaultActionGroup;
    protected ActionGroup fDefaultToolBarActionGroup;

    public MenuManager(ActionOwner actionOwner) {
        fActionOwner = actionOwner;
    }

    /**
     * Builds the default for an empty view.
     */
    protected abstract ActionGroup buildDefaultActionGroup(ActionGroup actions);

    /**
     * Builds the default toolbar for an empty view.
     */
    protected abstract ActionGroup buildDefaultToolBarActionGroup(ActionGroup actions);

    /**
     * Builds the menu actions.
     * @param actions the actions into which to merge the menu actions.
     */
    public abstract ActionGroup buildMenuActionGroup(ActionGroup actions);

    /**
     * Builds the toolbar actions.
     * @param actions the actions into which to merge the toolbar actions.
     */
    public abstract ActionGroup buildToolBarActionGroup(ActionGroup actions);

    protected abstract Hashtable createDefaultPopupMenuAllocation();

    /**
     * Returns the action owner for this MenuManager.
     */
    public ActionOwner getActionOwner() {
        return fActionOwner;
    }

    /**
     * Returns a group with actions for an empty view.
     * @param actions the actions into which to merge the actions.
     */
    public ActionGroup getDefaultActionGroup(ActionGroup actions) {
        // The group is built only on the first call. Later calls return the cached group and
        // ignore their actions argument. The other lazy getters below behave the same way.
        if (fDefaultActionGroup == null)
            fDefaultActionGroup = buildDefaultActionGroup(actions);
        return fDefaultActionGroup;
    }

    /**
     * Returns a menubar with actions for an empty view.
     * @param actions the actions into which to merge the actions.
     */
    public JMenuBar getDefaultMenuBar(ActionGroup actions) {
        if (fDefaultMenuBar == null) {
            fDefaultMenuBar = new LogoJMenuBar(getDefaultActionGroup(actions));
            CSH.setHelpIDString(fDefaultMenuBar, "menubar.default" + getNamebody());
        }
        return fDefaultMenuBar;
    }

    /**
     * Returns a toolbar with actions for an empty view.
     * @param actions the actions into which to merge the actions.
     */
    public JToolBar getDefaultToolBar(ActionGroup actions) {
        if (fDefaultToolBar == null) {
            fDefaultToolBar = new HideableToolBar();
            fDefaultToolBar.add(getDefaultToolBarActionGroup(actions));
            CSH.setHelpIDString(fDefaultToolBar, "toolbar.default." + getNamebody());
        }
        return fDefaultToolBar;
    }

    /**
     * Returns a group with actions for the toolbar for an empty view.
     * @param actions the actions into which to merge the toolbar actions.
     */
    public ActionGroup getDefaultToolBarActionGroup(ActionGroup actions) {
        if (fDefaultToolBarActionGroup == null)
            fDefaultToolBarActionGroup = buildDefaultToolBarActionGroup(actions);
        return fDefaultToolBarActionGroup;
    }

    /**
     * Returns a group with actions for the menubar.
     * @param actions the actions into which to merge the menubar actions.
     */
    public ActionGroup getMenuActionGroup(ActionGroup actions) {
        if (fActionGroup == null)
            fActionGroup = buildMenuActionGroup(actions);
        return fActionGroup;
    }

    /**
     * Returns a menubar which represents the given actions.
     * @param actions the actions into which to merge the menubar actions.
     */
    public JMenuBar getMenuBar(ActionGroup actions) {
        if (fMenuBar == null) {
            fMenuBar = new LogoJMenuBar(getMenuActionGroup(actions));
            CSH.setHelpIDString(fMenuBar, "menubar." + getNamebody());
        }
        return fMenuBar;
    }

    protected String getNamebody() {
        String name = getClass().getName();
        // Without a dot lastIndexOf returns -1, so the name starts at index 0.
        int i = name.lastIndexOf(".");
        // Strips the package and the last 11 characters of the simple class name, 11 being the
        // length of "MenuManager". For TabbedPaneMenuManager this yields "TabbedPane". A simple
        // name shorter than 11 characters makes substring throw StringIndexOutOfBoundsException.
        name = name.substring(i + 1, name.length() - 11);
        return name;
    }

    /**
     * Returns an initialized JPopupMenu for the given object.
     * @param obj an object for which a popupmenu is required
     */
    public JPopupMenu getPopupMenu(Object obj) {
        // A null object is looked up as a plain Object, so it gets whatever menu is registered for
        // Object.class.
        if (obj == null) obj = new Object();
        Hashtable allocationTable = getPopupMenuAllocation();
        Class objClass = obj.getClass();
        // Walks up the superclass chain until it finds a class with an entry or reaches Object. A
        // subclass therefore gets the popup menu of its nearest registered ancestor.
        while (!allocationTable.containsKey(objClass) && !objClass.equals(Object.class))
            objClass = objClass.getSuperclass();
        // This is null when neither the class, nor any superclass, nor Object.class has an entry.
        // The next line then throws NullPointerException.
        MenuInfo mi = (MenuInfo) allocationTable.get(objClass);
        return mi.getPopupMenu(obj);
    }

    /**
     * Returns an Hashtable which allocates object classes to MenuInfo's.
     */
    public Hashtable getPopupMenuAllocation() {
        // Subclasses supply the table on first access. Later lookups use this same table object,
        // so changes to it affect later popup menus.
        if (popupMenuAllocation == null) {
            popupMenuAllocation = createDefaultPopupMenuAllocation();
        }
        return popupMenuAllocation;
    }

    /**
     * Returns a toolbar with actions (buttons) for the MenuManager.
     * @param actions the actions into which to merge the actions.
     */
    public JToolBar getToolBar(ActionGroup actions) {
        if (fToolBar == null) {
            // The toolbar group is not kept in a field; only the toolbar is cached. So
            // buildToolBarActionGroup runs once per manager.
            fToolBar = new RolloverButtonToolBar(buildToolBarActionGroup(actions));
            CSH.setHelpIDString(fToolBar, "toolbar." + getNamebody());
        }
        return fToolBar;
    }

}
