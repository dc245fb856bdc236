/*
 * Orders Block objects by comparing their number strings as text, so "10" sorts before "9".
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.Block;

import java.util.Comparator;

public class BlockByNameComparator implements Comparator
{
	public BlockByNameComparator()
	{
		super();
	}

	public int compare(Object o1, Object o2)
	{
		return ((Block)o1).getNumberString().compareTo(((Block)o2).getNumberString());
	}
}
