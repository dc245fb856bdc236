/*
 * Toggle action that switches device scanning offline and keeps the paired online toggle in step.
 * It starts selected, and when run while selected it tells the scanner manager to go offline. It
 * then deselects the online action, which it fetches by class name from the network editor's
 * action factory.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.scan.DeviceScannerManager;

import javax.swing.Action;

/**
 * 
 * Wechsel die Tool zum Offline Status. <br>
 * 
 */

public class GoOfflineAction extends LogoToggleAction {
	/**
	 * Generated serialVersionUID
	 */
	private static final long serialVersionUID = -6962354767517320411L;

	public GoOfflineAction() {
		putValue(Action.DEFAULT, "Go Offline"); //$NON-NLS-1$

		putValue(Action.NAME, Language.getString("window.go.offline", "Go Offline")); //$NON-NLS-1$
		putValue("textKey", "window.go.offline"); //$NON-NLS-1$
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance()
				.getScaleIcon("Go_Offline.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR)); //$NON-NLS-1$

		setSelected(true);
	}

	@Override
	public boolean doIt() {
		// Invoked while deselected, the action only reselects itself and returns false, without
		// contacting the scanner or the online action.
		if (!isSelected()) {
			setSelected(true);
			return false;
		}

		DeviceScannerManager.getInstance().goOffline();

		// deselect the other action
		GoOnlineAction lGoOnlineAction = (GoOnlineAction) NetworkProject.getInstance().getNetworkDrawingEditor()
				.getActionFactory().getAction("DE.allevel.ad.net.action.GoOnlineAction"); //$NON-NLS-1$
		lGoOnlineAction.setSelected(false);

		return true;
	}

}
