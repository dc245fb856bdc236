/*
 * Describes the L0 module of the Logo0 family together with the build tools it needs. Loading the
 * class registers its capability dictionary under "L0" in cSystemInfoDict; of the flags, only
 * longCounter is set, with no blockmode. Instances hand out the long-variant compiler and linker
 * and remap the opcode of the Counter special block. Asi0 extends L0 and so inherits all three.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo0;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo0;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo0Long;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo0Long;

import java.util.Hashtable;

/**
 * L0 is one of LOGO! base modules.
 * This class presents a LOGO Basic module.
 */
public class L0 extends Logo0 {
    static final long serialVersionUID = 1;
    private int lSerializedDataVersion = 1;

    /*The statics initializer. */
    static {
        Hashtable dict = new Hashtable(20);
        // The dictionary is stored first and filled afterwards. The map keeps a reference to this
        // same object, so the entries added below are visible through cSystemInfoDict.
        cSystemInfoDict.put("L0", dict);

        //The known Blocks of L0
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
                                  "Counter", "HoursCounter",
                                  "WipingRelay", "Trigger",
                               },
                         };
        dict.put("knownBlocks", sArr);

        //The available TimeUnits
        TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new Seconds()};
        dict.put("availableTimeUnits", availableTimeUnits);

        //The maximum resources
        int[] iArr = {30, 24, 7,
                      27, 10, 9, 12, 8,
                      0, 0, 0,
                     };
        // The last three limits are zero for this module; Asi0 uses the same array except that it
        // sets two of them to 4.
        dict.put("maxValues", iArr);

        //the parameter item table
        dict.put("parameterItemTable", new ParameterItemTableLogo0());
        //internal block numbers
        dict.put("longCounter", new Boolean(true));
    }

    /**
     * Returns the firmwareID.
     */
    public int getFirmwareID() {
        return 0x1021;
    }

    /**
     * get the ID of the system.
     */
    public int getID() {
        return 1;
    }

    /**
     * get the order of system.
     */
    public int getOrder() {
        return 200;
    }

    /**
     * Compiler creator
     */
    public CompilerFromHardware getCompilerFromHardware() {
        // A new compiler object is made on every call; Basic0, also a Logo0 module, returns
        // CompilerFromLogo0 instead.
        return new CompilerFromLogo0Long();
    }

    /**
     * Linker creator
     */
    public LinkerToLogo getLinkerToHardware() {
        // The linker receives this hardware object, so each linker, made fresh per call, is bound
        // to the instance that created it.
        return new LinkerToLogo0Long(this);
    }

    /**
     * Only "Counter" is remapped, to opcode 43; every other type goes to Logo0's mapping.
     * theBlockType must not be null, because equals is called on it.
     */
    protected int getOpcodeSF(String theBlockType) throws IllegalArgumentException {
        if (theBlockType.equals("Counter")) {
            return 43;
        } else {
            return super.getOpcodeSF(theBlockType);
        }
    }
}
