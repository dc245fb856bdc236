package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.dialog.AbstractLogoSettingPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.SocketParams;

/**
 * Description of the interface on the widget "Logo Setting->Interface" if
 * LOGO!TDE is connected.
 */
public class TDESettingInterfacePanel extends LogoSettingInterfacePanel
{
	private static final long serialVersionUID = 1L;

	public TDESettingInterfacePanel(SocketParams socketParams, AbstractLogoSettingPanel logoSettingPanel)
	{
		// Passes false plus the given socket parameters and owning settings panel to the shared
		// interface panel.
		super(false, socketParams, logoSettingPanel);
	}

	/**
	 * Gets the label of the interface.
	 * @return the label of the interface
	 */
	public String toString()
	{
		return Language.getStringNoTilde("dialog.logoSetting.online.connToTDE", "Connect to TDE");
	}

	/** 
	 * returns the id of the help URL
	 * @return  the id of the help URL
	 */
	public String getHelpIdString()
	{
		// Fixed help id for this panel, the same in every language.
		return "DE.allevel.ad.logo.dialog.TDEOnlineSetting";
	}
}
