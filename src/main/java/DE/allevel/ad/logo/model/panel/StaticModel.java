package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.dialog.comp.display.DisplayElement;
import DE.allevel.ad.logo.dialog.comp.display.DisplayElementInsertHandler;
import DE.allevel.ad.logo.dialog.comp.display.MessageParameterDisplayModelRTF;
import DE.allevel.ad.logo.util.Language;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.util.List;

import javax.swing.JTextArea;

/**
 * This class is used as model for messagedisplay
 * 
 * The model contains display elements just like in the normal model described
 * in MessageParameterDisplayModelRTF. The only difference between this model
 * and the normal model is the implementation of the writeable check. From the
 * user perspective the model represents a 'blank' area in which one can place
 * elements from the model where the check is normally done, i.e. the block
 * diagram.
 */
public class StaticModel extends MessageParameterDisplayModelRTF {

  /** error message to tell the user, when the target area is not writable */
  private String errText = null;

  /** textareal to show the error message in */
  private JTextArea fTextArea = null;

  /**
   * Create a static model from rich text format elements
   * 
   * @param model
   *          the details of this model are copied to the static model
   */
  public StaticModel(MessageParameterDisplayModelRTF model) {
    super(model.getMessageParameter(), model.getCharSetID(), model.isForTD());

    // The super call is needed because this class's own setInsertMode always throws, so calling
    // the override here would fail the constructor. Insert mode stays false for the life of the
    // model.
    super.setInsertMode(false);
    // The element grid is taken from the given model, so this model starts with the same elements.
    this.fDisplayElements = model.getDisplayElementsClone();
  }

  /**
   * Change the insert mode (not supported by the static model)
   * 
   * @param value
   *          ignored, the call always fails
   */
  public void setInsertMode(boolean value) {
    // Always throws; insert mode is fixed to false by the constructor.
    throw new UnsupportedOperationException();
  }

  /**
   * Check whether the destination point and rotation of an element/area is
   * permitted
   * 
   * A destination area is ok if it is within the display boundaries and not
   * used for any other displayelement.
   * 
   * @param destination
   *          area which should be checked
   * @param areaInfo
   *          rotation info of the area to check
   * 
   * @return true if area can be used
   */
  protected boolean checkOverwriteArea(Point destination,
          DisplayElementInsertHandler.AreaInfo areaInfo) {

    // Replaces the inherited check. An area is usable when every non-empty line lies inside
    // fDisplayDimension and all its cells are empty.
    return isWriteableArea(destination, areaInfo);
  }

  /**
   * Check whether the destination area is permitted
   * 
   * A destination area is ok if it is not used for any other displayelement.
   * 
   * @param dimension
   *          area which should be checked
   * 
   * @return true if area can be used
   */
  protected boolean checkOverwriteArea(Rectangle dimension) {

    // This variant tests occupancy only; the rectangle is not checked against fDisplayDimension.
    return isWriteableArea(dimension);
  }

  /**
   * Check whether all elements, which are into the destination area and its
   * rotation, are empty
   * 
   * The given point is the upper left coordinate of the destination area and
   * the area is build depending on the given rotation information.<br />
   * For example an area of 0 horizontal and 2 vertical displays the following
   * elements relative to the given point:\n 
   * <pre>
   * 0|0 
   * 0|1 
   * </pre> 
   * An area of 1 horizontal and 2 vertical displays the following elements:\n
   * <pre>
   * 0|0 1|0 
   * 0|1
   * </pre>
   * 
   * @param destination
   *          is the upper left coordinate of the destination area
   * @param areaInfo
   *          is the rotation information of the destination element or area
   * @return <code>true</code> if the destination area is empty, otherwise
   *         <code>false</code>
   */
  private boolean isWriteableArea(Point destination,
          DisplayElementInsertHandler.AreaInfo areaInfo) {

    // Build the model dimension
    Rectangle screen = new Rectangle(fDisplayDimension);
    // Test in horizontal direction
    for (int y = 0; y < areaInfo.height; y++) {

      // Every line starts at destination.x and is one row high. For destination (3,1) and lengths
      // {2,1}, the lines cover x 3..4 on row 1 and x 3 on row 2.
      Rectangle lineRectangle = new Rectangle(destination.x, destination.y
              + y, areaInfo.lengths[y], 1);
      // Check whether the current line value and the line position is within
      // the display model dimension
      if (!lineRectangle.isEmpty()) {
        // Rectangle.contains returns false for a rectangle of width 0, so without this guard a
        // line of length 0 would reject the whole area. Such a line is not bounds-checked and has
        // no cells to test.
        if (!screen.contains(lineRectangle)) {
          return false;
        }
      }

      // Check for all x positions within the line
      for (int x = 0; x < areaInfo.lengths[y]; x++) {
        // Check the current element
        if (!isEmptyCell(new Point(destination.x + x, destination.y + y))) {
          return false;
        }
      }
    }

    // Also reached when areaInfo.height is 0, so an area with no lines is always writable.
    return true;
  }

  /**
   * Check whether the destination area is empty
   * 
   * @param dimension
   *          is the destination area
   * @return <code>true</code> if the destination area is empty, otherwise
   *         <code>false</code>
   */
  private boolean isWriteableArea(Rectangle dimension) {
    // Check for all positions within the area
    for (int x = dimension.x; x < dimension.x + dimension.getWidth(); x++) {
      // An empty rectangle has no cells to test and is accepted.
      for (int y = dimension.y; y < dimension.y + dimension.getHeight(); y++) {
        // Check the current element
        if (!isEmptyCell(new Point(x, y))) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Return the actual error string to be shown to the user
   * 
   * @return the actual error/information text or <code>null</code> if no error
   *         is currently available.
   */
  public String getErrText() {
    return this.errText;
  }

  /**
   * Store a new error message and show it in the registered text area, if any.
   */
  private void setErrText(String newText) {
    this.errText = newText;

    if (this.fTextArea != null) {
      // Once the area holds more than 60 characters, the new message replaces the text instead of
      // being appended, which stops the text from growing; a null message then clears it. Below
      // that, null clears and any other text is appended on a new line, e.g. "A" then "B" gives
      // "A\nB".
      if (this.fTextArea.getText().length() > 60) {
        this.fTextArea.setText(this.errText);
      } else if (this.errText == null) {
        this.fTextArea.setText(null);
      } else {
        this.fTextArea.setText(this.fTextArea.getText() + "\n"
                + this.errText);
      }
    }
  }

  /**
   * Store the textarea which represents the error text from with the
   * errText is deleted after the next user action.
   * 
   * @param listener
   *          textarea from which errText must be deleted after
   *          the next action
   */
  public void setTextListener(JTextArea listener) {
    this.fTextArea = listener;
  }

  /**
   * Remove all display elements from this model
   */
  public void clearAll() {
    // The grid is indexed [x][y] and cleared over fDisplayDimension; the error message is left
    // unchanged.
    for (int i = 0; i < this.fDisplayDimension.width; i++) {
      for (int j = 0; j < this.fDisplayDimension.height; j++) {
        this.fDisplayElements[i][j] = null;
      }
    }
  }

  /**
   * Move the given cells to the destination point, setting an error message
   * if this is not possible.
   * 
   * @param cells
   *          elements to move
   * @param destination
   *          is the new destination position
   * @return always <code>true</code>
   */
  public boolean moveCells(List cells, Point destination) {
    // A failed move only sets the message; a successful one leaves any earlier message in place.
    // The result is always true, so callers learn of a failure only through getErrText or the
    // registered text area.
    if (!super.moveCells(cells, destination)) {
      // Set error message
      setErrText(Language.getString(
              "dialog.parameter.message.EditManually.errorCanNotMoveTo",
              "Can not move the area to here."));
    }

    return (true);
  }

  /**
   * Move all cells specified by <b>cells</b> from the given source static model
   * to the focus, which is implemented through the specified destination point.
   * 
   * @param srcModel
   *          is the model form which the cells should be moved.
   * @param cells
   *          which should be moved to the destination point.
   * @param destination
   *          is the destination point within this models coordinate system.
   * 
   * @return <code>false</code> if the source model is this model, otherwise
   *         <code>true</code>.
   */
  public boolean moveCellsFrom(StaticModel srcModel, List cells,
          Point destination) {
    // A move inside one model is refused, and this is the only false result. With the same model
    // as source, removeCells below would clear the moved cells' bounds after overwriteElements
    // wrote them, so an overlapping destination would lose the new elements. Same-model moves go
    // through moveCells instead.
    if (srcModel == this) {
      return false;
    }

    List elements = srcModel.getCellsElements(cells);
    // When the check fails, neither model is changed.
    if (checkOverwriteArea(destination, new DisplayElementInsertHandler.AreaInfo(cells, elements))) {
      // The elements were read from the source at 261 before anything changes. The destination is
      // written first; the source is a different model, so clearing it cannot touch what was just
      // written.
      overwriteElements(destination, cells, elements);

      removeCells(srcModel, cells);

      // Clear the previous error message
      setErrText(null);
    } else {
      // Set error message
      setErrText(Language.getString(
              "dialog.parameter.message.EditManually.errorCanNotMoveTo",
              "Can not move the area to here."));
    }

    return (true);
  }

  /**
   * Remove all display elements from the source model.
   * 
   * @param srcModel
   *          is the source model from which the I/O elements should be removed.
   * @param cells
   *          which should be removed.
   */
  private void removeCells(StaticModel srcModel, List cells) {
    for (int i = 0; i < cells.size(); i++) {
      Point cell = (Point)cells.get(i);
      // Get the element origin
      Rectangle rect = srcModel.getElementBounds(cell);
      // Delete the complete element space
      for (int x = rect.x; x < rect.x + rect.width; x++) {
        for (int y = rect.y; y < rect.y + rect.height; y++) {
          // Clears every cell in the bounds returned for the cell, so naming one cell of a
          // multi-cell element removes the whole element from the source grid.
          srcModel.getDisplayElements()[x][y] = null;
        }
      }
    }
  }

  /**
   * This method sets the transferable as destination point of the paste action
   * 
   * @param clipboardContents
   *          is the clipboard content string
   * @param destination
   *          is the destination position
   * @return always <code>true</code>
   */
  public boolean paste(Transferable clipboardContents,
          Point destination) {
    if (!super.paste(clipboardContents, destination)) {
      // Set error message
      setErrText(Language.getString(
              "dialog.logdisplay.elementOutOfBound",
              "Position conflict with another message text element."));
    }
    return (true);
  }

  /**
   * Paste the new element at position <code>newElement</code> and depending on
   * the specified focus position and rotate it to the old rotation.
   * 
   * @param focus
   *          is the position where is was clicked on.
   * @param newElement
   *          is the new element which should be placed within the model
   * @return always <code>true</code>
   */
  public boolean replaceBarElement(Point focus, 
          Point destination, DisplayElement newElement) {
    if (!super.replaceBarElement(focus, destination, newElement))
    {
      // Set error message
      setErrText(Language.getString(
              "dialog.logdisplay.elementOutOfBound",
              "Position conflict with another message text element."));
    }

    return true;
  }

  /**
   * Set the the given element in the display at the given position.
   * 
   * @param element
   *          which to set
   * @param location
   *          where to set the element.
   */
  public boolean setElementAt(DisplayElement element, Point location) {
    if (!super.setElementAt(element, location))
    {
      // Set error message
      setErrText(Language.getString(
              "dialog.logdisplay.elementOutOfBound",
              "Position conflict with another message text element."));
    }

    // Returns true even when the super call fails; the failure shows only as the error message.
    return true;
  }
}
