package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo1;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo1;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;

import java.util.Hashtable;

/**
 * Asi1 is one of LOGO! ASi base modules.
 * This class presents a LOGO ASi base module.
 */
public class Asi1 extends Logo1 {
    static final long serialVersionUID = 1;
    private int lSerializedDataVersion = 1;

    /*The statics initializer. */
    static {
        Hashtable dict = new Hashtable(20);
        // Registered under "Asi1", separate from the tables of the other hardware classes.
        cSystemInfoDict.put("Asi1", dict);

        //The known Blocks of Asi1
        String[][] sArr = {
                            {"Constant", "Input",
                                  "AsiInput", "Output",
                                  "AsiOutput", "Marker",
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
        // Compared with Asi0, this adds "Marker", "AsymPulseGenerator" and "YearClock".
        dict.put("knownBlocks", sArr);


        //The available TimeUnits
        TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new Seconds()};
        dict.put("availableTimeUnits", availableTimeUnits);

        //The maximum resources (I, Q, M, P, NI, NAI, NQ, NAQ, PI, PA, PNI)
        int[] iArr = {56, 27, 15,
                      48, 16, 9, 12, 8,
                      4, 4, 4,
                     };
        // Eleven entries in the order listed above. Unlike Asi0, the last (PNI) is 4.
        dict.put("maxValues", iArr);

        //internal block numbers
        dict.put("longCounter", new Boolean(true));
        // Set here but not for Asi0.
        dict.put("blockmode", new Boolean(true));
        //the parameter item table
        dict.put("parameterItemTable", new ParameterItemTableLogo1());
    }

    /**
     * Returns the firmwareID.
     */
    public int getFirmwareID() {
        return 0x28CF;
    }

    /**
     * get the ID of the system.
     */
    public int getID() {
        return 7;
    }

    /**
     * get the order of system.
     */
    public int getOrder() {
        // Order values across these classes run 100 to 900, with BasicAnalog2 at 750 between them.
        return 600;
    }


}
