/*
 * Turns a failed address validation into a displayed error dialog. The static showErrorMessage
 * builds a private instance from the row index and the DataTransferValidateResult, maps its
 * TransferError to a LogoError carrying a resource key and default English text, and displays it.
 * The column label derived from the result's column index and the row index go with the message as
 * its additional info.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.LogoError;

/**
 * When wrong address or data transfer is detected, it helps to show error
 * message.
 * 
 */
public class DataTransferErrorMessage {
	
	/**
	 * Row of the offending address, passed unchanged as the second additional-info value.
	 */
	private int rowIndex = -1;
	private DataTransferValidateResult validateResult = null;
	
    /**
     * Labels for the two address sides: columns 0 and 1 map to local, and 3 and 4 map to remote.
     */
    private final String LOCAL_COL_NAME = "local";
    private final String REMOTE_COL_NAME = "remote";
	
	/**
	 * Show error message calling the static method.
	 * 
	 * @param rowIndex
	 *            Row index of wrong address.
	 * @param validateResult
	 *            Validating address result.
	 */
	public static void showErrorMessage(int rowIndex,
			DataTransferValidateResult validateResult) {
		DataTransferErrorMessage errorMessage = new DataTransferErrorMessage(
				rowIndex, validateResult);
		
		LogoError error = errorMessage.getLogoError();
		error.display();
	}
	
	private DataTransferErrorMessage(int rowIndex,
			DataTransferValidateResult validateResult) {
		this.rowIndex = rowIndex;
		this.validateResult = validateResult;
	}
	
	/**
	 * Compares errorType by identity against each TransferError constant in turn; the branches
	 * differ only in resource key and default text, while the info array and the trailing 2 and 0
	 * arguments are the same in all of them.
	 */
	private LogoError getLogoError() {
		LogoError logoError = null;
		Object[] info = getMessageAdditionalInfo();
		TransferError errorType = validateResult.getErrorType();
		
		// The first five types cover general address and length problems, with keys under
		// ethernet.connectionConfigurePanel; the Modbus types use keys under
		// transferTable.wrong.modbus.
		if (errorType == TransferError.WRONG_ADDRESS_RANGE) {
			logoError = new LogoError(null, "ethernet.connectionConfigurePanel.addOutofRange",
                    "The address exceed the maximum.",
                    info, 2, 0);
		} else if (errorType == TransferError.WRONG_TRANSFERRED_AREA) {
			logoError = new LogoError(null, "ethernet.connectionConfigurePanel.wrongTransferredArea",
                    "The transfered address area is out of range.",
                    info, 2, 0);
		} else if (errorType == TransferError.WRONG_ADDRESS_FORMAT) {
			logoError = new LogoError(null, "ethernet.connectionConfigurePanel.wrongAddress",
                    "The address is not correct.",
                    info, 2, 0);
		} else if (errorType == TransferError.WRONG_UNIT_UNMATCH) {
			logoError = new LogoError(null, "ethernet.connectionConfigurePanel.wrongUnitMacth",
                    "Unit of local address is not matched with remote address.",
                    info, 2, 0);
		} else if (errorType == TransferError.WRONG_LENGTH_RANGE) {
			logoError = new LogoError(null, "ethernet.connectionConfigurePanel.wrongLengthValue",
                    "The value of length column is not valid.",
                    info, 2, 0);
    } else if (errorType == TransferError.WRONG_MODBUS_DIRECTION_WRITE) {
      logoError = new LogoError(null, "transferTable.wrong.modbus.direction.write",
                  "The direction is not correct.",
                  info, 2, 0);
    } else if (errorType == TransferError.WRONG_MODBUS_RANGE_I) {
      logoError = new LogoError(null, "transferTable.wrong.modbus.range.input",
                  "The address is out of range.",
                  info, 2, 0);
    } else if (errorType == TransferError.WRONG_MODBUS_RANGE_Q) {
      logoError = new LogoError(null, "transferTable.wrong.modbus.range.q",
                  "The address is out of range.",
                  info, 2, 0);
    } else if (errorType == TransferError.WRONG_MODBUS_RANGE_M) {
      logoError = new LogoError(null, "transferTable.wrong.modbus.range.m",
                  "The address is out of range.",
                  info, 2, 0);
    } else if (errorType == TransferError.WRONG_MODBUS_RANGE_AI) {
      logoError = new LogoError(null, "transferTable.wrong.modbus.range.aInput",
                  "The address is out of range.",
                  info, 2, 0);
    } else if (errorType == TransferError.WRONG_MODBUS_RANGE_AQ) {
      logoError = new LogoError(null, "transferTable.wrong.modbus.range.aq",
                  "The address is out of range.",
                  info, 2, 0);
    } else if (errorType == TransferError.WRONG_MODBUS_RANGE_AM) {
      logoError = new LogoError(null, "transferTable.wrong.modbus.range.am",
                  "The address is out of range.",
                  info, 2, 0);
    } else if (errorType == TransferError.WRONG_MODBUS_RANGE_VBIT) {
      logoError = new LogoError(null, "transferTable.wrong.modbus.range.vbit",
                  "The address is out of range.",
                  info, 2, 0);
    } else if (errorType == TransferError.WRONG_MODBUS_RANGE_VW) {
      logoError = new LogoError(null, "transferTable.wrong.modbus.range.vw",
                  "The address is out of range.",
                  info, 2, 0);
    } else if (errorType == TransferError.WRONG_MODBUS_RANGE_INVALID) {
      logoError = new LogoError(null, "transferTable.wrong.modbus.range.invalid",
                  "The address is invalid.",
                  info, 2, 0);
    } else if (errorType == TransferError.WRONG_MODBUS_RANGE_COIL) {
      logoError = new LogoError(null, "transferTable.wrong.modbus.range.coil",
                  "The address is out of range.",
                  info, 2, 0);
    } else if (errorType == TransferError.WRONG_MODBUS_RANGE_DI) {
      logoError = new LogoError(null, "transferTable.wrong.modbus.range.di",
                  "The address is out of range.",
                  info, 2, 0);
    } else if (errorType == TransferError.WRONG_MODBUS_RANGE_IR) {
      logoError = new LogoError(null, "transferTable.wrong.modbus.range.ir",
                  "The address is out of range.",
                  info, 2, 0);
    } else if (errorType == TransferError.WRONG_MODBUS_RANGE_HR) {
      logoError = new LogoError(null, "transferTable.wrong.modbus.range.hr",
                  "The address is out of range.",
                  info, 2, 0);
    }
		
		return logoError;
	}
	
	/**
	 * Builds the info array with the column name first and the row index second; a column without
	 * a side label contributes null.
	 */
	private Object[] getMessageAdditionalInfo() {
		String columnName = getColumnName(validateResult.getColumnIndex());
		Object[] info = {columnName, rowIndex};
		
		return info;
	}
	
	private String getColumnName(int colIndex) {
		String colName = null;
		
		// Column 2 and any index outside 0, 1, 3 and 4 fall through and give null.
		if (0 == colIndex || 1 == colIndex) {
			colName = LOCAL_COL_NAME;
		} else if (4 == colIndex || 3 == colIndex) {
			colName = REMOTE_COL_NAME;
		}
		
		return colName;
	}
	
}
