package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo0;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.AnchorMemory8;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.ParameterMemory8;
import DE.allevel.ad.logo.util.ProgramMemory8;

import java.util.Hashtable;

/**
 * Asi0 is one of LOGO! ASi base modules.
 * This class presents a LOGO ASi base module.
 */
public class Asi0 extends L0 {
    static final long serialVersionUID = 1;
    private int lSerializedDataVersion = 1;

    /*The statics initializer. */
    static {
        Hashtable dict = new Hashtable(20);
        // The table is registered before it is filled. Later puts go into the same object, so they
        // are visible through cSystemInfoDict.
        cSystemInfoDict.put("Asi0", dict);

        //The known Blocks of Asi0
        String[][] sArr = {
                            {"Constant", "Input",
                                  "AsiInput", "Output",
                                  "AsiOutput", "High",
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
        // In each row the first string is the group label ("Constant", "Base", "Special"),
        // followed by its block types.
        dict.put("knownBlocks", sArr);


        //The available TimeUnits
        TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new Seconds()};
        dict.put("availableTimeUnits", availableTimeUnits);

        //The maximum resources (I, Q, M, P, NI, NAI, NQ, NAQ, PI, PA, PNI)
        int[] iArr = {30, 24, 7,
                      27, 10, 9, 12, 8,
                      4, 4, 0,
                     };
        // Eleven entries in the order of the list above. Index 0 sizes the program memory and
        // index 3 the parameter memory in getMemories().
        dict.put("maxValues", iArr);

        //The help parameter Table
        dict.put("parameterItemTable", new ParameterItemTableLogo0());
        //internal block numbers
        dict.put("longCounter", new Boolean(true));
    }


    /**
     * Returns the checksum.
     * The ASi anchor memory is left out of the checksum.
     */
    public int getChecksum() {
        // Sums every memory except the one named "ASi-Anker".
        int result = 0;
        Memory[] memArr = getMemories();
        for (int i = 0; i < memArr.length; i++) {
            if (memArr[i].getName() != "ASi-Anker") {
                result += memArr[i].getChecksum();
            }
        }
        return result;

    }

    /**
     * Returns the firmwareID.
     */
    public int getFirmwareID() {
        return 0x820;
    }

    /**
     * get the ID of the system.
     */
    public int getID() {
        return 3;
    }

    /**
     * returns all memory classes the hardware supports.
     */
    public Memory[] getMemories() {
        if (fMemories == null) {
            // The superclass runs first, then its fMemories is replaced by this four-entry array.
            super.getMemories();
            fMemories = new Memory[4]; //hard coded, bad
            fMemories[0] = new ProgramMemory8(0x1F19, getMaxResource(RES_PROGRAM_LINES));
            fMemories[1] = new ParameterMemory8(0x1FAF, getMaxResource(RES_PARAMETER));
            fMemories[2] = new AnchorMemory8(0x1F0F, 2, 216);
            // The only entry carrying the name that getChecksum() skips.
            fMemories[3] = new AnchorMemory8("ASi-Anker", 0x1F08, 1, 236);
        }
        return fMemories;

    }

    /**
     * get the order of system.
     */
    public int getOrder() {
        return 300;
    }
}
