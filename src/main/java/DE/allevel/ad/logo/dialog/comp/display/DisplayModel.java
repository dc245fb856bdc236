package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.dialog.comp.display.message.MessageParameterAware;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.util.List;

/**
 * Model for ParameterDisplay.
 * 
 */
public interface DisplayModel extends MessageParameterAware {

  /**
   * Gets the maximum number of rows or columns this model can handle.
   */
  public abstract Dimension getDisplayDimension();

  /**
   * Sets the number of rows or columns this model should handle.
   */
  public abstract void setDisplayDimension(Dimension dimension);

  /**
   * Adds a listener for display model events.
   */
  public abstract void addDisplayModelListener(DisplayModelListener l);

  /**
   * Removes a listener from the list that's notified each time a change to the data model occurs.
   */
  public abstract void removeDisplayModelListener(DisplayModelListener l);

  /**
   * Returns the value for the cell at
   * <code>cellPoint</code>.
   */
  public abstract DisplayElement getElementAt(Point cellPoint);

  /**
   * Returns true if the cell at <I>cellPoint</I> is editable. Otherwise, invoking
   * <code>setElementAt</code> on the cell will have no effect.
   */
  public abstract boolean isCellEditable(Point cellPoint);

  /**
   * get the position and size of the element at cellPoint
   */
  public abstract Rectangle getElementBounds(Point cellPointToSearch);

  /**
   * Deletes the content of the cell at cellPoint
   */
  public abstract boolean deleteElement(Point cellPoint);

  /**
   * 
   * Sets the object value for the cell at
   * <code>cellPoint</code>.
   * 
   * @param displayElement
   *          The new element.
   * @param cellPoint
   * @see #getElementAt
   * @see #isCellEditable
   */
  public abstract boolean setElementAt(DisplayElement displayElement, Point cellPoint);

  /**
   * move the given elements to cellPoint
   */
  public abstract boolean moveCells(List elements, Point cellPoint);

  /**
   * Deletes the content of the given cells. Takes care that no damage is done on the logo
   * functionallity...
   */
  public abstract boolean deleteCells(List elements);

  /**
   * Is copy/paste supported for this model?
   * 
   * @return <CODE>true</CODE> if it is supported.
   */
  public abstract boolean isCopyPasteSupported();

  /**
   * Paste from transferable to logo-display.
   */
  public abstract boolean paste(Transferable transferable, Point cellPoint);

  /**
   * Sets the insert mode.
   */
  public abstract void setInsertMode(boolean mode);

  /**
   * Gives content of cells
   */
  public abstract List getCellsElements(List cells);

  /**
   * Is the column starting a new logo-screen?
   */
  public abstract boolean isNextScreen(int i);

  /**
   * Get coordinates for selection.
   */
  public abstract Rectangle getSelectedRectangle(List selectedPoints);

  /**
   * is the model able to show a button for more complex editing for each element?
   */
  public abstract boolean showManualEdittingSupported();

}
