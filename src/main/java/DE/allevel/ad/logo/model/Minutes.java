/*
 * Holds a duration of minutes and seconds, stored in the inherited fTime as milliseconds. High and
 * low values are derived from fTime by division: the high value is whole minutes and the low value
 * is the seconds within the current minute. Both setTime overloads convert back to milliseconds.
 * Minutes can range from 0 to 99 and seconds from 0 to 59.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

public class Minutes extends TimeUnit {
	static final long serialVersionUID = 0L;
	/**
	 * version of serialized data
	 */
	private int minutesSerializedDataVersion = 1;
	
	/**
	 * resource key for unit
	 */
	public static final String UNIT_KEY = "dialog.timeParameter.minutes";

	/**
	 * default unit string
	 */
	public static final String DEFAULT_UNIT_STRING = "minutes";

	/**
	 * the unit abbreviation
	 */
	public static final String UNIT_ABBREVIATION = "m";

	public Minutes() {
		super.fHighMin = 0;
		super.fHighMax = 99;
		super.fHighInc = 1;
		super.fLowMin = 0;
		super.fLowMax = 59;
		super.fLowInc = 1;
	}

	/**
	 * Method getDefaultUnitString.
	 * 
	 * @return String
	 */
	public String getDefaultUnitString() {
		return DEFAULT_UNIT_STRING;
	}

	/**
	 * Copies the time; the range fields are set by the no-argument constructor.
	 */
	public Minutes(TimeUnit aDate) {
		this();
		setMilliseconds(aDate.getMilliseconds());
	}

	public IntValueProperties getHigh() {
		return new IntValueProperties(
			fHighMin,
			fHighMax,
			fHighInc,
			getHighValue(),
			"error.dialog.invalidValue",
			"Invalid Value for Minutes.");
	}
	public int getHighValue() {
		// Integer division drops the seconds, so 125000 ms gives 2.
		return (int) (fTime / 60000);
	}

	/**
	 * Returns the time in LOGO format: high byte flagged with 0x80, then low byte.
	 * 
	 * @return
	 */
	public int[] getLogoTime() {
		// The total in seconds is split into a high byte with bit 0x80 set and a low byte. Because
		// / binds tighter than |, 600 s gives {0x82, 88}.
		int time = getHighValue() * 60 + getLowValue();
		int[] lTime = { 0x80 | time / 256, time % 256 };
		return lTime;
	}

	public IntValueProperties getLow() {
		return new IntValueProperties(
			fLowMin,
			fLowMax,
			fLowInc,
			getLowValue(),
			"error.dialog.invalidValue",
			"Invalid Value for seconds.");
	}
	public int getLowValue() {
		return (int) ((fTime / 1000) % 60);
	}

	public int getTimeValue() {
		return getHighValue() * 60 + getLowValue();
	}

	public String getLowValueUnitKey() {
		return "dialog.timeParameter.seconds";
	}

	public String getLowValueUnitAbbreviation() {
		return "s";
	}

	public String getUnitAbbreviation() {
		return UNIT_ABBREVIATION;
	}

	public String getUnitKey() {
		return UNIT_KEY;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
	}
	/**
	 * h is minutes and l is seconds; l may exceed 59, because the getters split the total again.
	 */
	public void setTime(int h, int l) {
		fTime = (h * 1000 * 60) + l * 1000;
	}
	
	/**
	 * Clamps the value to 0..5999 seconds, which is 99:59, and passes it all as seconds, so 125
	 * becomes 2 minutes and 5 seconds.
	 */
	public TimeUnit setTime(int seconds) {
		seconds = Util.getValueInRange(0, 99 * 60 + 59, seconds);
		setTime(0, seconds);
		return this;
	}

	public void write(StorableOutput dw) {
		super.write(dw);
	}
}
