/*
 * Toggles selection marking on every view of the owning editor, applying the stored value and then
 * flipping it so that successive runs alternate; the action is disabled while the simulation or
 * online test tool is active.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;

public class MarkerAction extends LogoToggleAction {

  public static final String ACTION_NAME = "Marker";
	/**
	 * Value the next doIt pushes to all views; it starts true, so the first run turns marking on
	 * and the second turns it off.
	 */
	private boolean fMarking = true;

	public MarkerAction() {
		putValue(AbstractAction.NAME, ACTION_NAME);
		putValue("textKey","view.marker");
		putValue(AbstractAction.SMALL_ICON, Global.getIcon("Highlight.png")); //$NON-NLS-1$

    disabledContextVector = new Vector<>(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
	}

	public boolean doIt() {

		LogoComfort comfort = (LogoComfort) getOwner();
		List views = comfort.getViews();
		
		for(Object view:views){
			((LogoDrawingView) view).setSelectionMarking(fMarking);
		}
	  
		// Flipped only after the loop, so every view receives the same value on a given run.
		fMarking = !fMarking;
		return false;
	}

}
