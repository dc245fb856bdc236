package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Vector;

/**
 * A constraint is a status of a figure which determines its relationships or
 * dependencies to other figures in the drawing. Constraints are implemented as
 * an interface that can be placed at every figure. A constraint is represented
 * by an object which can have various layers or levels of constraints. A
 * constraint relates a figure to another object. This could be another figure
 * or just a vector (e.g. point to which the figure has to be snapped) or still
 * another constraint.
 * <p>
 * A constraint first implements all constraint relevant interaction with the
 * user, such as moving a figure. Then it implements the behavior such as moving
 * figures.
 * <p>
 * The BlockConstraint is the MultiHeadConstraint of a BlockFigure. It keeps
 * the block of the figure in sync with the wiring diagram and the comment
 * manager of the drawing.
 *
 * @see FigureConstraint
 */

public class BlockConstraint extends MultiHeadConstraint
{

  /**
   * Explicit serialVersionUID declaration
   */
  static final long serialVersionUID = 1L;

  /**
   * Storable format.
   */
  //TODO: Merge with DrawingStore
  private int serializedDataVersion = 1;

  /**
   * Constructor: BlockConstraint
   * Creates a new constraint.
   */
  public BlockConstraint()
  {
    super();
  }

  /**
   * Constructor: BlockConstraint
   * Creates a new constraint.
   *
   * @param figure
   *          the figure which is owner of this constraint.
   */
  public BlockConstraint(Figure figure)
  {
    super(figure);
  }

  /**
   * doDelete: delete the object.
   * Introduced to the FigureConstraint structure to perform and simplify undo/redo
   * operations.
   */
  public void doDelete()
  {
    super.doDelete();

    if (getDrawing() != null)
    {
      // remove the parameter comments, if the last block was deleted from the diagram
      boolean found = false;
      // The block is read from the figure before it is deleted from the wiring diagram below, and
      // its prefix and number are kept for the search.
      Block block = ((BlockFigure) getFigure()).getBlock();



      String prefix = block.getNumberPrefix();
      int number = block.getNumber();

      // A block outside any wiring diagram counts as the last one with its number, so its
      // parameter comments are removed.
      if (null == block.getWiringDiagram()) {
        // the block is no longer part of a wiring diagram
        found = false; // for this case the parameter comments will be removed
      } else {
        // The loop stops at the first match. The block itself is skipped by identity, so only a
        // different block with the same number and prefix keeps the comments alive.
        for (Iterator iter = block.getWiringDiagram().getBlocks().iterator();
        iter.hasNext() && !found;) {
          Block wdBlock = (Block) iter.next();
          // search for another block with the same number and prefix
          if ((wdBlock.getNumber() == number) &&
              (wdBlock.getNumberPrefix().equals(prefix)) &&
              (block != wdBlock))  {
            found = true;
          }
        }
      }
      CommentManager commentManager = (
          (LogoDrawing) getDrawing()).
          getCommentManager();
      //should the parameter comments be deleted?
      if (!found) {
        // no other block with that prefix and number is left,
        // so the comment parameter of the block is removed
        commentManager.removeCommentParameter(((BlockFigure)
                                              this.figure). getBlock());
      } else { // another block with the same number remains, only detach this figure
        // The comment parameter stays for the remaining block, so only this figure stops listening
        // to it.
        if (commentManager.containsCommentedForBlock(block)){
          CommentParameter param =
              commentManager.getCommentParameter(block);
          param.removeParameterSetListener((BlockFigure) getFigure());
        }
      } //end if

      // The comment bookkeeping above reads block.getWiringDiagram(), so it runs before the block
      // is deleted from the drawing's wiring diagram.
      getDrawing().remove(this.figure);
      ( (LogoDrawing) getDrawing()).
          getWiringDiagram().deleteBlock(block);
    }
  }

  /**
   * doInsert: create the object in the drawing
   *
   * @see FigureConstraint#insert(CH.ifa.draw.framework.Drawing)
   */
  public void doInsert(Drawing drawing)
  {
    super.doInsert(drawing);

    drawing.add(this.figure);

    BlockFigure blockFigure =
                 (BlockFigure) getFigure();
    Block block = blockFigure.getBlock();
    // The comment text is pushed to the figure only when the wiring diagram accepts the block,
    // which is a non-null result from insert.
    if (((LogoDrawing) drawing).getWiringDiagram().insert(block) != null)
    {
      if (block.getParameter() != null)
      {
        // set the comment text
        blockFigure.parameterSet(block.getParameter(), block.getParameter().getParameterText());
      }
    }

    // since a new block is inserted the comment figure has to update its
    // own status too.
    CommentTextFigure commentFigur = blockFigure.getCommentFigure();
    // the CommentFigure may be in the drawing without any constraint
    if (commentFigur != null && commentFigur.getConstraint() != null)
    ((CommentConstraint)
     commentFigur.getConstraint()).
        updateStatus();

  }

  /**
   * doMove: move the object.
   * Introduced to the FigureConstraint structure to perform and simplify undo/redo
   * operations.
   */
  public void doMove(Dimension moveVector)
  {
   figure.moveBy(moveVector.width, moveVector.height);
  }

  /**
   * Adds the figure of this constraint to the given vector.
   *
   * @param figures
   *          the vector collecting the figures
   */
  public void getFigures(Vector figures) {
    figures.add(getFigure());
  }

  /**
   * undoDelete: Performes steps to reverse the operation of the delete.
   * This operations restores all constraints that have linked to the owner of
   * this constraint.
   */
  public void undoDelete()
  {
    // const wurde nicht geloescht.
    if (!deleted)
      return;

    // The state is reset first, then the figure and block are re-inserted. After that the listener
    // removed in doDelete is re-attached, and only then are the neighbours told.
    super.undoDelete();
    insert(getDrawing());

    // the comment has a reference to the actual block, which is used
    // if the comment text is edited. The link to the comment parameter
    // has to be restored here.
    // text of commentfigure is restored in informNeighboursFromRestore()
    ((BlockFigure) figure).getCommentParameter()
        .addParameterSetListener((BlockFigure)figure);

    informNeighboursFromRestore();
  }

  /**
   * Writes the serializable state of this constraint.
   *
   * @param oos
   *          the ObjectOutputStream
   */
  private void writeObject(ObjectOutputStream oos) throws IOException {
    // Only the default fields are written, serializedDataVersion among them.
    oos.defaultWriteObject();
  }
}
