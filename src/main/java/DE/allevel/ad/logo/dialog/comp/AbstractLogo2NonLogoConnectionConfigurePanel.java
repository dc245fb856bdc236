/*
 * Builds a dialog panel that configures an Ethernet connection between a LOGO device and another
 * Ethernet device. It stacks a connection-settings head, a scrollable data-transfer table and, for
 * Modbus, a sync-interval panel. The constructor stores the two devices and both connection ends,
 * lets the subclass create the table panel, then lays out the UI. The inner client/server handler
 * keeps the two ends in opposite client roles and shows or hides the checkbox, table and sync
 * panel to match. Storing persists the temporary connection and copies the sync interval into the
 * LOGO connection, and closing discards the temporary connection.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.GradientBackgroundPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractLogo2NonLogoConnectionConfigurePanel
        extends DataInputPanel {
    /**
     * The two devices and their two connection ends, fixed by the constructor; the LOGO end is the
     * one whose Modbus and client flags drive the layout.
     */
    LogoDevice logoDevice = null;
    EthernetDevice nonLogoDevice = null;
    EthernetConnection logoEthernetConnection = null;
    EthernetConnection nonLogoEthernetConnection = null;
    ConnectionSettingPanel connectionPanel = null;
    /**
     * Stays null unless the LOGO end is a Modbus connection; later methods test for null to skip
     * all sync-interval handling.
     */
    SyncIntervalSettingPanel syncSettingPanel = null;
    AbstractDataTransferTablePanel dataTransferTablePanel = null;
    JCheckBox cbAddTransfer = null;
    GradientBackgroundPanel checkBoxPanel = null;

    public AbstractLogo2NonLogoConnectionConfigurePanel(LogoDevice dev,
            EthernetDevice anotherDevice, EthernetConnection logoConnection,
            EthernetConnection anotherConnection) {
        logoDevice = dev;
        nonLogoDevice = anotherDevice;
        logoEthernetConnection = logoConnection;
        nonLogoEthernetConnection = anotherConnection;
        // Must run before initUI, because getDataTransferPanel dereferences
        // dataTransferTablePanel. It is called from this superclass constructor, so subclass field
        // initializers have not yet run at that point.
        initDataTransferTablePanel();
        initUI();
    }

    protected abstract void initDataTransferTablePanel();

    private void initUI() {
        setPanelTitle();
        setLayout(new BorderLayout());
        add(getHeadPanel(), BorderLayout.NORTH);
        add(getDataTransferPanel(), BorderLayout.CENTER);
        add(getControlPanel(), BorderLayout.SOUTH);
    }

    private void setPanelTitle() {
        // The title follows the non-LOGO end, with S7 checked before Modbus and a generic title
        // when the connection is neither.
        if (nonLogoEthernetConnection.isS7Connection()) {
            setName(Language.getString(
                    "Logo2NonLogoConnectionConfigurePanel.connection.s7type",//$NON-NLS-1$
                    "S7 Connection"));//$NON-NLS-1$
        } else if (nonLogoEthernetConnection.isModBusConnection()) {
            setName(Language.getString(
                    "Logo2NonLogoConnectionConfigurePanel.connection.modbustype",//$NON-NLS-1$
                    "Modbus Connection"));//$NON-NLS-1$
        } else {
            setName(Language.getString(
                    "Logo2NonLogoConnectionConfigurePanel.connection",//$NON-NLS-1$
                    "Connection"));//$NON-NLS-1$
        }
    }

    private JComponent getControlPanel() {
        VerticalRasterPanel p = new VerticalRasterPanel();
        // The sync panel is built only for a Modbus LOGO end and starts visible only when the LOGO
        // end is the client; ClientServerChangeHandle toggles it afterwards.
        if (logoEthernetConnection.isModBusConnection()) {
            p.addVerticalRasterGap();
            syncSettingPanel = new SyncIntervalSettingPanel(
                    logoEthernetConnection);
            p.add(syncSettingPanel);
            if (logoEthernetConnection.isClient()) {
                syncSettingPanel.setVisible(true);
            } else {
                syncSettingPanel.setVisible(false);
            }
        }

        return (p);
    }

    private JPanel getHeadPanel() {
        connectionPanel = new ConnectionSettingPanel(logoDevice, nonLogoDevice,
                logoEthernetConnection);
        return (connectionPanel);
    }

    private JPanel getDataTransferPanel() {
        JPanel dataTransferPanel = new JPanel();
        dataTransferPanel.setLayout(new BorderLayout());

        // Relabels table columns for HMI panels before the table is wrapped in the scroll pane.
        this.updateDataTransferTablePanel();
        dataTransferPanel.add(getDatatransferTitlePanel(), BorderLayout.NORTH);
        // Width is fixed at 31 raster units and height is cut to three quarters of the table
        // panel's natural height, so a natural height of 400 gives 300 and the scroll pane scrolls
        // the rest.
        dataTransferTablePanel
                .setPreferredSize(
                        new Dimension(RasterConstants.RASTER_SIZE * 31,
                                dataTransferTablePanel.getPreferredSize().height
                                        * 3 / 4));
        JScrollPane j = new JScrollPane(dataTransferTablePanel);
        dataTransferPanel.add(j, BorderLayout.CENTER);
        return dataTransferPanel;
    }
    
    private void updateDataTransferTablePanel() {
        // Only a SimaticPanelDevice partner gets fixed English headers on columns 4 and 6 and a
        // 200-pixel column 4. Other device types keep the headers the subclass set, and the
        // indices require at least seven columns.
        if (nonLogoDevice instanceof SimaticPanelDevice) {
            dataTransferTablePanel.getTable().getColumnModel().getColumn(4)
                    .setHeaderValue(
                            "HMI tag");//$NON-NLS-1$
            dataTransferTablePanel.getTable().getColumnModel().getColumn(6)
                    .setHeaderValue(
                            "Data type");//$NON-NLS-1$
            dataTransferTablePanel.setColumnWidth(4, 200);

        }
    }

    private JPanel getDatatransferTitlePanel() {
        // Must create cbAddTransfer before it is added to checkBoxPanel below, and before the
        // listener refers to it.
        initAddTranferCheckBox();
        JLabel dataInformation = new JLabel("    " + Language.getString(
                "ethernet.ethernetConfigurePanel.dataTransfer.title", //$NON-NLS-1$
                "Data transfer"));//$NON-NLS-1$

        GradientBackgroundPanel dataInfoPanel = new GradientBackgroundPanel(
                new BorderLayout());
        // Both title strips use the same two palette colours with orientation 1, so the label and
        // checkbox areas blend into one gradient bar.
        dataInfoPanel.setOrientation(1);
        dataInfoPanel.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
        dataInfoPanel.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);
        dataInfoPanel.setBorder(new MatteBorder(1, 1, 0, 1,
                Global.LINE_BORDER_COLOR_PALETTE));

        dataInfoPanel.add(dataInformation, BorderLayout.WEST);

        checkBoxPanel = new GradientBackgroundPanel(new FlowLayout(
                FlowLayout.LEFT, 10, 0));
        checkBoxPanel.setOrientation(1);
        checkBoxPanel.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
        checkBoxPanel.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);
        checkBoxPanel.setBorder(new MatteBorder(0, 0, 0, 0,
                Global.LINE_BORDER_COLOR_PALETTE));
        checkBoxPanel.add(cbAddTransfer);

        // information icon
        checkBoxPanel.add(new JLabel(ImageScaleUtil.getInstance()
                .getScaleIcon("About.png", //$NON-NLS-1$
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL)));

        dataInfoPanel.add(checkBoxPanel, BorderLayout.EAST);

        return dataInfoPanel;
    }

    private void initAddTranferCheckBox() {
        cbAddTransfer = new JCheckBox(
                Language.getString(
                        "Logo2NonLogoConnectionConfigurePanel.addTransInfo",
                        "Add data transfer information"));
        GradientBackgroundCheckBoxUI ui = new GradientBackgroundCheckBoxUI();
        ui.setOrientation(1);
        ui.setStartColor(Global.BACKGROUND_COLOR_PALETTE_TITLE_2);
        ui.setDestinationColor(Global.BACKGROUND_COLOR_PALETTE_TITLE);
        cbAddTransfer.setUI(ui);
        cbAddTransfer.setBorder(new MatteBorder(0, 0, 0, 0,
                Global.LINE_BORDER_COLOR_PALETTE));
        registerAddTransferCheckBoxListener();
    }

    private void registerAddTransferCheckBoxListener() {
        cbAddTransfer.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Selecting enables the table. Deselecting clears the selection, commits any open
                // edit and then disables the table, so a half-typed value is not left in an open
                // editor.
                if (cbAddTransfer.isSelected()) {
                    dataTransferTablePanel.getTable().setEnabled(true);
                } else {
                    dataTransferTablePanel.getTable().clearSelection();
                    if (dataTransferTablePanel.getTable().isEditing()) {
                        dataTransferTablePanel.getTable().getCellEditor()
                                .stopCellEditing();
                    }
                    dataTransferTablePanel.getTable().setEnabled(false);
                }
            }
        });
    }

    /**
     * Reacts to client/server role changes from either device's connection panel and keeps the
     * LOGO and partner ends in opposite roles.
     */
    class ClientServerChangeHandle
            extends BasicConnectionInfoPanel.ClientServerChangeListner {
        /**
         * LOGO becomes client and the partner server. The add-transfer checkbox is hidden and
         * disabled, the table is always editable and the Modbus sync panel is shown.
         */
        private void logoClientEnabled() {
            logoEthernetConnection.setClient(true);
            nonLogoEthernetConnection.setClient(false);

            /**
             * for add data transfer
             * 
             */
            if (cbAddTransfer != null && cbAddTransfer.isEnabled()) {
                cbAddTransfer.setEnabled(false);
                checkBoxPanel.setVisible(false);
            }
            if (dataTransferTablePanel != null) {
                dataTransferTablePanel.getTable().setEnabled(true);
            }
            if (syncSettingPanel != null) {
                syncSettingPanel.setVisible(true);
            }
        }

        /**
         * LOGO becomes server and the partner client. The checkbox reappears unselected, and its
         * change listener together with the lines below leave the table disabled until the user
         * ticks it.
         */
        private void logoClientDisabled() {
            logoEthernetConnection.setClient(false);
            nonLogoEthernetConnection.setClient(true);

            /**
             * for add data transfer
             * 
             */
            if (cbAddTransfer != null && !cbAddTransfer.isEnabled()) {
                checkBoxPanel.setVisible(true);
                cbAddTransfer.setEnabled(true);
                cbAddTransfer.setSelected(false);
            }
            if (dataTransferTablePanel != null) {
                dataTransferTablePanel.getTable().clearSelection();
                if (dataTransferTablePanel.getTable().isEditing()) {
                    dataTransferTablePanel.getTable().getCellEditor()
                            .stopCellEditing();
                }
                dataTransferTablePanel.getTable().setEnabled(false);
            }
            if (syncSettingPanel != null) {
                syncSettingPanel.setVisible(false);
            }
        }

        /**
         * Decides the LOGO role from which device sent the event. For example, the partner
         * switching to client makes the LOGO a server via logoClientDisabled.
         */
        @Override
        public void stateChanged(BasicConnectionInfoPanel.ClientServerChangeEvent e) {
            BasicConnectionInfoPanel.ClientServerChangeSource source = e
                    .getSource();
            String deviceId = source.getDeviceId();
            boolean isClient = source.isClient();
            boolean isLogo = logoDevice.getID().equals(deviceId);

            // Refreshes the Modbus status in the head panel before the role-dependent widgets
            // change.
            connectionPanel.updateModbusStatus();
            // there are only two possible devices
            if (isLogo) {
                if (isClient) {
                    logoClientEnabled();
                } else {
                    logoClientDisabled();
                }
            } else {
                if (isLogo == false) {
                    if (isClient) {
                        logoClientDisabled();
                    } else {
                        logoClientEnabled();
                    }
                }
            }
        }
    }

    @Override
    public boolean checkFieldContents() {
        // Both panels must pass; && skips the connection panel check once the table check fails.
        return (dataTransferTablePanel.checkFieldContents() && connectionPanel
                .checkFieldContents());
    }

    @Override
    public String getHelpIdString() {
        StringBuffer s = new StringBuffer(
                "dialog.connectionConfigure.logo2nonlogo");//$NON-NLS-1$
        return (s.toString());
    }

    @Override
    public String getBoundsID() {
        // The key joins the help id, both device types and the LOGO client flag, so stored window
        // bounds are kept apart per device pair and role.
        return (getHelpIdString() + logoDevice.getType()
                + nonLogoDevice.getType()
                + String.valueOf(logoEthernetConnection.isClient()));
    }

    @Override
    public boolean isResizable() {
        return (true);
    }

    @Override
    public void closeEvent() {
        // Discards any not yet persisted temporary connection before the base close handling runs.
        if (logoDevice != null) {
            logoDevice.getNetworkConfiguration().clearTempConnection();
        }
        super.closeEvent();
    }
    
    @Override
    public void loadFieldContents() throws ProgramException {
        // Resets the LOGO connection's sync interval to 0 whenever the Modbus sync panel exists.
        if (syncSettingPanel != null) {
            logoEthernetConnection.setSyncInterval(0);
        }
    }

    @Override
    public void storeFieldContents() {
        // Runs the base store first, then makes the temporary connection permanent, then copies
        // the sync interval and its customized flag into the LOGO connection.
        super.storeFieldContents();
        if (logoDevice != null) {
            logoDevice.getNetworkConfiguration().persistentTempConnection();
            if (syncSettingPanel != null) {
                // modbus sync interval
                logoEthernetConnection
                        .setSyncInterval(syncSettingPanel.getInterval());
                logoEthernetConnection.setCustomizedInterval(
                        syncSettingPanel.isCustomizedInterval());
            }
        }
    }
}
