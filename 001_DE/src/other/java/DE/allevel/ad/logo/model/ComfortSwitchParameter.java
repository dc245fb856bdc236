package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;
import java.util.List;

/**
 * A state machine over fState: 0 ready, 2 L time running while the trigger is on, 1 H time
 * running, 3 waiting after the L time ended, plus WAITING_RUN, WAITING_READY and RUN_WARNING.
 */
public class ComfortSwitchParameter extends Time2ProtectionParameter {

	static final long serialVersionUID = 0;
	
	/**
	 * The stored version of the serialized data of the ComfortSwitch.
	 */
	// this field is used for saved documents.
	@SuppressWarnings("unused")
	private int serializedDataVersion = 1;

	//Ver0BA4
	/** time to give a warning (prewarning time) 
	 * The warning time starts when the time to warning has elapsed while the H time is running.
	 */
	private Timer fWarningTimer;

	/** time to activate warning */
	private Timer fTimerToWarning;

	/**
	 * temporarily timer to track the time to activate the warning flash
	 * to show the time counter correctly when the state is WAITING (WARNING) 
	 *
	 */
	private transient Timer fHelpTimer;//temporarily timer to track the time to activate the warning flash

	
	
	/**
	 * Contains the extension, or null if the system has not yet been defined.
	 */
	private transient String fExtension;
	
	/**
	 * can be used to distinguish the extension that supports the additional warning function. 
	 */
	private final static String EXTENSION_R_WARNING = "0BA4";
	
	/** 
	 * can be used to distinguish the extension where the warning function is not supported. 
	 */
	private final static String EXTENSION_DEFAULT = "default";

	/**
	 * The L time has elapsed while the trigger is still on;
	 * waits until the trigger is switched off. 
	 */
	private final static int WAITING_RUN = 100;

	/**
	 * The timer waits until the trigger is switched off and goes in the ready status. 
	 */
	private final static int WAITING_READY = 200;

	/**
	 * The warning phase is running.
	 */
	private final static int RUN_WARNING = 300;

	public ComfortSwitchParameter() {
		super();
	}

	public ComfortSwitchParameter(Block parameterBlock) {
		super(parameterBlock);
		fParameter = 2;
		fData = 1;
		fAllocatedTimer = 1;
		setParameterNameKeys();
	}

	/**
	 * Returns the running time to the first warning as a TimeUnit object
	 */
	public TimeUnit getTimeParamToWarningRest() {
		TimeUnit ret;
		// In RUN_WARNING, fTimer is the H timer started on the falling edge.
		if (fState == RUN_WARNING) {
			ret = fTimer.getRemainingTimeForShowing();//counter still running
 		} else {
			//start the waiting state for the warning prompt or is in ready state
			ret = getTimerToWarning().getRemainingTime(); //new, total time to warning flash if not already started
			// Outside RUN_WARNING the full configured time is shown, with milliseconds cleared.
			ret.setMilliseconds(0);
		}
		return ret;
	}

	public TimeUnit getWarningTimeRest() {
		TimeUnit ret;
		if (fState == RUN_WARNING && fWarningTimer.isFinished() == false) {
			//counter still running
			ret = fWarningTimer.getRemainingTimeForShowing();
		} else {
			//start the waiting state for the warning prompt or is in ready state
			ret = getWarningTimer().getRemainingTime(); //new, total time for warning phase if not already started
			ret.setMilliseconds(0);
		}
		return ret;
	}

	/**
	 * Overwritten to access the H time with warning lights
	 */
	public TimeUnit getRestTimeH() {
		// The H timer runs only in state 1 and in RUN_WARNING.
		if (fState == 1 || fState == RUN_WARNING) {
			return getHTimer().getRemainingTimeForShowing();
		} else {
			// not running - return a cleared interval timer
			return TimeUnit.getNewTimeObject(getHTimer().getParamTime().getUnitKey());
		}
	}

	
	/**
	 * Calculates the new value of this Timer according to the rules: 
	 * @param trg the current trigger state.
	 * @param reset true resets all timers and returns to the ready state.
	 */
	public boolean calculateValue(boolean trg, boolean reset) {
		// Reset wins over the trigger: all timers are cleared, the state returns to ready and the
		// output goes off.
		if (reset) {
			fTimer.reset();
			fWarningTimer.reset();
			fHelpTimer.reset();
			fState = 0;
			return false;
		}

		boolean result =false;
		switch(fState) {
		case 0: 
			//ready state
			if (trg) {
				// fTimer is switched to the L timer; the other states use whichever timer fTimer
				// currently holds.
				fTimer = getLTimer();
				fTimer.start();
				fState = 2;
				result = true;
			}
			break;
		case 1: 
			//waiting (warning) state: 
			if (trg == false) {
				//when the H time has elapsed, return to the ready state. 
				if (fTimer.isFinished() == true) {
					fState = 0;
				} else {
					//calculate the warning flash when the time is not elapsed
					if (fHelpTimer.isFinished() == true) {
						//the time has elapsed, changed to warning display for predefined time (WARNING TIME)
						fWarningTimer.start();
						result = false;
						fState = RUN_WARNING;
					} else {
						result = true;
					}
				}
			}
			else{
				//a new trigger in this state terminates the counting,
				// the state is set to WAITING_READY and the timer is reset.
				fState = WAITING_READY;
				fTimer.reset();
			}
			break;
		case 2:
			// RUN
			// the falling edge starts the H timer
			if (trg == false) {//falling edge
				// fTimer now holds the H timer, and the help timer is loaded from the current H
				// time before it starts.
				fTimer = getHTimer();
				fTimer.start();//H time run 
				//initialize the timer that tracks how long to wait before activating warning time,
				//clock distance will be set to H time minus TimeToWarning
				fHelpTimer.setParamTime(getTimeToWarningFromStart());
				fHelpTimer.start();
				fState = 1;
			} else {// trigger still on
				// Trigger held beyond the L time: the L counter is forced to zero, and the block
				// waits for release.
				if (fTimer.isFinished() == true) {
					// L time is complete
					fState = WAITING_RUN;
					fTimer = getLTimer();
					fTimer.finish();//just set the counter time on 0
				} else {
					//nothing, the L time keeps running
				}
			}
			// The output stays on for the whole RUN state, whether or not the trigger is released.
			result = true;
			break;
		case 3:
			//waiting state after the L time has run out and the trigger is off 
			//This is not the same as the waiting (warning) state with waiting time 
			if (trg == true) {
				fState = WAITING_READY;
			}
			result = true;
			break;
		case WAITING_RUN:
			//when the trigger is switched off, switch to simple waiting state  
			if (trg == false) {
				fState = 3;
			}
			result = true;
			break;
		case WAITING_READY: 
			// waiting for the trigger to be switched off 
			if (trg == false) {//on falling edge
				fState = 0;//back to ready state 
				fTimer.reset();
			}
			// fExtension only ever holds one of the two constants or null, so reference comparison
			// matches the constants. With the warning extension, the output is off while waiting
			// for release.
			if (getExtension() == EXTENSION_R_WARNING) {
				result = false;
			} else {
				result = true;
			}
			break;
		case RUN_WARNING:
			//warning flash runs
			if(trg == false) {
				// The H time ended: back to ready with the output off. Otherwise the output is off
				// during the warning time and on again until the H time ends.
				if (fTimer.isFinished() == true) {
					//counting is finished, return to ready state
					getHelpTimer().reset();
					fWarningTimer.reset();
					fState = 0;
				} else {
					if (fWarningTimer.isFinished() == true) {
						//warning prompt is completely worked off, the output is on again 
						//until the end of the H time
						result = true;
					} else {
						//still in the warning display
						result = false;
					}
				}
			} else {
				//a new trigger in this state terminates the counting, 
				//the state is changed to WAITING_READY and the timers are reset.
				fState = WAITING_READY;
				result = true;
				fTimer.reset();
				getHelpTimer().reset();
				fWarningTimer.reset();
			}
			break;
		}
		return result;
	}

	protected void setParameterNameKeys() {
		getHTimer().setNameKey("dialog.parameter.comfortSwitch.offTime");
		getLTimer().setNameKey("dialog.parameter.comfortSwitch.lightOn");
	}

	/**
	 * Adds the time to warning and the warning time if the extension supports them.
	 */
	public String getParameterText() {
		StringBuffer buffer = new StringBuffer(super.getParameterText());
		if (getExtension() == EXTENSION_R_WARNING) {
			buffer.append("\n").append(getTimerToWarning().getParamTime().getParameterText())
				  .append("\n").append(getWarningTimer().getParamTime().getParameterText());
		}
		return buffer.toString();
	}

	/**
	 * Returns the extension, which usually has "0BA4" or "default" as a return value.
	 */
	private String getExtension(){
		// Derived lazily because fExtension is transient. If the hardware lacks the feature, the
		// field stays null and is checked again on the next call.
		if (fExtension == null) {
			//e.g. clone-block doesn't has its parent now.
			try {
				//use the connected Hardware to judge.
				if (getBlock().getWiringDiagram().getHardware().supports("comfortSwitchResetWarning")) {
					fExtension = EXTENSION_R_WARNING;
				} 
			} catch (NullPointerException npe) {
				// A block without a diagram or hardware yet falls back to the default extension.
				fExtension = EXTENSION_DEFAULT;	
			}
		}

		return fExtension;
	}

	/**
	 * @return Returns the timerToWarning.
	 */
	public Timer getTimerToWarning() {
		if (fTimerToWarning == null) {
			fTimerToWarning = new Timer();
		}
		return fTimerToWarning;
	}

	/**
	 * @return Returns the <code>timerToWarning as TimePropertiesObject</code>.
	 */
	public TimeValueProperties getTimeToWarning() {
		return getTimerToWarning().getParamTimeProperties();
	}

	/**
	 * @return Returns the time to next starting of warning. 
	 */
	private TimeUnit getTimeToWarningFromStart() {
		//Time from start of time until next warning in TimeUnit
		TimeUnit timeToWarning = getTimerToWarning().getParamTime();
		//to save the result (time from start until next warning)
		TimeUnit result = TimeUnit.getNewTimeObject(timeToWarning.getUnitKey());
		//waiting time, original OffTime
		long offTime = getHTimer().getParamTime().getMilliseconds();
		// Example: an H time of 60 s and a time to warning of 15 s give 45 s. A time to warning
		// longer than the H time gives 0, so the warning starts at once.
		long time = offTime - timeToWarning.getMilliseconds();
		if (time < 0) {
			result.setMilliseconds(0);
		} else {
			result.setMilliseconds(time);
		}
		return result;
	}	
	
	/**
	 * @return Returns the <code>warningTime</code> as TimePropertiesObject.
	 */
	public TimeValueProperties getWarningTime() {
		return getWarningTimer().getParamTimeProperties();
	}

	public Timer getWarningTimer() {
		if (fWarningTimer == null) {
			fWarningTimer = new Timer();
		}
		return fWarningTimer;
	}

	/**
	 * Initializes the block before the interpretation.
	 * @param forceReset If true the timers are set to zero, otherwise the saved value is used.
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
		//set the timer to work according to instructions
		getHelpTimer().init(interpreter);
		getWarningTimer().init(interpreter);

		// With remanence on and no forced reset, the warning timers keep their saved values.
		if (getRemanenceAvailable() && getRemanenceObject().getRemanence() && forceReset == false) {
			//nothing to do
		} else {
			//reset the timer and thus correct the last time
			getWarningTimer().reset(); 
			getHelpTimer().reset();
		}
	} //init

	/**
	 * Check availability of the BlockParameter for the current <code>Hardware</code>.
	 * If the BlockParameter is not available an appropriated message 
	 * is added to the list which can be shown at the GUI in the messages pane.
	 * @return True, if the current <code>Hardware</code> supports this BlockParameter.
	 */
	public boolean isAvailable(Hardware hw, List errorList) {
		boolean result = super.isAvailable(hw, errorList);
		// Non-default warning values need "stairsSwitchWarning"; result &= false is the same as
		// result = false.
		if (isDefaultWarningUsed() == false 
				&& hw.supports("stairsSwitchWarning") == false) {
			errorList.add(new ErrorInfo(this, "error.convert.comfortSwitch.warning", hw));
			result &= false;
		}
		// A reference in either warning time needs "Time2Protection_ref".
		if ((getTimerToWarning().getParamTimeProperties().isReference()
				|| getWarningTimer().getParamTimeProperties().isReference())
				&& ! hw.supports("Time2Protection_ref")) {
			errorList.add(new ErrorInfo(this, Language.getString(
					"error.hardware.referenceNotSupported", 
					"The reference is not supported by the device %.", 
					hw.getLocalizedPath() + hw.getLocalizedName() ),
					hw));
			result &= false;
		}
		return result;
	}//isAvailable

	/**
	 * updates the warning timers when the hardware changes
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		super.hardwareChanged(hardwareChangedEvent);
		Hardware newHardware = (Hardware) hardwareChangedEvent.getNewValue();

		// Warning timers are converted to the new hardware's time units. Otherwise they are
		// dropped, and the getters create new ones on the next access, so the configured warning
		// values are lost.
		if (newHardware.supports("comfortSwitchResetWarning")) {
			fExtension = EXTENSION_R_WARNING;
			TimeUnit[] availableTimeUnits = (TimeUnit[])(TimeUnit[])newHardware.getProperty("availableTimeUnits");
			getTimerToWarning().convertTimerTo(availableTimeUnits);
			getWarningTimer().convertTimerTo(availableTimeUnits);
		} else {
			fExtension = EXTENSION_DEFAULT;
			fWarningTimer = null;
			fTimerToWarning = null;
		}
	}

	/**
	 * Returns true if the warning time and the time to warning
	 * are both zero and no references.
	 */
	public boolean isDefaultWarningUsed(){		
		boolean warningTimeIsDefault = ! getWarningTimer().getParamTimeProperties().isReference()
			&& getWarningTimer().getParamTime().getMilliseconds() == 0;
		boolean timeToWarningIsDefault = ! getTimerToWarning().getParamTimeProperties().isReference()
			&& getTimerToWarning().getParamTime().getMilliseconds() == 0;
		return warningTimeIsDefault && timeToWarningIsDefault;
	}// DefaultWarningUsed()

	/**
	 * @param timeToWarning The <code>timeToWarning</code> to set.
	 */
	public void setTimeToWarning(TimeValueProperties timeToWarning) {
		getTimerToWarning().setParamTimeProperties(timeToWarning);
	}

	/**
	 * @param warningTime The <code>warningTime</code> to set.
	 */
	public void setWarningTime(TimeValueProperties warningTime) {
		getWarningTimer().setParamTimeProperties(warningTime);
	}

	/**
	 * @return Returns the helptimer.
	 */
	public Timer getHelpTimer() {
		if (fHelpTimer == null) {
			fHelpTimer = new Timer();
		}
		return fHelpTimer;
	}

	/**
	 * @param time the parameter time of the helptimer
	 */
	public void setHelpTimer(TimeUnit time) {
		getHelpTimer().setParamTime(time);
	}

	/**
	 * write all information needed to restore to a StorableOutput.
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		// Order is base fields, then time to warning, then warning time; read() must follow the
		// same order. The help timer is not stored.
		dw.writeStorable(fTimerToWarning);
		dw.writeStorable(fWarningTimer);
	}

	/**
	 * read all information needed to recreate from a StorableInput.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fTimerToWarning = (Timer)dr.readStorable();
		fWarningTimer = (Timer)dr.readStorable();
	}
}
