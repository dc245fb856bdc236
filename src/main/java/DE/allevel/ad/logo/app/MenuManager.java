package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.LogoJMenuBar;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.MenuInfo;
import DE.allevel.ad.pdraw.figures.ParamInputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamOutputIfcFigure;

import java.util.Hashtable;

import javax.help.CSH;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * The abstract class sets and handles the menus for the application.
 * 
 */
public abstract class MenuManager {

    protected Hashtable popupMenuAllocation;

    /**
     * the parent action owner (application surface)
     */
    protected ActionOwner fActionOwner;

    /**
     * the menu bar of the application surface.
     */
    protected JMenuBar fMenuBar;

    /**
     * the default menuBar
     */
    protected JMenuBar fDefaultMenuBar;

    /**
     * the toolbar of the application surface.
     */
    protected JToolBar fToolBar;

    /**
     * the default toolbar
     */
    protected JToolBar fDefaultToolBar;

    /**
     * the action group
     */
    protected ActionGroup fActionGroup;

    /**
     * the default action group
     */
    protected ActionGroup fDefaultActionGroup;

    /**
     * the default tool bar action group
     */
    protected ActionGroup fDefaultToolBarActionGroup;

    public MenuManager(ActionOwner actionOwner) {
        super();
        fActionOwner = actionOwner;
    }

    public abstract ActionGroup buildMenuActionGroup(ActionGroup mainActionGroup);

    public abstract ActionGroup buildToolBarActionGroup(ActionGroup mainActionGroup);

    /**
     * Creates the allocation of popup menus to object classes.
     */
    protected abstract Hashtable createDefaultPopupMenuAllocation();

    public ActionOwner getActionOwner() {
        return fActionOwner;
    }

    /**
     * Create the default action group.
     */
    protected abstract ActionGroup buildDefaultActionGroup(ActionGroup mainActionGroup);

    /**
     * Returns the default action group.
     */
    public ActionGroup getDefaultActionGroup(ActionGroup mainActionGroup) {
        // Built only once; the mainActionGroup passed on later calls is ignored.
        if (fDefaultActionGroup == null) {
            fDefaultActionGroup = buildDefaultActionGroup(mainActionGroup);
        }
        return fDefaultActionGroup;
    }

    protected abstract ActionGroup getDefaultMenuActionGroup(ActionGroup mainActionGroup);

    /**
     * Returns the default menu bar.
     */
    public JMenuBar getDefaultMenuBar(ActionGroup mainActionGroup) {
        // Unlike getMenuBar, this builds a new bar on every call and overwrites fDefaultMenuBar.
        // The help ID has no dot separator, e.g. menubar.defaultTabbedPane.
        fDefaultMenuBar = new LogoJMenuBar(getDefaultMenuActionGroup(mainActionGroup), Global.BACKGROUND_COLOR_MENU_BAR);
        // set the background
        fDefaultMenuBar.setBackground(Global.BACKGROUND_COLOR_MENU_BAR);
        // Sets the Topic-ID's for the CSH of the object to the given menu bar
        CSH.setHelpIDString(fDefaultMenuBar, "menubar.default" + getNamebody());
        return fDefaultMenuBar;
    }

    /**
     * Returns the default toolbar.
     */
    public JToolBar getDefaultToolBar(ActionGroup mainActionGroup) {
        if (fDefaultToolBar == null) {
            fDefaultToolBar = new HideableToolBar();
            fDefaultToolBar.add(getDefaultToolBarActionGroup(mainActionGroup));
            fDefaultToolBar.setFloatable(false);
            fDefaultToolBar.setBackground(Global.BACKGROUND_COLOR_TOOL_BAR);

            // set HelpId's for the toolbar
            CSH.setHelpIDString(fDefaultToolBar, "toolbar.default." + getNamebody());
        }
        return fDefaultToolBar;
    }

    /**
     * Returns the default tool bar action group.
     */
    public ActionGroup getDefaultToolBarActionGroup(ActionGroup mainActionGroup) {
        if (fDefaultToolBarActionGroup == null) {
            fDefaultToolBarActionGroup = buildDefaultToolBarActionGroup(mainActionGroup);
        }
        return fDefaultToolBarActionGroup;
    }

    protected abstract ActionGroup buildDefaultToolBarActionGroup(ActionGroup mainActionGroup);

    /**
     * Returns the menu action group.
     */
    public ActionGroup getMenuActionGroup(ActionGroup mainActionGroup) {
        // Built only once; the mainActionGroup passed on later calls is ignored.
        if (fActionGroup == null) {
            fActionGroup = buildMenuActionGroup(mainActionGroup);
        }
        return fActionGroup;
    }

    /**
     * Returns the menu bar.
     */
    public JMenuBar getMenuBar(ActionGroup mainActionGroup) {
        if (fMenuBar == null) {
            fMenuBar = new LogoJMenuBar(getMenuActionGroup(mainActionGroup), Global.BACKGROUND_COLOR_MENU_BAR);
            
            // set the topic-Ids for the CSH of this object
            CSH.setHelpIDString(fMenuBar, "menubar" + "." + getNamebody());

            // set the background
            fMenuBar.setBackground(Global.BACKGROUND_COLOR_MENU_BAR);
        }
        return fMenuBar;
    }

    /**
     * return the main part of the class name without package declaration and
     * subclass-denotation also e.g. ApplicationA
     */
    protected String getNamebody() {
        String className = getClass().getName();
        int i = className.lastIndexOf(".");
        i++;

        // Strips the package and the last 11 characters. For example,
        // DE.allevel.ad.logo.app.TabbedPaneMenuManager becomes TabbedPaneMenuManager, then
        // TabbedPane. A simple class name shorter than 11 characters makes substring throw.
        className = className.substring(i, className.length() - 11);
        return className;
    }

    /**
     * Returns a pop up menu for the given figure.
     */
    public JPopupMenu getPopupMenu(Object obj) {
        // Null and parameter interface figures are replaced by a plain Object. They then get
        // Object's popup menu, if one is registered.
        if (obj == null) {
            obj = new Object();
        }

        // parameter interface figures get the popup menu of a plain object
        if ((obj instanceof ParamInputIfcFigure) || (obj instanceof ParamOutputIfcFigure)) {
            obj = new Object();
        }

        Hashtable allocationTable = getPopupMenuAllocation();
        Class objClass = obj.getClass();

        // walk up the class hierarchy until a registered class is found
        while (!allocationTable.containsKey(objClass) && !objClass.equals(Object.class)) {

            objClass = objClass.getSuperclass();
        }

        MenuInfo mi = (MenuInfo) allocationTable.get(objClass);
        if (mi != null) {
            return mi.getPopupMenu(obj);
        }
        return null;
    }

    /**
     * Returns the popup menu allocation. Creates the popup menu allocation if
     * required.
     */
    public Hashtable getPopupMenuAllocation() {
        if (popupMenuAllocation == null) {
            popupMenuAllocation = createDefaultPopupMenuAllocation();
        }
        return popupMenuAllocation;
    }

    /**
     * Returns the tool bar.
     */
    public JToolBar getToolBar(ActionGroup mainActionGroup) {
        if (fToolBar == null) {
            fToolBar = new HideableToolBar(Global.BACKGROUND_COLOR_TOOL_BAR);
            // The group is built straight from mainActionGroup and is not kept in any field.
            fToolBar.add(buildToolBarActionGroup(mainActionGroup));
            fToolBar.setFloatable(false);
            fToolBar.setBackground(Global.BACKGROUND_COLOR_TOOL_BAR);

            // set HelpIds for the toolbar
            CSH.setHelpIDString(fToolBar, "toolbar" + "." + getNamebody());
        }

        return fToolBar;
    }
}
