/*
 * Toggles selection marking in the drawing view. Each doIt passes fMarking to the view's
 * setSelectionMarking and then flips it, so calls send true, false, true and so on, starting with
 * true. doIt always returns false. The action is listed as disabled for the SimulationTool,
 * OnlineTestTool and KopSimulationTool contexts.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.kop.app.KopSimulationTool;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Vector;

/**
 *  Implements toggle action of marked a selection
 */
public class MarkerAction extends LogoToggleAction
{
    // tells the next state of toggled button
    private boolean fMarking = true;

    public MarkerAction()
    {
        super();
        putValue (NAME, "Marker");
        putValue ("textKey", "view.marker");
        putValue (
            SMALL_ICON,
            Global.getIcon( "Marker.gif"));

        // disable on basis of context
        disabledContextVector = new Vector<>(2);

        disabledContextVector.add (SimulationTool.class);
        disabledContextVector.add (OnlineTestTool.class);
        disabledContextVector.add (KopSimulationTool.class);

    }

    @Override
    public boolean doIt()
    {
        final LogoComfort comfort = (LogoComfort) getOwner();
        final LogoDrawingView view = (LogoDrawingView)comfort.view();
        view.setSelectionMarking(fMarking);
        // Flipped after use, so the field always holds the value for the next call.
        fMarking = !fMarking;
        return false;
    }
}
