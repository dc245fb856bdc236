/*
 * Builds and drives the online test toolbar: a connection label, start and stop device buttons,
 * and toggles for message display and the data table. The constructor builds the toolbar first and
 * then registers a handler on the interpreter's state machine. On each state change that handler
 * updates the label and activates or enables the actions according to the new state. init later
 * adapts button visibility to the capabilities of the given hardware. Every action is fetched by
 * class name from one lazily created ActionFactory.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class OnlineTestControl implements ActionOwner
{
	private SimulationManager fSimulationManager;
	private ActionFactory fActionFactory;
	private ActionManager fActionManager;

	private JToolBar fToolbar;
	private JLabel fConnectedLabel;
	private JToggleButton fMsgOnlineButton;
	private JToggleButton fDataTableButton;
	
	/**
	 * Maps protocol states to the UI: any of the three connected states lights the label, start is
	 * active only in ConnectedNotTestingStop, and stop is active in ConnectedNotTestingRunning or
	 * ConnectedTesting. The message and data table toggles are enabled only in ConnectedTesting.
	 */
	protected class InterpreterStateChangedHandler implements StateMachine.StateChangedListener
	{
		public void stateChanged(StateMachine stateMachine, StateMachine.State newState)
		{
			ActionFactory actionFactory = getActionFactory();
			LogoToggleAction msgOnlineAction = (LogoToggleAction) actionFactory.getAction("DE.allevel.ad.pdraw.simulation.EnableMsgOnlineAction");
			LogoToggleAction dataTableAction = (LogoToggleAction) actionFactory.getAction("DE.allevel.ad.pdraw.simulation.WatchDataTableAction");
						
			if (newState == stateMachine.getState(OnlineTestProtocolHandler.ConnectedNotTestingRunning.class) || 
  			    newState == stateMachine.getState(OnlineTestProtocolHandler.ConnectedNotTestingStop.class) ||
			    newState == stateMachine.getState(OnlineTestProtocolHandler.ConnectedTesting.class))
			{
				// Connected
				fConnectedLabel.setEnabled(true);
				fConnectedLabel.setToolTipText(Language.getString("onlineTestControl.connected"));
			}
			else
			{
				fConnectedLabel.setEnabled(false);
				fConnectedLabel.setToolTipText(Language.getString("onlineTestControl.noConnection"));
			}

			boolean runningEnabled = newState == stateMachine.getState(OnlineTestProtocolHandler.ConnectedNotTestingStop.class);
			boolean stopEnabled = newState == stateMachine.getState(OnlineTestProtocolHandler.ConnectedNotTestingRunning.class) ||
								  newState == stateMachine.getState(OnlineTestProtocolHandler.ConnectedTesting.class);

			actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StartDeviceAction").setActivated(runningEnabled);
			// Whenever the new state is anything other than ConnectedNotTestingStop, the input
			// startTest is fed to the state machine from inside this callback.
			if(!runningEnabled)
			{
				stateMachine.addInput("startTest");
			}
			
			actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StopDeviceAction").setActivated(stopEnabled);

			boolean testing = newState == stateMachine.getState(OnlineTestProtocolHandler.ConnectedTesting.class);
			// Acts only when the enabled state actually changes. A selected toggle is deselected
			// first, and for messages the static flag is cleared and the message window hidden, so
			// a disabled toggle never stays on. For example, leaving ConnectedTesting with
			// messages shown turns them off and hides the window.
			if (msgOnlineAction.isEnabled() != testing)
			{
				if (msgOnlineAction.isSelected())
				{
					msgOnlineAction.setSelected(false);
					OnlineTestTool.setMsgOnlineTestEnabled(false);
					fSimulationManager.getMessageWindow().setVisible(false);
				}
				msgOnlineAction.setEnabled(testing);
			}
			if(dataTableAction.isEnabled() != testing)
			{
				if(dataTableAction.isSelected())
				{
					dataTableAction.setSelected(false);
				}
				dataTableAction.setEnabled(testing);
			}
		}

		public void finalStateReached(StateMachine stateMachine, StateMachine.State finalState)
		{
		}
	}

	public OnlineTestControl(SimulationManager simulationManager)
	{
		fSimulationManager = simulationManager;
		createToolbar();

		// Registered after createToolbar because the handler writes to fConnectedLabel, which must
		// already exist when the first state change arrives.
		getInterpreter().getStateMachine().addStateChangedListener(new InterpreterStateChangedHandler());
	}

	/**
	 * Created on first use and reused afterwards, so createToolbar, the handler and init all look
	 * actions up through the same factory instance.
	 */
	public ActionFactory getActionFactory()
	{
		if (fActionFactory == null)
		{
			fActionFactory = new ActionFactory(this);
		}
		return fActionFactory;
	}

	/**
	 * Created lazily on first use in the same way as the action factory.
	 */
	public ActionManager getActionManager()
	{
		if (fActionManager == null)
		{
			fActionManager = new ActionManager(this);

		}
		return fActionManager;
	}

	public java.awt.Window getWindow()
	{
		return null;
	}

	private void createToolbar()
	{
		ActionFactory actionFactory = getActionFactory();

		fToolbar = new RolloverButtonToolBar();

		fConnectedLabel = new JLabel(ImageScaleUtil.getInstance().getScaleIcon("OnlineTest.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL));
		// The label starts disabled, showing no connection until the handler reports a connected
		// state.
		fConnectedLabel.setEnabled(false);
		fToolbar.add(fConnectedLabel);

		fToolbar.addSeparator();
		fToolbar.add(actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StartDeviceAction"));
		fToolbar.add(actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StopDeviceAction"));

		fToolbar.addSeparator();

		// The RolloverButtonToolBar overload for toggle actions returns the created button, which
		// is kept so that init can hide it for hardware lacking the feature.
		fMsgOnlineButton = ((RolloverButtonToolBar) fToolbar).add((LogoToggleAction) actionFactory.getAction("DE.allevel.ad.pdraw.simulation.EnableMsgOnlineAction"));
		fDataTableButton = ((RolloverButtonToolBar) fToolbar).add((LogoToggleAction) actionFactory.getAction("DE.allevel.ad.pdraw.simulation.WatchDataTableAction"));
	}

	public JToolBar getToolbar()
	{
		return fToolbar;
	}

	/**
	 * Casts the manager's interpreter, so this control needs an OnlineTestInterpreter.
	 */
	public OnlineTestInterpreter getInterpreter()
	{
		return (OnlineTestInterpreter) fSimulationManager.getInterpreter();
	}

	public SimulationManager getSimulationManager()
	{
		return fSimulationManager;
	}

	/**
	 * Uses the buttons built by createToolbar. The message flag is cleared for every hardware.
	 * Each toggle is shown and deselected only when the hardware supports the matching capability
	 * string; otherwise its button is hidden.
	 */
	public void init(Hardware hardware)
	{
		OnlineTestTool.setMsgOnlineTestEnabled(false);
		if (hardware.supports("SupportMessageOnlineTest"))
		{
			fMsgOnlineButton.setVisible(true);
			LogoToggleAction action = (LogoToggleAction) getActionFactory().getAction("DE.allevel.ad.pdraw.simulation.EnableMsgOnlineAction");
			action.setSelected(false);
		}
		else
		{
			fMsgOnlineButton.setVisible(false);
		}
		if (hardware.supports("supportNetwork"))
		{
			fDataTableButton.setVisible(true);
			LogoToggleAction action = (LogoToggleAction) getActionFactory().getAction("DE.allevel.ad.pdraw.simulation.WatchDataTableAction");
			action.setSelected(false);
		}
		else
		{
			fDataTableButton.setVisible(false);
		}
	}
}
