/*
 * Keeps display elements in a grid indexed [x][y], storing each element only at its upper-left
 * cell. Cells covered by a wider or taller element hold null and are resolved by scanning in
 * getElementBounds. Listeners are notified of changes unless the modifying flag is set, which lets
 * a batch of changes pass without intermediate events. Resizing keeps the elements that still fit,
 * and selection rectangles are grown until they cover whole elements.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDisplayModel implements CharsetDisplayModel {

	protected Dimension fDisplayDimension = new Dimension(1, 1);

	protected DisplayElement[][] fDisplayElements;

	private List fDisplayModelListeners;

	// model changing
	protected boolean fModifying;

	/**
	 * DisplayModel A display model keeps display elements in an a two
	 * dimensional array. Element coordinates describe the upper left corner of
	 * an element.
	 * 
	 * @param displayDimension -
	 *            Display dimension. A display dimension (1,1) means: the
	 *            display has one row and one column
	 */
	public AbstractDisplayModel(Dimension displayDimension) {
		super();
		fDisplayDimension = displayDimension;
		// First index runs over columns (width), second over rows (height).
		fDisplayElements = new DisplayElement[fDisplayDimension.width][fDisplayDimension.height];
	}

	public Dimension getDisplayDimension() {
		// A copy is returned, so changing the result leaves the model's dimension untouched.
		return new Dimension(fDisplayDimension);
	}

	/**
	 * Add display model listener
	 */
	public void addDisplayModelListener(DisplayModelListener displayModelListener) {

		if (!getDisplayModelListeners().contains(displayModelListener)) {
			getDisplayModelListeners().add(displayModelListener);
		}
	}

	/**
	 * Remove display model listener
	 */
	public void removeDisplayModelListener(DisplayModelListener displayModelListener) {
		getDisplayModelListeners().remove(displayModelListener);
	}

	public List getDisplayModelListeners() {

		if (fDisplayModelListeners == null) {
			// Created on first use, so code reaching the list through this getter never sees null.
			fDisplayModelListeners = new ArrayList(5);
		}

		return fDisplayModelListeners;
	}

	protected void fireModelChangedEvent() {
		fireModelChangedEvent(new DisplayModelEvent(this));
	}

	protected void fireModelChangedEvent(DisplayModelEvent displayModelEvent) {

		// if modifying display model, don't fire event
		if (fModifying) {
			return;
		}

		if (getDisplayModelListeners().isEmpty()) {
			return;
		}

		// Notifying a copy lets a listener add or remove listeners during its callback without
		// disturbing the iteration.
		List clone = new ArrayList(fDisplayModelListeners);
		Iterator listeners = clone.iterator();

		while (listeners.hasNext()) {
			DisplayModelListener listener = (DisplayModelListener) listeners.next();
			listener.displayModelChanged(displayModelEvent);
		}
	}

	public boolean isModifying() {
		return fModifying;
	}

	public void setModifying(boolean modifying) {
		fModifying = modifying;
	}

	public boolean isCellEditable(Point location) {

		DisplayElement displayElement = getElementAt(location);

		if (displayElement == null) {
			// A cell that no element covers counts as editable.
			return true;
		}
		else {
			return displayElement.isEditable();
		}
	}

	public void setDisplayDimension(Dimension displayDimension) {

		// only when the dimension really changed
		if (fDisplayDimension.equals(displayDimension)) {
			return;
		}

		// changing this values has to fire no events
		setModifying(true);

		// While the flag is set, events are suppressed; it is cleared before the single event at
		// the end, so a resize is reported once.
		DisplayElement[][] newElements = new DisplayElement[displayDimension.width][displayDimension.height];

		// copy elements that still fit ...
		for (int x = 0; (x < Math.min(fDisplayDimension.width, displayDimension.width)); x++) {
			for (int y = 0; (y < Math.min(fDisplayDimension.height, displayDimension.height)); y++) {

				// Only start cells inside both old and new bounds are visited, and an element is
				// kept only if its whole extent still fits, e.g. a 4-wide element at x=10 survives
				// a resize to width 14 but not to 12.
				if (fDisplayElements[x][y] == null) {
					newElements[x][y] = null;
				}
				else if (x + fDisplayElements[x][y].getWidth() <= displayDimension.width
						&& y + fDisplayElements[x][y].getHeight() <= displayDimension.height) {
					newElements[x][y] = fDisplayElements[x][y];
				}
				else {
					newElements[x][y] = null;
				}
			}
		}

		fDisplayElements = newElements;
		fDisplayDimension = displayDimension;

		// now we are finished modifying
		setModifying(false);

		fireModelChangedEvent(new DisplayModelEvent(this, 1));
	}

	public DisplayElement getElementAt(Point location) {
		Point elementLocation = getElementBounds(location).getLocation();
		// For a covered cell this yields the element at its upper-left cell; for an uncovered cell
		// the bounds start at the cell itself, which holds null.
		return fDisplayElements[elementLocation.x][elementLocation.y];
	}

	public Rectangle getElementBounds(Point location) {
		DisplayElement element = fDisplayElements[location.x][location.y];
		Rectangle bounds;

		if (element != null) {
			bounds = new Rectangle(location, new Dimension(element.getWidth(), element.getHeight()));
			return bounds;
		}

		// Columns are scanned left to right, each top to bottom, and the first element whose
		// bounds contain the cell is used, e.g. a 4 by 1 element at (0,0) is found for cell (2,0).
		for (int x = 0; x < fDisplayDimension.width; x++) {
			for (int y = 0; y < fDisplayDimension.height; y++) {

				element = fDisplayElements[x][y];

				if (element != null) {
					bounds = new Rectangle(new Point(x, y), new Dimension(element.getWidth(),
							element.getHeight()));

					if (bounds.contains(location)) {
						return bounds;
					}
				}
			}
		}

		return new Rectangle(location.x, location.y, 1, 1);
	}

	public List getCellsElements(List cells) {
		// One entry per input cell in the same order, null where nothing covers the cell; an
		// element spanning several listed cells appears once for each of them.
		ArrayList elements = new ArrayList(cells.size());
		Iterator cellsIterator = cells.iterator();

		while (cellsIterator.hasNext()) {
			Point cell = (Point) cellsIterator.next();
			elements.add(getElementAt(cell));
		}

		return elements;
	}

	protected boolean canPut(DisplayElement displayElement, Point destination) {

		if (destination == null) {
			return false;
		}

		// if not containing destination
		if (!new Rectangle(new Point(0, 0), fDisplayDimension).contains(destination)) {
			return false;
		}

		// null element is possible
		if (displayElement == null) {
			return true;
		}

		// The element must fit from the destination onward, e.g. width 4 at x=8 needs a display at
		// least 12 columns wide.
		if (displayElement.getWidth() + destination.x <= fDisplayDimension.width
				&& displayElement.getHeight() + destination.y <= fDisplayDimension.height) {
			return true;
		}

		return false;
	}

	/**
	 * Default: no next screen.
	 */
	public boolean isNextScreen(int column) {
		return false;
	}

	public Rectangle getSelectedRectangle(List selectedCells) {
		Iterator cells = selectedCells.iterator();

		// search ...
		int xMin = fDisplayDimension.width;
		int yMin = fDisplayDimension.width;
		int xMax = 0;
		int yMax = 0;

		while (cells.hasNext()) {
			Point currentPoint = (Point) cells.next();

			// skip null entries
			if (null == currentPoint) {
				continue;
			}

			// Each cell contributes the bounds of its covering element, so the box spans whole
			// elements rather than single cells.
			Rectangle cellBounds = this.getElementBounds(currentPoint);

			if (cellBounds.x + cellBounds.width > xMax) {
				xMax = cellBounds.x + cellBounds.width - 1;
			}

			if (cellBounds.x < xMin) {
				xMin = cellBounds.x;
			}

			if (cellBounds.y + cellBounds.height > yMax) {
				yMax = cellBounds.y + cellBounds.height - 1;
			}

			if (cellBounds.y < yMin) {
				yMin = cellBounds.y;
			}
		}

		// The maxima are inclusive cell indices, hence the +1 on both sizes.
		Rectangle currentRectangle = new Rectangle(xMin, yMin, xMax - xMin + 1, yMax - yMin + 1);

		// correct it
		return this.getMaxRectangle(currentRectangle);
	}

	/**
	 * Widens the rectangle until it covers the full bounds of every element it
	 * touches.
	 * 
	 * @param currentRectangle
	 * @return the corrected rectangle
	 */
	protected Rectangle getMaxRectangle(Rectangle currentRectangle) {
		// search ...
		Point location = currentRectangle.getLocation();
		int xMin = location.x;
		int yMin = location.y;
		int xMax = location.x + currentRectangle.width - 1;
		int yMax = location.y + currentRectangle.height - 1;

		// run from bottom right to top left
		for (int height2 = currentRectangle.height - 1; height2 >= 0; height2--) {
			for (int width2 = currentRectangle.width - 1; width2 >= 0; width2--) {
				Point currentPoint = new Point(location.x + width2, location.y + height2);

				// Every cell of the rectangle is checked, and the limits grow to include any
				// element reaching outside it.
				Rectangle cellBounds = this.getElementBounds(currentPoint);

				if (cellBounds.x + cellBounds.width > xMax) {
					xMax = cellBounds.x + cellBounds.width - 1;
				}

				if (cellBounds.x < xMin) {
					xMin = cellBounds.x;
				}

				if (cellBounds.y + cellBounds.height > yMax) {
					yMax = cellBounds.y + cellBounds.height - 1;
				}

				if (cellBounds.y < yMin) {
					yMin = cellBounds.y;
				}
			}
		}

		// harmonize
		Rectangle newRectangle = new Rectangle(xMin, yMin, xMax - xMin + 1, yMax - yMin + 1);

		if (currentRectangle.equals(newRectangle)) {
			return currentRectangle;
		}
		else {
			// Growing can reach cells touching further elements, so the method repeats until a
			// pass changes nothing; e.g. (2,0,1,1) inside a 4 by 1 element at (0,0) grows to
			// (0,0,4,1), which the next pass returns unchanged.
			return getMaxRectangle(newRectangle);
		}
	}

	public boolean showManualEdittingSupported() {
		return false;
	}
}
