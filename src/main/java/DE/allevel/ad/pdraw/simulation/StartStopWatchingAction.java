/*
 * Toggle action for the online test that sends "startTest" or "stopTest" to the
 * OnlineTestInterpreter's state machine, choosing between them from the current state. When the
 * device is connected but in STOP mode, the user is first asked whether to switch it to RUN. The
 * dialog is parented to the component of the active top-level view.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * start stop Automation online watch action
 */
public class StartStopWatchingAction extends LogoToggleAction {

	/**
	 * constructor
	 */
	public StartStopWatchingAction() {
		putValue(Action.NAME, "startStopWatching");
		putValue("textKey", "onlineTestControl.startStopWatching");
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Watch.gif", 
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));
	}

	@SuppressWarnings("unchecked")
	public boolean doIt() {
		OnlineTestInterpreter interpreter = ((OnlineTestControl) getOwner()).getInterpreter();
		StateMachine stateMachine = interpreter.getStateMachine();
		JComponent parent = Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getViewComponent();
		// States are compared by identity against the instances the state machine returns from
		// getState.
		if (stateMachine.getCurrentState() == stateMachine.getState(OnlineTestProtocolHandler.ConnectedNotTestingStop.class)) {
			int rw = JOptionPane.showConfirmDialog(parent, Language.getString("onlineTestControl.changeToRunQuestion", 
					"The device is currently in STOP mode.\nWould you like to change to mode to RUN?"),
					Language.getString("pdraw.app.createTools.onlineTest", "Online test"), JOptionPane.YES_NO_OPTION);
			// Answering No or closing the dialog sends nothing, yet doIt still returns true.
			if (rw == JOptionPane.YES_OPTION) {
				stateMachine.addInput("startTest");
			}
		} else if (stateMachine.getCurrentState() == stateMachine.getState( OnlineTestProtocolHandler.ConnectedTesting.class)) {
			stateMachine.addInput("stopTest");
		} else {
			// Every remaining state sends "startTest" without asking.
			stateMachine.addInput("startTest");
		}
		return true;
	}
}
