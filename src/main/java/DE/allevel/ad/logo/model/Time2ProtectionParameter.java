/*
 * Models a protection block parameter that runs on two timers, TH and TL, and shows one of them at
 * a time as the current timer. Both timers are created on first access and bound back to this
 * parameter on every access. read and write store only the two timers after the superclass data,
 * in the order TH then TL. init resets both timers to READY unless remanence is on and no reset is
 * forced; in that case an offline interpreter only gets a start or stop input. isAvailable and
 * hardwareChanged check or convert both timers against the hardware's available time units.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.simulation.OfflineInterpreter;

import java.io.IOException;
import java.util.List;

public abstract class Time2ProtectionParameter
	extends ProtectionParameter
	 {
	 
	static final long serialVersionUID = 0L;
	private int serializedDataVersion = 1;

	protected Timer fHTimer;	
	protected Timer fLTimer;
	/**
	 * Transient, so after Java deserialization fTimer is null and fState is 0 (READY);
	 * getCurrentTimer then falls back to TL.
	 */
	protected transient Timer fTimer;
	protected transient int fState;
	/**wartet*/
	protected final static int READY = 0;
	/**TH aktiv*/
	protected final static int H_TIME_ACTIVE = 1;
	/**TL aktiv*/
	protected final static int L_TIME_ACTIVE = 2;
	/**läuft*/
	protected final static int RUNNING = 3;
	
	public Time2ProtectionParameter(){
		super();
	}
	
	public Time2ProtectionParameter(Block node) {
		super(node);
		fData = 1;
		fParameter = 2;
		fAllocatedTimer = 1;
		// No current timer is chosen yet, so the first call to getCurrentTimer makes TL current.
		fState = READY;
	}
 
	public String calculateCurrentParameterText() {

		// The running value shown is the passed time of whichever timer is current, TH or TL.
		return getCurrentTimer().getPassedTime().getTimeAsString();
	}

	/**
	 * 
	 * @return der zur Zeit aktive Timer
	 */
	protected Timer getCurrentTimer(){
		// Lazy default for a new or deserialized instance: TL becomes the current timer until
		// setCurrentTimer or init picks another.
		if(fTimer == null){
			fTimer = getLTimer();
		}
		return fTimer;
	}


	public TimeUnit getCurrentTimerPassedTime() {
		return getCurrentTimer().getPassedTime();
	}
	
	/**
	 * wird nicht unterstützt
	 * @throws IllegalStateException
	 * @param newValue
	 */
	public void setCurrentTimerPassedTime (TimeUnit newValue) {
		// Always throws, so the passed time cannot be written through this parameter.
		throw new IllegalStateException("The method " + this.getClass().getName()
				+ ".setCurrentTimerPassedTime(TimeUnit) is not supported");		
	}

	/**
	 *
	 * @return der TH Timer
	 */
	public Timer getHTimer() {
		if(fHTimer == null){
			fHTimer = new Timer("TH");
		}
		// Rebinding on every access also covers a timer restored by read or deserialization, which
		// would otherwise not point back to this parameter.
		fHTimer.setBlockParameter(this);
		return fHTimer;
	}
	
	public TimeUnit getHTimerPassedTime() {

		return getHTimer().getPassedTime();
	}

	/**
	 * @return die Parameterzeit von TH
	 */
	public TimeValueProperties getHTimerParamTime () {
		TimeValueProperties props = getHTimer().getParamTimeProperties();
		// The properties are tagged with this parameter before they are returned, so edits made
		// through them refer to this block.
		props.setParameter(this);
		return props;
	}

	/**
	 * 
	 * @return gibt die noch übrige Zeit in TH zurück
	 */
	public TimeUnit getRestTimeH(){
		// A real remaining time exists only while TH is the active phase; in every other state a
		// new time object in the unit of the configured TH time is returned.
		if(fState == H_TIME_ACTIVE)
			return getHTimer().getRemainingTimeForShowing();
		else
			return TimeUnit.getNewTimeObject(getHTimer().getParamTime().getUnitKey());
	}

	/**
	 * 
	 * @return gibt die noch übrige Zeit in TL zurück
	 */
	public TimeUnit getRestTimeL(){
		// Same rule as getRestTimeH, but for the TL phase.
		if(fState == L_TIME_ACTIVE)
			return getLTimer().getRemainingTimeForShowing();
		else
			return TimeUnit.getNewTimeObject(getLTimer().getParamTime().getUnitKey());
	}

	/**
	 *
	 * @param newTime
	 */
	public void setHTimerParamTime (TimeValueProperties newTime) {
		newTime.setParameter(this);
		getHTimer().setParamTimeProperties(newTime);
	}

	/**
	 *
	 * @param newTime
	 */
	public void setLTimerParamTime (TimeValueProperties newTime) {
		newTime.setParameter(this);
		getLTimer().setParamTimeProperties(newTime);

	}

	public TimeUnit getLTimerPassedTime () {
		return getLTimer().getPassedTime();
	}


	public TimeValueProperties getLTimerParamTime () {
		TimeValueProperties props = getLTimer().getParamTimeProperties();
		props.setParameter(this);
		return props;
	}

	/**
	 *
	 * @return der TL Timer
	 */
	public Timer getLTimer() {
		if(fLTimer == null){
			fLTimer = new Timer("TL");
		}
		fLTimer.setBlockParameter(this);
		return fLTimer;
	}


	public String getParameterText(){
		// Example: with superclass text "X" the result is "X\n" + TH text + protection sign + "\n"
		// + TL text; with empty superclass text there is no leading newline.
		StringBuffer result = new StringBuffer(super.getParameterText());
		if(result.length() > 0){
			result.append("\n");
		}
		result.append(getHTimer().getParamTime().getParameterText());
		result.append(getProtectionSign());
		result.append("\n");
		result.append(getLTimer().getParamTime().getParameterText());
		return result.toString();
	}

	public boolean getValue(boolean trg){
		// The value is computed first so that the timers have advanced before the shown text is
		// rebuilt and listeners are notified.
		final boolean result = calculateValue( trg);
		fCurrentParameterText = calculateCurrentParameterText();
 		fireParameterUpdateEvent();
 		return result;
	}
	
	public boolean getValue( boolean trg1, boolean trg2) {
		final boolean result = calculateValue( trg1, trg2);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return result;
	}

	
	public void init(Interpreter intp, boolean forceReset ){
		super.init(intp, forceReset );
		// Both timers are initialised with the interpreter before the reset decision, on both
		// paths.
		getHTimer().init(intp);
		getLTimer().init(intp);

		// The reset path is taken when a reset is forced, remanence is unavailable, or remanence
		// is switched off; TL becomes current and both timers start over.
		if(forceReset || !getRemanenceAvailable() || !getRemanenceObject().getRemanence()){
			fTimer = getLTimer();
			getHTimer().reset();
			getLTimer().reset();
			fState = READY;
		} 
		else {
			// On the remanent path the timers and state are kept; an offline interpreter is sent
			// "stop" if it is running, otherwise "start".
			if (intp instanceof OfflineInterpreter) {
						if (intp.getStateMachine().getCurrentState()
								instanceof
								OfflineInterpreter.Running) {
							intp.getStateMachine().addInput("stop");
						} else {
							intp.getStateMachine().addInput("start");
						}
					}
		}
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		// Must mirror write: superclass data first, then TH, then TL.
		fHTimer = (Timer) dr.readStorable();
		fLTimer = (Timer) dr.readStorable();
	}

 
	/**
	 * 
	 * @param newTimer Der bei Ereignissen aktuelle Timer
	 */
	protected void setCurrentTimer(Timer newTimer){
		fTimer = newTimer;
	}
	
 

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fHTimer);
		dw.writeStorable(fLTimer);
	}
	
	public boolean isAvailable (Hardware hw, List errorList){
		boolean available = super.isAvailable(hw, errorList);
			// Convertibility is computed for both timers before the checks, even for a timer whose
			// time is a reference.
			TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");
			boolean hTimerCompatible = getHTimer().isTimerConvertibleTo(availableTimeUnits);
			boolean lTimerCompatible = getLTimer().isTimerConvertibleTo(availableTimeUnits);

			// Each check below adds one error and returns false at once, so later checks are
			// skipped. A reference time is exempt from the convertibility check here, but then
			// needs "Time2Protection_ref" support.
			if (!(getHTimer().getParamTimeProperties().isReference()) && !hTimerCompatible){
				errorList.add(new ErrorInfo(this, "error.convert.timerNotConvertible", hw));
				return false;
			}
			if (!(getLTimer().getParamTimeProperties().isReference()) && !lTimerCompatible){
				errorList.add(new ErrorInfo(this, "error.convert.timerNotConvertible", hw));
				return false;
			}

			if(getHTimer().getParamTimeProperties().isReference() || getLTimer().getParamTimeProperties().isReference()){
				if(!hw.supports("Time2Protection_ref")){
					errorList.add(new ErrorInfo(this,
							Language.getString(
								"error.hardware.referenceNotSupported",
								"The reference is not supported by the device %.",
								hw.getLocalizedPath() + hw.getLocalizedName()),
							hw));
					return false;
				}
			}
			// Remanent timers need hardware support for "REMTimer".
			if (getRemanenceAvailable() && !hw.supports("REMTimer") && getRemanenceObject().getRemanence()){
				errorList.add(new ErrorInfo(this, "error.convert.timerWithREM", hw));
				return false;
			}
		// Reached only if every check passed; the superclass result decides.
		return available;
	}

	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		super.hardwareChanged(hardwareChangedEvent);
		Hardware hardware = (Hardware) hardwareChangedEvent.getNewValue();
		TimeUnit[] availableTimeUnits = (TimeUnit[]) hardware.getProperty("availableTimeUnits");
		// Both timers are converted to the units of the new hardware, which is taken from the
		// event's new value.
		getHTimer().convertTimerTo(availableTimeUnits);
		getLTimer().convertTimerTo(availableTimeUnits);
	}
	
	/**
	 * 
	 * @return Die Zeitbasis des TH Parameters als Integer 
	*/
	public int getTHTimeBase(){
		return Util.getTimeBase(getHTimer().getParamTime());
	}
	
	/**
	 * 
	 * @return Die Zeitbasis des TL Parameters als Integer 
	 */
	public int getTLTimeBase(){
		return Util.getTimeBase(getLTimer().getParamTime());
	}
	
	/**
	 * 
	 * @return Die Zeitbasis des Ta Parameters (aktueller Timer) als Integer 
	 */
	public int getTaTimeBase(){
		// In READY this always reports TIME_BASE_10MS. Otherwise the unit of the current timer's
		// passed time decides: the tenmilliseconds and highResolutionSeconds units report
		// TIME_BASE_S, and all other units go through Util.getTimeBase.
		if(fState == READY)
			return TimeBase.TIME_BASE_10MS;
		else{
			TimeUnit tu = getCurrentTimerPassedTime();
			if(tu.getUnitKey().equals("dialog.timeParameter.tenmilliseconds") || tu.getUnitKey().equals("dialog.timeParameter.highResolutionSeconds"))
				return TimeBase.TIME_BASE_S;
			else return Util.getTimeBase(tu);
		}
	}

}
