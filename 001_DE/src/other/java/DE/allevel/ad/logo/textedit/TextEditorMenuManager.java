/*
 * Adapts the shared menu manager for the text editor by leaving every action group as given. Each
 * build hook returns its argument, so the menu bar and toolbar show exactly the application's
 * groups. TextEditor creates one instance and uses it for both.
 */
package DE.allevel.ad.logo.textedit;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.MenuManager;
import DE.allevel.ad.logo.app.action.ActionGroup;

import java.util.Hashtable;

/**
 * A <code>MenuManager</code> extended by a ToolBar.
 */

public class TextEditorMenuManager extends MenuManager {

	public TextEditorMenuManager(ActionOwner actionOwner) {
		super(actionOwner);
	}
	
	/**
	 * Builds the default <code>ActionGroup</code> for the menu bar.
	 */
	@Override
	protected ActionGroup buildDefaultActionGroup(ActionGroup baseActionGroup) {
		return baseActionGroup;
	}
	
	/**
	 * @see MenuManager#buildDefaultToolBarActionGroup
	 */
	@Override
	protected ActionGroup buildDefaultToolBarActionGroup(ActionGroup actionGroup) {
		return actionGroup;
	}

	/**
	 * @see MenuManager#buildMenuActionGroup(ActionGroup)
	 */
	@Override
	public ActionGroup buildMenuActionGroup(ActionGroup actionGroup) {
		return actionGroup;
	}

	/**
	 * @see MenuManager#buildToolBarActionGroup
	 */
	@Override
	public ActionGroup buildToolBarActionGroup(ActionGroup actionGroup) {
		return actionGroup;
	}

	/**
	 * @see MenuManager#createDefaultPopupMenuAllocation
	 */
	@Override
	protected Hashtable createDefaultPopupMenuAllocation() {
		// Returning null supplies no popup menu allocation for text views.
		return null;
	}
}
