/*
 * Declares the contract for a grid of display elements addressed by cell Points. It covers the
 * grid size, listeners, per-cell lookup and editing, batch moves and deletes, and clipboard paste.
 * The editing calls report success as a boolean.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.util.List;

public interface DisplayModel {
	
	public Dimension getDisplayDimension();
	public void setDisplayDimension(Dimension newDisplayDimension); 

	public void addDisplayModelListener(DisplayModelListener l);
	public void removeDisplayModelListener(DisplayModelListener l);
	
	public DisplayElement getElementAt(Point location);
	public boolean isCellEditable(Point location);
	public Rectangle getElementBounds(Point location);
	
	public boolean deleteElement(Point location);

	public boolean setElementAt(DisplayElement el, Point location);
	
	public boolean moveCells(List cells, Point offset);
	
	public boolean deleteCells(List cells);
	
	public boolean isCopyPasteSupported();
	public boolean paste(Transferable clipboardContents, Point currentCursor);

	public void setInsertMode(boolean mode);
	
	/**
	 * Returns the elements for the given cells. DisplayElementInsertHandler pairs the result with
	 * the cells list index by index.
	 */
	public List getCellsElements(List cells);
	
}
