package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.util.Collections;

import javax.swing.Action;

// -------------------------------------------------------------------------
/** The Email setting action. Opens the e-mail settings of the connected device. */
public class EmailSettingAction extends LogoAction
// -------------------------------------------------------------------------
{
    
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;


    /** Instantiates a new email setting action. */
    public
    EmailSettingAction()
    {
      super();
      putValue(Action.NAME,"emailSettings");
      putValue("textKey","extra.emailSettings");
      putValue(Action.SMALL_ICON, getPlaceholder());
      // The action is disabled while the online test tool is the active context.
      disabledContextVector = Collections.singletonList(OnlineTestTool.class);
    }


    /** Show the email settings of the connected device. */
    @Override
    public boolean
    doIt ()
    {
        // A null result means no device connection; no dialog is opened then.
        DataTransfer dt = checkConnection();
      
        if (dt != null) {
            // Uses the connection type, target and mask fields inherited from LogoAction.
            LogoSettingPanel panel = new LogoSettingPanel(fConnectType, fConnectTarget, fConnectMsk);
            panel.setNavigationTreeStatus(true);
            panel.setOnlineSetting(LogoSettingPanel.TREENODE_EMAIL);

            panel.displayDialogPanel();
        }
      
        // Reports failure when there was no connection, so nothing further happens.
        return (dt != null);
    }
}
