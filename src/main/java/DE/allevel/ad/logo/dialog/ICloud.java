package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;

/**
 * A cloud connection settings page, found through ServiceLoader (see LogoSettingPanel).
 */
public interface ICloud {

	/** The settings panel, built for the parameters last set. */
	DataInputPanel getCloudSettingPanel() throws Exception;

	/** Connection type, IP address and subnet mask of the device, in that order. */
	void setParameter(Object... obj) throws Exception;
}
