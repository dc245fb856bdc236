/*
 * Edits the table that maps block parameter items to start addresses in the hardware's variable
 * memory (VM), and saves it back to the wiring diagram. Each row holds a block, one of its
 * parameter items, a VM type derived from the item's length, and an address. Picking a block
 * clears the rest of its row, and picking a parameter fills in the VM type and, if it is empty, an
 * address that follows the previous row. loadFieldContents fills the table from the diagram's
 * BlockVMMappingInfo, checkFieldContents validates the rows, and storeFieldContents rewrites the
 * mapping from the complete rows. The parameter combo box is shared: the table swaps its model for
 * each row being edited.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericCellSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.BlockByNumberComparator;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType;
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
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

/**
 * The constructor builds the whole table through getBlockMappingPanel, so fTable, fTablePanel and
 * fLengthSpinner exist before any listener or load/store method can run.
 */
public class VMConfigurePanel extends DataInputPanel {

  /**
   * Editor for the block column; its list of blocks is rebuilt from the diagram on every call to
   * getBlockComboBox.
   */
  protected TableEditableComboBox fBlockJComboBox;
  /**
   * Editor for the parameter column, shared by all rows; ComboBoxSwitchTable.getCellEditor
   * replaces its model with the items of the row being edited.
   */
  protected JComboBox fParameterJComboBox;
  protected JPanel fBlockMappingPanel;
  protected LogoDrawing fLogoDrawing;
  protected Hardware fHardware;
  protected IndexedJTablePanel fTablePanel;
  /**
   * The same table that fTablePanel wraps; every editor and listener reads and writes rows through
   * it.
   */
  protected RasterJTable fTable;
  /**
   * Spinner for the address column; its maximum is reset on each click in that column to fit the
   * row's VM type.
   */
  protected EditableNumericCellSpinner fLengthSpinner;

  public VMConfigurePanel(LogoDrawing drawing) {
 
    super();
    fLogoDrawing = drawing;
    // The hardware must be set before getBlockMappingPanel runs, because that reads the row limit
    // "blockVMMappingNumber" from it.
    fHardware = fLogoDrawing.getWiringDiagram().getHardware();    
    setLayout(new BorderLayout());    
    setName(Language.getString("tool.vmConfigure.title", "Variable Memory Configuration"));
    JScrollPane JScrollPane1 = new JScrollPane(getBlockMappingPanel());
    add(JScrollPane1, BorderLayout.CENTER);
  }

  /**
   * The combo box and its listener are created once, but the block list below is collected again
   * on each call, so it reflects the diagram's blocks at that moment.
   */
  protected JComboBox getBlockComboBox() {
    if (fBlockJComboBox == null) {
      fBlockJComboBox = new TableEditableComboBox();
      fBlockJComboBox.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JTEXT_COMOBOX_HEIGHT));
      BlockListCellRenderer fBlockRenderer = new BlockListCellRenderer(true);
      fBlockRenderer.setScale(0.75f);
      fBlockJComboBox.setRenderer(fBlockRenderer);
      fBlockJComboBox.addItemListener(new java.awt.event.ItemListener() {

        public void itemStateChanged(java.awt.event.ItemEvent e) {

          // Deselect events and the empty-string entry are ignored, so clearing the selection
          // never wipes a row.
          if ((e.getStateChange() == ItemEvent.SELECTED) && (!fBlockJComboBox.getSelectedItem().equals(""))) {
            // Only a change to a different block clears parameter, VM type and address, since
            // those belong to the previous block; reselecting the same block keeps the row.
            if (!fBlockJComboBox.getSelectedItem().equals(
                fTable.getValueAt(fTable.getSelectedRow(), getBlockColumnIndex()))) {

              fTable.setValueAt(null, fTable.getSelectedRow(), getParameterColumnIndex());
              fTable.setValueAt(null, fTable.getSelectedRow(), getVMTypeColumnIndex());
              fTable.setValueAt(null, fTable.getSelectedRow(), getAddressColumnIndex());

            }
          }
        }

      });
    }

    // Only blocks that have a parameter and at least one item public to VM are offered; blocks
    // without a parameter are skipped rather than failing.
    Enumeration blockEnum = fLogoDrawing.getWiringDiagram().getBlocks().elements();
    Vector<Block> blocks = new Vector<Block>();
    while (blockEnum.hasMoreElements()) {

      Block block = (Block) blockEnum.nextElement();
      BlockParameter blockParameter = block.getParameter();
      if (blockParameter != null) {
        if (!blockParameter.getParameterItems().getPublicToVMParameterItemList().isEmpty()) {
          blocks.addElement(block);
        }
      }
    }

    // Sorted by block number before becoming the model; the same sorted vector is also handed to
    // setAllBlocks.
    Collections.sort(blocks, new BlockByNumberComparator());
      DefaultComboBoxModel model = new DefaultComboBoxModel(blocks);      
      
      fBlockJComboBox.setModel(model);
      fBlockJComboBox.setAllBlocks(blocks);
    
    return fBlockJComboBox;
  }

  protected JComboBox getParameterComboBox() {
    if (fParameterJComboBox == null) {
      fParameterJComboBox = new JComboBox();
      fParameterJComboBox.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8, RasterConstants.JTEXT_COMOBOX_HEIGHT));
      ParameterItemListCellRenderer fParameterRenderer = new ParameterItemListCellRenderer();
      fParameterRenderer.setHorizontalTextPosition(DefaultListCellRenderer.LEADING);
      fParameterJComboBox.setRenderer(fParameterRenderer);
      fParameterJComboBox.addItemListener(new java.awt.event.ItemListener() {

        public void itemStateChanged(java.awt.event.ItemEvent e) {

          // Only selections made while the popup is open change the row, so selection events fired
          // while the popup is closed, for example when getCellEditor installs a new model, leave
          // the table alone.
          if ((e.getStateChange() == ItemEvent.SELECTED) && (fParameterJComboBox.isPopupVisible())) {
           int clickedRow = fTable.getSelectedRow();
            Object parameterItem = fParameterJComboBox.getSelectedItem();
            if (!parameterItem.equals(fTable.getValueAt(clickedRow, getParameterColumnIndex()))) {
              // A UDF item is replaced by its root source item, so the VM type comes from the root
              // item's length, for example a length of 2 gives "Word".
              if (parameterItem instanceof UDFParameterItem) {
                parameterItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
              }
              fTable.setValueAt(getVMTypeName(((ParameterItem) parameterItem).getLengthInVM()), clickedRow,
                  getVMTypeColumnIndex());
              // An existing address is kept when the parameter changes; only an empty address is
              // filled, with 0 for the first row and getNextAddress otherwise.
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
   * get next address for the parameter item, the start address of the next parameter item has to follow after the
   * previous parameter item
   * 
   * @param clickedRow the row index value is going to be changed
   * @return the next address for the edit row
   */
  protected int getNextAddress(int clickedRow) {
    // Worked example with a VM size of 400: the previous row is at 10 with type Word (2) and the
    // current type is DWord (4). 10+2+4=16 fits, so 12 is returned. If the sum exceeded 400, the
    // address would wrap to 0. The current row's VM type must already be set, because its value is
    // read with toString.
    if (clickedRow == 0) {
      return 0;
    }
    int previousAddress = 0;
    // An empty previous address counts as 0.
    if (fTable.getValueAt(clickedRow - 1, getAddressColumnIndex()) != null) {
      previousAddress = Integer.valueOf(fTable.getValueAt(clickedRow - 1, getAddressColumnIndex()).toString()).intValue();
    }
    // An empty previous type stays "", which getDataTypeLength counts as length 1.
    String previousVMType = "";
    if (fTable.getValueAt(clickedRow - 1, getVMTypeColumnIndex()) != null) {
      previousVMType = (fTable.getValueAt(clickedRow - 1, getVMTypeColumnIndex())).toString();
    }
    int previousDataLength = getDataTypeLength(previousVMType);
    int currentLength = getDataTypeLength((fTable.getValueAt(clickedRow, getVMTypeColumnIndex())).toString());

    if (previousAddress + previousDataLength + currentLength > getVMSize()) {
      return 0;
    } else {
      return previousAddress + previousDataLength;
    }
  }

  /**
   * Table whose parameter-column editor is rebuilt for each row from the block in that row, so the
   * shared combo lists only that block's items.
   */
  class ComboBoxSwitchTable extends RasterJTable {

    public ComboBoxSwitchTable(AbstractTableModel model) {
      super(model);
    }

    /**
     * Each public-to-VM item is added as its instance for the block's parameter. A UDF item may
     * add one extra "Time Base" entry: the root item's parameter is scanned for a type-3 item
     * whose getMinWidth index points back to the root item, and the first match is wrapped as a
     * new UDFParameterItem.
     */
    public TableCellEditor getCellEditor(int row, int column) {
      if (column == getParameterColumnIndex()) {
        Object obj = getValueAt(row, getBlockColumnIndex());
        Block block = (obj instanceof Block) ? (Block) obj : null;
        Vector concreteParameterItems = new Vector();
          // A row whose block cell holds no Block, such as an empty row, gets an empty parameter
          // list.
          if (block != null) {
            BlockParameter blockParameter = block.getParameter();
            Iterator parameterItems = blockParameter.getParameterItems().getPublicToVMParameterItemList().iterator();            
            while (parameterItems.hasNext()) {
              ParameterItem parameterItem = (ParameterItem) parameterItems.next();
              
              concreteParameterItems.add(parameterItem.getInstanceForParameter(block.getParameter()));
              if (parameterItem instanceof UDFParameterItem) {               
                ParameterItem rootParaItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
                Iterator rootParaItemList = rootParaItem.getParameter().getParameterItems().iterator();
                while (rootParaItemList.hasNext()) {
                  ParameterItem item = (ParameterItem) rootParaItemList.next();
                  if (item.getParameterValueType() == 3) {
                    // getMinWidth is used as the key of the bound item here, the same lookup the
                    // renderers use for type-3 items.
                    if (rootParaItem.getParameter().getParameterItem(item.getMinWidth()).getIdentifier().equals(rootParaItem.getIdentifier())) {
                      concreteParameterItems.add(new UDFParameterItem((UDFBlockParameter) parameterItem.getParameter(), parameterItem.getIdentifier() + " " + Language.getString("dialog.parameter.stopwatch.timebase", "Time Base"), item
                          .getInstanceForParameter(rootParaItem.getParameter()), 9));
                      break;
                    }
                  }

                }
              }
            }
          }
        // The shared combo's model is replaced before a new editor wraps it; a fresh
        // DefaultCellEditor needing a double click is returned on every call, matching the other
        // columns.
        fParameterJComboBox.setModel(new DefaultComboBoxModel(concreteParameterItems));
        fParameterJComboBox.repaint();
        DefaultCellEditor parameterCellEditor = new DefaultCellEditor(fParameterJComboBox);
        parameterCellEditor.setClickCountToStart(2);
        return parameterCellEditor;
      } else {
        return super.getCellEditor(row, column);
      }

    }

    /**
     * Both height methods return the spinner row height, so every row fits the address spinner
     * editor.
     */
    public int getRowHeight() {
      return RasterConstants.SPINNER_TABLE_ROW_HEIGHT;
    }

    public int getRowHeight(int row) {
      return RasterConstants.SPINNER_TABLE_ROW_HEIGHT;
    }

  }

  /**
   * Built lazily. The GridBagLayout is replaced at once by a one-cell GridLayout so the table
   * panel fills the whole panel. The row limit comes from the hardware property
   * "blockVMMappingNumber".
   */
  protected JPanel getBlockMappingPanel() {
    if (fBlockMappingPanel == null) {
      fBlockMappingPanel = new JPanel(new GridBagLayout());
      fBlockMappingPanel.setLayout(new GridLayout(1, 1));      
      // Header order must match the four column index methods: block 0, parameter 1, VM type 2,
      // address 3.
      String[] fColumnName = { Language.getString("dialog.parameter.message.blockBorder", "Block"),
              Language.getString("dialog.parameter.message.blockParameterBorder", "Parameter"),
              Language.getString("tool.vmConfigure.vmType", "VM Type"), Language.getString("tool.vmConfigure.address", "Address") };
      DefaultTableModel model = new DefaultTableModel(fColumnName, 0);
      
      ComboBoxSwitchTable comboBoxTable = new ComboBoxSwitchTable(model);
      fTablePanel = new IndexedJTablePanel(comboBoxTable, fHardware.getIntProperty("blockVMMappingNumber"));
      fTablePanel.setRowHeight(RasterConstants.SPINNER_TABLE_ROW_HEIGHT);      
      fTablePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 26, fTablePanel.getPreferredSize().height));
      // Preferred widths in raster units: 8 for block, 8 for parameter, 2 for VM type and 8 for
      // address.
      fTablePanel.getTable().getColumnModel().getColumn(getBlockColumnIndex()).setPreferredWidth(RasterConstants.RASTER_SIZE * 8);
      fTablePanel.getTable().getColumnModel().getColumn(getParameterColumnIndex()).setPreferredWidth(RasterConstants.RASTER_SIZE * 8);
      fTablePanel.getTable().getColumnModel().getColumn(getVMTypeColumnIndex()).setPreferredWidth(RasterConstants.RASTER_SIZE * 2);
      fTablePanel.getTable().getColumnModel().getColumn(getAddressColumnIndex()).setPreferredWidth(RasterConstants.RASTER_SIZE * 8);
      fTable = fTablePanel.getTable();     

      // A click in the address column bounds the spinner so the value plus the type length fits in
      // VM. With a VM size of 400 and DWord the maximum is 396; with no type it is 399, the same
      // bound checkFieldContents applies.
      fTable.addMouseListener(new MouseAdapter() {

        public void mouseClicked(MouseEvent e) {
          int currentCol = fTable.columnAtPoint(e.getPoint());
          if (currentCol == getAddressColumnIndex()) {           
            Object vmType = fTable.getValueAt(fTable.rowAtPoint(e.getPoint()), getVMTypeColumnIndex());
            if (vmType != null) {
              fLengthSpinner.setMax(getVMSize() - getDataTypeLength(vmType.toString()));
            } else {
              fLengthSpinner.setMax(getVMSize() - 1);
            }
          }
          super.mouseClicked(e);
        }

      });
      TableColumnModel columnModel = fTable.getColumnModel();

      // The column editor installed here is only used when getCellEditor defers to it; for the
      // parameter column ComboBoxSwitchTable returns its own editor around the same combo.
      DefaultCellEditor parameterCellEditor = new DefaultCellEditor(getParameterComboBox());
      parameterCellEditor.setClickCountToStart(2);
      columnModel.getColumn(getParameterColumnIndex()).setCellEditor(parameterCellEditor);
      ParameterItemTableCellRenderer fParameterRenderer = new ParameterItemTableCellRenderer(fLogoDrawing.getWiringDiagram());
      fParameterRenderer.setHorizontalTextPosition(DefaultListCellRenderer.LEADING);
      columnModel.getColumn(getParameterColumnIndex()).setCellRenderer(fParameterRenderer);

      DefaultCellEditor blockCellEditor = new DefaultCellEditor(getBlockComboBox());
      blockCellEditor.setClickCountToStart(2);
      BlockTableCellRenderer fBlockRenderer = new BlockTableCellRenderer(true);
      fBlockRenderer.setScale(0.75f);
      columnModel.getColumn(getBlockColumnIndex()).setCellEditor(blockCellEditor);
      columnModel.getColumn(getBlockColumnIndex()).setCellRenderer(fBlockRenderer);

      String[] data = { "Word", "DWord" }; //$NON-NLS-1$ //$NON-NLS-2$      
      // The VM type cell never starts editing, so its value changes only through the parameter
      // listener or loadFieldContents.
      DefaultCellEditor typeEditor = new DefaultCellEditor(new JComboBox(data)) {

        public boolean isCellEditable(EventObject anEvent) {
          return false;
        }
      };
      columnModel.getColumn(getVMTypeColumnIndex()).setCellEditor(typeEditor);

      // Address spinner, 7 raster units wide and stepping by 1; it is registered through
      // fTablePanel rather than directly on the column model.
      fLengthSpinner = new EditableNumericCellSpinner();      
      fLengthSpinner.getNumberField().setRasterLength(7);
      fLengthSpinner.setIncrement(1);      
      SpinnerCellEditor addressCellEditor = new SpinnerCellEditor(fLengthSpinner);      
      addressCellEditor.setClickCountToStart(2);
      fTablePanel.setCellEditor(getAddressColumnIndex(), addressCellEditor);

      fBlockMappingPanel.add(fTablePanel);
    }
    return fBlockMappingPanel;
  }

  /**
   * The four index methods below fix the column layout; every table access in this class goes
   * through them, so they must stay in line with the header order.
   */
  protected int getBlockColumnIndex() {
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

  /**
   * One row is added for each mapping entry that has a parameter item. Its block is taken from the
   * item's parameter and its type name from the stored length. Entries with a null item are
   * dropped.
   */
  public void loadFieldContents() throws ProgramException {
    BlockVMMappingInfo vmMapping = fLogoDrawing.getWiringDiagram().getBlockVMMappingInfo();
    Enumeration<BlockVMMappingInfo.Param2VMInfo> writeOperations = vmMapping.getMappingInfo().elements();
    while (writeOperations.hasMoreElements()) {
      BlockVMMappingInfo.Param2VMInfo info = writeOperations.nextElement();
      ParameterItem parameterItem = info.paramItem; 
      if (parameterItem != null) {
        Object[] rowData = { parameterItem.getParameter().getBlock(), parameterItem, getVMTypeName(info.length), info.address };
        fTablePanel.addRowIntoJTable(-1, rowData);
      }
    }
    // One empty row is appended if the hardware's row limit is not reached, giving the user a
    // place to enter a new mapping.
    if (fTable.getRowCount() < fHardware.getIntProperty("blockVMMappingNumber")) {
      fTablePanel.addRowIntoJTable(-1, null);
    }

  }

  /**
   * The mapping is cleared first, so rows removed from the table disappear from the diagram. Only
   * rows with parameter item, VM type and address are re-added, and only the item and address are
   * passed; the block cell is not read.
   */
  public void storeFieldContents() {
    BlockVMMappingInfo vmMapping = fLogoDrawing.getWiringDiagram().getBlockVMMappingInfo();
    vmMapping.clear();
    for (int i = 0; i < fTable.getRowCount(); i++) {
      ParameterItem parameterItem = (ParameterItem) fTable.getValueAt(i, getParameterColumnIndex());
      Object address = fTable.getValueAt(i, getAddressColumnIndex());
      Object vmType = fTable.getValueAt(i, getVMTypeColumnIndex());
      if (vmType != null && address != null && parameterItem != null) {
        vmMapping.addBlockVMMapping(parameterItem, Integer.valueOf(address.toString()));
      }

    }
  }

  public boolean checkFieldContents() {
    // Stops an active edit so the value being typed is committed before the rows are read.
    if (fTable.isEditing()) {
      fTable.getCellEditor().stopCellEditing();
    }

    for (int i = 0; i < fTable.getRowCount(); i++) {
      Object block = fTable.getValueAt(i, getBlockColumnIndex());
      Object parameterItem = fTable.getValueAt(i, getParameterColumnIndex());
      Object address = fTable.getValueAt(i, getAddressColumnIndex());
      Object vmType = fTable.getValueAt(i, getVMTypeColumnIndex());
      // Fully empty rows are skipped. A partly filled row fails with its 1-based line number, and
      // the method returns false at the first failing row.
      if ((block != null || parameterItem != null || vmType != null || address != null)) {
        if (block == null || parameterItem == null || vmType == null || address == null) {
          Object[] info = { Integer.valueOf(i + 1) };
          new LogoError(null, "tool.vmConfigure.emptyValue", "The value in line %" + (i + 1) + " must not be empty.", info,
              0, 0).display();
          return false;
        }

        // The start address plus the type length must fit in VM: with a VM size of 400 and Word
        // the maximum is 398, so 399 is rejected.
        int maxAddress = getVMSize() - getDataTypeLength(vmType.toString());
        if (Integer.valueOf(address.toString()).intValue() > maxAddress) {
          Object[] info = { Integer.valueOf(i + 1), vmType, Integer.valueOf(maxAddress) };
          new LogoError(null, "tool.vmConfigure.outofRange", "The start address for " + vmType + " in line " + (i + 1)
              + " must be smaller than " + maxAddress, info, 0, 0).display();
          return false;
        }
      }
    }
    return true;
  }

  /**
   * VM size is read from the hardware int property "vbAddress".
   */
  protected int getVMSize() {
    return fHardware.getIntProperty("vbAddress");
  }

  /**
   * Case-insensitive: "DWord" gives 4 and "Word" gives 2. Any other name, including "Byte" and "",
   * gives 1.
   */
  public static int getDataTypeLength(String typeName) {
    if (typeName.equalsIgnoreCase("DWord")) {
      return 4;
    } else {
      if (typeName.equalsIgnoreCase("Word")) {
        return 2;
      } else {
        return 1;
      }
    }
  }

  /**
   * Inverse of getDataTypeLength for lengths 1, 2 and 4. Any other length gives "", which
   * getDataTypeLength maps back to 1.
   */
  public static String getVMTypeName(int length) {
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

  /**
   * Renders the parameter column from the item as it now exists in the wiring diagram, not the
   * possibly stale item stored in the cell.
   */
  public class ParameterItemTableCellRenderer extends DefaultTableCellRenderer {
    private WiringDiagram currWD;

    public ParameterItemTableCellRenderer(WiringDiagram wd) {
      currWD = wd;
    }

    /**
     * Finds the block by number type and number in the diagram, then the item by identifier. It
     * falls back to the stored item when the current block has no item with that identifier.
     */
    private ParameterItem getCurrentParameterItem(ParameterItem parameterItem) {
      Block block = parameterItem.getParameter().getBlock();
      // look up referenced block on the current workspace.
      Block currBlock = currWD.getBlockByNumber(block.getNumberType(), block.getNumber());
      ParameterItem currParamItem = currBlock.getParameter().getParameterItem(parameterItem.getIdentifier());
      if (currParamItem == null) {
        // fallback to stored parameter item
        currParamItem = parameterItem;
      }
      return currParamItem;
    }

    /**
     * set value in the row
     */
    protected void setValue(Object value) {
      if (value == null) {
        setText("");
        setIcon(null);
        return;
      }
      // Text comes from the current item before a UDF item is replaced by its root, so the UDF
      // item's own name is shown while the icon follows the root item.
      ParameterItem parameterItem = getCurrentParameterItem((ParameterItem) value);
      setText(parameterItem.getLocalisedName());
      if (parameterItem instanceof UDFParameterItem) {
        parameterItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
      }
      // Later checks override earlier ones, so their order decides the icon. For example, an
      // editable type-2 item first gets "Editable.gif", then "Refresh.gif", then
      // "ReferencedParameter.gif" if its value is a reference.
      Icon icon = null;
      if (parameterItem.getParameterValueType() == 1
          && !parameterItem.isEditableViaVM()) {
        icon = ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
      }
      if (parameterItem.getParameterValueType() == 1
          && parameterItem.isEditableViaVM()) {
        icon = ImageScaleUtil.getInstance().getScaleIcon("RefreshEditable.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
      }
      if (parameterItem.getParameterValueType() != 1
          && parameterItem.isEditableViaVM()) {
        icon = ImageScaleUtil.getInstance().getScaleIcon("Editable.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
      }
      if (parameterItem.getParameterValueType() == 2) {
        icon = ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
      }
      // editable parameter item that references another parameter item.
      if (parameterItem.isEditableViaVM()
          && ((parameterItem.getValue() instanceof ValueOrItemReference && ((ValueOrItemReference) parameterItem.getValue())
              .isReference()))) {
        icon = ImageScaleUtil.getInstance().getScaleIcon("ReferencedParameter.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
      }

      // For type-3 items the bound item at index getMinWidth is checked last: a reference on it
      // sets the reference icon, and an actual value replaces that with the refresh icon.
      if (parameterItem.getParameterValueType() == 3) {
        // this is a time parameter item that has extra parameter item to show its time base.
        ParameterItem bindedParam = parameterItem.getParameter().getParameterItem(parameterItem.getMinWidth());

        if (bindedParam.isEditableViaVM()
            && ((bindedParam.getValue() instanceof ValueOrItemReference && ((ValueOrItemReference) bindedParam.getValue())
                .isReference()))) {
          icon = ImageScaleUtil.getInstance().getScaleIcon("ReferencedParameter.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
        }
        if (bindedParam.isActualValue()) {
          icon = ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
        }
      }

      setIcon(icon);
    }

  }

  /**
   * Renders entries in the parameter combo popup with the same icon rules as the table renderer,
   * but takes each item as given without looking it up in the diagram. A null value leaves the
   * default rendering.
   */
  public class ParameterItemListCellRenderer extends DefaultListCellRenderer {
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value == null) {
        return this;
      }
      ParameterItem parameterItem = (ParameterItem) value;
      setText(parameterItem.getLocalisedName());
      if (parameterItem instanceof UDFParameterItem) {
        parameterItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
      }
      Icon icon = null;
      if (parameterItem.getParameterValueType() == 1
          && !parameterItem.isEditableViaVM()) {
        icon = ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
      }
      if (parameterItem.getParameterValueType() == 1
          && parameterItem.isEditableViaVM()) {
        icon = ImageScaleUtil.getInstance().getScaleIcon("RefreshEditable.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
      }
      if (parameterItem.getParameterValueType() != 1
          && parameterItem.isEditableViaVM()) {
        icon = ImageScaleUtil.getInstance().getScaleIcon("Editable.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
      }
      if (parameterItem.getParameterValueType() == 2) {
        icon = ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
      }
      // editable parameter item that references another parameter item.
      if (parameterItem.isEditableViaVM()
          && ((parameterItem.getValue() instanceof ValueOrItemReference && ((ValueOrItemReference) parameterItem.getValue())
              .isReference()))) {
        icon = ImageScaleUtil.getInstance().getScaleIcon("ReferencedParameter.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
      }

      if (parameterItem.getParameterValueType() == 3) {
        // this is a time parameter item that has extra parameter item to show its time base.
        ParameterItem bindedParam = parameterItem.getParameter().getParameterItem(parameterItem.getMinWidth());

        if (bindedParam.isEditableViaVM()
            && ((bindedParam.getValue() instanceof ValueOrItemReference && ((ValueOrItemReference) bindedParam.getValue())
                .isReference()))) {
          icon = ImageScaleUtil.getInstance().getScaleIcon("ReferencedParameter.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
        }
        if (bindedParam.isActualValue()) {
          icon = ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
        }
      }

      setIcon(icon);
      return this;
    }
  }
  
  /**
   * Renders a Block, or the block owning a ParameterItem as "block - item", with a scaled block
   * icon; any other value is shown as plain text.
   */
  public class BlockTableCellRenderer extends DefaultTableCellRenderer {

    protected float fScale = 1.0f;
    private boolean fBlockNumberVisible;

    public BlockTableCellRenderer() {
    }

    public BlockTableCellRenderer(boolean blockNumberVisible) {
      fBlockNumberVisible = blockNumberVisible;
    }

    protected void setValue(Object value) {
      Block block = null;
      // Values that are neither Block nor ParameterItem set text and clear the icon here and leave
      // block null, so the icon step below is skipped.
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
        setIcon(scaleIcon(ImageScaleUtil.getInstance().getScaleIcon(block.getIconName(),
            ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE)));
        // The block number is part of the name only when the renderer was built with
        // blockNumberVisible true.
        String text = block.getLocalizedName(fBlockNumberVisible);
        if (value instanceof ParameterItem) {
          setText(text + " - " + ((ParameterItem) value).getLocalisedName());
        } else {
          setText(text);
        }
      }
    }

    /**
     * A scale of exactly 1 returns the original icon. Otherwise the image is resized: at 0.75 a
     * 32×32 icon becomes 24×24 with smooth scaling, while scales above 1 use fast scaling.
     */
    protected Icon scaleIcon(ImageIcon orgIcon) {
      float scale = getScale();
      if (scale == 1.0f) {
        return orgIcon;
      }
      return new ImageIcon(orgIcon.getImage().getScaledInstance((int) (orgIcon.getIconWidth() * scale),
          (int) (orgIcon.getIconHeight() * scale), (scale > 1f) ? Image.SCALE_FAST : Image.SCALE_SMOOTH));
    }

    public float getScale() {
      return fScale;
    }

    public void setScale(float scale) {
      fScale = scale;
    }

  }  
  
}
