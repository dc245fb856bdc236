/*
 * Connects two device connectors of a network drawing through a FixedElbowConnectionNet. As end
 * constraints are linked, addLink sorts each DeviceConnector into start or end by the connector's
 * own start flag, not by which end of the line it sits on. doInsert links both ends, connects the
 * connectors in both directions, adds the figure and updates routing. doDelete removes the figure
 * and disconnects in both directions. Deleting a neighbour deletes the line, and moving one marks
 * the line for rerouting.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.FixedElbowConnectionNet;

import java.awt.Dimension;

public class ConnectionLineConstraintNet
        extends FigureConstraint
        implements ConnectionConstraintNet {

    private static final long serialVersionUID = -8800503233336136982L;

    /**
     * Both fields are filled only through addLink; a null in either one makes connect and
     * disconnect do nothing.
     */
    public DeviceConnector startConnector;
    public DeviceConnector endConnector;

    public ConnectionLineConstraintNet() {
        super();
    }

    /**
     * 构造函数。
     *
     * @param newFigure
     */
    public ConnectionLineConstraintNet(Figure newFigure) {
        super(newFigure);
    }

    /**
     * 当连接线真正被安放到画板上的时候，这里就需要被处理。
     *
     * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#insert(CH.ifa.draw.framework.Drawing)
     */

    public void doInsert(Drawing newDrawing) {
        super.doInsert(newDrawing);
        // Must run before connectInModel, because the device connectors are recorded while the
        // ends are linked.
        linkConstraints();
        /*
         * 已经保存了两端的连接点，就用一次性的方式将他们耦合起来。
         */
        connectInModel();
        newDrawing.add(figure);
        ((ConnectionFigure) figure).updateConnection();
    }

    /**
     * 构造两端的连接关系。
     */
    public void linkConstraints() {
        addBidirectionalLink(
                ((FixedElbowConnectionNet) figure).endFigure().getConstraint());
        addBidirectionalLink(
                ((FixedElbowConnectionNet) figure).startFigure().getConstraint());
    }

    /**
     * 一旦连接线成功的连接了，我就把它们连接起来。
     *
     * @see DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraintNet#connectInModel()
     */
    public void connectInModel() {
        // Both ends must be known; a half-recorded line leaves the model as it is.
        if (startConnector == null || endConnector == null)
            return;
        // The link is made on both sides so each connector knows the other.
        startConnector.connect(endConnector);
        endConnector.connect(startConnector);
    }
    
    public void disconnectInModel() {
		if (startConnector == null || endConnector == null)
			return;
		// Mirrors connectInModel, removing the link from both sides.
		startConnector.disconnect(endConnector);
		endConnector.disconnect(startConnector);
	}

    public DeviceConnector getEndConnector() {
        return endConnector;
    }

    public DeviceConnector getStartConnector() {
        return startConnector;
    }

    /**
     * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#addLink(DE.allevel.ad.pdraw.figures.constraints.FigureConstraint)
     */
    protected void addLink(FigureConstraint linkedObject) {
        super.addLink(linkedObject);
        // this code allows to save links between device connectors:
        if (linkedObject instanceof ConnectorConstraint) {
            /*
             * 按连接点的起点标志，保存为起点或终点。
             */
            DeviceConnector deviceConnector =
                    ((DeviceIfcFigure) linkedObject
                            .getFigure())
                            .getDeviceConnector();
            // The connector's flag decides the slot; if both ends carry the same flag, the second
            // overwrites the first and the other field stays null, so no model link is made.
            if (deviceConnector.getStartConnectorFlag())
                startConnector = deviceConnector;
            else
                endConnector = deviceConnector;
        }
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#doMove(java.awt.Dimension)
     */
    public void doMove(Dimension moveVector) {
        figure.moveBy(moveVector.width, moveVector.height);
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#linkedObjectMoved(DE.allevel.ad.pdraw.figures.constraints.FigureConstraint, java.awt.Dimension)
     */
    public void linkedObjectMoved(FigureConstraint figureConstraint, Dimension moveVector) {
        ((FixedElbowConnectionNet) figure).setNeedsUpdate(true);
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.pdraw.figures.constraints.FigureConstraint#linkedObjectDeleted(DE.allevel.ad.pdraw.figures.constraints.FigureConstraint)
     */
    public void linkedObjectDeleted(FigureConstraint neighbour) {
        super.linkedObjectDeleted(neighbour);
        // A line without one of its devices is deleted along with it.
        delete();
    }

    /**
     * 连接线被删除的时候，模型数据需要从关联的连接点中消除。
     */
    public void doDelete() {
        super.doDelete();
        if (getDrawing() != null)
            getDrawing().remove(figure);
        // The model link is removed after the figure leaves the drawing.
        disconnectInModel();
    }
}
