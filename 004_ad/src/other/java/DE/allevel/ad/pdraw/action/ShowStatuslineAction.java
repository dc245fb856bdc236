/*
 * Shows or hides the status line of the active application surface according to the toggle state,
 * which starts selected.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoToggleAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Shows or hides the statusline
 */
public class ShowStatuslineAction extends LogoToggleAction {
	public ShowStatuslineAction() {
		putValue(Action.NAME, "Alles markieren");
		putValue("textKey", "view.statusline");
		setSelected(true);
	}

	public void actionPerformed(ActionEvent ae) {
		super.actionPerformed(ae);
	}

	public boolean doIt() {
		// The status line is fetched from the active surface on every call.
		Application.getInstance().getActiveApplicationSurface().getStatusLine()
				.setVisible(isSelected());
		return true;
	}
}
