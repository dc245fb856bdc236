/*
 * Declares the ASi variant of the Logo1 family. Class initialization registers under "Asi1" in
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
 * ASi hardware variant of the {@link Logo1} family.
 */
public class Asi1 extends Logo1
{
	static
	{
		// Capacity 20 means Hashtable rehashes only above 15 entries; this table gets six keys.
		Hashtable dict = new Hashtable(20);
		Logo.cSystemInfoDict.put("Asi1", dict);

		// L1's list with "AsiInput" and "AsiOutput" added to the first row; the other rows match
		// L1.
		String knownBlocks[][] =
		{
			{
				"Constant",
				"Input",
				"AsiInput",
				"Output",
				"AsiOutput",				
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
				"YearClock"
			 },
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
			4,
			4,
			4 };
		// Identical to L1's maxima except entries 8 and 9, which are 4 here instead of 0.
		dict.put("maxValues", maxValues);

		dict.put("longCounter", new Boolean(true));
		dict.put("blockmode", new Boolean(true));
		dict.put("parameterItemTable", new ParameterItemTableLogo1());
	}

	// member vars for serialization (don't change!!!)
	static final long serialVersionUID = 1L;
	private int lSerializedDataVersion = 1;

	public int getFirmwareID()
	{
		return 10447;
	}

	public int getID()
	{
		return 7;
	}
	
	public int getOrder()
	{
		// Order 600 sits between L1 at 500 and Basic2 at 700.
		return 600;
	}
}
