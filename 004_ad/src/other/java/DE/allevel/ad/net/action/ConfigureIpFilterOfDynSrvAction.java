/*
 * Opens the Logo settings dialog on its online dynamic IP filter page, but only once a device
 * connection is obtained. The action is disabled while the OnlineTestTool context is active and
 * asks for a wait cursor. doIt uses the superclass checkConnection and its connection fields, and
 * reports whether a connection was obtained.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Vector;

public class ConfigureIpFilterOfDynSrvAction extends LogoAction {
    public ConfigureIpFilterOfDynSrvAction() {
        putValue("Name", "ConfigureIpFilterOfDynSrv");
        putValue("textKey", "extra.dynSrvConfig.IpFilter");
        putValue("SmallIcon", getPlaceholder());
        disabledContextVector = new Vector<>();
        disabledContextVector.add(OnlineTestTool.class);
    }

    @Override
    public boolean doIt() {
        DataTransfer dt = super.checkConnection();
        if (dt != null) {
            // fConnectType, fConnectTarget and fConnectMsk are inherited fields, read after
            // checkConnection has returned a connection.
            LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
            panel.setNavigationTreeStatus(true);
            panel.selectTreeNode("tab_online", LogoSettingPanel.TREENODE_ONLINE_DYNFILTER);
            panel.displayDialogPanel();
        }

        return dt != null;
    }

    @Override
    public boolean needsWaitCursor() {
        return true;
    }

}
