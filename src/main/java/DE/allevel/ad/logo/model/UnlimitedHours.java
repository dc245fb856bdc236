package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

/**
 * <p>This is a special time unit with a configurable upper limit of the hours.</p> 
 * <p> </p>
 * <p>***** LOGO! Handbuch *****</p>
 * <p> </p>
 * Für die Zeitparameter sind sinnvolle Werte zwischen eins bzw.
 * 5sek. und Max 99:59h vorgegeben.<br>
 * Für die Zeitfunktionen AE1 und AE2 sind sinnvolle Werte zwischen
 * eins bzw.5sek. und Max 17.700sek. definiert<br>
 * Auf dem LOGO! wird intern immer mit einer Auflösung von 25 Hz<br>
 * gerechnet. Die angegebenen Werte werden entsprechend gerundet.<br>
 * Dadurch ergeben sich die in der Bedienschnittstelle angezeigten<br>
 * Schritte von 5 Sekunden.
 *
 */
public class UnlimitedHours extends Hours
{

    private static final long serialVersionUID = 6368054767763408389L;

    /** the key of this unit in the language bundle */
    public final static String UNIT_KEY = "dialog.timeParameter.unlimitedHours";

    /** the default string to be shown if the key is not found in the language bundle */
    public final static String DEFAULT_UNIT_STRING = "unlimitedHours";

    /** creates the unit with the given upper limit of the high value */
    public UnlimitedHours(int highMax)
    {
        // The limit is stored as given, without a check.
        fHighMax = highMax;
    }

    /**
     * empty ccontructor for dynamic creation
     */
    public UnlimitedHours()
    {
        super();
    };

    /** set the time depending on the total number of minutes */
    public TimeUnit setTime(int value)
    {
        // value is a total in minutes, split into hours and minutes. Example: 130 gives high 2,
        // low 10. The bounds passed are 0 and fHighMax * 60 + 59.
        int rangedValue = Util.getValueInRange(0, fHighMax * 60 + 59, value);
        setTime(rangedValue / 60, rangedValue % 60);
        return this;
    }

    public String getUnitKey()
    {
        // The key carries the limit so that getNewTimeObject can rebuild the same unit. Example: a
        // limit of 999 gives the suffix ".999".
        return UNIT_KEY + "." + fHighMax;
    }

    public String getDefaultUnitString()
    {
        return DEFAULT_UNIT_STRING;
    }

    public void write(StorableOutput dw)
    {
        super.write(dw);
    }

    public void read(StorableInput dr) throws IOException
    {
        super.read(dr);
    }

    /**
     * @return the logo conform representation of the time
     */
    public int[] getLogoTime()
    {
        // The time is the total in minutes. Example: 2h10m gives 130.
        long time = getHighValue() * 60L + getLowValue();

        // Divide the integer value into four bytes
        int lTime[] = new int[4];
        // The value is split into four bytes, highest first, and only six bits of the top byte are
        // kept. Example: 130 gives [0, 0, 0, 130].
        lTime[0] = (int) (time & 0xFF000000l) >> 24 & 0x3F;
        lTime[1] = (int) (time & 0xFF0000l) >> 16;
        lTime[2] = (int) (time & 0xFF00l) >> 8;
        lTime[3] = (int) (time & 0xFFl);
        return lTime;
    }

    /**
     * return the time representation as a string
     *
     */
    public String getTimeAsString()
    {
        String high;
        String low;

        // Build the time string
        if ((getHighValue() >= 0) && (getLowValue() >= 0))
        {
            high = String.valueOf(getHighValue());
            low = String.valueOf(getLowValue());

            // fill with leading spaces
            high = getSpaceBars().substring(high.length()) + high;
            if (low.length() < 2)
            {
                // Minutes are padded with a space, not a zero. Example: "  5h 7m".
                low = " " + low;
            }
            return high + "h" + low + "m";
        }
        else
        {
            return "Error ";
        }
    };

    /** return the time representation as a long string */
    public String getTimeAsStringLong()
    {
        String high;
        String low;

        // Build the time string
        high = String.valueOf(getHighValue());
        low = String.valueOf(getLowValue());

        // fill with leading spaces
        high = getSpaceBars().substring(high.length()) + high;

        // The name uses the plain hours key and default string, without the limit suffix. The
        // minutes are not padded here.
        return high + ":" + low + " " + Language.getString(super.getUnitKey(), super.getDefaultUnitString());
    };

    /**
     * returns a string with a number of space bars depending on the upper limit of the time
     * @return the string 
     */
    private String getSpaceBars()
    {
        return "                  ".substring(0, String.valueOf(fHighMax).length());
    }

    /**
     * Fills a String of at most 8 characters with leading spaces to 9 characters
     * @param preStr the string to be increased
     * @return the extended string, or the given one if it is null or longer than 8
     */
    public String extendToSameLength(String preStr)
    {
        // Example: "12h" becomes six spaces plus "12h", nine characters in all.
        if (preStr == null || preStr.length() > 8)
            return preStr;
        else
            return "         ".substring(preStr.length()) + preStr;
    }

}
