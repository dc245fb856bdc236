/*
 * Runs a comfort switch as a state machine on top of the inherited "Licht ein" timer (LTimer) and
 * off-time timer (HTimer), with an optional warning phase. calculateValue is called each cycle
 * with the trigger and reset inputs; it swaps the shared fTimer between LTimer and HTimer and
 * keeps fState in step. A help timer, loaded with the off time minus the time to warning, decides
 * when the warning timer starts, and the output drops while the warning timer runs. init must run
 * before calculateValue so that the help and warning timers exist. Hardware checks and hardware
 * changes decide whether the warning timers are kept, converted or dropped.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;
import java.util.List;

/**
 * Der Parameter für den Komfortschalter.
 */
public class ComfortSwitchParameter extends Time2ProtectionParameter
{
	static final long serialVersionUID = 0L;
	
	private int serializedDataVersion = 1;

	/**
	 * Timer für die Warnzeit
	 */
    private Timer fWarningTimer;
    
    /**
     * Timer für die Zeit bis zur Warnung
     */
    private Timer fTimerToWarning;
    
    /** 
     * Hilfstimer, der nach dem Abschalten des Triggers die Zeit bis zum Start des Warners misst
     */
    private transient Timer fHelpTimer;

	/**
	 * Cached result of getExtension; transient, so after deserialization it is null and gets
	 * looked up again.
	 */
	private transient String fExtension;
	
	private static final String EXTENSION_R_WARNING = "0BA4"; 

	private static final String EXTENSION_DEFAULT = "default"; 

	/**
	 * Zustand: Trigger liegt nach Ablauf der Zeit "Licht ein" noch an
	 */
	private static final int WAITING_RUN = 100;
	/**
	 * Zustand: Warten auf das Abschalten des Triggers
	 */
	private static final int WAITING_READY = 200;

	/**
	 * Zustand: Warnzeit läuft
	 */
	private static final int RUN_WARNING = 300;
	
	public ComfortSwitchParameter()
	{
		super();
	}
	
    public ComfortSwitchParameter(Block block)
    {
		super(block);
		fParameter = 2;
        fData = 1;
        fAllocatedTimer = 1;
        // Called only after super(block), because the name keys are set on the HTimer and LTimer
        // of the base class.
        setParameterNameKeys();
        
    }
 
    /**
     * die Restzeit bis zur Warnung
     * @return TimeUnit
     */
    public TimeUnit getTimeParamToWarningRest()
    {
    	TimeUnit ret;
    	// While the warning runs, fTimer is the HTimer, so the time left is the remaining off time
    	// rather than a separate countdown.
    	if (fState == RUN_WARNING)
    		ret = fTimer.getRemainingTimeForShowing();
    	else      	
    	{
    		ret = getTimerToWarning().getRemainingTime();
    		ret.setMilliseconds(0); // 0 als Default-Wert
    	}
    	return ret;
    }

    /**
     * die Restzeit der Warnzeit
     * @return TimeUnit
     */
    public TimeUnit getWarningTimeRest()
    {
    	TimeUnit ret;
    	// The live countdown is shown only while the warning is actually running; once the warning
    	// timer has finished, the configured time with milliseconds set to 0 is shown instead.
    	if (fState == RUN_WARNING  && !fWarningTimer.isFinished() )
    		ret = fWarningTimer.getRemainingTimeForShowing() ;
    	else      	
    	{
    		ret = getWarningTimer().getRemainingTime();
    		ret.setMilliseconds(0); // 0 als Default-Wert
    	}
    	return ret;
    }

    public TimeUnit getRestTimeH()
    {
    	// State 1 is the running off time; RUN_WARNING also counts, because the off time keeps
    	// running during the warning.
    	if ((fState == 1) || (fState == RUN_WARNING))
    	{ 	// die Aus-Zeit läuft, auch während der Warnzeit
    	 	return getHTimer().getRemainingTimeForShowing() ;
    	}
    	else
    	{
    		// Outside the off time, a new time object in the off time's unit is returned instead
    		// of a running value.
    		return TimeUnit.getNewTimeObject(getHTimer().getParamTime().getUnitKey());	
    	}
    }

    public boolean calculateValue(boolean trg, boolean reset)
    {
        boolean result = false; 
        // Reset uses fWarningTimer and fHelpTimer directly, so init must have created them first.
        if (reset)
        {
            fTimer.reset();
            fWarningTimer.reset();
            fHelpTimer.reset();
            fState = 0;            
            return false;
        }
        switch (fState) 
        {
            case 0: // Ruhezustand
                if (trg)
                {
                    // fTimer is the timer that the later states check; here it becomes the LTimer,
                    // and the output goes on at once.
                    fTimer = getLTimer();
                    fTimer.start();
                    fState = 2;                                    
                    result = true;
                }
                break;                                

            case 1: // Aus-Zeit läuft
                // With the trigger released during the off time, a finished off time ends at idle
                // (output false); otherwise a finished help timer starts the warning and switches
                // the output off.
                if (!trg)
                {
                    if (fTimer.isFinished())
                    {
                        fState = 0;
                    }
                    else if (fHelpTimer.isFinished())
                    {
                        fWarningTimer.start();
                        result = false;
                        fState = RUN_WARNING;
                    }
                    else
                    {
                        result = true;
                    }
                }
                else 
                {
	                // Re-triggering during the off time gives false for this cycle, because result
	                // keeps its initial value, and the state then waits for the trigger to be
	                // released.
	                fState = WAITING_READY;
	                fTimer.reset();
                }
                break;  

            case 2: // Trigger liegt an, Zeit "Licht ein" läuft
                if (!trg)
                {
                    fTimer = getHTimer();
                    fTimer.start();
                    // The help time is set at the moment the off time starts. For example, an off
                    // time of 60000 ms and a time to warning of 20000 ms give 40000 ms, so the
                    // warning begins 20 s before the light would go off.
                    fHelpTimer.setParamTime(getTimeToWarningFromStart());
                    fHelpTimer.start();
                    fState = 1;
                }
                else if (fTimer.isFinished())
                {
                    // The trigger was held for the whole "Licht ein" time; the LTimer is forced to
                    // finished, and releasing the trigger later leads to continuous light (state
                    // 3).
                    fState = WAITING_RUN;
                    fTimer = getLTimer();
                    fTimer.finish();
                }
                result = true;
                break;
                
            case RUN_WARNING:
                if (!trg)
                {
                    if (fTimer.isFinished())
                    {
                        getHelpTimer().reset();
                        fWarningTimer.reset();
                        fState = 0;
                    }
                    else if (fWarningTimer.isFinished())
                    {
                        // After the warning time the output comes back on until the off time ends;
                        // while the warning timer runs, the output stays off.
                        result = true ;
                    }
                    else 
                    {
                    result = false ;
                    }
                }
                else
                {
                // A trigger during the warning cancels it: all three timers are reset and the
                // output stays on until the trigger is released.
                fState = WAITING_READY;
                result = true;
                fTimer.reset();
                
                getHelpTimer().reset();
                fWarningTimer.reset();
                }
                break;  

            case 3: // Dauerlicht, warten auf erneuten Trigger
                if (trg)
                {
                    fState = WAITING_READY;
                }
                result = true;
                break;
                
            case WAITING_RUN:
            	if (!trg)
                {        
                    // In state 3 the output stays on until a new trigger arrives, and then until
                    // that trigger is released.
                    fState = 3;
                }
                result = true;                                
            	break;                                

            case WAITING_READY: 
                if (!trg)
                {
                    fState = 0;
                    fTimer.reset();
                }
                // The comparison is by reference; it matches because fExtension is only ever
                // assigned the EXTENSION_ constants. With that extension, the output is off while
                // the machine waits for the trigger to be released.
                if ( getExtension() == EXTENSION_R_WARNING)  result = false; 
                else result = true;
                break;  // end case WAITING_READY

        }   // end switch
        
        return result; 
    }
    
    /**
     * Setzt die Namensschlüssel der Zeitparameter.
     */
    protected void setParameterNameKeys()
    {
        getHTimer().setNameKey("dialog.parameter.comfortSwitch.offTime");	// "Aus-Zeit"
        getLTimer().setNameKey("dialog.parameter.comfortSwitch.lightOn");	// "Licht ein"
    }
    
    /**
     * der beschreibungstext des Parameters
     */
    public String getParameterText()
    {
        StringBuffer buffer = new StringBuffer(super.getParameterText());

        // The two warning times appear in the text only for hardware with the reset-warning
        // extension.
        if ( getExtension() == EXTENSION_R_WARNING)
        {
            buffer.append("\n").append(getTimerToWarning().getParamTime().getParameterText());
            buffer.append("\n").append( getWarningTimer().getParamTime().getParameterText());
        }

        return buffer.toString();
    }
    
	/**
	 * @return einen String der beschreibt ob diese Instanz das Hardware Paket Extension hat
	 */
	private String getExtension()
	{
		if (fExtension == null) {
			try {
				// A NullPointerException anywhere in this chain, for example a block with no
				// wiring diagram or hardware, selects the default extension. If the hardware does
				// not support the extension, fExtension stays null and the lookup runs again on
				// the next call.
				Boolean support = getBlock().getWiringDiagram().getHardware()
				        .supports("comfortSwitchResetWarning");				
				if (support.booleanValue()) {
			        fExtension = EXTENSION_R_WARNING;
				}
			} catch (NullPointerException e) {	
				fExtension = EXTENSION_DEFAULT;
			}
	       
		}
		return fExtension;
	}

    /**
     * @return Returns fTimerToWarning.
     */
    public Timer getTimerToWarning()
    {
        if (fTimerToWarning == null)
        {
            fTimerToWarning = new Timer();
        }
        return fTimerToWarning;
    }
    
    /**
     * @return die Zeit bis zur Warnung
     */
    public TimeValueProperties getTimeToWarning()
    {
        return getTimerToWarning().getParamTimeProperties();
    }
    
    /**
     * Die Differenz zwischen der Aus-Zeit und der Zeit bis zur Warnung, mindestens 0.
     * So lange läuft der Hilfstimer, bevor der Warner startet.
     * @return Zeit bis zum Start des Warners
     */   
    private TimeUnit  getTimeToWarningFromStart() 
    {
    	TimeUnit timeToWarning= getTimerToWarning().getParamTime();
    	TimeUnit result = TimeUnit.getNewTimeObject(timeToWarning.getUnitKey());
    	
    	long offTime = getHTimer().getParamTime().getMilliseconds();    	
    	// The result is clamped at 0. For example, an off time of 30000 ms and a time to warning
    	// of 90000 ms give -60000, which becomes 0, so the warning starts as soon as the off time
    	// starts.
    	long time =offTime - timeToWarning.getMilliseconds();
    	
    	if (time <0) {
			result.setMilliseconds(0);			
		} else {
			result.setMilliseconds(time);
		}
    	
    	return result;
    }
    
    
    /**
     * Die Warnzeit
     * @return Warnzeit
     */
    public TimeValueProperties getWarningTime()
    {
        return getWarningTimer().getParamTimeProperties();
    }
    
    /**
     * @return Returns fWarningTimer.
     */
    public Timer getWarningTimer()
    {
        if (fWarningTimer == null)
        {
            fWarningTimer = new Timer();
        }
        return fWarningTimer;
    }
    
    public void init(Interpreter interpreter, boolean forceReset)
    {
    	super.init(interpreter, forceReset);
		// The getters create missing timers, including the transient help timer, which is null
		// after deserialization.
		getHelpTimer().init(interpreter);
        getWarningTimer().init(interpreter);
        getTimerToWarning().init(interpreter);
        // Warning progress is kept only when remanence is available and switched on, and no reset
        // is forced.
        if (!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || forceReset)
        {
            getWarningTimer().reset();
            getHelpTimer().reset();          
        }
    }	
	
	public boolean isAvailable(Hardware hw, List errorList)
	{
		boolean result = super.isAvailable(hw, errorList);
		// Any warning setting other than the default needs hardware support for
		// "stairsSwitchWarning".
		if(!isDefaultWarningUsed() && !hw.supports("stairsSwitchWarning"))
		{
			errorList.add(new ErrorInfo(this, "error.convert.comfortSwitch.warning", hw));
			result &= false;
		}
		//Prüfen, ob Zeitbezug unterstützt wird
		if(	(getTimerToWarning().getParamTimeProperties().isReference()
		||  (getWarningTimer().getParamTimeProperties().isReference()))
		&&  !hw.supports("Time2Protection_ref"))
		{
			errorList.add(new ErrorInfo(this
			, Language.getString("error.hardware.referenceNotSupported", "The reference is not supported by the device %.", hw.getLocalizedPath() + hw.getLocalizedName())
			, hw));
			result = false && result;
		}
		return result;
	}


	/**
	 * Passt die Warner-Timer an die neue Hardware an.
	 * @param hardwareChangedEvent
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
	{
		super.hardwareChanged(hardwareChangedEvent);
		Hardware newHardware = (Hardware)hardwareChangedEvent.getNewValue();
		// Hardware with the extension keeps both warning timers, converted to its time units.
		if (newHardware.supports("comfortSwitchResetWarning"))
		{
			fExtension = EXTENSION_R_WARNING;
			TimeUnit[] availableTimeUnits = (TimeUnit[])((TimeUnit[])newHardware.getProperty("availableTimeUnits"));//$NON-NLS-1$
			getTimerToWarning().convertTimerTo(availableTimeUnits);
			getWarningTimer().convertTimerTo(availableTimeUnits);
		}
		else
		{
			fExtension = EXTENSION_DEFAULT;
			// Without the extension, the warning settings are discarded; the getters later create
			// new default timers, so isDefaultWarningUsed then returns true.
			fWarningTimer = null; 
			fTimerToWarning = null; 
		}
	}
	
	/**
	 * @return true, wenn weder Warnzeit noch Zeit bis zur Warnung gesetzt oder referenziert ist
	 */
	public boolean isDefaultWarningUsed(){
		// A time counts as default only when it has no reference and its value is 0 ms; both times
		// must be default.
		boolean warningTimeIsDefault = !getWarningTimer().getParamTimeProperties().isReference()
										&& getWarningTimer().getParamTime().getMilliseconds() == 0;
		
		boolean timeToWarningIsDefault = 	!getTimerToWarning().getParamTimeProperties().isReference() 
										&& getTimerToWarning().getParamTime().getMilliseconds() == 0;

		return warningTimeIsDefault && timeToWarningIsDefault;
	}
	
	/**
	 * Setzt die Zeit bis zur Warnung.
	 * @param timeToWarning
	 */
	public void setTimeToWarning(TimeValueProperties timeToWarning) {
		 getTimerToWarning().setParamTimeProperties(timeToWarning);
	}

	/**
	 * Setzt die Warnzeit.
	 * @param warningTime
	 */
	public void setWarningTime(TimeValueProperties warningTime) {
		getWarningTimer().setParamTimeProperties(warningTime);
	}
	
    /**
     * @return der Hilfstimer, der die Zeit bis zum Start des Warners misst
     */
	public Timer getHelpTimer()
	{
		if (fHelpTimer == null)
		{
			fHelpTimer = new Timer();
		}
		
		return fHelpTimer;
	}

	/**
	 * Setzt die Zeit des Hilfstimers.
	 * 
	 * @param time
	 */
	public void setHelpTimer(TimeUnit time) {
		 getHelpTimer().setParamTime(time);
	}
	
    public void write(StorableOutput dw) //implements Storable
    {
        super.write(dw);
        // Only the two warning timers are stored after the base data; the help timer is transient,
        // and read must take the timers in this same order.
        dw.writeStorable(fTimerToWarning);
        dw.writeStorable(fWarningTimer);
    }
    
    /**
     * Liest den Inhalt des Objekts aus dem Eingabestrom
     */
    public void read(StorableInput dr) throws IOException
    {
        super.read(dr);
        fTimerToWarning = (Timer) dr.readStorable();        	
        fWarningTimer = (Timer) dr.readStorable();        	
    }

    private Boolean userDefaultState = null;

	public Boolean getUserDefaultState() {
		// An explicit user choice overrides the value derived from isDefaultWarningUsed; setting
		// null goes back to the derived value.
		boolean retValue = userDefaultState == null ? this.isDefaultWarningUsed() : userDefaultState.booleanValue();
		return retValue;
	}

	public void setUserDefaultState(Boolean userDefaultState) {
		this.userDefaultState = userDefaultState;
	}
	
	
}
