/*
 * Menu action that saves the current drawing under a new name by handing the drawing view to the
 * owning application's save-as routine. It lists the simulation and online test tool classes as
 * contexts in which it is disabled.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

import javax.swing.Action;

public class SaveDrawingAsAction extends LogoAction
{
    public SaveDrawingAsAction()
    {
        super();
        putValue(Action.NAME, "Speichern Unter");
        putValue("textKey", "file.saveas");
        putValue(Action.SMALL_ICON, getPlaceholder());
        // Capacity 2 matches the two tool classes added below.
        disabledContextVector = new Vector(2);
        disabledContextVector.add( SimulationTool.class);
        disabledContextVector.add( OnlineTestTool.class);
        
    }

    /**
     * The owner must be a LogoComfort, or the cast throws ClassCastException. Reports success
     * whatever saveDocumentAs does.
     */
    public boolean doIt()
    {
        ((LogoComfort) getOwner()).getApplication().saveDocumentAs(getDrawingView());
        return true;
    }
}
