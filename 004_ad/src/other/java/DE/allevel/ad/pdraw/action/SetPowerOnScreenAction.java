/*
 * Opens the LOGO! setting dialog on its online node for the TD power-on screen when
 * checkConnection yields a DataTransfer, using the inherited connection fields. The action is
 * listed as disabled while the OnlineTestTool is active.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

/**
 * Shows the dialog panel with the power on screen settings for the TD of LOGO!.
 */
public class SetPowerOnScreenAction extends LogoAction 
{
	
	private static final long serialVersionUID = 1L;

	public static final String SUP_POWER_ON_SCREEN = "supportSetPowerOnScreen";
	
	/**
   * Constructor for non-ui use.
   */
  public SetPowerOnScreenAction()
  {
  	super();
  	putValue(Action.NAME, "setPowerOnScreen");
		putValue("textKey", "extra.setPowerOnScreen");
		putValue(Action.SMALL_ICON, getPlaceholder());
		// The list is immutable, so no further contexts can be appended to it afterwards.
		disabledContextVector = Collections.singletonList(OnlineTestTool.class);
  }

  public boolean doIt()
  {
		// checkConnection decides whether anything happens; a null result skips the dialog and
		// makes doIt return false.
		DataTransfer dt = checkConnection();
		if (dt != null)
		{
				LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
				panel.setNavigationTreeStatus(true);
				panel.selectTreeNode("tab_online", LogoSettingPanel.TREENODE_ONLINE_TDPOWERON);
				panel.displayDialogPanel();
		}
		return (dt != null);
  }

}
