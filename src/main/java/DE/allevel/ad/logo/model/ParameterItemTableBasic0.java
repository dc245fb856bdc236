/*
 * Builds, on first request through the inherited lazy getter, a Hashtable that maps six
 * BlockParameter classes to lists of ParameterItems describing each block's parameter fields. Each
 * list is filled in table order through the twelve-argument addNewItem, which always passes
 * leading zeros as true, and is then stored under its class key. Lookups use the exact runtime
 * class of a parameter, so a class absent from this map, or a subclass of a listed one, gets an
 * empty list.
 */
package DE.allevel.ad.logo.model;

import java.util.Hashtable;
import java.util.Map;

/**
 * Representation of the ParameterItemTable for Version Basic 0.0
 */
public class ParameterItemTableBasic0 extends ParameterItemTable
{
	/**
	 * Constructs the ParameterItem lists for all BlockParameter classes
	 * of this version.
	 * @return a Map of BlockParameter classes to their ParameterItemLists
	 */
	protected Map createParameterItemMap() throws NoSuchMethodException
	{
		// A Hashtable rejects null keys and values; every put here uses a class literal and a
		// freshly built list, so none is null.
		Map tResult = new Hashtable();
		ParameterItemList tProcessedParameterItems;
		tProcessedParameterItems = null;
		
		Class tKey = null;
		tKey = OnDelayParameter.class;
		// The capacity of 2 matches the number of items added below, so the list needs no growth;
		// a different count would still work, because ArrayList grows on demand.
		tProcessedParameterItems = new ParameterItemList(tKey, 2);
		addNewItem(tProcessedParameterItems, tKey,
			"T", 0, "block.OnDelay",
			"ParamTime", 6, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		// Ta is marked ACTUAL_VALUE, so getParameterItemListOfType(ACTUAL_VALUE) on this list
		// returns only Ta, and PARAM_VALUE returns only T.
		addNewItem(tProcessedParameterItems, tKey,
			"Ta", 1, "dialog.parameter.actualTime",
			"PassedTime", 6, PRIVATE, READ_ONLY, ACTUAL_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		// The list is stored before tKey and tProcessedParameterItems are reassigned; the map
		// holds the list object itself, so rebinding the locals leaves the stored list intact.
		tResult.put(tKey,tProcessedParameterItems);
		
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
		tResult.put(tKey,tProcessedParameterItems);

		tKey = ClockParameter.class;
		// Nine items in three groups of mode, on time and off time, numbered 0 to 8 in sequence;
		// getParameterItem(int) returns the first item whose number matches, so these numbers must
		// stay distinct for each item to be reachable by number.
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
		tProcessedParameterItems = new ParameterItemList(tKey, 2);
		addNewItem(tProcessedParameterItems, tKey,
			"Lim", 0, "dialog.parameter.counter.limes",
			"Lim", 6, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		addNewItem(tProcessedParameterItems, tKey,
			"Cnt", 1, "dialog.parameter.counter.cnt",
			"CurrentValue", 6, PRIVATE, READ_ONLY, ACTUAL_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		tResult.put(tKey,tProcessedParameterItems);
		
		tKey = SymPulseGeneratorParameter.class;
		tProcessedParameterItems = new ParameterItemList(tKey, 2);
		addNewItem(tProcessedParameterItems, tKey,
			"T", 0, "dialog.parameter.onOffTime",
			"ParamTime", 6, PRIVATE, READ_ONLY, PARAM_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		addNewItem(tProcessedParameterItems, tKey,
			"Ta", 1, "dialog.parameter.actualTime",
			"PassedTime", 6, PRIVATE, READ_ONLY, ACTUAL_VALUE, 
			NO_PARAM_SRC, VALUE_ONLY);
		tResult.put(tKey,tProcessedParameterItems);
		
		// Every item in every list is PRIVATE, NO_PARAM_SRC and VALUE_ONLY, so the public,
		// parameter-source and value-or-reference filters of ParameterItemList all yield empty
		// lists for this table.
		return tResult;
	}
}
