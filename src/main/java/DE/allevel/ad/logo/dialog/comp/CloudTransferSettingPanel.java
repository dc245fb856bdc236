/*
 * Edits a device's list of cloud data-transfer records as a table; each row holds a memory range,
 * start address, data type, length, send period and three flags. Read opens a transfer, checks
 * hardware support, uploads the records and fills the table. Write checks the total bit length,
 * turns each row back into a record and downloads the list; both close the port in a finally
 * block. The inner table panel's editors and renderers share a maxResourceCount bound, recomputed
 * from the row's range before an address or length is clamped. Hardware kept from the last
 * successful Read bounds the non-V ranges, VM_MAX_BYTE bounds the V family, and
 * DataRecordConverter maps table strings to record integer codes.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.EditableNumericCellSpinner;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.IncrementableIntegerJTextField;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterComboBoxUI;
import DE.allevel.ad.logo.comm.LogoDataTransferWrapper;
import DE.allevel.ad.logo.dialog.AbstractOnlineSettingPanel;
import DE.allevel.ad.logo.model.CloudConfigurationDataRecord;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoTable2CSVUtils;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.model.device.DeviceType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The panel is its own listener for all six buttons and dispatches on the action command string
 * set for each button.
 */
public class CloudTransferSettingPanel extends AbstractOnlineSettingPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the table panel as its maximum number of table lines.
	 */
	private static final int MAX_RECORD_COUNT = 64;

	/**
	 * Table columns
	 */
	protected static final int RANGE_COLUMN_INDEX = 0;
	/**
	 * These positions must agree with the header array, defaultDataArray and the row arrays built
	 * in loadFieldContents and read in getCloudConfigurationDataRecords.
	 */
	protected static final int ADDRESS_COLUMN_INDEX = 1;
	protected static final int TYPE_COLUMN_INDEX = 2;
	protected static final int LEGNTH_COLUMN_INDEX = 3;
	protected static final int SEND_WITH_PERIOD_COLUMN_INDEX = 4;
	protected static final int PERIOD_COLUMN_INDEX = 5;
	protected static final int SEND_ON_CHANGED_COLUMN_INDEX = 6;
	protected static final int WRITABLE_COLUMN_INDEX = 7;

	private static final String IMPORT_ACTION_COMMAND = "Import";
	private static final String EXPORT_ACTION_COMMAND = "Export";

	private static final String DEFAULT_EXPORT_FILE_NAME = "cloud-data-transfer.csv";

	/**
	 * Byte bound for the V ranges: it gives their maximum start counts (V 6808 bits, VB 851, VW
	 * 850, VD 848) and the limits checked by getMaxLength and isWriteableWhenSelectAddress.
	 */
	private static final int VM_MAX_BYTE = 851;

	private CloudDataTransferJTablePanel dataTransferTablePanel = null;
	private JButton btnRead = null;
	private JButton btnWrite = null;

	/**
	 * Set only by a successful Read; while null, range changes apply no constraints and non-V
	 * ranges cannot be bounded.
	 */
	private Hardware fHardware = null;

	private JButton btnAdd = null;
	private JButton btnDel = null;
	private JButton importButton = null;
	private JButton exportButton = null;

	/**
	 * Cleared by functionDisable so getPopupMenu returns null while the panel is disabled.
	 */
	private boolean isTablePopupMenuEnable = true;

	/**
	 * Range names offered by the range combo box and accepted by validateRowData; the same strings
	 * are matched literally throughout the class.
	 */
	private String[] allRanges = null;

	/**
	 * Standard constructor
	 */
	public CloudTransferSettingPanel(String cType, String ip, String msk) {
		super(cType, ip, msk, DeviceType.BM);
		// Must run before initComponents, because the table panel's constructor reads allRanges
		// when building the range combo box.
		initAllRanges();
		initComponents();
	}

	private void initAllRanges() {
		if (allRanges == null) {
			allRanges = new String[] { "I", "Q", "M", "AI", "AQ", "AM", "V", "VB", "VW", "VD", "Cursor Key", "Function Key", "Shift Register" };
		}		
	}

	private void initComponents() {
		this.setName(Language.getString("dialog.logoSetting.online.cloudDataTransferSettings", "Cloud Data Transfer Settings"));
		this.setLayout(new BorderLayout());

		final LogoSettingTitlePanel mainPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.cloudDataTransferSettings", "Cloud Data Transfer Settings", true);

		final JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		CloudDataTransferJTable dataTransferTable = new CloudDataTransferJTable();
		// The model starts with the localized headers and no rows; rows come from Read, import or
		// the add button.
		dataTransferTable.setModel(new DefaultTableModel(getTransferTableColumns(), 0));
		dataTransferTablePanel = new CloudDataTransferJTablePanel(dataTransferTable, MAX_RECORD_COUNT);
		contentPanel.add(dataTransferTablePanel);
		contentPanel.add(getAddDelButtonsPanel());
		contentPanel.add(getButtonsPanel());

		mainPanel.getContentPane().add(contentPanel);
		this.add(mainPanel);
		// Widths are applied after the table is placed in its panel, so the column model already
		// holds all eight columns.
		initFTableColumnWidth(dataTransferTable);
	}

	/**
	 * Widths are set for each of the *_COLUMN_INDEX columns.
	 */
	private void initFTableColumnWidth(CloudDataTransferJTable dataTransferTable) {
		// RASTER_SIZE multiples keep the table aligned with the raster used by the button rows;
		// the length and period columns are widest to fit their spinner and four-field editors.
		dataTransferTable.getColumnModel().getColumn(RANGE_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 2);
		dataTransferTable.getColumnModel().getColumn(ADDRESS_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 2);
		dataTransferTable.getColumnModel().getColumn(TYPE_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE);
		dataTransferTable.getColumnModel().getColumn(LEGNTH_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 5);
		dataTransferTable.getColumnModel().getColumn(SEND_WITH_PERIOD_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
		dataTransferTable.getColumnModel().getColumn(PERIOD_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 4);
		dataTransferTable.getColumnModel().getColumn(SEND_ON_CHANGED_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);
		dataTransferTable.getColumnModel().getColumn(WRITABLE_COLUMN_INDEX).setPreferredWidth(RasterConstants.RASTER_SIZE * 2);
	}

	private String[] getTransferTableColumns() {
		return new String[] {
				Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.range", "Range"),
				Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.address", "Address"),
				Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.dataType", "Type"),
				Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.length", "Length"),
				Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.sendWithPeriod", "At Frequency"),
				Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.period", "Period(s)"),
				Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.sendOnChanged", "On Changed"),
				Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.writeable", "Writable"),
				};
	}

	private JPanel getAddDelButtonsPanel() {
		HorizontalRasterPanel panel = new HorizontalRasterPanel();
		this.btnAdd = new JButton();
		this.btnAdd.setText("+");
		this.btnAdd.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.BUTTON_HEIGHT));
		this.btnAdd.setActionCommand("Add");
		this.btnAdd.addActionListener(this);
		panel.add(btnAdd);
		// Each gap inserts raster spacing between neighbouring buttons in the horizontal row.
		panel.addHorizontalRasterGap();
		this.btnDel = new JButton();
		this.btnDel.setText("-");
		this.btnDel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 3, RasterConstants.BUTTON_HEIGHT));
		this.btnDel.setActionCommand("Del");
		this.btnDel.addActionListener(this);
		panel.add(btnDel);

		panel.addHorizontalRasterGap();
		this.importButton = new JButton(Language.getString("dialog.comments.importButton", "Import"));
		this.importButton.setPreferredSize(new Dimension(LayoutUtils.RASTER_3, LayoutUtils.BUTTON_HEIGHT));
		this.importButton.setActionCommand(IMPORT_ACTION_COMMAND);
		this.importButton.addActionListener(this);
		panel.add(importButton);

		panel.addHorizontalRasterGap();
		this.exportButton = new JButton(Language.getString("dialog.comments.exportButton", "Export"));
		this.exportButton.setPreferredSize(new Dimension(LayoutUtils.RASTER_3, LayoutUtils.BUTTON_HEIGHT));
		this.exportButton.setActionCommand(EXPORT_ACTION_COMMAND);
		this.exportButton.addActionListener(this);
		panel.add(exportButton);

		// Wrapping in a vertical panel adds one raster gap above the button row, separating it
		// from the table or previous row.
		VerticalRasterPanel vPanel = new VerticalRasterPanel();
		vPanel.addVerticalRasterGap();
		vPanel.add(panel);
		return vPanel;
	}

	private JPanel getButtonsPanel() {
		HorizontalRasterPanel panel = new HorizontalRasterPanel();
		this.btnRead = new JButton();
		this.btnRead.setText(Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.readButton", "Read"));
		this.btnRead.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.BUTTON_HEIGHT));
		this.btnRead.setActionCommand("Read");
		this.btnRead.addActionListener(this);
		panel.add(btnRead);

		panel.addHorizontalRasterGap();
		this.btnWrite = new JButton();
		this.btnWrite.setText(Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.writeButton", "Write"));
		this.btnWrite.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7, RasterConstants.BUTTON_HEIGHT));
		this.btnWrite.setActionCommand("Write");
		this.btnWrite.addActionListener(this);
		panel.add(btnWrite);

		VerticalRasterPanel vPanel = new VerticalRasterPanel();
		vPanel.addVerticalRasterGap();
		vPanel.add(panel);
		return vPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		switch (e.getActionCommand()) {
		case "Read":
			try {
				// Read failures are only printed here; loadFieldContents already shows its own
				// error dialog for anything raised inside it.
				loadFieldContents();
			} catch (ProgramException e1) {
				e1.printStackTrace();
			}
			break;

		case "Write":
			// Write proceeds only when the total bit length passes checkFieldContents, so a
			// too-long list never reaches the device.
			if (checkFieldContents()) {
				storeFieldContents();
			}
			break;
		case "Add":
			addRow();
			break;
		case "Del":
			delRow();
			break;
		case IMPORT_ACTION_COMMAND:
			importFromCSVFile();
			break;
		case EXPORT_ACTION_COMMAND:
			exportToCSVFile();
		default:
			break;
		}
	}

	@Override
	public void loadFieldContents() throws ProgramException {
		try {
			// The table is emptied before the transfer is opened, so a failed Read leaves no rows
			// behind.
			dataTransferTablePanel.clearupFieldContents();
			fDT = getDataTransfer();
			// Any exception raised in this try, including this one, ends in the catch below, which
			// shows the load error and disables the panel.
			if (null == fDT || false == fDT.isTransmissionPossible(this)) {
				throw new ExceptionAlreadyHandledException();
			}
			// On hardware without the feature the panel is disabled and fHardware is left
			// unchanged, so range constraints stay as they were.
			if (!fDT.getHardware().supports("supportCoudTransfer")) {
				this.functionDisable();
				new LogoError(null, "extra.cloud.doesNotSupportFunction", "The connected BM does not support this function.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			} else {
				this.functionEnable();

				fHardware = fDT.getHardware();
				LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
				// The upload returns the full record list, which the table panel appends row by
				// row.
				List<CloudConfigurationDataRecord> dataRecords = logoDataTransferWrapper.uploadCloudConfigurationDataRecords(0, 0, null);
				dataTransferTablePanel.loadFieldContents(dataRecords);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, Language.getString("raster.titlepanel.errorLoading", "Error while loading the panel ") + ".\n",
					"Error", JOptionPane.ERROR_MESSAGE);
			this.btnRead.requestFocus();
			functionDisable();
		} finally {
			// The port is closed and the field nulled on every path, so each Read or Write opens a
			// fresh transfer from getDataTransfer.
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
	}
	
	@Override
	public boolean checkFieldContents() {
		// Sums each row's bit length as reported by its record; rows are first converted through
		// getCloudConfigurationDataRecords.
		int sumBits = 0;
		List<CloudConfigurationDataRecord> dataRecords = dataTransferTablePanel.getCloudConfigurationDataRecords();
		for (CloudConfigurationDataRecord dataRecord : dataRecords) {
			sumBits += dataRecord.getBitLength();
		}

		// The limit is 1280 bits, that is 160 bytes; for example 1300 bits is reported as 162
		// bytes and 4 bits.
		if (sumBits > 1280) {
			String totalLength = ((sumBits / 8) + " bytes" + (sumBits % 8) + " bit(s).");
			new LogoError(this,
					Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.error.maxLength", "The length of total records must be less than 160 bytes. The current length is %", totalLength)).display();
			return false;
		}

		return true;
	}

	@Override
	public void storeFieldContents() {
		try {
			fDT = getDataTransfer();
			// Unlike Read, this already-handled exception is printed but produces no error dialog.
			if (null == fDT || false == fDT.isTransmissionPossible(this)) {
				throw new ExceptionAlreadyHandledException();
			}
			// The records are taken from the table as shown; Write reaches here only after
			// checkFieldContents has passed. Failures are printed and reported to the user.
			List<CloudConfigurationDataRecord> dataRecords = dataTransferTablePanel.getCloudConfigurationDataRecords();
			LogoDataTransferWrapper logoDataTransferWrapper = new LogoDataTransferWrapper(fDT);
			logoDataTransferWrapper.downloadCloudConfigurationDataRecords(dataRecords, 0);
			// Called after the download succeeds, with the transfer still open.
			checkStart(fDT);
		} catch (Exception e) {
			e.printStackTrace();
			if (!(e instanceof ExceptionAlreadyHandledException)) {
				JOptionPane.showMessageDialog(this, Language.getString("raster.titlepanel.errorSaving", "Error while saving the panel ") + ".\n",
						"Error", JOptionPane.ERROR_MESSAGE);
			}
		} finally {
			if (fDT != null) {
				fDT.closePort();
				fDT = null;
			}
		}
	}
	
	private void addRow() {
		// Passing the last row index inserts after the final row, so new rows always go to the
		// end; the insert then triggers tableChanged, which applies range constraints to the
		// default row.
		dataTransferTablePanel.insertAfterCurrentRow(dataTransferTablePanel.getRowCount() - 1);
	}

	private void delRow() {
		dataTransferTablePanel.deleteSelectedRowsFromJTable();
	}

	private void importFromCSVFile() {
		RasterJTable transferTable = dataTransferTablePanel.getfTable();
		File file = Application.getInstance().chooseCSVFile(this, DEFAULT_EXPORT_FILE_NAME == null ? "" : DEFAULT_EXPORT_FILE_NAME,
				JFileChooser.OPEN_DIALOG);
		if (file != null) {
			try {
				// The table is cleared before the file is read, so a failed import does not bring
				// back the earlier rows.
				dataTransferTablePanel.clearupFieldContents();
				// The panel is passed along with the table, which gives the import access to this
				// panel's methods such as validateRowData.
				LogoTable2CSVUtils.importToTable(transferTable, file, dataTransferTablePanel);
			} catch (Exception exp) {
				String[] expMsg = { exp.getMessage() };
				// The exception message is shown as the error's parameter.
				new LogoError(null, "error.import.failed", "Import failed. Error value", expMsg, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			}
		}
	}

	private void exportToCSVFile() {
		RasterJTable transferTable = dataTransferTablePanel.getfTable();
		File file = Application.getInstance().chooseCSVFile(this, DEFAULT_EXPORT_FILE_NAME == null ? "" : DEFAULT_EXPORT_FILE_NAME,
				JFileChooser.SAVE_DIALOG);
		if (file != null) {
			try {
				LogoTable2CSVUtils.exportToCSVFile(transferTable, file);
				new LogoError(null, "error.export.succesful", "Export succesful", JOptionPane.INFORMATION_MESSAGE, LogoError.OK).display();
			} catch (Exception exp) {
				new LogoError(null, "error.export.failed", "Export failed", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
			}
		}
	}

	@Override
	public boolean functionDisable() {
		// Every editing button, Read and Write, the popup menu and the table are switched
		// together, so the panel is either fully usable or fully locked.
		btnAdd.setEnabled(false);
		btnDel.setEnabled(false);
		importButton.setEnabled(false);
		exportButton.setEnabled(false);
		
		btnRead.setEnabled(false);
		btnWrite.setEnabled(false);
		
		isTablePopupMenuEnable = false; 
		dataTransferTablePanel.getfTable().setEnabled(false);
		return true;
	}

	@Override
	public boolean functionEnable() {
		// Mirror of functionDisable; called after a Read finds hardware that supports the feature.
		btnAdd.setEnabled(true);
		btnDel.setEnabled(true);
		importButton.setEnabled(true);
		exportButton.setEnabled(true);
		
		btnRead.setEnabled(true);
		btnWrite.setEnabled(true);
		
		isTablePopupMenuEnable = true;   
		dataTransferTablePanel.getfTable().setEnabled(true);
		return true;
	}
	
	@Override
	public String getTitle() {
		// The same language key as the panel name, fetched without tilde markers for use as a
		// title.
		return Language.getStringNoTilde("dialog.logoSetting.online.cloudDataTransferSettings", "Cloud Data Transfer Settings");
	}
	
	@Override
	public String toString() {
		return this.getTitle();
	}
	
	/**
	 * Table whose editability rules match the check box renderer's enabled rules, so a greyed
	 * check box is also not editable.
	 */
	protected class CloudDataTransferJTable extends AbstractDataTransferTable {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int col) {
			switch (col) {
			case TYPE_COLUMN_INDEX:
				return false;
			case SEND_ON_CHANGED_COLUMN_INDEX:
				Object range = getValueAt(row, RANGE_COLUMN_INDEX);
				// A row without a range yet keeps On Changed editable; analog ranges AI, AQ and AM
				// never allow it.
				if (null == range) {
					return true;
				}
				String sRange = range.toString();
				switch (sRange) {
				case "AI":
				case "AQ":
				case "AM":
					return false;
				}
				return true;
			case WRITABLE_COLUMN_INDEX:
				range = getValueAt(row, RANGE_COLUMN_INDEX);
				Object address = getValueAt(row, ADDRESS_COLUMN_INDEX);
				// Writable is refused outright for input-like ranges; for Q, M, AQ, AM it stays
				// editable, and for the V family it depends on address and length fitting below
				// VM_MAX_BYTE.
				if (null == range) {
					return true;
				}
				sRange = range.toString();
				String varName = new AddressConverter().convertValueToDisplayText((String) range, (Integer) address);
				if ("I".equals(sRange) || "AI".equals(sRange) || "Function Key".equals(sRange) || "Cursor Key".equals(sRange) || "Shift Register".equals(sRange)) {
					return false;
				} else {
					// The length cell must hold an Integer here, or the cast fails.
					int length = (int) getValueAt(row, LEGNTH_COLUMN_INDEX);
					return CloudTransferSettingPanel.isWriteableWhenSelectAddress(sRange, (Integer) address, length);
				}
			default:
				return true;
			}
		}

		/**
		 * Applies the first selected address from the address window to the row and to the open
		 * address editor, so both show the same value.
		 */
		@Override
		public void updateAddressAndLengthValue(int[] selectedIndexs, int addressRowIndex, int addressColIndex) {
			this.setValueAt(selectedIndexs[0], addressRowIndex, ADDRESS_COLUMN_INDEX);
			// Requires the address editor to be the active editor, since its component is cast to
			// the address text field.
			CloudDataTransferJTablePanel.CloudAddressTextField addressTextField = (CloudDataTransferJTablePanel.CloudAddressTextField) this.getEditorComponent();
			String range = this.getValueAt(addressRowIndex, RANGE_COLUMN_INDEX).toString();
			addressTextField.setRange(range);
			AddressConverter converter = new AddressConverter();
			addressTextField.setValue(selectedIndexs[0]);
			addressTextField.setText(converter.convertValueToDisplayText(range, selectedIndexs[0]));
			// A new address can push a V row past VM_MAX_BYTE, so the Writable flag is rechecked
			// last.
			CloudTransferSettingPanel.this.updateVWritable(this, addressRowIndex);
		}
	}

	/**
	 * Owns the cell editors and renderers, listens to model inserts and to length-editing start,
	 * and keeps maxResourceCount as the bound for the row currently being constrained.
	 */
	public class CloudDataTransferJTablePanel extends IndexedJTablePanel implements TableCellStartEditingListener, TableModelListener {

		private static final long serialVersionUID = 1L;

		/**
		 * Recomputed by refreshFieldConstraints from the row's range; checkFieldsValids,
		 * getMaxLength, the address editor and the address window all read the value left by the
		 * latest refresh.
		 */
		private int maxResourceCount = 0;

		public CloudDataTransferJTablePanel(RasterJTable jTable, int maxTableLine) {
			super(jTable, maxTableLine);
			// Editors are installed before the model listener is added, so rows inserted later
			// already have their editors.
			initCellEditors();

			this.fTable.getModel().addTableModelListener(this);
			this.setRowHeight(RasterConstants.TABLE_HEIGHT_CONTABLE);
		}

		@Override
		protected Object[] defaultDataArray() {
			// Order follows the column indices: range I, address 0, type Bit, length 1, no
			// periodic send, period 1 second, On Changed off, Writable off.
			Object[] objs = { "I", 0, "Bit", 1, false, 1, false, false };
			return objs;
		}

		@Override
		protected boolean emptyable() {
			return true;
		}

		private void initCellEditors() {
			// Read from the outer panel, which fills allRanges before this constructor runs.
			String[] ranges = allRanges;

			setComboBoxColumn(RANGE_COLUMN_INDEX, ranges);
			setAddressColumn(ADDRESS_COLUMN_INDEX);
			setLengthColumn(LEGNTH_COLUMN_INDEX, 1, Integer.MAX_VALUE, 1);
			setCheckBoxColumn(SEND_WITH_PERIOD_COLUMN_INDEX);
			setPeriodColumn(PERIOD_COLUMN_INDEX);
			setCheckBoxColumn(SEND_ON_CHANGED_COLUMN_INDEX);
			setCheckBoxColumn(WRITABLE_COLUMN_INDEX);
		}

		public void clearupFieldContents() {
			// Always removing row 0 avoids index shifting while rows are deleted one by one.
			while (fTable.getRowCount() > 0) {
				deleteRow(0);
			}
		}

		@SuppressWarnings("unchecked")
		private void setComboBoxColumn(int columnIndex, String[] values) {
			JComboBox<String> jCombobox = new JComboBox<String>(values);
			jCombobox.setUI(new RasterComboBoxUI());
			jCombobox.setBorder(new EmptyBorder(0, 0, 0, 0));
			DefaultCellEditor cellEditor = new DefaultCellEditor(jCombobox);
			// Two clicks are needed to open the combo box, so a single click only selects the row.
			cellEditor.setClickCountToStart(2);
			this.setCellEditor(columnIndex, cellEditor);
		}

		private void setLengthColumn(int columnIndex, int min, int max, int increment) {
			EditableNumericCellSpinner spinner = new EditableNumericCellSpinner();
			// The spinner's maximum is narrowed per row in editingCellStarted, so the
			// Integer.MAX_VALUE set here is only the initial ceiling.
			spinner.setSpinnerWidth(4);
			spinner.setMax(max);
			spinner.setMin(min);
			spinner.setIncrement(increment);

			LengthCellEditor cellEditor = new LengthCellEditor(spinner);
			cellEditor.setClickCountToStart(2);
			// Registering the panel lets editingCellStarted set the length limit before the
			// spinner is shown.
			cellEditor.addCellStartEditingListener(this);

			this.setCellEditor(columnIndex, cellEditor);
		}

		private void setCheckBoxColumn(int columnIndex) {
			JCheckBox checkBox = new JCheckBox();
			DefaultCellEditor cellEditor = new DefaultCellEditor(checkBox);
			// Check boxes toggle on one click, unlike the combo box and spinner columns.
			cellEditor.setClickCountToStart(1);
			this.setCellEditor(columnIndex, cellEditor);
			this.fTable.getColumnModel().getColumn(columnIndex).setCellRenderer(new CheckBoxCellRenderer());
		}

		private void setAddressColumn(int columnIndex) {
			this.fTable.getColumnModel().getColumn(columnIndex).setCellEditor(new AddressCellEditor());
			this.fTable.getColumnModel().getColumn(columnIndex).setCellRenderer(new AddressCellRenderer());
		}

		private void setPeriodColumn(int columnIndex) {
			this.fTable.getColumnModel().getColumn(columnIndex).setCellEditor(new PeriodCellEditor());
			this.fTable.getColumnModel().getColumn(columnIndex).setCellRenderer(new PeriodCellRenderer());
		}

		/**
		 * Text field that keeps the row's range and numeric address beside its display text; the
		 * address is -1 until set.
		 */
		protected class CloudAddressTextField extends AddressTextField {

			private static final long serialVersionUID = 1L;

			public CloudAddressTextField() {
			}

			private String range = null;
			private int address = -1;

			public void setRange(String range) {
				this.range = range;
			}

			public String getRange() {
				return this.range;
			}

			public void setValue(int address) {
				this.address = address;
			}

			public int getValue() {
				return this.address;
			}
		}

		/**
		 * One text field is reused for every row; it is refilled from the cell each time editing
		 * starts.
		 */
		private class AddressCellEditor extends AbstractCellEditor implements TableCellEditor {

			private static final long serialVersionUID = 1L;

			private CloudAddressTextField addressTextField = null;

			AddressCellEditor() {
				addressTextField = new CloudAddressTextField();
				// Any mouse press on the panel ends address editing.
				CloudDataTransferJTablePanel.this.addMouseListener(new MouseAdapter() {

					@Override
					public void mousePressed(MouseEvent e) {
						AddressCellEditor.this.fireEditingStopped();
					}
				});
			}

			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
				String range = table.getValueAt(row, RANGE_COLUMN_INDEX).toString();
				this.addressTextField.setRange(range);
				// A new action is attached each time, so the address window opens for the row now
				// being edited.
				this.addressTextField.setButtonAction(new SelectAddressAction());
				AddressConverter converter = new AddressConverter();
				this.addressTextField.setValue((Integer) value);
				addressTextField.setText(converter.convertValueToDisplayText(range, (Integer) value));
				return this.addressTextField;
			}

			@Override
			public Object getCellEditorValue() {
				// Returns the stored numeric address, not the typed text; stopCellEditing updates
				// it only when the typed address is in range, otherwise the old cell value is
				// written back.
				return addressTextField.getValue();
			}

			@Override
			public boolean stopCellEditing() {
				// When the editing row is past the row count, editing is not stopped and false is
				// returned.
				if (CloudDataTransferJTablePanel.this.fTable.getRowCount() < CloudDataTransferJTablePanel.this.fTable.getEditingRow()) {
					return false;
				}

				// Recomputes maxResourceCount for the edited row's range; if the refresh returns
				// early (a non-V range before a Read), the bound is whatever the last refresh
				// left.
				CloudDataTransferJTablePanel.this.refreshFieldConstraints(CloudDataTransferJTablePanel.this.fTable.getEditingRow());
				AddressConverter converter = new AddressConverter();
				int address = converter.convertDisplayTextToValue(addressTextField.getRange(), addressTextField.getText());
				String range = CloudDataTransferJTablePanel.this.fTable.getValueAt(CloudDataTransferJTablePanel.this.fTable.getEditingRow(), 0).toString();
				// Only addresses in [0, maxResourceCount) are accepted; for VB that is 0..850, and
				// an address of 900 leaves the cell unchanged.
				if (address >= 0 && address < CloudDataTransferJTablePanel.this.maxResourceCount) {
					CloudDataTransferJTablePanel.this.fTable.setValueAt(address, CloudDataTransferJTablePanel.this.fTable.getEditingRow(), CloudDataTransferJTablePanel.this.fTable.getEditingColumn());
					addressTextField.setRange(range);
					addressTextField.setValue(address);
					addressTextField.setText(converter.convertValueToDisplayText(range, address));
				}

				// Fired on every path, so the table then takes getCellEditorValue, which is the
				// new address when accepted and the old one when not.
				this.fireEditingStopped();
				return true;
			}
		}

		private class LengthCellEditor extends AbstractTableSpinnerCellEditor {

			private static final long serialVersionUID = 1L;

			public LengthCellEditor(EditableNumericSpinner spinner) {
				super(spinner);
			}

			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
				// Row and column are stored so stopCellEditing can act on the same table.
				this.fTable = table;
				this.fColumn = column;
				this.fRow = row;

				int currentValue;
				if (value == null) {
					// An empty cell opens the spinner at 0.
					currentValue = 0;
				} else {
					currentValue = Integer.parseInt(value.toString());
				}

				// The ceiling is reset before listeners run, so editingCellStarted narrows it from
				// scratch for this row rather than keeping the limit of another row.
				this.fEditableNumericSpinner.setMax(Integer.MAX_VALUE);
				this.fEditableNumericSpinner.setValue(currentValue);

				for (TableCellStartEditingListener listener : listenerList.getListeners(TableCellStartEditingListener.class)) {
					listener.editingCellStarted(row, column);
				}

				return fEditableNumericSpinner;
			}

			@Override
			public boolean stopCellEditing() {
				super.stopCellEditing();
				// A longer V range can cross VM_MAX_BYTE, so Writable is rechecked after the value
				// is committed, using the selected row.
				CloudTransferSettingPanel.this.updateVWritable(fTable, fTable.getSelectedRow());
				return true;
			}

		}

		private class AddressCellRenderer implements TableCellRenderer {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				String range = table.getValueAt(row, RANGE_COLUMN_INDEX).toString();
				AddressConverter converter = new AddressConverter();
				// The cell holds a numeric address; the label shows it converted to text for this
				// row's range.
				JLabel label = new JLabel(converter.convertValueToDisplayText(range, (Integer) value));

				// The label is opaque only when selected, so unselected cells show the table
				// background.
				if (isSelected) {
					label.setOpaque(true);
					label.setForeground(table.getSelectionForeground());
					label.setBackground(table.getSelectionBackground());
				} else {
					label.setOpaque(false);
					label.setForeground(table.getForeground());
					label.setBackground(table.getBackground());
				}
				return label;
			}
		}

		private class CheckBoxCellRenderer implements TableCellRenderer {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// A new check box per call; null is shown unchecked and a non-Boolean value leaves
				// it unchecked.
				JCheckBox checkBox = new JCheckBox();
				if (value == null) {
					checkBox.setSelected(false);
				} else if (value instanceof Boolean) {
					checkBox.setSelected((Boolean) value);
				}

				if (isSelected) {
					checkBox.setForeground(table.getSelectionForeground());
					checkBox.setBackground(table.getSelectionBackground());
				} else {
					checkBox.setForeground(table.getForeground());
					checkBox.setBackground(table.getBackground());
				}
				
				// Disabling the box here mirrors isCellEditable, so users see which flags a range
				// cannot set.
				boolean isEnable = isCheckBoxEnabled(table, row, column);				
				checkBox.setEnabled(isEnable);
				return checkBox;
			}

			private boolean isCheckBoxEnabled(JTable table, int row, int column) {
				boolean result = true;
				String rangeName = (String)table.getValueAt(row, RANGE_COLUMN_INDEX);
				// Columns are matched by their localized header, so the same language keys used
				// for the headers are used below.
				String columnName = table.getColumnName(column);
				
				if(isInputAndUnwritable(rangeName, columnName) || isAnalogAndOnChange(rangeName, columnName) || !isVWritable(row, columnName)){
					result = false;
				}
				
				return result;
			}

			private boolean isInputAndUnwritable(String rangeName, String columnName) {
				boolean result = false;				
				String writableColName = Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.writeable", "Writable");
				if (columnName.equals(writableColName)) {
					// Input-like ranges never get an enabled Writable box.
					if ("I".equals(rangeName) || "AI".equals(rangeName) || "Function Key".equals(rangeName) || "Cursor Key".equals(rangeName) || "Shift Register".equals(rangeName)) {
						result = true;
					}
				}
				return result;
			}

			private boolean isAnalogAndOnChange(String rangeName, String columnName) {
				boolean result = false;
				String onChangeColName = Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.sendOnChanged", "On Changed");
				if (columnName.equals(onChangeColName)) {
					// Analog ranges never get an enabled On Changed box.
					if ("AI".equals(rangeName) || "AQ".equals(rangeName) || "AM".equals(rangeName)) {
						result = true;
					}
				}
				return result;
			}

			private boolean isVWritable(int row, String columnName) {
				boolean result = true;
				// Reads from the panel's own table; for columns other than Writable the result is
				// always true.
				int currentAddress = (int) fTable.getValueAt(row, ADDRESS_COLUMN_INDEX);
				String currentRange = fTable.getValueAt(row, RANGE_COLUMN_INDEX).toString();		
		
				String writableColName = Language.getString("dialog.logoSetting.online.cloudDataTransferSettings.dataTransfer.writeable", "Writable");
				if (columnName.equals(writableColName)) {
					int length = (int) fTable.getValueAt(row, LEGNTH_COLUMN_INDEX);
					result = CloudTransferSettingPanel.isWriteableWhenSelectAddress(currentRange, currentAddress, length);
				}
				return result;
			}
		}

		private class SelectAddressAction extends AbstractAction {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The window's left edge is set to the width of the range column, so it opens
				// beside the address column.
				int pointX = CloudDataTransferJTablePanel.this.fTable.getColumnModel().getColumn(0).getWidth();

				int editingRow = CloudDataTransferJTablePanel.this.fTable.getEditingRow();
				int editingColumn = CloudDataTransferJTablePanel.this.fTable.getEditingColumn();
				int addressValue = Integer.parseInt(CloudDataTransferJTablePanel.this.fTable.getValueAt(editingRow, editingColumn).toString());
				int initX = pointX;
				// Places the window under the editing row; with a row height of 20 and editing row
				// 2, y is 60.
				int initY = CloudDataTransferJTablePanel.this.fTable.getRowHeight() * (editingRow + 1);
				String range = CloudDataTransferJTablePanel.this.fTable.getValueAt(editingRow, RANGE_COLUMN_INDEX).toString();

				// Refreshes maxResourceCount first so the window limits its addresses to the
				// current range.
				CloudDataTransferJTablePanel.this.refreshFieldConstraints(editingRow);
				AddressVauleTableWindow addressValutTableWindow = new AddressVauleTableWindow((AbstractDataTransferTable) CloudDataTransferJTablePanel.this.fTable, range, addressValue, CloudDataTransferJTablePanel.this.maxResourceCount, editingRow, editingColumn);
				addressValutTableWindow.show(CloudDataTransferJTablePanel.this.fTable, new Rectangle(new Point(initX, initY), new Dimension(185, 225)));
			}
		}

		/**
		 * Edits a period stored as total seconds through four fields: days, hours, minutes,
		 * seconds.
		 */
		private class PeriodCellEditor extends AbstractCellEditor implements TableCellEditor {

			private static final long serialVersionUID = 1L;

			private IncrementableTimeIntegerJTextField jtfDay = null;
			private IncrementableTimeIntegerJTextField jtfHour = null;
			private IncrementableTimeIntegerJTextField jtfMinute = null;
			private IncrementableTimeIntegerJTextField jtfSecond = null;

			private JPanel contentPanel = null;

			public PeriodCellEditor() {
				jtfDay = new IncrementableTimeIntegerJTextField();
				// The day field tops out at 23, so the largest period is 23 days 23:59:59, the
				// 2073599 seconds that validateRowData accepts.
				jtfDay.setMax(23);
				jtfDay.setMin(0);
				jtfHour = new IncrementableTimeIntegerJTextField();
				jtfHour.setMax(23);
				jtfHour.setMin(0);
				jtfMinute = new IncrementableTimeIntegerJTextField();
				jtfMinute.setMax(59);
				jtfMinute.setMin(0);
				jtfSecond = new IncrementableTimeIntegerJTextField();
				jtfSecond.setMax(59);
				jtfSecond.setMin(0);

				contentPanel = new JPanel();
				contentPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
				contentPanel.add(jtfDay);
				contentPanel.add(new JLabel(":"));
				contentPanel.add(jtfHour);
				contentPanel.add(new JLabel(":"));
				contentPanel.add(jtfMinute);
				contentPanel.add(new JLabel(":"));
				contentPanel.add(jtfSecond);
			}

			@Override
			public Object getCellEditorValue() {
				// Rebuilds total seconds; 1 day 2 h 3 min 4 s gives 86400 + 7200 + 180 + 4 =
				// 93784.
				return jtfDay.getValue() * 24 * 60 * 60 + jtfHour.getValue() * 60 * 60 + jtfMinute.getValue() * 60
						+ jtfSecond.getValue();
			}

			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
					int column) {
				// Splits the seconds back: 93784 gives day 1, remaining 7384, hour 2, remaining
				// 184, minute 3 and second 4.
				int date = (int) value;
				int day  = date / 86400;
				date    -= day * 24 * 60 * 60;
				int hour = date / 3600;
				date    -= hour * 60 * 60;
				int minute = date / 60;
				int second = date - minute * 60;
				
				jtfDay.setValue(day);
				jtfHour.setValue(hour);
				jtfMinute.setValue(minute);
				jtfSecond.setValue(second);

				return contentPanel;
			}
		}

		private class IncrementableTimeIntegerJTextField extends IncrementableIntegerJTextField {

			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				// A fixed 20-pixel width keeps the four fields and separators inside the period
				// column.
				return new Dimension(20, RasterConstants.SPINNER_SIZE);
			}
		}

		private class PeriodCellRenderer implements TableCellRenderer {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				// Same split as the editor; each nonzero unit is added with a suffix and a
				// trailing space, so 3600 shows as "1h " and 93784 as "1d 2h 3m 4s".
				int date = (int) value;
				int day  = date / 86400;
				date    -= day * 24 * 60 * 60;
				int hour = date / 3600;
				date    -= hour * 60 * 60;
				int minute = date / 60;
				int second = date - minute * 60;
				
				StringBuilder sbPeriod = new StringBuilder();
				
				if(day > 0) {
					sbPeriod.append(day + "d");
					sbPeriod.append(" ");
				}
				
				if(hour > 0) {
					sbPeriod.append(hour + "h");
					sbPeriod.append(" ");
				}
				
				if(minute > 0) {
					sbPeriod.append(minute + "m");
					sbPeriod.append(" ");
				}
				
				// Seconds are also written when nothing else was, so a period of 0 shows "0s"
				// rather than an empty cell.
				if(second > 0 || sbPeriod.length() == 0) {
					sbPeriod.append(second + "s");
				}
				
				JLabel label = new JLabel(sbPeriod.toString());

				if (isSelected) {
					label.setOpaque(true);
					label.setForeground(table.getSelectionForeground());
					label.setBackground(table.getSelectionBackground());
				} else {
					label.setOpaque(false);
					label.setForeground(table.getForeground());
					label.setBackground(table.getBackground());
				}
				return label;
			}
		}

		@Override
		protected boolean lastRowNeedInsert() {
			return false;
		}

		@Override
		protected void onCellEndEditing(int row, int col, Object oldValue, Object newValue) {
			// Only range, address and period edits trigger follow-up work; the periodic-send flag,
			// length and other check boxes need none here.
			switch (col) {
			case RANGE_COLUMN_INDEX:
				handleRangeChanged(row, newValue);
				break;

			case ADDRESS_COLUMN_INDEX:
				handleAddressChanged(row, newValue);
				break;
				
			case SEND_WITH_PERIOD_COLUMN_INDEX:
				break;
			case PERIOD_COLUMN_INDEX:
				handleOnPeriodChanged(row, newValue);
				break;
			}
		}

		private void handleOnPeriodChanged(int row, Object newValue) {
			// A zero period is replaced by 1, keeping the one-second minimum that validateRowData
			// also enforces.
			if (newValue == null) {
				return;
			}
			int period = (int) fTable.getValueAt(row, PERIOD_COLUMN_INDEX);
			if (period == 0) {
				fTable.setValueAt(1, row, PERIOD_COLUMN_INDEX);
			}
		}

		private void handleRangeChanged(int row, Object newValue) {
			// Without hardware data nothing is constrained; this also covers rows inserted before
			// the first successful Read.
			if (newValue == null || CloudTransferSettingPanel.this.fHardware == null) {
				return;
			}

			refreshFieldConstraints(row, newValue);
			// Clamping must follow the refresh, since checkFieldsValids compares against the
			// maxResourceCount just set.
			checkFieldsValids(row);
		}

		private void refreshFieldConstraints(int row) {
			// Ranges outside the V family need hardware data, which exists only after a successful Read.
			if (CloudTransferSettingPanel.this.fHardware == null && !fTable.getValueAt(row, RANGE_COLUMN_INDEX).toString().startsWith("V")) {
				return;
			}
			refreshFieldConstraints(row, fTable.getValueAt(row, RANGE_COLUMN_INDEX));
		}

		private void refreshFieldConstraints(int row, Object newValue) {
			// Reset first, so the bound always comes from this row's range.
			maxResourceCount = 0;
			String dataType = null;

			Object[] maxCountAndDataType = getMaxResCountAndDataType(newValue.toString());
			maxResourceCount = (int) maxCountAndDataType[0];
			dataType = (String) maxCountAndDataType[1];
			
			// Update "Writable" and "On Changed" Value;
			updateWritableAndOnchangeValue(fTable, row, newValue.toString());
			fTable.setValueAt(dataType, row, TYPE_COLUMN_INDEX);
		}

		/**
		 * Returns the start-address bound in slot 0 and the data type name in slot 1; non-V ranges
		 * ask fHardware, which must be non-null.
		 */
		private Object[] getMaxResCountAndDataType(String range) {
			Object[] result = new Object[2];
			switch (range) {
			case "I":
				result[0] = CloudTransferSettingPanel.this.fHardware.getMaxResource(LogoConstants.RES_DIGITAL_INP);
				result[1] = "Bit";
				break;
			case "Q":
				result[0] = CloudTransferSettingPanel.this.fHardware.getMaxResource(LogoConstants.RES_DIGITAL_OUT);
				result[1] = "Bit";
				break;
			case "AI":
				result[0] = CloudTransferSettingPanel.this.fHardware.getMaxResource(LogoConstants.RES_ANALOG_INP);
				result[1] = "Word";
				break;
			case "AQ":
				result[0] = CloudTransferSettingPanel.this.fHardware.getMaxResource(LogoConstants.RES_ANALOG_OUT);
				result[1] = "Word";
				break;
			case "M":
				result[0] = CloudTransferSettingPanel.this.fHardware.getMaxResource(LogoConstants.RES_DIGITAL_MARKER);
				result[1] = "Bit";
				break;
			case "AM":
				result[0] = CloudTransferSettingPanel.this.fHardware.getMaxResource(LogoConstants.RES_ANALOG_MARKER);
				result[1] = "Word";
				break;
			case "Shift Register":
				result[0] = CloudTransferSettingPanel.this.fHardware.getMaxResource(LogoConstants.RES_SHIFT_REGISTER_INP);
				result[1] = "Bit";
				break;
			case "Cursor Key":
				result[0] = CloudTransferSettingPanel.this.fHardware.getMaxResource(LogoConstants.RES_KEY_INP);
				result[1] = "Bit";
				break;
			case "Function Key":
				result[0] = CloudTransferSettingPanel.this.fHardware.getMaxResource(LogoConstants.RES_TD_FUNCTION_KEY);
				result[1] = "Bit";
				break;
			case "V":
				// Bit addresses: 8 * 851 = 6808.
				result[0] = 8 * VM_MAX_BYTE;
				result[1] = "Bit";
				break;
			case "VB":
				result[0] = VM_MAX_BYTE;
				result[1] = "Byte";
				break;
			case "VW":
				// Word and double word starts are lowered by 1 and 3, giving 850 and 848.
				result[0] = VM_MAX_BYTE - 1;
				result[1] = "Word";
				break;
			case "VD":
				result[0] = VM_MAX_BYTE - 3;
				result[1] = "DWord";
				break;
			default:
				// An unknown range gets bound 0, so any address is clamped to -1 by
				// checkFieldsValids.
				result[0] = 0;
				result[1] = "Bit";
				break;
			}
			return result;
		}

		private void updateWritableAndOnchangeValue(JTable table, int row, String rangeName) {
			// Both flag cells must hold Booleans, or these casts fail.
			boolean isWritable = (boolean) table.getValueAt(row, WRITABLE_COLUMN_INDEX);
			boolean isOnchange = (boolean) table.getValueAt(row, SEND_ON_CHANGED_COLUMN_INDEX);
				
			if("I".equals(rangeName) || "AI".equals(rangeName) || "Cursor Key".equals(rangeName) || "Function Key".equals(rangeName) || "Shift Register".equals(rangeName)){
				isWritable = false;
			}
			
			if("AI".equals(rangeName) || "AQ".equals(rangeName) || "AM".equals(rangeName)){
				isOnchange = false;
			}
			fTable.setValueAt(isWritable, row, WRITABLE_COLUMN_INDEX);
			fTable.setValueAt(isOnchange, row, SEND_ON_CHANGED_COLUMN_INDEX);
		}

		private void handleAddressChanged(int row, Object newValue) {
			// The address is clamped first, then read again, so the Writable check uses the
			// address actually kept.
			checkFieldsValids(row);
			int currentAddress = (int) fTable.getValueAt(row, ADDRESS_COLUMN_INDEX);
			String currentRange = fTable.getValueAt(row, RANGE_COLUMN_INDEX).toString();

			boolean oldV = (boolean) fTable.getValueAt(row, WRITABLE_COLUMN_INDEX);
			int length = (int) fTable.getValueAt(row, LEGNTH_COLUMN_INDEX);
			boolean isWriteable = CloudTransferSettingPanel.isWriteableWhenSelectAddress(currentRange, currentAddress, length);
			// Writable stays set only if it was already set and is still allowed; otherwise it is
			// forced off.
			if (!isWriteable) {
				fTable.setValueAt(false, row, WRITABLE_COLUMN_INDEX);
			} else {
				fTable.setValueAt(oldV, row, WRITABLE_COLUMN_INDEX);
			}
		}

		private void checkFieldsValids(int row) {
			int currentAddress = (int) fTable.getValueAt(row, ADDRESS_COLUMN_INDEX);
			int currentLength = (int) fTable.getValueAt(row, LEGNTH_COLUMN_INDEX);
			String currentRange = fTable.getValueAt(row, RANGE_COLUMN_INDEX).toString();

			// An address at or past the bound is moved to the last valid start and the length
			// reset to 1; for VW with bound 850 an address of 900 becomes 849.
			if (currentAddress >= maxResourceCount) { // start >= MaxResCount
				fTable.setValueAt(maxResourceCount - 1, row, ADDRESS_COLUMN_INDEX);
				fTable.setValueAt(1, row, LEGNTH_COLUMN_INDEX);
			} else if (currentLength > getMaxLength(currentRange, maxResourceCount, currentAddress)) { // length > MaxResCount - start
				fTable.setValueAt(getMaxLength(currentRange, maxResourceCount, currentAddress), row, LEGNTH_COLUMN_INDEX);
			}
		}

		private int getMaxLength(String range, int maxResourceCount, int currentAddress) {
			switch (range) {
			case "VW":
				// Word and double word lengths count 2 and 4 bytes per element from VM_MAX_BYTE;
				// VD at 800 allows (851 - 800) / 4 = 12.
				return (VM_MAX_BYTE - currentAddress) / 2;
			case "VD":
				return (VM_MAX_BYTE - currentAddress) / 4;
			default:
				// Other ranges allow every element from the start to the bound, e.g. bound 24 at
				// address 20 gives 4.
				return maxResourceCount - currentAddress;
			}
		}

		@Override
		public void editingCellStarted(int row, int col) {
			switch (col) {
			case LEGNTH_COLUMN_INDEX:
				// Refreshed so maxResourceCount matches this row before the spinner limit is
				// computed.
				this.refreshFieldConstraints(row);
				int currentAddress = (int) fTable.getValueAt(row, ADDRESS_COLUMN_INDEX);
				String currentRange = fTable.getValueAt(row, RANGE_COLUMN_INDEX).toString();

				AbstractTableSpinnerCellEditor cellEditor = (AbstractTableSpinnerCellEditor) fTable.getColumnModel().getColumn(LEGNTH_COLUMN_INDEX).getCellEditor();
				cellEditor.getComponent().setMax(getMaxLength(currentRange, maxResourceCount, currentAddress));
				break;

			default:
				break;
			}
		}

		@Override
		public void tableChanged(TableModelEvent e) {
			// Only inserts are handled, and only for the first row of the event; this applies
			// range constraints to each added row.
			if (e.getType() == TableModelEvent.INSERT) {
				Object range = fTable.getValueAt(e.getFirstRow(), RANGE_COLUMN_INDEX);
				handleRangeChanged(e.getFirstRow(), range);
			}
		}

		public void loadFieldContents(List<CloudConfigurationDataRecord> dataRecords) {
			// Null or empty input leaves the table as it is; Read has already cleared it.
			if (dataRecords == null || dataRecords.size() == 0) {
				return;
			}

			for (CloudConfigurationDataRecord dataRecord : dataRecords) {
				// Elements follow the column order; the range name uses the data type too, because
				// the V, VB, VW and VD names share one range code.
				Object[] dataRecordRowData = new Object[] { 
						DataRecordConverter.convertInteger2Range(dataRecord.getRange(), dataRecord.getDataType()), 
						dataRecord.getAddress(), 
						DataRecordConverter.convertInteger2DataType(dataRecord.getDataType()),
						dataRecord.getLength(), 
						dataRecord.isSendWithPeriod(), 
						dataRecord.getPeriod(), 
						dataRecord.isSendOnChanged(), 
						dataRecord.isWriteable(),
						};
				// An index of -1 is passed so each record is appended in list order.
				this.addRowIntoJTable(-1, dataRecordRowData);
			}
		}

		public List<CloudConfigurationDataRecord> getCloudConfigurationDataRecords() {
			List<CloudConfigurationDataRecord> dataRecords = new ArrayList<>();
			for (int row = 0; row < fTable.getRowCount(); row++) {
				// Each row becomes a new record; address, length and period cells must hold
				// Integers and flags Booleans, or the casts fail.
				CloudConfigurationDataRecord dataRecord = new CloudConfigurationDataRecord();
				dataRecord.setRange(DataRecordConverter.convertRange2Integer(fTable.getValueAt(row, RANGE_COLUMN_INDEX).toString()));
				dataRecord.setAddress((int) fTable.getValueAt(row, ADDRESS_COLUMN_INDEX));
				// The type comes from the Type column, which is what separates the V family after
				// their range names map to one code.
				dataRecord.setDataType(DataRecordConverter.convertDataType2Integer(fTable.getValueAt(row, TYPE_COLUMN_INDEX).toString()));
				dataRecord.setLength((int) fTable.getValueAt(row, LEGNTH_COLUMN_INDEX));
				dataRecord.setSendWithPeriod((boolean) fTable.getValueAt(row, SEND_WITH_PERIOD_COLUMN_INDEX));
				dataRecord.setPeriod((int) fTable.getValueAt(row, PERIOD_COLUMN_INDEX));
				dataRecord.setSendOnChanged((boolean) fTable.getValueAt(row, SEND_ON_CHANGED_COLUMN_INDEX));
				dataRecord.setWriteable((boolean) fTable.getValueAt(row, WRITABLE_COLUMN_INDEX));
				dataRecords.add(dataRecord);
			}

			return dataRecords;
		}

		@Override
		protected LogoJPopupMenu getPopupMenu() {
			LogoJPopupMenu result = null;
			// Returning null while disabled suppresses the popup menu.
			if(CloudTransferSettingPanel.this.isTablePopupMenuEnable){
				result = super.getPopupMenu();
			}				
			return result;
		}
		
		/**
		 * Returns null when the row passes every check, otherwise ": " and the offending value;
		 * any exception, such as a bad cast, yields a single space.
		 */
		public String validateRowData(Object[] rowData) {
			String errorInfo = null;
			
			try{
				boolean isRangeCorrect = false;
				String range = (String)rowData[CloudTransferSettingPanel.RANGE_COLUMN_INDEX];
				// The range must match one of allRanges exactly.
				for(int i = 0; i < allRanges.length; i++){
					if(range.equals(allRanges[i])){
						isRangeCorrect = true;
						break;
					}
				}
				
				if(!isRangeCorrect){				
					errorInfo = ": " + range;
					return errorInfo;
				}
				
				// Non-V ranges read fHardware here, so before a successful Read they end in the
				// catch and return " ".
				Object[] maxCountAndDataType = this.getMaxResCountAndDataType(range);
				int maxResourceCount = (int)maxCountAndDataType[0];
				String dataType = (String) maxCountAndDataType[1];
				
				int start = (int)rowData[CloudTransferSettingPanel.ADDRESS_COLUMN_INDEX];
				// Unlike the address editor, a start equal to the bound passes here.
				if(start < 0 || start > maxResourceCount){
					errorInfo = ": " + start;
					return errorInfo;
				}
				
				String type = (String)rowData[CloudTransferSettingPanel.TYPE_COLUMN_INDEX];
				if(!type.equals(dataType)){
					errorInfo = ": " + type;
					return errorInfo;
				}
				
				int length = (int)rowData[CloudTransferSettingPanel.LEGNTH_COLUMN_INDEX];
				// Length must fit with its start: for VB with bound 851, start 850 and length 2
				// gives 852 and fails.
				if(length < 0 || length > maxResourceCount || (start + length) > maxResourceCount){
					errorInfo = ": " + length;
					return errorInfo;
				}
				
				int period = (int)rowData[CloudTransferSettingPanel.PERIOD_COLUMN_INDEX];
				// minimum is 1 second.
				// maximum is 23 days 23h:59:59s.
				if(period < 1 || period > 2073599){
					errorInfo = ": " + period;
					return errorInfo;
				}
				
			}catch(Exception exp){
				exp.printStackTrace();
				errorInfo = " ";
			}
			
			return errorInfo;
		}
	}

	/**
	 * Two-way mapping between the table's range and type strings and the record's integer codes.
	 */
	protected static class DataRecordConverter {
		protected static int convertRange2Integer(String range) {
			switch (range) {
			case "I":
				return 129;
			case "Q":
				return 130;
			case "M":
				return 131;
			case "AI":
				return 18;
			case "AQ":
				return 19;
			case "AM":
				return 20;
			// All four V names share one range code; they are told apart only by the data type
			// code.
			case "V":
			case "VB":
			case "VW":
			case "VD":
				return 132;
			case "Cursor Key":
				return 12;
			case "Function Key":
				return 13;
			case "Shift Register":
				return 14;
			default:
				break;
			}
			// Unknown range names map to the same code as I.
			return 129;
		}

		protected static String convertInteger2Range(int range, int type) {
			switch (range) {
			case 129:
				return "I";
			case 130:
				return "Q";
			case 131:
				return "M";
			case 18:
				return "AI";
			case 19:
				return "AQ";
			case 20:
				return "AM";
			case 132:
				// Under the shared V code the type code picks the name, so range code 132 with
				// type 4 gives VW; an unknown type there falls through to I.
				switch (type) {
				case 1:
					return "V";
				case 2:
					return "VB";
				case 4:
					return "VW";
				case 6:
					return "VD";
				default:
					break;
				}
				
				break;
			case 12:
				return "Cursor Key";
			case 13:
				return "Function Key";
			case 14:
				return "Shift Register";
			default:
				break;
			}
			return "I";
		}

		protected static int convertDataType2Integer(String dataType) {
			switch (dataType) {
			case "Bit":
				return 1;
			case "Byte":
				return 2;
			case "Word":
				return 4;
			case "DWord":
				return 6;
			}
			// Unknown type names map to Bit's code 1, and unknown codes below map back to Bit.
			return 1;
		}

		protected static String convertInteger2DataType(int dataType) {
			switch (dataType) {
			case 1:
				return "Bit";
			case 2:
				return "Byte";
			case 4:
				return "Word";
			case 6:
				return "DWord";
			}
			return "Bit";
		}
	}

	/**
	 * Non-V ranges always pass; for the V family the address, shown as text for its range and
	 * parsed as a float after the prefix is removed, must keep the whole span below VM_MAX_BYTE.
	 */
	private static boolean isWriteableWhenSelectAddress(String sRange, int currentAddress, int length) {
			String addressText = new AddressConverter().convertValueToDisplayText(sRange, currentAddress);
			if ("V".equals(sRange)) {
				addressText = addressText.replace("V", "");
				float addressNum = Float.parseFloat(addressText);
				// Starts from VM_MAX_BYTE up to 1023.7 are refused; otherwise bit spans are
				// checked byte by byte in isVbitWritable.
				if(addressNum >= VM_MAX_BYTE && addressNum <= 1023.7F){
					return false;
				} else if (!isVbitWritable(addressNum, length)) {
					return false;
				}
			} else if ("VB".equals(sRange)) {
				addressText = addressText.replace("VB", "");
				float addressNum = Float.parseFloat(addressText);
				if(addressNum >= VM_MAX_BYTE && addressNum <= 1023.0F){
					return false;
				} else if (addressNum + (float)length - 1 >= VM_MAX_BYTE) {
					return false;
				}
			} else if ("VW".equals(sRange)) {
				addressText = addressText.replace("VW", "");
				float addressNum = Float.parseFloat(addressText);
				if(addressNum >= VM_MAX_BYTE - 1 && addressNum <= 1022.0F){
					return false;
				} else if (addressNum + (float)length*2 - 1 >= VM_MAX_BYTE) {
					return false;
				}
			} else if ("VD".equals(sRange)) {
				addressText = addressText.replace("VD", "");
				float addressNum = Float.parseFloat(addressText);
				if(addressNum >= VM_MAX_BYTE - 3 && addressNum <= 1020.0F){
					return false;
				} else if (addressNum + length*4 - 1 >= VM_MAX_BYTE) {
					return false;
				}
			}
			return true;
	}

	/**
	 * Splits the start into byte and bit parts from its float text and checks that the bit span
	 * stays in bytes below VM_MAX_BYTE.
	 */
	private static boolean isVbitWritable(float startAddress, int length) {
		boolean result = true;
		
		// A length of 10 bits gives 1 whole byte and 2 extra bits.
		int byteLength = length/8;
		int bitLength = length%8;
		
		String strStartAddress = String.valueOf(startAddress);
		int dotIndex = strStartAddress.indexOf(".");
		if(dotIndex == -1){
			if(startAddress + byteLength >= VM_MAX_BYTE){
				result = false;
			}
		}else{
			// For a start of 12.3 the byte is 12 and the bit is 3; with length 10, bit 3 + 2 - 1 =
			// 4 stays in the byte, so 12 + 1 + 0 = 13 is checked against the bound.
			String strStartByte = strStartAddress.substring(0, dotIndex);
			String strStartBit = strStartAddress.substring(dotIndex + 1);
			int startByte = Integer.valueOf(strStartByte);
			int startBit = Integer.valueOf(strStartBit);
			int byteIncrease = 0;
			
			// Extra bits that run past bit 7 reach one more byte; bit 7 with 2 extra bits gives 8
			// and adds one.
			if(startBit + bitLength - 1 > 7){
				byteIncrease = 1;
			}

			if(startByte + byteLength + byteIncrease >= VM_MAX_BYTE){
				result = false;
			}
					
		}
		
		return result;
	}

	/**
	 * Shared by the length editor and address window; only V ranges can lose Writable here, and
	 * other ranges write back their current value unchanged.
	 */
	private void updateVWritable(JTable table, int row) {
		boolean isWritable = (boolean) table.getValueAt(row, WRITABLE_COLUMN_INDEX);
		
		String rangeName = (String)table.getValueAt(row, RANGE_COLUMN_INDEX);
		if("V".equals(rangeName) || "VB".equals(rangeName) || "VW".equals(rangeName) || "VD".equals(rangeName)){
			int currentAddress = (int) table.getValueAt(row, ADDRESS_COLUMN_INDEX);
			int length = (int) table.getValueAt(row, LEGNTH_COLUMN_INDEX);
			boolean isVWritable = CloudTransferSettingPanel.isWriteableWhenSelectAddress(rangeName, currentAddress, length);
			if(!isVWritable){
				isWritable = false;
			}
		}
		
		// Written back in every case, so the cell is reset even when nothing changed.
		table.setValueAt(isWritable, row, WRITABLE_COLUMN_INDEX);
	}
}
