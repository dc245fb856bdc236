/*
 * Edits the Modbus data-transfer table, where each row pairs a local address and length with a
 * direction, a remote Modbus address, length and unit id, as the column index constants give.
 * Addresses are strings split on "#": local ones as type, byte and bit, remote ones as protocol,
 * type, value and two reserved parts. Picking bytes for a local address through
 * updateAddressAndLengthValue rewrites the local address cell and pushes the shown value into the
 * ModbusLocalAddressPanel editor. It then copies one capped length into both length columns.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.Language;

import java.awt.event.MouseEvent;

public class ModbusDataTransferTable extends AbstractDataTransferTable {
    public static final int LOCAL_ADDRESS_COLUMN_INDEX = 0;
    public static final int LOCAL_LENGTH_COLUMN_INDEX = 1;
    public static final int DIRECTION_COLUMN_INDEX = 2;
    public static final int REMOTE_ADDRESS_COLUMN_INDEX = 3;
    public static final int REMOTE_LENGTH_COLUMN_INDEX = 4;
    public static final int REMOTE_UNITID_COLUMN_INDEX = 5;
    public static final String ADDRESS_DEC = "#";
    public static final String DEFATULT_BIT = "";
    public static final int LOCAL_ADDRESS_TYPE_INDEX = 0;
    public static final int LOCAL_ADDRESS_BYTE_INDEX = 1;
    public static final int LOCAL_ADDRESS_BIT_INDEX = 2;
    public static final int REMOTE_ADDRESS_PROTOCOL_INDEX = 0;
    public static final int REMOTE_ADDRESS_TYPE_INDEX = 1;
    public static final int REMOTE_ADDRESS_VALUE_INDEX = 2;
    public static final int REMOTE_ADDRESS_RESV1_INDEX = 3;
    public static final int REMOTE_ADDRESS_RESV2_INDEX = 4;
    public static final int MAX_Q = 20;

    @Override
    public String getToolTipText(MouseEvent e) {
        String tipText = null;
        int row = rowAtPoint(e.getPoint());
        int col = columnAtPoint(e.getPoint());
        // rowAtPoint and columnAtPoint return -1 outside the table, so no tip is built there; any
        // column but the remote address also yields null, leaving that cell without a tool tip.
        if (row > -1 && col > -1) {
            if (col == REMOTE_ADDRESS_COLUMN_INDEX)
                tipText = getTipText(row, col);
        }
        return tipText;
    }

    private String getTipText(int row, int col) {
        String tipText = null;

        Object address = getValueAt(row, col);

        // A null or empty cell gives no tip; otherwise part 1 after splitting on "#" is the Modbus
        // type, e.g. "...#HR#5" picks the holding-register text, and a type outside the four known
        // ones keeps null.
        if (null != address && !address.equals("")) {
            String[] addressValues = ((String) address).split(ModbusDataTransferTable.ADDRESS_DEC);
            String addressType = addressValues[ModbusDataTransferTable.REMOTE_ADDRESS_TYPE_INDEX];
            if ("Coil".equals(addressType)) {
                tipText = Language.getString("transferTable.remoteAddress.modbus.toolTip.coil",
                        "Modbus Coil address should be in 1 - 65535");
            } else if ("DI".equals(addressType)) {
                tipText = Language.getString("transferTable.remoteAddress.modbus.toolTip.di",
                        "Modbus Discrete Input address should be in 1 - 65535");
            } else if ("IR".equals(addressType)) {
                tipText = Language.getString("transferTable.remoteAddress.modbus.toolTip.ir",
                        "Modbus Input Register address should be in 1 - 65535");
            } else if ("HR".equals(addressType)) {
                tipText = Language.getString("transferTable.remoteAddress.modbus.toolTip.hr",
                        "Modbus Holding Register address should be in 1 - 65535");
            }
        }

        return tipText;
    }

    @Override
    public void updateAddressAndLengthValue(int[] selectBytes, int addressRowIndex, int addressColIndex) {
        // only process the ModbusLocalAddressPanel
        String oldAddress = (String) getValueAt(addressRowIndex, addressColIndex);
        // The cell must already hold a "type#byte#bit" string and selectBytes at least one entry;
        // only the type is kept, byte and bit are rebuilt from selectBytes[0].
        String[] oldAddressValues = oldAddress.split(ADDRESS_DEC);
        String addressType = oldAddressValues[LOCAL_ADDRESS_TYPE_INDEX];
        // Default for all other types: index plus start offset, e.g. M with index 4 gives "5" and
        // a stored "M#5#0".
        String byteAddress = getByteAddress(addressType, selectBytes[0]);
        String valueString = byteAddress;
        String bitString = "0";
        // Bit-addressed V types read the index as a bit count: 19 gives byte 2, bit 3, shown "2.3"
        // and stored "V#2#3".
        if ("V".equals(addressType) || "VX".equals(addressType) || "VR".equals(addressType)) {
            valueString = (selectBytes[0] / 8) + "." + selectBytes[0] % 8;
            byteAddress = (selectBytes[0] / 8) + "";
            bitString = (selectBytes[0] % 8) + "";
        } else if ("VW".equals(addressType) || "VXW".equals(addressType) || "VRW".equals(addressType)) {
            valueString = (selectBytes[0] * 2) + "";
            byteAddress = (selectBytes[0] * 2) + "";
        }

        ((ModbusLocalAddressPanel) getEditorComponent()).setByteAddress(valueString);

        setValueAt(addressType + ADDRESS_DEC + byteAddress + ADDRESS_DEC + bitString, addressRowIndex,
                LOCAL_ADDRESS_COLUMN_INDEX);
        // Number of selected entries, capped at 212, written to the local and remote length
        // columns alike.
        int length = (selectBytes.length > 212
                ? 212
                : selectBytes.length);
        setValueAt(length, addressRowIndex, LOCAL_LENGTH_COLUMN_INDEX);
        setValueAt(length, addressRowIndex, REMOTE_LENGTH_COLUMN_INDEX);
    }

    /**
     * Start offset is 0 for the V family and 1 for any other type; the local value window also
     * uses it to turn table rows into addresses.
     */
    public int getStartAddress(String addressType) {
        int start = 0;
        if ("V".equals(addressType) || "VW".equals(addressType) || "VX".equals(addressType) || "VR".equals(addressType)
                || "VXW".equals(addressType) || "VRW".equals(addressType)) {
            start = 0;
        } else {
            start = 1;
        }
        return start;
    }

    private String getByteAddress(String addressType, int byteAdd) {
        byteAdd += getStartAddress(addressType);
        return String.valueOf(byteAdd);
    }

    @Override
    public int getRowHeight() {
        return SPINNER_TABLE_ROW_HEIGHT;
    }

    @Override
    public int getRowHeight(int row) {
        return SPINNER_TABLE_ROW_HEIGHT;
    }
}
