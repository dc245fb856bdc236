/*
 * Declares the Basic variant of the Logo1 family. Class initialization registers under "Basic1" in
 * Logo.cSystemInfoDict a Hashtable with block names, time units, per-resource maxima, two true
 * flags and a parameter item table. Instances report fixed firmware, id and order numbers.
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
 * Basic hardware variant of the {@link Logo1} family.
 */
public class Basic1 extends Logo1
{
	static
	{
		// The table goes into the registry first and is filled afterwards; lookups see the entries
		// because the stored object is the same one.
		Hashtable dict = new Hashtable(20);
		Logo.cSystemInfoDict.put("Basic1", dict);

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
		// Same three rows as L1's list.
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
			6,
			4,
			0,
			0,
			4 };

		// Matches L1's maxima except entries 6 and 7, which are 6 and 4 here against 12 and 8.
		dict.put("maxValues", maxValues);
		dict.put("longCounter", new Boolean(true));
		dict.put("blockmode", new Boolean(true));
		dict.put("parameterItemTable", new ParameterItemTableLogo1());
	}
	
	// member vars for serialization (don't change!!!)
	static final long serialVersionUID = 1L;
	/**
	 * Default serialization matches fields by name, so renaming this field would leave its value
	 * in older streams unread.
	 */
	private int basicSerializedDataVersion = 1;

	public int getFirmwareID()
	{
		return 6346;
	}

	public int getID()
	{
		return 4;
	}
	
	public int getOrder()
	{
		return 400;
	}
}
