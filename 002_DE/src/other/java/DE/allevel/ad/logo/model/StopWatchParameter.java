package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.simulation.OfflineInterpreter;

import java.io.IOException;

/**
 * StopWatchParameter
 */
public class StopWatchParameter extends ProtectionParameter
{	
    private static final long serialVersionUID = -1208530569990595338L;

    // variables
    // states
    protected final static transient int READY = 0;
    protected final static transient int WAITING = 1;
    protected final static transient int RUNNING = 2;

    // max. time to output
    protected final static transient int MAX_OUTPUT_TIME = 65535;


    // attributes
    protected TimeBase fOutputTimeBase = null;

    // transient attributes
    protected transient long fLapTime;
    protected transient long fCurrentTime;
    protected transient long fLastCurrentTime;
    protected transient int fCurrentState;
    protected transient Timer fCurrentTimer;	
    protected transient long fOutputTime;
    protected transient boolean fLastLap = false;

    // constructors
    /**
     * constructor
     */
    public StopWatchParameter()
    {
        super();
        setRemanenceAvailable(true);
        // Both constructors must enable remanence and set the same output time base.
        fOutputTimeBase = new TimeBase(2);
    }

    /**
     * constructor
     * @param newBlock
     */
    public StopWatchParameter(Block newBlock)
    {
        super(newBlock);
        setRemanenceAvailable(true);
        fOutputTimeBase = new TimeBase(2);
    }

    @Override
    public void init(Interpreter interpreter, boolean forceReset)
    {
        super.init(interpreter, forceReset);
        // With retained values and no forced reset, the counters are kept. An offline interpreter
        // is only sent "stop" when running, otherwise "start".
        if (getRemanenceAvailable() && getRemanenceObject().getRemanence() && !forceReset) 
        {
            if (interpreter instanceof OfflineInterpreter) 
            {
                if (interpreter.getStateMachine().getCurrentState() instanceof OfflineInterpreter.Running) 
                {
                    interpreter.getStateMachine().addInput("stop");
                } 
                else 
                {
                    interpreter.getStateMachine().addInput("start");
                }
            }
        } 
        else 
        {
            fLapTime = 0;
            fCurrentTime = 0;
            fLastCurrentTime = 0;
            fOutputTime = 0;
            fCurrentState = READY;
            // reset current timer and finish it
            getCurrentTimer().init(interpreter);
            getCurrentTimer().finish();
        }
    }

    /** 
     * Calculate the next counter value.
     * @param en Enable (Hold)
     * @param lap Sample and hold the current value.
     * @param reset Reset the counter.
     * @return output time
     */
    public long calculateAnalogValue(boolean en, boolean lap, boolean reset)
    {
        // Reset overrides enable and lap and clears every counter, including the lap edge memory.
        if (reset) 
        {
            // Reset
            resetParmeter();
            fCurrentParameterText = calculateCurrentParameterText();   
            return fOutputTime;
        }
        // en is one
        if (en && fOutputTime < MAX_OUTPUT_TIME) 
        {
            // timer is starting
            if (fCurrentState == READY) 
            {
                getCurrentTimer().start();
                fCurrentState = RUNNING;			
            }
            // from waiting to running
            if (fCurrentState == WAITING) 
            {
                getCurrentTimer().start();
                fCurrentState = RUNNING;
            }
            // nothing changes in running state 
            if (fCurrentState == RUNNING) 
            {			

            }		
        }
        // en is false or overflow
        if (!en || fOutputTime >= MAX_OUTPUT_TIME) 
        {
            // overflow
            if (fOutputTime >= MAX_OUTPUT_TIME) 
            {
                fCurrentTime = MAX_OUTPUT_TIME;
                fOutputTime = MAX_OUTPUT_TIME;
            }
            else if (fCurrentState == RUNNING)
            {
                fCurrentTime = fLastCurrentTime + fOutputTimeBase.getTimeValueByBase(getCurrentTimer().getPassedTime().getMilliseconds());
            }
            fLastCurrentTime = fCurrentTime;
            fCurrentState = WAITING;
            getCurrentTimer().reset();
        }

        // Current time is the stored sum plus the running segment converted by the output time
        // base. Example: a stored 40 plus a converted 7 gives 47.
        fCurrentTime = fLastCurrentTime + fOutputTimeBase.getTimeValueByBase(getCurrentTimer().getPassedTime().getMilliseconds());

        // check rising front of lap input and copy current time to lap time, if block is enabled
        if (en && lap && !fLastLap) 
        {   	
            fLapTime = fCurrentTime;
        }		
        if(lap) 
        {
            fOutputTime = fLapTime;
        } 
        else 
        {
            fOutputTime = fCurrentTime;
        }
        fCurrentParameterText = calculateCurrentParameterText();   	
        // update parameter window 
        fireParameterUpdateEvent();
        // Must be updated after the edge check, or no rising edge would ever be seen.
        fLastLap = lap;
        return fOutputTime;
    }

    @Override
    public String getParameterText()
    {
        StringBuffer result = new StringBuffer();
        String remText = "";			
        if (getRemanenceAvailable()) 
        {
            remText = getRemanenceObject().getParameterText();
        }
        if (remText.length() > 0) 
        {
            result.append(remText);
            result.append("\n");
        }
        result.append("TB = ");
        result.append(fOutputTimeBase.getTimeBaseAbbreviation());
        result.append(getProtectionSign());
        return result.toString();
    }

    @Override
    protected String calculateCurrentParameterText()
    {
        StringBuffer result = new StringBuffer();
        String timeStr = "";
        result.append("CurT=");
        timeStr = String.valueOf(fCurrentTime);
        // A width of 5 fits MAX_OUTPUT_TIME (65535), so the three lines stay aligned.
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

    /* Read the parameter data.
     * @param dr Input stream
     */
    @Override
    public void read(StorableInput dr) throws IOException 
    {
        super.read(dr);
        fOutputTimeBase = (TimeBase)dr.readStorable();
    }

    /**
     * Write the parameter data.
     * @param dw Output stream
     */
    @Override
    public void write(StorableOutput dw) 
    {
        super.write(dw);
        dw.writeStorable(fOutputTimeBase);
    }

    /**
     * get current timer. Create one if current timer is null;
     * @return current timer
     */
    public Timer getCurrentTimer()
    {
        if (fCurrentTimer == null) 
        {
            setCurrentTimer(new Timer(new HighResolutionSeconds()));
            // The largest long as parameter time means the run is not limited by a preset.
            fCurrentTimer.getParamTime().setMilliseconds(Long.MAX_VALUE);
        }
        return fCurrentTimer;
    }

    /**
     * Set current timer to another one (highres seconds is default)
     * @param newTimer
     */
    public void setCurrentTimer(Timer newTimer) 
    {
        fCurrentTimer = newTimer;
    }
    /**
     * Returns time base for output value.
     * @return time base for output value
     */
    public TimeBase getOutputTimeBase() 
    {
        return fOutputTimeBase;
    }
    /**
     * Set time base for output value
     * @param outputTimeBase
     */
    public void setOutputTimeBase(TimeBase outputTimeBase) 
    {
        fOutputTimeBase = outputTimeBase;
    }
    /**
     * Returns stop watch output value.
     * @return output value
     */
    public long getOutputTime() 
    {
        return fOutputTime;
    }

    /**
     * Returns stop watch current value.
     * @return current value
     */
    public long getCurrentTime() 
    {
        return fCurrentTime;
    }

    /**
     * Returns stop watch lap time value.
     * @return lap time value
     */
    public long getLapTime() 
    {
        return fLapTime;
    }

    /*
     * Reset the parameter to initial values.
     */
    public void resetParmeter()
    {
        fLapTime = 0;
        fLastLap = false;
        fCurrentTime = 0;
        fLastCurrentTime = 0;
        fOutputTime = 0;
        fCurrentState = READY;	
        getCurrentTimer().finish();
    }

    @Override
    public void fireParameterSetEvent(String message)
    {
        super.fireParameterSetEvent(message);
        // Any parameter change clears all counters.
        resetParmeter();
    }
}
