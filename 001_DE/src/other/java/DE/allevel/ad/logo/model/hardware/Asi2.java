/*
 * Declares the ASi variant of the Logo2 family. Its system information is built by the static
 * getSystemInfo and registered under "Asi2" in Logo.cSystemInfoDict when the class initializes.
 * The table holds block names, per-resource maxima, time units, four true flags, a parameter item
 * table and two integer settings. Instances report fixed firmware, id and order numbers.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.Logo2;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo2;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * ASi hardware variant of the {@link Logo2} family.
 */
public class Asi2 extends Logo2
{
	static
	{
		// getSystemInfo is static, so it can run here before any instance exists; it returns a
		// table that is already fully filled.
		Logo.cSystemInfoDict.put("Asi2", getSystemInfo());
	}

	// member vars for serialization (don't change!!!)
	static final long serialVersionUID = 1L;
	private int serializedDataVersion = 1;

	public int getFirmwareID()
	{
		return 19151;
	}

	public int getID()
	{
		return 11;
	}

	public int getOrder()
	{
		return 900;
	}

	/**
	 * Builds a new Hashtable on each call, so callers never share one table. Its ten keys stay
	 * below the rehash threshold of 15 for capacity 20.
	 */
	protected static Dictionary getSystemInfo()
	{
		Hashtable dict = new Hashtable(20);

		// L2's list with "AsiInput" and "AsiOutput" added to the first row; the Base and Special
		// rows match L2.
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
				"Message"
		}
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
			12,
			8,
			4,
			4,
			8,
			0,
			5

		};
		// Thirteen entries, for ids 0 to 12; identical to L2's except entries 8 and 9, which are 4
		// instead of 0.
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
