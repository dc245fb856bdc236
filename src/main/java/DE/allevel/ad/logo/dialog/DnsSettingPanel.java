/*
 * Shows an editable table of named DNS server entries (name, address, port, status) with a detect
 * button and a copy-to-SD-card check box, and persists them. loadFieldContents fills the table
 * from the XML properties, adds one blank row for new input while there is room, and restores the
 * stored selection. checkFieldContents requires every non-empty port to parse as an integer.
 * storeFieldContents writes the rows that have an address back and records the selected row's
 * address and port as the current DNS properties. Loading and checking both commit any open cell
 * edit first, so the model holds the latest typed text.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.dialog.comp.IndexedJTablePanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.LogoXMLProperties;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class DnsSettingPanel extends DataInputPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Column indexes of the table, in the order of the column names built in initComponents.
     */
    public static final int INDEX_NAME        = 0;
    public static final int INDEX_DNS_ADDRESS = 1;
    public static final int INDEX_PORT        = 2;
    public static final int INDEX_STATUS      = 3;

    private JButton fDetectButton;
    private RasterJTable fTable;
    private IndexedJTablePanel fTablePanel;
    private JCheckBox fCopyToSDCard;
    /**
     * Row capacity given to the table panel; loadFieldContents appends the blank entry row only
     * while the table has fewer rows than this.
     */
    private static final int LOGO_DNS_SETTING_NUMBER = 50;

    // Table with 4 columns
    // [Name] [DNS Address] [Port] [State]
    // a detect button

    public static class DNSConfig {
        /**
         * One DNS entry, with all three values kept as text; the no-argument constructor leaves
         * them null.
         */
        public String name = null;
        public String dnsAddress = null;
        public String port = null;

        public DNSConfig() {
        };

        public DNSConfig(String name, String dnsAddress, String port) {
            this.name = name;
            this.dnsAddress = dnsAddress;
            this.port = port;
        }
    }

    /** constructor */
    public DnsSettingPanel() {
        initComponents();
    }

    /**
     * Builds the four-column model with no rows, wraps it in the indexed table panel, and stacks
     * the table, the detect button and the SD card check box in one GridBag column.
     */
    private void initComponents() {

        String[] fColumnName = new String[] {
            Language.getString("ethernet.tcpSettingPanel.columnName", "Name"),
            Language.getString("tool.confirmIPPanel.dynAddress", "DNS Address"),
            Language.getString("tool.confirmIPPanel.dynPort", "Port"),
            Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status")};
        DefaultTableModel model = new DefaultTableModel(fColumnName, 0);

        fTable = new RasterJTable(model);
        fTablePanel = new IndexedJTablePanel(fTable,
            LOGO_DNS_SETTING_NUMBER);
        fTablePanel.setRowHeight(23);

        fTable.setCellSelectionEnabled(false);
        fTable.setRowSelectionAllowed(true);
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        TableColumnModel columnModel = fTable.getColumnModel();
        columnModel.getColumn(INDEX_NAME).setPreferredWidth(50);
        columnModel.getColumn(INDEX_DNS_ADDRESS).setPreferredWidth(140);
        columnModel.getColumn(INDEX_PORT).setPreferredWidth(25);
        columnModel.getColumn(INDEX_STATUS).setPreferredWidth(15);

        // add a cell editor to the table
        DefaultCellEditor cellEditor = new DefaultCellEditor(
            new IPAddressJTextField());
        cellEditor.setClickCountToStart(2);

        // the status column is read-only
        DefaultCellEditor statusEditor = new DefaultCellEditor(
            new JTextField()) {
                private static final long serialVersionUID = 1L;

                // Refuses every edit event, so status cells change only from code such as
                // detectAllAddress.
                @Override
                public boolean isCellEditable(EventObject anEvent) {
                    return false;
                };
            };
        columnModel.getColumn(INDEX_STATUS).setCellEditor(statusEditor);

        // add a detect button
        fDetectButton = new JButton(Language.getString(
            "dialog.options.connectionTab.detectButton", "Detect"));
        fDetectButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                detectAllAddress();
            }
        });

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = 0;
        this.add(fTablePanel, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        this.add(fDetectButton, gbc);
        gbc.gridx = 0;
        gbc.gridy = 2;
        this.add(getCopyToSDCardChx(), gbc);
    }

    /**
     * Returns without change unless a row inside the table is selected.
     */
    private void detectAllAddress() {
        int selectedRow = fTable.getSelectedRow();
        if (selectedRow < 0 || selectedRow >= fTable.getRowCount())
            return;

        DNSConfig dnsConfig = getSelectedDNSConfig();

        DataTransfer dt = null;
        try {
            // no connection test is performed; the status is set to "Yes"
            fTable.setValueAt(Language.getString("dialog.error.yes", "Yes"),
                fTable.getSelectedRow(), INDEX_STATUS);
        } catch (Exception e) {
            fTable.setValueAt(Language.getString("dialog.error.no", "No"),
                fTable.getSelectedRow(), INDEX_STATUS);
        } finally {
            if (dt != null) {
            	dt.closePort();
                dt = null;
            }
        }
    }

    /**
     * Rebuilds the rows from the XML store, giving each stored entry an empty status and then
     * appending one blank row while under the limit; for example, three stored entries give four
     * rows.
     */
    @Override
    public void loadFieldContents() {
        if (fTable.isEditing()) {
            fTable.getCellEditor().stopCellEditing();
        }
        fTablePanel.clearData();

        Vector<DNSConfig> dnsconfigs = LogoXMLProperties.getInstance().getDNSAddress();
        for(DNSConfig dnsConfig: dnsconfigs){
            Object[] rowData = new Object[]{dnsConfig.name,
                dnsConfig.dnsAddress, dnsConfig.port, ""};
            fTablePanel.addRowIntoJTable(-1, rowData);
        }

        if (fTable.getRowCount() < LOGO_DNS_SETTING_NUMBER)
            fTablePanel.addRowIntoJTable(-1, null);
        
        // -1 means no selection is stored. The index counts stored entries, which fill the first
        // table rows in the same order, so it maps directly to a table row.
        int selectedIndex = LogoXMLProperties.getInstance().getSelectedDNSIndex();
        if (selectedIndex != -1){
            fTable.setRowSelectionInterval(selectedIndex, selectedIndex);
        }
        // The check box defaults to unchecked when the property is absent.
        fCopyToSDCard.setSelected(LogoProperties.instance().getBooleanProperty("CopyToSDCard", false));
    }

    /**
     * Checks if the content ok and modifications are authorized. This implementation assumes, the user may change the
     * contents.
     * 
     * @return true if ok, else false
     */
    @Override
    public boolean checkFieldContents() {
        // Empty or missing ports pass; any other port must be accepted by Integer.valueOf. For
        // example, "8080" passes, but "80a" fails and shows an error that gives the row number
        // counted from 1. Checking stops at the first bad row.
        if (fTable.isEditing()) {
            fTable.getCellEditor().stopCellEditing();
        }
        for (int i = 0; i < fTable.getRowCount(); i++) {
            Object port = fTable.getValueAt(i, INDEX_PORT);
            if (port != null && !port.equals("")) {
                try {
                	Integer.valueOf(port.toString());
                } catch (Exception e) {
                    Object[] info = new Object[] {
                        Language.getString("tool.confirmIPPanel.dynPort",
                            "Port"), Integer.valueOf(i + 1) };
                    new LogoError(null,
                        "tool.confirmIPPanel.illegalPort",
                        "The port in line " + (i + 1) + " is no a number.",
                        info, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void storeFieldContents() {
        // Collects the rows that have an address, in table order. Rows with an empty address are
        // skipped, so selectedIndex is a position in the stored list, not a table row: for
        // example, table rows 0 and 2 filled, row 1 blank and row 2 selected give index 1.
        int selectedRow = fTable.getSelectedRow();
        Vector<DNSConfig> model = new Vector<DNSConfig>();
        // Position of the selected row within the stored list, or -1 if it is not stored.
        int selectedIndex = -1;
        for (int i = 0; i < fTable.getRowCount(); i++) {
            Object name = fTable.getValueAt(i, INDEX_NAME);
            Object dns = fTable.getValueAt(i, INDEX_DNS_ADDRESS);
            Object port = fTable.getValueAt(i, INDEX_PORT);

            //Do not store empty value to XML.
            if (dns == null || dns.equals("")) {
                continue;
            }
                
            model.add(new DNSConfig(name == null ? "" : name.toString(), 
                dns == null ? "" : dns.toString(), port == null ? "" : port.toString()));
            // if this is the selected Dns Address
            if (i == selectedRow) {
                selectedIndex = model.size() - 1;
            	// The selected entry also becomes the DNSAddress and DNSPort properties; selecting
            	// a blank row changes neither.
            	LogoProperties.instance().setProperty("DNSAddress", dns.toString());
            	LogoProperties.instance().setProperty("DNSPort", port == null ? "" : port.toString());
            }
        }
        
        // When no row has an address, the XML store is left unchanged rather than cleared.
        if(model.size() > 0){
            LogoXMLProperties.getInstance().storeDNSAddress(model, selectedIndex);
        }

        // Saved whether or not any rows were stored.
        LogoProperties.instance().setBooleanProperty("CopyToSDCard", fCopyToSDCard.isSelected());
    }

    /**
     * Returns the selected row's values as text, with a null name or port turned into an empty
     * string. A row without an address yields an entry whose fields are all null.
     */
    public DNSConfig getSelectedDNSConfig() {
        DNSConfig ret = new DNSConfig();
        int selectedRow = fTable.getSelectedRow();

        Object name = fTable.getValueAt(selectedRow, INDEX_NAME);
        Object dnsAddress = fTable.getValueAt(selectedRow, INDEX_DNS_ADDRESS);
        Object port = fTable.getValueAt(selectedRow, INDEX_PORT);

        if (dnsAddress != null) {
            ret = new DNSConfig(name == null ? "" : name.toString(), 
                dnsAddress == null ? "" : dnsAddress.toString(), 
                    port == null ? "" : port.toString());
        }
        return ret;
    }

    /**
     * Created on first use so that initComponents and loadFieldContents share one instance.
     */
    public JCheckBox getCopyToSDCardChx() {
        if (fCopyToSDCard == null) {
            fCopyToSDCard = new JCheckBox(Language.getString(
                "dialog.confirmIPPanel.copyToSDCard", "Copy to SD card"));
        }
        return fCopyToSDCard;
    }

    public void setTablePanelSize(Dimension size) {
        fTablePanel.setPreferredSize(size);
    }
}
