/*
 * Toggle action that switches device scanning offline through DeviceScannerManager and then
 * deselects the paired GoOnlineAction, found by class name in the network editor's action factory.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.scan.DeviceScannerManager;

import javax.swing.Action;

/**
 * Action Log Offline
 */
public class GoOfflineAction extends LogoToggleAction {

	private static final long serialVersionUID = -6962354767517320411L;

	public GoOfflineAction() {
		super();
		putValue(Action.DEFAULT, "Go Offline");
		putValue(Action.NAME, Language.getString("window.go.offline",
				"Go Offline"));
		putValue("textKey", "window.go.offline");
		putValue(Action.SMALL_ICON, Global.getIcon("Go_Offline.png"));
		// Starts selected, while GoOnlineAction starts deselected.
		setSelected(true);
	}

	/**
	 * If the action is not selected when run, it is reselected and false is returned without
	 * contacting the scanner manager.
	 */
	public boolean doIt() {
		// can only go offline when now is online
		if (!this.isSelected()) {
			this.setSelected(true);
			return false;
		}
		DeviceScannerManager.getInstance().goOffline();
		// go online is enabled
		GoOnlineAction goOnlineAction = (GoOnlineAction) NetworkProject
				.getInstance().getNetEditor().getActionFactory()
				.getAction("DE.allevel.ad.net.action.GoOnlineAction");
		goOnlineAction.setSelected(false);
		return true;
	}
}
