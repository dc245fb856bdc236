/*
 * Toggle action that stops the offline simulation by sending "stop" to the state machine of the
 * owning SimulationControl's interpreter. The interpreter is held as the general Interpreter type
 * because only its state machine is used.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.Action;

public class StopSimulationAction extends LogoToggleAction {

	public StopSimulationAction() {
		putValue(Action.NAME, "StopSimulation");
		putValue("textKey", "simulationControl.stopSimulation");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("StopSimulation.png", 
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));

		// This is the opposite of StartSimulationAction. With auto-start off, which is the
		// default, this button starts selected.
		boolean autoStart = LogoProperties.instance().getBooleanProperty(
				"simulation.startAutomatically", false);
		if (autoStart)
			setSelected(false);
		else
			setSelected(true);
	}

	@SuppressWarnings("unchecked")
	public boolean doIt() {
		// A click that deselects the button is undone, and no input is sent.
		if (!isSelected()) { // behaves like a momentary button rather than a toggle button.
			setSelected(true);
			return false;
		}

		Interpreter interpreter = ( (SimulationControl) getOwner()).getInterpreter();
		interpreter.getStateMachine().addInput( "stop");
		return true;
	}
}
