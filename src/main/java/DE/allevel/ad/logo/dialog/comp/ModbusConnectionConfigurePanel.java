/*
 * Configures a Modbus Ethernet connection in either client or server mode, adding a sync-interval
 * setting and a Modbus data transfer table to the shared connection dialog. loadFieldContents
 * copies the connection into the fields and shows the client or server card,
 * checkSpecificProperties validates the port, and storeSpecificProperties writes port, sync
 * interval and customized-interval flag back. The sync panel is created only in getControlPanel,
 * so loading and storing depend on that having run first.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8Update4;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ModbusConnectionConfigurePanel extends ConnectionConfigurePanel {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** port length */
	public static final int PORT_LENGTH = 5;

	private SyncIntervalSettingPanel syncSettingPanel;

	/**
	 * Constructor
	 */
	public ModbusConnectionConfigurePanel(EthernetConnection connection,
			Vector<EthernetConnection> connVector,
			WiringDiagram wd,
			String moduleIPAddress) {
		super(connection, connVector, wd, moduleIPAddress);
	}

	@Override
	protected JPanel getClientPropertiesPanel() {
		return getClientRemotePanel();
	}

	@Override
	protected JPanel getControlPanel() {
		VerticalRasterPanel panel = new VerticalRasterPanel();
		// The sync panel reads its starting values from the edited connection and is later used by
		// loadFieldContents and storeSpecificProperties.
		syncSettingPanel = new SyncIntervalSettingPanel(fEthernetConnection);
		panel.add(syncSettingPanel);
		return panel;
	}

	@Override
	protected AbstractDataTransferTablePanel initDataTransferTablePanel(
			Hardware hardware, boolean isAddressHandlerDevtype,
			WiringDiagram wiringDiagram) {
		// The number of table rows comes from the hardware's integer property
		// "dataTransferNumber".
		return new ModbusDataTransferTablePanel(
						new ModbusDataTransferTable(), 
						hardware.getIntProperty("dataTransferNumber"), 
						new ModbusDataTransferAddressHandler(hardware, isAddressHandlerDevtype),
						wiringDiagram,
						null);
	}

	@Override
	protected boolean isClientServerConflict(String ip) {
		// Reports a conflict when another connection in the list, one with a legal local port
		// marked as for slave, uses the given IP as its remote IP; the connection being edited is
		// skipped by identity.
		for (Iterator connIterator = fDataVector.iterator(); connIterator.hasNext();) {
			EthernetConnection conn = (EthernetConnection) connIterator.next();
			if (EthernetConnectionUtil.isPortNrLegal(conn.getLocalPortNr())) {
				if ((conn != fEthernetConnection) &&
						(conn.isForSlave()) && ip.equals(conn.getRemoteIP()))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Load contents of dialog fields.
	 */
	@Override
	public void loadFieldContents () {
		// Clears the table first so rows from a previous load do not remain.
		fTablePanel.clearupFieldContents();
		lblRemoteServerProperty.setText(Language.getString("ethernet.modbusConnectionConfigurePanel.port"));
		lblLocalServerProperty.setText(Language.getString("ethernet.modbusConnectionConfigurePanel.port"));

		if (fEthernetConnection.isClient())
		{
			fClientButton.setSelected(true);
			fClientRemoteProperty.setText("" + fEthernetConnection.getRemotePortNr());
			fClientRemoteIP.setIP(fEthernetConnection.getRemoteIP());
			syncSettingPanel.setInterval(fEthernetConnection.getSyncInterval());

			//create data transfer table's contents for the connection
			fTablePanel.loadFieldContents(fEthernetConnection);

			// client settings of accepted ip
			fAcceptAllIP.setSelected(false);
			fAcceptedIP.setEnabled(true);
			// In client mode the accepted-IP field is enabled but emptied rather than taken from
			// the connection.
			fAcceptedIP.setIP("");

			syncSettingPanel.setVisible(true);
			// The client card needs room for the transfer table and sync settings (32 by 23 raster
			// units); the server card below is 15 by 9.
			contentPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 32, RasterConstants.RASTER_SIZE * 23));
			contentLayout.show(contentPanel, "FCLIENTPANEL_NAME");
		}
		else
		{
			fServerButton.setSelected(true);
			Hardware hardware = getHardware();
			// On this hardware the server's local port is shown read-only.
			if (hardware instanceof Logo8Update4) {
				fServerLocalProperty.setEditable(false);
			} else {
				fServerLocalProperty.setEditable(true);
			}
			fServerLocalProperty.setText("" + fEthernetConnection.getLocalPortNr());

			// server settings of accepted ip
			if (fEthernetConnection.getAcceptedIP() == null || fEthernetConnection.getAcceptedIP().trim().length() == 0) {
				fAcceptAllIP.setSelected(true);
				fAcceptedIP.setIP("");	
			} else {
				fAcceptAllIP.setSelected(false);
				fAcceptedIP.setIP(fEthernetConnection.getAcceptedIP());
			}
			
			fOPCheckBox.setVisible(false);
			sServerRemotePanel.setVisible(false);
			syncSettingPanel.setVisible(false);
			contentPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 15, RasterConstants.RASTER_SIZE * 9));
			contentLayout.show(contentPanel, "FSERVERPANEL_NAME");
		}

		fTablePanel.checkTheFirstRowOfTable();
		repaint();
		validate();

		Util.pack(this);
	}

	/**
	 * Store specific properties to current connection.
	 */
	@Override
	protected void storeSpecificProperties() {
		// Integer.parseInt throws on non-numeric text, so this relies on checkSpecificProperties
		// having returned true first.
		if (fClientButton.isSelected()) {
			fEthernetConnection.setRemotePortNr(Integer
					.parseInt(fClientRemoteProperty.getText().trim()));
		} else {
			fEthernetConnection.setLocalPortNr(Integer.parseInt(fServerLocalProperty.getText().trim()));
		}
		// The sync interval and its flag are stored in both client and server mode.
		fEthernetConnection.setSyncInterval(syncSettingPanel.getInterval());
		fEthernetConnection.setCustomizedInterval(syncSettingPanel.isCustomizedInterval());
	}

	/**
	 * Check specific properties.
	 */
	@Override
	protected boolean checkSpecificProperties() {
		//Port
		int port;
		try {
			// The port is read from the remote-port field for a client and from the local-port
			// field for a server, matching storeSpecificProperties.
			if (fClientButton.isSelected()) {
				port = Integer.parseInt(fClientRemoteProperty.getText().trim());
			} else {
				port = Integer.parseInt(fServerLocalProperty.getText().trim());
			}
		} catch (Exception e) {
			// Non-numeric or empty text shows the same port warning as an out-of-range number and
			// fails the check.
			new LogoError(null, 
					"ethernet.modbusConnectionConfigurePanel.illegalPort",
					"You must enter a correct port number.", 
					JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			return false;
		}
		if (!EthernetConnectionUtil.isPortNrLegal(port)) {
			new LogoError(null, 
					"ethernet.modbusConnectionConfigurePanel.illegalPort",
					"You must enter a correct port number.", 
					JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			return false;
		}
		return true;
	}

	/**
	 * Get helpId string.
	 */
	@Override
	public String getHelpIdString() {
		// Yields "dialog.modbusConnectionConfigure.ModbusClientConnection" or
		// "...ModbusServerConnection" depending on the selected mode.
		StringBuffer buffer = new StringBuffer("dialog.modbusConnectionConfigure.");
		if (fClientButton.isSelected()) {
			buffer.append("ModbusClientConnection");
		} else {
			buffer.append("ModbusServerConnection");
		}
		return buffer.toString();
	}

}
