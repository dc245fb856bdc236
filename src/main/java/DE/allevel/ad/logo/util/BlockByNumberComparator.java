/*
 * Orders Block objects by comparing their number strings as text, so "10" sorts before "2", the
 * same ordering BlockByNameComparator gives for blocks.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.Block;

import java.util.Comparator;

public class BlockByNumberComparator implements Comparator
{
    public BlockByNumberComparator()
	{	
		super();
	}

	/** Non-block arguments compare as -1. */
	public int compare(Object object1, Object object2) throws IllegalArgumentException
	{
		int returnValue = -1;
		
		if((object1 instanceof Block) && (object2 instanceof Block)){			
			returnValue = ((Block)object1).getNumberString().compareTo(((Block)object2).getNumberString());
		}
		
		return returnValue;
	}
}
