/*
 * Builds a read-only, single-selection table of the network blocks in the diagram that was active
 * when the panel was created, with one row for each distinct pair of IP address and device type.
 * Blocks sharing a pair are merged into one row, and their names are joined in the first column.
 * The chosen address is copied into selectedIPAddress either when storeFieldContents runs or on a
 * double-click, which also presses the OK button if there is one. getSelectDeviceType reads the
 * current selection directly instead of a stored value.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the IP addresses and device types of the network blocks in the active
 * diagram, so that one of them can be selected.
 */
public class IpAddressListPanel extends DataInputPanel {

    private static final long serialVersionUID = 1L;
    private JTable fTable;
    /**
     * Resolved once, when the instance is created, from the model of the active top-level view, so
     * the table shows that diagram even if another view becomes active later.
     */
    private LogoDrawing fLogoDrawing = (LogoDrawing) Application.getInstance().getActiveMDIManager()
            .getActiveTopLevelView().getModel();
    /**
     * Stays null until a row is read from the table; getSelectedIPAddress turns null into an empty
     * string.
     */
    private String selectedIPAddress;

    public IpAddressListPanel() {
        initComponents();
    }

    private void initComponents() {

        JPanel pane = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(pane);

        setLayout(new BorderLayout());
        add(scrollPane);

        JScrollPane tablePanel = new JScrollPane(getTable());
        pane.add(tablePanel, BorderLayout.CENTER);

    }

    /**
     * Builds the table lazily on the first call and reuses it afterwards, so the block list is
     * read only once for each panel.
     */
    private JTable getTable() {
        if (fTable == null) {
            // The column order fixes the indexes used later: 0 holds block names, 1 the address, 2
            // the device type.
            String[] fColumnName = { Language.getString("global.blockname", "Block name"),
                    Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"),
                    Language.getString("dialog.options.connectionTab.addressBook.type", "Device Type") };
            DefaultTableModel model = new DefaultTableModel(fColumnName, 0);
            Vector<Block> bList = fLogoDrawing.getWiringDiagram().getBlocks();
            // key is "address+type", value is the comma separated list of block names
            Map<String, String> dataMap = new HashMap<String, String>();
            String delima = "+";
            // Blocks whose parameter is not a NetworkParameter, and network blocks with an empty
            // address, produce no row.
            for (Block b : bList) {
                String address = "";
                String blockname = b.getNumberPrefix() + b.getNumber();
                String type = "";
                if (b.getParameter() instanceof NetworkParameter) {
                    NetworkParameter nParameter = (NetworkParameter) b.getParameter();
                    address = (nParameter == null ? "" : nParameter.getIPAddress());
                    type = Global.getDeviceName(nParameter.getDeviceType());
                    String key = address + delima + type;
                    if (!"".equals(address)) {
                        // Groups by address and type: if B1 and B3 have the same address and type,
                        // the row shows "B1, B3". The same address with a different type gives a
                        // separate row.
                        if (dataMap.containsKey(key)) {
                            dataMap.put(key, dataMap.get(key) + ", " + blockname);
                        } else {
                            dataMap.put(key, blockname);
                        }
                    }
                }
            }
            int i = 0;
            // HashMap iteration order is unspecified, so rows do not follow the block order of the
            // diagram.
            for (Entry<String, String> entry : dataMap.entrySet()) {
                String key = entry.getKey();
                // The key is split at the first "+", so the text before it becomes the address and
                // the text after it becomes the type.
                int delimaIndex = key.indexOf(delima);
                String address = key.substring(0, delimaIndex);
                String type = key.substring(delimaIndex + 1);
                String nblist = entry.getValue();
                // i always equals the current row count, so each insert appends at the end.
                model.insertRow(i, new Object[] { nblist, address, type });
                i++;
            }

            fTable = new JTable(model) {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean isCellEditable(int row, int column) {
                    return false;
                }
            };

            fTable.setColumnSelectionAllowed(false);
            fTable.setRowHeight(RasterConstants.TABLE_HEIGHT);
            fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            fTable.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(MouseEvent e) {
                    // Reacts to the second press of a double-click; if there is no OK button,
                    // nothing is selected or confirmed.
                    if (e.getClickCount() == 2 && null != getOkButton()) {
                        setCurrentIpAddress();
                        getOkButton().doClick();// 主动点击OK按钮
                    }
                }
            });
        }
        return fTable;
    }

    @Override
    public void storeFieldContents() {
        setCurrentIpAddress();
    }

    private void setCurrentIpAddress() {
        int selectedRow = getTable().getSelectedRow();
        // With no selection (getSelectedRow returns -1), the earlier stored address is kept
        // unchanged.
        if (selectedRow >= 0 && selectedRow < getTable().getModel().getRowCount()) {
            selectedIPAddress = (String) getTable().getModel().getValueAt(selectedRow, 1);
        }
    }

    public String getSelectedIPAddress() {
        if (selectedIPAddress == null) {
            selectedIPAddress = "";
        }
        return selectedIPAddress;
    }

    public String getSelectDeviceType() {
        int selectedRow = getTable().getSelectedRow();
        if (selectedRow >= 0 && selectedRow < getTable().getModel().getRowCount()) {
            return (String) getTable().getModel().getValueAt(selectedRow, 2);
        }
        return "";
    }
}
