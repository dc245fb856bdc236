/*
 * Orders Block objects by the compareTo result of the values their getNumberString returns.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.Block;

import java.util.Comparator;

/**
 * BlockByNameComparator compares blocks by their number string
 *
 */
public class BlockByNameComparator implements Comparator{

	public BlockByNameComparator(){
		
	}
	
	public int compare(Object left, Object right){

		// Both arguments are cast directly, so any non-Block argument throws ClassCastException.
		return ((Block)left).getNumberString().compareTo(((Block)right).getNumberString());
		
	}
	
}
