/*
 * Opens the settings dialog on its online diagnostics page once a device connection is confirmed.
 * The inherited checkConnection supplies the transfer object; when it returns one, the panel is
 * built from the inherited fConnectType, fConnectTarget and fConnectMsk fields. The action is
 * disabled while the online test tool is active and requests a wait cursor.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

public class DiagnosticAction extends LogoAction 
{
	private static final long serialVersionUID = -5070478851308478303L;

	//Konstruktor
	public DiagnosticAction()
	{
		//Name der Action
		putValue(Action.NAME,"Diagnostic...");
		//textsourcekey fuer Werkzeugleisten
		putValue("textKey", "extra.transfer.diagnostic");
		putValue(Action.SMALL_ICON,getPlaceholder());
		// singletonList yields a fixed one-element list, so this context list cannot be extended
		// afterwards.
		disabledContextVector = Collections.singletonList((Object)OnlineTestTool.class);
	}
	//////////////////////////////////////////////////	
  	// Methode wird jedesmal aufgerufen, wenn die
  	// Action ausgefuehrt wird
  	//////////////////////////////////////////////////	
	public boolean doIt()
	{
		DataTransfer dt = checkConnection();
		if(dt != null)
		{
			LogoSettingPanel panel = new LogoSettingPanel(fConnectType,fConnectTarget,fConnectMsk);
			panel.setNavigationTreeStatus(true);
			panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_DIAG);
			panel.displayDialogPanel();
		}
		// False when no connection was obtained, in which case no dialog is shown.
		return (dt != null);
	}
	
	public boolean needsWaitCursor(){ return true; }
}
