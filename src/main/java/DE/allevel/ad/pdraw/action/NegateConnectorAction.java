/*
 * Undoable toggle of the negation flag on the block connector behind a single selected
 * BlockIfcFigure. prepareAction accepts only a lone BlockIfcFigure whose connector is negatable,
 * stores it and clears the selection. doIt and undoIt both invert the flag between willChange and
 * changed, so undoing is the same flip; only doIt marks the drawing modified.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;

import java.util.Vector;

public class NegateConnectorAction extends UndoableAction  {

  /**
   * Set by prepareAction or setBlockIfcFigure; doIt and undoIt need it to be non-null.
   */
  protected BlockIfcFigure fBlockIfcFigure;

  /** 
   * Constructor for action.
   */
  public NegateConnectorAction() {
    putValue("Name", "edit.negateConnector");
    putValue("textKey", "edit.negateConnector");
    putValue("ShortDescription", Language.getStringNoTilde("edit.negateConnector", "Negate connector"));
  }

  public boolean doIt() {

    BlockConnector blockConnector = fBlockIfcFigure.getBlockConnector();
    fBlockIfcFigure.willChange();
    // Inverting rather than restoring a stored value makes doIt and undoIt mirror each other:
    // false becomes true in doIt and true becomes false again in undoIt.
    blockConnector.setNegated(blockConnector.isNegated()?false:true);
    fBlockIfcFigure.changed();
    getDrawingView().drawing().setModified(true);
    return super.doIt();
  }

  public boolean prepareAction() {

    getDrawingView().drawing();
    Vector selection = getDrawingView().selection();
    // Rejects an empty selection, more than one figure, or any figure that is not a
    // BlockIfcFigure.
    if (selection.isEmpty() || (selection.size() > 1) || !(selection.elementAt(0) instanceof BlockIfcFigure))
      return false;
    fBlockIfcFigure = (BlockIfcFigure)selection.elementAt(0);

    BlockConnector blockConnector = fBlockIfcFigure.getBlockConnector();
    if (!blockConnector.isNegatable())
      return false;

    // The selection is cleared only after every check passes, so a rejected preparation leaves it
    // as it was.
    getDrawingView().clearSelection();
    return true;
  }

  public void undoIt() {
    BlockConnector blockConnector = fBlockIfcFigure.getBlockConnector();
    fBlockIfcFigure.willChange();
    blockConnector.setNegated(blockConnector.isNegated()?false:true);
    fBlockIfcFigure.changed();
    super.undoIt();
  }
  
  public BlockIfcFigure getBlockIfcFigure() {
      return fBlockIfcFigure;
  }
  /**
   * Sets the figure directly, without the negatable check that prepareAction applies.
   */
  public void setBlockIfcFigure(BlockIfcFigure aBlockIfcFigure) {
      fBlockIfcFigure = aBlockIfcFigure;
  }
}
