package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.FixedElbowConnectionNet;

import java.awt.Dimension;

/**
 * Class for the constraint definition of the connection line
 * of a device network connection.
 * Three constraints are attached
 * to a connection:
 *  - The line constraint handles actions which affect the line
 *    directly
 *  - the two device connector constraints which gather actions from the source
 *    and target connectors of the line and redirect it to the other
 *    constraints attached to the line
 *
 * <hr />
 */
public class ConnectionLineConstraintNet
    extends FigureConstraint
    implements ConnectionConstraintNet
{
    /**
   * Explicit serialVersionUID declaration
   */
  private static final long serialVersionUID = -8800503233336136982L;
  /**
   * The start flag of each linked device connector decides the slot. If both have the same flag,
   * one slot stays null and connectInModel does nothing.
   */
  public DeviceConnector startConnector;
  public DeviceConnector endConnector;


  /**
   * Constructor: ConnectionLineConstraintNet
   * Creates a new constraint.
   */
  public ConnectionLineConstraintNet()
  {
   super();
  }

  /**
   * Constructor: ConnectionLineConstraintNet
   * Creates a new constraint.
   *
   * @param figure
   *          the figure which is owner of this constraint.
   */
  public ConnectionLineConstraintNet(Figure figure)
  {
   super(figure);
  }

  /**
    * insert: create the object
    * @see FigureConstraint#insert(CH.ifa.draw.framework.Drawing)
    */
   public void doInsert(Drawing drawing)
   {

     super.doInsert(drawing);

     // Connect the nodes on the model level
     linkConstraints();
     // This must follow linkConstraints, which fills both connector slots through addLink.
     connectInModel();

     drawing.add(this.figure);
     ( (ConnectionFigure) figure).updateConnection();
   }

   /**
    * Links this constraint with the constraints of the start and end figures.
    */
   public void linkConstraints()
   {
     // Add in- and outConstraintObject relation.
     addBidirectionalLink(((FixedElbowConnectionNet)figure).endFigure().getConstraint());
     // The end is linked before the start. Both figures must have constraints.
     addBidirectionalLink(((FixedElbowConnectionNet)figure).startFigure().getConstraint());
   }

   /* (non-Javadoc)
    * @see ConnectionConstraintNet#connectInModel()
    */
   public void connectInModel()
   {
     // THINK: also CEL's be connected?
     if(startConnector != null && endConnector != null)
     {
       startConnector.connect(endConnector);
     }
   }

   /**
    * disconnectInModel: disconnect the input to the output
    *                    of two deviceconnectors on the
    *                    model level
    */
   public void disconnectInModel()
   {

     // Both directions of the link are removed and both start flags are cleared. Both connectors
     // must be set here. After this, a later addLink puts both into endConnector unless a start
     // flag is set again.
     startConnector.getLinkedConnectorsVar().remove(endConnector);
     startConnector.setStartConnectorFlag(false);
     endConnector.getLinkedConnectorsVar().remove(startConnector);
     endConnector.setStartConnectorFlag(false);
   }

  public DeviceConnector getEndConnector()
  {
    return endConnector;
  }

  public DeviceConnector getStartConnector()
  {
    return startConnector;
  }

  /**
   * To get a reference to the connect device connectors and write the connect information on the model level.
   * @see FigureConstraint#addLink(FigureConstraint)
   */
  protected void addLink(FigureConstraint linkedObject)
  {
    super.addLink(linkedObject);

    // Only connector constraints supply device connectors. Their figure must be a DeviceIfcFigure.
    if (linkedObject instanceof ConnectorConstraint)
    {
      // access the port connector directly by the port figure
      DeviceConnector deviceConnector = ((DeviceIfcFigure)linkedObject.getFigure()).getDeviceConnector();
      // the start flag decides in which direction our port connector is targeting
      if (deviceConnector.getStartConnectorFlag())
      {
        startConnector = deviceConnector;
      }
      else
      {
        endConnector = deviceConnector;
      }
    }

  }

 /* (non-Javadoc)
  * @see FigureConstraint#linkedObjectDeleted(FigureConstraint)
  */
 public void linkedObjectDeleted(FigureConstraint neighbour)
 {
   super.linkedObjectDeleted(neighbour);
   // A line cannot exist without both ends, so the deletion of any neighbour deletes it.
   delete();
 }

 /* (non-Javadoc)
 * @see FigureConstraint#linkedObjectMoved(FigureConstraint, Dimension)
 */
public void linkedObjectMoved(FigureConstraint figureConstraint, Dimension moveVector)
{
  // set the flag for correcting the vertex points
  ((FixedElbowConnectionNet)figure).setNeedsUpdate(true);
}


 /**
    * doDelete: delete the object.
    * Introduced to the FigureConstraint structure to perform and simplify undo/redo
    * operations.
    */
   public void doDelete() {
     super.doDelete();
     if (getDrawing() != null) {
       // That's it - remove the figure from drawing
       getDrawing().remove(this.figure);
     }
     // this function deletes the two relationships
     // that were formerly set up to create the correct
     // semantics of a connection line model object.
     disconnectInModel();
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
}
