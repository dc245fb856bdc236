package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;
import java.util.Calendar;

/** This class represents a specified time using hours and minutes. */
public class Hours extends TimeUnit {

	/** Default constructor. */
	public Hours() {
		super();
	}

	/** Constructor to set the Time with a TimeUnit. */
	public Hours(TimeUnit timeUnit) {
		// Takes over only the total milliseconds of the given unit.
		setMilliseconds(timeUnit.getMilliseconds());
	}

	/** @return The name of the unit as it is used in the GUI. */
	public String getDefaultUnitString() {
		return DEFAULT_UNIT_STRING;
	}

	/** Get the value which can be used for a dialog of the high part of the time using the current
	  unit.
	  @return The properties of the hours part of this instance. */ 
	public IntValueProperties getHigh() {
		return new IntValueProperties(fHighMin, fHighMax, fHighInc, getHighValue(),
			"error.dialog.invalidValue", "Invalid Value for hours.");
	}

	/** Get the significant higher part of the value of the time using the current unit. The higher part
	  of a decomposed time has a maximum value (say F), a minimum value (say M) and an increment (say
	  I), whereas both values may be negative. Valid higher parts are M + I*N, with N and M being
	  non-negative Integers. The maximum N for a given unit is: IntegerDivide((F - M), I).
	  In case fTime exceeds high max, high max is returned.
	  @return The value of the higher part of the time which is represented by this instance using the
	  current unit. */
	public int getHighValue() {

		int v;
		// Whole hours, truncated, and capped at fHighMax so that a longer time shows as the
		// maximum. For example, 90 minutes gives 1.
		v = (int)(fTime / (1000 * 60 * 60));
		return (v > fHighMax ? fHighMax : v);
	}

	/** An array of (non-negative) Integers representing the time and the type of time unit (e.g.
	  minutes, seconds) of a time value Logo! may understand.
	  @return An array of Integers. The length of the array is always two. Nevertheless the last element
	  of this array may be "0". */
	public int[] getLogoTime() {
		// Total minutes split into two bytes, with 192 ORed into the high byte. For example, 2 h 5
		// min gives 125, which becomes {192, 125}. When the hours are capped, the minutes are
		// still those of the real time.
		int time = (getHighValue() * 60) + getLowValue(),
		    lTime[] = new int[2];
		lTime[0] = (time / 256) | 192;
		lTime[1] = time % 256;
		return lTime;
	}

	/** Get the value which can be used for a dialog of the lower part of the time using the current unit.
	  @return The properties of the minutes part of this instance. */
	public IntValueProperties getLow() {
		return new IntValueProperties(fLowMin, fLowMax, fLowInc, getLowValue(),
			"error.dialog.invalidValue", "Invalid Value for minutes.");
	}

	/** Get the significant lower part of the value of the time using the current unit. The lower part
	  of a decomposed time has a maximum value which is (say F), a minimum value (say M) and an
	  increment which is (say I), whereas both values may be negative. Valid lower parts are
	  M + I*N, with N and M being non-negative Integers. The maximum N for a given unit is:
	  IntegerDivide((F - M), I).
	  @return The (non-negative Integer) value of the lower part of the time which is represented by
	  this instance using the current unit. */
	public int getLowValue() {
		// Minutes within the hour, from 0 to 59. For example, 5400000 ms (90 min) gives 30.
		return (int)((fTime / (1000 * 60)) % 60);
	}

	/** @return The abbreviation of the unit as it is used in the GUI. */
	public String getUnitAbbreviation() {
		return UNIT_ABBREVIATION;
	}

	/** Get the key for the name of the unit (plural). For internationalization.
	  @return java.lang.String The key for the name of the unit (plural). */
	public String getUnitKey() {
		return UNIT_KEY;
	}

	/** Overlay the time represented by this object with the time from another object and return it as a new
	  object. */
	public Calendar overlay(Calendar currentTime) {
		// Works on a copy in the current locale, so the argument is left unchanged. Date, seconds
		// and milliseconds come from currentTime; only hour and minute are replaced.
		Calendar overlayedTime = Calendar.getInstance(Language.getLocale());
		overlayedTime.setTime(currentTime.getTime());
		overlayedTime.set(Calendar.HOUR_OF_DAY, getHighValue());
		overlayedTime.set(Calendar.MINUTE, getLowValue());
		return overlayedTime;
	}

	/** @return The key of the name of the unit of the lower value (minutes) in the plural form. */
	public String getLowValueUnitKey() {
		return "dialog.timeParameter.minutes";
	}

	/** @return "m" The abbreviation of the unit of the lower value (e.g. "m") */
	public String getLowValueUnitAbbreviation() {
		return "m";
	}

	/** Set the time.
	  @param high The hours.
	  @param low The minutes. */
	public void setTime(int high, int low) {
		// 1000L makes the hours term long arithmetic so that large hour values do not overflow
		// int. The minutes term stays int. For example, 1 h 30 min gives 5400000.
		fTime = (high * 1000L* 60 * 60) + (low * 1000 * 60);
	}

	/** Set the time in minutes, limited to the range 0 to 5999.
	  @return This instance. */
	public TimeUnit setTime(int value) {
		// Clamped to 0 through 5999 minutes, i.e. at most 99 h 59 min, and stored entirely as
		// minutes. For example, 90 reads back as 1 h 30 min.
		int rangedValue = Util.getValueInRange(0, 5999, value);
		setTime(0, rangedValue);
		return this;
	}

	/**
	 * Writes nothing beyond what TimeUnit writes.
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
	}

	/**
	 * Reads nothing beyond what TimeUnit reads, mirroring write.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
	}

	/** Constant unit key */
	public static final String UNIT_KEY = "dialog.timeParameter.hours";
	/** Constant unit default String */
	public static final String DEFAULT_UNIT_STRING = "hours";
	/** Constant unit Abbreviation. */
	public static final String UNIT_ABBREVIATION = "h";

	/* Serialization support. */
	static final long serialVersionUID = 0L;
	private int hoursSerializedDataVersion = 1;
}
