/*
 * Toggle action that switches device scanning online through DeviceScannerManager and then
 * deselects the paired GoOfflineAction, found by class name in the network editor's action
 * factory. In a demo version it can never be enabled.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.scan.DeviceScannerManager;

import javax.swing.Action;

/**
 * Action Log Online
 */
public class GoOnlineAction extends LogoToggleAction {

	private static final long serialVersionUID = -6962354767517320411L;

	/**
	 * In a demo version every request becomes false, whatever value is passed; otherwise the value
	 * goes through unchanged.
	 */
	public synchronized void setEnabled(boolean newValue) {
		if (Version.getCurrentVersion().isDemoVersion()) {
			super.setEnabled(false);
		} else {
			super.setEnabled(newValue);
		}
	}

	public GoOnlineAction() {
		super();
		putValue(Action.NAME, Language.getString("window.go.online",
				"Go Online"));
		putValue("textKey", "window.go.online");
		putValue(Action.SMALL_ICON, Global.getIcon("Go_Online.png"));
		setSelected(false);
	}

	public boolean doIt() {
		// Cannot go online when now is offline
		if (!this.isSelected()) {
			this.setSelected(true);
			return false;
		}
		DeviceScannerManager.getInstance().goOnline();
		// Go offline is enabled
		GoOfflineAction goOfflineAction = (GoOfflineAction) NetworkProject
				.getInstance().getNetEditor().getActionFactory()
				.getAction("DE.allevel.ad.net.action.GoOfflineAction");
		goOfflineAction.setSelected(false);
		return true;
	}
}
