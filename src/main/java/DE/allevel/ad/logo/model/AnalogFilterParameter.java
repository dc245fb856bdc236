/*
 * Analog filter that outputs a moving average of the last fSampleNumber inputs, using a ring
 * buffer and a running total. Only the sample count is persisted. The buffer, counter and total
 * are transient and are rebuilt by init, which must run before the first getAnalogValue call
 * because that method reads the buffer's length.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;


public class AnalogFilterParameter extends Analog {

	private static final long serialVersionUID = 3492978602204634051L;

	private int blockSerializedDataVersion = 1;

	private transient int fFilterValue;

	private transient int fCounter;

	private transient double fTotal;

	private final static transient int AX_MIN_VALUE = Short.MIN_VALUE;
	private final static transient int AX_MAX_VALUE = Short.MAX_VALUE;

	/**
	 * Defaults to 64 samples unless set otherwise or read from storage.
	 */
	private int fSampleNumber;
	{
		fSampleNumber = 64;
	}

	private transient int fParameters[];

	public AnalogFilterParameter() {
		super();
	}

	public AnalogFilterParameter(Block block) {
		super(block);
	}

	public int getFilterValue() {
		return fFilterValue;
	}

	/**
	 * A change in sample count replaces the buffer and resets the running state on the next call.
	 * The average always divides by the full sample count, so the output ramps up while the buffer
	 * fills. Example with 4 samples starting from zeros: an input of 8 gives a total of 8 and an
	 * output of 2.
	 */
	public double getAnalogValue(double ax) {
		if(fParameters.length != fSampleNumber)
		{
			fParameters = new int[fSampleNumber];
			fCounter = 0;
			fFilterValue = 0;
			fTotal = 0;
		}
		fAmplifiedX = (int) ax;

		fCounter++;

		// Subtracting the value about to be overwritten keeps fTotal equal to the sum of the
		// buffer without summing it again.
		fTotal += fAmplifiedX - fParameters[fCounter - 1];

		fParameters[fCounter - 1] = fAmplifiedX;

		fFilterValue = (int) (fTotal / fSampleNumber);

		// Wrapping the counter to 0 makes the next sample overwrite the oldest slot.
		if (fCounter == fSampleNumber) {
			fCounter = 0;
		}
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return fFilterValue;
	}

	public AnalogValueProperties getAmplifiedXProperties() {
		if (fAmplifiedXProperties == null) {
			fAmplifiedXProperties = new AnalogValueProperties(AX_MIN_VALUE, AX_MAX_VALUE, 1, fAmplifiedX, getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");
		}
		fAmplifiedXProperties.setCurrentValue(fAmplifiedX);

		fAmplifiedXProperties.setDecimalPlace(getDecimalPlace());

		return fAmplifiedXProperties;
	}

	/**
	 * Clears all running state and allocates the buffer to the current sample count.
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
		fFilterValue = 0;
		fTotal = 0;
		fCounter = 0;
		fParameters = new int[fSampleNumber];
	}

	public String calculateCurrentParameterText() {
		StringBuffer result = new StringBuffer();
		result.append(Util.addTrailingSpaces(Integer.toString(fCounter), 8));
		result.append("\n");
		result.append(Util.addTrailingSpaces(Double.toString(fFilterValue), 8));
		fireParameterUpdateEvent();
		return result.toString();
	}

	public String getParameterText() {
		StringBuffer result = new StringBuffer();
		result.append("SN = ");
		result.append(fSampleNumber);
		return result.toString();
	}

	public Integer getSampleNumber() {
		return fSampleNumber;
	}

	public void setSampleNumber(Integer sampleNumber) {
		fSampleNumber = sampleNumber;
	}

	public int getCounter() {
		return fCounter;
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeInt(fSampleNumber);
	}

	/**
	 * The sample count is read after the superclass data, mirroring write.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		setSampleNumber(dr.readInt());
	}

}
