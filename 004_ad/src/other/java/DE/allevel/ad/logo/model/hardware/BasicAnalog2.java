/*
 * Describes the analog-capable Basic module of the Logo2 family. Loading the class registers its
 * capability dictionary under "BasicAnalog2" in cSystemInfoDict. Each instance builds its memory
 * layout the first time it is asked: program and parameter memory, four anchor memories and a
 * message memory. The dictionary has the same keys and flag values as Asi2's; it differs in the
 * block lists, which drop the ASi inputs and outputs and add analog block types, and in the
 * resource limits. getIconName supplies the icon file.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo2;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo2;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.AnchorMemory8;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MessageMemory8;
import DE.allevel.ad.logo.util.ParameterMemory8;
import DE.allevel.ad.logo.util.ProgramMemory8;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * BasicAnalog2 is one of LOGO! base modules.
 * This class presents a LOGO Basic module.
 */
public class BasicAnalog2 extends Logo2 {
    static final long serialVersionUID = 1;
    private int serializedDataVersion = 1;

    /*The statics initializer. */
    static {
        cSystemInfoDict.put("BasicAnalog2", getSystemInfo());
    }

    /**
     * Returns the firmwareID.
     */
    public int getFirmwareID() {
        return 0x3ACF;
    }

    /**
     * get the ID of the system.
     */
    public int getID() {
        return 24;
    }

    /**
     * get the order of system.
     */
    public int getOrder() {
        return 750;
    }

    /**
     * returns all memory classes the hardware supports,
     * including the anchor registers.
     */
    public Memory[] getMemories() {
        // The array is built lazily and cached in fMemories, so every later call returns the same
        // array holding the same memory objects.
        if (fMemories == null) {
            fMemories = new Memory[7]; //hard coded, bad
            // The program and parameter memory sizes come from getMaxResource(0) and
            // getMaxResource(3), not from constants written here.
            fMemories[0] = new ProgramMemory8(0xFB38, getMaxResource(0));
            fMemories[1] = new ParameterMemory8(0xFC50, getMaxResource(3));
            // Only this anchor memory is created without a name argument; the three below each
            // pass a name as their first argument.
            fMemories[2] = new AnchorMemory8(0xFB10, 2, 216);
            fMemories[3] = new AnchorMemory8("ASi-Anker", 0xFB24, 1, 236);
            fMemories[4] = new AnchorMemory8("Merker", 0xFB1A, 2, 224);
            fMemories[5] = new AnchorMemory8("Reserviert", 0xFB29, 3, 240);
            fMemories[6] = new MessageMemory8(0x0100, 20);
        }
        return fMemories;

    }

    /**
     * returns the system info dictionary
     */
    protected static Dictionary getSystemInfo() {
        // The capacity of 20 again leaves room for the eleven keys below without a rehash.
        Hashtable dict = new Hashtable(20);
        //The known Blocks of BasicAnalog2
        String[][] sArr = {
                            {"Constant", "Input",
                                  "Output", "Marker",
                                  "High", "Low",
                                  "AnalogInput",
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
                                  "AnalogTrigger", "AnalogComparator",
                               },
                         };
        // The rows keep the group-label-first shape used by the other modules. The Constant row
        // adds AnalogInput in place of the ASi blocks, and the Special row ends with AnalogTrigger
        // and AnalogComparator.
        dict.put("knownBlocks", sArr);
        //The maximum resources
        int[] iArr = {56, 27, 15,
                      48, 16, 58, 8, 4, 0,
                      0, 8, 2, 5,
                     };
        // Like Asi2, the array has thirteen entries, but several positions differ. For example,
        // the seventh and eighth hold 8 and 4 where Asi2 has 12 and 8.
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

    /**
     * return the name of the icon - hardware specific
     */
    protected String getIconName() {
        // Returns a fixed file name; none of the other modules shown here declare this method.
        return "BasicIcon.gif";
    }
}
