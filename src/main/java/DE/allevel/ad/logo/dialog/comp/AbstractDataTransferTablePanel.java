/*
 * Shared base for table panels that edit the VM transactions of an Ethernet connection, where each
 * row pairs local and remote addresses and lengths with a direction. A panel is built either from
 * two wiring diagrams or from a local LogoDevice and a remote EthernetDevice, and the hardware
 * used for validation comes from whichever pair was given. loadFieldContents turns the
 * connection's transfers into rows through loadRowData. storeFieldContents clears the connection
 * and rebuilds it row by row through getTransfer. checkFieldContents first commits any open cell
 * edit, then rejects the first row that has an empty field or fails validateTransfer.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericCellSpinner;
import DE.allevel.ad.logo.app.plaf.LogoTableUI;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import sun.swing.DefaultLookup;

public abstract class AbstractDataTransferTablePanel extends
		IndexedJTablePanel {

	/**
	 * Set only by the device constructor; it is null when the panel is built from wiring diagrams,
	 * and getLocalHardware uses that to pick its source.
	 */
	protected LogoDevice localDevice;

	protected EthernetDevice remoteDevice;

	protected WiringDiagram localwd;

	protected WiringDiagram remotewd;

	/**
	 * Set true only around the stopCellEditing call in checkFieldContents.
	 */
	protected boolean tableEditing = false;

	/**
	 * One handler serves both sides; checkAddressWrap resets its hardware before every check.
	 */
	protected AbstractDataTransferAddressHandler addressHandler;

	protected AbstractDataTransferTablePanel(
			AbstractDataTransferTable table,
			int maxTableLine, AbstractDataTransferAddressHandler addrHandler,
			WiringDiagram localwd, WiringDiagram remotewd) {
		// Wiring-diagram form: the device fields stay null and initTable receives remotewd with
		// true.
		super(table, maxTableLine);
		this.addressHandler = addrHandler;
		this.localDevice = null;
		this.remoteDevice = null;
		this.localwd = localwd;
		this.remotewd = remotewd;
		initTable(remotewd, true);
	}

	protected AbstractDataTransferTablePanel(
			AbstractDataTransferTable table,
			int maxTableLine, AbstractDataTransferAddressHandler addrHandler,
			LogoDevice localDevice, EthernetDevice remoteDevice) {
		super(table, maxTableLine);
		this.addressHandler = addrHandler;
		this.localDevice = localDevice;
		this.remoteDevice = remoteDevice;
		this.localwd = null;
		this.remotewd = null;
		// Device form: a remote wiring diagram exists only when the remote device is a LogoDevice;
		// otherwise initTable gets null.
		WiringDiagram remoteWD = null;
		if (remoteDevice != null && remoteDevice instanceof LogoDevice) {
			remoteWD = ((LogoDevice) remoteDevice).getWiringDiagram();
		}
		initTable(remoteWD, false);
	}

	protected abstract void initTable(WiringDiagram wd, boolean local);

	/**
	 * create the SpinnerCellEditor for the length columns
	 * 
	 * @return the spinner cell editor
	 */
	protected AbstractTableSpinnerCellEditor createSpinner() {
		EditableNumericCellSpinner spinner = new EditableNumericCellSpinner();
		// Lengths range from 1 to VM_MAX_LENGTH (212) in steps of 1, and editing starts on a
		// double click.
		spinner.setSpinnerWidth(3);
		spinner.setMax(AbstractDataTransferTable.VM_MAX_LENGTH);
		spinner.setMin(1);
		spinner.setIncrement(1);
		SpinnerCellEditor lengthCellEditor = new SpinnerCellEditor(spinner);
		lengthCellEditor.setClickCountToStart(2);

		return lengthCellEditor;
	}

	/**
	 * store the table contents into the connection
	 * 
	 * @param fEthernetConnection
	 */
	public void storeFieldContents(EthernetConnection fEthernetConnection) {
		if (fEthernetConnection == null) {
			return;
		}

		// The connection is cleared first, so the rows replace its transfers instead of being
		// appended; rows for which getTransfer returns null are dropped.
		fEthernetConnection.clearVMTransaction();
		for (int i = 0; i < fTable.getRowCount(); i++) {
			EthernetConnection.Transfer transfer = getTransfer(i);
			if(transfer != null) {
				fEthernetConnection.addVMTransaction(transfer);
			}
		}
	}
	
	protected abstract EthernetConnection.Transfer getTransfer(int row);
	
	/**
	 * load the connection contents into the table
	 * 
	 * @param fEthernetConnection
	 */
	public void loadFieldContents( EthernetConnection fEthernetConnection) {
		if (fEthernetConnection == null) {
			return;
		}
		// Rows are appended at the end (-1) and existing rows are kept, so loading twice
		// duplicates rows unless clearupFieldContents runs first.
		Iterator<EthernetConnection.Transfer> tranfersIterator = fEthernetConnection.getVMTransactions().iterator();

		loadTransfers(tranfersIterator);
	}

	/**
	 * clear up field contents
	 * 
	 */
	public void clearupFieldContents() {
		// Deletes row 0 repeatedly until the table is empty.
		while (fTable.getRowCount() > 0) {
			deleteRow(0);
		}
	}

	/**
	 * add a row with default data if the table is empty
	 */
	public void checkTheFirstRowOfTable() {
		// An empty table gets one default row from defaultDataArray, so there is always a row to
		// edit.
		if (fTable.getRowCount() < 1) {
			Object[] rowData = defaultDataArray();
			addRowIntoJTable(-1, rowData);
		}
	}

	private void loadTransfers(Iterator<EthernetConnection.Transfer> tranfersIterator) {

		while (tranfersIterator.hasNext()) {
			EthernetConnection.Transfer transfer = tranfersIterator.next();
			Object[] rowData = loadRowData(transfer);
			addRowIntoJTable(-1, rowData);
		}

	}

	protected abstract Object[] loadRowData(EthernetConnection.Transfer transfer);

	/**
	 * check the table's content is correct or not 1. If locaAddress user input
	 * remoteAddress user input length user input. 2. If isn't the right data,
	 * return false;
	 * 
	 * @return If localAddress and length AND remoteAddress and length AND
	 *         direction user input return true; else return false;
	 */
	public boolean checkFieldContents() {
		// Commits the value being typed so that it is part of the checks below.
		if (fTable.isEditing()) {
			tableEditing = true;
			fTable.getCellEditor().stopCellEditing();
		}
		tableEditing = false;

		for (int i = 0; i < fTable.getRowCount(); i++) {
			TableTransfer tableTransfer = getRowData(i);
			if (tableTransfer != null) {
				if (tableTransfer.getLocalAddress() == null
						|| tableTransfer.getRemoteAddress() == null
						|| tableTransfer.getLocalLength() == -1
						|| tableTransfer.getRemoteLength() == -1
						|| tableTransfer.getDirection() == null) {
					Object[] info = { Integer.valueOf(i + 1) };
					new LogoError(null,
							"ethernet.ipAndConnectionPanel.emptyVM", "The value in line "
									+ (i + 1) + " must not be empty.", info,
							JOptionPane.WARNING_MESSAGE, LogoError.OK)
							.display();
					return false;
				}
				// Validation receives the hardware of both sides; the remote hardware may be null.
				DataTransferValidateResult validateResult = validateTransfer(tableTransfer,getLocalHardware(), getRemoteHardware());
				if (TransferError.CORRECT != validateResult.getErrorType()) {
					DataTransferErrorMessage.showErrorMessage(i + 1,validateResult);
					return false;
				}
			}
		}
		return true;
	}

	protected abstract TableTransfer getRowData(int row);
	
	protected abstract DataTransferValidateResult validateTransfer(TableTransfer tableTranfer,Hardware localHardware,Hardware remoteHardware);
	
	/**
	 * check address values in local and remote
	 * 
	 * @param length
	 * @param address
	 * @param isLocalAddress
	 * @return TransferError
	 */
	protected TransferError checkAddressWrap(int length,
			String address, boolean isLocalAddress) {
		// The shared handler needs the hardware of the side being checked, so it is set
		// immediately before each check.
		if(isLocalAddress) {
			addressHandler.setfHardware(getLocalHardware());
		} else {
			addressHandler.setfHardware(getRemoteHardware());
		}
		return addressHandler.checkAddress(length, address, isLocalAddress);
	}

	protected Hardware getLocalHardware() {
		// A local device takes precedence; otherwise localwd supplies the hardware.
		return localDevice == null ? localwd.getHardware() : localDevice.getWiringDiagram().getHardware();
	}

	protected Hardware getRemoteHardware() {
		// Stays null when the remote device is not a LogoDevice, or when neither a remote device
		// nor remotewd was given.
		Hardware r = null;
		if (remoteDevice != null) {
			if (remoteDevice instanceof LogoDevice) {
				r = ((LogoDevice) remoteDevice).getWiringDiagram().getHardware();
			}
		} else if (remotewd != null) {
			r = remotewd.getHardware();
		}
		return r;
	}
	
	protected String getDestnationStr(boolean local) {
		String destination;
		if (local) {
			destination = "local";
		} else {
			destination = "remote";
		}
		return destination;
	}
	
	protected abstract JComboBox initAddressTypeComboBox();

	/**
	 * Selected cells use the look-and-feel's Table.dropCellBackground, falling back to the table
	 * selection color; unselected cells use TABLE_BACKGROUND. A disabled table overrides both with
	 * TABLE_BACKGROUND_DISABLE before the renderer is delegated to.
	 */
	class DefaultDisableTableCellRender extends DefaultTableCellRenderer {

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			Color bg = DefaultLookup.getColor(this, ui,
					"Table.dropCellBackground");
			if (isSelected) {
				super.setBackground(bg == null ? table.getSelectionBackground() : bg);
			} else {
				super.setBackground(LogoTableUI.TABLE_BACKGROUND);
			}

			if (!table.isEnabled()) {
				setBackground(LogoTableUI.TABLE_BACKGROUND_DISABLE);

			}
			return super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
		}
	}

	protected abstract Object[] getInsertRowData(int insertRow);

	@Override
	protected void insertAfterCurrentRow(int selectedRow) {
		// The new row goes directly below the selection, is selected across all columns, and is
		// scrolled into view.
		int insertRow = selectedRow +1;
		Object insertRowData[] = getInsertRowData(insertRow);
		addRowIntoJTable(insertRow, insertRowData);
		fTable.setRowSelectionInterval(insertRow, insertRow);
		fTable.setColumnSelectionInterval(0, fTable.getColumnCount() - 1);
		Rectangle rect = fTable.getCellRect(insertRow, 0, true);
		fTable.scrollRectToVisible(rect);
	}

	protected String getNextAddress(int insertRow, int addressIndex,int lengthIndex,boolean local) {
		// The first row has no predecessor and gets an empty address. Otherwise row insertRow-1
		// supplies the address and length (a null length counts as 0); for example, inserting at
		// row 2 derives the address from row 1.
		if(insertRow == 0) {
			return "";
		}
		String previousLocalAddress = (String) fTable.getValueAt(insertRow -1, addressIndex);
		Integer previousLocalLength = (Integer) fTable.getValueAt(insertRow -1, lengthIndex);
		int preIntVal = 0;
		if(previousLocalLength != null) {
			preIntVal = previousLocalLength;
		}
		return addressHandler.getNextAddress(previousLocalAddress, preIntVal,local);
	}
	
	protected int getAddressValueIndex(String cellValue) {
		// Returns 4 when the value starts with "MODB" in any letter case, otherwise 2.
		int valueIndex = 2;
		if(cellValue.toUpperCase().startsWith("MODB")){
			valueIndex = 4;
		}
		return valueIndex;
	}
}
