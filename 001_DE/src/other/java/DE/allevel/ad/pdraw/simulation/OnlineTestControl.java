package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.StateMachine;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JToolBar;

/**
 The OnlineTestControl has the Actionfactory for the OnlineTestInterpreter.
 <BR><BR>
 This is the <B>Controller Class</B>.<BR>
 */
public class OnlineTestControl implements ActionOwner
{

  // SimulationManager
  private SimulationManager  fSimulationManager;

  // actions
  private ActionFactory      fActionFactory;

  /** Use ActionManager to share actions */
  private ActionManager      fActionManager;

  // toolbar
  private JToolBar           fToolbar;

  // label Connected
  private JLabel             fConnectedLabel;


  /**
   * Keeps the toolbar in step with the protocol state machine: the connection label, the watch
   * toggle and the start and stop device actions.
   */
  protected class InterpreterStateChangedHandler implements StateMachine.StateChangedListener
  {

    /**
     * Wird aufgerufen, wenn der OnlineTestInterpreter einen neuen Zustand
     * angenommen hat.
     * @param sm StateMachine, die den Zustand gewechselt hat
     * @param newState new State.
     */
    public void stateChanged(StateMachine sm, StateMachine.State newState)
    {
      ActionFactory af = getActionFactory();

      // Only these three states count as connected. Every other state, including ones added later,
      // disables the label and the watch action.
      if (newState == sm.getState(OnlineTestProtocolHandler.ConnectedNotTestingRunning.class)
          || newState == sm.getState(OnlineTestProtocolHandler.ConnectedNotTestingStop.class)
          || newState == sm.getState(OnlineTestProtocolHandler.ConnectedTesting.class))
      {
        // enable connectLabel
        fConnectedLabel.setEnabled(true);
        fConnectedLabel.setToolTipText(Language.getString("onlineTestControl.connected")); //$NON-NLS-1$
        // enable start watching
        af.getAction("DE.allevel.ad.pdraw.simulation.StartStopWatchingAction").setActivated(true); //$NON-NLS-1$
      }
      else
      {
        // disable connectedLabel
        fConnectedLabel.setEnabled(false);
        fConnectedLabel.setToolTipText(Language.getString("onlineTestControl.noConnection")); //$NON-NLS-1$
        // disable start watching
        af.getAction("DE.allevel.ad.pdraw.simulation.StartStopWatchingAction").setActivated(false); //$NON-NLS-1$
      }

      // A device can only be started when it is connected and stopped. Stop is offered while it is
      // running, whether or not watching is active.
      boolean startDeviceEnabled = newState == sm.getState(OnlineTestProtocolHandler.ConnectedNotTestingStop.class);
      boolean stopDeviceEnabled = newState == sm.getState(OnlineTestProtocolHandler.ConnectedNotTestingRunning.class)
          || newState == sm.getState(OnlineTestProtocolHandler.ConnectedTesting.class);

      af.getAction("DE.allevel.ad.pdraw.simulation.StartDeviceAction").setActivated(startDeviceEnabled); //$NON-NLS-1$
      af.getAction("DE.allevel.ad.pdraw.simulation.StopDeviceAction").setActivated(stopDeviceEnabled); //$NON-NLS-1$

      // Selection follows the state, so the toggle button shows pressed only while the protocol is
      // in ConnectedTesting.
      boolean testorons = newState == sm.getState(OnlineTestProtocolHandler.ConnectedTesting.class);
      ((LogoToggleAction) af.getAction("DE.allevel.ad.pdraw.simulation.StartStopWatchingAction")) //$NON-NLS-1$
          .setSelected(testorons);

    }

    /**
     * Der OnlineTestInterpreter hat einen Endzustand angenommen.
     *
     * @param sm
     *            StateMachine
     * @param finalState
     *            Finaler Zustand
     */
    public void finalStateReached(StateMachine sm, StateMachine.State finalState)
    {
    }

  } // class InterpreterStateChangedHandler


  /**
   * The toolbar must be built before the listener is registered, because the handler uses
   * fConnectedLabel and would fail on a state change arriving earlier.
   */
  public OnlineTestControl(SimulationManager sm)
  {
    fSimulationManager = sm;
    createToolbar();
    // register state changed Listener
    getInterpreter().getStateMachine().addStateChangedListener(new InterpreterStateChangedHandler());
  }


  /**
   * Lazy-init Actionfactory
   * @return actionFactory
   */
  public ActionFactory getActionFactory()
  {

    // createToolbar calls this during construction, so the factory always exists once the
    // constructor returns.
    if (fActionFactory == null)
    {
      fActionFactory = new ActionFactory(this);
    } // if
    return (fActionFactory);
  } // getActionFactory()


  public ActionManager getActionManager()
  {
    if (fActionManager == null)
    {
      fActionManager = new ActionManager(this);
    } // if
    return fActionManager;
  } // getActionManager()


  /*
   * There is no window for output, so null is returned.
   *
   * @return window
   */
  public Window getWindow()
  {
    return (null);
  } // getWindow()


  private void createToolbar()
  {
    ActionFactory af = getActionFactory();
    fToolbar = new RolloverButtonToolBar();
    fConnectedLabel = new JLabel(Global.getIcon("OnlineTest.gif")); //$NON-NLS-1$
    // The label starts disabled and is only enabled by a connected state.
    fConnectedLabel.setEnabled(false);

    fToolbar.add(af.getAction("DE.allevel.ad.pdraw.simulation.StartStopWatchingAction")); //$NON-NLS-1$
    fToolbar.addSeparator();
    fToolbar.add(af.getAction("DE.allevel.ad.pdraw.simulation.StartDeviceAction")); //$NON-NLS-1$
    fToolbar.add(af.getAction("DE.allevel.ad.pdraw.simulation.StopDeviceAction")); //$NON-NLS-1$

  } // createToolbar()


  public JToolBar getToolbar()
  {
    return fToolbar;
  } // getToolbar()


  public OnlineTestInterpreter getInterpreter()
  {
    // Throws ClassCastException if the manager's interpreter is not an OnlineTestInterpreter, and
    // the constructor depends on this.
    return (OnlineTestInterpreter) fSimulationManager.getInterpreter();
  } // getInterpreter()
}
