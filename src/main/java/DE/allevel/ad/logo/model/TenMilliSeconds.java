/*
 * A time unit counting hundredths of a second on top of Seconds, with a low part from 0 to 99 and
 * conversion to a two-value LOGO form.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Util;

public class TenMilliSeconds extends Seconds {

    public static final String UNIT_KEY     = "dialog.timeParameter.tenmilliseconds";
    public static final String LOW_UNIT_KEY = "dialog.timeParameter.lowtenmilliseconds";

    public TenMilliSeconds() {
        fLowMax = 99;
        fLowInc = 1;
    }

    public int getLowValue() {
        // Gives the milliseconds within the current second in tens; an fTime of 12345 gives 34.
        return (int) (fTime % 1000 / 10);
    }

    public String getLowValueUnitKey() {
        return LOW_UNIT_KEY;
    }

    public int[] getLogoTime() {
        // A high value of 12 and a low value of 34 give 1234, returned as {4, 210}.
        int time = getHighValue() * 100 + getLowValue();
        int[] lTime = { (time / 256), time % 256 };
        return lTime;
    }

    public boolean isNoLossConvertibleTo( TimeUnit timeUnit ) {
        if ( timeUnit instanceof TenMilliSeconds || timeUnit instanceof HighResolutionSeconds) return true;
        else return false;
    }

    public String getLowValueUnitAbbreviation() {
        return "tx";
    }

    public TimeUnit setTime( int value ) {
        // The value is clamped to 0 to 9999 and set as the low part.
        int rangedValue = Util.getValueInRange( 0, 9999, value );
        setTime( 0, rangedValue );
        return this;
    }

    public String getUnitKey() {
        return UNIT_KEY;
    }
}
