/*
 * A SimulationDisplay that returns no cell editor for any location.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Point;

public class OnlineDisplay extends SimulationDisplay{
	
	public DisplayCellEditor getDisplayCellEditor(Point location) {
		
		return null;
	}

}
