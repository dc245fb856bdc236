package DE.allevel.ad.logo.model;

/**
 * Adapts a Block to the TransferDataBlock interface. The block number and its type make up the
 * address, and byte and bit addresses are fixed.
 */
public class BlockTransferDataBlock implements TransferDataBlock {
    private Block block;

    public BlockTransferDataBlock(Block block) {
        this.block = block;
    }

    /*
     * (non-Javadoc)
     * @see DE.allevel.ad.logo.model.TransferDataBlock#getAddress()
     */
    @Override
    public int getAddress() {
        // The type goes in the high byte and the number in the low byte. For example, type 2 and
        // number 5 give 0x0205 = 517.
        return (block.getNumberType() << 8) | block.getNumber();
    }

    /*
     * (non-Javadoc)
     * @see DE.allevel.ad.logo.model.TransferDataBlock#getBlockByteAddress()
     */
    @Override
    public int getBlockByteAddress() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see DE.allevel.ad.logo.model.TransferDataBlock#getMemoryType()
     */
    @Override
    public int getMemoryType() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see DE.allevel.ad.logo.model.TransferDataBlock#setAddress(int)
     */
    @Override
    public void setAddress(int addr) {
        // Only the block's own type bits are cleared, so numbers above 255 (up to B400) stay whole.
        block.setNumber(addr & ~(block.getNumberType() << 8));
    }

    /*
     * (non-Javadoc)
     * @see DE.allevel.ad.logo.model.TransferDataBlock#setBlockByteAddress(int)
     */
    @Override
    public void setBlockByteAddress(int addr) {
    }

    @Override
    public String toString() {
        return block.getNumberPrefix();
    }

    @Override
    public int getBlockType() {
        return block.getNumberType();
    }

    @Override
    public int getBlockBitAddress() {
        // -1 means there is no bit address.
        return -1;
    }

    @Override
    public void setBlockBitAddress(int bitAddr) {
    }

}
