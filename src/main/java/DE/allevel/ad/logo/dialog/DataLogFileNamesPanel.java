/*
 * Shows up to fifty data log file names in a three-column table (running number, tick box, name)
 * inside a scroll pane, so the user can tick the files they want. setModel appends rows, and
 * getSelectedFileName collects the names of ticked rows. A custom header renderer draws one shared
 * check box in the tick-box column header. Clicking that header sets every row to its toggled
 * state, and clicking a cell in that column re-checks whether all rows are ticked and updates the
 * header box. Both mouse handlers defer their work with invokeLater and repaint the header,
 * because the renderer draws from the shared check box's state.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Panel for displaying the data log file names
 *
 */
class DataLogFileNamesPanel extends DataInputPanel {

    /**
     * content panel.
     */
    protected JPanel contentPanel;

    /**
     * table.
     */
    protected RasterJTable fTable;

    /**
     * table panel.
     */
    protected JScrollPane fTablePanel;

    /**
     * default max entries.
     */
    public final int MAX_TABLE_LINE = 50;
    
    /**
     * The column indices match the order of fColumnName: the running number, then the tick box,
     * then the file name.
     */
    private static final int COLUMN_ID_INDEX = 0;
    
    private static final int COLUMN_CHECKBOX_INDEX = 1;
    
    private static final int COLUMN_FILE_NAME_INDEX = 2;

    /**
     * the unique serial version ID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * column names.
     */
    private static String[] fColumnName = new String[] { "ID", "", // check box
            Language.getString("dialog.logoSetting.online.uploadDataLogSettings.columns.fileName", "File Name") // file name
    };

    /**
     * constructor.
     */
    DataLogFileNamesPanel() {
        initComponent();
    }

    /**
     * Build the component.
     *
     */
    private void initComponent() {

        // The model starts with no rows; setModel adds them.
        DefaultTableModel model = new DefaultTableModel(fColumnName, 0);

        // render the content.
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        // Used for Object columns, meaning the number and name columns; the tick-box column
        // reports Boolean, so JTable draws and edits it as a check box instead.
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);

        // create table instance
        fTable = new RasterJTable(model) {
            // set the column editable.
            @Override
            public boolean isCellEditable(int row, int column) {
                // Only the tick-box column can be edited; the number and file name are read-only.
                return column == COLUMN_CHECKBOX_INDEX ? true : false;
            }

            @Override
            public Class<?> getColumnClass(int column) {

                // The literal 1 is the same column as COLUMN_CHECKBOX_INDEX.
                if (column == 1) {
                    return Boolean.class;
                }
                return Object.class;
            }
        };
        
        // set the table default render.
        fTable.setDefaultRenderer(Object.class, centerRenderer);

        // set the customized header render.
        fTable.getTableHeader().setDefaultRenderer(new DataLogTableCellRenderer(fTable));

        // settings the single selection,
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // set the column size, so the table may show the correct value.
        fTable.getColumnModel().getColumn(0).setPreferredWidth(RasterConstants.RASTER_SIZE * 2);
        fTable.getColumnModel().getColumn(1).setPreferredWidth(RasterConstants.RASTER_SIZE * 2);
        // Preferred widths in raster units are 2, 2 and 23 for the three columns.
        fTable.getColumnModel().getColumn(2).setPreferredWidth(RasterConstants.RASTER_SIZE * 23);

        // set the table list.
        fTablePanel = new JScrollPane();
        // set the preferred with/height.
        fTablePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 26,
                RasterConstants.RASTER_SIZE * 15));

        // add into the panel with grid bag constraint.
        this.setLayout(new GridBagLayout());

        // construct the constraint information.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx = 0;
        // The single grid cell fills both directions with weight 1, so the scroll pane takes all
        // extra space in the panel.
        gbc.gridy = 0;

        // add header and table view.
        fTablePanel.setViewportView(fTable);
        this.add(fTablePanel, gbc);
    }

    /**
     * set the model for the table.
     */
    public void setModel(List<String> rows) {
        // Rows are appended and existing ones are kept, and numbering restarts at 1 on each call.
        // For example, two calls with three names each give six rows numbered 1, 2, 3, 1, 2, 3.
        DefaultTableModel model = (DefaultTableModel) fTable.getModel();
        AtomicInteger index = new AtomicInteger(1);
        // At most MAX_TABLE_LINE names are taken per call: a list of 60 adds rows 1 to 50 and
        // drops the last 10.
        rows.stream().limit(MAX_TABLE_LINE).forEach(fileName -> {
            // Each new row starts unticked.
            model.addRow(new Object[] { index.getAndIncrement(), false, fileName });
        });
    }

    /**
     * Get the file name was selected.
     */
    public List<String> getSelectedFileName() {

        List<String> fileNames = new ArrayList<>();
        for (int i = 0; i < fTable.getRowCount(); i++) {
            // The cell is read through its string form, so a null cell reads "null" and counts as
            // not ticked.
            boolean isSelected = Boolean.parseBoolean(fTable.getValueAt(i, COLUMN_CHECKBOX_INDEX) + "");
            if (isSelected) {
                fileNames.add(fTable.getValueAt(i, COLUMN_FILE_NAME_INDEX) + "");
            }
        }
        return fileNames;
    }

    /**
     * Get the <code>JTable</code> instance.
     *
     * @return the table
     */
    public JTable getTable() {
        return this.fTable;
    }

    public static DataLogFileNamesPanel create(Supplier<DataLogFileNamesPanel> supplier) {
        // Returns whatever instance the supplier builds, with no further setup.
        return supplier.get();
    }

    /**
     * Data Log customized table header cell renderer.
     *
     */
    private class DataLogTableCellRenderer implements TableCellRenderer {

        /**
         * table header.
         */
        private JTableHeader tableHeader;

        /**
         * check box.
         */
        private JCheckBox jCheckBox;

        /**
         * constructor.
         * @param jtable the table whose header is rendered
         */
        DataLogTableCellRenderer(JTable jtable) {
            // jCheckBox is one instance shared by the header and both listeners, and its selected
            // state is the "all ticked" flag that the header draws.
            this.tableHeader = jtable.getTableHeader();
            jCheckBox = new JCheckBox();
            tableHeader.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // The click count is at least 1 for every click, so every header click is
                    // handled.
                    if (e.getClickCount() > 0) {
                        // Only clicks on the tick-box column header change anything; clicks on
                        // other headers are ignored.
                        int column = tableHeader.columnAtPoint(e.getPoint());
                        TableModel tableModel = jtable.getModel();
                        if (column == COLUMN_CHECKBOX_INDEX) {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    // The header box is toggled and its new value is written to
                                    // every row. For example, with an unticked header and rows
                                    // true, false, true, all three rows become true.
                                    boolean value = !jCheckBox.isSelected();
                                    jCheckBox.setSelected(value);
                                    for (int i = 0; i < jtable.getRowCount(); i++) {
                                        tableModel.setValueAt(value, i, column);
                                    }
                                    // The header must be repainted, because the renderer reads
                                    // jCheckBox only when it paints.
                                    tableHeader.repaint();
                                }
                            });
                        }
                    }
                }
            });

            jtable.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() > 0) {
                        int column = jtable.columnAtPoint(e.getPoint());
                        // if a cell in the check box column was clicked.
                        if (column == COLUMN_CHECKBOX_INDEX) {
                            // Deferred until the current mouse event has been processed, and only
                            // for clicks in the tick-box column.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    // The scan stops at the first unticked row. With zero rows it
                                    // stays true, so the header shows ticked.
                                    boolean allChecked = true;
                                    TableModel tableModel = jtable.getModel();
                                    for (int i = 0; i < jtable.getRowCount(); i++) {
                                        boolean isChecked = Boolean
                                                .parseBoolean(tableModel.getValueAt(i, column) + "");
                                        if (!isChecked) {
                                            allChecked = false;
                                            break;
                                        }
                                    }
                                    jCheckBox.setSelected(allChecked);
                                    tableHeader.repaint();
                                }
                            });

                        }
                    }
                }
            });
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // A new panel is built on each call, but the check box in it is always the shared
            // instance.
            JPanel jPanel = new JPanel();
            // Header values are the column name strings from fColumnName, so the cast holds for
            // this table.
            String valueStr = (String) value;
            JLabel label = new JLabel(valueStr);
            JComponent component = column == COLUMN_CHECKBOX_INDEX ? jCheckBox : label;

            // set the center alignment .
            jCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
            label.setHorizontalAlignment(SwingConstants.CENTER);

            jPanel.setForeground(tableHeader.getForeground());
            jPanel.setBackground(tableHeader.getBackground());
            jCheckBox.setForeground(tableHeader.getForeground());
            jCheckBox.setBackground(tableHeader.getBackground());
            jPanel.setFont(tableHeader.getFont());

            // set the same border as default cell.
            jPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Color.WHITE));
            jPanel.setLayout(new BorderLayout());
            jPanel.add(component);
            return jPanel;
        }
    }

}
