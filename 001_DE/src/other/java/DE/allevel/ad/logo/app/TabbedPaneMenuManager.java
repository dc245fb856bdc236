package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;

import java.util.Hashtable;

/**
 * MenuManager of the MDIManager.
 */
public class TabbedPaneMenuManager extends MDIMenuManager {

    public TabbedPaneMenuManager(ActionOwner actionOwner) {
        super(actionOwner);
    }

    /**
     * Builds the menu actions.
     *
     * @param actions
     *            the actions into which to merge the menu actions.
     */
    public ActionGroup buildMenuActionGroup(ActionGroup actions) {
        ActionFactory factory = getActionOwner().getActionFactory();

        ActionGroup group1 = getWindowActionGroup();
        fillWindowActionGroup(group1, factory);
        ActionGroup group2 = (ActionGroup) actions.findAction("help.group");
        // The window group is inserted directly before the group found under "help.group".
        actions.addActionBefore(group1, group2);
        return actions;
    }

    /**
     * Builds the toolbar actions.
     *
     * @param actions
     *            the actions into which to merge the toolbar actions.
     */
    public ActionGroup buildToolBarActionGroup(ActionGroup actions) {
        return actions;
    }

    /*
     * (non-Javadoc)
     *
     * @see DE.allevel.ad.logo.app.MenuManager#createDefaultPopupMenuAllocation()
     */
    public Hashtable createDefaultPopupMenuAllocation() {
        // An empty table, so no class has a popup menu assigned.
        return new Hashtable();
    }

    protected ActionGroup fillWindowActionGroup(ActionGroup group1, ActionFactory factory) {
        // Cleared first so that repeated builds do not duplicate the entries.
        group1.removeAllActions();
        group1.setFlatMenu(false);
        group1.putValue("textKey", "window.base");

        ActionGroup groupSplit = new ActionGroup();
        // The split actions form a flat group. group1 is not flat and carries the "window.base"
        // text key.
        groupSplit.setFlatMenu(true);
        groupSplit.addAction(factory.getAction("SplitHorizontalAction"));
        groupSplit.addAction(factory.getAction("SplitVerticalAction"));
        groupSplit.addAction(factory.getAction("UnsplitViewAction"));
        group1.addAction(groupSplit);

        group1.addAction(getOpenViewsActionGroup());

        return group1;
    }

    /**
     * Builds the menu actions from the given default actions.
     */
    public ActionGroup getActionGroup(ActionGroup defaultActions) {
        // Not cached: every call rebuilds and merges into defaultActions again.
        return buildMenuActionGroup(defaultActions);
    }
}
