/*
 * An interface panel that is tied to a logo setting panel: it takes that panel's current device at
 * construction and, on connection results, switches the setting panel's navigation tree on or off.
 * After a successful connection it also saves the connection parameters and pushes the connection
 * type, address and mask to the setting panel.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.dialog.AbstractLogoSettingPanel;
import DE.allevel.ad.logo.util.DownloadTransferType;
import DE.allevel.ad.net.SocketParams;

import javax.swing.JLabel;

public class LogoSettingInterfacePanel extends AbstractInterfacePanel {

	private AbstractLogoSettingPanel logoSettingPanel;

	public LogoSettingInterfacePanel(boolean displayCopy2SD, SocketParams socketParams, AbstractLogoSettingPanel logoSettingPanel) {
		// The setting panel is dereferenced here, so it must not be null.
		super(displayCopy2SD, socketParams, logoSettingPanel.getCurrentDeivce());
		this.logoSettingPanel = logoSettingPanel;
	}

	@Override
	protected TargetPanel initTargetPanel(SocketParams socketParams) {
		return new TargetPanel(this, true, socketParams, DownloadTransferType.SINGLE);
	}
	
	@Override
	protected void updateConnectOK(JLabel conStatusLabel, JLabel conLineLabel) {
		super.updateConnectOK(conStatusLabel, conLineLabel);
		logoSettingPanel.setNavigationTreeStatus(true);
		// The parameters are saved before the type, address and mask are read back and handed to
		// the setting panel.
		saveConnectParams();
		logoSettingPanel.setConnectionParams(getConnectionType(),  getConnectionAddress(),  getConnectionMaskAddr());
	}
	
	@Override
	protected void updateConnectFailed(JLabel conStatusLabel, JLabel conLineLabel) {
		super.updateConnectFailed(conStatusLabel, conLineLabel);
		logoSettingPanel.setNavigationTreeStatus(false);
	}
}
