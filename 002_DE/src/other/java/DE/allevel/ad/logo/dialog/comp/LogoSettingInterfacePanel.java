/*
 * Links the outcome of a connection attempt to a LOGO! settings panel. On success it enables that
 * panel's navigation tree, saves the connection parameters and passes the connection type, address
 * and mask to the panel. On failure it only disables the navigation tree.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.dialog.AbstractLogoSettingPanel;
import DE.allevel.ad.net.SocketParams;

import javax.swing.JLabel;

public class LogoSettingInterfacePanel extends AbstractInterfacePanel {
    private AbstractLogoSettingPanel logoSettingPanel;
    
    public LogoSettingInterfacePanel(boolean  displayCopy2SD, SocketParams socketParams, AbstractLogoSettingPanel logoSettingPanel) {
        super(displayCopy2SD, socketParams, logoSettingPanel.getCurrentDeivce());
        this.logoSettingPanel = logoSettingPanel;
    }
    
    @Override
    protected TargetPanel initTargetPanel(SocketParams socketParams){
        return new TargetPanel(this, true, socketParams);
    }
    
    @Override
    protected void  updateConnectOK(JLabel conStatusLabel, JLabel conLineLabel){
        super.updateConnectOK(conStatusLabel, conLineLabel);
        logoSettingPanel.setNavigationTreeStatus(true);
        // Runs after the base class has updated the labels and before the type, address and mask
        // are handed to the settings panel.
        saveConnectParams();
        logoSettingPanel.setConnectionParams(getConnectionType(), getConnectionAddress(), getConnectionMaskAddr());
    }
    
    @Override
    protected void  updateConnectFailed(JLabel conStatusLabel, JLabel conLineLabel){
        super.updateConnectFailed(conStatusLabel, conLineLabel);
        logoSettingPanel.setNavigationTreeStatus(false);
    }

	
}
