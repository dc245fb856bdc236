/*
 * Bar display renderer for online test mode that reads the bar's value from live message data.
 * Each render call records the cell's column and row as data-source coordinates. getCurrentValue
 * then reads the cells at x and x+1 on that row and combines them into a signed word. It always
 * uses the coordinates from the most recent render call.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter;

import java.awt.Component;

public class OnlineBarDisplayCellRenderer extends BarDisplayCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * x coordinate in data source
	 */
	private int dataSourceX;

	/**
	 * y coordinate in data source
	 */
	private int dataSourceY;

	/**
	 * @see DE.allevel.ad.logo.dialog.comp.display.BarDisplayCellRenderer#getDisplayCellRendererComponent(DE.allevel.ad.logo.dialog.comp.display.LogoDisplay,
	 *      Object, boolean, boolean, int, int).
	 */
	@Override
	public Component getDisplayCellRendererComponent(LogoDisplay display,
			Object element, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// The column is the x and the row is the y coordinate in the message data.
		dataSourceX = column;
		dataSourceY = row;

		// x coordinate is never smaller than -1
		if (dataSourceX < -1) {
			dataSourceX = -1;
		}

		return super.getDisplayCellRendererComponent(display, element,
				isSelected, hasFocus, row, column);
	}

	/**
	 * @see DE.allevel.ad.logo.dialog.comp.display.BarDisplayCellRenderer#getCurrentValue()
	 */
	@Override
	protected int getCurrentValue() {
		OnlineTestInterpreter.MessageDataCenter messageDC = OnlineTestUtil.getMessageDataCenter(fLogoDisplay);
		// The low byte is at x and the high byte at the next column, so a value occupies two
		// adjacent cells.
		int lowByte = messageDC.getValue(dataSourceX, dataSourceY);
		int highByte = messageDC.getValue(dataSourceX + 1, dataSourceY);
		return Util.makeSignedWord(highByte, lowByte);
	}

}
