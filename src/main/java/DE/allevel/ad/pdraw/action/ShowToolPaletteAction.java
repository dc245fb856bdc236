/*
 * Opens or closes the tool tree border panel of the active tab so it matches the action's selected
 * state, which starts as selected.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.BorderPanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 *  Controls the display of the tool palette. 
 */
public class ShowToolPaletteAction extends LogoToggleAction {
	
	public ShowToolPaletteAction() {
		super();
		
		putValue(Action.NAME, "tools");

		putValue("textKey", "view.toolbars.tools");
		
		setSelected(true);
	}

	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
	}

	public boolean doIt() {
		WindowManager windowManager = Application.getInstance().getWindowManager();
		// The panel is looked up on every run, so after the active tab changes the next run acts
		// on that tab's panel and leaves the earlier one as it was.
		BorderPanel toolTreePanel = windowManager.getActiveToolTreeBorderPanel();
		toolTreePanel.setOpened(isSelected());
		return true;
	}

}
