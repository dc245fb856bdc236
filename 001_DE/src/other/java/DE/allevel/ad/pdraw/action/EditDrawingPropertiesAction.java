package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import javax.swing.Action;

/**
 * Delegates to the owning LogoComfort. It returns true whatever the dialog outcome.
 */
public class EditDrawingPropertiesAction extends LogoAction {

	/**
	 * Constructor for EditDrawingPropertiesAction.
	 */
	public EditDrawingPropertiesAction() {
		// name is used if action appears in a menu
		putValue(Action.NAME, "Eigenschaften");
		putValue("textKey", "file.property");
		putValue(Action.SMALL_ICON, getPlaceholder());
	}

	/**
	 * Lets the editor show the drawing properties.
	 */
	public boolean doIt() {
		((LogoComfort) getOwner()).editDrawingProperties();
		return true;
	}

}
