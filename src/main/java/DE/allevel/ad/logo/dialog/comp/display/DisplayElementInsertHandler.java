/*
 * Rearranges elements on a rectangular display using a scratch grid before the model is written.
 * Each public operation first syncs every cell's element and offset into fElementLinkers. It then
 * shifts rows right (insert) or left (delete) by the area's row lengths. Finally applyInsertAction
 * writes each element back at its top-left cell, but only if isValid finds no element torn apart.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class DisplayElementInsertHandler {
	
	/**
	 * Describes the area a set of cells covers as rows starting at one left column, where row r
	 * spans lengths[r] cells. For cells (2,3) with a 2-wide, 1-high element and (5,4) with null,
	 * the corner is (2,3), height is 2, and lengths are {2, 4}.
	 */
	public static class AreaInfo {
		
		public Point upperLeftCorner;
		
		public int height;
		
		public int[] lengths;
		
		public AreaInfo(List cells, List elements) {
			// The smallest x and smallest y are taken separately, so the corner need not be one of
			// the cells.
			upperLeftCorner = getUpperLeftCorner(cells);
			// A null element counts as one cell. The elements list must be at least as long as
			// cells.
			int bottom = Integer.MIN_VALUE;
			for(int i=0; i<cells.size(); i++) {
				Point cell = (Point)cells.get(i);
				final DisplayElement disp = (DisplayElement)elements.get(i); 
				int height = disp == null ? 1 : disp.getHeight();
				if(bottom < cell.y+height-1)
					bottom = cell.y+height-1;
			}
			height = bottom - upperLeftCorner.y + 1;
			lengths = new int[height];
			for(int i=0; i<cells.size(); i++) {
				Point cell = (Point)cells.get(i);
				DisplayElement disp = (DisplayElement)elements.get(i);
				int width = disp == null ? 1 : disp.getWidth(); 
				int height = disp == null ? 1 : disp.getHeight();
				
				// Each row the element spans is stretched to its right edge, so gaps further left
				// inside a row count as covered.
				for(int y=cell.y; y<cell.y+height; y++) {
					if(lengths[y - upperLeftCorner.y] < cell.x+width-upperLeftCorner.x)
						lengths[y - upperLeftCorner.y] = cell.x+width-upperLeftCorner.x;
				}
			}
		}
		
		public String toString() {
			StringBuffer ret = new StringBuffer();
			ret.append("upperLeftCorner: ("+upperLeftCorner.x+", "+upperLeftCorner.y+")\n");
			for(int i=0; i<lengths.length; i++) {
				ret.append("Length"+(i+1)+": "+lengths[i]);
			}
			return ret.toString();
		}

		/**
		 * Every cell of the rectangle must fall inside a row span. An empty rectangle gives true.
		 */
		public boolean contains(Rectangle elementBounds) {
			for(int x = elementBounds.x; x<elementBounds.x + elementBounds.width; x++) {
				for(int y=elementBounds.y; y<elementBounds.y + elementBounds.height; y++) {
					if(!contains(new Point(x, y)))
						return false;
				}
			}
			return true;
		}

		private boolean contains(Point p) {
			for(int y=0; y<height; y++) {
				if(new Rectangle(upperLeftCorner.x, upperLeftCorner.y + y, lengths[y], 1).contains(p))
					return true;
			}
			return false;
		}
	}

	protected RectangleElementsDisplayModel fDisplayModel;
	
	/**
	 * Scratch copy of the display indexed [x][y]. Insert and delete shift it before the model is
	 * touched.
	 */
	protected DisplayElementLinker[][] fElementLinkers;
	
	protected String fLastError = null;
	
	/**
	 * The element covering a cell and that cell's offset from the element's top-left cell. An
	 * offset of (0,0) marks where the element is stored.
	 */
	private static class DisplayElementLinker {
		public int indexX;
		public int indexY;
		public DisplayElement displayElement;
	}
	
	private static String NO_ERROR = "No error";
	private static String OUT_OF_BOUND = "out of bound";
	
	public DisplayElementInsertHandler(RectangleElementsDisplayModel displayModel) {
		fDisplayModel = displayModel;
	}
	
	/**
	 * Allocates the grid on the first call and reuses it afterwards. Each call rewrites every
	 * cell, discarding earlier scratch changes.
	 */
	protected void syncElementsWithDisplayModel() {
		final Dimension d = fDisplayModel.getDisplayDimension();
		final Point p = new Point();
		if(fElementLinkers == null) {
			fElementLinkers = new DisplayElementLinker[d.width][d.height];
		}
		
		for(int x = 0; x<d.width;  x++) {
			for(int y = 0; y<d.height; y++) {
				if(fElementLinkers[x][y] == null) 
					fElementLinkers[x][y] = new DisplayElementLinker();
				p.setLocation(x, y);
				if (!fDisplayModel.isEmptyCell(p)) {
					fElementLinkers[x][y].displayElement = fDisplayModel.getElementAt(p);
					Rectangle rect = fDisplayModel.getElementBounds(p);
					// A cell at (5,2) of an element whose bounds start at (4,2) gets offset (1,0).
					fElementLinkers[x][y].indexX = x - rect.x;
					fElementLinkers[x][y].indexY = y - rect.y;
				} else {
					fElementLinkers[x][y].displayElement = null;
					fElementLinkers[x][y].indexX = 0;
					fElementLinkers[x][y].indexY = 0;
				}
			}
		}
		fLastError = NO_ERROR;
	}
	
	protected boolean applyInsertAction() {
		// A false result here leaves the model untouched.
		if(!isValid())
			return false;
		
		final Dimension d = fDisplayModel.getDisplayDimension();
		DisplayElement[][] disps = fDisplayModel.getDisplayElements();
		for(int x = 0; x<d.width; x++) {
			for(int y = 0; y<d.height; y++) {
				// Only top-left cells receive the element; all other cells are cleared, so each
				// element is stored once.
				if(fElementLinkers[x][y] != null
						&& fElementLinkers[x][y].displayElement != null 
						&& fElementLinkers[x][y].indexX == 0 && fElementLinkers[x][y].indexY == 0)
					disps[x][y] = fElementLinkers[x][y].displayElement;
				else
					disps[x][y] = null;
			}
		}
		return true;
	}
	
	/**
	 * A cell with a positive offset needs a neighbour one step left (or up) with the same element
	 * and an offset one less. For example, take a 2x2 element at (1,1) and insert one cell at
	 * (0,1). Only its upper row moves right, so cell (1,2) finds the new element above it and the
	 * check fails.
	 */
	protected boolean isValid() {
		final Dimension d = fDisplayModel.getDisplayDimension();
		for(int x = 0; x<d.width; x++) {
			for(int y = 0; y<d.height; y++) {
				if(fElementLinkers[x][y] == null)
					continue;
				if(fElementLinkers[x][y].indexX > 0) {
					if(x - 1 < 0)
						return false;
					if(fElementLinkers[x-1][y] == null 
						|| fElementLinkers[x-1][y].displayElement != fElementLinkers[x][y].displayElement
						|| fElementLinkers[x-1][y].indexX != fElementLinkers[x][y].indexX - 1)
						return false;
				}
				if(fElementLinkers[x][y].indexY > 0) {
					if(y - 1 < 0)
						return false;
					if(fElementLinkers[x][y-1] == null 
							|| fElementLinkers[x][y-1].displayElement != fElementLinkers[x][y].displayElement
							|| fElementLinkers[x][y-1].indexY != fElementLinkers[x][y].indexY - 1) 
						return false;
				}
			}
		}
		return true;
	}

	public boolean insertElements(final Point dest, List cells, List elements) {
		syncElementsWithDisplayModel();
		if(preinsertElements(dest, cells, elements)) 
			return applyInsertAction();
		return false;
	}

	/**
	 * Inserts the given display element into the display model at cell 'dest'.
	 * @param dest
	 * @param disp
	 * @return true if the element was inserted
	 */
	public boolean insertElement(Point dest, DisplayElement disp) {
		List cells = new ArrayList();
		// With a single cell at (0,0), the area corner is (0,0), so the element lands exactly at
		// dest.
		cells.add(new Point(0, 0));
		List elements = new ArrayList();
		elements.add(disp);
		return insertElements(dest, cells, elements);
	}
	
	/**
	 * A too-tall area fails before the grid changes. A later row failure leaves earlier rows
	 * shifted until the next sync.
	 */
	private boolean preinsertElements(Point dest, List cells, List elements) {
		AreaInfo areaInfo = new AreaInfo(cells, elements);
		final Dimension d = fDisplayModel.getDisplayDimension();
		if (dest.y + areaInfo.height > d.height)
			return false;
		for(int y=dest.y; y<dest.y+areaInfo.height; y++) {
			if(areaInfo.lengths[y - dest.y]  > d.width - dest.x) {
				fLastError = OUT_OF_BOUND;
				return false;
			}

			// Cells the shift would push past the right edge must be empty, or their elements
			// would be lost.
			for(int x=d.width - areaInfo.lengths[y - dest.y]; x<d.width; x++) 
				if(fElementLinkers[x][y] != null && fElementLinkers[x][y].displayElement != null) {
					fLastError = OUT_OF_BOUND;
					return false;
				}
			
			// The loop walks leftwards so each cell is copied before it is overwritten. Vacated
			// cells become null and are filled below.
			for(int x=d.width -1; x>dest.x + areaInfo.lengths[y - dest.y] - 1; x--) {
				fElementLinkers[x][y] = fElementLinkers[x - areaInfo.lengths[y - dest.y]][y];
				fElementLinkers[x - areaInfo.lengths[y - dest.y]][y] = null;
			}
		}
		
		Point p = new Point();
		for(int i = 0; i<cells.size(); i++) {
			final DisplayElement disp = (DisplayElement)elements.get(i); 
			int width = disp == null ? 1 : disp.getWidth(); 
			int height = disp == null ? 1 : disp.getHeight();
			for(int x=0; x<width; x++) {
				for(int y=0; y<height; y++) {
					// The target is dest plus the cell's offset from the corner plus the position
					// inside the element. With dest (3,0), corner (2,3) and cell (5,4), the result
					// is (6,1).
					p.x = dest.x + ((Point)cells.get(i)).x - areaInfo.upperLeftCorner.x + x;
					p.y = dest.y + ((Point)cells.get(i)).y - areaInfo.upperLeftCorner.y + y;
					if(fElementLinkers[p.x][p.y] == null) 
						fElementLinkers[p.x][p.y] = new DisplayElementLinker();
					fElementLinkers[p.x][p.y].displayElement = disp;
					fElementLinkers[p.x][p.y].indexX = x;
					fElementLinkers[p.x][p.y].indexY = y;
				}
			}
		}
		return true;
	}

	public boolean deleteElement(Point location) {
		List cells = new ArrayList();
		cells.add(location);
		return deleteElements(cells);
	}
	
	public boolean deleteElements(List cells) {
		syncElementsWithDisplayModel();
		if(predeleteElements(cells))
			return applyInsertAction();
		return false;
	}

	/**
	 * Clears the covered area, then closes the gap by shifting each row left by its length. A
	 * point outside the display returns false, and cells cleared before it stay cleared in the
	 * grid.
	 */
	private boolean predeleteElements(List cells) {
		List elements = fDisplayModel.getCellsElements(cells);
		AreaInfo areaInfo = new AreaInfo(cells, elements);
		Point p = new Point();
		Rectangle rect = new Rectangle(new Point(0, 0), fDisplayModel.getDisplayDimension());
		for(int y=0; y<areaInfo.height; y++) {
			for(int x=0; x<areaInfo.lengths[y]; x++) {
				p.x = x + areaInfo.upperLeftCorner.x;
				p.y = y + areaInfo.upperLeftCorner.y;
				if(!rect.contains(p))
					return false;
				fElementLinkers[p.x][p.y].displayElement = null;
			}
		}

		
		Point dest = areaInfo.upperLeftCorner;
		for(int y=dest.y; y<dest.y+areaInfo.height; y++) {
			for(int x=dest.x; x<fDisplayModel.getDisplayDimension().getWidth()-areaInfo.lengths[y - dest.y]; x++) {
				// Each source is set to null after copying, so the rightmost cells of the row end
				// up empty.
				fElementLinkers[x][y] = fElementLinkers[x + areaInfo.lengths[y - dest.y]][y];
				fElementLinkers[x + areaInfo.lengths[y - dest.y]][y] = null;
			}
		}
	
		return true;
	}
	
	
	/**
	 * predeleteElements changes only the scratch grid, so the elements read afterwards are still
	 * the originals. The destination refers to the layout after removal.
	 */
	public boolean moveElements(Point destination, List cells) {
		syncElementsWithDisplayModel();
		if(predeleteElements(cells))
			if(preinsertElements(destination, cells, fDisplayModel.getCellsElements(cells)))
				return applyInsertAction();
		return false;
	}

	/**
	 * Removes the element at focus and inserts newElement at destination on one synced grid. The
	 * model changes only if both steps and the validity check pass.
	 */
	public boolean replaceBarElement(Point focus, Point destination, DisplayElement newElement) {
		syncElementsWithDisplayModel();
		List cellsOld = new ArrayList(); cellsOld.add(focus);
		List cellsNew = new ArrayList(); cellsNew.add(destination);
		List elements = new ArrayList(); elements.add(newElement);
		if(predeleteElements(cellsOld))
			if(preinsertElements(destination, cellsNew, elements))
				return applyInsertAction();
		return false;
	}
	
	/**
	 * Holds NO_ERROR after a sync and OUT_OF_BOUND after a width failure. Other failures keep the
	 * earlier text.
	 */
	public String getLastErrorString() {
		return fLastError;
	}
	
	private static Point getUpperLeftCorner(List cells) {
		// An empty list leaves both coordinates at Integer.MAX_VALUE.
		Point upperLeftCorner = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
		for(int i=0; i<cells.size(); i++) {
			Point cell = (Point)cells.get(i);
			if(cell.x < upperLeftCorner.x)
				upperLeftCorner.x = cell.x;
			if(cell.y < upperLeftCorner.y)
				upperLeftCorner.y = cell.y;
		}
		return upperLeftCorner;
	}
	
}
