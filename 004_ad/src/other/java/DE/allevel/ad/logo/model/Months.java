/*
 * Models a yearly date parameter given as month and day, packed into the inherited fTime with the
 * month above bit 8 and the day in the low byte. The setters, getters, text form and comparisons
 * all rely on that packing. fEveryMonth marks a date that repeats each month and is shown as "**"
 * in the month place. The inherited fPulse flag hides both fields in the text and gives "-1" as
 * the BCD string. read and write add fEveryMonth after the base data, so both must keep that
 * order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;

public class Months extends TimeUnit {
	
	/**
	 * When true, getTimeAsString masks the month and getBCDString uses the FF month marker.
	 */
	protected boolean fEveryMonth;
    
    static final long serialVersionUID = 0L;
    @Override
    public String getParameterText() {
        return getTimeAsString();
    }
  

	public boolean isEveryMonth() {
		return fEveryMonth;
	}

	public void setEveryMonth(boolean state) {
		fEveryMonth = state;
	}

	/**
	 * version of serialized data
	 */
	private int minutesSerializedDataVersion = 1;

	/**
	 * February allows 29 days, so checkDate accepts 29.02 in any year.
	 */
	final public static int[] DAYS_PER_MONTH =
		{ 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	final static public int ERR_MONTH = 1;
	final static public int ERR_DAY = 2;

	/**
	 * resource key for unit
	 */
	public static final String UNIT_KEY = "dialog.timeParameter.months";

	/**
	 * default unit string
	 */
	public static final String DEFAULT_UNIT_STRING = "month.day";

	/**
	 * the unit abbreviation
	 */
	public static final String UNIT_ABBREVIATION = "MM.DD";

	/**
	 * Sets the month range to 1..12 and the day range to 1..31, both in steps of 1, then starts at
	 * 1 January (packed value 257).
	 */
	public Months() {
		super.fHighMin = 1;
		super.fHighMax = 12;
		super.fHighInc = 1;
		super.fLowMin = 1;
		super.fLowMax = 31;
		super.fLowInc = 1;
		setTime(1, 01);
	}
	/**
	 * Returns 0 when the date is valid, ERR_MONTH for a month outside 1..12, and otherwise ERR_DAY
	 * when the day exceeds its month's limit; for example 4, 31 gives ERR_DAY.
	 */
	public int checkDate(int month, int day) {
		if (month < 1 || month > 12)
			return ERR_MONTH;
		if (day < 1 || day > 31 || day > DAYS_PER_MONTH[month - 1])
			return ERR_DAY;
		return 0;
	}
	public int compare(Months m) {
		if (fTime < m.fTime)
			return -1;
		if (fTime > m.fTime)
			return 1;
		return 0;
	}
	/**
	 * Packs the date's month and day the same way as fTime, so 5 March gives (3 << 8) + 5 = 773.
	 * The year and time of day are ignored.
	 */
	public int compareWith(Date aDate) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(aDate);
		// The calendar month is zero based, hence the + 1.
		long l = calendar.get(GregorianCalendar.MONTH) + 1;
		l <<= 8;
		l += calendar.get(GregorianCalendar.DATE);
		if (fTime < l)
			return -1;
		if (fTime > l)
			return 1;
		return 0;
	}

	public String getTimeAsStringLong() {
		return getTimeAsString() + " " + Language.getString(getUnitKey(), getDefaultUnitString());
	}

	/**
	 * Method getDefaultUnitString.
	 * 
	 * @return String
	 */
	public String getDefaultUnitString() {
		return DEFAULT_UNIT_STRING;
	}

	public IntValueProperties getHigh() {
		return new IntValueProperties(
			fHighMin,
			fHighMax,
			fHighInc,
			getHighValue(),
			"error.dialog.invalidValue",
			"Invalid Value for Month.");
	}
	public int getHighValue() {
		return (int) (fTime >> 8);
	}

	/**
	 * Returns the time in LOGO format: month, day.
	 * 
	 * @return
	 */
	public int[] getLogoTime() {
		int[] lTime = { getHighValue(), getLowValue()};
		return lTime;
	}


	public IntValueProperties getLow() {
		return new IntValueProperties(
			fLowMin,
			fLowMax,
			fLowInc,
			getLowValue(),
			"error.dialog.invalidValue",
			"Invalid Value for day.");
	}
	public int getLowValue() {
		return (int) (fTime & 0xFFL);
	}

	public int getTimeValue() {
		return (getHighValue() << 8) + getLowValue();
	}
	/**
	 * Zero pads both fields to two digits, so month 3, day 5 gives "03.05". Every-month mode gives
	 * "**.05", and pulse mode gives "**.**".
	 */
	public String getTimeAsString() {
		String high = "00" + String.valueOf(getHighValue());
		String low = "00" + String.valueOf(getLowValue());
		high = high.substring(high.length() - 2);
		low = low.substring(low.length() - 2);
		StringBuffer sb = new StringBuffer(high);
		sb.append('.');
		sb.append(low);
		if (isEveryMonth())
			sb.replace(0, 2, "**");
		if (fPulse) {
			sb.replace(0, 2, "**");
			sb.replace(3, sb.length(), "**");
		}
		return sb.toString();
	}

	public String getUnitAbbreviation() {
		return UNIT_ABBREVIATION;
	}

	public String getUnitKey() {
		return UNIT_KEY;
	}

    @Override
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fEveryMonth = dr.readBoolean();
	}
	/**
	 * A month of 0xff selects every-month mode and stores month 1 in its place; the day is stored
	 * unchanged in the low byte.
	 */
	public void setTime(int h, int l) {
		if (h == 0xff) {
			h = 1;
			setEveryMonth(true);
		}
		fTime = (h << 8) + l;
	}
	
    @Override
	public TimeUnit setTime(int value) {
		value = Util.getValueInRange(1, 31, value);
		setTime(0, value);
		return this;
	}

    @Override
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeBoolean(fEveryMonth);
	}

    @Override
	public String getLowValueUnitKey() {
		return "dialog.timeParameter.days";
	}

    @Override
	public String getLowValueUnitAbbreviation() {
		return "d";
	}

	public String getBCDString() {
		if (fPulse)
			return "-1";
		// The day is padded to two digits and read as hex after "FF", so day 5 gives 0xFF05,
		// returned as "1111111100000101".
		if (isEveryMonth()) {
			String day = String.valueOf(getLowValue());
			if (day.length() < 2)
				day = "0" + day;
			// Wegen des führenden Wertes FF können keine negativen Werte
			// auftreten
			return Integer
				.toBinaryString(Integer.parseInt("FF" + day, 16));
		}
		return super.getBCDString();
	}
}
