/*
 * Swing table base for the address and length values of a data transfer. Every row gets the same
 * fixed height, and a cell's text prefix is mapped to an index number.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;

/**
 * Base table for address and length values of a data transfer.
 */
public abstract class AbstractDataTransferTable extends RasterJTable
{	
	public static final int VM_MAX_LENGTH = 212;
	public static final int ADDRESS_VALUE_TABLE_WIDTH = 185;
	public static final int ADDRESS_VALUE_TABLE_HEIGHT = 225;

	/* (non-Javadoc)
	 * @see javax.swing.JTable#getRowHeight()
	 */
	@Override
	public int getRowHeight()
	{
		return TABLE_HEIGHT_CONTABLE;
	}

	/* (non-Javadoc)
	 * @see javax.swing.JTable#getRowHeight(int)
	 */
	@Override
	public int getRowHeight(int row)
	{
		return TABLE_HEIGHT_CONTABLE;
	}

	public abstract void updateAddressAndLengthValue(int [] values,int firstReg,int lastReg);

	protected int getAddressValueIndex(String cellValue){
		// Defaults to 2. A case-insensitive "MODB" prefix gives 4, and "VXB" or "VRB" gives 3, so
		// "vxb10" yields 3. A null cellValue throws on toUpperCase.
		int valueIndex = 2;
		if (cellValue.toUpperCase().startsWith("MODB")) {
			valueIndex = 4;

		}else if (cellValue.toUpperCase().startsWith("VXB")){
			valueIndex = 3;

		}else if (cellValue.toUpperCase().startsWith("VRB")){
			valueIndex = 3;
		}
		return valueIndex;
	}

}
