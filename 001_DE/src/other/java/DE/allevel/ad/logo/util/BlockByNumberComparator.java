/*
 * Orders Block objects by the compareTo result of their getNumberString values.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.Block;

import java.util.Comparator;

/**
 * BlockByNumberComparator compares blocks by their number string
 *
 */
public class BlockByNumberComparator implements Comparator{

	public BlockByNumberComparator(){
		
	}
	
	public int compare(Object left, Object right) throws IllegalArgumentException{

		// A non-Block on either side yields -1, so compare(block, "x") and compare("x", block)
		// both return -1.
		if(left instanceof Block && right instanceof Block)

			return ((Block)left).getNumberString().compareTo(((Block)right).getNumberString());
		else
			return -1;

	}
	
}
