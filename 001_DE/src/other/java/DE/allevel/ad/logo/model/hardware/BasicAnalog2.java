/*
 * Declares the Basic variant with analog blocks in the Logo2 family. Its static getSystemInfo
 * builds the table registered under "BasicAnalog2" in Logo.cSystemInfoDict. Instances report fixed
 * firmware, id and order numbers. Unlike Basic2, it overrides getMemories to build seven memory
 * objects from fixed constructor arguments and values from getMaxResource, and caches them in
 * fMemories.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo;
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
 * Basic hardware variant with analog inputs of the {@link Logo2} family.
 */
public class BasicAnalog2 extends Logo2
{
	static
	{
		Logo.cSystemInfoDict.put("BasicAnalog2", getSystemInfo());
	}

	// member vars for serialization (don't change!!!)
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;

	public int getFirmwareID()
	{
		return 15055;
	}

	public int getID()
	{
		// Id 24 differs from the id of every other variant shown.
		return 24;
	}

	/**
	 * The first call builds and caches the array, and later calls return that same array. Unlike
	 * Asi0's version, this one does not call the parent's getMemories.
	 */
	public Memory[] getMemories()
	{
		if (fMemories == null)
		{
			// Slot 0 is the program memory, given getMaxResource(0), and slot 1 the parameter
			// memory, given getMaxResource(3). Slots 2 to 5 are AnchorMemory8 objects, the first
			// unnamed and the others named. Slot 6 is a MessageMemory8.
			fMemories = new Memory[7];
			fMemories[0] = new ProgramMemory8(64312, getMaxResource(0));
			fMemories[1] = new ParameterMemory8(64592, getMaxResource(3));
			fMemories[2] = new AnchorMemory8(64272, 2, 216);
			fMemories[3] = new AnchorMemory8("ASi-Anker", 64292, 1, 236);
			fMemories[4] = new AnchorMemory8("Merker", 64282, 2, 224);
			fMemories[5] = new AnchorMemory8("Reserviert", 64297, 3, 240);
			fMemories[6] = new MessageMemory8(256, 20);
		}
		return fMemories;
	}
	
	public int getOrder()
	{
		// Order 750 places it between Basic2 at 700 and L2 at 800.
		return 750;
	}

	protected static Dictionary getSystemInfo()
	{
		Hashtable dict = new Hashtable(20);

		// Basic2's list with "AnalogInput" at the end of the first row and "AnalogTrigger" and
		// "AnalogComparator" at the end of the Special row.
		String knownBlocks[][] =
		{
			{
				"Constant",
				"Input",
				"Output",
				"Marker",
				"High",
				"Low",
				"AnalogInput"},
			{
				"Base",
				"And",
				"Or",
				"Not",
				"Xor",
				"Nand",
				"Nor",
				"PecAnd",
				"PecNand"},
			{
				"Special",
				"OnDelay",
				"OffDelay",
				"PulseRelay",
				"Clock",
				"LatchingRelay",
				"SymPulseGenerator",
				"RetentiveOnDelay",
				"Counter",
				"HoursCounter",
				"WipingRelay",
				"Trigger",
				"AsymPulseGenerator",
				"YearClock",
				"OnOffDelay",
				"Random",
				"StairsSwitch",
				"ComfortSwitch",
				"WipingRelayPEC",
				"Message",
				"AnalogTrigger",
				"AnalogComparator"}
		};
		dict.put("knownBlocks", knownBlocks);

		// maximum values, indexed by resource id
		int maxValues[] =
		{
			56,
			27,
			15,
			48,
			16,
			58,
			8,
			4,
			0,
			0,
			8,
			2,
			5

		};
		// Differs from Basic2's maxima only at entry 6 (8 instead of 6) and entry 11 (2 instead of
		// 0).
		dict.put("maxValues", maxValues);

		TimeUnit availableTimeUnits[] =
		{
			new Hours(),
			new Minutes(),
			new Seconds() };

		dict.put("availableTimeUnits", availableTimeUnits);
		dict.put("longCounter", new Boolean(true));
		dict.put("blockmode", new Boolean(true));
		dict.put("asymPulseWithDifferentTimeUnits", new Boolean(true));
		dict.put("anyDayClock", new Boolean(true));
		dict.put("parameterItemTable", new ParameterItemTableLogo2());
		dict.put("displayWidth", new Integer(10));
		dict.put("msgPrioCount", new Integer(10));
		return dict;
	}
}
