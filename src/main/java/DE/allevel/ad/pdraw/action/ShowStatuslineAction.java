/*
 * Toggle action that shows or hides the application's status line; the constructor marks it
 * selected, and doIt copies that selected state onto the status line's visibility.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoToggleAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Show / hide status line.
 */
public class ShowStatuslineAction extends LogoToggleAction {

	public ShowStatuslineAction() {
		super();
		
		putValue(Action.NAME, "Alles markieren");

		putValue("textKey", "view.statusline");
	
		setSelected(true);
	}

	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
	}
	   
	/**
	 * Returns true in every case.
	 */
	public boolean doIt() {		
		// The status line's visibility always follows the toggle state.
		Application.getInstance().getApplicationSurface().getStatusLine().setVisible(isSelected());
		return true;
	}

}
