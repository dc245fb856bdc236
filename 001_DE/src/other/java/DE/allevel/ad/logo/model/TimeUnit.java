package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;

import java.io.IOException;
import java.io.Serializable;

/**
 * <p>This is the base class for the time objects.</p>
 * <p> </p>
 * <p>Each time unit stands for a specified resolution of the
 * time value saved in the object .</p>
 * <p>The Object ist used with the comparator.</p>
 * <p> </p>
 * <p>***** LOGO! Handbuch *****</p>
 * <p> </p>
 * <p>Für die Zeitparameter sind sinnvolle Werte zwischen
 * Min eins bzw. 5sek. und Max 99:59h vorgegeben.</p>
 * <p>Für die Zeitfunktionen AE1 und AE2 sind sinnvolle Werte
 * zwischen Min eins bzw.5sek. und Max 17.700sek. definiert</p>
 * <p>Auf dem LOGO! wird intern immer mit einer Auflösung von
 * 25 Hz gerechnet. Die angegebenen Werte werden entsprechend
 * gerundet. Dadurch ergeben sich die in der Bedienschnittstelle
 * angezeigten Schritte von 5 Sekunden.</p>
 */
public abstract class TimeUnit implements Serializable, Storable, Cloneable
{

    /*--------------------------------------- static Begin -----------------------------------------*/

    static final long serialVersionUID = 0;

    /**
     * Version of serialized data.
     * !!! don't set this value! 
     */
    @SuppressWarnings("unused")
	private int timeUnitSerializedDataVersion = 1;

    /** Key to the string in the resource file containing the
     *  name of the unit. */
    public static String UNIT_KEY = "";

    /*--------------------------------------- static End -----------------------------------------*/

    /*--------------------------------------- instance Begin -----------------------------------------*/

    /** Time in milliseconds */
    protected long fTime;

    // Fields for representing the high value of the time
    protected int fHighMin = 0;
    /**
     * The default ranges give high 0..99 and low 0..59, read as the two parts of "high:low".
     * Subclasses and the setters may change them.
     */
    protected int fHighMax = 99;
    protected int fHighInc = 1;

    // Fields for representing the low value of the time
    protected int fLowMin = 0;
    protected int fLowMax = 59;
    protected int fLowInc = 1;

    public TimeUnit()
    {
        fTime = 0;
    }

    /*--------------------------------------- static Functions Begin -----------------------------------------*/

    public String getUnitString()
    {
        // Static fields are not overridden, so this always returns TimeUnit.UNIT_KEY, even on
        // subclasses that declare their own UNIT_KEY. getUnitKey() gives the key of the instance.
        return UNIT_KEY;
    }

    /*--------------------------------------- static Functions End -----------------------------------------*/

    /*--------------------------------------- instance Functions Begin -----------------------------------------*/

    /**
     * Abstract methods to be implemented in deriving classes, which represent various
     * concrete time units.
     */

    abstract public String getDefaultUnitString();

    abstract public IntValueProperties getHigh();

    abstract public int getHighValue();

    /**
     * Substracts one time from another (t1 - t2).
     * Both times must have the exact same unit.
     * @return the calculated time
     * @throws UnsupportedOperationException if a time is null or the units differ
     */
    public static TimeUnit timeUnitSub(TimeUnit t1, TimeUnit t2)
    {
        int high;
        int low;
        TimeUnit ret;
        // Units are compared by getUnitKey(), so two UnlimitedHours with different upper limits
        // count as different units.
        if (t1 != null && t2 != null && t1.getUnitKey().equals(t2.getUnitKey()))
        {
            // ret starts at zero and is returned unchanged when t1 is not later than t2, so the
            // result is never negative.
            ret = TimeUnit.getNewTimeObject(t1.getUnitKey());
            if (t1.getMilliseconds() > t2.getMilliseconds())
            {
                high = t1.getHighValue() - t2.getHighValue();
                low = t1.getLowValue() - t2.getLowValue();

                // This borrows one from high. Example: 5:10 - 2:45 gives high 3 and low -35, which
                // becomes high 2 and low (59 + 1) - 35 = 25, using t1's low maximum as the base.
                if (low < 0)
                {
                    // subtraction results in negative value
                    high--;
                    // correct low value to positive value
                    low = (t1.getLow().getMax() + 1) + low;
                }
                ret.setTime(high, low);
            }
            return ret;
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Checks wether the class of two time units is the same
     * @param timeUnit - to compare with
     * @return true - if both time units are of the same class
     */
    public boolean isNoLossConvertibleTo(TimeUnit timeUnit)
    {
        // This compares only classes, so two UnlimitedHours with different limits still return
        // true. A null argument throws NullPointerException.
        return this.getClass().equals(timeUnit.getClass());
    }

    /**
     * @return the logo conform representation of the time
     */
    abstract public int[] getLogoTime();

    abstract public IntValueProperties getLow();

    abstract public int getLowValue();

    public long getMilliseconds()
    {
        return fTime;
    }

    /**
     * Creates a new instance depending on the key.
     * @param key - key to the desired time unit object
     */
    public static TimeUnit getNewTimeObject(String key)
    {
        // The create object
        if (key.equals("dialog.timeParameter.seconds"))
        {
            return new Seconds();
        }
        else
            if (key.equals("dialog.timeParameter.minutes"))
            {
                return new Minutes();
            }
            else
                if (key.equals("dialog.timeParameter.hours"))
                {
                    return new Hours();
                }
                else
                    if (key.equals("dialog.timeParameter.months"))
                    {
                        return new Months();
                    }
                    else
                        if (key.equals("dialog.timeParameter.highResolutionSeconds"))
                        {
                            return new HighResolutionSeconds();
                        }
                        else
                            if (key.startsWith("dialog.timeParameter.unlimitedHours"))
                            {
                                // The key must be the base key, a dot and the upper limit, as
                                // UnlimitedHours.getUnitKey() builds it. Example:
                                // "dialog.timeParameter.unlimitedHours.999" gives 999. A missing
                                // or non-numeric suffix ends in the catch and returns null.
                                try
                                {
                                    // Decode the appendix legth
                                    int highMax = new Integer(key.substring("dialog.timeParameter.unlimitedHours".length() + 1)).intValue();
                                    return new UnlimitedHours(highMax);
                                }
                                catch (Exception e)
                                {
                                    System.out.println("failed to create unlimited hours object.");
                                    return null;
                                }
                            }
        // If the key is not known, do nothing!
        return null;
    }

    /** return the time representation as a string */
    public String getTimeAsString()
    {
        String high;
        String low;

        // Build the time string
        if ((getHighValue() >= 0) && (getLowValue() >= 0))
        {
            high = String.valueOf(getHighValue());
            low = String.valueOf(getLowValue());
            // Each part is padded to at least two digits. Example: high 5 and low 7 give "05:07"
            // plus the abbreviation. Values of 100 or more keep all their digits.
            if (high.length() < 2)
            {
                high = "0" + high;
            }
            if (low.length() < 2)
            {
                low = "0" + low;
            }
            return high + ":" + low + getUnitAbbreviation();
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
        if (high.length() < 2)
        {
            high = "0" + high;
        }
        if (low.length() < 2)
        {
            low = "0" + low;
        }
        // Unlike getTimeAsString(), this has no check for negative values. The unit name comes
        // from the language bundle, with getDefaultUnitString() as the fallback.
        return high + ":" + low + " " + Language.getString(getUnitKey(), getDefaultUnitString());
    };

    public abstract String getUnitAbbreviation();

    public abstract String getUnitKey();

    abstract public String getLowValueUnitKey();

    abstract public String getLowValueUnitAbbreviation();

    public void read(StorableInput dr) throws IOException
    {
        // The read order must match write() exactly: one long, then the six range ints.
        fTime = dr.readLong();
        fHighMin = dr.readInt();
        fHighMax = dr.readInt();
        fHighInc = dr.readInt();
        fLowMin = dr.readInt();
        fLowMax = dr.readInt();
        fLowInc = dr.readInt();
    }

    public void setHighMax(int max)
    {
        this.fHighMax = max;
    }

    public void setHighMin(int min)
    {
        this.fHighMin = min;
    }

    public void setLowMax(int max)
    {
        this.fLowMax = max;
    }

    public void setLowMin(int min)
    {
        this.fLowMin = min;
        // The low minimum is taken as minutes here. Example: min 5 raises any stored time below
        // 300000 ms to 300000 ms. The other range setters leave fTime alone.
        if (getMilliseconds() < min * 60 * 1000)
        {
            setMilliseconds(fLowMin * 60 * 1000);
        }
    }

    public void setMilliseconds(long ms)
    {
        // The value is stored without any range check.
        fTime = ms;
    }

    /**
     * Converts this time to the time unit of the
     * passed time unit parameter.
     * @param timeUnit - time
     * @return time unit object with result
     */
    public TimeUnit convertTo(TimeUnit timeUnit)
    {
        // Generate a time unit object with the given units
        TimeUnit newUnit = TimeUnit.getNewTimeObject(timeUnit.getUnitKey());

        // Copy time
        newUnit.setMilliseconds(this.getMilliseconds());
        // Only the milliseconds are copied. The new object keeps its own default ranges, not this
        // object's. The target's key must be one that getNewTimeObject knows, or newUnit is null.
        return newUnit;
    }

    /**
     * Sets the time depending on the specific parameter from the GUI,
     * depending on the time representation on the LOGO!
     * @param high - high value
     * @param low - low value
     */
    public abstract void setTime(int high, int low);

    /** set the time from a single value */
    public abstract TimeUnit setTime(int value);

    public String toString()
    {
        return getParameterText();
    }

    public void write(StorableOutput dw)
    {
        // The field order must match read().
        dw.writeLong(fTime);
        dw.writeInt(fHighMin);
        dw.writeInt(fHighMax);
        dw.writeInt(fHighInc);
        dw.writeInt(fLowMin);
        dw.writeInt(fLowMax);
        dw.writeInt(fLowInc);
    }

    /** return the time representation as a string */
    public String getParameterText()
    {
        return getTimeAsString();
    };

    /**
     * @see java.lang.Object#clone()
     */
    public Object clone()
    {
        Object clone = null;

        try
        {
            // TimeUnit implements Cloneable, so the catch is never reached here. The fields of
            // this class are primitives, so the copy shares no state through them.
            clone = super.clone();
        }
        catch (CloneNotSupportedException cloneNotSupportedException)
        {
        }

        return clone;
    }

    /*--------------------------------------- instance Functions End -----------------------------------------*/

}
