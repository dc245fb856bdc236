/*
 * Evaluates ladder-diagram blocks during simulation on top of the generic process image parser. A
 * contact reads the value of the block it references, writes that value to the block's first
 * output and ANDs it with the power arriving on its own input. A negative contact inverts the read
 * value first. Coils that reference an internal marker, like contacts, have no process-image slot,
 * and the left power rail always carries true.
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
import DE.allevel.ad.pdraw.simulation.ProcessImageParser;

import java.util.List;

public class KopProcessImageParser extends ProcessImageParser {
    public KopProcessImageParser(Hardware hardware) {
        super(hardware);
    }

    /**
     * Only internal-marker coils report a value here, namely the power reaching their input; every
     * other block reports false.
     */
    public boolean getIMOutputValue(Block block) {
        if (isInternalMarker(block)) {
            return getLinkedInputValue(block);
        }
        return false;
    }

    public boolean isInternalMarker(Block block) {
        // A coil counts as an internal marker when the output block it references is an
        // InternMarkerBlock.
        return (block instanceof CoilBlock && ((CoilBlock) block).getReferencedOutputBlock() instanceof InternMarkerBlock);
    }

    /**
     * Contacts and internal-marker coils return -1 because they have no slot of their own. Any
     * other coil takes the offset of the output block it references, and all remaining blocks use
     * the parent's rule.
     */
    protected int getOffsetInProcessImage(Block block) {
        if (block instanceof CoilBlock) {
            if (isInternalMarker(block)) {
                return -1;
            } else {
                return getOffsetInProcessImage(((CoilBlock) block).getReferencedOutputBlock());
            }
        } else if (block instanceof ContactBlock) {
            return -1;
        }
        return super.getOffsetInProcessImage(block);
    }

    protected boolean getDigitalValue(Block block) {
        // The value is ORed with the values of the owners of every connector parallel to the first
        // output, so parallel branches drive one result; once ret is true, || skips the remaining
        // parent lookups.
        boolean ret = super.getDigitalValue(block);
        List parallelConnectorsVector = block.getOutConnector(0).findParallelOutBlockConnectors();
        for (int i = 0; i < parallelConnectorsVector.size(); i++) {
            ret = ret || super.getDigitalValue(((BinaryOutBlockConnector) parallelConnectorsVector.get(i)).getOwner());
        }
        return ret;
    }

    protected boolean getBlockValue(Block block) {
        if (block instanceof ContactBlock) {
            // The referenced block is read as its stored binary value if it is an internal marker,
            // otherwise through getDigitalValue. The result is written to its first output
            // connector before the contact combines it with its own input.
            Block contactedBlock = (Block) ((ContactBlock) block).getReferencedOutConnector().getOwner();
            boolean contactedValue;
            if (isInternalMarker(contactedBlock)) {
                contactedValue = contactedBlock.getBinaryValue();
            } else {
                contactedValue = getDigitalValue(contactedBlock);
            }
            ((BinaryOutBlockConnector) contactedBlock.getOutConnector(0)).setBinaryValue(contactedValue);

            boolean inputValue = getLinkedInputValue(block);

            // Example: a negative contact fed by the power rail whose referenced block is false
            // gives true && !false = true.
            if (block instanceof NegativContactBlock) {
                contactedValue = !contactedValue;
            }
            boolean ret = inputValue && contactedValue;
            return ret;
        } else if (block instanceof LeftPowerRailBlock) {
            // The power rail is the source of power flow and is always on.
            return true;
        } else {
            return super.getBlockValue(block);
        }
    }

    /**
     * ORs the values of everything linked to the first input and stops at the first true. A
     * missing owner counts as false, the power rail as true, and an input with no links yields
     * false.
     */
    private boolean getLinkedInputValue(Block block) {
        boolean inputValue = false;
        OutBlockConnectorEnumeration outConnectors = block.getInConnector(0).getLinkedConnectors();
        while (outConnectors.hasMoreElements()) {
            Block linkedBlock = (Block) outConnectors.nextElement().getOwner();
            if (linkedBlock == null) {
                inputValue = false;
            } else if (linkedBlock instanceof LeftPowerRailBlock) {
                inputValue = true;
            } else {
                inputValue = getDigitalValue(linkedBlock);
            }
            if (inputValue) {
                break;
            }
        }
        return inputValue;
    }

}
