package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.simulation.OfflineInterpreter;

import java.io.IOException;

/*******************************************************************************
 * <p/>
 * Description :
 * This class manages the current, lap and output time of the stop watch.
 *
 ******************************************************************************/
public class StopWatchParameter extends ProtectionParameter {
    private static final long serialVersionUID = -1208530569990595338L;

    // mode of the block, when parameterization is active
    protected static final transient int READY = 0;
    /**
     * calculateAnalogValue moves READY or WAITING to RUNNING on en, and back to WAITING on stop or
     * saturation.
     */
    protected static final transient int WAITING = 1;
    protected static final transient int RUNNING = 2;
    // max analog value for the convertable output value
    protected static final transient int MAX_OUTPUT_TIME = 65535;
    // Timebase of the output watch can be parameterized with this value
    protected TimeBase fOutputTimeBase = null;
    // time saved by the lap input
    protected transient long fLapTime;
    // current elapsed time
    protected transient long fCurrentTime;
    // elapsed time accumulated up to the last stop
    protected transient long fLastCurrentTime;
    // internal state (READY, WAITING, RUNNING)
    protected transient int fCurrentState;
    // timer for calculation of the LOGO analog value
    protected transient Timer fCurrentTimer;
    // the analog value (output) 
    protected transient long fOutputTime;
    /**
     * Lap value from the previous call, used to detect the rising edge of lap.
     */
    protected transient boolean fLastLap = false;

    /**
     * public standard constructor.
     */
    public StopWatchParameter() {
        setRemanenceAvailable(true);
        // Only the output time base is persisted; the watch values are transient.
        fOutputTimeBase = new TimeBase(2);
    }

    /**
     * Standard constructor for the block.
     *
     * @param block          parent block to which this parameter belongs
     */
    public StopWatchParameter( Block block ) {
        super(block);
        setRemanenceAvailable(true);
        fOutputTimeBase = new TimeBase(2);
    }

    /**
     * @see DE.allevel.ad.logo.model.Parameter#init(Interpreter, boolean)
     */
    public void init( Interpreter interpreter, boolean forceReset ) {
        super.init(interpreter, forceReset);
        // Without remanence, or on a forced reset, all watch values are cleared and the timer is
        // left finished until en starts it.
        if (!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || forceReset) {
            // initialize the watch variables and the timers
            fLapTime = 0;
            fCurrentTime = 0;
            fLastCurrentTime = 0;
            fOutputTime = 0;
            fCurrentState = READY;
            getCurrentTimer().init(interpreter);
            getCurrentTimer().finish();
        }
        else if (interpreter instanceof OfflineInterpreter) {
            // With remanence in the offline simulation, the timer's elapsed milliseconds are
            // stored in the interpreter's retention map, keyed by the timer.
            long passedTime = getCurrentTimer().getPassedTime().getMilliseconds();
            ((OfflineInterpreter) interpreter).getRetenMap().put(getCurrentTimer(), passedTime);
        }
    }

    /**
     * Calculates the analog output value of the stop watch.
     *
     * @param en      false to stop the timer, true to start the timer
     * @param lap     save the current time to the lap time
     * @param reset   reset saved parameters
     * @return MIN( analog value, Max analog value)
     */
    public long calculateAnalogValue( boolean en, boolean lap, boolean reset ) {
        // Reset has priority over en and lap and always returns 0.
        if (reset) {
            resetParmeter();
            fCurrentParameterText = calculateCurrentParameterText();
            return fOutputTime;
        }
        else if (en && fOutputTime < MAX_OUTPUT_TIME) {
            // change state and start timer
            if (fCurrentState == READY) {
                getCurrentTimer().start();
                fCurrentState = RUNNING;
            }
            if (fCurrentState == WAITING) {
                getCurrentTimer().start();
                fCurrentState = RUNNING;
            }
            if (fCurrentState == RUNNING) {
                // RUNNING, nothing to do
            }
        }
        // fOutputTime is from the previous call, so saturation takes effect one call after 65535
        // is reached. Stopping moves the accumulated time into fLastCurrentTime and resets the
        // timer.
        if (!en || fOutputTime >= MAX_OUTPUT_TIME) {
            // clamp to the maximum output value
            if (fOutputTime >= MAX_OUTPUT_TIME) {
                fCurrentTime = MAX_OUTPUT_TIME;
                fOutputTime = MAX_OUTPUT_TIME;
            } else if (fCurrentState == RUNNING) {
                fCurrentTime = fLastCurrentTime + fOutputTimeBase.getTimeValueByBase(getCurrentTimer().getPassedTime().getMilliseconds());
            }
            // stop Timer
            fLastCurrentTime = fCurrentTime;
            fCurrentState = WAITING;
            getCurrentTimer().reset();
        }
        // Elapsed milliseconds are converted to the output time base and added to the saved total,
        // e.g. 30 before a stop plus 12 after the restart gives 42.
        fCurrentTime = fLastCurrentTime + fOutputTimeBase.getTimeValueByBase(getCurrentTimer().getPassedTime().getMilliseconds());
        // create lap time
        if (en && lap && !fLastLap) {
            fLapTime = fCurrentTime;
        }
        if (lap) {
            fOutputTime = fLapTime;
        }
        else {
            fOutputTime = fCurrentTime;
        }
        fCurrentParameterText = calculateCurrentParameterText();
        fireParameterUpdateEvent();
        // Must be stored after the edge check above.
        fLastLap = lap;
        return fOutputTime;
    }

    /**
     * returns the parameter data as string
     *
     * @return the blocks data as string
     */
    public String getParameterText() {
        StringBuffer result = new StringBuffer();
        // show remanence text
        String remText = "";
        if (getRemanenceAvailable())
            remText = getRemanenceObject().getParameterText();
        if (remText.length() > 0) {
            result.append(remText);
            result.append("\n");
        }
        result.append("TB = ");
        result.append(fOutputTimeBase.getTimeBaseAbbreviation());
        result.append(getProtectionSign());
        return result.toString();
    }

    /**
     * Returns the text in the current state.
     */
    protected String calculateCurrentParameterText() {
        StringBuffer result = new StringBuffer();
        String timeStr = "";
        result.append("CurT=");
        timeStr = String.valueOf(fCurrentTime);
        // A width of 5 fits the largest output value, 65535.
        result.append(Util.addLeadingSpaces(timeStr, 5));
        result.append("\n");
        result.append("LapT=");
        timeStr = String.valueOf(fLapTime);
        result.append(Util.addLeadingSpaces(timeStr, 5));
        result.append("\n");
        result.append("OutT=");
        timeStr = String.valueOf(fOutputTime);
        result.append(Util.addLeadingSpaces(timeStr, 5));
        fireParameterUpdateEvent();
        return result.toString();
    }

    /**
     * @see DE.allevel.ad.logo.model.Parameter#read(StorableInput)
     */
    public void read( StorableInput dr ) throws IOException {
        super.read(dr);
        // Must be read in the same order write() stores it.
        fOutputTimeBase = (TimeBase) dr.readStorable();

    }

    /**
     * @see DE.allevel.ad.logo.model.Parameter#write(StorableOutput)
     */
    public void write( StorableOutput dw ) {
        super.write(dw);
        dw.writeStorable(fOutputTimeBase);
    }

    public Timer getCurrentTimer() {
        if (fCurrentTimer == null) {
            setCurrentTimer(new Timer(new HighResolutionSeconds()));
            // The preset is Long.MAX_VALUE ms so the timer never runs out while counting.
            fCurrentTimer.getParamTime().setMilliseconds(Long.MAX_VALUE);
        }
        return fCurrentTimer;
    }

    public void setCurrentTimer( Timer newTimer ) {
        fCurrentTimer = newTimer;
    }

    public TimeBase getOutputTimeBase() {
        return fOutputTimeBase;
    }

    public void setOutputTimeBase( TimeBase outputTimeBase ) {
        fOutputTimeBase = outputTimeBase;
    }

    public long getOutputTime() {
        return fOutputTime;
    }

    public long getCurrentTime() {
        return fCurrentTime;
    }

    public long getLapTime() {
        return fLapTime;
    }

    /**
     * Resets all stop watch parameters to the default.
     */
    public void resetParmeter() {
        fLapTime = 0;
        fLastLap = false;
        fCurrentTime = 0;
        fLastCurrentTime = 0;
        fOutputTime = 0;
        fCurrentState = READY;
        getCurrentTimer().finish();
    }

    /**
     * @see DE.allevel.ad.logo.model.Parameter#fireParameterSetEvent(String)
     */
    public void fireParameterSetEvent( String message ) {
        super.fireParameterSetEvent(message);
        // Any parameter change clears the running watch.
        resetParmeter();
    }

}
