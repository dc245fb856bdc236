/*
 * Memory-transfer data block that passes 1 to its superclass and keeps its block byte address in a
 * plain field.
 */
package DE.allevel.ad.logo.model;

public class DBMemoryTransferDataBlock extends MemoryTransferDataBlock {

	private int blockByteAddress;
	
	public DBMemoryTransferDataBlock(){
		super(1);
	}
	
	@Override
	public int getBlockByteAddress() {
		return blockByteAddress;
	}

	@Override
	public void setBlockByteAddress(int addr) {
		this.blockByteAddress = addr;
	}

}
