/*
 * Mouse tool that draws a bus connection between Ethernet ports and bus lines in the network
 * drawing. mouseDown picks a start figure and adds a cloned preview connection to the view.
 * mouseDrag and trackConnectors follow the pointer, snap the end to a valid target and highlight
 * its connectors. handleMouseUp either rejects the target or connects both ends, adds the
 * connection to the drawing and hands it to InsertConnectionNetAction. fStart, fEnd, their
 * connectors and fConnection carry the state between these calls.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.framework.ConnectionFigure;
import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.net.action.InsertConnectionNetAction;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.pdraw.standard.IconTextTooltip;
import DE.allevel.ad.pdraw.standard.LogoAbstractTool;
import DE.allevel.ad.pdraw.standard.MouseInteractor;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

public class BusConnectionTool extends LogoAbstractTool implements MouseInteractor
{
    /**
     * Created on first use by getConnectionToolTip, and hidden whenever an end is snapped or the
     * mouse is released.
     */
    protected IconTextTooltip fConnectionToolTip = null;
    
    /**
     * Template cloned for every new connection. handleMouseUp casts the clone to
     * FixedElbowConnectionBus, so the prototype must be one.
     */
    private ConnectionFigure  fPrototype;
    /**
     * Figure the connection starts from, set by mouseDown.
     */
    private Figure            fStart             = null;
    /**
     * Figure last found under the pointer; trackConnectors updates it, and the drag and release
     * checks treat it as the end.
     */
    private Figure            fEnd               = null;
    
    private Connector         fStartConnector;
    private Connector         fEndConnector;
    
    /**
     * Connection being drawn; non-null from a successful mouseDown until a completed release or
     * the next mouseDown.
     */
    protected ConnectionFigure    fConnection;
    
    /**
     * When the flag is true, drawing mode: the next mouse down finishes
     * the connection. When fDragMode is false, a mouse down switches
     * to drawing mode.
     */
    private boolean          fDrawMode;
    /**
     * While true, a mouseDown does not switch the tool into draw mode.
     */
    private boolean          fDragMode        = true;
    
    public BusConnectionTool(ConnectionFigure prototype)
    {
        fPrototype = prototype;
        fCursorName = "BusConnectionToolCursor";
    }
    
    protected ConnectionFigure createConnection()
    {
        // Each connection is a clone, so the prototype itself stays out of the drawing.
        return (ConnectionFigure) fPrototype.clone();
    }
    
    protected ConnectionFigure createdFigure()
    {
        return fConnection;
    }
    
    protected Figure findConnectionStart(int x,
                                         int y,
                                         Drawing drawing)
    {
        // The innermost figure at the point is tried first, with the top-level figure as a
        // fallback. Only Ethernet ports and bus lines qualify as a start.
        Figure target = drawing.findFigureInside(x, y);
        if ( target == null )
        {
            target = drawing.findFigure(x, y);
        }
        
        if ( (target != null) && ((target instanceof EthernetPortFigure) || (target instanceof EthernetBusLineFigure)) )
        {
            return target;
        }
        
        return null;
    }
    
    protected Figure findTarget(int x,
                                int y,
                                Drawing drawing)
    {
        ConnectionFigure conFigure = createdFigure();
        if ( conFigure != null )
        {
            try
            {
                // The connection being drawn is excluded so the pointer doesn't hit the line
                // itself. Figures that can't connect, or that include the start figure, are
                // refused, which keeps a figure from connecting to itself.
                Figure target = drawing.findFigureInsideWithout(x, y, conFigure);
                if ( (target != null) && target.canConnect()
                     && !target.includes(fStart) )
                {
                    return target;
                }
                return null;
            }
            catch ( NullPointerException e )
            {
                // A NullPointerException during the lookup counts as no target.
                return null;
            }
        }
        return null;
    }
    
    /**
     * Processes double clicks.
     */
    public boolean handleDoubleClicked(MouseEvent e,
                                       DrawingView view)
    {
        // A double click returns true, so mouseDown does not begin a connection.
        if ( e.getClickCount() == 2 )
        {
            return true;
        }
        return false;
    }
    
    @Override
    public void mouseUp(MouseEvent e,
                        int x,
                        int y,
                        DrawingView view)
    {
        // In draw mode the release is ignored, and the next mouseDown completes the connection
        // instead.
        if ( fDrawMode )
        {
            return;
        }
        handleMouseUp(e, x, y, view);
    }
    
    protected void handleMouseUp(MouseEvent e,
                                 int x,
                                 int y,
                                 DrawingView view)
    {
        if ( fConnection == null )
        {
            return;
        }
        
        // The preview is removed first. After any rejection below, fConnection stays set but is no
        // longer shown, and the next mouseDown clears it.
        view.remove(fConnection);
        getConnectionToolTip().setVisible(false);
        // The target is looked up again at the release point, while the port-to-port check further
        // down uses fEnd from the last tracking pass.
        Figure figureUnderMouse = findTarget(e.getX(), e.getY(), view.drawing());
        if ( figureUnderMouse == null )
        {
            fStart.connectorVisibility(false);
            return;
        }
        
        fEndConnector = findConnector(e.getX(), e.getY(), figureUnderMouse);
        if ( fEndConnector == null )
        {
            fStart.connectorVisibility(false);
            return;
        }
        
        // Text labels, device interface figures and existing bus or net connections can't be
        // endpoints; each rejection hides the start figure's connectors.
        if ( figureUnderMouse instanceof TextFigure )
        {
            fStart.connectorVisibility(false);
            return;
        }
        
        if ( figureUnderMouse instanceof DeviceIfcFigure )
        {
            fStart.connectorVisibility(false);
            return;
        }
        if ( figureUnderMouse instanceof FixedElbowConnectionBus )
        {
            fStart.connectorVisibility(false);
            return;
        }
        if ( figureUnderMouse instanceof FixedElbowConnectionNet )
        {
            fStart.connectorVisibility(false);
            return;
        }
        
        // A non-PC port that is already connected does not take a second connection.
        if ( (figureUnderMouse instanceof EthernetPortFigure)
             && ((EthernetPortFigure) figureUnderMouse).isConnected()
             && !((EthernetPortFigure) figureUnderMouse).isPCPort() )
        {
            fStart.connectorVisibility(false);
            return;
        }
        
        // Two non-PC ports can't be joined directly; a port-to-port link needs at least one PC
        // port. This case returns without hiding the start connectors.
        if ( (fStart instanceof EthernetPortFigure)
             && (fEnd instanceof EthernetPortFigure)
             && !((EthernetPortFigure) fStart).isPCPort()
             && !((EthernetPortFigure) fEnd).isPCPort() )
        {
            return;
        }
        
        // Both ends are attached before the action is configured, so the action receives a fully
        // connected figure.
        fConnection.connectStart(fStartConnector);
        fConnection.connectEnd(fEndConnector);
        
        // The insert action is looked up by its class name through the editor's action factory.
        ActionManager actionManager = ((Editor) view.editor()).getActionManager();
        InsertConnectionNetAction insertConnectionNetAction = (InsertConnectionNetAction) actionManager.getActionFactory()
                .getAction("DE.allevel.ad.net.action.InsertConnectionNetAction");
        insertConnectionNetAction.setConnectionFigure(fConnection);
        
        ((FixedElbowConnectionBus) fConnection).setFrameColor(FixedElbowConnectionBus.DEFAULT_COLOR);
        
        try
        {
            // Adding the bus and updating the ports are wrapped together, so an exception is
            // printed and the insert action still runs.
            optimizeConnection((FixedElbowConnectionBus) fConnection,
                               (LogoDrawingNet) view.drawing());
            if ( fStart instanceof EthernetPortFigure )
            {
                ((EthernetPortFigure) fStart).setConnected(true);
                fStart.connectorVisibility(false);
                // For a non-PC port, the device figure that owns the port is reached through its
                // constraint's container and added to the PC device's linked-device list.
                if ( !((EthernetPortFigure) fStart).isPCPort() )
                {
                    ((PCDevice) DeviceFigure.getPCDeviceFigure().getEthernetDevice()).addToLinkedDeviceList((DeviceFigure) fStart.getConstraint()
                            .getContainer()
                            .getFigure());
                }
            }
            if ( fEnd instanceof EthernetPortFigure )
            {
                ((EthernetPortFigure) fEnd).setConnected(true);
                fEnd.connectorVisibility(false);
                if ( !((EthernetPortFigure) fEnd).isPCPort() )
                {
                    ((PCDevice) DeviceFigure.getPCDeviceFigure().getEthernetDevice()).addToLinkedDeviceList((DeviceFigure) fEnd.getConstraint()
                            .getContainer()
                            .getFigure());
                }
            }
            
        }
        catch ( Exception exception )
        {
            exception.printStackTrace();
        }
        // The tool drops its reference before invoking the action, so the next gesture starts
        // without a pending connection.
        fConnection = null;
        
        actionManager.invokeAction(insertConnectionNetAction);
        
    }
    
    /*
     * Adds the new bus connection to the drawing and updates it.
     */
    private void optimizeConnection(FixedElbowConnectionBus connectionBus,
                                    LogoDrawingNet drawing)
    {
        drawing.add(connectionBus);
        connectionBus.updateConnection();
        
    }
    
    @Override
    public void mouseDown(MouseEvent e,
                          int x,
                          int y,
                          DrawingView view)
    {
        // A mouseDown in draw mode finishes the pending connection as if it were a release, then
        // leaves draw mode.
        if ( fDrawMode )
        {
            handleMouseUp(e, x, y, view);
            fDrawMode = false;
            return;
        }
        
        if ( !fDragMode )
        {
            fDrawMode = true;
        }
        
        // Any connection left over from a rejected release is forgotten here.
        fConnection = null;
        
        if ( handleDoubleClicked(e, view ) )
        {
            return;
        }
        
        int ex = e.getX();
        int ey = e.getY();
        fStart = findConnectionStart(ex,
                                     ey,
                                     view.drawing());
        
        // Bus lines qualify as start figures, but only an Ethernet port begins a connection here,
        // and an already connected non-PC port is refused.
        if ( (fStart != null) && (fStart instanceof EthernetPortFigure) )
        {
            if ( ((EthernetPortFigure) fStart).isConnected()
                 && !((EthernetPortFigure) fStart).isPCPort() )
            {
                return;
            }
            
            fStartConnector = findConnector(ex,
                                            ey,
                                            fStart);
            if ( fStartConnector != null )
            {
                fConnection = createConnection();
                
                Point p = new Point(ex, ey);
                // A non-PC start port is recorded on the bus connection as its port.
                if ( (fStart instanceof EthernetPortFigure)
                     && !((EthernetPortFigure) fStart).isPCPort() )
                {
                    /**
                     * Set the start port for initial connection
                     */
                    ((FixedElbowConnectionBus) fConnection).setEthernetPortFigure((EthernetPortFigure) fStart);
                }
                // Start and end are set to the same snapped point, which gives a zero-length
                // connection for mouseDrag to stretch.
                p = fStart.getSnatchPoint(p);
                fConnection.startPoint(p.x, p.y);
                fConnection.endPoint(p.x, p.y);
                view.add(fConnection);
            }
        }
    }
    
    @Override
    public void mouseDrag(MouseEvent e,
                          int x,
                          int y,
                          DrawingView view)
    {
        checkViewport(x, y, view);
        
        Point p = new Point(e.getX(), e.getY());
        if ( fConnection != null )
        {
            trackConnectors(e, x, y, view);
            // The end snaps for a port paired with a bus line, and for two ports when at least one
            // is a PC port. The non-PC port is the one recorded; for example, a PC start port with
            // a non-PC end port records the end port.
            if ( ((fStart instanceof EthernetPortFigure) && (fEnd instanceof EthernetBusLineFigure))
                 || ((fStart instanceof EthernetBusLineFigure) && (fEnd instanceof EthernetPortFigure)) )
            {
                /**
                 * Set the end port for initial connection
                 */
                if ( fEnd instanceof EthernetPortFigure )
                {
                    ((FixedElbowConnectionBus) fConnection).setEthernetPortFigure((EthernetPortFigure) fEnd);
                }
                
                p = fEnd.getSnatchPoint(p);
                getConnectionToolTip().setVisible(false);
            }
            else if ( (fStart instanceof EthernetPortFigure)
                      && (fEnd instanceof EthernetPortFigure)
                      && (((EthernetPortFigure) fStart).isPCPort() || ((EthernetPortFigure) fEnd).isPCPort()) )
            {
                if ( ((EthernetPortFigure) fStart).isPCPort() )
                {
                    ((FixedElbowConnectionBus) fConnection).setEthernetPortFigure((EthernetPortFigure) fEnd);
                }
                else
                {
                    ((FixedElbowConnectionBus) fConnection).setEthernetPortFigure((EthernetPortFigure) fStart);
                }
                p = fEnd.getSnatchPoint(p);
                getConnectionToolTip().setVisible(false);
            }
            
            // For any other pairing, the end follows the raw pointer position.
            fConnection.endPoint(p.x, p.y);
        }
    }
    
    protected void trackConnectors(MouseEvent e,
                                   int x,
                                   int y,
                                   DrawingView view)
    {
        Figure cursorFigure = null;
        
        // Without a start figure only possible starts are found; with one, only valid targets are.
        if ( fStart == null )
        {
            cursorFigure = findConnectionStart(e.getX(),
                                               e.getY(),
                                               view.drawing());
        }
        else
        {
            cursorFigure = findTarget(e.getX(), e.getY(), view.drawing());
        }
        
        // Moving off a figure hides that figure's connectors.
        if ( cursorFigure != fEnd )
        {
            if ( fEnd != null )
            {
                fEnd.connectorVisibility(false);
            }
        }
        
        if ( cursorFigure instanceof EthernetPortFigure )
        {
            ((EthernetPortFigure) cursorFigure).setfLastConnectorPosition(cursorFigure.getSnatchPoint(e.getPoint()));
            if ( !((EthernetPortFigure) cursorFigure).isPCPort()
                 && ((EthernetPortFigure) cursorFigure).isConnected() )
            {
                cursorFigure.connectorVisibility(false);
            }
            else
            {
                cursorFigure.connectorVisibility(true);
            }
        }
        
        fEnd = cursorFigure;
        // checkDamage repaints the areas changed by the visibility toggles.
        view.checkDamage();
    }
    
    @Override
    public void mouseMove(MouseEvent e,
                          int x,
                          int y,
                          DrawingView view)
    {
        // In draw mode no button is held, so moving the mouse acts as dragging.
        if ( fDrawMode )
        {
            mouseDrag(e, x, y, view);
        }
        else
        {
            trackConnectors(e, x, y, view);
        }
    }
    
    public IconTextTooltip getConnectionToolTip()
    {
        if ( fConnectionToolTip == null )
        {
            fConnectionToolTip = new IconTextTooltip();
        }
        return fConnectionToolTip;
    }
    
    protected ConnectionFigure findConnection(int x,
                                              int y,
                                              Drawing drawing)
    {
        // Figures are walked in reverse order, and the first connection found inside any of them
        // is returned.
        Enumeration k = drawing.figuresReverse();
        while ( k.hasMoreElements() )
        {
            Figure figure = (Figure) k.nextElement();
            figure = figure.findFigureInside(x, y);
            if ( (figure != null) && (figure instanceof ConnectionFigure) )
            {
                return (ConnectionFigure) figure;
            }
        }
        return null;
    }
    
    protected Connector findConnector(int x,
                                      int y,
                                      Figure f)
    {
        // Delegates to the figure, which decides which connector lies at the point.
        return f.connectorAt(x, y);
    }
    
    @Override
    public void activate(DrawingView view)
    {
        super.activate(view);
        view.clearSelection();
    }
    
    @Override
    public void deactivate(DrawingView view)
    {
        super.deactivate(view);
        // Connectors left visible by the last hover are hidden when the tool is switched off.
        if ( fEnd != null )
        {
            fEnd.connectorVisibility(false);
        }
    }
}
