/*
 * Counterpart of the offline toggle. It starts deselected, and when run while selected it switches
 * the scanner manager online and deselects the offline action, which it looks up by class name.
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
 * Setzen der Tool zum Onlinestatus <br>
 * 
 */

public class GoOnlineAction extends LogoToggleAction {

	/**
	 * Generated serialVersionUID
	 */
	private static final long serialVersionUID = -6962354767517320411L;

	public GoOnlineAction() {
		putValue(Action.NAME, Language.getString("window.go.online", "Go Online")); //$NON-NLS-1$
		putValue("textKey", "window.go.online"); //$NON-NLS-1$
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance()
				.getScaleIcon("Go_Online.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR)); //$NON-NLS-1$

		setSelected(false);
	}

	@Override
	public boolean doIt() {
		// Same guard as the offline action: a deselected invocation only reselects this toggle and
		// returns false, without going online.
		if (!isSelected()) {
			setSelected(true);
			return false;
		}

		DeviceScannerManager.getInstance().goOnline();

		// deselect the other action
		GoOfflineAction lGoOfflineAction = (GoOfflineAction) NetworkProject.getInstance().getNetworkDrawingEditor()
				.getActionFactory().getAction("DE.allevel.ad.net.action.GoOfflineAction"); //$NON-NLS-1$
		lGoOfflineAction.setSelected(false);

		return true;
	}

}
