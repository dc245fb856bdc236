/*
 * Toggles the info window docked at the south edge of the active tab. The border panel listener
 * callbacks copy the panel's open or closed state back into the toggle, so the selection stays in
 * step when the panel is opened or closed without this action.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.BorderPanelPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ShowMessageWindowAction extends LogoToggleAction implements
		BorderPanelPane.BorderPanelListener {

	public static final String ACTION_NAME = "message window";

	/**
	 * Show/Hide Message window
	 */
	public ShowMessageWindowAction() {
		putValue(Action.NAME, ACTION_NAME);
		putValue("textKey", "view.messageWindow");
		setSelected(false);
	}

	public void actionPerformed(ActionEvent ae) {
		super.actionPerformed(ae);
	}

	/**
	 * These callbacks mirror the panel's state into the toggle. A panel closed directly by the
	 * user therefore also clears the selection.
	 */
	public void borderPanelClosed(BorderPanelPane.BorderPanel bp) {
		setSelected(false);
	}

	public void borderPanelOpened(BorderPanelPane.BorderPanel bp) {
		setSelected(true);
	}

	public void borderPanelMoved(BorderPanelPane.BorderPanel bp) {
	}

	public boolean doIt() {
		WindowManager windowManager = Application.getInstance()
				.getActiveApplicationSurface().getWindowManager();
		Component activeTab = windowManager.getActiveTab();
		// The equals calls put the literal first, so a tab without a name falls through both
		// branches instead of throwing.
		String tabName = activeTab.getName();
		String infoWindowId = "";
		if ("Diagrams".equals(tabName)) {
			infoWindowId = "Diagrams.Infowindow";
		} else if ("Project".equals(tabName)) {
			infoWindowId = "Project.Infowindow";
		}
		// The window is requested for the "South" side with a 200 by 100 size hint. It is then
		// opened or closed to match isSelected().
		BorderPanelPane.BorderPanel infoWindow = Application.getInstance()
				.getActiveApplicationSurface().getWindowManager()
				.getBorderPanel(infoWindowId, "South",
						new Dimension(200, 100));
		infoWindow.setOpened(isSelected());
		return true;
	}
}
