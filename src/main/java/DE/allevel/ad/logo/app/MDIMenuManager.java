package DE.allevel.ad.logo.app;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionGroup;
import DE.allevel.ad.logo.app.action.ToggleActionGroup;

import java.util.Hashtable;

/**
 * Shared base of the MDI menu managers. Subclasses decide the contents of the Window menu.
 */
public abstract class MDIMenuManager extends MenuManager {

	/** Action group that lists the open views. */
	protected ActionGroup fOpenViewsActionGroup;
	
	/** Window menu action group, shared by all MDI menu managers. */
	protected static ActionGroup fWindowActionGroup;

	/**
	 * Each instance owns its open views group; the Window group is static and shared.
	 */
	public MDIMenuManager(ActionOwner owner) {
		super(owner);
	}

	protected ActionGroup buildDefaultActionGroup(ActionGroup defaultActionGroup) {
		return defaultActionGroup;
	}

	protected ActionGroup buildDefaultToolBarActionGroup(ActionGroup defaultToolBarActionGroup) {
		return null;
	}

	public ActionGroup buildMenuActionGroup(ActionGroup defaultActionGroup) {
		return null;
	}

	public ActionGroup buildToolBarActionGroup(ActionGroup defaultToolBarActionGroup) {
		return null;
	}

	public Hashtable createDefaultPopupMenuAllocation() {
		return new Hashtable();
	}

	protected abstract ActionGroup fillWindowActionGroup(ActionGroup windowActionGroup, ActionFactory acionFactory);

	/**
	 * Returns an action group that contains all open views.
	 */
	public ActionGroup getOpenViewsActionGroup() {
		// Created on first use as a flat, numbered toggle group that holds one entry per open
		// view.
		if (fOpenViewsActionGroup == null) {
			fOpenViewsActionGroup = new ToggleActionGroup();
			// flatten the menu structure
			fOpenViewsActionGroup.setFlatMenu(true);
			fOpenViewsActionGroup.setNumbered(true);
		}
		return fOpenViewsActionGroup;
	}

	/**
	 * Returns the action group of the window menu.
	 */
	protected ActionGroup getWindowActionGroup() {
		// Created once for all instances; each fillWindowActionGroup call replaces its contents.
		if (fWindowActionGroup == null) {
			fWindowActionGroup = new ActionGroup("edit.window");
		}
		return fWindowActionGroup;
	}

	/**
	 * Fills the shared Window group with the owner's action factory.
	 */
	public void init() {
		fillWindowActionGroup(getWindowActionGroup(),	getActionOwner().getActionFactory());
	}
}
