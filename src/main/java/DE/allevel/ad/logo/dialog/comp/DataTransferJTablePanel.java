/*
 * Editable table of S7 data transfers between two devices. initTable builds the columns, their
 * editors and widths. getRowData reads a row back and getTransfer turns it into an
 * EthernetConnection.Transfer; loadRowData does the reverse for a stored transfer. Finishing an
 * address edit normalises the address and moves one that is out of range back into range, and
 * finishing a length edit copies the value to the other length column. fTable, addressHandler, the
 * devices and the wiring diagrams are inherited from AbstractDataTransferTablePanel.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.DataTransferRasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Table of the data transfers of an S7 connection between two devices of this program. Each row is one
 * transfer with the columns of DataTransferRasterJTable: local address, its select button, local
 * length, direction, remote address, its select button and remote length. Addresses are written
 * like VB12, MB2, VXB3 or DB1.DBB10; both lengths always hold the same value. The select buttons
 * open the list of the device's VM addresses.
 */
public class DataTransferJTablePanel extends AbstractDataTransferTablePanel {

    private static final long serialVersionUID = 1L;

    public DataTransferJTablePanel(DataTransferRasterJTable table, int maxTableLine,
            DataTransferAddressHandler addrHandler, WiringDiagram localwd, WiringDiagram remotewd) {
        super(table, maxTableLine, addrHandler, localwd, remotewd);
    }

    public DataTransferJTablePanel(DataTransferRasterJTable table, int maxTableLine,
            DataTransferAddressHandler addrHandler, LogoDevice localDevice, EthernetDevice remoteDevice) {
        super(table, maxTableLine, addrHandler, localDevice, remoteDevice);
    }

    protected void initTable(WiringDiagram wd, boolean local) {
        String length = Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.length", "Length");
        // The order of the names must match the column index constants of
        // DataTransferRasterJTable; the two button columns have empty headers, and both length
        // columns share one label.
        String[] columnNames = {
            Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.localAddressSuffix", "Start Address (Local)"),
            "",
            length,
            Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.operate", "Direction"),
            Language.getString("ethernet.ethernetConfigurePanel.dataTransfer.remoteAddressSuffix", "Start Address (Remote)"),
            "",
            length };
        // A new model with no rows replaces any earlier model and its rows.
        fTable.setModel(new DefaultTableModel(columnNames, 0));
        fTable.setRowSelectionAllowed(true);
        fTable.setCellSelectionEnabled(true);
        // This renderer is used for every column without its own; the button columns set their own
        // renderer below.
        fTable.setDefaultRenderer(Object.class, new DefaultDisableTableCellRender());

        fTable.getColumnModel().getColumn(DataTransferRasterJTable.LOCAL_ADDRESS_COLUMN_INDEX)
                .setCellEditor(new AddressColumnCellEditor(true));
        // The remote address editor is set in its own method, so subclasses can replace it.
        initRemoteAddressCell();
        initSelectButtonColumn(DataTransferRasterJTable.LOCAL_ADDRESS_BUTTON_COLUMN_INDEX);
        initSelectButtonColumn(DataTransferRasterJTable.REMOTE_ADDRESS_BUTTON_COLUMN_INDEX);
        setCellEditor(DataTransferRasterJTable.LOCAL_LENGTH_COLUMN_INDEX, createSpinner());
        setCellEditor(DataTransferRasterJTable.REMOTE_LENGTH_COLUMN_INDEX, createSpinner());

        JComboBox directionComboBox = new JComboBox(
                new String[] { AbstractDataTransferAddressHandler.READ, AbstractDataTransferAddressHandler.WRITE });
        DefaultCellEditor directionEditor = new DefaultCellEditor(directionComboBox);
        // A double click starts editing the direction, as it does for the address cells.
        directionEditor.setClickCountToStart(2);
        setCellEditor(DataTransferRasterJTable.DIRECTION_COLUMN_INDEX, directionEditor);

        fTable.getTableHeader().setResizingAllowed(false);
        setRowHeight(RasterConstants.SPINNER_TABLE_ROW_HEIGHT);
        // Widths are in raster units, e.g. an address column gets 6 * RASTER_SIZE and a button
        // column 1 * RASTER_SIZE, 23 units in all.
        int[] widths = { 6, 1, 3, 3, 6, 1, 3 };
        for (int i = 0; i < widths.length; i++) {
            fTable.getColumnModel().getColumn(i).setPreferredWidth(RasterConstants.RASTER_SIZE * widths[i]);
        }
    }

    /**
     * Overridden by tables whose remote device is of another make.
     */
    protected void initRemoteAddressCell() {
        fTable.getColumnModel().getColumn(DataTransferRasterJTable.REMOTE_ADDRESS_COLUMN_INDEX)
                .setCellEditor(new AddressColumnCellEditor(false));
    }

    private void initSelectButtonColumn(int column) {
        fTable.getColumnModel().getColumn(column).setCellRenderer(new SelectButtonCellRenderer());
        fTable.getColumnModel().getColumn(column).setCellEditor(new SelectButtonCellEditor());
    }

    /**
     * Both lengths of a transfer are the same, so a changed length is copied to the other column.
     */
    protected void onCellEndEditing(int row, int col, Object oldValue, Object newValue) {
        if (col == DataTransferRasterJTable.LOCAL_LENGTH_COLUMN_INDEX) {
            fTable.setValueAt(newValue, row, DataTransferRasterJTable.REMOTE_LENGTH_COLUMN_INDEX);
        } else if (col == DataTransferRasterJTable.REMOTE_LENGTH_COLUMN_INDEX) {
            fTable.setValueAt(newValue, row, DataTransferRasterJTable.LOCAL_LENGTH_COLUMN_INDEX);
        }
    }

    protected Object[] defaultDataArray() {
        // New rows start with "VB" in both address cells and nothing else.
        Object[] objs = { "VB", null, null, null, "VB", null, null };
        return objs;
    }

    /**
     * Null for an empty row. A row with some cells missing gives a TableTransfer with the missing
     * parts as null or -1, which checkFieldContents reports.
     */
    protected TableTransfer getRowData(int row) {
        String localAddress = getAddress(row, DataTransferRasterJTable.LOCAL_ADDRESS_COLUMN_INDEX);
        String remoteAddress = getAddress(row, DataTransferRasterJTable.REMOTE_ADDRESS_COLUMN_INDEX);
        Object localLength = fTable.getValueAt(row, DataTransferRasterJTable.LOCAL_LENGTH_COLUMN_INDEX);
        Object remoteLength = fTable.getValueAt(row, DataTransferRasterJTable.REMOTE_LENGTH_COLUMN_INDEX);
        Object direction = fTable.getValueAt(row, DataTransferRasterJTable.DIRECTION_COLUMN_INDEX);
        // A row counts as empty only if all five value cells are null. getAddress gives null for a
        // bare "VB", so a fresh default row is empty.
        if (localAddress == null && remoteAddress == null && localLength == null && remoteLength == null
                && direction == null) {
            return null;
        }
        // A missing length becomes -1 and a missing direction stays null.
        return new TableTransfer(localAddress, toLength(localLength), (String) direction, remoteAddress,
                toLength(remoteLength));
    }

    /**
     * The address of the cell, or null if it holds no address number yet (e.g. just "VB").
     */
    private String getAddress(int row, int column) {
        Object value = fTable.getValueAt(row, column);
        if (value == null)
            return null;
        String address = value.toString().trim();
        // "VB12" ends with a digit and is kept; "VB", "" and blank text give null.
        if (address.length() == 0 || !Character.isDigit(address.charAt(address.length() - 1)))
            return null;
        return address;
    }

    private int toLength(Object length) {
        // Text that is not a number makes parseInt throw NumberFormatException.
        return length == null ? -1 : Integer.parseInt(length.toString());
    }

    protected EthernetConnection.Transfer getTransfer(int row) {
        TableTransfer tableTransfer = getRowData(row);
        // Only the local length is checked, because it is the single length that goes into the
        // transfer.
        if (tableTransfer == null || tableTransfer.getLocalAddress() == null
                || tableTransfer.getRemoteAddress() == null || tableTransfer.getDirection() == null
                || tableTransfer.getLocalLength() < 0) {
            return null;
        }
        String local = tableTransfer.getLocalAddress().toUpperCase();
        String remote = tableTransfer.getRemoteAddress().toUpperCase();
        int remoteType = addressHandler.getDataType(remote);
        int blockAddress = 0;
        int byteAddress;
        // For a DB address such as "DB1.DBB10", the text between "DB" and the dot gives block 1,
        // and the text after ".DBB" (dot plus four characters) gives byte 10.
        if (remoteType == Global.RANGE_SW_DB) {
            // DBn.DBBm
            blockAddress = Integer.parseInt(remote.substring(2, remote.indexOf('.')));
            byteAddress = Integer.parseInt(remote.substring(remote.indexOf('.') + 4));
        } else {
            // Other remote types keep block address 0, e.g. "VXB3" gives byte address 3.
            byteAddress = getAddressNumber(remote);
        }
        // The remote length is not passed; onCellEndEditing keeps it equal to the local length.
        return new EthernetConnection.Transfer(addressHandler.getOperateType(tableTransfer.getDirection()), 0,
                getAddressNumber(local), 0, addressHandler.getDataType(local), "", blockAddress, byteAddress, 0,
                remoteType, tableTransfer.getLocalLength());
    }

    /**
     * The number behind the letters of an address, e.g. 12 for VXB12.
     */
    private int getAddressNumber(String address) {
        int start = 0;
        // Skips the leading letters, e.g. "VXB12" starts at index 3 and gives 12. An address
        // without digits leaves an empty string, and parseInt throws NumberFormatException.
        while (start < address.length() && !Character.isDigit(address.charAt(start)))
            start++;
        return Integer.parseInt(address.substring(start));
    }

    protected Object[] loadRowData(EthernetConnection.Transfer transfer) {
        String remote;
        if (transfer.fRemoteDataBlockType == Global.RANGE_SW_DB) {
            // Rebuilds the "DB1.DBB10" form that getTransfer parses.
            remote = "DB" + transfer.fBlockAddress + ".DBB" + transfer.fBlockByteAddress;
        } else {
            remote = getAddressTypeName(transfer.fRemoteDataBlockType) + transfer.fRemoteAddress;
        }
        // Both length cells get the same fLength; the button cells stay null.
        Object[] rowData = { getAddressTypeName(transfer.fLocalDataBlockType) + transfer.fLocalAddress, null,
            Integer.valueOf(transfer.fLength), addressHandler.getOperateName(transfer.fOperateCode), remote, null,
            Integer.valueOf(transfer.fLength) };
        return rowData;
    }

    /**
     * The inverse of DataTransferAddressHandler.getDataType.
     */
    private String getAddressTypeName(int dataType) {
        // Types 23 and 24 have their own names here; every other type uses Global's name.
        if (dataType == 23)
            return "VXB";
        if (dataType == 24)
            return "VRB";
        return Global.getDataTypeName(dataType);
    }

    protected DataTransferValidateResult validateTransfer(TableTransfer tableTransfer, Hardware localHardware,
            Hardware remoteHardware) {
        return addressHandler.validateDataTransfer(tableTransfer, localHardware, remoteHardware,
                DataTransferRasterJTable.LOCAL_ADDRESS_COLUMN_INDEX, DataTransferRasterJTable.REMOTE_ADDRESS_COLUMN_INDEX);
    }

    /**
     * A new row continues behind the transfer of the row before it, with the same direction and
     * length 1.
     */
    protected Object[] getInsertRowData(int insertRow) {
        String localAddress = getNextAddress(insertRow, DataTransferRasterJTable.LOCAL_ADDRESS_COLUMN_INDEX,
                DataTransferRasterJTable.LOCAL_LENGTH_COLUMN_INDEX, true);
        String remoteAddress = getNextAddress(insertRow, DataTransferRasterJTable.REMOTE_ADDRESS_COLUMN_INDEX,
                DataTransferRasterJTable.REMOTE_LENGTH_COLUMN_INDEX, false);
        // The first row has no row before it, so getNextOperate gets null as the previous
        // direction.
        String direction = insertRow > 0
                ? (String) fTable.getValueAt(insertRow - 1, DataTransferRasterJTable.DIRECTION_COLUMN_INDEX)
                : null;
        Object[] data = { localAddress, null, Integer.valueOf(1), addressHandler.getNextOperate(direction),
            remoteAddress, null, Integer.valueOf(1) };
        return data;
    }

    protected JComboBox initAddressTypeComboBox() {
        // DB addresses are not offered in this list.
        return new JComboBox(new String[] { "VB", "VXB", "VRB", "IB", "QB", "MB" });
    }

    /**
     * Edits an address as text. The address is stored in upper case without leading zeros; one
     * outside the device's range is moved into it, which is reported while the table is being
     * checked.
     */
    class AddressColumnCellEditor extends DefaultCellEditor {

        private static final long serialVersionUID = 1L;

        private boolean fLocal;

        AddressColumnCellEditor(boolean local) {
            super(new JTextField());
            fLocal = local;
            setClickCountToStart(2);
        }

        public boolean stopCellEditing() {
            JTextField textField = (JTextField) getComponent();
            String cellValue = textField.getText().trim();
            // Reads the length on the same side as the edited address, because the range check
            // depends on it.
            Object length = fTable.getValueAt(fTable.getEditingRow(), fLocal
                    ? DataTransferRasterJTable.LOCAL_LENGTH_COLUMN_INDEX
                    : DataTransferRasterJTable.REMOTE_LENGTH_COLUMN_INDEX);
            // With empty text or no length yet, the text is only upper-cased and not corrected.
            if (cellValue.length() > 0 && length != null) {
                int len = Integer.parseInt(length.toString());
                cellValue = addressHandler.removeLeadingZero(cellValue, fLocal);
                if (checkAddressWrap(len, cellValue, fLocal) == TransferError.WRONG_ADDRESS_RANGE) {
                    String oldCellValue = cellValue;
                    cellValue = addressHandler.correctAddress(oldCellValue, len, fLocal);
                    // The message is shown only while tableEditing is set; otherwise the address
                    // is corrected without notice. The row is reported counting from 1.
                    if (tableEditing) {
                        Object[] info = { getDestnationStr(fLocal), fTable.getEditingRow() + 1, oldCellValue, cellValue };
                        new LogoError(null, "ethernet.connectionConfigurePanel.correctWrongAddress",
                                "correct the wrong address", info, JOptionPane.INFORMATION_MESSAGE, LogoError.OK).display();
                    }
                }
            }
            // The upper-cased, corrected text becomes the cell value when super.stopCellEditing
            // reads the field.
            textField.setText(cellValue.toUpperCase());
            return super.stopCellEditing();
        }
    }

    /**
     * Shows the select button of a row; it is disabled while the address column is empty.
     */
    class SelectButtonCellRenderer implements TableCellRenderer {

        /**
         * One button without an action is reused to paint every row's cell.
         */
        private AddressValueSelectButton fButton = new AddressValueSelectButton(fTable, null);

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // column - 1 is the address cell to the left of the button. The button is also
            // disabled while the whole table is disabled.
            fButton.setEnabled(table.isEnabled() && table.getValueAt(row, column - 1) != null);
            return fButton;
        }
    }

    /**
     * While a select button cell is edited, the button opens the address list.
     */
    class SelectButtonCellEditor extends AbstractCellEditor implements TableCellEditor {

        private static final long serialVersionUID = 1L;

        private AddressValueSelectButton fButton = new AddressValueSelectButton(fTable, new SelectAddressAction());

        SelectButtonCellEditor() {
            fButton.enableCell();
        }

        public Object getCellEditorValue() {
            // The editor yields null, so editing never puts a value into the button cell.
            return null;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {
            return fButton;
        }
    }

    /**
     * Opens the list of VM addresses of the local or the remote device below the address cell. The
     * chosen addresses are written back into the row by the table. The command is "row,column" of
     * the button cell; the address is in the column before it.
     */
    class SelectAddressAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
            // The command names the button cell, e.g. "3,1" gives row 3 and address column 0.
            String[] cell = e.getActionCommand().split(",");
            int row = Integer.parseInt(cell[0]);
            int addressColumn = Integer.parseInt(cell[1]) - 1;
            boolean local = addressColumn == DataTransferRasterJTable.LOCAL_ADDRESS_COLUMN_INDEX;
            // The remote device is used only if it is a LogoDevice; otherwise the wiring diagram
            // alone decides.
            LogoDevice device = local ? localDevice
                    : (remoteDevice instanceof LogoDevice ? (LogoDevice) remoteDevice : null);
            WiringDiagram wd = local ? localwd : remotewd;
            Object address = fTable.getValueAt(row, addressColumn);
            // Nothing opens when neither a device nor a diagram is known for that side, or when
            // the address cell is empty.
            if ((device == null && wd == null) || address == null) {
                return;
            }
            int currentAddress = 0;
            try {
                currentAddress = getAddressNumber(address.toString());
            } catch (NumberFormatException ex) {
                // an address without number starts the list at its top
            }
            // addressColumn + 2 is the length cell of the same side, after the address and its
            // button.
            Object length = fTable.getValueAt(row, addressColumn + 2);
            int currentLength = length == null ? 0 : Integer.parseInt(length.toString());

            Rectangle cellRect = fTable.getCellRect(row, addressColumn, true);
            S7LocalAddressValueTableWindow window = new S7LocalAddressValueTableWindow(
                    (AbstractDataTransferTable) fTable, device, wd, currentAddress, currentLength, row, addressColumn);
            // The window opens just below the address cell, with a fixed size.
            window.show(fTable, new Rectangle(cellRect.x, cellRect.y + cellRect.height,
                    AbstractDataTransferTable.ADDRESS_VALUE_TABLE_WIDTH, AbstractDataTransferTable.ADDRESS_VALUE_TABLE_HEIGHT));
        }
    }
}
