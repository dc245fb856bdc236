/*
 * Fills the base Modbus configuration panel with a fixed reference table: five localized column
 * headers, eight rows of literal strings, a preferred scroll-pane size and preferred column
 * widths. The overridden hooks must agree on the column count of five, because the column-width
 * code addresses indexes 0 to 4 and each data row holds five values in header order.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public class LogoModbusConfigurationPanel extends AbstractModbusConfigurationPanel{

	private static final long serialVersionUID = 1L;
	
	@Override
	protected void initScrollPanePreferSize(JScrollPane scrollPane) {
    	// Preferred size is 23 raster units wide, matching the total of the column widths, and 8
    	// units tall minus 12 pixels.
    	scrollPane.setPreferredSize( new Dimension(23*RasterConstants.RASTER_SIZE, 8*RasterConstants.RASTER_SIZE-12));
	}

	@Override
	protected String[] getTableHeader() {
        // The order here sets what each position in the data rows means: type, resource range,
        // Modbus address, direction, unit.
        return new String[]{
                Language.getString("panel.ModbusConfigurationGuide.typename", "Type Name"),
                Language.getString("panel.ModbusConfigurationGuide.range", "LOGO resource"),
                Language.getString("panel.ModbusConfigurationGuide.modaddr", "Modbus Address"),
                Language.getString("panel.ModbusConfigurationGuide.direction", "Direction"),
                Language.getString("panel.ModbusConfigurationGuide.unit", "Unit")
        };
    }

	@Override
	protected String[][] getTableData() {
        // In each row only the prefix of the address column is localized and the range after it is
        // a fixed literal, so translations change the word but not the numbers.
        return new String[][]{
                new String[]{"I", "1 - 24", Language.getString("panel.ModbusConfigurationGuide.standardType.di", "DI") + " 1 - 24 ", "R", "bit"},
                new String[]{"Q", "1 - 20", Language.getString("panel.ModbusConfigurationGuide.standardType.coil", "Coil") + " 8193 - 8212", "R/W", "bit"},
                new String[]{"M", "1 - 64", Language.getString("panel.ModbusConfigurationGuide.standardType.coil", "Coil") + " 8257 - 8320", "R/W", "bit"},
                new String[]{"V", "0.0 - 850.7", Language.getString("panel.ModbusConfigurationGuide.standardType.coil", "Coil") + " 1 - 6808", "R/W", "bit"},
                new String[]{"AI", "1 - 8", Language.getString("panel.ModbusConfigurationGuide.standardType.ir", "IR") + " 1 - 8", "R", "word"},
                new String[]{"VW", "0 - 850", Language.getString("panel.ModbusConfigurationGuide.standardType.hr", "HR") + " 1 - 425", "R/W", "word"},
                new String[]{"AQ", "1 - 8", Language.getString("panel.ModbusConfigurationGuide.standardType.hr", "HR") + " 513 - 520", "R/W", "word"},
                new String[]{"AM", "1 - 64", Language.getString("panel.ModbusConfigurationGuide.standardType.hr", "HR") + " 529 - 592", "R/W", "word"},
        };
    }

	@Override
	protected void initTableColSize(JTable table) {
		// The widths 4, 4, 10, 3 and 2 raster units add up to 23, the same width given to the
		// scroll pane, so the columns fill it without horizontal slack.
		table.getColumnModel().getColumn(0).setPreferredWidth(4*RasterConstants.RASTER_SIZE);
		table.getColumnModel().getColumn(1).setPreferredWidth(4*RasterConstants.RASTER_SIZE);
		table.getColumnModel().getColumn(2).setPreferredWidth(10*RasterConstants.RASTER_SIZE);
		table.getColumnModel().getColumn(3).setPreferredWidth(3*RasterConstants.RASTER_SIZE);
		table.getColumnModel().getColumn(4).setPreferredWidth(2*RasterConstants.RASTER_SIZE);
	}
}
