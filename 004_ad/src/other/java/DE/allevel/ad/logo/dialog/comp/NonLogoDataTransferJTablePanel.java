package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.layout.raster.DataTransferRasterJTable;
import DE.allevel.ad.logo.app.plaf.LogoTableUI;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import sun.swing.DefaultLookup;

/**
 * Extends from {@link DataTransferJTablePanel}. Does specific operations for remote address only in non-LOGO! network. In non-LOGO! network,
 * you can set any valid address of remote device. Also overwrite method {@link #defaultDataArray()} to initiate default data for connector
 * table.
 * 
 * @see DataTransferJTablePanel
 */
public class NonLogoDataTransferJTablePanel extends DataTransferJTablePanel {

    private static final long serialVersionUID = 1L;

    public NonLogoDataTransferJTablePanel(DataTransferRasterJTable table, int maxTableLine, DataTransferAddressHandler addrHandler,
	WiringDiagram localwd, WiringDiagram remotewd) {
	super(table, maxTableLine, addrHandler, localwd, remotewd);
    }

    public NonLogoDataTransferJTablePanel(DataTransferRasterJTable table, int maxTableLine, DataTransferAddressHandler addrHandler,
	LogoDevice localDevice, LogoDevice remoteDevice) {
	super(table, maxTableLine, addrHandler, localDevice, remoteDevice);
    }

    @Override
    protected void initRemoteAddressCell() {
	// Only the remote address column gets these cleaning and correcting renderer and editor.
	TableColumn remoteAddress = fTable.getColumnModel().getColumn(this.getRemoteAddressColumnIndex());
	remoteAddress.setCellRenderer(new RemoteAddressColumnCellRender());
	remoteAddress.setCellEditor(new RemoteAddressColumnCellEditor(new JTextField()));
    }

    /**
     * Override to set default operation VB; all other cells stay empty.
     */
    @Override
    protected Object[] defaultDataArray() {
	// There is one entry per table column, in column order. Only the operation is preset.
	Object[] objs = { "VB", // operation
	    null, // remote address
	    null, // length
	    null, // comment
	    null, // remarks
	    null, // local address
	    null, // length
	    null // name link
	};
	return objs;
    }

    /**
     * RemoteAddress column cell render. Removes leading zeros from the address, corrects it when the address handler reports it as
     * correctable, writes the corrected value back to the table and shows it in upper case.
     */
    class RemoteAddressColumnCellRender extends JPanel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final int LABEL_INDEX = 0;

	/**
	 * The same panel renders every cell, so its children are removed before each use.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
	    int column) {
	    this.setLayout(new BorderLayout(5, 0));

	    Color bg = null;
	    JTable.DropLocation dropLocation = table.getDropLocation();
	    if (dropLocation != null && !dropLocation.isInsertRow() && !dropLocation.isInsertColumn()
		&& dropLocation.getRow() == row && dropLocation.getColumn() == column) {
		// While a drag hovers over exactly this cell, it is painted as selected, using the drop
		// background colour.
		bg = DefaultLookup.getColor(this, ui, "Table.dropCellBackground");
		isSelected = true;
	    }

	    if (isSelected) {
		super.setBackground(bg == null ? table.getSelectionBackground() : bg);
	    } else {
		super.setBackground(LogoTableUI.TABLE_BACKGROUND);
	    }
	    // A disabled table overrides both background choices above.
	    if (!table.isEnabled()) {
		this.setBackground(LogoTableUI.TABLE_BACKGROUND_DISABLE);
	    }

	    if (value == null) {
		this.removeAll();
		return this;
	    }
	    String renderValue = (String) value;
	    this.removeAll();
	    JLabel displayLabel = new JLabel(renderValue);
	    // Cleaning and correction need both the row's length and its operation. Without them the
	    // value is shown exactly as stored.
	    Object length = table.getValueAt(row, getRemoteLengthColumnIndex());
	    Object op = table.getValueAt(row, getOperateColumnIndex());
	    if (length != null && op != null) {
		// The length cell text must parse as an integer, or the renderer throws
		// NumberFormatException.
		int len = Integer.valueOf(length.toString());
		boolean isLocal = getLocalAddressColumnIndex() == column;
		boolean correct = false;
		String cellValue = addressHandler.removeLeadingZero(renderValue, isLocal);
		int addressChk = addressHandler.checkAddress(len, cellValue, isLocal);
		// A check result of 2 marks an address that correctAddress can fix. Other results keep the
		// value with only leading zeros removed.
		if (addressChk == 2) {
		    cellValue = addressHandler.correctAddress(cellValue, len, isLocal);
		    correct = true;
		}
		displayLabel.setText(cellValue.toUpperCase());

		if (correct) {
		    // The corrected value is written back to the model only when a correction was made, so
		    // the stored value matches what is shown.
		    fTable.setValueAt(cellValue.toUpperCase(), row, column);
		}
	    }
	    this.add(displayLabel, BorderLayout.WEST, LABEL_INDEX);
	    return this;
	}
    }

    class RemoteAddressColumnCellEditor extends DefaultCellEditor {

	public RemoteAddressColumnCellEditor(final JTextField textField) {
	    super(textField);

	    // Replaces the default delegate, so editing starts with a trimmed, cleaned and upper-cased
	    // address.
	    delegate = new DefaultCellEditor.EditorDelegate() {

		public void setValue(Object value) {
		    if (value != null) {
			String editCellValue = ((String) value).trim();
			int row = fTable.getSelectedRow();
			// Reads the length from the remote length column of the selected row.
			Object length = fTable.getValueAt(row, getRemoteLengthColumnIndex());
			Object op = fTable.getValueAt(row, getOperateColumnIndex());
			if (length != null && op != null) {
			    int len = Integer.valueOf(length.toString());
			    editCellValue = addressHandler.removeLeadingZero(editCellValue, false);
			    int addressChk = addressHandler.checkAddress(len, editCellValue, false);
			    if (addressChk == 2) {
				editCellValue = addressHandler.correctAddress(editCellValue, len, false);
			    }
			}
			textField.setText(editCellValue.toUpperCase());
		    } else {
			textField.setText(null);
		    }
		}

		public Object getCellEditorValue() {

		    String cellValueString = textField.getText().trim();

		    // Blank text is stored as null, so an empty cell means no address.
		    return (cellValueString.equals("")) ? null : cellValueString.toUpperCase();
		}
	    };
	    textField.addActionListener(delegate);
	}

	/**
	 * (1) check the value when stop editing; (2) correct the error address.
	 */
	@Override
	public boolean stopCellEditing() {

	    Object length = fTable.getValueAt(fTable.getEditingRow(), getRemoteLengthColumnIndex());
	    Object op = fTable.getValueAt(fTable.getEditingRow(), getOperateColumnIndex());

	    // If length or operate haven't set yet, there is no way to do address check and correct.
	    // Because address check and correct depend on length and operate.
	    if (length != null && op != null && this.getCellEditorValue() != null) {
		int len = Integer.valueOf(length.toString());
		String cellValue = addressHandler.removeLeadingZero(this.getCellEditorValue().toString(), false);
		int addressChk = addressHandler.checkAddress(len, cellValue, false);
		if (addressChk == 2) {
		    String oldCellValue = cellValue;
		    cellValue = addressHandler.correctAddress(oldCellValue, len, false);
		    // The correction is always applied. The message appears only while tableEditing is
		    // set, and it shows the destination, a 1-based row number, and the old and new
		    // address.
		    if (tableEditing) {
			String destination = getDestnationStr(false);
			Object[] info = { destination, (fTable.getEditingRow() + 1), oldCellValue, cellValue };
			new LogoError(null, "ethernet.connectionConfigurePanel.correctWrongAddress", // key
			    "correct the wrong address", info, 1, 0).display();
		    }
		}
		((JTextField) this.getComponent()).setText(cellValue);
	    }

	    // super takes the text through getCellEditorValue, so the model receives the corrected
	    // value trimmed and upper-cased.
	    return super.stopCellEditing();
	}
    }
}
