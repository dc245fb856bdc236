/*
 * Builds the editor for a connection between two LOGO! devices: connection settings at the top, a
 * data transfer table in the middle, and, for Modbus connections only, a sync interval panel at
 * the bottom. The constructor builds every sub-panel, and the load, store and check methods all
 * use those sub-panels. Whether the connection is a client decides where the table's data lives. A
 * client reads and writes its own connection. Otherwise the data is read from and written to the
 * remote device's connection, found through getRemoteConnectionID.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.GradientBackgroundPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.DataTransferRasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 *         This class implements the Connection dialog for the LOGO! to LOGO!
 *         connection.
 */
public class Logo2LogoConnectionConfigurePanel extends DataInputPanel {

	private static final long serialVersionUID = 8150319388917791530L;

	/**
	 * The connection being edited; its client and Modbus flags decide which connection the table
	 * and sync interval are stored on.
	 */
	private EthernetConnection fEthernetConnection;

	private DataTransferJTablePanel fTablePanel;

	private DataTransferAddressHandler fDataTransferAddressHandler;

	/**
	 * Taken from the local device's network configuration; its "dataTransferNumber" property gives
	 * the table's row count.
	 */
	private Hardware fHardware;
	
	private LogoDevice localDevice;
	private LogoDevice remoteDevice;
	private ConnectionSettingPanel headPanel;
	/**
	 * Created only for Modbus connections and null otherwise; storeFieldContents reads it only
	 * under the same isModBusConnection check.
	 */
	private SyncIntervalSettingPanel syncSettingPanel;

	public Logo2LogoConnectionConfigurePanel(EthernetConnection connection,
			LogoDevice local, LogoDevice remote) {

		// All fields are set before initialize runs, because the sub-panel builders read the
		// devices, the hardware and the connection.
		localDevice = local;
		remoteDevice = remote;
		fHardware = local.getNetworkConfiguration().getHardware();
		fDataTransferAddressHandler = new DataTransferAddressHandler(true);
		fEthernetConnection = connection;
		initialize(local.getNetworkConfiguration().getIPAddress(), remote
				.getNetworkConfiguration().getIPAddress());
	}

	/**
	 * @return Returns the fEthernetConnection.
	 */
	public EthernetConnection getEthernetConnection() {
		return fEthernetConnection;
	}

	/**
	 * Initialize the panel for a LOGO till LOGO connection
	 */
	private void initialize(String localIP, String remoteIP) {

		this.setName(Language.getString("Logo2LogoConnectionConfigurePanel.connection.s7type", "LOGO! Connection"));
		this.setLayout(new BorderLayout());
		// The builders run in this order and each one also fills the field that later load, store
		// and check calls use (headPanel, fTablePanel, syncSettingPanel).
		this.add(getHeadPanel(), BorderLayout.NORTH);
		this.add(getDataTransferPanel(), BorderLayout.CENTER);
		this.add(getControlPanel(), BorderLayout.SOUTH);
	}
	
	private JComponent getControlPanel(){
		VerticalRasterPanel panel = new VerticalRasterPanel();
		if(fEthernetConnection.isModBusConnection() ){
			syncSettingPanel = new SyncIntervalSettingPanel(fEthernetConnection);
			panel.add(syncSettingPanel);
		}
		return panel;
	}

	private JPanel getHeadPanel() {
		headPanel = new ConnectionSettingPanel(localDevice, remoteDevice, fEthernetConnection);
		return headPanel;
	}
	
	

	private JPanel getDataTransferPanel() {
		JPanel dataTransferPanel = new JPanel();
		dataTransferPanel.setLayout(new BorderLayout());
		fTablePanel = new DataTransferJTablePanel(new DataTransferRasterJTable(),
				fHardware.getIntProperty("dataTransferNumber"),
				fDataTransferAddressHandler, localDevice, remoteDevice);
		// This is only the table panel; loading and storing its contents
		// differs between the client and the server part
		fTablePanel.loadFieldContents(fEthernetConnection);

		dataTransferPanel.add(fTablePanel, BorderLayout.CENTER);

		dataTransferPanel.add(getDatatransferTitlePanel(), BorderLayout.NORTH);

		return dataTransferPanel;
	}
	
	private JPanel getDatatransferTitlePanel() {
		JLabel dataInformation = new JLabel("    "
				+ Language.getString(
						"ethernet.ethernetConfigurePanel.dataTransfer.title",
						"Data transfer"));
		dataInformation.setFont(RasterConstants.LABEL_FONT);

		GradientBackgroundPanel dataInfoPanel = new GradientBackgroundPanel(
				new BorderLayout());
		dataInfoPanel.setOrientation(1);
		dataInfoPanel.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
		dataInfoPanel.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);
		dataInfoPanel.setBorder(new MatteBorder(1, 1, 0, 1,
				Global.LINE_BORDER_COLOR_PALETTE));
		dataInfoPanel.add(dataInformation);

		return dataInfoPanel;
	}
	
	

	@Override
	public void storeFieldContents() {

		headPanel.storeFieldContents();
		// Client side: the table contents and the Modbus sync settings go onto this connection
		// itself.
		if (fEthernetConnection.isClient()) {
			fTablePanel.storeFieldContents(fEthernetConnection);
			if(fEthernetConnection.isModBusConnection()){
				fEthernetConnection.setSyncInterval(syncSettingPanel.getInterval());
				fEthernetConnection.setCustomizedInterval(syncSettingPanel.isCustomizedInterval());
			}
		} else {
			// Server side: this connection's VM transactions are cleared, and the table and sync
			// settings are written to the remote device's matching connection.
			fEthernetConnection.clearVMTransaction();
			EthernetConnection remoteConn = remoteDevice
						.getNetworkConfiguration().getConnectionById(
								fEthernetConnection.getRemoteConnectionID());
			if( fEthernetConnection.isModBusConnection() ){
				remoteConn.setSyncInterval(syncSettingPanel.getInterval());
				remoteConn.setCustomizedInterval(syncSettingPanel.isCustomizedInterval());
			}
			
			fTablePanel.storeFieldContents(remoteConn);
		}
	
		// The local drawing is flagged modified after every store, whether or not any value
		// actually changed.
		localDevice.getDrawing().setModified(true);
	}

	@Override
	public void loadFieldContents() throws ProgramException {
		// The table is emptied first so rows from an earlier load do not stay behind when the new
		// source has fewer entries.
		fTablePanel.clearupFieldContents();
		if (fEthernetConnection.isClient()) {
			fTablePanel.loadFieldContents(fEthernetConnection);
		} else {
			EthernetConnection remoteConn = remoteDevice
					.getNetworkConfiguration().getConnectionById(
							fEthernetConnection.getRemoteConnectionID());
			fTablePanel.loadFieldContents(remoteConn);
		}
		fTablePanel.checkTheFirstRowOfTable();

		headPanel.loadFieldContents();
	}

	@Override
	public boolean checkFieldContents() {
		// Short-circuit: the head panel is checked only when the table passes.
		return fTablePanel.checkFieldContents()
				&& headPanel.checkFieldContents();
	}

	@Override
	public String getHelpIdString() {
		StringBuffer buffer = new StringBuffer(
				"dialog.connectionConfigure.logo2logo");
		return buffer.toString();
	}
	
	@Override
	public String getBoundsID(){
		// Adds the device types and the client flag to the help id, e.g.
		// "dialog.connectionConfigure.logo2logo" + local type + remote type + "true". Client and
		// server dialogs for the same device pair therefore get separate bounds keys.
		return getHelpIdString() + localDevice.getType() + remoteDevice.getType() + String.valueOf(fEthernetConnection.isClient());
	}
	
	@Override
	public boolean isResizable(){
		return true;
	}

}
