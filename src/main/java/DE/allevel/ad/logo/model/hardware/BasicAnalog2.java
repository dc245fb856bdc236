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

public class BasicAnalog2 extends Logo2
{
	/**
	 * Increase this serialVersionUID if the instance variables
	 * or the inheritance structure changes.
	 */
    static final long serialVersionUID = 1L;
    private int serializedDataVersion = 1;

    /**
     * Runs once, when the class loads. Until then, no "BasicAnalog2" entry exists in
     * cSystemInfoDict.
     */
    static
    {
        cSystemInfoDict.put("BasicAnalog2", getSystemInfo());
    }

    /**
     * Returns the numversion of the internal firmware of the Logo! system.
     */
    public int getFirmwareID()
    {
        return 15055;
    }

    /**
     * Returns a static integer serving as the id for this kind of hardware.
     */
    public int getID()
    {
        return 24;
    }

	/**
     * Returns a list of memories, each entry of the array
     * is a reference to a Memory instance.
     * Returned memory elements are
     * <ol>
     * <li>ProgramMemory with 8 Bit cell length
     * <li>ParameterMemory with 8 Bit cell length
     * <li>AnchorMemory
     * <li>ASi anchor memory
     * <li>Marker anchor memory
     * <li>Reserved anchor memory
     * <li>MessageMemory
     * </ol>
     */
    public Memory[] getMemories()
    {
        // Built once and cached. Sizes taken from getMaxResource on the first call are not
        // recomputed afterwards.
        if (fMemories == null)
        {
            // Callers rely on the position of each entry, which follows the order listed above.
            fMemories = new Memory[7];
            //Program memory
            fMemories[0] = new ProgramMemory8(64312, getMaxResource(RES_PROGRAM_LINES));
            //Parameter memory
            fMemories[1] = new ParameterMemory8(64592, getMaxResource(RES_PARAMETER));
            //Anchor memory
            fMemories[2] = new AnchorMemory8(64272, 2, 216);
            //ASiAnchor memory
            fMemories[3] = new AnchorMemory8("ASi-Anker", 64292, 1, 236);
            //Marker memory
            fMemories[4] = new AnchorMemory8("Merker", 64282, 2, 224);
            //Reserved memory
            fMemories[5] = new AnchorMemory8("Reserviert", 64297, 3, 240);
            // Unlike the others, this entry has no name or start address, only the two given
            // sizes.
            fMemories[6] = new MessageMemory8(256, 20);
        }
        return fMemories;
    }
    /**
     * Returns an order number for this hardware system.
     */
    public int getOrder()
    {
        return 750;
    }


    protected static Dictionary getSystemInfo()
    {
        Hashtable dict = new Hashtable(20);

        // Same blocks as Basic2, plus AnalogInput, AnalogTrigger and AnalogComparator.
        String[][] sArr =
        {
            { "Constant", "Input", "Output", "Marker", "High", "Low", "AnalogInput"},
            { "Base","And", "Or", "Not", "Xor", "Nand", "Nor", "PecAnd", "PecNand"},
            { "Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay",
	            "SymPulseGenerator", "RetentiveOnDelay", "Counter", "HoursCounter",
	            "WipingRelay", "Trigger", "AsymPulseGenerator", "YearClock", "OnOffDelay",
	            "Random", "StairsSwitch", "ComfortSwitch", "WipingRelayPEC",
	            "Message", "AnalogTrigger", "AnalogComparator"
	        }
        };
        dict.put("knownBlocks", sArr);

        // Differs from Basic2 only at position 6 (8 instead of 6) and position 11 (2 instead of
        // 0).
        int[] iArr = new int[]{56, 27,  15,     48,      16, 58, 8, 4, 0, 0, 8, 2, 5};
        dict.put("maxValues", iArr);

        TimeUnit[] availableTimeUnits = new TimeUnit[] { new Hours(), new Minutes(), new Seconds() };
        dict.put("availableTimeUnits", availableTimeUnits);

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
    /**
     * Returns the name of the icon file for this hardware system.
     */
    protected String getIconName()
    {
      // Same icon name as the basic variant, so both systems display the same icon.
      return "BasicIcon.gif";
    }

}
