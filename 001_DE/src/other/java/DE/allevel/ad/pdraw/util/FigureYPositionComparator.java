/*
 * Orders figures ascending by the top edge (y) of their display boxes, ignoring their height.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.Figure;

import java.util.Comparator;

/**
   Comparator for two instances of CH.ifa.draw.framework.Figure
*/

public class FigureYPositionComparator implements Comparator {

	public int compare(Object f1, Object f2) {
		if (((Figure)f1).displayBox().getY() < ((Figure)f2).displayBox().getY())
			return -1;

		if (((Figure) f1).displayBox().getY() > ((Figure)f2).displayBox().getY())
			return 1;

		// Equal y values give 0, so a stable sort keeps such figures in their input order.
		return 0;

	}

}
