/*
 * Edits one Modbus Ethernet connection in a dialog, using the superclass's client/server layout
 * and filling its hooks with Modbus parts. The superclass owns the shared state
 * (fEthernetConnection, fDataVector, fTablePanel, the radio buttons and text fields), and this
 * class supplies a client panel, a sync-interval control panel and a Modbus data-transfer table.
 * loadFieldContents copies the connection into the widgets and switches the card between the
 * client and server views. checkSpecificProperties validates the port text and
 * storeSpecificProperties writes it back, so the check has to pass first. getControlPanel must run
 * before load or store, because both use the sync panel it creates.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

public class ModbusConnectionConfigurePanel extends ConnectionConfigurePanel {

	private static final long serialVersionUID = 1L;
	
	public static final int PORT_LENGTH = 5;
	/**
	 * Null until getControlPanel creates it; loadFieldContents and storeSpecificProperties both
	 * dereference it.
	 */
	private SyncIntervalSettingPanel syncSettingPanel;
	
	public ModbusConnectionConfigurePanel(EthernetConnection connection,Vector<EthernetConnection> connVector,
			WiringDiagram wd,String moduleIPAddress) {
		super(connection,connVector,wd,moduleIPAddress);
	}
	
	/**
	 * The Modbus client view shows only the superclass's remote-side panel, with no extra client
	 * properties.
	 */
	protected JPanel getClientPropertiesPanel(){
		return getClientRemotePanel();
	}
	
	protected JPanel getControlPanel() {
		VerticalRasterPanel panel = new VerticalRasterPanel();
		// Bound to the edited connection and kept in a field so that later load and store calls
		// reach the same instance.
		syncSettingPanel = new SyncIntervalSettingPanel(fEthernetConnection);
		panel.add(syncSettingPanel);
		return panel;
	}
	
	protected AbstractDataTransferTablePanel initDataTransferTablePanel(
			Hardware hardware, boolean isAddressHandlerDevtype,WiringDiagram wiringDiagram){
		// The row count comes from the hardware property "dataTransferNumber"; the last
		// constructor argument is passed as null.
		AbstractDataTransferTablePanel dataTransferTabelPanel = new ModbusDataTransferTablePanel(
				new ModbusDataTransferTable(),
				hardware.getIntProperty("dataTransferNumber"),
				new ModbusDataTransferAddressHandler(hardware,isAddressHandlerDevtype),
				wiringDiagram,null);
		return dataTransferTabelPanel;
	}
	
	/**
	 * Returns true when another connection in fDataVector has a legal local port, is for a slave
	 * and has the same remote IP string as ip.
	 */
	protected boolean isClientServerConflict(String ip) {
		for(Iterator connIterator = fDataVector.iterator(); connIterator.hasNext();){
            EthernetConnection conn = (EthernetConnection) connIterator.next();
            // The identity check skips the connection being edited, so it never conflicts with its
            // own stored remote IP.
            if((EthernetConnectionUtil.isPortNrLegal(conn.getLocalPortNr())) &&
            	(conn != fEthernetConnection) &&
                conn.isForSlave() && 
                ip.equals(conn.getRemoteIP())){
            	return true;
            }
        }
		return false;
	}
	
	public void loadFieldContents() {
		// Clears the table first so that rows from a previously loaded connection do not remain.
		fTablePanel.clearupFieldContents();
		lblRemoteServerProperty.setText(Language.getString("ethernet.modbusConnectionConfigurePanel.port"));
		lblLocalServerProperty.setText(Language.getString("ethernet.modbusConnectionConfigurePanel.port"));
    	if (fEthernetConnection.isClient()) {
            fClientButton.setSelected(true);
            fClientRemoteProperty.setText(""+fEthernetConnection.getRemotePortNr());
            fClientRemoteIP.setIP(fEthernetConnection.getRemoteIP());
            syncSettingPanel.setInterval(fEthernetConnection.getSyncInterval());
            fTablePanel.loadFieldContents(fEthernetConnection);
            // In client mode the accepted-IP field is emptied but left enabled, and accept-all is
            // unchecked.
            fAcceptAllIP.setSelected(false);
            fAcceptedIP.setEnabled(true);
            fAcceptedIP.setIP("");
            syncSettingPanel.setVisible(true);
            // The client card is 32 by 23 raster units, while the server card below is 15 by 9, so
            // the preferred size changes with the mode.
            contentPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*32,
            		RasterConstants.RASTER_SIZE*23));
            contentLayout.show(contentPanel, "FCLIENTPANEL_NAME");
        } else {
            fServerButton.setSelected(true);
            fServerLocalProperty.setEditable(true);
            fServerLocalProperty.setText(""+fEthernetConnection.getLocalPortNr());
            // A null or blank accepted IP means accept-all; for example, "  " trims to length 0
            // and checks the accept-all box.
            if(fEthernetConnection.getAcceptedIP() != null &&
            		fEthernetConnection.getAcceptedIP().trim().length() != 0){
            	fAcceptAllIP.setSelected(false);
            	fAcceptedIP.setIP(fEthernetConnection.getAcceptedIP());
            }else{
            	fAcceptAllIP.setSelected(true);
            	fAcceptedIP.setIP("");
            }
            // Server mode hides the OP checkbox, the remote panel and the sync panel.
            fOPCheckBox.setVisible(false);
            sServerRemotePanel.setVisible(false);
            syncSettingPanel.setVisible(false);
            contentPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*15,
            		RasterConstants.RASTER_SIZE*9));
            contentLayout.show(contentPanel, "FSERVERPANEL_NAME");
        }
    	// Runs after either branch, so both modes reach it.
    	fTablePanel.checkTheFirstRowOfTable();
    	// The card and preferred size have just changed, so repaint and validate lay the panel out
    	// again before Util.pack is applied.
    	repaint();
    	validate();
        Util.pack(this);
	}
	
	protected void storeSpecificProperties() {
		if (fClientButton.isSelected()) {
			// Only the port of the selected mode is written, and the other port keeps its value.
			// parseInt throws NumberFormatException on non-numeric text, which is why
			// checkSpecificProperties must pass first.
			fEthernetConnection.setRemotePortNr(Integer.parseInt(fClientRemoteProperty.getText().trim()));
        } else {
            fEthernetConnection.setLocalPortNr(Integer.parseInt(fServerLocalProperty.getText().trim()));
        }
		// The sync interval and its customized flag are stored in both modes, including server.
		fEthernetConnection.setSyncInterval(syncSettingPanel.getInterval());
		fEthernetConnection.setCustomizedInterval(syncSettingPanel.isCustomizedInterval());
	}
		
	/**
	 * Shows an error and returns false when the port text is not an integer or is rejected by
	 * EthernetConnectionUtil. Both failures use the same message key. For example, " 502 " is
	 * trimmed, parsed to 502 and then range-checked, while "abc" fails parsing.
	 */
	protected  boolean checkSpecificProperties(){
		
        int port;
        try {
	        if (fClientButton.isSelected()) {
	        	// Client: check the remote port
	        	port = Integer.parseInt(fClientRemoteProperty.getText().trim());
	        } else {
	            // Server: check the local port
	            port = Integer.parseInt(fServerLocalProperty.getText().trim());
	        }
        }catch(Exception e) {
        	// Any exception from parsing lands here, including the one thrown for empty text.
        	LogoError error = new LogoError(null,
        			"ethernet.modbusConnectionConfigurePanel.illegalPort",
        			"You must enter a correct port number.",2,0);
        	error.display();
        	return false;
        }
        // The text parsed, but the value may still lie outside the legal port range, for example a
        // negative number.
        if(!EthernetConnectionUtil.isPortNrLegal(port)) {
        	LogoError error = new LogoError(null,
        			"ethernet.modbusConnectionConfigurePanel.illegalPort",
        			"You must enter a correct port number.",2,0);
        	error.display();
        	return false;
        }
		return true;
	}
	
	
	/**
	 * The result follows the current radio selection, for example
	 * "dialog.modbusConnectionConfigure.ModbusServerConnection" when the server button is
	 * selected.
	 */
	public String getHelpIdString() {
		 StringBuffer buffer = new StringBuffer("dialog.modbusConnectionConfigure.");
		 if (fClientButton.isSelected()) {
			 buffer.append("ModbusClientConnection");
		 }else {
			 buffer.append("ModbusServerConnection");
		 }
		 return buffer.toString();
	}
}
