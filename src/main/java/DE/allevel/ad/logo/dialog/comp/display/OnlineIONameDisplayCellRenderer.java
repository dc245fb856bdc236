/*
 * Renders an I/O name cell for an online display, choosing the element's name from the live binary
 * value of its block's first output connector.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;

import java.awt.Component;

public class OnlineIONameDisplayCellRenderer extends IONameDisplayCellRenderer {
	private static final long serialVersionUID = 1L;

	public OnlineIONameDisplayCellRenderer() {
		super();
	}
	
	@Override
	public Component getDisplayCellRendererComponent(LogoDisplay display, Object value,
			boolean isSelected, boolean isFocus, int y, int x) {
		// The base call prepares the renderer first; only IONameDisplayElement values then get
		// their text replaced.
		super.getDisplayCellRendererComponent(display, value, isSelected, isFocus, y, x);
		
		if (value instanceof IONameDisplayElement) {
			fIONameStatus = (IONameDisplayElement)value;

			Block block = fIONameStatus.getBlock();
			// Output connector 0 is cast to a binary connector; true selects name index 1 and
			// false index 0.
			boolean curValue = ((BinaryOutBlockConnector)block.getOutConnector(0)).getBinaryValue();
			fText = fIONameStatus.getName(curValue ? 1 : 0);
		}
		return this;
	}
}
