/*
 * Renders an I/O name element during online test by showing whichever of its names matches the
 * block's current binary state.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.Block;

import java.awt.Component;

public class OnlineIONameDisplayCellRenderer extends IONameDisplayCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * @see DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayCellRenderer#getDisplayCellRendererComponent(DE.allevel.ad.logo.dialog.comp.display.LogoDisplay,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getDisplayCellRendererComponent(LogoDisplay display, Object value, boolean selected, boolean hasFocus, int row, int column) {
		super.getDisplayCellRendererComponent(display, value, selected, hasFocus, row, column);
		if (value instanceof IONameDisplayElement) {
			fIONameStatus = (IONameDisplayElement) value;
			Block block = fIONameStatus.getBlock();
			boolean curValue = block.getBinaryValue();
			// A true binary value picks name index 1 and false picks index 0; returning this makes
			// the renderer itself the drawn component.
			fText = fIONameStatus.getName(curValue ? 1 : 0);
		}
		return this;
	}

}
