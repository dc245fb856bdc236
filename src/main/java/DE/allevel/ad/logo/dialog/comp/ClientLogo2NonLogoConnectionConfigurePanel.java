/*
 * Edits a connection from a LOGO device to another Ethernet device, where the transfer table lives
 * on the LOGO connection. Construction builds a data transfer table from the LOGO hardware and
 * adds a ClientServerChangeHandle to the connection panel. Loading clears and refills the table,
 * then disables and hides the add-transfer checkbox. Storing writes the table into the LOGO
 * connection, clears the other connection's transactions, stores the connection panel and marks
 * the drawing as modified.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

public class ClientLogo2NonLogoConnectionConfigurePanel extends AbstractLogo2NonLogoConnectionConfigurePanel {

    public ClientLogo2NonLogoConnectionConfigurePanel(LogoDevice logoDevice, EthernetDevice nonLogoDevice,
            EthernetConnection logoEthernetConnection, EthernetConnection nonLogoEthernetConnection) {
        super(logoDevice, nonLogoDevice, logoEthernetConnection, nonLogoEthernetConnection);
        // Added after the super constructor returns, because connectionPanel exists only from then
        // on.
        connectionPanel.addClientServerOptionListner(new ClientServerChangeHandle());
    }

    @Override
    protected void initDataTransferTablePanel() {
        Hardware logoHardware = logoDevice.getNetworkConfiguration().getHardware();
        DataTransferAddressHandler logoDataTransferAddressHandler = new DataTransferAddressHandler(false);
        dataTransferTablePanel = Logo2NonLogoDataTransferTablePanelFactory.createDataTransferTablePanel(
                logoEthernetConnection, logoDevice, nonLogoDevice, logoHardware, logoDataTransferAddressHandler);
    }

    @Override
    public void storeFieldContents() {
        // logo向其他设备软件需要交互数据
        super.storeFieldContents();
        // The transfer rows go only into the LOGO connection, and the other side's transactions
        // are cleared below.
        dataTransferTablePanel.storeFieldContents(logoEthernetConnection);        
        nonLogoEthernetConnection.clearVMTransaction();
        // The connection panel is stored after the table, so its TSAP and IP linking runs last.
        this.connectionPanel.storeFieldContents();
        logoDevice.getDrawing().setModified(true);
    }
    
    @Override
    public void loadFieldContents() throws ProgramException{
    	// The table is cleared first so rows from an earlier load do not remain.
    	dataTransferTablePanel.clearupFieldContents();
        connectionPanel.loadFieldContents();
        // The add-transfer option is forced off, disabled and hidden, so the user cannot toggle it
        // in this configuration.
        cbAddTransfer.setSelected(false);
        cbAddTransfer.setEnabled(false);
        
        checkBoxPanel.setVisible(false);
        
        dataTransferTablePanel.loadFieldContents(logoEthernetConnection);
        // The table and its grid are enabled explicitly after loading, whatever state they had
        // before.
        dataTransferTablePanel.setEnabled(true);
        dataTransferTablePanel.getTable().setEnabled(true);
        dataTransferTablePanel.checkTheFirstRowOfTable();	//check the first transfer row after initialization
    }
}
