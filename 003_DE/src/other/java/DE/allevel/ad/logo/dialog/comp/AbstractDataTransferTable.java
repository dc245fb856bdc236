/*
 * Base table for data-transfer rows. Every row reports the same fixed height,
 * TABLE_HEIGHT_CONTABLE, and subclasses must accept address and length values written into a given
 * cell.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;

public abstract class AbstractDataTransferTable extends RasterJTable {
	public static final int VM_MAX_LENGTH = 212;
	public static final int ADDRESS_VALUE_TABLE_WIDTH = 185;
	public static final int ADDRESS_VALUE_TABLE_HEIGHT = 225;

	public int getRowHeight() {
		return TABLE_HEIGHT_CONTABLE;
	}

	public int getRowHeight(int row) {
		return TABLE_HEIGHT_CONTABLE;
	}
	
	public abstract void updateAddressAndLengthValue(int[] values,int rownumber,
			int columnumber);
}
