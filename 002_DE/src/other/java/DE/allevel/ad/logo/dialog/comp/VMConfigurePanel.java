/*
 * Edits the diagram's table of block parameters mapped to variable-memory (VM) addresses, with one
 * row per mapping and columns for block, parameter, VM type and address. The block column offers
 * diagram blocks that have VM-public parameter items, and choosing a different block clears the
 * rest of the row. The parameter editor is refilled from the row's block each time it opens;
 * picking an item fills the VM type from the item's VM length and proposes an address.
 * loadFieldContents fills the table from the diagram's mapping info, checkFieldContents rejects
 * partial rows and addresses that overflow the VM, and storeFieldContents writes complete rows
 * back.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericCellSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.BlockByNumberComparator;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.udf.UDFBlockParameter;
import DE.allevel.ad.udf.UDFParameterItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

/**
 * Editor fuer Block und Parameter
 */
public class VMConfigurePanel extends DataInputPanel{

	/**
	 * One combo box serves as the editor for every block cell; it is created once in
	 * getBlockComboBox, but its model is rebuilt on each call.
	 */
	protected TableEditableComboBox fBlockJComboBox;
	/**
	 * Also shared by all parameter cells, so ComboBoxSwitchTable.getCellEditor must swap in the
	 * edited row's items before each edit.
	 */
	protected JComboBox fParameterJComboBox;
	protected JPanel fBlockMappingPanel;
	protected LogoDrawing fLogoDrawing;
	protected Hardware fHardware;
	protected IndexedJTablePanel fTablePanel;
	/**
	 * Both item listeners act on fTable.getSelectedRow(), so they rely on the row being edited
	 * also being the selected row.
	 */
	protected RasterJTable fTable;
	/**
	 * Address editor for all rows; its maximum starts at VM size minus one and is narrowed per row
	 * by the mouse listener before an edit begins.
	 */
	protected EditableNumericCellSpinner fLengthSpinner;

	public VMConfigurePanel(LogoDrawing drawing){
		this.fLogoDrawing = drawing;
		// The hardware is read once, and both the VM size and the row limit come from its
		// properties.
		this.fHardware = this.fLogoDrawing.getWiringDiagram().getHardware();
		this.setLayout(new BorderLayout());
		this.setName(Language.getString("tool.vmConfigure.title", "Variable Memory Configuration"));
		this.add(getBlockMappingPanel(),BorderLayout.CENTER);
	}

	protected JComboBox getBlockComboBox() {
		if (fBlockJComboBox == null) {
			fBlockJComboBox = new TableEditableComboBox();
			fBlockJComboBox.setPreferredSize(new Dimension(240, 27));
			BlockListCellRenderer fBlockRenderer = new BlockListCellRenderer(true);
			fBlockRenderer.setScale(0.75F);
			fBlockJComboBox.setRenderer(fBlockRenderer);
			fBlockJComboBox.addItemListener(new ItemListener() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Reacts only when a non-empty block that differs from the one already in the
					// row is chosen; reselecting the same block keeps the row, while a new block
					// empties parameter, type and address because they belonged to the old block.
					if (e.getStateChange() == ItemEvent.SELECTED && !fBlockJComboBox.getSelectedItem().equals("")
							&& !fBlockJComboBox.getSelectedItem().equals(
									fTable.getValueAt(fTable.getSelectedRow(), getBlockColumnIndex()))) {
							fTable.setValueAt(null, fTable.getSelectedRow(), getParameterColumnIndex());
							fTable.setValueAt(null, fTable.getSelectedRow(), getVMTypeColumnIndex());
							fTable.setValueAt(null, fTable.getSelectedRow(), getAddressColumnIndex());
					}
				}
			});
		}

		// The block list is rebuilt on every call to reflect the current blocks of the diagram.
		Enumeration<?> blockEnum = fLogoDrawing.getWiringDiagram().getBlocks().elements();
		Vector<Block> blocks = new Vector<>();
		while (blockEnum.hasMoreElements()) {
			Block block = (Block) blockEnum.nextElement();
			// only show blocks which have parameters that can be mapped to the VM
			BlockParameter blockParameter = block.getParameter();
			// Blocks with no parameter, or with no parameter item public to the VM, are left out,
			// because the parameter column would have nothing to offer for them.
			if (blockParameter != null
					&& !blockParameter.getParameterItems().getPublicToVMParameterItemList().isEmpty()) {
				blocks.addElement(block);
			}
		}
		// Ordering by block number gives the list the same order on each rebuild, whatever order
		// the diagram keeps its blocks in.
		Collections.sort(blocks, new BlockByNumberComparator());

		DefaultComboBoxModel model = new DefaultComboBoxModel<Block>(blocks);
		fBlockJComboBox.setModel(model);
		// The same sorted list that backs the model is also handed to the editable combo box.
		fBlockJComboBox.setAllBlocks(blocks);

		return fBlockJComboBox;
	}

	protected JComboBox getParameterComboBox() {
		if (fParameterJComboBox == null) {
			fParameterJComboBox = new JComboBox<ParameterItem>();
			fParameterJComboBox.setPreferredSize(new Dimension(200, 27));
			ParameterItemListCellRenderer fParameterRenderer = new ParameterItemListCellRenderer();
			fParameterRenderer.setHorizontalTextPosition(SwingConstants.LEADING);
			fParameterJComboBox.setRenderer(fParameterRenderer);
			fParameterJComboBox.addItemListener(new ItemListener() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Only selections the user makes in the open popup update the row, so
					// selections that happen while the popup is closed, such as a model swap,
					// leave the row's type and address alone.
					if (e.getStateChange() == ItemEvent.SELECTED && fParameterJComboBox.isPopupVisible()) {
						int clickedRow = fTable.getSelectedRow();
						Object parameterItem = fParameterJComboBox.getSelectedItem();
						if (!parameterItem.equals(fTable.getValueAt(clickedRow, getParameterColumnIndex()))) {
							if (parameterItem instanceof UDFParameterItem) {
								// A UDF item is resolved to its root source item, because the VM
								// length used for the type comes from that root item.
								parameterItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
							}
							// The item's VM length becomes the type name: 2 gives "Word", 4 gives
							// "DWord", 1 gives "Byte" and any other length gives "".
							fTable.setValueAt(getVMTypeName(((ParameterItem) parameterItem).getLengthInVM()),
									clickedRow, getVMTypeColumnIndex());

							// An address already in the row is kept; only an empty one is filled,
							// with 0 for the first row and otherwise the slot after the previous
							// row.
							if (fTable.getValueAt(clickedRow, getAddressColumnIndex()) == null) {
								int address = 0;
								if (clickedRow != 0) {
									address = getNextAddress(clickedRow);
								}
								fTable.setValueAt(address, clickedRow, getAddressColumnIndex());
							}
						}
					}
				}
			});
		}
		return fParameterJComboBox;
	}

	/**
	 * Places the row right after the previous row's data. For example, a previous row at address
	 * 10 of type DWord (length 4) gives 14 for the current row. If that start plus the current
	 * row's own length goes past the VM size, the method returns 0 instead of an address that
	 * would overflow.
	 */
	protected int getNextAddress(int clickedRow) {
		if (clickedRow == 0) {
			return 0;
		}
		int previousAddress = 0;
		// An empty previous row counts as address 0 with type "", and "" has length 1, so the
		// proposed address is 1.
		if (fTable.getValueAt(clickedRow-1, getAddressColumnIndex()) != null) {
			previousAddress = Integer.valueOf(fTable.getValueAt(clickedRow-1, getAddressColumnIndex()).toString());
		}
		String previousVMType = "";
		if (fTable.getValueAt(clickedRow-1, getVMTypeColumnIndex()) != null) {
			previousVMType = fTable.getValueAt(clickedRow-1, getVMTypeColumnIndex()).toString();
		}
		int previousDataLength = getDataTypeLength(previousVMType);
		// The current row's VM type must already be set; the parameter listener sets it just
		// before calling this method.
		int currentLength = getDataTypeLength(fTable.getValueAt(clickedRow, getVMTypeColumnIndex()).toString());
		if (previousAddress + previousDataLength + currentLength > getVMSize()) {
			return 0;
		}
		return previousAddress + previousDataLength;
	}

	/**
	 * A table whose parameter-column editor is rebuilt for each edit, so the choices always match
	 * that row's block.
	 */
	class ComboBoxSwitchTable extends RasterJTable {

		public ComboBoxSwitchTable(AbstractTableModel model) {
			super(model);
		}

		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			if (column == getParameterColumnIndex()) {
				Object obj = getValueAt(row, getBlockColumnIndex());
				// If the block cell holds no Block, the item list stays empty and the parameter
				// combo box opens with no choices.
				Block block = obj instanceof Block ? (Block) obj : null;
				Vector<ParameterItem> concreteParameterItems = new Vector<>();
				if (block != null) {
					BlockParameter blockParameter = block.getParameter();
					Iterator<?> parameterItems = blockParameter.getParameterItems().getPublicToVMParameterItemList()
							.iterator();
					while (parameterItems.hasNext()) {
						ParameterItem parameterItem = (ParameterItem) parameterItems.next();
						// Each item is bound to the block's own parameter, so the choice refers to
						// this block rather than a shared template.
						concreteParameterItems.add(parameterItem.getInstanceForParameter(block.getParameter()));
						// for UDF parameters, also offer the time base bound to the root parameter item
						if (parameterItem instanceof UDFParameterItem) {
							ParameterItem rootParaItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
							Iterator<?> rootParaItemList = rootParaItem.getParameter().getParameterItems().iterator();
							while (rootParaItemList.hasNext()) {
								ParameterItem item = (ParameterItem) rootParaItemList.next();
								// Looks in the root parameter for an item of value type 3 whose
								// getMinWidth resolves to the root item. The first match adds one
								// extra entry, named after the UDF item plus "Time Base", and the
								// break stops the search after it.
								if (item.getParameterValueType() == 3
										&& rootParaItem.getParameter().getParameterItem(item.getMinWidth())
												.getIdentifier().equals(rootParaItem.getIdentifier())) {
									concreteParameterItems.add(new UDFParameterItem(
											(UDFBlockParameter) parameterItem.getParameter(),
											parameterItem.getIdentifier() + " "
													+ Language.getString("dialog.parameter.stopwatch.timebase",
															"Time Base"),
											(ParameterItem) item.getInstanceForParameter(rootParaItem.getParameter()),
											9));
									break;
								}
							}
						}
					}

				}
				// Because the combo box is shared by all rows, its model must be replaced here
				// before the editor is returned, or the previous row's items would still show.
				fParameterJComboBox.setModel(new DefaultComboBoxModel<ParameterItem>(concreteParameterItems));
				fParameterJComboBox.repaint();
				DefaultCellEditor parameterCellEditor = new DefaultCellEditor(fParameterJComboBox);
				// As in the other columns, editing starts only on a double click.
				parameterCellEditor.setClickCountToStart(2);
				return parameterCellEditor;
			}

			return super.getCellEditor(row, column);
		}

		@Override
		public int getRowHeight() {
			// A fixed height of 21 matches fTablePanel.setRowHeight(21), so the per-row height
			// queries and the panel setting agree.
			return 21;
		}

		@Override
		public int getRowHeight(int row) {
			return 21;
		}
	}

	protected JPanel getBlockMappingPanel() {
		if (fBlockMappingPanel == null) {
			fBlockMappingPanel = new JPanel(new GridBagLayout());
			// The GridLayout replaces the GridBagLayout given to the constructor; its single cell
			// lets the table panel fill the whole panel.
			fBlockMappingPanel.setLayout(new GridLayout(1, 1));

			// The order of these names must match the get*ColumnIndex methods, because every
			// access to a cell goes through those indices.
			String[] fColumnName = {Language.getString("dialog.parameter.message.blockBorder", "Block"),
					Language.getString("dialog.parameter.message.blockParameterBorder", "Parameter"),
					Language.getString("tool.vmConfigure.vmType", "VM Type"),
					Language.getString("tool.vmConfigure.address", "Address") };
			DefaultTableModel model = new DefaultTableModel(fColumnName, 0);
			ComboBoxSwitchTable comboBoxTable = new ComboBoxSwitchTable(model);
			// The same hardware property "blockVMMappingNumber" also limits when loadFieldContents
			// adds a blank row.
			fTablePanel = new IndexedJTablePanel(comboBoxTable,
					fHardware.getIntProperty("blockVMMappingNumber"));
			fTablePanel.setRowHeight(21);
			fTablePanel.setColumnWidth(getBlockColumnIndex(), 270);
			fTablePanel.setColumnWidth(getParameterColumnIndex(), 250);
			fTablePanel.setColumnWidth(getAddressColumnIndex(), 230);
			fTable = fTablePanel.getTable();

			// limit the address spinner so that the data type still fits into the VM
			fTable.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// The maximum is set on a single click, which comes before the double click
					// that starts the spinner editor. With VM size S, a DWord row allows at most
					// S-4; a row with no type allows S-1, the byte case.
					if (fTable.columnAtPoint(e.getPoint()) == getAddressColumnIndex()) {
						Object vmType = fTable.getValueAt(fTable.rowAtPoint(e.getPoint()), getVMTypeColumnIndex());
						if(vmType != null){
							fLengthSpinner.setMax(getVMSize() - getDataTypeLength(vmType.toString()));
						}else{
							fLengthSpinner.setMax(getVMSize() - 1);
						}
					}
					super.mouseClicked(e);
				}
			});

			TableColumnModel columnModel = fTable.getColumnModel();
			DefaultCellEditor parameterCellEditor = new DefaultCellEditor(getParameterComboBox());
			parameterCellEditor.setClickCountToStart(2);
			columnModel.getColumn(getParameterColumnIndex()).setCellEditor(parameterCellEditor);
			ParameterItemTableCellRenderer fParameterRenderer = new ParameterItemTableCellRenderer(
					fLogoDrawing.getWiringDiagram());
			fParameterRenderer.setHorizontalTextPosition(SwingConstants.LEADING);
			columnModel.getColumn(getParameterColumnIndex()).setCellRenderer(fParameterRenderer);

			DefaultCellEditor blockCellEditor = new DefaultCellEditor(getBlockComboBox());
			blockCellEditor.setClickCountToStart(2);
			BlockTableCellRenderer fBlockRenderer = new BlockTableCellRenderer(true);
			fBlockRenderer.setScale(0.75F);
			columnModel.getColumn(getBlockColumnIndex()).setCellEditor(blockCellEditor);
			columnModel.getColumn(getBlockColumnIndex()).setCellRenderer(fBlockRenderer);
			// The type editor returns false from isCellEditable, so the user cannot edit the type
			// column; it is filled only through the parameter choice or when loading.
			String[] data = {"Word", "DWord"};
			DefaultCellEditor typeEditor = new DefaultCellEditor(new JComboBox(data)) {
				@Override
				public boolean isCellEditable(EventObject anEvent) {
					return false;
				}
			};
			columnModel.getColumn(getVMTypeColumnIndex()).setCellEditor(typeEditor);

			fLengthSpinner = new EditableNumericCellSpinner();
			fLengthSpinner.setMax(getVMSize()-1);
			fLengthSpinner.setMin(0);
			fLengthSpinner.setIncrement(1);
			SpinnerCellEditor addressCellEditor = new SpinnerCellEditor(fLengthSpinner);
			addressCellEditor.setClickCountToStart(2);
			// The address editor is installed through the table panel, while the other editors are
			// set on the column model directly.
			fTablePanel.setCellEditor(getAddressColumnIndex(), addressCellEditor);

			fBlockMappingPanel.add(fTablePanel);
		}
		return fBlockMappingPanel;
	}

	protected int getBlockColumnIndex() {
		// Column positions are fixed here, and they must stay in step with the order of
		// fColumnName.
		return 0;
	}

	protected int getParameterColumnIndex() {
		return 1;
	}

	protected int getVMTypeColumnIndex() {
		return 2;
	}
	
	protected int getAddressColumnIndex() {
		return 3;
	}

	@Override
	public void loadFieldContents() throws ProgramException {
		BlockVMMappingInfo vmMapping = fLogoDrawing.getWiringDiagram().getBlockVMMappingInfo();
		Enumeration<BlockVMMappingInfo.Param2VMInfo> writeOperations = vmMapping.getMappingInfo().elements();
		while (writeOperations.hasMoreElements()) {
			BlockVMMappingInfo.Param2VMInfo info = (BlockVMMappingInfo.Param2VMInfo) writeOperations.nextElement();
			ParameterItem parameterItem = info.paramItem;
			Object[] rowData = {parameterItem.getParameter().getBlock(), parameterItem, getVMTypeName(info.length), info.address};
			fTablePanel.addRowIntoJTable(-1, rowData);
		}
		if (fTable.getRowCount() < fHardware.getIntProperty("blockVMMappingNumber")) {
			fTablePanel.addRowIntoJTable(-1, null);
		}
	}

	@Override
	public void storeFieldContents() {
		BlockVMMappingInfo vmMapping = fLogoDrawing.getWiringDiagram().getBlockVMMappingInfo();
		vmMapping.clear();
		for (int i = 0; i < fTable.getRowCount(); i++) {
			ParameterItem parameterItem = ((ParameterItem) fTable.getValueAt(i, getParameterColumnIndex()));
			Object address = fTable.getValueAt(i, getAddressColumnIndex());
			Object vmType = fTable.getValueAt(i, getVMTypeColumnIndex());
			if (vmType != null && address != null && parameterItem != null) {
				vmMapping.addBlockVMMapping(parameterItem, Integer.valueOf(address.toString()));
			}
		}
	}

	@Override
	public boolean checkFieldContents() {
		if (fTable.isEditing()) {
			// Stopping the edit commits the value being typed, so the loop below checks what the
			// user sees.
			fTable.getCellEditor().stopCellEditing();
		}
		for (int i = 0; i < fTable.getRowCount(); i++) {
			Object block = fTable.getValueAt(i, getBlockColumnIndex());
			Object parameterItem = fTable.getValueAt(i, getParameterColumnIndex());
			Object address = fTable.getValueAt(i, getAddressColumnIndex());
			Object vmType = fTable.getValueAt(i, getVMTypeColumnIndex());
			
			// Rows that are fully empty are skipped; a row with only some cells filled is
			// rejected, and the error reports its line as index plus one.
			if (block != null || parameterItem != null || vmType != null || address != null) {
				if (block == null || parameterItem == null || vmType == null || address == null) {
					Object[] info = {i + 1};
					(new LogoError(null, "tool.vmConfigure.emptyValue", "The value in line %" + (i + 1) + " must not be empty.", info,
									0, 0)).display();
					return false;
				}
				// The highest start address is the VM size minus the type's length; for a Word
				// that is the VM size minus 2. An address equal to this value passes.
				int maxAddress = getVMSize() - getDataTypeLength(vmType.toString());
				if (Integer.valueOf(address.toString()).intValue() > maxAddress) {
					Object[] info = {i + 1, vmType, maxAddress};
					(new LogoError(null, "tool.vmConfigure.outofRange", "The start address for " + vmType + " in line " + (i + 1) + " must be smaller than "
							+ maxAddress, info, 0, 0)).display();
					return false;
				}
			}
		}
		return true;
	}

	protected int getVMSize() {
		// The VM size is read from the hardware property "vbAddress" on each call.
		return fHardware.getIntProperty("vbAddress");
	}

	public static int getDataTypeLength(String typeName) {
		// The comparison ignores case, and any other text, including "Byte", "" or an unknown
		// name, counts as length 1.
		if (typeName.equalsIgnoreCase("DWord")) {
			return 4;
		} else if (typeName.equalsIgnoreCase("Word")) {
			return 2;
		} else {
			return 1;
		}
	}

	public static String getVMTypeName(int length) {
		// This is the inverse of getDataTypeLength for lengths 1, 2 and 4; any other length gives
		// "", which getDataTypeLength maps back to 1.
		if (length == 1) {
			return "Byte";
		} else if (length == 2) {
			return "Word";
		} else if (length == 4) {
			return "DWord";
		} else {
			return "";
		}
	}

	/*----------------RENDERERS---------------------------*/

	public class ParameterItemTableCellRenderer extends DefaultTableCellRenderer {

		/**
		 * The diagram against which stored items are looked up again before they are drawn.
		 */
		private WiringDiagram currWD;

		public ParameterItemTableCellRenderer(WiringDiagram wd) {
			this.currWD = wd;
		}

		/**
		 * Finds the block in the current diagram by number type and number, then the item in it by
		 * identifier. If no item has that identifier, the stored item is shown unchanged.
		 */
		private ParameterItem getCurrentParameterItem(ParameterItem parameterItem) {
			Block block = parameterItem.getParameter().getBlock();
			Block currBlock = currWD.getBlockByNumber(block.getNumberType(), block.getNumber());
			ParameterItem currParamItem = currBlock.getParameter().getParameterItem(parameterItem.getIdentifier());
			if (currParamItem == null) {
				currParamItem = parameterItem;
			}
			return currParamItem;
		}

		@Override
		protected void setValue(Object value) {
			if (value == null) {
				this.setText("");
				this.setIcon(null);
				return;
			}
			
			ParameterItem parameterItem = getCurrentParameterItem((ParameterItem) value);
			// The text is taken before any UDF resolution, so a UDF item keeps its own name while
			// its icon is chosen from the root item.
			setText(parameterItem.getLocalisedName());
			if (parameterItem instanceof UDFParameterItem) {
				parameterItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
			}
			Icon icon = null;
			// Later checks override earlier ones. Value type 1 gives Refresh, or RefreshEditable
			// if the item is VM-editable; another type that is VM-editable gives Editable; type 2
			// always gives Refresh; a VM-editable item whose value is a reference gives
			// ReferencedParameter.
			if (parameterItem.getParameterValueType() == 1 && !parameterItem.isEditableViaVM()) {
				icon = Global.getIcon("Refresh.gif");
			}
			if (parameterItem.getParameterValueType() == 1 && parameterItem.isEditableViaVM()) {
				icon = Global.getIcon("RefreshEditable.gif");
			}
			if (parameterItem.getParameterValueType() != 1 && parameterItem.isEditableViaVM()) {
				icon = Global.getIcon("Editable.gif");
			}
			if (parameterItem.getParameterValueType() == 2) {
				icon = Global.getIcon("Refresh.gif");
			}
			if (parameterItem.isEditableViaVM() && parameterItem.getValue() instanceof ValueOrItemReference
					&& ((ValueOrItemReference) parameterItem.getValue()).isReference()) {
				icon = Global.getIcon("ReferencedParameter.gif");
			}

			// For value type 3 the icon depends on the item that getMinWidth points to: a
			// VM-editable reference gives ReferencedParameter, and an actual value gives Refresh,
			// which wins if both apply.
			if (parameterItem.getParameterValueType() == 3) {
				ParameterItem bindedParam = parameterItem.getParameter().getParameterItem(parameterItem.getMinWidth());
				if (bindedParam.isEditableViaVM() && bindedParam.getValue() instanceof ValueOrItemReference
						&& ((ValueOrItemReference) bindedParam.getValue()).isReference()) {
					icon = Global.getIcon("ReferencedParameter.gif");
				}
				if (bindedParam.isActualValue()) {
					icon = Global.getIcon("Refresh.gif");
				}
			}

			this.setIcon(icon);
		}

	}

	public class ParameterItemListCellRenderer extends DefaultListCellRenderer {

		@SuppressWarnings("rawtypes")
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// The superclass call sets colors and selection state first; for a null value, the row
			// keeps only what that call produced.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value == null) {
				return this;
			}
			ParameterItem parameterItem = (ParameterItem) value;

			setText(parameterItem.getLocalisedName());
			if (parameterItem instanceof UDFParameterItem) {
				parameterItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
			}
			// The icon rules match the table renderer, so the popup list and the table cells show
			// the same icons.
			Icon icon = null;
			if (parameterItem.getParameterValueType() == 1 && !parameterItem.isEditableViaVM()) {
				icon = Global.getIcon("Refresh.gif");
			}
			if (parameterItem.getParameterValueType() == 1 && parameterItem.isEditableViaVM()) {
				icon = Global.getIcon("RefreshEditable.gif");
			}
			if (parameterItem.getParameterValueType() != 1 && parameterItem.isEditableViaVM()) {
				icon = Global.getIcon("Editable.gif");
			}
			if (parameterItem.getParameterValueType() == 2) {
				icon = Global.getIcon("Refresh.gif");
			}
			if (parameterItem.isEditableViaVM() && parameterItem.getValue() instanceof ValueOrItemReference
					&& ((ValueOrItemReference) parameterItem.getValue()).isReference()) {
				icon = Global.getIcon("ReferencedParameter.gif");
			}

			if (parameterItem.getParameterValueType() == 3) {
				ParameterItem bindedParam = parameterItem.getParameter().getParameterItem(parameterItem.getMinWidth());
				if (bindedParam.isEditableViaVM() && bindedParam.getValue() instanceof ValueOrItemReference
						&& ((ValueOrItemReference) bindedParam.getValue()).isReference()) {
					icon = Global.getIcon("ReferencedParameter.gif");
				}
				if (bindedParam.isActualValue()) {
					icon = Global.getIcon("Refresh.gif");
				}
			}

			setIcon(icon);

			return this;
		}

	}

	public class BlockTableCellRenderer extends DefaultTableCellRenderer {

		protected float fScale = 1.0F;
		/**
		 * When true, the block's localized name includes its number.
		 */
		private boolean fBlockNumberVisible;

		public BlockTableCellRenderer() {
			super();
		}

		public BlockTableCellRenderer(boolean blockNumberVisible) {
			super();
			fBlockNumberVisible = blockNumberVisible;
		}

		@Override
		protected void setValue(Object value) {
			Block block = null;
			// A Block or a ParameterItem gives the block's icon and name, with the item's name
			// added after " - " for an item; any other value is shown as plain text with no icon,
			// and null is shown as blank.
			if (value instanceof Block) {
				block = (Block) value;
			} else if (value instanceof ParameterItem) {
				block = ((ParameterItem) value).getParameter().getBlock();
			} else if (value != null) {
				setText(value.toString());
				setIcon(null);
			} else {
				setText("");
				setIcon(null);
			}
			if (block != null) {
				setIcon(scaleIcon(Global.getIcon(block.getIconName())));
				String text = block.getLocalizedName(fBlockNumberVisible);
				if (value instanceof ParameterItem) {
					setText(text + " - " + ((ParameterItem)value).getLocalisedName());
				} else {
					setText(text);
				}
			}
		}

		protected Icon scaleIcon(ImageIcon orgIcon) {
			// A scale of 1 returns the icon unchanged. Other scales build a new scaled image, with
			// truncated sizes: at the 0.75 used in this panel, a 32x32 icon becomes 24x24 and is
			// drawn with SCALE_SMOOTH, while scales above 1 use SCALE_FAST.
			float scale = getScale();
			if (scale == 1) {
				return orgIcon;
			}
			return new ImageIcon(orgIcon.getImage().getScaledInstance((int) (orgIcon.getIconWidth() * scale),
					(int) (orgIcon.getIconHeight() * scale), scale > 1 ? Image.SCALE_FAST : Image.SCALE_SMOOTH));
		}

		public float getScale() {
			return fScale;
		}

		public void setScale(float scale) {
			fScale = scale;
		}
	}
}
