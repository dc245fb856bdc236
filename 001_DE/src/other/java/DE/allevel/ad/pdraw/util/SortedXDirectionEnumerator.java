package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * SortedXDirectionEnumerator enumerates all figures of
 * a given figure vector in the x-order direction of
 * their display box.
 *
 */
public class SortedXDirectionEnumerator implements FigureEnumeration {

	Vector    fVector = new Vector();
	
	/**
	 * Holds the number of figures sorted so far while the constructor runs, then the read position
	 * of the enumeration.
	 */
	int count = 0;	

	/**
	 * Constructor
	 * @param v vector of Figures
	 * @param upwards if true the sort order is upwards else downwards
	 */
	public SortedXDirectionEnumerator(Vector v, boolean upwards) {

		Enumeration         figureEnum;
		Figure              figure, insertedFigure;
		Rectangle           rectFigure, rectInsertedFigure;
		int                 i;

		// go through the Vector
		figureEnum = v.elements();
		while (figureEnum.hasMoreElements()) {
		
			figure = (Figure) figureEnum.nextElement();

			// get the display box object to work with the x-extension
			rectFigure = figure.displayBox();

			// With upwards true the vector ends up in descending x order, otherwise ascending: x
			// values 5, 9, 3 give 9, 5, 3 when upwards.
			if (upwards) {
				
				for(i = 0; i < count; i++) {

					// get elements 
					insertedFigure = (Figure) fVector.elementAt(i);
					rectInsertedFigure = insertedFigure.displayBox();

					// insert the element if it has a bigger x-coordinate
					if (rectInsertedFigure.x < rectFigure.x) {
						// The strict comparison places a figure after earlier ones with the same
						// x, so ties keep their input order.
						fVector.insertElementAt(figure, i);
						break;
					}
				}

				// if the new figure has the smallest x-coordinate -> append at the end
				if (i == count) {
					fVector.addElement(figure);
				}
			}
			else { // downwards
				
				for(i = 0; i < count; i++) {

					// get elements 
					insertedFigure = (Figure) fVector.elementAt(i);
					rectInsertedFigure = insertedFigure.displayBox();

					// insert the element if it has a smaller x-coordinate
					if (rectInsertedFigure.x > rectFigure.x) {
						fVector.insertElementAt(figure, i);
						break;
					}
				}

				// if the new figure has the biggest x-coordinate -> append at the end
				if (i == count) {
					fVector.addElement(figure);
				}
			}

			count++;
		}
	
		// Restarts at the first sorted figure; without this the enumeration would be empty.
		count = 0;
	}	

	public boolean hasMoreElements() {
		 if (count < fVector.size()) {
		 	return true;
		 }
		 return false;
	}

	public Object nextElement() {
		if (count < fVector.size()) {
			return fVector.elementAt(count++);		
		}

		throw new NoSuchElementException("SortedXDirectionEnumerator");
	}

	public Figure nextFigure() {
		return (Figure) nextElement();
	}
}
