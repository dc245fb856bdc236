/*
 * Enumerates a block diagram depth first from a start block, following each input connector back
 * to the block that owns its linked output. fBlocksInUse holds the current path as a stack, and
 * fProcessedBlocks lists blocks in first-visit order. Each nextElement returns the current block,
 * records its row, column and incoming connector, then advances the walk. The walk ends when the
 * stack empties.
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
	protected boolean fBlocksUnique;
	protected int fRow;
	protected boolean fNewRow;
	protected int fColumn;
	protected int fMaxColumn;
	protected Vector fProcessedBlocks;
	/**
	 * Parallel by index to fProcessedBlocks: the longest chain of stack levels from that block
	 * down to a leaf, starting at 1.
	 */
	protected int[] fProcessedBlocksStackSize;
	protected Vector fBlocksInUse;
	/**
	 * One entry per stack entry: -1 before any input is examined, 9999 for a block whose inputs
	 * are not followed, otherwise the index of the input last followed.
	 */
	protected int[] fBlocksInUseInputNumber;
	protected Block fActBlock;
	protected InBlockConnector fActInBlockConnector;
	protected InBlockConnector fNextInBlockConnector;

	public BlockEnumerator(Block startBlock, boolean blocksUnique) {
		fBlocksUnique = true;
		fRow = 1;
		fNewRow = false;
		fColumn = 0;
		fMaxColumn = 0;
		fProcessedBlocks = null;
		fProcessedBlocksStackSize = new int[STACK_SIZE];
		fBlocksInUse = new Vector(STACK_SIZE);
		fBlocksInUseInputNumber = new int[STACK_SIZE];
		fActBlock = null;
		fActInBlockConnector = null;
		fNextInBlockConnector = null;
		fBlocksUnique = blocksUnique;
		fActBlock = startBlock;
		fProcessedBlocks = new Vector(STACK_SIZE);
		addInternalBlock(startBlock, false);
		int len = fProcessedBlocksStackSize.length;
		for (int i = 0; i < len; i++) {
			fProcessedBlocksStackSize[i] = 1;
		}
	}

	protected void addInternalBlock(Block nextBlock, boolean absorb) {
		fBlocksInUse.addElement(nextBlock);
		int sizeOf_blocksInUse = fBlocksInUse.size();
		if (sizeOf_blocksInUse > 1) {
			Block vorVorgaenger = (Block) fBlocksInUse
					.elementAt(sizeOf_blocksInUse - 2);
			// The input connector of the block below on the stack, through which the new block was
			// reached; nextElement hands it out along with the new block.
			fNextInBlockConnector = vorVorgaenger
					.getInConnector(fBlocksInUseInputNumber[sizeOf_blocksInUse - 2]);
			if (sizeOf_blocksInUse > fBlocksInUseInputNumber.length) {
				int[] newArray = new int[sizeOf_blocksInUse + 20];
				java.lang.System.arraycopy(fBlocksInUseInputNumber, 0,
						newArray, 0, fBlocksInUseInputNumber.length);
				fBlocksInUseInputNumber = newArray;
			}
		}
		// 9999 makes the input loop in nextInternalBlock skip this block's inputs unless it has
		// more than 10000, so the block is returned but not expanded; -1 makes the loop start at
		// input 0.
		if (absorb) {
			fBlocksInUseInputNumber[sizeOf_blocksInUse - 1] = 9999;
		} else {
			fBlocksInUseInputNumber[sizeOf_blocksInUse - 1] = -1;
		}
		fActBlock = nextBlock;
		if (!fProcessedBlocks.contains(nextBlock)) {
			fProcessedBlocks.addElement(nextBlock);
		}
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

	@Override
	public boolean hasMoreElements() {
		return (fActBlock != null);
	}

	protected void modifyStackSize() {
		Block hblock;
		boolean running = true;
		int index = 0;
		int i = 0;
		int startIndex = fBlocksInUse.size() - 1;
		while (running) {
			try {
				hblock = (Block) fBlocksInUse.elementAt(startIndex);
				index = fProcessedBlocks.indexOf(hblock);
				int value = fProcessedBlocksStackSize[index];
				// Walks from the top of the stack downward, raising each entry to at least value
				// and adding one per level. For stack [A, B, C] with C at 1, B becomes at least 2
				// and A at least 3.
				for (i = startIndex; i >= 0; i--) {
					hblock = (Block) fBlocksInUse.elementAt(i);
					index = fProcessedBlocks.indexOf(hblock);
					if (fProcessedBlocksStackSize[index] < value) {
						fProcessedBlocksStackSize[index] = value;
					}
					value++;
				}
				running = false;
			} catch (java.lang.ArrayIndexOutOfBoundsException ae) {
				int tmpSize = fProcessedBlocksStackSize.length;
				int[] newArray = new int[tmpSize + 20];
				for (i = 0; i < tmpSize; i++)
					newArray[i] = fProcessedBlocksStackSize[i];
				for (i = tmpSize; i < tmpSize + 20; i++)
					newArray[i] = 1;
				fProcessedBlocksStackSize = newArray;
			}
		}
	}

	@Override
	public Block nextBlock() throws NoSuchElementException {
		return (Block) nextElement();
	}

	@Override
	public Object nextElement() throws NoSuchElementException {
		Object returnValue = null;
		if (fActBlock == null) {
			throw new NoSuchElementException();
		} else {
			fActInBlockConnector = fNextInBlockConnector;
			if (fNewRow) {
				fRow++;
				fNewRow = false;
			}
			fColumn = fBlocksInUse.size();
			if (fColumn > fMaxColumn) {
				fMaxColumn = fColumn;
			}
			returnValue = fActBlock;
			nextInternalBlock();
		}
		return returnValue;
	}

	protected void nextInternalBlock() {
		fActBlock = null;
		int actBlockIndex = fBlocksInUse.size() - 1;
		if (actBlockIndex >= 0) {
			int actInputIndex = fBlocksInUseInputNumber[actBlockIndex];
			Block actBlock = (Block) fBlocksInUse.elementAt(actBlockIndex);
			while (actBlock.getInConnectorCount() > (actInputIndex + 1)) {
				actInputIndex++;
				InBlockConnector act = actBlock.getInConnector(actInputIndex);
				OutBlockConnector actOut = act.getLinkedConnector();
				if (actOut != null) {
					fBlocksInUseInputNumber[actBlockIndex] = actInputIndex;
					Block nextBlock = actOut.getOwner();
					// Unvisited blocks are pushed. Output blocks are absorbed, except marker
					// blocks whose outermost block is a UDFBlock; those are expanded like any
					// other block.
					if (!fProcessedBlocks.contains(nextBlock)) {
						if (nextBlock instanceof OutputBlock) {
							if (nextBlock instanceof MarkerBlock) {
								if (nextBlock.getWiringDiagram().getOutestBlock(
										nextBlock) instanceof UDFBlock) {
									addInternalBlock(nextBlock, false);
								} else {
									addInternalBlock(nextBlock, true);
								}
							} else {
								addInternalBlock(nextBlock, true);
							}
						} else {
							addInternalBlock(nextBlock, false);
						}
						return;
					} else {
						// A block seen before is pushed again only when blocks need not be unique,
						// and it is absorbed so its inputs are not walked twice.
						if (!fBlocksUnique) {
							addInternalBlock(nextBlock, true);
							return;
						}
					}
				}
			}
			// No remaining input leads onward, so this block is popped and the walk resumes with
			// its parent; an empty stack leaves fActBlock null and ends the enumeration.
			removeInternalBlock();
		}
	}

	protected void removeInternalBlock() {
		int actBlockIndex = fBlocksInUse.size() - 1;
		Block test1 = (Block) fBlocksInUse.elementAt(actBlockIndex);
		Block test2 = (Block) fProcessedBlocks
				.elementAt(fProcessedBlocks.size() - 1);
		// When the block being popped is the most recently first-visited one, the descent ended
		// there, so the next returned block starts a new row.
		if (test1.equals(test2)) {
			fNewRow = true;
		}
		modifyStackSize();
		fBlocksInUse.removeElementAt(actBlockIndex);
		nextInternalBlock();
	}
}
