package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Default implementation of the DisplayModel interface.
 * <p>
 * The default model defines column and row numbers for the display. Each cell in the display can hold a display
 * element. The default model does not allow editing in the display.
 * 
 * @see DisplayModel
 */
public class DefaultDisplayModel implements DisplayModel {

	/**
	 * dimensions of the display
	 */
	protected Dimension fDisplayDimension;

	/**
	 * array of stored display elements
	 */
	protected DisplayElement fDisplayElements[][];
	/**
	 * used to store different state while modifying models attributes
	 */
	protected boolean fModifying;

	/**
	 * list of listeners
	 */
	private List fDisplayModelListeners;

	/**
	 * Constructor
	 * 
	 * @param displayDimension
	 *            the number of rows and columns
	 */
	public DefaultDisplayModel(Dimension displayDimension) {
		fDisplayDimension = new Dimension(12, 4);
		fDisplayDimension = displayDimension;
		// The array is indexed [column][row], that is [x][y]. A 12x4 dimension gives 12 columns of
		// 4 cells.
		fDisplayElements = new DisplayElement[fDisplayDimension.width][fDisplayDimension.height];
	}

	/**
	 * Adds a display model listener.
	 * 
	 * @param displayModelListener
	 *            the display model listener
	 * @see DisplayModel#addDisplayModelListener(DisplayModelListener)
	 */
	public void addDisplayModelListener(DisplayModelListener displayModelListener) {
		// Duplicates are ignored, so a listener receives each event only once.
		if (!getDisplayModelListeners().contains(displayModelListener)) {
			getDisplayModelListeners().add(displayModelListener);
		}
	}

	/**
	 * Fires a modell changed event with no action
	 * 
	 * @see #fireModelChangedEvent(DisplayModelEvent)
	 */
	protected void fireModelChangedEvent() {
		fireModelChangedEvent(new DisplayModelEvent(this));
	}

	/**
	 * Fires a modell changed event.
	 * 
	 * @param displayModelEvent
	 *            the event instance to be fired
	 */
	protected void fireModelChangedEvent(DisplayModelEvent displayModelEvent) {
		// Events are suppressed while fModifying is set, so a bulk change can fire once when it is
		// done.
		if (fModifying) {
			return;
		}
		if (getDisplayModelListeners().isEmpty()) {
			return;
		}
		// Iterating over a copy lets listeners add or remove themselves during notification
		// without a ConcurrentModificationException.
		List listenerList = new ArrayList(fDisplayModelListeners);
		for (Iterator i = listenerList.iterator(); i.hasNext();) {
			DisplayModelListener listener = (DisplayModelListener) i.next();
			listener.displayModelChanged(displayModelEvent);
		}
	}

	/**
	 * @see DisplayModel#deleteElement(java.awt.Point)
	 */
	public boolean deleteElement(Point location) {

		// The whole element covering location is removed, and the rest of the row shifts left by
		// its width. For a width-3 element at column 2 in 12 columns, columns 5..11 move to 2..8
		// and 9..11 are cleared.
		Point deletedElementLocation = new Point(location.x, location.y);
		Rectangle deletedElementBounds = getElementBounds(deletedElementLocation);
		moveCellsLeft(deletedElementBounds.getLocation(), deletedElementBounds.width);
		fireModelChangedEvent();
		return true;
	}

	/**
	 * @see DisplayModel#getDisplayDimension()
	 */
	public Dimension getDisplayDimension() {
		// Returns a copy, so callers cannot resize the model by changing the result.
		return new Dimension(fDisplayDimension);
	}

	/**
	 * Getter for mutable list field displayModelListeners.
	 * <p>
	 * for lazy init
	 * 
	 * @return list
	 */
	public List getDisplayModelListeners() {
		if (fDisplayModelListeners == null) {
			fDisplayModelListeners = new ArrayList(5);
		}
		return fDisplayModelListeners;
	}

	/**
	 * Getter element at point.
	 * 
	 * @param location
	 *            the column and row indices (x = column, y = row)
	 * @return DisplayElement the DisplayElement at position (x|y)
	 * @see DisplayModel#getElementAt(java.awt.Point)
	 */
	public DisplayElement getElementAt(Point location) {
		// A location inside a wide element resolves to that element's anchor cell.
		Point elementLocation = getElementBounds(location).getLocation();
		return fDisplayElements[elementLocation.x][elementLocation.y];
	}

	/**
	 * Getter for element bounds.
	 * 
	 * @see DisplayModel#getElementBounds(java.awt.Point)
	 */
	public Rectangle getElementBounds(Point location) {
		// An element anchored at location gives its own bounds. Otherwise the grid is scanned for
		// an element whose rectangle covers location, and an uncovered cell yields 1x1. For
		// example, a width-3 element at (2,1) gives (2,1,3,1) for location (4,1).
		DisplayElement element = fDisplayElements[location.x][location.y];
		if (element != null) {
			Rectangle bounds = new Rectangle(location, new Dimension(element.getWidth(), element
					.getHeight()));
			return bounds;
		}
		int x, y;
		for (x = 0; x < fDisplayDimension.width; x++) {
			for (y = 0; y < fDisplayDimension.height; y++) {
				element = fDisplayElements[x][y];
				if (element != null) {
					Rectangle bounds = new Rectangle(new Point(x, y), new Dimension(element
							.getWidth(), element.getHeight()));
					if (bounds.contains(location)) {
						return bounds;
					}
				}
			}
		}
		return new Rectangle(location.x, location.y, 1, 1);
	}

	/**
	 * @see DisplayModel#insertElement(DisplayElement, Point)
	 */
	public boolean insertElement(DisplayElement element, Point position) {
		if (!canInsert(element, position)) {
			return false;
		}
		if ((position.x < fDisplayDimension.width) && (position.y < fDisplayDimension.height)) {
			// The insert point snaps to the anchor of the element covering it, so inserting inside
			// a wide element pushes that whole element right.
			position = getElementBounds(position).getLocation();
			int elementWidth = 1;
			if (element != null) {
				elementWidth = element.getWidth();
			}
			// Elements pushed past the last column are dropped.
			moveCellsRight(position, elementWidth);
			fDisplayElements[position.x][position.y] = element;
			fireModelChangedEvent();
			return true;
		}
		return false;
	}

	/**
	 * @see DisplayModel#isCellEditable(java.awt.Point)
	 */
	public boolean isCellEditable(Point location) {
		// No cell is editable in this model, whatever the location.
		return false;
	}

	/**
	 * Remove a display model listener.
	 * <p>
	 * ignore if not found
	 * 
	 * @param displayModelListener
	 *            the display model listener
	 * @see DisplayModel#removeDisplayModelListener(DisplayModelListener)
	 */
	public void removeDisplayModelListener(DisplayModelListener displayModelListener) {
		getDisplayModelListeners().remove(displayModelListener);
	}

	/**
	 * Sets a new dimension for the display model.
	 * <p>
	 * Elements outside the new dimensions will be lost.
	 * </p>
	 * 
	 * @param displayDimension
	 *            the new dimensions
	 */
	public void setDisplayDimension(Dimension displayDimension) {
		setModifying(true);

		if (fDisplayDimension.equals(displayDimension)) {
			setModifying(false);
			return;
		}

		// Only the overlap is copied. Going from 12x4 to 10x2 keeps columns 0..9 of rows 0..1.
		DisplayElement[][] newElements = new DisplayElement[displayDimension.width][displayDimension.height];

		int x, y;
		for (x = 0; x < Math.min(fDisplayDimension.width, displayDimension.width); x++) {
			for (y = 0; y < Math.min(fDisplayDimension.height, displayDimension.height); y++) {
				newElements[x][y] = fDisplayElements[x][y];
			}
		}

		fDisplayElements = newElements;
		fDisplayDimension = displayDimension;

		setModifying(false);

		// A single event is fired after both the array and the dimension are replaced.
		fireModelChangedEvent(new DisplayModelEvent(this, 1));
	}

	/**
	 * Shifts elements from the board start.
	 * 
	 * @param start
	 *            the start position
	 * @param delta
	 *            the number of cells to shift
	 */
	protected boolean moveCellsRight(Point start, int delta) {
		setModifying(true);

		int spalte;
		// Walking from the right end reads each source before it is overwritten. With start x=2,
		// delta=3 and width 12, columns 11..5 take 8..2, then 2..4 are cleared.
		for (spalte = fDisplayDimension.width - 1; spalte >= start.x + delta; spalte--) {
			fDisplayElements[spalte][start.y] = fDisplayElements[spalte - delta][start.y];
		}
		// The min caps clearing when start.x + delta passes the last column.
		for (spalte = start.x; spalte < Math.min(start.x + delta, fDisplayDimension.width); spalte++) {
			fDisplayElements[spalte][start.y] = null;
		}

		setModifying(false);

		return true;
	}

	/**
	 * Shifts elements to the board start.
	 * 
	 * @param start
	 *            the start position
	 * @param delta
	 *            the number of cells to shift
	 */
	protected boolean moveCellsLeft(Point start, int delta) {
		setModifying(true);

		// Walking left to right reads each source before it is overwritten. Only row start.y is
		// shifted.
		for (int spalte = start.x; spalte < fDisplayDimension.width - delta; spalte++) {
			fDisplayElements[spalte][start.y] = fDisplayElements[spalte + delta][start.y];
		}

		// The vacated cells at the end of the row are cleared.
		for (int spalte = fDisplayDimension.width - delta; spalte < fDisplayDimension.width; spalte++) {
			fDisplayElements[spalte][start.y] = null;
		}

		setModifying(false);
		return true;
	}

	/**
	 * Setter for an element at point (x|y)
	 * 
	 * @param displayElement
	 *            the element to be set at x, y
	 * @param location
	 *            the location on the display (column |row)
	 */
	public boolean setElementAt(DisplayElement displayElement, Point location) {
		// No bounds check is made and no event is fired. Columns to the right that the element's
		// width covers are cleared, capped at the last column. Rows below are not touched.
		fDisplayElements[location.x][location.y] = displayElement;
		int width = 1;
		int height = 1;

		if (displayElement != null) {
			width = displayElement.getWidth();
			height = displayElement.getHeight();
		}
		for (int spalte = location.x + 1; spalte < Math
				.min(fDisplayDimension.width, location.x + width); spalte++) {
			fDisplayElements[spalte][location.y] = null;
		}
		return true;
	}

	/**
	 * @return Returns the modifying.
	 */
	public boolean isModifying() {
		return fModifying;
	}

	/**
	 * @param modifying
	 *            The modifying to set.
	 */
	public void setModifying(boolean modifying) {
		this.fModifying = modifying;
	}

	/**
	 * @see DisplayModel#copyCells
	 */
	public boolean copyCells(List cells, Point destination) {

		// first collect the DisplayElements covered by the points
		List list = new ArrayList(cells.size());
		Iterator iterator = cells.iterator();
		// Starts outside the display, so a listed point replaces it.
		Point upperLeftCorner = new Point(fDisplayDimension.width, fDisplayDimension.height);
		while (iterator.hasNext()) {
			Point location = (Point) iterator.next();
			// Elements are collected before anything changes, because each insert shifts cells.
			list.add(getElementAt(location));
			upperLeftCorner = new Point(Math.min(upperLeftCorner.x, location.x), Math.min(
					upperLeftCorner.y, location.y));
		}
		// now for each point at new position
		Dimension translationVector = new Dimension(destination.x - upperLeftCorner.x,
				destination.y - upperLeftCorner.y);

		// check if it can be done
		Rectangle displayRectangle = new Rectangle(0, 0, fDisplayDimension.width,
				fDisplayDimension.height);
		// Every translated bound is checked before any change. One element that does not fit
		// rejects the whole copy.
		iterator = cells.iterator();
		while (iterator.hasNext()) {
			Point point = (Point) iterator.next();
			Rectangle elementBounds = getElementBounds(point);
			elementBounds.translate(translationVector.width, translationVector.height);
			if (!displayRectangle.contains(elementBounds)) {
				return false;
			}
		}
		// copying
		iterator = cells.iterator();
		Iterator dataIterator = list.iterator();
		while (iterator.hasNext()) {
			Point point = (Point) iterator.next();
			DisplayElement element = (DisplayElement) dataIterator.next();
			// Translating a copy leaves the caller's points unchanged.
			point = new Point(point);
			point.translate(translationVector.width, translationVector.height);
			insertElement(element, point);
		}
		return true;
	}

	/**
	 * @see DisplayModel#moveCells
	 */
	public boolean moveCells(List cells, Point destination) {
		// first collect the DisplayElements covered by the points
		List list = new ArrayList(cells.size());
		Iterator iterator = cells.iterator();
		Point upperLeftCorner = new Point(fDisplayDimension.width, fDisplayDimension.height);
		while (iterator.hasNext()) {
			Point location = (Point) iterator.next();
			// Elements are captured here because deleteCells clears the source cells before
			// insertion.
			list.add(getElementAt(location));
			upperLeftCorner = new Point(Math.min(upperLeftCorner.x, location.x), Math.min(
					upperLeftCorner.y, location.y));
		}
		// now for each point at new position
		Dimension translationVector = new Dimension(destination.x - upperLeftCorner.x,
				destination.y - upperLeftCorner.y);

		// check if it can be done
		Rectangle displayRectangle = new Rectangle(0, 0, fDisplayDimension.width,
				fDisplayDimension.height);
		iterator = cells.iterator();
		while (iterator.hasNext()) {
			Point point = (Point) iterator.next();
			Rectangle elementBounds = getElementBounds(point);
			elementBounds.translate(translationVector.width, translationVector.height);
			if (!displayRectangle.contains(elementBounds)) {
				return false;
			}
		}
		// now delete the cells
		deleteCells(cells);

		// then copy the elements to the new location
		iterator = cells.iterator();
		// The translation was computed from the positions before deletion.
		Iterator dataIterator = list.iterator();
		while (iterator.hasNext()) {
			Point point = (Point) iterator.next();
			DisplayElement element = (DisplayElement) dataIterator.next();
			point = new Point(point);
			point.translate(translationVector.width, translationVector.height);
			insertElement(element, point);
		}
		return true;
	}

	/**
	 * @see DisplayModel#deleteCells
	 */
	public boolean deleteCells(List cells) {
		// mark the elements which should be deleted
		// create a marker
		DisplayElement deletedMarker = new DefaultDisplayElement("deleted", 1, 1);
		// Every cell of each listed element's bounds is overwritten with the marker, so
		// overlapping selections are deleted once.
		Iterator iterator = cells.iterator();
		while (iterator.hasNext()) {
			Point point = (Point) iterator.next();
			// get the width of the element
			Rectangle elementRectangle = getElementBounds(point);
			for (int x = 0; x < elementRectangle.width; x++) {
				for (int y = 0; y < elementRectangle.height; y++) {
					setElementAt(deletedMarker, new Point(elementRectangle.x + x, elementRectangle.y + y));
				}
			}
		}
		// now look for all marked cells and delete them; after a deletion the
		// same column is checked again since the row was shifted left
		for (int y = 0; y < fDisplayDimension.height; y++) {
			for (int x = 0; x < fDisplayDimension.width; x++) {
				Point point = new Point(x, y);
				// The comparison is by identity, so a real element whose text is "deleted" is
				// never taken for the marker.
				if (getElementAt(point) == deletedMarker) {
					deleteElement(point);
					x--;
				}
			}
		}
		return true;
	}

	/**
	 * @see DisplayModel#canInsert
	 */
	public boolean canInsert(DisplayElement displayElement, Point upperLeftCorner) {
		// A null element or position cannot be inserted.
		if ((displayElement == null) || (upperLeftCorner == null)) {
			return false;
		}
		else {
			Rectangle bounds = new Rectangle(new Point(0, 0), fDisplayDimension);
			// The anchor must lie inside the display, and the element must end within it. In 12
			// columns, a width-3 element fits at x 0..9.
			if (!bounds.contains(upperLeftCorner)) {
				return false;
			}
			if ((upperLeftCorner.x + displayElement.getWidth() > fDisplayDimension.width)
					|| (upperLeftCorner.y + displayElement.getHeight() > fDisplayDimension.height)) {
				return false;
			}
		}
		return true;
	}

}
