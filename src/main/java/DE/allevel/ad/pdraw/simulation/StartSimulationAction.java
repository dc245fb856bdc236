/*
 * Toolbar toggle action that starts or resumes the offline simulation by feeding an input to the
 * state machine of the interpreter held by the owning SimulationControl. Its initial selection
 * follows the simulation.startAutomatically property, which defaults to false.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.Action;

public class StartSimulationAction extends LogoToggleAction {

	@SuppressWarnings("unchecked")
	public StartSimulationAction() {
		putValue(Action.NAME, "StartSimulation");
		putValue("textKey", "simulationControl.startSimulation");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("StartSimulation.png", 
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));
		
		// When the property is absent, autoStart is false and the button starts unselected.
		// StopSimulationAction applies the inverse, so the two buttons start in opposite states.
		boolean autoStart = LogoProperties.instance().getBooleanProperty("simulation.startAutomatically",
				false);
		if (autoStart)
			setSelected(true);
		else
			setSelected(false);
	}

	@SuppressWarnings("unchecked")
	public boolean doIt() {
		// A click that deselects the button re-selects it and returns before any input is sent.
		if (!isSelected()) { // behaves like a momentary button rather than a toggle button.
			setSelected(true);
			return false;
		}
		
		OfflineInterpreter interpreter = ( ( SimulationControl ) getOwner() ).getInterpreter();
		StateMachine.State currentState = interpreter.getStateMachine().getCurrentState();
		// A Suspended interpreter gets "resume"; every other state gets "start". States are
		// compared by identity with the machine's registered instances.
		if( currentState == currentState.getState( OfflineInterpreter.Suspended.class ) )
			interpreter.getStateMachine().addInput( "resume" );
		else
			interpreter.getStateMachine().addInput( "start" );
		
		return true;
	}
}
