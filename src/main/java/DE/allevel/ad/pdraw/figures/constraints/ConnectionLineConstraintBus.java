package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.EthernetPortConnector;
import DE.allevel.ad.net.FixedElbowConnectionBus;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.PCDevice;

import java.awt.Dimension;

/**
 * Class for the constraint definition of the ethernet bus connection line.
 */
public class ConnectionLineConstraintBus
    extends FigureConstraint
    implements ConnectionConstraintBus
{
  /**
   * Explicit serialVersionUID declaration
   */
  private static final long serialVersionUID = -8800503233336136982L;

  /**
   * This class never assigns this field.
   */
  public EthernetPortConnector ethernetPortConnector;

   /**
    * Constructor: ConnectionLineConstraintBus
    * Creates a new constraint.
    */
  public ConnectionLineConstraintBus(Figure figure)
  {
    super(figure);
  }

  /**
   * insert: create the object
   * @see FigureConstraint#insert(CH.ifa.draw.framework.Drawing)
   */
  public void doInsert(Drawing drawing)
  {
    // Unlike the other line constraints, no model connect step follows the linking.
    super.doInsert(drawing);
    // Connect the nodes on the model level
    linkConstraints();

    drawing.add(this.figure);
    ((ConnectionFigure) figure).updateConnection();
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
   * Links this constraint with the constraint of the ethernet port figure.
   */
 public void linkConstraints()
 {
   // Add in- and outConstraintObject relation.
   Figure epfigure = ((FixedElbowConnectionBus)figure).getEthernetPortFigure();
   // Without an ethernet port figure no link is made, so the line gets no neighbour notifications.
   if(epfigure != null)
   addBidirectionalLink(((FixedElbowConnectionBus)figure).getEthernetPortFigure().getConstraint());
  }

  /* (non-Javadoc)
   * @see FigureConstraint#addLink(FigureConstraint)
   */
  protected void addLink(FigureConstraint linkedObject)
  {
    super.addLink(linkedObject);
  }

  /* (non-Javadoc)
   * @see FigureConstraint#linkedObjectMoved(FigureConstraint, Dimension)
   */
  public void linkedObjectMoved(FigureConstraint figureConstraint, Dimension moveVector)
  {
    ((FixedElbowConnectionBus)figure).setMoveVector(moveVector);
    ((FixedElbowConnectionBus)figure).setNeedsUpdate(true);
  }

  /*
  * (non-Javadoc)
  * @see FigureConstraint#linkedObjectDeleted(FigureConstraint)
  */
 public void linkedObjectDeleted(FigureConstraint neighbour)
 {
   super.linkedObjectDeleted(neighbour);
   // Deleting the port or any other neighbour deletes the bus line.
   delete();
 }

 /* (non-Javadoc)
 * @see FigureConstraint#doDelete()
 */
 public void doDelete()
 {
   super.doDelete();
   if (getDrawing() != null) {
     // That's it - remove the figure from drawing
     getDrawing().remove(figure);
   }
   // this function deletes the relationships
   // that were formerly set up to create the correct
   // semantics of a connection line model object.
   disconnectInModel();
 }

 /**
  * The port figure must exist, and its constraint's container figure must be a DeviceFigure, or
  * the casts and calls fail.
  */
 public void disconnectInModel() {

   // set free the EP Connectorobject
   ((FixedElbowConnectionBus)figure).getEthernetPortFigure().setConnected(false);

   // remove the DeviceFigure from the LinkedDeviceFigureVector
   DeviceFigure device2Delete = (DeviceFigure)((FixedElbowConnectionBus)figure)
           .getEthernetPortFigure().getConstraint().getContainer().getFigure();
   // The device stays in the drawing but loses its link status.
   device2Delete.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_NULL_STATUS);

   // The linked device list exists only on a PC device. The device is removed from it only there.
   IEthernetDevice device = DeviceFigure.getPCDeviceFigure().getEthernetDevice();
   if(device instanceof PCDevice){
     ((PCDevice)device).getLinkedDeviceFigureVector().remove(device2Delete);
   }
 }

}
