/*
 * Undo command that hands its work to the owner's action manager. It starts out deactivated and is
 * disabled while simulating, during the online test, and in the info window and tool palette
 * panels.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

public class UndoAction extends LogoAction
{

    public UndoAction()
    {
        putValue("ShortDescription", "undo");
        putValue("textKey", "edit.undo");
        putValue("SmallIcon", Global.getIcon("Undo.png"));
        setActivated(false);
        // The initial capacity of 2 is only a hint; the Vector grows to hold all four entries.
        disabledContextVector = new Vector(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    /**
     * Always returns true; whether anything was actually undone is left to the action manager.
     */
    public boolean doIt()
    {
        getOwner().getActionManager().undo();
        return true;
    }
}
