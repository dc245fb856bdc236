package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TenMilliSeconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.pdraw.figures.BlockConnectorOwner;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamInputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamVirtualIfcFigure;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection;
import DE.allevel.ad.pdraw.standard.FigureTool;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Class for the constraint type connection line, attached to a
 * connection figure. Three constraints are attached
 * to a connection: the lineconnectionconstraint which handles actions which affect the line
 * directly, the two connectorconstraints which gather actions from the source and target
 * connectors of the line and redirect it to the other constraints attached to the line
 * <hr />
 */
public class ConnectionLineConstraint
    extends FigureConstraint
    implements ConnectionConstraint {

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
   * This stays null until addLink sees an InConnectorConstraint.
   */
  protected InBlockConnector inBlockConnector;

  /**
   * This is set by addLink from an OutConnectorConstraint or a LeftPowerRailConstraint. If both
   * are linked, the later one wins.
   */
  public OutBlockConnector outBlockConnector;
  /**
   * Constructor: ConnectionLineConstraint Creates a new constraint.
   */
  public ConnectionLineConstraint() {
    super();
  }

  /**
   * Constructor: ConnectionLineConstraint Creates a new constraint.
   *
   * @param figure
   *            the figure which is owner of this constraint.
   */
  public ConnectionLineConstraint(Figure figure) {
    super(figure);
  }

  /**
   * Needed to get the i/o connector which represent the connection line
   * on the model level.
   *
   * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#addLink(
   *   DE.allevel.ad.pdraw.figures.constraints.FigureConstraint)
   */
  protected void addLink(FigureConstraint linkedObject) {
    super.addLink(linkedObject);

    if (linkedObject instanceof InConnectorConstraint) {
      // The linked figure must be an InputIfcFigure whose block connector is an InBlockConnector,
      // otherwise the casts fail.
      inBlockConnector = (InBlockConnector) ( (InputIfcFigure) linkedObject.getFigure())
          .getBlockConnector();
    }
    if (linkedObject instanceof OutConnectorConstraint) {
      outBlockConnector = (OutBlockConnector) ( (OutputIfcFigure) linkedObject.getFigure())
          .getBlockConnector();
    }

    // A left power rail acts as the output side of the line.
    if (linkedObject instanceof LeftPowerRailConstraint) {
      Figure figure = linkedObject.getFigure();
      if (figure != null) {
        outBlockConnector = (OutBlockConnector) ( (BlockConnectorOwner) figure)
                  .getBlockConnector();
      }
    }

  }

  /**
   * Connect the input to the output of two blocks on a the model level.
   */
  public void connectInModel() {
    //THINK: also CEL's be connected?
    if (inBlockConnector != null && outBlockConnector != null) {
      // The model link is made only once both ends are known, so a line with a single linked end
      // stays unconnected in the model.
      inBlockConnector.connect(outBlockConnector);
    }
  }

  /**
   * disconnectInModel: disconnect the input to the output of two blocks on the
   * model level.
   */
  public void disconnectInModel() {

    if (inBlockConnector != null) {
      inBlockConnector.disconnect(outBlockConnector);
    }
  }

  /**
   * Remove the line instance and its connectors and related references from all
   * other objects.
   */
  public void doDelete() {
    // The figure is removed and the model link and parameter references are reset. Only after that
    // is the set event fired, so the comment of the end block shows the cleared values.
    super.doDelete();
    if (getDrawing() != null) {
      // That's it - remove the figure from drawing
      getDrawing().remove(this.figure);
    }
    // this function deletes the two relationships
    // that were formerly set up to create the correct
    // semantics of a connection line model object.
    disconnectInModel();

    removeReference();

    // add update to Comment
    if (getFigure() instanceof FixedElbowConnection) {
      FixedElbowConnection connection = (FixedElbowConnection)getFigure();
      // Only parameter inputs carry a comment to refresh. For a virtual parameter input, the
      // container block figure's parameter is used.
      if(connection.end().owner() instanceof ParamInputIfcFigure) {
        ((InputIfcFigure) connection.end().owner())
            .getBlockConnector().getOwner().getParameter().fireParameterSetEvent();
      }
      else if (connection.end().owner() instanceof ParamVirtualIfcFigure) {
        BlockFigure endBlockFigure = ((BlockFigure) ((ParamVirtualIfcFigure) connection.end().owner()).container());
        endBlockFigure.getBlock().getParameter().fireParameterSetEvent();
      }
    }

  }

  /**
   * insert: create the object
   *
   */
  public void doInsert(Drawing drawing) {
    // linkConstraints fills inBlockConnector and outBlockConnector through addLink, so it must run
    // before connectInModel.
    super.doInsert(drawing);

    // Connect the nodes on the model level
    linkConstraints();
    connectInModel();
    drawing.add(this.figure);
    ( (ConnectionFigure) figure).updateConnection();
    if (figure instanceof FixedElbowConnection) {
      // The parameter connection is refreshed only for fixed elbow lines, after the figure is in
      // the drawing.
      FigureTool.updateParameterConnection( (FixedElbowConnection) figure);
    }
  }

  /**
   * doMove: move the object. Introduced to the FigureConstraint structure to
   * perform and simplify undo/redo operations.
   */
  public void doMove(Dimension moveVector) {
    figure.moveBy(moveVector.width, moveVector.height);
  }

   /**
   *
   * @return InBlockConnector
   */
  public InBlockConnector getInBlockConnector()
  {
    return inBlockConnector;
  }

  public OutBlockConnector getOutBlockConnector() {
    return outBlockConnector;
  }

  /**
   * linkConstraints: register all linked FigureConstraints to this constraint
   * (part 1 of 3) Create for all subfigures/constraints by hand a closer
   * relationship.
   */
  public void linkConstraints() {
    // A connection line can have only two links - one to start, and one to end
    // BlockFigure
    // or BlockConnectorFigure.

    // Add in- and outConstraintObject relation.
    addBidirectionalLink(((FixedElbowConnection) figure).endFigure()
                         .getConstraint());
    // The end is linked before the start. The figure must be a FixedElbowConnection.
    addBidirectionalLink(((FixedElbowConnection) figure).startFigure()
                         .getConstraint());
  }

  /**
   * objectDeleted: delete the constraint and the underlying line figure.
   * Introduced to the FigureConstraint structure to perform and
   * simplify undo/redo operations.
   */
  public void linkedObjectDeleted(FigureConstraint neighbour)
  {
    super.linkedObjectDeleted(neighbour);
    // A line cannot exist without both ends, so the deletion of any neighbour deletes the line.
    delete();
  }

  /**
   *
   * @param figureConstraint FigureConstraint
   * @param moveVector Dimension
   */
  public void linkedObjectMoved(FigureConstraint figureConstraint,
                                Dimension moveVector)
  {
    // By moving to a different Coordinate the Line
    // needs to be updated
    ((FixedElbowConnection) figure).setNeedsUpdate(true);
  }

  /**
   * undoDelete: Performes steps to reverse the operation of the delete.
   * This operations restores all constraints that have linked to the owner of
   * this constraint.
   */
  public void undoDelete() {
    // const wurde nicht geloescht.
    if (!deleted)
      return;
    // The figure is inserted, which also relinks and reconnects the model, before the deleted
    // state is reset.
    insert(getDrawing());

    super.undoDelete();

    informNeighboursFromRestore();
  }

  /**
   * Resets the parameter references that were set by the connection line
   * at the parameter inputs of its end blocks.
   */
  public void removeReference() {

    // TODO the SiRef block may be should be considered.
    //
    List<ParameterItem> endItems = new ArrayList<ParameterItem>();
    // Only the first end block found is remembered, and only its parameter box is invalidated at
    // the end.
    BlockFigure blockFigure = null;
    if (getFigure() instanceof FixedElbowConnection) {
      FixedElbowConnection line = (FixedElbowConnection) getFigure();
      if (line.start() != null && line.end() != null) {
        // A virtual line can end at several blocks, so one parameter item is collected per
        // decorated end line.
        if (line instanceof VirtualElbowConnection) {
          HashSet<VirtualElbowConnection.DecoratedConnectLine> actualLines = ( (VirtualElbowConnection) line)
              .getFixedLineSet();
          Iterator<VirtualElbowConnection.DecoratedConnectLine> it = actualLines.iterator();
          while (it.hasNext()) {
            VirtualElbowConnection.DecoratedConnectLine dLine = it.next();
            ParameterConnector pConnector = (ParameterConnector)( (InputIfcFigure)
                dLine.getEndConnector().owner()).getBlockConnector();
            BlockParameter bp = dLine.getEndBlockFigure().getBlock().
                getParameter();
            // TODO check if the block wasn't moved to another parameter block
            endItems.add( (pConnector.getParameterItem()
                            ).getInstanceForParameter(bp));
            if (blockFigure == null)
              blockFigure = dLine.getEndBlockFigure();
          }
        } else {
          // The method returns without change unless the end is a parameter input.
          if (line.end().owner() instanceof InputIfcFigure) {
            if (((InputIfcFigure) line.end().owner()).
                getBlockConnector() instanceof ParameterConnector) {
              ParameterConnector pConnector = (ParameterConnector)
                  ( (InputIfcFigure) line.end().owner()).getBlockConnector();
              BlockParameter bp =
                  ( (InputIfcFigure) line.end().owner()).getBlockConnector().
                      getOwner().getParameter();
              endItems.add( (pConnector.getParameterItem()).
                          getInstanceForParameter(bp));
              blockFigure = (BlockFigure) ((InputIfcFigure) line.end().
                                           owner()).container();
            } else {
              return;
            }
          } else {
            return;
          }
        }
        for (ParameterItem item : endItems) {
          Object obj = item.getValue();
          if (obj instanceof TimeValueProperties &&
              ( (TimeValueProperties) obj).getCurrentValue() instanceof
              Reference) {
            Reference ref = (Reference) ( (TimeValueProperties) obj).
                getCurrentValue();
            TimeUnit timeUnit = ref.getTimeUnit();

            // TenMilliSeconds are converted to HighResolutionSeconds
            if (timeUnit instanceof TenMilliSeconds)
              timeUnit = new HighResolutionSeconds();

            // A referenced time is reset to zero. An integer reference is set back to no
            // reference.
            timeUnit.setTime(0);
            ( (TimeValueProperties) obj).getTimer().setParamTime(timeUnit);
          }
          else if (obj instanceof IntegerOrBlockReference) {
            ( (IntegerOrBlockReference) obj).setReference(null);
          }
        }
        if (blockFigure != null && blockFigure.getParameterBoxFigure() != null)
          blockFigure.getParameterBoxFigure().invalidate();
      }
    }
  }
}
