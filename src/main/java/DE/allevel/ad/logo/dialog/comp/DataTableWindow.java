/*
 * Shows a data table dialog where a user lists memory addresses of the current hardware, sees
 * their current values in a chosen number format, and types new values to write. Each address is
 * checked against a regular expression and the hardware's memory sizes, then turned into a VM
 * address and a byte width. Those feed three paths: direct interpreter reads and writes during
 * simulation, read and write telegrams sent through DataTransfer during an online test, and the
 * formatting and parsing of value text. The tool, interpreter and data transfer set by the factory
 * are shared state that these paths depend on, and the hardware is looked up again on each use.
 */
package DE.allevel.ad.logo.dialog.comp;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ScreenUtil;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.RunningTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * As a DataTransferListener it rebuilds and resends the read request when changeToBeDoneInLogo is
 * called. Its visibility is driven by the simulation and editor activation callbacks near the end
 * of the class.
 */
public class DataTableWindow extends JDialog implements DataTransferListener {

    /**
     * Built once by initJTable. It owns the JTable in fTable and the row handling (blank rows,
     * maximum length).
     */
    private IndexedJTablePanel fTablePanel;
    private JTable fTable;
    /**
     * A single combo box shared by every row's type cell. The mouse listener swaps its model per
     * row before the double click that starts editing.
     */
    private JComboBox fValueType;
    /**
     * Type choices offered for byte, word and I/Q/M addresses. FLOAT is left out here and added
     * only in a model built on click for VD addresses.
     */
    private DefaultComboBoxModel fFullTypeModel;
    private DefaultComboBoxModel fBitTypeModel;
    private Interpreter fInterpreter;
    /**
     * These localized labels serve both as the text shown in the type column and as the keys that
     * getVMValue and nvToLongValue compare with equals, so a type cell only works if it holds one
     * of these exact strings.
     */
    public static final String BIT = Language.getString("dialog.dataTable.bitType", "Bit");
    public static final String SIGNED = Language.getString("dialog.dataTable.signed", "Signed");
    public static final String UNSIGNED = Language.getString("dialog.dataTable.unSigned", "Unsigned");
    public static final String HEX = Language.getString("dialog.dataTable.hex", "Hex");
    public static final String BINARY = Language.getString("dialog.dataTable.binary", "Binary");
    public static final String ASCII = Language.getString("dialog.dataTable.ascii", "ASCII");
    public static final String FLOAT = Language.getString("dialog.dataTable.float", "Float");
    /**
     * Carried as the IllegalVMValueException message. The new-value editor compares the message
     * against these keys to choose which error dialog to show.
     */
    private static final String ERROR_ILLEGAL_DATA = "illegalData";
    private static final String ERROR_OUT_OF_RANGE = "outOfRange";
    private Tool fTool;
    private DataTransfer fDataTransfer;
    /**
     * Gates setEditorActivated: the dialog is shown only when an editor is active and this flag is
     * true.
     */
    private boolean fIsTableEnabled;

    /**
     * Both constructors run init, which builds the table. At that point fTool is still null, so
     * getHardware falls back to the active top-level view.
     */
    protected DataTableWindow(JFrame parent) {
        super(parent);
        init(parent);
    }

    protected DataTableWindow(JDialog parent) {
        super(parent);
        init(parent);
    }

    /**
     * Chooses the constructor that matches the editor window's type and rejects any other window
     * type. It then wires in the tool. Tool-dependent behaviour elsewhere (simulation writes
     * versus online telegrams) keys off the instanceof checks on that tool.
     */
    public static DataTableWindow createDataTableWindow(Editor editor) {
        DataTableWindow dataTableWindow = null;
        Window parentWindow = editor.getApplicationSurface().getWindow();
        if (parentWindow instanceof JDialog) {
            dataTableWindow = new DataTableWindow((JDialog) parentWindow);
        } else if (parentWindow instanceof JFrame) {
            dataTableWindow = new DataTableWindow((JFrame) parentWindow);
        } else {
            throw new IllegalArgumentException("Parent of a PIControllerWindow must be a JDialog or JFrame.");
        }

        // The editor must be a LogoComfort, or this cast throws ClassCastException.
        Tool tool = ((LogoComfort) editor).tool();
        dataTableWindow.setTool(tool);
        if (tool instanceof SimulationTool) {
            dataTableWindow.setInterpreter(((SimulationTool) tool).getInterpreter());
        }
        // Only an online test supplies a DataTransfer. In simulation fDataTransfer stays null, and
        // the code that sends telegrams runs only when fTool is an OnlineTestTool.
        if (tool instanceof OnlineTestTool) {
            dataTableWindow.setInterpreter(((OnlineTestTool) tool).getInterpreter());
            dataTableWindow.setDataTransfer(((OnlineTestTool) tool).getDataTransfer());
        }
        return dataTableWindow;
    }

    public void setDataTransfer(DataTransfer dt) {
        fDataTransfer = dt;
    }

    private void setInterpreter(Interpreter interpreter) {
        fInterpreter = interpreter;
    }

    public void setTool(Tool tool) {
        fTool = tool;
    }

    /**
     * Disposes on close, sizes the dialog to 22 by 14 raster units, centres it on a screen,
     * creates the two fixed type models and adds the table panel.
     */
    private void init(Window parent) {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The point is half the parent's right edge and half its bottom edge. It is used only to
        // pick which screen's bounds to centre on.
        Point rightBottomPoint = new Point((parent.getX() + parent.getWidth()) / 2,
                (parent.getY() + parent.getHeight()) / 2);
        Rectangle currentScreen = ScreenUtil.getCurrentScreenNoInsertBounds(rightBottomPoint);
        int width = (RasterConstants.RASTER_SIZE * 22);
        int height = (RasterConstants.RASTER_SIZE * 14);
        int x = 100;
        int y = 150;
        // When no screen is found the dialog stays at the fixed position 100, 150. Otherwise it is
        // centred, e.g. screen x 0, width 1920, dialog width 440 gives x 740.
        if (currentScreen != null) {
            x = currentScreen.x + (currentScreen.width - width) / 2;
            y = currentScreen.y + (currentScreen.height - height) / 2;
        }
        setBounds(x, y, width, height);

        setTitle(Language.getString("tool.dataTable", "Data Table"));

        // jtable
        String fullTypeNames[] = { SIGNED, UNSIGNED, HEX, BINARY, ASCII };
        // Shared by every non-bit row that does not start with VD. The click handler builds a
        // fresh six-entry model for VD rows instead of changing this one.
        fFullTypeModel = new DefaultComboBoxModel(fullTypeNames);
        // for bool type
        String bitTypeNames[] = { BIT };
        fBitTypeModel = new DefaultComboBoxModel(bitTypeNames);

        setLayout(new BorderLayout());
        add(initJTable(), BorderLayout.CENTER);
    }

    /**
     * Lazily builds the table panel. It installs four column editors and renderers plus a click
     * listener on the type column, all relying on the fixed column order returned by
     * getAddressIndex through getNVIndex. Later calls return the existing panel unchanged.
     */
    private IndexedJTablePanel initJTable() {
        if (fTablePanel == null) {
            String[] fColumnName = { Language.getString("tool.vmConfigure.address", "Address"),
                    Language.getString("dialog.switch.type", "Type"),
                    Language.getString("dialog.switch.currentValue", "Current Value"),
                    Language.getString("dialog.dataTable.newValue", "New Value") };
            DefaultTableModel model = new DefaultTableModel(fColumnName, 0);
            RasterJTable jtable = new RasterJTable(model);
            // The panel gets the hardware's maximum row count and VM size here. Both come from
            // getHardware, which during construction resolves through the active MDI view because
            // fTool is not yet set.
            fTablePanel = new DataTableIndexedJTablePanel(jtable, getMaxLength(), getVMSize(), this, getHardware());
            fTable = fTablePanel.getTable();

            // Runs on every click. A click on the type column loads the combo box with the models
            // valid for that row's address before the second click opens the editor, so a bit
            // address only offers BIT.
            fTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (fTable.columnAtPoint(e.getPoint()) != getValueTypeIndex()) {
                        super.mouseClicked(e);
                        return;
                    }

                    String address = (String) fTable.getValueAt(fTable.rowAtPoint(e.getPoint()), getAddressIndex());
                    // A bit address such as V3.1 contains a dot; byte, word and double word
                    // addresses do not.
                    if (null != address && checkAddress(address) && address.indexOf(".") != -1) {
                        fValueType.setModel(fBitTypeModel);
                    } else {
                        // add support to Float val type
                        if (null != address && address.toUpperCase().startsWith("VD")) {
                            // Only double-word V memory can hold a float, so FLOAT is offered only
                            // here. The address was uppercased by the address editor, so the check
                            // is against "VD".
                            String fullTypeNames[] = { SIGNED, UNSIGNED, HEX, BINARY, ASCII, FLOAT };

                            DefaultComboBoxModel floatTypeModel = new DefaultComboBoxModel(fullTypeNames);
                            fValueType.setModel(floatTypeModel);
                        }// end if
                        else {
                            fValueType.setModel(fFullTypeModel);
                        }// end else
                    }
                    fValueType.repaint();
                }
            });

            // Makes the current value column read-only. Its cells are filled by offLineDataFiller,
            // not typed.
            DefaultCellEditor cvEditor = new DefaultCellEditor(new JTextField()) {
                @Override
                public boolean isCellEditable(EventObject anEvent) {
                    return false;
                }
            };
            fTable.getColumnModel().getColumn(getCVIndex()).setCellEditor(cvEditor);

            TableColumn addressColumn = fTable.getColumnModel().getColumn(getAddressIndex());
            // Shows an address in red when checkAddress rejects it, so invalid text typed into the
            // address column stays visible but flagged.
            addressColumn.setCellRenderer(new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                        boolean hasFocus, int row, int column) {
                    if (null != value && !checkAddress(value.toString())) {
                        setForeground(Color.RED);
                    } else {
                        setForeground(Color.BLACK);
                    }
                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }
            });

            // On commit, a valid address is normalized, e.g. "vb007" becomes "VB7", and its row
            // gets the default type BIT or SIGNED. An invalid one clears the type and current
            // value, so every other routine skips that row because they all require a non-null
            // type.
            addressColumn.setCellEditor(new DefaultCellEditor(new JTextField()) {
                @Override
                public boolean stopCellEditing() {
                    int row = fTable.getEditingRow();
                    String inputStr = getCellEditorValue().toString();

                    if (checkAddress(inputStr)) {
                        String removeLeading0 = removeLeading0(inputStr);
                        ((JTextField) getComponent()).setText(removeLeading0.toUpperCase());
                        fTable.setValueAt(removeLeading0.toUpperCase(), row, getAddressIndex());
                        if (removeLeading0.indexOf(".") != -1) {

                            fTable.setValueAt(BIT, row, getValueTypeIndex());
                        } else {
                            fTable.setValueAt(SIGNED, row, getValueTypeIndex());
                        }
                    } else {
                        // Without a type the row is left out of the read request, the offline fill
                        // and value conversion.
                        fTable.setValueAt(null, row, getValueTypeIndex());
                        fTable.setValueAt(null, row, getCVIndex());
                    }

                    // The read request is rebuilt after every address edit, so an online test
                    // picks up the new address list at once.
                    refreshDataTableForReq();
                    fTablePanel.appendBlankRow(row);
                    // Always returns the superclass result, so even an invalid address ends
                    // editing and is kept as typed, shown in red.
                    return super.stopCellEditing();
                }

                /**
                 * <br>
                 * eg. v02.0 => v2.0<br>
                 * vb02 => vb2<br>
                 * mb03 => mb3
                 */
                private String removeLeading0(String sourceStr) {
                    // Called only after checkAddress succeeded, so the parse cannot meet an
                    // invalid layout.
                    String lowerAddress = sourceStr.toLowerCase();
                    int addressIndex = getVmAddressIndex(lowerAddress);

                    // Bit addresses go through Double so the part before the dot loses its zeros
                    // while the single bit digit is kept, e.g. "v02.3" gives 2.3 and then "v2.3".
                    // VX and VR keep their two-letter prefix.
                    if (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1) {
                        if (lowerAddress.startsWith("vx") || lowerAddress.startsWith("vr")) {
                            Double dAddr = Double.valueOf(lowerAddress.substring(2, lowerAddress.length()));
                            return lowerAddress.substring(0, 2) + String.valueOf(dAddr);
                        } else {
                            Double dAddr = Double.valueOf(lowerAddress.substring(1, lowerAddress.length()));
                            return lowerAddress.substring(0, 1) + String.valueOf(dAddr);
                        }
                    }

                    // For byte, word and double word addresses the number starts at index 2, or 3
                    // for VX and VR forms, e.g. "vxw010" parses 010 and yields "vxw10".
                    int addr = Integer.parseInt(lowerAddress.substring(addressIndex, lowerAddress.length()));
                    return lowerAddress.substring(0, addressIndex) + String.valueOf(addr);
                }
            });

            TableColumn nvColumn = fTable.getColumnModel().getColumn(getNVIndex());
            // Editor for the New Value column. It converts the typed text to a number, writes it
            // to the interpreter in simulation or sends a write telegram in an online test, and on
            // success clears the text. It also enables or disables its text field according to the
            // row's address.
            DefaultCellEditor nvEditor = new DefaultCellEditor(new JTextField()) {

                /* (non-Javadoc)
                 * @see javax.swing.DefaultCellEditor#stopCellEditing()
                 */
                @Override
                public boolean stopCellEditing() {
                    // The address and type are read from the same row being edited, since the
                    // conversion depends on both.
                    int row = fTable.getEditingRow();
                    Object address = fTable.getValueAt(row, getAddressIndex());
                    // The write happens on Logo8 for any valid address. On other hardware it is
                    // skipped for IB, QB and MB, and the edit then simply ends without effect.
                    if (null != address && checkAddress(address.toString())) {
                        // only Logo8 hardware supports writing to the I, Q, M areas
                        if (getHardware() instanceof Logo8 || (!(getHardware() instanceof Logo8))
                                && !address.toString().toLowerCase().startsWith("ib")
                                && !address.toString().toLowerCase().startsWith("qb")
                                && !address.toString().toLowerCase().startsWith("mb")) {
                            Object valueTypeObj = fTable.getValueAt(row, getValueTypeIndex());
                            String valueType = (null != valueTypeObj ? valueTypeObj.toString() : null);
                            String nvValue = this.getCellEditorValue().toString();
                            if (valueType != null && nvValue != null && nvValue.length() > 0) {
                                String lowerAddr = address.toString().toLowerCase();
                                long value = 0;
                                // For bit addresses the words true and false are accepted as 1 and
                                // 0 before parsing.
                                if (lowerAddr.startsWith("v") && lowerAddr.indexOf(".") != -1) {
                                    if (nvValue.toLowerCase().equals("true")) {
                                        nvValue = String.valueOf(1);
                                    } else if (nvValue.toLowerCase().equals("false")) {
                                        nvValue = String.valueOf(0);
                                    }
                                }
                                try {
                                    // Throws IllegalVMValueException for unparsable text or a
                                    // value outside the address width. Nothing is written in that
                                    // case.
                                    value = nvToLongValue(nvValue, address.toString(), valueType);
                                    // The long is cast to int. For a VD address an unsigned value
                                    // such as 4294967295 becomes -1, which keeps the same 32 bits.
                                    if (fTool instanceof SimulationTool) {
                                        setVMValue((int) value, address.toString());
                                    } else if (fTool instanceof OnlineTestTool) {
                                        // The write telegram is sent with the flag true.
                                        // refreshDataTableForReq sends read requests with false.
                                        int[] writeRequestData = getWriteRequestData((int) value, address.toString());
                                        fDataTransfer.sendDataTableRequest(true, writeRequestData);
                                    }
                                    ((JTextField) this.getComponent()).setText("");
                                } catch (IllegalVMValueException e) {
                                    // The error dialog is chosen by the exception message. The
                                    // typed text stays in the field, so the renderer shows it in
                                    // red.
                                    if (e.getMessage().equals(ERROR_ILLEGAL_DATA)) {
                                        new LogoError(null, "dialog.dataTable.error.wrongDataFormater",
                                                "The data format is incorrect.").display();
                                    } else if (e.getMessage().equals(ERROR_OUT_OF_RANGE)) {
                                        new LogoError(null, "dialog.dataTable.error.outofRange",
                                                "The data value is out of range.").display();
                                    }
                                }
                            }
                        }
                    }

                    // Editing ends in every case, successful write or not.
                    return super.stopCellEditing();
                }

                @Override
                public boolean isCellEditable(EventObject anEvent) {
                    // A mouse event names the clicked row directly. For keyboard-started edits the
                    // selected row is used.
                    int row = 0;
                    if (anEvent instanceof MouseEvent) {
                        row = fTable.rowAtPoint(((MouseEvent) anEvent).getPoint());
                    } else {
                        row = fTable.getSelectedRow();
                    }
                    Object address = fTable.getValueAt(row, getAddressIndex());
                    if (null == address) {
                        this.getComponent().setEnabled(true);
                        return super.isCellEditable(anEvent);
                    }
                    String add = address.toString().toLowerCase();

                    // On Logo8 only a valid address enables input. Elsewhere input is enabled
                    // unless the address is a valid IB, QB or MB, matching the write rule in
                    // stopCellEditing.
                    if (getHardware() instanceof Logo8) {
                        this.getComponent().setEnabled(checkAddress(add));
                    } else {
                        this.getComponent().setEnabled(
                                !checkAddress(add)
                                        || !(add.startsWith("qb") || add.startsWith("mb") || add.startsWith("ib")));
                    }
                    return super.isCellEditable(anEvent);
                }
            };

            nvColumn.setCellEditor(nvEditor);
            // Shows red for a missing value, address or type, or for text that nvToLongValue
            // rejects. An empty string converts to 0, so the field cleared after a successful
            // write renders normally.
            nvColumn.setCellRenderer(new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                        boolean hasFocus, int row, int column) {
                    Object address = fTable.getValueAt(row, getAddressIndex());
                    Object valueType = fTable.getValueAt(row, getValueTypeIndex());
                    if (null == value || null == address || null == valueType) {
                        setForeground(Color.RED);
                    } else {
                        try {
                            nvToLongValue(value.toString(), address.toString(), valueType.toString());
                            setForeground(Color.BLACK);
                        } catch (IllegalVMValueException e) {
                            setForeground(Color.RED);
                        }
                    }
                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }
            });

            // Left empty here. The mouse listener sets its model per row before each edit.
            fValueType = new JComboBox();

            DefaultCellEditor typeEditor = new DefaultCellEditor(fValueType);
            // Two clicks are needed, so the first click lets the mouse listener swap in the right
            // model first.
            typeEditor.setClickCountToStart(2);
            fTable.getColumnModel().getColumn(getValueTypeIndex()).setCellEditor(typeEditor);

            // Starts the table with one blank row for the first address, unless the hardware
            // allows zero rows.
            if (fTable.getRowCount() < getMaxLength()) {
                // add blank row
                fTablePanel.addRowIntoJTable(-1, null);
            }
        }
        return fTablePanel;
    }

    /**
     * The four column positions match the column name order built in initJTable: address, type,
     * current value, new value.
     */
    private int getAddressIndex() {
        return 0;
    }

    private int getValueTypeIndex() {
        return 1;
    }

    private int getCVIndex() {
        return 2;
    }

    private int getNVIndex() {
        return 3;
    }

    public Interpreter getInterpreter() {
        return fInterpreter;
    }

    public DataTransfer getDataTransfer() {
        return fDataTransfer;
    }

    /**
     * Builds the read request telegram in two passes: first it counts rows with a valid address
     * and a type, then it fills the array. Layout: count, then per row the address low byte,
     * address high byte and byte width, then a 16-bit checksum low byte first.
     */
    public int[] getReadRequestData() {
        int counter = 0;

        for (int i = 0; i < fTable.getRowCount(); i++) {
            String address = (String) fTable.getValueAt(i, getAddressIndex());
            String type = (String) fTable.getValueAt(i, getValueTypeIndex());
            if (address != null && type != null && checkAddress(address)) {
                counter++;
            }
        }
        int checksum = 0;

        // Example: one row VW10 gives length 6 and the array 1, 10, 0, 2, 10, 8, because the
        // checksum is (2 << 10) + 10 = 2058 = 0x080A. With no valid rows the array is 0, 0, 0.
        int readDataLength = 1 + 3 * counter + 2;

        int[] readData = new int[readDataLength];
        readData[0] = counter;
        int index = 1;
        for (int i = 0; i < fTable.getRowCount(); i++) {
            String address = (String) fTable.getValueAt(i, getAddressIndex());
            String type = (String) fTable.getValueAt(i, getValueTypeIndex());
            if (address != null && type != null && checkAddress(address)) {
                int VMAddr = getDataAddr(address);
                int VMLength = getDataLength(address);
                // Addresses are split little-endian here, while getWriteRequestData sends the data
                // bytes big-endian.
                readData[index++] = (VMAddr & 0xff);
                readData[index++] = ((VMAddr >> 8) & 0xff);
                readData[index++] = VMLength;
                // Each entry adds its width shifted up by 10 bits plus its address. Only the low
                // 16 bits of the sum are sent.
                checksum += (VMLength << 10) + VMAddr;
            }
        }

        readData[index++] = checksum & 0xff;
        readData[index++] = (checksum >> 8) & 0xff;
        return readData;
    }

    /**
     * Builds a write telegram for one address. The first two entries hold the telegram length
     * minus two, little-endian, followed by the constant 1, the address little-endian and the
     * width. The data bytes come last, most significant first.
     */
    protected int[] getWriteRequestData(int value, String address) {
        int length = getDataLength(address);
        int addr = getDataAddr(address);

        // Example: VW10 with value 0x1234 gives an 8-entry array 6, 0, 1, 10, 0, 2, 0x12, 0x34. An
        // address with width 0 yields only the six header entries.
        int telegramLength = 6 + length;
        int[] writeData = new int[telegramLength];

        telegramLength -= 2;
        writeData[0] = telegramLength & 0xff;
        writeData[1] = telegramLength >> 8;
        writeData[2] = 0x01;
        writeData[3] = addr & 0xff;
        writeData[4] = addr >> 8;
        writeData[5] = length;
        int index = 6;

        // 如果是位或字节写
        if (length == 1) {
            String lowerValue = address.toLowerCase();
            if (lowerValue.startsWith("v") && lowerValue.indexOf(".") != -1) {
                // A single bit cannot be written alone, so the whole byte is read from the
                // interpreter and only that bit is changed. E.g. bit 2 set to 1 on byte 0x01 gives
                // 0x05. Values other than 0 and 1 are sent unchanged.
                int bit = Integer.valueOf(lowerValue.substring(lowerValue.indexOf(".") + 1));
                int byteValue = fInterpreter.readVM(length, addr);
                if (value == 0) {
                    value = byteValue & ~(1 << bit);
                } else if (value == 1) {
                    value = byteValue | (1 << bit);
                }// end else if
                writeData[index++] = value;
            } else if (lowerValue.startsWith("vb") || lowerValue.startsWith("mb") || lowerValue.startsWith("qb")
                    || lowerValue.startsWith("ib") || lowerValue.startsWith("vxb") || lowerValue.startsWith("vrb")) {
                // Byte-wide addresses send the value as is. Values above 255 are prevented earlier
                // by nvToLongValue's range check.
                writeData[index++] = value;
            }
        }// end if
        // 如果是int写
        else if (length == 2) {
            // 大端字节传值
            writeData[index++] = (value >> 8) & 0xff;
            writeData[index++] = value & 0xff;
        }// end else if
        // 如果是long写
        else if (length == 4) {
            // Example: 0x12345678 is sent as 0x12, 0x34, 0x56, 0x78.
            writeData[index++] = (value >> 24) & 0xff;
            writeData[index++] = (value >> 16) & 0xff;
            writeData[index++] = (value >> 8) & 0xff;
            writeData[index++] = value & 0xff;
        }// end else if

        return writeData;
    }

    /**
     * Refreshes the current value column for every row with a valid address and a type, formatting
     * the interpreter's VM contents in that row's chosen type.
     */
    public void offLineDataFiller() {
        for (int i = 0; i < fTable.getRowCount(); i++) {
            String address = (String) fTable.getValueAt(i, getAddressIndex());
            String type = (String) fTable.getValueAt(i, getValueTypeIndex());
            if (address != null && type != null && checkAddress(address)) {
                fTable.setValueAt(getVMValue(address, (String) fTable.getValueAt(i, getValueTypeIndex())), i, getCVIndex());
            }
        }
    }

    /**
     * Writes a value straight into the interpreter's VM, as used in simulation. The address prefix
     * selects the byte width and the VM address. For bit addresses the byte is read first and only
     * that bit is changed. Unrecognized prefixes return without writing.
     */
    private void setVMValue(int value, String address) {
        String lowerValue = address.toLowerCase();
        int addressIndex = getVmAddressIndex(lowerValue);

        int addr = 0;
        int length = 0;
        // The default -3 is used for plain V addresses, while VX and VR select their own range.
        // Global.getVmAddressByRange maps the offset within that range.
        int rangType = -3;
        if (lowerValue.startsWith("vx")) {
            rangType = 8;
        } else if (lowerValue.startsWith("vr")) {
            rangType = 9;
        }

        if (lowerValue.startsWith("vb") || lowerValue.startsWith("vxb") || lowerValue.startsWith("vrb")) {
            addr = Integer.parseInt(lowerValue.substring(addressIndex, lowerValue.length()));
            addr = Global.getVmAddressByRange(rangType, addr);
            length = 1;
        } else if (lowerValue.startsWith("vw") || lowerValue.startsWith("vxw") || lowerValue.startsWith("vrw")) {
            addr = Integer.parseInt(lowerValue.substring(addressIndex, lowerValue.length()));
            addr = Global.getVmAddressByRange(rangType, addr);
            length = 2;
        } else if (lowerValue.startsWith("vd") || lowerValue.startsWith("vxd") || lowerValue.startsWith("vrd")) {
            addr = Integer.parseInt(lowerValue.substring(addressIndex, lowerValue.length()));
            addr = Global.getVmAddressByRange(rangType, addr);
            length = 4;
        } else if (lowerValue.startsWith("v") && lowerValue.indexOf(".") != -1) {
            addr = getDataAddr(address);
            length = 1;
            int bit = Integer.parseInt(lowerValue.substring(lowerValue.indexOf(".") + 1));
            int byteValue = fInterpreter.readVM(length, addr);
            if (value == 0) {
                value = byteValue & ~(1 << bit);
            } else if (value == 1) {
                value = byteValue | (1 << bit);
            }// end else if
        } else if (lowerValue.startsWith("ib") || lowerValue.startsWith("qb") || lowerValue.startsWith("mb")) {
            addr = getDataAddr(address);
            length = 1;
        } else {
            return;
        }

        // The width passed is in bytes: 1, 2 or 4.
        fInterpreter.writeVM(length, addr, value);
    }

    /**
     * get VM value by address and type.
     */
    private String getVMValue(String address, String type) {
        // Reads the raw value for the address and formats it by type. The width in bits (8, 16 or
        // 32, and 0 for bit addresses) drives sign conversion, ASCII length and binary padding.
        String lowerAddress = address.toLowerCase();
        int addressIndex = getVmAddressIndex(lowerAddress);

        long unsignedValue = 0;
        int length = 0;
        int realAddress = 0;

        int rangType = -3;
        if (lowerAddress.startsWith("vx")) {
            rangType = 8;
        } else if (lowerAddress.startsWith("vr")) {
            rangType = 9;
        }

        if (lowerAddress.startsWith("vb") || lowerAddress.startsWith("vxb") || lowerAddress.startsWith("vrb")) {
            realAddress = Global.getVmAddressByRange(rangType, Integer.parseInt(lowerAddress.substring(addressIndex, lowerAddress.length())));
            unsignedValue = fInterpreter.readVM(1, realAddress);
            length = 8;
        } else if (lowerAddress.startsWith("vw") || lowerAddress.startsWith("vxw") || lowerAddress.startsWith("vrw")) {
            realAddress = Global.getVmAddressByRange(rangType, Integer.parseInt(lowerAddress.substring(addressIndex, lowerAddress.length())));
            unsignedValue = fInterpreter.readVM(2, realAddress);
            length = 16;
        } else if (lowerAddress.startsWith("vd") || lowerAddress.startsWith("vxd") || lowerAddress.startsWith("vrd")) {
            realAddress = Global.getVmAddressByRange(rangType, Integer.parseInt(lowerAddress.substring(addressIndex, lowerAddress.length())));
            long value = fInterpreter.readVM(4, realAddress);
            // A negative 32-bit read is turned into its unsigned form, e.g. -1 becomes 4294967295,
            // so UNSIGNED and HEX show the full 32-bit pattern.
            unsignedValue = (value < 0) ? (value << 32) >>> 32 : value;
            length = 32;
        } else if (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1) {
            if (lowerAddress.startsWith("vx") || lowerAddress.startsWith("vr")) {
                realAddress = Global.getVmAddressByRange(rangType, Integer.parseInt(lowerAddress.substring(2, lowerAddress.indexOf("."))));
            }else {
                realAddress = Global.getVmAddressByRange(rangType, Integer.parseInt(lowerAddress.substring(1, lowerAddress.indexOf("."))));
            }
            unsignedValue = fInterpreter.readVM(1, realAddress);
            int bit = Integer.parseInt(lowerAddress.substring(lowerAddress.indexOf(".") + 1));
            // Shifts the chosen bit down and masks it, e.g. byte 0x05 and bit 2 give 1.
            unsignedValue = (unsignedValue >> bit) & 1;
        } else if (lowerAddress.startsWith("ib")) {
            unsignedValue = fInterpreter.readVM(1, getVMAddressOfIQM(6, Integer.parseInt(lowerAddress.substring(2,
                    lowerAddress.length()))));
            length = 8;
        } else if (lowerAddress.startsWith("qb")) {
            unsignedValue = fInterpreter.readVM(1, getVMAddressOfIQM(7, Integer.parseInt(lowerAddress.substring(2,
                    lowerAddress.length()))));
            length = 8;
        } else if (lowerAddress.startsWith("mb")) {
            unsignedValue = fInterpreter.readVM(1, getVMAddressOfIQM(10, Integer.parseInt(lowerAddress.substring(2, lowerAddress
                    .length()))));
            length = 8;
        }

        String ret = "";
        if (type.equals(BIT)) {
            ret = "2#" + unsignedValue;
        } else if (type.equals(SIGNED)) {
            // A positive result gets a leading plus, so 5 shows as "+5". Zero and negative values
            // have no sign prefix added.
            int value = Util.toSignedValue(unsignedValue, length);
            if (value > 0) {
                ret = "+" + value;
            } else {
                ret = String.valueOf(value);
            }
        } else if (type.equals(UNSIGNED)) {
            ret = String.valueOf(unsignedValue);
        } else if (type.equals(HEX)) {
            // Example: 255 shows as "16#FF". nvToLongValue accepts the same prefix, so shown
            // values can be typed back.
            ret = "16#" + Long.toHexString(unsignedValue).toUpperCase();
        } else if (type.equals(ASCII)) {
            // Bit addresses keep a width of 0, for which getAsciiChar returns an empty string and
            // no quotes are added.
            ret = getAsciiChar((int) unsignedValue, length);
            if (ret.length() > 0) {
                ret = "'" + ret + "'";
            }
        } else if (type.equals(BINARY)) {
            // The binary digits are left-padded to the address width and split into nibbles joined
            // by underscores. E.g. VW with value 5 gives "2#0000_0000_0000_0101".
            ret = Long.toBinaryString(unsignedValue);

            String initialString = getInitialStringForBinary(address);

            ret = initialString.substring(0, initialString.length() - ret.length()) + ret;

            String temp = "";
            for (int i = 0; i < ret.length() / 8; i++) {
                String byteStr = ret.substring(i * 8, i * 8 + 8);
                temp += (byteStr.substring(0, 4) + "_" + byteStr.substring(4, 8));
                if (i != ret.length() / 8 - 1) {
                    temp += "_";
                }
            }
            ret = "2#" + temp;
        } else if (type.equals(FLOAT)) {
            // The 32 bits are reinterpreted as an IEEE float, e.g. 1069547520 (0x3FC00000) shows
            // as 1.5.
            ret = "" + Float.intBitsToFloat(Util.toSignedValue(unsignedValue, length));
        }
        return ret;
    }

    /**
     * Returns a zero string as long as the address width in bits: 16 for words, 32 for double
     * words, and 8 for every other address, bits included.
     */
    private String getInitialStringForBinary(String address) {
        String lowerAddress = address.toLowerCase();
        String ret = null;
        if (lowerAddress.startsWith("vw") || lowerAddress.startsWith("vxw") || lowerAddress.startsWith("vrw")) {
            ret = "0000000000000000";
        } else if (lowerAddress.startsWith("vd") || lowerAddress.startsWith("vxd") || lowerAddress.startsWith("vrd")) {
            ret = "00000000000000000000000000000000";
        } else {
            ret = "00000000";
        }
        return ret;
    }

    /**
     * Emits the least significant byte first, e.g. 0x4241 at width 16 gives "AB". This is the same
     * order nvToLongValue uses when it packs a quoted string.
     */
    private String getAsciiChar(int value, int length) {
        StringBuffer sb = new StringBuffer();
        if (length == 32) {
            sb.append((char) (value & 0xff)).append((char) ((value >> 8) & 0xff)).append((char) ((value >> 16) & 0xff)).append(
                    (char) (value >> 24));
        } else if (length == 16) {
            sb.append((char) (value & 0xff)).append((char) (value >> 8));
        } else if (length == 8) {
            sb.append((char) value);
        }
        return sb.toString();
    }

    /**
     * Byte width per prefix: 1 for bits and all byte forms, 2 for words, 4 for double words, and 0
     * when no prefix matches.
     */
    private int getDataLength(String address) {
        String lowerAddress = address.toLowerCase();
        // 判断I,Q,M
        int length = 0;
        if (lowerAddress.startsWith("mb") || lowerAddress.startsWith("qb") || lowerAddress.startsWith("ib")
                || lowerAddress.startsWith("vb") || (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1)
                || lowerAddress.startsWith("vxb") || lowerAddress.startsWith("vrb")) {
            length = 1;
        } else if (lowerAddress.startsWith("vw") || lowerAddress.startsWith("vxw") || lowerAddress.startsWith("vrw")) {
            length = 2;
        } else if (lowerAddress.startsWith("vd") || lowerAddress.startsWith("vxd") || lowerAddress.startsWith("vrd")) {
            length = 4;
        }
        return length;
    }

    /**
     * Turns an address into the VM address used by telegrams and bit access. Plain VB, VW and VD
     * use their number directly. VX and VR forms, bits included, go through
     * Global.getVmAddressByRange, and IB, QB and MB are offset from their area start.
     */
    private int getDataAddr(String address) {
        String lowerAddress = address.toLowerCase();
        int addr = 0;
        // Bit addresses are tested only after this branch. The dot check routes V, VX and VR bit
        // forms, since "vx3.1" does not start with "vb", "vw" or "vd".
        if (lowerAddress.startsWith("vb") || lowerAddress.startsWith("vw") || lowerAddress.startsWith("vd")) {
            addr = Integer.valueOf(lowerAddress.substring(2, lowerAddress.length()));
        } else if (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1) {
            if (lowerAddress.startsWith("vx")) {
                addr = Integer.parseInt(lowerAddress.substring(2, lowerAddress.indexOf(".")));
                addr = Global.getVmAddressByRange(8, addr);
            } else if (lowerAddress.startsWith("vr")) {
                addr = Integer.parseInt(lowerAddress.substring(2, lowerAddress.indexOf(".")));
                addr = Global.getVmAddressByRange(9, addr);
            }else {
                addr = Integer.valueOf(lowerAddress.substring(1, lowerAddress.indexOf(".")));
            }
        } else if (lowerAddress.startsWith("ib")) {
            addr = getVMAddressOfIQM(6, Integer.valueOf(lowerAddress.substring(2, lowerAddress.length())));
        } else if (lowerAddress.startsWith("qb")) {
            addr = getVMAddressOfIQM(7, Integer.valueOf(lowerAddress.substring(2, lowerAddress.length())));
        } else if (lowerAddress.startsWith("mb")) {
            addr = getVMAddressOfIQM(10, Integer.valueOf(lowerAddress.substring(2, lowerAddress.length())));
        } else if (lowerAddress.startsWith("vxb") || lowerAddress.startsWith("vxw") || lowerAddress.startsWith("vxd")) {
            addr = Integer.parseInt(lowerAddress.substring(3, lowerAddress.length()));
            addr = Global.getVmAddressByRange(8, addr);
        } else if (lowerAddress.startsWith("vrb") || lowerAddress.startsWith("vrw") || lowerAddress.startsWith("vrd")) {
            addr = Integer.parseInt(lowerAddress.substring(3, lowerAddress.length()));
            addr = Global.getVmAddressByRange(9, addr);
        }
        return addr;
    }

    /**
     * An address is valid when the whole string matches the pattern and its number is within range
     * for its width. Null, empty or unmatched text returns false.
     */
    private boolean checkAddress(String address) {
        if (null == address) {
            return false;
        }

        // 正则表达式分析
        String rex = "([Vv][0-9]+\\.[0-7])|([Vv][BbWwDd][0-9]+)|([IiQqMm][Bb][0-9]+)";

        Hardware hardware = getHardware();

        // VX and VR forms match only on hardware reporting the memory extension. Without it they
        // fail the pattern and are treated as invalid everywhere.
        if (hardware.supports("supportVMemoryExtension")) {
            rex = "([Vv][0-9]+\\.[0-7])|([Vv][BbWwDd][0-9]+)|([IiQqMm][Bb][0-9]+)|"
                    + "([Vv][XxRr][BbWwDd][0-9]+)|([Vv][XxRr][0-9]+\\.[0-7])";
        }
        Pattern pattern = Pattern.compile(rex);
        Matcher matcher = pattern.matcher(address);
        boolean matched = matcher.matches();
        if (matched) {
            String lowerAddress = address.toLowerCase();
            int add = 0;
            int maximunAdd = 0;
            int addressIndex = getVmAddressIndex(lowerAddress);

            // For bit addresses the byte number is the part before the dot, limited to the last
            // byte of its range. The pattern already restricts the bit to 0 to 7.
            if (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1) {

                if (lowerAddress.startsWith("vx")) {
                    add = Integer.parseInt(lowerAddress.substring(2, lowerAddress.indexOf(".")));
                    maximunAdd = getVMSize(RangeVEnum.Vx) - 1;
                } else if (lowerAddress.startsWith("vr")) {
                    add = Integer.parseInt(lowerAddress.substring(2, lowerAddress.indexOf(".")));
                    maximunAdd = getVMSize(RangeVEnum.Vr) - 1;
                } else {
                    add = Integer.parseInt(lowerAddress.substring(1, lowerAddress.indexOf(".")));
                    maximunAdd = getVMSize() - 1;
                }

            } else {
                // Words and double words subtract their width so the last byte stays inside
                // memory. With a size of 100, VD96 passes and VD97 fails.
                add = Integer.parseInt(lowerAddress.substring(addressIndex, lowerAddress.length()));
                if (lowerAddress.startsWith("vb")) {
                    maximunAdd = getVMSize() - 1;
                }else if (lowerAddress.startsWith("vxb")) {
                    maximunAdd = getVMSize(RangeVEnum.Vx) - 1;
                } else if (lowerAddress.startsWith("vrb")) {
                    maximunAdd = getVMSize(RangeVEnum.Vr) - 1;
                } else if (lowerAddress.startsWith("vw")) {
                    maximunAdd = getVMSize() - 2;
                } else if (lowerAddress.startsWith("vxw")) {
                    maximunAdd = getVMSize(RangeVEnum.Vx) - 2;
                } else if (lowerAddress.startsWith("vrw")) {
                    maximunAdd = getVMSize(RangeVEnum.Vr) - 2;
                } else if (lowerAddress.startsWith("vd")) {
                    maximunAdd = getVMSize() - 4;
                } else if (lowerAddress.startsWith("vxd")) {
                    maximunAdd = getVMSize(RangeVEnum.Vx) - 4;
                } else if (lowerAddress.startsWith("vrd")) {
                    maximunAdd = getVMSize(RangeVEnum.Vr) - 4;
                } else if (lowerAddress.startsWith("ib")) {
                    // I, Q and M byte ranges are fixed here rather than read from the hardware: IB
                    // and QB go up to 2, MB up to 7.
                    maximunAdd = 2;
                } else if (lowerAddress.startsWith("qb")) {
                    maximunAdd = 2;
                } else if (lowerAddress.startsWith("mb")) {
                    maximunAdd = 7;
                }
            }
            // maximunAdd stays 0 for any form not listed, so only offset 0 would pass.
            if (add <= maximunAdd) {
                return true;
            }

        }

        return false;
    }

    // get value by type.
    private long nvToLongValue(String value, String address, String valueType) throws IllegalVMValueException {
        // Parses typed text by its prefix: FLOAT type on a double word, "2#" binary, "16#" hex, a
        // quoted string, a plus sign, or a plain decimal. It then range-checks the result against
        // the address width. Parse failures and range failures throw with different messages.
        String lowerAddress = address.toLowerCase();
        long ret = 0;

        // An empty entry counts as 0 and skips the range check. This is what keeps a cleared field
        // from rendering red.
        if (value.equals("")) {
            return ret;
        }
        // convert value to Long
        if ((lowerAddress.startsWith("vd") || lowerAddress.startsWith("vxd") || lowerAddress.startsWith("vrd"))
                && FLOAT.equals(valueType))
        {
            try {
                // Example: "1.5" gives the bit pattern 1069547520, stored as the VD value.
                String floatString = Float.floatToIntBits(Float.valueOf(value)) + "";
                ret = Long.parseLong(floatString);
            } catch (Exception e) {
                throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
            }
        }// end if
        else if (value.startsWith("2#")) {
            // binary
            try {
                ret = binaryNV2Long(value);
            } catch (Exception e) {
                throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
            }
        }// end else if
        else if (value.startsWith("16#")) {
            // hex
            try {
                ret = Long.parseLong(value.substring("16#".length()), 16);
            } catch (Exception e) {
                throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
            }
        }// end else if
        else if (value.startsWith("'")) {
            // char
            if (!value.endsWith("'")) {
                throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
            }
            // Characters are packed from the least significant byte upward, e.g. "'AB'" gives 0x41
            // | 0x4200 = 0x4241. Characters at 0x7F or above are rejected.
            for (int i = 1; i < value.length() - 1; i++) {
                if (value.charAt(i) < 0x7f) {
                    ret = ret | (value.charAt(i) << ((i - 1) * 8));
                } else {
                    throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
                }
            }
        }// end else if
        else if (value.startsWith("+")) {
            // signed
            try {
                // Every plus sign is removed before parsing, so "+5" gives 5.
                ret = Long.parseLong(value.replace("+", ""));
            } catch (Exception e) {
                throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
            }
        }// end else if

        else {
            // signed and unsigned
            try {
                ret = Long.parseLong(value);
            } catch (Exception e) {
                throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
            }
        }// end else

        // Check the NV only for valid range, don't have to check by type
        // check out of range.
        boolean isOutOfRange = false;
        // Both signed and unsigned spellings are accepted: a byte allows -128 to 255, a word
        // -32768 to 65535, and a double word the full signed and unsigned 32-bit span.
        if (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1) {
            // bit
            if (ret != 0 && ret != 1) {
                isOutOfRange = true;
            }
        } else if (lowerAddress.startsWith("vb") || lowerAddress.startsWith("vxb") || lowerAddress.startsWith("vrb") || lowerAddress.startsWith("mb")
                || lowerAddress.startsWith("qb")) {
            if (ret > 255 || ret < -128) {
                isOutOfRange = true;
            }
        } else if (lowerAddress.startsWith("vw") || lowerAddress.startsWith("vxw") || lowerAddress.startsWith("vrw")) {
            if (ret > 65535 || ret < -32768) {
                isOutOfRange = true;
            }
        } else if (lowerAddress.startsWith("vd") || lowerAddress.startsWith("vxd") || lowerAddress.startsWith("vrd")) {
            if (ret > 4294967295L || ret < -2147483648) {
                isOutOfRange = true;
            }
        }
        if (isOutOfRange) {
            throw new IllegalVMValueException(ERROR_OUT_OF_RANGE);
        }

        return ret;
    }

    /**
     * Strips the "2#" prefix and the underscore separators, then parses base 2, e.g. "2#0000_0101"
     * gives 5. Bad digits throw NumberFormatException, which the caller turns into an illegal-data
     * error.
     */
    private long binaryNV2Long(String nvValue) {
        // binary
        long ret = 0;

        // remove "2#".
        String tmpValue = nvValue.substring(nvValue.indexOf("2#") + 2);
        // "_" only groups the digits, as in 2#0000_0101_0000_0011
        ret = Long.parseLong(tmpValue.replace("_", ""), 2);

        return ret;
    }

    /**
     * Both the activation and the table-enabled flag must be true for the dialog to show.
     */
    public void setEditorActivated(boolean activated) {
        // disable table while all editors closed.
        setVisible(activated && isIsTableEnabled());
    }

    public void startSimulation() {
        setVisible(true);
    }

    public void stopSimulation() {
        setVisible(false);
    }

    public boolean isIsTableEnabled() {
        return fIsTableEnabled;
    }

    public void setIsTableEnabled(boolean fIsTableEnabled) {
        this.fIsTableEnabled = fIsTableEnabled;
    }

    /**
     * Only when the tool is a RunningTool are current values pulled from the interpreter after
     * each cycle.
     */
    public void interpreterCycleFinished() {
        if (fTool instanceof RunningTool) {
            offLineDataFiller();
        }

        // do nothing in full edit mode.
    }

    /**
     * Casts the hardware to Logo7, so it works only on hardware of that type. The area code
     * selects which start address is added to the offset.
     */
    protected int getVMAddressOfIQM(int type, int offset) {
        return ((Logo7) getHardware()).getVMStartAddress(type) + offset;
    }

    /**
     * The message is one of the ERROR_ keys, which callers compare to pick the error dialog.
     */
    class IllegalVMValueException extends Exception {
        public IllegalVMValueException(String message) {
            super(message);
        }
    }

    /**
     * A RunningTool supplies its own editor's view. Otherwise the active top-level view is used,
     * and without a view the result is null.
     */
    private Hardware getHardware() {
        View view = null;
        if (fTool instanceof RunningTool) {
            view = ((RunningTool) fTool).getEditor().getView();
        } else {
            view = Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
        }
        if (null != view) {
            return ((LogoDrawing) view.getModel()).getWiringDiagram().getHardware();
        }
        return null;
    }

    /**
     * The VM size comes from the hardware property nStartAddress. Plain V addresses are checked
     * against it.
     */
    private int getVMSize() {
        return getHardware().getIntProperty("nStartAddress");
    }

    private int getMaxLength() {
        return getHardware().getIntProperty("dataTableMaximumLength");
    }

    /**
     * Called through DataTransferListener. It rebuilds and resends the read request from the
     * current rows.
     */
    @Override
    public void changeToBeDoneInLogo() {
        refreshDataTableForReq();
    }

    /**
     * Acts only during an online test. It stores the request in the interpreter, then sends it at
     * once instead of waiting.
     */
    private void refreshDataTableForReq() {
        if (fTool instanceof OnlineTestTool) {
            // set data table request.
            int[] readRequestData = getReadRequestData();

            // An array of length 3 holds only the zero count and checksum, so a request is sent
            // only when at least one row is valid.
            if (readRequestData.length > 3) {
                ((OnlineTestInterpreter) fInterpreter).setReadRequestedData(readRequestData);
                // 当修改或设置新的地址时，直接发送读请求。
                fDataTransfer.sendDataTableRequest(false, readRequestData);
            }
        }
    }


    /**
     * Returns the index at which the numeric part of the address starts.
     */
    private int getVmAddressIndex(String lowerAddress) {
        // Returns 3 for the three-letter VX and VR byte, word and double word forms and 2
        // otherwise. Bit addresses do not use it; their callers split at the dot instead.
        int addressIndex = 2;
        if (lowerAddress.startsWith("vxb") || lowerAddress.startsWith("vrb") || lowerAddress.startsWith("vxw")
                || lowerAddress.startsWith("vrw") || lowerAddress.startsWith("vxd") || lowerAddress.startsWith("vrd")) {
            addressIndex = 3;
        }
        return addressIndex;
    }

    /**
     * Returns the size of the requested V range. Without the memory extension, or for any other
     * enum value, it is the plain nStartAddress size.
     */
    private int getVMSize(RangeVEnum rangeVEnum) {
        Hardware hardware = getHardware();
        int vmSize = hardware.getIntProperty("nStartAddress");
        // The switch calls getHardware again rather than reusing the local, so both lookups must
        // resolve to the same hardware.
        if (hardware.supports("supportVMemoryExtension")) {
            switch (rangeVEnum) {
            case Vx:
                vmSize = getHardware().getIntProperty("vxAddress");
                break;
            case Vr:
                vmSize = getHardware().getIntProperty("vrAddress");
                break;
            default:
                break;
            }
        }
        return vmSize;
    }

}
