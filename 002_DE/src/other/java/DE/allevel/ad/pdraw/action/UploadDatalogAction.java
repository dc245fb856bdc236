/*
 * Opens the settings dialog on its online datalog page once a device connection is available,
 * using the connection type, target and mask the base action holds.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

public class UploadDatalogAction extends LogoAction
{
    private static final long     serialVersionUID = -5620919125365140369L;

    protected final int           ADR_DATALOG_START = 520;
    protected final int           DATALOG_LENGTH   = 4096;

    public UploadDatalogAction()
    {
        super();
        this.putValue("Name", "UploadDatalog...");
        this.putValue("textKey", "extra.transfer.uploadDatalog");
        this.putValue("SmallIcon", getPlaceholder());
        // Only the online test tool disables this action.
        this.disabledContextVector = Collections.singletonList((Object) OnlineTestTool.class);
    }

    @Override
    public boolean doIt()
    {
        // A null connection means no dialog is shown and doIt returns false. Otherwise it returns
        // true once the dialog has been displayed.
        DataTransfer dt = this.checkConnection();

        if (dt != null)
        {
            LogoSettingPanel panel = new LogoSettingPanel(this.fConnectType, 
                                                          this.fConnectTarget, 
                                                          this.fConnectMsk);
            panel.setNavigationTreeStatus(true);
            // The dialog opens directly on the datalog node of the online settings tree.
            panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_DATALOG);
            panel.displayDialogPanel();
        }

        return dt != null;
    }

    @Override
    public boolean needsWaitCursor()
    {
        return true;
    }

}
