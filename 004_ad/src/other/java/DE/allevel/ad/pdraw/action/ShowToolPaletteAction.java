/*
 * Opens or closes the tool tree border panel that the window manager reports as active, following
 * the toggle state that starts selected.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.BorderPanelPane;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Show/Hide shape palette
 */
public class ShowToolPaletteAction extends LogoToggleAction {
	public ShowToolPaletteAction() {
		putValue(Action.NAME, "tools");
		putValue("textKey", "view.toolbars.tools");
		setSelected(true);
	}

	public void actionPerformed(ActionEvent ae) {
		super.actionPerformed(ae);
	}

	public boolean doIt() {
		WindowManager windowManager = Application.getInstance()
				.getActiveApplicationSurface().getWindowManager();
		// The panel is asked for anew on each call, so after a surface switch the newly active
		// tool tree is the one opened or closed.
		BorderPanelPane.BorderPanel toolTreePanel = windowManager
				.getActiveToolTreeBorderPanel();
		toolTreePanel.setOpened(isSelected());
		return true;
	}

}
