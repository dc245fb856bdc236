package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * TabbedPaneMenuManager implements a TabbedPaneMDI Menu structure.
 */

public class TabbedPaneMenuManager extends MDIMenuManager {
    /**
     * Same key as the literal used to build the split group.
     */
    public static final String MDI_WINDOW_SPLIT_GROUP = "window.split.group";

    private ActionGroup splitActionGroup = null;

    public TabbedPaneMenuManager(ActionOwner newActionOwner) {
        super(newActionOwner);
    }

    /**
     * Creates menu bar action groups: fills the window action group and adds
     * it to the main action group before the help group.
     */
    public ActionGroup buildMenuActionGroup(ActionGroup mainActionGroup) {

        final String MAINACTION_GROUP_HELP_GROUP_KEY = "help.group";

        ActionFactory actionFactory = getActionOwner().getActionFactory();

        // Window menu
        ActionGroup windowActionGroup = getWindowActionGroup();
        fillWindowActionGroup(windowActionGroup, actionFactory);

        // add the windowActionGroup to the mainActionGroup
        // (before 'Help' group)

        ActionGroup helpMenuGroup = (ActionGroup) mainActionGroup.findAction(MAINACTION_GROUP_HELP_GROUP_KEY);

        // Inserts the window menu before the help group and returns the same main group, now
        // changed.
        mainActionGroup.addActionBefore(windowActionGroup, helpMenuGroup);
        return mainActionGroup;
    }

    /**
     * Creates tool bar main action group.
     */
    public ActionGroup buildToolBarActionGroup(ActionGroup mainActionGroup) {
        return mainActionGroup;
    }

    /**
     * @see DE.allevel.ad.logo.app.MenuManager#createDefaultPopupMenuAllocation()
     */
    public Hashtable createDefaultPopupMenuAllocation() {
        return new Hashtable();
    }

    /**
     * Creates the window action group.
     */
    protected ActionGroup fillWindowActionGroup(ActionGroup windowActionGroup, ActionFactory actionFactory) {

        // The group is cleared first, so refilling on repeated builds does not duplicate entries.
        // The split group is created once and reused, so its selection state survives.
        windowActionGroup.removeAllActions();
        windowActionGroup.setFlatMenu(false);

        windowActionGroup.putValue("textKey", "window.base");

        // Part 1 split group
        if (splitActionGroup == null) {

            // only needed for the splitpane-mode of the MDI
            splitActionGroup = new ActionGroup("window.split.group");
            splitActionGroup.setFlatMenu(true);
            // switch on flat menues
            LogoAction unsplitAction = actionFactory.getAction("DE.allevel.ad.logo.app.action.UnsplitViewAction");
            ((LogoToggleAction) unsplitAction).setSelected(true);
            // The factory must return a LogoToggleAction for the unsplit class name, or the cast
            // above throws.
            splitActionGroup.addAction(unsplitAction);
            splitActionGroup.addAction(actionFactory.getAction("DE.allevel.ad.logo.app.action.SplitHorizontalAction"));
            splitActionGroup.addAction(actionFactory.getAction("DE.allevel.ad.logo.app.action.SplitVerticalAction"));
        }
        windowActionGroup.addAction(splitActionGroup);

        // Part 2
        // the OpenViewMenue (Part2)
        windowActionGroup.addAction(getOpenViewsActionGroup());

        return windowActionGroup;
    }

    /**
     * Returns the action group identified by the maiActionGroup.
     * 
     * @param mainActionGroup
     *            The name
     */
    public ActionGroup getActionGroup(ActionGroup mainActionGroup) {
        // Rebuilds on every call, which also refills the window group.
        return buildMenuActionGroup(mainActionGroup);
    }

    protected ActionGroup getDefaultMenuActionGroup(ActionGroup mainActionGroup) {
        return mainActionGroup;
    }

    /**
     * Turns on the right selection button for the selected split l&f
     * @param splitAction
     */
    public void setSplitAction(LogoToggleAction splitAction) {
        // The split group is created by fillWindowActionGroup, so that must have run first.
        // Afterwards exactly the action equal to splitAction is selected and all others are
        // cleared.
        ArrayList actions = splitActionGroup.getActions();
        Iterator iter = actions.iterator();
        LogoAction action;        
        while(iter.hasNext()){
            action = (LogoAction) iter.next();
            // Every action in the split group must be a LogoToggleAction, or the cast throws.
            if(splitAction.equals((LogoToggleAction) action)){
                ((LogoToggleAction) action).setSelected(true);
            }else{
                ((LogoToggleAction) action).setSelected(false);
            }
        }
    }
}
