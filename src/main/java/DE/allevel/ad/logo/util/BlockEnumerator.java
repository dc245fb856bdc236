/*
 * Enumerates the blocks of a wiring diagram depth first, starting at a given block and walking
 * backwards from each block's input connectors to the blocks that feed them. fBlocksInUse is the
 * current path from the start block, and nextElement hands out the block found by the previous
 * step, then advances with nextInternalBlock, which either pushes the next unvisited source or
 * pops exhausted blocks. Along the way it tracks a row and column for layout, the deepest column
 * reached, and a stack depth per block. With blocksUnique false, a block reached again is returned
 * again but not descended into.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.udf.UDFBlock;

import java.util.NoSuchElementException;
import java.util.Vector;

public class BlockEnumerator implements BlockEnumeration {
    protected static final int STACK_SIZE = 400;
    protected boolean fBlocksUnique = true;
    protected int fRow = 1;
    protected boolean fNewRow = false;
    protected int fColumn;
    protected int fMaxColumn = 0;
    /**
     * Blocks in discovery order; a block's index here is also its slot in
     * fProcessedBlocksStackSize, and the start block sits at index 0.
     */
    protected Vector fProcessedBlocks = null;
    protected int[] fProcessedBlocksStackSize;
    /**
     * Path from the start block to the current block; the matching input number is -1 before any
     * input is tried and 9999 for a block not to be descended into.
     */
    protected Vector fBlocksInUse = new Vector(STACK_SIZE);
    protected int[] fBlocksInUseInputNumber = new int[STACK_SIZE];
    	       //thats the Index of the InConnector
    protected Block fActBlock = null;
    protected InBlockConnector fActInBlockConnector = null;
    protected InBlockConnector fNextInBlockConnector = null;

    public BlockEnumerator(final Block startBlock, final boolean blocksUnique) {
        fColumn = 0;
        fProcessedBlocksStackSize = new int[STACK_SIZE];
        fBlocksUnique = blocksUnique;
        fActBlock = startBlock;
        fProcessedBlocks = new Vector(STACK_SIZE);
        addInternalBlock(startBlock, false);
        for (int i = 0, last = fProcessedBlocksStackSize.length; i < last; i++)
            fProcessedBlocksStackSize[i] = 1; //die Outputs

    }
    protected void addInternalBlock(
        final Block actblock,
        final boolean isFinalBlock) {
        fBlocksInUse.addElement(actblock);
        final int size = fBlocksInUse.size();
        if (size > 1) {
            // The block below on the path is the parent, and its current input number is the
            // connector just followed, so this records how the new block was reached.
            final Block block = (Block) fBlocksInUse.elementAt(size -2);
            fNextInBlockConnector =
                block.getInConnector(fBlocksInUseInputNumber[size -2]);
            if (size > fBlocksInUseInputNumber.length) {
                final int[] newIntarray = new int[size +20];
                System.arraycopy(
                    fBlocksInUseInputNumber,
                    0,
                    newIntarray,
                    0,
                    fBlocksInUseInputNumber.length);
                fBlocksInUseInputNumber = newIntarray;
            } 
        }
        if (isFinalBlock)
            fBlocksInUseInputNumber[size -1] = 9999;
        else
            fBlocksInUseInputNumber[size -1] = -1;
        fActBlock = actblock;
        if (!fProcessedBlocks.contains(actblock))
            fProcessedBlocks.addElement(actblock);

    }
    public int getColumn() {
        return fColumn;
    }
    public int getCurrentStackDepth() {
        return fProcessedBlocksStackSize[0];
    }
    public InBlockConnector getInBlockConnector() {
        return fActInBlockConnector;
    }
    public final int getMaxColumn() {
        return fMaxColumn;
    }
    public int getRow() {
        return fRow;
    }
    public boolean hasMoreElements() {
        return fActBlock != null;
    }
    protected void modifyStackSize() {
        //in dieser Methode sollen die Anzahl der Betriebssystem-
        //Stackpositionen dieses Blocks ermittelt werden.
        //nicht rekursiv, sonst geht's kapuut
        int position = fBlocksInUse.size() -1;
        Block block = null;
        int index = 0;
        int stackSize = 0;
        boolean notFinished = true;
        while (notFinished) {
            try {
                block = (Block) fBlocksInUse.elementAt(position);
                index = fProcessedBlocks.indexOf(block);
                stackSize = fProcessedBlocksStackSize[index];
                // Walks from the popped block down to the start block, raising each depth to at
                // least the popped depth plus the distance; on path S, A, B with B at 1, A gets at
                // least 2 and S at least 3.
                for (int i = position; i >= 0; i--) {
                    block = (Block) fBlocksInUse.elementAt(i);
                    index = fProcessedBlocks.indexOf(block);
                    if (fProcessedBlocksStackSize[index] < stackSize)
                        fProcessedBlocksStackSize[index] = stackSize;
                    stackSize++;
                }
                notFinished = false;
            } catch (ArrayIndexOutOfBoundsException ae) {
                final int size = fProcessedBlocksStackSize.length;
                final int[] newIntarray = new int[size +20];
                for (int i = 0; i < size; i++)
                    newIntarray[i] = fProcessedBlocksStackSize[i];
                for (int i = size; i < size +20; i++)
                    newIntarray[i] = 1;
                fProcessedBlocksStackSize = newIntarray;
            }
        } //while
    }
    public Block nextBlock() throws NoSuchElementException {
        return (Block) nextElement();
    }
    public Object nextElement() throws NoSuchElementException {
        if (fActBlock == null)
            throw (new NoSuchElementException());
        fActInBlockConnector = fNextInBlockConnector;
        // The row increase flagged by removeInternalBlock is applied here, so the first block
        // after a finished branch gets the new row.
        if (fNewRow) {
            fRow++;
            fNewRow = false;
        }
        // The column is the path depth, 1 for the start block.
        fColumn = fBlocksInUse.size();
        if (fColumn > fMaxColumn)
            fMaxColumn = fColumn;
        final Object retObject = fActBlock;
        nextInternalBlock();
        return retObject;
    }
    protected void nextInternalBlock() {
        fActBlock = null;
        int position = fBlocksInUse.size() -1;
        if (position >= 0) {
            int inputPosition = fBlocksInUseInputNumber[position];
            Block block = (Block) fBlocksInUse.elementAt(position);
            while (block.getInConnectorCount() > inputPosition +1) {
                inputPosition++;
                final InBlockConnector inConnector =
                    block.getInConnector(inputPosition);
                final OutBlockConnector outConnector =
                    inConnector.getLinkedConnector();
                if (outConnector != null) {
                    fBlocksInUseInputNumber[position] = inputPosition;
                    final Block outBlock = outConnector.getOwner();
                    if (!fProcessedBlocks.contains(outBlock)) {
                        // Output blocks are pushed as final, so their inputs are not followed,
                        // except a MarkerBlock whose outermost block is a UDFBlock.
                        if (outBlock instanceof OutputBlock) {
                            if (outBlock instanceof MarkerBlock) {
                                if ((outBlock.getWiringDiagram().getOutestBlock(outBlock)) instanceof UDFBlock)
                                    addInternalBlock(outBlock, false);
                                else
                                    addInternalBlock(outBlock, true);
                            } else
                                addInternalBlock(outBlock, true);
                        } else
                            addInternalBlock(outBlock, false);
                        return;
                    } else if (!fBlocksUnique) {
                        addInternalBlock(outBlock, true);
                        return;
                    }
                }
            } //while
            // With all inputs tried the block is popped; once the path is empty fActBlock stays
            // null and the enumeration ends.
            removeInternalBlock();
        }
    }
    protected void removeInternalBlock() {
        int position = fBlocksInUse.size() -1;
        final Block b1 = (Block) fBlocksInUse.elementAt(position);
        final Block b2 =
            (Block) fProcessedBlocks.elementAt(fProcessedBlocks.size() -1);
        // The popped block is the newest discovered one only when nothing new was found below it,
        // so a branch just ended and the next block starts a new row.
        if (b1.equals(b2))
            fNewRow = true;
        // Depths are propagated while the block is still on the path, because modifyStackSize
        // starts from the top position.
        modifyStackSize();
        fBlocksInUse.removeElementAt(position);
        nextInternalBlock();
    }
}
