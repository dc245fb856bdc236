/*
 * Toggles online-test watching by feeding one input to the state machine of the owning
 * OnlineTestControl's interpreter. The current state picks the input: while testing it sends
 * stopTest, in the stopped-device state it first asks the user whether to switch to RUN, and in
 * any other state it sends startTest.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.StateMachine;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class StartStopWatchingAction extends LogoToggleAction {
    public StartStopWatchingAction() {
        putValue(Action.NAME, "startStopWatching");
        putValue("textKey", "onlineTestControl.startStopWatching");
        putValue(Action.SMALL_ICON, Global.getIcon("Watch.gif"));
    }

    public boolean doIt() {
        OnlineTestInterpreter interpreter = ((OnlineTestControl) getOwner()).getInterpreter();
        StateMachine stateMachine = interpreter.getStateMachine();
        // The confirm dialog is parented on the active editor's view component.
        JComponent parent = Application.getInstance().getActiveApplicationSurface().getEditor().getView().getViewComponent();
        // In this state a No answer or a closed dialog sends no input and leaves the state
        // unchanged; only YES sends startTest.
        if (stateMachine.getCurrentState() == stateMachine.getState(OnlineTestProtocolHandler.ConnectedNotTestingStop.class)) {
            int answer = JOptionPane.showConfirmDialog(parent,
                    Language.getString("onlineTestControl.changeToRunQuestion", "The device is currently in STOP mode.\nWould you like to change to mode to RUN?"),
                    Language.getString("pdraw.app.createTools.onlineTest", "Online test"), JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
                stateMachine.addInput("startTest");
                return true;
            } else {
                return true;
            }
        } else if (stateMachine.getCurrentState() == stateMachine.getState(OnlineTestProtocolHandler.ConnectedTesting.class)) {
            stateMachine.addInput("stopTest");
        } else {
            stateMachine.addInput("startTest");
        }
        // doIt returns true on every path, including when the user declines.
        return true;
    }
}
