/*
 * Keeps a connection type, IP and mask handed in through setParameter and builds a new settings
 * wrapper from them on each getCloudSettingPanel call, so setParameter must run first or the panel
 * gets nulls.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;

public class CloudImpl implements ICloud {

	private CloudConnectionSettingPanelWrapper cloudPanel;

	private String connectType;
	private String ip;
	private String msk;

	private void setConnectType(String connectType) {
		this.connectType = connectType;
	}

	private void setIp(String ip) {
		this.ip = ip;
	}

	private void setMsk(String msk) {
		this.msk = msk;
	}

	@Override
	public DataInputPanel getCloudSettingPanel() throws Exception {
		cloudPanel = new CloudConnectionSettingPanelWrapper(connectType, ip, msk);
		return cloudPanel;
	}

	@Override
	public void setParameter(Object... obj) throws Exception {
		// Fewer than three values throws, and extra values are ignored; each one is turned to text
		// with String.valueOf, so a null becomes the text "null".
		if (obj.length < 3)
			throw new Exception("Incorrect number of parameters");
		setConnectType(String.valueOf(obj[0]));
		setIp(String.valueOf(obj[1]));
		setMsk(String.valueOf(obj[2]));

	}

}
