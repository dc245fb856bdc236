package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Vector;

import javax.swing.Action;

// -------------------------------------------------------------------------
/** The IP configure action. for assign IP Address to the devices. */
public class IPConfigureAction extends LogoAction
// -------------------------------------------------------------------------
{

    /** Instantiates a new IP configure action. */
    public
    IPConfigureAction()
    {
        super();
        putValue(Action.NAME,"Configure Network Address...");
        putValue("textKey","extra.ipConfigure");
        // Room for two entries, though only the online test tool is added, which disables the
        // action there.
        disabledContextVector = new Vector<>(2);
        disabledContextVector.add(OnlineTestTool.class);
    }


    /** Show the IP assignment settings of the connected device. */
    @Override
    public boolean
    doIt ()
    {
        // A null result means no device connection, so the settings dialog is skipped.
        DataTransfer dt = checkConnection();
      
        if (dt != null) {
            LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
            panel.setNavigationTreeStatus(true);
            panel.setOnlineSetting(LogoSettingPanel.TREENODE_ONLINE_IPASSIGN);

            panel.displayDialogPanel();
        }
      
        // Reports failure when no connection was available.
        return (dt != null);
    }
}
