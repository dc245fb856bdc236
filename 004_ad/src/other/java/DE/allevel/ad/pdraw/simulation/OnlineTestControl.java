/*
 * Builds the online test toolbar (a connection indicator, start and stop device actions and two
 * toggle actions) and keeps it in step with the interpreter's state machine. The constructor
 * builds the toolbar before registering the listener, so the label and actions exist when the
 * first state change arrives. Each state change is compared against the protocol handler's
 * connected states to decide what is enabled. init resets the message flag and shows only the
 * toggle buttons the given hardware supports.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.StateMachine;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Composite control for controlling the online test.
 */
public class OnlineTestControl implements ActionOwner
{
	/**
	 * Set once in the constructor; it supplies the interpreter and the message window.
	 */
	private SimulationManager    fSimulationManager;

	/**
	 * Created lazily; every action lookup in this class goes through this one factory.
	 */
	private ActionFactory        fActionFactory;
	private ActionManager        fActionManager;
	private JToolBar             fToolbar;
	private JLabel               fConnectedLabel;
	private JToggleButton        fMsgOnlineButton;
	private JToggleButton        fDataTableButton;

	/**
	 * Listener for the interpreter's state changes.
	 */
	protected class InterpreterStateChangedHandler implements StateMachine.StateChangedListener
	{

		// Interface StateChangedListener *****************************************************************************

		public void finalStateReached(StateMachine stateMachine, StateMachine.State finalState)
		{
		}

		/**
		 * Example: in ConnectedNotTestingStop the label is enabled, start is activated and stop is
		 * not. In ConnectedTesting, stop and both toggle actions are enabled. Any disconnected
		 * state disables all of them.
		 */
		public void stateChanged(final StateMachine stateMachine, final StateMachine.State newState)
		{
			ActionFactory actionFactory = getActionFactory();
			LogoToggleAction msgOnlineAction = (LogoToggleAction)actionFactory.getAction("DE.allevel.ad.pdraw.simulation.EnableMsgOnlineAction");
			LogoToggleAction dataTableAction = (LogoToggleAction)actionFactory.getAction("DE.allevel.ad.pdraw.simulation.WatchDataTableAction");
			
			// enable or disable the "connected" indicator
			if ( newState == stateMachine.getState(OnlineTestProtocolHandler.ConnectedNotTestingRunning.class)
					|| newState == stateMachine.getState(OnlineTestProtocolHandler.ConnectedNotTestingStop.class)
					|| newState == stateMachine.getState(OnlineTestProtocolHandler.ConnectedTesting.class) ) {
				fConnectedLabel.setEnabled(true);
				fConnectedLabel.setToolTipText( Language.getString("onlineTestControl.connected") );
			}
			else {
				fConnectedLabel.setEnabled( false );
				fConnectedLabel.setToolTipText( Language.getString("onlineTestControl.noConnection") );
			}

			// Start applies only to the stopped connected state, stop only to the running or
			// testing states, and disconnected states activate neither.
			boolean runningEnabled = (newState == stateMachine.getState(OnlineTestProtocolHandler.ConnectedNotTestingStop.class));
			boolean stopEnabled =    (newState == stateMachine.getState(OnlineTestProtocolHandler.ConnectedNotTestingRunning.class)
									|| newState == stateMachine.getState(OnlineTestProtocolHandler.ConnectedTesting.class) );
			actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StartDeviceAction").setActivated(runningEnabled);
			// For every state except ConnectedNotTestingStop, the input "startTest" is added to
			// the state machine from inside this listener.
			if( !runningEnabled )
				stateMachine.addInput("startTest");
			actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StopDeviceAction").setActivated(stopEnabled);
			
			boolean testing = (newState == stateMachine.getState(OnlineTestProtocolHandler.ConnectedTesting.class));
			// Acts only when the enabled state flips, so repeated notifications in the same mode
			// leave the user's selection alone.
			if (msgOnlineAction.isEnabled() != testing) {
				// When testing ends while this action is selected, the tool's global message flag
				// is also cleared and the message window is hidden.
				if (msgOnlineAction.isSelected()) {
					msgOnlineAction.setSelected(false);
					OnlineTestTool.setMsgOnlineTestEnabled(false);
					fSimulationManager.getMessageWindow().setVisible(false);
				}
				msgOnlineAction.setEnabled(testing);
			}
			// The data table action is only deselected and disabled; nothing else is reset for it.
			if (dataTableAction.isEnabled() != testing) {
				if (dataTableAction.isSelected())
					dataTableAction.setSelected(false);
				dataTableAction.setEnabled(testing);
			}
			
		}
	}

	/**
	 * Constructor.
	 */
	public OnlineTestControl (SimulationManager simulationManager)
	{
		fSimulationManager = simulationManager;
		createToolbar();

		// listen for state changes of the interpreter
		getInterpreter().getStateMachine().addStateChangedListener(new InterpreterStateChangedHandler());
	}


	// Interface ActionOwner *********************************************************************************

	/**
	 * @see ActionOwner#getActionFactory()
	 */
	public ActionFactory getActionFactory()
	{
		if (fActionFactory == null) {
			fActionFactory = new ActionFactory(this);
		}
		return fActionFactory;
	}

	/**
	 * @see ActionOwner#getActionManager()
	 */
	public ActionManager getActionManager()
	{
		if (fActionManager == null) {
			fActionManager = new ActionManager(this);
		}
		return fActionManager;
	}

	/**
	 * @see ActionOwner#getWindow()
	 */
	public Window getWindow()
	{
		return null;
	}

	/**
	 * Creates the toolbar for online test control.
	 */
	private void createToolbar()
	{
		ActionFactory actionFactory = getActionFactory();

		// The casts below rely on this being a RolloverButtonToolBar, whose add overload returns a
		// JToggleButton for a LogoToggleAction.
		fToolbar = new RolloverButtonToolBar();

		fConnectedLabel = new JLabel( Global.getIcon("OnlineTest.png") );
		// Stays disabled until the listener reports a connected state.
		fConnectedLabel.setEnabled( false );
		fToolbar.add(fConnectedLabel);
		fToolbar.addSeparator();
		
		fToolbar.add(actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StartDeviceAction"));
		fToolbar.add(actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StopDeviceAction"));
		
		fToolbar.addSeparator();
		// The returned buttons are kept so that init can hide them for each hardware.
		fMsgOnlineButton = ((RolloverButtonToolBar)fToolbar).add( (LogoToggleAction)actionFactory.getAction("DE.allevel.ad.pdraw.simulation.EnableMsgOnlineAction"));
		fDataTableButton = ((RolloverButtonToolBar)fToolbar).add( (LogoToggleAction)actionFactory.getAction("DE.allevel.ad.pdraw.simulation.WatchDataTableAction"));
	}


	/**
	 * Returns the toolbar usually to be placed on other components.
	 * @return the toolbar for online test control
	 */
	public JToolBar getToolbar()
	{
		return fToolbar;
	}


	/**
	 * Returns the interpreter controlled by this visual component.
	 * @return the interpreter controlled by this visual component.
	 */
	public OnlineTestInterpreter getInterpreter()
	{
		// The cast assumes the simulation manager holds an OnlineTestInterpreter; the constructor
		// relies on this to reach the state machine.
		return (OnlineTestInterpreter)fSimulationManager.getInterpreter();
	}


	/**
	 * Returns the simulation manager.
	 * @return the simulation manager
	 */
	public SimulationManager getSimulationManager()
	{
		return fSimulationManager;
	}
	
	/**
	 * Call when the hardware changes. The message flag is cleared first. Each toggle button is
	 * shown and its action deselected only when the hardware reports the matching feature;
	 * otherwise the button is hidden.
	 */
	public void init(Hardware hardware)
	{
		// set MsgOnlineTestEnabled(false) from the beginning with new hardware
		OnlineTestTool.setMsgOnlineTestEnabled(false);
		
		if( hardware.supports("SupportMessageOnlineTest") ) {
			fMsgOnlineButton.setVisible(true);
			LogoToggleAction action = (LogoToggleAction)getActionFactory().getAction(
			"DE.allevel.ad.pdraw.simulation.EnableMsgOnlineAction");
			action.setSelected( false );
		}
		else {
			fMsgOnlineButton.setVisible( false );
		}

		if( hardware.supports("supportNetwork") ) {
			fDataTableButton.setVisible( true );
			LogoToggleAction action = (LogoToggleAction)getActionFactory().getAction(
			"DE.allevel.ad.pdraw.simulation.WatchDataTableAction");
			action.setSelected( false );
		}
		else {
			fDataTableButton.setVisible( false );
		}

	}
	
}
