package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo1;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo1;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;

import java.util.Hashtable;

/**
 * Basic1 is one of LOGO! base modules.
 * This class presents a LOGO Basic module.
 */
public class Basic1 extends Logo1 {
    static final long serialVersionUID = 1;
    private int basicSerializedDataVersion = 1;

    /*The statics initializer. */
    static {
        Hashtable dict = new Hashtable(20);
        // Registered under "Basic1".
        cSystemInfoDict.put("Basic1", dict);

        //The known Blocks of Basic1
        String[][] sArr = {
                            {"Constant", "Input",
                                  "Output", "Marker",
                                  "High", "Low",
                               },
                            {"Base", "And",
                                  "Or", "Not",
                                  "Xor", "Nand",
                                  "Nor",
                               },
                            {"Special", "OnDelay",
                                  "OffDelay", "PulseRelay",
                                  "Clock", "LatchingRelay",
                                  "SymPulseGenerator", "RetentiveOnDelay",
                                  "Counter", "HoursCounter",
                                  "WipingRelay", "Trigger",
                                  "AsymPulseGenerator", "YearClock",
                               },
                         };
        // Same block list as Asi1 without the two Asi entries.
        dict.put("knownBlocks", sArr);

        //The available TimeUnits
        TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new Seconds()};
        dict.put("availableTimeUnits", availableTimeUnits);

        //The maximum resources
        int[] iArr = {56, 27, 15,
                      48, 16, 9, 6, 4, 0,
                      0, 4,
                     };
        // Eleven entries. Indexes 8 and 9 are 0 and index 10 is 4.
        dict.put("maxValues", iArr);

        //internal block numbers
        dict.put("longCounter", new Boolean(true));
        // "blockmode" is set, as for Asi1 and the Logo2-based classes.
        dict.put("blockmode", new Boolean(true));
        //the parameter item table
        dict.put("parameterItemTable", new ParameterItemTableLogo1());
    }

    /**
     * Returns the firmwareID.
     */
    public int getFirmwareID() {
        return 0x18CA;
    }

    /**
     * get the ID of the system.
     */
    public int getID() {
        return 4;
    }

    /**
     * get the order of system.
     */
    public int getOrder() {
        return 400;
    }

}
