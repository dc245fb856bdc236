/*
 * Supplies defaults shared by display elements: not drawn on top, not null, and editor visitors
 * are ignored.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Point;
import java.awt.Rectangle;

public abstract class AbstractDisplayElement implements DisplayElement {

	public boolean canDrawAt(Point p, Rectangle area) {
		// Only row and height must match the area; the x position and width are not checked.
		Rectangle actualRect = new Rectangle(p.x, p.y, getWidth(), getHeight());
		return actualRect.y == area.y && actualRect.height == area.height;
	}

	public boolean isShownOnTop() {
		return false;
	}


	/**
	 * Default: do nothing
	 */
	public void acceptEditor(EditorVisitor visitor) {
	}

	/**
	 * Default not a null element.
	 */
	public boolean isNull() {
		return false;
	}
		
}
