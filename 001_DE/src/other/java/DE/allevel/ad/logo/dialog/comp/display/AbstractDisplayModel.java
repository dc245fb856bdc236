package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The abstract class <code>AbstractDisplayModel</code> provides a basic
 * implementations of the <code>DisplayModel</code> interface.
 * 
 * @see DE.allevel.ad.logo.dialog.comp.display.DisplayModel
 */
public abstract class AbstractDisplayModel implements DisplayModel {

	/** dimension of this <code>DisplayModel</code> */
	protected Dimension fDisplayDimension = new Dimension(1, 1);

	/** stores the <code>DisplayElements</code> to be displayed */
	protected DisplayElement[][] fDisplayElements;

	/** list of all <code>DisplayModelListeners</code> for this <code>DisplayModel</code> */ 
	private List fDisplayModelListeners;
	
	/** indicates that the <code>DisplayModel</code> is currently modifying */ 
	protected boolean fModifying;
	
	/**
     * Constructs a new <code>DisplayModel</code> of the given <code>Dimension</code>.
     * 
	 * @param displayDimension the dimension of this <code>DisplayModel</code>
	 */
	public AbstractDisplayModel( Dimension displayDimension ) {
		fDisplayDimension = displayDimension;
		// The first index is the column (x, width) and the second is the row (y, height).
		fDisplayElements = new DisplayElement[fDisplayDimension.width][fDisplayDimension.height];
	}

	/**
	 * Returns a clone of this <code>DisplayModel</code>.
	 * 
	 * @see DisplayModel#getDisplayElementsClone()
	 */
	public DisplayElement[][] getDisplayElementsClone() {

		// Shallow copy: the array is new, but the elements are shared with this model.
		DisplayElement[][] ret =
			new DisplayElement[fDisplayDimension.width][fDisplayDimension.height];

		for (int i = 0; i < fDisplayDimension.width; i++)
			for (int j = 0; j < fDisplayDimension.height; j++)
				ret[i][j] = fDisplayElements[i][j];

		return ret;
	}

	/**
	 * Returns a clone of this display model dimension.
	 * 
	 * @see DisplayModel#getDisplayDimension()
	 */
	public Dimension getDisplayDimension() {
		return new Dimension(fDisplayDimension);
	}

	/**
     * Adds an <code>DisplayModelListener</code> to this
     * <code>DisplayModel</code>. An <code>DisplayModelEvent</code> will be
     * generated if one of this <code>DisplayModel</code> changes.
     * 
     * @param displayModelListener the <code>DisplayModelListener</code> to add
     */
	public void addDisplayModelListener(DisplayModelListener displayModelListener) {
		// A listener is registered at most once, and a duplicate add is ignored.
		if ( !getDisplayModelListeners().contains(displayModelListener) )
			getDisplayModelListeners().add(displayModelListener);
	}
	
	/**
     * Removes an <code>DisplayModelListener</code> from this
     * <code>DisplayModel</code>.
     * 
     * @param displayModelListener the <code>DisplayModelListener</code> to remove
     */
	public void removeDisplayModelListener(DisplayModelListener displayModelListener) {
		getDisplayModelListeners().remove(displayModelListener);
	}

	/**
     * Returns the list of all <code>DisplayModelListeners</code> for this
     * <code>DisplayModel</code>.
     * 
     * @return the list of all registered<code>DisplayModelListeners</code>
     */
	public List getDisplayModelListeners() {
		// The list is created on first use.
		if ( fDisplayModelListeners == null )
			fDisplayModelListeners = new ArrayList(5);
		return fDisplayModelListeners;
	}

	/**
	 * Informs all <code>DisplayModelListeners</code> that this
     * <code>DisplayModel</code> has changed.
	 */
	protected void fireModelChangedEvent() {
		fireModelChangedEvent(new DisplayModelEvent(this));
	}

	/**
     * Informs all <code>DisplayModelListeners</code> that this
     * <code>DisplayModel</code> has been changed.
     * 
     * @param displayModelEvent the <code>DisplayModelEvent</code> to distribute
     */
	protected void fireModelChangedEvent(DisplayModelEvent displayModelEvent) {
		// While modifying, events are dropped, not queued, so a change made in that state notifies
		// no one unless an event is fired afterwards.
		if ( fModifying )
			return;
		if ( getDisplayModelListeners().isEmpty() )
			return;

		// Iterates over a copy so that a listener may add or remove listeners during notification
		// without breaking the loop.
		List clone = new ArrayList(fDisplayModelListeners);
		Iterator listeners = clone.iterator();
		while ( listeners.hasNext() ) {
			DisplayModelListener listener =
				((DisplayModelListener) listeners.next());
			listener.displayModelChanged(displayModelEvent);
		}
	}

	/**
	 * @return <code>true</code> if this <code>DisplayModel</code> is
     * currently modifying, otherwise <code>false</code>
	 */
	public boolean isModifying() {
		return fModifying;
	}

	/**
     * Sets the modifying state of this <code>DisplayModel</code>.
     * 
     * @param modifying the modifying state of this <code>DisplayModel</code>
     */
	public void setModifying(boolean modifying) {
		fModifying = modifying;
	}

	/**
	 * Moves the cells in a row by (a given) amount cells to the left.
	 * <br>(All other graphical elements won't be moved!)
     * 
     * @param start the starting position
     * @param delta the amount of cells to move left
	 * @return <code>true</code> if action performed successful, otherwise <code>false</code>
	 */
	protected boolean moveCellsLeft(Point start, int delta) {
		// Any event fired during the shift is suppressed, and this method fires none afterwards.
		setModifying(true);
		// Ascending order reads each source before it is overwritten. Width 10, start.x 2, delta
		// 3: cells 5..9 move to 2..6, then 7..9 are cleared.
		for (int i = start.x; i < fDisplayDimension.width - delta; i++) {
			fDisplayElements[i][start.y] = fDisplayElements[i + delta][start.y];
		}
		for (int i = fDisplayDimension.width - delta; i < fDisplayDimension.width; i++) {
			fDisplayElements[i][start.y] = null;
		}
		setModifying(false);
		return true;
	}
	
	/**
	 * Moves the cells in a row by (a given) amount cells of a row to right. 
	 * <br>(All other graphical elements won't be moved!)
     * 
     * @param start the starting position
     * @param delta the amount of cells to move right 
	 * @return <code>true</code> if action performed successful, otherwise <code>false</code>
	 */
	protected boolean moveCellsRight(Point start, int delta) {
		setModifying(true);
		// Descending order reads each source before it is overwritten. Width 10, start.x 2, delta
		// 3: cells 2..6 move to 5..9, old 7..9 are lost, and 2..4 are cleared.
		for (int i = fDisplayDimension.width - 1; i >= start.x + delta; i--) {
			fDisplayElements[i][start.y] = fDisplayElements[i - delta][start.y];
		}
		// Math.min keeps the clearing inside the row when start.x + delta passes the right edge.
		for (int i = start.x; i < Math.min(start.x + delta, fDisplayDimension.width); i++) {
			fDisplayElements[i][start.y] = null;
		}
		setModifying(false);
		return true;
	}
	
	/**
     * Returns the new <code>Point</code> in upper left corner of the inserted cells.
     * 
     * @param cells the affected cells
	 * @return the new <code>Point</code> in upper left corner
	 */
	protected Point getUpperLeftCorner(List cells) {
		Iterator cellsIterator = cells.iterator();
		// Starts at the display size so that any cell inside the display lowers it. An empty list
		// returns the display size itself.
		Point upperLeftCorner = new Point(getDisplayDimension().width,
				getDisplayDimension().height);
		while (cellsIterator.hasNext()) {
			Point cell = (Point) cellsIterator.next();
			if (cell.x < upperLeftCorner.x)
				upperLeftCorner.x = cell.x;
			if (cell.y < upperLeftCorner.y)
				upperLeftCorner.y = cell.y;
		}
		return upperLeftCorner;
	}

	/**
     * Returns <code>true</code> if the cell at the given position is editable,
     * otherwise <code>false</code>.
     * 
     * @param location the cell location to check for editing state
	 * @return <code>true</code> if the cell at the given position is editable
	 */
	public boolean isCellEditable(Point location) {
		DisplayElement displayElement = getElementAt(location);
		// An empty cell counts as editable.
		if (displayElement == null)
			return true;
		else
			return displayElement.isEditable();
	}

	/**
     * Sets the dimension of this <code>DisplayModel</code>.
     * <i>(A <code>DisplayModelEvent</code> with a state change will be
     * generated.)</i>
     * 
     * @param displayDimension the new dimension of this <code>DisplayModel</code>
	 */
	public void setDisplayDimension(Dimension displayDimension) {
		// An unchanged dimension returns early and fires no event.
		if (fDisplayDimension.equals(displayDimension))
			return;

		setModifying(true);

		DisplayElement[][] newElements = new DisplayElement[displayDimension.width][displayDimension.height];

		// Only the area common to the old and new size is copied. Elements outside the new bounds
		// are dropped.
		for (int x = 0; x < Math.min(fDisplayDimension.width, displayDimension.width); x++)
			for (int y = 0; y < Math.min(fDisplayDimension.height, displayDimension.height); y++)
				if (fDisplayElements[x][y] == null)
					newElements[x][y] = null;
				else {
					// An element is kept only if it still fits completely. A 4-wide element at
					// x=10 needs a new width of at least 14.
					if (x + fDisplayElements[x][y].getWidth() <= displayDimension.width
							&& y + fDisplayElements[x][y].getHeight() <= displayDimension.height)
						newElements[x][y] = fDisplayElements[x][y];
					else
						newElements[x][y] = null;
				}

		fDisplayElements = newElements;
		fDisplayDimension = displayDimension;

		// Modifying must be cleared before firing, or the event below would be suppressed.
		setModifying(false);

		// 1 marks a state change
		fireModelChangedEvent(new DisplayModelEvent(this, 1));
	}

	/**
     * Returns the <code>DisplayElement</code> located at a given position <code>Point</code>.
     * 
     * @param location the position of the susequent <code>DisplayElement</code>
	 * @return the <code>DisplayElement</code> located at a given position
	 */
	public DisplayElement getElementAt(Point location) {
		// Maps the location to the origin cell of the element covering it, so any cell of a wide
		// element returns that element.
		Point elementLocation = getElementBounds(location).getLocation();

		return fDisplayElements[elementLocation.x][elementLocation.y];
	}

	/**
     * Sets a <code>DisplayElement</code> at a giver position <code>Point</code>.
     * 
     * @param element the <code>DisplayElement</code> to set
     * @param position the position of the <code>DisplayElement</code>
	 * @return <code>true</code> if a <code>DisplayElement</code> successfully
     * set, otherwise <code>false</code>
	 */
	public boolean setElementAt(DisplayElement element, Point position) {

		// A null element clears a single 1x1 cell.
		int width = 1;
		int height = 1;

		if (element != null) {
			width = element.getWidth();
			height = element.getHeight();
		}

		// Rejects elements that would cross the right or bottom edge. Width 4 at x=13 on a 16-wide
		// display fails because 13+4=17>16.
		if (position.x + width <= fDisplayDimension.width
				&& position.y + height <= fDisplayDimension.height) {

			// The element is stored only at its upper left cell.
			fDisplayElements[position.x][position.y] = element;

			for (int x = position.x; x < position.x + width; x++)
				for (int y = position.y; y < position.y + height; y++)
					if (x != position.x || y != position.y)
						fDisplayElements[x][y] = null;

			return true;
		} else
			return false;
	}

}
