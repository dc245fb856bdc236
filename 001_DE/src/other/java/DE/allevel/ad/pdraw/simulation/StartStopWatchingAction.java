/*
 * Toggle action for the online test that picks a state-machine input from the interpreter's
 * current state. If the device is connected but stopped and not testing, it asks the user before
 * starting the test. If it is testing, it stops the test, and in any other state it starts the
 * test.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.StateMachine;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Starts or stops watching the device in the online test.
 */
public class StartStopWatchingAction
		extends LogoToggleAction {
	public StartStopWatchingAction() {
		putValue(Action.NAME, "startStopWatching");
		putValue("textKey", "onlineTestControl.startStopWatching");
		putValue(Action.SMALL_ICON, Global.getIcon("Watch.gif"));
	}

	public boolean doIt() {
		OnlineTestInterpreter interpreter = ((OnlineTestControl)getOwner()).
			getInterpreter();
		StateMachine stateMachine = interpreter.getStateMachine();

		// States are compared by reference with the instance the machine returns for the class, so
		// only this exact state triggers the RUN question.
		if (stateMachine.getCurrentState() ==
			stateMachine.getState(OnlineTestProtocolHandler.
								  ConnectedNotTestingStop.class)) {
			//device is in Stop - Mode
			// Ask user if device is to change to do Run Mode
			int rw = JOptionPane.showConfirmDialog(getOwner().
												   getWindow(),
				Language.getString(
					"onlineTestControl.changeToRunQuestion",
					"The device is currently in STOP mode.\n" +
					"Would you like to change to mode to RUN?"),
				Language.getString(
					"pdraw.app.createTools.onlineTest",
					"Online test"), JOptionPane.YES_NO_OPTION);

			// Only a Yes answer sends "startTest"; No or closing the dialog sends nothing, and the
			// action still reports success.
			if (rw == JOptionPane.YES_OPTION) {
				stateMachine.addInput("startTest");
				return true;
			}
			return true;

		}

		// Outside the stopped case, this branch flips between testing and not testing: "stopTest"
		// while testing, "startTest" otherwise.
		if (stateMachine.getCurrentState() ==
			stateMachine.getState(OnlineTestProtocolHandler.
								  ConnectedTesting.class)) {
			stateMachine.addInput("stopTest");
		}
		else {
			stateMachine.addInput("startTest");
		}

		return true;
	}
}
