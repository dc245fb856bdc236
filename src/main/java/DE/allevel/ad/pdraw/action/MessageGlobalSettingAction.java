/*
 * Opens the global message settings editor by handing the call to the owning LogoComfort. The
 * action is unavailable in the simulation and online test contexts.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

import javax.swing.Action;

public class MessageGlobalSettingAction extends LogoAction {

	/**
	 *  Serial Version UID
	 */
	private static final long serialVersionUID = 1L;

	public MessageGlobalSettingAction() {
        super();
        putValue(Action.NAME, "messageGlobal");
        putValue("textKey", "file.message");

        // Lists the SimulationTool and OnlineTestTool contexts, in which the action is disabled.
        disabledContextVector = new Vector(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);        
    }

	public boolean doIt() 
	{
		((LogoComfort) getOwner()).editMessageGlobalSetting();
		// Returns false after the editor call, whatever that call does.
		return false;
	}

}
