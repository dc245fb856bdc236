/*
 * Shows a dialog table of memory addresses with their value type, current value and a new value to
 * write, checks each address against a pattern and limits read from the active hardware, and
 * converts between display text and raw numbers. Under a SimulationTool, new values are written
 * straight into the interpreter's VM memory. Under a RunningTool, current values are re-read after
 * every interpreter cycle. Under an OnlineTestTool, reads and writes become int-array telegrams
 * sent through DataTransfer. createDataTableWindow sets the tool, interpreter and data transfer
 * that these modes rely on. Hardware, VM size and row limit are looked up again on each use, not
 * cached.
 */
package DE.allevel.ad.logo.dialog.comp;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.RunningTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Data table view
 */
public class DataTableWindow extends JDialog implements DataTransferListener {

    /**
     * Built once by initJTable; the null check there keeps repeated calls from creating a second
     * panel or stacking listeners.
     */
    private IndexedJTablePanel fTablePanel;
    private JTable fTable;

    // Value Type Editor and Renderer (Start)
    private JComboBox fValueType;
    /**
     * The row's address picks the combo model: fFullTypeModel for byte, word and IB/QB/MB
     * addresses, and fBitTypeModel (Bit only) for bit addresses. VD rows get a new model on each
     * click that also offers Float.
     */
    private DefaultComboBoxModel fFullTypeModel;
    private DefaultComboBoxModel fBitTypeModel;

    /**
     * In simulation it serves VM reads and writes. In online test getWriteRequestData reads the
     * current byte from it to merge single-bit writes, and refreshDataTableForReq casts it to
     * OnlineTestInterpreter.
     */
    private Interpreter fInterpreter;

    /**
     * Type labels stored in the type column; getVMValue and nvToLongValue match on them with
     * equals, so a cell must hold exactly one of these strings to be formatted or parsed as that
     * type.
     */
    public final static String BIT = Language.getString("dialog.dataTable.bit", "Bit");
    public final static String SIGNED = Language.getString("dialog.dataTable.signed", "Signed");
    public final static String UNSIGNED = Language.getString("dialog.dataTable.unSigned", "Unsigned");
    public final static String HEX = Language.getString("dialog.dataTable.hex", "Hex");
    public final static String BINARY = Language.getString("dialog.dataTable.binary", "Binary");
    public final static String ASCII = Language.getString("dialog.dataTable.ascii", "ASCII");
    public final static String FLOAT = Language.getString("dialog.dataTable.float", "Float");

    /**
     * Messages carried by IllegalVMValueException; the new-value editor picks which error dialog
     * to show by comparing against these.
     */
    private static final String ERROR_ILLEGAL_DATA = "illegalData";
    private static final String ERROR_OUT_OF_RANGE = "outOfRange";


    // Value Type Editor and Renderer (End)

    private Tool fTool;
    /**
     * Set only when the tool is an OnlineTestTool; used to send both the read request and each
     * write telegram.
     */
    private DataTransfer fDataTransfer;
    /**
     * Visibility gate for setEditorActivated; startSimulation and stopSimulation ignore it.
     */
    private boolean fIsTableEnabled;

    /**
     * Both constructors pass the parent to init, which positions the dialog from the parent's
     * current location and size.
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
     * The parent window's type picks the constructor; any window that is neither a JDialog nor a
     * JFrame causes an IllegalArgumentException before a tool is attached.
     */
    public static DataTableWindow createDataTableWindow(Editor editor) {
        DataTableWindow dataTableWindow = null;
        java.awt.Window parentWindow = editor.getApplicationSurface().getWindow();

        if (parentWindow instanceof JDialog) {
            dataTableWindow = new DataTableWindow((JDialog) parentWindow);
        } else if (parentWindow instanceof JFrame) {
            dataTableWindow = new DataTableWindow((JFrame) parentWindow);
        } else {
            throw new IllegalArgumentException("Parent of a PIControllerWindow must be a JDialog or JFrame.");
        }

        // default, a logo simulation tool
        Tool tool = ((LogoComfort) editor).tool();
        // The tool fixes the window's mode: stopCellEditing, interpreterCycleFinished, getHardware
        // and refreshDataTableForReq all branch on its runtime type.
        dataTableWindow.setTool(tool);

        if (tool instanceof SimulationTool) {
            dataTableWindow.setInterpreter(((SimulationTool) tool).getInterpreter());
        }

        // if it is on-line test, then set data transfer
        if (tool instanceof OnlineTestTool) {
            // For online test both the interpreter and the data transfer come from the same tool,
            // so the read request stored on the interpreter and the telegrams sent match the same
            // session.
            dataTableWindow.setInterpreter(((OnlineTestTool) tool).getInterpreter());
            dataTableWindow.setDataTransfer(((OnlineTestTool) tool).getDataTransfer());
        }
        return dataTableWindow;
    }


    /**
     * Must be set before an online edit or address change, since the new-value editor and
     * refreshDataTableForReq call it without a null check.
     */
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
     * The lookup point is half of the parent's far-corner coordinates, e.g. parent x=200 with
     * width 800 gives 500; the screen holding that point is used for centering. With no screen
     * found, the dialog falls back to position 100,150.
     */
    private void init(java.awt.Window parent) {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        Point rightBottomPoint = new Point((parent.getX() + parent.getWidth()) / 2, (parent.getY() + parent.getHeight()) / 2);
        Rectangle currentScreen = DE.allevel.ad.logo.util.ScreenUtil.getCurrentScreenNoInsertBounds(rightBottomPoint);

        // Size is 22 by 14 raster units, so it scales with RASTER_SIZE.
        int width = DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants.RASTER_SIZE * 22;
        int height = DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants.RASTER_SIZE * 14;
        int x = 100;
        int y = 150;
        if (currentScreen != null) {

            x = currentScreen.x + (currentScreen.width - width) / 2;
            y = currentScreen.y + (currentScreen.height - height) / 2;
        }

        setBounds(x, y, width, height);

        setTitle(Language.getString("tool.dataTable", "Data Table"));
        // init full type;
        String[] data1 = new String[]{SIGNED, UNSIGNED, HEX, BINARY, ASCII};
        // Float is left out of the shared full model; only VD rows are offered it, through the
        // per-click model in the mouse listener.
        fFullTypeModel = new javax.swing.DefaultComboBoxModel(data1);
        String[] data2 = new String[]{BIT};
        fBitTypeModel = new javax.swing.DefaultComboBoxModel(data2);
        setLayout(new java.awt.BorderLayout());
        // initJTable runs inside the constructor, before setTool, so the hardware lookups it
        // triggers through getMaxLength and getVMSize go through the application's active
        // top-level view.
        add(initJTable(), java.awt.BorderLayout.CENTER);
    }

    /**
     * Builds the table with its editors and renderers for the four columns and returns the panel;
     * later calls return the panel already built.
     */
    private IndexedJTablePanel initJTable() {
        if (fTablePanel == null) {
            // init address name
            String[] fColumnName = {
                    Language.getString("tool.vmConfigure.address", "Address"),
                    Language.getString("dialog.switch.type", "Type"),
                    Language.getString("dialog.switch.currentValue", "Current Value"),
                    Language.getString("dialog.dataTable.newValue", "New Value")};

            // The column order here must match getAddressIndex, getValueTypeIndex, getCVIndex and
            // getNVIndex, because every editor and renderer addresses cells by those indexes.
            javax.swing.table.DefaultTableModel model = new javax.swing.table.DefaultTableModel(fColumnName, 0);
            DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable jtable = new DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable(model);

            // getMaxLength and getVMSize need a hardware from the active view at this point;
            // getHardware returns null when there is no view, and both dereference it.
            fTablePanel = new DataTableIndexedJTablePanel(jtable, getMaxLength(), getVMSize(), this);
            fTable = fTablePanel.getTable();
            // listen the mouse click event
            fTable.addMouseListener(new java.awt.event.MouseAdapter() {
                @Override
                public void mouseClicked(java.awt.event.MouseEvent e) {
                    // A click on the type column swaps the combo's model before the double-click
                    // editor opens, so the list offered fits the row's address. A valid address
                    // with a dot gets Bit only. A "VD" prefix gets the list with Float; this
                    // prefix check does not call checkAddress. Anything else gets the full model.
                    if (fTable.columnAtPoint(e.getPoint()) == getValueTypeIndex()) {
                        String address =
                                (String) fTable.getValueAt(
                                        fTable.rowAtPoint(e.getPoint()),
                                        getAddressIndex());
                        if (address != null && checkAddress(address) && address.indexOf(".") != -1) {
                            fValueType.setModel(fBitTypeModel);
                        } else {
                            if (address != null && address.toUpperCase().startsWith("VD")) {
                                String[] data1 = new String[]{SIGNED, UNSIGNED, HEX, BINARY, ASCII, FLOAT};
                                fValueType.setModel(new javax.swing.DefaultComboBoxModel(data1));
                            } else {
                                fValueType.setModel(fFullTypeModel);
                            }
                        }
                        fValueType.repaint();
                    } else {
                        // Clicks on other columns get the adapter's default handling.
                        super.mouseClicked(e);
                    }
                }
            });

            // set cv as disable
            javax.swing.DefaultCellEditor cvEditor = new javax.swing.DefaultCellEditor(new javax.swing.JTextField()) {
                // The current-value column is never editable by the user; offLineDataFiller writes
                // it through setValueAt, and an invalid address clears it.
                public boolean isCellEditable(java.util.EventObject anEvent) {
                    return false;
                }
            };
            fTable.getColumnModel().getColumn(getCVIndex()).setCellEditor(cvEditor);

            // address column
            TableColumn addressColumn = fTable.getColumnModel().getColumn(getAddressIndex());

            /**
             * add color renderer
             */
            addressColumn.setCellRenderer(new DefaultTableCellRenderer() {
                // The address is drawn red when it fails checkAddress (bad pattern or out of range
                // for the hardware) and black otherwise; an empty cell is black.
                public Component getTableCellRendererComponent(JTable table, Object value,
                                                               boolean isSelected, boolean hasFocus, int row, int column) {
                    if (value != null && !checkAddress(value.toString())) {
                        setForeground(Color.RED);
                    } else {
                        setForeground(Color.BLACK);
                    }
                    return super.getTableCellRendererComponent(table, value, isSelected,
                            hasFocus,
                            row, column);
                }
            });

            /**
             * add editor for address column
             */
            addressColumn.setCellEditor(new javax.swing.DefaultCellEditor(new javax.swing.JTextField()) {
                // On commit, a valid address is normalised and upper-cased and its type reset to
                // Bit or Signed; an invalid one keeps its text but has its type and current value
                // cleared. Either way the online read request is rebuilt and the panel is asked
                // for a blank row after the edited one.
                public boolean stopCellEditing() {
                    int row = fTable.getEditingRow();
                    String inputStr = getCellEditorValue().toString();
                    if (checkAddress(inputStr)) {
                        // Normalisation example: "v013.1" becomes "v13.1" through Double parsing,
                        // and "vb007" becomes "vb7"; both are then stored upper-cased as "V13.1"
                        // and "VB7".
                        inputStr = removeLeading0(inputStr);
                        ((JTextField) getComponent()).setText(inputStr.toUpperCase());
                        fTable.setValueAt(inputStr.toUpperCase(), row, getAddressIndex());
                        if (inputStr.indexOf(".") != -1) {
                            fTable.setValueAt(BIT, row, getValueTypeIndex());
                        } else {
                            fTable.setValueAt(SIGNED, row, getValueTypeIndex());
                        }
                    } else {
                        fTable.setValueAt(null, row, getValueTypeIndex());
                        fTable.setValueAt(null, row, getCVIndex());
                    }
                    // Rebuilding here makes the next online read request include, or drop, the row
                    // just edited.
                    refreshDataTableForReq();
                    // add a new row
                    fTablePanel.appendBlankRow(row);
                    return super.stopCellEditing();
                }

                // Only called after checkAddress succeeds, so the number after the one- or
                // two-letter prefix always parses.
                private String removeLeading0(String sourceStr) {
                    String lowerAddress = sourceStr.toLowerCase();
                    if (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1) {
                        Double dAddr = Double.valueOf(lowerAddress.substring(1, lowerAddress.length()));
                        return lowerAddress.substring(0, 1) + String.valueOf(dAddr);
                    } else {
                        // Two-letter prefixes cover VB, VW, VD, IB, QB and MB.
                        int addr = Integer.valueOf(lowerAddress.substring(2, lowerAddress.length()));
                        return lowerAddress.substring(0, 2) + String.valueOf(addr);
                    }
                }
            });

            // new value column
            TableColumn nvColumn = fTable.getColumnModel().getColumn(getNVIndex());

            // The text field stays in place for all rows; isCellEditable only enables or disables
            // it, and stopCellEditing decides whether a write happens.
            javax.swing.DefaultCellEditor nvEditor =
                    new javax.swing.DefaultCellEditor(new javax.swing.JTextField()) {

                        // A write happens only for a valid address that the hardware allows: Logo8
                        // allows every address, and other hardware excludes IB, QB and MB. The
                        // text is converted and range checked by nvToLongValue, then written to VM
                        // memory in simulation or sent as a write telegram online. On a conversion
                        // error a dialog is shown; editing stops in every case.
                        public boolean stopCellEditing() {
                            int row = fTable.getEditingRow();
                            Object address = fTable.getValueAt(row, getAddressIndex());
                            if (address != null && checkAddress(address.toString())) {
                                // for logo 8, all address can be written
                                if (getHardware() instanceof Logo8
                                        // for logo7, exclude ib,qb,mb address
                                        || ((!(getHardware() instanceof Logo8))
                                        && (!address.toString().toLowerCase().startsWith("ib"))
                                        && (!address.toString().toLowerCase().startsWith("qb"))
                                        && (!address.toString().toLowerCase().startsWith("mb")))
                                ) {
                                    // The type cell is read as text and passed on as the type
                                    // label that nvToLongValue matches against.
                                    String valueType = fTable.getValueAt(row, getValueTypeIndex()).toString();
                                    String nvValue = getCellEditorValue().toString();
                                    if (valueType != null && nvValue != null && nvValue.length()
                                            > 0) {
                                        String lowerAddr = address.toString().toLowerCase();
                                        if (lowerAddr.startsWith("v") && lowerAddr.indexOf(".") !=
                                                -1) {
                                            // For bit addresses such as "V13.1", "true" and
                                            // "false" in any case are mapped to 1 and 0 before
                                            // parsing.
                                            if (nvValue.toLowerCase().equals("true")) {
                                                nvValue = String.valueOf(1);
                                            } else if (nvValue.toLowerCase().equals("false")) {
                                                nvValue = String.valueOf(0);
                                            }
                                        }
                                        try {
                                            // Throws with ERROR_ILLEGAL_DATA for unparsable text
                                            // and ERROR_OUT_OF_RANGE for values too large or too
                                            // small for the address width.
                                            long value = nvToLongValue(nvValue,
                                                    address.toString(),
                                                    valueType);
                                            // if a normal data table use fInterpreter, and if a
                                            // on-line test p-draw use dataTransfer
                                            if (fTool instanceof SimulationTool) {
                                                // The long is narrowed to int; an unsigned VD value
                                                // keeps its bit pattern, e.g. 4294967295
                                                // (0xFFFFFFFF) becomes -1.
                                                setVMValue((int) value, address.toString());
                                            } else if (fTool instanceof OnlineTestTool) {
                                                // The true flag marks the telegram as a write; the
                                                // same telegram layout is built for either hardware.
                                                int[] writeRequestData = getWriteRequestData(
                                                        (int) value, address.toString());
                                                fDataTransfer.sendDataTableRequest(true, writeRequestData);
                                            }
                                            ((JTextField) getComponent()).setText("");

                                        } catch (IllegalVMValueException e) {
                                            // Only the two known messages produce a dialog; the
                                            // typed text stays in the cell and the renderer shows
                                            // it red.
                                            if (e.getMessage().equals(ERROR_ILLEGAL_DATA)) {
                                                new LogoError(null, "dialog.dataTable.error.wrongDataFormater", "The data format is incorrect.").display();
                                            } else if (e.getMessage().equals(ERROR_OUT_OF_RANGE)) {
                                                new LogoError(null, "dialog.dataTable.error.outofRange", "The data value is out of range.").display();
                                            }
                                        }
                                    }
                                }
                            }
                            // The field is cleared only after a successful write, so a committed
                            // cell is empty on success and keeps its text on failure.
                            return super.stopCellEditing();
                        }

                        /**
                         * if the address is vb,vw,vd, then it can be edited; else if it is display
                         * case, revert the setting
                         */
                        @Override
                        public boolean isCellEditable(java.util.EventObject anEvent) {
                            // The row comes from the mouse point for mouse events and from the
                            // selection otherwise. With no address the field is enabled. On Logo8
                            // it is enabled only for valid addresses; on other hardware it is
                            // disabled only for valid IB, QB or MB addresses. The result is always
                            // the default editor's.
                            int row;
                            if (anEvent instanceof MouseEvent) {
                                row =
                                        fTable.rowAtPoint(
                                                ((java.awt.event.MouseEvent) anEvent).getPoint());
                            } else {
                                row = fTable.getSelectedRow();
                            }
                            Object address = fTable.getValueAt(row, getAddressIndex());
                            if (address == null) {
                                getComponent().setEnabled(true);
                                return super.isCellEditable(anEvent);
                            }
                            String add = address.toString().toLowerCase();

                            // For Logo8, all address can be read
                            if (getHardware() instanceof Logo8) {
                                // checkAddress is case-insensitive, so the lower-cased text gives
                                // the same result as the stored text.
                                getComponent().setEnabled(checkAddress(add));
                            } else {
                                getComponent().setEnabled(
                                        !(checkAddress(add)) || !(add.startsWith("qb") || add.startsWith("mb") || add.startsWith("ib"))
                                );
                            }


                            return super.isCellEditable(anEvent);
                        }
                    };

            nvColumn.setCellEditor(nvEditor);
            // The new value is drawn red when it, the address or the type is missing, or when
            // nvToLongValue rejects it; an empty string converts to 0 without error and is drawn
            // black.
            nvColumn.setCellRenderer(new DefaultTableCellRenderer() {

                public Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column) {
                    Object address = fTable.getValueAt(row, getAddressIndex());
                    Object valueType = fTable.getValueAt(row, getValueTypeIndex());
                    if (value == null || address == null || valueType == null) {
                        setForeground(Color.RED);
                    } else {
                        try {
                            nvToLongValue(value.toString(), address.toString(),
                                    valueType.toString());
                            setForeground(Color.BLACK);
                        } catch (IllegalVMValueException e) {
                            setForeground(Color.RED);
                        }
                    }
                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }
            });

            // One combo serves every row of the type column; its model is replaced per click by
            // the mouse listener above.
            fValueType = new JComboBox();
            javax.swing.DefaultCellEditor typeEditor = new javax.swing.DefaultCellEditor(fValueType);
            // Two clicks are needed to open it, so the single-click listener has already chosen
            // the model by the time the list appears.
            typeEditor.setClickCountToStart(2);
            fTable.getColumnModel().getColumn(getValueTypeIndex()).setCellEditor(typeEditor);

            // add a blank row
            if (fTable.getRowCount() < getMaxLength()) {
                // Starts the table with one blank row unless the hardware limit is already
                // reached.
                fTablePanel.addRowIntoJTable(-1, null);
            }

        }

        return fTablePanel;
    }

    // some constants for index
    private int getAddressIndex() {
        // Column positions, fixed by the header order built in initJTable: address 0, type 1,
        // current value 2, new value 3.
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

    // some getter setter
    public Interpreter getInterpreter() {
        return fInterpreter;
    }

    public DataTransfer getDataTransfer() {
        return fDataTransfer;
    }

    // On-line mode use method
    /**
     * according to the data table to get request telegram
     */
    public int[] getReadRequestData() {
        // Rows are counted in a first pass so the array can be sized before it is filled; a row
        // counts when it has an address and a type and the address passes checkAddress.
        int counter = 0;
        int checksum = 0;
        for (int i = 0; i < fTable.getRowCount(); i++) {
            String address = (String) fTable.getValueAt(i, getAddressIndex());
            String type = (String) fTable.getValueAt(i, getValueTypeIndex());
            if (address != null && type != null && checkAddress(address)) {
                // count valid rows
                counter++;
            }
        }
        // one byte for the count, three bytes per row and last 2 byte for checksum
        int readDataLength = 1 + 3 * counter + 2;
        // Layout: entry count, then per row address low byte, address high byte and length in
        // bytes, then checksum low and high. One row VW10 gives [1, 10, 0, 2, 10, 8], since
        // checksum (2<<10)+10 = 2058 = 0x080A. With no valid rows the result is [0, 0, 0].
        int readData[] = new int[readDataLength];
        readData[0] = counter;
        int index = 1;
        for (int i = 0; i < fTable.getRowCount(); i++) {
            String address = (String) fTable.getValueAt(i, getAddressIndex());
            String type = (String) fTable.getValueAt(i, getValueTypeIndex());
            if (address != null && type != null && checkAddress(address)) {
                int VMAddr = getDataAddr(address);
                int VMLength = getDataLength(address);
                readData[index++] = VMAddr & 0xff;
                readData[index++] = (VMAddr >> 8) & 0xff;
                readData[index++] = VMLength;

                // The checksum adds (length << 10) + address for each row; only its low 16 bits
                // are sent.
                checksum += (VMLength << 10) + VMAddr;
            }
        }
        // last two byte is for checksum
        readData[index++] = checksum & 0xff;
        readData[index++] = (checksum >> 8) & 0xff;

        return readData;
    }

    /**
     * Builds a single-entry write telegram: two length bytes that do not count themselves, entry
     * count 1, address low and high byte, length, then the data. VW10 with 0x1234 gives [6, 0, 1,
     * 10, 0, 2, 0x12, 0x34]: the address is little-endian while word and double-word data are
     * big-endian.
     */
    protected int[] getWriteRequestData(int value, String address) {

        // similar formula to get read request data
        int length = getDataLength(address);
        int addr = getDataAddr(address);

        // 2 bytes for telegram length, 1 byte for number of entries, 2 bytes for address,
        // 1 byte for length, then the data
        int telegramLength = 2 + 2 + 1 + 1 + length;
        int[] writeData = new int[telegramLength];
        // the length bytes do not count themselves
        telegramLength = telegramLength - 2;
        writeData[0] = telegramLength & 0xff;
        writeData[1] = (telegramLength >> 8);
        // number of entries
        writeData[2] = 1;
        // 2 byte address
        writeData[3] = addr & 0xff;
        writeData[4] = (addr >> 8);
        // length
        writeData[5] = length;
        // if write type is a bit
        int index = 6;
        if (length == 1) {
            String lowerValue = address.toLowerCase();

            // if is bit, must get original value from vm memory and reset its bit value to former
            // value
            if (lowerValue.startsWith("v") && lowerValue.indexOf(".") != -1) {
                int bit =
                        Integer.valueOf(lowerValue.substring(lowerValue.indexOf(".") + 1)).intValue();
                // A bit write sends a whole byte, so the current byte is read from the interpreter
                // and only the addressed bit is changed: byte 0x04 with V13.1 set to 1 gives 0x06,
                // and set to 0 gives 0x04.
                int byteValue = fInterpreter.readVM(length, addr);
                // nvToLongValue rejects any bit value other than 0 or 1, so one of the two
                // branches always applies when reached from the new-value editor.
                if (value == 0) {
                    value = byteValue & ~(1 << bit);
                } else if (value == 1) {
                    value = byteValue | (1 << bit);
                }
                writeData[index++] = value;
            } else if (lowerValue.startsWith("vb") || lowerValue.startsWith("mb") || lowerValue.startsWith("qb")
                    || lowerValue.startsWith("ib")) {
                // Whole-byte addresses send the value as is.
                writeData[index++] = value;
            }

        } else if (length == 2) {
            // big endian for W
            writeData[index++] = (value >> 8) & 0xff;
            writeData[index++] = value & 0xff;
        } else if (length == 4) {
            // big endian for D
            writeData[index++] = (value >> 24) & 0xff;
            writeData[index++] = (value >> 16) & 0xff;
            writeData[index++] = (value >> 8) & 0xff;
            writeData[index++] = value & 0xff;
        }

        return writeData;
    }

    /**
     * Refreshes the current-value column from VM memory for every row with a valid address and a
     * type, formatting each value by the row's type; other rows are left as they are.
     */
    public void offLineDataFiller() {
        for (int i = 0; i < fTable.getRowCount(); i++) {
            String address = (String) fTable.getValueAt(i, getAddressIndex());
            String type = (String) fTable.getValueAt(i, getValueTypeIndex());
            if (address != null && type != null && checkAddress(address)) {
                fTable.setValueAt(getVMValue(address,
                                (String) fTable.getValueAt(i, getValueTypeIndex())), i,
                        getCVIndex());
            }
        }
    }

    /**
     * Decodes the address into a byte length and VM address and writes the value into VM memory. A
     * bit address does a read-modify-write of its byte, IB/QB/MB go through the hardware start
     * address mapping, and unknown prefixes return without writing.
     */
    private void setVMValue(int value, String address) {
        String lowerValue = address.toLowerCase();
        int length = 0;
        int vmAddress = 0;
        if (lowerValue.startsWith("vb")) {
            length = 1;
            vmAddress = Integer.valueOf(lowerValue.substring(2, lowerValue.length())).intValue();
        } else if (lowerValue.startsWith("vw")) {
            length = 2;
            vmAddress = Integer.valueOf(lowerValue.substring(2, lowerValue.length())).intValue();
        } else if (lowerValue.startsWith("vd")) {
            length = 4;
            vmAddress = Integer.valueOf(lowerValue.substring(2, lowerValue.length())).intValue();
        } else if (lowerValue.startsWith("v") && lowerValue.indexOf(".") != -1) {
            length = 1;
            vmAddress = Integer.valueOf(lowerValue.substring(1, lowerValue.indexOf("."))).intValue();
            int bit =
                    Integer.valueOf(lowerValue.substring(lowerValue.indexOf(".") + 1)).intValue();
            // Reads the containing byte first so the other seven bits are written back unchanged,
            // e.g. byte 0xFF with bit 3 cleared gives 0xF7.
            int byteValue = fInterpreter.readVM(length, vmAddress);
            if (value == 0) {
                value = byteValue & ~(1 << bit);
            } else if (value == 1) {
                value = byteValue | (1 << bit);
            }
        } else if (lowerValue.startsWith("ib") || lowerValue.startsWith("qb") || lowerValue.startsWith("mb")) {
            length = 1;
            vmAddress = getDataAddr(address);
        } else {
            // not support type
            return;
        }
        fInterpreter.writeVM(length, vmAddress, value);
    }

    /**
     * get vmValue
     */
    private String getVMValue(String address, String type) {
        // Reads the raw value and records its width in bits (8, 16 or 32) for the sign and ASCII
        // conversions; bit addresses leave the width at 0 and yield only 0 or 1.
        String lowerAddress = address.toLowerCase();
        long unsignedValue = 0;
        int length = 0;
        if (lowerAddress.startsWith("vb")) {
            unsignedValue = fInterpreter.readVM(1, Integer.valueOf(lowerAddress.substring(2, lowerAddress.length())).intValue());
            length = 8;
        } else if (lowerAddress.startsWith("vw")) {
            unsignedValue = fInterpreter.readVM(2, Integer.valueOf(lowerAddress.substring(2, lowerAddress.length())).intValue());
            length = 16;
        } else if (lowerAddress.startsWith("vd")) {
            long value = fInterpreter.readVM(4, Integer.valueOf(lowerAddress.substring(2, lowerAddress.length())).intValue());
            // A negative 32-bit read is turned unsigned by shifting: -1 becomes (-1L << 32) >>> 32
            // = 4294967295.
            unsignedValue = (value < 0) ? ((value << 32) >>> 32) : value;
            length = 32;
        } else if (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1) {
            unsignedValue = fInterpreter.readVM(1, Integer.valueOf(lowerAddress.substring(1, lowerAddress.indexOf("."))).intValue());
            int bit = Integer.valueOf(lowerAddress.substring(lowerAddress.indexOf(".") + 1)).intValue();
            unsignedValue = (unsignedValue >> bit) & 0x01;
        } else if (lowerAddress.startsWith("ib")) {
            // IB, QB and MB are read one byte at a time at the VM address computed by
            // getVMAddressOfIQM from the byte offset in the address.
            unsignedValue = fInterpreter.readVM(1, getVMAddressOfIQM(6, Integer.valueOf(lowerAddress.substring(2, lowerAddress.length())).intValue()));
            length = 8;
        } else if (lowerAddress.startsWith("qb")) {
            unsignedValue = fInterpreter.readVM(1, getVMAddressOfIQM(7, Integer.valueOf(lowerAddress.substring(2, lowerAddress.length())).intValue()));
            length = 8;
        } else if (lowerAddress.startsWith("mb")) {
            unsignedValue = fInterpreter.readVM(1, getVMAddressOfIQM(10, Integer.valueOf(lowerAddress.substring(2, lowerAddress.length())).intValue()));
            length = 8;
        }
        int value;
        String ret;
        // Each label produces the same prefixes that nvToLongValue accepts back, "2#", "16#",
        // quotes or a leading plus, so a shown value can be copied into the new-value column.
        if (type.equals(BIT)) {
            ret = "2#" + unsignedValue;
        } else if (type.equals(SIGNED)) {
            // Sign conversion for the given bit width is delegated to Util.toSignedValue; positive
            // results get a "+" prefix, zero and negatives do not.
            value = Util.toSignedValue(unsignedValue, length);
            if (value > 0) {
                ret = "+" + value;
            } else {
                ret = String.valueOf(value);
            }
        } else if (type.equals(UNSIGNED)) {
            ret = String.valueOf(unsignedValue);
        } else if (type.equals(HEX)) {
            ret = "16#" + Long.toHexString(unsignedValue).toUpperCase();
        } else if (type.equals(ASCII)) {
            // Characters are produced low byte first; an empty result (width 0) is left without
            // quotes.
            ret = getAsciiChar((int) unsignedValue, length);
            if (ret.length() > 0) {
                ret = "'" + ret + "'";
            }
        }
        // convert to binary
        else if (type.equals(BINARY)) {
            // Example for VB holding 5: "101" is left-padded to "00000101" from the 8-zero
            // template and grouped as "2#0000_0101"; a VW value gets four groups.
            ret = Long.toBinaryString(unsignedValue);
            String initialString = getInitialStringForBinary(address);
            // append 0 in front
            ret = initialString.substring(0, initialString.length() - ret.length()) + ret;

            String temp = "";
            for (int i = 0; i < ret.length() / 8; i++) {
                String byteStr = ret.substring(i * 8, i * 8 + 8);
                temp += byteStr.substring(0, 4) + "_" + byteStr.substring(4, 8);
                if (i != (ret.length() / 8 - 1)) {
                    temp += "_";
                }
            }
            ret = "2#" + temp;
        } else if (type.equals(FLOAT)) {
            // The raw 32 bits are reinterpreted as an IEEE float; only VD rows are offered Float
            // in the type combo.
            ret = "" + Float.intBitsToFloat(Util.toSignedValue(unsignedValue, length));
        } else {
            ret = "";
        }
        return ret;
    }

    /**
     * get initial string for binary
     */
    private String getInitialStringForBinary(String address) {
        // Zero templates give the padded binary width: 16 digits for VW, 32 for VD, and 8 for
        // every other address.
        String lowerAddress = address.toLowerCase();
        String ret = null;
        if (lowerAddress.startsWith("vw")) {
            ret = "0000000000000000";
        } else if (lowerAddress.startsWith("vd")) {
            ret = "00000000000000000000000000000000";
        } else {
            ret = "00000000";
        }
        return ret;
    }

    /**
     * get Ascii char by value, only support length 8, 16,32
     */
    private String getAsciiChar(int value, int length) {
        // Bytes are emitted low byte first, e.g. a 16-bit value 0x4241 yields "AB", matching the
        // packing in nvToLongValue.
        StringBuffer sb = new StringBuffer();
        if (length == 32) {
            sb.append((char) ((value) & 255)).append((char) ((value >> 8) & 255)).append(
                    (char) ((value >> 16) & 255)).append((char) (value >> 24));
        } else if (length == 16) {
            sb.append((char) (value & 255)).append((char) (value >> 8));
        } else if (length == 8) {
            sb.append((char) value);
        }
        return sb.toString();
    }

    /**
     * get data length
     */
    private int getDataLength(String address) {
        // Returns the width in bytes: 1 for byte and bit addresses, 2 for VW, 4 for VD, and 0 for
        // anything unmatched.
        String lowerAddress = address.toLowerCase();
        int length = 0;
        if (lowerAddress.startsWith("mb") || lowerAddress.startsWith("qb") || lowerAddress.startsWith("ib")
                || lowerAddress.startsWith("vb")) {
            length = 1;
        } else if (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1) {
            length = 1;
        } else if (lowerAddress.startsWith("vw")) {
            length = 2;
        } else if (lowerAddress.startsWith("vd")) {
            length = 4;
        }
        return length;
    }

    /**
     * get Data Addr of an address i.e V13.1 is 13
     */
    private int getDataAddr(String address) {
        // V-area addresses use their number as is, while IB, QB and MB are offset from a hardware
        // start address chosen by the type code passed to getVMAddressOfIQM; unmatched text gives
        // 0.
        String lowerAddress = address.toLowerCase();
        int addr = 0;
        if (lowerAddress.startsWith("vb") || lowerAddress.startsWith("vw")
                || lowerAddress.startsWith("vd")) {
            addr = Integer.valueOf(lowerAddress.substring(2, lowerAddress.length())).intValue();
        } else if (lowerAddress.startsWith("v") && lowerAddress.indexOf(".") != -1) {
            addr = Integer.valueOf(lowerAddress.substring(1, lowerAddress.indexOf("."))).intValue();
            // qb, ib, mb
        } else if (lowerAddress.startsWith("ib")) {
            addr = getVMAddressOfIQM(6, Integer.valueOf(lowerAddress.substring(2, lowerAddress.length())).intValue());
        } else if (lowerAddress.startsWith("qb")) {
            addr = getVMAddressOfIQM(7, Integer.valueOf(lowerAddress.substring(2, lowerAddress.length())).intValue());
        } else if (lowerAddress.startsWith("mb")) {
            addr = getVMAddressOfIQM(10, Integer.valueOf(lowerAddress.substring(2, lowerAddress.length())).intValue());
        }
        return addr;
    }

    /**
     * check the input address
     */
    private boolean checkAddress(String address) {
        // Null is rejected before any string method is called.
        if (address == null) {
            return false;
        }
        // Accepts bit addresses "V<n>.<0-7>", "VB/VW/VD<n>" and "IB/QB/MB<n>" in any letter case;
        // the whole string must match.
        String rex = "([Vv][0-9]+\\.[0-7])|([Vv][BbWwDd][0-9]+)|([IiQqMm][Bb][0-9]+)";
        java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(rex);
        java.util.regex.Matcher matcher = pattern.matcher(address);
        boolean matched = matcher.matches();
        if (matched) {
            String lowerAddress = address.toLowerCase();
            int add = 0;
            int maximunAdd = 0;
            // bit address, e.g. V14.1
            if (lowerAddress.startsWith("v") && (!(lowerAddress.indexOf(".") == -1))) {
                // Each number is checked against an upper limit: if the VM size were 850, VB and
                // bit addresses would allow up to 849, VW up to 848 and VD up to 846, so a word or
                // double word never runs past the end. IB and QB allow 0 to 2, MB 0 to 7.
                add = Integer.valueOf(lowerAddress.substring(1, lowerAddress.indexOf("."))).
                        intValue();
                maximunAdd = getVMSize() - 1;
            } else {
                add = Integer.valueOf(lowerAddress.substring(2, lowerAddress.length())).intValue();
                if (lowerAddress.startsWith("vb")) {
                    maximunAdd = getVMSize() - 1;
                } else if (lowerAddress.startsWith("vw")) {
                    maximunAdd = getVMSize() - 2;
                } else if (lowerAddress.startsWith("vd")) {
                    maximunAdd = getVMSize() - 4;
                    // for IB,QB, only can be 0,1,2 ; for MB only can be 0-7
                } else if (lowerAddress.startsWith("ib")) {
                    maximunAdd = 2;
                } else if (lowerAddress.startsWith("qb")) {
                    maximunAdd = 2;
                } else if (lowerAddress.startsWith("mb")) {
                    maximunAdd = 7;
                }
            }
            if (add <= maximunAdd) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * change NV to a long value for communication
     */
    private long nvToLongValue(String value, String address, String valueType)
            throws IllegalVMValueException {
        // Decides the number format from the text's prefix, not from the type column; only Float
        // uses the type, and only for VD. After parsing, the value is checked against the address
        // width.
        String lowerAddress = address.toLowerCase();
        long ret = 0;
        // get long values
        if (value.equals("")) {
            // An empty value returns 0 at once, with no range check.
            return ret;
        } else if (lowerAddress.startsWith("vd") && FLOAT.equals(valueType)) {
            // if float
            try {
                // Float text is stored as its IEEE bit pattern, e.g. "1.0" gives 1065353216
                // (0x3F800000); negative floats give negative values that still fit the VD lower
                // bound.
                String floatString = Float.floatToIntBits(Float.valueOf(value).floatValue()) + "";
                ret = Long.parseLong(floatString);
            } catch (Exception e) {
                throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
            }
        }
        // if binary
        else if (value.startsWith("2#")) {
            // "2#" values accept "_" between digit groups, as the binary display produces.
            try {
                ret = binaryNV2Long(value);
            } catch (Exception e) {
                throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
            }
        }
        // if hex
        else if (value.startsWith("16#")) {
            // Hex digits after "16#" are parsed in either case, e.g. "16#FF" gives 255.
            try {
                ret = Long.parseLong(value.substring(3), 16);
            } catch (Exception e) {
                throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
            }
            // if ascii
        } else if (value.startsWith("'")) {
            if (!value.endsWith("'")) {
                throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
            }
            // Quoted text is packed low byte first, e.g. "'AB'" gives 0x41 | 0x42 << 8 = 16961;
            // any character at or above 127 is rejected.
            for (int i = 1; i < value.length() - 1; i++) {
                if (value.charAt(i) < 127) {
                    ret |= value.charAt(i) << (i - 1) * 8;
                } else {
                    throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
                }
            }
        } else {
            // if unsigned signed number without +
            if (value.startsWith("+")) {
                // A leading "+" is stripped so "+5" parses as 5; any other text is parsed as a
                // plain signed decimal.
                try {
                    ret = Long.parseLong(value.replace("+", ""));
                } catch (Exception e) {
                    throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
                }
            }
            // if signed
            else {
                try {
                    ret = Long.parseLong(value);
                } catch (Exception e) {
                    throw new IllegalVMValueException(ERROR_ILLEGAL_DATA);
                }
            }
        }
        // Bounds accept both signed and unsigned forms of the width: VB, MB and QB allow -128 to
        // 255, VW -32768 to 65535, VD -2147483648 to 4294967295, and bit addresses only 0 or 1. IB
        // has no branch here, so its values pass unchecked.
        boolean isOutOfRange = false;
        // if bit
        if (lowerAddress.startsWith("v") && (!(lowerAddress.indexOf(".") == -1))) {
            if (ret != 0 && ret != 1) {
                isOutOfRange = true;
            }
        }
        // if b
        else if (lowerAddress.startsWith("vb") || lowerAddress.startsWith("mb") || lowerAddress.startsWith("qb")) {
            if (ret > 0xff || ret < (-1 << 7)) {
                isOutOfRange = true;
            }
        }
        // if w
        else if (lowerAddress.startsWith("vw")) {
            if (ret > 0xffff || ret < (-1 << 15)) {
                isOutOfRange = true;
            }
        }
        // if d
        else if (lowerAddress.startsWith("vd")) {
            if (ret > 0xffffffffL || ret < (-1 << 31)) {
                isOutOfRange = true;
            }
        }
        if (isOutOfRange) {
            throw new IllegalVMValueException(ERROR_OUT_OF_RANGE);
        }
        return ret;
    }

    /**
     * change binary number to long
     */
    private long binaryNV2Long(String nvValue) {
        // Everything before and including "2#" is dropped and underscores removed before a base-2
        // parse, e.g. "2#0000_0101" gives 5; a bad digit throws NumberFormatException, which the
        // caller turns into ERROR_ILLEGAL_DATA.
        long ret = 0;
        // "_" only groups the digits, as in 2#0000_0101_0000_0011.
        String tmpValue = nvValue.substring(nvValue.indexOf("2#") + 2);
        ret = Long.parseLong(tmpValue.replace("_", ""), 2);
        return ret;
    }

    /**
     * Carries one of the ERROR_ constants as its message, which the new-value editor uses to
     * choose the dialog shown.
     */
    class IllegalVMValueException extends Exception {

        public IllegalVMValueException(String message) {
            super(message);
        }
    }

    /**
     * Showing needs both the activation flag and fIsTableEnabled; deactivating always hides the
     * dialog.
     */
    public void setEditorActivated(boolean activated) {
        setVisible(activated && isIsTableEnabled());
    }

    /**
     * Shows and hides unconditionally, regardless of fIsTableEnabled.
     */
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
     * Called after each interpreter cycle; only a RunningTool refreshes current values from local
     * VM memory, while online test relies on the read request telegram instead.
     */
    public void interpreterCycleFinished() {
        if (fTool instanceof RunningTool) {
            // if offline, read the values from memory
            offLineDataFiller();
        }
    }

    /**
     * @param type   operand point type
     * @param offset byte offset from the start address of that type
     */
    protected int getVMAddressOfIQM(int type, int offset) {
        // The hardware is cast to Logo7 to get the start address for the given type code, which is
        // then offset by the byte number.
        return ((Logo7) getHardware()).getVMStartAddress(type) + offset;
    }

    /**
     * Uses the running tool's editor view when there is one, else the application's active
     * top-level view; returns null when no view is found, which getVMSize and getMaxLength do not
     * check.
     */
    private Hardware getHardware() {
        View view = null;
        if (fTool instanceof RunningTool) {
            view = ((RunningTool) fTool).getEditor().getView();
        } else {
            view = DE.allevel.ad.logo.app.Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
        }
        if (view != null) {
            return ((LogoDrawing) view.getModel()).getWiringDiagram().getHardware();
        }
        return null;
    }

    /**
     * The hardware's "nStartAddress" property is used as the VM size in bytes for the address
     * limits in checkAddress.
     */
    private int getVMSize() {
        return getHardware().getIntProperty("nStartAddress");
    }

    /**
     * Caps the number of table rows; read from the hardware on each call.
     */
    private int getMaxLength() {
        return getHardware().getIntProperty("dataTableMaximumLength");
    }

    /**
     * DataTransferListener callback; re-sends the read request so the table's rows stay in the
     * telegram.
     */
    @Override
    public void changeToBeDoneInLogo() {
        // refresh request telegram
        refreshDataTableForReq();
    }

    /**
     * Refresh the request telegram for the read back telegram
     */
    private void refreshDataTableForReq() {
        // update in data table for new refresh request
        if (fTool instanceof OnlineTestTool) {
            // Only online test sends requests; a length of 3 means no valid rows (count byte plus
            // checksum only), so nothing is stored or sent then. The request is stored on the
            // interpreter before it is sent with the read flag false.
            int[] readRequestData = getReadRequestData();
            if (readRequestData.length > 3) {
                ((OnlineTestInterpreter) fInterpreter).setReadRequestedData(readRequestData);
                // send the get request
                fDataTransfer.sendDataTableRequest(false, readRequestData);
            }
        }
    }
}
