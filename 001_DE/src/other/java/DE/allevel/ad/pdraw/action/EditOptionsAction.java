package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import javax.swing.Action;

/**
 * Delegates to the owning LogoComfort, which must be the owner.
 */
public class EditOptionsAction extends LogoAction {

	/**
	 * Constructor for EditOptionsAction.
	 */
	public EditOptionsAction() {
		// name is used if action appears in a menu
		putValue(Action.NAME, "options");
		putValue("textKey", "extra.options");
		putValue(Action.SMALL_ICON, getPlaceholder());
	}

	/**
	 * Lets the editor show the option properties.
	 */
	public boolean doIt() {
		((LogoComfort) getOwner()).editOptionProperties();
		return true;
	}

	/**
	 * The wait cursor is shown while the options are prepared.
	 */
	public boolean needsWaitCursor() {
		return true;
	}

}
