/*
 * Evaluates ladder blocks for simulation on top of the general process image parser. A contact
 * ANDs the power arriving at its input with the value of the block it references, and a negative
 * contact inverts that value first. A coil that references an internal marker has no process image
 * offset and outputs the power on its input, while other coils use the offset of their referenced
 * output block. The left power rail is always true, and digital values are ORed over parallel out
 * connectors.
 */
package DE.allevel.ad.kop.app;

import DE.allevel.ad.kop.model.LeftPowerRailBlock;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.kop.model.block.InternMarkerBlock;
import DE.allevel.ad.kop.model.block.NegativContactBlock;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.OutBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.pdraw.simulation.ProcessImageParser;

import java.util.List;

public class KopProcessImageParser extends ProcessImageParser {

    public KopProcessImageParser(Hardware hardware) {
        super(hardware);
    }

    /**
     * Non-marker blocks always yield false; a marker coil yields whether any linked input carries
     * power.
     */
    public boolean getIMOutputValue(Block block) {
        if (isInternalMarker(block)) {
            return getLinkedInputValue(block);
        }
        return false;
    }

    public boolean isInternalMarker(Block block) {
        return block instanceof CoilBlock && ((CoilBlock) block).getReferencedOutputBlock() instanceof InternMarkerBlock;
    }

    /**
     * Returns -1 for contacts and marker coils. Other coils recurse to their referenced output
     * block, and every other block uses the base offset.
     */
    protected int getOffsetInProcessImage(Block block) {
        if (block instanceof CoilBlock) {
            if (isInternalMarker(block)) {
                return -1;
            }
            return getOffsetInProcessImage(((CoilBlock) block).getReferencedOutputBlock());
        } else if (block instanceof ContactBlock) {
            return -1;
        } else {
            return super.getOffsetInProcessImage(block);
        }
    }

    /**
     * The block's own base value is ORed with that of each owner of a parallel out connector. For
     * example, if the block is false and one parallel owner is true, the result is true.
     */
    protected boolean getDigitalValue(Block block) {
        boolean ret = super.getDigitalValue(block);
        List parallelConnectorsVector = block.getOutConnector(0).findParallelOutBlockConnectors();
        for (int i = 0; i < parallelConnectorsVector.size(); i++) {
            ret = ret || super.getDigitalValue(((BinaryOutBlockConnector) parallelConnectorsVector.get(i)).getOwner());
        }
        return ret;
    }

    /**
     * For a contact, take an input of true and a referenced value of false. A negative contact
     * inverts false to true, so the result is true AND true, which is true.
     */
    protected boolean getBlockValue(Block block) {
        boolean ret;
        if (block instanceof ContactBlock) {
            Block contactedBlock = ((ContactBlock) block).getReferencedOutConnector().getOwner();
            boolean contactedValue;
            if (isInternalMarker(contactedBlock)) {
                // An internal marker's stored binary value is used as it stands instead of being
                // recomputed from digital values.
                contactedValue = contactedBlock.getBinaryValue();
            } else {
                contactedValue = getDigitalValue(contactedBlock);
            }
            // The computed value is written back to the referenced block's first out connector,
            // except for High, Input, NetworkNode and Low blocks.
            if (!isConstantInputBlock(contactedBlock)) {
                ((BinaryOutBlockConnector) contactedBlock.getOutConnector(0)).setBinaryValue(contactedValue);
            }
            boolean inputValue = getLinkedInputValue(block);
            // The inversion comes after the write-back, so the stored value on the referenced
            // block is never inverted.
            if (block instanceof NegativContactBlock) {
                contactedValue = !contactedValue;
            }
            ret = inputValue && contactedValue;
        } else {
            if (block instanceof LeftPowerRailBlock) {
                ret = true;
            } else {
                ret = super.getBlockValue(block);
            }
        }
        return ret;
    }
    
    private boolean isConstantInputBlock(Block block) {
    	if (block instanceof HighBlock)
    		return true;
    	if (block instanceof InputBlock)
    		return true;
    	if (block instanceof NetworkNodeBlock)
    		return true;
    	if (block instanceof LowBlock)
    		return true;
    	return false;	
    }

    /**
     * The first linked connector that carries power makes the result true. A null owner counts as
     * false and the loop goes on, and a block with no linked connectors yields false.
     */
    private boolean getLinkedInputValue(Block block) {
        boolean inputValue = false;
        OutBlockConnectorEnumeration outConnectors = block.getInConnector(0).getLinkedConnectors();
        while (outConnectors.hasMoreElements()) {
            Block linkedBlock = outConnectors.nextElement().getOwner();
            if (linkedBlock == null) {
                inputValue = false;
            } else {
                if (linkedBlock instanceof LeftPowerRailBlock) {
                    inputValue = true;
                } else {
                    inputValue = getDigitalValue(linkedBlock);
                }
            }
            if (inputValue) {
                break;
            }
        }
        return inputValue;
    }
}
