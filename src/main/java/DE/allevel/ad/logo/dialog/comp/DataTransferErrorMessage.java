/*
 * Shows a warning dialog for one transfer-table row whose validation failed. The static entry
 * point builds a short-lived instance holding the row index and the validation result, then asks
 * it for a LogoError and displays it. The error type picks a message key and default English text
 * from a fixed if-else chain. Every message gets the same two arguments: a column name derived
 * from the result's column index, then the row index. The instance never leaves showErrorMessage;
 * it only carries state between the private calls made during that one call.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.LogoError;
import javax.swing.JOptionPane;

/**
 * Turns a failed row validation into a LogoError and shows it.
 */
public class DataTransferErrorMessage {

	/**
	 * The -1 default is always overwritten, because the private constructor is the only way an
	 * instance is made and it sets this field.
	 */
	private int rowIndex = -1;

	/**
	 * Read by both getLogoError and getMessageAdditionalInfo, so it must be set before either
	 * runs; the constructor does that.
	 */
	private DataTransferValidateResult validateResult = null;

	/**
	 * Becomes the first message argument for columns 0 and 1. It is passed as is, not looked up
	 * through a message key.
	 */
	private final String LOCAL_COL_NAME = "local";

	/**
	 * Becomes the first message argument for columns 3 and 4, passed as is like the local name.
	 */
	private final String REMOTE_COL_NAME = "remote";

	/**
	 * Only pass failing results. getLogoError has no message for other types.
	 */
	public static void showErrorMessage(int rowIndex, DataTransferValidateResult validateResult) {
		// The constructor is private, so this is the only place an instance is created, and it
		// lives only for this one call.
		DataTransferErrorMessage errorMessage = new DataTransferErrorMessage(rowIndex, validateResult);
		LogoError error = errorMessage.getLogoError();
		// Every LogoError built in getLogoError is a warning with just the OK option, so the
		// dialog blocks on a single button.
		error.display();
	}

	private DataTransferErrorMessage(int rowIndex, DataTransferValidateResult validateResult) {
		this.rowIndex = rowIndex;
		this.validateResult = validateResult;
	}

	/**
	 * Each TransferError maps to a message key with default English text. Any type not listed
	 * here, CORRECT included, leaves the result null.
	 */
	private LogoError getLogoError() {
		LogoError logoError = null;
		// The arguments are built before the type is tested, so the column lookup runs even for a
		// type that no branch matches.
		Object[] info = getMessageAdditionalInfo();
		TransferError errorType = validateResult.getErrorType();
		// The branches compare enum constants by identity, and the first match wins. For example,
		// WRONG_MODBUS_RANGE_HR selects key transferTable.wrong.modbus.range.hr with the text The
		// address is out of range.
		if (errorType == TransferError.WRONG_ADDRESS_RANGE)
			logoError = new LogoError(null, "ethernet.connectionConfigurePanel.addOutofRange",
					"The address exceed the maximum.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_TRANSFERRED_AREA)
			logoError = new LogoError(null, "ethernet.connectionConfigurePanel.wrongTransferredArea",
					"The transfered address area is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_ADDRESS_FORMAT)
			logoError = new LogoError(null, "ethernet.connectionConfigurePanel.wrongAddress",
					"The address is not correct.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_UNIT_UNMATCH)
			logoError = new LogoError(null, "ethernet.connectionConfigurePanel.wrongUnitMacth",
					"Unit of local address is not matched with remote address.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);

		else if (errorType == TransferError.WRONG_LENGTH_RANGE)
			logoError = new LogoError(null, "ethernet.connectionConfigurePanel.wrongLengthValue",
					"The value of length column is not valid.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_DIRECTION_WRITE)
			logoError = new LogoError(null, "transferTable.wrong.modbus.direction.write",
					"The direction is not correct.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_I)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.input",
					"The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_Q)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.q", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_M)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.m", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_AI)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.aInput", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_AQ)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.aq", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_AM)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.am", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_VBIT)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.vbit", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_VW)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.vw", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		 
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_INVALID)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.invalid", "The address is invalid.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_COIL)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.coil", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_DI)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.di", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_IR)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.ir", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_HR)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.hr", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_VX)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.vx", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_VR)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.vr", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_VXW)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.vxw", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		else if (errorType == TransferError.WRONG_MODBUS_RANGE_VRW)
			logoError = new LogoError(null, "transferTable.wrong.modbus.range.vrw", "The address is out of range.", info, JOptionPane.WARNING_MESSAGE, LogoError.OK);
		// Many of the Modbus range types share the same default text and differ only in their
		// message key, so only the key tells these cases apart.
		return logoError;
	}

	/**
	 * The column name comes first and the row index second, matching the order the message
	 * arguments expect.
	 */
	private Object[] getMessageAdditionalInfo() {
		String columnName = getColumnName(validateResult.getColumnIndex());
		// For a failure in column 3 of row 5 this gives {"remote", 5}, with the int autoboxed to
		// an Integer.
		Object info[] = new Object[] { columnName, rowIndex };
		return info;
	}

	/**
	 * Columns 0 and 1 are the local address and columns 3 and 4 the remote one. Any other column,
	 * such as 2, gives a null name.
	 */
	private String getColumnName(int colIndex) {
		String colName = null;
		if (0 == colIndex || 1 == colIndex)
			colName = LOCAL_COL_NAME;
		else if (4 == colIndex || 3 == colIndex)
			colName = REMOTE_COL_NAME;
		// The tests use ==, so any index outside 0, 1, 3 and 4, negatives included, reaches here
		// still null.
		return colName;
	}

}
