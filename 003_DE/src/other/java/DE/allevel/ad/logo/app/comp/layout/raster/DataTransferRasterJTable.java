/*
 * Table of data transfer rows, each with the fixed SPINNER_TABLE_ROW_HEIGHT, whose address and
 * length cells are rewritten from a block of selected bytes.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import DE.allevel.ad.logo.dialog.comp.AbstractDataTransferTable;

/**
 * Data transfer table with raster row heights.
 */
public class DataTransferRasterJTable extends AbstractDataTransferTable
{
    public static final int LOCAL_ADDRESS_COLUMN_INDEX = 0 ;
    public static final int LOCAL_ADDRESS_BUTTON_COLUMN_INDEX = 1 ;
    public static final int LOCAL_LENGTH_COLUMN_INDEX = 2 ;
    public static final int DIRECTION_COLUMN_INDEX = 3 ;
    public static final int REMOTE_ADDRESS_COLUMN_INDEX = 4 ;
    public static final int REMOTE_ADDRESS_BUTTON_COLUMN_INDEX = 5 ;
    public static final int REMOTE_LENGTH_COLUMN_INDEX = 6 ;

    @Override
    public void updateAddressAndLengthValue(int[] selectBytes, int addressRowIndex, int addressColIndex)
    {
        // The old address must be a String of at least two characters; its first two are kept as a
        // prefix, and the first selected byte is appended after it, so an empty array fails at
        // selectBytes[0].
        String oldAddress = (String)getValueAt(addressRowIndex, addressColIndex);

        String addressType = oldAddress.substring(0, 2);

        // True only when addressColIndex is 0; any other column index writes the remote address
        // instead.
        if(1 == (addressColIndex + 1))
        {
            setValueAt(addressType + selectBytes[0], addressRowIndex, LOCAL_ADDRESS_COLUMN_INDEX);
        }
        else
        {
            setValueAt(addressType + selectBytes[0], addressRowIndex, REMOTE_ADDRESS_COLUMN_INDEX);
        }

        // The length is capped at 212, so 300 selected bytes give 212 and 40 give 40; both length
        // columns receive the same value.
        int length = selectBytes.length > 212 ? 212 : selectBytes.length;

        setValueAt(length, addressRowIndex, LOCAL_LENGTH_COLUMN_INDEX);
        setValueAt(length, addressRowIndex, REMOTE_LENGTH_COLUMN_INDEX);
    }

	@Override
	public int getRowHeight() 
	{
		return SPINNER_TABLE_ROW_HEIGHT;
	}

	@Override
	public int getRowHeight(int row) 
	{
		return SPINNER_TABLE_ROW_HEIGHT;
	}
}
