/*
 * Builds the dialog page for one Ethernet connection between two LOGO! devices: connection
 * settings at the top, a scrollable data-transfer table in the centre, and a sync-interval panel
 * at the bottom only for Modbus connections. Loading and storing go through the head panel and the
 * table panel; the client side reads and writes its own connection, while the server side works on
 * the matching connection of the remote device, found by the remote connection ID. Storing also
 * marks the local drawing as modified.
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
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.MatteBorder;

/**
 * The central panel to configure the properties of Logo to Logo connection specially the data transfer list and the
 * synchronisazions time.
 */
public class Logo2LogoConnectionConfigurePanel extends DataInputPanel {

    private static final long serialVersionUID = 8150319388917791530L;

    private EthernetConnection fEthernetConnection;

    private DataTransferJTablePanel fTablePanel;

    private DataTransferAddressHandler fDataTransferAddressHandler;

    private Hardware fHardware;

    private LogoDevice localDevice, remoteDevice;

    private ConnectionSettingPanel headPanel;

    private SyncIntervalSettingPanel syncSettingPanel;

    public Logo2LogoConnectionConfigurePanel(EthernetConnection connection, LogoDevice local, LogoDevice remote) {
        this.localDevice = local;
        this.remoteDevice = remote;
        // The table's row count later comes from this local hardware's "dataTransferNumber"
        // property.
        this.fHardware = local.getNetworkConfiguration().getHardware();

        this.fDataTransferAddressHandler = new DataTransferAddressHandler(true);

        this.fEthernetConnection = connection;
        initialize(local.getNetworkConfiguration().getIPAddress(), remote.getNetworkConfiguration().getIPAddress());
    }

    public EthernetConnection getEthernetConnection() {
        return fEthernetConnection;
    }

    private void initialize(String localIP, String remoteIP) {
        this.setName(Language.getString("Logo2LogoConnectionConfigurePanel.connection.s7type", "LOGO! Connection"));

        this.setLayout(new BorderLayout());
        this.add(getHeadPanel(), BorderLayout.NORTH);

        this.add(getDataTransferPanel(), BorderLayout.CENTER);

        this.add(getControlPanel(), BorderLayout.SOUTH);
    }

    /**
     * Configuration panel for modbus synchronisationszeit control
     * 
     * @return panel where the controls can be placed
     */
    private JComponent getControlPanel() {
        VerticalRasterPanel panel = new VerticalRasterPanel();
        
        // syncSettingPanel stays null for non-Modbus connections; storeFieldContents uses it only
        // under the same check.
        if (fEthernetConnection.isModBusConnection()) {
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

        fTablePanel = new DataTransferJTablePanel(new DataTransferRasterJTable(), fHardware
                .getIntProperty("dataTransferNumber"), fDataTransferAddressHandler, localDevice,
                remoteDevice);

        dataTransferPanel.add(getDatatransferTitlePanel(), BorderLayout.NORTH);

        // Width is 31 raster cells; height is three quarters of the natural height with integer
        // division, e.g. 401 becomes 300, and the scroll pane shows the rest.
        fTablePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 31,
                (fTablePanel.getPreferredSize().height * 3 / 4)));

        JScrollPane jScrollPane = new JScrollPane(fTablePanel);
        dataTransferPanel.add(jScrollPane, BorderLayout.CENTER);
        return dataTransferPanel;
    }

    private JPanel getDatatransferTitlePanel() {
        JLabel dataInformation = new JLabel("    "
                + Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.title", "Data transfer"));
        GradientBackgroundPanel dataInfoPanel = new GradientBackgroundPanel(new BorderLayout());

        dataInfoPanel.setOrientation(1);
        dataInfoPanel.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
        dataInfoPanel.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);

        // No bottom edge, so the title strip joins the table below it.
        dataInfoPanel.setBorder(new MatteBorder(1, 1, 0, 1, Global.LINE_BORDER_COLOR_PALETTE));
        dataInfoPanel.add(dataInformation);

        return dataInfoPanel;
    }

    @Override
    public void storeFieldContents() {
        // The head panel is stored first on both sides, before the transfer list and interval.
        headPanel.storeFieldContents();
        if (fEthernetConnection.isClient()) {
            fTablePanel.storeFieldContents(fEthernetConnection);
            
            if (fEthernetConnection.isModBusConnection())
            {
                fEthernetConnection.setSyncInterval(syncSettingPanel.getInterval());
                fEthernetConnection.setCustomizedInterval(syncSettingPanel.isCustomizedInterval());                
            }
        } else {
            // the server side stores the transfer list in the remote (client) connection
            fEthernetConnection.clearVMTransaction();
            EthernetConnection remoteConn = remoteDevice.getNetworkConfiguration().getConnectionById(
                    fEthernetConnection.getRemoteConnectionID());
            
            if (fEthernetConnection.isModBusConnection())
            {
                // The interval is written to the remote client connection, the same one that
                // receives the transfer list.
                remoteConn.setSyncInterval(syncSettingPanel.getInterval());
                remoteConn.setCustomizedInterval(syncSettingPanel.isCustomizedInterval());
            }            
            fTablePanel.storeFieldContents(remoteConn);
        }

        localDevice.getDrawing().setModified(true);
    }

    @Override
    public void loadFieldContents() throws ProgramException {

        // The table is cleared before each load so rows from an earlier load do not remain.
        fTablePanel.clearupFieldContents();

        if (fEthernetConnection.isClient()) {
            fTablePanel.loadFieldContents(fEthernetConnection);
        } else {
            EthernetConnection remoteConn = remoteDevice.getNetworkConfiguration().getConnectionById(
                    fEthernetConnection.getRemoteConnectionID());
            fTablePanel.loadFieldContents(remoteConn);
        }

        fTablePanel.checkTheFirstRowOfTable();

        headPanel.loadFieldContents();
    }

    @Override
    public boolean checkFieldContents() {
        // Short-circuit: if the table check fails, the head panel is not checked.
        return (fTablePanel.checkFieldContents() && headPanel.checkFieldContents());
    }

    @Override
    public String getHelpIdString() {
        StringBuffer buffer = new StringBuffer("dialog.connectionConfigure.logo2logo");
        return buffer.toString();
    }

    @Override
    public String getBoundsID() {
        // Appends both device types and "true" or "false" for the client flag, so each device
        // pairing and side keeps its own saved window bounds.
        return getHelpIdString() + localDevice.getType() + remoteDevice.getType()
                + String.valueOf(fEthernetConnection.isClient());
    }

    @Override
    public boolean isResizable() {
        return true;
    }

}
