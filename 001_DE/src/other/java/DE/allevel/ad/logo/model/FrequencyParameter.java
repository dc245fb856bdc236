/*
 * Keeps the on and off thresholds, their allowed range fMin to fMax (0 to 9999 by default), a
 * state flag and an interval Timer. Thresholds are handed out wrapped in IntValueProperties for
 * editing and taken back through setters that unwrap the current value. The time-related accessors
 * all go through the Timer. read and write keep one fixed field order, and a hardware change
 * converts the Timer to the time units the new hardware offers.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;

public class FrequencyParameter extends ProtectionParameter {
	static final long serialVersionUID = 0L;
	private int frequencyParameterSerializedDataVersion = 1;
	protected Timer fTimeInterval = new Timer();
	protected int fOnThreshold;
	protected int fOffThreshold;
	protected boolean fState;
	protected int fMin = 0;
	protected int fMax = 9999;

public FrequencyParameter() {
	super();
}
public FrequencyParameter(Block block) {
	super(block);
}
public IntValueProperties getOffThreshold() {
	// A new IntValueProperties is built on every call, with range fMin to fMax and step 1, so
	// edits to it reach fOffThreshold only when it is passed back to setOffThreshold.
	return new IntValueProperties(fMin, fMax, 1, fOffThreshold, "error.dialog.invalidValue", "Invalid Value");
}
public IntValueProperties getOnThreshold() {
	return new IntValueProperties(fMin, fMax, 1, fOnThreshold, "error.dialog.invalidValue", "Invalid Value");
}
public void setOnThreshold(IntValueProperties onTreshold) {
	setOnThreshold(onTreshold.getCurrentValue());
}
public Timer getTimeInterval() {
	return fTimeInterval;
}
public TimeValueProperties getIntervalTimerParamTime() {
	return getTimeInterval().getParamTimeProperties();
}
/**
 * @param newTime new parameter time of the interval timer
 */
public void setIntervalTimerParamTime(TimeValueProperties newTime) {
	// Binds the given properties to this parameter before the Timer takes them over.
	newTime.setParameter(this);
	getTimeInterval().setParamTimeProperties(newTime);
}
/**
 * Accessor for paramTime.
 */
public TimeUnit getParamInterval() {
	return getTimeInterval().getParamTime();
}
/**
 * Accessor for paramTime.
 */
public void setParamInterval(TimeUnit v) {
	getTimeInterval().setParamTime(v);
}
/**
 * Accessor for passedTime.
 */
public TimeUnit getPassedInterval() {
	return getTimeInterval().getPassedTime();
}
/**
 * @param dr draw storable for reading
 * @exception java.io.IOException if reading fails
 */
@Override
public void read(StorableInput dr) throws IOException {
	super.read(dr);
	// Fields follow the superclass data in the same order write uses: timer, on, off, min, max,
	// state; any change must be made in both methods.
	fTimeInterval = (Timer) dr.readStorable();
	fOnThreshold = dr.readInt();
	fOffThreshold = dr.readInt();
	fMin = dr.readInt();
	fMax = dr.readInt();
	fState = dr.readBoolean();
}
public void setOffThreshold(int offThreshold) {
	// Stores the value as given, with no check against fMin and fMax.
	this.fOffThreshold = offThreshold;
}
public void setOffThreshold(IntValueProperties offThreshold) {
	setOffThreshold(offThreshold.getCurrentValue());
}
public void setOnThreshold(int onThreshold) {
	this.fOnThreshold = onThreshold;
}
/**
 * @param dw draw storable for writing
 */
@Override
public void write(StorableOutput dw) {
	super.write(dw);
	dw.writeStorable(fTimeInterval);
	dw.writeInt(fOnThreshold);
	dw.writeInt(fOffThreshold);
	dw.writeInt(fMin);
	dw.writeInt(fMax);
	dw.writeBoolean(fState);
}
/**
 * @param newTimeInterval Timer
 */
public void setTimeInterval(Timer newTimeInterval) {
	this.fTimeInterval = newTimeInterval;
}
@Override
public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
	super.hardwareChanged(hardwareChangedEvent);
	Hardware hw = (Hardware) hardwareChangedEvent.getNewValue();
	// The new hardware reports its usable time units, and the Timer is converted to fit them.
	TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");
	getTimeInterval().convertTimerTo(availableTimeUnits);

}

} // FrequencyParameter
