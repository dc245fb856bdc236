/*
 * Declares the L variant of the Logo0 family, which Asi0 extends. Class initialization registers
 * under "L0" in Logo.cSystemInfoDict a table of block names, time units, per-resource maxima, a
 * parameter item table and a true long-counter flag. Instances report fixed firmware, id and order
 * numbers and build with CompilerFromLogo0Long and LinkerToLogo0Long. The Counter block is mapped
 * to its own opcode before any other name falls through to Logo0.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo;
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
 * L hardware variant of the {@link Logo0} family.
 */
public class L0 extends Logo0
{
	static
	{
		Hashtable dict = new Hashtable(20);
		Logo.cSystemInfoDict.put("L0", dict);

		// Basic0's rows with "HoursCounter", "WipingRelay" and "Trigger" added at the end of the
		// Special row.
		String knownBlocks[][] =
		{
			{
				"Constant",
				"Input",
				"Output",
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
			0,
			0,
			0, };
		// Eleven entries, for ids 0 to 10; the trailing comma after the last 0 adds no element.
		dict.put("maxValues", maxValues);
		dict.put("parameterItemTable", new ParameterItemTableLogo0());
		// The only flag stored; blockmode first appears in the Logo1 variants.
		dict.put("longCounter", new Boolean(true));
	}

	// member vars for serialization (don't change!!!)
	static final long serialVersionUID = 1L;
	private int lSerializedDataVersion = 1;

	public int getFirmwareID()
	{
		return 4129;
	}

	public int getID()
	{
		return 1;
	}

	public int getOrder()
	{
		return 200;
	}
	
	public CompilerFromHardware getCompilerFromHardware()
	{
		return new CompilerFromLogo0Long();
	}
	
	/**
	 * Returns a new linker bound to this instance on each call; Asi0 inherits this method.
	 */
	public LinkerToLogo getLinkerToHardware()
	{
		return new LinkerToLogo0Long(this);		
	}
	
	/**
	 * Only the exact, case-sensitive name "Counter" is handled here. Every other name goes to
	 * Logo0's version unchanged. A null name throws NullPointerException because equals is called
	 * on the argument.
	 */
	protected int getOpcodeSF(String aBlockName) throws IllegalArgumentException {
		if(aBlockName.equals("Counter"))
		{
			return 0x2b;
		}
		else return super.getOpcodeSF(aBlockName);
	}

}
