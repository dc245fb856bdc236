/*
 * Opens the LOGO! setting dialog on its online user-profile node when checkConnection yields a
 * DataTransfer. The connection fields used for the panel are inherited. In a demo version the
 * action cannot be enabled.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Vector;

import javax.swing.Action;

/**
 * This action assigns the passwords to the LOGO.
 */
public class SetPasswordsAction extends LogoAction  
{
	/**
	 * In a demo version every request is turned into false, so callers cannot enable the action
	 * there. Otherwise the requested value is passed through unchanged.
	 */
	public synchronized void setEnabled(boolean newValue)
	{
		if (Version.getCurrentVersion().isDemoVersion())
		{
			super.setEnabled(false);
		}
		else
		{
			super.setEnabled(newValue);
		}
	}

  /**
   * Constructor for non-ui use.
   */
  public SetPasswordsAction() {
    super();
		putValue(Action.NAME, "userProfile");
		putValue("textKey", "extra.userProfile");
		// A mutable Vector, so further contexts could be added to it later, unlike an immutable
		// singleton list.
		disabledContextVector = new Vector();
		disabledContextVector.add(OnlineTestTool.class);
	}

  
  public boolean doIt() 
  {
		DataTransfer dt = checkConnection();
		if (dt != null)
		{
				LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
				panel.setNavigationTreeStatus(true);
				panel.selectTreeNode("tab_online", LogoSettingPanel.TREENODE_ONLINE_PROFILE);
				panel.displayDialogPanel();
		}
		// Returns false when no connection is available; in that case no dialog was opened.
		return (dt != null);
	}

}
