package DE.allevel.ad.logo.dialog.comp;

/**
 * DataTransferValidateResult contains address's validated information, through
 * this class, it helps to decide whether update address and data type, color
 * the cell text or show error message.
 * 
 */
public class DataTransferValidateResult {
	
	//Column index of address
	private int columnIndex = -1;
	//Error type
	private TransferError errorType = null;
	
	/**
     * Get DataTransferValidateResult object calling the static method.
     * 
     * @param columnIndex
     *            Column index of address
     * @param errorType
     *            Error type, a TransferError object
     * @return DataTransferValidateResult object
     */
    public static DataTransferValidateResult getDataTransferValidateResult(
			int columnIndex, TransferError errorType) {
		// Each call returns a new instance. There are no setters, so the column and error type
		// stay as given.
		return new DataTransferValidateResult(columnIndex, errorType);
  }
  
  private DataTransferValidateResult(int columnIndex, TransferError errorType) {
		this.columnIndex = columnIndex;
		this.errorType = errorType;
	}

  /**
     * Get which column the wrong address exists.
     * @return Index of the column
     */
    public int getColumnIndex() {
		// DataTransferErrorMessage reads this index: 0 and 1 name the local column, 3 and 4 the
		// remote one.
		return columnIndex;
	}
	
	/**
     * Get error type
     * 
     * @return TransferError object
     */
    public TransferError getErrorType() {
		return errorType;
	}
  
}
