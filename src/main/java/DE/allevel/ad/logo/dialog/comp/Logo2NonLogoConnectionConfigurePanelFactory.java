/*
 * Chooses which panel edits a LOGO!-to-non-LOGO connection. It returns the dynamic variant when
 * the connection is dynamic or the remote device is a SimaticPanelDevice. Otherwise it returns the
 * client or server variant according to the LOGO! connection's client flag. Every path assigns a
 * panel.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;

public class Logo2NonLogoConnectionConfigurePanelFactory {
    
    public static AbstractLogo2NonLogoConnectionConfigurePanel createConnectionConfigurePanel( boolean isDynamic, LogoDevice logoDevice,
            EthernetDevice nonLogoDevice, EthernetConnection logoConnection, EthernetConnection nonLogoConnection) {
        AbstractLogo2NonLogoConnectionConfigurePanel connectionConfigruePanel = null;
        
        // A SimaticPanelDevice always gets the dynamic panel, even when isDynamic is false; the
        // client flag is not consulted then.
        if( isDynamic ||  nonLogoDevice instanceof SimaticPanelDevice ){
            connectionConfigruePanel = new DynamicLogo2NonLogoConnectionConfigurePanel(logoDevice, nonLogoDevice,
                    logoConnection, nonLogoConnection);
        }else{
            if ( logoConnection.isClient())
              connectionConfigruePanel = new ClientLogo2NonLogoConnectionConfigurePanel( logoDevice, nonLogoDevice, logoConnection,
                              nonLogoConnection);     
            else
                connectionConfigruePanel = new ServerLogo2NonLogoConnectionConfigurePanel(logoDevice, nonLogoDevice,
                            logoConnection, nonLogoConnection);
        } 

        return connectionConfigruePanel;
    }
}
