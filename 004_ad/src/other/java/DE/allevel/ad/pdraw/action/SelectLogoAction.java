/*
 * Routes a hardware change for the active drawing to another action. If the drawing's wiring
 * diagram belongs to a project, its network device is handed to
 * EditDeviceProperties4HardwareChangeAction; otherwise the drawing is handed to
 * HardwareTypeAction. In both cases the chosen action is started through the owner's
 * ActionManager. A hardware click on the status line invokes this action along the same
 * ActionManager path.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.net.action.EditDeviceProperties4HardwareChangeAction;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.ParameterBoxManager;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;

/**
 * This action displays the "select LOGO" panel to choose an actual LOGO type.
 */
public class SelectLogoAction extends LogoAction implements LogoComfortStatusLine.HardwareClickedListener
{
	/**
	 * Reassigned from the owner's current drawing at the start of every doIt, so it always refers
	 * to the drawing that was active at the latest invocation.
	 */
	private LogoDrawing fLogoDrawing;

  /**
   * Constructor for non-ui use. 
   */
  public SelectLogoAction() {
    super();
    
  	putValue(Action.NAME, "selectLogo");
		putValue("textKey", "extra.selectLogo"); 		
		putValue(Action.SMALL_ICON, getPlaceholder());
    // Collects two tool classes and three panel-controller ids in the inherited
    // disabledContextVector. The capacity of 2 is only a starting hint, and the Vector grows to
    // hold all five entries.
    disabledContextVector = new Vector(2);
		disabledContextVector.add(SimulationTool.class);	
		disabledContextVector.add(OnlineTestTool.class);
    disabledContextVector.add("active_panel_controller_id_net_view");
    disabledContextVector.add("active_panel_controller_id_info_window");   
    disabledContextVector.add("active_panel_controller_id_tool_palette");
  }

  /**
   * Returns true unconditionally, whichever branch doIt takes.
   */
  public boolean destroysUndo() { return true; }
  
  /**
   * Does no editing itself; it only picks and starts a follow-up action, and returns false
   * whichever branch runs. The owner must be a LogoComfort whose drawing is a LogoDrawing, or the
   * casts below throw ClassCastException.
   */
  public boolean doIt() 
  {
		LogoComfort logoComfort = (LogoComfort)getOwner();
		fLogoDrawing = (LogoDrawing)logoComfort.drawing();
		
  	WiringDiagram wd = fLogoDrawing.getWiringDiagram();
  	// The project check decides whether the hardware is edited as a device in the network or
  	// directly as the drawing's hardware type.
  	if (wd.isInProject())
  	{
  		IEthernetDevice device = wd.getNetworkInfo().getDevice();
	  	ActionManager actionManager = getOwner().getActionManager();
	  	// The factory looks up the action by its fully qualified class name. The device returned
	  	// by the network info must be a LogoDevice for the cast on the next line to succeed.
	  	EditDeviceProperties4HardwareChangeAction action = (EditDeviceProperties4HardwareChangeAction)actionManager.getActionFactory().getAction("DE.allevel.ad.net.action.EditDeviceProperties4HardwareChangeAction");
	  	action.setDevice((LogoDevice)device);
	  	actionManager.invokeAction(action);
  	}
  	else
  	{
	  	ActionManager actionManager = getOwner().getActionManager();
	  	// Handing over the drawing before invokeAction is required, because the hardware type
	  	// action is told which drawing to change only through setLogoDrawing.
	  	HardwareTypeAction action = (HardwareTypeAction)actionManager.getActionFactory().getAction("DE.allevel.ad.pdraw.action.HardwareTypeAction");
	  	action.setLogoDrawing(fLogoDrawing);
	  	actionManager.invokeAction(action);
  	}
		return false;
  }
  
  public boolean needsWaitCursor() {
    return false;
  }
  
	/**
	 * Starts this action through the ActionManager rather than calling doIt directly, so a
	 * status-line click goes through the same invocation path as a menu command.
	 */
	public void hardwareClicked(LogoComfortStatusLine.HardwareClickedEvent hardwareClickedEvent) 
	{
  	getOwner().getActionManager().invokeAction(this);
	}

  /**
   * This method goes through all figures of the drawing, re-initialises the
   * connectors of network node and special output blocks and informs the
   * ParameterBoxManager about the LOGO change for all other blocks.
   */
  private void updateFigure(boolean newSup, boolean oldSup) {
		Enumeration fe = fLogoDrawing.figures();
		Figure f = null;
		while (fe.hasMoreElements()) {
			f = (Figure)fe.nextElement();
			
      if (f instanceof BlockFigure) {

        Block b = ((BlockFigure)f).getBlock();
        if (b instanceof NetworkNodeBlock) {
          ((NetworkNodeBlock)b).initInConnectors();
          ((BlockFigure)f).updateInOutConnector();
        } else if (b instanceof SOutputBlock) {
          ((SOutputBlock)b).initInConnectors();
          ((SOutputBlock)b).initOutConnectors();
          ((BlockFigure)f).updateInOutConnector();
        } else {
          ParameterBoxManager.getInstance().updateBoxFiugre((BlockFigure)f, newSup, oldSup);
        }
			
			}
		
		} // while
	}

}
