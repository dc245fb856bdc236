/*
 * Tests offline simulation in two ways. Diagram tests build a diagram through the application on
 * the EDT and wire blocks with their first output. They then open the simulation tool, press its
 * actions, and poll outputs and interpreter states from the test thread against 5 s deadlines.
 * Parameter tests call a single block's parameter directly, with an interpreter from clock whose
 * time the test sets by hand. newDiagram and onDelayDiagram fill the editor, input and delay
 * fields, which the tests and leaveSimulation then read.
 */
package DE.allevel.ad.pdraw.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.RunningProgram;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.dialog.DateInputPanel;
import DE.allevel.ad.logo.model.AmplifierParameter;
import DE.allevel.ad.logo.model.AverageValueParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.OnDelayParameter;
import DE.allevel.ad.logo.model.RampControlParameter;
import DE.allevel.ad.logo.model.TimeBase;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Offline simulation of a function-block diagram: the simulation tool of the editor starts the
 * interpreter, the start button runs it, and switched inputs reach the outputs.
 */
public class OfflineSimulationTest {

    /**
     * Set by newDiagram. It stays null in a test that never opens a diagram, and leaveSimulation
     * checks for that.
     */
    private LogoComfort editor;

    /**
     * The trigger input of the diagram last built by onDelayDiagram.
     */
    private Block input;

    /**
     * The on-delay of that diagram, whose timer the suspend test reads directly.
     */
    private OnDelayParameter delay;

    /**
     * Runs once before any test, since a static BeforeClass method runs before the first test.
     */
    @BeforeClass
    public static void userHome() throws Exception {
        // Settings go to a fresh user folder unless the program has already read them.
        System.setProperty("user.home", Files.createTempDirectory("sim-home").toString());
    }

    /** Opens a new diagram, as File/New does, and returns its wiring diagram. */
    private WiringDiagram newDiagram() throws Exception {
        editor = onEdt(() -> {
            Application.getInstance().newDocument(new FupEditorInfo(), false);
            // The active view of the "Diagrams" manager is the one newDocument just opened.
            return (LogoComfort) Application.getInstance().getMDIManager("Diagrams").getActiveTopLevelView().getEditor();
        });
        // Runs on the test thread after onEdt has returned the editor.
        return editor.getView().drawing().getWiringDiagram();
    }

    /** Creates a block as the catalog's drop does and inserts it into the diagram. */
    private static Block add(WiringDiagram diagram, String className) throws Exception {
        Block block = Block.createInstanceForName(className, diagram);
        // The block must be inserted into the diagram before it is wired.
        diagram.insert(block);
        return block;
    }

    private static void wire(Block from, Block to, int input) {
        // Connects output 0 of from to input number input of to. Every block wired in these tests
        // feeds from its output 0.
        to.getInConnector(input).connect(from.getOutConnector(0));
    }

    /** Clicks the simulation button of the editor's toolbar and returns the simulation tool. */
    private SimulationTool startSimulationTool() throws Exception {
        return onEdt(() -> {
            LogoAction action = editor.getActionFactory().getAction("SimulationToolAction");
            action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
            // After the action, the editor's current tool is the simulation tool, so the cast
            // holds.
            return (SimulationTool) editor.tool();
        });
    }

    private static void press(SimulationTool tool, String actionName) throws Exception {
        onEdt(() -> {
            // Simulation actions are looked up by their fully qualified names, in the tool's own
            // action factory and not the editor's.
            LogoAction action = tool.getActionOwner().getActionFactory()
                    .getAction("DE.allevel.ad.pdraw.simulation." + actionName);
            action.actionPerformed(new ActionEvent(tool, ActionEvent.ACTION_PERFORMED, ""));
            return null;
        });
    }

    private static void awaitOutput(OutputBlock output, boolean expected) throws InterruptedException {
        // Polls every 10 ms for at most 5 s. The final assert then reports the actual value if the
        // deadline passed.
        long end = System.currentTimeMillis() + 5000;
        while (output.getBinaryValue() != expected && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(expected, output.getBinaryValue());
    }

    private static void awaitState(SimulationTool tool, Class<?> state) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // The loop accepts any instance of the state class, but the assert after it demands that
        // exact class.
        while (!state.isInstance(tool.getInterpreter().getStateMachine().getCurrentState())
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(state, tool.getInterpreter().getStateMachine().getCurrentState().getClass());
    }

    /** Builds I1 -> on-delay with the given time in hundredths of a second -> Q1. */
    private OutputBlock onDelayDiagram(int hundredths) throws Exception {
        WiringDiagram diagram = newDiagram();
        input = add(diagram, "InputBlock");
        delay = (OnDelayParameter) add(diagram, "OnDelayBlock").getParameter();
        // Splits hundredths into seconds and remainder: 100 gives (1, 0), 50 gives (0, 50), and 80
        // gives (0, 80).
        delay.getTimer().setParamTime(hundredths / 100, hundredths % 100,
                "dialog.timeParameter.seconds");
        OutputBlock q1 = (OutputBlock) add(diagram, "OutputBlock");
        wire(input, delay.getBlock(), 0);
        wire(delay.getBlock(), q1, 0);
        return q1;
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        // invokeAndWait blocks until the task has run. get then returns its value or rethrows its
        // exception wrapped in an ExecutionException.
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    @After
    public void leaveSimulation() throws Exception {
        // Runs only when a test left the simulation tool active, and runs the same toolbar action
        // once more to leave it.
        if (editor != null && editor.tool() instanceof SimulationTool) {
            onEdt(() -> {
                editor.getActionFactory().getAction("SimulationToolAction")
                        .actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
                return null;
            });
        }
    }

    @Test
    public void andOfTwoSwitchedInputsDrivesOutput() throws Exception {
        WiringDiagram diagram = newDiagram();
        Block i1 = add(diagram, "InputBlock");
        Block i2 = add(diagram, "InputBlock");
        Block and = add(diagram, "AndBlock");
        OutputBlock q1 = (OutputBlock) add(diagram, "OutputBlock");
        wire(i1, and, 0);
        wire(i2, and, 1);
        wire(and, q1, 0);

        SimulationTool tool = startSimulationTool();
        press(tool, "StartSimulationAction");
        // Switching inputs before the interpreter is Running could go unprocessed, so the test
        // waits for Running first.
        awaitState(tool, OfflineInterpreter.Running.class);

        InputSimulationParameter s1 = (InputSimulationParameter) i1.getSimulationParameter();
        InputSimulationParameter s2 = (InputSimulationParameter) i2.getSimulationParameter();
        s1.inputPressed();
        // The sleep gives the interpreter cycles in which Q1 must stay off while only I1 is on.
        Thread.sleep(200);
        assertFalse(q1.getBinaryValue());
        s2.inputPressed();
        awaitOutput(q1, true);
        // A second press on I1 takes one AND input away, so Q1 has to drop.
        s1.inputPressed();
        awaitOutput(q1, false);
    }

    @Test
    public void onDelaySwitchesOnlyAfterItsTimeAndOffWithTrigger() throws Exception {
        // 100 hundredths is a 1 s delay.
        OutputBlock q1 = onDelayDiagram(100);
        SimulationTool tool = startSimulationTool();
        press(tool, "StartSimulationAction");
        awaitState(tool, OfflineInterpreter.Running.class);

        InputSimulationParameter trigger = (InputSimulationParameter) input.getSimulationParameter();
        long pressed = System.currentTimeMillis();
        trigger.inputPressed();
        Thread.sleep(300);
        // At 300 ms the 1 s delay is far from over, so Q1 must still be off.
        assertFalse(q1.getBinaryValue());
        awaitOutput(q1, true);
        // Q1 may only switch on once at least the full 1000 ms have passed since the press.
        assertTrue(System.currentTimeMillis() - pressed >= 1000);
        // The second press takes the trigger away, and Q1 must follow without waiting out any
        // delay.
        trigger.inputPressed();
        awaitOutput(q1, false);
    }

    @Test
    public void cycleStepsRunTheGivenCyclesOfTenMillisecondsEach() throws Exception {
        // 50 hundredths is a 0.50 s delay. The input is switched on before any step runs.
        OutputBlock q1 = onDelayDiagram(50);
        SimulationTool tool = startSimulationTool();
        SimulationControl control = (SimulationControl) tool.getActionOwner();
        ((InputSimulationParameter) input.getSimulationParameter()).inputPressed();

        // Cycle n runs 10 * (n - 1) ms of timer time after the delay started in cycle 1, so 0.50 s
        // ends in cycle 51.
        step(tool, control, 41);
        // 41 cycles give 400 ms of timer time, short of 500.
        assertFalse(q1.getBinaryValue());
        step(tool, control, 9);
        // 50 cycles in all give 490 ms, still short.
        assertFalse(q1.getBinaryValue());
        step(tool, control, 1);
        // Cycle 51 gives exactly 500 ms, so the delay has run out.
        assertTrue(q1.getBinaryValue());
    }

    private static void step(SimulationTool tool, SimulationControl control, int cycles) throws Exception {
        // The step runs as many cycles as the field holds. step then waits for getCyclesToRun to
        // reach 0 and for Suspended.
        control.getCycleField().setValue(cycles);
        press(tool, "StepSimulationAction");
        OfflineInterpreter interpreter = control.getInterpreter();
        long end = System.currentTimeMillis() + 5000;
        while (interpreter.getCyclesToRun() != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        awaitState(tool, OfflineInterpreter.Suspended.class);
    }

    @Test
    public void timeStepsRunForTheGivenSimulationTime() throws Exception {
        // 1 s delay. The first time step stays short of it, and the second carries the total past
        // it.
        OutputBlock q1 = onDelayDiagram(100);
        SimulationTool tool = startSimulationTool();
        SimulationControl control = (SimulationControl) tool.getActionOwner();
        ((InputSimulationParameter) input.getSimulationParameter()).inputPressed();
        onEdt(() -> {
            // Index 0 holds Cycles items, which is how find recognises the box.
            find(control.getToolbar()).setSelectedIndex(1); // seconds
            return null;
        });

        timeStep(tool, control, "00:50 ");
        assertFalse(q1.getBinaryValue());
        timeStep(tool, control, "00:60 ");
        assertTrue(q1.getBinaryValue());
    }

    /** The step unit box of the simulation toolbar. */
    private static JComboBox find(Container container) {
        // Searches depth first through nested containers and returns the first combo box whose
        // first item is a Cycles, or null if none has one. An empty box yields a null first item,
        // which fails instanceof.
        for (Component component : container.getComponents()) {
            if (component instanceof JComboBox && ((JComboBox) component).getItemAt(0) instanceof SimulationControl.Cycles) {
                return (JComboBox) component;
            }
            JComboBox inner = component instanceof Container ? find((Container) component) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static void timeStep(SimulationTool tool, SimulationControl control, String time) throws Exception {
        control.getTimeField().setText(time);
        press(tool, "StepSimulationAction");
        OfflineInterpreter interpreter = control.getInterpreter();
        long end = System.currentTimeMillis() + 5000;
        // Time steps are done when the step timer finishes, not when a cycle count runs out.
        while (!interpreter.getStepTimer().isFinished() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        awaitState(tool, OfflineInterpreter.Suspended.class);
    }

    @Test
    public void suspendFreezesTimersAndStartResumesThem() throws Exception {
        // 80 hundredths is 0.8 s. After 200 ms of running, about 0.6 s of it is left.
        OutputBlock q1 = onDelayDiagram(80);
        SimulationTool tool = startSimulationTool();
        press(tool, "StartSimulationAction");
        awaitState(tool, OfflineInterpreter.Running.class);
        ((InputSimulationParameter) input.getSimulationParameter()).inputPressed();
        Thread.sleep(200);

        press(tool, "SuspendResumeAction");
        awaitState(tool, OfflineInterpreter.Suspended.class);
        // Passed time is read only after Suspended is reached, so no running cycle can still
        // change it.
        long passed = delay.getTimer().getPassedTime().getMilliseconds();
        // 900 ms is longer than the remaining delay, so running timers would both change passed
        // time and switch Q1 on.
        Thread.sleep(900);
        assertEquals(passed, delay.getTimer().getPassedTime().getMilliseconds());
        assertFalse(q1.getBinaryValue());

        press(tool, "StartSimulationAction");
        awaitState(tool, OfflineInterpreter.Running.class);
        // 50 ms after the resume, most of the remaining delay is still due.
        Thread.sleep(50);
        assertFalse(q1.getBinaryValue());
        awaitOutput(q1, true);
    }

    /** The Set clock panel stores the simulation clock's own date back, not today's. */
    @Test
    public void setClockKeepsTheSimulationDate() throws Exception {
        onDelayDiagram(100);
        OfflineInterpreter interpreter = ((SimulationControl) startSimulationTool().getActionOwner()).getInterpreter();
        // 10 days is 10 × 24 × 3600 × 1000 = 864,000,000 ms before now.
        long tenDaysAgo = System.currentTimeMillis() - 10L * 24 * 3600 * 1000;
        interpreter.setCurrentSimulationTime(tenDaysAgo);
        onEdt(() -> {
            DateInputPanel panel = new DateInputPanel(interpreter);
            panel.loadFieldContents();
            panel.storeFieldContents();
            return null;
        });
        // The assert accepts up to 60,000 ms, one minute, of difference from the date that was
        // set.
        assertEquals(tenDaysAgo, interpreter.getCurrentSimulationClockTime(), 60000);
    }

    /** A right press that is the popup trigger, as on Linux, opens the menu of the input's button. */
    @Test
    public void rightPressOnInputButtonOpensItsMenu() throws Exception {
        onDelayDiagram(100);
        SimulationTool tool = startSimulationTool();
        press(tool, "StartSimulationAction");
        awaitState(tool, OfflineInterpreter.Running.class);
        onEdt(() -> {
            // Takes the first SimulationButton in the input block bar, the one for the single
            // input.
            SimulationButton button = RunningProgram.find(tool.getSimulationManager().getInputBlockBar(), SimulationButton.class, null);
            JPopupMenu menu = editor.getMenuManager().getPopupMenu(button);
            // The event is a single right press at (5, 5), marked as popup trigger. dispatchEvent
            // handles it at once on the EDT, so visibility can be checked right away.
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0,
                    MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
            assertTrue(menu.isVisible());
            // Hides the menu again so that it does not stay open past the test.
            menu.setVisible(false);
            return null;
        });
    }

    @Test
    public void stopSwitchesInputsOff() throws Exception {
        // 20 hundredths gives a 0.2 s delay, so Q1 comes on quickly.
        OutputBlock q1 = onDelayDiagram(20);
        SimulationTool tool = startSimulationTool();
        press(tool, "StartSimulationAction");
        awaitState(tool, OfflineInterpreter.Running.class);
        InputSimulationParameter trigger = (InputSimulationParameter) input.getSimulationParameter();
        trigger.inputPressed();
        awaitOutput(q1, true);

        press(tool, "StopSimulationAction");
        awaitState(tool, OfflineInterpreter.Stopped.class);
        // Stop must have switched the input's own value off.
        assertFalse(trigger.getBinaryValue());
        press(tool, "StartSimulationAction");
        awaitState(tool, OfflineInterpreter.Running.class);
        // 500 ms is well past the 0.2 s delay, so Q1 staying off shows the input stayed off after
        // the restart.
        Thread.sleep(500);
        assertFalse(q1.getBinaryValue());
    }

    @Test
    public void rampStopDeceleratesAtTheRampRate() throws Exception {
        RampControlParameter ramp = (RampControlParameter) add(newDiagram(), "RampControlBlock").getParameter();
        ramp.getRamp1().setIntValue(500);
        // A one-element array lets the interpreter from clock read each new time the test writes.
        long[] time = {0};
        ramp.init(clock(time), true);
        // The first call at time 0 sets the ramp's starting point.
        ramp.calculateAnalogValue(true, false, false);
        time[0] = 10000;
        ramp.calculateAnalogValue(true, false, false);
        // From 0 to 10 s the level climbs to 100, which is the 10 a second used below.
        assertEquals(100, ramp.getCurrentLevel().getCurrentValue());

        // The stop takes the level down at the same rate of 10 a second: 20 in 2 s.
        ramp.calculateAnalogValue(true, false, true);
        time[0] = 12000;
        ramp.calculateAnalogValue(true, false, true);
        // 100 − 10 × 2 s = 80.
        assertEquals(80, ramp.getCurrentLevel().getCurrentValue());
    }

    /** The average of the samples 100 and 101 is 100.5, shown rounded to 101. */
    @Test
    public void averageValueRoundsToTheNearest() throws Exception {
        AverageValueParameter average = (AverageValueParameter) add(newDiagram(), "AverageValueBlock").getParameter();
        average.setSamplingTime(new TimeBase(1, 1)); // two samples in 1 s
        average.getSampleNumber().setCurrentValue(2);
        long[] time = {0};
        // Samples are taken at 0 ms, 500 ms and 1000 ms, the sampling steps of the 1 s window.
        average.init(clock(time), true);
        average.calculateAnalogValue(100, true, false);
        time[0] = 500;
        average.calculateAnalogValue(100, true, false);
        time[0] = 1000;
        // Delta 0: the result has to be 101 exactly, with the half rounded up and not dropped.
        assertEquals(101, average.calculateAnalogValue(101, true, false), 0);
    }

    /** Hours the counter is off are not counted when EN comes back while RES is held. */
    @Test
    public void hoursCounterLeavesTheDisabledTimeOut() throws Exception {
        HoursCounterParameter counter = (HoursCounterParameter) add(newDiagram(), "HoursCounterBlock").getParameter();
        long hour = 3600 * 1000L;
        long[] time = {0};
        counter.init(clock(time), true);
        // EN on at time 0 starts the count.
        counter.getValue(false, true, false);
        time[0] = hour;
        counter.getValue(false, false, false); // EN off after one hour
        time[0] = 3 * hour;
        counter.getValue(true, false, false); // RES on two hours later
        counter.getValue(true, true, false); // EN on while RES is held
        // Only the first hour is counted. The two hours with EN off are not added.
        assertEquals(1, counter.getOperatingTime().intValue());
    }

    /** The amplifier's shown value is the output of the same step, not of the step before. */
    @Test
    public void amplifierShowsTheValueItJustComputed() throws Exception {
        AmplifierParameter amplifier = (AmplifierParameter) add(newDiagram(), "AmplifierBlock").getParameter();
        // 500 is the analog input for the step.
        double output = amplifier.getAnalogValue(500);
        // trim ignores padding in the shown text, so only the number is compared.
        assertEquals(Double.toString(output), amplifier.getCurrentParameterText().trim());
        // A nonzero output rules out matching a zero left over from before any step.
        assertTrue(output != 0);
    }

    /** An interpreter whose clock and timer time is time[0]. */
    private static Interpreter clock(long[] time) {
        // start does nothing, and each IQM read returns 0. The clock and the timer both return
        // time[0], so a test moves all time by writing that one element.
        return new Interpreter() {
            public void start() {
            }

            public long getCurrentSimulationClockTime() {
                return time[0];
            }

            public long getCurrentSimulationTimerTime() {
                return time[0];
            }

            public int readIQMSimulationValue(int length, int address) {
                return 0;
            }
        };
    }
}
