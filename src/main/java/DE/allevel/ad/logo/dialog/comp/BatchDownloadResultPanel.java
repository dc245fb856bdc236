/*
 * Shows batch download results in a read-only four-column table (name, IP address, diagram name,
 * download result) and lets the user export them to CSV. The table starts empty, and callers
 * append rows through addRowData, so each row array should follow the column order of fColumnName.
 * The export button opens a save chooser filtered to CSV and adds the extension when needed. It
 * asks before overwriting an existing file, then passes the whole table to LogoTable2CSVUtils.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LogoFileChooser;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoTable2CSVUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class BatchDownloadResultPanel extends DataInputPanel {

  private static final long serialVersionUID = 1L;
  /**
   * These indices must follow the order of fColumnName.
   */
  private final int INDEX_NAME = 0;
  private final int INDEX_IP = 1;

  private final int INDEX_DIAGRAM = 2;
  private final int INDEX_RESULT = 3;

  /**
   * Created in initComponents with a DefaultTableModel, which addRowData relies on when it casts
   * the model.
   */
  private RasterJTable fTable;

  /**
   * Labels are resolved once per instance; each second argument is the text used when Language has
   * no entry for the key.
   */
  private String[] fColumnName =
          {
                  Language.getString("dialog.options.connectionTab.addressBook.name",
                          "Name"),
                  Language.getString("ethernet.ethernetConfigurePanel.ipAddressPanel",
                          "IP Address"),
                  Language.getString("ethernet.batchDownloadResultPanel.columnDiagramName",
                          "Diagram Name"),
                  Language.getString("ethernet.batchDownloadResultPanel.columnDownloadResult",
                          "Download Result") };

  public BatchDownloadResultPanel() {
    // Builds the whole component tree eagerly, so fTable exists before any caller can add rows.
    initComponents();
  }

  private void initComponents() {
    setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

    VerticalRasterPanel panel = new VerticalRasterPanel();

    // main add panel
    HorizontalRasterPanel resultPanel = new HorizontalRasterPanel();

    // table
    DefaultTableModel model = new DefaultTableModel(fColumnName, 0) {
      // The result table is read-only.
      @Override
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    };
    // The anonymous model is passed straight to the table, so getModel later returns this
    // read-only DefaultTableModel.
    fTable = new RasterJTable(model);
    fTable.setCellSelectionEnabled(false);
    fTable.setRowSelectionAllowed(true);
    fTable.setEnabled(false);
    // Only one row at a time can be selected.
    fTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
    fTable.setEnabled(true);
    fTable.addMouseMotionListener(new MouseAdapter() {

      @Override
      public void mouseMoved(MouseEvent e) {
        // The tooltip shows the hovered cell's text. A null cell shows as "null" through string
        // concatenation.
        Point pp = e.getPoint();
        int row = fTable.rowAtPoint(pp);
        int col = fTable.columnAtPoint(pp);
        fTable.setToolTipText(fTable.getValueAt(row, col) + "");
      }

    });

    // column width
    TableColumnModel columnModel = fTable.getColumnModel();
    // All four columns ask for 10 raster units, 40 in total, while the scroll container prefers 30
    // units of width.
    columnModel.getColumn(INDEX_NAME).setPreferredWidth(RasterConstants.RASTER_SIZE * 10);
    columnModel.getColumn(INDEX_IP).setPreferredWidth(RasterConstants.RASTER_SIZE * 10);
    columnModel.getColumn(INDEX_DIAGRAM).setPreferredWidth(RasterConstants.RASTER_SIZE * 10);
    columnModel.getColumn(INDEX_RESULT).setPreferredWidth(RasterConstants.RASTER_SIZE * 10);

    // Column reordering is off, so the view order stays the same as fColumnName and the INDEX_
    // constants.
    fTable.getTableHeader().setReorderingAllowed(false);

    // scroll container for table
    JScrollPane container = new JScrollPane(fTable);
    // Preferred viewport of 30 by 8 raster units; rows beyond what fits are reached by scrolling.
    container.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 30,
            RasterConstants.RASTER_SIZE * 8));
    resultPanel.add(container);

    // button panel
    HorizontalRasterPanel buttonPanel = new HorizontalRasterPanel();
    // Places 25 raster gaps in the button row ahead of the export button.
    buttonPanel.addHorizontalRasterGaps(25);
    JButton buttonExport =
            new JButton(Language.getString("file.csvExport", "Export"));
    buttonExport.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent event) {
        LogoFileChooser fileChooser = new LogoFileChooser();
        // Limits the chooser to the csv extension under a localized description.
        FileType csvFileType = FileType.getFileType("csv", Language.getString(
                "dialog.fileChooser.csvFile", "Comma-separated value"), null);
        fileChooser.setFileFilter(csvFileType);
        // Proposes a default file name in the chooser's current directory.
        File file = new File(fileChooser.getCurrentDirectory(), "batch_download_result.csv");
        fileChooser.setSelectedFile(file);
        // With a null parent the dialog is not tied to this panel's window. Any result other than
        // approve, such as cancel or close, ends the handler without writing.
        int chooserFlag = fileChooser.showSaveDialog(null);
        if (JFileChooser.APPROVE_OPTION == chooserFlag) {
          // ".csv" is added only when the name does not already contain it anywhere. For example,
          // "a.csv.bak" is kept unchanged.
          String fileName =
                  fileChooser.getSelectedFile().getName().contains(".csv")
                          ? fileChooser.getSelectedFile().getName()
                          : fileChooser.getSelectedFile().getName() + ".csv";
          // The file is resolved against the chooser's current directory together with the
          // possibly extended name.
          file = new File(fileChooser.getCurrentDirectory(), fileName);
          // An existing file is overwritten only after the user confirms. Choosing No writes
          // nothing.
          if (file.exists()) {
            int rv =
                    JOptionPane.showConfirmDialog(
                            null, Language.getString("file.resetFile",
                                    "File with the same name exists. If you continue, it will be overwritten, Are you sure to save?"),
                            Language.getString("resetDeviceState.resetTitle", "Warning"),
                            JOptionPane.YES_NO_OPTION);
            if (rv == JOptionPane.YES_OPTION) {
              try {
                // Writes the current view of fTable. A failure is only printed to standard error,
                // and the user sees no message.
                LogoTable2CSVUtils.exportToCSVFile(fTable, file);

              } catch (Exception e1) {
                e1.printStackTrace();
              } finally {
                file = null;
              }
            }
          } else {
            try {
              // Same export as the confirmed-overwrite branch, used when no file of that name
              // exists yet.
              LogoTable2CSVUtils.exportToCSVFile(fTable, file);
            } catch (Exception e1) {
              e1.printStackTrace();
            } finally {
              file = null;
            }
          }
        }
      }

    });
    buttonPanel.add(buttonExport);

    // Stacks the table row, one vertical raster gap, then the button row.
    panel.add(resultPanel);
    panel.addVerticalRasterGap();
    panel.add(buttonPanel);
    // The single vertical panel is the only child added to this DataInputPanel.
    add(panel);
  }

  /**
   * Adds a row to the result table.
   * @param rowdata
   */
  public void addRowData(Object[] rowdata) {
    ((DefaultTableModel) fTable.getModel()).addRow(rowdata);
  }
}
