package DE.allevel.ad.net;

import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.util.ScalableMouseEvent;
import DE.allevel.ad.net.action.CreateEthernetConnectionAction;
import DE.allevel.ad.pdraw.standard.IconTextTooltip;
import DE.allevel.ad.pdraw.standard.LogoAbstractTool;
import DE.allevel.ad.pdraw.standard.MouseInteractor;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * A ConnectionTool supports the connection of two figures. A ConnectionTool can
 * be configured to build new connections of a connection type provided when
 * creating the tool.
 */

public class DeviceConnectionTool extends LogoAbstractTool implements MouseInteractor {
    /**
     * The connection tooltip figure
     */
    protected IconTextTooltip fConnectionToolTip = null;
    /**
     * One validator per tool, reused for both the live check while dragging and the final check on
     * release.
     */
    private DeviceConnectionValidator fConnectionValidator;

    /**
     * Never added to the drawing itself; every new connection is a clone of it.
     */
    private ConnectionFigure fPrototype;
    protected Connector fStartConnector;
    protected Connector fEndConnector;
    /**
     * Connector under the cursor during tracking, or null if there is none. The drag handler
     * validates against it.
     */
    private Connector fConnectorTarget = null;
    /**
     * Figure currently under the cursor whose connectors may be shown. It is hidden again when the
     * cursor leaves it or the tool is deactivated.
     */
    private Figure fTarget = null;
    protected ConnectionFigure fConnection;

    // this extra tool behaviour allows a user to draw connections
    // directly without having to press the mouse buttons

    // if this is set to true, the tool starts drawing immediately
    // if this is set to false, the tool behaves like a normal tool.
    private boolean fDrawMode;

    // this extra tool behaviour allows a user to draw connections
    // directly by dragging the mouse connection from one figure to another
    // without pressing the mouse button.

    // if this is set to true, the tool starts drawing when mouse enters on Figure.
    // if this is set to false, the tool behaves like a normal tool.
    private boolean fDragMode = true;

    /**
     * Initialize a ConnectionTool with the given protoype.
     */
    public DeviceConnectionTool(ConnectionFigure prototype) {
        super();
        fPrototype = prototype;
        fConnectionValidator = new DeviceConnectionValidator();
        fCursorName = "DeviceConnectionToolCursor";
    }

    /**
     * The protoype is cloned to create a new ConnectionFigure.
     */
    protected ConnectionFigure createConnection() {
        // A fresh copy per connection, so figures drawn earlier never share state with the
        // prototype.
        return (ConnectionFigure) fPrototype.clone();
    }

    protected ConnectionFigure createdFigure() {
        return fConnection;
    }

    /**
     * Finds the start connector of a connection.
     * 
     * @param x
     *            x-coordinate.
     * @param y
     *            y-coordinate.
     * @param drawing
     *            the view that contains the connectors.
     */
    protected Figure findConnectionStart(int x, int y, Drawing drawing) {
        // An inner figure is tried before the top-level one. Only a DeviceIfcFigure is accepted,
        // so a connection can only be started at a device interface.
        Figure target = drawing.findFigureInside(x, y);

        if (target == null) {
            target = drawing.findFigure(x, y);
        }

        if (target != null) {
            if (target instanceof DeviceIfcFigure)
                return target;
        }

        return null;
    }

    /**
     * After a connection is started by a connector, the drag of connection can
     * only be connected to another connector, this connector is founded by the
     * location of release mouse.
     * 
     * @param x
     *            x-coordinate
     * @param y
     *            y-coordinate
     * @param f
     *            Figure owns the connector
     * @return Connector
     */
    protected Connector findConnector(int x, int y, Figure f) {
        return f.connectorAt(x, y);
    }

    /**
     * Finds the connection target figure. This functions can be overriden to
     * redefine the target finding behavior. By default the target figure is
     * searched in the whole drawing except the connection figure being
     * currently created. A target figure is only valid if it is a
     * ConnectableFigure and if it can be connected to the source figure.
     */
    protected Figure findTarget(int x, int y, Drawing drawing) {
        ConnectionFigure conFigure = createdFigure();
        // Without a connection being drawn there is nothing to find a target for.
        if (conFigure != null) {
            Figure start = null;
            try {
                Connector conStart = getStartConnector();
                start = conStart.owner();
                // The connection being drawn is excluded, otherwise its own end point would always
                // be hit.
                Figure target = drawing.findFigureInsideWithout(x, y, conFigure);
                // An existing elbow connection is never a target here.
                if (target instanceof FixedElbowConnectionNet)
                    return null;
                if (target != null) {
                    // the target has to accept connections
                    if (!target.canConnect()) {
                        return null;
                    }

                    if (!target.includes(start) && conFigure.canConnect(start, target)) {
                        // Start and target that share the same container are rejected.
                        if (start.container() == target.container())
                            return null;
                        return target;
                    }
                }
            } catch (NullPointerException ex) {
                // no start connector or owner: no target
            }
        }
        return null;
    }

    @Override
    public boolean handleDoubleClicked(MouseEvent e, DrawingView view) {
        return false;
    }

    /**
     * Mouse up in the drawing view creates a new figure.
     */
    @Override
    public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
        // In draw mode the release is ignored; the next mouseDown finishes the connection instead.
        if (fDrawMode)
            return;

        handleMouseUp(e, x, y, view);

        // Cleared after every release, so a later release without a new press does nothing.
        fStartConnector = null;

    }

    protected void handleMouseUp(MouseEvent e, int x, int y, DrawingView view) {

        if (fStartConnector == null) {
            return;
        }

        if (fConnection == null) {
            return;
        }

        // The temporary line is removed before any check, so every early return below leaves it
        // out of the view.
        view.remove(fConnection);
        getConnectionToolTip().setVisible(false);

        Figure figureUnderMouse = findTarget(e.getX(), e.getY(), view.drawing());

        if (figureUnderMouse == null) {
            return;
        }

        fEndConnector = findConnector(e.getX(), e.getY(), figureUnderMouse);

        if (fEndConnector == null) {
            return;
        }
        // connection is started from another existing connection
        if (fStartConnector.owner() instanceof FixedElbowConnectionNet) {

            FixedElbowConnectionNet connection = (FixedElbowConnectionNet) fStartConnector.owner();
            // the connector of connection becomes invisible

            connection.connectorVisibility(false);
            fConnection = new FixedElbowConnectionNet();
            fConnection.connectStart(connection.start());
            fStartConnector = connection.start();
        }
        // connection is ended at another existing connection
        if (fEndConnector.owner() instanceof FixedElbowConnectionNet) {
            FixedElbowConnectionNet connection = (FixedElbowConnectionNet) fEndConnector.owner();
            // the connector of connection becomes invisible
            connection.connectorVisibility(false);
            fConnection = new FixedElbowConnectionNet();
            fConnection.connectEnd(connection.start());
            fEndConnector = connection.start();
        }

        // Only device-to-device connections create anything; every other combination ends here
        // without a new connection.
        if (fEndConnector.owner() instanceof DeviceIfcFigure
                && fStartConnector.owner() instanceof DeviceIfcFigure) {

            if (!fConnectionValidator.checkConnectionCompatible(
                    fStartConnector, fEndConnector)) {
                return;
            }
            // The end side's start flag must be false before the pair is built, because
            // DeviceConnectorPair orders its two ends by this flag.
            fConnection.connectStart(fStartConnector);
            ((DeviceIfcFigure) fEndConnector.owner()).getDeviceConnector()
                    .setStartConnectorFlag(false);
            fConnection.connectEnd(fEndConnector);
            // The figure wired here is not put back into the view. The connection itself is
            // created by the invoked CreateEthernetConnectionAction.
            ActionManager actionManager = ((Editor) view.editor())
                    .getActionManager();
            CreateEthernetConnectionAction createAction = (CreateEthernetConnectionAction) actionManager
                    .getActionFactory()
                    .getAction(
                            "DE.allevel.ad.net.action.CreateEthernetConnectionAction");

            ArrayList<DeviceConnectorPair> pairList = new ArrayList<DeviceConnectorPair>();
            pairList.add(new DeviceConnectorPair(
                    (DeviceIfcFigure) fStartConnector.owner(),
                    (DeviceIfcFigure) fEndConnector.owner()));
            createAction.setDeviceConnectorPairList(pairList);
            actionManager.invokeAction(createAction);
            // Dropped so that later drags or releases have no connection to act on.
            fConnection = null;
            return;
        }
    }

    /**
     * Mouse down starts the creation of a new connection and sets the start
     * point of the connection.
     */
    @Override
    public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
        // In draw mode the second press completes the connection, as a release would in normal
        // mode.
        if (fDrawMode) {
            handleMouseUp(e, x, y, view);
            fDrawMode = false;
            return;
        }
        // With drag mode off, a press enters draw mode, so later moves keep drawing without a
        // button held.
        if (!fDragMode)
            fDrawMode = true;

        // Always false here; a subclass that returns true stops the press from starting a
        // connection.
        if (handleDoubleClicked(e, view))
            return;

        int ex = e.getX();
        int ey = e.getY();
        fTarget = findConnectionStart(ex, ey, view.drawing());

        if (fTarget != null) {
            fStartConnector = findConnector(ex, ey, fTarget);
            // The cast relies on the connector's owner being a DeviceIfcFigure. The flag marks
            // this side as the start for DeviceConnectorPair.
            if (fStartConnector != null) {
                ((DeviceIfcFigure) fStartConnector.owner()).getDeviceConnector()
                        .setStartConnectorFlag(true);
                Point p = new Point(ex, ey);
                // Start and end are both set to the press point, so the line starts with zero
                // length.
                fConnection = createConnection();
                fConnection.startPoint(p.x, p.y);
                fConnection.endPoint(p.x, p.y);
                view.add(fConnection);

            }
        }
    }

    /**
     * Mouse dragged shows the prospective target of the connection by
     * highlighting the target figure. There can only be a single prospective
     * target at a time.
     */
    @Override
    public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
        checkViewport(x, y, view);
        Point p = new Point(e.getX(), e.getY());
        // draws the connection
        if (fConnection != null) {
            // depending on the target either the connector
            // or the figure is activated
            trackConnectors(e, x, y, view);

            if (fTarget instanceof DeviceIfcFigure
                    && (((DeviceIfcFigure) fTarget).getDeviceConnector() != null)
                    && (((DeviceIfcFigure) fTarget).getDeviceConnector()
                            .isConnectable())) {

                // Over a connectable device interface, the end snaps to the figure's snatch point
                // instead of the raw mouse position.
                p = fTarget.getSnatchPoint(new Point(x, y));
                IconTextTooltip tooltip = getConnectionToolTip();
                tooltip.setBackground(IconTextTooltip.DEFAULT);

                if (fTarget instanceof DeviceIfcFigure) {

                }
                tooltip.setIcon(null);

                if (e instanceof ScalableMouseEvent) {
                    x = ((ScalableMouseEvent) e).getUnscaledX();
                    y = ((ScalableMouseEvent) e).getUnscaledY();
                }

                // View and tooltip location must be set before the check, since the validator
                // keeps them for showing its tooltip.
                fConnectionValidator.setView(view);
                fConnectionValidator.setTooltipLocation(e.getPoint());
                if (!fConnectionValidator.checkConnectionCompatible(
                        fStartConnector, fConnectorTarget)) {
                }
            } else {
                // The tooltip is shown only over a connectable device interface.
                getConnectionToolTip().setVisible(false);
            }
            fConnection.endPoint(p.x, p.y);
        }
    }

    protected void trackConnectors(MouseEvent e, int x, int y, DrawingView view) {
        Figure cursorFigure = null;

        // at first try to get the startConnector
        // of the connection to be drawn
        if (fStartConnector == null) {

            // Before a start exists the cursor is matched against start candidates; afterwards it
            // is matched against valid targets.
            cursorFigure = findConnectionStart(e.getX(), e.getY(),
                    view.drawing());
        } else {
            // find the connection
            cursorFigure = findTarget(e.getX(), e.getY(), view.drawing());
        }

        // update the connectors of the figure if needed
        if (cursorFigure != fTarget && fTarget != null) {
            // Connectors of the figure just left are hidden, so at most one figure shows them.
            fTarget.connectorVisibility(false);
        }
        fTarget = cursorFigure;

        if ((fTarget != null) && (fTarget instanceof DeviceIfcFigure)
                && (((DeviceIfcFigure) fTarget).getDeviceConnector() != null)
                && (((DeviceIfcFigure) fTarget).getDeviceConnector()
                        .isConnectable()) && (fStartConnector == null)) {

            // Connectors are highlighted only while hovering before a connection starts.
            fTarget.connectorVisibility(true);
            fTarget.invalidate();
        }

        Connector cc = null;
        if (cursorFigure != null) {
            cc = findConnector(e.getX(), e.getY(), cursorFigure);
        }

        if (cc != fConnectorTarget) {
            fConnectorTarget = cc;
        }

        // Repaints the regions changed by the visibility updates.
        view.checkDamage();
    }

    @Override
    public void mouseMove(MouseEvent e, int x, int y, DrawingView view) {
        // In draw mode a plain move behaves like a drag, so the line follows the cursor.
        if (fDrawMode) {
            mouseDrag(e, x, y, view);
            return;
        }
        trackConnectors(e, x, y, view);
    }

    public IconTextTooltip getConnectionToolTip() {
        // Created lazily on first use, then reused.
        if (fConnectionToolTip == null) {
            fConnectionToolTip = new IconTextTooltip();
        }

        return fConnectionToolTip;
    }

    /**
     * Finds the connection of a connection.
     * 
     * @param x
     *            x-coordinate.
     * @param y
     *            y-coordinate.
     * @param drawing
     *            the view that contains the connectors.
     */
    protected ConnectionFigure findConnection(int x, int y, Drawing drawing) {
        // Walks from the topmost figure down and returns the first connection found inside, or
        // null.
        Enumeration figures = drawing.figuresReverse();

        while (figures.hasMoreElements()) {
            Figure figure = (Figure) figures.nextElement();

            figure = figure.findFigureInside(x, y);
            if (figure != null && figure instanceof ConnectionFigure) {
                return (ConnectionFigure) figure;
            }
        }

        return null;
    }

    @Override
    public void activate(DrawingView view) {
        super.activate(view);
        // Clearing the selection keeps selected figures from interfering with connection drawing.
        view.clearSelection();
    }

    @Override
    public void deactivate(DrawingView view) {
        super.deactivate(view);

        // Hides any connectors still shown, so none stay visible after switching tools.
        if (fTarget != null) {

            fTarget.connectorVisibility(false);

        }
    }

    protected Connector getStartConnector() {
        return fStartConnector;
    }
}
