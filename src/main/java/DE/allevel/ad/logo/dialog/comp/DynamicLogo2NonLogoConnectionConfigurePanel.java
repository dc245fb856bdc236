/*
 * Configures a connection between a LogoDevice and a non-LOGO Ethernet device while keeping its
 * data-transfer table read-only. initDataTransferTablePanel builds the table through a factory,
 * using hardware from the LogoDevice's network configuration and an address handler created with
 * false. loadFieldContents clears the table, reloads it from the non-LOGO connection and disables
 * it again. storeFieldContents writes the table back to that connection and marks the drawing
 * modified.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

public class DynamicLogo2NonLogoConnectionConfigurePanel 
	extends AbstractLogo2NonLogoConnectionConfigurePanel 
{
    public DynamicLogo2NonLogoConnectionConfigurePanel(
        LogoDevice logoDevice,
        EthernetDevice nonLogoDevice, 
        EthernetConnection logoEthernetConnection, 
        EthernetConnection nonLogoEthernetConnection) 
    {
        super(logoDevice, nonLogoDevice, logoEthernetConnection, nonLogoEthernetConnection);
        // The table is disabled immediately after construction so its rows cannot be edited.
        dataTransferTablePanel.getTable().setEnabled(false);
    }

    protected void initDataTransferTablePanel() {
        // The hardware handed to the factory is read from logoDevice, not from nonLogoDevice.
        Hardware nonLogoHardware = logoDevice.getNetworkConfiguration().getHardware();    
        DataTransferAddressHandler nonLogoDataTransferAddressHandler 
            = new DataTransferAddressHandler(false);
        dataTransferTablePanel = 
            Logo2NonLogoDataTransferTablePanelFactory
                .createDataTransferTablePanel(logoEthernetConnection, logoDevice, nonLogoDevice, 
                                              nonLogoHardware, nonLogoDataTransferAddressHandler);
    }
    
    public void storeFieldContents()
    {
        super.storeFieldContents();
        dataTransferTablePanel.storeFieldContents(nonLogoEthernetConnection);
        connectionPanel.storeFieldContents();
        logoDevice.getDrawing().setModified(true);
    }
    
    public void loadFieldContents() throws ProgramException {
        // Clearing first ensures rows from an earlier load do not remain alongside the new ones.
        dataTransferTablePanel.clearupFieldContents();
        connectionPanel.loadFieldContents();
        cbAddTransfer.setSelected(false);
        dataTransferTablePanel.loadFieldContents(nonLogoEthernetConnection);
        // Both the panel and its table are disabled, because loading may refill the table.
        dataTransferTablePanel.setEnabled(false);
        dataTransferTablePanel.getTable().setEnabled(false);
        dataTransferTablePanel.checkTheFirstRowOfTable();
    }

}
