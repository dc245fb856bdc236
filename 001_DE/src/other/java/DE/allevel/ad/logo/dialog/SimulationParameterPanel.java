/*
 * Edits the simulation settings of input blocks in a six-column table: block, switch mode, current
 * value, auto-range flag, minimum and maximum. The constructor keeps only blocks that have a
 * simulation parameter and sizes the table model to that count. loadFieldContents copies each
 * parameter into one row, the renderers and editors show and change the cells, and
 * storeFieldContents writes the rows back to the same parameters in the same order and marks the
 * drawing modified. The table model decides per row which cells are editable from the switch mode
 * and the auto-range flag, and keeps the current-value, Min and Max entries of a row in step with
 * the row's limits. Switch-mode captions come from a dictionary that setLabels fills, so captions
 * stay untranslated until setLabels has run.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.NumberCellEditor;
import DE.allevel.ad.logo.model.AbstractInputSimulationParameter;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Rows pair one-to-one, by position, with fInputBlocks; the parameter object stored in column 0 is
 * what the type editor and the name renderer read back from the model.
 */
public class SimulationParameterPanel extends DataInputPanel {

    /**
     * Drawing that storeFieldContents flags as modified after writing the values back.
     */
    private LogoDrawing fLogoDrawing;

    private static final int NAME_COLUMN = 0;
    private static final int TYPE_COLUMN = 1;
    /**
     * Indices match the header array in initComponents (Name 0, Typ 1, Aktual 2, Auto range 3, Min
     * 4, Max 5), so the auto-range index lies after the current-value index even though it is
     * declared first.
     */
    private static final int AUTO_RANGE_COLUMN = 3;
    private static final int CURRENT_VALUE_COLUMN = 2;
    private static final int MIN_VALUE_COLUMN = 4;
    private static final int MAX_VALUE_COLUMN = 5;
    protected DefaultTableModel fSimulationParameterTableModel;
    protected JTable fSimulationParameterTable;
    protected JLabel fDescriptionLabel;
    /**
     * Maps Integer switch modes 0, 1, 2, 4 and 8 to display captions; it is empty until setLabels
     * runs.
     */
    protected Hashtable fSwitchTypeNameDictionary;

    /**
     * Blocks whose parameter was non-null at construction; row n of the model belongs to element
     * n.
     */
    private List fInputBlocks;

    public SimulationParameterPanel(List inputBlocks, LogoDrawing logoDrawing) {
        fLogoDrawing = logoDrawing;
        fInputBlocks = new ArrayList(inputBlocks.size());
        Iterator i = inputBlocks.iterator();
        while(i.hasNext()) {
            InputBlock inputBlock = (InputBlock) i.next();
            // Filtering here keeps the row count equal to the number of parameters, so
            // storeFieldContents can read every row without meeting an empty one.
            if(inputBlock.getSimulationParameter() != null)
                fInputBlocks.add(inputBlock);
        }
        // Created before initComponents because the renderers installed there look captions up
        // through getSwitchModeText.
        fSwitchTypeNameDictionary = new Hashtable(20);

        initComponents();
    }

    /**
     * Looks the mode up as an Integer key: mode 4 yields the Analogue caption once setLabels has
     * run, while mode 3, or any mode before setLabels, yields "3: no translation.".
     */
    public String getSwitchModeText(int mode) {
        Object value = fSwitchTypeNameDictionary.get(new Integer(mode));
        if (value != null) {
            return (String) value;
        }
        else {
            return mode + ": no translation.";
        }
    }

    public String getTitle() {
        return Language.getString("dialog.switch.title", "Function of the input switches");
    }


    private void initComponents() {

        this.setLayout(new BorderLayout());

        fDescriptionLabel = new JLabel("description");
        this.add(fDescriptionLabel, BorderLayout.NORTH);

        // The header texts are placeholders that setLabels replaces; their order fixes the column
        // index constants.
        Object[] columnNames =  { "Name", "Typ", "Aktual", "Auto range", "Min", "Max" };
        // The row count is fixed at the number of kept blocks and every cell starts null;
        // isCellEditable and the renderers cast the type, auto-range and checkbox cells, so
        // loadFieldContents has to fill the rows before the table is painted or edited.
        fSimulationParameterTableModel = new SimulationParameterTableModel(this, columnNames, fInputBlocks.size());
        fSimulationParameterTable = new JTable(fSimulationParameterTableModel);
        fSimulationParameterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.add(new JScrollPane(fSimulationParameterTable));

        fSimulationParameterTable.getColumnModel().getColumn(NAME_COLUMN).setCellRenderer(new BlockNameCellRenderer(this));
        fSimulationParameterTable.getColumnModel().getColumn(TYPE_COLUMN).setCellRenderer(new SwitchTypeTableCellRenderer(this));

        TableColumn typeColumn;
        // One combo box serves every edit of the type column; SwitchTypeTableCellEditor replaces
        // its model for each row being edited.
        JComboBox comboBox = new JComboBox();
        // Lets the drop-down list show captions instead of the raw Integer modes.
        comboBox.setRenderer(new SwitchTypeListCellRenderer(this));
        typeColumn = fSimulationParameterTable.getColumnModel().getColumn(TYPE_COLUMN);
        typeColumn.setCellEditor(new SwitchTypeTableCellEditor(this, comboBox));

        TableColumn currentColumn = fSimulationParameterTable.getColumnModel().getColumn(CURRENT_VALUE_COLUMN);
        // Each numeric column gets its own spinner editor, so an edit in one column does not share
        // editor state with another.
        currentColumn.setCellEditor(new NumberCellEditor(new DoubleNumericSpinner()));
        currentColumn.setCellRenderer(new DoubleValueCellRenderer(this));

        TableColumn minColumn = fSimulationParameterTable.getColumnModel().getColumn(MIN_VALUE_COLUMN);
        minColumn.setCellEditor(new NumberCellEditor(new DoubleNumericSpinner()));
        minColumn.setCellRenderer(new DoubleValueCellRenderer(this));

        TableColumn maxColumn = fSimulationParameterTable.getColumnModel().getColumn(MAX_VALUE_COLUMN);
        maxColumn.setCellEditor(new NumberCellEditor(new DoubleNumericSpinner()));
        maxColumn.setCellRenderer(new DoubleValueCellRenderer(this));

        TableColumn autoRangeColumn = fSimulationParameterTable.getColumnModel().getColumn(AUTO_RANGE_COLUMN);
        JCheckBox checkBox = new JCheckBox();
        // Matches the table background so the editing checkbox does not stand out from the cells
        // around it.
        checkBox.setBackground(fSimulationParameterTable.getBackground());
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        autoRangeColumn.setCellEditor(new DefaultCellEditor(checkBox));
        autoRangeColumn.setCellRenderer(new CheckboxTableCellRenderer());
    }

    /**
     * Fills row n from block n. The current-value cell is set before Min and Max because the
     * model's setValueAt pushes a new limit into the current-value cell without a null check;
     * setting Min leaves the still-empty Max cell alone, and setting Max then passes its limit to
     * both the current-value and Min cells.
     */
    public void loadFieldContents() {
        int row = 0;
        Iterator i = fInputBlocks.iterator();
        AbstractInputSimulationParameter simulationParameter = null;
        while(i.hasNext()) {
            simulationParameter = (AbstractInputSimulationParameter) ((InputBlock) i.next()).getSimulationParameter();
            if (simulationParameter != null) {
                // Stores the parameter object itself, not a name string; the name renderer and the
                // type editor cast it back.
                fSimulationParameterTableModel.setValueAt(simulationParameter, row, NAME_COLUMN);
                fSimulationParameterTableModel.setValueAt(new Integer(simulationParameter.getSwitchMode()), row, TYPE_COLUMN);
                // storeFieldContents later reads getCurrentValue from the objects placed in these
                // three columns.
                fSimulationParameterTableModel.setValueAt(simulationParameter.getExternAnalogValueProperties(), row, CURRENT_VALUE_COLUMN);
                fSimulationParameterTableModel.setValueAt(simulationParameter.getMinValueProperties(), row, MIN_VALUE_COLUMN);
                fSimulationParameterTableModel.setValueAt(simulationParameter.getMaxValueProperties(), row, MAX_VALUE_COLUMN);
                fSimulationParameterTableModel.setValueAt(new Boolean(simulationParameter.isAutoMeasurementRange()), row, AUTO_RANGE_COLUMN);
                row++;
            }
        }
    }

    /**
     * Translates the title, every column header and the switch-mode captions, each from a language
     * key with an English fallback; a repeated call overwrites the same dictionary keys.
     */
    public void setLabels() {
        fDescriptionLabel.setText(Language.getString("dialog.switch.title", "Function of the input switches"));
        TableColumnModel columnModel = fSimulationParameterTable.getColumnModel();
        columnModel.getColumn(NAME_COLUMN).setHeaderValue(  Language.getString("dialog.switch.name", "Name"));
        columnModel.getColumn(TYPE_COLUMN).setHeaderValue(  Language.getString("dialog.switch.type", "Type"));
        columnModel.getColumn(CURRENT_VALUE_COLUMN).setHeaderValue( Language.getString("dialog.switch.currentValue", "Current value"));
        columnModel.getColumn(AUTO_RANGE_COLUMN).setHeaderValue(  Language.getString("dialog.switch.autoRange", "Auto range"));
        columnModel.getColumn(MIN_VALUE_COLUMN).setHeaderValue(  Language.getString("dialog.switch.minValue", "Min"));
        columnModel.getColumn(MAX_VALUE_COLUMN).setHeaderValue(  Language.getString("dialog.switch.maxValue", "Max"));
        // Modes 0, 1 and 8 are also the ones for which the table model locks the value, auto-range
        // and range columns.
        fSwitchTypeNameDictionary.put(new Integer(0),
                                          Language.getString("dialog.switch.switch", "Switch"));
        fSwitchTypeNameDictionary.put(new Integer(1),
                                          Language.getString("dialog.switch.key.opened", "Momentary (normally opened)"));
        fSwitchTypeNameDictionary.put(new Integer(8),
                                          Language.getString("dialog.switch.key.closed", "Momentary (normally closed)"));
        fSwitchTypeNameDictionary.put(new Integer(2),
                                          Language.getString("dialog.switch.frequency", "Frequency"));
        fSwitchTypeNameDictionary.put(new Integer(4),
                                          Language.getString("dialog.switch.analog", "Analogue"));
    }

    /**
     * Ends an active cell edit first, so a value still held by the editor reaches the model before
     * the rows are read.
     */
    public void storeFieldContents() {
        if (fSimulationParameterTable.isEditing()) {
            TableCellEditor editor = fSimulationParameterTable.getCellEditor();
            if (editor != null) {
                // stopCellEditing returns false when the editor refuses its current value, and the
                // edit then stays open.
                boolean result = editor.stopCellEditing();
                if (result)
                    editor.cancelCellEditing();
            }
        }

        // Walks the blocks in the same order as loadFieldContents, so the row index matches; no
        // null check is made because the constructor dropped blocks without a parameter.
        int row = 0;
        Iterator i = fInputBlocks.iterator();
        AbstractInputSimulationParameter simulationParameter = null;
        while(i.hasNext()) {
            simulationParameter = (AbstractInputSimulationParameter) ((InputBlock) i.next()).getSimulationParameter();

            // Each cast assumes the cell classes that loadFieldContents and the editors place
            // there: Integer, DoubleValueProperties and Boolean.
            simulationParameter.setSwitchMode(((Integer)fSimulationParameterTableModel.getValueAt(row, TYPE_COLUMN)).intValue());
            simulationParameter.setExternAnalogValue(((DoubleValueProperties)fSimulationParameterTableModel.getValueAt(row, CURRENT_VALUE_COLUMN)).getCurrentValue());
            simulationParameter.setMinValue(((DoubleValueProperties)fSimulationParameterTableModel.getValueAt(row, MIN_VALUE_COLUMN)).getCurrentValue());
            simulationParameter.setMaxValue(((DoubleValueProperties)fSimulationParameterTableModel.getValueAt(row, MAX_VALUE_COLUMN)).getCurrentValue());
            simulationParameter.setAutoMeasurementRange(((Boolean)fSimulationParameterTableModel.getValueAt(row, AUTO_RANGE_COLUMN)).booleanValue());
            row++;
        }

        // Marks the drawing modified unconditionally, even when no cell changed.
        fLogoDrawing.setModified(true);
    }

    /**
     * Boolean class object, looked up once by getColumnClass and cached here.
     */
    static Class booleanClass;
    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so callers
     * need no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Shows the Integer mode of a type cell as its caption, styled like the other cell renderers.
     */
    private static class SwitchTypeTableCellRenderer extends DefaultTableCellRenderer {
        private final SimulationParameterPanel panel;

        private SwitchTypeTableCellRenderer(SimulationParameterPanel panel) {
            this.panel = panel;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Passing false for hasFocus keeps super from drawing its own focus border; focus
            // styling is applied below instead.
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

            // An empty cell keeps the blank text that super set for a null value.
            if (value != null) {
                setText(panel.getSwitchModeText(((Integer)value).intValue()));
                if (hasFocus) {
                    setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                    // Focus colours are used only when the cell can be edited, so a locked cell
                    // still looks locked when focused.
                    if (table.isCellEditable(row, column)) {
                        setForeground(UIManager.getColor("Table.focusCellForeground"));
                        setBackground(UIManager.getColor("Table.focusCellBackground"));
                    }
                } else {
                    setBorder(null);
                }
            }
            return this;
        }
    }

    /**
     * Renders the combo-box entries of the type editor as captions; each entry is expected to be
     * an Integer mode.
     */
    public static class SwitchTypeListCellRenderer extends DefaultListCellRenderer {

        private final SimulationParameterPanel panel;

        public SwitchTypeListCellRenderer(SimulationParameterPanel panel) {
            this.panel = panel;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Replaces the text super derived from the Integer with the caption from the panel's
            // dictionary.
            setText(panel.getSwitchModeText(((Integer)value).intValue()));
            return this;
        }
    }

    /**
     * Wraps the shared combo box in a NumberCellEditor and narrows its choices to the modes of the
     * row being edited.
     */
    private static class SwitchTypeTableCellEditor extends NumberCellEditor {
        private final SimulationParameterPanel panel;

        public SwitchTypeTableCellEditor(SimulationParameterPanel panel, JComboBox comboBox) {
            super(comboBox);
            this.panel = panel;
        }


        /**
         * Rebuilds the combo-box model each time editing starts, because rows may support
         * different switch modes.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            
            if(comp instanceof JComboBox) {
                // offer only the switch modes the block of this row supports
                AbstractInputSimulationParameter simParam = (AbstractInputSimulationParameter) panel.fSimulationParameterTableModel.getValueAt(row, NAME_COLUMN);
                // Boxes each mode as an Integer so choices equal the Integer values in the type
                // cells; for example modes {0, 2, 4} become Integer 0, 2 and 4, shown as Switch,
                // Frequency and Analogue.
                int[] switchModesInt = simParam.getAvailableSwitchModes();
                Object[] switchModesObj = new Object[switchModesInt.length];
                for (int i=0; i<switchModesInt.length; i++) {
                    switchModesObj[i] = new Integer(switchModesInt[i]);
                }
                ((JComboBox)comp).setModel(new DefaultComboBoxModel(switchModesObj));
                return comp;
            }
            return comp;
        }
    }

    /**
     * Shows the block number string of a SimulationParameter value, centred on a light grey
     * background.
     */
    private static class NameCellRenderer extends DefaultTableCellRenderer {
        private final SimulationParameterPanel panel;

        private NameCellRenderer(SimulationParameterPanel panel) {
            this.panel = panel;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Set before super because DefaultTableCellRenderer.setBackground records the colour
            // as the unselected background, which super then applies to unselected rows; selected
            // rows still get the selection colour.
            setBackground(Color.lightGray);

            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

            setText(((SimulationParameter)value).getBlock().getNumberString());

            setHorizontalAlignment(SwingConstants.CENTER);

            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    setForeground(UIManager.getColor("Table.focusCellForeground"));
                    setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else {
                setBorder(null);
            }
            
            return this;
        }
    }

    /**
     * Renderer of the name column: block number string and block icon, left-aligned on light grey.
     */
    private static class BlockNameCellRenderer extends DefaultTableCellRenderer {

        private final SimulationParameterPanel panel;

        private BlockNameCellRenderer(SimulationParameterPanel panel) {
            this.panel = panel;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Set before super so it becomes the unselected background, as in NameCellRenderer.
            setBackground(Color.lightGray);
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            setHorizontalAlignment(SwingConstants.LEFT);

            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    setForeground(UIManager.getColor("Table.focusCellForeground"));
                    setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else {
                setBorder(null);
            }
            // The instanceof check lets an empty cell render blank instead of failing on a cast.
            if (value instanceof SimulationParameter) {
                setText(((SimulationParameter)value).getBlock().getNumberString());

                // The icon is looked up by the block's icon name through Global.getIcon.
                setIcon(Global.getIcon(((SimulationParameter)value).getBlock().getIconName()));
            }
            return this;
        }
    }

    /**
     * Renderer of the current-value, Min and Max columns: right-aligned numbers, greyed out when
     * the model locks the cell.
     */
    private static class DoubleValueCellRenderer extends DefaultTableCellRenderer {
        private final SimulationParameterPanel panel;

        private DoubleValueCellRenderer(SimulationParameterPanel panel) {
            this.panel = panel;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            // Uses the model's isCellEditable, so a row in mode 0, 1 or 8, or a range cell under
            // auto range, is drawn disabled.
            this.setEnabled(table.getModel().isCellEditable(row, column));

            setHorizontalAlignment(SwingConstants.RIGHT);

            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    setForeground(UIManager.getColor("Table.focusCellForeground"));
                    setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else {
                setBorder(null);
            }

            setFont(table.getFont());
            if (value instanceof DoubleValueProperties) {
                DoubleValueProperties dvp = (DoubleValueProperties) value;
                // correctValue runs on the object held in the model, not on a copy, each time the
                // cell is painted, before the value is formatted.
                dvp.correctValue();
                // Formats with the default locale's number format, which keeps at most three
                // fraction digits: 1234.5678 shows as 1,234.568 in a US locale and as 1.234,568 in
                // a German one.
                this.setText(DecimalFormat.getNumberInstance().format(dvp.getCurrentValue()));
            }
            // Plain Double cell values are formatted the same way.
            if (value instanceof Double) {
                double doubleValue = (Double) value;
                this.setText(DecimalFormat.getNumberInstance().format(doubleValue));
            }

            return this;
        }
    }

    /**
     * Table model that derives editability from each row's switch mode and auto-range flag and
     * spreads new Min and Max limits across the row.
     */
    private static class SimulationParameterTableModel extends DefaultTableModel {
        private final SimulationParameterPanel panel;

        public SimulationParameterTableModel(SimulationParameterPanel panel, Object[] columnNames, int rowCount) {
            super(columnNames, rowCount);
            this.panel = panel;
        }


        // switch modes 0, 1 and 8 have no analogue value, so value and range stay locked
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Type and auto-range are read before the column check, so both cells must be filled
            // for any query. Mode 4 with auto range on: value and checkbox editable, Min and Max
            // locked; mode 4 with auto range off: all but Name editable; mode 1: only the type
            // column editable.
            int type = ((Integer)getValueAt(rowIndex, TYPE_COLUMN)).intValue();
            boolean autoRange = ((Boolean)getValueAt(rowIndex, AUTO_RANGE_COLUMN)).booleanValue();
            // The name column is never editable.
            if (columnIndex == NAME_COLUMN) {
                return false;
            }
            else {
                if ((columnIndex == CURRENT_VALUE_COLUMN) || ((columnIndex == AUTO_RANGE_COLUMN))) {
                    if ((type == 0)  || (type == 1) || (type == 8))
                        return false;
                    else
                        return true;
                }
                else {
                    // Min and Max are also locked while auto range is on; the type column falls
                    // through to the final branch and is always editable.
                    if (((columnIndex == MIN_VALUE_COLUMN) || (columnIndex == MAX_VALUE_COLUMN))) {
                        if (autoRange ||
                            (type == 0) ||
                            (type == 1) ||
                            (type == 8)) {
                            return false;
                        }
                        else
                            return true;
                    }
                    else
                        return true;
                }
            }
        }

        /**
         * After storing the value, a new Min is passed on as setMin to the row's current-value and
         * Max cells, and a new Max as setMax to its current-value and Min cells; for example a Min
         * of 2.0 calls setMin(2.0) on both.
         */
        public void setValueAt(Object value, int row, int column) {
            // Stored first so later reads of this row already see the new value.
            super.setValueAt(value, row, column);

            if (column == MIN_VALUE_COLUMN) {
                double min = ((DoubleValueProperties) value).getCurrentValue();
                ((DoubleValueProperties)getValueAt(row, CURRENT_VALUE_COLUMN)).setMin(min);
                DoubleValueProperties dvp = ((DoubleValueProperties)getValueAt(row, MAX_VALUE_COLUMN));
                if (dvp != null)
                    dvp.setMin(min);
            }
            if (column == MAX_VALUE_COLUMN) {
                double max = ((DoubleValueProperties) value).getCurrentValue();
                ((DoubleValueProperties)getValueAt(row, CURRENT_VALUE_COLUMN)).setMax(max);
                DoubleValueProperties dvp = ((DoubleValueProperties)getValueAt(row, MIN_VALUE_COLUMN));
                if (dvp != null)
                    dvp.setMax(max);
            }

            // Repaints the whole panel so cells that depend on this one, such as the limits and
            // the enabled state, are redrawn.
            panel.repaint();
        }


        /**
         * Reports Boolean for the auto-range column and the default class for every other column.
         */
        public Class getColumnClass(int index) {
            if (index == AUTO_RANGE_COLUMN)
                return (booleanClass == null ? booleanClass = classForName("java.lang.Boolean") : booleanClass) ;
            else
                return super.getColumnClass(index);
        }

    }

    

    /**
     * Inner, not static, class so it can query the panel's table model for the enabled state.
     */
    private class CheckboxTableCellRenderer implements TableCellRenderer {
        /**
         * A single checkbox is reused for every cell; only its state and colours change per call.
         */
        JCheckBox checkBox = new JCheckBox();
        public CheckboxTableCellRenderer() {
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Comparing with equals avoids unboxing, but the cell value must not be null.
            checkBox.setSelected(value.equals(Boolean.TRUE));
            // The checkbox is drawn disabled when the row's switch mode locks the auto-range
            // column.
            checkBox.setEnabled(fSimulationParameterTableModel.isCellEditable(row, column));
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
            
            // Opaque so the selection or table background set below is actually painted.
            checkBox.setOpaque(true);
            
            if (isSelected) {
                checkBox.setForeground(table.getSelectionForeground());
                checkBox.setBackground(table.getSelectionBackground());
            } else {
                checkBox.setForeground(table.getForeground());
                checkBox.setBackground(table.getBackground());
            }
            SimulationParameterPanel.this.setFont(table.getFont());
            // A new panel is built on every call to carry the border around the shared checkbox.
            final JPanel borderPanel =new JPanel(new BorderLayout());
            borderPanel.add(checkBox);
            borderPanel.setBorder(new LineBorder(Color.green, 2));
            // With focus the panel takes the table's focus border, and focus colours apply only to
            // editable cells.
            if (hasFocus) {
                borderPanel.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    checkBox.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    checkBox.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
                checkBox.requestFocus();
            } else {
                borderPanel.setBorder(null);
            }
            return borderPanel;
        }
    }
}
