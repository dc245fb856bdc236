package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Model for a multi Lines (2 dimensional) Parameter display.    
 */
public class MultiLinesDisplayModel extends AbstractDisplayModel
{
    
    /**
     * Constructor
     * @param displayDimension Dimension
     */
	public MultiLinesDisplayModel(Dimension displayDimension)
	{
		super(displayDimension);
	}

	//---------------- element movement functions -------------------

    /**
     * Remove the element at the given location
     * @param location
     * @return true
     */
	public boolean deleteElement(Point location)
	{
		// Deleting inside a wide element removes the whole element and shifts the line left by its
		// width.
		Point deletedElementLocation = new Point(location.x, location.y);
		Rectangle deletedElementBounds = getElementBounds(deletedElementLocation);
		moveCellsLeft(deletedElementBounds.getLocation(), 
			deletedElementBounds.width);
		fireModelChangedEvent();
		return true;
	}
    
    /**
     * Return the element area in the display model
     * @param location
     * @return area in the display model
     */
    public Rectangle getElementBounds(Point location)
    {
        // If the cell is empty, only the nearest occupied cell to the left is checked. For
        // example, a width-2 element at x 3 gives bounds (3,y,2,1) for location x 4.
        DisplayElement element = fDisplayElements[location.x][location.y];
        if (null != element)
        {
            // element starts at location
            if (element.getHeight() != 1)
            {
                //not implemented yet, anyhow we have no element with a height of more than 1 line.
                System.err.println("bad element, height != 1.");
            }
            // Height is always reported as 1, even after the message above.
            Rectangle bounds = new Rectangle(location, new Dimension(element.getWidth(), 1));
            return bounds;
        }
        else
        {
            // maybe a long element (Width is 2 ) starts at the left side of the display according to location
            for (int x = location.x - 1; x >= 0; --x)
            {
                element = fDisplayElements[x][location.y];
                if (null != element)
                {
                    Rectangle bounds = 
                        new Rectangle(new Point(x, location.y), new Dimension(element.getWidth(), 1));
                    if (bounds.contains(location))
                    {
                        //found an element at the left side of the location that covers it.
                        return bounds;
                    }
                    else
                    {
                    	// the one element at x is too short to cover location.x
                        break;
                    }
                }
                else
                {
                    //maybe some more left of x
                    continue;
                }    
            }
        }
        //return empty
        return new Rectangle(location.x, location.y, 1, 1);
    }
    
	/**
	 * puts an element into model
     * @param element
     * @param position
	 */
	public boolean insertElement(DisplayElement element, Point position)
	{
		if (! canInsert(element, position))
		{
			return false;
		}
		
		// The shift starts at the covering element, so inserting inside a wide element moves that
		// whole element right. The new element is written where the shift starts.
		Point insertStart = getElementBounds(position).getLocation();
		int elementWidth = 1; 
		if (null != element)
		{
			elementWidth = element.getWidth(); 
		}
		moveCellsRight(insertStart, elementWidth);
		fDisplayElements[insertStart.x][insertStart.y] = element;
		
		fireModelChangedEvent();
		return true;
	}

	/**
	 * puts an element into the model 
	 * @param element
	 * @param position
	 */
	@Override
	public boolean setElementAt(DisplayElement element, Point position)
	{
        // Only single-line elements or null may be stored.
        if (null != element && (1 != element.getHeight()) )
        {
            return false;
        }
		return super.setElementAt(element, position);
	}

	//---------------- Box movement functions -------------------
	
	/**
     * @param cells
     */
    protected List getCellsElements(List cells)
    {
        ArrayList elements = new ArrayList(cells.size());
        for (Iterator cellsIterator = cells.iterator(); 
            cellsIterator.hasNext();)
        {
            Point cell = (Point) cellsIterator.next();
            elements.add(getElementAt(cell));
        }
        return elements;
    }
    
    /**
     * test for valid translation 
     * @param cells   list of cells
     * @param width   x transltion
     * @param height  y tranmstlation
     * @return true when translation is valid
     */
    protected boolean isValidArea(List cells, int width, int height)
    {
		// Each cell's whole element must stay inside the display after the shift; otherwise
		// nothing is copied or moved.
		Rectangle displayRectangle = 
			new Rectangle(0,0,fDisplayDimension.width, fDisplayDimension.height);
		for (Iterator cellsIterator = cells.iterator(); 
			cellsIterator.hasNext();)
		{
			Point cell = (Point)cellsIterator.next();
			Rectangle elementBounds = getElementBounds(cell);
			elementBounds.translate(width,height);
			if (! displayRectangle.contains(elementBounds))
			{
				return false;
			}	
		}
		return true;
    }

	/**
	 * @param elements
	 * @param cells
	 * @param translationVector
	 * @return true if success
	 */
	protected boolean insertCopiedElements(List elements, List cells, Dimension translationVector)
	{
		// cells and elements are walked in step, so both lists must have the same length. Failed
		// single inserts are ignored and the result is always true.
		for (Iterator cellsIterator = cells.iterator(),
			elementsIterator = elements.iterator(); 
			cellsIterator.hasNext();)
		{
			Point cell = (Point)cellsIterator.next();
			DisplayElement element = (DisplayElement)elementsIterator.next();
			Point destinationPoint = new Point(cell);
			destinationPoint.translate(translationVector.width, translationVector.height);
			insertElement(element, destinationPoint);
		}
		return true;
	}
	
	/**
    * puts cells to position
    * @param cells
    * @param destination
    * @return true, if cells were insertable
    */
	public boolean copyCells(List cells, Point destination)
	{
		Point upperLeftCorner = getUpperLeftCorner(cells);
		// The offset runs from the selection's upper-left corner to destination. For example,
		// corner (2,1) to destination (5,3) gives (3,2).
		Dimension translationVector = new Dimension(destination.x-upperLeftCorner.x, destination.y-upperLeftCorner.y);
		if (! isValidArea(cells, 
			translationVector.width, 
			translationVector.height))
		{
			return false;
		}
		
		List elements = getCellsElements(cells);
		return insertCopiedElements(elements, cells, translationVector);
	}

	/**
	* puts cells to position
	* @param cells
	* @param destination
	* @return true, if cells were insertable
	*/
	public boolean moveCells(List cells, Point destination)
	{
		Point upperLeftCorner = getUpperLeftCorner(cells);
		Dimension translationVector = new Dimension(destination.x-upperLeftCorner.x, destination.y-upperLeftCorner.y);
		
		if (! isValidArea(cells, 
			translationVector.width, 
			translationVector.height))
		{
			return false;
		}
			
		// Elements are captured before deleteCells empties and shifts those cells.
		List elements = getCellsElements(cells);
		deleteCells(cells);
        return insertCopiedElements(elements, cells, translationVector);
	}

	/**
	 * deletes a list of cells
	 * @param cells
	 * @return true, if cells were removed.
	 */
	public boolean deleteCells(List cells)
	{
		// All cells are marked first, so positions do not move while marking. Matching is by
		// identity, so a real "deleted" text element is untouched.
		DisplayElement deletedMarker = new DefaultDisplayElement("deleted",1,1);
		for (Iterator cellsIterator = cells.iterator(); 
			cellsIterator.hasNext();)
		{
			Point cell = (Point)cellsIterator.next();
			Rectangle cellBounds = getElementBounds(cell);
			for (int x = 0; x < cellBounds.width; x++)
			{
				for (int y = 0; y < cellBounds.height; y++)
				{
					setElementAt(deletedMarker, new Point(cellBounds.x+x, cellBounds.y+y));
				}
			}
		}
		for (int y = 0; y < fDisplayDimension.height; y++)
		{
			for (int x = 0; x < fDisplayDimension.width; x++)
			{
				Point cell = new Point(x,y);
				if (getElementAt(cell) == deletedMarker)
				{
					/* move left and try check same cell again */
					deleteElement(cell);
					// deleteElement shifted the next cell into x, so the same column is checked
					// again.
					x--;
				}
			}
		}
		return true;
	}

	/**
	 * Here we can ensure that text and parameterimages don't exceed the right border.
	 */
	public boolean canInsert(DisplayElement displayElement, Point destination)
	{
        if (null == displayElement || null == destination)
        {
            return false;
        }
        if (displayElement.getHeight() != 1)
        {
            //not implemented in this model
            return false;
        }
		// Both the start cell and the right end must lie inside the display. For example, with
		// width 16, a width-2 element at x 15 is refused.
		Rectangle displayRect = new Rectangle(new Point(0,0), fDisplayDimension);
		if (! displayRect.contains(destination))
		{
			return false;
		}
        if (destination.x + displayElement.getWidth() > fDisplayDimension.width)
        {
            return false;
        }
		return true;
	}
}
