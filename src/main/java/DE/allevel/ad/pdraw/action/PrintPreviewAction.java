/*
 * Menu action that delegates to the owning LogoComfort's print preview. It lists the simulation
 * and online test tool classes as contexts in which it is disabled.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

import javax.swing.Action;

public class PrintPreviewAction extends LogoAction
{
    public PrintPreviewAction()
    {
        super();
        putValue(Action.NAME, "print preview");
        putValue("textKey", "file.printpreview");
        putValue(Action.SMALL_ICON, getPlaceholder());
        
        disabledContextVector = new Vector(2);
        disabledContextVector.add( SimulationTool.class);
        disabledContextVector.add( OnlineTestTool.class);
        
    }

    /**
     * The owner must be a LogoComfort, or the cast throws ClassCastException. Always returns true,
     * whatever the preview does.
     */
    public boolean doIt()
    {
        ((LogoComfort) getOwner()).printPreview();
        return true;
    }
}
