/*
 * Shows or hides the toolbar panel registered as "Standard" so it matches the action's selected
 * state, which starts as selected so the toolbar begins visible.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoToggleAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 *  Controls the display of the standard palette.
 */
public class ShowStandardPaletteAction extends LogoToggleAction {

	public ShowStandardPaletteAction() {
		super();
		
		putValue(Action.NAME, "standard");

		putValue("textKey", "view.toolbars.standard");
	
		setSelected(true);

	}

	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
	}

	
	public boolean doIt() {
			
			JComponent standardToolBarPanel
							= Application.getInstance().
										 getWindowManager().getToolbarPanel("Standard");
			
			// Visibility is copied from the selection rather than flipped, so a repeated run with
			// the same selection changes nothing.
			standardToolBarPanel.setVisible(isSelected());

			return true;
	}


}
