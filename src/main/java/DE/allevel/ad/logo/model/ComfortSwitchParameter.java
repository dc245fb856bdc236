package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;
import java.util.List;

/**
 * Comfort switch built on the L timer (light-on) and H timer (off time) of the parent, plus a
 * warning phase driven by the help timer and warning timer.
 */
public class ComfortSwitchParameter extends Time2ProtectionParameter {

	/**
	 * Every class that can be serialized has a version number attached to it.
	 * This is used to check during deserialization if the sender and receiver
	 * of a serialized object use compatible objects. Different version numbers
	 * signal incompatibility. It is necessary to provide a reader for every
	 * previous version (e.g. read1, read2...)
	 */

	static final long serialVersionUID = 0L;
	private int serializedDataVersion = 1;

	private Timer fWarningTimer;
	private Timer fTimerToWarning;
	/**
	 * Not written by write(); getHelpTimer() recreates it on demand and init() registers it with
	 * the interpreter.
	 */
	private transient Timer fHelpTimer;
	private transient String fExtension;

	private static final String EXTENSION_R_WARNING = "0BA4";
	private static final String EXTENSION_DEFAULT = "default";

	/**
	 * State codes sit at 100, 200 and 300 so they stay apart from the plain states 0 to 3 used in
	 * calculateValue.
	 */
	private static final int WAITING_RUN = 100;
	private static final int WAITING_READY = 200;
	private static final int RUN_WARNING = 300;
	
	private Boolean userDefaultState = null; 

	public ComfortSwitchParameter() {
		super();
	}

	/**
	 * creates an new Comfort Switch Parameter (fParameter = 2; fData = 1;
	 * fAllocatedTimer = 1)
	 * 
	 * @param b
	 *            the Moduls, in dem sich der Parameter befindet
	 */
	public ComfortSwitchParameter(Block b) {
		super(b);
		fParameter = 2;
		fData = 1;
		fAllocatedTimer = 1;
		setParameterNameKeys();
	}

	public TimeUnit getTimeParamToWarningRest() {
		if (fState == RUN_WARNING) {
			return fTimer.getRemainingTimeForShowing();
		}
		TimeUnit ret = getTimerToWarning().getRemainingTime();
		ret.setMilliseconds(0L);
		return ret;
	}

	public TimeUnit getWarningTimeRest() {
		if (fState == RUN_WARNING && !fWarningTimer.isFinished()) {
			return fWarningTimer.getRemainingTimeForShowing();
		}
		TimeUnit ret = getWarningTimer().getRemainingTime();
		ret.setMilliseconds(0L);
		return ret;
	}

	/**
	 * Only states 1 and RUN_WARNING run the H timer; elsewhere a new TimeUnit with the parameter's
	 * unit key is returned, not the timer's value.
	 */
	public TimeUnit getRestTimeH() {
		if (fState == 1 || fState == RUN_WARNING) {
			return getHTimer().getRemainingTimeForShowing();
		} else {
			return TimeUnit.getNewTimeObject(getHTimer().getParamTime()
					.getUnitKey());
		}
	}

	/**
	 * calculates next State from parameter and returns value of Parameter
	 * 
	 * @param trg
	 *            input value for Signal
	 * @param reset
	 *            input value for Reset
	 * @return the new value of the Parameter
	 */
	public boolean calculateValue(boolean trg, boolean reset) {
		// States: 0 off, 2 trigger held with L running, 1 H running, RUN_WARNING warning phase,
		// WAITING_RUN long press seen, 3 permanently on, WAITING_READY switched off and waiting
		// for trigger release.
		boolean result = false;
		// Reset clears all three timers and forces state 0 with the output off, whatever the
		// current state.
		if (reset) {
			fTimer.reset();
			fWarningTimer.reset();
			fHelpTimer.reset();
			fState = 0;
			result = false;
		} else {
			switch (fState) {
			case 0:
				if (trg) {
					fTimer = getLTimer();
					fTimer.start();
					fState = 2;
					result = true;
				}
				break;
			case 1:
				if (trg) {//Resetimpuls
					fState = WAITING_READY;
					fTimer.reset();
				} else {
					if (fTimer.isFinished()) {
						fState = 0;
					} else {
						// The help timer was started with the off time minus the time to warning,
						// so its expiry marks the start of the warning phase.
						if (fHelpTimer.isFinished()) {
							
							fWarningTimer.start();
							result = false;
							fState = RUN_WARNING;
						} else {
							result = true;
						}				
					}
				}//End Resetimpuls ist nicht da
				break;
			case 2:
				if (trg) {
					if (fTimer.isFinished()) {
						// warten
						fState = WAITING_RUN;
						fTimer = getLTimer();
						fTimer.finish();
					}
				} else {
					fTimer = getHTimer();
					fTimer.start();
					// Example: off time 60 s and time to warning 15 s give a help timer of 45 s.
					fHelpTimer.setParamTime(getTimeToWarningFromStart());
					fHelpTimer.start();
					fState = 1;
				}
				result = true;
				break;
			case 3:
				// output stays on until the next trigger
				if (trg) {
					fState = WAITING_READY;
				}
				result = true;
				break;
			case WAITING_RUN:
				if (!trg) {
					fState = 3;
				}
				result = true;
				break;
			case WAITING_READY:
				if (!trg) {
					fState = 0;
					fTimer.reset();
				}
				// On hardware with the reset-warning extension the output drops on the reset press
				// itself; otherwise it stays on until the trigger is released.
				if(getExtension() == EXTENSION_R_WARNING){
					result = false;
				} else {
					result = true;
				}
				break;
			case RUN_WARNING:
				if (trg) {
					fState = WAITING_READY;
					result = true;
					fTimer.reset(); //reset the timer		
					getHelpTimer().reset();
					fWarningTimer.reset();
				} else {
					if (fTimer.isFinished()) {
						getHelpTimer().reset();
						fWarningTimer.reset();
						fState = 0;
					} else {
							if(fWarningTimer.isFinished()){
								result = true; // steigende Flanke an Q, weil am Anfang Q = 0.
							} else {
								result = false;
						}				
					}
				}
			}						
		}
		return result;
	}

	protected void setParameterNameKeys() {
		// first set the name keys of the internal timer (H)
		getHTimer().setNameKey("dialog.parameter.comfortSwitch.offTime");
		// then set the name keys of the lengthened timer (L)
		getLTimer().setNameKey("dialog.parameter.comfortSwitch.lightOn");
	}

	/**
	 * Returns the parameters description text to show in the moduls descrition
	 * text
	 * 
	 * @return the paratmers description text
	 */
	public String getParameterText() {
		StringBuffer buffer = new StringBuffer(super.getParameterText());
		if (getExtension() == EXTENSION_R_WARNING) {
			buffer.append("\n").append(
					getTimerToWarning().getParamTime().getParameterText());
			buffer.append("\n").append(
					getWarningTimer().getParamTime().getParameterText());
		}
		return buffer.toString();
	}
	
	/**
	 * Cached after the first lookup; if the block, diagram or hardware is missing, the default
	 * extension is used.
	 */
	private String getExtension() {
		if (fExtension == null) {
			try {
				if (getBlock().getWiringDiagram().getHardware().supports("comfortSwitchResetWarning")) {
					fExtension = EXTENSION_R_WARNING;
				}
			} catch (NullPointerException e) {
				fExtension = EXTENSION_DEFAULT;
			}
		}
		return fExtension;
	}

	/**
	 * liefert den Timer für die Zeit bis zur Vorwarnung
	 * 
	 * @return der Timer
	 */
	public Timer getTimerToWarning() {
		if (fTimerToWarning == null) {
			fTimerToWarning = new Timer();
		}
		return fTimerToWarning;
	}

	

	public TimeValueProperties getTimeToWarning() {
		return getTimerToWarning().getParamTimeProperties();
	}
	
	/**
	 * The result keeps the unit of the time to warning and is clamped at 0, so a time to warning
	 * longer than the off time starts the warning at once.
	 */
	private TimeUnit getTimeToWarningFromStart() {
		TimeUnit timeToWarning = getTimerToWarning().getParamTime();
		TimeUnit result = TimeUnit.getNewTimeObject(timeToWarning.getUnitKey());
		long offTime = getHTimer().getParamTime().getMilliseconds();
		long time = offTime-timeToWarning.getMilliseconds();
		
		if (time < 0) {
			result.setMilliseconds(0);
		} else {
			result.setMilliseconds(time);
		}
		
		return result;
	}

	public TimeValueProperties getWarningTime() {
		return getWarningTimer().getParamTimeProperties();
	}

	/**
	 * liefert den Timer für die Vorwarnzeit
	 * 
	 * @return der Timer
	 */
	public Timer getWarningTimer() {
		if (fWarningTimer == null) {
			fWarningTimer = new Timer();
		}
		return fWarningTimer;
	}

	/**
	 * Initializes all timers and remanent outputs
	 * 
	 * @param i
	 *            Interpreter where timers are registered
	 * @param b
	 *            Flag if remanent outputs should be reset
	 */
	public void init(Interpreter i, boolean b) {
		super.init(i, b);
		getHelpTimer().init(i);
		getWarningTimer().init(i);
		getTimerToWarning().init(i);
		// The warning timers keep their state only when remanence is available and switched on and
		// no reset was requested.
		if (!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || b) {
			getWarningTimer().reset();
			getHelpTimer().reset();
		}
	}
	
	


	/**
	 * Returns true if this parameter is available with the given hardware.
	 * 
	 * @param hw
	 *            The hardware under consideration.
	 * @param errorList
	 *            A list of errors.
	 */
	public boolean isAvailable(Hardware hw, List errorList) {
		boolean result = super.isAvailable(hw, errorList);
		// Each failed check adds its own error, so a caller gets every reason the parameter cannot
		// move to the hardware.
		if (!isDefaultWarningUsed() && !hw.supports("stairsSwitchWarning")) {
			errorList.add(new ErrorInfo(this,
					"error.convert.comfortSwitch.warning", hw));
			result &= false;
		}

		if (getTimerToWarning().getParamTimeProperties().isReference()
				|| getWarningTimer().getParamTimeProperties().isReference()) {
			if (!hw.supports("Time2Protection_ref")) {
				errorList.add(new ErrorInfo(
						this,
						Language
								.getString(
										"error.hardware.referenceNotSupported",
										"The reference is not supported by the device %.",
										hw.getLocalizedPath()
												+ hw.getLocalizedName()), hw));
				result &= false;
			}
		}

		return result;
	}

	/**
	 * Called by the hardware defines which hardware is set
	 * 
	 * @param hardwareChangedEvent
	 *            the event which fired the method call.
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		super.hardwareChanged(hardwareChangedEvent);

		Hardware newHardware = (Hardware) hardwareChangedEvent.getNewValue();
		// Supporting hardware keeps the warning settings and converts them to its available time
		// units; otherwise both warning timers are dropped and the getters create new ones.
		if (newHardware.supports("comfortSwitchResetWarning")) {
			fExtension = EXTENSION_R_WARNING;
			TimeUnit[] availableTimeUnits = (TimeUnit[]) newHardware
					.getProperty("availableTimeUnits");
			getTimerToWarning().convertTimerTo(availableTimeUnits);
			getWarningTimer().convertTimerTo(availableTimeUnits);
		} else {
			fExtension = EXTENSION_DEFAULT;
			fWarningTimer = null;
			fTimerToWarning = null;
		}
	}

	/**
	 * Default means neither warning value is a reference and both are zero milliseconds.
	 */
	public boolean isDefaultWarningUsed() {
		boolean warningTimeIsDefault = !getWarningTimer()
				.getParamTimeProperties().isReference()
				&& getWarningTimer().getParamTime().getMilliseconds() == 0;

		boolean timeToWarningIsDefault = !getTimerToWarning()
				.getParamTimeProperties().isReference()
				&& getTimerToWarning().getParamTime().getMilliseconds() == 0;

		return warningTimeIsDefault && timeToWarningIsDefault;
	}

	public void setTimeToWarning(TimeValueProperties timeToWarning) {
		getTimerToWarning().setParamTimeProperties(timeToWarning);
	}

	/**
	 * Sets the warning time of the warning timer
	 * 
	 * @param warningTime
	 *            the warning time
	 */
	public void setWarningTime(TimeValueProperties warningTime) {
		getWarningTimer().setParamTimeProperties(warningTime);
	}

	public Timer getHelpTimer() {
		if (fHelpTimer == null) {
			fHelpTimer = new Timer();
		}
		return fHelpTimer;
	}

	public void setHelpTimer(TimeUnit time) {
		getHelpTimer().setParamTime(time);
	}

	/**
	 * writes this object to the given stream
	 * 
	 * @param dw
	 *            StorableOutput the stream the object is written to
	 */
	public void write(StorableOutput dw) {
		// read() must take the values in this same order: parent data, timer to warning, warning
		// timer.
		super.write(dw);
		dw.writeStorable(fTimerToWarning);
		dw.writeStorable(fWarningTimer);

	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);

		fTimerToWarning = (Timer) dr.readStorable();
		fWarningTimer = (Timer) dr.readStorable();
	}

	

	public Boolean getUserDefaultState() {
		// Without an explicit user choice, the state follows isDefaultWarningUsed().
		return (userDefaultState == null) ? isDefaultWarningUsed() : userDefaultState.booleanValue();
	}

	public void setUserDefaultState(Boolean userDefaultState) {
		this.userDefaultState = userDefaultState;
	}

	public void setHTimerParamTime(TimeValueProperties newTime) {
		newTime.setParameter(this);
		getHTimer().setParamTimeProperties(newTime);
		
		// Both warning timers keep their high and low values but take the H timer's unit key, so
		// all three times share one unit.
		String unitKey = getHTimerParamTime().getCurrentValue().getUnitKey();
		
		getWarningTimer().setParamTime(getWarningTime().getCurrentValue().getHighValue(), getWarningTime().getCurrentValue().getLowValue(), unitKey);
		getTimerToWarning().setParamTime(getTimeToWarning().getCurrentValue().getHighValue(), getTimeToWarning().getCurrentValue().getLowValue(), unitKey);
	}
}
