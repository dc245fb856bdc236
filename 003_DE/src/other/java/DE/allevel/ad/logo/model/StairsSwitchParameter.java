package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;
import java.util.List;

/**
*
* Parameter für das Blockverhalten des Treppenlichtwächters.
* Da die Klasse TimeProtectionParameter bereits die Verwendung
* von Timer erlaubt, muss  nur die Bedingung für die Warnung und die
* Ausgabe in der Methode getValue() untergebracht werden.
*
*/
public class StairsSwitchParameter extends TimeProtectionParameter
{
    static final long serialVersionUID = 6541934361505654473L;
    private int       serializedDataVersion = 1;
    private transient Timer fHelpTimer;       
    private Timer     fWarningTimer;
    private Timer     fTimerToWarning;


							

	
	/**
	 * Name der zurzeit geltenden Konfiguration
	 */
	private transient String fExtension;
	/**
	 * Name der Konfiguration, die den Warn-Ausgang berücksichtigt.
	 */
	private static final String EXTENSION_UDF_WARNING = "0BA4";
	/**
	 * Name der Standard-Konfiguration
	 */
	private static final String EXTENSION_DEFAULT     = "default";

	/**
	 * Im Zustand RUNNING_WARNING wird noch gezählt für die Dauer
	 * der Lichtwarnzeit
	 */
    private static final int RUNNING_WARNING = 100;
    /**
     * Im Zustand RUNNING_END wird gezählt, bis die 
     * Lichtzeit abgelaufen ist, wenn es keine Impulse mehr gab.
     */
    private static final int RUNNING_END     = 200;


    public StairsSwitchParameter() {
    }

    public StairsSwitchParameter(Block aBlock) {
		    super(aBlock);
            fParameter = 1;
            fData      = 1;
            fAllocatedTimer = 1;
            getTimer().setParamTime(0, 0, "dialog.timeParameter.minutes");
            setParameterNameKeys();
    }

	public String getParameterText() 
	{
		StringBuffer text = new StringBuffer(super.getParameterText());

		// Compares by reference, so fExtension must only ever hold these constants or the same
		// string literals, which Java interns to one object.
		if( getExtension() == EXTENSION_UDF_WARNING)
		{
			text.append("\n").append(getTimeToWarning().getParameterText());
			text.append("\n").append(getWarningTime().getParameterText());
		}
		return text.toString();
	}
    
	/**
	 * Bestimmen der Extension der Wiring- Datei, abhaengig von der aktuellen Hardware
	 */
	private String getExtension()
	{
        // Computed once and cached. Only hardwareChanged replaces it later.
        if( fExtension == null)
        {
        	try
        	{
				if(getBlock().getWiringDiagram().getHardware().supports("stairsSwitchWarning"))
				{
					fExtension = EXTENSION_UDF_WARNING;
				}
				else
				{
					fExtension = EXTENSION_DEFAULT;
				}		
        	}
        	catch(NullPointerException e)
        	{
			   // Ohne Wiring-Diagramm oder Hardware gilt die Standard-Konfiguration.
    		   fExtension = EXTENSION_DEFAULT;
			}
        }

        return fExtension;
    }

	/**
	 * Prueft ob der Block entsprechend der Restriktionen
	 * der mitgegebenen Hardware noch verwendbar ist. 
	 *
	 * Markiert den Fehler, wenn die Hardware Referenzen oder
	 * den Warn-Ausgang nicht unterstuetzt.
	 */
	public boolean isAvailable(Hardware aHardware, List aCollector)
	{				
		boolean ret =  super.isAvailable(aHardware, aCollector);
	    // The warning timers are only checked if they already exist. Their getters would create
	    // them, and getTimerToWarning needs the block's hardware for that.
	    if(( getParamTime().isReference() ||
	    		(fWarningTimer != null && getWarningTimeParam().isReference()) ||
				(fTimerToWarning != null && getTimeParamToWarning().isReference()))
	    		&& !aHardware.supports("StairsSwitch_ref"))
		{
			aCollector.add(new ErrorInfo(this,
			        Language.getString("error.hardware.referenceNotSupported","The reference is not supported by the device %.", 
					 		aHardware.getLocalizedPath() + aHardware.getLocalizedName()), aHardware));
			ret &= false;	
		}
		// The warning timings are only an error on hardware without the warning output when they
		// differ from the defaults.
		if(fTimerToWarning != null && !isDefaultWarningUsed() && !aHardware.supports("stairsSwitchWarning"))
		{
				aCollector.add( new ErrorInfo( this,
								"error.convert.stairsSwitch.warning",
								aHardware));
				ret &= false;
		}
		return ret;
	}

	/**
	 * @see DE.allevel.ad.logo.model.Parameter#hardwareChanged(DE.allevel.ad.logo.model.HardwareChangedEvent)
	 */
	public void hardwareChanged(HardwareChangedEvent hEvent) 
	{
		super.hardwareChanged(hEvent);
		// Expects the event's new value to be a non-null Hardware.
		Hardware hardware = (Hardware)hEvent.getNewValue();
		if(hardware.supports("stairsSwitchWarning"))
		{
			fExtension = "0BA4";
		}
		else
		{
			fExtension = "default";
		}
	}

	/**
	 * Compares against defaults derived from the current off-delay unit. Calling this creates both
	 * warning timers if they are missing.
	 */
	public boolean isDefaultWarningUsed()	
	{
		TimeUnit runtimeTimeValue       = getTimer().getParamTime();
		boolean isWarningTimeDefault    = (getWarningTime().getMilliseconds() ==
							               getDefaultWarningTime(runtimeTimeValue).getMilliseconds());
        boolean isTimeToWranmingDefault = (getTimeToWarning().getMilliseconds() ==
        	                               getDefaultTimeToWarning(runtimeTimeValue).getMilliseconds());
        
		return	isWarningTimeDefault && isTimeToWranmingDefault;
	}
	
	
	/**
	 * Liefert die Zeit, die noch bis zum Ablaufen der Warnzeit bleibt.
	 */
    public TimeUnit getWarningTimeRest() 
	{
    	// During RUNNING_WARNING the help timer counts the warning. Otherwise the configured
    	// warning timer's remaining time is shown with its milliseconds zeroed.
    	if(fState == RUNNING_WARNING)
    	{
    		return getHelpTimer().getRemainingTimeForShowing();
    	}
    	else
    	{
    	    TimeUnit ret = getWarningTimer().getRemainingTime();
    	    ret.setMilliseconds(0);
    	    return ret;
    	}
    }	
	
    /**
     * Liefert die Zeit, die noch bis zum Ablaufen des Block bleibt.
     */
    public TimeUnit getTimeParamToWarningRest() 
    {
    	if(fState == RUNNING_END || fState == RUNNING_WARNING)
    	{
    		return getTimer().getRemainingTimeForShowing();
    	}
    	else
    	{
    		TimeUnit ret = getTimerToWarning().getRemainingTime();
    		ret.setMilliseconds(0);
    		return ret;
    	}
    }	
    	
    /**
     * Liefert die Restzeit, die fuer dieses Blockelement eingetragen ist.
     */
    public TimeUnit getRestTime() 
    {
    	if( fState == WAITING || fState == RUNNING || fState == RUNNING_WARNING || fState == RUNNING_END)
    	{
            return getTimer().getRemainingTimeForShowing();
        }
    	else 
    	{
    		return TimeUnit.getNewTimeObject(getTimer().getParamTime().getUnitKey());
    		
    	}
    }

    private Timer getHelpTimer()
    {
    	if(fHelpTimer == null)
    	{
			fHelpTimer = new Timer();    		
    	}    	
    	return fHelpTimer;
    }
    
    
    public TimeUnit getTimeToWarning() 
    {
		return getTimerToWarning().getParamTime();
    }

    public TimeValueProperties getTimeParamToWarning()
    {
    	return getTimerToWarning().getParamTimeProperties();
    }
    
    public void setTimeParamToWarning(TimeValueProperties ptime)
    {
    	getTimerToWarning().setParamTimeProperties(ptime);
	}

    
    public Timer getTimerToWarning()
    {
    	// Needs a block with a wiring diagram and hardware. The timer uses the hardware's last
    	// available time unit, so an empty unit list fails here.
    	if(fTimerToWarning == null)
    	{
            TimeUnit[] unitList = (TimeUnit[])getBlock().getWiringDiagram().
            								getHardware().getProperty("availableTimeUnits");   	
			// Verwende die letzte verfuegbare Zeiteinheit der Hardware und
	        // setze die Standard-Zeit bis zur Warnung
			fTimerToWarning = new Timer(unitList[unitList.length - 1]);		
			fTimerToWarning.setParamTime(getDefaultTimeToWarning(getTimer().getParamTime()));
    	}
    	return fTimerToWarning;
    }
    

    /**
     * Fifteen times the default warning time. If the warning default comes to 5000 ms, this gives
     * 75000 ms.
     */
    public TimeUnit getDefaultTimeToWarning(TimeUnit aBasis)
    {
    	TimeUnit result = getDefaultWarningTime(aBasis);
    	result.setMilliseconds(result.getMilliseconds() * 15);
    	return result;
    }
    
    /**
     * Liefert die Zeit vom Start bis zur Warnung, also die
     * Ausschaltzeit abzueglich der Zeit bis zur Warnung.
     * 
     * Ist das Ergebnis negativ, wird 0 zurueckgeliefert.
     */    
    private TimeUnit getTimeToWarningFromStart()
    {
    	// Example: an off time of 180000 ms and a time to warning of 75000 ms give 105000 ms. With
    	// 60000 ms off time the result is clamped to 0.
    	TimeUnit result  = TimeUnit.getNewTimeObject(getTimeToWarning().getUnitKey());    	
	    long offTime   = getTimer().getParamTime().getMilliseconds();
	    long time 		   = offTime - getTimeToWarning().getMilliseconds();
	    if (time < 0)
	    {
	    	result.setMilliseconds(0);
	    }
	    else 
	    {
	    	result.setMilliseconds(time);
	    }
	    return result;
    }
    
    
    
    public void setTimeToWarning(TimeUnit aTime) 
    {
    	getTimerToWarning().setParamTime(aTime);
    }


 	public boolean getValue(boolean trigger)
 	{
	    boolean result = false;
	
	    switch (fState) 
	    {
            case READY:
                // Bei Trigger die Zeit bis zur Warnung vorbereiten
                if (trigger == true) 
                {
                	// The help timer first measures the time from the falling edge until the
                	// warning starts.
                	getHelpTimer().setParamTime( getTimeToWarningFromStart() );
                    fState = WAITING;
                    result = true;
                } 
                break;
                
            case WAITING:
                // Bei fallender Flanke werden Ausschaltzeit und Hilfstimer
                // gestartet, der Ausgang bleibt an
                if (trigger == false) 
                {               	
                    // Both timers start only on the falling edge. While the trigger stays high the
                    // output is on and nothing counts down.
                    getTimer().start();
                    getHelpTimer().start();
                    fState = RUNNING;
                }
                result = true;
                break;
                
            case RUNNING:
                // trigger == true bedeutet: Nachtriggern (->WAITING)
                // trigger == false bedeutet: nach Ablauf des Hilfstimers
                // beginnt die Warnzeit
                if (trigger == false) 
                {
                    // The help timer has run out but the off delay has not, so the warning phase
                    // begins. The output stays false.
                    if( getHelpTimer().isFinished() && ! getTimer().isFinished())
                    {
                        long reducedWT = getTimer().getParamTime().getMilliseconds() -
                                         getTimerToWarning().getParamTime().getMilliseconds();
	                        // The time to warning is longer than the off time, so the warning is
	                        // shortened. Off 60000, to warning 62000 and warning 5000 give 3000
	                        // ms. With to warning 75000 the result is negative and the warning is
	                        // skipped.
	                        if ( reducedWT < 0 )
	                        {
	                        	long curWarning= reducedWT + getWarningTime().getMilliseconds();
	                        	if(curWarning > 0)
	                        	{	 	
	                        	    getHelpTimer().getParamTime().
									setMilliseconds(Math.min(curWarning, getWarningTime().getMilliseconds()));
		                            getHelpTimer().start();
		                            fState = RUNNING_WARNING;
	                        	}
	                        	else
	                        	{

		                            result = true;
		                            fState = RUNNING_END;
		                            
	                        	}
	                        }
	                        else 
						    {
	                        	getHelpTimer().setParamTime ( getWarningTime() );
	                            getHelpTimer().start();
	                            fState = RUNNING_WARNING;
						    }
                    }
                    else 
                    {
	                    
	                    // The output stays on this call even if the off delay just ended. The next
	                    // call starts from READY.
	                    if ( getTimer().isFinished() )
	                    {
					 		fState = READY;
	                    }
	                    result = true;
	
	                }
                }
                else 
                {
                   // Zähler zurücksetzen
                   fState = WAITING;
                   result = true;
                }
                break;
                
            case RUNNING_WARNING:
            	if(trigger == false)
            	{
            		if (getHelpTimer().isFinished())
            		{
            			fState = RUNNING_END;
            			result = true;
            		}
            		// Ausgang ist aus
            	}
            	else
            	{
            		// Nochmals ganz neu triggern
            		fState = READY;
            		result = true;
            	}
            	break;
            case RUNNING_END:
            	if(trigger == false)
            	{
            		if(!getTimer().isFinished())
            		{
            			// Bis zum Ablauf warten
            			result = true;	
            		}
            		else
            		{
            			// The off delay has run out, so the output goes off.
            			fState = READY;
            			// result bleibt false;
            		}
            	}
            	else
            	{
            		// Nochmals ganz neu triggern
            		fState = READY;
            		result = true;
            	}
            	break;
	    }
	    
	    // The display text and the update event are refreshed on every call, whatever the state.
	    fCurrentParameterText = calculateCurrentParameterText();
	    fireParameterUpdateEvent();
	    return result;
 	}


    public TimeUnit getWarningTime()
    {
        return getWarningTimer().getParamTime();
    }

    public TimeValueProperties getWarningTimeParam()
    {
    	return getWarningTimer().getParamTimeProperties();
    }

    public void setWarningTimeParam(TimeValueProperties ptime)
    {
    	getWarningTimer().setParamTimeProperties(ptime);
    }

    
    public Timer getWarningTimer()
    {
    	if ( fWarningTimer == null) 
    	{
			fWarningTimer = new Timer();
			fWarningTimer.setParamTime(
		            getDefaultWarningTime( getTimer().getParamTime()));
    	}

    	return fWarningTimer;

    }

    
    
    public TimeUnit getDefaultWarningTime(TimeUnit aBasis)
    {

        // Wenn es keine Spezielle Warnzeit gibt, verwende die fuer den
        // standardwert der Zeit hinterlegte Zeiteinheit und berechne dadurch die Zeit
        int lowValue = 1;
        if ((aBasis.getClass() == Seconds.class) ||
            (aBasis.getClass() == HighResolutionSeconds.class) ) 
        {
            lowValue = 5;
        }
        TimeUnit result = TimeUnit.getNewTimeObject(aBasis.getUnitKey());
        result.setTime(0, lowValue);
        return result;
    }


    public void setWarningTime( TimeUnit aTime) 
    {
    	getWarningTimer().setParamTime(aTime);
    }
 	
 	
	/**
	* Es wird die Parameterbeschriftung in die Keys der Lokalisation
	* gespeichert.
	*/
    protected void setParameterNameKeys() 
    {
        getTimer().setNameKey("block.OffDelay");
    }
    
	/**
	 * Initialisiere den Zeitparameter unter der Berücksichtigung,
	 * dass der Ausblendverzögerung einen Remanenzparameter hat.
	 */
    public void init(Interpreter interpreter, boolean reset) 
    {
    	super.init(interpreter, reset);
    	getTimerToWarning().init(interpreter);    	    	    	
    	getWarningTimer().init(interpreter);
    	// The warning timers are always reinitialised because they only carry parameters. The help
    	// timer keeps its running state when remanence is on and no reset is forced.
    	if(!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || reset)
        {
    		getHelpTimer().init(interpreter);                
        }
    }    
	public void write(StorableOutput dw) {
		super.write(dw);
		// Order is fixed: superclass data, time to warning, then warning time. If a timer was
		// never created, the field is null, and the getters rebuild defaults after reading.
		dw.writeStorable(fTimerToWarning);
		dw.writeStorable(fWarningTimer);		
	}

	public void read(StorableInput dr) throws IOException {
        super.read(dr);
        fTimerToWarning   = (Timer)dr.readStorable();
        fWarningTimer     = (Timer)dr.readStorable();
 	}
}
