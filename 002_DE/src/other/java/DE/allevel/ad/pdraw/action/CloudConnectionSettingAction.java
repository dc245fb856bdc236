/*
 * Menu action that opens the settings dialog at the cloud connection page after checkConnection
 * succeeds. Like the other online settings actions, it stays disabled in the demo version.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

public class CloudConnectionSettingAction extends LogoAction
{
    private static final long serialVersionUID = 1L;   
    public synchronized void setEnabled(boolean newValue)
    {
        // The demo check runs on every setEnabled call, so it also overrides the state that
        // callers ask for later.
        if (Version.getCurrentVersion().isDemoVersion())
            super.setEnabled(false);
        else
            super.setEnabled(newValue);
    }

    public CloudConnectionSettingAction()
    {
        super.putValue(Action.NAME, "cloudConnectionSettings");
        super.putValue("textKey", "extra.cloudConnectionSettings");
        super.putValue(Action.SMALL_ICON, getPlaceholder());
        // OnlineTestTool is listed as the only disabled context.
        disabledContextVector = Collections.singletonList(OnlineTestTool.class);
    }
    
    public boolean doIt()
    {
        DataTransfer dt = checkConnection();
        if (dt != null)
        {
            // The connect type, target and fConnectMsk set by the LogoAction base are passed on,
            // so the dialog works against that connection.
            LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
            panel.setNavigationTreeStatus(true); 
            panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_CLOUD_CONNECTION);
            panel.displayDialogPanel();
        }
        // Reports whether a connection was available; false means nothing was displayed.
        return dt != null;
    }
}
