/*
 * Builds and drives the Swing table for Modbus data transfers, where each row pairs a local
 * address and length with a direction, a remote Modbus address and length, and a unit ID. Address
 * cells hold '#'-separated strings: 'type#byte#bit#0' on the local side and 'MODB#type#address##0'
 * on the remote side. The renderers, editors and conversion methods all split on '#' and depend on
 * those positions. initTable installs a model first and then per-column renderers, editors and
 * widths. Editing a length, direction or local address type writes into other cells of the same
 * row, and getTransfer and loadRowData convert between a row and an EthernetConnection.Transfer.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericCellSpinner;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterComboBoxUI;
import DE.allevel.ad.logo.app.plaf.LogoTableUI;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import sun.swing.DefaultLookup;

/**
 * Column indices are fixed throughout: 0 local address, 1 local length, 2 direction, 3 remote
 * address, 4 remote length, 5 unit ID. Both table models declare their columns in this order.
 */
@SuppressWarnings({ "serial", "rawtypes" })
public class ModbusDataTransferTablePanel extends
		AbstractDataTransferTablePanel {

	// Passes the two wiring diagrams on to the superclass; the constructor below differs only in
	// passing the local and remote devices instead.
	public ModbusDataTransferTablePanel(ModbusDataTransferTable table,
										int maxTableLine, ModbusDataTransferAddressHandler addrHandler,
										WiringDiagram localwd, WiringDiagram remotewd) {
		super(table, maxTableLine, addrHandler, localwd, remotewd);
	}
	
	public ModbusDataTransferTablePanel(ModbusDataTransferTable table,
			int maxTableLine, ModbusDataTransferAddressHandler addrHandler,
			LogoDevice localDevice, EthernetDevice remoteDevice) {
		super(table, maxTableLine, addrHandler, localDevice, remoteDevice);
	}

	// Order matters here: setModel replaces the table's columns, so the model goes in first and
	// every renderer, editor and width is set afterwards on the new columns. Done the other way
	// round, those settings would be lost with the old columns.
	protected void initTable(WiringDiagram remoteWD, boolean isDiagramMode) {
		

		if (isDiagramMode) {
			initDiagramTableModel();
		} else {
			initProjectTableModel();
		}
		
		fTable.setRowSelectionAllowed(true);
		fTable.setCellSelectionEnabled(true);
	
		// Columns without a renderer of their own fall back to this one, which here means the
		// direction and unit ID columns.
		fTable.setDefaultRenderer(Object.class,
				new DefaultDisableTableCellRender());
		
		initLocalAddressCell();
		initLocalLengthCell();
		initLocalLenghtCellEditor();
		initRemoteAddressCell();
		initRemoteLengthCell();
		initRemoteLenghtCellEditor();
		initRemoteUnitIDCellEditor();
		initDirectionColumn();
		fTable.getTableHeader().setResizingAllowed(false);
		
		initTableSize();
	}
	
	private void initLocalLenghtCellEditor() {
		// The local length editor copies its row's column 1 value into column 4 whenever the
		// spinner component fires any property change, so the two length cells stay equal.
		final AbstractTableSpinnerCellEditor localSpinnerCellEditor = createSpinner();
		
		// keep the remote length in sync with the local length
		localSpinnerCellEditor.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				int row = localSpinnerCellEditor.getSelectedTableRowIndex();
				if(evt.getNewValue() != null) {
				}
				// Copies the table's stored value rather than the spinner's current value, so the
				// mirror gets whatever column 1 holds when the event fires.
				fTable.setValueAt(fTable.getValueAt(row, 1), row, 4);
			}

		});
		setCellEditor(1, localSpinnerCellEditor);
	}
	private void initRemoteLenghtCellEditor() {
		// Mirror image of the local length editor: property changes on the remote spinner copy
		// column 4 into column 1.
		final AbstractTableSpinnerCellEditor remoteSpinnerCellEditor = createSpinner();
		
		// keep the local length in sync with the remote length
		remoteSpinnerCellEditor.getComponent().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				int row = remoteSpinnerCellEditor.getSelectedTableRowIndex();
				if(evt.getNewValue() != null) {
				}
				fTable.setValueAt(fTable.getValueAt(row, 4), row, 1);
			}

		});
		setCellEditor(4, remoteSpinnerCellEditor);
	}

	private void initRemoteUnitIDCellEditor() {

		// Unit ID editor: a numeric spinner capped at 255 that starts at 255, the same unit ID
		// that getInsertRowData and defaultDataArray give to new rows.
		EditableNumericSpinner innerEditor = new EditableNumericSpinner() ;
		innerEditor.setMax(255);
		innerEditor.setValue(255);
		innerEditor.setSpinnerWidth(3);
		NumberCellEditor editor =new NumberCellEditor(innerEditor) ;
		setCellEditor(5, editor);
	}

	@Override
	protected AbstractTableSpinnerCellEditor createSpinner() {
		EditableNumericCellSpinner spinner = new EditableNumericCellSpinner();
		spinner.setSpinnerWidth(3);
		spinner.setMin(1);
		spinner.setIncrement(1);
		final AbstractTableSpinnerCellEditor lengthCellEditor = new ModbusSpinnerCellEditor(
				spinner, getLocalHardware());

		lengthCellEditor.setClickCountToStart(2);
		return lengthCellEditor;
	}

	private void initDirectionColumn() {
		// The direction editor offers READ and WRITE. A selection is written into the selected row
		// at once, and that row's remote type options are rebuilt, because the allowed Modbus
		// types depend on the direction.
		String[] operate = {AbstractDataTransferAddressHandler.READ,AbstractDataTransferAddressHandler.WRITE};
		JComboBox directionComboBox = new JComboBox(operate);
		directionComboBox.setUI(new RasterComboBoxUI());
		directionComboBox.setBorder(new EmptyBorder(0, 0, 0, 0));
		directionComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					int row = fTable.getSelectedRow();
					String selectedOp = (String) directionComboBox.getSelectedItem();
					// The direction is stored before updateModbusAddressType runs, because that
					// method reads column 2 from the model and must see the new value.
					fTable.setValueAt(selectedOp, row, 2);
					updateModbusAddressType(row);
				}
			}

		});
		DefaultCellEditor operateEditor = new DefaultCellEditor(directionComboBox);
		operateEditor.setClickCountToStart(2);
		this.setCellEditor(2, operateEditor);
	}

	// Rebuilds the type combo of column 3's editor from the row's local address type and
	// direction. It keeps the row's current remote type while it is still allowed and otherwise
	// falls back to the first allowed type. Example: local 'VW#10##0' with WRITE allows only HR,
	// so 'MODB#IR#5##0' becomes 'MODB#HR#5##0' in both the table and the renderer's text field.
	protected void updateModbusAddressType(int rowindex) {
		String localAddrVal = (String) fTable.getValueAt(rowindex, 0);
		String op = (String) fTable.getModel().getValueAt(rowindex, 2);
		String remoteAddrVal = (String) fTable.getValueAt(rowindex, 3);
		String[] localAddrValArr = localAddrVal.split("#");
		TableColumn remoteAddress = fTable.getColumnModel().getColumn(3);
		String[] modbusTypeArr = getModbusTypeArray(localAddrValArr[0], op);
		((RemoteAddressColumnCellEditor) remoteAddress.getCellEditor()).addreeTypeComboBox
				.setModel(new DefaultComboBoxModel<String>(modbusTypeArr));
		String[] remoteAddrValArr = remoteAddrVal.split("#");
		String selectedModbusAddrType = null;
		for (int i = 0; i < modbusTypeArr.length; i++) {
			if (modbusTypeArr[i].equals(remoteAddrValArr[1])) {
				((RemoteAddressColumnCellEditor) remoteAddress
						.getCellEditor()).addreeTypeComboBox.setSelectedIndex(i);
				selectedModbusAddrType = modbusTypeArr[i];
				break;
			}
		}
		// When nothing matches, index 0 of the new list is selected. For example, an IR remote
		// type after switching to a bit-type local address ends up as Coil.
		if (selectedModbusAddrType == null) {
			selectedModbusAddrType = modbusTypeArr[0];
			((RemoteAddressColumnCellEditor) remoteAddress.getCellEditor()).addreeTypeComboBox
					.setSelectedIndex(0);
		}
		// Only the type part of the remote value changes; the MODB prefix, the address number and
		// the trailing fields go back in their positions.
		remoteAddrValArr[1] = selectedModbusAddrType;
		String newRemoteAddrValue = Util.asString(remoteAddrValArr, "#");
		fTable.setValueAt(newRemoteAddrValue, rowindex, 3);
		((RemoteAddressColumnCellRender) remoteAddress.getCellRenderer()
				).addressTextField.setText(newRemoteAddrValue);
	}

	// Diagram-mode headers use the local and remote suffix keys for the two address columns.
	// Otherwise the six columns match the project model below, and the model starts with no rows.
	@SuppressWarnings("serial")
	private void initDiagramTableModel() {
		String[] diagramColumnNames = {
				Language.getString(
						"modbus.ethernet.ethernetConfigurePanel.dataTransfer.localAddressSuffix",
						"Start Address (Local)"),// 0
				Language.getString(
						"modbus.ethernet.ethernetConfigurePanel.dataTransfer.length",
						"Length"),// 1
				
				Language.getString(
						"ethernet.ethernetConfigurePanel.dataTransfer.direction",
						"Direction"),// 2
				Language.getString(
						"modbus.ethernet.ethernetConfigurePanel.dataTransfer.remoteAddressSuffix",
						"Start Address (Remote)"),// 3
				Language.getString(
						"modbus.ethernet.ethernetConfigurePanel.dataTransfer.length",
						"Length"),// 4
				Language.getString(
						"modbus.ethernet.ethernetConfigurePanel.dataTransfer.unitId",
						"Unit ID"), // 5
				};

		fTable.setModel(new DefaultTableModel(diagramColumnNames, 0));
	}
	// Project-mode headers with the same six columns in the same order as the diagram model, so
	// all index-based code works in either mode.
	@SuppressWarnings("serial")
	private void initProjectTableModel() {
		String[] netColumnNames = {
				Language.getString(
						"modbus.ethernet.ethernetConfigurePanel.dataTransfer.localAddress",
						"Start Address"),// 0
				Language.getString(
						"modbus.ethernet.ethernetConfigurePanel.dataTransfer.length",
						"Length"),// 1
				
				Language.getString(
						"ethernet.ethernetConfigurePanel.dataTransfer.direction",
						"Direction"),// 2
				Language.getString(
						"modbus.ethernet.ethernetConfigurePanel.dataTransfer.remoteAddress",
						"Start Address"),// 3
				Language.getString(
						"modbus.ethernet.ethernetConfigurePanel.dataTransfer.length",
						"Length"),// 4
				Language.getString(
						"modbus.ethernet.ethernetConfigurePanel.dataTransfer.unitId",
						"Unit ID"),// 5
				};
		fTable.setModel(new DefaultTableModel(netColumnNames, 0));

	}

	// Column 0 gets its own renderer and editor; both are panels built on the local hardware, each
	// with an address type combo and an address display.
	private void initLocalAddressCell() {

		TableColumn localAddress = fTable.getColumnModel().getColumn(0);
		localAddress.setCellRenderer(new LocalAddressColumnCellRender());
		localAddress.setCellEditor(new LocalAddressColumnCellEditor());

	}

	// The local and remote length columns share one renderer class, which takes the unit word from
	// the address in the same row.
	private void initLocalLengthCell() {
		TableColumn localLength = fTable.getColumnModel().getColumn(1);
		localLength.setCellRenderer(new LengthColumnCellRender());

	}

	private void initRemoteLengthCell() {
		TableColumn remoteLength = fTable.getColumnModel().getColumn(4);
		remoteLength.setCellRenderer(new LengthColumnCellRender());
	}

	// These column 3 renderer and editor instances are the ones updateModbusAddressType later
	// casts and updates.
	private void initRemoteAddressCell() {
		TableColumn remoteAddress = fTable.getColumnModel().getColumn(3);
		remoteAddress.setCellRenderer(new RemoteAddressColumnCellRender());
		remoteAddress.setCellEditor(new RemoteAddressColumnCellEditor());
		
	}
	

	// Widths are in raster units: 7 for each address column, 4 for the lengths and the unit ID,
	// and 3 for the direction. Rows use the spinner row height.
	private void initTableSize() {
		setRowHeight(RasterConstants.SPINNER_TABLE_ROW_HEIGHT);

		getTable().getColumnModel().getColumn(0)
				.setPreferredWidth(RasterConstants.RASTER_SIZE * 7);
		getTable().getColumnModel().getColumn(1)
				.setPreferredWidth(RasterConstants.RASTER_SIZE * 4);

		getTable().getColumnModel().getColumn(2)
				.setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
		
		getTable().getColumnModel().getColumn(3)
				.setPreferredWidth(RasterConstants.RASTER_SIZE * 7);
		getTable().getColumnModel().getColumn(4)
				.setPreferredWidth(RasterConstants.RASTER_SIZE * 4);
		getTable().getColumnModel().getColumn(5)
				.setPreferredWidth(RasterConstants.RASTER_SIZE * 4);

	}

	// Turns a local address value into display text. For 'V' the byte and bit are joined with a
	// dot: 'V#12#3#0' gives '12.3', 'V#12##0' gives '12.0', 'V##3#0' gives '0.3' and 'V###0' stays
	// empty. Every other type shows only the byte part, so 'M#5##0' gives '5'. Index 2 is read for
	// every type, so the value needs at least three parts.
	private String getAddressDisplayValue(String cellValue) {
		String[] addressValues = cellValue.split("#");
		String addr = addressValues[1];
		String bitAddr = addressValues[2];
		if ("V".equals(addressValues[0])) {
			if (addr.length() > 0) {
				if (bitAddr.length() > 0) {
					addr+="." + addressValues[2];
				} else {
					addr+= ".0";
				}
			} else {
				if (bitAddr.length() > 0) {
					addr+= "0." + addressValues[2];
				}
			}
		}
		return addr;
	}

	@Override
	protected TableTransfer getRowData(int row) {
		TableTransfer tableTransfer = null;
		String localAdd = (String) fTable.getValueAt(row, 0);
		Object localLength = fTable.getValueAt(row, 1);
		String operator = (String) fTable.getValueAt(row, 2);
		String remoteAdd = (String) fTable.getValueAt(row, 3);
		Object remoteLength = fTable.getValueAt(row, 4);
		if (localAdd != null && operator != null && localLength != null
				&& remoteAdd != null && remoteLength != null) {
			String localAddValue = localAdd.split("#")[1];
			String remoteAddValue = remoteAdd.split("#")[2];
			// an empty address part means no address is set
			if ("".equals(localAddValue)) {
				localAdd = null;
			}
			if ("".equals(remoteAddValue)) {
				remoteAdd = null;
			}
			tableTransfer = new TableTransfer(localAdd, (Integer) localLength,
					operator, remoteAdd, (Integer) remoteLength);
		}
		return tableTransfer;
	}

	@Override
	protected EthernetConnection.Transfer getTransfer(int row) {
		EthernetConnection.Transfer transfer = null;
		Object operator = fTable.getValueAt(row, 2);
		Object localLength = fTable.getValueAt(row, 1);
		Object fromAddress = fTable.getValueAt(row, 0);
		Object toAddressObject = fTable.getValueAt(row, 3);
		int unitId = 0;
		try {
			Object idObject = fTable.getValueAt(row, 5);
			unitId = Integer.parseInt(idObject.toString());
		} catch (Exception e) {
		}
		int fromBit = 0;
		int remoteBit = 0;
		if (fromAddress != null && toAddressObject != null
				&& operator != null && localLength != null) {
			String[] fromAddressValues = fromAddress.toString().split("#");
			String fromAddType = fromAddressValues[0];
			int fromByte = Integer.valueOf(fromAddressValues[1]);
			int dataUnit = getDataUnit(fromAddType);
			// Only 'V' addresses carry a separate bit; an empty or non-numeric bit part counts as
			// 0.
			if ("V".equals(fromAddType)) {
				try {
					fromBit = Integer.valueOf(fromAddressValues[2]);
				} catch (NumberFormatException e) {
					fromBit = 0;
				}
			}
			// bit areas keep their address in the bit part
			if ("M".equals(fromAddType) || "I".equals(fromAddType)
					|| "Q".equals(fromAddType)) {
				// So 'M#5##0' gives byte 0 and bit 5; loadLocalSecondAddress undoes this when a
				// row is rebuilt from a transfer.
				fromByte = 0;
				fromBit = Integer.valueOf(fromAddressValues[1]);
			}
			String[] toAddressValues = toAddressObject.toString().split("#");
			// The remote address number is index 2 of 'MODB#type#address##0', and the remote data
			// type comes from index 1, the Modbus type name.
			int toAdd = Integer.valueOf(toAddressValues[2]);
			int fromDataType = addressHandler.getDataType(fromAddressValues[0]);
			int toDataType = addressHandler.getDataType(toAddressValues[1]);
			transfer = new EthernetConnection.Transfer(
					addressHandler.getOperateType(operator.toString()), dataUnit,
					fromByte, fromBit, fromDataType, "", toAdd, remoteBit,
					toDataType, Integer.parseInt(localLength.toString()));
			transfer.remoteUnitId = unitId;
		}
		return transfer;
	}

	// Maps a local address type to the data unit stored in the transfer: 1 for the bit types V, I,
	// Q and M, and 4 for the word types VW, AI, AQ and AM. Any other type gives -1.
	private int getDataUnit(String localAddType) {
		int dataUit = -1;
		if (localAddType.equals("V") || localAddType.equals("I")
				|| localAddType.equals("Q") || localAddType.equals("M")) {
			dataUit = 1;
		} else if (localAddType.equals("VW") || localAddType.equals("AI")
				|| localAddType.equals("AQ") || localAddType.equals("AM")) {
			dataUit = 4;
		}
		return dataUit;
	}

	// Renders a length as a number plus a unit word. For example, 3 in column 1 next to a 'VW'
	// local address shows '3 words', and 1 in column 4 next to a Coil remote type shows '1 bit'. A
	// new label is created on every call.
	private class LengthColumnCellRender implements TableCellRenderer {

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Color bg = null;
            // A cell under a drag-and-drop target is drawn as selected. It uses the look-and-feel
            // drop colour when one is defined and the table's selection colour otherwise.
            JTable.DropLocation dropLocation = table.getDropLocation();
            if (dropLocation != null
                    && !dropLocation.isInsertRow()
                    && !dropLocation.isInsertColumn()
                    && dropLocation.getRow() == row
                    && dropLocation.getColumn() == column) {

                bg =DefaultLookup.getColor(table, ui, "Table.dropCellBackground");

                isSelected = true;
            }
			JLabel lengthLabel = new JLabel();
			lengthLabel.setOpaque(true);
			if (isSelected) {
				lengthLabel.setBackground(bg==null ? table.getSelectionBackground() : bg);
				lengthLabel.setForeground(Color.WHITE);
			} else {
				lengthLabel.setBackground(LogoTableUI.TABLE_BACKGROUND);
				lengthLabel.setForeground(Color.BLACK);
			}
			if (!table.isEnabled()) {
				setBackground(LogoTableUI.TABLE_BACKGROUND_DISABLE);
				lengthLabel
						.setBackground(LogoTableUI.TABLE_BACKGROUND_DISABLE);
			}
			if (value != null) {
				// The value is cast to Integer, so a length cell must hold an Integer; a null cell
				// gives an empty label.
				int length = (Integer) value;
				String addressType = "";
				// The unit comes from the address in the same row: the type at index 0 of the
				// local value for column 1, or the Modbus type at index 1 of the remote value for
				// column 4. Any other column gives an empty type and therefore no unit word.
				if (column == 1) {
					addressType =
							((String) table.getValueAt(row, 0)).split("#")[0];
				} else if (column == 4) {
					addressType =
							((String) table.getValueAt(row, 3)).split("#")[1];
				}
				lengthLabel.setText(length + " "
						+ getUnitString(addressType, length));
			}
			return lengthLabel;
		}
	}

	// Renderer for column 0. Besides drawing the cell, it checks the address against the row's
	// length and, on a range error, writes a corrected address back into the table while painting.
	private class LocalAddressColumnCellRender extends
		ModbusLocalAddressPanel implements TableCellRenderer {

		public LocalAddressColumnCellRender() {
			super(getLocalHardware());
			addreeTypeComboBox.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						updateUI();
					}
				}

			});
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Color bg = null;
            JTable.DropLocation dropLocation = table.getDropLocation();
            if (dropLocation != null
                    && !dropLocation.isInsertRow()
                    && !dropLocation.isInsertColumn()
                    && dropLocation.getRow() == row
                    && dropLocation.getColumn() == column) {

                bg = DefaultLookup.getColor(this, ui, "Table.dropCellBackground");

                isSelected = true;
            }
			if (isSelected) {
				super.setBackground(bg==null ? table.getSelectionBackground() : bg);
			} else {
				super.setBackground(LogoTableUI.TABLE_BACKGROUND);
			}
			if (!table.isEnabled()) {
				setBackground(LogoTableUI.TABLE_BACKGROUND_DISABLE);
			}
			addreeTypeComboBox.setEnabled(table.isEnabled());

			// The value is cast and split without a null check, so column 0 must always hold an
			// address string, such as the 'V#0#0#0' that defaultDataArray provides.
			String[] addressValues = ((String) value).split("#");
			addreeTypeComboBox.setSelectedItem(addressValues[0]);
			addressLabel.setForeground(isSelected ? Color.WHITE : Color.BLACK);
			addressLabel.setText(getAddressDisplayValue((String) value));
			
			String renderValue = (String)value;
			Object length = table.getValueAt(row, 1);
			Object op = fTable.getValueAt(row, 2);
			// Correction runs only once the length and direction are set and the byte part is not
			// empty. WRONG_ADDRESS_RANGE is the only result acted on; other results leave the
			// value unchanged.
			if(validateTransferIntegrity(length, op, addressValues, true)){
				int len = Integer.valueOf(length.toString());
				boolean isLocal = 0 == column;
				String cellValue = addressHandler.removeLeadingZero(renderValue,isLocal);
				boolean correct = false;
				TransferError addressChk = checkAddressWrap(len, cellValue, isLocal);
				if(TransferError.WRONG_ADDRESS_RANGE == addressChk) {
					//wrong address
					cellValue = addressHandler.correctAddress(cellValue, len, isLocal);
					correct = true;
				} else if (TransferError.WRONG_ADDRESS_FORMAT == addressChk) {
					//ignored
				} else if (TransferError.WRONG_TRANSFERRED_AREA == addressChk) {
					//ignored
				}
				addressLabel.setText(getAddressDisplayValue(cellValue));

				// Only a corrected value is written back, so painting an unchanged address causes
				// no model update.
				if (correct) {
					fTable.setValueAt(cellValue, row, column);
				}
			} 

			// The label is added at index 1 in the center region on every call; the editor adds
			// its text field the same way in the same panel class.
			add(addressLabel, BorderLayout.CENTER, 1);
			return this;
		}
	}

	// Editor for column 0. It keeps its CellEditorListeners in the component's own listenerList
	// and rebuilds its value from the type combo and the address text field.
	private class LocalAddressColumnCellEditor extends
		ModbusLocalAddressPanel implements TableCellEditor {

		public LocalAddressColumnCellEditor() {
			super(getLocalHardware());

			setByteAddressButtonAction(new PopupAction());
			addreeTypeComboBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					int editingRow = fTable.getEditingRow();
					// Returns early when no row is being edited, so type changes outside an edit
					// are not written to the table.
					if(editingRow==-1){
						return;
					}
					String oldAddressValue = (String)fTable.getModel().getValueAt(editingRow, 0);
					Object selectedItem = 
							LocalAddressColumnCellEditor.this.addreeTypeComboBox.getSelectedItem();
					
					String[] oldAddress = oldAddressValue.split("#");
					// Only a real change of type rebuilds the address, and an empty corrected
					// result keeps the uncorrected value.
					if(!selectedItem.equals(oldAddress[0])){
						
						String newAddressValue =
								selectedItem + "#" + getByte() + "#" + 
										getBit() + "#" + "0";
						String correctedAddress = 
							addressHandler.correctAddress(newAddressValue, getLength(), true);
						if(!correctedAddress.isEmpty()){
							newAddressValue = correctedAddress;
						}
						addressTextField.setText(getAddressDisplayValue(newAddressValue));
						fTable.setValueAt(newAddressValue, editingRow, 0);
					}			
				
				}
			});
			// A mouse press on the panel itself ends the edit.
			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					fireEditingStopped();
				}

			});
		}

		/**
		 * Selects the row's address type and fills the text field from the stored value.
		 * Correction that reaches the table happens in stopCellEditing and in the renderer.
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {

			setBackground(table.getSelectionBackground());

			String fullAddr = (String)value;
			String[] addressValues = ((String) value).split("#");
			addreeTypeComboBox.setSelectedItem(addressValues[0]);

			
			Object length = table.getValueAt(row, 1);
			Object op = fTable.getValueAt(row, 2);
			if(validateTransferIntegrity(length, op, addressValues, true)){
				int len = Integer.valueOf(length.toString());
				boolean isLocal = 0 == column;
				fullAddr = addressHandler.removeLeadingZero(fullAddr,isLocal);
				TransferError addressChk = checkAddressWrap(len, fullAddr, isLocal);
				
				if(TransferError.WRONG_ADDRESS_RANGE == addressChk){
					fullAddr = addressHandler.correctAddress(fullAddr, len, isLocal);
				}
			}
			addressTextField.setText(getAddressDisplayValue((String) value));
			add(addressTextField, BorderLayout.CENTER, 1);
			return this;
		}

		@Override
		public Object getCellEditorValue() {
			return addreeTypeComboBox.getSelectedItem() + "#" +
					getByte() + "#" + getBit() + "#" + "0";
		}
		
		/**
		 * Length of the row being edited, or 1 when that cell is empty; it is used to correct an
		 * address after a type change.
		 */
		private int getLength(){
			int length = 1;
			Integer localLength = 
					(Integer)fTable.getValueAt(fTable.getEditingRow(), 1);
			if(localLength != null){
				length = localLength;
			}
			return length;
		}

		/**
		 * Byte part of the text field: '12.3' gives '12', '.3' and '' give '0', and '12' stays
		 * '12'.
		 */
		private String getByte() {
			String addr = addressTextField.getText();

			int index = addr.indexOf(".");
			if(index >0) {
				return addr.substring(0,index);
			} else if (index == 0 || addr.isEmpty()){
				return "0";
			} else {
				return addr;
			}
		}

		/**
		 * Only 'V' has a bit part (compared ignoring case): '12.3' gives '3' and '12' gives '0'.
		 * Every other type gets an empty bit, which leaves the value's third field empty.
		 */
		private String getBit() {
			String addrType = addreeTypeComboBox.getSelectedItem().toString();
			String addr = addressTextField.getText();
			if ("V".equalsIgnoreCase(addrType)) {
				int index = addr.indexOf(".");
				if (index >= 0) {
					return addr.substring(index + 1);
				} else {
					return "0";
				}
			} else {
				return "";
			}
		}

		/**
		 * A mouse drag does not select the cell; any other event does.
		 */
		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			if (anEvent instanceof MouseEvent) {
				MouseEvent e = (MouseEvent) anEvent;
				return e.getID() != MouseEvent.MOUSE_DRAGGED;
			}
			return true;
		}

		/**
		 * Always returns true, so the table always accepts the edit. The built address is checked
		 * against the row's length and corrected on a range error. When tableEditing is set, a
		 * message names the destination, the 1-based row and the old and new address.
		 * fireEditingStopped comes last because the table then reads getCellEditorValue, which is
		 * built from the updated text field.
		 */
		@Override
		public boolean stopCellEditing() {

			// Commits text typed into an editable combo as its selected item before the value is
			// read.
			if (addreeTypeComboBox.isEditable()) {
				addreeTypeComboBox.actionPerformed(new ActionEvent(this, 0, ""));
			}
			
			Object length = fTable.getValueAt(fTable.getEditingRow(), 1);
			Object op = fTable.getValueAt(fTable.getEditingRow(), 2);
			String[] localAddress = getCellEditorValue().toString().split("#");

			if(validateTransferIntegrity(length, op, localAddress, true)){
				int len = Integer.valueOf(length.toString());
				boolean isLocal = 0 == fTable.getEditingColumn();
				String cellValue = addressHandler.removeLeadingZero(getCellEditorValue().toString(), isLocal);
				TransferError addressChk = checkAddressWrap(len, cellValue, isLocal);
				if (TransferError.WRONG_ADDRESS_RANGE == addressChk) {
					String oldCellValue = cellValue;
					cellValue = addressHandler.correctAddress(cellValue, len, isLocal);
					if(tableEditing) {
						String destination = getDestnationStr(isLocal);

						Object info[] = {destination, fTable.getEditingRow()+1, oldCellValue, cellValue};
						new LogoError(null, 
								"ethernet.connectionConfigurePanel.correctWrongAddress", 
								"correct the wrong address", 
								info, 
								JOptionPane.INFORMATION_MESSAGE, 
								LogoError.OK).display();							
					}					
				}
				String addr = getAddressDisplayValue(cellValue);
				addressTextField.setText(addr);
			}
		
			
			// A type change was already written to column 0 by the combo listener, so the remote
			// options rebuilt here match the new local type.
			updateModbusAddressType(fTable.getEditingRow());
			fireEditingStopped();
			
			return true;
		}

		/**
		 * Created lazily and then reused for every stopped and cancelled notification from this
		 * editor.
		 */
		protected transient ChangeEvent changeEvent = null;

		
		/**
		 * A mouse start needs at least clickCountToStart clicks; any other kind of start is always
		 * allowed.
		 */
		public boolean isCellEditable( EventObject anEvent ) {
	        if (anEvent instanceof MouseEvent) {
	            return ((MouseEvent)anEvent).getClickCount() >= clickCountToStart;
	        }
	        return true;
	    }

	    public void cancelCellEditing() {
	       if (changeEvent == null)
	        changeEvent = new ChangeEvent( this );
	       fireEditingCanceled(listenerList, changeEvent);
	    }

	    public void addCellEditorListener( CellEditorListener l ) {
		   listenerList.add(CellEditorListener.class, l);
	    }

	    public void removeCellEditorListener( CellEditorListener l ) {
		   listenerList.remove(CellEditorListener.class, l);
	    }

	    /**
	     * Notifies listeners newest first, stepping over the (class, listener) pairs that
	     * EventListenerList stores.
	     */
	    protected void fireEditingStopped() {
		   Object[] listeners = listenerList.getListenerList();
		   for ( int i = listeners.length-2; i>=0; i-=2 ) {
		      if ( listeners[i]==CellEditorListener.class ) {
		         if ( changeEvent == null )
		            changeEvent = new ChangeEvent( this );
		         ((CellEditorListener)listeners[i+1]).editingStopped(changeEvent);
		      }
		   }
	    }

	}

	// Renderer for column 3. It shows the Modbus type in the combo and the address number as text,
	// and it writes a corrected address back into the table on a range error. It checks with
	// addressHandler.checkAddress, where the local side uses checkAddressWrap.
	@SuppressWarnings("serial")
	class RemoteAddressColumnCellRender extends ModbusRemoteAddressPanel 
	implements TableCellRenderer {

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Color bg = null;
            JTable.DropLocation dropLocation = table.getDropLocation();
            if (dropLocation != null
                    && !dropLocation.isInsertRow()
                    && !dropLocation.isInsertColumn()
                    && dropLocation.getRow() == row
                    && dropLocation.getColumn() == column) {

                bg = DefaultLookup.getColor(this, ui,"Table.dropCellBackground");

                isSelected = true;
            }
			if (isSelected) {
				super.setBackground(bg==null ? table.getSelectionBackground() : bg);
			} else {
				super.setBackground(LogoTableUI.TABLE_BACKGROUND);
			}
			if (!table.isEnabled()) {
				setBackground(LogoTableUI.TABLE_BACKGROUND_DISABLE);
			}
			addreeTypeComboBox.setEnabled(table.isEnabled());
			// A null remote value clears the panel's children and returns the panel empty.
			if (value == null) {
				removeAll();
				return this;
			}
			String[] addressValues = ((String) value).split("#");
			addreeTypeComboBox.setSelectedItem(addressValues[1]);
			addressLabel.setText(addressValues[2]);

			
			// The remote length in column 4 is the length checked here.
			Object length = table.getValueAt(row, 4);
			Object op = table.getValueAt(row, 2);
			if(validateTransferIntegrity(length, op, addressValues, false)){
				int len = Integer.valueOf(length.toString());
				// For column 3 isLocal is false, so the handler checks and corrects the address as
				// a remote one.
				boolean isLocal = 0 == column;
				boolean correct = false;
				String cellValue = addressHandler.removeLeadingZero((String) value,isLocal);
				TransferError addressChk = addressHandler.checkAddress(len, cellValue, isLocal);
				if(TransferError.WRONG_ADDRESS_RANGE == addressChk) {
					//wrong address
					cellValue = addressHandler.correctAddress(cellValue, len,isLocal);
					correct = true;
				} else if (TransferError.WRONG_ADDRESS_FORMAT == addressChk) {
					//ignored
				} else if (TransferError.WRONG_TRANSFERRED_AREA == addressChk) {
					//ignored
				}

				if(correct){
					fTable.setValueAt(cellValue, row, column);
				}
			} 
			add(addressLabel, BorderLayout.CENTER, 1);
			return this;
		}
	}

	// Editor for column 3, with the same listener, start and selection handling as the local
	// editor; its value always carries the fixed 'MODB' prefix.
	@SuppressWarnings("serial")
	class RemoteAddressColumnCellEditor extends ModbusRemoteAddressPanel
			implements TableCellEditor {

		public RemoteAddressColumnCellEditor() {

			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					fireEditingStopped();
				}

			});
		}
		
		@Override
		public Object getCellEditorValue() {
			return "MODB#" + addreeTypeComboBox.getSelectedItem()+ "#" + 
					addressTextField.getText() + "#" + "#" + "0";
		}

		/**
		 * First refreshes the row's remote type list so the combo offers only types allowed for
		 * the local type and direction. The length is read from column 1, which the length editors
		 * mirror into column 4. The address field then shows the number part, corrected when it is
		 * out of range for that length.
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			setBackground(table.getSelectionBackground());

			String fullAddr = (String) value;
			String[] addressValues = ((String) value).split("#");
			updateModbusAddressType(row);
			Object length = table.getValueAt(row, 1);
			Object op = fTable.getValueAt(row, 2);
			if(validateTransferIntegrity(length, op, addressValues, false)){
				int len = Integer.valueOf(length.toString());
				boolean isLocal = 0 == column;

				fullAddr = addressHandler.removeLeadingZero(fullAddr,isLocal);
				TransferError addressChk = checkAddressWrap(len, fullAddr, isLocal);
				if(TransferError.WRONG_ADDRESS_RANGE == addressChk){
					//wrong address
					fullAddr = addressHandler.correctAddress(fullAddr, len, isLocal);	
				}
			}

			addressValues = fullAddr.split("#");
			addressTextField.setText(addressValues[2]);
			add(addressTextField, BorderLayout.CENTER, 1);
			
			return this;
		}
		

		/**
		 * Always returns true. A range error is reported to the user when tableEditing is set, and
		 * the number field is clamped before fireEditingStopped lets the table read
		 * getCellEditorValue.
		 */
		@Override
		public boolean stopCellEditing() {
			if (addreeTypeComboBox.isEditable()) {
				addreeTypeComboBox.actionPerformed(new ActionEvent(this, 0, ""));
			}
			
			Object length = fTable.getValueAt(fTable.getEditingRow(), 4);
			Object op = fTable.getValueAt(fTable.getEditingRow(), 2);
			String[] remoteAddress = getCellEditorValue().toString().split("#");

			if(validateTransferIntegrity(length, op, remoteAddress, false)){
				int len = Integer.valueOf(length.toString());
				
				String cellValue = addressHandler.removeLeadingZero(getCellEditorValue().toString(),false);
				TransferError addressChk = addressHandler.checkAddress(len, cellValue, false);
				if (TransferError.WRONG_ADDRESS_RANGE == addressChk) {
					String oldCellValue = cellValue;
					cellValue = addressHandler.correctAddress(oldCellValue, len,false);
					if(tableEditing){
						String destination = getDestnationStr(false);

						Object info[] = {destination, fTable.getEditingRow()+1, oldCellValue, cellValue};
						new LogoError(null, 
								"ethernet.connectionConfigurePanel.correctWrongAddress", 
								"correct the wrong address", 
								info, 
								JOptionPane.INFORMATION_MESSAGE, 
								LogoError.OK).display();					
					}			
				}
			} 
			// A number below the field's minimum or above its maximum is pulled to that limit.
			if (addressTextField.getValue() < addressTextField.getMin()) {
				addressTextField.setValue(addressTextField.getMin());
			} else if (addressTextField.getValue() > addressTextField.getMax()){
				addressTextField.setValue(addressTextField.getMax());
			}

			fireEditingStopped();
			
			return true;
		}

		
		
		public boolean isCellEditable( EventObject anEvent ) {
	        if (anEvent instanceof MouseEvent) {
	            return ((MouseEvent)anEvent).getClickCount() >= clickCountToStart;
	        }
	        return true;
	    }

		 public boolean shouldSelectCell(EventObject anEvent) {
			 if (anEvent instanceof MouseEvent) {
				 MouseEvent e = (MouseEvent) anEvent;
				 return e.getID() != MouseEvent.MOUSE_DRAGGED;
			 }
			 return true;
		 }

		    /**
		     * Lazily created and shared by every stopped and cancelled notification of this
		     * editor.
		     */
		    protected transient ChangeEvent changeEvent = null;
		    
		    public void cancelCellEditing() {
		    	if (changeEvent == null)
		    		changeEvent = new ChangeEvent( this );
		    	fireEditingCanceled(listenerList, changeEvent);
		    }

		    public void addCellEditorListener( CellEditorListener l ) {
			   listenerList.add(CellEditorListener.class, l);
		    }

		    public void removeCellEditorListener( CellEditorListener l ) {
			   listenerList.remove(CellEditorListener.class, l);
		    }
		    
		    protected void fireEditingStopped() {
		    	Object[] listeners = listenerList.getListenerList();
		    	for ( int i = listeners.length-2; i>=0; i-=2 ) {
		    		if ( listeners[i]==CellEditorListener.class ) {
		    			if ( changeEvent == null )
		    				changeEvent = new ChangeEvent( this );
		    			((CellEditorListener)listeners[i+1]).editingStopped(changeEvent);
		    		}
		    	}
		    }
	}

	// Compares each cell of the last row with defaultDataArray: a null default matches only null,
	// and other defaults are compared by their string form. It reads row getRowCount()-1, so the
	// table needs at least one row.
	protected boolean lastRowNeedInsert() {
		// the last row needs a new row after it once it differs from the default row
		boolean ret = false;
		int rowCount = this.fTable.getRowCount();
		Object[] checkObjects = defaultDataArray();
		for(int i = 0; i < this.fTable.getColumnCount(); i++) {
			Object val = this.fTable.getValueAt(rowCount -1, i);
			
			if (checkObjects[i] == null) {
				if (val != null) {
					ret = true;
					break;
				}
			} else {
				if (!checkObjects[i].toString().equals(val.toString())) {
					ret = true;
					break;
				}			
			}
		}	

		return ret;
	}

	// Opens the address table window below the cell being edited. It turns the cell's address into
	// one number: 'V#12#3#0' gives 12*8+3 = 99, 'VW#10##0' gives 10/2 = 5, and other types use the
	// byte as it is. Any parse failure gives 0.
	class PopupAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {
			LogoDevice currentDevice = null;
			WiringDiagram currentwd = null;
			int currentLength = 0;
			int currentAddress = 0;
			int editingRow = fTable.getEditingRow();
			int editingColumn = fTable.getEditingColumn();
			String addressValues = (String)fTable.getValueAt(editingRow, editingColumn);
			
			// Column 0 uses the local device and diagram; any other column uses the remote ones,
			// with the remote device cast to LogoDevice.
			if (0 == editingColumn) {
				currentDevice = localDevice;
				currentwd = localwd;
			} else {
				currentDevice = (LogoDevice) remoteDevice;
				currentwd = remotewd;
			}
			
			// The length comes from the column to the right of the edited one, column 1 for the
			// local address, and an empty cell gives 0.
			Object length = fTable.getValueAt(editingRow, editingColumn + 1);
			currentLength = (null == length) ? 0 : (Integer)length;
			
			try {
				String addrType = addressValues.split("#")[0];
				int byteAddr = Integer.parseInt(addressValues.split("#")[1]);
				currentAddress = byteAddr;
				if ("V".equals(addrType)) {
					int bitAddr = Integer.parseInt(addressValues.split("#")[2]);
					currentAddress = byteAddr*8 + bitAddr;
				} else if ("VW".equals(addrType)) {
					currentAddress = byteAddr/2;
				}
			} catch(Exception e2) {
				currentAddress = 0;
			}
			
			// The window is one raster step wider than the cell and shifted left by the same step.
			// Its top is at rowHeight*(row+1), the bottom edge of the edited row, and its height
			// is fixed at 225.
			Rectangle rectangle = fTable.getCellRect(editingRow, editingColumn, true);
			rectangle.width += LayoutUtils.RASTER_1;
			rectangle.x -= LayoutUtils.RASTER_1;
			int initX = rectangle.x;
			int initY = (fTable.getRowHeight() * (editingRow + 1));

			ModbusLocalAddressValueTableWindow addressValutTableWindow =
					new ModbusLocalAddressValueTableWindow(
							(ModbusDataTransferTable)fTable, currentDevice, currentwd,
							currentAddress, currentLength, editingRow, editingColumn);
			addressValutTableWindow.show(fTable, new Rectangle(
					new Point(initX, initY), new Dimension(rectangle.width, 225)));
		}		
	}

	 // Shared by both address editors: sends editingCanceled to each registered
	 // CellEditorListener, newest first.
	 protected void fireEditingCanceled(EventListenerList listenerList, ChangeEvent changeEvent ) {
	       Object[] listeners = listenerList.getListenerList();
	       for ( int i = listeners.length-2; i>=0; i-=2 ) {
	          if ( listeners[i]==CellEditorListener.class ) {
	             ((CellEditorListener)listeners[i+1]).editingCanceled(changeEvent) ;
	          }
	       }
	    }

	// Delegates to the address handler; 0 and 3 match the indices of the local and remote address
	// columns.
	@Override
	protected DataTransferValidateResult validateTransfer(
			TableTransfer tableTransfer, Hardware localHardware,
			Hardware remoteHardware) {
		return addressHandler.validateDataTransfer(tableTransfer, localHardware, remoteHardware, 
					0, 3);
	}

	protected String[] getModbusTypeArray(String localAddrType, String op) {
		if ((localAddrType.equals("V") || localAddrType.equals("M")
				|| localAddrType.equals("Q") || localAddrType.equals("I"))
				&& (op == null || op.equals(AbstractDataTransferAddressHandler.READ))) {
			return new String[]{"Coil", "DI"};

		} else if ((localAddrType.equals("V") || localAddrType.equals("M")
				|| localAddrType.equals("Q") || localAddrType.equals("I"))
				&& !(op == null)
				&& (op == null ||
				op.equals(AbstractDataTransferAddressHandler.WRITE))) {
			return new String[]{"Coil"};

		} else if ((localAddrType.equals("VW")
				|| localAddrType.equals("AI") || localAddrType.equals("AQ") || localAddrType
					.equals("AM"))
				&& (op == null ||
				op.equals(AbstractDataTransferAddressHandler.READ))) {
			return new String[]{"IR", "HR"};

		} else if ((localAddrType.equals("VW")
				|| localAddrType.equals("AI") || localAddrType.equals("AQ") || localAddrType
					.equals("AM"))
				&& !(op == null)
				&& (op == null ||
				op.equals(AbstractDataTransferAddressHandler.WRITE))) {
			return new String[]{"HR"};

		} else {// default
			return new String[]{"Coil", "DI", "IR", "HR"};

		}

	}
	
	// Unit word for a length: local and Modbus bit types give 'bit', word types give 'word', and
	// any value other than 0 or 1 takes the plural. An unknown type gives an empty string.
	// Example: ('HR', 2) gives 'words' and ('DI', 0) gives 'bit'.
	private String getUnitString(String addressType, int value) {
		String unitString = "";
		if(addressType.equals("V")
				|| addressType.equals("M")
				|| addressType.equals("Q")
				|| addressType.equals("I")
				|| addressType.equals("Coil")
				|| addressType.equals("DI")) {
			unitString = (value == 0 || value == 1) ? "bit" : "bits";
		} else if (addressType.equals("VW")
				|| addressType.equals("AI")
				|| addressType.equals("AQ")
				|| addressType.equals("AM")
				|| addressType.equals("HR")
				|| addressType.equals("IR")) {
			unitString = (value == 0 || value == 1) ? "word" : "words";
		}
		return unitString;
	}

	// True only when the length and direction are set and the number part is not empty, using
	// index 1 of a local value and index 2 of a remote one. With 'MODB#Coil###0' index 2 is empty,
	// so an unset remote address is skipped.
	private boolean validateTransferIntegrity(Object length, Object direcion,
			String[] address, boolean isLocal) {
		boolean result = false;
		String addressValue = "";
		if (isLocal) {
			addressValue = address[1];
		} else {
			addressValue = address[2];
		}
		if (length != null && direcion != null && !"".equals(addressValue)) {
			result = true;
		}
		return result;
	}

	// Inverse of getTransfer: builds the six cell values from a stored transfer. Both length
	// columns get the transfer's single length, and the direction name comes from the operate
	// code.
	@Override
	protected Object[] loadRowData(EthernetConnection.Transfer transfer) {
		
		String localDataType = getDataTypeName(transfer.fLocalDataBlockType,
				transfer.fDataUnit);
				
		String remoteDataType = getDataTypeName(transfer.fRemoteDataBlockType, transfer.fDataUnit);
				
		// For a type named 'V' with address 12 and bit 3 this gives 'V#12#3#0'. For 'M', 'I' or
		// 'Q' the second part is the bit address, so bit 5 gives 'M#5##0'.
		String localAdd = localDataType + "#" + 
				loadLocalSecondAddress(localDataType, transfer) + "#" + 
				loadLocalBitAddress(localDataType, transfer.fLocalBitAddress) + 
				"#" + "0";

		// The remote value uses the fixed 'MODB' prefix and an empty fourth field, the same layout
		// the remote editor produces.
		String remoteAdd = "MODB"+"#"+
			remoteDataType + "#" + 
				transfer.fRemoteAddress + "#" + 
				"#" + "0";
		Object[] rowData = {
				localAdd,
				transfer.fLength,
				addressHandler.getOperateName(transfer.fOperateCode),
				remoteAdd,
				transfer.fLength,
				transfer.remoteUnitId
				};

		return rowData;

	}

	private String loadLocalSecondAddress(String addressType, 
			EthernetConnection.Transfer transfer) {
		String secondAddress = String.valueOf(transfer.fLocalAddress);
		if ("M".equals(addressType)
				|| "I".equals(addressType) 
				|| "Q".equals(addressType)) {
			secondAddress = String.valueOf(transfer.fLocalBitAddress);
		}
		return secondAddress;
	}
	
	private String loadLocalBitAddress(String addressType, int bitValue) {
		String bitAddress = "";
		if ("V".equals(addressType)) {
			bitAddress = String.valueOf(bitValue);
		}
		return bitAddress;
	}

	private String getDataTypeName(int dataType, int dataUnit) {
		return Global.getDataTypeName4Modbus(dataType, dataUnit);
	}

	// Builds the row inserted at insertRow. Addresses continue from neighbouring rows through
	// getNextAddress, both lengths start at 1 and the unit ID at 255. The direction is derived
	// from the row above, so insertRow must be at least 1.
	@Override
	protected Object[] getInsertRowData(int insertRow) {
		
		String localAddress = getNextAddress(insertRow, 0, 1, true);
		String remoteAddress =  getNextAddress(insertRow, 3, 4, false);
		String direction = (String)fTable.getValueAt(insertRow - 1, 2);
		Object[] data = { localAddress , 1 , addressHandler.getNextOperate(direction), remoteAddress, 1, 255};
		return data;
	}

	// Template of an untouched row, used by lastRowNeedInsert: only the address cells and the unit
	// ID have values, while the lengths and direction stay null.
	@Override
	protected Object[] defaultDataArray() {
		Object[] objs = {"V#0#0#0", null, null, "MODB#Coil###0", null, 255};
		return objs;
	}

	// Address types offered in this combo, in the order listed; its preferred size is fixed at 54
	// by 15 pixels whatever the content.
	@Override
	protected JComboBox initAddressTypeComboBox() {
		String[] addressTypes = { "VW", "M", "Q", "I", "AI", "AQ", "AM" };
		JComboBox comboBox = new JComboBox(addressTypes) {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(54, 15);
			}
			
		};
		return comboBox;
	}
	
}
