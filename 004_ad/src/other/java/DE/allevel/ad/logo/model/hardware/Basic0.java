package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo0;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableBasic0;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo0;

import java.util.Hashtable;

/**
 * Basic0 is one of LOGO! base modules.
 * This class presents a LOGO Basic module.
 */
public class Basic0 extends Logo0 {
    static final long serialVersionUID = 1;
    private int basicSerializedDataVersion = 1;

    /*The statics initializer. */
    static {
        Hashtable dict = new Hashtable(20);
        // Registered under "Basic0".
        cSystemInfoDict.put("Basic0", dict);

        //The known Blocks of Basic0
        String[][] sArr = {
                            {"Constant", "Input",
                                  "Output", "High",
                                  "Low",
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
                                  "Counter",
                               },
                         };
        dict.put("knownBlocks", sArr);

        //The maximum resources (I, Q, M, P, NI, NAI, NQ, NAQ)
        int[] iArr = {30, 24, 0,
                      27, 10, 9, 6, 4,
                     };
        dict.put("maxValues", iArr);

        //The available TimeUnits
        TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new Seconds()};
        // Basic0 puts no "longCounter" key, unlike L0 and Asi0.
        dict.put("availableTimeUnits", availableTimeUnits);
        //the parameter item table
        dict.put("parameterItemTable", new ParameterItemTableBasic0());

    }

    /**
     * Returns the firmwareID.
     */
    public int getFirmwareID() {
        return 0;
    }

    /**
     * get the ID of the system.
     */
    public int getID() {
        // Firmware ID and system ID are both 0 for this class.
        return 0;
    }

    /**
     * get the order of system.
     */
    public int getOrder() {
        return 100;
    }

    /**
     * Compiler creator
     */
    public CompilerFromHardware getCompilerFromHardware() {
        // A new compiler instance is created on each call.
        return new CompilerFromLogo0();
    }

}
