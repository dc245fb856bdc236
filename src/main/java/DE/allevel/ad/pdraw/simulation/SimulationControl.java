/*
 * Builds the simulation toolbar for a wiring diagram and keeps it in step with the
 * OfflineInterpreter that the SimulationManager supplies. The toolbar holds a net button, the
 * start, stop, suspend and step actions, a step amount field with a unit chooser, a clock label
 * and an optional speed combo. The constructor first registers a cycle listener and a
 * state-changed listener on the interpreter, then creates the components, wires their listeners,
 * sets tooltips and loads the current speed. On each state change, the state handler updates the
 * toggle actions, the step icon, which inputs are editable, visualisation and outputs. Each
 * finished cycle writes the remaining cycles or time into the progress label.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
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
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

/**
 * A collection of controls for controlling the simulation of a wiring diagram.
 *
 */
public class SimulationControl implements ActionOwner {
    /**
     * Entry in the step unit combo that stands for stepping by cycles; the unit listener tests for
     * this class with instanceof to show the cycle field instead of the time field.
     */
    public static class Cycles {
        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return Language.getString("dialog.timeParameter.cycles", "Cycles");
        }
    }
        
    /**
     * Draws the speed presets, which are stored as Double fractions, as locale percentages, so
     * 0.25 is shown as 25% and 1 as 100%.
     */
    public static class PercentComboBoxRenderer extends DefaultListCellRenderer {
        /** Number format used for rendering the value. */
        private NumberFormat fPercentFormat = NumberFormat.getPercentInstance(Language.getLocale());

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList,
         * java.lang.Object, int, boolean, boolean)
         */
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            // The superclass call sets colors, selection state and a default text from toString,
            // so the percent text must be applied after it.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            setHorizontalTextPosition(SwingConstants.RIGHT);
            setLayout(new FlowLayout(FlowLayout.TRAILING));

            // Only Double values are reformatted; any other value keeps the text the superclass
            // derived from it.
            if (value instanceof Double) {
                setText(fPercentFormat.format(value));
            }
            return this;
        }
    }
    
    /**
     * Replaces the plain combo editor with a JFormattedTextField that parses percent input back to
     * a fraction, so typing 50% yields 0.5, bounded to 0.01 through 1000, the same range as the
     * preset list (1% to 100000%).
     */
    public static class PercentComboBoxEditor extends BasicComboBoxEditor {
        public PercentComboBoxEditor() {
            NumberFormatter numberFormatter = new NumberFormatter(NumberFormat.getPercentInstance(Language.getLocale()));
            numberFormatter.setMinimum(new Double(0.01));
            numberFormatter.setMaximum(new Double(1000));
            // editor is the protected field of BasicComboBoxEditor, so assigning it here makes the
            // combo box use this formatted field.
            editor = new JFormattedTextField(numberFormatter);
            editor.setColumns(5);        
            editor.setBorder(null);
            ((JFormattedTextField) editor).setHorizontalAlignment(SwingConstants.RIGHT);
        }
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.plaf.basic.BasicComboBoxEditor#getItem()
         */
        public Object getItem() {
            // Returns the field's last committed value rather than its raw text, so text that the
            // formatter rejects, for example a value below 1%, does not become the item.
            return ((JFormattedTextField) editor).getValue();
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.plaf.basic.BasicComboBoxEditor#setItem(java.lang.Object)
         */
        public void setItem(Object anObject) {
            ((JFormattedTextField) editor).setValue(anObject);
        }
    }
    
    /**
     * Receives interpreter cycle notifications and turns them into the text under the step amount
     * field.
     */
    protected class InterpreterHandler implements InterpreterListener{
        /** 
         * Displays the remaining step progress during simulation.
         * @see DE.allevel.ad.logo.model.InterpreterListener#interpreterCycleFinished(boolean)
         */
        public void interpreterCycleFinished(boolean somethingChanged) {
            // Stays empty in states other than cycle stepping and timer stepping, so the progress
            // label is cleared there.
            String stepProgressText = "";
            OfflineInterpreter interpreter = getInterpreter();
        
            StateMachine.State interpreterState = interpreter.getStateMachine().getCurrentState();
            if (interpreterState instanceof OfflineInterpreter.CycleStepping) {
                // Shows one less than the interpreter's cycles-to-run count, so a count of 5 is
                // displayed as 4.
                stepProgressText = String.valueOf(getInterpreter().getCyclesToRun() - 1);
            } else if (interpreterState instanceof OfflineInterpreter.TimerStepping) {
                // During a timed step the label shows the step timer's remaining time as a string.
                stepProgressText = getInterpreter().getStepTimer().getRemainingTime().getTimeAsString();                
            }            
            setStepProgressContent(stepProgressText);    
        }
    }
    
    /**
     * Keeps the toolbar actions, input fields and visualisation consistent with each new
     * interpreter state.
     */
    protected class InterpreterStateChangedHandler implements StateMachine.StateChangedListener {
        /*
         * (non-Javadoc)
         * 
         * @see DE.allevel.ad.logo.util.StateMachine.StateChangedListener#stateChanged(DE.allevel.ad.logo.util.StateMachine,
         * DE.allevel.ad.logo.util.StateMachine.State)
         */
        public void stateChanged(StateMachine stateMachine, StateMachine.State newState) {
            // Visualisation and outputs are set for the new state before any action is touched.
            enableDisableVisualisation(stateMachine, newState);

            // Actions are fetched by their fully qualified class name; the casts require the
            // factory to return toggle actions for these keys.
            ActionFactory actionFactory = getActionFactory();
            LogoToggleAction networkAction = ((LogoToggleAction) actionFactory
                    .getAction("DE.allevel.ad.pdraw.simulation.SimulateInOutNetworkAction"));
            LogoToggleAction msgOfflineAction = ((LogoToggleAction) actionFactory
                    .getAction("DE.allevel.ad.pdraw.simulation.EnableMsgOfflineAction"));
            LogoToggleAction dataTableAction = (LogoToggleAction) actionFactory
                    .getAction("DE.allevel.ad.pdraw.simulation.WatchDataTableAction");
                        
            // Start appears selected in every state except Stopped and Suspended, which includes
            // the stepping, NetOff and Terminated states.
            if (newState instanceof OfflineInterpreter.Stopped
                    || newState instanceof OfflineInterpreter.Suspended) {
                ((StartSimulationAction) actionFactory
                        .getAction("DE.allevel.ad.pdraw.simulation.StartSimulationAction"))
                        .setSelected(false);
            } else {
                ((StartSimulationAction) actionFactory
                        .getAction("DE.allevel.ad.pdraw.simulation.StartSimulationAction"))
                        .setSelected(true);
            }

            // Stop appears unselected only while running, suspended or stepping; in Stopped,
            // Terminated and the NetOff states it is shown selected.
            if (newState instanceof OfflineInterpreter.Running
                    || newState instanceof OfflineInterpreter.Suspended
                    || newState instanceof OfflineInterpreter.TimerStepping
                    || newState instanceof OfflineInterpreter.CycleStepping) {
                ((StopSimulationAction) actionFactory
                        .getAction("DE.allevel.ad.pdraw.simulation.StopSimulationAction"))
                        .setSelected(false);
            } else {
                ((StopSimulationAction) actionFactory
                        .getAction("DE.allevel.ad.pdraw.simulation.StopSimulationAction"))
                        .setSelected(true);
            }

            // Suspend/resume appears selected in any state other than Running, Stopped,
            // TimerStepping and CycleStepping, for example Suspended.
            if (newState instanceof OfflineInterpreter.Running
                    || newState instanceof OfflineInterpreter.Stopped
                    || newState instanceof OfflineInterpreter.TimerStepping
                    || newState instanceof OfflineInterpreter.CycleStepping) {
                ((SuspendResumeAction) actionFactory
                        .getAction("DE.allevel.ad.pdraw.simulation.SuspendResumeAction"))
                        .setSelected(false);
            } else {
                ((SuspendResumeAction) actionFactory
                        .getAction("DE.allevel.ad.pdraw.simulation.SuspendResumeAction"))
                        .setSelected(true);
            }

            // While running, the step action shows the static icon and is deactivated, so no step
            // can be started.
            if (newState instanceof OfflineInterpreter.Running) {
                actionFactory
                        .getAction("DE.allevel.ad.pdraw.simulation.StepSimulationAction")
                                .putValue(
                                        Action.SMALL_ICON,
                                        ImageScaleUtil
                                                .getInstance()
                                                .getScaleIcon("Step.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));

                actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StepSimulationAction")
                        .setActivated(false);
            } else if (newState instanceof OfflineInterpreter.Stopped
                    || newState instanceof OfflineInterpreter.Suspended) {
                // When stopped or suspended, stepping is allowed and the static icon is shown.
                actionFactory
                        .getAction("DE.allevel.ad.pdraw.simulation.StepSimulationAction")
                                .putValue(
                                        Action.SMALL_ICON,
                                        ImageScaleUtil
												.getInstance()
												.getScaleIcon("Step.png", ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));

                actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StepSimulationAction")
                        .setActivated(true);
            } else {
                // Any other state, such as an active step, gets the animated rotating icon while
                // the action stays activated.
                actionFactory
                        .getAction("DE.allevel.ad.pdraw.simulation.StepSimulationAction")
                                .putValue(
                                        Action.SMALL_ICON,
                                        ImageScaleUtil
                                                .getInstance()
                                                .getScaleIcon("RotatingStep.gif", ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));

                actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StepSimulationAction")
                        .setActivated(true);
            }

            // The cycle field, time field and unit combo can only be edited when the interpreter
            // is suspended or stopped, so the step amount cannot change while running or stepping.
            boolean oneStepActive = newState instanceof OfflineInterpreter.Suspended
                    || newState instanceof OfflineInterpreter.Stopped;
            fCycleField.setEnabled(oneStepActive);
            fTimeField.setEnabled(oneStepActive);
            fCbXStepUnit.setEnabled(oneStepActive);           

            // Compares by identity with the state object the machine holds for Running, so only
            // that exact state counts as testing.
            boolean testing = newState == stateMachine
                    .getState(OfflineInterpreter.Running.class);
           
            // Acts only when the enabled flag disagrees with testing. A selected network action is
            // always deselected first, then enabled only if running with a non-empty IP address
            // string in the diagram's network info.
            if (networkAction.isEnabled() != testing) {
                if (networkAction.isSelected()) {
                    networkAction.setSelected(false);
                }
                if (testing) {
                    if (!fSimulationManager.getWiringDiagram().getNetworkInfo().getIPAddress().equals("")) {
                        networkAction.setEnabled(true);
                    } else {
                        networkAction.setEnabled(false);
                    }
                } else {
                    networkAction.setEnabled(false);
                }                        
            }
            // When message-offline watching is switched off while selected, the tool's test mode
            // and the message window are turned off too. This casts the active view's editor to
            // LogoComfort and its tool to SimulationTool.
            if (msgOfflineAction.isEnabled() != testing) {
                if (msgOfflineAction.isSelected()) {
                    LogoComfort fEditor = (LogoComfort) Application.getInstance().getActiveMDIManager().getActiveTopLevelView()
                            .getEditor();
                    msgOfflineAction.setSelected(false);
                    // Turn off msg offline watching in tool 
                    ((SimulationTool) fEditor.tool()).setMsgOfflineTestEnabled(false);
                    fSimulationManager.getMessageWindow().setVisible(false);
                }
                msgOfflineAction.setEnabled(testing);
            }                    
            // Runs on every state change, so an enabled message action is disabled again when the
            // diagram has no message block, and a disabled one stays disabled.
            msgOfflineAction.setEnabled(msgOfflineAction.isEnabled() ? fSimulationManager.containsMessageBlock() : false);
            
            // The data table action follows testing the same way: it is deselected and then
            // enabled or disabled to match.
            if (dataTableAction.isEnabled() != testing) {
                if (dataTableAction.isSelected())
                    dataTableAction.setSelected(false);
                dataTableAction.setEnabled(testing);                        
            }
        }

        /**
         * Turns visualisation off once the state machine reaches a final state.
         */
        public void finalStateReached(StateMachine stateMachine, StateMachine.State finalState) {
            fSimulationManager.setVisualisationEnabled(false);
        }
        
        /**
         * Decides from the new state whether live visualisation is shown and whether outputs are
         * reset.
         */
        public void enableDisableVisualisation (StateMachine stateMachine, StateMachine.State newState) {
            
            // True for every state except Stopped, Terminated and the four NetOff states; Running
            // gives true, RunningNetOff gives false.
            boolean needsVisualisation = (newState != stateMachine
                            .getState(OfflineInterpreter.Stopped.class))
                            && (newState != stateMachine.getState(OfflineInterpreter.Terminated.class))
                            && (newState != stateMachine.getState(OfflineInterpreter.TimerSteppingNetOff.class))
                            && (newState != stateMachine.getState(OfflineInterpreter.CycleSteppingNetOff.class))
                            && (newState != stateMachine.getState(OfflineInterpreter.SuspendedNetOff.class))
                            && (newState != stateMachine.getState(OfflineInterpreter.RunningNetOff.class));

            // Outputs are reinitialised only when the visualisation flag actually flips, not on
            // every transition.
            if (needsVisualisation != fSimulationManager.isVisualisationEnabled()) {
                fSimulationManager.setVisualisationEnabled(needsVisualisation);
                fSimulationManager.initOutputs();
            }
            
            // Outputs are reset in Stopped and the four NetOff states; Terminated is not in this
            // list although it also turns visualisation off.
            boolean needsOutputReset = ((newState == stateMachine
                    .getState(OfflineInterpreter.Stopped.class)) 
                    || (newState == stateMachine
                            .getState(OfflineInterpreter.RunningNetOff.class))
                    || (newState == stateMachine
                            .getState(OfflineInterpreter.SuspendedNetOff.class))
                    || (newState == stateMachine
                            .getState(OfflineInterpreter.CycleSteppingNetOff.class))
                    || (newState == stateMachine
                            .getState(OfflineInterpreter.TimerSteppingNetOff.class)));
            
            if (needsOutputReset) {
                fSimulationManager.resetOutputs();
            }
        }        
    }
    
    /**
     * Created lazily by getLabelUpdater; this class only creates and configures the timer and
     * never starts it.
     */
    private Timer labelUpdater = null; 
    
    /** Returns the timer that refreshes the simulation time label whenever the time changed by more than 500ms. */
    public Timer getLabelUpdater() {
        if (labelUpdater == null ) {
            // Polls the interpreter clock every 50 ms. Starting from lastTime -1, a clock at 0 is
            // not redrawn because the difference is 1, which matches the 0 the label starts with;
            // from 10000, a reading of 10450 is skipped but 10501 redraws. The absolute value also
            // catches a clock set backwards.
            labelUpdater = new Timer(50, new ActionListener() {
                private long lastTime = -1;
                public void actionPerformed(ActionEvent e) {
                    long interpreterTime = getInterpreter().getCurrentSimulationClockTime();
                    if (Math.abs(interpreterTime - lastTime) >500) {
                        // The format property is read again on each redraw, so a changed
                        // 12/24-hour setting shows on the next update.
                        fLblTime.setTimeFormat(LogoProperties.instance().getBooleanProperty("simulation.timeFormat", false));
                        fLblTime.setTime(interpreterTime);
                        fLblTime.repaint();
                        lastTime = interpreterTime;
                    }
                }
            });
            labelUpdater.setRepeats(true);
        }
        return labelUpdater;
    }
    
    /**
     * Only swaps the label's formatters; the visible text and tooltip keep the old format until
     * the next setTime call.
     */
    public void setTimeFormat (boolean is12Hour) {
        fLblTime.setTimeFormat(is12Hour);
    }
    
    /**
     * Holding the net button down feeds netOff into the interpreter's state machine and releasing
     * it feeds netOn, so the interruption lasts as long as the press.
     */
    protected class NetButtonHandler extends MouseAdapter {
        public void mousePressed (MouseEvent e) {
            getInterpreter().getStateMachine().addInput("netOff");
        }
        
        public void mouseReleased (MouseEvent e) {
            getInterpreter().getStateMachine().addInput("netOn");
            super.mouseReleased(e);
        }
    }
    
    /**
     * Shows the simulation clock, a millisecond offset, as a time of day; the tooltip gives the
     * full date in the application locale.
     */
    protected class TimeLabel extends JLabel {
        
        /** The current time offset to midnight of January 1, 1970 GMT*/
        private long fTime;
        
        /** Format used for the tooltip of the time label*/
        private DateFormat fTooltipDateTimeFormat;    
        
        /**
         * Time-of-day format for the label text; unlike the tooltip format it is built without the
         * application locale.
         */
        private DateFormat fTextTimeFormat; 
        
        public TimeLabel() {
            super();
            // setTimeFormat must run before setTime, which formats with both formatters.
            setTimeFormat(LogoProperties.instance().getBooleanProperty("simulation.timeFormat", false));
            setTime(0);
        }
        
        /**
         * @return Returns the time.
         */
        public long getTime() {
            return fTime;
        }
        
        private void setTimeFormat (boolean is12Hour) {
            if (is12Hour) {
                // In 12-hour mode, 13:05:09 is rendered as 1:05:09 PM on the label.
                fTooltipDateTimeFormat = new SimpleDateFormat("MMMM d, yyyy h:mm:ss a z", Language.getLocale());     
                fTextTimeFormat = new SimpleDateFormat("h:mm:ss a");
            } else {
                fTooltipDateTimeFormat = new SimpleDateFormat("MMMM d, yyyy HH:mm:ss z", Language.getLocale());
                fTextTimeFormat = new SimpleDateFormat("HH:mm:ss");
            }
        }
        
        /**
         * Update the current offset in milliseconds to midnight of January 1, 1970 GMT.
         * 
         * @param time The time to set.
         */
        public void setTime(long time) {
            fTime = time;            
            // SimpleDateFormat uses the default time zone, so a time of 0 shows the local clock at
            // the epoch, for example 01:00:00 in a UTC+1 zone.
            Date newDate = new Date(time);
            setText(fTextTimeFormat.format(newDate));
            setToolTipText(fTooltipDateTimeFormat.format(newDate));
        }
    }
    
    // Instance attributes
    private SimulationManager fSimulationManager;
    private ActionFactory fActionFactory;
    private ActionManager fActionManager;
    private RolloverButtonToolBar fToolbar;
    /**
     * Holds exactly one child at a time, either the cycle field or the time field, depending on
     * the selected step unit.
     */
    private JComponent fStepAmountContainer;
    private JComponent fStepPanel;
    /**
     * Shows the remaining step progress below the step amount field.
     */
    private JLabel fStepProgress;
    private IncrementableIntegerJTextField fCycleField;
    private JFormattedTextField fTimeField;
    /**
     * Holds Cycles, Seconds, Minutes and Hours; the selection decides which amount field is shown.
     */
    private JComboBox fCbXStepUnit;
    /**
     * Holds time factors as Double fractions that are passed to the interpreter.
     */
    private JComboBox fCbxSimulationSpeed;
    private TimeLabel fLblTime;
    private RolloverButton fNetButton;
    
    /**
     * Creates a new instance.
     */
    public SimulationControl(SimulationManager simulationManager) {
        // Must be assigned first because getInterpreter reads it.
        fSimulationManager = simulationManager;
        getInterpreter().addInterpreterListener(new InterpreterHandler());
        getInterpreter().getStateMachine().addStateChangedListener(new InterpreterStateChangedHandler());
        
        // initComponents creates every field and the toolbar, which registerListeners and
        // setLabels then dereference.
        initComponents();
        registerListeners();
        setLabels();
        // Runs after registerListeners, so selecting the interpreter's factor fires the speed
        // listener when it differs from the current selection; the listener then finds the factor
        // unchanged and does not set it again.
        loadFieldContents();
    }    

    /**
     * @see DE.allevel.ad.logo.app.ActionOwner#getActionFactory()
     */
    public ActionFactory getActionFactory() {
        // Created on first use and reused afterwards, so every action lookup goes through the same
        // factory.
        if (fActionFactory == null) {
            fActionFactory = new ActionFactory(this);
        }
        return fActionFactory;
    }
    
    /**
     * @see DE.allevel.ad.logo.app.ActionOwner#getActionManager()
     */
    public ActionManager getActionManager() {
        // Created on first use, like the action factory.
        if (fActionManager == null) {
            fActionManager = new ActionManager(this);
        }
        return fActionManager;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.app.ActionOwner#getWindow()
     */
    public Window getWindow() {
        // The owning window comes from the simulation manager's editor.
        return fSimulationManager.getEditor().getWindow();
    }
    
    /**
     * Returns the toolbar of this simulation control.
     * 
     * @return The simulation control toolbar.
     */
    public JToolBar getToolbar() {
        // Built during construction by initComponents.
        return fToolbar;
    }
    
    /**
     * Create the toolbar.
     * 
     * @return constructed toolbar.
     */
    private RolloverButtonToolBar createToolBar() {
        // The null guard makes repeated calls return the existing toolbar instead of building a
        // second one.
        if (fToolbar == null) {
            fToolbar = new HideableToolBar();
            fToolbar.setFloatable(false);
            ((HideableToolBar) fToolbar).setTitle(Language.getString(
                    "simulationControl.title", "Simulation control"));            
            
            // The net button has no action; its behaviour comes only from the mouse listener added
            // in registerListeners.
            fNetButton = new RolloverButton();

            fNetButton.setIcon(ImageScaleUtil.getInstance().getScaleIcon("Power Interruption_A.png",
                    ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));
            fNetButton.setPressedIcon(ImageScaleUtil.getInstance().getScaleIcon("Power Interruption_B.png",
                    ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR));
            fToolbar.add(fNetButton);

            ActionFactory actionFactory = getActionFactory();
            fToolbar.add(actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StartSimulationAction"));
            fToolbar.add(actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StopSimulationAction"));
            fToolbar.add(actionFactory.getAction("DE.allevel.ad.pdraw.simulation.SuspendResumeAction"));

            fToolbar.addSeparator();
            
            fToolbar.add(actionFactory.getAction("DE.allevel.ad.pdraw.simulation.StepSimulationAction"));

            fStepProgress = new JLabel("...");
            
            // Container for input fields
            fStepPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = null;

            // container to switch between cycle and time fields
            fStepAmountContainer = new JPanel(new BorderLayout());
            // Grid layout: amount container at column 0 row 0, unit combo at column 1 row 0,
            // progress label at column 0 row 1, right-aligned.
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            fStepPanel.add(fStepAmountContainer, gbc);
            
            // unit combobox
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.BOTH;
            fStepPanel.add(fCbXStepUnit, gbc);
            
            // label for step progress
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.anchor = GridBagConstraints.EAST;
            fStepPanel.add(fStepProgress, gbc);
                        
            // The cycle field is shown first because Cycles is the first and therefore initially
            // selected unit.
            fStepAmountContainer.add(fCycleField);
            fStepProgress.setText("0");

            fToolbar.add(fStepPanel);

            // Clock            
            fToolbar.addSeparator();
            fToolbar.add(fLblTime);
            fToolbar.add((LogoToggleAction) actionFactory
                    .getAction("DE.allevel.ad.pdraw.simulation.SetSimulationClockAction"));
            // The speed combo is added only when the simulation.speedControl property is true, but
            // it is created and given a tooltip either way.
            if (LogoProperties.instance().getBooleanProperty("simulation.speedControl", false) ) {                
                fToolbar.add(fCbxSimulationSpeed);
            }
        }
        return fToolbar;
    }    
    
    /**
     * @return Returns the simulationManager.
     */
    public SimulationManager getSimulationManager() {
        return fSimulationManager;
    }
    
    /**
     * Returns one of the Cycles, Seconds, Minutes or Hours instances placed in the combo model.
     */
    public Object getSelectedStepUnit() {
        return fCbXStepUnit.getSelectedItem();
    }
    
    /**
     * Sets the labels for all controls within the simulation component.
     */
    public void setLabels() {
        fCycleField.setToolTipText(Language.getString(
                "simulationControl.stepSimulation.cyles.tooltip", "Number of cycles for stepping"));
        fTimeField.setToolTipText(Language.getString(
                "simulationControl.stepSimulation.duration.tooltip", "Length of time for stepping"));
        fCbXStepUnit.setToolTipText(Language.getString("simulationControl.stepSimulation.unit.tooltip",
                "Unit for stepping"));
        fCbxSimulationSpeed.setToolTipText(Language.getString("simulationControl.simulationSpeed.tooltip",
                "Simulation speed for time functions"));
        fNetButton.setToolTipText(Language.getString("button.net", "Net off"));
    }
    
    /**
     * Initializes all controls within the simulation component.
     */
    private void initComponents() {
        // Combobox Editor for step Units
        DefaultComboBoxModel defaultComboBoxModel = new DefaultComboBoxModel();
        // Cycles comes first so it is the default selection, matching the cycle field placed in
        // the toolbar.
        defaultComboBoxModel.addElement(new Cycles());
        defaultComboBoxModel.addElement(new Seconds());
        defaultComboBoxModel.addElement(new Minutes());
        defaultComboBoxModel.addElement(new Hours());

        fCbXStepUnit = new JComboBox(defaultComboBoxModel);
        fCbXStepUnit.setRenderer(new TimeUnitListCellRenderer(true));
        
        fCycleField = new IncrementableIntegerJTextField();
        // Cycle counts are limited to the range 1 to 1000.
        fCycleField.setMin(1);
        fCycleField.setMax(1000);
        fCycleField.setColumns(5);
        fCycleField.setError(fCycleField.createDefaultError());
        
        fCycleField.addFocusListener(new FocusAdapter () {
            public void focusLost(FocusEvent e) {
                // An invalid value is clamped when focus leaves: above the maximum becomes the
                // maximum, so 1500 becomes 1000, and any other failure becomes the minimum, so 0
                // becomes 1.
                if (!fCycleField.checkValue(true)) {
                    if (fCycleField.getValue() > fCycleField.getMax())
                        fCycleField.setValue(fCycleField.getMax());
                    else                    
                        fCycleField.setValue(fCycleField.getMin());                    
                    // Focus is pulled back so the corrected value is seen before moving on.
                    fCycleField.requestFocus();
                }
            }
        }); 
        
        MaskFormatter maskFormatter = null;
        try {
            // Mask of two digits, colon, two digits and a trailing space; digits not typed show as
            // 0, and any value set must keep the trailing space, as in 01:00 below.
            maskFormatter = new MaskFormatter("##:## ");
            maskFormatter.setPlaceholderCharacter('0');
            fTimeField = new JFormattedTextField(maskFormatter);

            fTimeField.setColumns(5);
            fTimeField.setHorizontalAlignment(SwingConstants.RIGHT);
            fTimeField.setValue("01:00 ");
            
        } catch (ParseException e1) {
            // The parser for the textField tells us that the specified format does not
            // comply
            // to the syntax which can be handled with the current version of java.text.*
            // API.            
        }        
        // Speed presets are fractions: 0.01 is 1%, 1 is 100% (normal speed) and 1000 is 100000%.
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(
                new Double[] { new Double(0.01), new Double(0.1),
                        new Double(0.25), new Double(0.5), new Double(1),
                        new Double(2), new Double(4), new Double(10),
                        new Double(100), new Double(1000) });
        fCbxSimulationSpeed = new JComboBox(comboBoxModel);
        // Editable, so a custom percentage can be typed and is parsed by PercentComboBoxEditor.
        fCbxSimulationSpeed.setEditable(true);
        fCbxSimulationSpeed.setEditor(new PercentComboBoxEditor());
        fCbxSimulationSpeed.setRenderer(new PercentComboBoxRenderer());
        
        fLblTime = new TimeLabel();
        fLblTime.setFont(fLblTime.getFont().deriveFont(Font.BOLD));
        
        // Built last because createToolBar places the combo boxes, fields and label created above.
        fToolbar = createToolBar();

    }

    public JFormattedTextField getTimeField() {
        return fTimeField;
    }
    
    public IncrementableIntegerJTextField getCycleField() {
        // A value below 1 is raised to 1 before the field is handed out, so 0 or a negative value
        // becomes 1; the upper bound is not applied here.
        if (fCycleField != null && fCycleField.getValue() < 1) {
            fCycleField.setValue(1);
        }        
        return fCycleField;
    }
    
    /**
     * Registers listeners for all controls within the simulation component.
     */
    private void registerListeners() {
        fNetButton.addMouseListener(new NetButtonHandler());        
        // JComboBox fires a deselect event and then a select event, so the container ends up
        // holding the field for the newly selected unit.
        fCbXStepUnit.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                fStepAmountContainer.removeAll();
                
                if (e.getItem() instanceof Cycles) {
                    fStepAmountContainer.add(fCycleField);
                } else {
                    fStepAmountContainer.add(fTimeField);
                }      
                // Revalidate and repaint are needed because the child component was swapped.
                fStepAmountContainer.revalidate();
                fStepAmountContainer.repaint(); 
            }            
        });
        
        // On the deselect event the item equals the interpreter's current factor and is skipped;
        // only the select event of a new value changes the factor.
        fCbxSimulationSpeed.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {               
                double timeFactor = ((Double) e.getItem()).doubleValue();
                if (timeFactor != getInterpreter().getTimeFactor()) {
                    getInterpreter().setTimeFactor(timeFactor);                    
                }
            }
        });
                
        // A double click on the clock flips the clock action's selection and invokes it through
        // the action manager.
        fLblTime.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.getClickCount() >= 2) {
                    LogoToggleAction clockAction = (LogoToggleAction) getActionFactory().getAction(
                            "DE.allevel.ad.pdraw.simulation.SetSimulationClockAction");
                    clockAction.setSelected(!clockAction.isSelected());
                    getActionManager().invokeAction(clockAction);
                }
            }});
    }
    
    /**
     * Loads the field contents from the interpreter.
     */
    private void loadFieldContents() {
        // The interpreter's factor is wrapped as a Double so it can match a preset in the model.
        Double timeFactor = new Double (getInterpreter().getTimeFactor());
        fCbxSimulationSpeed.setSelectedItem(timeFactor);
    }    

    /**
     * @return Returns the interpreter.
     */
    public OfflineInterpreter getInterpreter() {
        // The manager's interpreter is expected to be an OfflineInterpreter; the cast fails
        // otherwise.
        return (OfflineInterpreter) fSimulationManager.getInterpreter();
    }

    public void setStepProgressContent(String text) {
        fStepProgress.setText(text);
        // Invalidate makes the layout recompute the label's size for text of a different length.
        fStepProgress.invalidate();
        fStepProgress.repaint();        
    }
    
    
}
