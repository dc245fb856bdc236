/*
 * Steps the offline simulation either by a number of cycles or by a time span. The unit and amount
 * are read from the owning SimulationControl and stored on the OfflineInterpreter before the
 * matching input is sent. A click while either stepping state is active sends "suspend" instead,
 * so the same button both starts and interrupts a step.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.Action;

/**
 * step simulation action
 */
public class StepSimulationAction extends LogoAction {

	/**
	 * constructor
	 */
	public StepSimulationAction() {
		putValue(Action.NAME, "stepSimulation");
		putValue("textKey", "simulationControl.stepSimulation");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Step.png", 
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));
	}

	/**
	 *  Do the action of step simulation
	 */
	@SuppressWarnings("unchecked")
	public boolean doIt() {
		SimulationControl simulationControl = ( SimulationControl ) getOwner();
		OfflineInterpreter interpreter = simulationControl.getInterpreter();
		StateMachine.State interpreterState = interpreter.getStateMachine().getCurrentState();
		
		if( interpreterState == interpreterState.getState( OfflineInterpreter.CycleStepping.class )
			|| interpreterState == interpreterState.getState( OfflineInterpreter.TimerStepping.class ) )
			interpreter.getStateMachine().addInput( "suspend" );
		else if( simulationControl.getSelectedStepUnit() instanceof SimulationControl.Cycles )
		{
			// The cycle count is shown as progress text and stored on the interpreter before
			// "cycleStep" is queued.
			simulationControl.setStepProgressContent( String.valueOf( simulationControl.getCycleField().getValue() ) );
			interpreter.setCyclesToRun( simulationControl.getCycleField().getValue() );
			interpreter.getStateMachine().addInput( "cycleStep" );
		}
		else
		{
			TimeUnit selectedTimeUnit = (TimeUnit) simulationControl.getSelectedStepUnit();
			// A fresh TimeUnit of the selected kind is built from its unit key, leaving the
			// selected object unchanged.
			TimeUnit time = TimeUnit.getNewTimeObject( selectedTimeUnit.getUnitKey() );
			String timeString = simulationControl.getTimeField().getText();
			// The field is read as "high:low"; for example, "12:30" gives high 12 and low 30. Only
			// the low part is trimmed. Text without a colon makes indexOf return -1, so substring
			// throws, and non-numeric parts throw NumberFormatException.
			int high = Integer.parseInt( timeString.substring( 0, timeString.indexOf(':') ) );
			int low = Integer.parseInt( timeString.substring( timeString.indexOf(':')+1 ).trim() );
			time.setTime( high, low );
			// The timer is initialised with the interpreter, given the parsed time, and installed
			// as the step timer before "timerStep" is sent.
			Timer timer = new Timer();
			timer.init( interpreter );
			timer.setParamTime( time );
			interpreter.setStepTimer( timer );
			interpreter.getStateMachine().addInput( "timerStep" );
		}
		return true;
	}
}
