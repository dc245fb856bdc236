/*
 * Simulates a hardware input switch for a block, with an analog value range of 0 to 9999 and a
 * switch mode that decides how presses and releases set the inherited binary value. fInputState
 * records the switch state and is kept in step with the binary value by setBinaryValue, inverted
 * in mode 8. The state is saved both by Java serialization, where older data is upgraded on read,
 * and by the Storable read/write pair, which must keep the same order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.DoubleValueProperties;

import java.io.IOException;
import java.io.ObjectInputStream;

public class InputSimulationParameter extends AbstractInputSimulationParameter {
	static final long serialVersionUID = -3932360645002082173L;
	private int serializedDataVersion = 2;
	
	// limit properties
	private static final int MIN_VALUE = 0;
	private static final int MAX_VALUE = 9999;

	// input state of the switch
	private boolean fInputState;
	
public InputSimulationParameter(Block block, int switchMode, int analogousValue) {
	super(block);
	this.fSwitchMode = switchMode;
	this.fAnalogousValue = analogousValue;
	// The threshold starts at the top of the range, 9999.
	setThresholdValue(MAX_VALUE);
}

public InputSimulationParameter() {
	super();
}

/*
 * @see DE.allevel.ad.logo.model.AbstractInputSimulationParameter#getAutoMaxValue()
 */
@Override
protected double getAutoMaxValue() 
{
	return (double)MAX_VALUE;
}

/*
 * @see DE.allevel.ad.logo.model.AbstractInputSimulationParameter#getAutoMinValue()
 */
@Override
protected double getAutoMinValue() 
{
	return (double)MIN_VALUE;
}


@Override
public int[] getAvailableSwitchModes()
{
	// Mode 0 toggles on each press, 1 is true only while pressed and 8 is false only while
	// pressed; mode 2 has no branch in inputPressed or inputReleased.
	return new int[] { 0, 1, 8, 2 };	
}

@Override
public DoubleValueProperties getMaxValueProperties()
{
	return new DoubleValueProperties(
		MIN_VALUE,
		MAX_VALUE, 1, 
		getMaxValue(),"-###0",
	"error.dialog.invalidValue",
	"Invalid Value");
}

@Override
public DoubleValueProperties getMinValueProperties()
{
	return new DoubleValueProperties(MIN_VALUE, MAX_VALUE, 1, getMinValue(),"-###0",
	"error.dialog.invalidValue",
	"Invalid Value");
}

/*
 * @see DE.allevel.ad.logo.model.Simulationable#getSwitchMode()
 */
@Override
public int getSwitchMode()
{
	return fSwitchMode;
}

public void inputPressed() {
	// For modes other than 0, 1 and 8 this is the only change a press makes.
	fInputState = true;
	// mode 0: toggles the binary value
	if( fSwitchMode == 0 ) {
	  // Mode 0 example: with binary value false, a press makes both value and state true; the next
	  // press makes both false.
	  fInputState = !fBinaryValue;
	  setBinaryValue(!fBinaryValue); 
	}
	if( fSwitchMode == 1) {
	  setBinaryValue(true);
	}
	if( fSwitchMode == 8) {
	  setBinaryValue(false);
	}
}

public void inputReleased() {
	// Mode 0 keeps its toggled value on release; only the momentary modes fall back, 1 to false
	// and 8 to true.
	if( fSwitchMode == 1) {
	  fInputState = false;
	  setBinaryValue(false);
	}
	if( fSwitchMode == 8 ) {
	  fInputState = false;
	  setBinaryValue(true);
	}
}

public boolean getInputState() {
	return fInputState;
}

@Override
public void setSwitchMode(int mode)
{
	// Clearing both values and then releasing leaves a mode-8 switch at binary true with state
	// false, and a mode-1 switch at false with state false.
	fBinaryValue = false;
	fInputState = false;
	super.setSwitchMode(mode);
	
	inputReleased(); // Reset actually pressed input wich may be wrong
}

@Override
public void setBinaryValue(boolean newValue) {
	// mode 8: the input state is the inverted binary value
	if(fSwitchMode == 8)
		fInputState = !newValue;
	else
		fInputState = newValue;
		
	super.setBinaryValue(newValue);
}

private void readObject(ObjectInputStream objectInputStream)
	throws IOException, ClassNotFoundException
{
	objectInputStream.defaultReadObject();
	
// update old versions.
	if( serializedDataVersion < 2 ) {
		serializedDataVersion = 2;

		if( fSwitchMode == 0 ) {
			fInputState = fBinaryValue;
		}
	}
}


/**
 * @see Storable#read(StorableInput)
 */
@Override
public void read(StorableInput dr) throws IOException
{
	super.read(dr);
	// Read after all superclass data, matching the order used by write.
	fInputState = dr.readBoolean();
}

/**
 * @see Storable#write(StorableOutput)
 */
@Override
public void write(StorableOutput dw)
{
	super.write(dw);
	dw.writeBoolean(fInputState);
}

}
