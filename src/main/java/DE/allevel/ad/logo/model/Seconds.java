package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

/**
 * A second time unit.
 * 
 */
public class Seconds extends TimeUnit {
	static final long serialVersionUID = 0L;
	private int secondsSerializedDataVersion = 1;

	public static final String UNIT_KEY = "dialog.timeParameter.seconds";
	public static final String DEFAULT_UNIT_STRING = "seconds";
	public static final String UNIT_ABBREVIATION = "s";

	/**
	 * Default constructor.
	 */
	public Seconds() {
		// High is whole seconds 0..99. Low is 0..95 in steps of 5, in units of 10 ms, so 0..950
		// ms.
		fHighMin = 0;
		fHighMax = 99;
		fHighInc = 1;
		fLowMin  = 0;
		fLowMax  = 95;
		fLowInc  = 5;
	}
/**
 * Constructor converting the time of the given unit to seconds.
 */
	public Seconds(TimeUnit timeUnit){
		// Copies the time; the range fields are set by the default constructor.
		this();
		super.setMilliseconds(timeUnit.getMilliseconds());
	}

	/**
	 * Default unit string.
	 * @see DE.allevel.ad.logo.model.TimeUnit#getDefaultUnitString()
	 */
	public String getDefaultUnitString() {
		return UNIT_KEY;
	}

	/**
	 * The high value with properties.
	 * @see DE.allevel.ad.logo.model.TimeUnit#getHigh()
	 */
	public IntValueProperties getHigh() {
		return new IntValueProperties(
			fHighMin, fHighMax, fHighInc,			// min, max, inc
			(int)(fTime / 1000L),	// actual value
			"error.dialog.invalidValue", "Invalid Value for Seconds."	// error message key and default text
		);
	}
	public int getHighValue() {
		return (int)(fTime / 1000);
	}

	public int[] getLogoTime() {
		// Counts 50 ms ticks. For example 12 s 300 ms gives 12*20 + 30/5 = 246, so {0x40, 246}. 99
		// s 950 ms gives 1999, so {0x47, 207}.
		int time = getHighValue() * 20 + getLowValue()/5;
		int[] lTime = new int[2];
		lTime[0] = (time/256 | 0x40);
		lTime[1] = (time % 256);
		return lTime;
	}
	/**
	 * The low value with properties.
	 * @see DE.allevel.ad.logo.model.TimeUnit#getLow()
	 */
	public IntValueProperties getLow() {
		return new IntValueProperties(
			fLowMin, fLowMax, fLowInc,			// min, max, inc
			getLowValue(),	// actual value
			"error.dialog.invalidValueIncrement", "Invalid Value for Milliseconds."	// error message key and default text
		);
	}
	/**
	 * The low value.
	 * @see DE.allevel.ad.logo.model.TimeUnit#getLowValue()
	 */
	public int getLowValue() {
		// fTime is in ms, rounded down to 50 ms. For example 12345 ms gives 30, which is 300 ms.
		return (int)((fTime % 1000L) / 10L / 5L * 5L);
	}

	
	public int getTimeValue(){
		// For example 12 s and low 30 give 1230.
		return this.getHighValue() * 100 + this.getLowValue();
	}

	/**
	 * The abbreviation string for the unit.
	 * @see DE.allevel.ad.logo.model.TimeUnit#getUnitAbbreviation()
	 */
	public String getUnitAbbreviation() {
		return UNIT_ABBREVIATION;
	}

	/**
	 * The unit key.
	 * @see DE.allevel.ad.logo.model.TimeUnit#getUnitKey()
	 */
	public String getUnitKey() {
		return UNIT_KEY;
	}

	/**
	 * Reads data stored previously with write().
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
	}

	/**
	 * Sets the internal time representation.
	 */
	public void setTime(int high, int low) {
		// low is in 10 ms units, so setTime(12, 30) gives 12300 ms.
		fTime = high * 1000 + low * 10;
	}

	/**
	 * @see DE.allevel.ad.logo.model.TimeUnit#setTime(int)
	 */
	public TimeUnit setTime(int value) {
		/* Test if the value is in the allowed range.
		 */
		int rangedValue = DE.allevel.ad.logo.util.Util.getValueInRange(0, 99990, value);
		// value is in ms, clamped to 0..99990 and truncated to 10 ms. For example 12345 becomes
		// 12340.
		setTime(0, rangedValue / 10);
		return this;
	}

	/**
	 * Stores its state to a StorableOutput.
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
	}

	/**
	 * @see DE.allevel.ad.logo.model.TimeUnit#isNoLossConvertibleTo(DE.allevel.ad.logo.model.TimeUnit)
	 */
	public boolean isNoLossConvertibleTo(TimeUnit timeUnit) {
		// Also converts without loss to HighResolutionSeconds.
		return 	super.isNoLossConvertibleTo(timeUnit)
				||
				timeUnit instanceof HighResolutionSeconds;
	}

	/**
	 * The low value unit key.
	 * @see DE.allevel.ad.logo.model.TimeUnit#getLowValueUnitKey()
	 */
	public String getLowValueUnitKey() {
		return "dialog.timeParameter.milliseconds";
	}
	/**
	 * @see DE.allevel.ad.logo.model.TimeUnit#getLowValueUnitAbbreviation()
	 */
	public String getLowValueUnitAbbreviation() {
		return "ms";
	}
}
