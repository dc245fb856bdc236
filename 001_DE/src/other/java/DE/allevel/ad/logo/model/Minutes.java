/*
 * Represents a time span as minutes (the high value) and seconds (the low value), both derived on
 * each call from the millisecond count fTime kept by TimeUnit. setTime writes both back as
 * milliseconds, and getLogoTime packs the total seconds into two bytes.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

/**
 * Minutes
 */

public class Minutes extends TimeUnit {

    static final long serialVersionUID = 0L;

    private int minutesSerializedDataVersion = 1;

    public static final String UNIT_KEY = "dialog.timeParameter.minutes";
    public static final String DEFAULT_UNIT_STRING = "minutes";
    public static final String UNIT_ABBREVIATION = "m";
 

    /**
     * The limits let the sliders run from 0 to 99 minutes and 0 to 59 seconds, in steps of one.
     */
    public Minutes() {

        fHighMin = 0;
        fHighMax = 99;
        fHighInc = 1;

        fLowMin = 0;
        fLowMax = 59;
        fLowInc = 1;
    }

    public String getDefaultUnitString() {

        return DEFAULT_UNIT_STRING;
    }


    public Minutes(TimeUnit to) {

        setMilliseconds(to.getMilliseconds());
    }

    public IntValueProperties getHigh() {

        return new IntValueProperties(fHighMin, fHighMax, fHighInc, getHighValue(),
                                      "error.dialog.invalidValue",
                                      "Invalid Value for Minutes.");
    }

    public int getHighValue() {

        // fTime holds milliseconds, so dividing by 60000 drops the seconds: 125000 ms gives 2.
        return (int)(fTime / 60000);
    }


    public int[] getLogoTime() {

        // Total seconds are split into a high byte with bit 0x80 set and a low byte. Example: 2
        // min 5 s is 125, giving {128, 125}; 99 min 59 s is 5999, giving {23 | 0x80 = 151, 111}.
        int time = getHighValue()*60 + getLowValue();

        int[] lTime = {
            (time / 256) | 0x80, time % 256};

        return lTime;
    }


    public IntValueProperties getLow() {

        return new IntValueProperties(fLowMin, fLowMax, fLowInc, getLowValue(),
                                      "error.dialog.invalidValue",
                                      "Invalid Value for seconds.");
    }

    public int getLowValue() {

        // Whole seconds modulo 60, so 125000 ms gives 5.
        return (int)((fTime / 1000) % 60);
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

    public void setTime(int h, int l) {
        fTime = h * 1000*60 + l * 1000;
    }

    public TimeUnit setTime(int t) {
        // The single value is taken as seconds and clamped to 0..5999, the largest span the two
        // limits allow; setTime(0, t) stores t * 1000 ms, so 125 reads back as 2 minutes 5
        // seconds.
        t = Util.getValueInRange(0, 5999, t);
        setTime(0, t);
        return this;
    }

    public void write(StorableOutput dw) {
        super.write(dw);
    }


    /**
	 * @return the key to the text for the slider label
	 * of the low value
     */


    public String getLowValueUnitKey() {
        return "dialog.timeParameter.seconds";
    }
    /**
	 * @return the abbreviation for the slider label
	 * of the low value
     */


    public String getLowValueUnitAbbreviation() {
        return "s";
    }


}
