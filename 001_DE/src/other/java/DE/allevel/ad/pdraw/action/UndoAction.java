/*
 * Undo command that hands the work to the owner's action manager; doIt always returns true.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

import javax.swing.Action;

/**
 * Rückgängigumachen
 */
public class UndoAction extends LogoAction {

    public UndoAction() {
        putValue(Action.SHORT_DESCRIPTION, "undo");
        putValue("textKey", "edit.undo");
        putValue(Action.SMALL_ICON, Global.getIcon("Undo.gif"));
        // Starts deactivated, and its disabled contexts hold SimulationTool and OnlineTestTool.
        setActivated(false);
        disabledContextVector = new Vector(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
    }

    public boolean doIt() {
        getOwner().getActionManager().undo();
        return true;
    }

}
