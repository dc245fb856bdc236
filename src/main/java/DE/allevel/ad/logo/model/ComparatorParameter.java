package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

/**
 * Counts rising edges on two inputs per gate interval and switches on the difference between the
 * last two completed counts, with separate on and off thresholds.
 */
public class ComparatorParameter extends FrequencyParameter {
	/**
	 * Every class that can be serialized has a version number attached to it.
	 * This is used to check during deserialization if the sender and receiver
	 * of a serialized object use compatible objects. Different version numbers
	 * signal incompatibility. It is necessary to provide a reader for every
	 * previous version (e.g. read1, read2...)
	 */

	static final long serialVersionUID = 0L;
	private int comparatorSerializedDataVersion = 1;

	protected int fCounterValue1;
	protected int fCounterValue2;

	protected int fCounterValueOld1;
	protected int fCounterValueOld2;

	protected boolean fFreOld1;
	protected boolean fFreOld2;

	public ComparatorParameter() {
		super();
	}

	/**
	 * creates an new Comparator Parameter (fParameter = 3; fData = 3;
	 * fAllocatedTimer = 1)
	 * 
	 * @param b
	 *            the Block, in dem sich der Parameter befindet
	 */
	public ComparatorParameter(Block b) {
		super(b);
		fParameter = 3;
		fData = 3;
		fAllocatedTimer = 1;
		fState = false;
		fCounterValueOld1 = 0;
		fCounterValueOld2 = 0;
		fCounterValue1 = 0;
		fCounterValue2 = 0;
	}

	/**
	 * calculates next State from parameter and returns value of Parameter
	 * @param fre1 input value for AI 1
	 * @param fre2 input value for AI 2
	 * @return the new value of the Parameter
	 */
	protected boolean calculateValue(boolean fre1, boolean fre2) {
		//rising edge
		if (!fFreOld1 && fre1 && fCounterValue1 < fMax) {
			fCounterValue1++;
		}
		if (!fFreOld2 && fre2 && fCounterValue2 < fMax) {
			fCounterValue2++;
		}
		//end of interval
		if (fTimeInterval.isFinished()) {
			fCounterValueOld1 = fCounterValue1;
			fCounterValue1 = 0;
			fCounterValueOld2 = fCounterValue2;
			fCounterValue2 = 0;
			fTimeInterval.start();
		}
		//changing activate output?
		if (Math.abs(fCounterValueOld1 - fCounterValueOld2) > fOnThreshold) {
			fState = true;
		}
		if (Math.abs(fCounterValueOld1 - fCounterValueOld2) <= fOffThreshold) {
			fState = false;
		}

		// Kept for edge detection on the next call.
		fFreOld1 = fre1;
		fFreOld2 = fre2;
		return fState;
	}

	/**
	 * calculates current text of input data for activated parameter
	 * @return current text of input data for activated parameter
	 */
	public String calculateCurrentParameterText() {
		String cs1 = Integer.toString(fCounterValue1);
		String cs2 = Integer.toString(fCounterValue2);
		String n = "0000";
		// Left-pads each count with zeros to four digits. Example: "42" takes substring(1, 3) =
		// "00", giving "0042".
		return (n.substring(1, 5 - cs1.length()) + cs1 + "  "
				+ n.substring(1, 5 - cs2.length()) + cs2 + "      " + fTimeInterval
				.getPassedTime().getTimeAsString());
	}

	/**
	 * Returns the description text showed in the description text field
	 * @return the description text showed in the description text field
	 */
	public String getParameterText() {
		return ("ON =" + getOnThreshold().getCurrentValue()
				+ getProtectionSign() + "\n" + "OFF ="
				+ getOffThreshold().getCurrentValue() + "\n"
				+ "G_T=" + getTimeInterval().getParamTime()
				.getParameterText());
	}

	/**
	 * Calculates value from Parameter and Inputs and updates input text and value
	 * text.
	 * @param fre1 input value for AI 1
	 * @param fre2 input value for AI 2
	 * @return the new value of the Parameter
	 */
	public boolean getValue(boolean fre1, boolean fre2) {
		boolean rw = calculateValue(fre1, fre2);

		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();

		return rw;
	}

	/**
	 * Initializes timer and remanence
	 * @param i Interpreter where timers are registered
	 * @param b Flag if remanent outputs should be reset
	 */
	public void init(Interpreter i, boolean b) {
		super.init(i, b);

		fTimeInterval.init(i);
		// Output and counts are cleared unless remanence is available and switched on and no reset
		// was requested; the gate interval always restarts.
		if (!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || b) {
			fState = false;
			fCounterValueOld1 = 0;
			fCounterValueOld2 = 0;
			fCounterValue1 = 0;
			fCounterValue2 = 0;
		}

		fTimeInterval.start();
	}

	/**
	 * reads this object out of the given stream
	 * @param dr StorableInput the stream from where the object is read
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);

		// Same order as write(): current and previous count of input 1, then of input 2.
		fCounterValue1 = dr.readInt();
		fCounterValueOld1 = dr.readInt();
		fCounterValue2 = dr.readInt();
		fCounterValueOld2 = dr.readInt();
	}

	/**
	 * writes this object to the given stream
	 * @param dw StorableOutput the stream the object is written to
	 */
	public void write(StorableOutput dw) {
		super.write(dw);

		dw.writeInt(fCounterValue1);
		dw.writeInt(fCounterValueOld1);
		dw.writeInt(fCounterValue2);
		dw.writeInt(fCounterValueOld2);
	}

}
