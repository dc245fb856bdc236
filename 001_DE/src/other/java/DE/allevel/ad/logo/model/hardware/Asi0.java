/*
 * Describes the ASi variant built on L0. Class initialization registers a Hashtable under "Asi0"
 * in Logo.cSystemInfoDict holding block names, time units, per-resource maxima, a parameter item
 * table and a true long-counter flag. Instances report fixed firmware, id and order numbers and
 * build their four memories lazily. The checksum covers those memories but leaves out the one
 * named "ASi-Anker". Compiling, linking and the Counter opcode are inherited from L0 unchanged.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo;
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
 * ASi hardware variant based on {@link L0}.
 */
public class Asi0 extends L0
{
	static
	{
		// The table is put into the registry before it is filled; the entries added below still
		// show through Logo.cSystemInfoDict because the same object is stored.
		Hashtable dict = new Hashtable(20);
		Logo.cSystemInfoDict.put("Asi0", dict);

		String knownBlocks[][] =
		{
			{
				"Constant",
				"Input",
				"AsiInput",
				"Output",
				"AsiOutput",
				"High",
				"Low" },
			{
				"Base",
				"And",
				"Or",
				"Not",
				"Xor",
				"Nand",
				"Nor" },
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
				"Trigger" },
		};
		dict.put("knownBlocks", knownBlocks);
		TimeUnit availableTimeUnits[] =
		{
			new Hours(),
			new Minutes(),
			new Seconds() };

		dict.put("availableTimeUnits", availableTimeUnits);
		// maximum values, indexed by resource id
		int maxValues[] =
		{
			30,
			24,
			7,
			27,
			10,
			9,
			12,
			8,
			4,
			4,
			0 };
		// Identical to L0's maxima except entries 8 and 9, which are 4 here instead of 0.
		dict.put("maxValues", maxValues);
		dict.put("parameterItemTable", new ParameterItemTableLogo0());
		dict.put("longCounter", new Boolean(true));
	}
	
	// member vars for serialization (don't change!!!)
	static final long serialVersionUID = 1L;
	/**
	 * Java serializes private fields per class, so this field and L0's field of the same name are
	 * kept apart in the stream.
	 */
	private int lSerializedDataVersion = 1;
	
	/**
	 * Sums the checksums of all memories except the ASi anchor.
	 */
	@Override
	public int getChecksum()
	{
		// equals is called on the literal, so a memory with a null name is counted rather than
		// throwing. The int sum wraps silently on overflow. Example: checksums 10, 20, 30 and 40,
		// with only the fourth memory named "ASi-Anker", give 60.
		int lChecksum = 0;
		Memory mem[] = getMemories();
		for(int lLoop1 = 0; lLoop1<mem.length; lLoop1++)
		{
			if(!"ASi-Anker".equals(mem[lLoop1].getName()))
			{
				lChecksum += mem[lLoop1].getChecksum();
			}
		}
		
		return lChecksum;		
	}
	
	public int getFirmwareID()
	{
		return 2080;
	}

	public int getID()
	{
		return 3;
	}
	
	public Memory[] getMemories()
	{
		// The parent's getMemories runs first. Any array it leaves in fMemories is then replaced
		// by these four, which are cached and returned on later calls.
		if (fMemories == null)
		{
			super.getMemories();			 
			fMemories = new Memory[4];
			fMemories[0] = new ProgramMemory8(7961, getMaxResource(0));
			fMemories[1] = new ParameterMemory8(8111, getMaxResource(3));
			fMemories[2] = new AnchorMemory8(7951, 2, 216);
			fMemories[3] = new AnchorMemory8("ASi-Anker", 7944, 1, 236);
		}

		return fMemories;
	}

	public int getOrder()
	{
		return 300;
	}
}
