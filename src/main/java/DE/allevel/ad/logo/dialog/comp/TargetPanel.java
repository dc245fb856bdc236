/*
 * Builds the target-selection area of a connection dialog as three cards in a CardLayout: cable,
 * Ethernet and DDNS, keyed by the parent's channel constants. Each card shows a PC-to-device
 * diagram whose Connect or Test button hands its channel index (0 Ethernet, 1 DDNS, 2 cable) back
 * to the parent AbstractInterfacePanel. The parent reads the status and line labels, the IP and
 * mask fields, the URL box and the device table through the package-private getters. The Ethernet
 * card changes with the DownloadTransferType: it can offer an address book, CSV import and export,
 * a device refresh, or a detect pass that probes each checked row and writes its availability into
 * the table.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.comp.LogoFileChooser;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterTooltipJComboBox;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.util.DownloadTransferType;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.LogoTable2CSVUtils;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.SocketParams;
import DE.allevel.ad.net.action.GoOnlineAction;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

/**
 * Every card is built once in the constructor, so each getter returns a component that already
 * exists, except where a card or mode never creates it.
 */
public class TargetPanel extends JPanel {

    /**
     * Owning dialog panel: it receives connection checks and status resets from the buttons here,
     * and it is also handed to the device table.
     */
    private AbstractInterfacePanel parent = null;

    /**
     * The COM and Ethernet status labels are set only by initConnectionStatusLabel for channels 2
     * and 0; no status label exists for DDNS.
     */
    private JLabel comConnectionStatus;

    private JLabel ethConnectionStatus;

    private JLabel comConnectionLine;

    private JLabel ethConnectionLine;

    /**
     * Connection-line labels exist for all three channels, one per card, and are built by
     * initConnectionLine.
     */
    private JLabel dnsConnectionLine;

    private IPAddressJTextField tfIpAddress;

    private SubnetMaskJTextField tfMaskAddress;

    private RasterTooltipJComboBox cbUrl;

    private AccessibleDeviceTablePanel deviceTablePanel;

    /**
     * Chooses the diagram button caption: "Connect" when true, "Test" when false.
     */
    private boolean isInOnlineSetting;

    /**
     * Assigned only when the Ethernet card is built in MULTI_TO_MULTI mode; in every other mode it
     * stays null.
     */
    private JButton buttonDetect;

    private static final String EMPTY_IP = "...";

    /**
     * The socket parameters only seed the Ethernet card's IP and mask fields; the transfer type
     * shapes that card's layout and its device table.
     */
    TargetPanel(AbstractInterfacePanel parent, boolean isInOnlineSetting, SocketParams socketParams,
                DownloadTransferType downloadTransferType) {
        super();
        this.parent = parent;
        this.isInOnlineSetting = isInOnlineSetting;
        initComponent(socketParams, downloadTransferType);
    }

    private void initComponent(SocketParams socketParams, DownloadTransferType downloadTransferType) {
        // CardLayout shows the first card added, the cable panel, until the parent switches cards
        // by name.
        setLayout(new CardLayout());
        add(initComTargetPanel(), AbstractInterfacePanel.CHANLE_CABLE);
        add(initEthernetTargetPanel(socketParams, downloadTransferType), AbstractInterfacePanel.CHANLE_ETHERNET);
        add(initDNSTargetPanel(), AbstractInterfacePanel.CHANLE_DDNS);
    }

    /**
     * create COM connection panel
     */
    private JPanel initComTargetPanel() {
        VerticalRasterPanel panel = new VerticalRasterPanel();
        panel.addVerticalRasterGaps(3);
        // Channel index 2 gives this diagram the COM status label and line. SINGLE is passed so
        // the diagram gets no MULTI_TO_MULTI offset.
        JPanel transferDiagramPanel = initConnectionIconsPanel(2, DownloadTransferType.SINGLE);
        panel.add(transferDiagramPanel);
        return panel;
    }

    /**
     * Prefers the IP carried in the socket parameters. If that is empty, it falls back to the
     * stored "LOGOIpAddress" property, and then to "".
     */
    private String getDefaultIPAddress(SocketParams socketParams) {
        String defaultIP = socketParams.getIP();
        if (Util.isEmptyString(defaultIP)) {
            defaultIP = LogoProperties.instance().getProperty("LOGOIpAddress", "");
        }
        return defaultIP;
    }

    /**
     * create Ethernet connection panel
     */
    private JPanel initEthernetTargetPanel(SocketParams socketParams, DownloadTransferType downloadTransferType) {
        VerticalRasterPanel panel = new VerticalRasterPanel();
        panel.addVerticalRasterGap();
        JPanel transferDiagramPanel = initConnectionIconsPanel(0, downloadTransferType);
        panel.add(transferDiagramPanel);

        String opToTargetText = Language.getString("panel.eth.transfer.target", "Connect to target IP address:");
        String opSelectTargetText = Language.getString("panel.eth.transfer.selecttarget", "Accessible LOGO!:");

        HorizontalRasterPanel l_connectToPanel = new HorizontalRasterPanel();

        // In MULTI_TO_MULTI mode the row is shifted right by six raster gaps, matching the same
        // offset in the connection diagram.
        if (downloadTransferType == DownloadTransferType.MULTI_TO_MULTI) {
            l_connectToPanel.addHorizontalRasterGaps(6);
        }

        // to target
        JLabel targetIpLabel = new JLabel(opToTargetText);
        targetIpLabel
                .setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.LABEL_HEIGHT));
        l_connectToPanel.add(targetIpLabel);

        // ip address
        tfIpAddress = new IPAddressJTextField();
        // Focusing the IP field clears the device table's selected row. deviceTablePanel is only
        // assigned near the end of this method, but the listener cannot run before the panel is
        // shown, so the reference is set by then.
        tfIpAddress.addFocusListener(new FocusListener() {

            @Override
            public void focusLost(FocusEvent e) {
            }

            @Override
            public void focusGained(FocusEvent e) {
                deviceTablePanel.clearTableSelection();

            }
        });
        tfMaskAddress = new SubnetMaskJTextField();

        tfMaskAddress.setMaxFirstSegmentValue(255);
        l_connectToPanel.add(tfIpAddress);
        tfIpAddress.setIP(getDefaultIPAddress(socketParams));
        // A missing mask in the socket parameters falls back to a /24 mask.
        tfMaskAddress.setIP(socketParams.getMask() != null ? socketParams.getMask() : "255.255.255.0");

        // Only SINGLE mode has room for the address book button. It gets a 5-raster IP field plus
        // a 6-raster button; every other mode widens the field to 9 rasters.
        switch (downloadTransferType) {
            case SINGLE:
                tfIpAddress.setPreferredSize(
                        new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.JTEXT_FIELD_HEIGHT));
                l_connectToPanel.addHorizontalRasterGap();
                JButton btnAddressBook = new JButton(
                        Language.getString("panel.eth.transfer.addressbook", "Address book"));
                btnAddressBook.setPreferredSize(
                        new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.BUTTON_HEIGHT));
                btnAddressBook.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        TCPSettingPanel panel = new TCPSettingPanel();
                        panel.getCopyToSDCardChx().setVisible(false);
                        panel.setTablePanelSize(
                                new Dimension(RasterConstants.RASTER_SIZE * 24, RasterConstants.RASTER_SIZE * 10));

                        SplittedDlg dlg = SplittedDlg.create(null, panel, ControlPanel.OK_CANCEL);

                        dlg.setTitle(Language.getString("ethernet.tcpSettingPanel.title", "Select IP address"));
                        dlg.show();

                        // The result is read as soon as show returns. Cancel leaves the fields
                        // unchanged. OK first resets the parent's connection status, because the
                        // target is about to change, and then copies the chosen IP and mask.
                        if (dlg.getControlPanel().getResult() == ControlPanel.OK) {
                            parent.updateConnectionStatus(false);
                            TCPSettingPanel.IPConfig ipConfig = panel.getSelectedIPConfig();
                            getTfIpAddress().setIP(ipConfig.ip);
                            getTfMaskAddress().setIP(ipConfig.mask);
                        }
                    }
                });
                l_connectToPanel.add(btnAddressBook);
                break;

            default:
                tfIpAddress.setPreferredSize(
                        new Dimension(RasterConstants.RASTER_SIZE * 9, RasterConstants.JTEXT_FIELD_HEIGHT));
                break;
        }

        panel.add(l_connectToPanel);

        // accessable lable
        LeftHorizontalRasterPanel acc_topPanel = new LeftHorizontalRasterPanel();

        JLabel accessabelLogoLabel = new JLabel(opSelectTargetText);

        accessabelLogoLabel
                .setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7 - 2, RasterConstants.LABEL_HEIGHT));
        acc_topPanel.add(accessabelLogoLabel);
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

        // The toolbar tools depend on the mode. SINGLE_TO_MULTI gets Export, Import and refresh.
        // MULTI_TO_MULTI gets only Detect, and its toolbar stays empty. Every other mode gets
        // refresh alone. The gap counts (11, 27, 19) push these tools toward the right edge.
        switch (downloadTransferType) {
            case SINGLE_TO_MULTI:
                acc_topPanel.addHorizontalRasterGaps(13 - 2);
                acc_topPanel.add(initBatchExportButton());
                acc_topPanel.add(initBatchImportButton());
                toolbar.add(initEthRefreshButton());
                break;
            case MULTI_TO_MULTI:
                acc_topPanel.addHorizontalRasterGaps(27);
                acc_topPanel.add(initNetworkDetectButton());
                break;
            default:
                acc_topPanel.addHorizontalRasterGaps(19);
                toolbar.add(initEthRefreshButton());
                break;
        }

        acc_topPanel.add(toolbar);
        panel.add(acc_topPanel);

        // Created last, so the import, refresh and detect handlers built above find it set by the
        // time any of them can run.
        deviceTablePanel = new AccessibleDeviceTablePanel(parent, downloadTransferType);
        panel.add(deviceTablePanel);

        return panel;
    }

    /**
     * create DNS connection panel
     */
    private JPanel initDNSTargetPanel() {
        VerticalRasterPanel panel = new VerticalRasterPanel();
        panel.addVerticalRasterGaps(4);

        // Channel index 1 gives this diagram the Internet-style line and no status indicator,
        // because initConnectionStatusLabel returns null for 1.
        JPanel transferDiagramPanel = initConnectionIconsPanel(1, DownloadTransferType.SINGLE);
        panel.add(transferDiagramPanel);

        // url
        LeftHorizontalRasterPanel panelUrl = new LeftHorizontalRasterPanel();
        panelUrl.add(new JLabel(Language.getString("panel.ddns.url", "url:")));

        cbUrl = new RasterTooltipJComboBox();
        // The URL combo box is editable, so users can type an address that is not in its list.
        cbUrl.setEditable(true);
        cbUrl.setPreferredSize(
                new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.JTEXT_COMOBOX_HEIGHT));
        panelUrl.add(cbUrl);
        panel.addVerticalRasterGaps(4);
        panel.add(panelUrl);
        return panel;
    }

    /**
     * create Connection Icons Panel
     *
     * @param channelIndex
     * @param downloadTransferType
     */
    private JPanel initConnectionIconsPanel(final int channelIndex, DownloadTransferType downloadTransferType) {
        // Builds one diagram: PC icon, then a column holding the optional status mark, the
        // connection line and the button, then the device icon.
        String btnText = isInOnlineSetting ? Language.getString("button.connect", "Connect")
                : Language.getString("panel.testconnection", "Test");
        LeftHorizontalRasterPanel panelConnectionDiagram = new LeftHorizontalRasterPanel();

        switch (downloadTransferType) {
            case MULTI_TO_MULTI:
                panelConnectionDiagram.addHorizontalRasterGaps(6);
                break;

            default:
                break;
        }

        JLabel devicePcIcon = new JLabel(
                ImageScaleUtil.getInstance().getScaleIcon("DevicePCIcon.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100));

        JLabel deviceLogoIcon = new JLabel(
                ImageScaleUtil.getInstance().getScaleIcon("DeviceLogo8Icon.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_DEFAULT100));

        // dev pc icon
        panelConnectionDiagram.add(devicePcIcon);

        VerticalRasterPanel panelConnectionTest = new VerticalRasterPanel();

        // connection status indicator
        JLabel labelConnectionIndicatorMark = initConnectionStatusLabel(channelIndex);
        // Only channels 0 and 2 have a status mark. For DDNS the null result skips this row, and
        // the line sits directly above the button.
        if (null != labelConnectionIndicatorMark) {
            HorizontalRasterPanel indicatorMarkPanel = new HorizontalRasterPanel();
            indicatorMarkPanel.addHorizontalRasterGaps(8);
            indicatorMarkPanel.add(labelConnectionIndicatorMark);
            panelConnectionTest.add(indicatorMarkPanel);
        }

        // Connection line
        JLabel labelConnectionIndicatorLine = initConnectionLine(channelIndex);
        LeftHorizontalRasterPanel indicatorLinePanel = new LeftHorizontalRasterPanel();
        indicatorLinePanel.add(labelConnectionIndicatorLine);
        panelConnectionTest.add(indicatorLinePanel);

        HorizontalRasterPanel buttonPanel = new HorizontalRasterPanel();
        buttonPanel.addHorizontalRasterGaps(6);

        // button
        JButton buttonTestConnection = new JButton(btnText);
        buttonTestConnection.setPreferredSize(
                new Dimension(RasterConstants.RASTER_SIZE * 5, RasterConstants.BUTTON_HEIGHT));
        buttonPanel.add(buttonTestConnection);

        panelConnectionTest.add(buttonPanel);

        panelConnectionTest.addVerticalRasterGaps(1);

        // channelIndex is final and captured, so each card's button reports its own channel to the
        // parent.
        buttonTestConnection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                parent.checkConnection(channelIndex);
            }
        });

        panelConnectionDiagram.add(panelConnectionTest);

        panelConnectionDiagram.addHorizontalRasterGap();
        panelConnectionDiagram.add(deviceLogoIcon);

        return panelConnectionDiagram;
    }

    /**
     * Looks up the label already built by initConnectionStatusLabel. It returns null for DDNS (1)
     * and for any unknown index.
     */
    JLabel getConnectionStatusLable(int connectTypeIndex) {
        JLabel result = null;
        switch (connectTypeIndex) {
            case 0:// eth
                result = ethConnectionStatus;
                break;
            case 2:// com
                result = comConnectionStatus;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Creates the status label for Ethernet or COM, starting with a placeholder status icon, and
     * stores it in its field so getConnectionStatusLable can find it later. It returns null for
     * every other index.
     */
    private JLabel initConnectionStatusLabel(int connectTypeIndex) {
        JLabel result = null;
        switch (connectTypeIndex) {
            case 0:
                ethConnectionStatus = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("NormalStatus_TakePosition.png",
                        ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
                result = ethConnectionStatus;
                break;
            case 2:
                comConnectionStatus = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("NormalStatus_TakePosition.png",
                        ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
                result = comConnectionStatus;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Returns the line label for 0 (Ethernet), 1 (DDNS) or 2 (COM), and null for any other index.
     */
    JLabel getConnectionLine(int connectTypeIndex) {
        JLabel result = null;
        switch (connectTypeIndex) {
            case 0:// eth
                result = ethConnectionLine;
                break;
            case 1:// dns
                result = dnsConnectionLine;
                break;
            case 2:// com
                result = comConnectionLine;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Ethernet and COM share the gray line image, while DDNS uses the Internet variant. Each label
     * is stored in its field for later lookup.
     */
    private JLabel initConnectionLine(int connectTypeIndex) {
        JLabel result = null;
        switch (connectTypeIndex) {
            case 0:
                ethConnectionLine = new JLabel(
                        ImageScaleUtil.getInstance().getScaleIcon("GrayLine.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE));
                result = ethConnectionLine;
                break;
            case 1:
                dnsConnectionLine = new JLabel(
                        ImageScaleUtil.getInstance().getScaleIcon("Internet_GrayLine.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE));
                result = dnsConnectionLine;
                break;
            case 2:
                comConnectionLine = new JLabel(
                        ImageScaleUtil.getInstance().getScaleIcon("GrayLine.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_CONNECTION_LINE));
                result = comConnectionLine;
                break;
            default:
                break;
        }
        return result;
    }

    private JButton initEthRefreshButton() {

        // The button is final so the listener can pass it to detectAllDevices.
        final JButton buttonEthRefresh = new RolloverButton(
                ImageScaleUtil.getInstance().getScaleIcon("EthRefresh.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
        buttonEthRefresh.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // While Go Online is active, a refresh is refused with a warning dialog, and the
                // device table is left untouched.
                if (isGoOnlineRunning()) {
                    JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(),
                            Language.getString("palette.project.root.goOnlineRuningMSG"),
                            Language.getString("resetDeviceState.resetTitle"), JOptionPane.WARNING_MESSAGE);
                    return;
                }
                deviceTablePanel.detectAllDevices(buttonEthRefresh);
            }
        });

        return buttonEthRefresh;
    }

    /**
     * Judge Go Online is Runing
     */
    private boolean isGoOnlineRunning() {
        // Fetches the network editor's Go Online action by its class name and reads its selected
        // state. This assumes the action factory registers it under exactly that key.
        GoOnlineAction goOnlineAction = (GoOnlineAction) NetworkProject.getInstance().getNetworkDrawingEditor()
                .getActionFactory()
                .getAction("DE.allevel.ad.net.action.GoOnlineAction");
        return goOnlineAction.isSelected();
    }

    /**
     * get DeviceTablePanel
     */
    AccessibleDeviceTablePanel getDeviceTablePanel() {
        return deviceTablePanel;
    }

    /**
     * get ip address text field
     */
    IPAddressJTextField getTfIpAddress() {
        return tfIpAddress;
    }

    SubnetMaskJTextField getTfMaskAddress() {
        return tfMaskAddress;
    }

    /**
     * get url combo box
     */
    RasterTooltipJComboBox getCbUrl() {
        return cbUrl;
    }


    /**
     * Import replaces the device table with the rows entered in an import dialog, dropping rows
     * that repeat an IP and mask pair.
     */
    private JButton initBatchImportButton() {
        final JButton buttonImport = new JButton(Language.getString("dialog.fileChooser.import", "Import"));
        buttonImport.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4, RasterConstants.BUTTON_HEIGHT));

        buttonImport.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {

                    BatchDownloadImportPanel batchDownloadImportPanel = new BatchDownloadImportPanel();
                    batchDownloadImportPanel
                            .setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 24, RasterConstants.RASTER_SIZE * 15));
                    SplittedDlg splittedDlg = SplittedDlg.create(null, batchDownloadImportPanel, ControlPanel.OK_CANCEL_HELP);
                    splittedDlg
                            .setTitle(Language.getString("dialog.fileChooser.importIpAddress", "Import IP Address"));
                    splittedDlg.show();

                    if (splittedDlg.getControlPanel().getResult() == ControlPanel.OK) {
                        // A cell still being edited is committed first, so its last typed value is
                        // read below.
                        if (batchDownloadImportPanel.getfTable().getCellEditor() != null) {
                            batchDownloadImportPanel.getfTable().getCellEditor().stopCellEditing();
                        }
                        // Clearing the sort keys makes the imported rows show in the order they
                        // are added.
                        deviceTablePanel.getfTable().getRowSorter().setSortKeys(null);
                        RasterJTable importTable = batchDownloadImportPanel.getfTable();
                        int rowCount = importTable.getRowCount();

                        // An import with no rows leaves the existing table as it is; only a
                        // non-empty import clears it first.
                        if (rowCount > 0) {
                            deviceTablePanel.clearTableDatas();
                            List<String[]> ips = new ArrayList<>();
                            for (int i = 0; i < rowCount; i++) {
                                String ipAddress = (String) importTable.getValueAt(i, 1);
                                // "".endsWith(ipAddress) is true only when ipAddress is empty, so
                                // rows whose IP is null or empty are skipped.
                                if (null != ipAddress && !"".endsWith(ipAddress)) {
                                    ipAddress = ipAddress.replaceAll(" ", "");
                                    // Null cells become "", and other cells are turned into text
                                    // by string concatenation.
                                    String name = null == importTable.getValueAt(i, 0) ? "" : importTable.getValueAt(i, 0) + "";
                                    String mask = null == importTable.getValueAt(i, 2) ? "" : importTable.getValueAt(i, 2) + "";
                                    String gateway = null == importTable.getValueAt(i, 3) ? "" : importTable.getValueAt(i, 3) + "";
                                    String mac_address = null == importTable.getValueAt(i, 4) ? "" : importTable.getValueAt(i, 4) + "";
                                    String status = null == importTable.getValueAt(i, 5) ? "" : importTable.getValueAt(i, 5) + "";
                                    // Spaces are removed first, then "..." is removed. For
                                    // example, a blank dotted gateway " . . . " becomes "..." and
                                    // then "".
                                    gateway = gateway.replaceAll(" ", "").replace("...", "");
                                    mask = mask.replaceAll(" ", "");
                                    // Builds the device-table row as name, IP, mask, gateway, MAC,
                                    // an empty sixth column and status. The import table's columns
                                    // 0 to 5 map to these positions.
                                    String[] rowData = {name, ipAddress, mask, gateway, mac_address, "", status};
                                    ips.add(rowData);
                                }
                            }

                            // skip rows with the same ip address and mask
                            ips.stream().filter(((distinctByKey(ip -> ip[1] + "=" + ip[2]))))
                                    .forEach(o -> ((DefaultTableModel) deviceTablePanel.getfTable().getModel()).addRow(o));

                        }
                        // Refreshes the device table after the model has been changed.
                        deviceTablePanel.getfTable().updateUI();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return buttonImport;
    }

    /**
     * Returns a stateful filter that keeps only the first item for each key. Each call creates a
     * new map, so duplicates are detected only within one stream.
     */
    private static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Map<Object, Boolean> seen = new ConcurrentHashMap<>();
        return t -> seen.putIfAbsent(keyExtractor.apply(t), Boolean.TRUE) == null;
    }

    private JButton initNetworkDetectButton() {
        buttonDetect = new JButton(Language.getString("dialog.options.connectionTab.detectButton", "Detect"));
        buttonDetect.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4, RasterConstants.BUTTON_HEIGHT));
        buttonDetect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Status column 7 is blanked before probing, so any row left empty afterwards was
                // not confirmed by this pass.
                clearNetworkAll();
                detectNetworkAll();
            }
        });

        return buttonDetect;
    }

    private void detectNetworkAll() {
        // The probe loop runs as a Callable shown through the progress bar, and getResult below
        // waits for its outcome.
        LogoProgressBar progressBar = new LogoProgressBar(null, true);
        Callable<Object> callable = new Callable<Object>() {
            public Integer call() throws Exception {
                RasterJTable ftable = deviceTablePanel.getfTable();
                int rowCount = ftable.getRowCount();
                DataTransfer dt = null;
                for (int i = 0; i < rowCount; i++) {
                    // Only rows whose column-0 check mark is true are probed. Column 2 holds the
                    // IP and column 3 holds the mask.
                    Boolean selected = (Boolean) ftable.getValueAt(i, 0);
                    if (selected) {
                        String ipAddress = (String) deviceTablePanel.getfTable().getValueAt(i, 2);
                        if (null != ipAddress && !"".equals(ipAddress)) {
                            String mask = (String) deviceTablePanel.getfTable().getValueAt(i, 3);
                            try {
                                // Opening a batch transfer to the address counts as "Available",
                                // and the port is closed in finally. An
                                // ExceptionAlreadyHandledException marks the row "Unavailable" and
                                // the loop goes on with the next row.
                                dt = DataTransferManager.getDataTransferBatch(ipAddress.replaceAll(" ", ""), mask, "Socket");
                                deviceTablePanel
                                        .getfTable().setValueAt(
                                        Language.getString("error.download.statusYes", "Available"), i, 7);
                            } catch (ExceptionAlreadyHandledException ex) {
                                deviceTablePanel
                                        .getfTable().setValueAt(
                                        Language.getString("error.download.statusNo", "Unavailable"), i, 7);
                            } finally {
                                if (dt != null) {
                                    dt.closePort();
                                }
                            }
                        }
                    }
                }
                // The callable closes the progress bar itself once every row is done, and returns
                // 1.
                progressBar.dispose();
                return 1;
            }
        };
        progressBar.display(callable);
        // If getResult throws, every row whose status text is still empty is marked "Unavailable".
        // Rows that were already probed keep their result.
        try {
            progressBar.getResult();
        } catch (Exception e) {
            RasterJTable ftable = deviceTablePanel.getfTable();
            int rowCount = ftable.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                String status = deviceTablePanel.getfTable().getValueAt(i, 7) + "";
                if (status.isEmpty()) {
                    ftable.setValueAt(Language.getString("error.download.statusNo", "Unavailable"), i, 7);
                }
            }
        }

    }

    /**
     * Writes an empty string into status column 7 of every row, whether or not the row is checked.
     */
    private void clearNetworkAll() {
        RasterJTable ftable = deviceTablePanel.getfTable();
        int rowCount = ftable.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            deviceTablePanel.getfTable().setValueAt("", i, 7);
        }
    }

    /**
     * Returns null unless the Ethernet card was built in MULTI_TO_MULTI mode.
     */
    public JButton getDetectButton() {
        return buttonDetect;
    }


    /**
     * Export saves the device table as a CSV file chosen by the user, proposing "ip_address.csv"
     * in the chooser's current directory.
     */
    private JButton initBatchExportButton() {
        final JButton buttonExport = new JButton(Language.getString("dialog.fileChooser.export", "Export"));
        buttonExport.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4, RasterConstants.BUTTON_HEIGHT));

        buttonExport.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                LogoFileChooser fileChooser = new LogoFileChooser();
                FileType csvFileType = FileType.getFileType("csv",
                        Language.getString("dialog.fileChooser.csvFile", "Comma-separated value"), null);
                fileChooser.setFileFilter(csvFileType);
                File file = new File(fileChooser.getCurrentDirectory(), "ip_address.csv");
                fileChooser.setSelectedFile(file);

                int chooserFlag = fileChooser.showSaveDialog(Application.getInstance().getApplicationSurface());

                // A return of 0 from the save dialog is treated as approval; any other value
                // cancels the export.
                if (0 == chooserFlag) {
                    // Appends ".csv" only when the chosen name does not contain it anywhere. For
                    // example, "plant" becomes "plant.csv", while "a.csv.bak" stays as it is.
                    String fileName = fileChooser.getSelectedFile().getName().contains(".csv") ? fileChooser.getSelectedFile().getName() : fileChooser.getSelectedFile().getName() + ".csv";
                    file = new File(fileChooser.getCurrentDirectory(), Util.getName(fileName));
                    // Model columns 0 and 6 are passed as skipped, so they are left out of the
                    // file.
                    Integer[] skippedColumns = {0, 6};
                    // An existing file is overwritten only after OK in the confirmation dialog.
                    // Export failures are printed, not shown to the user.
                    if (file.exists()) {
                        int rv = JOptionPane.showConfirmDialog(null, Language.getString("file.resetFile",
                                        "File with the same name exists. If you continue, it will be overwritten, Are you sure to save?"),

                                Language.getString("resetDeviceState.resetTitle", "Warning"), JOptionPane.OK_CANCEL_OPTION);

                        if (rv == JOptionPane.OK_OPTION) {
                            try {
                                exportToCSVFile(deviceTablePanel.getfTable(), file, skippedColumns);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }finally {
                                file = null;
                            }
                        }
                    } else {
                        try {
                            exportToCSVFile(deviceTablePanel.getfTable(), file, skippedColumns);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }finally {
                            file = null;
                        }
                    }
                }
            }
        });

        return buttonExport;
    }


    /**
     * Writes a copy of the table in which column 1 is quoted, leaving the live table model
     * untouched.
     */
    private void exportToCSVFile(JTable table, File csvFile, Integer[] skippedColumns) throws Exception {
        List<Object> identifiers = new ArrayList<>();
        // Column identifiers are taken from the column model and become the headers of the
        // temporary model.
        table.getColumnModel().getColumns().asIterator().forEachRemaining(c -> identifiers.add(c.getIdentifier()));
        DefaultTableModel tableModel = (DefaultTableModel) table.getModel();

        // The data is deep-copied so that rewriting column 1 below cannot change the rows shown in
        // the dialog.
        Vector<Vector> tableVectors = (Vector) deepCopy(tableModel.getDataVector());

        // quote the ip address column on a copy of the table data
        Object[][] datas = tableVectors.stream().peek(item -> {
            Object obj = item.get(1);
            if (Objects.nonNull(obj)) {
                String objStr = obj + "";
                if (objStr.contains("\"")) {
                    objStr = objStr.replace("\"", "\"\"");
                }
                item.set(1, "\" " + objStr + "\"");
            }
        }).map(item -> item.stream().toArray(Object[]::new)).toArray(Object[][]::new);

        // The quoted rows go into a new model and a throwaway JTable, because the CSV helper takes
        // a JTable.
        tableModel = new DefaultTableModel();
        tableModel.setDataVector(datas, identifiers.toArray());

        JTable tempTable = new JTable(tableModel);
        tempTable.setModel(tableModel);
        LogoTable2CSVUtils.exportToCSVFile(tempTable, csvFile, skippedColumns);

    }

    /**
     * Copies the object by serializing it to a byte array and reading it back, so every element
     * must be Serializable.
     */
    private static Object deepCopy(Object obj) {
        Object o = null;
        try {
            try (
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ObjectOutputStream os = new ObjectOutputStream(baos);
            ) {
                // The bytes are read back only after writeObject succeeds. Any failure is printed,
                // and the method then returns null.
                os.writeObject(obj);
                try (
                        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                        ObjectInputStream ois = new ObjectInputStream(bais);
                ) {
                    o = ois.readObject();
                } catch (Exception e) {
                    throw e;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }


}
