/*
 * Shows a drawing's change history in a sortable table where only the comment column can be
 * edited. loadFieldContents copies the history into working lists and wraps the table model in a
 * TableSorter; it must run before the key actions, checkChanged or storeFieldContents, because the
 * table model is null until then. The Delete key moves selected entries from the working history
 * list to the working deleted list. Ctrl+F switches between the normal view and a combined view
 * that also shows deleted entries with full company names. storeFieldContents writes both working
 * lists back to the DrawingProperties only after a change, and only while the normal view is
 * active.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.dialog.comp.TableSorter;
import DE.allevel.ad.logo.model.DrawingHistoryEntry;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Version;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class StatisticPanel extends DataInputPanel {

  /**
   * Holds a TableSorter over fHistoryTableModel once loaded, so its row indices are view rows, not
   * model rows.
   */
  private RasterJTable fHistoryTable;
  private DrawingHistoryTableModel fHistoryTableModel;
  /**
   * Working copy of the deleted entries. Rows removed through removeRow are appended here.
   */
  private ArrayList fDelHistoryClone;
  /**
   * Working copy of the history made of cloned entries, so comment edits do not touch the model's
   * entries until storeFieldContents.
   */
  private ArrayList fHistoryClone;
  /**
   * True while the combined view with deleted entries is active. It starts false, so the first
   * Ctrl+F shows the deleted entries.
   */
  private boolean fshowDeleted;
  private DrawingProperties fModel;

  /**
   * Creates the statistics panel for the given drawing properties.
   *
   */
  public StatisticPanel(DrawingProperties model) {
    fModel = model;
    initComponents();
  }

  private void initComponents() {
    setLayout(new BorderLayout(0, 0));

    fHistoryTable = new RasterJTable();

    JScrollPane scrollPane = new JScrollPane(fHistoryTable);
    scrollPane.setBorder(null);
    LogoSettingTitlePanel contentPane = new LogoSettingTitlePanel("dialog.properties.statisticTab.label", "Statistics", true);
    contentPane.getContentPane().add(scrollPane);
    add(contentPane, BorderLayout.CENTER);

    // Ctrl+F toggles two flags together: the abbreviation starts true and the deleted view starts
    // false. The normal view therefore shows company initials, and the combined view shows full
    // company names.
    registerKeyboardAction(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {
        fHistoryTableModel.setAbbreviateCompany(!fHistoryTableModel.isAbbreviateCompany());

        fshowDeleted = !fshowDeleted;
        if (fshowDeleted) {
          // A fresh combined list is built, so while deleted entries are shown, removals hit this
          // list and are carried over to fHistoryClone by removeRow.
          List list = new ArrayList(fHistoryClone.size() + fDelHistoryClone.size());
          list.addAll(fHistoryClone);
          list.addAll(fDelHistoryClone);
          fHistoryTableModel.setDrawingHistory(list);
        } else {
          fHistoryTableModel.setDrawingHistory(fHistoryClone);
        }

        // Listeners are notified because the model now points at a different list.
        fHistoryTableModel.fireTableDataChanged();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);

    registerKeyboardAction(new ActionListener() {

      public void actionPerformed(ActionEvent ae) {

        deleteSelectedLinesInHistory();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    fHistoryTable.setDragEnabled(true);
  }

  private void deleteSelectedLinesInHistory() {
    // Example: a selection of view rows 0 and 2 whose model rows are 5 and 1 becomes [5, 1], then
    // [1, 5] after sorting, so model row 5 is removed first and then row 1.
    int[] selectedRows = fHistoryTable.getSelectedRows();
    // The selection holds rows of the sorted view; removeRow takes rows of the history model.
    for (int i = 0; i < selectedRows.length; i++) {
      selectedRows[i] = ((TableSorter) fHistoryTable.getModel()).getRowInOriginalTable(selectedRows[i]);
    }
    Arrays.sort(selectedRows);
    // remove from the highest index down so earlier removals do not shift later ones
    for (int i = selectedRows.length - 1; i >= 0; --i) {
      fHistoryTableModel.removeRow(selectedRows[i]);

    }
    // One notification after all removals lets the sorter and the table rebuild against the
    // shortened list.
    fHistoryTableModel.fireTableDataChanged();
  }

  /**
   * @see DE.allevel.ad.logo.app.comp.DataInputPanel#loadFieldContents()
   */
  public void loadFieldContents() throws ProgramException {
    // A new model is built on each load, and the sorter below wraps it, so earlier edits and
    // deletions not yet stored are discarded.
    fHistoryTableModel = new DrawingHistoryTableModel();
    List history = fModel.getDrawingHistory();
    fHistoryClone = new ArrayList(history.size());
    for (Iterator historyIterator = history.iterator(); historyIterator.hasNext();) {
      DrawingHistoryEntry historyEntry = (DrawingHistoryEntry) historyIterator.next();
      fHistoryClone.add(historyEntry.clone());
    }
    fHistoryTableModel.setDrawingHistory(fHistoryClone);

    // init deleted statistic history
    List delHistory = fModel.getDeletedHistory();
    fDelHistoryClone = new ArrayList(delHistory.size());
    for (Iterator delHistoryIterator = delHistory.iterator(); delHistoryIterator.hasNext();) {
      DrawingHistoryEntry entry = (DrawingHistoryEntry) delHistoryIterator.next();
      // Deleted entries are added without cloning, unlike the history entries above.
      fDelHistoryClone.add(entry);
    }

    TableSorter sorter = new TableSorter(fHistoryTableModel);
    fHistoryTable.setModel(sorter);

    // The widths and the date renderer are applied after setModel, because setting a new model can
    // rebuild the table's columns.
    initFHistoryTableColumnWidth();
    sorter.addMouseListenerToHeaderInTable(fHistoryTable);
    fHistoryTable.getColumnModel().getColumn(1).setCellRenderer(new DateTableCellRenderer());
    ((DefaultTableCellRenderer) fHistoryTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
  }

  private void initFHistoryTableColumnWidth() {
    fHistoryTable.getColumnModel().getColumn(0).setPreferredWidth(2 * RasterConstants.RASTER_SIZE);
    fHistoryTable.getColumnModel().getColumn(1).setPreferredWidth(8 * RasterConstants.RASTER_SIZE);
    fHistoryTable.getColumnModel().getColumn(2).setPreferredWidth(4 * RasterConstants.RASTER_SIZE);
    fHistoryTable.getColumnModel().getColumn(3).setPreferredWidth(4 * RasterConstants.RASTER_SIZE);
    fHistoryTable.getColumnModel().getColumn(4).setPreferredWidth(4 * RasterConstants.RASTER_SIZE);

  }

  /**
   * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkChanged()
   */
  public boolean checkChanged() {
    // A running edit is stopped first, so a value typed into a comment cell reaches setValueAt and
    // sets the modified flag before it is read.
    if (fHistoryTable.isEditing()) {
      TableCellEditor editor = fHistoryTable.getCellEditor();
      if (editor != null) {
        if (editor.stopCellEditing()) {
          editor.cancelCellEditing();
        }
      }
    }
    return fHistoryTableModel.isModified();
  }

  /**
   * @see DE.allevel.ad.logo.app.comp.DataInputPanel#storeFieldContents()
   */
  public void storeFieldContents() {
    // While the combined view is shown, nothing is stored, even after changes.
    if (!fshowDeleted && fHistoryTableModel.isModified()) {
      fModel.setDrawingHistory(fHistoryClone);
      fModel.setDeletedHistory(fDelHistoryClone);
    }
  }

  /**
   * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
   */
  public String getTitle() {
    return Language.getStringNoTilde("dialog.logoSetting.offline.statistics", "Statistics");
  }

  /**
   * Returns the title, so places that show the panel through toString display the localized tab
   * name.
   */
  public String toString() {
    return getTitle();
  }

  /**
   * Renders column 1: the default renderer sets colours and focus first, then the text is replaced
   * by the date and time in medium style for the application locale.
   */
  private static class DateTableCellRenderer extends DefaultTableCellRenderer {

    private DateFormat fDateFormat;

    private DateTableCellRenderer() {
      fDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
          DateFormat.MEDIUM, Language.getLocale());
    }

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
     *      java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      String dateString = fDateFormat.format((Date) value);
      setText(dateString);
      return this;
    }
  }

  /**
   * Adapts a list of DrawingHistoryEntry objects to five columns: saved, date, user, software and
   * comment. fModified records any comment edit or row removal, which storeFieldContents relies
   * on.
   */
  private class DrawingHistoryTableModel extends AbstractTableModel {

    private List fDrawingHistory;
    private boolean fModified;
    private boolean fAbbreviateCompany = true;

    public DrawingHistoryTableModel() {
    }

    public DrawingHistoryTableModel(List history) {
      fDrawingHistory = history;
    }

    public int getColumnCount() {
      return 5;
    }

    /**
     * Column 0 reports Boolean, so JTable draws the saved flag as a check box; the other columns
     * use the superclass default.
     */
    public Class getColumnClass(int columnIndex) {
      if (columnIndex == 0) {
        return Boolean.class;
      } else {
        return super.getColumnClass(columnIndex);
      }
    }

    public int getRowCount() {
      return getDrawingHistory().size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      DrawingHistoryEntry drawingHistoryEntry = (DrawingHistoryEntry) getDrawingHistory().get(rowIndex);

      Object returnObject = null;

      switch (columnIndex) {
        case 0:
          returnObject = new Boolean(drawingHistoryEntry.isSaved());
          break;
        case 1:
          returnObject = drawingHistoryEntry.getChangeDate();
          break;
        case 2:
          returnObject = drawingHistoryEntry.getUser();
          break;
        case 3:
          // Entries without a software version show "unknown" and skip the company suffix.
          Version softwareVersion = drawingHistoryEntry.getSoftwareVersion();
          if (softwareVersion == null)
            return "unknown";
          String company = softwareVersion.getConfiguration().getCompany();
          String companyAbbreviation = company;
          // With abbreviation on, a company "Abc" adds only "A" after the version text; with
          // abbreviation off or an empty company, the full string is added.
          if (fAbbreviateCompany && company != null && company.length() >= 1) {
            companyAbbreviation = company.substring(0, 1);
          }
          returnObject = softwareVersion.toString() + companyAbbreviation;
          break;
        case 4:
          String changeComment = drawingHistoryEntry.getChangeComment();
          returnObject = (changeComment != null ? changeComment : "");
          break;
      }

      return returnObject;
    }

    /**
     * Creates an empty list on first use, so row counts and lookups work before setDrawingHistory
     * is called.
     */
    public List getDrawingHistory() {
      if (fDrawingHistory == null) {
        fDrawingHistory = new ArrayList(5);
      }
      return fDrawingHistory;
    }

    public void setDrawingHistory(List drawingHistory) {
      fDrawingHistory = drawingHistory;
    }

    public String getColumnName(int columnIndex) {
      String columnName = "unnamed";

      switch (columnIndex) {
        case 0:
          columnName = Language.getString("dialog.properties.statisticTab.saved", "Saved");
          break;
        case 1:
          columnName = Language.getString("dialog.properties.statisticTab.changeDate", "Date");
          break;
        case 2:
          columnName = Language.getString("dialog.properties.statisticTab.user", "User");
          break;
        case 3:
          columnName = Language.getString("dialog.properties.statisticTab.softwareVersion", "Software");
          break;
        case 4:
          columnName = Language.getString("dialog.properties.statisticTab.comment", "Comment");
          break;
      }

      return columnName;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // Only column 4, the comment, can be edited, which matches the only column setValueAt
      // writes.
      return columnIndex == 4;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      DrawingHistoryEntry drawingHistoryEntry = (DrawingHistoryEntry) getDrawingHistory().get(rowIndex);

      if (columnIndex == 4) {
        drawingHistoryEntry.setChangeComment((String) aValue);
      }

      // Any call marks the model as modified, even when the comment text did not change.
      fModified = true;
    }

    public boolean isAbbreviateCompany() {
      return fAbbreviateCompany;
    }

    public void setAbbreviateCompany(boolean abbreviateCompany) {
      fAbbreviateCompany = abbreviateCompany;
    }

    public boolean isModified() {
      return fModified;
    }

    public void removeRow(int index) {
      // Negative indices and the last row are ignored, so the final entry in the shown list is
      // never removed.
      if (index < 0 || index > (getRowCount() - 2))
        return;
      Object entry = fDrawingHistory.get(index);
      fDrawingHistory.remove(index);
      // In the normal view the entry has already left fHistoryClone. In the combined view it is
      // also removed from fHistoryClone and moved to the deleted list only if it was there. An
      // entry that was already deleted just leaves the combined list and stays in
      // fDelHistoryClone.
      if (fDrawingHistory == fHistoryClone || fHistoryClone.remove(entry)) {
        fDelHistoryClone.add(entry);
      }
      fModified = true;
    }
  }

  public void paint(Graphics g) {
    super.paint(g);

    // In debug mode a blue grid is drawn over the panel: vertical lines at x = 23, 47, 71 and so
    // on, and horizontal lines at y = 18, 37, 56 and so on.
    if (Global.debug) {
      Graphics2D g2d = (Graphics2D) g;

      g2d.setStroke(new BasicStroke(1));
      g2d.setColor(Color.BLUE);

      for (int i = 0; i < getWidth(); i++) {
        if ((i + 1) % 24 == 0)
          g2d.drawLine(i, 0, i, getHeight());
      }

      for (int i = 0; i < getHeight(); i++) {
        if ((i + 1) % 19 == 0)
          g2d.drawLine(0, i, getWidth(), i);
      }

    }
  }
}
