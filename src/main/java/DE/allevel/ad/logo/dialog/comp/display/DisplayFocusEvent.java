/*
 * Carries the old and new focus cell of a display to focus listeners. Both positions can be
 * replaced after construction, and the source may be any object.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Point;
import java.util.EventObject;

public class DisplayFocusEvent extends EventObject {

	private Point fOldFocusPosition;
	private Point fNewFocusPosition;
	
	public DisplayFocusEvent(Object source, Point oldFocusPosition, Point newFocusPosition) {
		super(source);
		fOldFocusPosition = oldFocusPosition;
		fNewFocusPosition = newFocusPosition;
	}
	
	public Point getOldFocusPosition() {
		return fOldFocusPosition;
	}

	public void setOldFocusPosition(Point oldFocusPosition) {
		fOldFocusPosition = oldFocusPosition;
	}

	public Point getNewFocusPosition() {
		return fNewFocusPosition;
	}

	public void setNewFocusPosition(Point newFocusPosition) {
		fNewFocusPosition = newFocusPosition;
	}

}
