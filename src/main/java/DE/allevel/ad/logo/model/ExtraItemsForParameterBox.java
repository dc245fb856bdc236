/*
 * Holds one shared table, filled at class load, mapping parameter classes to extra item labels for
 * the parameter box.
 */
package DE.allevel.ad.logo.model;

import java.util.Hashtable;

public class ExtraItemsForParameterBox
{
	private static Hashtable<Class, String[]> extraItems = new Hashtable<Class, String[]>();
	
	static
	{
		extraItems.put(RandomParameter.class, new String[] {"Ta"});
	}

	public static Hashtable<Class, String[]> getExtraItems()
	{
		return extraItems;
	}
}
