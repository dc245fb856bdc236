/*
 * Builds the menu actions for internal-frame mode: a window group with the arrange-horizontal,
 * arrange-vertical and cascade actions, a split sub-group and the open-views group, inserted just
 * before the help group. Toolbar and default menu groups pass through unchanged, and the popup
 * allocation is empty.
 */
package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;

import java.util.Hashtable;

public class InternalFrameMenuManager extends MDIMenuManager {
	public InternalFrameMenuManager(ActionOwner owner) {
		super(owner);
	}

	@Override
	public ActionGroup buildMenuActionGroup(ActionGroup actionGroup) {
		ActionFactory actionFactory = getActionOwner().getActionFactory();
		ActionGroup windowGroup = getWindowActionGroup();
		fillWindowActionGroup(windowGroup, actionFactory);

		// The help group is found by its key so that the window group can be placed directly ahead
		// of it.
		ActionGroup helpGroup = (ActionGroup) actionGroup
				.findAction("help.group");

		actionGroup.addActionBefore(windowGroup, helpGroup);
		return actionGroup;
	}

	@Override
	public ActionGroup buildToolBarActionGroup(ActionGroup actionGroup) {
		return actionGroup;
	}

	@Override
	public Hashtable createDefaultPopupMenuAllocation() {
		return new Hashtable();
	}

	@Override
	protected ActionGroup fillWindowActionGroup(ActionGroup windowActionGroup,
			ActionFactory actionFactory) {
		// The group is cleared first, so rebuilding the menu does not duplicate entries.
		windowActionGroup.removeAllActions();
		windowActionGroup.setFlatMenu(false);
		windowActionGroup.putValue("textKey", "window.base");
		windowActionGroup.addAction(actionFactory
				.getAction("ArrangeHorizontalAction"));
		windowActionGroup.addAction(actionFactory
				.getAction("ArrangeVerticalAction"));
		windowActionGroup.addAction(actionFactory
				.getAction("CascadeAction"));

		// Unlike the window group, the split group is marked flat; its three actions are fetched
		// from the factory by name.
		ActionGroup splitActionGroup = new ActionGroup();
		splitActionGroup.setFlatMenu(true);
		splitActionGroup.addAction(actionFactory
				.getAction("SplitVerticalAction"));
		splitActionGroup.addAction(actionFactory
				.getAction("SplitHorizontalAction"));
		splitActionGroup.addAction(actionFactory
				.getAction("UnsplitViewAction"));
		windowActionGroup.addAction(splitActionGroup);

		windowActionGroup.addAction(getOpenViewsActionGroup());
		return windowActionGroup;
	}

	public ActionGroup getActionGroup(ActionGroup actionGroup) {
		return buildMenuActionGroup(actionGroup);
	}

	@Override
	protected ActionGroup getDefaultMenuActionGroup(ActionGroup actionGroup) {
		return actionGroup;
	}
}
