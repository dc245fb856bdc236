package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo2;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo2;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;

import java.util.Dictionary;
import java.util.Hashtable;

public class Basic2 extends Logo2
{
	/**
	 * Increase this serialVersionUID if the instance variables
	 * or the inheritance structure changes.
	 */
    static final long serialVersionUID = 1L;
    private int serializedDataVersion = 1;

    /**
     * Runs once, when the class loads. Until then, no "Basic2" entry exists in cSystemInfoDict.
     */
    static
    {
        cSystemInfoDict.put("Basic2", getSystemInfo());
    }

    /**
     * Returns the numversion of the internal firmware of the Logo! system.
     */
    public int getFirmwareID()
    {
        return 13007;
    }

    /**
     * Returns a static integer serving as the id for this kind of hardware.
     */
    public int getID()
    {
        return 8;
    }

    /**
     * Returns an order number for this hardware system.
     */
    public int getOrder()
    {
        return 700;
    }


    protected static Dictionary getSystemInfo()
    {
        Hashtable dict = new Hashtable(20);

        String[][] sArr =
        {
            { "Constant", "Input", "Output", "Marker", "High", "Low"},
            { "Base","And", "Or", "Not", "Xor", "Nand", "Nor", "PecAnd", "PecNand"},
            { "Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay",
                "SymPulseGenerator", "RetentiveOnDelay", "Counter", "HoursCounter",
                "WipingRelay", "Trigger", "AsymPulseGenerator", "YearClock", "OnOffDelay",
                "Random", "StairsSwitch", "ComfortSwitch", "WipingRelayPEC",
                "Message"
            }
        };
        dict.put("knownBlocks", sArr);

        // Thirteen limits, read by position. BasicAnalog2 uses the same list except position 6,
        // which is 8 there, and position 11, which is 2 there.
        int[] iArr = new int[]{56, 27,  15,     48,      16, 58, 6, 4, 0, 0, 8, 0, 5};
        dict.put("maxValues", iArr);

        // Hours, minutes and seconds are offered. No finer unit is listed.
        TimeUnit[] availableTimeUnits = new TimeUnit[] { new Hours(), new Minutes(), new Seconds() };
        dict.put("availableTimeUnits", availableTimeUnits);

        // Feature flags stored as Boolean values. Hardware.supports presumably looks them up by
        // these keys.
        dict.put("longCounter",new Boolean(true));
        // it supports block mode
        dict.put("blockmode",new Boolean(true));
        // asymmetric pulse generator can have different time units
        dict.put("asymPulseWithDifferentTimeUnits", new Boolean(true));
        dict.put("anyDayClock", new Boolean(true));
        dict.put("parameterItemTable", new ParameterItemTableLogo2());
        dict.put("displayWidth", new Integer(10));
        dict.put("msgPrioCount", new Integer(10));
        dict.put("prgName", Boolean.TRUE);
        return dict;

    }

}
