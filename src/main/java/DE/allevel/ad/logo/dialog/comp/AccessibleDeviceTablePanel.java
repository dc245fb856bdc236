/*
 * Shows scanned network devices in a sortable Swing table and loads the chosen row's IP address
 * and subnet mask into the parent panel's target fields. The constructor builds one of three
 * layouts from the download transfer type: a plain seven-column table, or an eight-column one
 * whose first column holds check boxes that a custom header renderer can set all at once. Every
 * layout installs the same kind of row sorter, which orders address columns numerically by
 * dot-separated segments. Scans run on a new background thread, guarded by a flag so only one runs
 * at a time, and the table is emptied before each scan starts. The accessor methods read rows back
 * as arrays of five values.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.util.DownloadTransferType;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.scan.DeviceInfo;
import DE.allevel.ad.net.scan.DeviceScannerManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import sun.swing.DefaultLookup;

/**
 * Build device list table and operate it.
 *
 */
public class AccessibleDeviceTablePanel extends LeftHorizontalRasterPanel {

    /**
     * Column positions for the seven-column layout, which has no check boxes. In the check-box
     * layouts the value 0 is reused as the check box column, and the other values only serve to
     * size columns by view position 0 to 7.
     */
    private final int INDEX_NAME = 0;
    private final int INDEX_IP = 1;
    private final int INDEX_MASK = 2;
    private final int INDEX_GATE = 3;
    private final int INDEX_MAC = 4;
    private final int INDEX_DEVICETYPE = 5;
    private final int INDEX_STATUS = 6;
    private final int INDEX_DIAGRAM_NAME = 7;

    /**
     * Positions of the three address columns when there is no check box column. The check-box
     * layouts add 1, so there the IP address is read from column 2 and the mask from column 3.
     */
    private final int COLUMN_IP_INDEX = 1;
    private final int COLUMN_MASK_INDEX = 2;
    private final int COLUMN_GATEWAY_INDEX = 3;


    /**
     * Columns' Name for batch download
     */
    private String[] fColumnNameBatchDownload = new String[]{
            "", /* Check box */
            /* device table column names */
            Language.getString("ethernet.tcpSettingPanel.columnName", "Name"), /* Name */
            Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"), /* IP Address */
            Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"), /* Subnet Mask */
            Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"), /* Gateway */
            Language.getString("ethernet.tcpSettingPanel.columnMac", "Mac Addr"), /* Mac Address */
            Language.getString("ethernet.tcpSettingPanel.columnDeviceType", "Device Type"), /* Device Type */
            Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status"), /* Status */
    };
    /**
     * Columns' Name for network batch download
     */
    private String[] fColumnNameNetworkBatch = new String[]{
            "", /* Check box */
            /* device table column names */
            Language.getString("ethernet.tcpSettingPanel.columnName", "Name"), /* Name */
            Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"), /* IP Address */
            Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"), /* Subnet Mask */
            Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"), /* Gateway */
            Language.getString("ethernet.tcpSettingPanel.columnDeviceType", "Device Type"), /* Device Type */
            Language.getString("ethernet.batchDownloadResultPanel.columnDiagramName", "Diagram Name"), /* Diagram Name */
            Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status"), /* Status */
    };

    /**
     * RasterJTable Object
     */
    private RasterJTable fTable;


    /**
     * The parent panel.
     */
    private AbstractInterfacePanel parentPanel;

    /**
     * Download transfer type.
     * {@link DownloadTransferType}
     */
    private DownloadTransferType downloadTransferType;

    /**
     * Constructor
     */
    AccessibleDeviceTablePanel(AbstractInterfacePanel parentPanel, DownloadTransferType downloadTransferType) {
        // The listeners created by the init methods read the parentPanel field when they fire, and
        // getTableDatas later switches on the stored transfer type.
        this.parentPanel = parentPanel;
        this.downloadTransferType = downloadTransferType;
        
        // SINGLE_TO_MULTI and MULTI_TO_MULTI get the eight-column check-box layouts, and every
        // other type gets the plain layout. A null type makes the switch throw
        // NullPointerException.
        switch (downloadTransferType) {
            case SINGLE_TO_MULTI:
                initBatchComponents();
                break;
            case MULTI_TO_MULTI:
                initNetworkBatchComponents();
                break;
            default:
                initComponents();
                break;
        }
    }

    /**
     * Initialize components for network batch download.
     */
    private void initNetworkBatchComponents() {
        // Column 0 is the check box column. It is the only editable cell, and it reports Boolean
        // so that JTable draws and edits it as a check box; all other cells report Object.
        DefaultTableModel model = new DefaultTableModel(fColumnNameNetworkBatch, 0) {

            /* (non-Javadoc)
             * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
             */
            @Override
            public boolean isCellEditable(int row, int col) {
                return col == INDEX_NAME;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return columnIndex == INDEX_NAME ? Boolean.class : Object.class;
            }

            /* (non-Javadoc)
             * @see javax.swing.table.DefaultTableModel#addRow(java.lang.Object[])
             */
            @Override
            public void addRow(Object[] rowData) {
                // Callers pass rows without the check box value, and it is inserted at position 0
                // as false. For example, a seven-value row is stored as eight values starting with
                // false, which matches the eight headers.
                List<Object> row = Arrays.stream(rowData).collect(Collectors.toList());
                row.add(INDEX_NAME, false);
                super.addRow(super.convertToVector(row.toArray()));
            }
        };

        fTable = new RasterJTable(model);

        // The viewport is 25 raster units wide and seven units plus 12 pixels high. Filling the
        // viewport height makes the table background cover the space below the last row. Single
        // selection means at most one row drives the target fields.
        Dimension preferedSize = new Dimension(RasterConstants.RASTER_SIZE * 25, RasterConstants.RASTER_SIZE * 7 + 12);
        fTable.setPreferredScrollableViewportSize(preferedSize);
        fTable.setFillsViewportHeight(true);
        fTable.setCellSelectionEnabled(false);
        fTable.setRowSelectionAllowed(true);
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Besides painting, this renderer installs the mouse and model listeners that keep the
        // header check box in step with the rows.
        fTable.getTableHeader().setDefaultRenderer(new BatchHeaderCellRenderer(fTable));

        // The custom sorter set below replaces the auto-created one at once. The flag still makes
        // JTable create a default sorter again if the model is ever replaced.
        fTable.setAutoCreateRowSorter(true);
        fTable.setRowSorter(new TableRowSorter<DefaultTableModel>(model) {
            @Override
            public Comparator<?> getComparator(int column) {
                // address columns are shifted by one because of the check box column
                if (column == COLUMN_IP_INDEX + 1 || column == COLUMN_MASK_INDEX + 1 || column == COLUMN_GATEWAY_INDEX + 1) {
                    return new Comparator<Object>() {

                        public int compare(Object o1, Object o2) {
                            String e1 = String.valueOf(o1);
                            String e2 = String.valueOf(o2);

                            // Spaces are removed before splitting on dots. A null cell becomes the
                            // text "null", and any segment that is not an integer makes
                            // Integer.parseInt throw NumberFormatException while sorting.
                            StringTokenizer token = new StringTokenizer(e1.replaceAll(" ", ""), ".");
                            StringTokenizer token2 = new StringTokenizer(e2.replaceAll(" ", ""), ".");

                            while (token.hasMoreTokens() && token2.hasMoreTokens()) {
                                int parseInt = Integer.parseInt(token.nextToken());
                                int parseInt2 = Integer.parseInt(token2.nextToken());
                                if (parseInt > parseInt2) {
                                    return 1;
                                } else if (parseInt < parseInt2) {
                                    return -1;
                                }
                            }

                            // When all shared segments tie, the value with more segments sorts
                            // later. "10.0" against "10.0.1" returns -1, and two equal addresses
                            // return 0.
                            if (token.hasMoreElements())
                                return 1;
                            else if (token2.hasMoreElements())
                                return -1;
                            else
                                return 0;
                        }
                    };
                } else {
                    // Columns other than the three address columns keep the sorter's default
                    // comparison.
                    return super.getComparator(column);
                }
            }
        });

        fTable.setEnabled(true);
        TableColumnModel columnModel = fTable.getColumnModel();
        // Widths are applied by view position 0 to 7, one per header. Header reordering is
        // disabled right after, so these positions keep matching the model columns.
        columnModel.getColumn(INDEX_NAME).setPreferredWidth(RasterConstants.RASTER_SIZE * 5);
        columnModel.getColumn(INDEX_IP).setPreferredWidth(RasterConstants.RASTER_SIZE * 9);
        columnModel.getColumn(INDEX_MASK).setPreferredWidth(RasterConstants.RASTER_SIZE * 11);
        columnModel.getColumn(INDEX_GATE).setPreferredWidth(RasterConstants.RASTER_SIZE * 14);
        columnModel.getColumn(INDEX_MAC ).setPreferredWidth(RasterConstants.RASTER_SIZE * 13);
        columnModel.getColumn(INDEX_DEVICETYPE ).setPreferredWidth(RasterConstants.RASTER_SIZE * 9);
        columnModel.getColumn(INDEX_STATUS ).setPreferredWidth(RasterConstants.RASTER_SIZE * 14);
        columnModel.getColumn(INDEX_DIAGRAM_NAME ).setPreferredWidth(RasterConstants.RASTER_SIZE * 6);

        fTable.getTableHeader().setReorderingAllowed(false);

        fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Events fired while a selection is still changing are skipped, so the target
                // fields are updated once per selection.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                // getSelectedRow and getValueAt both use view coordinates, so the row read is the
                // one shown, even after sorting. The address cells must hold Strings for the casts
                // to succeed. A cleared selection gives -1 and changes nothing.
                int selectedRow = fTable.getSelectedRow();
                if (selectedRow >= 0) {
                    parentPanel.updateConnectionStatus(false);
                    parentPanel.getTargetPanel().getTfIpAddress().setIP((String) fTable.getValueAt(selectedRow, COLUMN_IP_INDEX + 1));
                    parentPanel.getTargetPanel().getTfMaskAddress().setIP((String) fTable.getValueAt(selectedRow, COLUMN_MASK_INDEX + 1));
                }
            }
        });

        fTable.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                boolean detectEnable = false;
                // Enables the detect button only while at least one row is checked. With no rows,
                // or all rows unchecked, it is disabled. This runs on every model change,
                // including single check box edits, the bulk writes from the header box and each
                // row removal. The Boolean cast holds because addRow always inserts false.
                int rowIndexs = ((DefaultTableModel) fTable.getModel()).getRowCount();
                for (int i = 0; i < rowIndexs; ++i) {
                    if ((Boolean) fTable.getModel().getValueAt(i, INDEX_NAME)) {
                        detectEnable = true;
                    }
                }

                if (detectEnable) {
                    parentPanel.getTargetPanel().getDetectButton().setEnabled(true);
                } else {
                    parentPanel.getTargetPanel().getDetectButton().setEnabled(false);
                }

            }
        });

        JScrollPane container = new JScrollPane(fTable);
        // The scroll pane here is 38 raster units wide, against 27 in the other two layouts.
        container.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 38, RasterConstants.RASTER_SIZE * 7 + 12));
        add(container);
    }

    /**
     * Initialize components for batch download.
     */
    private void initBatchComponents() {

        // Same model rules as the network batch layout: column 0 is the only editable cell, it
        // reports Boolean, and addRow prepends the check box value.
        DefaultTableModel model = new DefaultTableModel(fColumnNameBatchDownload, 0) {

            /* (non-Javadoc)
             * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
             */
            @Override
            public boolean isCellEditable(int row, int col) {
                return col == INDEX_NAME;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return columnIndex == INDEX_NAME ? Boolean.class : Object.class;
            }

            /* (non-Javadoc)
             * @see javax.swing.table.DefaultTableModel#addRow(java.lang.Object[])
             */
            @Override
            public void addRow(Object[] rowData) {
                List<Object> row = Arrays.stream(rowData).collect(Collectors.toList());
                // For example, a seven-value row of name, IP address, mask, gateway, MAC address,
                // device type and status becomes eight values starting with false.
                row.add(INDEX_NAME, false);
                super.addRow(super.convertToVector(row.toArray()));
            }
        };

        fTable = new RasterJTable(model);

        Dimension preferedSize = new Dimension(RasterConstants.RASTER_SIZE * 25, RasterConstants.RASTER_SIZE * 7 + 12);
        fTable.setPreferredScrollableViewportSize(preferedSize);
        fTable.setFillsViewportHeight(true);
        fTable.setCellSelectionEnabled(false);
        fTable.setRowSelectionAllowed(true);
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        fTable.getTableHeader().setDefaultRenderer(new BatchHeaderCellRenderer(fTable));

        fTable.setAutoCreateRowSorter(true);
        // Same numeric address comparator as the network batch layout. IP address, mask and
        // gateway sit at view columns 2, 3 and 4 here.
        fTable.setRowSorter(new TableRowSorter<DefaultTableModel>(model) {
            @Override
            public Comparator<?> getComparator(int column) {
                // address columns are shifted by one because of the check box column
                if (column == COLUMN_IP_INDEX + 1 || column == COLUMN_MASK_INDEX + 1 || column == COLUMN_GATEWAY_INDEX + 1) {
                    return new Comparator<Object>() {

                        public int compare(Object o1, Object o2) {
                            String e1 = String.valueOf(o1);
                            String e2 = String.valueOf(o2);

                            StringTokenizer token = new StringTokenizer(e1.replaceAll(" ", ""), ".");
                            StringTokenizer token2 = new StringTokenizer(e2.replaceAll(" ", ""), ".");

                            while (token.hasMoreTokens() && token2.hasMoreTokens()) {
                                int parseInt = Integer.parseInt(token.nextToken());
                                int parseInt2 = Integer.parseInt(token2.nextToken());
                                if (parseInt > parseInt2) {
                                    return 1;
                                } else if (parseInt < parseInt2) {
                                    return -1;
                                }
                            }

                            if (token.hasMoreElements())
                                return 1;
                            else if (token2.hasMoreElements())
                                return -1;
                            else
                                return 0;
                        }
                    };
                } else {
                    return super.getComparator(column);
                }
            }
        });

        fTable.setEnabled(true);
        TableColumnModel columnModel = fTable.getColumnModel();
        // Sets widths for all eight view positions. Unlike the network batch layout, no model
        // listener here enables or disables the detect button.
        columnModel.getColumn(INDEX_NAME).setPreferredWidth(RasterConstants.RASTER_SIZE * 5);
        columnModel.getColumn(INDEX_IP).setPreferredWidth(RasterConstants.RASTER_SIZE * 5);
        columnModel.getColumn(INDEX_MASK).setPreferredWidth(RasterConstants.RASTER_SIZE * 13);
        columnModel.getColumn(INDEX_GATE).setPreferredWidth(RasterConstants.RASTER_SIZE * 14);
        columnModel.getColumn(INDEX_MAC).setPreferredWidth(RasterConstants.RASTER_SIZE * 13);
        columnModel.getColumn(INDEX_DEVICETYPE).setPreferredWidth(RasterConstants.RASTER_SIZE * 19);
        columnModel.getColumn(INDEX_STATUS).setPreferredWidth(RasterConstants.RASTER_SIZE * 11);
        columnModel.getColumn(INDEX_DIAGRAM_NAME).setPreferredWidth(RasterConstants.RASTER_SIZE * 8);

        fTable.getTableHeader().setReorderingAllowed(false);

        fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }

                // Same as the network batch listener: it takes the selected view row and reads the
                // shifted address columns 2 and 3.
                int selectedRow = fTable.getSelectedRow();
                if (selectedRow >= 0) {
                    parentPanel.updateConnectionStatus(false);
                    parentPanel.getTargetPanel().getTfIpAddress().setIP((String) fTable.getValueAt(selectedRow, COLUMN_IP_INDEX + 1));
                    parentPanel.getTargetPanel().getTfMaskAddress().setIP((String) fTable.getValueAt(selectedRow, COLUMN_MASK_INDEX + 1));
                }
            }
        });

        JScrollPane container = new JScrollPane(fTable);
        container.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 27, RasterConstants.RASTER_SIZE * 7 + 12));
        add(container);
    }

    /**
     * Initialize components
     */
    private void initComponents() {

        // Seven headers with no check box column, so the address columns stay at their unshifted
        // positions 1 to 3.
        String[] fColumnName = new String[]{
                /* device table column names */
                Language.getString("ethernet.tcpSettingPanel.columnName", "Name"), /* Name */
                Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"), /* IP Address */
                Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"), /* Subnet Mask */
                Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"), /* Gateway */
                Language.getString("ethernet.tcpSettingPanel.columnMac", "Mac Addr"), /* Mac Address */
                Language.getString("ethernet.tcpSettingPanel.columnDeviceType", "Device Type"), /* Device Type */
                Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status"), /* Status */
        };

        // No cell is editable and addRow is not overridden, so rows are stored exactly as passed,
        // seven values each.
        DefaultTableModel model = new DefaultTableModel(fColumnName, 0) {
            /* (non-Javadoc)
             * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
             */
            @Override
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };

        fTable = new RasterJTable(model);

        Dimension preferedSize = new Dimension(RasterConstants.RASTER_SIZE * 25, RasterConstants.RASTER_SIZE * 7 + 12);
        fTable.setPreferredScrollableViewportSize(preferedSize);
        fTable.setFillsViewportHeight(true);
        fTable.setCellSelectionEnabled(false);
        fTable.setRowSelectionAllowed(true);
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fTable.setEnabled(true);
        TableColumnModel columnModel = fTable.getColumnModel();
        // The INDEX and COLUMN constants are mixed here, but together they cover view positions 0
        // to 6, one per header.
        columnModel.getColumn(INDEX_NAME).setPreferredWidth(RasterConstants.RASTER_SIZE * 5);
        columnModel.getColumn(COLUMN_IP_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 13);
        columnModel.getColumn(COLUMN_MASK_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 14);
        columnModel.getColumn(COLUMN_GATEWAY_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 13);
        columnModel.getColumn(INDEX_MAC).setPreferredWidth(RasterConstants.RASTER_SIZE * 19);
        columnModel.getColumn(INDEX_DEVICETYPE).setPreferredWidth(RasterConstants.RASTER_SIZE * 11);
        columnModel.getColumn(INDEX_STATUS).setPreferredWidth(RasterConstants.RASTER_SIZE * 8);

        fTable.getTableHeader().setReorderingAllowed(false);

        fTable.setAutoCreateRowSorter(true);

        // Plain header renderer: sort icons, no check box.
        fTable.getTableHeader().setDefaultRenderer(new HeaderTableCellRenderer(fTable));

        // Same numeric comparator, applied to columns 1, 2 and 3 because this layout has no check
        // box column.
        fTable.setRowSorter(new TableRowSorter<DefaultTableModel>(model) {
            @Override
            public Comparator<?> getComparator(int column) {
                if (column == COLUMN_IP_INDEX || column == COLUMN_MASK_INDEX || column == COLUMN_GATEWAY_INDEX) {
                    return new Comparator<Object>() {

                        @Override
                        public int compare(Object o1, Object o2) {
                            String e1 = String.valueOf(o1);
                            String e2 = String.valueOf(o2);

                            StringTokenizer token = new StringTokenizer(e1.replaceAll(" ", ""), ".");
                            StringTokenizer token2 = new StringTokenizer(e2.replaceAll(" ", ""), ".");

                            while (token.hasMoreTokens() && token2.hasMoreTokens()) {
                                int parseInt = Integer.parseInt(token.nextToken());
                                int parseInt2 = Integer.parseInt(token2.nextToken());
                                if (parseInt > parseInt2) {
                                    return 1;
                                } else if (parseInt < parseInt2) {
                                    return -1;
                                }
                            }

                            if (token.hasMoreElements())
                                return 1;
                            else if (token2.hasMoreElements())
                                return -1;
                            else
                                return 0;
                        }
                    };
                } else {
                    return super.getComparator(column);
                }
            }
        });

        fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }

                // Reads the IP address from column 1 and the mask from column 2 of the selected
                // view row.
                int selectedRow = fTable.getSelectedRow();
                if (selectedRow >= 0) {
                    parentPanel.updateConnectionStatus(false);
                    parentPanel.getTargetPanel().getTfIpAddress().setIP((String) fTable.getValueAt(selectedRow, COLUMN_IP_INDEX));
                    parentPanel.getTargetPanel().getTfMaskAddress().setIP((String) fTable.getValueAt(selectedRow, COLUMN_MASK_INDEX));
                }
            }
        });

        JScrollPane container = new JScrollPane(fTable);
        container.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 27, RasterConstants.RASTER_SIZE * 7 + 12));
        add(container);
    }

    /**
     * Button that starts the scan.
     */
    private JButton scanBtn;

    /**
     * Detect all devices.
     */
    void detectAllDevices(JButton scanBtn) {
        // The button is kept so setScanBtnActive can swap its icon, including from the scan thread
        // when a scan ends.
        this.scanBtn = scanBtn;

        // A click while a scan is running does nothing. The flag returns to true only on the scan
        // thread, after scan returns or throws.
        if (isScanBtnActive) {
            // The icon switches to the loading animation, and old rows are removed before the new
            // scan thread starts.
            setScanBtnActive(false);

            clearTableDatas();

            detectDevicesV8WithoutBar();
        }
    }

    /**
     * Whether the scan button can start a new scan.
     */
    private boolean isScanBtnActive = true;

    /**
     * Requires scanBtn to be set, which detectAllDevices does before its first call. True shows
     * the refresh icon and false the loading animation; the flag changes after the icon.
     */
    private void setScanBtnActive(boolean active) {
        if (active) {
            scanBtn.setIcon(ImageScaleUtil.getInstance().getScaleIcon("EthRefresh.png",
                    ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
        } else {
            scanBtn.setIcon(ImageScaleUtil.getInstance().getScaleIcon("loading.gif",
                    ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));

        }
        isScanBtnActive = active;
    }

    /**
     * @see AccessibleDeviceTablePanel#detectDevicesV8()
     */
    private void detectDevicesV8WithoutBar() {
        // Each scan runs on a new thread, and the table is handed to the scanner. The finally
        // block restores the button whether scan returns or throws. Nothing keeps a reference to
        // the FutureTask, so the returned list and any exception stay inside it.
        Callable<Object> callable = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                final List<DeviceInfo> list_devicesV8;
                try {
                    list_devicesV8 = DeviceScannerManager.getInstance().scan(fTable);
                } finally {
                    setScanBtnActive(true);
                }

                return list_devicesV8;
            }
        };
        new Thread(new FutureTask<Object>(callable)).start();
    }

    /**
     * Detect all V8 devices while showing a progress bar.
     * Not used; scanning is done by {@link #detectDevicesV8WithoutBar()}.
     */
    private void detectDevicesV8() {
        // Scans through the no-argument scan and disposes the bar once the scan returns. If scan
        // throws, the dispose call is not reached.
        final LogoProgressBar bar = new LogoProgressBar(this, true,
                Language.getString("wizard.update.internetUpdatePropertiesPanel.connecting", "Connecting"));
        Callable<Object> callable = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                final List<DeviceInfo> list_devicesV8 = DeviceScannerManager.getInstance().scan();
                bar.dispose();
                return list_devicesV8;
            }
        };
        bar.display(callable);
    }

    /**
     * SINGLE_TO_MULTI drops the check box and copies view columns 1 to 5. Every other type,
     * MULTI_TO_MULTI included, copies view columns 0 to 4. The array allocated first is always
     * replaced by the switch result. Rows come out in the current sorted view order.
     */
    Object[][] getTableDatas() {
        int dataCount = fTable.getRowCount();
        Object[][] datas = new Object[dataCount][5];
        switch (downloadTransferType) {
            case SINGLE_TO_MULTI:
                datas = handlingSingleToMultiDatas();
                break;
            default:
                datas = handlingSingleDatas();
                break;
        }

        return datas;
    }

    /**
     * Goes through the model's addRow, so in the check-box layouts the overridden addRow prepends
     * false. In those layouts rowdata must leave out the check box value.
     */
    void addRowData(Object[] rowdata) {
        ((DefaultTableModel) fTable.getModel()).addRow(rowdata);
    }

    /**
     * The selection is cleared first, so the selection listeners see no selected row and leave the
     * target fields alone. Rows are then removed one at a time from index 0 until the view is
     * empty, and each removal fires its own model event.
     */
    void clearTableDatas() {
        fTable.clearSelection();

        while (fTable.getRowCount() > 0) {
            ((DefaultTableModel) fTable.getModel()).removeRow(0);
        }
    }

    /**
     * Clear the table selection.
     */
    void clearTableSelection() {
        fTable.clearSelection();
    }

    /**
     * Get the select row datas.
     */
    public Object[][] getSelectRows() {
        // Copies the first five view columns of each selected row. With single selection this
        // gives zero or one row, and an empty selection gives an empty array. In the check-box
        // layouts column 0 is the check box value.
        int[] rowIndexs = fTable.getSelectedRows();
        Object[][] datas = new Object[rowIndexs.length][5];

        for (int i = 0; i < rowIndexs.length; i++) {
            for (int j = 0; j < 5; j++) {
                datas[i][j] = fTable.getValueAt(rowIndexs[i], j);
            }
        }

        return datas;
    }


    /**
     * Header renderer with a check box in the first column that checks or unchecks all rows.
     */
    public class BatchHeaderCellRenderer implements TableCellRenderer {
        /**
         * The model and header are captured from the table at construction. selectBox is the
         * single check box returned as column 0's header component on every paint, so its checked
         * state persists between paints.
         */
        TableModel tableModel;
        JTableHeader tableHeader;
        final JCheckBox selectBox;

        BatchHeaderCellRenderer(JTable table) {
            tableModel = table.getModel();
            tableHeader = table.getTableHeader();
            // The label comes from column 0's name, which is the empty header in both check-box
            // layouts.
            selectBox = new JCheckBox(tableModel.getColumnName(0));
            selectBox.setSelected(false);
            // A header click is handled later on the event dispatch thread. Only column 0 acts:
            // the click flips the header box and writes that value into every row, and each write
            // fires a model event that other listeners see.
            tableHeader.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() > 0) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // columnAtPoint returns a view column. With reordering disabled,
                                // view column 0 is always the check box column.
                                int selectColumn = tableHeader.columnAtPoint(e.getPoint());

                                if (selectColumn == 0) {
                                    boolean value = !selectBox.isSelected();
                                    selectBox.setSelected(value);
                                    for (int i = 0; i < tableModel.getRowCount(); i++) {
                                        tableModel.setValueAt(value, i, 0);
                                    }
                                    tableHeader.repaint();
                                }
                            }
                        });
                    }

                }
            });

            // New rows arrive unchecked from addRow, so any insert resets the header box to
            // unchecked.
            table.getModel().addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    int type = e.getType();
                    if (type == TableModelEvent.INSERT) {
                        selectBox.setSelected(false);
                        tableHeader.repaint();
                    }
                }
            });

            // After a click in column 0 of the table body, the header box is recomputed on a later
            // event: it is checked only if every row's value is true. With zero rows the loop is
            // skipped and the box becomes checked.
            table.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() > 0) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                int selectColumn = table.columnAtPoint(e.getPoint());
                                if (selectColumn == 0) {
                                    boolean allChecked = true;
                                    for (int i = 0; i < tableModel.getRowCount(); i++) {
                                        // Converting the value to text and parsing it makes a null
                                        // or non-Boolean cell count as unchecked instead of
                                        // throwing.
                                        boolean isChecked = Boolean.parseBoolean(tableModel.getValueAt(i, selectColumn) + "");
                                        if (!isChecked) {
                                            allChecked = false;
                                            break;
                                        }
                                    }
                                    selectBox.setSelected(allChecked);
                                    tableHeader.repaint();
                                }
                            }
                        });
                    }
                }
            });


        }

        /**
         * Column 0 returns the shared check box, and every other column gets a new label on each
         * call. The value is cast to String, so column names must be Strings. The sort icon is set
         * only on the label, so the check box column never shows one.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            Icon sortIcon = null;
            final String valueStr = (String) value;
            final JLabel label = new JLabel(valueStr);

            JComponent component = column == 0 ? selectBox : label;

            // The icon is picked by this column's sort order from the look-and-feel's ascending,
            // descending or natural sort icons. A null order leaves the label without an icon.
            if ((table != null) && (table.getRowSorter() != null)) {
                SortOrder sortOrder = this.getColumnSortOrder(table, column);
                if (sortOrder != null) {
                    switch (sortOrder) {
                        case ASCENDING:
                            sortIcon = DefaultLookup.getIcon(component, ui, "Table.ascendingSortIcon");
                            break;
                        case DESCENDING:
                            sortIcon = DefaultLookup.getIcon(component, ui, "Table.descendingSortIcon");
                            break;
                        case UNSORTED:
                            sortIcon = DefaultLookup.getIcon(component, ui, "Table.naturalSortIcon");
                            break;
                        default:
                            break;
                    }
                }
                label.setIcon(sortIcon);
            }
            label.setHorizontalAlignment(SwingConstants.CENTER);
            selectBox.setHorizontalAlignment(SwingConstants.CENTER);
            // Colours and font are copied from the header so the check box and the labels match
            // it.
            component.setForeground(tableHeader.getForeground());
            component.setBackground(tableHeader.getBackground());
            component.setFont(tableHeader.getFont());

            return component;
        }

        /**
         * Only the first sort key is checked, so only the primary sort column reports an order.
         * Any other column, or an empty key list, gives null and no icon. The view column is
         * converted to a model column before it is compared with the key.
         */
        private SortOrder getColumnSortOrder(JTable table, int column) {
            SortOrder rv = null;
            if ((table == null) || (table.getRowSorter() == null)) {
                return rv;
            }
            List<? extends RowSorter.SortKey> sortKeys = table.getRowSorter().getSortKeys();
            if ((sortKeys.size() > 0) && (sortKeys.get(0).getColumn() == table.convertColumnIndexToModel(column))) {
                rv = sortKeys.get(0).getSortOrder();
            }
            return rv;
        }
    }

    /**
     * Collects the rows whose check box is true and copies view columns 1 to 5, so each result
     * holds five values without the check box. This requires a check-box layout: in the plain
     * layout column 0 holds a name, and the Boolean cast throws ClassCastException.
     */
    public Object[][] getCheckedRows() {
        int rowIndexs = ((DefaultTableModel) fTable.getModel()).getRowCount();

        List<List<Object>> rows = new ArrayList<>();

        for (int i = 0; i < rowIndexs; ++i) {
            if ((Boolean) fTable.getValueAt(i, INDEX_NAME)) {
                List<Object> row = new ArrayList<>();
                for (int j = 1; j < 6; j++) {
                    row.add(fTable.getValueAt(i, j));
                }
                rows.add(row);
            }
        }

        // Each inner list becomes an Object array of five values. With no checked rows the result
        // has length zero.
        return rows.stream().map(List::toArray).toArray(Object[][]::new);
    }

    /**
     * Gives callers direct access to the table, and through it to the model and the sorter.
     */
    public RasterJTable getfTable() {
        return fTable;
    }

    /**
     * For example, a view row that starts with false, name, IP address, mask, gateway becomes
     * name, IP address, mask, gateway and the value in view column 5. Later columns are not
     * copied.
     */
    private Object[][] handlingSingleToMultiDatas() {
        int dataCount = fTable.getRowCount();

        Object[][] datas = new Object[dataCount][5];

        for (int i = 0; i < dataCount; i++) {
            for (int j = 1; j < 6; j++) {
                datas[i][j - 1] = fTable.getValueAt(i, j);
            }
        }
        return datas;
    }

    /**
     * Copies view columns 0 to 4 of every row, in the current view order.
     */
    private Object[][] handlingSingleDatas() {
        int dataCount = fTable.getRowCount();
        Object[][] datas = new Object[dataCount][5];
        for (int i = 0; i < dataCount; i++) {
            for (int j = 0; j < 5; j++) {
                datas[i][j] = fTable.getValueAt(i, j);
            }
        }
        return datas;
    }

    public DownloadTransferType getDownloadTransferType() {
        return downloadTransferType;
    }

    /**
     * HeaderTableCellRenderer.
     *
     */
    private class HeaderTableCellRenderer implements TableCellRenderer {

        /**
         * Only the header is kept; it supplies the colours and font for each rendered label.
         */
        JTableHeader tableHeader;

        HeaderTableCellRenderer(JTable table) {
            tableHeader = table.getTableHeader();

        }

        /**
         * Same rendering as the batch renderer without the check box: always a new centred label,
         * with a sort icon only on the primary sort column.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            Icon sortIcon = null;
            final String valueStr = (String) value;
            final JLabel label = new JLabel(valueStr);

            JComponent component = label;

            if ((table != null) && (table.getRowSorter() != null)) {
                SortOrder sortOrder = this.getColumnSortOrder(table, column);
                if (sortOrder != null) {
                    switch (sortOrder) {
                        case ASCENDING:
                            sortIcon = DefaultLookup.getIcon(component, ui, "Table.ascendingSortIcon");
                            break;
                        case DESCENDING:
                            sortIcon = DefaultLookup.getIcon(component, ui, "Table.descendingSortIcon");
                            break;
                        case UNSORTED:
                            sortIcon = DefaultLookup.getIcon(component, ui, "Table.naturalSortIcon");
                            break;
                        default:
                            break;
                    }
                }
                label.setIcon(sortIcon);
            }
            label.setHorizontalAlignment(SwingConstants.CENTER);
            component.setForeground(tableHeader.getForeground());
            component.setBackground(tableHeader.getBackground());
            component.setFont(tableHeader.getFont());

            return component;
        }

        /**
         * Same first-key lookup as in BatchHeaderCellRenderer, converting the view column to a
         * model column before comparing.
         */
        private SortOrder getColumnSortOrder(JTable table, int column) {
            SortOrder rv = null;
            if ((table == null) || (table.getRowSorter() == null)) {
                return rv;
            }
            List<? extends RowSorter.SortKey> sortKeys = table.getRowSorter().getSortKeys();
            if ((sortKeys.size() > 0) && (sortKeys.get(0).getColumn() == table.convertColumnIndexToModel(column))) {
                rv = sortKeys.get(0).getSortOrder();
            }
            return rv;
        }
    }

}
