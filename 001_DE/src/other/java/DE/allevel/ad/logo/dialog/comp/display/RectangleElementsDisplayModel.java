/*
 * Keeps a grid of display elements where each element sits at its upper-left cell and can cover a
 * block of cells. Every edit shifts whole rows: inserting pushes the cells to its right further
 * right, and deleting pulls them back left. getElementBounds finds the block a cell belongs to.
 * The canMoveCellLeft and canMoveCellRight checks decide whether a row band can shift without
 * splitting an element that reaches outside the band. moveCells and deleteCells build on these
 * checks: they expand a selection with getSelectedRectangle and getMaxRectangle, then delete and
 * reinsert along the affected rows.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A cell holding an element marks that element's origin, and the other cells covered by its width
 * and height are found by scanning.
 */
public class RectangleElementsDisplayModel extends AbstractDisplayModel {

	/**
	 * Always throws, so copying is not supported by this model.
	 */
	public boolean copyCells(List sourcePoints, Point destination) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Constructor.  
	 * @param displayDimension Dimension
	 */
	public RectangleElementsDisplayModel(Dimension displayDimension) {
		super(displayDimension);
	}

	public Rectangle getElementBounds(Point position) {
		// Fast path: the position is itself an element's origin, so its bounds start there.
		DisplayElement element = fDisplayElements[position.x][position.y];
		if (element != null) {
			Rectangle result = new Rectangle(position, new Dimension(element.getWidth(), element.getHeight()));
			return result;
		}
		// Scans every origin for an element whose block covers the position. For example, a 2x2
		// element at (3,1) covers (4,2), so (4,2) returns (3,1,2,2).
		for (int x = 0; x < fDisplayDimension.width; x++) {
			for (int y = 0; y < fDisplayDimension.height; y++) {
				element = fDisplayElements[x][y];
				if (element != null) {
					Rectangle bounds = new Rectangle(new Point(x, y), new Dimension(element.getWidth(), element.getHeight()));
					if (bounds.contains(position)) {
						return bounds;
					}
				}
			}
		}
		// A cell covered by no element counts as its own 1x1 block.
		return new Rectangle(position.x, position.y, 1, 1);
	}
	public boolean insertElement(DisplayElement displayElement,Point destination){
		
		int width = 1;
		int height = 1;
		if (displayElement != null) {
			width = displayElement.getWidth(); 
			height = displayElement.getHeight();
		}
		// canInsert rejects a null element, so the height loop below never dereferences null.
		if (!canInsert(displayElement,destination)) {
			return false;
		}
		// check if contents of the affected rows can be shifted right 
		if (!canMoveCellRight(new Rectangle(destination.x, destination.y, width, height))) {
			return false;
		}

		int posX = destination.x;
		int posY = destination.y;
		
		// Each row the element will occupy is shifted right by the element's width, starting at
		// the destination column, to open a width x height hole.
		for(int yIndex = 0 ; yIndex < displayElement.getHeight(); yIndex ++){
			moveCellsRight(new Point(posX, posY), width);
			posY ++ ;
		}
		fDisplayElements[destination.x][destination.y] = displayElement; 

		fireModelChangedEvent();

		return true;
	}
	public boolean deleteElement(Point deleteFrom) {
		
		// The shift width and the row count come from the block covering deleteFrom. The shift
		// itself starts at deleteFrom rather than at the block's origin. Always reports success.
		Rectangle rd = getElementBounds(deleteFrom);
		
		int deleteCell = rd.width;
		int posX = deleteFrom.x;
		int posY = deleteFrom.y;

		for(int yIndex = 0 ; yIndex < rd.height; yIndex ++){
			moveCellsLeft(new Point(posX, posY), deleteCell);
			posY ++ ;
		}
		fireModelChangedEvent();

		return true;
	}
	
	public boolean moveCells(List sourcePoints,Point destination) {
		// check whether there are any nested cells which only partly selected
		// if so, these cells must not be moved...
		// we need a list of all uppermost cells, which are completely  within the selection
		ArrayList selectedCells = new ArrayList(sourcePoints.size());
		// Iterates over a copy because non-origin points are removed from the caller's
		// sourcePoints list during the loop.
		List toBeSelected = new ArrayList(sourcePoints);

		Iterator iter = toBeSelected.iterator();
		Point upperLeftCorner = new Point(fDisplayDimension.width, fDisplayDimension.height);
		while (iter.hasNext()) {
			Point otherPoint = (Point) iter.next();
			if (!getElementBounds(otherPoint).getLocation().equals(otherPoint)) {
				// This cell must not be moved since it is not completely within the 
				// selection
				sourcePoints.remove(otherPoint);
			}
			else {
				// selectedCells gains an entry exactly when a point stays in sourcePoints, so both
				// lists stay in the same order and are later walked in step.
				selectedCells.add (getElementAt(otherPoint)); 
				// Picks the first origin in row-major order (smallest y, then smallest x) as the
				// anchor that is moved onto the destination.
				if ((otherPoint.y < upperLeftCorner.y) || ((otherPoint.y == upperLeftCorner.y) && (otherPoint.x < upperLeftCorner.x))) {
					upperLeftCorner = otherPoint;
				}
			}
		}
    	// For example, an anchor at (2,3) and a destination at (5,3) give a delta of (3,0).
    	Dimension delta = new Dimension(destination.x - upperLeftCorner.x, destination.y - upperLeftCorner.y);
 		// Check whether the translated selection is still within the display...
    	Rectangle displayRect = new Rectangle(0,0,fDisplayDimension.width,fDisplayDimension.height);
    	iter = sourcePoints.iterator();
    	while (iter.hasNext()) {
    		Point point = (Point) iter.next();
    		Rectangle selectedRect = getElementBounds(point);
    		selectedRect.translate(delta.width,delta.height);
    		// Every moved element block must still fit completely inside the display, or nothing
    		// is changed.
    		if (!displayRect.contains(selectedRect)) {
    			return false;
    		}
    	}

		// check if selected cells can be moved: The cells left to the selection need space, which must be empty!
		Rectangle selectedCellsRectangle = getSelectedRectangle(sourcePoints);

		if (!canMoveCellLeft(selectedCellsRectangle)) {
			return false;
		}
		
		deleteCells(sourcePoints);
  		// check whether the selected cells space can be moved right as we now have spare room...
 		Rectangle movedCellsRectangle = new Rectangle(
 			selectedCellsRectangle.getLocation().x+delta.width,
 			selectedCellsRectangle.getLocation().y+delta.height, 
 			selectedCellsRectangle.width, 
 			selectedCellsRectangle.height);

		// Once the cells are deleted, the target band must be able to open up. If it cannot, the
		// original band is reopened bottom row first and the saved elements are put back at their
		// old points.
		if (!canMoveCellRight(movedCellsRectangle)) {
			// Okay, we need to do some cleanup and insert the deleted cells ...
			for (int j=selectedCellsRectangle.height -1; j >= 0 ;j--) {
				moveCellsRight(new Point(selectedCellsRectangle.getLocation().x,selectedCellsRectangle.getLocation().y +j), selectedCellsRectangle.width);				
			}
			Iterator it = sourcePoints.iterator();
			Iterator elemIt = selectedCells.iterator();
			while (it.hasNext()) {
				setElementAt((DisplayElement) elemIt.next(), (Point) it.next());
			}
			// return false since the last check failed..
			return false;
		}
		
		// Okay, now we can shift the selected cells right...
 		for (int j=movedCellsRectangle.height -1; j >= 0 ;j--) {
			moveCellsRight(new Point(movedCellsRectangle.getLocation().x,movedCellsRectangle.getLocation().y +j), movedCellsRectangle.width);				
		}
		
		// ...and move the selected cell contents by the delta
		Iterator it = sourcePoints.iterator();
		Iterator elemIt = selectedCells.iterator();
		while (it.hasNext()) {
			Point pt = (Point) it.next();
			DisplayElement de = (DisplayElement) elemIt.next();
			Point inPoint = new Point(pt);
			inPoint.translate(delta.width, delta.height);
			setElementAt(de,inPoint);
		}
		
		return true;
	}

	/**
	 * The band runs from selArea.x to the right edge over selArea's rows. Every occupied or
	 * covered cell in it must belong to a block lying wholly inside the band. For example, with
	 * rows 2 to 3, an element at (5,1) of height 2 reaches row 1 and fails the check.
	 */
	protected boolean canMoveCellLeft(Rectangle selArea) {
		
		Rectangle bufRectangle = new Rectangle(
				selArea.getLocation().x,
				selArea.getLocation().y, 
 				fDisplayDimension.width - selArea.getLocation().x, 
				selArea.height);
		
		for (int h = selArea.height -1; h >= 0; h--) {
			for (int i = selArea.getLocation().x; i < fDisplayDimension.width -1 ; i++) {
				Point cell = new Point(i,selArea.getLocation().y +h);
				if (null != getElementAt(cell) || !getElementBounds(cell).getLocation().equals(cell)){
					Rectangle cellRectangle = getElementBounds(cell);
					if(!bufRectangle.contains(cellRectangle)){
						return false;
					}
				}
			}
		}
		return true;
		
	}
	/**
	 * Uses the same band rule as canMoveCellLeft, but only origin cells left of the last
	 * selArea.width columns are tested. Those last columns must hold no element, or only elements
	 * whose trimmed toString is empty, because they would be pushed off the row.
	 */
	protected boolean canMoveCellRight(Rectangle selArea) {
		
		Rectangle bufRectangle = new Rectangle(
				selArea.getLocation().x,
				selArea.getLocation().y, 
				fDisplayDimension.width - selArea.getLocation().x, 
				selArea.height);
		
		for (int h = selArea.height -1; h >= 0; h--) {
			// For a display 10 wide and a selection 2 wide, columns up to 7 are tested here, and
			// columns 8 and 9 are tested below.
			for (int i = selArea.getLocation().x; i < fDisplayDimension.width - selArea.width; i++) {
				// go through right-side region also for selection
				if (null != getElementAt(new Point(i,selArea.getLocation().y +h))){
					Rectangle cellRectangle = getElementBounds(new Point(i,selArea.getLocation().y +h));
					if(!bufRectangle.contains(cellRectangle)){
						return false;
					}
				}
			}


			
			for (int k = selArea.width -1; k >= 0; k--) {
				DisplayElement de = getElementAt(new Point(fDisplayDimension.width - 1 - k,selArea.getLocation().y +h));
			
				if(null != de){
					if(!de.toString().trim().equals("")) {
						return false;
					}
				}
			}
			
		}
		return true;
	}

	/**
	 * Grows the rectangle until it includes the whole block of every cell it touches, and recurses
	 * until an extra pass changes nothing. The rectangle only ever grows, and blocks lie inside
	 * the display, so the recursion ends.
	 */
	protected Rectangle getMaxRectangle(Rectangle selectionRectangle) {
		Point selectionStart = selectionRectangle.getLocation();

		int actualLeft = selectionStart.x;
		int actualTop = selectionStart.y;
		int actualRight = selectionStart.x + selectionRectangle.width -1;
		int actualBottom = selectionStart.y + selectionRectangle.height -1;
		
		for (int row = selectionRectangle.height -1; row >= 0; row--) {
			for (int col = selectionRectangle.width -1; col >= 0; col--) {
				Point wantedPoint = new Point(selectionStart.x + col, selectionStart.y + row);
				if (null != wantedPoint) {
					Rectangle otherRectangle = getElementBounds(wantedPoint);
					
					// The comparison uses an exclusive end, while the stored edge is inclusive, so
					// equal edges leave the value unchanged.
					if (otherRectangle.x + otherRectangle.width > actualRight) {
						actualRight = otherRectangle.x + otherRectangle.width -1;
					}
					if (otherRectangle.x < actualLeft) {
						actualLeft = otherRectangle.x;
					}
					if (otherRectangle.y + otherRectangle.height > actualBottom) {
						actualBottom = otherRectangle.y + otherRectangle.height -1;
					}
					if (otherRectangle.y < actualTop) {
						actualTop = otherRectangle.y;
					}
				}
			}
		}
		if (selectionRectangle.equals(new Rectangle(actualLeft,actualTop,actualRight - actualLeft + 1, actualBottom - actualTop +1))) {
			return selectionRectangle;
		}
		else{
			return getMaxRectangle(new Rectangle(actualLeft,actualTop,actualRight - actualLeft + 1, actualBottom - actualTop +1));
		}	
	}
	/**
	 * Takes the union of the blocks of all non-null points, then closes it over partly covered
	 * elements with getMaxRectangle.
	 */
	public Rectangle getSelectedRectangle(List selection) {
	
		Iterator it = selection.iterator();
		int left = fDisplayDimension.width; 
		int up = fDisplayDimension.width;
		int right = 0;
		int bottom = 0;
		while (it.hasNext()) {
			Point wantedPoint = (Point) it.next();
			if (null == wantedPoint) continue;
			Rectangle cellRectangle = getElementBounds(wantedPoint);
			if (cellRectangle.x + cellRectangle.width > right) {
	    			right = cellRectangle.x + cellRectangle.width -1;
			}
			if (cellRectangle.x < left) {
	    			left = cellRectangle.x;
			}
			if (cellRectangle.y + cellRectangle.height > bottom) {
	    			bottom = cellRectangle.y + cellRectangle.height -1;
			}
		    	if (cellRectangle.y < up) {
	    			up = cellRectangle.y;
			}
		}
		return getMaxRectangle(new Rectangle(left,up,right - left + 1, bottom - up +1));
	}

	public boolean canChangeProperty(Point editPosition,DisplayElement oldDisplayElement,DisplayElement newDisplayElement) {
		/*
		 * Check if the current cell contents can be modified with the 
		 * newly computed contents. 
		 * Rules: 
		 * 1. If changed cell is not a parameter(i.e. no rectangle) then 
		 *	  it must be possible to move right the contents of the selected row 
       	 *	  by the size of newDisplayElement
		 * 2. If changed cell contains a parameter then it is possible to change 
		 *    the height and the width of the parameter by adding new rows or columns
		 *    and so do it if possible else don't change the contents of this cell.
		 */  
		BarDisplayElement bufOldBarDisplayElement = (BarDisplayElement) oldDisplayElement;
		BarDisplayElement bufNewBarDisplayElement = (BarDisplayElement) newDisplayElement;
	
		// For example, an old 2x2 element replaced by a 3x2 one gives deltaWidth 1 and deltaHeight
		// 0. Only the deltaWidth > 0 branch runs, checking Rectangle(x+2, y, 1, 2).
		int deltaHeight = bufNewBarDisplayElement.getHeight() - bufOldBarDisplayElement.getHeight();
		int deltaWidth = bufNewBarDisplayElement.getWidth() - bufOldBarDisplayElement.getWidth();
		
		// Without a parameter item, the whole new size must be insertable at the edit position,
		// just as for a fresh insert.
		if (null == bufOldBarDisplayElement.getParameterItem()) {	

			if (!canMoveCellRight(new Rectangle(editPosition.x,editPosition.y, 
					 bufNewBarDisplayElement.getWidth(), bufNewBarDisplayElement.getHeight()))) {
					return false;
			}
		}
		else {
			// A taller element needs rows under the old one opened to the new width.
			if (deltaHeight > 0){
				if (!canMoveCellRight(new Rectangle(editPosition.x,
						editPosition.y + bufOldBarDisplayElement.getHeight(),
						bufNewBarDisplayElement.getWidth(), 
						deltaHeight))){
					return false;
				}
			}
			// A shorter element frees rows. This checks the band right of the old element at the
			// rows below the new height.
			if (deltaHeight < 0) {
				if (!canMoveCellLeft(new Rectangle(editPosition.x + bufOldBarDisplayElement.getWidth(),
						editPosition.y + bufNewBarDisplayElement.getHeight(),
						bufOldBarDisplayElement.getWidth(), 
						Math.abs(deltaHeight)))){
					return false;
				}
			}
			if (deltaWidth < 0) {
				if (!canMoveCellLeft(new Rectangle(editPosition.x +bufOldBarDisplayElement.getWidth(),
						editPosition.y,
						Math.abs(deltaWidth),bufOldBarDisplayElement.getHeight()  ))){
					return false;
				}
			}
			if (deltaWidth > 0) {
				if (!canMoveCellRight(new Rectangle(editPosition.x + bufOldBarDisplayElement.getWidth(),
						editPosition.y ,deltaWidth, bufNewBarDisplayElement.getHeight() ))){
					return false;
				}
			}
		}
		return true;
	}
	
	public boolean deleteCells(List selection) {
		if (!canMoveCellLeft(getSelectedRectangle(selection))) {
			return false;
		}
		
		// One shared 1x1 marker is written over every cell of every selected block. The loop below
		// finds the marker by identity, so an equal but separate element would not match.
		DisplayElement toBeDeleted = new DefaultDisplayElement("deleted",1,1);
		Iterator it = selection.iterator();
		while(it.hasNext()){
			Point nextPoint = (Point) it.next();
			Rectangle point = getElementBounds(nextPoint);
			
			for(int i = 0; i < point.width; i++){
				for(int j = 0; j < point.height; j++){
					setElementAt(toBeDeleted,new Point(point.x + i,point.y + j));
				}
			}
		}
		for(int i = 0; i < fDisplayDimension.height; i++){
			for(int j =0; j < fDisplayDimension.width; j++){
				Point pos = new Point(j,i);
				if(getElementAt(pos) == toBeDeleted){
				  // The marker's block is just this cell, so each call shifts the row left by one.
				  // j-- rechecks the same column because new content has moved into it.
				  deleteElement(pos);
				  j--;
				}
			}
		}
		return true;
	}
	
	public boolean canInsert(DisplayElement element,Point insertAt) {
		if(element == null || insertAt == null){
			return false;
		}
		// Only the start point and the horizontal fit are checked. For example, with a display 10
		// wide, an element 3 wide at x=8 gives 11 > 10 and is refused. Height is not checked.
		Rectangle area = new Rectangle(new Point(0,0),fDisplayDimension);
		if(!area.contains(insertAt)) {
			return false;
		}
		if(insertAt.x + element.getWidth() > fDisplayDimension.width){
			return false;
		}
		return true;
	}

}
