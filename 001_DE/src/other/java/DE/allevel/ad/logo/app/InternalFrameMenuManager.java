/*
 * Builds the Window menu for the internal-frame MDI manager: arrange and cascade actions, an
 * inline group of split actions, and the numbered list of open views, inserted before the help
 * group. The toolbar group is returned unchanged, and the popup allocation is empty.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;

import java.util.Hashtable;

public class InternalFrameMenuManager extends MDIMenuManager {

	public InternalFrameMenuManager(ActionOwner owner) {
		super(owner);
	}

	public ActionGroup buildMenuActionGroup(ActionGroup defaultActionGroup) {
		ActionFactory actionFactory = getActionOwner().getActionFactory();
		
		ActionGroup windowGroup = getWindowActionGroup();
		fillWindowActionGroup(windowGroup, actionFactory);
		
		// add to the action group
		ActionGroup helpGroup = (ActionGroup)defaultActionGroup.findAction("help.group");
		// The Window group is inserted directly before the action group found under "help.group".
		defaultActionGroup.addActionBefore(windowGroup, helpGroup);
		
		return defaultActionGroup;
	}

	public ActionGroup buildToolBarActionGroup(ActionGroup defaultToolBarActionGroup) {
		return defaultToolBarActionGroup;
	}

	public Hashtable createDefaultPopupMenuAllocation() {
		return new Hashtable();
	}

	protected ActionGroup fillWindowActionGroup(ActionGroup windowActionGroup, ActionFactory actionFactory) {
		// The window group is a static instance shared by all MDI menu managers, so it is emptied
		// before refilling to keep repeated builds from adding duplicate entries.
		windowActionGroup.removeAllActions();
		// keep the window menu as a submenu
		windowActionGroup.setFlatMenu(false);
		windowActionGroup.putValue("textKey",	"window.base");
		
		// General actions
		windowActionGroup.addAction(actionFactory.getAction("ArrangeHorizontalAction"));
		windowActionGroup.addAction(actionFactory.getAction("ArrangeVerticalAction"));
		windowActionGroup.addAction(actionFactory.getAction("CascadeAction"));
	
		// Split actions
		ActionGroup splitActionGroup = new ActionGroup();
		// Being flat, the split actions appear inline in the Window menu instead of as a nested
		// submenu.
		splitActionGroup.setFlatMenu(true);
		splitActionGroup.addAction(actionFactory.getAction("SplitVerticalAction"));
		splitActionGroup.addAction(actionFactory.getAction("SplitHorizontalAction"));
		splitActionGroup.addAction(actionFactory.getAction("UnsplitViewAction"));
		windowActionGroup.addAction(splitActionGroup);
	
		// Open views action group
		windowActionGroup.addAction(getOpenViewsActionGroup());
		return windowActionGroup;
	}

	public ActionGroup getActionGroup(ActionGroup actionGroup) {
		return buildMenuActionGroup(actionGroup);
	}

}
