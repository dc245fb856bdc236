/*
 * Declares accessors for one network parameter: its block, address string, configured block type
 * and number, slave flag, and whether it is a read operation.
 */
package DE.allevel.ad.logo.model;

/**
 * NetworkParameters
 */
public interface NetworkParameter {
	    
	public Block getBlock();
	
	public String getAddress();
	
	public void setAddress(String address);
	
	public int getConfiguredBlockType();	
	
	public void setConfiguredBlockType(int blockType);
	
	public int getConfiguredBlockNumber();

	public void setConfiguredBlockNumber(int blockNumber);
	
	public boolean isForSlave();
	
	public void setForSlave(boolean selected);
	
	public boolean isReadOP();
}
