/*
 * Presents one IONameLine as an editable row of cells, one row high and as wide as the line, and
 * rebuilds its elements from the line on request.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Display model showing a single IO name line as one row of editable cells.
 */
class IONameModel extends RectangleElementsDisplayModel {

	protected IONameLine fIONameLine;

	public IONameModel(IONameLine ioNameLine, int charset) {
		super(new Dimension(0, 0), charset);
		fIONameLine = ioNameLine;
		setElements();

	}

	private void setElements() {
		setDisplayDimension();
		updateDisplayElement();
	}

	private void setDisplayDimension() {
		setDisplayDimension(new Dimension(fIONameLine.getLineWidth(), 1));

	}

	public void updateDisplayElement() {
		// Recreates the grid and fills it from the line; a two-wide element occupies its start
		// cell and the loop skips the next, and the body assigns displayElement before the step
		// reads its width.
		fDisplayElements = new DisplayElement[fDisplayDimension.width][fDisplayDimension.height];
		DisplayElement displayElement = null;

		for (int i = 0; i < fDisplayDimension.width; i += displayElement.getWidth()) {
			displayElement = fIONameLine.getDisplayElement(i);
			setElementAt(displayElement, new Point(i,0));
		}
	}

	@Override
	public boolean isCellEditable(Point rectangleLocation) {
		// Every cell can be edited, and no key moves to another screen.
		return true;
	}

	@Override
	public boolean isNextScreen(int key) {
		return false;
	}

}
