package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.NetworkOutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.HiResTimer;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.logo.util.StateMachine.State;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class OfflineInterpreter extends Interpreter {

    protected List fOutputBlocks;

    public abstract class OfflineInterpreterState extends State {

        /**
         * Every event defaults to staying in the current state, so an event a state does not
         * override is ignored; only terminate leads elsewhere by default.
         */
        public State start() {

            return this;
        }

        public State stop() {

            return this;
        }

        public State netOff() {

            return this;
        }

        public State netOn() {

            return this;
        }

        public State suspend() {

            return this;
        }

        public State resume() {

            return this;
        }

        public State cycleStep() {

            return this;
        }

        public State timerStep() {

            return this;
        }

        public State emptyInput() {

            return this;
        }

        public State terminate() {

            return getState(Terminated.class);
        }
    }

    public class Running extends OfflineInterpreterState {

        public Running() {

            super();
        }

        public State stop() {

            return getState(Stopped.class);
        }

        public State suspend() {

            fTimerTimeManagement.suspend();
            return getState(Suspended.class);
        }

        public State netOff() {

            // Timer time is suspended while the net is off and resumed by RunningNetOff.netOn, so
            // timers do not advance during the outage. The net-off states run no cycles.
            fTimerTimeManagement.suspend();
            // internal state do netOff and netOn with rebuild == false
            fWiringDiagram.netOn(OfflineInterpreter.this, false);
            return getState(RunningNetOff.class);
        }

        /**
         * Each idle tick updates clock and timer time, runs one cycle, then pauses 10 ms; the
         * pause bounds the cycle rate, while stepping states pause 5 ms and idle states 50 ms.
         */
        public State emptyInput() {

            fClockTimeManagement.calculateCurrentTimes();
            fTimerTimeManagement.calculateCurrentTimes();
            runOneCycle();

            // sleep to give other threads chance
            sleep(10L);

            return this;
        }
    }

    public class TimerStepping extends OfflineInterpreterState {

        public TimerStepping() {

            super();
        }

        public State stop() {

            return getState(Stopped.class);
        }

        public State suspend() {

            fTimerTimeManagement.suspend();
            return getState(Suspended.class);
        }

        public State terminate() {

            return getState(Terminated.class);
        }

        public State netOff() {

            fTimerTimeManagement.suspend();
            // internal state do netOff and netOn with rebuild == false
            fWiringDiagram.netOn(OfflineInterpreter.this, false);
            return getState(TimerSteppingNetOff.class);
        }

        public State emptyInput() {

            State nextState = this;
            fTimerTimeManagement.calculateCurrentTimes();
            fClockTimeManagement.calculateCurrentTimes();
            runOneCycle();

            // finish step if timer is finished
            if (fStepTimer.isFinished()) {

                // The step ends when the step timer expires; timer time is suspended so the next
                // timerStep resumes from exactly this point.
                fTimerTimeManagement.suspend();
                nextState = getState(Suspended.class);
            }

            // sleep to give other threads chance
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {

                /* ignore */
            }

            return nextState;
        }
    }

    public class Terminated extends OfflineInterpreterState {

        public Terminated() {

            super();
        }
    }

    public class CycleStepping extends OfflineInterpreterState {

        public CycleStepping() {

            super();
        }

        public State stop() {

            return getState(Stopped.class);
        }

        public State suspend() {

            fTimerTimeManagement.suspend();
            return getState(Suspended.class);
        }

        public State terminate() {

            return getState(Terminated.class);
        }

        /**
         * No suspend here: both ways into cycle stepping set incremental mode, where timer time
         * advances only per cycle, and net-off states run no cycles.
         */
        public State netOff() {

            // internal state do netOff and netOn with rebuild == false
            fWiringDiagram.netOn(OfflineInterpreter.this, false);
            return getState(CycleSteppingNetOff.class);
        }

        public State emptyInput() {

            State nextState = this;
            fTimerTimeManagement.calculateCurrentTimes();
            fClockTimeManagement.calculateCurrentTimes();
            runOneCycle();

            // stop the stepping if the cycle counter reaches zero
            fCyclesToRun--;
            // Suspends only when the counter hits exactly zero. setCyclesToRun must give a
            // positive count, since a start at 0 or below never meets zero and stepping then ends
            // only by another input. Mode 1 is ABSOLUTE_TIME, restored before suspending.
            if (fCyclesToRun == 0) {

                fTimerTimeManagement.setTimeMode(1);
                fTimerTimeManagement.suspend();
                nextState = getState(Suspended.class);
            }

            sleep(5L);

            return nextState;
        }
    }

    public class Suspended extends OfflineInterpreterState {

        public Suspended() {

            super();
        }

        public State stop() {

            return getState(Stopped.class);
        }

        public State resume() {

            // Resuming always returns to absolute time, even when a cycle step was interrupted by
            // suspend and left incremental mode set.
            fTimerTimeManagement.setTimeMode(1);
            fTimerTimeManagement.resume();
            return getState(Running.class);
        }

        /**
         * Timer time is already suspended in this state, so only the net state changes;
         * SuspendedNetOff.netOn likewise does not resume.
         */
        public State netOff() {

            // internal state do netOff and netOn with rebuild == false
            fWiringDiagram.netOn(OfflineInterpreter.this, false);
            return getState(SuspendedNetOff.class);
        }

        public State timerStep() {

            // setStepTimer must have supplied a timer before this input. The step timer is started
            // before timer time resumes.
            fStepTimer.start();
            fTimerTimeManagement.resume();
            return getState(TimerStepping.class);
        }

        public State cycleStep() {

            // Switches to incremental time without resuming; in that mode calculateCurrentTimes
            // advances on each call regardless of the suspend mark.
            fTimerTimeManagement.setTimeMode(0);
            return getState(CycleStepping.class);
        }

        public State emptyInput() {

            // update clock time
            fClockTimeManagement.calculateCurrentTimes();

            // Only clock time is updated while suspended, so the clock keeps going while timers
            // stay frozen.
            sleep(50);

            return this;
        }
    }

    public class Stopped extends OfflineInterpreterState {

        public Stopped() {

            super();
        }

        public State start() {

            // internal state do netOff and netOn with rebuild == false
            fWiringDiagram.netOn(OfflineInterpreter.this, false);
            return getState(Running.class);
        }

        public State timerStep() {

            // Absolute mode is set before initParameter, and timer times are computed once so the
            // step timer starts from the current timer time.
            fTimerTimeManagement.setTimeMode(1);
            fWiringDiagram.initParameter(OfflineInterpreter.this, false);
            fTimerTimeManagement.calculateCurrentTimes();
            fStepTimer.start();
            return getState(TimerStepping.class);
        }

        public State cycleStep() {

            fTimerTimeManagement.setTimeMode(1);
            fWiringDiagram.initParameter(OfflineInterpreter.this, false);
            // initParameter runs in absolute mode; incremental mode (0) takes effect only for the
            // stepping cycles that follow.
            fTimerTimeManagement.setTimeMode(0);
            return getState(CycleStepping.class);
        }

        public State emptyInput() {

            // update clock time
            fClockTimeManagement.calculateCurrentTimes();

            try {

                Thread.sleep(50);
            } catch (InterruptedException e) {

                /* ignore */
            }

            return this;
        }

        public State suspend() {

            fTimerTimeManagement.suspend();
            return getState(Suspended.class);
        }

        public State netOff() {

            // internal state do netOff and netOn with rebuild == false
            fWiringDiagram.netOn(OfflineInterpreter.this, false);
            return getState(StoppedNetOff.class);
        }
    }

    public class RunningNetOff extends OfflineInterpreterState {

        public RunningNetOff() {

            super();
        }

        public State netOn() {

            fTimerTimeManagement.resume();
            // internal state do netOff and netOn with rebuild == false
            fWiringDiagram.netOn(OfflineInterpreter.this, false);

            return getState(Running.class);
        }

        public State emptyInput() {

            try {

                Thread.sleep(50); // avoid 100% cpu load
            } catch (InterruptedException e) {

                /* ignore */
            }

            return this;
        }
    }

    public class SuspendedNetOff extends OfflineInterpreterState {

        public SuspendedNetOff() {

            super();
        }

        public State netOn() {

            // internal state do netOff and netOn with rebuild == false
            fWiringDiagram.netOn(OfflineInterpreter.this, false);

            return getState(Suspended.class);
        }

        public State emptyInput() {

            try {

                Thread.sleep(50); // avoid 100% cpu load
            } catch (InterruptedException e) {

                /* ignore */
            }

            return this;
        }
    }

    public class StoppedNetOff extends OfflineInterpreterState {

        public StoppedNetOff() {

            super();
        }

        public State netOn() {

            // internal state do netOff and netOn with rebuild == false
            fWiringDiagram.netOn(OfflineInterpreter.this, false);

            return getState(Stopped.class);
        }

        public State emptyInput() {

            try {

                Thread.sleep(50); // avoid 100% cpu load
            } catch (InterruptedException e) {

                /* ignore */
            }

            return this;
        }
    }

    public class CycleSteppingNetOff extends OfflineInterpreterState {

        public CycleSteppingNetOff() {

            super();
        }

        public State netOn() {

            // internal state do netOff and netOn with rebuild == false
            fWiringDiagram.netOn(OfflineInterpreter.this, false);

            return getState(CycleStepping.class);
        }

        public State emptyInput() {

            try {

                Thread.sleep(50); // avoid 100% cpu load
            } catch (InterruptedException e) {

                /* ignore */
            }

            return this;
        }
    }

    public class TimerSteppingNetOff extends OfflineInterpreterState {

        public TimerSteppingNetOff() {

            super();
        }

        public State netOn() {

            fTimerTimeManagement.resume();
            // internal state do netOff and netOn with rebuild == false
            fWiringDiagram.netOn(OfflineInterpreter.this, false);

            return getState(TimerStepping.class);
        }

        public State emptyInput() {

            try {

                Thread.sleep(50); // avoid 100% cpu load
            } catch (InterruptedException e) {

                /* ignore */
            }

            return this;
        }
    }

    public static class InputHandler extends StateMachine.InputHandler {

        /**
         * An optional start event of the interpreter
         *
         * @see DE.allevel.ad.logo.util.StateMachine.InputHandler#getInputSymbols()
         */
        public static final String START = "start";

        /**
         * An optional stop event of the interpreter
         *
         * @see DE.allevel.ad.logo.util.StateMachine.InputHandler#getInputSymbols()
         */
        public static final String STOP = "stop";

        /**
         * An optional suspend event of the interpreter
         *
         * @see DE.allevel.ad.logo.util.StateMachine.InputHandler#getInputSymbols()
         */
        public static final String SUSPEND = "suspend";

        /**
         * An optional resume event of the interpreter
         *
         * @see DE.allevel.ad.logo.util.StateMachine.InputHandler#getInputSymbols()
         */
        public static final String RESUME = "resume";

        /**
         * An optional terminate event of the interpreter
         *
         * @see DE.allevel.ad.logo.util.StateMachine.InputHandler#getInputSymbols()
         */
        public static final String TERMINATE = "terminate";

        /**
         * An optional cycleStep event of the interpreter
         *
         * @see DE.allevel.ad.logo.util.StateMachine.InputHandler#getInputSymbols()
         */
        public static final String CYCLE_STEP = "cycleStep";

        /**
         * An optional netOff event of the interpreter
         *
         * @see DE.allevel.ad.logo.util.StateMachine.InputHandler#getInputSymbols()
         */
        public static final String NET_OFF = "netOff";

        /**
         * An optional netOn event of the interpreter
         *
         * @see DE.allevel.ad.logo.util.StateMachine.InputHandler#getInputSymbols()
         */
        public static final String NET_ON = "netOn";

        /**
         * An optional timerStep event of the interpreter
         *
         * @see DE.allevel.ad.logo.util.StateMachine.InputHandler#getInputSymbols()
         */
        public static final String TIMER_STEP = "timerStep";

        /**
         * @see DE.allevel.ad.logo.util.StateMachine.InputHandler#getInputSymbols()
         */
        public Object[] getInputSymbols() {

            // Kept in sorted string order as marked; a new symbol belongs at its sorted place.
            return new Object[] { // sorted
                    CYCLE_STEP, NET_OFF, NET_ON, RESUME, START, STOP, SUSPEND, TERMINATE, TIMER_STEP };
        }

        /**
         * @see DE.allevel.ad.logo.util.StateMachine.InputHandler#handleInput(Object, DE.allevel.ad.logo.util.StateMachine.State)
         */
        public State handleInput(Object input, State currentState) {

            OfflineInterpreterState interpreterState =
                    (OfflineInterpreterState)currentState;

            State nextState = null;

            // Inputs are compared by reference, so callers must pass these constants themselves.
            // An equal string built elsewhere matches no branch, and any unmatched non-null input
            // returns null.
            if (input == CYCLE_STEP) {

                nextState = interpreterState.cycleStep();
            } else if (input == TIMER_STEP) {

                nextState = interpreterState.timerStep();
            } else if (input == NET_ON) {

                nextState = interpreterState.netOn();
            } else if (input == NET_OFF) {

                nextState = interpreterState.netOff();
            } else if (input == START) {

                nextState = interpreterState.start();
            } else if (input == STOP) {

                nextState = interpreterState.stop();
            } else if (input == SUSPEND) {

                nextState = interpreterState.suspend();
            } else if (input == RESUME) {

                nextState = interpreterState.resume();
            } else if (input == TERMINATE) {

                nextState = interpreterState.terminate();
            } else if (input == null) {

                // A null input is the idle tick: each state's emptyInput does that state's
                // periodic work, such as running one cycle in Running.
                nextState = interpreterState.emptyInput();
            }

            return nextState;
        }
    }

    /**
     * This class is responsible for providing simulation time and timestamps, <br>
     * as well as keeping time factor, simulation mode (absolute / incremental), <br>
     * and states (suspended / running).
     *
     */

    public static class SimulationTimeManagement {

        /* attributes */

        /** The time factor of this */
        private double                fTimeFactor;

        /*
         * HINT: realTime is the time relating to wall clock time (in ms) <br>
         * virtualTime is the time relating to simulation time (under consideration of time factors) (in ms).
         */

        private HiResTimer            fHiResTimer;
        private long                  fStartVirtualTime;
        private long                  fStartRealTime;
        private long                  fSuspendRealTime;
        private long                  fSuspendedRealTime;
        private long                  fCurrentRealTime;
        private long                  fCurrentSimulationTime;
        private long                  fRealTimeOffset;

        /**
         * <code>fTimeMode</code> is either incremental simulation time or absolute real time.
         */
        protected int                 fTimeMode;

        /** Creates a new instance of SimulationTimeManagement */
        public SimulationTimeManagement() {

            this.fTimeFactor = 1.0d;
            initTimeManagement();
        }

        /**
         * Calculates the current time in virtual and real time.
         */
        public synchronized void calculateCurrentTimes() {

            if (fTimeMode == INCREMENTAL_TIME) {

                // In incremental mode each call advances real time by 10 ms divided by the factor,
                // truncated: factor 1 gives 10, factor 2 gives 5, factor 0.5 gives 20, factor 3
                // gives 3. Multiplied back by the factor below, each call adds about 10 ms of
                // simulation time.
                int increment = (int)(10.0 / fTimeFactor);
                fCurrentRealTime += increment;
                // Lowering the suspended total by the same increment keeps the time advanced here
                // when absolute mode is used again.
                fSuspendedRealTime -= increment;
            } else {

                fCurrentRealTime = getSystemTime() - fSuspendedRealTime + fRealTimeOffset;
            }

            // Simulation time is real time since the last rebase, scaled, plus the virtual time at
            // that rebase. Example: start real 1000, start virtual 1000, current real 1500 and
            // factor 2 give 2000.
            fCurrentSimulationTime = (long)((fCurrentRealTime - fStartRealTime) * fTimeFactor) + fStartVirtualTime;
        }

        /**
         * @return the current virtual time of the simulation in ms.
         */
        public synchronized long getCurrentSimulationTime() {

            return fCurrentSimulationTime;
        }

        private long getSystemTime() {

            // The timer is created and started on first use; the constructor's initTimeManagement
            // triggers this.
            if (fHiResTimer == null) {

                fHiResTimer = new HiResTimer();
                fHiResTimer.start();
            }
            return fHiResTimer.getCurrentTime();
        }

        /**
         * @return The time factor of the time management.
         */
        public double getTimeFactor() {

            return fTimeFactor;
        }

        /**
         * Inits the Time management (cleans suspended count, resets user time to system time, sets time mode to absolute time).
         */
        public void initTimeManagement() {

            // Simulation time starts equal to the current timer reading with factor 1 and absolute
            // mode. start() calls this, so a factor set before start() is reset to 1.
            fCurrentRealTime = fStartRealTime = fStartVirtualTime =
                    (getSystemTime());
            fSuspendedRealTime = 0;
            fTimeFactor = 1.0d;
            fTimeMode = ABSOLUTE_TIME;
            calculateCurrentTimes();
        }

        public int getTimeMode() {

            return fTimeMode;
        }

        /**
         * Sets the current time (keeps the time factor of this).
         *
         * @param pNewTime
         *            the new current virtual time.
         */
        public void setCurrentSimulationTime(long pNewTime) {

            // change the real time offset to get the new virtual time calculated by method calculateCurrentTimes()
            fRealTimeOffset += (pNewTime - getCurrentSimulationTime()) / fTimeFactor;
            // The offset is in real ms, so the virtual difference is divided by the factor: with
            // factor 2 a jump of +1000 virtual ms adds 500. Only the absolute-mode formula reads
            // the offset, so in incremental mode the jump shows once absolute mode is set again.
            calculateCurrentTimes();
        }

        /**
         * Sets the time factor of this
         *
         * @param p_newFactor
         *            the new time factor (msv/ms)
         */
        public void setTimeFactor(double p_newFactor) {

            // Negative factors are rejected; zero is allowed and holds simulation time at its
            // rebase value. In incremental mode a zero factor makes the increment cast saturate at
            // Integer.MAX_VALUE.
            if (p_newFactor < 0.0d) {

                throw new IllegalArgumentException("Simulation time factor must be greater or equal 0.");
            }

            // Rebase at the current point so the old factor keeps governing time already passed;
            // simulation time does not jump when the factor changes.
            this.fStartVirtualTime = getCurrentSimulationTime();
            this.fStartRealTime = fCurrentRealTime;
            this.fTimeFactor = Math.max(p_newFactor, 0.0d);
        }

        /**
         * @param p_timeMode
         *            either ABSOLUTE_TIME or INCREMENTAL_TIME
         */
        public void setTimeMode(int p_timeMode) {

            this.fTimeMode = p_timeMode;
        }

        /**
         * Suspends the simulation time management (has to be partnered by calls of resume).
         */
        public void suspend() {

            // Calls must alternate with resume; a second suspend replaces the mark.
            fSuspendRealTime = fCurrentRealTime;
        }

        /**
         * Resumes the simulation time management (has to be partnered by calls of suspend).
         */
        public void resume() {

            calculateCurrentTimes();
            // The paused span is added to the suspended total, which the absolute formula
            // subtracts, so time continues from where it was suspended. Example: suspended at real
            // 5000 and resumed at 8000 adds 3000, and the next reading starts near 5000 again.
            // fCurrentRealTime keeps the unadjusted value until the next calculateCurrentTimes.
            fSuspendedRealTime += fCurrentRealTime - fSuspendRealTime;
        }
    }

    /**
     * All binary connectors that should be observed.
     */
    protected Vector                         fObservedBinaryConnectors;

    /**
     * All values of all observed binary connectors of the WiringDiagram.
     */
    protected boolean[]                      fBinaryValues;

    /**
     * All observed analog connectors of the WiringDiagram.
     */
    protected Vector                         fObservedAnalogConnectors;

    /**
     * All values of all observed analog connectors of the WiringDiagram.
     */
    protected double[]                       fAnalogValues;

    private Vector                           fObservedNeworkConnectors;

    /**
     * All values of all observed network connectors of the WiringDiagram.
     */
    protected Object[]                       fNetworkValues;

    /**
     * The BlockParameter of this wiring diagram.
     */
    protected Vector                         fBlockParameterVector;

    /**
     * The String representations of the BlockParameter of this wiring diagram.
     */
    protected Vector                         fParameterStringVector;

    /**
     * Flag indicating whether the interpreter listeners shall be notified at the end of a cycle even if no observed value has changed.
     * 
     * @see checkParameterValues
     */
    protected transient boolean              fNotifyListener;

    /**
     * Time mode in which each cycle advances the simulation time by a fixed increment.
     * 
     * @see setTimeMode
     * @see getTimeMode
     */
    public static final int                  INCREMENTAL_TIME = 0;
    /**
     * Time mode in which the simulation time follows the system time.
     * 
     * @see setTimeMode
     * @see getTimeMode
     */
    public static final int                  ABSOLUTE_TIME    = 1;

    /**
     * The number of cycles that the interpreter needs to run until it suspends. This value is important iff the interpreter is currently in its
     * <code>CycleStepping</code> state.
     */
    private int                              fCyclesToRun;

    /**
     * The timer that represents a single step in the interpreter, i.e. the length of the step currently executed by the interpreter. This
     * value is important iff the interpreter is currently in its <code>TimerStepping</code> state.
     */
    private Timer                            fStepTimer;

    /**
     * The time management for timer blocks.
     */
    private SimulationTimeManagement         fTimerTimeManagement;

    /**
     * The time management for the clock.
     */
    private SimulationTimeManagement         fClockTimeManagement;

    public OfflineInterpreter(LogoDrawing p_LogoDrawing) {

        /* store given parameters */
        fLogoDrawing = p_LogoDrawing;
        fWiringDiagram = fLogoDrawing.getWiringDiagram();
        fInterpreterListeners = new Vector();

        /* initialise attributes */
        fObservedBinaryConnectors = new Vector();
        fObservedAnalogConnectors = new Vector();
        fObservedNeworkConnectors = new Vector();
        fBinaryValues = null;
        fAnalogValues = null;
        fNetworkValues = null;
        fBlockParameterVector = new Vector();
        fParameterStringVector = new Vector();
        // Starts true so the first finished cycle notifies listeners even if no value differs.
        fNotifyListener = true;

        // initialise timing fTimerTimeManagement-objects
        fTimerTimeManagement = new SimulationTimeManagement();
        fClockTimeManagement = new SimulationTimeManagement();

        /* initialise the StateMachine */

        // gather states we need
        OfflineInterpreterState runningState = new Running();
        OfflineInterpreterState timerSteppingState = new TimerStepping();
        OfflineInterpreterState cycleSteppingState = new CycleStepping();
        OfflineInterpreterState suspendedState = new Suspended();
        OfflineInterpreterState stoppedState = new Stopped();
        OfflineInterpreterState runningNetOffState = new RunningNetOff();
        OfflineInterpreterState suspendedNetOffState = new SuspendedNetOff();
        OfflineInterpreterState cycleSteppingNetOffState = new CycleSteppingNetOff();
        OfflineInterpreterState timerSteppingNetOffState = new TimerSteppingNetOff();
        OfflineInterpreterState terminatedState = new Terminated();
        OfflineInterpreterState stoppedNetOffState = new StoppedNetOff();

        // build state machine and make it work in parallel
        OfflineInterpreterState[] states = {

        runningState, timerSteppingState,
                cycleSteppingState, suspendedState, stoppedState,
                        runningNetOffState, suspendedNetOffState, cycleSteppingNetOffState, timerSteppingNetOffState, terminatedState,
                        stoppedNetOffState };

        ArrayList endStates = new ArrayList(1);
        endStates.add(terminatedState);

        // Running is only the nominal start state; start() replaces it with
        // getInitialInterpreterState before the machine starts. Terminated is the only end state.
        fStateMachine = new StateMachine("OfflineInterpreter", states, runningState, endStates, true);
        fStateMachine.setParallelPriority(1);
        fStateMachine.setInputHandler(new InputHandler());

    }

    /**
     * Scans only while no notification is pending and stops at the first parameter whose text
     * changed; the remaining entries are not compared in this call. fParameterStringVector is
     * index-aligned with fBlockParameterVector.
     */
    protected void checkParameterValues() {

        int count = fBlockParameterVector.size();
        for (int loop = 0; !fNotifyListener && (loop < count); loop++) {
            BlockParameter blockParameter = (BlockParameter)fBlockParameterVector.elementAt(loop);
            String currentParameterText = blockParameter.getCurrentParameterText();
            if (!((String)fParameterStringVector.elementAt(loop)).equals(currentParameterText)) {
                fParameterStringVector.set(loop, currentParameterText);
                fNotifyListener = true;
            }
        }
    }

    /**
     * Only special blocks with a non-null parameter are tracked, each with a matching text slot so
     * both vectors stay index-aligned. Entries are appended to what is already there.
     */
    protected void initBlockParameter() {

        // Find out which blocks have parameters
        Vector blocks = fWiringDiagram.getBlocks();
        int count = blocks.size();
        for (int i = 0; i < count; i++) {
            Block block = (Block)blocks.elementAt(i);
            if (block instanceof SpecialBlock) {
                BlockParameter blockParameter = block.getParameter();
                if (blockParameter != null) {
                    fBlockParameterVector.addElement(blockParameter);
                    fParameterStringVector.addElement("");
                }
            }
        }
    }

    protected State getInitialInterpreterState() {

        // Defaults to Stopped when the property is absent.
        if (LogoProperties.instance().getBooleanProperty("simulation.startAutomatically", false)) {

            return getStateMachine().getState(Running.class);
        } else {

            return getStateMachine().getState(Stopped.class);
        }
    }

    /**
     * Executes one interpreter cycle and notifies the interpreter listeners. Returns whether any observed value has changed.
     */
    private boolean runOneCycle() {

        boolean someValueChanged = false;
        // Out connectors are invalidated first so values are recomputed for this cycle rather than
        // carried over from the previous one.
        fWiringDiagram.invalidateOutConnectors();

        // Blocks are evaluated in calculation order so sources come before the blocks reading
        // them; only each block's first out connector is calculated here.
        for (int i = 0; i < order.size(); i++) {

            OutBlockConnector o = order.elementAt(i).getOutConnector(0);
            if (o instanceof BinaryOutBlockConnector) {

                ((BinaryOutBlockConnector)o).calculateBinaryValue();

            } else if (o instanceof AnalogOutBlockConnector) {
                ((AnalogOutBlockConnector)o).calculateAnalogValue();
            }
        }

        // determine binary values of observed connectors and check if any of them has changed
        for (int i = 0; i < fObservedBinaryConnectors.size(); i++) {
            // Slot i pairs with observed connector i. The arrays are sized in start(), so the
            // observed vectors must not grow after it.
            boolean binaryValue = ((BinaryOutBlockConnector)fObservedBinaryConnectors.elementAt(i)).calculateBinaryValue();
            if (binaryValue != fBinaryValues[i]) {

                someValueChanged = true;
            }
            fBinaryValues[i] = binaryValue;
        }

        // determine analog values of observed connectors and check if any of them has changed
        for (int i = 0; i < fObservedAnalogConnectors.size(); i++) {
            double analogValue = ((AnalogOutBlockConnector)fObservedAnalogConnectors.elementAt(i)).calculateAnalogValue();
            if (analogValue != fAnalogValues[i]) {

                someValueChanged = true;
            }
            fAnalogValues[i] = analogValue;
        }

        for (int i = 0; i < fObservedNeworkConnectors.size(); i++) {

            NetworkOutBlockConnector connector = (NetworkOutBlockConnector)fObservedNeworkConnectors.elementAt(i);
            OutputBlock block = (OutputBlock)connector.getOwner();
            Object networkValue = null;

            if (block instanceof AnalogBlock) {
                networkValue = (block).calculateAnalogValue();
            } else {
                networkValue = (block).calculateBinaryValue();
            }

            // start() leaves every slot null and equals(null) is false, so the first cycle after
            // start() reports a change for each observed network connector.
            if (!networkValue.equals(fNetworkValues[i])) {
                someValueChanged = true;
            }
            fNetworkValues[i] = networkValue;
        }

        // loop over all output blocks and call endCalculation()
        Iterator outputIterator = fOutputBlocks.iterator();
        outputIterator = fOutputBlocks.iterator();
        while (outputIterator.hasNext()) {

            OutputBlock outputBlock = (OutputBlock)outputIterator.next();
            outputBlock.endCalculation();
        }

        // Ausgabewerte zwischen Peripherie und Doppelworten synchronisieren
        fWiringDiagram.getBlockVMMappingInfo().executeSynchronizer(this);

        // communicate with network participants
        if (fWiringDiagram.getHardware().supports("supportNetwork")) {

            // Network transfer runs only on hardware that reports network support, after output
            // values are synchronised.
            fWiringDiagram.getNetworkInfo().executeTransfer(this);
        }

        // Parameter texts are compared only in cycles where no observed value changed; otherwise
        // listeners are notified anyway.
        if (!someValueChanged) {

            checkParameterValues();
        }
        /*
         * now only notify listener if a value has changed or any other parameter has been changed (e.g. text for timer or reset)
         */

        fireCycleFinishedEvent(someValueChanged || fNotifyListener);

        return someValueChanged;
    }

    public long getCurrentSimulationTimerTime() {

        return fTimerTimeManagement.getCurrentSimulationTime();
    }

    public void prepareInterpreter() {

        super.prepareInterpreter();

        fOutputBlocks = fWiringDiagram.getOutputBlocks();

        fObservedBinaryConnectors.removeAllElements();

        fObservedAnalogConnectors.removeAllElements();

        fObservedNeworkConnectors.removeAllElements();

        Enumeration e = fWiringDiagram.getOutConnectorsWithParam().elements();

        while (e.hasMoreElements()) {

            OutBlockConnector o = (OutBlockConnector)e.nextElement();

            // signal types 0 and 4 are binary, 1 and 5 analog, 3 network
            if ((o.getSignalType() == 0) || (o.getSignalType() == 4)) {

                fObservedBinaryConnectors.add(o);

            } else if ((o.getSignalType() == 1) || (o.getSignalType() == 5)) {

                fObservedAnalogConnectors.add(o);

            } else if (o.getSignalType() == 3) {

                fObservedNeworkConnectors.add(o);
            }
        }

        // Order is rebuilt on every preparation so runOneCycle follows the current diagram.
        updateCalculationOrder();

        initBlockParameter();

        // init SR
        for(int i = 0; i < getShiftRegisterValue().length; i++) {
            // Every shift register slot is reset to 0 on each preparation.
            setShiftRegisterValue((byte)0, i);
        }

    }

    Vector<Block> order = new Vector<Block>();

    void updateCalculationOrder() {

        // reset blocks
        int FB_COUNT = fWiringDiagram.getHardware().getMaxResource(0);

        boolean[] inited = new boolean[FB_COUNT];
        for(int i = 0; i < inited.length; i++) {
            inited[i] = false;
        }

        order.clear();
        // find block with no inputs or DE or CC, initalize immediately
        for(int loop_nr = 0; loop_nr < FB_COUNT; loop_nr++) {
            // Each outer pass scans blocks 1..FB_COUNT and appends every block whose inputs are
            // already ordered, so a block can join in the same pass as its source when the source
            // has the lower number. Example: B1 reads B3 and B2 reads B1; pass one skips B1 and B2
            // and adds B3, pass two adds B1 and then B2. FB_COUNT passes cover a chain through
            // every block; blocks whose inputs form a loop are never marked and stay out of order.
            for(int blockNr = 1; blockNr <= FB_COUNT; blockNr++) {

                // eval FB by it's block nr
                if(inited[blockNr - 1]) {
                    continue;
                }
                Block block = fWiringDiagram.getExpansionBlockByNumber(0, blockNr);
                if(block == null) {
                    continue;
                }

                if(isLeftSideMarked(block, inited)) {

                    // if block has only DE or nr. in it's inputs
                    // init this block, it's no more to init
                    order.add(block);
                    inited[blockNr - 1] = true;
                }
            }

        }

    }

    private boolean isLeftSideMarked(Block block, boolean[] inited) {

        // A block is ready only if every linked source on every input is ready. Sources that are
        // neither DE/CC blocks nor of number type 0 never hold it back, and a block without inputs
        // is ready at once.
        for(int input_nr = 0; input_nr < block.getInConnectorCount(); input_nr++) {

            OutBlockConnectorEnumeration outs = block.getInConnector(input_nr).getLinkedConnectors();
            OutBlockConnector out = null;
            while(outs.hasMoreElements()) {

                out = outs.nextElement();
                Block linkedBlock = out.getOwner();
                // DE and CC blocks are checked through their own inputs
                if(linkedBlock instanceof DeputyBlock || linkedBlock instanceof ContactBlock) {
                    if(!isLeftSideMarked(linkedBlock, inited)) {
                        return false;
                    }
                }
                // a numbered block that is not yet inited blocks the search
                if(linkedBlock.getNumberType() == 0 && !inited[linkedBlock.getNumber() - 1]) {
                    return false;
                }
            }
        }
        return true;
    }

    public long getCurrentSimulationClockTime() {

        return fClockTimeManagement.getCurrentSimulationTime();
    }

    public int getCyclesToRun() {

        return fCyclesToRun;
    }

    public void setCyclesToRun(int cyclesToRun) {

        this.fCyclesToRun = cyclesToRun;
    }

    public Timer getStepTimer() {

        return fStepTimer;
    }

    public void setStepTimer(Timer stepTimer) {

        this.fStepTimer = stepTimer;
    }

    public void setTimeFactor(double timeFactor) {

        // Both managers always get the same factor, so getTimeFactor reads only the clock one.
        fClockTimeManagement.setTimeFactor(timeFactor);
        fTimerTimeManagement.setTimeFactor(timeFactor);
    }

    public double getTimeFactor() {

        return fClockTimeManagement.getTimeFactor();
    }

    public void setCurrentSimulationTime(long currentSimulationTime) {

        // Only clock time is moved; timer time is unaffected. Listeners are notified with no value
        // change reported.
        fClockTimeManagement.setCurrentSimulationTime(currentSimulationTime);
        fireCycleFinishedEvent(false);
    }

    /**
     * Initialises the observed values and the time management and starts the state machine that runs the interpreter.
     */
    public void start() {

        // Forces a notification on the first cycle; the fresh value arrays drop all previously
        // compared values.
        fNotifyListener = true;

        fBinaryValues = new boolean[fObservedBinaryConnectors.size()];

        fAnalogValues = new double[fObservedAnalogConnectors.size()];

        fNetworkValues = new Object[fObservedNeworkConnectors.size()];

        // internal state do netOff and netOn with rebuild == true
        fWiringDiagram.netOn(this, true);

        // Time Management for timer blocks
        fTimerTimeManagement.initTimeManagement();

        // Time Management for clock
        fClockTimeManagement.initTimeManagement();

        // start the StateMachine (provides actual interpreter thread)
        fStateMachine.setStartState(getInitialInterpreterState());
        // The start state is chosen from the simulation.startAutomatically property at each start,
        // not at construction.
        fStateMachine.start();

    }

    /**
     * Returns the current state of an input byte of the simulation. The state is read from the addressed inputs, merged into a byte.
     * 
     * @param address
     *            The address of the simulated inputs.
     */
    public int readIQMSimulationValue(int dataBlockType, int address) {

        int pByte = 0;
        Block targetBlock = null;
        int blockType = 0;
        // dataBlockType 2, 3 and 4 map to block types 6, 7 and 10; any other value looks up block
        // type 0.
        switch (dataBlockType) {
            case 2:
                blockType = 6;
                break;
            case 3:
                blockType = 7;
                break;
            case 4:
                blockType = 10;
                break;
            default:
                break;
        }

        // Eight consecutive blocks of the mapped type form one byte: block address*8+i sets bit
        // i-1. Example: address 1 covers blocks 9 to 16; if only blocks 9 and 11 are on, the
        // result is 5. Missing blocks give 0 bits, so the result is 0 to 255.
        for (int i = 1; i <= 8; i++) {
            targetBlock = fWiringDiagram.getBlockByNumberExt(blockType, address * 8 + i);
            if (targetBlock != null)
                pByte |= (targetBlock.getBinaryValue() ? 1 : 0) << (i - 1);
        }
        return pByte;
    }

    public SimulationTimeManagement getfTimerTimeManagement() {

        return fTimerTimeManagement;
    }

    public Hashtable<Timer, Long> getRetenMap() {

        // Created on first request; reviseBlockTimers treats a map never created as empty.
        if(fRetenMap == null) {
            fRetenMap = new Hashtable<Timer,Long>();
        }
        
        return fRetenMap;
    }

    public void reviseBlockTimers() {

        if (fRetenMap == null || fRetenMap.isEmpty()) {
            return;
        }
        // Timer times are refreshed first so the new start times are based on the present moment.
        getfTimerTimeManagement().calculateCurrentTimes();
        long currentTime = getCurrentSimulationTimerTime();
        Iterator<Map.Entry<Timer, Long>> retens = fRetenMap.entrySet().iterator();
        Map.Entry<Timer, Long> pair;
        // Each entry holds a timer's elapsed ms; its start time is moved so that elapsed time is
        // kept against the current timer time. Example: current time 50000 and stored 1200 give
        // start time 48800.
        while(retens.hasNext()) {
            pair = retens.next();
            pair.getKey().setStartTime(currentTime - pair.getValue().longValue());
        }
    }
}
