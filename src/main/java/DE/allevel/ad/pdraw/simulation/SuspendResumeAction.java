/*
 * Toggle action that pauses the offline simulation by sending "suspend" to the owning
 * SimulationControl's interpreter. StartSimulationAction sends "resume" when the machine is in the
 * Suspended state.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.Action;

public class SuspendResumeAction extends LogoToggleAction {

	public SuspendResumeAction() {
		putValue(Action.NAME, "SuspendResumeSimulation");
		putValue("textKey", "simulationControl.suspendResumeSimulation");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Pause.png", 
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));
	}

	@SuppressWarnings("unchecked")
	public boolean doIt() {
		// As with the start and stop buttons, a deselecting click is undone and sends no input.
		if (!isSelected()) { // behaves like a momentary button rather than a toggle button.
			setSelected(true);
			return false;
		}
		OfflineInterpreter interpreter = ( ( SimulationControl ) getOwner() ).getInterpreter();
		interpreter.getStateMachine().addInput( "suspend" );
		return true;
	}
}
