/*
 * Turns mouse and key events on the network drawing into editing actions. Double clicks open a
 * device diagram view or a configuration dialog, and a click on a settings image opens settings.
 * Any other press picks a sub-tool (a handle tracker, the bus or Ethernet connection tool, a drag
 * tracker or area selection), which then gets the drag and up events. mouseDown picks fInteractor
 * only when none is active, and mouseUp forwards to it and then clears it, so each press-release
 * pair uses one sub-tool. Every mouse event goes first to ifcFigureTracker. mouseMove and
 * mouseDrag show or hide the connectors of bus lines and Ethernet ports under the cursor.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Handle;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.DragTracker;
import CH.ifa.draw.standard.HandleTracker;
import CH.ifa.draw.standard.SelectAreaTracker;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.action.ConfigEthernetConnectionAction;
import DE.allevel.ad.net.action.ConfigNonProjectConnectionAction;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.pdraw.standard.LogoAbstractTool;
import DE.allevel.ad.pdraw.standard.MouseInteractor;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class DeviceSelectionTool extends LogoAbstractTool implements MouseInteractor
{
    /**
     * The last Ethernet port whose connector was shown by mouseMove or mouseDrag; it is kept so
     * mouseMove and mouseUp can hide that connector after the cursor leaves or the button is
     * released.
     */
    private EthernetPortFigure ethernetPort = null;
    /**
     * The sub-tool for the current press: set in mouseDown, given drag and up events, and reset to
     * null in mouseUp; while it is non-null, mouseDown does not pick a new one.
     */
    private Tool fInteractor = null;
    /**
     * Gets every mouse down, drag, move and up event before any other handling in this tool.
     */
    private FocusDragFigureTracker ifcFigureTracker = new FocusDragFigureTracker();
    
    /*
     * Two tools for drawing network connection lines: one for Ethernet, one for the bus.
     */
    private DeviceConnectionTool fConnectionInteractor = new DeviceConnectionTool(new FixedElbowConnectionNet());
    /**
     * Unlike the trackers mouseDown creates for each press, both connection tools are created once
     * and reused for every connection drawn.
     */
    private BusConnectionTool fBusConnectionInteractor = new BusConnectionTool
    	(new FixedElbowConnectionBus());

    /**
     * This method is reponsible for the double click (required for net devices).
     * Opens the view or dialog that belongs to the double-clicked figure.
     */
    @Override
	public boolean handleDoubleClicked(MouseEvent e, DrawingView view)
    {
    	// Stays false for single clicks and for double clicks on other figures, so mouseDown goes
    	// on to its normal handling.
    	boolean retValue = false;
    	if (e.getClickCount() >= 2) 
    	{
    		// The selection is cleared even when nothing is hit, so a double click on empty canvas
    		// deselects everything.
    		view.clearSelection();
    		Figure figure = getValidFigure(e.getX(), e.getY(), view);
            if(figure != null)
                view.addToSelection(figure);
            // A device figure that holds a PC or an unknown device opens no diagram view; such a
            // figure is tested against the later branches instead.
            if (figure instanceof DeviceFigure  && ! (((DeviceFigure)figure).getEthernetDevice() instanceof PCDevice) 
            		&& ! (((DeviceFigure)figure).getEthernetDevice() instanceof IUnknownDevice)) 
            {
            	((DeviceFigure)figure).setSelected(DeviceFigure.DeviceState.SELECTED_STATE);
            	((DeviceFigure)figure).openDeviceDiagramView();
            	retValue = true;
            }
            else if(figure instanceof FixedElbowConnectionNet) 
            {
            	// The invoked method does not use the figure argument; the action gets only the
            	// view, whose selection was set to this figure just above.
            	invokeConfigureEthernetConnectionAction(view, figure);
            	retValue = true;
            }
            else if (figure instanceof EthernetBusLineFigure) {
            	// The bus line was added to the selection above, but
            	// invokeShowLinkedDevicesInfoAction clears the selection before the action runs.
            	invokeShowLinkedDevicesInfoAction (view, figure);
            	retValue = true;
            }
            else if (figure instanceof NonProjectDeviceFigure) {
            	invokeConfigNonProjectConnectionAction (view, figure);
            	retValue = true;
            }
    	}
	
    	// True tells mouseDown that the press is handled and that no sub-tool should start.
    	return retValue;
    }
    
    /*
     * This method evaluates whether user clicked on the settings image of a device.
     * If so, the settings dialog of the PC or the device properties dialog is invoked.
     */
    private boolean checkForLogoSetting(MouseEvent e, DrawingView view)
    {
        // figure is the hit found by getValidFigure and insideFigure is the innermost figure at
        // the point; it counts only when the first is a device figure and the second a settings
        // image.
        Figure figure = getValidFigure(e.getX(), e.getY(), view);
        Figure insideFigure = view.drawing().findFigureInside(e.getX(), e.getY());
        if (figure instanceof DeviceFigure && insideFigure instanceof LogoSettingImageFigure)
        {
            IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
            // A PC device opens the PC settings action, which takes no figure; any other device
            // opens the properties dialog after its figure is selected.
            if (device instanceof PCDevice)
            {
                invokePCSettingAction(view);
            }
            else
            {
                invokeEditDevicePropertiesAction(view, figure);
            }
            return true;
        }
        return false;
    }

    private void invokePCSettingAction(DrawingView view)
    {
        // Here actions come from the view's editor, while the connection actions below go through
        // the Application singleton.
        ActionManager actionManager = ((Editor)view.editor()).getActionManager();
        LogoAction action = actionManager.getActionFactory().getAction("DE.allevel.ad.net.action.PCSettingAction");       
        actionManager.invokeAction(action);
    }

    private void invokeEditDevicePropertiesAction(DrawingView view, Figure figure)
    {
        // Makes the figure the only selected one when the properties action runs.
        view.clearSelection();
        view.addToSelection(figure);
        ActionManager actionManager = ((Editor)view.editor()).getActionManager();
        LogoAction action = actionManager.getActionFactory().getAction("DE.allevel.ad.net.action.EditDevicePropertiesAction");       
        actionManager.invokeAction(action);
    }
    
    /*
     * invoke the dialog for configuring an Ethernet connection
     */
    private void invokeConfigureEthernetConnectionAction (DrawingView view, Figure figure)
    {
    	// The cast expects the factory to map this name to a ConfigEthernetConnectionAction; any
    	// other type throws ClassCastException.
    	ConfigEthernetConnectionAction action = (ConfigEthernetConnectionAction)
    			Application.getInstance().getActionFactory().getAction ("DE.allevel.ad.net.action.ConfigEthernetConnectionAction");
    	// The view is handed over before invokeAction runs the action.
    	action.setfView (view);
    	Application.getInstance().getActionManager().invokeAction(action);
    }
    
    /*
     * invoke the dialog for configuring the connection of a non-project device
     */
    private void invokeConfigNonProjectConnectionAction (DrawingView view, Figure figure) {
    	// Same pattern as the Ethernet case: the cast expects the named type, and the view is set
    	// before invocation.
    	ConfigNonProjectConnectionAction action = (ConfigNonProjectConnectionAction)
		Application.getInstance().getActionFactory().getAction ("DE.allevel.ad.net.action.ConfigNonProjectConnectionAction");
    	action.setfView(view);
    	Application.getInstance().getActionManager().invokeAction(action);
    }
    
    /*
     * show the linked device information of the EthernetLine
     */
    private void invokeShowLinkedDevicesInfoAction (DrawingView view, Figure figure) {
    	view.clearSelection();
    	LogoAction action =
    		Application.getInstance().getActionFactory().getAction ("DE.allevel.ad.net.action.ShowLinkedDevicesInfoAction");
    	Application.getInstance().getActionManager().invokeAction(action);
    }

    @Override
	public void mouseDown(MouseEvent e, int x, int y, DrawingView view)
    {
        // The tracker sees the press before any other check, even for double clicks that return
        // early.
        ifcFigureTracker.mouseDown(e, x, y, view);
        // A handled double click ends the press here, so fInteractor stays null and the following
        // drag and up events reach no sub-tool.
        if(handleDoubleClicked(e, view))
        {
            return;
        }
        if(checkForLogoSetting(e, view))
        {
            return;
        }

        // A sub-tool still active from an earlier press keeps control; no new one is picked, and
        // this event is not forwarded to it.
        if (fInteractor != null) return;
        	
        // Frozen here and unfrozen in mouseUp; the early returns above skip the freeze, but
        // mouseUp still unfreezes.
        view.freezeView();

        // Selection handles take priority over the figures beneath them.
        Handle handle = view.findHandle(e.getX(), e.getY());
        if (handle != null)
            fInteractor = new HandleTracker(handle);
        else
        {
            // Example: a press on a port of a device makes the device figure and the port
            // insideFigure, which starts a bus connection. A press on the device's IFC picks the
            // Ethernet connection tool, a press elsewhere on a selectable device drags it, and
            // empty space starts an area selection.
            Figure figure = getValidFigure(e.getX(), e.getY(), view);
            Figure insideFigure = view.drawing().findFigureInside(e.getX(), e.getY());
            
            /*
             * A press on an Ethernet port or on the bus line starts drawing a bus connection.
             */
            if (figure != null && (insideFigure instanceof EthernetPortFigure
            		|| figure instanceof EthernetBusLineFigure))
            	fInteractor = fBusConnectionInteractor;

            /*
             * If the mouse pointer is on the face IFC, a connection is drawn;
             * otherwise a selectable figure is moved.
             */
            else if (figure != null && !(figure instanceof EthernetBusLineFigure)
            		&& figure.isSelectable() && !(insideFigure instanceof DeviceIfcFigure))
            {
                fInteractor = new DeviceDragTracker(figure);
            }
            else if (insideFigure instanceof DeviceIfcFigure)
                fInteractor = fConnectionInteractor;
            else
            {
                // With Ctrl held, the existing selection is kept.
                if (!e.isControlDown())
                {
                    view.clearSelection();
                }
                /*
                 * Reset the selection in the project tree as well.
                 */
                NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree().setSelectionRow(0);
                fInteractor = new SelectAreaTracker();
            }
        }
        // Each branch above sets fInteractor, so the new sub-tool always receives this same press.
        if (fInteractor != null)
            fInteractor.mouseDown(e, x, y, view);
    }


    /**
     * Responsible for mouse dragging, dragging Device figures or drawing new connections.
     */
    @Override
	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view)
    {
        ifcFigureTracker.mouseDrag(e, x, y, view);
        
        Figure insideFigure = view.drawing().findFigureInside(e.getX(), e.getY());
        
        /*
         * Show the connector of an Ethernet port under the cursor
         * unless the port is already connected.
         */
        if (insideFigure != null && insideFigure instanceof EthernetPortFigure)
        {
            // The port is remembered so mouseMove or mouseUp can hide its connector later.
            ethernetPort = (EthernetPortFigure) insideFigure;
            
            // The connector is placed at the port's snatch point for the cursor, not at the raw
            // cursor position.
            ethernetPort.setfLastConnectorPosition(ethernetPort.getSnatchPoint(e.getPoint()));
            
    		if (!ethernetPort.isConnected())
    			ethernetPort.connectorVisibility(true);
        }
        
        // The viewport check runs before the right-button test, so right drags still reach
        // checkViewport but not the sub-tool.
        checkViewport(x, y, view);
        if (SwingUtilities.isRightMouseButton(e)) return;
        // Forwards the event's own coordinates, not the x and y parameters passed in.
        if (fInteractor != null)
            fInteractor.mouseDrag(e, e.getX(), e.getY(), view);
    }


    /*
     * These following overidden methods allow the cursor to snap
     * to the connector when hovering over it.
     */
    @Override
	public void mouseMove(MouseEvent evt, int x, int y, DrawingView view)
    {
    	ifcFigureTracker.mouseMove (evt, x, y, view);

    	// The hit test uses the x and y parameters, while the snatch points below use the event's
    	// point.
    	Figure figure = view.drawing().findFigureInside (x, y);
    	// Over a bus line, its connector moves to the snatch point and is shown; anywhere else,
    	// the connector of the instance from EthernetBusLineFigure.getInstance() is hidden.
    	if (figure != null && figure instanceof EthernetBusLineFigure) {
    		((EthernetBusLineFigure)figure).setfLastConnectorPosition(((EthernetBusLineFigure)
    				figure).getSnatchPoint(evt.getPoint()));
    		((EthernetBusLineFigure)figure).connectorVisibility(true);
    	}
    	else
    		EthernetBusLineFigure.getInstance().connectorVisibility(false);
        // Unlike mouseDrag, this shows the connector even when the port is already connected.
        if (figure != null && figure instanceof EthernetPortFigure)
        {
            ethernetPort = (EthernetPortFigure) figure;
            ethernetPort.setfLastConnectorPosition(ethernetPort.getSnatchPoint(evt.getPoint()));
            ethernetPort.connectorVisibility(true);
        }
        else if (ethernetPort != null)
        {
            // Hides the last port's connector once the cursor is off it; ethernetPort keeps its
            // value, so this repeats on each later move.
            ethernetPort.connectorVisibility(false);
        }
        
        // The Ethernet connection tool sees every move, whether or not it is the active sub-tool.
        if(fConnectionInteractor != null) {
        	fConnectionInteractor.mouseMove(evt, x, y, view);
        }
    }


    /**
     * Responsible for finishing the current interaction and handling the right mouse button.
     */
    @Override
	public void mouseUp(MouseEvent e, int x, int y, DrawingView view)
    {
        ifcFigureTracker.mouseUp(e, x, y, view);
        
        /*
         * set connector invisible after user release the mouse button.
         */
        EthernetBusLineFigure.getInstance().connectorVisibility(false);
        if (ethernetPort != null)
        {
        	ethernetPort.connectorVisibility(false);
        }
        
        // Unfreezes on every release, including releases after a double click or settings click
        // that returned before freezing.
        view.unfreezeView();
        
        if (fInteractor != null)
            fInteractor.mouseUp(e, x, y, view);
        
        // Cleared after forwarding, so the next mouseDown picks a fresh sub-tool.
        fInteractor = null;
        // Right-button handling runs only after the sub-tool has finished and been cleared.
        handleRightMouse(e, view);
    }

    @Override
	public void keyDown (KeyEvent evt, int key, DrawingView view)
    {        
        // keyDown never changes fInteractor; a DragTracker built here is used for this one key
        // event only.
        Tool interactor = fInteractor;
        int code = evt.getKeyCode(); 
        if( (interactor == null &&  
            code == KeyEvent.VK_DOWN ||code == KeyEvent.VK_UP ||
             code == KeyEvent.VK_RIGHT ||code == KeyEvent.VK_LEFT)  &&
             !view.selection().isEmpty() 
          )
        {
            // The first selected figure anchors the DragTracker that moves the selection by arrow
            // key.
            Figure anchorFigure = (Figure)view.selection().get(0);
            interactor = new DragTracker(anchorFigure);
        }
        if (interactor != null)
        {
            interactor.keyDown(evt, key, view);
        }
    }

}
