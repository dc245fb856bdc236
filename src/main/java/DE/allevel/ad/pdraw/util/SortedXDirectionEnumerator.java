package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * An enumerator for the Figures of a Vector sorted by the x coordinate of their display box
 *
 */

public class SortedXDirectionEnumerator implements FigureEnumeration  {
	Vector fVector=new Vector();
	int count=0;

	/**
	  * Constructor
	  * @param v Vector of Figures to sort
	  * @param upwards if true, then sort Figures from right (big x) to left (small x)
	  *                if false, from left (small x) to right (big x)
	  */
	public SortedXDirectionEnumerator(Vector v, boolean upwards ) {
		// insertion sort into fVector; count holds the number of sorted figures
		Enumeration k=v.elements();
		// Equal x values keep their input order, since a figure is inserted only before a strictly
		// smaller (upwards) or larger x. For example, upwards with x 5, 9, 5 yields 9, 5, 5 in
		// input order.
		while (k.hasMoreElements()) {
			int j;
			Figure f=(Figure)k.nextElement();
			Rectangle figureRect = f.displayBox();

			if (upwards) {
				for (j=0;j<count;j++) {
					Figure compareFigure = (Figure)fVector.elementAt(j);
					Rectangle compareRect = compareFigure.displayBox();
					if(compareRect.x < figureRect.x) {
						fVector.insertElementAt(f,j);
						break;
					}
				}
				// No insertion point was found, so the figure belongs at the end.
				if(j==count) 
					fVector.addElement(f);
			} else {
				for (j=0;j<count;j++) {
					Figure compareFigure = (Figure)fVector.elementAt(j);
					Rectangle compareRect = compareFigure.displayBox();
					if(compareRect.x > figureRect.x) {
						fVector.insertElementAt(f,j);
						break;
					}
				}
				if(j==count) 
					fVector.addElement(f);
			}
			count++;
		}
		// count is reused as the read position for enumeration.
		count=0;
	}

	public boolean hasMoreElements() {
		return (count<fVector.size());
	}

	public Object nextElement() {
		// Reading past the end throws instead of returning null.
		if (count<fVector.size())
			return(fVector.elementAt(count++));
		else
			throw new NoSuchElementException("SortedXDirectionEnumerator");
	}
	public Figure nextFigure(){
		return (Figure)nextElement();
	}
}
