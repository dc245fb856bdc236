/*
 * Builds a table editor for the simulation settings of input blocks: one row per block that has a
 * simulation parameter, with columns for switch type, current value, auto range and min/max
 * limits. loadFieldContents copies each parameter's switch mode, value properties and auto-range
 * flag into the table model. The inner model decides per row which cells are editable and keeps
 * the current value's limits in step with the min and max cells. Custom renderers and editors draw
 * each column, and the switch-type combo box is refilled per row with that parameter's available
 * modes. storeFieldContents writes the rows back to the parameters in the same order and marks the
 * drawing as modified.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.dialog.comp.NumberCellEditor;
import DE.allevel.ad.logo.model.AbstractInputSimulationParameter;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
 * Panel zum Bearbeiten der Simulationsparameter der Eingabebloecke.
 */
public class SimulationParameterPanel extends DataInputPanel {
    /**
     * Drawing whose modified flag is set after the table values are written back.
     */
    private LogoDrawing fLogoDrawing;

    //Spalten-Indizes
    private static final int NAME_COLUMN              = 0;
    /**
     * The indices follow the order of columnNames in initComponents: name, type, current value,
     * auto range, min, max.
     */
    private static final int TYPE_COLUMN              = 1;
    private static final int AUTO_RANGE_COLUMN        = 3;

    private static final int CURRENT_VALUE_COLUMN     = 2;
    private static final int MIN_VALUE_COLUMN         = 4;
    private static final int MAX_VALUE_COLUMN         = 5;

    /**
     * Table model created in initComponents; it has exactly one row per entry of fInputBlocks.
     */
    protected DefaultTableModel fSimulationParameterTableModel;
    protected RasterJTable fSimulationParameterTable;
    /**
     * Maps an Integer switch mode to its display text; it stays empty until setLabels fills it.
     */
    protected Hashtable fSwitchTypeNameDictionary;

    /**
     * Input blocks whose simulation parameter is not null, in table row order; row i belongs to
     * element i.
     */
    private List fInputBlocks;

    /**
     * Renderer fuer die Checkboxen der Auto-Bereich-Spalte
     */
    private class CheckboxTableCellRenderer implements TableCellRenderer {
        JCheckBox checkBox;

        public CheckboxTableCellRenderer(){
            checkBox = new JCheckBox();
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            // Comparing value to Boolean.TRUE means only a true Boolean shows as checked.
            checkBox.setSelected(value.equals(Boolean.TRUE));
            // The check box is greyed out exactly when the model forbids editing this cell, for
            // example when the row's switch type is 0, 1 or 8.
            checkBox.setEnabled(fSimulationParameterTableModel.isCellEditable(row, column));
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
            checkBox.setOpaque(true);

            if (isSelected) {
                checkBox.setForeground(table.getSelectionForeground());
                checkBox.setBackground(table.getSelectionBackground());

            } else {
                checkBox.setForeground(table.getForeground());
                checkBox.setBackground(table.getBackground());

            }
            setFont(table.getFont());
            JPanel borderPanel = new JPanel(new BorderLayout());
            borderPanel.add(checkBox);
            borderPanel.setBorder(new LineBorder(Color.green, 2));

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

    /**
     * Editor for the switch-type column that offers only the modes the row's parameter supports.
     */
    private class SwitchTypeTableCellEditor extends NumberCellEditor {
        public SwitchTypeTableCellEditor(JComboBox comboBox){
            super(comboBox);
        }

        /**
         * Hole die enthaltene SimulationsParameter und setze nur die CellEditoren
         * auf die verfuegbaren Schaltertypen
         */
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column) {
            Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            if (comp instanceof JComboBox) {
                // The name column holds the parameter object itself, not a string, so it can be
                // read back here.
                AbstractInputSimulationParameter simParam = (AbstractInputSimulationParameter)
                                                            fSimulationParameterTableModel.getValueAt(row, NAME_COLUMN);

                /**
                 * Konstruiere das ComboBoxModel, stelle fest welche Schaltertypen verfügbar sind.
                 * Dafür sprechen wir die SimulationParameter darauf an.
                 */
                int[] switchModesInt = simParam.getAvailableSwitchModes();
                Object[] switchModesObj = new Object[switchModesInt.length];
                for (int i = 0; i < switchModesInt.length; i++) {
                    // The modes are boxed as Integer because SwitchTypeListCellRenderer and
                    // SwitchTypeTableCellRenderer cast each value to Integer.
                    switchModesObj[i] = new Integer(switchModesInt[i]);
                }

                ((JComboBox)comp).setModel( new DefaultComboBoxModel(switchModesObj));
            }
            return comp;
        }
    }


    /**
     * Renderer fuer den Schaltertyp
     */
    private class SwitchTypeTableCellRenderer extends DefaultTableCellRenderer{
        /**
         * Shows the translated switch-type name instead of the raw mode number.
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            // hasFocus is passed as false so the superclass sets no focus border; this method
            // chooses the border itself below.
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            if (value != null) {
                // For example, a cell value of 4 shows the text stored for mode 4 by setLabels, or
                // "4: no translation." if setLabels has not run yet.
                this.setText(getSwitchModeText(((Integer)value).intValue()));

                if (hasFocus) {
                    setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                    if (table.isCellEditable(row, column)) {
                        setForeground( UIManager.getColor("Table.focusCellForeground") );
                        setBackground( UIManager.getColor("Table.focusCellBackground") );
                    }
                } else {
                    setBorder(null);
                }
            }
            return this;
        }
    }

    /**
     * Renders the entries in the combo box popup, which are the Integer modes set by
     * SwitchTypeTableCellEditor, as translated names.
     */
    public class SwitchTypeListCellRenderer extends DefaultListCellRenderer{
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setText(getSwitchModeText(((Integer)value).intValue()));
            return this;
        }
    }


    /**
     * Table model that applies the per-row editing rules and links the min, max and current-value
     * cells.
     */
    private class SimulationParameterTableModel extends DefaultTableModel{
        public SimulationParameterTableModel(Object[] columnNames, int rowCount) {
            super(columnNames, rowCount);
        }
        /**
         * The type and auto-range cells of the row must already hold an Integer and a Boolean,
         * because both are unboxed before the column is checked.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            int type = ((Integer)getValueAt(rowIndex, TYPE_COLUMN)).intValue();
            boolean autoRange = ((Boolean)getValueAt(rowIndex, AUTO_RANGE_COLUMN)).booleanValue();

            if (columnIndex == NAME_COLUMN) {
                // Spalte Name
                return false;
            }

            // Switch types 0, 1 and 8 (switch and the two momentary kinds, per setLabels) have no
            // editable current value or auto-range flag.
            if ((columnIndex == CURRENT_VALUE_COLUMN) || (columnIndex == AUTO_RANGE_COLUMN)) {
                if ((type == 0) ||
                    (type == 1) ||
                    (type == 8)) {
                    return false;
                }
            }

            // Min and max can be edited only when auto range is off and the type is not 0, 1 or 8.
            // For example, type 4 with auto range on: current value and auto range are editable,
            // but min and max are not.
            if ((columnIndex == MIN_VALUE_COLUMN) || (columnIndex == MAX_VALUE_COLUMN)) {
                if (autoRange) {
                    return false;
                }
                if ((type == 0) ||
                    (type == 1) ||
                    (type == 8)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Setzt Objekt value in Zelle [row, column]. Bei Aenderung von
         * MIN_VALUE_COLUMN bzw. MAX_VALUE_COLUMN werden die Grenzen des aktuellen
         * Werts (CURRENT_VALUE_COLUMN) und des jeweils anderen Grenzwerts angepasst.
         */
        public void setValueAt(Object value, int row, int column) {
            // The new value is stored first, so the code below reads the new limit from the cell's
            // own object.
            super.setValueAt(value, row, column);

            if (column == MIN_VALUE_COLUMN) {
                // Example: entering 2.5 as min sets a lower limit of 2.5 on both the current-value
                // properties and the max properties, so neither can drop below the new min.
                double min = ((DoubleValueProperties)value).getCurrentValue();
                ((DoubleValueProperties) getValueAt(row, CURRENT_VALUE_COLUMN)).setMin(min);
                DoubleValueProperties maxValueProperties = ((DoubleValueProperties) getValueAt(row, MAX_VALUE_COLUMN));
                // The max cell can still be empty while loadFieldContents fills the row, because
                // min is set before max.
                if (maxValueProperties != null) {
                    maxValueProperties.setMin(min);
                }
            }

            // Same as the min case in the other direction: a new max caps both the current value
            // and the min cell.
            if (column == MAX_VALUE_COLUMN) {
                double max = ((DoubleValueProperties)value).getCurrentValue();
                ((DoubleValueProperties) getValueAt(row, CURRENT_VALUE_COLUMN)).setMax(max);
                DoubleValueProperties minValueProperties =  ((DoubleValueProperties) getValueAt(row, MIN_VALUE_COLUMN));
                if (minValueProperties != null) {
                    minValueProperties.setMax(max);
                }
            }

            //repaint, da sich z.B. durch Auto-Bereich die Editierbarkeit anderer Zellen aendert.
            repaint();
        }

        public Class getColumnClass(int index) {
            // Only the auto-range column reports Boolean; every other column uses the
            // DefaultTableModel default.
            if (index == AUTO_RANGE_COLUMN) {
                return Boolean.class;
            }
            return super.getColumnClass(index);
        }
    }

    /**
     * Renderer fuer den Namen des Simulationsparameter
     */
    private class NameCellRenderer extends DefaultTableCellRenderer{
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            // DefaultTableCellRenderer.setBackground also stores the unselected background, so it
            // must run before the super call for light grey to be used on unselected rows.
            setBackground(Color.lightGray);
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            // The value must be a SimulationParameter; the cell shows its block's number string.
            this.setText(((SimulationParameter)value).getBlock().getNumberString());

            this.setHorizontalAlignment(SwingConstants.CENTER);
            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    setForeground( UIManager.getColor("Table.focusCellForeground") );
                    setBackground( UIManager.getColor("Table.focusCellBackground") );
                }
            } else {
                setBorder(null);
            }
            return this;
        }
    }
    /**
     * Renderer fuer den Namen des Simulationsparameter
     */
    private class BlockNameCellRenderer extends DefaultTableCellRenderer{
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            setBackground(Color.lightGray);
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

            this.setHorizontalAlignment(SwingConstants.LEFT);
            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    setForeground( UIManager.getColor("Table.focusCellForeground") );
                    setBackground( UIManager.getColor("Table.focusCellBackground") );
                }
            } else {
                setBorder(null);
            }
            // Text and icon are replaced only for a SimulationParameter; any other value keeps the
            // text the superclass set.
            if (value instanceof SimulationParameter) {
                this.setText(((SimulationParameter)value).getBlock().getNumberString());
                this.setIcon(ImageScaleUtil.getInstance()
                    .getScaleIcon(((SimulationParameter)value).getBlock().getIconName(),
                    ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TABLE));
            }
            return this;
        }
    }

    /**
     * Renderer für einen Double-Betragswert
     */
    private class DoubleValueCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            this.setEnabled(table.getModel().isCellEditable(row, column));
            this.setHorizontalAlignment(SwingConstants.RIGHT);

            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                if (table.isCellEditable(row, column)) {
                    setForeground( UIManager.getColor("Table.focusCellForeground") );
                    setBackground( UIManager.getColor("Table.focusCellBackground") );
                }
            } else {
                setBorder(null);
            }

            setFont(table.getFont());

            if (value instanceof DoubleValueProperties) {
                DoubleValueProperties dvp = (DoubleValueProperties)value;
                // correctValue is called on the properties before the value is formatted, so the
                // text shows the value after that call.
                dvp.correctValue();
                // Uses the default-locale number format, which keeps at most three fraction
                // digits; for example, 0.12345 shows as 0.123 and, in an English locale, 1234.5
                // shows as 1,234.5.
                setText(DecimalFormat.getNumberInstance().format(dvp.getCurrentValue()));
            }

            if (value instanceof Double) {
                double doubleValue = ((Double)value).doubleValue();
                setText(DecimalFormat.getNumberInstance().format(doubleValue));
            }

            return this;
        }
    }

    /**
     * Erzeugt ein neues SimulationParameter Panel mit den uebergebenen
     * Eingabeblöcken und dem zugehörigen LogoDrawing.
     * Es werden nur InputBlock berücksichtigt, bei welchen der
     * Simulationparameter != null ist.
     * @param inputBlocks
     */
    public SimulationParameterPanel(List inputBlocks, LogoDrawing logoDrawing) {
        // Blocks without a simulation parameter are dropped here, so loadFieldContents and
        // storeFieldContents can use the list index as the table row.
        fLogoDrawing = logoDrawing;
        fInputBlocks = new ArrayList(inputBlocks.size());
        Iterator i = inputBlocks.iterator();
        while (i.hasNext()) {
            InputBlock inputBlock = (InputBlock)i.next();
            if (inputBlock.getSimulationParameter() != null) {
                fInputBlocks.add(inputBlock);
            }
        }

        // The dictionary must exist before initComponents, and it is filled later by setLabels.
        fSwitchTypeNameDictionary = new Hashtable(20);
        initComponents();
    }

    /**
     * Liefert den uebersetzten Text des Schaltertyps oder einen Hinweis,
     * falls keine Uebersetzung vorhanden ist.
     */
    public String getSwitchModeText(int mode) {
        Object value = fSwitchTypeNameDictionary.get(new Integer(mode));
        if (value != null) {
            return (String)value;
        }
        return  mode + ": no translation.";
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
     */

    public String getTitle() {
        // Uses the same language key as the title panel in initComponents, with an English
        // default.
        return Language.getString("dialog.switch.title", "Function of the input switches");
    }


    /**
     * Initialisiert alle Components des Panels
     */
    private void initComponents() {
        this.setLayout(new BorderLayout());

        DefaultTitlePanel titlePanel = new DefaultTitlePanel(Language.getString("dialog.switch.title",
                "Function of the input switches"));

        /**
         * Parametertabelle
         */
        Object[] columnNames = {"Name", "Typ", "Aktual", "Auto range", "Min", "Max"};
        fSimulationParameterTableModel = new SimulationParameterTableModel(columnNames, fInputBlocks.size());
        fSimulationParameterTable = new RasterJTable (fSimulationParameterTableModel);
        // With single selection, only one row can be selected at a time.
        fSimulationParameterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        fSimulationParameterTable.getColumnModel().getColumn(NAME_COLUMN).setCellRenderer(new BlockNameCellRenderer());
        // Preferred widths in raster units are name 3, type 8, current 5, auto range 8, min 5 and
        // max 5, which add up to the 34 units of the scroll pane width below.
        fSimulationParameterTable.getColumnModel().getColumn(NAME_COLUMN).setPreferredWidth(RasterConstants.RASTER_SIZE * 3);

        fSimulationParameterTable.getColumnModel().getColumn(TYPE_COLUMN).setCellRenderer(new SwitchTypeTableCellRenderer());
        JComboBox comboBox = new JComboBox();
        comboBox.setRenderer(new SwitchTypeListCellRenderer());
        TableColumn typeColumn = fSimulationParameterTable.getColumnModel().getColumn(TYPE_COLUMN);
        typeColumn.setPreferredWidth(RasterConstants.RASTER_SIZE * 8);
        typeColumn.setCellEditor(new SwitchTypeTableCellEditor(comboBox));

        TableColumn currentColumn = fSimulationParameterTable.getColumnModel().getColumn(CURRENT_VALUE_COLUMN);
        // Current, min and max each get their own spinner editor instance.
        currentColumn.setCellEditor(new NumberCellEditor(new DoubleNumericSpinner()));
        currentColumn.setCellRenderer(new DoubleValueCellRenderer());
        currentColumn.setPreferredWidth(RasterConstants.RASTER_SIZE * 5);

        TableColumn minColumn = fSimulationParameterTable.getColumnModel().getColumn(MIN_VALUE_COLUMN);
        minColumn.setCellEditor(new NumberCellEditor(new DoubleNumericSpinner()));
        minColumn.setCellRenderer(new DoubleValueCellRenderer());
        minColumn.setPreferredWidth(RasterConstants.RASTER_SIZE * 5);

        TableColumn maxColumn = fSimulationParameterTable.getColumnModel().getColumn(MAX_VALUE_COLUMN);
        maxColumn.setCellEditor(new NumberCellEditor(new DoubleNumericSpinner()));
        maxColumn.setCellRenderer(new DoubleValueCellRenderer());
        maxColumn.setPreferredWidth(RasterConstants.RASTER_SIZE * 5);

        TableColumn autoRangeColumn = fSimulationParameterTable.getColumnModel().getColumn(AUTO_RANGE_COLUMN);

        JCheckBox checkBox = new JCheckBox();
        checkBox.setBackground(fSimulationParameterTable.getBackground());
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);

        // The auto-range flag is edited with a plain check box, while CheckboxTableCellRenderer
        // draws it.
        autoRangeColumn.setCellEditor(new DefaultCellEditor(checkBox));
        autoRangeColumn.setCellRenderer(new CheckboxTableCellRenderer());
        autoRangeColumn.setPreferredWidth(RasterConstants.RASTER_SIZE * 8);

        JScrollPane jScrollPane = new JScrollPane(fSimulationParameterTable);
        jScrollPane.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 34, RasterConstants.RASTER_SIZE * 10
        ));
        titlePanel.getContentPane().add(jScrollPane);

        JPanel contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        contentPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
        contentPane.add(titlePanel, BorderLayout.CENTER);
        this.add(contentPane);
    }

    /**
     * Laedt die Inhalte in die Felder
     */
    public void loadFieldContents() {
        Iterator i = fInputBlocks.iterator();
        AbstractInputSimulationParameter simulationParameter = null;
        int row = 0;
        while (i.hasNext()) {
            simulationParameter = (AbstractInputSimulationParameter)
                    ((InputBlock)i.next()).getSimulationParameter();
            // The constructor already filtered on this, so this check always passes for every kept
            // block and row stays equal to the list index.
            if (simulationParameter != null) {
                fSimulationParameterTableModel.setValueAt(simulationParameter, row, NAME_COLUMN);
                fSimulationParameterTableModel.setValueAt(
                        new Integer(simulationParameter.getSwitchMode()), row, TYPE_COLUMN);
                fSimulationParameterTableModel.setValueAt(
                        simulationParameter.getExternAnalogValueProperties(), row, CURRENT_VALUE_COLUMN);
                fSimulationParameterTableModel.setValueAt(
                        simulationParameter.getMinValueProperties(), row, MIN_VALUE_COLUMN);
                fSimulationParameterTableModel.setValueAt(
                        simulationParameter.getMaxValueProperties(), row, MAX_VALUE_COLUMN);
                fSimulationParameterTableModel.setValueAt(
                        new Boolean(simulationParameter.isAutoMeasurementRange()), row, AUTO_RANGE_COLUMN);
                row++;
            }
        }
    }

    /**
     * Setzt die Namen der Labels
     */
    public void setLabels() {
        TableColumnModel columnModel = fSimulationParameterTable.getColumnModel();
        columnModel.getColumn(NAME_COLUMN).setHeaderValue(Language.getString("dialog.switch.name", "Name"));
        columnModel.getColumn(TYPE_COLUMN).setHeaderValue(Language.getString("dialog.switch.type", "Type"));
        columnModel.getColumn(CURRENT_VALUE_COLUMN).setHeaderValue(Language.getString("dialog.switch.currentValue", "Current value"));
        columnModel.getColumn(AUTO_RANGE_COLUMN).setHeaderValue(Language.getString("dialog.switch.autoRange", "Auto range"));
        columnModel.getColumn(MIN_VALUE_COLUMN).setHeaderValue(Language.getString("dialog.switch.minValue", "Min"));
        columnModel.getColumn(MAX_VALUE_COLUMN).setHeaderValue(Language.getString("dialog.switch.maxValue", "Max"));
        // Mode keys are 0 switch, 1 momentary normally opened, 8 momentary normally closed, 2
        // frequency and 4 analogue; any other mode shows the fallback text.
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
     * Speichert die Werte vom Panel in die Simulationsparameter und markiert
     * das LogoDrawing als geaendert
     */
    public void storeFieldContents() {
        // An edit in progress is stopped first, so the value in the editor reaches the model
        // before the rows are read.
        if (fSimulationParameterTable.isEditing()) {
            TableCellEditor editor = fSimulationParameterTable.getCellEditor();
            if (editor != null && editor.stopCellEditing()) {
                editor.cancelCellEditing();
            }
        }

        Iterator i = fInputBlocks.iterator();
        AbstractInputSimulationParameter simulationParameter = null;
        int row = 0;
        while (i.hasNext()) {
            // Row and block match by position, as in loadFieldContents; each cell is unboxed or
            // cast, so every cell of every row must be filled.
            simulationParameter = (AbstractInputSimulationParameter) ((InputBlock)i.next()).getSimulationParameter();
            simulationParameter.setSwitchMode(((Integer)fSimulationParameterTableModel.getValueAt(row, TYPE_COLUMN)).intValue());
            simulationParameter.setExternAnalogValue(
                    ((DoubleValueProperties)fSimulationParameterTableModel.getValueAt(row, CURRENT_VALUE_COLUMN)).getCurrentValue());
            simulationParameter.setMinValue(
                    ((DoubleValueProperties)fSimulationParameterTableModel.getValueAt(row, MIN_VALUE_COLUMN)).getCurrentValue());
            simulationParameter.setMaxValue(
                    ((DoubleValueProperties)fSimulationParameterTableModel.getValueAt(row, MAX_VALUE_COLUMN)).getCurrentValue());
            simulationParameter.setAutoMeasurementRange(
                    ((Boolean)fSimulationParameterTableModel.getValueAt(row, AUTO_RANGE_COLUMN)).booleanValue()
            );
            row++;
        }
        // The drawing is marked modified on every call, even when no value changed.
        fLogoDrawing.setModified(true);
    }
}
