/*
 * Base of simulation timers. It keeps a preset time and an elapsed time as TimeUnit objects, a
 * state that goes WAITING, RUNNING, READY, and the start time read from an Interpreter's
 * simulation clock. init must supply the interpreter before start, because the field is transient
 * and getCurrentTime depends on it. The preset can be set from raw parts, from a TimeUnit or from
 * dialog properties, and converted without loss to another set of allowed units. write and read
 * handle the preset, the elapsed time and the name key in that order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;
import java.io.Serializable;

public abstract class AbstractTimer implements Serializable, Storable {

	static final long serialVersionUID = 0;
	private int abstractTimerSerializedDataVersion = 1;
	/**
	 * Not serialized, so after reading a timer back init must be called again before start.
	 */
	protected transient Interpreter fInterpreter;
	protected int fState;
	protected long fStartTime;

	public static final int WAITING = 0;
	public static final int RUNNING = 1;
	public static final int READY = 2;

	protected TimeUnit fParamTime = TimeUnit.getNewTimeObject("dialog.timeParameter.seconds");
	protected TimeUnit fPassedTime = TimeUnit.getNewTimeObject("dialog.timeParameter.seconds");

	/**
	 * Allowed units. This stays null until it is set or first requested; the default is hours,
	 * minutes and seconds.
	 */
	private TimeUnit[] fAvailableTimeUnits;

	private String fTimerNameKey;

	public void finish() {
		fState = AbstractTimer.READY;
	}
	
	public TimeUnit[] getAvailableTimeUnitObjects() {
		if (fAvailableTimeUnits == null) {
			fAvailableTimeUnits = new TimeUnit[] { new Hours(), new Minutes(), new Seconds()};
		}
		return fAvailableTimeUnits;
	}
	public void setAvailableTimeUnits(TimeUnit[] newAvailableUnits) {
		this.fAvailableTimeUnits = newAvailableUnits;
	}

	/**
	 * Reads the field directly, so the units must already be filled by
	 * getAvailableTimeUnitObjects, setAvailableTimeUnits or convertTimerTo.
	 */
	protected boolean isTimeUnitSupported(TimeUnit unitToTest) {
		for (int i = 0; i < this.fAvailableTimeUnits.length; i++) {
			if (this.fAvailableTimeUnits[i].getUnitKey() == unitToTest.getUnitKey()) {
				return true;
			}
		}
		return false;
	}

	public IntValueProperties getHighInfo(String timeDescKey) {
		TimeUnit thisObj = TimeUnit.getNewTimeObject(timeDescKey);
		return thisObj.getHigh();
	}

	public String getName() {
		return fTimerNameKey;
	}

	public IntValueProperties getLowInfo(String timeDescKey) {
		TimeUnit thisObj = TimeUnit.getNewTimeObject(timeDescKey);
		return thisObj.getLow();
	}

	public TimeUnit getParamTime() {
		return fParamTime;
	}
	public abstract TimeUnit getPassedTime();
	
	public void read(StorableInput dr) throws IOException {
		fParamTime = (TimeUnit) dr.readStorable();
		fPassedTime = (TimeUnit) dr.readStorable();

		fTimerNameKey = dr.readString();
	}
	
	public void reset() {
		this.fState = AbstractTimer.WAITING;
	}

	public void setNameKey(String newNameKey) {
		fTimerNameKey = newNameKey;
	}

	/**
	 * Preset and elapsed time both get fresh objects of the given unit, and only the preset
	 * receives the high and low parts.
	 */
	public void setParamTime(int hHigh, int aLowes, String associatedTimeMultiplierKey) {
		this.fParamTime = TimeUnit.getNewTimeObject(associatedTimeMultiplierKey);
		this.fPassedTime = TimeUnit.getNewTimeObject(associatedTimeMultiplierKey);
		this.fParamTime.setTime(hHigh, aLowes);
	}
	public void setParamTime(TimeUnit newParamTime) {
		this.fParamTime = newParamTime;
		// The elapsed time is replaced by a fresh object with the preset's unit key.
		fPassedTime = TimeUnit.getNewTimeObject(newParamTime.getUnitKey());
	}

	public void start() {
		this.fStartTime = this.getCurrentTime();
		fState = AbstractTimer.RUNNING;
	}
	
	/**
	 * With the default units the last entry is seconds, so the preset becomes a new seconds value.
	 */
	public void setParamTimeToDefault() {
		TimeUnit[] tmp = this.getAvailableTimeUnitObjects();
		this.setParamTime(TimeUnit.getNewTimeObject(tmp[tmp.length - 1].getUnitKey()));
	}

	 	public void write(StorableOutput dw) {
		dw.writeStorable(fParamTime);
		dw.writeStorable(fPassedTime);
		// A null name is written as an empty string, so read returns an empty name rather than
		// null.
		if (fTimerNameKey == null) {
			dw.writeString("");
		} else {
			dw.writeString(fTimerNameKey);
		}
	}
	
	public boolean isTimerConvertibleTo(TimeUnit[] newUnits) {
		boolean result = false;
		for (int i = 0; !result && i < newUnits.length; i++) {
			if (this.getParamTime().isNoLossConvertibleTo(newUnits[i])) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * The allowed units are replaced even when none fits. The preset moves to the first unit, in
	 * array order, that takes it without loss, and stays as it is if none does. A conversion also
	 * replaces the elapsed time through setParamTime.
	 */
	public void convertTimerTo(TimeUnit[] availableUnits) {
		this.fAvailableTimeUnits = availableUnits;
		boolean hatVerwendet = false;
		for (int i = 0; !hatVerwendet && i < availableUnits.length; i++) {
			if (this.getParamTime().isNoLossConvertibleTo(availableUnits[i])) {
				this.setParamTime(this.getParamTime().convertTo(availableUnits[i]));
				hatVerwendet = true;
			}
		}
	}

	public TimeValueProperties getParamTimeProperties() {
		
		TimeValueProperties result = new TimeValueProperties(this.getParamTime(), this.getAvailableTimeUnitObjects());
		return result;
	}

	public void setParamTimeProperties(TimeValueProperties newTVP) {
		this.setParamTime(newTVP.getCurrentValue()); 
	}

	/**
	 * A missing interpreter surfaces as an IllegalStateException that names the timer, instead of
	 * a NullPointerException.
	 */
	protected long getCurrentTime() {
		try {
			return fInterpreter.getCurrentSimulationTimerTime();
		} catch (NullPointerException ne) {
			throw new IllegalStateException(
				"Im Timer " + this.getName() + " wurde kein Interpreter f\u00fcr getCurrentTime() gesetzt");
		}
	}

	public void init(Interpreter newInterpreter) {
		fInterpreter = newInterpreter;
	}
}
