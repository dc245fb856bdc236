package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Global;

/**
 * Superclass for memory address objects
 */
public class MemoryTransferDataBlock implements TransferDataBlock
{
    private int memoryType, address;
    private int bitAddress;
    
    /**
     * Shift applied to the memory type to build the block type.
     */
    public static int MEMORY_TYPE_MASK = 12;
    
    /**
     * The memory type is fixed at construction. getBlockType() returns memoryType << 12; for
     * example, type 3 gives 12288.
     */
    public MemoryTransferDataBlock( int memoryType )
    {
        super();
        this.memoryType = memoryType;
    }

    /**
     * @return Returns the address.
     */
    public int getAddress()
    {
        return address;
    }

    public int getBlockByteAddress()
    {
       // with memory block the blockByteAddress is always zero
       return 0;
    }

    /**
     * @return Returns the memoryType.
     */
    public int getMemoryType()
    {
        return memoryType;
    }

    /**
     * @param blockAddress The address to set.
     */
    public void setAddress( int blockAddress )
    {
        this.address = blockAddress;
    }

    /**
     * The argument is ignored, so getBlockByteAddress() stays 0.
     */
    public void setBlockByteAddress( int byteAddress )
    {
        //Do nothing.
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Shows the data type name only, not the address.
        return Global.getDataTypeName(memoryType);
    }

    /**
     * Returns the functionBlockType which represents a transferDataFunctionBlock.
     * 
     */
    public int getBlockType()
    {
        // with memory block the blockType determined by transferDataType 
        return memoryType << MEMORY_TYPE_MASK;
    }

    /**
     * Returns the bitAddress. Only with bitValues it is used.
     */
    public int getBlockBitAddress()
    {
        // Defaults to 0 until setBlockBitAddress is called.
        return bitAddress;
    }
    
    /**
     * Sets the bitAddress.
     */
    public void setBlockBitAddress( int bitAddress )
    {
        this.bitAddress = bitAddress;
    }

}
