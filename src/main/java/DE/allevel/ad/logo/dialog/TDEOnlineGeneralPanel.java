/*
 * General online settings page fixed to the TDE device type; all of its behaviour comes from
 * LogoOnlineGeneralPanel.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.net.model.device.DeviceType;

/**
 * The general online page of a text display.
 */
public class TDEOnlineGeneralPanel extends LogoOnlineGeneralPanel {

	private static final long serialVersionUID = 1L;

	public TDEOnlineGeneralPanel(String cType, String ip, String msk) {
		super(cType, ip, msk, DeviceType.TDE);
	}
}
