/*
 * Holds data-transfer rows whose seven columns are a local address, its picker button, the local
 * length, the direction, a remote address, its picker button and the remote length. When a byte
 * range is chosen from a picker, updateAddressAndLengthValue rewrites the matching address cell
 * and sets both length cells. Both row-height methods return SPINNER_TABLE_ROW_HEIGHT, whatever
 * the row.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import DE.allevel.ad.logo.dialog.comp.AbstractDataTransferTable;

/**
 * 数据传输栅格表
 *
 */
public class DataTransferRasterJTable extends AbstractDataTransferTable {
	
	/**
	 * 本地地址列索引
	 */
	public static final int LOCAL_ADDRESS_COLUMN_INDEX = 0;

	/**
	 * 本地地址选择列索引
	 */
	public static final int LOCAL_ADDRESS_BUTTON_COLUMN_INDEX = 1;

	/**
	 * 本地长度列索引
	 */
	public static final int LOCAL_LENGTH_COLUMN_INDEX = 2;

	/**
	 * 传输方式列索引
	 */
	public static final int DIRECTION_COLUMN_INDEX = 3;

	/**
	 * 远程地址列索引
	 */
	public static final int REMOTE_ADDRESS_COLUMN_INDEX = 4;

	/**
	 * 远程地址选择列索引
	 */
	public static final int REMOTE_ADDRESS_BUTTON_COLUMN_INDEX = 5;

	/**
	 * 远程长度列索引
	 */
	public static final int REMOTE_LENGTH_COLUMN_INDEX = 6;
	

	/**
	 * 修改地址和长度值
	 * 
	 * @param selectBytes
	 * @param addressRowIndex
	 * @param addressColIndex
	 */
	@Override
	public void updateAddressAndLengthValue(int[] selectBytes, int addressRowIndex, int addressColIndex) {
		// Precondition: selectBytes holds at least one entry, because selectBytes[0] is read
		// below. The cell at the given position must hold a String address.
		String oldAddress = (String) this.getValueAt(addressRowIndex, addressColIndex);
		int oldAddressIndex = this.getAddressValueIndex(oldAddress);
		// The text before the index from getAddressValueIndex is kept as the address type, and the
		// first selected byte is appended to it. For example, a prefix "V" with a selection
		// starting at 10 gives "V10".
		String addressType = oldAddress.substring(0, oldAddressIndex);
		// The test holds only when addressColIndex is 0, the local address column. Every other
		// column updates the remote address.
		if (DataTransferRasterJTable.LOCAL_ADDRESS_BUTTON_COLUMN_INDEX == addressColIndex + 1) {
			this.setValueAt(addressType + selectBytes[0], addressRowIndex, DataTransferRasterJTable.LOCAL_ADDRESS_COLUMN_INDEX);
		} else {
			this.setValueAt(addressType + selectBytes[0], addressRowIndex, DataTransferRasterJTable.REMOTE_ADDRESS_COLUMN_INDEX);
		}
		// The length is capped at 212, so 300 selected bytes give 212 and 5 give 5. Local and
		// remote lengths are always set to the same value.
		int length = selectBytes.length > 212 ? 212 : selectBytes.length;
		this.setValueAt(length, addressRowIndex, DataTransferRasterJTable.LOCAL_LENGTH_COLUMN_INDEX);
		this.setValueAt(length, addressRowIndex, DataTransferRasterJTable.REMOTE_LENGTH_COLUMN_INDEX);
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
