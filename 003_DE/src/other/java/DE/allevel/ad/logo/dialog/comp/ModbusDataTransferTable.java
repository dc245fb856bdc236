/*
 * Holds the Modbus data-transfer rows in six columns: local address, local length, direction,
 * remote address, remote length and remote unit id. Each address cell is a string of fields joined
 * by "#". A local address reads type#byte#bit, and a remote address reads protocol#type#value
 * followed by two reserved fields. Tooltips give the valid range for the remote address type under
 * the mouse. updateAddressAndLengthValue turns a byte selection from a picker into a local address
 * plus matching lengths. getStartAddress is also used by the address window to turn row indexes
 * into shown addresses.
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
	
	public static final  String DEFATULT_BIT = "";
	
	public static final int LOCAL_ADDRESS_TYPE_INDEX = 0;
	public static final int LOCAL_ADDRESS_BYTE_INDEX = 1;
	public static final int LOCAL_ADDRESS_BIT_INDEX = 2;
	
	public static final int REMOTE_ADDRESS_PROTOCOL_INDEX = 0;
	public static final int REMOTE_ADDRESS_TYPE_INDEX = 1;
	public static final int REMOTE_ADDRESS_VALUE_INDEX = 2;
	public static final int REMOTE_ADDRESS_RESV1_INDEX = 3;
	public static final int REMOTE_ADDRESS_RESV2_INDEX = 4;
	
	public static final int MAX_Q = 20;
	
	/**
	 * Only the remote address column (index 3) gets a tooltip; every other cell returns null, so
	 * no tooltip is shown there.
	 */
	public String getToolTipText(MouseEvent e) {
		String tipText = null;
		int row = rowAtPoint(e.getPoint());
		int col = columnAtPoint(e.getPoint());
		if(row > -1 && col > -1 && col == 3) {
			tipText = getTipText(row,col);
		}
		
		return tipText;
	}
	
	private String getTipText(int row,int col) {
		String tipText = null;
		Object address = getValueAt(row, col);
		// Empty cells give no tip; otherwise the second "#" field is the Modbus area. For example,
		// "P#HR#100" gives the holding-register text, and an unknown area leaves null.
		if(null != address && !"".equals(address)) {
			String[] addressValues = ((String)address).split(ADDRESS_DEC);
			String addressType = addressValues[REMOTE_ADDRESS_TYPE_INDEX];
			if("Coil".equals(addressType)){
				tipText = Language.getString("transferTable.remoteAddress.modbus.toolTip.coil",
						"Modbus Coil address should be in 1 - 65535");
			}else if("DI".equals(addressType)) {
				tipText = Language.getString("transferTable.remoteAddress.modbus.toolTip.di",
						"Modbus Discrete Input address should be in 1 - 65535");
				
			}else if("IR".equals(addressType)) {
				tipText = Language.getString("transferTable.remoteAddress.modbus.toolTip.ir",
						"Modbus Input Register address should be in 1 - 65535");
				
			}else if("HR".equals(addressType)) {
				tipText = Language.getString("transferTable.remoteAddress.modbus.toolTip.hr",
						"Modbus Holding Register address should be in 1 - 65535");
			}
		}
		return tipText;
	}
	
	/**
	 * Sets the byte address and bit address from the selected bytes.
	 * Also, the local and remote length will be set.
	 */
	public void updateAddressAndLengthValue(int[] selectBytes,int addressRowIndex,int addressColIndex) {
		String oldAddress = (String)getValueAt(addressRowIndex, addressColIndex);
		String[] oldAddressValues = oldAddress.split(ADDRESS_DEC);
		String addressType = oldAddressValues[LOCAL_ADDRESS_TYPE_INDEX];
		// This is the default for types other than V and VW: the selection index is shifted by the
		// start address, so index 0 of "M" becomes "1" with bit "0".
		String byteAddress = getByteAddress(addressType,selectBytes[0]);
		
		String valueString = byteAddress;
		String bitString = "0";
		
		// For V the selected index counts bits; for example, index 19 becomes byte 2, bit 3, shown
		// as "2.3".
		if("V".equals(addressType) && !"VW".equals(addressType)) {
			valueString = selectBytes[0]/8+"."+selectBytes[0]%8;
			byteAddress = selectBytes[0]/8+"";
			bitString = selectBytes[0]%8+"";
		}else if("VW".equals(addressType)) {
			// For VW each index is one two-byte word; for example, index 5 becomes byte 10, and
			// the bit stays "0".
			valueString = selectBytes[0]*2+"";
			byteAddress = selectBytes[0]*2+"";
		}

		((ModbusLocalAddressPanel)getEditorComponent()).setByteAddress(valueString);
		// The editor shows only the display value, while the cell stores the full type#byte#bit
		// string.
		setValueAt(addressType+ADDRESS_DEC+byteAddress+ADDRESS_DEC+bitString,addressRowIndex,LOCAL_ADDRESS_COLUMN_INDEX);
		
		// Both lengths equal the number of selected entries, capped at 212; for example, 300
		// selected entries give 212.
		int length = selectBytes.length > 212 ? 212 : selectBytes.length;
		setValueAt(length,addressRowIndex,LOCAL_LENGTH_COLUMN_INDEX);
		setValueAt(length,addressRowIndex,REMOTE_LENGTH_COLUMN_INDEX);

	}
	
	/**
	 * V and VW addresses count from 0, and every other type counts from 1.
	 */
	public int getStartAddress(String addressType) {
		int start = 0;
		if(!"V".equals(addressType) && !"VW".equals(addressType)) {
			start = 1;
		}
		
		return start;
	}
	
	private String getByteAddress(String addressType,int byteAdd) {
		byteAdd += getStartAddress(addressType);
		return String.valueOf(byteAdd);
	}

	
	/**
	 * Every row uses the same spinner height, whatever its content.
	 */
	public int getRowHeight() {
		return SPINNER_TABLE_ROW_HEIGHT;
	}
	
	 public int getRowHeight( int row){
		return SPINNER_TABLE_ROW_HEIGHT;
	 }
}
