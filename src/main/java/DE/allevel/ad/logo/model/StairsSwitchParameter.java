package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;
import java.util.List;

/** 
 * StairsSwitchParameter behaves like a switch-off-delay
 * and a warning output signal before the final switch off.
 *
 */
public class StairsSwitchParameter extends TimeProtectionParameter 
{
	static final long serialVersionUID = 6541934361505654473L;
	private int serializedDataVersion = 1;
	private transient Timer fHelpTimer;
	private Timer fWarningTimer;
	private Timer fTimerToWarning;
	private transient String fExtension;
	private static final String EXTENSION_DEFAULT = "default";
	private static final String EXTENSION_UDF_WARNING = "0BA4";
	private static final int RUNNING_WARNING = 100;
	private static final int RUNNING_END = 200;
	/** state of the default switch chosen by the user, null if not set */ 
	private Boolean userDefaultState = null;
	
	/**
	 * constructor
	 */
	public StairsSwitchParameter()
	{
		super();
	}

	/**
	 * constructor
	 * @param newBlock
	 */
	public StairsSwitchParameter(Block newBlock)
	{
		super(newBlock);
		fParameter = 1;
		fData = 1;
		fAllocatedTimer = 1;
		getTimer().setParamTime(0, 15, "dialog.timeParameter.minutes");
		
		setParameterNameKeys();
	}

	@Override
	public String getParameterText()
	{
		StringBuffer buffer = new StringBuffer(super.getParameterText());
		// The reference comparison holds because fExtension is only ever assigned one of the two
		// constants. The two warning times are listed only when the hardware supports the warning.
		if (getExtension() == EXTENSION_UDF_WARNING) 
		{
			buffer.append("\n").append(getTimeToWarning().getParameterText()).append("\n").append(getWarningTime().getParameterText());
		}
		return buffer.toString();
	}
	
	/**
	 * @return the extension
	 */
	private String getExtension()
	{
		// The extension is transient, so it is worked out again after reading. A block without a
		// wiring diagram or hardware throws NullPointerException here, and that falls back to the
		// default extension.
		if (fExtension == null) 
		{
			try 
			{
				// maybe no WiringDiagram or no Hardware is available
				if (getBlock().getWiringDiagram().getHardware().supports("stairsSwitchWarning")) 
				{
					fExtension = EXTENSION_UDF_WARNING;
				} 
				else 
				{
					fExtension = EXTENSION_DEFAULT;
				}
			} 
			catch (NullPointerException e) 
			{
				fExtension = EXTENSION_DEFAULT;
			}
		}		
		return fExtension;
	}
	
	@Override
	public boolean isAvailable(Hardware hw, List errorList)
	{
		boolean result = super.isAvailable(hw, errorList);
		// A reference in the off delay, the warning time or the time to warning needs
		// "StairsSwitch_ref" support. The warning timers are checked only if they already exist.
		if ((getParamTime().isReference() ||					
				(fWarningTimer!=null && getWarningTimeParam().isReference()) || 
				(fTimerToWarning!=null && getTimeParamToWarning().isReference())) && 
				!hw.supports("StairsSwitch_ref")) 
		{
			// Reference not supported
			String msg = Language.getString("error.hardware.referenceNotSupported", "The reference is not supported by the device %.", hw.getLocalizedPath()+hw.getLocalizedName());
			errorList.add(new ErrorInfo(this, msg, hw));
			result &= false;
		}
		// Non-default warning times need hardware with the warning feature. Default ones pass on
		// any hardware.
		if ((fTimerToWarning != null) && !isDefaultWarningUsed() && !hw.supports("stairsSwitchWarning")) 
		{
			errorList.add(new ErrorInfo(this, "error.convert.stairsSwitch.warning", hw));
			result &= false;
		}
		return result;
	}
	
	@Override
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		super.hardwareChanged(hardwareChangedEvent);
		Hardware newHardware = (Hardware) hardwareChangedEvent.getNewValue();
		// Refreshes the cached extension so the parameter text follows the new hardware.
		if (newHardware.supports("stairsSwitchWarning")) {
			fExtension = EXTENSION_UDF_WARNING;
		} else {
			fExtension = EXTENSION_DEFAULT;
		}
	}
	
	/**
	 * check if warning contacts are used
	 * @return <code>true</code> if default warning are used, <code>false</code> otherwise
	 */
	public boolean isDefaultWarningUsed() {
		TimeUnit paramTime = getTimer().getParamTime();
		// Both times must equal the defaults derived from the current off-delay unit. One changed
		// value makes the warning count as non-default.
		boolean warningTimeIsDefault = getWarningTime().getMilliseconds() == getDefaultWarningTime(paramTime).getMilliseconds();
		boolean timeToWarningIsDefault = getTimeToWarning().getMilliseconds() == getDefaultTimeToWarning(paramTime).getMilliseconds();
		return (warningTimeIsDefault && timeToWarningIsDefault);
	}
	
	/** 
	 * Returns the remaining warning time for displaying
	 * @return remaining warning time
	 */ 
	public TimeUnit getWarningTimeRest()
	{
		if (fState == RUNNING_WARNING) 
		{
			return getHelpTimer().getRemainingTimeForShowing();
		} 
		else
		{
			TimeUnit ret = getWarningTimer().getRemainingTime();
			// Outside the warning phase the shown warning rest is zero, kept in the warning
			// timer's unit.
			ret.setMilliseconds(0);
			return ret;
		}
	}

	/** 
	 * Returns the remaining time for warning time for displaying
	 * @return remaining warning time
	 */ 
	public TimeUnit getTimeParamToWarningRest()
	{
		if ((fState != RUNNING_END) && (fState != RUNNING_WARNING)) 
		{
			TimeUnit ret = getTimerToWarning().getRemainingTime();
			ret.setMilliseconds(0);
			return ret;
		} 
		else
		{
			return getTimer().getRemainingTimeForShowing();
		}
	}

	/** 
	 * Returns the remaining time for showing (can be different than the normal rest time).
	 * @return remaining time for showing
	 */
	@Override
	public TimeUnit getRestTime()
	{
		// Only the active states 1, 2, RUNNING_WARNING and RUNNING_END show the main timer's rest.
		// Idle shows an empty value in the off-delay unit.
		if ((fState == 1) || (fState == 2) || (fState == RUNNING_WARNING) || (fState == RUNNING_END))
		{
			return getTimer().getRemainingTimeForShowing();
		}
		else
		{
			return TimeUnit.getNewTimeObject(getTimer().getParamTime().getUnitKey());
		}
	}
	
	/**
	 * @return the help timer for displaying remaining time
	 */
	private Timer getHelpTimer()
	{
		if (fHelpTimer == null) 
		{
			fHelpTimer = new Timer();
		}
		return fHelpTimer;
	}

	/**
	 * Returns the time which should pass before the stair
	 * switch warning starts, before stair switch off happens.
	 * @return time to warning
	 */
	public TimeUnit getTimeToWarning() 
	{
		return getTimerToWarning().getParamTime();
	}
	
	public TimeValueProperties getTimeParamToWarning() 
	{
		return getTimerToWarning().getParamTimeProperties();
	}

	public void setTimeParamToWarning(TimeValueProperties newTimer) 
	{
		getTimerToWarning().setParamTimeProperties(newTimer);
	}

	public Timer getTimerToWarning() 
	{
		if (fTimerToWarning == null) 
		{
			// take the last time unit the hardware offers
			TimeUnit[] timeUnits = (TimeUnit[]) getBlock().getWiringDiagram().getHardware().getProperty("availableTimeUnits");
			// Uses the last unit the hardware lists. This needs a block with a wiring diagram and
			// hardware, and an empty array throws.
			fTimerToWarning = new Timer(timeUnits[timeUnits.length-1]);
			fTimerToWarning.setParamTime(getDefaultTimeToWarning(getTimer().getParamTime()));
		}
		// The owner is set on every access, so timers restored by read are bound to this parameter
		// as well.
		fTimerToWarning.setBlockParameter(this);
		return fTimerToWarning;
	}
	
	/**
	 * determines the default time to warning out of the
	 * given TimeUnit
	 * @param basis original TimeUnit
	 * @return default time to warning
	 */
	public TimeUnit getDefaultTimeToWarning(TimeUnit basis) {
		TimeUnit result = getDefaultWarningTime(basis);
		// The default time to warning is fifteen times the default warning time. A default warning
		// of 5 yields 75 in the same unit.
		result.setMilliseconds(result.getMilliseconds() * 15);
		return result;
	}

    /**
     * Converts the TimeToWarning value (counted back from the off time)
     * into a time counted from switch on.
     * If the time to warning is greater than the off time then zero is returned.
     * @return time to warning from switch on
     */
    private TimeUnit getTimeToWarningFromStart()
    {
    	TimeUnit result = TimeUnit.getNewTimeObject(getTimeToWarning().getUnitKey());
    	// convert off-time to the time from switch on 
    	long offTime = getTimer().getParamTime().getMilliseconds();
    	// Example: an off time of 900000 ms with a time to warning of 15000 ms puts the warning
    	// start at 885000 ms after switch on. A negative difference is clamped to zero.
    	long time = offTime - getTimeToWarning().getMilliseconds();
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

    /**
     * Sets the time to warning.
     * @param timeToWarning
     */
	public void setTimeToWarning(TimeUnit timeToWarning) 
	{
		getTimerToWarning().setParamTime(timeToWarning);
	}

	@Override
	public boolean getValue(boolean trg)
	{
		boolean result = false;
		switch (fState)
		{
			case 0 : if (trg) 					
						{
							// The help timer first measures the delay from switch on until the
							// warning begins.
							getHelpTimer().setParamTime(getTimeToWarningFromStart());
							fState = 1;
							result = true;
						}
						break;
						
			// While the trigger is held the main timer is kept reset. On release the cycle starts
			// only if the off time is non-zero and not shorter than the time to warning; otherwise
			// it returns to idle.
			case 1 : if (!trg)
								{
						        	/* is the off time zero
						        	 * or shorter than the time to warning
						        	 */
						        	if ((getTimer().getParamTime().getMilliseconds() == 0)||
						        	    ((getTimer().getParamTime().getMilliseconds() - getTimerToWarning().getParamTime().getMilliseconds()) < 0))
						        	{
							            result = false;
							            fState = 0;
							        }
								    else
								    {
								        getTimer().start();
								        getHelpTimer().start();
								        fState = 2;						        	   
								    }
								}
								else	
								{
									getTimer().reset();
								}
								// The output is on for every call made in this state.
								result = true;
								break;	
						
			case 2 : if (!trg)
							{
								TimeUnit currTimeUnit = getTimeToWarningFromStart();
								// The warning start is reloaded on every call, so changed
								// parameters take effect during a running cycle.
								getHelpTimer().setParamTime(currTimeUnit.getHighValue(), currTimeUnit.getLowValue(), currTimeUnit.getUnitKey());
								if (getHelpTimer().isFinished()) 
								{
									if (getTimer().isFinished())
									{
									    fState = 0;
										result = true;
									}
									else
									{
										// A negative value means the warning would have begun
										// before switch on. Only the part of the warning time that
										// is left is run. Example: off time 10000 ms, time to
										// warning 12000 ms and warning 5000 ms give 3000 ms of
										// warning.
										long reducedWT = getTimer().getParamTime().getMilliseconds() - getTimerToWarning().getParamTime().getMilliseconds();
										if (reducedWT < 0) 
										{
											long curWarning = reducedWT + getWarningTime().getMilliseconds();
											// part of the warning time is left
											if (curWarning > 0) 
											{
												getHelpTimer().getParamTime().setMilliseconds(Math.min(curWarning, getWarningTime().getMilliseconds()));
												getHelpTimer().start();
												fState = RUNNING_WARNING;
											}
											// no warning time left
											else
											{
												result = true;
												fState = RUNNING_END;
											}
										} 
										else
										{
											getHelpTimer().setParamTime(getWarningTime());
											getHelpTimer().start();
											fState = RUNNING_WARNING;	
										}
									}
								}
								// still in running phase
								else 					
								{
									if (getTimer().isFinished()) {
										fState = 0;
									}
									result = true;
								}
							}
							else
							{
							    // A new trigger during the running phase goes back to the hold
							    // state.
							    fState = 1;
						        result = true;
							}
							break;

			case RUNNING_WARNING : if (!trg)
									{
									   // The output stays off while the warning runs, then comes
									   // back on until the main timer ends. A trigger ends the
									   // warning at once.
									   if (getHelpTimer().isFinished())
									   {
									       result = true;
									       fState = RUNNING_END;
									   }
									}  
									else
									{ 
									   fState = 0;
									   result = true;		
								    }
									break;						

			case RUNNING_END : if (!trg)
								 {
								     if (getTimer().isFinished())
							         {
							             fState = 0;
								         getTimer().reset();
								     }
								     else
								     {
								         result = true;
							         }
								 }
								 else
								 {
								     // trigger ends the cycle immediately
								     fState = 0;
								     result = true;
								 }
								 break;  
		}
		// The current text and the update event are refreshed on every evaluation, whatever the
		// state.
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return result;
	}
								
	/**
	 * Returns the warning time.
	 * @return warning time
	 */
	public TimeUnit getWarningTime()
	{
		return getWarningTimer().getParamTime();
	}

	public TimeValueProperties getWarningTimeParam() 
	{
		return getWarningTimer().getParamTimeProperties();
	}

	public void setWarningTimeParam(TimeValueProperties newTimer) 
	{
		getWarningTimer().setParamTimeProperties(newTimer);	
	}

	public Timer getWarningTimer() 
	{
		if (fWarningTimer == null) 
		{
			fWarningTimer = new Timer();
			fWarningTimer.setParamTime(getDefaultWarningTime(getTimer().getParamTime()));
		}
		fWarningTimer.setBlockParameter(this);
		return fWarningTimer;
	}
	
	/**
	 * determines the default warning time out of the
	 * given TimeUnit
	 * @param basis original TimeUnit
	 * @return default Warning time
	 */
	public TimeUnit getDefaultWarningTime(TimeUnit basis) {
		int lowValue = 1;
		// This is an exact class match, so subclasses of these units get the low value 1.
		if (basis.getClass() == Seconds.class || basis.getClass() == HighResolutionSeconds.class) {
			lowValue = 5;				
		}
		TimeUnit result = TimeUnit.getNewTimeObject(basis.getUnitKey());
		result.setTime(0, lowValue);
		return result;
	}

	/**
	 * Sets the warning time.
	 * @param warningTime
	 */
	public void setWarningTime(TimeUnit warningTime) 
	{
		getWarningTimer().setParamTime(warningTime);	
	}
	
	@Override
	protected void setParameterNameKeys()
	{
		getTimer().setNameKey("block.OffDelay");
	}

	@Override
	public void init(Interpreter interpreter, boolean forceReset)
	{
		super.init(interpreter, forceReset);	
		getTimerToWarning().init(interpreter);
		getWarningTimer().init(interpreter);
		// The help timer keeps its state when remanence is active and no reset is forced.
		if (!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || forceReset) 
		{
			getHelpTimer().init(interpreter);
		}
	}
	
	@Override
	public void write(StorableOutput dw) {
		super.write(dw);
		// The write order must match read: time to warning first, then warning time.
		dw.writeStorable(fTimerToWarning);
		dw.writeStorable(fWarningTimer);
	}
	
	@Override
	public void read(StorableInput dr) throws IOException 
	{
		super.read(dr);
		fTimerToWarning = (Timer) dr.readStorable();
		fWarningTimer = (Timer) dr.readStorable();
	}
	
	/**
	 * retrieve state of default switch
	 * @return state of default switch
	 */
	public Boolean getUserDefaultState() {
		// With no user choice stored, the switch reflects whether the current times equal the
		// defaults.
		return (userDefaultState == null) ? isDefaultWarningUsed() : userDefaultState.booleanValue();
	}
	
	/**
	 * store state of default switch
	 * @param userDefaultState state of default switch
	 */
	public void setUserDefaultState(Boolean userDefaultState) {
		this.userDefaultState = userDefaultState;
	}
	
	/**
	 * set the delay time value
	 * @param newTime delay time
	 */
	@Override
	public void setParamTime(TimeValueProperties newTime) {
		getTimer().setParamTimeProperties(newTime);
		// convert all times to the correct unit
		String unitKey = getParamTime().getCurrentValue().getUnitKey();
		getWarningTimer().setParamTime(
				getWarningTimeParam().getCurrentValue().getHighValue(), 
				getWarningTimeParam().getCurrentValue().getLowValue(), 
				unitKey);
		getTimerToWarning().setParamTime(
				getTimeParamToWarning().getCurrentValue().getHighValue(), 
				getTimeParamToWarning().getCurrentValue().getLowValue(), 
				unitKey);
	}
}
