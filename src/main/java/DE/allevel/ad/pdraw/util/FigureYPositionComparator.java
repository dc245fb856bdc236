package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.Figure;

import java.util.Comparator;

/**
 * This class is used for sorting figures in a vector due to the y coordinate
 * of their rectangle.
 */
 
public class FigureYPositionComparator implements Comparator {

	 /**
	  * Method gets two objects, casts them to figures and return the int value depending their rectangle position inside the drawing view
	  * if int < 0 first is smaller than the second
	  * if int = 0 first is equal to the second
	  * if int > 0 first is greater than the second
	  */
    public int compare(Object f1,Object f2){
		// Orders figures by top edge only. Figures with the same y compare equal, so a stable sort
		// keeps their earlier order.
		if (((Figure)f1).displayBox().getY() < ((Figure)f2).displayBox().getY()){
			return -1;
		}
		if (((Figure)f1).displayBox().getY() > ((Figure)f2).displayBox().getY()){
			return 1;
		}
		return 0;
    }
}
