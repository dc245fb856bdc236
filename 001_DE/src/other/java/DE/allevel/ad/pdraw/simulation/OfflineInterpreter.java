/*
 * Simulates a wiring diagram offline by polling a state machine: a null input is an idle tick on
 * which the current state does its periodic work. prepareInterpreter collects the diagram's binary
 * and analog out connectors and its special-block parameters. start must follow it, because start
 * sizes the value arrays from those lists and then launches the machine. Each tick in a running or
 * stepping state refreshes two separate time bases, one for clock time and one for timer time, and
 * then runOneCycle recomputes every observed connector and notifies listeners. Inputs such as
 * suspend, netOff or cycleStep move among ten states, and a state that does not handle an input
 * stays where it is.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.HiResTimer;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.StateMachine;

public class OfflineInterpreter extends Interpreter {
	/**
	 * Filled by prepareInterpreter; runOneCycle calls endCalculation on each block after all
	 * connector values of the cycle are computed.
	 */
	protected java.util.List fOutputBlocks;
	/**
	 * Index i here matches index i in fBinaryValues, and the analog list below matches
	 * fAnalogValues the same way, so start must reallocate the arrays whenever these lists change
	 * size.
	 */
	protected java.util.Vector fObservedBinaryConnectors = new java.util.Vector();
	protected java.util.Vector fObservedAnalogConnectors = new java.util.Vector();
	protected boolean[] fBinaryValues = null;
	protected double[] fAnalogValues = null;
	/**
	 * Parameters of special blocks, kept index-parallel with fParameterStringVector, which holds
	 * the last text seen for each parameter and starts as an empty string.
	 */
	protected java.util.Vector fBlockParameterVector =
		new java.util.Vector();
	protected java.util.Vector fParameterStringVector =
		new java.util.Vector();
	/**
	 * While true, the cycle-finished event reports a change even if no connector value moved;
	 * start sets it, and checkParameterValues sets it when a parameter text changes.
	 */
	protected transient boolean fNotifyListener = true;

/**
 * Maps real time to simulation time as factor × (real − start real) + start virtual, where real
 * time leaves out suspended spans and includes the offset added by setCurrentSimulationTime.
 */
public static class SimulationTimeManagement {
	private long fCurrentRealTime;
	private long fCurrentSimulationTime;
	private HiResTimer fHiResTimer;
	private long fRealTimeOffset;
	private long fStartRealTime;
	private long fStartVirtualTime;
	private long fSuspendedRealTime;
	private long fSuspendRealTime;
	private double fTimeFactor = 1.0;
	protected int fTimeMode;
public SimulationTimeManagement() {
	initTimeManagement();
}
/**
 * Time only moves when this runs; the getter returns the value stored by the last call.
 */
private synchronized void calculateCurrentTimes() {
	if (fTimeMode == OfflineInterpreter.INCREMENTAL_TIME) {
		// advance by a fixed step instead of reading the system time
		int increment = (int)((double)(10) / fTimeFactor);
		// The step is scaled so that simulation time grows by about 10 per call: with factor 2.0
		// the step is 5, and 2.0 × 5 = 10. With factor 0 the int cast of infinity gives
		// Integer.MAX_VALUE, but simulation time stays at fStartVirtualTime because the factor
		// multiplies the difference to zero.
		fCurrentRealTime = fCurrentRealTime + (long)increment;
		// Lowering the suspended total by the same step means that a later absolute-mode reading,
		// system time minus suspended time plus offset, still counts the stepped time.
		fSuspendedRealTime = fSuspendedRealTime - (long)increment;
	}
	else {
		// Example: system time 10000, 2000 spent suspended and offset 500 give a real time of
		// 8500.
		fCurrentRealTime = getSystemTime() - fSuspendedRealTime + fRealTimeOffset;
	};
	// Example: factor 2.0, start real 1000, start virtual 1000 and real 1500 give 2.0 × 500 + 1000
	// = 2000.
	fCurrentSimulationTime = (long)(fTimeFactor * (double)(fCurrentRealTime - fStartRealTime)) + fStartVirtualTime;
}
public synchronized long getCurrentSimulationTime() {
	return fCurrentSimulationTime;
}
/**
 * The high-resolution timer is created and started on first use, then reused for every later
 * reading.
 */
private long getSystemTime() {
	if (fHiResTimer == null) {
		fHiResTimer = new HiResTimer();
		fHiResTimer.start();
	}
	return fHiResTimer.getCurrentTime();
}
public double getTimeFactor() {
	return fTimeFactor;
}
/**
 * Real, start real and start virtual time all become the current system time, so simulation time
 * begins equal to it; the offset from setCurrentSimulationTime is not cleared here.
 */
public void initTimeManagement() {
	fCurrentRealTime = getSystemTime();
	fStartRealTime = fCurrentRealTime;
	fStartVirtualTime = fCurrentRealTime;
	fSuspendedRealTime = 0;
	fTimeFactor = 1.0;
	fTimeMode = ABSOLUTE_TIME;
	calculateCurrentTimes();
}
public int getTimeMode() {
	return fTimeMode;
}
public void setCurrentSimulationTime(long newTime) {
	// Divides the wanted jump in simulation time by the factor to get the real-time offset.
	// Example: current 1000, new 3000, factor 2.0 add 1000 to the offset, and 1000 more real time
	// gives 2000 more simulation time, so 3000 plus whatever elapsed since the last calculation.
	fRealTimeOffset = fRealTimeOffset + (long)( (double)(newTime - getCurrentSimulationTime()) / fTimeFactor);
	calculateCurrentTimes();
}
public void setTimeFactor(double factor) {
	if (factor < 0.0) {
		throw new IllegalArgumentException("Simulation time factor must be greater or equal 0.");
	};
	// Rebasing the start points on the current pair keeps simulation time continuous at the
	// change, so only time after this call is scaled by the new factor; the stored times are used,
	// not a fresh reading.
	fStartVirtualTime = getCurrentSimulationTime();
	fStartRealTime = fCurrentRealTime;
	fTimeFactor = Math.max(factor,0.0);
}
public void setTimeMode(int timeMode) {
	fTimeMode = timeMode;
}
/**
 * Only records where the pause began; the paused span is removed from real time when resume runs.
 */
public void suspend() {
	fSuspendRealTime = fCurrentRealTime;
}
public void resume() {
	// Refreshes real time first so the paused span is measured up to now. Example: suspended at
	// real 5000 and refreshed to 8000, so 3000 is added to the suspended total and later readings
	// drop by 3000.
	calculateCurrentTimes();
	fSuspendedRealTime = fSuspendedRealTime + (fCurrentRealTime - fSuspendRealTime);
}
}

/**
 * Symbols are compared by reference, so callers must pass these constants themselves and not equal
 * strings built elsewhere.
 */
public static class InputHandler extends StateMachine.InputHandler {
	public final static String TERMINATE = "terminate";
	public final static String CYCLE_STEP = "cycleStep";
	public final static String NET_OFF = "netOff";
	public final static String NET_ON = "netOn";
	public final static String RESUME = "resume";
	public final static String START = "start";
	public final static String STOP = "stop";
	public final static String SUSPEND = "suspend";
	public final static String TIMER_STEP = "timerStep";
public Object[] getInputSymbols() {
	return new Object[]
		{CYCLE_STEP, NET_OFF, NET_ON, RESUME, START,
		STOP, SUSPEND, TERMINATE, TIMER_STEP};
}
public StateMachine.State handleInput(Object input,StateMachine.State currentState) {
	OfflineInterpreterState offlineInterpreterState = (OfflineInterpreterState)currentState;
	StateMachine.State nextState = null;
	if (input == CYCLE_STEP) nextState = offlineInterpreterState.cycleStep();
	if (input == TIMER_STEP) nextState = offlineInterpreterState.timerStep();
	if (input == NET_ON) nextState = offlineInterpreterState.netOn();
	if (input == NET_OFF) nextState = offlineInterpreterState.netOff();
	if (input == START) nextState = offlineInterpreterState.start();
	if (input == STOP) nextState = offlineInterpreterState.stop();
	if (input == SUSPEND) nextState = offlineInterpreterState.suspend();
	if (input == RESUME) nextState = offlineInterpreterState.resume();
	if (input == TERMINATE) nextState = offlineInterpreterState.terminate();
	// Null is the idle tick on which states do their periodic work; a non-null symbol not listed
	// here leaves nextState null.
	if (input == null) nextState = offlineInterpreterState.emptyInput();
	return nextState;
}
}

/**
 * INCREMENTAL_TIME makes each time calculation advance by a fixed step; ABSOLUTE_TIME (below)
 * follows the system clock.
 */
public static final int INCREMENTAL_TIME = 0;
/**
 * Cycles left to run while cycle stepping; CycleStepping decrements it once per tick, so set it
 * before sending cycleStep.
 */
private int fCyclesToRun;
/**
 * Must be set before a timerStep input from Stopped or Suspended, since both start it;
 * TimerStepping polls isFinished on each tick.
 */
private Timer fStepTimer;
/**
 * Timer time can be suspended, resumed and stepped, while clock time is only recalculated and
 * shifted by setCurrentSimulationTime; both always get the same factor from setTimeFactor.
 */
private SimulationTimeManagement fTimerTimeManagement;
private SimulationTimeManagement fClockTimeManagement;
public static final int ABSOLUTE_TIME = 1;
/**
 * Incremented by runOneCycle for every cycle computed.
 */
private int fCycles;
public OfflineInterpreter(WiringDiagram wiringDiagram) {
	fWiringDiagram = wiringDiagram;
	fInterpreterListeners = new java.util.Vector();
	fTimerTimeManagement = new SimulationTimeManagement();
	fClockTimeManagement = new SimulationTimeManagement();
	// Each state is an inner instance bound to this interpreter and is looked up by class through
	// getState. Running is passed as the start state here, but start replaces it with the state
	// chosen by getInitialInterpreterState.
	OfflineInterpreterState Running = new Running();
	OfflineInterpreterState TimerStepping = new TimerStepping();
	OfflineInterpreterState CycleStepping = new CycleStepping();
	OfflineInterpreterState Suspended = new Suspended();
	OfflineInterpreterState Stopped = new Stopped();
	OfflineInterpreterState RunningNetOff = new RunningNetOff();
	OfflineInterpreterState SuspendedNetOff = new SuspendedNetOff();
	OfflineInterpreterState CycleSteppingNetOff = new CycleSteppingNetOff();
	OfflineInterpreterState TimerSteppingNetOff = new TimerSteppingNetOff();
	OfflineInterpreterState Terminated = new Terminated();
	OfflineInterpreterState[] states =
		{Running, TimerStepping, CycleStepping, Suspended, Stopped,
		 RunningNetOff, SuspendedNetOff, CycleSteppingNetOff,
		 TimerSteppingNetOff, Terminated};
	java.util.ArrayList endStates = new java.util.ArrayList(1);
	endStates.add(Terminated);
	fStateMachine = new StateMachine("OfflineInterpreter",
		states,Running,endStates,true);
	fStateMachine.setParallelPriority(1);
	fStateMachine.setInputHandler(new InputHandler());
}
/**
 * Runs only while fNotifyListener is false and stops at the first parameter whose text differs
 * from its stored copy; that entry is updated and the flag is set, so any other changed parameters
 * are found on later calls. Stored texts start empty, so a parameter with non-empty text counts as
 * changed on its first check.
 */
protected void checkParameterValues() {
	String currentParameterText;
	BlockParameter blockParameter;
	int count = fBlockParameterVector.size();
	for (int loop = 0; !fNotifyListener && loop < count; loop++) {
		blockParameter = (BlockParameter)fBlockParameterVector.elementAt(loop);
		currentParameterText = blockParameter.getCurrentParameterText();
		if (!((String)fParameterStringVector.elementAt(loop)).equals(currentParameterText)) {
			fParameterStringVector.set(loop,currentParameterText);
			fNotifyListener = true;
		}
	}
}
/**
 * Collects only special blocks that have a non-null parameter, each paired with an empty stored
 * text at the same index; the vectors are appended to and not cleared first.
 */
protected void initBlockParameter() {
	Block block;
	BlockParameter blockParameter;
	java.util.Vector blocks = fWiringDiagram.getBlocks();
	int count = blocks.size();
	for (int i = 0; i<count; i++) {
		block = (Block)blocks.elementAt(i);
		if (block instanceof SpecialBlock) {
			blockParameter = block.getParameter();
			if (blockParameter != null) {
				fBlockParameterVector.addElement(blockParameter);
				fParameterStringVector.addElement("");
			}
		}
	}
}
/**
 * The property simulation.startAutomatically, false by default, chooses Running or Stopped; each
 * class is resolved by name once and then cached in its static field.
 */
protected StateMachine.State getInitialInterpreterState() {
	if (LogoProperties.instance().getBooleanProperty(
			"simulation.startAutomatically",false)) {
		return getStateMachine().getState(
			runningClass == null ? (runningClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Running")) : runningClass);
	} else {
		return getStateMachine().getState(
			stoppedClass == null ? (stoppedClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Stopped")) : stoppedClass);
	}
}
private boolean runOneCycle() {
	fWiringDiagram.invalidateOutConnectors();
	OutputBlock outputBlock;
	boolean someValueChanged = false;
	boolean binaryValue;
	double analogValue;
	fCycles++;
	java.util.Iterator outputIterator = fOutputBlocks.iterator();
	// Each new value is compared with the value at the same index from the previous cycle; right
	// after start the arrays hold false and 0.0, so any other value counts as a change.
	for (int i=0;i<fObservedBinaryConnectors.size();i++) {
		binaryValue = ((BinaryOutBlockConnector)fObservedBinaryConnectors.elementAt(i)).calculateBinaryValue();
		if (binaryValue != fBinaryValues[i]) {
			someValueChanged = true;
		};
		fBinaryValues[i] = binaryValue;
	};
	for (int i=0;i<fObservedAnalogConnectors.size();i++) {
		analogValue = ((AnalogOutBlockConnector)fObservedAnalogConnectors.elementAt(i)).calculateAnalogValue();
		// Exact comparison: any difference counts as a change, and a NaN result always does.
		if (analogValue != fAnalogValues[i]) {
			someValueChanged = true;
		};
		fAnalogValues[i] = analogValue;
	};
	outputIterator = fOutputBlocks.iterator();
	// Output blocks are finished only after every observed connector of this cycle has been
	// computed.
	while (outputIterator.hasNext()) {
		outputBlock = (OutputBlock)outputIterator.next();
		outputBlock.endCalculation();
	}
	// Parameter texts are checked only in cycles where no connector value changed; the event
	// reports a change if values moved or a notification is pending.
	if (!someValueChanged) checkParameterValues();
	fireCycleFinishedEvent(someValueChanged || fNotifyListener);
	return someValueChanged;
}
public long getCurrentSimulationTimerTime() {
	return fTimerTimeManagement.getCurrentSimulationTime();
}
public void prepareInterpreter() {
	// The connector lists are rebuilt from scratch; out connectors that are neither binary nor
	// analog are ignored.
	fOutputBlocks = fWiringDiagram.getOutputBlocks();
	fObservedBinaryConnectors.removeAllElements();
	fObservedAnalogConnectors.removeAllElements();
	Object obj;
	java.util.Enumeration enumeration = fWiringDiagram.getAllOutConnectors().elements();
	while (enumeration.hasMoreElements()) {
		obj = enumeration.nextElement();
		if (obj instanceof BinaryOutBlockConnector) {
			fObservedBinaryConnectors.add(obj);
		} else if (obj instanceof AnalogOutBlockConnector) {
			fObservedAnalogConnectors.add(obj);
		}
	}
	initBlockParameter();
	setShiftRegisterValue((byte)0x00);
}
public long getCurrentSimulationClockTime() {
	return fClockTimeManagement.getCurrentSimulationTime();
}
public int getCyclesToRun() {
	return fCyclesToRun;
}
public void setCyclesToRun(int cyclesToRun) {
	fCyclesToRun = cyclesToRun;
}
public Timer getStepTimer() {
	return fStepTimer;
}
public void setStepTimer(Timer stepTimer) {
	fStepTimer = stepTimer;
}
/**
 * Both time bases always share one factor, so the getter reads the clock base alone.
 */
public void setTimeFactor(double timeFactor) {
	fClockTimeManagement.setTimeFactor(timeFactor);
	fTimerTimeManagement.setTimeFactor(timeFactor);
}
public double getTimeFactor() {
	return fClockTimeManagement.getTimeFactor();
}
/**
 * Only clock time moves, and timer time keeps its own value; firing with false lets listeners
 * refresh without a reported value change.
 */
public void setCurrentSimulationTime(long currentSimulationTime) {
	fClockTimeManagement.setCurrentSimulationTime(currentSimulationTime);
	fireCycleFinishedEvent(false);
}
public void start() {
	// Makes the first cycle after starting notify listeners even if nothing changed.
	fNotifyListener = true;
	// Sized from the lists built by prepareInterpreter; runOneCycle relies on the lengths matching
	// those lists.
	fBinaryValues = new boolean[fObservedBinaryConnectors.size()];
	fAnalogValues = new double[fObservedAnalogConnectors.size()];
	fWiringDiagram.netOn(this,true);
	// Both time bases restart at the current system time with factor 1.0 and absolute mode, so a
	// factor set earlier has to be set again after start.
	fTimerTimeManagement.initTimeManagement();
	fClockTimeManagement.initTimeManagement();
	fStateMachine.setStartState(getInitialInterpreterState());
	fStateMachine.start();
}
/**
 * Every input is ignored by returning this, except terminate, which leads to Terminated;
 * subclasses override only the inputs their state accepts.
 */
public abstract class OfflineInterpreterState extends StateMachine.State {
public StateMachine.State start() {return this;}
public StateMachine.State stop() {return this;}
public StateMachine.State netOff() {return this;}
public StateMachine.State netOn() {return this;}
public StateMachine.State suspend() {return this;}
public StateMachine.State resume() {return this;}
public StateMachine.State cycleStep() {return this;}
public StateMachine.State timerStep() {return this;}
public StateMachine.State emptyInput() {return this;}
public StateMachine.State terminate() {
	return getState(
		terminatedClass == null ? (terminatedClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Terminated")) : terminatedClass);
}
}

public class Terminated extends OfflineInterpreterState {
public Terminated() {
}
}

/**
 * Cache of the Terminated class shared by every interpreter; the other static Class fields below
 * cache the remaining states the same way.
 */
static Class terminatedClass;

public class Stopped extends OfflineInterpreterState {
public Stopped() {
}
/**
 * Leaving Stopped turns the diagram's net back on; timer time is not reinitialized here.
 */
public StateMachine.State start() {
	fWiringDiagram.netOn(OfflineInterpreter.this,true);
	return getState(
		runningClass == null ? (runningClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Running")) : runningClass);
}
public StateMachine.State timerStep() {
	// Absolute mode and a fresh reading make the stepped timer interval start from the current
	// system time.
	fTimerTimeManagement.setTimeMode(ABSOLUTE_TIME);
	fTimerTimeManagement.calculateCurrentTimes();
	fStepTimer.start();
	return getState(
		timerSteppingClass == null ? (timerSteppingClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$TimerStepping")) : timerSteppingClass);
}
public StateMachine.State cycleStep() {
	// Reinitializes block parameters and switches timer time to fixed steps, so each stepped cycle
	// advances it by the same amount whatever the wall time; fCyclesToRun should already hold the
	// count.
	fWiringDiagram.initParameter(OfflineInterpreter.this,true);
	fTimerTimeManagement.setTimeMode(INCREMENTAL_TIME);
	return getState(
		cycleSteppingClass == null ? (cycleSteppingClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$CycleStepping")) : cycleSteppingClass);
}
public StateMachine.State emptyInput() {
	// While stopped only clock time advances; no cycle runs and timer time keeps its last value.
	fClockTimeManagement.calculateCurrentTimes();
	try {Thread.sleep(50L);} catch (InterruptedException ie) {};
	return this;
}
}

static Class stoppedClass;

public class Suspended extends OfflineInterpreterState {
public Suspended() {
}
public StateMachine.State stop() {
	return getState(
		stoppedClass == null ? (stoppedClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Stopped")) : stoppedClass);
}
public StateMachine.State resume() {
	// Absolute mode is restored before resuming so the paused span is measured against the system
	// clock.
	fTimerTimeManagement.setTimeMode(ABSOLUTE_TIME);
	fTimerTimeManagement.resume();
	return getState(
		runningClass == null ? (runningClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Running")) : runningClass);
}
public StateMachine.State netOff() {
	fWiringDiagram.netOn(OfflineInterpreter.this,false);
	return getState(
		suspendedNetOffClass == null ? (suspendedNetOffClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$SuspendedNetOff")) : suspendedNetOffClass);
}
/**
 * Starts the step timer and resumes timer time without changing the time mode.
 */
public StateMachine.State timerStep() {
	fStepTimer.start();
	fTimerTimeManagement.resume();
	return getState(
		timerSteppingClass == null ? (timerSteppingClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$TimerStepping")) : timerSteppingClass);
}
public StateMachine.State cycleStep() {
	// Timer time is not resumed here, because in incremental mode it advances only by fixed steps.
	fTimerTimeManagement.setTimeMode(INCREMENTAL_TIME);
	return getState(
		cycleSteppingClass == null ? (cycleSteppingClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$CycleStepping")) : cycleSteppingClass);
}
public StateMachine.State emptyInput() {
	// As in Stopped, clock time moves, timer time stays paused and no cycle is computed.
	fClockTimeManagement.calculateCurrentTimes();
	sleep(50L);
	return this;
}

}

static Class suspendedClass;

public class Running extends OfflineInterpreterState {
public Running() {
}
public StateMachine.State stop() {
	return getState(
		stoppedClass == null ? (stoppedClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Stopped")) : stoppedClass);
}
public StateMachine.State suspend() {
	// Marks the pause start for timer time only; clock time keeps following the system clock.
	fTimerTimeManagement.suspend();
	return getState(
		suspendedClass == null ? (suspendedClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Suspended")) : suspendedClass);
}
public StateMachine.State netOff() {
	fTimerTimeManagement.suspend();
	fWiringDiagram.netOn(OfflineInterpreter.this,false);
	return getState(
		runningNetOffClass == null ? (runningNetOffClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$RunningNetOff")) : runningNetOffClass);
}
/**
 * One tick of free running: refresh both times, compute one cycle, then pause about 10 ms before
 * the next idle input.
 */
public StateMachine.State emptyInput() {
	fClockTimeManagement.calculateCurrentTimes();
	fTimerTimeManagement.calculateCurrentTimes();
	runOneCycle();
	sleep(10L);
	return this;
}
}

static Class runningClass;

public class RunningNetOff extends OfflineInterpreterState {
public RunningNetOff() {
}
public StateMachine.State netOn() {
	// Resuming removes the span spent with the net off from timer time, so timers do not advance
	// while the net is off.
	fTimerTimeManagement.resume();
	fWiringDiagram.netOn(OfflineInterpreter.this,false);
	return getState(
		runningClass == null ? (runningClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Running")) : runningClass);
}
/**
 * With the net off, neither time base is refreshed and no cycle runs.
 */
public StateMachine.State emptyInput() {
	try {Thread.sleep(50L);} catch (InterruptedException ie) {};
	return this;
}
}

static Class runningNetOffClass;

public class SuspendedNetOff extends OfflineInterpreterState {
public SuspendedNetOff() {
}
public StateMachine.State netOn() {
	// Timer time stays suspended, since the machine returns to Suspended rather than Running.
	fWiringDiagram.netOn(OfflineInterpreter.this,false);
	return getState(
		suspendedClass == null ? (suspendedClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Suspended")) : suspendedClass);
}
public StateMachine.State emptyInput() {
	try {Thread.sleep(50L);} catch (InterruptedException ie) {};
	return this;
}
}

static Class suspendedNetOffClass;

public class TimerSteppingNetOff extends OfflineInterpreterState {
public TimerSteppingNetOff() {
}
public StateMachine.State netOn() {
	fTimerTimeManagement.resume();
	fWiringDiagram.netOn(OfflineInterpreter.this,false);
	return getState(
		timerSteppingClass == null ? (timerSteppingClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$TimerStepping")) : timerSteppingClass);
}
public StateMachine.State emptyInput() {
	try {Thread.sleep(50L);} catch (InterruptedException ie) {};
	return this;
}
}

static Class timerSteppingNetOffClass;

public class CycleSteppingNetOff extends OfflineInterpreterState {
public CycleSteppingNetOff() {
}
public StateMachine.State netOn() {
	// Clearing the counter makes CycleStepping run exactly one more cycle: 0 becomes −1 after the
	// decrement, which is ≤ 0, so the state then moves to Suspended.
	fCyclesToRun = 0;
	fWiringDiagram.netOn(OfflineInterpreter.this,false);
	return getState(
		cycleSteppingClass == null ? (cycleSteppingClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$CycleStepping")) : cycleSteppingClass);
}
public StateMachine.State emptyInput() {
	try {Thread.sleep(50L);} catch (InterruptedException ie) {};
	return this;
}
}

static Class cycleSteppingNetOffClass;

public class TimerStepping extends OfflineInterpreterState {
public TimerStepping() {
}
public StateMachine.State stop() {
	return getState(
		stoppedClass == null ? (stoppedClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Stopped")) : stoppedClass);
}
public StateMachine.State suspend() {
	fTimerTimeManagement.suspend();
	return getState(
		suspendedClass == null ? (suspendedClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Suspended")) : suspendedClass);
}
public StateMachine.State terminate() {
	return getState(
		terminatedClass == null ? (terminatedClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Terminated")) : terminatedClass);
}
public StateMachine.State netOff() {
	fTimerTimeManagement.suspend();
	fWiringDiagram.netOn(OfflineInterpreter.this,false);
	return getState(
		timerSteppingNetOffClass == null ? (timerSteppingNetOffClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$TimerSteppingNetOff")) : timerSteppingNetOffClass);
}
/**
 * One timer-stepping tick: refresh both times and compute a cycle, then, once the step timer is
 * finished, pause timer time and move to Suspended; the sleep of about 5 ms happens either way.
 */
public StateMachine.State emptyInput() {
	StateMachine.State nextState = this;
	fTimerTimeManagement.calculateCurrentTimes();
	fClockTimeManagement.calculateCurrentTimes();
	runOneCycle();
	if (fStepTimer.isFinished()) {
		fTimerTimeManagement.suspend();
		nextState = getState(
			suspendedClass == null ? (suspendedClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Suspended")) : suspendedClass);
	};
	try {Thread.sleep(5L);} catch (InterruptedException ie) {};
	return nextState;
}
}

static Class timerSteppingClass;

public class CycleStepping extends OfflineInterpreterState {
public CycleStepping() {
}
public StateMachine.State stop() {
	return getState(
		stoppedClass == null ? (stoppedClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Stopped")) : stoppedClass);
}
public StateMachine.State suspend() {
	fTimerTimeManagement.suspend();
	return getState(
		suspendedClass == null ? (suspendedClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Suspended")) : suspendedClass);
}
public StateMachine.State terminate() {
	return getState(
		terminatedClass == null ? (terminatedClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Terminated")) : terminatedClass);
}
public StateMachine.State netOff() {
	// Timer time is not suspended here; in incremental mode it advances only when a CycleStepping
	// tick recalculates it.
	fWiringDiagram.netOn(OfflineInterpreter.this,false);
	return getState(
		cycleSteppingNetOffClass == null ? (cycleSteppingNetOffClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$CycleSteppingNetOff")) : cycleSteppingNetOffClass);
}
public StateMachine.State emptyInput() {
	StateMachine.State nextState = this;
	fTimerTimeManagement.calculateCurrentTimes();
	fClockTimeManagement.calculateCurrentTimes();
	runOneCycle();
	// Leaves when the counter reaches 0 or less after the decrement, so fCyclesToRun = 1 runs
	// one cycle.
	fCyclesToRun--;
	if (fCyclesToRun <= 0) {
		fTimerTimeManagement.setTimeMode(ABSOLUTE_TIME);
		// Timer time returns to absolute mode, and the timer time base records its suspend point.
		fTimerTimeManagement.suspend();
		nextState = getState(
			suspendedClass == null ? (suspendedClass = classForName("DE.allevel.ad.pdraw.simulation.OfflineInterpreter$Suspended")) : suspendedClass);
	};
	sleep(5L);
	return nextState;
}
}

static Class cycleSteppingClass;

/**
 * Resolves a state class by its binary name for the static caches; a missing class is rethrown as
 * NoClassDefFoundError carrying the original message.
 */
static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
}
}
