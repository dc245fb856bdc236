/*
 * Computes a stopwatch block's analog output from its enable, lap and reset inputs. A
 * high-resolution timer measures each running phase. Its elapsed milliseconds are converted
 * through the output time base and added to the time kept from earlier phases. A rising lap edge
 * captures a lap time, which is shown as output while lap stays high. The counters are transient
 * and, with remanence on, survive a non-forced init. Only the output time base is stored, after
 * the superclass data.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

public class StopWatchParameter extends ProtectionParameter {
    
    private static final long serialVersionUID = -1208530569990595338L;

    /**
     * READY, WAITING and RUNNING are the values of fCurrentState; 0 is READY, which init and
     * resetParmeter restore.
     */
    protected static final transient int READY = 0;
    
    protected static final transient int WAITING = 1;

    protected static final transient int RUNNING = 2;

    /**
     * Once the output reaches this value, calculateAnalogValue treats the stopwatch as paused even
     * while enable is high.
     */
    protected static final transient int MAX_OUTPUT_TIME = 65535;

    protected TimeBase fOutputTimeBase = null;

    protected transient long fLapTime = 0;

    protected transient long fCurrentTime = 0;

    /**
     * Time from finished running phases, already in output-time-base units; the live timer covers
     * only the current phase.
     */
    protected transient long fLastCurrentTime = 0;
    
    protected transient int fCurrentState = 0;
    
    protected transient Timer fCurrentTimer = null;

    protected transient long fOutputTime = 0;
    
    /**
     * Lap input from the previous call, used to detect its rising edge.
     */
    protected transient boolean fLastLap = false;
    
    public StopWatchParameter() 
    {
        setRemanenceAvailable(true);
        fOutputTimeBase = new TimeBase(2);
    }

    public StopWatchParameter(Block block) 
    {
        super(block);
        setRemanenceAvailable(true);
        fOutputTimeBase = new TimeBase(2);
    }

    /**
     * Die Methode init setzt den Parameter auf den Ausgangszustand zurück. Die
     * ablaufende Zeit wird auf den Wert 0 gesetzt.
     */
    public void init(Interpreter interpreter, boolean forceReset) 
    {
        super.init(interpreter, forceReset);

        // bei Remanenz nichts löschen
        if(!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || forceReset)
        {
            fLapTime = 0;
            fCurrentTime = 0;
            fLastCurrentTime = 0;
            fOutputTime = 0;
            fCurrentState = 0;
            getCurrentTimer().init(interpreter);    
            getCurrentTimer().finish();
        }
    }

    /**
     * Es wird ein Ausgangswert abhängig von den Eingängen En, Lap
     * und Reset berechnet.
     */
    public long calculateAnalogValue(boolean en, boolean lap, boolean reset) 
    {
        
        // Reset wins over enable and lap and returns 0 at once.
        if(reset == true)
        {
            resetParmeter();
            fCurrentParameterText = calculateCurrentParameterText();
            return fOutputTime;
        }
        
        if (en == true && fOutputTime < MAX_OUTPUT_TIME) 
        {

            // READY and WAITING both start the timer and move to RUNNING; a RUNNING stopwatch is
            // left alone.
            if (fCurrentState == READY) 
            {
                //Abfang Ready
                getCurrentTimer().start();
                fCurrentState = RUNNING;
            }

            if (fCurrentState == WAITING) 
            {
                //Zeit war angehalten und läuft weiter.
                getCurrentTimer().start();
                fCurrentState = RUNNING;
            } 

            if (fCurrentState == RUNNING) 
            {
                // Keine Änderung notwendig
            }
        } 
        
        // Leaving RUNNING folds the phase's time into fLastCurrentTime before the timer is reset,
        // so pauses keep the total: running 3 units, pausing, then running 2 more gives CurT 5.
        // From READY this still sets WAITING.
        if (en == false || fOutputTime >= MAX_OUTPUT_TIME) 
        {
            if (fCurrentState == RUNNING)
            {
                fLastCurrentTime = fLastCurrentTime + fOutputTimeBase.getTimeValueByBase(getCurrentTimer().getPassedTime().getMilliseconds());
            }
            fCurrentState = WAITING;
            getCurrentTimer().reset();
        }
        
        // Errechnungen für die Registerhöchstwerte bzw. Ausgabe.
        fCurrentTime = fLastCurrentTime + fOutputTimeBase.getTimeValueByBase(getCurrentTimer().getPassedTime().getMilliseconds());
        
        //Wenn es einen En und nicht vorher schon Lap gab!!
        if(en && lap && fLastLap == false)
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
        fireParameterUpdateEvent();
        // Stored last so the next call compares against this call's lap input.
        fLastLap = lap;
        return fOutputTime;
    }

    public String getParameterText() 
    {
        StringBuffer result = new StringBuffer();
        String remText ="";
        // The remanence text gets its own line only when it is not empty.
        if(getRemanenceAvailable())
        {
            remText = getRemanenceObject().getParameterText();   
        }
        if(remText.length()>0)
		{
        	result.append(remText);
        	result.append("\n");
        }
        result.append("TB = ");
        result.append(fOutputTimeBase.getTimeBaseAbbreviation());
        result.append(getProtectionSign());
        return result.toString();
    }

    /**
     * Each value is padded to five characters; this method also fires a parameter update event
     * itself.
     */
    protected String calculateCurrentParameterText() 
    {
        StringBuffer result = new StringBuffer();
        String timeStr ="";
        result.append("CurT=");
        timeStr =String.valueOf(fCurrentTime); 
        result.append(Util.addLeadingSpaces(timeStr,5));
        result.append("\n");
        result.append("LapT=");
        timeStr =String.valueOf(fLapTime); 
        result.append(Util.addLeadingSpaces(timeStr,5));
        result.append("\n");
        result.append("OutT=");
        timeStr =String.valueOf(fOutputTime); 
        result.append(Util.addLeadingSpaces(timeStr,5));
        this.fireParameterUpdateEvent();
        return result.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see CH.ifa.draw.util.Storable#read(CH.ifa.draw.util.StorableInput)
     */
    public void read(StorableInput dr) throws IOException 
    {
        // Reads in the same order write uses: superclass data, then the time base.
        super.read(dr);
        fOutputTimeBase = (TimeBase) dr.readStorable();
    }

    /*
     * (non-Javadoc)
     * 
     * @see CH.ifa.draw.util.Storable#write(CH.ifa.draw.util.StorableOutput)
     */
    public void write(StorableOutput dw) 
    {
        super.write(dw);
        dw.writeStorable(fOutputTimeBase);
    }

    
    /**
     * The timer is created lazily with a parameter time of Long.MAX_VALUE, so it serves only as an
     * elapsed-time source.
     */
    public Timer getCurrentTimer() {
        if (fCurrentTimer == null) {
            setCurrentTimer(new Timer(new HighResolutionSeconds()));
            fCurrentTimer.getParamTime().setMilliseconds(Long.MAX_VALUE );
        }
        return fCurrentTimer;
    }
    
    public void setCurrentTimer(Timer timer)
    {
        fCurrentTimer = timer;
    }
    
    public TimeBase getOutputTimeBase() 
    {
        return fOutputTimeBase;
    }

    public void setOutputTimeBase(TimeBase outputTimeBase) 
    {
        this.fOutputTimeBase = outputTimeBase;
    }
    
    public long getOutputTime() 
    {
        return fOutputTime;
    }
    
    public long getCurrentTime() 
    {
        return fCurrentTime;
    }
    
    public long getLapTime() 
    {
        return fLapTime;
    }

    /**
     * Unlike init, this also clears fLastLap, so a lap held high is seen as a new edge after
     * reset.
     */
    public void resetParmeter() 
    {
        fLapTime = 0;
        fLastLap = false;
        fCurrentTime = 0;
        fLastCurrentTime = 0;
        fOutputTime = 0;
        fCurrentState = 0;
        getCurrentTimer().finish();
    }


   
    /** Event mit Meldung(Parameter, Wert) wird gesendet, wenn Parameter verändert wird.
     * Danach wird die Stoppuhr zurückgesetzt.
     */
    @Override
   public void fireParameterSetEvent(String aParameterValue)
    {
        // Setting any parameter value restarts the stopwatch from zero.
        super.fireParameterSetEvent(aParameterValue);
        resetParmeter();
   }
    
    
   
    
}
