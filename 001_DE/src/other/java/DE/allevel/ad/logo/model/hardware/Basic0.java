/*
 * Declares the Basic variant of the Logo0 family. Its static initializer registers block names,
 * per-resource maxima, time units and a parameter item table under "Basic0" in
 * Logo.cSystemInfoDict. Instances report fixed firmware, id and order numbers and compile with
 * CompilerFromLogo0.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.Logo0;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableBasic0;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo0;

import java.util.Hashtable;

/**
 * Basic hardware variant of the {@link Logo0} family.
 */
public class Basic0 extends Logo0
{
	static
	{
		Hashtable dict = new Hashtable(20);
		Logo.cSystemInfoDict.put("Basic0", dict);

		// The shortest Special row of the variants here ends at "Counter"; L0 adds three more
		// blocks after it.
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
				"Counter" },
		};
		dict.put("knownBlocks", knownBlocks);

		// maximum values, indexed by resource id
		int maxValues[] =
		{
			30,
			24,
			0,
			27,
			10,
			9,
			6,
			4
		};
		// Only eight entries, for ids 0 to 7, and entry 2 is 0 where L0 has 7.
		dict.put("maxValues", maxValues);

		TimeUnit availableTimeUnits[] =
		{
			new Hours(),
			new Minutes(),
			new Seconds() };

		dict.put("availableTimeUnits", availableTimeUnits);

		// No "longCounter" key is stored, unlike L0, so this table ends with four keys.
		dict.put("parameterItemTable", new ParameterItemTableBasic0());
	}

	// member vars for serialization (don't change!!!)
	static final long serialVersionUID = 1L;
	private int basicSerializedDataVersion = 1;

	public int getFirmwareID()
	{
		return 0;
	}

	public int getID()
	{
		return 0;
	}

	public int getOrder()
	{
		return 100;
	}
	
	/**
	 * Returns a new CompilerFromLogo0 on each call, where L0 returns CompilerFromLogo0Long.
	 */
	public CompilerFromHardware getCompilerFromHardware()
	{
		return new CompilerFromLogo0();
	}

}
