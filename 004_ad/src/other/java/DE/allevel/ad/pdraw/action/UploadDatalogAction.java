/*
 * Opens the device settings dialog on its online data-log page after a connection has been
 * checked. The connection fields passed to the panel come from the superclass.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

public class UploadDatalogAction extends LogoAction
{

    public UploadDatalogAction()
    {
        // These final fields are assigned once per instance. They hold the data-log start address
        // and length as fixed values.
        ADR_DATALOG_START = 520;
        DATALOG_LENGTH = 4096;
        putValue("Name", "UploadDatalog...");
        putValue("textKey", "extra.transfer.uploadDatalog");
        putValue("SmallIcon", getPlaceholder());
        // A single-element immutable list: the action is disabled only under the online test tool.
        disabledContextVector = Collections.singletonList(OnlineTestTool.class);
    }

    /**
     * When checkConnection returns no DataTransfer, no dialog opens and the result is false.
     */
    public boolean doIt()
    {
        DataTransfer dt = checkConnection();
        if(dt != null)
        {
            LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
            panel.setNavigationTreeStatus(true);
            panel.selectTreeNode("tab_online", LogoSettingPanel.TREENODE_ONLINE_DATALOG);
            panel.displayDialogPanel();
        }
        return dt != null;
    }

    public boolean needsWaitCursor()
    {
        return true;
    }

    private static final long serialVersionUID = -5620919125365140369L;
    protected final int ADR_DATALOG_START;
    protected final int DATALOG_LENGTH;
}
