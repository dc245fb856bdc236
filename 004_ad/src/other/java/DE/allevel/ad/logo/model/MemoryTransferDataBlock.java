/*
 * Transfer description for a block in one memory area, holding its memory type, address and bit
 * address. getBlockType shifts the type left by MEMORY_TYPE_MASK bits, so type 3 gives 3 << 12 =
 * 12288.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Global;

/**
 *   	transfer block for blocks located in RAM, REM DI,AI
 *   	MovetoByte and MovetoAnalog
 */

public class MemoryTransferDataBlock implements TransferDataBlock
{
    private int address;
    
    private int memoryType;
    
    private int bitAddress;
    
    public static int MEMORY_TYPE_MASK = 12;

    public MemoryTransferDataBlock(int memoryType)
    {
        super();
        // The memory type is fixed at construction; address and bit address stay 0 until they are
        // set.
        this.memoryType = memoryType;
    }

    public int getAddress()
    {
        return this.address;
    }

    public int getBlockByteAddress()
    {
    	return 0;
    }

    public int getMemoryType()
    {
        return this.memoryType;
    }

    public void setAddress(int addr)
    {
        this.address = addr;
    }

    public void setBlockByteAddress(int addr)
    {
    }

    @Override
    public String toString()
    {
        return Global.getDataTypeName(this.memoryType);
    }

    public int getBlockType()
    {
        return this.memoryType << MEMORY_TYPE_MASK;
    }

    public int getBlockBitAddress()
    {
        return this.bitAddress;
    }

    public void setBlockBitAddress(int bitAddr)
    {
        this.bitAddress = bitAddr;
    }
}
