/*
 * Display model that accepts cells moved in from another model and exposes its element array.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Point;
import java.util.List;

public interface ExtenalMoveModel extends DisplayModel {
	
	public boolean moveCellsFrom(ExtenalMoveModel moveModelSource, List moveObjects, Point offset);

	public DisplayElement[][] getDisplayElements();
	
	public String getErrText();
}
