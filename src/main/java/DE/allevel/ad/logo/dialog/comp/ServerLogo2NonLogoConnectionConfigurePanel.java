package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

/**
 * This is for LOGO server and non-LOGO client communication context, used when the LOGO device works as server.
 */
public class ServerLogo2NonLogoConnectionConfigurePanel extends AbstractLogo2NonLogoConnectionConfigurePanel
{

	/**
	 * Constructor with application context
	 * 
	 * @param logoDevice
	 * @param nonLogoDevice
	 * @param logoEthernetConnection
	 * @param nonLogoEthernetConnection
	 */
	public ServerLogo2NonLogoConnectionConfigurePanel(LogoDevice logoDevice, EthernetDevice nonLogoDevice, EthernetConnection logoEthernetConnection,
			EthernetConnection nonLogoEthernetConnection)
	{
		super(logoDevice, nonLogoDevice, logoEthernetConnection, nonLogoEthernetConnection);

		connectionPanel.addClientServerOptionListner(new ClientServerChangeHandle());
	}

	@Override
	protected void initDataTransferTablePanel()
	{
		// The hardware passed for the non-LOGO side is taken from the LOGO device's network
		// configuration.
		Hardware nonLogoHardware = logoDevice.getNetworkConfiguration().getHardware();

		DataTransferAddressHandler nonLogoDataTransferAddressHandler = new DataTransferAddressHandler(false);

		dataTransferTablePanel = Logo2NonLogoDataTransferTablePanelFactory.createDataTransferTablePanel(logoEthernetConnection, logoDevice, nonLogoDevice,
				nonLogoHardware, nonLogoDataTransferAddressHandler);
	}

	/**
	 * Apply changes of the data transfer table and the connection panel
	 */
	@Override
	public void storeFieldContents()
	{
		super.storeFieldContents();

		// store data transfer table content
		dataTransferTablePanel.storeFieldContents(nonLogoEthernetConnection);

		logoEthernetConnection.clearVMTransaction();

		connectionPanel.storeFieldContents();

		// Mark the drawing as modified.
		logoDevice.getDrawing().setModified(true);
	}

	/**
	 * Load connection relevant information to current panel
	 * 
	 * @throws ProgramException
	 */
	@Override
	public void loadFieldContents() throws ProgramException
	{
		// The table is cleared first so rows from an earlier load do not remain.
		dataTransferTablePanel.clearupFieldContents();

		connectionPanel.loadFieldContents();

		// Init for 'add transfer to non logo instrument' checkbox and its component.
		cbAddTransfer.setSelected(false);

		dataTransferTablePanel.loadFieldContents(nonLogoEthernetConnection);
		// In this server setup the table and its panel are shown read-only.
		dataTransferTablePanel.setEnabled(false);
		dataTransferTablePanel.getTable().setEnabled(false);
		dataTransferTablePanel.checkTheFirstRowOfTable();
	}

}
