/*
 * Swing panel showing block-to-VM mappings in a four-column table: block, parameter, VM type and
 * start address. The constructor reads the drawing and hardware first, then builds the table
 * lazily through getBlockMappingPanel. The number of indexed rows comes from the hardware's
 * "blockVMMappingNumber" property. A click in the address column resets the address spinner's
 * upper limit from that row's VM type, so a mapped value cannot run past the end of VM memory.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.EditableNumericCellSpinner;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class VMMappingPanel extends VMConfigurePanel
{

	public VMMappingPanel(LogoDevice device)
	{
		super(device.getDrawing());
		// fLogoDrawing and fHardware must be set before getBlockMappingPanel runs below, because
		// it reads both.
		fLogoDrawing = device.getDrawing();
		fHardware = fLogoDrawing.getWiringDiagram().getHardware();
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(480, 185));
		add(getBlockMappingPanel(), BorderLayout.CENTER);
	}

	protected JPanel getBlockMappingPanel()
	{
		// The panel is created only once; later calls return the same instance.
		if (fBlockMappingPanel == null)
		{
			fBlockMappingPanel = new JPanel(new GridBagLayout());
			// The GridBagLayout is replaced at once by a 1x1 grid, so the table panel fills the
			// whole area.
			fBlockMappingPanel.setLayout(new GridLayout(1, 1));

			// table panel
			String[] fColumnName = new String[] {
					Language.getString("dialog.parameter.message.blockBorder",
							"Block"),
					Language.getString(
							"dialog.parameter.message.blockParameterBorder",
							"Parameter"),
					Language.getString("tool.vmConfigure.vmType", "VM Type"),
					Language.getString("tool.vmConfigure.address", "Address") };

			DefaultTableModel model = new DefaultTableModel(fColumnName, 0);
			ComboBoxSwitchTable comboBoxTable = new ComboBoxSwitchTable(model);

			fTablePanel = new IndexedJTablePanel(comboBoxTable, fHardware.getIntProperty("blockVMMappingNumber"));
			fTablePanel.setRowHeight(27);
			fTable = fTablePanel.getTable();
			fTable.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					// The spinner limit is recalculated on each click in the address column,
					// before the double-click starts the spinner editor. A start address may then
					// be at most VM size minus the data length. With a VM size of 850 and a length
					// of 2, the largest start is 848, whose two bytes end at 849.
					if (fTable.columnAtPoint(e.getPoint()) == getAddressColumnIndex())
					{
						Object vmType = fTable.getValueAt(fTable
								.rowAtPoint(e.getPoint()),
								getVMTypeColumnIndex());
						// A row with no VM type yet is treated as one byte long, which matches the
						// initial limit set further down.
						if (vmType != null)
							fLengthSpinner.setMax(getVMSize() - getDataTypeLength(vmType.toString()));
						else
							fLengthSpinner.setMax(getVMSize() - 1);
					}
					super.mouseClicked(e);
				}
			});

			TableColumnModel columnModel = fTable.getColumnModel();
			columnModel.getColumn(getBlockColumnIndex()).setPreferredWidth(270);
			columnModel.getColumn(getParameterColumnIndex()).setPreferredWidth(250);

			// o Parameter column
			DefaultCellEditor parameterCellEditor = new DefaultCellEditor(getParameterComboBox());
			// Editing starts only on a double click, so a single click can select a row (and, in
			// the address column, update the spinner limit) without opening an editor.
			parameterCellEditor.setClickCountToStart(2);
			columnModel.getColumn(getParameterColumnIndex()).setCellEditor(parameterCellEditor);
			// o install parameter item's own renderer
			ParameterItemTableCellRenderer fParameterRenderer = new ParameterItemTableCellRenderer(
					fLogoDrawing.getWiringDiagram());
			fParameterRenderer.setHorizontalTextPosition(10);
			columnModel.getColumn(getParameterColumnIndex()).setCellRenderer(fParameterRenderer);

			// o Block column
			DefaultCellEditor blockCellEditor = new DefaultCellEditor(getBlockComboBox());
			blockCellEditor.setClickCountToStart(2);
			BlockTableCellRenderer fBlockRenderer = new BlockTableCellRenderer(true);
			fBlockRenderer.setScale((float) 0.75);
			columnModel.getColumn(getBlockColumnIndex()).setCellEditor(blockCellEditor);
			columnModel.getColumn(getBlockColumnIndex()).setCellRenderer(fBlockRenderer);

			// o VMType column
			String[] data = new String[] { "Word", "DWord" };
			// isCellEditable always returns false, so the Word/DWord combo box never opens and the
			// type can't be changed from this table.
			DefaultCellEditor typeEditor = new DefaultCellEditor(new JComboBox(data)){
				public boolean isCellEditable(EventObject anEvent) {
					return false;// not editable
				}
			};
			columnModel.getColumn(getVMTypeColumnIndex()).setCellEditor(typeEditor);

			// o Address column
			fLengthSpinner = new EditableNumericCellSpinner();
			// The initial maximum of VM size minus 1 holds until the first click in the address
			// column sets a limit based on the row's type.
			fLengthSpinner.setMax(getVMSize() - 1);
			fLengthSpinner.setMin(0);
			fLengthSpinner.setIncrement(1);
			SpinnerCellEditor addressCellEditor = new SpinnerCellEditor(fLengthSpinner);
			addressCellEditor.setClickCountToStart(2);
			// The address editor is installed through the indexed table panel rather than the
			// column model, unlike the other columns.
			fTablePanel.setCellEditor(getAddressColumnIndex(), addressCellEditor);

			fBlockMappingPanel.add(fTablePanel);
		}

		return fBlockMappingPanel;
	}

}
