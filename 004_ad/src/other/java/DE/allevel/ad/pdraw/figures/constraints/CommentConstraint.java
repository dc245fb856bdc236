package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;

import java.awt.Dimension;

/**
 * A constraint is a status of a figure which determines its relationships or
 * dependencies to other figures in the drawing. Constraints are implemented as
 * an interface that can be placed at every figure. A constraint is represented
 * by an object which can have various layers or levels of constraints. A
 * constraint relates a figure to another object. This could be another figure
 * or just a vector (e.g. point to which the figure has to be snapped) or still
 * another constraint.
 * <p>
 * A constraint object implements the behavior for..
 *    - ..how a figure of concern should react when the neighbour figures are
 *        being move or deleted: a restricted e.g. vertrical or horizontal
 *        move or no movingf ro child elements in case of a individually moveable figure
 *    - .. how a figure of concern should react when it is being moved and the
 *        neighbour figures react:
 *          a) in case of a figure that is a member of a container (digit,
 *          connector, ..) this figure updates the container
 *          b) in case of a figure that is part of a reference (line) the other
 *          figures that belong to the same reference (out in, labels) will update
 *          their location information.
 *          c) etc. etc.
 * <p>
 * A constraint should never implement the behavior for..
 *    - .. the actual effect of the constraint on the displayed diagram given
 *     by the relevant model objects. Those appear automatically via the eventing
 *     mechanism of the Drawing that concerns about repainting of all affected
 *     View's.
 *    - .. the data model of the figure objects where they diagram information
 *     is persisted.
 */
public class CommentConstraint
    extends FigureConstraint {

  /**
   * Explicit serialVersionUID declaration
   */
  static final long serialVersionUID = 1L;

  /**
   * Storable format.
   */
  //TODO: Merge with DrawingStore
  private int serializedDataVersion = 1;

  //
  //MEMBER VARIABLES
  //
  /**
   * stores the comment text while the comment is deleted, so that it can be
   * restored in informNeighboursFromRestore().
   */
  private transient String preText = null;

  /**
   * helper variable for the function linkedObjectRestored to decide
   * whether a restore is needed or not.
   */
  private transient boolean fNoNeedRestore = false;
   /**
    * Constructor: CommentConstraint
    * Creates a new constraint.
    */
  public CommentConstraint() {
    super();
  }

  /**
   * Constructor: CommentConstraint
   * Creates a new constraint.
   *
   * @param figure
   *            the figure which is owner of this constraint.
   */
  public CommentConstraint(Figure figure) {
    super(figure);
  }

  /**
   * retrieve the contained comment parameter object
   *
   * @return CommentParameter, or null if the figure is no CommentTextFigure
   *
   */
  private CommentParameter getCommentParameter() {
    // Null for any other figure type, which makes the delete, restore and link methods fall back
    // to the FigureConstraint behaviour.
    if (figure instanceof CommentTextFigure) {
      CommentTextFigure comm = (CommentTextFigure)figure;
      return comm.getCommentParameter();
    }
    return null;
  }

  /**
   * doDelete: delete the constraint object.
   * Introduced to the FigureConstraint structure to perform and simplify undo/redo
   * operations.
   */
  public void doDelete() {
    super.doDelete();

    if (getDrawing() != null) {
      getDrawing().remove(this.figure);
    }
  }

  /**
   * Determines what to do if a neighbour object has been deleted
   */
  protected void informNeighboursFromDelete() {
    // versuche die darunterliegende Parameterinformation heraus-
    // zubekommen:
    CommentParameter par = getCommentParameter();
    if (par != null) {
      // diese speichere zwischen und loesche diese im
      // comment box model und erzeuge den set-event
      preText = par.getText();
      // The comment is emptied rather than removed, so listeners see an empty text. The old text
      // is kept in preText for informNeighboursFromRestore.
      par.setText("");
      par.fireParameterSetEvent();
    } else // falls keine comment parameter, dann standard verhalten
    {
      super.informNeighboursFromDelete();
    }
  }

  /**
   * Determines what to do if a neighbour object has been restored
   */
  protected void informNeighboursFromRestore() {
    // versuche die darunterliegende Parameterinformation herauszubekommen:

    if (preText == null)
      preText = "";

    // preText was defaulted to "" just above, so a restore without a prior delete clears both the
    // parameter text and the figure text.
    CommentParameter par = getCommentParameter();
    if (par != null) {
      // den Text aus dem zwischenspeicher wiederherstellen oben
      par.setText(preText);
      // setzen der Parameter aktualisiert das comment box model
      // und broadcastet den set-event
      par.fireParameterSetEvent();

      //regardless whether a parent is assigned to a comment figure
      //we have to update the comment textfigure always!
      ((TextFigure) figure).setText(preText);
    } else // standard verhalten
    {
      super.informNeighboursFromRestore();
    }
  }

  /**
   * insert: enter the constraint object in the drawing
   * @see FigureConstraint#insert(CH.ifa.draw.framework.Drawing)
   */
  public void doInsert(Drawing drawing) {
    super.doInsert(drawing);

    drawing.add(this.figure);
  }

  /**
   * doMove: move the constraint object.
   * <p>
   * Introduced to the FigureConstraint structure to perform and
   * simplify undo/redo operations.
   * <p>
   * The moving procedure is synchronized.
   */
  public synchronized void doMove(Dimension moveVector) {
    // yes - do the move
    figure.moveBy(moveVector.width, moveVector.height);
  }

  /**
   * Routine is called when an object to which the constraint is related
   * has been deleted. A comment with a parameter removes its figure
   * from the drawing.
   */
  void linkedObjectDeleted(FigureConstraint neighbour) {
    if (getCommentParameter() != null) {
      // A second delete while already deleted sets fNoNeedRestore. The next linkedObjectRestored
      // then returns without restoring, so the figure stays out for one extra restore.
      if (deleted) { // the constraint was already deleted
        // the following restore notification is not needed
        fNoNeedRestore = true;
        return;
      } else {
        // we know we need the very direct deletion scenario
        deleted = true;
        // The flags are set here directly and the figure is removed, instead of going through
        // delete().
        inDrawing = false;
        if (getDrawing() != null)
          getDrawing().remove(this.figure);
      }
    } else
      super.linkedObjectDeleted(neighbour);
  }

  void linkedObjectRestored(FigureConstraint neighbour) {
    // do nothing if object was not deleted.
    if (getCommentParameter() != null) {
      if (!deleted)
        return;

      // don't restore the text figure if a restore was marked as not needed
      if (fNoNeedRestore) {
        // The flag is cleared, so it suppresses exactly one restore.
        fNoNeedRestore = false;
        return;
      }

      deleted = false;
      inDrawing = true;

      // Add figure to the Drawing.
      if (getDrawing() != null) {
        getDrawing().add(this.figure);
      }
    } else
      super.linkedObjectRestored(neighbour);
  }

  /**
   *
   * function to update the current status of the parameter
   * that means if the text isn't empty, the comment figure
   * must be add to the drawing page, if not, it'll not be add.
   */
  public void updateStatus() {

    // Without a drawing nothing changes, including the flags.
    if(getDrawing() == null)
    {
      return;
    }

    CommentParameter par = getCommentParameter();
    if (par != null) {
      if (par.getText() != null) {
        // Null or empty text leaves the flags alone and does not remove a figure that is already
        // in the drawing.
        if (par.getText().length() > 0) {
          //we found a comment, now we do the insert work ;)
          fNoNeedRestore = false;
          deleted = false;
          inDrawing = true;
          ( (TextFigure) figure).setText(par.getText());
          getDrawing().add(this.figure);
        }
      }
    }
  }

  /**
   * Moves the comment together with the moved neighbour and keeps the offset
   * of its offset locator.
   */
  public void linkedObjectMoved(FigureConstraint neighbour, Dimension moveVector) {

    // The figure must be a CommentTextFigure or null, because any other type makes this cast fail.
    CommentTextFigure commentFigure = ((CommentTextFigure) getFigure());
    // The locator offset is read before the move and written back afterwards, so the comment keeps
    // the same offset from its owner.
    Dimension offset = null;
    if (commentFigure != null) {
      if (commentFigure.getOffsetLocator() != null) {
        offset = commentFigure.getOffsetLocator().getOffset();
      }
    }
    move(moveVector);
    if (offset != null)
      commentFigure.getOffsetLocator().setOffset(offset.width, offset.height);
  }

  /**
   * Undoes a delete operation.
   * That is simply meaning to reset the state of the constraint to a non-deleted.
   * (restore this constraint)
   * <p>
   * This is the basic undo mechanism which only holds the state of the constraint
   * itself. Therefore implementing classes should overwrite this method and enrich
   * this information by their class specific information.
   *
   */
  public void undoDelete() {
    // const wurde nicht geloescht.
    if (!deleted)
      return;

    // Unlike BlockConstraint, the figure is inserted before the deleted state is reset. The text
    // is restored last from preText.
    insert(getDrawing());
    // parameter from /this/ comment was cleared in informNeighboursFromDelete
    // and will be restored in informNeighboursFromRestore
    super.undoDelete();

    informNeighboursFromRestore();
  }
}
