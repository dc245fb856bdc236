/*
 * Shows power-on screen lines as a grid four rows high and as wide as the first line. The
 * constructor stores the lines, then sets the dimension, then builds the elements. Each row is
 * filled from its line, stepping by element width.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.util.PowerOnScreenLine;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Class used as model for PowerOnScreenDisplay.
 * 
 */
public class PowerOnScreenDisplayModel extends RectangleElementsDisplayModel {
	PowerOnScreenLine[] fLines;

	/**
	 * Constructor.
	 */
	public PowerOnScreenDisplayModel(PowerOnScreenLine[] lines, int charSet) {
		super(new Dimension(0, 0), charSet);
		fLines = lines;
		setElements();
	}

	private void setElements() {
		setDisplayDimension();
		updateDisplayElement();
	}

	/**
	 * Rebuilds the display elements from the power-on screen lines.
	 */
	public void updateDisplayElement() {
		fDisplayElements = new DisplayElement[fDisplayDimension.width][fDisplayDimension.height];
		DisplayElement displayElement = null;

		for (int i = 0; i < fDisplayDimension.height; ++i) {
			for (int j = 0; j < fDisplayDimension.width;) {
				displayElement = fLines[i].getDisplayElement(j);
				setElementAt(displayElement, new Point(j, i));
				// Steps past the columns the element covers: a width-2 element at column 3 means
				// the next lookup is column 5.
				j += displayElement.getWidth();
			}
		}
	}

	private void setDisplayDimension() {
		Dimension displayDimension = new Dimension(fLines[0].getLineWidth(),
				4);
		setDisplayDimension(displayDimension);
	}

	public boolean isCellEditable(Point cell) {
		return true;
	}
}
