/*
 * Builds, once per table on first request, a Hashtable mapping eight BlockParameter classes to the
 * ParameterItem lists that describe their fields, including one-item remanence lists for the
 * latching and pulse relays. Each list is created with its class as parameter class, filled
 * through addNewItem with leading zeros on, and then put under that class. The base class's
 * getParameterItems looks lists up by the parameter's exact runtime class and returns an empty
 * list for any class not put here.
 */
package DE.allevel.ad.logo.model;

import java.util.Hashtable;
import java.util.Map;

/**
 * Representation of the ParameterItemTable for Version LOGO! 0.0
 */
public class ParameterItemTableLogo0 extends ParameterItemTable
{
	/**
	 * Constructs the ParameterItem lists for all BlockParameter classes
	 * of this version.
	 * @return a Map of BlockParameter classes to their ParameterItemLists
	 */
	protected Map createParameterItemMap() throws NoSuchMethodException
	{
		// Keys are class literals and values are freshly built lists, so the Hashtable's refusal
		// of null keys and values is never triggered.
		Map tResult = new Hashtable();
		ParameterItemList tProcessedParameterItems;
		tProcessedParameterItems = null;
		// Parameter Items defined for the BlockParameter classes
		Class tKey = null;

		tKey = LatchingRelayParameter.class;
		tProcessedParameterItems = new ParameterItemList(tKey, 1);
		// The identifier Rem and the number 0 appear again in the counter list; each class has its
		// own list, so repeating them across lists causes no clash.
		addNewItem(tProcessedParameterItems, tKey,
		"Rem", 0, "dialog.parameter.remanence",
		"RemanenceObject", 0, PRIVATE, READ_ONLY, PARAM_VALUE, 
		NO_PARAM_SRC, VALUE_ONLY);
		tResult.put(tKey,tProcessedParameterItems);

		// A separate ParameterItem is built for each class even when the other arguments are
		// identical, because each item is constructed with its own parameter class.
		tKey = PulseRelayParameter.class;
		tProcessedParameterItems = new ParameterItemList(tKey, 1);
		addNewItem(tProcessedParameterItems, tKey,
		"Rem", 0, "dialog.parameter.remanence",
		"RemanenceObject", 0, PRIVATE, READ_ONLY, PARAM_VALUE, 
		NO_PARAM_SRC, VALUE_ONLY);
		tResult.put(tKey,tProcessedParameterItems);

		tKey = OnDelayParameter.class;
		tProcessedParameterItems = new ParameterItemList(tKey, 2);
		addNewItem(tProcessedParameterItems, tKey,
			"T", 0, "block.OnDelay",
			"ParamTime", 6, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		addNewItem(tProcessedParameterItems, tKey,
			"Ta", 1, "dialog.parameter.actualTime",
			"PassedTime", 6, PRIVATE, READ_ONLY, ACTUAL_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		// Replacing tProcessedParameterItems after this put does not change the stored list, since
		// the map holds the list object itself.
		tResult.put(tKey, tProcessedParameterItems);
		
		tKey = OffDelayParameter.class;
		tProcessedParameterItems = new ParameterItemList(tKey, 2);
		addNewItem(tProcessedParameterItems, tKey,
			"T", 0, "block.OffDelay",
			"ParamTime", 6, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		addNewItem(tProcessedParameterItems, tKey,
			"Ta", 1, "dialog.parameter.actualTime",
			"PassedTime", 6, PRIVATE, READ_ONLY, ACTUAL_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		tResult.put(tKey, tProcessedParameterItems);

		tKey = ClockParameter.class;
		// Nine items in three mode, on and off groups, numbered 0 to 8; getParameterItem(int)
		// returns the first match in list order, so each number here reaches exactly one item.
		tProcessedParameterItems = new ParameterItemList(tKey, 9);
		addNewItem(tProcessedParameterItems, tKey,
			"D0", 0, "dialog.parameter.cam.mode1",
			"Cam0Mode", 7, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		addNewItem(tProcessedParameterItems, tKey,
			"On0", 1, "dialog.parameter.cam.onTime1",
			"Cam0On", 5, PRIVATE, READ_ONLY, PARAM_VALUE,
			NO_PARAM_SRC, VALUE_ONLY);
		addNewItem(tProcessedParameterItems, tKey,
			"Off0", 2, "dialog.parameter.cam.offTime1",
			"Cam0Off", 5, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		addNewItem(tProcessedParameterItems, tKey,
			"D1", 3, "dialog.parameter.cam.mode2",
			"Cam1Mode", 7, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		addNewItem(tProcessedParameterItems, tKey,
			"On1", 4, "dialog.parameter.cam.onTime2",
			"Cam1On", 5, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		addNewItem(tProcessedParameterItems, tKey,
			"Off1", 5, "dialog.parameter.cam.offTime2",
			"Cam1Off", 5, PRIVATE, READ_ONLY, PARAM_VALUE,
			NO_PARAM_SRC, VALUE_ONLY);
		addNewItem(tProcessedParameterItems, tKey,
			"D2", 6, "dialog.parameter.cam.mode3",
			"Cam2Mode", 7, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		addNewItem(tProcessedParameterItems, tKey,
			"On2", 7, "dialog.parameter.cam.onTime3",
			"Cam2On", 5, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		addNewItem(tProcessedParameterItems, tKey,
			"Off2", 8, "dialog.parameter.cam.offTime3",
			"Cam2Off", 5, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);

		tResult.put(tKey,tProcessedParameterItems);
		
		tKey = RetentiveOnDelayParameter.class;
		tProcessedParameterItems = new ParameterItemList(tKey, 2);
		addNewItem(tProcessedParameterItems, tKey,
			"T", 0, "block.OnDelay",
			"ParamTime", 6, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		addNewItem(tProcessedParameterItems, tKey,
			"Ta", 1, "dialog.parameter.actualTime",
			"PassedTime", 6, PRIVATE, READ_ONLY, ACTUAL_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		tResult.put(tKey,tProcessedParameterItems);
		
		tKey = CounterParameter.class;
		// The capacity of 3 matches the three items below: Lim, Cnt and Rem.
		tProcessedParameterItems = new ParameterItemList(tKey, 3);
		addNewItem(tProcessedParameterItems, tKey,
			"Lim", 0, "dialog.parameter.counter.limes",
			"Lim", 6, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		addNewItem(tProcessedParameterItems, tKey,
			"Cnt", 1, "dialog.parameter.counter.cnt",
			"CurrentValue", 6, PRIVATE, READ_ONLY, ACTUAL_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		// Rem reuses parameter number 0, which Lim already has; getParameterItem(0) scans in list
		// order and returns Lim, so Rem can only be found through getParameterItem("Rem").
		addNewItem(tProcessedParameterItems, tKey,
		"Rem", 0, "dialog.parameter.remanence",
		"RemanenceObject", 0, PRIVATE, READ_ONLY, PARAM_VALUE, 
		NO_PARAM_SRC, VALUE_ONLY);
		tResult.put(tKey,tProcessedParameterItems);
		
		tKey = SymPulseGeneratorParameter.class;
		tProcessedParameterItems = new ParameterItemList(tKey, 2);
		addNewItem(tProcessedParameterItems, tKey,
			"T", 0, "dialog.parameter.onOffTime",
			"ParamTime", 6, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		// Ta is the only ACTUAL_VALUE item, so filtering this list by type splits it into T and
		// Ta.
		addNewItem(tProcessedParameterItems, tKey,
			"Ta", 1, "dialog.parameter.actualTime",
			"PassedTime", 6, PRIVATE, READ_ONLY, ACTUAL_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		tResult.put(tKey,tProcessedParameterItems);

		// All items are PRIVATE, NO_PARAM_SRC and VALUE_ONLY, so getPublicParameterItemList,
		// getParameterSourceItems and getItemsWithReference return empty lists for every class in
		// this map.
		return tResult;
	}
}
