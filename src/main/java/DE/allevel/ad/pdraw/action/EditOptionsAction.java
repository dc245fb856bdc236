/*
 * Hands the options dialog to the owning drawing editor, always reports success, and requests a
 * wait cursor while it runs.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.action.LogoAction;

import javax.swing.Action;

public class EditOptionsAction extends LogoAction {

	public EditOptionsAction()
	{
		putValue(Action.NAME, "options");
		putValue("textKey", "extra.options");
		putValue(Action.SMALL_ICON, getPlaceholder());
	}
	public boolean doIt() {
		((AbstractLogoDrawingEditor)getOwner()).editOptionProperties();
		return true;
	}
	public boolean needsWaitCursor(){ return true; }

}
