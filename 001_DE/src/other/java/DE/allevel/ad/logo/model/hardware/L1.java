/*
 * Declares the L variant of the Logo1 family. Class initialization registers under "L1" in
 * Logo.cSystemInfoDict a Hashtable of block names, time units, per-resource maxima, two true flags
 * and a parameter item table. Instances report fixed firmware, id and order numbers.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.Logo1;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo1;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;

import java.util.Hashtable;

/**
 * L hardware variant of the {@link Logo1} family.
 */
public class L1 extends Logo1
{
	static
	{
		Hashtable dict = new Hashtable(20);
		Logo.cSystemInfoDict.put("L1", dict);

		// Compared with L0, adds "Marker" to the first row and "AsymPulseGenerator" and
		// "YearClock" to the Special row.
		String knownBlocks[][] =
		{
			{
				"Constant",
				"Input",
				"Output",
				"Marker",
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
				"Trigger",
				"AsymPulseGenerator",
				"YearClock" },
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
			56,
			27,
			15,
			48,
			16,
			9,
			12,
			8,
			0,
			0,
			4 };
		// Entries 0 to 4 and entry 10 are larger than L0's; entries 5 to 9 are equal.
		dict.put("maxValues", maxValues);

		dict.put("longCounter", new Boolean(true));
		// blockmode is new compared with L0, whose table holds only longCounter.
		dict.put("blockmode", new Boolean(true));
		dict.put("parameterItemTable", new ParameterItemTableLogo1());
	}

	// member vars for serialization (don't change!!!)
	static final long serialVersionUID = 1L;
	/**
	 * Private fields are serialized per class, so renaming this one would leave the value in older
	 * streams unread.
	 */
	private int lSerializedDataVersion = 1;

	public int getFirmwareID()
	{
		return 8399;
	}

	public int getID()
	{
		return 5;
	}
	
	public int getOrder()
	{
		return 500;
	}
}
