/*
 * Keeps the nested-cell drawing of its superclass and replaces only the text for analog input
 * elements: their string value, or an empty string when it is null, is passed through
 * Util.addLeadingSpaces with the element's width.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.Util;

import java.awt.Component;

/**
 * Draws the filtered value of an analog input element one character per display cell, like the
 * I/O names.
 */
public class AIDisplayCellRenderer extends NestedCellsDisplayCellRenderer {

	private static final long serialVersionUID = 1L;

	public AIDisplayCellRenderer() {
		super(new DefaultDisplayCellRenderer());
	}

	public Component getDisplayCellRendererComponent(LogoDisplay display, Object value, boolean selected, boolean hasFocus, int row, int column) {
		// Called first so the superclass state is set up. fText is overwritten only for
		// AIDisplayElement values; any other value keeps the superclass text.
		super.getDisplayCellRendererComponent(display, value, selected, hasFocus, row, column);
		if (value instanceof AIDisplayElement) {
			AIDisplayElement element = (AIDisplayElement) value;
			String text = element.getStringValue() == null ? "" : element.getStringValue();
			fText = Util.addLeadingSpaces(text, element.getWidth());
		}
		return this;
	}
}
