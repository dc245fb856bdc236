/*
 * Handles mouse and key input on the network drawing, choosing per press what a drag should do:
 * move figures, area-select, connect two devices or connect a device to a bus line. Each mouse
 * event first goes to ifcFigureTracker; mouseDown then tries double-click actions, then the
 * settings icon on a device, and only then picks a tracker into fInteractor. mouseDrag and mouseUp
 * forward to that tracker, and mouseUp clears it so the next press chooses again. mouseMove and
 * mouseDrag also switch hover highlights on bus lines and ports, remembering the last port in
 * ethernetPort so it can be switched off later.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Handle;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.DragTracker;
import CH.ifa.draw.standard.HandlesTracker;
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
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * A tool that handles selection of figures and allows to drag them.
 * 
 * @see SelectAreaTracker
 * @see DragTracker
 * @see HandlesTracker
 */
public class DeviceSelectionTool extends LogoAbstractTool implements MouseInteractor {
    
    
    /**
     * Last port highlighted by mouseMove or mouseDrag; kept so a later move off it, or mouseUp,
     * can switch its highlight off again.
     */
    private EthernetPortFigure ethernetPort = null;

    /**
     * Tracker for the current press: chosen in mouseDown, fed drag and up events, set back to null
     * in mouseUp.
     */
    private Tool fInteractor = null;
    /**
     * Receives every mouse event before this tool does any of its own handling.
     */
    private FocusDragFigureTracker ifcFigureTracker = new FocusDragFigureTracker();
    
    /**
     * The MouseInteractor for the connection of two DeviceFigures
     */
    private DeviceConnectionTool fConnectionInteractor
            = new DeviceConnectionTool(new FixedElbowConnectionNet());
    
    /**
     * The MouseInteractor for the connection of Devicefigure and EthernetBusLineFigure
     */
    private  BusConnectionTool fBusConnectionInteractor
               = new BusConnectionTool(new FixedElbowConnectionBus());

    /**
     * Constructs a selection tool.
     */
    public DeviceSelectionTool() {
    }

  /**
   * Acts only when the click count is at least 2. It clears the selection, selects the figure
   * under the cursor, then dispatches on the figure type. It returns true when one of the four
   * type branches ran, so mouseDown stops there. A double click on empty space or on another
   * figure type returns false with the selection already cleared, and mouseDown carries on as for
   * a single press.
   */
  public boolean handleDoubleClicked(MouseEvent e, DrawingView view) {
	  boolean retValue = false;
      if (e.getClickCount() >= 2) {
      view.clearSelection();
      Figure figure = getValidFigure(e.getX(), e.getY(), view);    
      if (figure != null) {        
        view.addToSelection(figure);
      }    
      
      //DeviceFigure except PC and unknown devices:
      if (figure instanceof DeviceFigure && 
    		  !(((DeviceFigure) figure).getEthernetDevice() instanceof PCDevice) &&
    		  !(((DeviceFigure) figure).getEthernetDevice() instanceof IUnknownDevice)) {    	  
        ((DeviceFigure) figure).setSelected(DeviceFigure.DeviceState.SELECTED_STATE);
        ((DeviceFigure) figure).openDeviceDiagramView();
        retValue = true;
      } else if (figure instanceof FixedElbowConnectionNet) {
    	  // The configure action is handed the view, where the connection was just selected, and
    	  // not the figure itself.
    	  invokeConfigureEthernetConnectionAction(view, figure);
    	  retValue = true;
      } else if (figure instanceof EthernetBusLineFigure) {
    	  invokeShowLinkedDevicesInfoAction(view, figure);
    	  retValue = true;
      } else if (figure instanceof NonProjectDeviceFigure) {
    	  invokeConfigNonProjectConnectionAction(view, figure);
    	  retValue = true;
      }      
      
    }
    return retValue;
  }
  
  /**
   * Returns true whenever a device figure is hit on its settings image, even if no action ran: for
   * example a non-PC device in a view that is not a NetworkDrawingView, or one that fails
   * checkDevice. Either way mouseDown starts no tracker for that press.
   */
  private boolean checkForLogoSetting(MouseEvent e, DrawingView view) {
	  Figure figure = getValidFigure(e.getX(), e.getY(), view);
	  Figure insideFigure = view.drawing().findFigureInside(e.getX(), e.getY());
	  
	  if (figure instanceof DeviceFigure && insideFigure instanceof LogoSettingImageFigure) {
		  IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
		  if (device instanceof PCDevice) {
			  // PC devices open the PC settings action directly. Other devices need a
			  // NetworkDrawingView that accepts the figure.
			  invokePCSettingAction(view);
		  } else if (view instanceof NetworkDrawingView) {
			  NetworkDrawingView drawingView = (NetworkDrawingView) view;
			  if (drawingView.checkDevice(figure)) {
				  invokeEditDevicePropertiesAction(view, figure);
			  }
		  }
		  return true;
	  }
	  
	  return false;
  }
  
  private void invokePCSettingAction(DrawingView view) {
	  // The action manager comes from the editor that owns the view here, while the connection and
	  // bus actions below use the application-wide one.
	  ActionManager actionManager = ((Editor) view.editor()).getActionManager();
      LogoAction action = actionManager.getActionFactory().getAction("DE.allevel.ad.net.action.PCSettingAction");
      actionManager.invokeAction(action);
  }
  
  private void invokeEditDevicePropertiesAction(DrawingView view, Figure figure) {
	  // Makes the clicked device the only selected figure before the properties action runs.
	  view.clearSelection();
      view.addToSelection(figure);
	  ActionManager actionManager = ((Editor) view.editor()).getActionManager();
      LogoAction action = actionManager.getActionFactory().getAction("DE.allevel.ad.net.action.EditDevicePropertiesAction");
      actionManager.invokeAction(action);
  }
  
  
  private void invokeConfigureEthernetConnectionAction(DrawingView view, Figure figure) {
	  
	  // The factory must return a ConfigEthernetConnectionAction for this key, or the cast throws
	  // ClassCastException.
	  ConfigEthernetConnectionAction action = 
			  (ConfigEthernetConnectionAction)Application.getInstance().getActionFactory().getAction("DE.allevel.ad.net.action.ConfigEthernetConnectionAction");
      action.setfView(view);
      Application.getInstance().getActionManager().invokeAction(action);
  }
  
  private void invokeConfigNonProjectConnectionAction(DrawingView view, Figure figure) {
	  
	  ConfigNonProjectConnectionAction action = 
			  (ConfigNonProjectConnectionAction)Application.getInstance().getActionFactory().getAction("DE.allevel.ad.net.action.ConfigNonProjectConnectionAction");
      action.setfView(view);
      Application.getInstance().getActionManager().invokeAction(action);
  }
  
  private void invokeShowLinkedDevicesInfoAction(DrawingView view, Figure figure) {
	  
	  // Drops the bus line that handleDoubleClicked has just selected before the info action runs.
	  view.clearSelection();
	  //get ShowLinkedDevicesInfoAction:
      LogoAction action = 
    		  Application.getInstance().getActionFactory().getAction("DE.allevel.ad.net.action.ShowLinkedDevicesInfoAction");
      
      Application.getInstance().getActionManager().invokeAction(action);
  }

    /**
     * Handles mouse down events and starts the corresponding tracker.
     * 
     * @see SelectAreaTracker
     * @see DragTracker
     * @see HandlesTracker
     */
    public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
        // The interface tracker sees every press, including those that then end as double clicks
        // or settings clicks.
        ifcFigureTracker.mouseDown(e, x, y, view);
        if (handleDoubleClicked(e, view)) {
			return;
		}        
        
        if(checkForLogoSetting(e, view)){
        	return ;
        }
        // A tracker from an earlier press that has had no mouseUp yet ends this press before the
        // view is frozen again.
        if(fInteractor != null){
			return;
		}
                
        // Paired with unfreezeView in mouseUp. The early returns above leave the view unfrozen,
        // but mouseUp unfreezes in every case.
        view.freezeView();
        Vector<Handle> handles=view.findHandles(e.getX(),e.getY());
        // Handles under the cursor take priority over any figure there.
        if(handles.size()>0){
            fInteractor = new HandlesTracker(handles);
        } else {
            Figure figure = getValidFigure(e.getX(), e.getY(), view);
            Figure insideFigure = view.drawing().findFigureInside(e.getX(), e.getY());
            // A port icon under the cursor, or a bus line, starts a bus connection. This test
            // comes first, so a press on a bus line never reaches the branches below.
            if(figure != null && 
            		(insideFigure instanceof EthernetPortFigure || 
            				figure instanceof EthernetBusLineFigure)){ 
                fInteractor = fBusConnectionInteractor;
            }else if (figure == null || figure instanceof EthernetBusLineFigure || 
            		!figure.isSelectable() || insideFigure instanceof DeviceIfcFigure) {
                                        
                //check whether inside the device
            	if(insideFigure instanceof DeviceIfcFigure){
                        // A press on a device interface starts a device-to-device connection, even
                        // when the device figure itself is selectable.
                        fInteractor = fConnectionInteractor;
                }else{
                    // Holding Ctrl keeps the current selection, so the area selection adds to it.
                    if (!e.isControlDown()) {
						view.clearSelection();
					}
                    NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree().setSelectionRow(0);
                    fInteractor = new SelectAreaTracker();
                }                
            } else {
                // Any other selectable figure under the cursor is moved with a device drag
                // tracker.
                fInteractor = new DeviceDragTracker(figure);                
            } 
        }
        if (fInteractor != null) {
            fInteractor.mouseDown(e, x, y, view);
        }        
    }

    /**
     * Handles mouse drag events. Forwards the event to the interactor.
     */
    public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {        
        ifcFigureTracker.mouseDrag(e, x, y, view);
               
        // Highlights a port passed over during a drag, but shows its connector only if the port is
        // not yet connected.
        Figure insideFigure = view.drawing().findFigureInside(e.getX(),e.getY());
             
        if(insideFigure != null && insideFigure instanceof EthernetPortFigure){
            ethernetPort = (EthernetPortFigure)insideFigure;
            ethernetPort.setfLastConnectorPosition(ethernetPort.getSnatchPoint(e.getPoint()));
            if (!ethernetPort.isConnected()) {
				ethernetPort.connectorVisibility(true);
			}
        } 
        
        // Runs even for right-button drags, which the interactor below never receives.
        checkViewport(x, y, view);
        
        if (SwingUtilities.isRightMouseButton(e)) {
			return;
		}
      
        if (fInteractor != null) {
			// Passes the event's own coordinates rather than the x and y parameters.
			fInteractor.mouseDrag(e, e.getX(), e.getY(), view);
		}
    }

    /**
     * Handles mouse move events. Forwards the event to the interactor.
     */
    public void mouseMove(MouseEvent evt, int x, int y, DrawingView view) {
        ifcFigureTracker.mouseMove(evt, x, y, view);
        //highlight the bus line under the cursor
        Figure figure = view.drawing().findFigureInside(x, y);
        // A bus line under the cursor shows its connector at the snatch point. Otherwise the
        // highlight is switched off on the instance returned by
        // EthernetBusLineFigure.getInstance().
        if(figure != null && figure instanceof EthernetBusLineFigure ){
          ((EthernetBusLineFigure) figure).setfLastConnectorPosition(
              ((EthernetBusLineFigure) figure).getSnatchPoint(evt.getPoint()));
          ((EthernetBusLineFigure) figure).connectorVisibility(true);
        }else{
          //cancel the highlight of the bus figure
          EthernetBusLineFigure.getInstance().connectorVisibility(false);
        }        
        //highlight the device port under the cursor
        if(figure != null && figure instanceof EthernetPortFigure){
          // The hovered port is remembered so the next move away from it reaches the else branch
          // and hides its connector.
          ethernetPort = (EthernetPortFigure)figure;
          
          ethernetPort.setfLastConnectorPosition(ethernetPort.getSnatchPoint(evt.getPoint()));
          ethernetPort.connectorVisibility(true);
        }
        else if(ethernetPort != null){          
          ethernetPort.connectorVisibility(false);
        }    

        // The connection tool is set at construction and never replaced, so it receives every
        // move, whether or not a press is active.
        if (fConnectionInteractor != null) {
			fConnectionInteractor.mouseMove(evt, x, y, view);
		}
           
    }

    /**
     * Handles mouse up events. Forwards the event to the interactor.
     */
    public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
        ifcFigureTracker.mouseUp(e, x, y, view);
      
    	//Hide the highlighted connectors when mouse up
    	EthernetBusLineFigure.getInstance().connectorVisibility(false);    	
    	if(ethernetPort != null){ 
    		ethernetPort.connectorVisibility(false);
        }
        
        view.unfreezeView();
        if (fInteractor != null) {
            fInteractor.mouseUp(e, x, y, view);
        }
        // Cleared after forwarding so the next mouseDown chooses a new tracker.
        fInteractor = null;
        
        handleRightMouse(e, view);
    }

    /**
     * Handles key down events.
     */
    public void keyDown(KeyEvent evt, int key, DrawingView view) {
        Tool interactor = fInteractor;
        int code = evt.getKeyCode();
		if(interactor == null
			&& code == KeyEvent.VK_DOWN
			// allow drag interaction with one of the arrow keys
			|| code == KeyEvent.VK_UP
			|| code == KeyEvent.VK_RIGHT
			|| code == KeyEvent.VK_LEFT) {
			if (!view.selection().isEmpty()) {
                            // The first selected figure anchors a DragTracker that lives only for
                            // this key event, because it is not stored in fInteractor.
                            Figure anchorFigure = (Figure) view.selection().get(0);
                            interactor = new DragTracker(anchorFigure);
                        }
                        
                }

		// With no tracker and nothing selected, the key is ignored.
		if (interactor != null) {
            interactor.keyDown(evt, key, view);
		}
    }
}
