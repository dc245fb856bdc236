package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.Block;

/**
 * Sequential access to blocks. Check hasMoreElements() before each nextBlock().
 */
public interface BlockEnumeration{
	
	/**
	 * Returns that there are more elements.
	 */
	public boolean hasMoreElements();
	
	/**
	 * Returns next block in the enumeration.
	 */
	public Block nextBlock();
	
}
