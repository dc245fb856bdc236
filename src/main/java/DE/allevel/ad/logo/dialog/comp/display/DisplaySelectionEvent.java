/*
 * Carries the start and end cells of a display's selection. The event source is always a
 * LogoDisplay.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Point;
import java.util.EventObject;

public class DisplaySelectionEvent extends EventObject {

	private Point fStartSelection;
	private Point fEndSelection;
	
	public DisplaySelectionEvent(LogoDisplay display, Point startSelection, Point endSelection) {
		super(display);
		fStartSelection = startSelection;
		fEndSelection = endSelection;
	}
	
	public Point getEndSelection() {
		return fEndSelection;
	}
	public void setEndSelection(Point endSelection) {
		fEndSelection = endSelection;
	}
	public Point getStartSelection() {
		return fStartSelection;
	}
	public void setStartSelection(Point startSelection) {
		fStartSelection = startSelection;
	}
}
