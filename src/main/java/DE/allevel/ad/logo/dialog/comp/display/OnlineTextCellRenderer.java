/*
 * Renders texts and analog values in parameter test mode. The nested default renderer first
 * prepares the cell, then fText is replaced by characters read from the active message data
 * center, starting at the cell's column and row and spanning the element's width. Items with
 * identifier "LO" or "LA" go through the astronomical path that substitutes the degree sign; every
 * other code is cast directly to a char.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.pdraw.simulation.OnlineTestInterpreter;

import java.awt.Component;

/**
 * Cell renderer for texts and analog values in Parameter Test mode
 * 
 */

public class OnlineTextCellRenderer extends NestedCellsDisplayCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public OnlineTextCellRenderer() {
		// The default renderer is nested so the superclass can set up the basic cell before the
		// text is overwritten.
		super(new DefaultDisplayCellRenderer());

	}

	/**
	 * @see DE.allevel.ad.logo.dialog.comp.display.NestedCellsDisplayCellRenderer
	 *      #getDisplayCellRendererComponent(DE.allevel.ad.logo.dialog.comp.display.LogoDisplay,
	 *      Object, boolean, boolean, int, int).
	 */
	@Override
	public Component getDisplayCellRendererComponent(LogoDisplay display,
			Object value, boolean selected, boolean hasFocus, int row,
			int column) {
		super.getDisplayCellRendererComponent(display, value, selected,
				hasFocus, row, column);
		// Values that are not DisplayElements keep the text set by the superclass.
		if (value instanceof DisplayElement) {
			OnlineTestInterpreter.MessageDataCenter messageDataCenter = OnlineTestUtil.getMessageDataCenter(display);
			// The element's width gives the number of cells read.
			int length = ((DisplayElement) value).getWidth();

			/*
			 * Astronomical values (LO, LA) display the code 204 as a degree
			 * sign.
			 */
			if (value instanceof ParameterItem
					&& (((ParameterItem) value).getIdentifier().equals("LO") || ((ParameterItem) value)
							.getIdentifier().equals("LA"))) {
				fText = getAstronomicalStringValue(column, row, length,
						messageDataCenter);
			} else {
				fText = getStringValue(column, row, length, messageDataCenter);
			}
		}
		return this;
	}

	private String getStringValue(int x, int y, int length,
			OnlineTestInterpreter.MessageDataCenter messageDC) {
		StringBuffer ret = new StringBuffer();
		// Reads columns x through min(x + length - 1, 20); e.g. x = 18 and length = 5 read columns
		// 18, 19 and 20, giving three characters.
		for (int i = x; i < x + length && i <= 20; i++) {
			// Each cell value is cast to a char, so 65 becomes 'A'.
			ret.append((char) messageDC.getValue(i, y));
		}
		return ret.toString();
	}

	private String getAstronomicalStringValue(int x, int y, int length,
			OnlineTestInterpreter.MessageDataCenter messageDC) {
		StringBuffer ret = new StringBuffer();
		// Same column bounds as getStringValue, so both paths give strings of the same length.
		for (int i = x; i < x + length && i <= 20; i++) {
			int code = messageDC.getValue(i, y);
			if (code == 204) {
				ret.append("\u00B0");
			} else {
				ret.append((char) code);
			}
		}
		return ret.toString();
	}

}
