/*
 * Opens the LOGO! setting dialog on its online set-clock node, but only when checkConnection
 * returns a DataTransfer. The panel is built from the inherited fConnectType, fConnectTarget and
 * fConnectMsk fields after that check has run.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

/**
 * Shows a dialog to set a new clock for the LOGO!.
 */
public class SetClockAction extends LogoAction 
{
	
	private static final long serialVersionUID = 2787689556891265580L;

	/**
   * Constructor for non-ui use.
   */
  public SetClockAction()
  {
  	super();
  	putValue(Action.NAME, "setClock");
		putValue("textKey", "extra.setClock");
		putValue(Action.SMALL_ICON, getPlaceholder());
		// Collections.singletonList is immutable, so adding further contexts to
		// disabledContextVector later would throw UnsupportedOperationException.
		disabledContextVector = Collections.singletonList(OnlineTestTool.class);
  }

  public boolean doIt()
  {
		DataTransfer dt = checkConnection();
		if (dt != null)
		{
				LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
				panel.setNavigationTreeStatus(true);
				panel.selectTreeNode("tab_online", LogoSettingPanel.TREENODE_ONLINE_SETCLOCK);
				panel.displayDialogPanel();
		}
		// True exactly when a connection was found and the dialog was shown.
		return (dt != null);
  }

}
