/*
 * Models a month-and-day time parameter packed into the inherited fTime, with the month above the
 * low byte and the day in the low eight bits. setTime packs the two parts, getHighValue and
 * getLowValue unpack them, and the text, comparison and BCD helpers work on those values. A month
 * of 0xFF marks "every month"; this state is kept in fEveryMonth, shown as "**" and persisted
 * after the superclass data.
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

public class Months extends TimeUnit
{
    /**
     * Returns the Long String for parameters.
     */
    public String getParameterText() {
        return getTimeAsString();
    }

    public boolean isEveryMonth()
    {
        return fEveryMonth;
    }

    public void setEveryMonth(boolean state)
    {
        fEveryMonth = state;
    }

    private int minutesSerializedDataVersion = 1;

    protected boolean fEveryMonth;

    static final long serialVersionUID = 0L;

    /**
     * Indexed by month minus one; February allows 29 days.
     */
    public static final int DAYS_PER_MONTH[] = { 31, 29, 31, 30, 31, 30,
        31, 31, 30, 31, 30, 31 };

    public static final int ERR_MONTH = 1;
    public static final int ERR_DAY = 2;
    public static final String UNIT_KEY = "dialog.timeParameter.months";
    public static final String DEFAULT_UNIT_STRING = "month.day";
    public static final String UNIT_ABBREVIATION = "MM.DD";

    /**
     * The month ranges over 1..12 and the day over 1..31, both in steps of 1; the initial time is
     * 01.01.
     */
    public Months()
    {
        fHighMin = 1;
        fHighMax = 12;
        fHighInc = 1;
        fLowMin = 1;
        fLowMax = 31;
        fLowInc = 1;
        setTime(1, 1);
    }

    /**
     * Returns 0 when valid. The month is checked first, so a bad month together with a bad day
     * gives ERR_MONTH; (4, 31) gives ERR_DAY because April has 30 days.
     */
    public int checkDate(int month, int day)
    {
        if (month < 1 || month > 12)
            return ERR_MONTH;

        if (day < 1 || day > 31 || day > DAYS_PER_MONTH[month - 1])
            return ERR_DAY;

        return 0;
    }
    
    public int compare(Months t)
    {
        if (fTime < t.fTime)
            return -1;

        if (fTime > t.fTime)
            return 1;

        return 0;
    }
	
	/* Compares this Months with a Date. Result is -1, 1, or 0,
	 * depending on whether this is less, greater or equal than the
	 * given Date.
	 */
	public int compareWith(Date date) {
	   GregorianCalendar helper = new GregorianCalendar();
	   helper.setTime(date);
       // Builds a value in the same packing as fTime, with the month shifted left by 8 plus the
       // day of month, so the comparison orders by month first. GregorianCalendar months start at
       // 0, hence the +1.
       long dateInt = helper.get(GregorianCalendar.MONTH)+1;
       dateInt <<= 8;
       dateInt += helper.get(GregorianCalendar.DATE);
       
       if (fTime < dateInt)
           return -1;

       if (fTime > dateInt)
           return 1;

       return 0;
	}
    
    public String getTimeAsStringLong()
    {
        return getTimeAsString() + " " + Language.getString(getUnitKey(), getDefaultUnitString());
    }

    public String getDefaultUnitString()
    {
        return DEFAULT_UNIT_STRING;
    }

    public IntValueProperties getHigh()
    {
        return new IntValueProperties(fHighMin, fHighMax, fHighInc,
            getHighValue(), "error.dialog.invalidValue",
            "Invalid Value for Month.");
    }

    /**
     * For example, fTime 783 (3 << 8 plus 15) gives month 3 here and day 15 from getLowValue.
     */
    public int getHighValue()
    {
        return (int) (fTime >> 8);
    }
    
    public int[] getLogoTime() {
		int lTime[] = {getHighValue(),getLowValue()};
		return lTime;
	}

    public IntValueProperties getLow()
    {
        return new IntValueProperties(fLowMin, fLowMax, fLowInc,
            getLowValue(), "error.dialog.invalidValue",
            "Invalid Value for day.");
    }

    public int getLowValue()
    {
        return (int) (fTime & 0xFF);
    }
    
    public int getTimeValue()
    {
        return (getHighValue() << 8) + getLowValue();
    }

    public String getTimeAsString()
    {
        // Each part is left-padded to two digits by prefixing zeros and keeping the last two
        // characters. Month 3 and day 5 give "03.05", or "**.05" when every month is set.
        String high = "00" + String.valueOf(getHighValue());
        String low = "00" + String.valueOf(getLowValue());
        high = high.substring(high.length() - 2);
        low = low.substring(low.length() - 2);
	
		StringBuffer buffer = new StringBuffer(high).append('.').append(low);
		
		if (isEveryMonth()) {
			buffer.replace(0, 2, "**");			
		}        
        
        return buffer.toString();
    }

    public String getUnitAbbreviation()
    {
        return UNIT_ABBREVIATION;
    }

    public String getUnitKey()
    {
        return UNIT_KEY;
    }

    public void read(StorableInput dr) throws IOException
    {
        // The flag follows the superclass data, so read and write must keep this order.
        super.read(dr);
        fEveryMonth = dr.readBoolean();
    }

    public void setTime(int high, int low)
    {
        // setTime only ever sets fEveryMonth, so a later ordinary month keeps the flag until
        // setEveryMonth(false) is called.
        if (high == 0b11111111)
        {
            high = 1; // 0xFF marks "every month"; the month itself is stored as 1
            setEveryMonth(true);
        }
        
        // For example, setTime(12, 24) stores 12 * 256 + 24 = 3096.
        fTime = (high << 8) + low;
    }
    
    public TimeUnit setTime(int value)
    {
       // Treats the value as a day clamped to 1..31 and stores it with month 0; 40 becomes day 31,
       // giving fTime 31.
       value = Util.getValueInRange(1, 31, value);
       setTime(0, value);
       return this;
    }

    public void write(StorableOutput dw)
    {
        super.write(dw);
        dw.writeBoolean(fEveryMonth);
    }

    public String getLowValueUnitKey()
    {
        return "dialog.timeParameter.days";
    }

    public String getLowValueUnitAbbreviation()
    {
        return "d";
    }
    
    public String getBCDString()
    {
        // Pads the day to two digits, prefixes "FF" and parses the result as hexadecimal,
        // returning its binary digits. Day 5 gives "FF05", which yields 1111111100000101.
        if (isEveryMonth()) {
            String low = String.valueOf(getLowValue());
            if (low.length() < 2) {
                low = "0" + low;
            }
            return Integer.toBinaryString(Integer.parseInt("FF" + low, 16));
        }
        return super.getBCDString();
    }
}
