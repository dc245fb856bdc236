/*
 * Holds a calendar date in TimeUnit's fTime, with the month shifted left by eight bits and the day
 * in the low byte. The getters unpack it, and compare and compareWith order dates by the packed
 * value. getTimeAsString renders the date as MM.DD, and read and write persist it together with an
 * every-month flag that shows the month as **.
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

/**
 * Months
 */
public class Months
    extends TimeUnit {

    /**
     * setTime sets this when the month is given as 255 and never clears it.
     */
    protected boolean fEveryMonth;

    public String getParameterText() {

        return getTimeAsString();
    }

    public boolean isEveryMonth() {

        return fEveryMonth;
    }

    public void setEveryMonth(boolean f) {

        fEveryMonth = f;
    }

    static final long serialVersionUID = 0L;

    private int minutesSerializedDataVersion = 1;

    /**
     * Indexed by month minus one; February allows 29, so a leap day passes checkDate.
     */
    public static final int[] DAYS_PER_MONTH = {
        31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public static final int ERR_MONTH = 1;
    public static final int ERR_DAY = 2;

    public static final String UNIT_KEY = "dialog.timeParameter.months";
    public static final String DEFAULT_UNIT_STRING = "month.day";
    public static final String UNIT_ABBREVIATION = "MM.DD";

    public Months() {

        fHighMin = 1;
        fHighMax = 12;
        fHighInc = 1;

        fLowMin = 1;
        fLowMax = 31;
        fLowInc = 1;
        setTime(1, 1);
    }


    /**
     * Returns 0 for a valid date. The month is checked first and gives ERR_MONTH outside 1..12;
     * otherwise a day beyond the month's length gives ERR_DAY. For example, (2, 30) gives ERR_DAY
     * and (13, 40) gives ERR_MONTH.
     */
    public int checkDate(int m, int d) {

        int err = 0;

        if (m < 1 || m > 12) {
            err = ERR_MONTH;
        }
        else if (d < 1
                 || d > 31
                 || d > DAYS_PER_MONTH[m - 1]) {
            err = ERR_DAY;
        }

        return err;
    }



    /**
     * The day stays below 256, so ordering by the packed value orders by month first, then by day.
     */
    public int compare(Months m) {

        if (fTime < m.fTime) {
            return -1;
        }
        else if (fTime > m.fTime) {
            return 1;
        }

        return 0;
    }



    public int compareWith(Date d) {

        GregorianCalendar c = new GregorianCalendar();
        c.setTime(d);

        // The date is packed as in setTime, so 15 March becomes (3 << 8) + 15 = 783 and is
        // compared directly with fTime.
        long x = c.get(GregorianCalendar.MONTH) + 1; // 0: January, 1: February etc.

        x <<= 8;
        x += c.get(GregorianCalendar.DAY_OF_MONTH);

        if (fTime < x) {
            return -1;
        }
        else if (fTime > x) {
            return 1;
        }

        return 0;
    }


    /**
     * @see DE.allevel.ad.logo.model.TimeUnit#getTimeAsStringLong()
     */

    public String getTimeAsStringLong() {

        return getTimeAsString()
            + " "
            + Language.getString(getUnitKey(), getDefaultUnitString());
    }

    public String getDefaultUnitString() {

        return DEFAULT_UNIT_STRING;
    }


    public IntValueProperties getHigh() {

        return new IntValueProperties(fHighMin, fHighMax, fHighInc,
                                      getHighValue(), "error.dialog.invalidValue",
                                      "Invalid Value for Month.");
    }

    public int getHighValue() {

        // Example: 783 >> 8 gives month 3.
        return (int)(fTime >> 8);
    }

    public int[] getLogoTime() {

        int[] lTime = {
            getHighValue(), getLowValue()
        };

        return lTime;
    }



    public IntValueProperties getLow() {

        return new IntValueProperties(fLowMin, fLowMax, fLowInc,
                                      getLowValue(), "error.dialog.invalidValue",
                                      "Invalid Value for day.");
    }

    public int getLowValue() {

        // Example: 783 & 0xff gives day 15.
        return (int)(fTime & 0xff);
    }

    public String getTimeAsString() {

        // Prefixing "00" and keeping the last two characters pads each part to two digits, so 783
        // renders as "03.15".
        String h = "00" + String.valueOf(getHighValue());

        String l = "00" + String.valueOf(getLowValue());

        h = h.substring(h.length() - 2);
        l = l.substring(l.length() - 2);

        StringBuffer sb = new StringBuffer(h).append('.').append(l);

        if (isEveryMonth()) {
            // Only the month digits are replaced, so an every-month date shows as "**.15".
            sb.replace(0, 2, "**");
        }

        return sb.toString();
    }

    public String getUnitAbbreviation() {

        return UNIT_ABBREVIATION;
    }

    public String getUnitKey() {

        return UNIT_KEY;
    }

    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        // The flag is read after the base data, in the same order write stores them.
        fEveryMonth = dr.readBoolean();
    }


    public void setTime(int h, int l) {

        if (h == 255) { // 0xff marks "every month"
            // The month is stored as 1, while the flag records that every month is meant.
            h = 1;
            setEveryMonth(true);
        }

        fTime = (h << 8) + l;
    }

    public TimeUnit setTime(int t) {

        // A single value is taken as a day, clamped to 1..31, and stored with month 0.
        t = Util.getValueInRange(1, 31, t);
        setTime(0, t);
        return this;
    }

    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeBoolean(fEveryMonth);
    }





    /**
	 * @return the key to the text for the slider label
	 * of the low value
     */


    public String getLowValueUnitKey() {
        return "dialog.timeParameter.days";
    }
    /**
	 * @return the abbreviation for the slider label
	 * of the low value
     */


    public String getLowValueUnitAbbreviation() {
        return "d";
    }


    }
