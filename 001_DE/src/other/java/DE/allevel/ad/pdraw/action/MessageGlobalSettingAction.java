/*
 * Starts editing of the global message setting by delegating to the owning LogoComfort's
 * editMessageGlobalSetting. The action is listed as disabled in the SimulationTool context.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

/**
 * 
 * Start the dialog to edit the message global setting for LOGO.
 *
 */
public class MessageGlobalSettingAction extends LogoAction {

	private static final long serialVersionUID = 1L;

	/**
     * default constructor
     */
    public MessageGlobalSettingAction ()
    {
        super();
        putValue (NAME, "messageGlobal");
        putValue ("textKey", "file.message");

        disabledContextVector = new Vector<>(1);
        disabledContextVector.add (SimulationTool.class);

    }

    @Override
    public boolean doIt()
    {
        ((LogoComfort) getOwner()).editMessageGlobalSetting();
        // False is returned whatever the editing did.
        return false;
    }

}
