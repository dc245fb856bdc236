/*
 * Edits the table that maps block parameter items to variable-memory addresses, with one row per
 * mapping and columns for block, parameter, data type, range and start address. The constructor
 * builds the table, and loadFieldContents fills it from the wiring diagram's BlockVMMappingInfo.
 * While the user edits, item listeners on the shared combo boxes cascade defaults into later
 * columns of the same row: a new block clears the row, a parameter sets type, range and address,
 * and a range resets the address. checkFieldContents then validates each partly filled row, and
 * storeFieldContents clears the mapping and rewrites it from the complete rows. All of these read
 * and write the table held in fTable, so the panel must be built first.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericCellSpinner;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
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
import java.util.Optional;
import java.util.Vector;
import java.util.stream.Stream;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

/**
 * Panel with the mapping table; its load, check and store methods make up the DataInputPanel
 * contract and work on the same table model.
 */
public class VMConfigurePanel extends DataInputPanel {

    /**
     * Combobox for choosing blocks.
     */
    protected TableEditableComboBox fBlockJComboBox;

    /**
     * Combobox for choosing block parameters.
     */
    protected JComboBox fParameterJComboBox;

    /**
     * Panel for block address.
     */
    protected JPanel fBlockMappingPanel;


    /**
     * The LOGO! drawing.
     */
    protected LogoDrawing fLogoDrawing;


    /**
     * Hardware of the drawing's wiring diagram, read once in the constructor; it supplies the row
     * limit "blockVMMappingNumber" and the "supportVMemoryExtension" flag that chooses which
     * ranges the Range combo offers.
     */
    protected Hardware fHardware;

    /**
     * The panel with the table for selecting blocks and parameter.
     */
    protected IndexedJTablePanel fTablePanel;

    /**
     * The table inside fTablePanel, assigned only in getBlockMappingPanel; every listener and the
     * load, check and store methods read it, so they rely on the constructor having built the
     * panel.
     */
    protected RasterJTable fTable;

    /**
     * Shared editor combo of the Range column; it is created once, and its model is replaced each
     * time getVmRangeComboBox runs.
     */
    protected JComboBox fVmRangeJComboBox;

    /**
     * Spinner behind the Address column editor; changeLengthSpinner resets its minimum and maximum
     * for the row the user clicks.
     */
    protected   EditableNumericCellSpinner fLengthSpinner;
    /**
     * Constructor.
     * 
     * @param drawing
     *            The LOGO! drawing.
     */
    public VMConfigurePanel(LogoDrawing drawing) {

        fLogoDrawing = drawing;

        // Must be read before getBlockMappingPanel runs below, because that method asks fHardware
        // for the row limit.
        fHardware = fLogoDrawing.getWiringDiagram().getHardware();

        setLayout(new BorderLayout());
        setName(Language.getString("tool.vmConfigure.title", "Variable Memory Configuration"));

        // Building the panel here creates fTable and the cell editors, which every other method of
        // the class needs.
        JScrollPane jScrollPane = new JScrollPane(getBlockMappingPanel());
        add(jScrollPane, BorderLayout.CENTER);
    }

    /**
     * Initialize comboBox of Block column.
     * 
     * @return The JComboBox for the Block combo box.
     */
    protected JComboBox getBlockComboBox() {
        // The combo and its listener are created only once, so repeated calls do not stack
        // listeners; the model below is rebuilt on every call.
        if (fBlockJComboBox == null) {
            fBlockJComboBox = new TableEditableComboBox();
            fBlockJComboBox.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8,
                    RasterConstants.JTEXT_COMOBOX_HEIGHT));


            // The popup list shows each block with its number, drawn at three quarters of the icon
            // size.
            BlockListCellRenderer fBlockRenderer = new BlockListCellRenderer(true);
            fBlockRenderer.setScale(0.75f);
            fBlockJComboBox.setRenderer(fBlockRenderer);

            fBlockJComboBox.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {

                    // When the user picks a block that differs from the one already in the
                    // selected row, the row's parameter, type, range and address no longer belong
                    // to it and are cleared; choosing the empty entry or the same block leaves the
                    // row as it is.
                    if (e.getStateChange() == ItemEvent.SELECTED
                            && !fBlockJComboBox.getSelectedItem().equals("")
                            && !fBlockJComboBox.getSelectedItem()
                            .equals(fTable.getValueAt(fTable.getSelectedRow(), getBlockColumnIndex()))) {
                        fTable.setValueAt(null, fTable.getSelectedRow(), getParameterColumnIndex());
                        fTable.setValueAt(null, fTable.getSelectedRow(), getVMParameterTypeColumnIndex());
                        fTable.setValueAt(null, fTable.getSelectedRow(), getVMRangeColumnIndex());
                        fTable.setValueAt(null, fTable.getSelectedRow(), getAddressColumnIndex());
                    }
                }
            });
        }


        // Only blocks that have a parameter with at least one item in the public-to-VM list are
        // offered; blocks without a parameter are skipped, so the combo can be empty.
        Enumeration blockEnum = fLogoDrawing.getWiringDiagram().getBlocks().elements();
        Vector<Block> blocks = new Vector<>();
        while (blockEnum.hasMoreElements()) {

            Block block = (Block) blockEnum.nextElement();

            BlockParameter blockParameter = block.getParameter();
            // only add block has parameter item for VM access
            if (blockParameter != null
                    && !blockParameter.getParameterItems().getPublicToVMParameterItemList().isEmpty()) {
                blocks.addElement(block);
            }
        }
        // The offered blocks are sorted by BlockByNumberComparator, which sets the order seen in
        // the popup.
        Collections.sort(blocks, new BlockByNumberComparator());

        //add block elements in combobox model
        DefaultComboBoxModel model = new DefaultComboBoxModel(blocks);

        //set conbox with elemets
        fBlockJComboBox.setModel(model);

        // The combo also receives the same filtered and sorted vector that backs its model.
        fBlockJComboBox.setAllBlocks(blocks);


        return fBlockJComboBox;
    }

    /**
     * Initialize comboBox of ParameterItem column.
     * 
     * @return The JComboBox for the ParameterItem combo box.
     */
    protected JComboBox getParameterComboBox() {
        // The combo is created once; ComboBoxSwitchTable.getCellEditor swaps its model for each
        // row, so the listener below always sees items of the row being edited.
        if (fParameterJComboBox == null) {

            fParameterJComboBox = new JComboBox<>();
            fParameterJComboBox.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8,
                    RasterConstants.JTEXT_COMOBOX_HEIGHT));

            ParameterItemListCellRenderer fParameterRenderer = new ParameterItemListCellRenderer();
            fParameterRenderer.setHorizontalTextPosition(SwingConstants.LEADING);
            fParameterJComboBox.setRenderer(fParameterRenderer);

            fParameterJComboBox.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Reacting only while the popup is open ignores selection changes that happen
                    // with the popup closed, such as the editor loading the cell's current value
                    // or a new model being set.
                    if (e.getStateChange() == ItemEvent.SELECTED &&
                            fParameterJComboBox.isPopupVisible()) {
                        int clickedRow = fTable.getSelectedRow();
                        Object parameterItem = fParameterJComboBox.getSelectedItem();

                        // Reselecting the item already stored in the row changes nothing, so
                        // values the user typed into the range or address cells are kept.
                        if (!parameterItem.equals(fTable.getValueAt(clickedRow, getParameterColumnIndex()))) {

                            // get root parameter item for udf parameter item
                            if (parameterItem instanceof UDFParameterItem) {
                                // For a UDF item the type length comes from its root source item;
                                // only this local variable is replaced, and the cell keeps the
                                // item chosen in the combo.
                                parameterItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
                            }

                            // The length in VM becomes the type text, for example 2 gives "Word"
                            // and 4 gives "DWord"; getNextAddress below reads this cell, so it
                            // must be set first.
                            fTable.setValueAt(getVMParameterTypeName(((ParameterItem) parameterItem).getLengthInVM()), clickedRow, getVMParameterTypeColumnIndex());

                            // An empty range is copied from the row above; on row 0 the row looked
                            // at is row 0 itself, whose range is empty, so it falls back to V.
                            if (fTable.getValueAt(clickedRow, getVMRangeColumnIndex()) == null) {
                                int row = clickedRow;

                                if (clickedRow != 0) {
                                    row = clickedRow - 1;
                                }

                                Optional<Object> previousRangeVOp = Optional.ofNullable(fTable.getValueAt(row, getVMRangeColumnIndex()));
                                fTable.setValueAt((RangeVEnum) previousRangeVOp.orElse(RangeVEnum.V), clickedRow, getVMRangeColumnIndex());
                            }

                            // An address that is already set is kept; otherwise row 0 starts at 0
                            // and each later row follows directly after the row above.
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
     * Gives the start address just after the row above, inside the range of the current row. The
     * current row's type cell must be set, since its text is read without a null check. Example:
     * the row above holds address 10 as "Word" (2 bytes) and the current row is "DWord" (4 bytes);
     * 10 + 2 + 4 - 1 = 15, and if that is within the range maximum the result is 12.
     */
    protected int getNextAddress(int clickedRow) {
        //address of first row is always 0
        if (clickedRow == 0) {
            return 0;
        }
        //then get the address of former row
        int previousAddress = 0;
        // An empty address above counts as 0, and an empty type above becomes "" below, which
        // getDataTypeLength treats as 1 byte.
        if (fTable.getValueAt(clickedRow - 1, getAddressColumnIndex()) != null) {
            previousAddress = Integer.valueOf(fTable.getValueAt(clickedRow - 1, getAddressColumnIndex()).toString());
        }
        //then get the datatype of former row
        String previousVMType = "";
        if (fTable.getValueAt(clickedRow - 1, getVMParameterTypeColumnIndex()) != null) {
            previousVMType = fTable.getValueAt(clickedRow - 1, getVMParameterTypeColumnIndex()).toString();
        }
        int previousDataLength = getDataTypeLength(previousVMType);
        //get the datatype length of current row param
        int currentLength = getDataTypeLength(fTable.getValueAt(clickedRow, getVMParameterTypeColumnIndex()).toString());
        // restart at the range minimum if the value would not fit behind the former row
        if (previousAddress + previousDataLength + currentLength - 1 > getMaxVMSize(clickedRow)) {
            return getMinVMSize(clickedRow);
        } else {
            return previousAddress + previousDataLength;
        }
    }


    /**
     * Table that builds the Parameter column's editor for each row from the block in that row, and
     * keeps every row at one fixed height.
     */
    class ComboBoxSwitchTable extends RasterJTable {

        /**
         * Constructor.
         * 
         * @param tableModel
         *            The table model.
         */
        public ComboBoxSwitchTable(AbstractTableModel tableModel) {

            super(tableModel);
        }

        /**
         * 
         * @see RasterJTable#getCellEditor(int, int)
         */
        public TableCellEditor getCellEditor(int row, int column) {
            // A cell that holds no Block in the Block column gets an empty item list, so the
            // editor opens with nothing to choose.
            if (column == getParameterColumnIndex()) {
                Object obj = getValueAt(row, getBlockColumnIndex());
                Block block = (obj instanceof Block) ? (Block) obj : null;

                Vector concreteParameterItems = new Vector();

                if (block != null) {
                    BlockParameter blockParameter = block.getParameter();
                    for (Iterator parameterItems = blockParameter
                            .getParameterItems()
                            .getPublicToVMParameterItemList()
                            .iterator(); parameterItems.hasNext();) {
                        ParameterItem parameterItem = (ParameterItem) parameterItems.next();
                        // Each public-to-VM item is passed through getInstanceForParameter with
                        // this block's parameter, and that result is what the combo offers.
                        concreteParameterItems.add(parameterItem.getInstanceForParameter(block
                                .getParameter()));

                        // add the time base parameter item for udf parameter items
                        if (parameterItem instanceof UDFParameterItem) {
                            ParameterItem rootParaItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
                            Iterator rootParaItemList = rootParaItem.getParameter().getParameterItems().iterator();
                            while (rootParaItemList.hasNext()) {
                                ParameterItem item = (ParameterItem) rootParaItemList.next();
                                if (item.getParameterValueType() == 3
                                        && rootParaItem.getParameter().getParameterItem(item.getMinWidth()).getIdentifier().equals(rootParaItem.getIdentifier())) {
                                    concreteParameterItems.add(new UDFParameterItem
                                            ((UDFBlockParameter) parameterItem.getParameter(),
                                                    parameterItem.getIdentifier() + " "
                                                            + Language.getString("dialog.parameter.stopwatch.timebase", "Time Base"),
                                                    item.getInstanceForParameter(rootParaItem.getParameter()),
                                                    9));
                                    break;
                                }
                            }
                        }
                    }
                }


                // The shared parameter combo gets a fresh model for this row, so its listener and
                // the editor see only this block's items; repaint shows the new list at once.
                fParameterJComboBox.setModel(new DefaultComboBoxModel<>(concreteParameterItems));
                fParameterJComboBox.repaint();

                // A new editor wrapping the shared combo is built on every request, with the same
                // double-click start as the other columns.
                DefaultCellEditor parameterCellEditor = new DefaultCellEditor(fParameterJComboBox);
                parameterCellEditor.setClickCountToStart(2); // start editing using double mouse click
                return parameterCellEditor;
            }

            return super.getCellEditor(row, column);
        }

        // fixed row height
        @Override
        public int getRowHeight() {
            // Both height methods return the same constant, so every row has the same height
            // whatever height is set elsewhere.
            return RasterConstants.SPINNER_TABLE_ROW_HEIGHT;
        }

        @Override
        public int getRowHeight(int row) {
            return RasterConstants.SPINNER_TABLE_ROW_HEIGHT;
        }
    }

    /**
     * Initialize user interface.
     * 
     * @return Panel that contains all components of Block Mapping.
     */
    protected JPanel getBlockMappingPanel() {

        // The panel and its table are built once; the constructor makes the first call.
        if (fBlockMappingPanel == null) {
            fBlockMappingPanel = new JPanel(new GridBagLayout());
            fBlockMappingPanel.setLayout(new GridLayout(1, 1));

            //Setting the Title Names for table.
            String[] fColumnName = {
                    Language.getString("dialog.parameter.message.blockBorder", "Block"),
                    Language.getString("dialog.parameter.message.blockParameterBorder", "Parameter"),
                    Language.getString("tool.vmConfigure.vmParameterType", "Parameter Type"),
                    Language.getString("tool.vmConfigure.Range", "Range"),
                    Language.getString("tool.vmConfigure.address", "Address") };


            //Creating Model for storing table rows and columns. Since we need to have
            // IndexedJTablePanel which include ComboBoxSwitchTable, and the IndexedJTablePanel is
            // initialised with DefaultTableModel. So this model is set to be DefaultTableModel.
            DefaultTableModel model = new DefaultTableModel(fColumnName, 0);
            // The model starts with the five column headers and no rows; rows are added by
            // loadFieldContents.
            ComboBoxSwitchTable comboBoxTable = new ComboBoxSwitchTable(model);
            // The hardware property "blockVMMappingNumber" is handed to the table panel, and
            // loadFieldContents compares the row count with the same value.
            fTablePanel = new IndexedJTablePanel(comboBoxTable, fHardware.getIntProperty("blockVMMappingNumber"));
            fTablePanel.setRowHeight(RasterConstants.SPINNER_TABLE_ROW_HEIGHT);

            // The width is fixed at 29 raster units, while the height stays at what the panel
            // itself prefers.
            fTablePanel.setPreferredSize(new Dimension((RasterConstants.RASTER_SIZE * 29), fTablePanel
                    .getPreferredSize().height));


            fTablePanel.getTable().getColumnModel().getColumn(getBlockColumnIndex())
                    .setPreferredWidth(RasterConstants.RASTER_SIZE * 8);
            fTablePanel.getTable().getColumnModel().getColumn(getParameterColumnIndex())
                    .setPreferredWidth(RasterConstants.RASTER_SIZE * 8);
            fTablePanel.getTable().getColumnModel().getColumn(getVMParameterTypeColumnIndex())
                    .setPreferredWidth(RasterConstants.RASTER_SIZE * 8);
            fTablePanel.getTable().getColumnModel().getColumn(getVMRangeColumnIndex())
                    .setPreferredWidth(RasterConstants.RASTER_SIZE * 8);
            fTablePanel.getTable().getColumnModel().getColumn(getAddressColumnIndex())
                    .setPreferredWidth(RasterConstants.RASTER_SIZE * 11);

            // Only from here on can the listeners and the other methods reach the table; the
            // listeners added earlier read fTable only when an event fires.
            fTable = fTablePanel.getTable();

            // A click in the Address column sets the spinner's bounds to the selected row's range
            // and type, before the double click that opens the spinner editor.
            fTable.addMouseListener(new MouseAdapter(){

                public void mouseClicked(MouseEvent e) {
                    if(fTable.columnAtPoint(e.getPoint()) == getAddressColumnIndex()){
                        int selectedRow =  fTable.getSelectedRow();
                        // dynamic change the min max for the address spinner
                        changeLengthSpinner(selectedRow);
                    }
                    super.mouseClicked(e);
                }
            });

            TableColumnModel columnModel = fTable.getColumnModel();

            // This call creates the shared parameter combo; ComboBoxSwitchTable.getCellEditor
            // fills and wraps that same combo for each row.
            DefaultCellEditor parameterCellEditor = new DefaultCellEditor(getParameterComboBox());
            parameterCellEditor.setClickCountToStart(2); // start editing using double mouse click
            columnModel.getColumn(getParameterColumnIndex()).setCellEditor(parameterCellEditor);

            // The renderer resolves each stored item against the current wiring diagram, so it
            // shows the block's current parameter item when one with the same identifier exists.
            ParameterItemTableCellRenderer fParameterRenderer = new ParameterItemTableCellRenderer(fLogoDrawing.getWiringDiagram());
            fParameterRenderer.setHorizontalTextPosition(SwingConstants.LEADING);
            columnModel.getColumn(getParameterColumnIndex()).setCellRenderer(fParameterRenderer);

            // This is where the block list is built, so the combo offers the blocks that the
            // wiring diagram held when the panel was created.
            DefaultCellEditor blockCellEditor = new DefaultCellEditor(getBlockComboBox());
            blockCellEditor.setClickCountToStart(2); // start editing using double mouse click

            BlockTableCellRenderer fBlockRenderer = new BlockTableCellRenderer(true);
            fBlockRenderer.setScale(0.75f);

            columnModel.getColumn(getBlockColumnIndex()).setCellEditor(blockCellEditor);
            columnModel.getColumn(getBlockColumnIndex()).setCellRenderer(fBlockRenderer);

            // The type column cannot be edited by the user, because isCellEditable returns false;
            // its value is set only by the parameter listener and by loadFieldContents.
            String[] data = {"Word", "DWord"};
            DefaultCellEditor parameterType =  new DefaultCellEditor(new JComboBox(data)) {
                @Override
                public boolean isCellEditable(EventObject anEvent) {
                    return false;
                }
            };
            columnModel.getColumn(getVMParameterTypeColumnIndex()).setCellEditor(parameterType);

            // Picking a range from this combo's popup resets the row's address to the range
            // minimum; see getVmRangeComboBox.
            DefaultCellEditor vmRangeCellEditor = new DefaultCellEditor(getVmRangeComboBox());
            vmRangeCellEditor.setClickCountToStart(2); // start editing using double mouse click
            columnModel.getColumn(getVMRangeColumnIndex()).setCellEditor(vmRangeCellEditor);

            // The address spinner allows six characters and steps by 1; changeLengthSpinner sets
            // its bounds before editing starts.
            fLengthSpinner = new EditableNumericCellSpinner();
            fLengthSpinner.getNumberField().setRasterLength(6);
            fLengthSpinner.setIncrement(1);
            SpinnerCellEditor addressCellEditor = new SpinnerCellEditor(fLengthSpinner);
            addressCellEditor.setClickCountToStart(2);
            fTablePanel.setCellEditor(getAddressColumnIndex(),
                    addressCellEditor);

            fBlockMappingPanel.add(fTablePanel);
        }

        return fBlockMappingPanel;
    }


    /**
     * These five indexes must match the header order in getBlockMappingPanel: Block 0, Parameter
     * 1, Parameter Type 2, Range 3, Address 4; every read and write of a cell goes through them.
     */
    protected int getBlockColumnIndex() {
        return 0;
    }

    protected int getParameterColumnIndex() {
        return 1;
    }

    protected int getVMParameterTypeColumnIndex() {
        return 2;
    }

    protected int getVMRangeColumnIndex() {
        return 3;
    }

    protected int getAddressColumnIndex() {
        return 4;
    }


    /**
     * 
     * @see DataInputPanel#loadFieldContents()
     */
    public void loadFieldContents() throws ProgramException {
        // Each stored entry with a parameter item becomes one row: the block comes from the item's
        // parameter, the length becomes a type name, the range id becomes a range (an unknown id
        // gives V), and the address is taken as stored. Entries whose item is null are skipped.
        BlockVMMappingInfo vmMapping =
                fLogoDrawing.getWiringDiagram().getBlockVMMappingInfo();

        for (Enumeration<BlockVMMappingInfo.Param2VMInfo> writeOperations = vmMapping.getMappingInfo().elements(); writeOperations
                .hasMoreElements();) {
            BlockVMMappingInfo.Param2VMInfo info = writeOperations.nextElement();
            ParameterItem parameterItem = info.paramItem;
            if (parameterItem != null) {
                Object[] rowData = { parameterItem.getParameter().getBlock(),
                                     parameterItem,
                                     getVMParameterTypeName(info.length),
                                     getVMRangeExist(info.rangeID),
                                     info.address
                };
                fTablePanel.addRowIntoJTable(-1, rowData);
            }
        }
        // One empty row is appended only while the loaded rows are fewer than the hardware limit;
        // at the limit no empty row is added.
        if (fTable.getRowCount() < fHardware.getIntProperty("blockVMMappingNumber")) {
            fTablePanel.addRowIntoJTable(-1, null);
        }
    }

    /**
     * 
     * @see DataInputPanel#storeFieldContents()
     */
    public void storeFieldContents() {
        // The stored mapping is cleared first, so any row left out below is dropped from the
        // diagram; callers are expected to run checkFieldContents first.
        BlockVMMappingInfo vmMapping =
                fLogoDrawing.getWiringDiagram().getBlockVMMappingInfo();

        vmMapping.clear();

        for (int i = 0; i < fTable.getRowCount(); i++) {

            ParameterItem parameterItem = (ParameterItem) fTable.getValueAt(i, getParameterColumnIndex());
            Object address =  fTable.getValueAt(i, getAddressColumnIndex());
            Object vmParameterType = fTable.getValueAt(i, getVMParameterTypeColumnIndex());
            RangeVEnum rangeVEnum = (RangeVEnum) fTable.getValueAt(i, getVMRangeColumnIndex());
            // Only rows with an item, an address and a type are stored; the type text itself is
            // not passed on, only the item, the address and the range id.
            if (vmParameterType != null && address != null && parameterItem != null) {


                // The address cell may hold an Integer or text, so it is turned into a string and
                // parsed; text that is not a number throws NumberFormatException.
                vmMapping.addBlockVMMapping(parameterItem, Integer.parseInt(address.toString()), rangeVEnum.getRangeID());
            }
        }
    }

    /**
     * 
     * @see DataInputPanel#checkFieldContents()
     */
    public boolean checkFieldContents() {
        if (fTable.isEditing()) {
            // Stopping the active editor first writes the value being edited into the model, so
            // the checks below see it.
            fTable.getCellEditor().stopCellEditing();
        }

        for (int i = 0; i < fTable.getRowCount(); i++) {

            Object block = fTable.getValueAt(i, getBlockColumnIndex());
            Object parameterItem = fTable.getValueAt(i, getParameterColumnIndex());
            Object address =  fTable.getValueAt(i, getAddressColumnIndex());
            Object vmParameterType = fTable.getValueAt(i, getVMParameterTypeColumnIndex());


            // A row with all four cells empty is skipped; a partly filled row is rejected, with a
            // message naming its 1-based line. The Range cell is not part of this test.
            if (!(block == null && parameterItem == null && vmParameterType == null && address == null)) {

                if (block == null || parameterItem == null || vmParameterType == null || address == null) {
                    Object[] info = {(i + 1)};
                    new LogoError(null, "tool.vmConfigure.emptyValue", "The value in line %"
                            + (i + 1) + " must not be empty.", info,
                            JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
                    return false;
                } else {
                    // The highest allowed start leaves room for the whole value: with a range
                    // maximum of 100 and "DWord", 100 - 4 + 1 = 97, so the value spans 97 to 100.
                    // The check returns false at the first bad row, so only that row is reported.
                    int maxAddress = getMaxVMSize(i) - getDataTypeLength(vmParameterType.toString()) + 1;
                    int minAddress = getMinVMSize(i);
                    if (Integer.valueOf(address.toString()) > maxAddress) {
                        Object[] info = {(i + 1), vmParameterType, maxAddress};
                        (new LogoError(null, "tool.vmConfigure.outofRange", "The start address for " + vmParameterType + " in line " + (i + 1) + " must be smaller than " + maxAddress , info, JOptionPane.ERROR_MESSAGE, LogoError.OK)).display();
                        return false;
                    }
                    // The lower bound is the minimum of the row's range, or of V when the row has
                    // no range.
                    if (Integer.parseInt(address.toString()) < minAddress) {
                        Object[] info = {(i + 1), vmParameterType, minAddress};
                        (new LogoError(null, "tool.vmConfigure.outofRange", "The start address for " + vmParameterType + " in line " + (i + 1) + " must be greater than " + minAddress , info, JOptionPane.ERROR_MESSAGE, LogoError.OK)).display();
                        return false;
                    }
                }
            }

        }

        return true;
    }

    protected int getVMSize() {
        return fHardware.getIntProperty("vbAddress");
    }



    /**
     * Matching ignores case: "DWord" gives 4, "Word" gives 2, and any other text, including "Byte"
     * and "", gives 1; a null name throws.
     */
    public static int getDataTypeLength(String typeName){
        if (typeName.equalsIgnoreCase("DWord")) {
            return 4;
        } else if (typeName.equalsIgnoreCase("Word")){
            return 2;
        } else {
            return 1;
        }
    }


    /**
     * Turns a byte length back into type text: 1, 2 and 4 map to "Byte", "Word" and "DWord", and
     * every other length gives "".
     */
    public static String getVMParameterTypeName(int length){
        if (length == 1) {
            return "Byte";
        } else if (length == 2){
            return "Word";
        } else if (length == 4){
            return "DWord";
        } else {
            return "";
        }

    }


    /**
     * Renders a stored parameter item using the item that the current wiring diagram holds for it,
     * falling back to the stored item.
     */
    public class ParameterItemTableCellRenderer extends DefaultTableCellRenderer
    {

        /**
         * The LOGO! drawing Wiring Diagram.
         */
        private WiringDiagram currWD;

        public ParameterItemTableCellRenderer(WiringDiagram wd)
        {
            currWD = wd;
        }

        /**
         * The stored item's block is looked up again by number type and number, and the item by
         * identifier; the result of getBlockByNumber is used without a null check, so the block
         * must still exist in the diagram.
         */
        private ParameterItem getCurrentParameterItem(ParameterItem parameterItem)
        {
            Block block = parameterItem.getParameter().getBlock();
            Block currBlock = currWD.getBlockByNumber(block.getNumberType(), block.getNumber());
            ParameterItem currParamItem = currBlock.getParameter().getParameterItem(parameterItem.getIdentifier());
            if (currParamItem == null)
            {
                currParamItem = parameterItem;
            }

            return currParamItem;
        }

        /**
         * The text comes from the resolved item, and the icon from its root source item for UDF
         * items. The icon checks run in order and a later match replaces an earlier one. Example:
         * an item of value type 2 that is editable via VM first gets Editable.gif, then
         * Refresh.gif; for value type 3 the item found through getMinWidth can replace the icon
         * again.
         */
        protected void setValue(Object value)
        {

            if (value == null)
            {
                // An empty cell shows no text and no icon, and the previous cell's icon is not
                // carried over.
                setText("");
                setIcon(null);
            }
            else
            {
                ParameterItem parameterItem = getCurrentParameterItem((ParameterItem) value);
                setText(parameterItem.getLocalisedName());

                // get root parameter item for udf parameter item
                if (parameterItem instanceof UDFParameterItem) {
                    parameterItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
                }

                ImageIcon icon = null;

                if (parameterItem.getParameterValueType() == 1
                        && !parameterItem.isEditableViaVM()) {
                    icon =
                            ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif",
                                    ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
                }
                if (parameterItem.getParameterValueType() == 1
                        && parameterItem.isEditableViaVM()) {
                    icon =
                            ImageScaleUtil.getInstance().getScaleIcon("RefreshEditable.gif",
                                    ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
                }
                if (parameterItem.getParameterValueType() != 1
                        && parameterItem.isEditableViaVM()) {
                    icon =
                            ImageScaleUtil.getInstance().getScaleIcon("Editable.gif",
                                    ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
                }
                if (parameterItem.getParameterValueType() == 2) {
                    icon =
                            ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif",
                                    ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
                }
                if (parameterItem.isEditableViaVM() && parameterItem.getValue() instanceof ValueOrItemReference &&
                        ((ValueOrItemReference) parameterItem.getValue()).isReference()) {
                    icon =
                            ImageScaleUtil.getInstance().getScaleIcon("ReferencedParameter.gif",
                                    ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
                }
                if (parameterItem.getParameterValueType() == 3) {
                    ParameterItem bindedParam = parameterItem.getParameter().getParameterItem(parameterItem.getMinWidth());
                    if (bindedParam.isEditableViaVM() && bindedParam.getValue() instanceof ValueOrItemReference &&
                            ((ValueOrItemReference) bindedParam.getValue()).isReference()) {
                        icon =
                                ImageScaleUtil.getInstance().getScaleIcon("ReferencedParameter.gif",
                                        ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
                    }
                    if (bindedParam.isActualValue()) {
                        icon =
                                ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif",
                                        ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
                    }
                }
                setIcon(icon);
            }
        }
    }

    /**
     * Renders combo list entries with the same text and icon rules as
     * ParameterItemTableCellRenderer, but on the item exactly as given, without looking it up in
     * the wiring diagram.
     */
    public class ParameterItemListCellRenderer extends DefaultListCellRenderer
    {
        /*
         * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object,
         * int, boolean, boolean)
         */
        @Override
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {

            // The base call sets colors and selection state first; the text and icon are then
            // replaced below.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value == null)
            {
                // A null entry keeps the base rendering and skips the item-based text and icon.
                return this;
            }
            ParameterItem parameterItem = ((ParameterItem) value);
            setText(parameterItem.getLocalisedName());


            // get root parameter item for udf parameter item
            if (parameterItem instanceof UDFParameterItem) {
                parameterItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
            }

            ImageIcon icon = null;

            if (parameterItem.getParameterValueType() == 1
                    && !parameterItem.isEditableViaVM()) {
                icon =
                        ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif",
                                ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
            }
            if (parameterItem.getParameterValueType() == 1
                    && parameterItem.isEditableViaVM()) {
                icon =
                        ImageScaleUtil.getInstance().getScaleIcon("RefreshEditable.gif",
                                ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
            }
            if (parameterItem.getParameterValueType() != 1
                    && parameterItem.isEditableViaVM()) {
                icon =
                        ImageScaleUtil.getInstance().getScaleIcon("Editable.gif",
                                ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
            }
            if (parameterItem.getParameterValueType() == 2) {
                icon =
                        ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif",
                                ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
            }
            if (parameterItem.isEditableViaVM() && parameterItem.getValue() instanceof ValueOrItemReference &&
                    ((ValueOrItemReference) parameterItem.getValue()).isReference()) {
                icon =
                        ImageScaleUtil.getInstance().getScaleIcon("ReferencedParameter.gif",
                                ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
            }
            if (parameterItem.getParameterValueType() == 3) {
                ParameterItem bindedParam = parameterItem.getParameter().getParameterItem(parameterItem.getMinWidth());
                if (bindedParam.isEditableViaVM() && bindedParam.getValue() instanceof ValueOrItemReference &&
                        ((ValueOrItemReference) bindedParam.getValue()).isReference()) {
                    icon =
                            ImageScaleUtil.getInstance().getScaleIcon("ReferencedParameter.gif",
                                    ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
                }
                if (bindedParam.isActualValue()) {
                    icon =
                            ImageScaleUtil.getInstance().getScaleIcon("Refresh.gif",
                                    ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE);
                }
            }
            setIcon(icon);
            return this;
        }
    }

    /**
     * Default Cell Renderer for Block.
     */
    public class BlockTableCellRenderer extends DefaultTableCellRenderer
    {

        /**
         * Icon scale factor; at 1.0 icons are used unchanged, and both table and list renderers
         * here use 0.75.
         */
        protected float fScale = 1.0f;

        /**
         * Flag for visible block number.
         */
        private boolean fBlockNumberVisible;

        /**
         * With this constructor fBlockNumberVisible stays false, so block names are shown without
         * numbers.
         */
        public BlockTableCellRenderer()
        {

            super();
        }

        public BlockTableCellRenderer(boolean blockNumberVisible)
        {

            fBlockNumberVisible = blockNumberVisible;
        }

        /**
         * @param value
         *            the cell vlaue to be rendered.
         */
        protected void setValue(Object value)
        {

            // Text and icon are set only in the branches that need them: a Block or ParameterItem
            // leaves block set, and both are filled in the block != null part below.
            Block block = null;
            // box is needed to get the icon and text
            if (value instanceof Block)
            {
                block = (Block) value;
            }
            else if (value instanceof ParameterItem)
            {
                block = ((ParameterItem) value).getParameter().getBlock();
            }
            else if (value != null)
            {
                setText(value.toString());
                setIcon(null);
            }
            else
            {
                setText("");
                setIcon(null);
            }

            if (block != null)
            {
                setIcon(scaleIcon(ImageScaleUtil.getInstance().getScaleIcon(
                        block.getIconName(), ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE)));

                String text = block.getLocalizedName(fBlockNumberVisible);

                if (value instanceof ParameterItem)
                {
                    setText(text + " - " + ((ParameterItem) value).getLocalisedName());
                }
                else
                {
                    setText(text);
                }
            }
        }

        /**
         * At scale 1.0 the original icon is returned as is; otherwise the size is cut to whole
         * pixels, so a 15x15 icon at 0.75 becomes 11x11 (11.25 truncated), using smooth scaling
         * when shrinking and fast scaling when enlarging.
         */
        protected Icon scaleIcon(ImageIcon orgIcon)
        {

            float scale = getScale();
            if (scale == 1.0f)
            {
                return orgIcon;
            }
            else
            {
                return new ImageIcon(orgIcon.getImage().getScaledInstance(
                        (int) (orgIcon.getIconWidth() * scale),
                        (int) (orgIcon.getIconHeight() * scale),
                        scale > 1.0f ? Image.SCALE_FAST : Image.SCALE_SMOOTH));
            }
        }

        public float getScale()
        {

            return fScale;
        }

        public void setScale(float scale)
        {

            fScale = scale;
        }
    }

    /**
     * Creates the Range combo and its listener once, and rebuilds the list of ranges on every
     * call.
     */
    protected JComboBox<String> getVmRangeComboBox() {
        if (fVmRangeJComboBox == null) {
            fVmRangeJComboBox = new JComboBox<>();
            fVmRangeJComboBox.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 8,
                    RasterConstants.JTEXT_COMOBOX_HEIGHT));


            fVmRangeJComboBox.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {

                    // Only a pick made from the open popup counts, so setting the editor's value
                    // or a new model does not reset the address.
                    if (e.getStateChange() == ItemEvent.SELECTED &&
                            fVmRangeJComboBox.isPopupVisible()) {

                        int row = fTable.getSelectedRow();
                        RangeVEnum vmTypeEnum = (RangeVEnum)fVmRangeJComboBox.getSelectedItem();
                        // Choosing a range overwrites the row's address with that range's minimum,
                        // which also keeps the address inside the new range.
                        fTable.setValueAt(vmTypeEnum.getMinSize(), row, getAddressColumnIndex());
                    }
                }
            });
        }
        RangeVEnum[] rangeVEnums  = null;
        // With memory extension support every range except Vr is offered; without it the list
        // holds only V.
        if (fHardware.supports("supportVMemoryExtension")) {
            rangeVEnums  = Stream.of(RangeVEnum.values()).filter((k) -> k != RangeVEnum.Vr).toArray(RangeVEnum[]::new);
        } else {
            rangeVEnums  = Stream.of(RangeVEnum.values()).filter((k) -> k == RangeVEnum.V).toArray(RangeVEnum[]::new);
        }


        DefaultComboBoxModel<RangeVEnum> model = new DefaultComboBoxModel<>(rangeVEnums);
        fVmRangeJComboBox.setModel(model);
        return fVmRangeJComboBox;
    }



    /**
     * Sets the address spinner's bounds for one row to the same limits that checkFieldContents
     * applies: minimum = range minimum, maximum = range maximum - type length + 1. Example with a
     * range maximum of 100 and "Word": 100 - 2 = 98, plus 1 gives 99. An empty range uses V, and
     * an empty type leaves the maximum at range maximum + 1.
     */
    private void changeLengthSpinner(int row) {
        // The cast holds because the Address column's editor was set to a SpinnerCellEditor in
        // getBlockMappingPanel.
        SpinnerCellEditor spinnerCellEditor =  (SpinnerCellEditor) fTable.getCellEditor(row, getAddressColumnIndex());
        EditableNumericSpinner spinner = spinnerCellEditor.getComponent();
        Optional<Object> vmRange = Optional.ofNullable(fTable.getValueAt(row, getVMRangeColumnIndex()));

        Optional<Object> vmParameterType = Optional.ofNullable(fTable.getValueAt(row, getVMParameterTypeColumnIndex()));

        int maxSize = RangeVEnum.V.getMaxSize();
        if (vmRange.isEmpty()) {
            spinner.setMin(RangeVEnum.V.getMinSize());
            if(!vmParameterType.isEmpty()) {
                maxSize = RangeVEnum.V.getMaxSize() - getDataTypeLength(vmParameterType.get().toString());
            }
            spinner.setMax(maxSize  + 1);
        } else {
            RangeVEnum vmTypeEnum = (RangeVEnum)vmRange.get();
            spinner.setMin(vmTypeEnum.getMinSize());
            maxSize = vmTypeEnum.getMaxSize();
            if(!vmParameterType.isEmpty()) {
                maxSize = vmTypeEnum.getMaxSize() - getDataTypeLength(vmParameterType.get().toString());
            }
            spinner.setMax(maxSize  + 1);
        }
    }

    /**
     * Largest address of the row's range, or of V when the Range cell is empty.
     */
    private int getMaxVMSize(int row){
        Optional<Object> vmRange = Optional.ofNullable(fTable.getValueAt(row, getVMRangeColumnIndex()));
        if (vmRange.isEmpty()) {
            return RangeVEnum.V.getMaxSize();
        } else {
            RangeVEnum vmTypeEnum = (RangeVEnum)vmRange.get();
            return vmTypeEnum.getMaxSize();
        }
    }

    /**
     * Smallest address of the row's range, or of V when the Range cell is empty.
     */
    private int getMinVMSize(int row){
        Optional<Object> vmRange = Optional.ofNullable(fTable.getValueAt(row, getVMRangeColumnIndex()));
        if (vmRange.isEmpty()) {
            return RangeVEnum.V.getMinSize();
        } else {
            RangeVEnum vmTypeEnum = (RangeVEnum)vmRange.get();
            return vmTypeEnum.getMinSize();
        }
    }

    /**
     * Maps a stored range id back to its enum constant; an id that no constant has gives V, so a
     * loaded row never has an empty Range cell.
     */
    private RangeVEnum getVMRangeExist(int rangeID) {
        Optional<RangeVEnum> existRangeVEnum = Stream.of(RangeVEnum.values()).filter((k) -> k.getRangeID() == rangeID).findAny();
        return existRangeVEnum.orElse(RangeVEnum.V);
    }


}
