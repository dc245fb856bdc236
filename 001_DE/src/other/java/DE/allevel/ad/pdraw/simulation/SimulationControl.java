/*
 * Builds and runs a simulation toolbar for an interpreter owned by a SimulationManager. It has a
 * net button, start/stop/suspend/step actions, a step-amount editor that switches between a cycle
 * count and a time field, a clock label and an optional speed box. The constructor registers two
 * listeners on the interpreter, then builds the widgets, wires their listeners, sets tooltips and
 * loads the current time factor. After that, interpreter state changes enable or disable the
 * actions and fields, switch visualisation and reset outputs. Each finished interpreter cycle
 * updates the step progress text and the clock.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.IncrementableIntegerJTextField;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.dialog.comp.TimeUnitListCellRenderer;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.InterpreterListener;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.StateMachine;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

/**
 * Contains buttons for controlling the simulation (toolbar)
 *
 */
public class SimulationControl
	implements ActionOwner {

	/**
	 * Source of the interpreter, the editor window and the visualisation switch; set once in the
	 * constructor.
	 */
	private SimulationManager fSimulationManager;
	private ActionFactory fActionFactory;
	private ActionManager fActionManager;
		
	
	private RolloverButtonToolBar fToolbar;
	private JComponent fStepAmountContainer;
	private JComponent fStepPanel;
	private JLabel fStepProgress;

	private IncrementableIntegerJTextField fCycleField;
	private JFormattedTextField fTimeField;
	private JComboBox fCbXStepUnit;
	private JComboBox fCbxSimulationSpeed;

	private TimeLabel fLblTime;

	private RolloverButton fNetButton;

	/**
	 * The call order matters: the toolbar is built inside initComponents only after the combo
	 * boxes, fields and clock label exist. registerListeners and setLabels then use fNetButton,
	 * which createToolBar creates.
	 */
	public SimulationControl(SimulationManager simulationManager) {
		fSimulationManager = simulationManager;
		getInterpreter().addInterpreterListener(new InterpreterHandler());
		getInterpreter().getStateMachine().addStateChangedListener(new InterpreterStateChangedHandler());

		initComponents();
		registerListeners();
		setLabels();
		loadFieldContents();
	}

	/**
	 * Gets the action factory for the actions in the simulationControl
	 */
	public ActionFactory getActionFactory() {
		// Created lazily on first use with this control as owner, so every caller shares one
		// factory and gets the same action instances.
		if (fActionFactory == null)
			fActionFactory = new ActionFactory(this);
		return fActionFactory;
	}

	/**
	 * Gets the action manager for the actions in the simulationControl
	 */
	public ActionManager getActionManager() {
		// Lazily created like the factory; the clock double-click handler uses it to invoke the
		// toggle action.
		if (fActionManager == null)
			fActionManager = new ActionManager(this);
		return fActionManager;
	}

	/**
	 * Implements @see ActionOwner#getWindow()
	 */
	public Window getWindow() {
		return fSimulationManager.getEditor().getWindow();
	}

	/**
	 * Returns the toolbar used for the simulation control 
	 */
	public JToolBar getToolbar() {
		return fToolbar;
	}

	/**
	 * Generate the toolbar used for the simulation control 
	 */
	private RolloverButtonToolBar createToolBar() {
		// Guards against building twice; only the first call fills the toolbar, and later calls
		// return the same instance.
		if (fToolbar == null) {
			fToolbar = new HideableToolBar();
			((HideableToolBar) fToolbar)
				.setTitle(Language.getString("simulationControl.title", "Simulation control"));

			fNetButton = new RolloverButton();
			fNetButton.setIcon(Global.getIcon("Connected.gif"));
			// The net button shows the connected icon normally and the disconnected icon while
			// held down, matching the netOff/netOn inputs its mouse handler sends.
			fNetButton.setPressedIcon(Global.getIcon("Disconnected.gif"));
			
			fToolbar.add(fNetButton);

			ActionFactory actionFactory = getActionFactory();

			fToolbar.add(actionFactory.getAction(
				"DE.allevel.ad.pdraw.simulation.StartSimulationAction"));
			fToolbar.add(actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StopSimulationAction"));
			fToolbar.add(actionFactory.getAction("DE.allevel.ad.pdraw.simulation.SuspendResumeAction"));
			fToolbar.addSeparator();

			fToolbar.add(actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StepSimulationAction"));

			fStepProgress = new JLabel("...");

			// Two-row grid: row 0 holds the swappable amount container at column 0 and the unit
			// combo at column 1; row 1 holds the progress label, anchored east under the amount.
			fStepPanel = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = null;

			fStepAmountContainer = new JPanel(new BorderLayout());
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			GridBagConstraints stepAmountConstraints = gbc;

			gbc.fill = GridBagConstraints.BOTH;
			fStepPanel.add(fStepAmountContainer, gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			GridBagConstraints unitConstraints = gbc;

			gbc.fill = GridBagConstraints.BOTH;
			fStepPanel.add(fCbXStepUnit, gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			GridBagConstraints progressConstraints = gbc;

			gbc.anchor = GridBagConstraints.EAST;
			fStepPanel.add(fStepProgress, gbc);

			// The cycle field goes in first because Cycles is the first unit in the combo model
			// and so starts selected; the unit listener swaps this child later.
			fStepAmountContainer.add(fCycleField);

			fStepProgress.setText("0");

			fToolbar.add(fStepPanel);

			fToolbar.addSeparator();
			fToolbar.add(fLblTime);

			fToolbar.add(
				(LogoToggleAction) actionFactory.getAction(
					"DE.allevel.ad.pdraw.simulation.SetSimulationClockAction"));
			// The speed combo is still created, labelled and loaded in every case, but it only
			// appears on the toolbar when this property is true; the default is false.
			if (LogoProperties.instance().getBooleanProperty("simulation.speedControl", false))
				fToolbar.add(fCbxSimulationSpeed);
		}
		return fToolbar;
	}

	public SimulationManager getSimulationManager() {
			return fSimulationManager;
	}

	public Object getSelectedStepUnit() {
		return fCbXStepUnit.getSelectedItem();
	}

	/**
	 * Re-reads every tooltip from Language with an English fallback, so calling it again refreshes
	 * them; it needs initComponents and createToolBar to have run first because it touches
	 * fNetButton.
	 */
	public void setLabels() {
		fCycleField.setToolTipText(Language.getString("simulationControl.stepSimulation.cyles.tooltip",
			"Number of cycles for stepping"));
		fTimeField.setToolTipText(Language.getString("simulationControl.stepSimulation.duration.tooltip",
			"Length of time for stepping"));
		fCbXStepUnit.setToolTipText(Language.getString("simulationControl.stepSimulation.unit.tooltip",
			"Unit for stepping"));
		fCbxSimulationSpeed.setToolTipText(Language.getString("simulationControl.simulationSpeed.tooltip",
			"Simulation speed for time functions"));
		fNetButton.setToolTipText(Language.getString("button.net",
			"Net off"));
			
	}

	private void initComponents() {
		DefaultComboBoxModel defaultComboBoxModel = new DefaultComboBoxModel();
		// The Cycles marker is checked with instanceof by the unit listener; the three time units
		// select the formatted time field instead.
		defaultComboBoxModel.addElement(new Cycles());
		defaultComboBoxModel.addElement(new Seconds());
		defaultComboBoxModel.addElement(new Minutes());
		defaultComboBoxModel.addElement(new Hours());
		fCbXStepUnit = new JComboBox(defaultComboBoxModel);
		fCbXStepUnit.setRenderer(new TimeUnitListCellRenderer(true));

		fCycleField = new IncrementableIntegerJTextField();
		// Step cycle count is bounded to the range 1 to 1000.
		fCycleField.setMin(1);
		fCycleField.setMax(1000);
		fCycleField.setColumns(5);

		JFormattedTextField formattedTextField = null;
		MaskFormatter maskFormatter = null;
		try {
			// Four digits split by a colon plus a trailing space; placeholder '0' shows unfilled
			// positions as zeros, and the initial value "01:00 " fits the mask exactly.
			maskFormatter = new MaskFormatter("##:## ");
			maskFormatter.setPlaceholderCharacter('0');
			fTimeField = new JFormattedTextField(maskFormatter);
			fTimeField.setColumns(5);
			fTimeField.setHorizontalAlignment(JTextField.RIGHT);
			fTimeField.setValue("01:00 ");

		} catch (java.text.ParseException e) {
		}

		// Time factors the interpreter can run at. With a percent format 0.01 shows as 1%, 1 as
		// 100% and 1000 as 100,000%, because percent formatting multiplies by 100.
		DefaultComboBoxModel comboBoxModel =
			new DefaultComboBoxModel(
				new Double[] {
					new Double(0.01),
					new Double(0.1),
					new Double(0.25),
					new Double(0.5),
					new Double(1),
					new Double(2),
					new Double(4),
					new Double(10),
					new Double(100),
					new Double(1000) });
		fCbxSimulationSpeed = new JComboBox(comboBoxModel);
		// Editable so a custom factor can be typed; the percent editor limits typed values to the
		// same 0.01 to 1000 range as the list.
		fCbxSimulationSpeed.setEditable(true);
		fCbxSimulationSpeed.setEditor(new PercentComboBoxEditor());
		fCbxSimulationSpeed.setRenderer(new PercentComboBoxRenderer());

		fLblTime = new TimeLabel(this);
		fLblTime.setFont(fLblTime.getFont().deriveFont(Font.BOLD));


		// Assigned back to the same field that createToolBar already set; the combo boxes, fields
		// and clock label must be created above this line because the toolbar adds them.
		fToolbar = createToolBar();

	}
	
	public JFormattedTextField getTimeField() {
			return fTimeField;
		}
	public IncrementableIntegerJTextField getCycleField() {
		return fCycleField;
	}

	
	private void registerListeners() {
		fNetButton.addMouseListener(new NetButtonHandler(this));
		
		// JComboBox fires a deselection event for the old item before the selection event for the
		// new one. The container is cleared each time, so the child left at the end matches the
		// newly selected unit.
		fCbXStepUnit.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				fStepAmountContainer.removeAll();
				if (e.getItem() instanceof Cycles)
					fStepAmountContainer.add(fCycleField);
				else
					fStepAmountContainer.add(fTimeField);
				fStepAmountContainer.revalidate();
				fStepAmountContainer.repaint();
			}
		});
		// The item is cast to Double and passed to the interpreter as its time factor. Deselection
		// and selection both fire, and the selection comes last, so the new factor wins.
		fCbxSimulationSpeed.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				double timeFactor = ((Double) e.getItem()).doubleValue();
				getInterpreter().setTimeFactor(timeFactor);
			}
		});

		// a double click on the clock toggles the set-clock action
		fLblTime.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Checked on press with clickCount of at least 2, so a triple click toggles a
				// second time. The selected flag is flipped before the invoke, so the action sees
				// the new state.
				if (e.getClickCount() >= 2) {
					LogoToggleAction clockAction =
						(LogoToggleAction) getActionFactory().getAction(
							"DE.allevel.ad.pdraw.simulation.SetSimulationClockAction");
					clockAction.setSelected(!clockAction.isSelected());
					getActionManager().invokeAction(clockAction);
				}
			}
		});

	}

	private void loadFieldContents() {
		// Runs after the speed listener is registered, so selecting the current factor also passes
		// it back to setTimeFactor; a factor not in the list becomes the editable combo's selected
		// value.
		Double timeFactor = new Double(getInterpreter().getTimeFactor());
		fCbxSimulationSpeed.setSelectedItem(timeFactor);
	}
	
	/**
	 * Sends netOff to the interpreter's state machine while the button is held and netOn when it
	 * is released, so the net is off only during the press.
	 */
	protected static class NetButtonHandler extends MouseAdapter {
		private final SimulationControl simulationControl;
		
		protected NetButtonHandler(SimulationControl simulationControl) {
			this.simulationControl = simulationControl;
		}
		
		public void mousePressed(MouseEvent e) {
			simulationControl.getInterpreter().getStateMachine().addInput("netOff");
		}
		
		public void mouseReleased(MouseEvent e) {
			simulationControl.getInterpreter().getStateMachine().addInput("netOn");
			super.mouseReleased(e);
		}
	}

	protected class InterpreterStateChangedHandler implements StateMachine.StateChangedListener {

		/**
		 * Reaching a final state always turns visualisation off, with no check of the current
		 * setting.
		 */
		public void finalStateReached(StateMachine stateMachine, StateMachine.State finalState) {
			fSimulationManager.setVisualisationEnabled(false);
		}

		/**
		 * Derives every enable flag from the new state. Start works only in Stopped, Stop in any
		 * other state, and Suspend/Resume in Running, both stepping states or Suspended. Step
		 * works in Suspended, Stopped or either stepping state. Its amount and unit fields can be
		 * edited only in Suspended or Stopped, so the amount can't change mid-step.
		 */
		public void stateChanged(StateMachine stateMachine, StateMachine.State newState) {
			enableDisableVisualisation(stateMachine, newState);
			ActionFactory actionFactory = getActionFactory();


			// In Suspended the shared suspend/resume action shows the resume icon; below, the
			// running and stepping states switch it back to the suspend icon.
			boolean resumeActive = newState instanceof OfflineInterpreter.Suspended;
			if (resumeActive)
				actionFactory.getAction("DE.allevel.ad.pdraw.simulation.SuspendResumeAction").putValue(
					Action.SMALL_ICON,
					Global.getIcon("Resume.gif"));
			// The step icon spins while either stepping state is active and returns to the plain
			// step icon in all other states.
			boolean steppingActive =
				newState instanceof OfflineInterpreter.TimerStepping || newState instanceof OfflineInterpreter.CycleStepping;
			if (steppingActive)
				actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StepSimulationAction").putValue(
					Action.SMALL_ICON,
					Global.getIcon("RotatingStep.gif"));
			else
				actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StepSimulationAction").putValue(
					Action.SMALL_ICON,
					Global.getIcon("Step.gif"));

			boolean suspendActive =
				newState instanceof OfflineInterpreter.Running
					|| newState instanceof OfflineInterpreter.TimerStepping
					|| newState instanceof OfflineInterpreter.CycleStepping;
			actionFactory
				.getAction("DE.allevel.ad.pdraw.simulation.SuspendResumeAction")
				.setActivated(suspendActive || resumeActive);
			if (suspendActive)
				actionFactory.getAction("DE.allevel.ad.pdraw.simulation.SuspendResumeAction").putValue(
					Action.SMALL_ICON,
					Global.getIcon("Suspend.gif"));

			boolean oneStepActive = newState instanceof OfflineInterpreter.Suspended || newState instanceof OfflineInterpreter.Stopped;
			actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StepSimulationAction").setActivated(
				oneStepActive
					|| newState instanceof OfflineInterpreter.CycleStepping
					|| newState instanceof OfflineInterpreter.TimerStepping);
			fCycleField.setEnabled(oneStepActive);
			fTimeField.setEnabled(oneStepActive);
			fCbXStepUnit.setEnabled(oneStepActive);

			boolean startSimulationActive = newState instanceof OfflineInterpreter.Stopped;
			actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StartSimulationAction").setActivated(
				startSimulationActive);

			boolean stopSimulationActive = !(newState instanceof OfflineInterpreter.Stopped);
			actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StopSimulationAction").setActivated(
				stopSimulationActive);
			
		}

		/**
		 * States are compared by identity with the single instance the state machine returns for
		 * each class. Visualisation is needed unless the state is Stopped, Terminated or one of
		 * the four NetOff states, and it is only set when it differs from the current setting.
		 */
		public void enableDisableVisualisation(StateMachine stateMachine, StateMachine.State newState) {
			// Each class is loaded by name on first use and cached in a static field, so the
			// reflection lookup happens at most once per class for all instances.
			boolean needsVisualisation =
				!((newState == stateMachine.getState(stoppedClass == null
					? stoppedClass = loadClass("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Stopped")
					: stoppedClass))
					|| (newState == stateMachine.getState(terminatedClass == null
						? terminatedClass = loadClass("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Terminated")
						: terminatedClass))
					|| (newState == stateMachine.getState(timerSteppingNetOffClass == null
						? timerSteppingNetOffClass = loadClass("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$TimerSteppingNetOff")
						: timerSteppingNetOffClass))
					|| (newState == stateMachine.getState(cycleSteppingNetOffClass == null
						? cycleSteppingNetOffClass = loadClass("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$CycleSteppingNetOff")
						: cycleSteppingNetOffClass))
					|| (newState == stateMachine.getState(suspendedNetOffClass == null
						? suspendedNetOffClass = loadClass("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$SuspendedNetOff")
						: suspendedNetOffClass))
					|| (newState == stateMachine.getState(runningNetOffClass == null
						? runningNetOffClass = loadClass("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$RunningNetOff")
						: runningNetOffClass            )));
			if (needsVisualisation != fSimulationManager.isVisualisationEnabled())
				fSimulationManager.setVisualisationEnabled(needsVisualisation);

			// Outputs are reset on Stopped and on the four NetOff states; Terminated turns
			// visualisation off but doesn't reset outputs.
			boolean needsOutputReset =
				newState
					== stateMachine.getState(stoppedClass == null
						? stoppedClass = loadClass("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Stopped")
						: stoppedClass)
					|| newState
						== stateMachine.getState(runningNetOffClass == null
							? runningNetOffClass =
								loadClass("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$RunningNetOff")
							: runningNetOffClass)
					|| newState
						== stateMachine.getState(suspendedNetOffClass == null
							? suspendedNetOffClass =
								loadClass("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$SuspendedNetOff")
							: suspendedNetOffClass)
					|| newState
						== stateMachine.getState(cycleSteppingNetOffClass == null
							? cycleSteppingNetOffClass =
								loadClass("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$CycleSteppingNetOff")
							: cycleSteppingNetOffClass)
					|| newState
						== stateMachine.getState(timerSteppingNetOffClass == null
							? timerSteppingNetOffClass =
								loadClass("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$TimerSteppingNetOff")
							: timerSteppingNetOffClass);
			if (needsOutputReset)
				fSimulationManager.resetOutputs();

		}
	}

	protected class InterpreterHandler implements InterpreterListener {

		/**
		 * Last clock value pushed to the label in milliseconds; it starts at 0, so the first
		 * update happens once the clock is more than 500 ms from zero.
		 */
		protected long fLastTime;

		public void interpreterCycleFinished(boolean somethingChanged) {
			StateMachine.State interpreterState =
				getInterpreter().getStateMachine().getCurrentState();

			// Progress shows the cycles left for cycle stepping, the remaining time string for
			// timer stepping, and is blank in any other state.
			if (interpreterState instanceof OfflineInterpreter.CycleStepping)
				fStepProgress.setText("" + getInterpreter().getCyclesToRun());
			else  if (interpreterState instanceof OfflineInterpreter.TimerStepping)
				fStepProgress.setText(
					getInterpreter().getStepTimer().getRemainingTime().getTimeAsString());

			else
				fStepProgress.setText("");

			fStepProgress.invalidate();
			fStepProgress.repaint();

			// update the time displayed only when it has moved by more than half a second
			long interpreterTime = getInterpreter().getCurrentSimulationClockTime();
			// The difference is absolute, so jumps backwards also refresh. For example, with 10000
			// shown, 10400 is skipped and 10600 updates the label.
			if (Math.abs(interpreterTime - fLastTime) > 500) {
				DateFormat timeFormat =
					DateFormat.getTimeInstance(DateFormat.MEDIUM, Language.getLocale());
				fLblTime.setTime(interpreterTime);
				fLblTime.repaint();
				fLastTime = interpreterTime;
			}

		}
	}

	/**
	 * Shows a millisecond timestamp, read through java.util.Date, as a medium time in the text and
	 * a long date and time in the tooltip, both in the Language locale.
	 */
	protected static class TimeLabel extends JLabel {

		private long fTime;
		private DateFormat fTooltipDateTimeFormat;
		private DateFormat fTextTimeFormat;

		private final SimulationControl simulationControl;

		public TimeLabel(SimulationControl simulationControl) {
			this.simulationControl = simulationControl;

			fTooltipDateTimeFormat =
				DateFormat.getDateTimeInstance(
					DateFormat.LONG,
					DateFormat.LONG,
					Language.getLocale());
			fTextTimeFormat =
				DateFormat.getTimeInstance(DateFormat.MEDIUM, Language.getLocale());
			// Starts at time 0 so the text and tooltip are set before any interpreter cycle
			// reports a clock value.
			setTime(0);
		}

		public long getTime() {
			return fTime;
		}

		public void setTime(long time) {
			fTime = time;
			Date newDate = new Date(time);
			setText(fTextTimeFormat.format(newDate));
			setToolTipText(fTooltipDateTimeFormat.format(newDate));
		}

	}


	/**
	 * Marker item in the step-unit combo; the unit listener picks the cycle field by instanceof,
	 * and toString supplies the localized label the renderer shows.
	 */
	public static class Cycles {

		public String toString() {
			return Language.getString("dialog.timeParameter.cycles", "Cycles");
		}
	};


	public static class PercentComboBoxRenderer extends DefaultListCellRenderer {

		private NumberFormat fPercentFormat;

		public PercentComboBoxRenderer() {
			this.fPercentFormat = NumberFormat.getPercentInstance(Language.getLocale());
		}

		/**
		 * The default renderer sets colours and text first; only Double values are then
		 * reformatted as percentages, so other values keep the default text.
		 */
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {

			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			setHorizontalTextPosition(RIGHT);
			setLayout(new FlowLayout(FlowLayout.TRAILING));

			if (value instanceof Double)
				setText(fPercentFormat.format(value));
			return this;

		}

	}


	public static class PercentComboBoxEditor extends BasicComboBoxEditor {

		public PercentComboBoxEditor() {
			NumberFormatter numberFormatter =
				new NumberFormatter(NumberFormat.getPercentInstance(Language.getLocale()));
			// These bounds match the smallest and largest entries in the speed list, 0.01 and
			// 1000.
			numberFormatter.setMinimum(new Double(0.01));
			numberFormatter.setMaximum(new Double(1000));
			editor = new JFormattedTextField(numberFormatter);
			editor.setColumns(5);
			editor.setBorder(null);
			editor.setHorizontalAlignment(JTextField.RIGHT);
		}

		/**
		 * Items go through the formatted field's value, not its text, so the combo gets back a
		 * number and not a string.
		 */
		public void setItem(Object anObject) {
			((JFormattedTextField) editor).setValue(anObject);
		}

		public Object getItem() {
			// getValue returns the last committed value, so an edit still being typed is not
			// returned until the field commits it.
			Object item = ((JFormattedTextField) editor).getValue();
			return item;
		}

	}

	/**
	 * Lazily loaded class caches shared by enableDisableVisualisation; null until first needed.
	 */
	static Class stoppedClass;

	static Class terminatedClass;

	static Class timerSteppingNetOffClass;

	static Class cycleSteppingNetOffClass;

	static Class suspendedNetOffClass;

	static Class runningNetOffClass;

	public OfflineInterpreter getInterpreter() {
		// Cast because the state checks and the stepping getters used here come from
		// OfflineInterpreter; the manager must hold that type.
		return (OfflineInterpreter)fSimulationManager.getInterpreter();
	}
	
	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the ternary lookups
	 * in the state handler need no try/catch.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {

			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	

}
