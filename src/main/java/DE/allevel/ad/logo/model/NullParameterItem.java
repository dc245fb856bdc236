/*
 * Placeholder display item for an empty parameter slot. Its width depends on the hardware, it
 * prints as an empty string, and visitors dispatch it to their null-item method.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.dialog.comp.display.DisplayElementVisitor;

import java.awt.Point;

public class NullParameterItem extends ParameterItem {
	private Hardware hardware;

	private static final long serialVersionUID = 1L;

	public NullParameterItem(Hardware hw) {
		hardware = hw;
	}

	public int getWidth() {
		// The width is 4 when the hardware supports mixed message text and parameters; otherwise
		// the slot takes the full displayWidth. The hardware passed to the constructor must be
		// non-null.
		int length = 4;
		if (!hardware.supports("mixedMessageTextAndParameter")) {
			length = hardware.getIntProperty("displayWidth");
		}
		return length;
	}
	
	public String toString() {
	    return "";
	}


	public void accept(DisplayElementVisitor visitor, Point offset) {
		visitor.visitNullParameterItemDisplayElement(this, offset);
	}

	public boolean isNull() {
		return true;
	}
}
