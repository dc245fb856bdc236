/*
 * Opens the properties of whatever the owner edits. A network editor runs the project-properties
 * action taken from its own action factory, a LogoComfort owner opens its drawing properties, and
 * any other owner gets nothing. The method returns true in every case.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.pdraw.app.LogoComfort;

import javax.swing.Action;

public class EditDrawingPropertiesAction extends LogoAction {

	public EditDrawingPropertiesAction() {
		putValue(Action.NAME, "Eigenschaften");
		putValue("textKey", "file.property");
		putValue(Action.SMALL_ICON, getPlaceholder());
	}
	public boolean doIt() {
		ActionOwner editor = getOwner();
		if (editor instanceof NetworkDrawingEditor)
		{
			LogoAction netPropertyAction =((NetworkDrawingEditor)editor).getActionFactory().getAction("DE.allevel.ad.net.action.EditProjectPropertiesAction");
			// The delegated action is run by calling its doIt directly, so its prepareAction is
			// not called here.
			netPropertyAction.doIt();
		}
		else if (editor instanceof LogoComfort ) {
		  ((LogoComfort)editor).editDrawingProperties();
		}
		return true;
	}
}
