/*
 * Single-timer counterpart of the protection parameter. One persisted Timer is created on first
 * access and bound back to this parameter on each access, and it is exposed as both the timer and
 * the current timer. init resets it to READY unless remanence is on and no reset is forced.
 * isAvailable collects every error instead of stopping at the first. Java deserialization upgrades
 * version 1 data through setParameterNameKeys.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.simulation.OfflineInterpreter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public abstract class TimeProtectionParameter
	extends ProtectionParameter
	 	implements TimeParameterInterface {
	 

	static final long serialVersionUID = 0L;
	
	/**
	 * Restored from the stream on deserialization; readObject upgrades a stored 1 to 2.
	 */
	private int timeProtectionParameterSerializedDataVersion = 2;
	
	protected Timer fTimer;
	
	/**the current state of the timer*/
	protected int fState;
	
	protected final static int READY = 0;
	protected final static int WAITING = 1;
	protected final static int RUNNING = 2;
	
	public TimeProtectionParameter(){
		super();
	}
	
	public TimeProtectionParameter(Block node) {
		super(node);
		fParameter = 2;
		fData = 1;
		fAllocatedTimer = 1;
	}

	public String calculateCurrentParameterText() {

		return getTimer().getPassedTime().getTimeAsString();
	}

	public String getParameterText(){
		StringBuffer result = new StringBuffer();
		String superText = super.getParameterText();
		// The superclass text is followed by a newline only when it is not empty.
		if(superText.length() > 0){
			result.append(superText);
			result.append("\n");
		}
		result.append(getTimer().getParamTime().getParameterText());
		result.append(getProtectionSign());
		return result.toString();
	}


	public Timer getTimer() {
		if(fTimer == null){
			// Created through setTimer, then bound below like any stored timer.
			setTimer(new Timer());
		}
		fTimer.setBlockParameter(this);
		return fTimer;
	}
	
	public Timer getCurrentTimer(){
		return getTimer();
	}

	/**
	 * @param timer The timer to set.
	 */
	public void setTimer(Timer timer) {
		fTimer = timer;
	}
	
	public TimeValueProperties getParamTime() {

		TimeValueProperties props = getTimer().getParamTimeProperties();
		// Tagged with this parameter before return so edits refer to this block.
		props.setParameter(this);
		return props;
	}

	public int getTimeBase(){
		return Util.getTimeBase(getTimer().getParamTime());
	}
	
	public void setTimeBase(int value){
		// Reads the configured time, rewrites it to the new base via Util, and stores the result
		// back.
		getTimer().setParamTime(Util.setTimeBase(getTimer().getParamTime(), value));
	}

	public void setParamTime (TimeValueProperties newTime) {
			getTimer().setParamTimeProperties(newTime);

	}

	public TimeUnit getPassedTime () {

		return getTimer().getPassedTime();
	}
	
	public TimeUnit getRestTime(){
		// A real remaining time exists only in WAITING or RUNNING; in READY a new time object in
		// the configured unit is returned.
		if(fState == WAITING || fState == RUNNING)
			return getTimer().getRemainingTimeForShowing();
		else
			return TimeUnit.getNewTimeObject(getTimer().getParamTime().getUnitKey());
	}
	
	public void setPassedTime (TimeUnit newTime) {
		// Always throws.
		throw new IllegalStateException("The method " + this.getClass().getName()
				+ ".setPassedTime is not supported");
	}
	
	/**
	 * reads the parameter from file
	 */
	public void read (StorableInput dr) throws IOException {
		super.read(dr);
		// Superclass data first, then the timer, matching write.
		fTimer = (Timer) dr.readStorable();
	}
	
	/**
	 * initializes variables after loading the parameter from file
	 */
	private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException{
		in.defaultReadObject();
		
		// A version 1 stream gets its name keys set once; the field is then raised to 2, so the
		// next serialization stores the new version.
		if(timeProtectionParameterSerializedDataVersion == 1){
			setParameterNameKeys();
			timeProtectionParameterSerializedDataVersion = 2;
		}
	}
	

	public void init(Interpreter intp, boolean forceReset ){
		super.init(intp, forceReset );
		getTimer().init(intp);
		getTimer().init(intp);
		// The remanent path keeps the timer and state, and only sends an offline interpreter
		// "stop" if it is running, otherwise "start".
		if(getRemanenceAvailable() && getRemanenceObject().getRemanence() && !forceReset){
						if (intp instanceof OfflineInterpreter) {
							if (intp.getStateMachine().getCurrentState()
									instanceof OfflineInterpreter.Running) {
								intp.getStateMachine().addInput("stop");
							} else {
								intp.getStateMachine().addInput("start");
							}
						}
		}
		else {
			// A forced reset, or no remanence, starts the timer over in READY.
			getTimer().reset();
			fState = READY;
		}
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fTimer);
	}
	
	public boolean isAvailable (Hardware hw, List errorList){
		boolean available = super.isAvailable(hw, errorList);
			// nicht konvertierbare Zeiten sind nur zulaessig, wenn es eine
			// Referenz ist und das Geraet die Referenzfunktion unterstuetzt
			TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");
			// A time that cannot be converted is allowed only if its class is exactly Reference
			// and the hardware supports "referenceFunction".
			if (!getTimer().isTimerConvertibleTo(availableTimeUnits)
				&& !(getTimer().getParamTime().getClass().equals(Reference.class)
					&& hw.supports("referenceFunction"))) {
				errorList.add(new ErrorInfo(this, "error.convert.timerNotConvertible", hw));
				// The method does not return here, so the remanence check can add a second error.
				available = false;
			}
				
			if(getRemanenceAvailable() && !hw.supports("REMTimer") && getRemanenceObject().getRemanence()){
				errorList.add(new ErrorInfo(this, "error.convert.timerWithREM", hw));
				available = false;
			}
			
		return available;
	}

	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		super.hardwareChanged(hardwareChangedEvent);
		Hardware hardware = (Hardware) hardwareChangedEvent.getNewValue();
		TimeUnit[] availableTimeUnits = (TimeUnit[]) hardware.getProperty("availableTimeUnits");
		// The timer is converted to the units of the new hardware, taken from the event's new
		// value.
		getTimer().convertTimerTo(availableTimeUnits);
	}
}
