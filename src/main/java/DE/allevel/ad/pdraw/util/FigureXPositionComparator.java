package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.Figure;

import java.util.Comparator;

/**
 * This class is used for sorting figures in a vector due to the right x point
 * (x + width) of their rectangle.
 */
 
public class FigureXPositionComparator implements Comparator {

	 /**
	  * Method get two objects, cast them to figures and return the int value depending their rectangle position inside the drawing view
	  * if int < 0 first is smaller than the second
	  * if int = 0 first is equal to the second
	  * if int > 0 first is greater than the second
	  */
    public int compare(Object f1,Object f2){
		// Orders figures by right edge (x + width). A box at x=10, width=30 (right 40) sorts
		// before one at x=35, width=10 (right 45). Equal right edges return 0. Non-Figure
		// arguments throw ClassCastException.
		Figure first= (Figure)f1;
		Figure second = (Figure)f2;
		if (first.displayBox().x+first.displayBox().width < second.displayBox().x+second.displayBox().width){
			return -1;
		}
		if (first.displayBox().x+first.displayBox().width > second.displayBox().x+second.displayBox().width){
			return 1;
		}
		return 0;
    }
}
