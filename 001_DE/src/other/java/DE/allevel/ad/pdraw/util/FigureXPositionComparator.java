/*
 * Orders figures ascending by the right edge of their display boxes (x plus width), not by their
 * left edge.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.Figure;

import java.util.Comparator;

/**
   Comparator for two instances of CH.ifa.draw.framework.Figure
*/

public class FigureXPositionComparator implements Comparator {

	public int compare(Object figure1, Object figure2) {

	Figure f1 = (Figure) figure1;
	Figure f2 = (Figure) figure2;

	// Example: a box at x 10 with width 50 ends at 60, before a box at x 40 with width 30 that
	// ends at 70, so this returns -1.
	if (f1.displayBox().x + f1.displayBox().width < f2.displayBox().x + f2.displayBox().width)
	    return -1;

	if (f1.displayBox().x + f1.displayBox().width > f2.displayBox().x + f2.displayBox().width)
	    return 1;

	return 0;

    }

}
