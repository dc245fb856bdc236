/*
 * Redoes a step by passing the call to the owner's action manager, and always reports success.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

public class RedoAction extends LogoAction {
	
	public RedoAction() {
		super();
		putValue("ShortDescription", "redo");
		putValue("textKey", "edit.redo");
		putValue("SmallIcon",Global.getIcon("Redo.png"));
		
		// Starts deactivated. Unlike the print actions, it does not list the net-view id among its
		// disabled contexts, only the two tool classes, the info window and the tool palette.
		setActivated(false);
		disabledContextVector = new Vector(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector.add("active_panel_controller_id_tool_palette");
	}
	
	public boolean doIt() {
		getOwner().getActionManager().redo();
		return true;
	}
	

}
