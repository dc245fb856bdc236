/*
 * Describes one ASi base module of the Logo2 family. Loading the class stores a dictionary of its
 * capabilities under the key "Asi2" in the shared cSystemInfoDict, and the instance methods return
 * fixed identifiers for the module. The dictionary holds the block types the module offers, an
 * array of resource limits, the time units, a parameter item table, and several feature flags and
 * counts. The entry exists only once this class has been loaded, because the static initializer
 * does the registration.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo2;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo2;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Asi2 is one of LOGO! base modules.
 * This class presents a LOGO ASi base module.
 */
public class Asi2 extends Logo2 {
    static final long serialVersionUID = 1;
    private int serializedDataVersion = 1;

    /*The statics initializer. */
    static {
        // getSystemInfo is static, so this call binds to the method declared in this class
        // whatever same-named static methods exist higher up; one fresh Hashtable is built and
        // stored per class load.
        cSystemInfoDict.put("Asi2", getSystemInfo());
    }

    /**
     * Returns the firmwareID.
     */
    public int getFirmwareID() {
        return 0x4ACF;
    }

    /**
     * get the ID of the system.
     */
    public int getID() {
        return 11;
    }

    /**
     * get the order of system.
     */
    public int getOrder() {
        // Of the modules shown alongside, 900 is the highest order value; Basic0 returns 100 and
        // BasicAnalog2 returns 750.
        return 900;
    }

    /**
     * returns the system info dictionary
     */
    protected static Dictionary getSystemInfo() {
        // An initial capacity of 20 holds the eleven keys added below without rehashing, since the
        // default load factor of 0.75 gives a threshold of 15.
        Hashtable dict = new Hashtable(20);
        //The known Blocks of Asi2
        String[][] sArr = {
                            {"Constant", "Input",
                                  "AsiInput", "Output",
                                  "AsiOutput", "Marker",
                                  "High", "Low",
                               },
                            {"Base", "And",
                                  "Or", "Not",
                                  "Xor", "Nand",
                                  "Nor", "PecAnd",
                                  "PecNand",
                               },
                            {"Special", "OnDelay",
                                  "OffDelay", "PulseRelay",
                                  "Clock", "LatchingRelay",
                                  "SymPulseGenerator", "RetentiveOnDelay",
                                  "Counter", "HoursCounter",
                                  "WipingRelay", "Trigger",
                                  "AsymPulseGenerator", "YearClock",
                                  "OnOffDelay", "Random",
                                  "StairsSwitch", "ComfortSwitch",
                                  "WipingRelayPEC", "Message",
                               },
                         };
        // Each row starts with a group label ("Constant", "Base", "Special") followed by the block
        // type names of that group; here the Base row includes PecAnd and PecNand, and the Special
        // row runs up to Message.
        dict.put("knownBlocks", sArr);
        //The maximum resources
        int[] iArr = {56, 27, 15,
                      48, 16, 58, 12, 8,
                      4, 4, 8,
                      0, 5,
                     };
        // The array has thirteen entries, against eleven in Asi1, and it is stored as is, so every
        // reader sees exactly this order of values.
        dict.put("maxValues", iArr);
        // time units
        TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new Seconds()};
        dict.put("availableTimeUnits", availableTimeUnits);
        //internal block numbers
        dict.put("longCounter", new Boolean(true));
        dict.put("blockmode", new Boolean(true));
        //asym pulse
        dict.put("asymPulseWithDifferentTimeUnits", new Boolean(true));
        //clock for any day
        dict.put("anyDayClock", new Boolean(true));
        //the parameter item table
        dict.put("parameterItemTable", new ParameterItemTableLogo2());
        //display width
        dict.put("displayWidth", new Integer(10));
        dict.put("msgPrioCount", new Integer(10));
        dict.put("prgName", Boolean.TRUE);
        return dict;
    }
}
