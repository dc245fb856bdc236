/*
 * Supplies the content of a Modbus configuration help table for the standard data types. The
 * superclass calls these hooks to get the column headers, the rows, the scroll pane size and the
 * column widths. The headers and type names come from Language texts with English defaults. The
 * range, access and unit cells are fixed strings.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class StandardModbusConfigurationPanel extends AbstractModbusConfigurationPanel {

  /**
   * serial version uid
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   */
  public StandardModbusConfigurationPanel() {
    super();
  }

  /**
   * @see DE.allevel.ad.logo.dialog.AbstractModbusConfigurationPanel#initScrollPanePreferSize(javax.swing.JScrollPane)
   */
  protected void initScrollPanePreferSize(JScrollPane scrollContainer) {
    // The width is 18 raster units. The height is 5 raster units minus 12 pixels. Both scale with
    // RasterConstants.RASTER_SIZE.
    scrollContainer.setPreferredSize(new Dimension(18 * RasterConstants.RASTER_SIZE, 5 * RasterConstants.RASTER_SIZE - 6 * 2));
  }

  /**
   * @see DE.allevel.ad.logo.dialog.AbstractModbusConfigurationPanel#getTableHeader()
   */
  protected String[] getTableHeader() {
    // The order of these four headers has to match the cell order of each row returned by
    // getTableData.
    String[] colNames = {
        Language.getString("panel.ModbusConfigurationGuide.typename", "Type Name"),
        Language.getString("panel.ModbusConfigurationGuide.range", "Range"),
        Language.getString("panel.ModbusConfigurationGuide.direction", "Direction"),
        Language.getString("panel.ModbusConfigurationGuide.unit", "Unit")};

    return colNames;
  }

  /**
   * @see DE.allevel.ad.logo.dialog.AbstractModbusConfigurationPanel#getTableData()
   */
  protected String[][] getTableData() {
    // Each row holds a type name, an address range, an access mode and a unit, in that order. R/W
    // marks the types that can be written as well as read, and R marks the read-only ones.
    String[][] data = {{Language.getString("panel.ModbusConfigurationGuide.standardType.coil", "Coil"), "1 - 65535", "R/W", "bit"},
        {Language.getString("panel.ModbusConfigurationGuide.standardType.di", "Discrete Input(DI)"), "1 - 65535", "R", "bit"},
        {Language.getString("panel.ModbusConfigurationGuide.standardType.ir", "Input Register(IR)"), "1 - 65535", "R", "word"},
        {Language.getString("panel.ModbusConfigurationGuide.standardType.hr", "Holding Register(HR)"), "1 - 65535", "R/W", "word"}};

    return data;
  }

  /**
   * @see DE.allevel.ad.logo.dialog.AbstractModbusConfigurationPanel#initTableColSize(javax.swing.JTable)
   */
  protected void initTableColSize(JTable table) {
    // Four columns get 6, 3, 3 and 3 raster units, 15 in total. That is narrower than the 18-unit
    // scroll pane, so the table can use the remaining width.
    table.getColumnModel().getColumn(0).setPreferredWidth(6 * RasterConstants.RASTER_SIZE);
    table.getColumnModel().getColumn(1).setPreferredWidth(3 * RasterConstants.RASTER_SIZE);
    table.getColumnModel().getColumn(2).setPreferredWidth(3 * RasterConstants.RASTER_SIZE);
    table.getColumnModel().getColumn(3).setPreferredWidth(3 * RasterConstants.RASTER_SIZE);
  }
}
