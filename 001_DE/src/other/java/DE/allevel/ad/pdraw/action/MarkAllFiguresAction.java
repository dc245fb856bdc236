/*
 * Selects every figure by handing the request to the owning LogoComfort's markAllFigures; the
 * owner must be a LogoComfort or the cast fails. The action is listed as disabled in the
 * SimulationTool context, and doIt always returns true.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

/**
 * select all figures
 */
public class MarkAllFiguresAction extends LogoAction
{
    /**
     *  default constructor
     */
    public MarkAllFiguresAction ()
    {
        super();
        putValue (NAME, "Alles markieren");
        putValue ("textKey", "edit.markall");
        putValue (
            SMALL_ICON,
            Global.getIcon( "MarkAllIcon.gif"));

        // disable on basis of context
        disabledContextVector = new Vector<>(1);

        // SimulationTool is the only context listed here.
        disabledContextVector.add (SimulationTool.class);

    }
    //---------------------------------------------------------------------------------------
    /**
     * override default implementation
     */
    @Override
    public boolean doIt()
    {
        ((LogoComfort) getOwner()).markAllFigures();
        return true;
    }
}
