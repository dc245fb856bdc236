/*
 * Menu manager for the text editor that adds no actions of its own: every build and lookup hook
 * returns the group it receives unchanged, and the default popup menu allocation is null rather
 * than a table.
 */
package DE.allevel.ad.logo.textedit;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.MenuManager;
import DE.allevel.ad.logo.app.action.ActionGroup;

import java.util.Hashtable;

public class TextEditorMenuManager extends MenuManager {

	public TextEditorMenuManager(ActionOwner owner) {
		super(owner);
	}
	protected ActionGroup buildDefaultActionGroup(ActionGroup group) {
		return group;
	}
	protected ActionGroup buildDefaultToolBarActionGroup(ActionGroup group) {
		return group;
	}
	public ActionGroup buildMenuActionGroup(ActionGroup group) {
		return group;
	}
	public ActionGroup buildToolBarActionGroup(ActionGroup group) {
		return group;
	}
	protected Hashtable createDefaultPopupMenuAllocation() {
		return null;
	}
	protected ActionGroup getDefaultMenuActionGroup(ActionGroup group) {
		return group;
	}
}
