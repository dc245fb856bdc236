package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;

/**
 * Base class for the data transfer tables.
 *
 */
public abstract class AbstractDataTransferTable extends RasterJTable
{
	/**VM_MAX_LENGTH:The max value of this size*/
	public final static int VM_MAX_LENGTH = 212;
	
	/**The width of the table*/
	public final static int ADDRESS_VALUE_TABLE_WIDTH = 185;
	
	/**The height of the table*/
	public final static int ADDRESS_VALUE_TABLE_HEIGHT = 225;
	
	/**
	 * This method will return the height of the rows
	 * 
	 * @return int
	 */
	public int getRowHeight()
	{
		// Fixed at 21 regardless of setRowHeight; both overloads must return the same value to
		// keep row layout consistent.
		return 21;
	}
	
	/**
	 * This method will return the height of the row
	 * 
	 * @param row
	 * @return int
	 */
	public int getRowHeight(int row)
	{
		return 21;
	}
	
	/**
	 * This method will update the value of column Address or value
	 * 
	 * @param values
	 * @param col
	 * @param row
	 */
	abstract public void updateAddressAndLengthValue(int[] values, int col, int row);	
}
