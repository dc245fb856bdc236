/*
 * Shows a table of up to 50 named IP configurations (name, IP address, subnet mask, gateway, MAC,
 * status) with a Detect button and a copy-to-SD-card checkbox. loadFieldContents fills the table
 * from LogoXMLProperties and LogoProperties, checkFieldContents validates the address columns, and
 * storeFieldContents writes the rows with an IP and the selection back. Detect opens a socket
 * transfer to the selected row's address and records in the status column whether that worked.
 * convertIP normalises cell values, which arrive as spaced, dot-separated text, before they are
 * checked, stored or used for a connection.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.dialog.comp.IndexedJTablePanel;
import DE.allevel.ad.logo.dialog.comp.SubnetMaskJTextField;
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
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

/**
 * GUI panel to display the current IP address and enter a new IP address.
 */
public class TCPSettingPanel extends DataInputPanel
{

    private static final long serialVersionUID = 1L;

    /**
     * Column indices of the table; they must follow the order of the header names built in
     * initComponents.
     */
    public static final int INDEX_NAME = 0;

    public static final int INDEX_IP = 1;

    public static final int INDEX_MASK = 2;

    public static final int INDEX_GATE = 3;

    public static final int INDEX_MAC = 4;

    public static final int INDEX_STATUS = 5;

    private JButton fDetectButton;

    private RasterJTable fTable;

    private IndexedJTablePanel fTablePanel;

    private JCheckBox fCopyToSDCard;

    /**
     * Row limit handed to IndexedJTablePanel; loadFieldContents also adds its trailing blank row
     * only while the table holds fewer rows than this.
     */
    private static final int LOGO_IP_SETTING_NUMBER = 50;

    /**
     * Plain holder for one row's values, as read from LogoXMLProperties and as handed back to it;
     * all fields are strings and nothing is validated here.
     */
    public static class IPConfig
    {
        public String name;

        public String ip;

        public String mask;

        public String gateway;

        public String macaddr;

        public IPConfig()
        {
        }

        public IPConfig(String name, String ip, String mask, String gateway, String mac)
        {
            this.name = name;
            this.ip = ip;
            this.mask = mask;
            this.gateway = gateway;
            this.macaddr = mac;
        }
    }

    public TCPSettingPanel()
    {
        initComponents();
    }

    private void initComponents()
    {
        // The header order here fixes the column positions used by the INDEX_ constants and by the
        // width and editor settings below.
        String[] fColumnName = new String[]
        {Language.getString("ethernet.tcpSettingPanel.columnName", "Name"),//$NON-NLS-1$
                Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"),//$NON-NLS-1$
                Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"),//$NON-NLS-1$
                Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"),//$NON-NLS-1$
                Language.getString("ethernet.tcpSettingPanel.columnMac", "Mac Addr"),//$NON-NLS-1$
                Language.getString("ethernet.tcpSettingPanel.columnStatus", "Status")};//$NON-NLS-1$

        DefaultTableModel model = new DefaultTableModel(fColumnName, 0);

        fTable = new RasterJTable(model);
        fTablePanel = new IndexedJTablePanel(fTable, LOGO_IP_SETTING_NUMBER);

        TableColumnModel columnModel;

        fTablePanel.setRowHeight(RasterConstants.TABLE_HEIGHT);
        // Whole rows are selected, one at a time, because the selected row is what Detect tests
        // and what storeFieldContents records as the active address.
        fTable.setCellSelectionEnabled(false);
        fTable.setRowSelectionAllowed(true);
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        columnModel = fTable.getColumnModel();

        // Widths are multiples of the raster size: 2 for the name, 3 for each address and the MAC
        // column, 1 for status.
        columnModel.getColumn(0).setPreferredWidth(RasterConstants.RASTER_SIZE * 2);
        columnModel.getColumn(1).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
        columnModel.getColumn(2).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
        columnModel.getColumn(3).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
        columnModel.getColumn(4).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
        columnModel.getColumn(5).setPreferredWidth(RasterConstants.RASTER_SIZE * 1);

        // One editor instance serves both the IP and the gateway columns; editing starts only on a
        // double click.
        DefaultCellEditor editor = new DefaultCellEditor(new IPAddressJTextField());
        editor.setClickCountToStart(2);
        columnModel.getColumn(1).setCellEditor(editor);
        columnModel.getColumn(3).setCellEditor(editor);
        SubnetMaskJTextField maskField = new SubnetMaskJTextField();
        // Lets the mask field accept 255 as its first segment, as in 255.255.255.0.
        maskField.setMaxFirstSegmentValue(255);
        editor = new DefaultCellEditor(maskField) ;
        editor.setClickCountToStart(2);
        columnModel.getColumn(2).setCellEditor(editor);
        // The status column gets an editor that refuses every edit, so its text is set only by
        // detectAllAddress.
        editor = new DefaultCellEditor(new JTextField())
        {
            public boolean isCellEditable(EventObject anEvent)
            {
                return false;
            }
        };
        columnModel.getColumn(5).setCellEditor(editor);

        fDetectButton = new JButton(Language.getString("dialog.options.connectionTab.detectButton", "Detect"));
        fDetectButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                TCPSettingPanel.this.detectAllAddress();
            }
        });

        // The table takes all extra space through weights of 1.0; the button and checkbox below
        // keep their preferred height.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;

        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(fTablePanel, gbc);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        add(fDetectButton, gbc);
        gbc.gridx = 0;
        gbc.gridy = 2;
        add(getCopyToSDCardChx(), gbc);
    }

    /**
     * Returns without action unless a valid row is selected, then tries to open a "Socket" data
     * transfer for that row's IP and mask. Success writes the localized "Yes" into the status cell
     * of the selected row, any exception writes "No". The port is closed right after opening, and
     * the finally block closes it again while dt is still set.
     */
    private void detectAllAddress()
    {
        if(fTable.getSelectedRow() < 0 || fTable.getSelectedRow() >= fTable.getRowCount())
        {
            return;
        }

        IPConfig config = getSelectedIPConfig();
        DataTransfer dt = null;
        try
        {
            String IPAddress = config.ip;
            String mask = config.mask;
            dt = DataTransferManager.getDataTransfer(IPAddress, mask, "Socket");//$NON-NLS-1$
            dt.closePort();
            fTable.setValueAt(Language.getString("dialog.error.yes", "Yes"), fTable.getSelectedRow(), INDEX_STATUS);
        }
        catch (Exception e)
        {
            fTable.setValueAt(Language.getString("dialog.error.no", "No"), fTable.getSelectedRow(), INDEX_STATUS);
        }
        finally
        {
            if(dt != null)
            {
                dt.closePort();
                dt = null;
            }
        }
    }

    /**
     * Committing a running edit first keeps the editor from writing its value into a row that
     * clearData has already removed.
     */
    public void loadFieldContents()
    {
        if(fTable.isEditing())
        {

            fTable.getCellEditor().stopCellEditing();
        }

        fTablePanel.clearData();
        Vector<IPConfig> ipconfigs = LogoXMLProperties.getInstance().getIPAddress();
        Object[] rowData;
        for (IPConfig config : ipconfigs)
        {
            // Only name, IP, mask and gateway come from the stored entry; the MAC cell starts
            // empty and the status cell is left unset.
            rowData = new Object[]
            {config.name, config.ip, config.mask, config.gateway, ""};

            fTablePanel.addRowIntoJTable(-1, rowData);
        }

        // Adds one empty row to type a new entry into, as long as the 50-row limit leaves room.
        if (fTable.getRowCount() < LOGO_IP_SETTING_NUMBER)
        {
            fTablePanel.addRowIntoJTable(-1, null);
        }

        // -1 means no stored selection; otherwise the stored index is taken as a table row and
        // selected directly.
        int selectedIndex = LogoXMLProperties.getInstance().getSelectedIPIndex();
        if(selectedIndex != -1)
        {
            fTable.setRowSelectionInterval(selectedIndex, selectedIndex);
        }

        // The checkbox stays unchecked when the property is absent.
        fCopyToSDCard.setSelected(LogoProperties.instance().getBooleanProperty("CopyToSDCard", false));
    }

    /**
     * Checks each row in the order IP, mask, gateway. It stops at the first illegal value, shows
     * an error with the 1-based line and returns false. Empty values pass. The values are read
     * from the table model.
     */
    public boolean checkFieldContents()
    {
        // Ends a running edit so the value being typed is in the model before it is validated.
        if(fTable.isEditing())
        {
            fTable.getCellEditor().stopCellEditing();
        }

        for (int i = 0; i < fTable.getRowCount(); i++)
        {

            // convertIP turns null or the blank dotted pattern into "", so untouched cells pass
            // the checks below.
            Object ip = convertIP(fTable.getValueAt(i, INDEX_IP));

            Object gate = convertIP(fTable.getValueAt(i, INDEX_GATE));

            Object mask = convertIP(fTable.getValueAt(i, INDEX_MASK));

            LogoError error;
            Object[] info;
            if (!"".equals(ip) && !IPAddressJTextField.isIPAddressLegal(ip.toString()))//$NON-NLS-1$
            {

                info = new Object[]
                {Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address"), i + 1};//$NON-NLS-1$
                error = new LogoError(null, "tool.confirmIPPanel.illegalAddress",//$NON-NLS-1$
                        "The IP address in line " + (i + 1) + " is illegal.", info, 0, 0);//$NON-NLS-1$
                error.display();

                return false;
            }
            else if (!"".equals(mask) && !SubnetMaskJTextField.isSubnetLegal(mask.toString()))//$NON-NLS-1$
            {
                info = new Object[]
                {Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"), i + 1};//$NON-NLS-1$
                error = new LogoError(null, "tool.confirmIPPanel.illegalAddress",//$NON-NLS-1$
                        "The Subnet Mask in line " + (i + 1) + " is illegal.", info, 0, 0);//$NON-NLS-1$
                error.display();

                return false;
            }
            else if (!"".equals(gate) && !IPAddressJTextField.isIPAddressLegal(gate.toString()))//$NON-NLS-1$
            {
                info = new Object[]
                {Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"), i + 1};//$NON-NLS-1$
                error = new LogoError(null, "tool.confirmIPPanel.illegalAddress",//$NON-NLS-1$
                        "The Gateway in line " + (i + 1) + " is illegal.", info, 0, 0);//$NON-NLS-1$
                error.display();

                return false;
            }
        }

        return true;
    }

    public void storeFieldContents()
    {
        // Walks all rows and keeps only those with a non-empty IP; a null name, mask, gateway or
        // MAC becomes "". When a kept row is the selected one, its IP with spaces removed is also
        // saved as LOGOIpAddress. The table index of the selection is passed along with the list
        // to storeIPAddress.
        int selectedRow = fTable.getSelectedRow();

        Object name, ip, mask, gate, mac;

        Vector<IPConfig> model = new Vector<IPConfig>();
        for (int i = 0; i < fTable.getRowCount(); i++)
        {

            name = fTable.getValueAt(i, INDEX_NAME);
            ip = fTable.getValueAt(i, INDEX_IP);
            mask = fTable.getValueAt(i, INDEX_MASK);
            gate = fTable.getValueAt(i, INDEX_GATE);
            mac = fTable.getValueAt(i, INDEX_MAC);

            if (ip != null && !"".equals(ip))// add the ip which is not empty//$NON-NLS-1$
            {
                model.add(new IPConfig(name == null ? "" : name.toString(),//$NON-NLS-1$
                        ip.toString(), mask == null ? "" : mask.toString(),//$NON-NLS-1$
                        gate == null ? "" : gate.toString(),//$NON-NLS-1$
                        mac == null ? "" : mac.toString()));//$NON-NLS-1$

                if(i == selectedRow)
                {
                    LogoProperties.instance().setProperty("LOGOIpAddress", convertIP(ip));//$NON-NLS-1$
                }
            }
        }

        LogoXMLProperties.getInstance().storeIPAddress(model, selectedRow);
        // The checkbox state is stored in LogoProperties, separately from the XML address list.
        LogoProperties.instance().setBooleanProperty("CopyToSDCard", fCopyToSDCard.isSelected());
    }

    /**
     * Returns the configuration of the selected table row.
     *
     * @return IPConfig with name, ip address, subnet mask, gateway and mac
     *         address of the selected row.
     */
    public IPConfig getSelectedIPConfig()
    {
        // Reads the selected row; IP, mask and gateway go through convertIP so blanks become ""
        // and spaces are dropped, while name and MAC are only null-checked. A row must be
        // selected, which detectAllAddress ensures before calling.
        IPConfig ret = new IPConfig();

        Object name, mac;
        String ip, mask, gateway;

        int selectedRow = fTable.getSelectedRow();

        name = fTable.getValueAt(selectedRow, INDEX_NAME);
        ip = convertIP(fTable.getValueAt(selectedRow, INDEX_IP));

        mask = convertIP(fTable.getValueAt(selectedRow, INDEX_MASK));
        gateway = convertIP(fTable.getValueAt(selectedRow, INDEX_GATE));

        mac = fTable.getValueAt(selectedRow, INDEX_MAC);

        if (ip != null)
        {
            ret = new IPConfig(name == null ? "" : name.toString(), ip, mask, gateway,//$NON-NLS-1$
                    mac == null ? "" : mac.toString());//$NON-NLS-1$

        }

        return ret;
    }

    private String convertIP(Object ip)
    {
        if (ip == null || ip.equals("   .   .   .   "))//$NON-NLS-1$
        {
            return "";//$NON-NLS-1$
        }
        else
        {
            return ip.toString().replace(" ", "");//$NON-NLS-1$
        }
    }

    /**
     * Creates the checkbox on first call; initComponents calls this, so fCopyToSDCard exists
     * before loadFieldContents and storeFieldContents use it.
     */
    public JCheckBox getCopyToSDCardChx()
    {
        if(fCopyToSDCard == null)
        {
            fCopyToSDCard = new JCheckBox(Language.getString("dialog.confirmIPPanel.copyToSDCard", "Copy to SD card"));
        }

        return fCopyToSDCard;
    }

    public void setTablePanelSize(Dimension size)
    {
        // Sets the preferred size of the table area only; the button and checkbox keep their own
        // sizes.
        fTablePanel.setPreferredSize(size);
    }

    public boolean isResizable()
    {
        return true;
    }
}
