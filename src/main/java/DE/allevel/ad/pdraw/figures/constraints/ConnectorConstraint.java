package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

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
 */
public class ConnectorConstraint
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

  /**
   * Constructor: ConnectorConstraint
   * Creates a new constraint.
   */
  public ConnectorConstraint() {
    super();
  }

  /**
   * Constructor: ConnectorConstraint
   * Creates a new constraint.
   *
   * @param figure
   *          the figure which is owner of this constraint.
   */
  public ConnectorConstraint(Figure figure) {
    super(figure);
  }

  /**
   * Convenience function that returns all linked objects which are
   * ConnectionLineConstraints, i.e. the lines connected to this connector.
   *
   * @return the linked ConnectionLineConstraints
   */
  public Collection getConnectionLineConstraints() {
    ArrayList connectionLineConstraints = new ArrayList();
    // The result is a new list with only ConnectionLineConstraint neighbours, so
    // ConnectionLineConstraintNet lines are not included.
    Iterator i = linkedObjects.iterator();
    FigureConstraint fc = null;

    while (i.hasNext()) {
      fc = (FigureConstraint) i.next();

      if (fc instanceof ConnectionLineConstraint)
        connectionLineConstraints.add(fc);
    }

    return connectionLineConstraints;
  }

  /**
   * Determines what to do if a neighbour object has been deleted. If a
   * connection line has been deleted the connector stays; if any other
   * neighbour has been deleted, the connector is deleted too.
   *
   */
  public void linkedObjectDeleted(FigureConstraint neighbour)
  {
    super.linkedObjectDeleted(neighbour);

    // Link Case 1
    // A connection line has been deleted, the connector itself remains.
    if (neighbour instanceof ConnectionLineConstraint)
      return;

    // Deleting a network line also leaves the connector in place. Any other neighbour's deletion
    // deletes it.
    if (neighbour instanceof ConnectionLineConstraintNet)
      return;
    
    //Link Case 2
    //Any other neighbour was deleted, so delete this connector too.
    delete();
  }

  /**
   * Determines what to do if a neighbour object has been moved.
   * Moves of a connection line are ignored; for all other neighbours the
   * move is passed on to the neighbours of this constraint.
   *
   */
  public void linkedObjectMoved(FigureConstraint neighbour,
                                            Dimension moveVector)
  {

    // Only ConnectionLineConstraint moves are ignored. Moves from every other neighbour,
    // ConnectionLineConstraintNet included, are passed on with the same delta.
    if (neighbour instanceof ConnectionLineConstraint)
      return;


    // The connectorfigure moved. With the help of the moveVector of the
    // connectorfigure, move all neighbours with the same delta.
    informNeighboursFromMove(moveVector);


  }

  /**
   * Determines what to do if a neighbour object has been restored.
   * A restored connection line does not affect the connector; for all other
   * neighbours the delete of this constraint is undone.
   */

  public void linkedObjectRestored(FigureConstraint neighbour) {
    super.linkedObjectRestored(neighbour);
    // Only a restored ConnectionLineConstraint leaves the connector untouched.
    if (neighbour instanceof ConnectionLineConstraint)
      return;

    // undoDelete returns early when the connector was not deleted, so repeated restores do no
    // harm.
    undoDelete();
  }

  /**
   * Reads itself from the specified StorableInput.
   *
   * @param dr
   *          the StorableInput
   */

  public void read(StorableInput dr) throws IOException
  {
    // Only the figure is stored. Links and deleted state are not read back and must be rebuilt
    // after reading.
    figure = (Figure) dr.readStorable();
  }

  /**
   * Undoes a delete operation for a Block.
   * This operations restores all constraints that have linked to the owner of
   * this constraint.
   */
  public void undoDelete()
  {

    // const wurde nicht geloescht.
    if (!deleted)
      return;

    // The deleted state is reset first, then the neighbours are restored, which can call back into
    // linkedObjectRestored.
    super.undoDelete();

    //undo the delete of the neighbours of the link
    informNeighboursFromRestore();

  }

  /**
   * Writes itself to the specified StorableOutput.
   *
   * @param dw
   *          the StorableOutput
   */
  public void write(StorableOutput dw) {
    // This mirrors read: the figure is the only stored member.
    dw.writeStorable(figure);
  }
}
