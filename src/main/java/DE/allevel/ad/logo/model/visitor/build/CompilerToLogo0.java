package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.LatchingRelayParameter;
import DE.allevel.ad.logo.model.block.AsiOutputBlock;
import DE.allevel.ad.logo.model.block.LatchingRelayBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.PulseRelayBlock;
import DE.allevel.ad.logo.util.Memory;

/*******************************************************************************
 * LOGO!-Compiler LOGO! 0BA0
 ******************************************************************************/
public class CompilerToLogo0 extends CompilerToLogo {
    static final long serialVersionUID = 1L;

    /**
     * Compiles a LatchingRelayBlock for the LOGO! 0BA0
     */
    public Object visit(final LatchingRelayBlock pLatchingRelayBlock) {
        // The opcode goes at column 0 of this block's program line, and the linker appends the
        // input references after it.
        final Memory lProgramMemory = writeOpcode(pLatchingRelayBlock);

        // Input references are written into the program memory, right after the opcode.
        fLinker.setMemory(lProgramMemory);
        final InBlockConnector[] lInConnectors = pLatchingRelayBlock.getInConnectors();

        // Only the first two inputs are linked, so the block needs at least two connectors or this
        // throws ArrayIndexOutOfBoundsException.
        lInConnectors[0].acceptVisitor(fLinker);
        lInConnectors[1].acceptVisitor(fLinker);

        // Set the target again so the parameter data also goes to the program memory, after the
        // two input references.
        fLinker.setMemory(lProgramMemory);
        BlockParameter lParameter = pLatchingRelayBlock.getParameter();

        // With no parameter, a default with remanence unavailable is used, so the linker takes a
        // RAM rather than a REM slot.
        if (lParameter == null) {
            lParameter = new LatchingRelayParameter();
            lParameter.setRemanenceAvailable(false);
        }
        // Zeit- und Parameter-Daten schreiben
        lParameter.acceptVisitor(fLinker);

        return null;
    }

    /**
     * Compiles a PulseRelayBlock for the LOGO! 0BA0
     */
    public Object visit(final PulseRelayBlock pPulseRelayBlock) {
        final Memory lProgramMemory = writeOpcode(pPulseRelayBlock);

        fLinker.setMemory(lProgramMemory);
        final InBlockConnector[] lInConnectors = pPulseRelayBlock.getInConnectors();

        lInConnectors[0].acceptVisitor(fLinker);
        lInConnectors[1].acceptVisitor(fLinker);

        fLinker.setMemory(lProgramMemory);
        BlockParameter lParameter = pPulseRelayBlock.getParameter();

        // validity check
        if (lParameter == null) {
            // The pulse relay also falls back to a LatchingRelayParameter; in the linker both
            // parameter types write 0x80 and then one RAM/REM reference.
            lParameter = new LatchingRelayParameter();
            lParameter.setRemanenceAvailable(false);
        }
        // write time and parameter data
        lParameter.acceptVisitor(fLinker);

        return null;
    }

    private int serializedDataVersion = 1;

    /**
     * Sets an anchor and links it to a memory.
     * The memory is determined by memory id. 
     * 
     * @param pAnchor
     *            the accompanying anchor block
     * @param pMemId
     *            identifier of a memory
     */
    @Override
    protected void setAnchor(final OutputBlock pAnchor, final String pMemId) {
        final int lAnchorID = pAnchor.getNumber();
        // Q1..Q4 map to block 0, positions 1..4; Q5..Q8 map to block 1, positions 1..4.
        final int lMemIndex = lAnchorID / 5;
        final int lValueIdx = (lAnchorID - 1) % 4 + 1;

        final Memory lMemoryQx = getMemory(pMemId);

        lMemoryQx.setPosition(lMemIndex, lValueIdx);
        link(pAnchor, lMemoryQx);
    }

    /**
     * Write the block opcode of its content.
     * Overridden for special blocks.
     * 
     * @return Memory to which block opcode was written
     */
    @Override
    protected Memory writeOpcode(final Block pBlock) {
        // Block numbers start at 1 and program lines at 0; the opcode itself still receives the
        // 1-based number.
        final int lProgLine = pBlock.getNumber() - 1;
        final Memory lProgramMemory = getMemory("Program");

        lProgramMemory.put(lProgLine, 0, pBlock.getOpcode(fHardware, lProgLine + 1));
        return lProgramMemory;
    }

    /**
     * Sets ASi output anchors and links them to a memory cell.
     * 
     * @param pAsiAnchor
     *            the accompanying anchor block
     * @return null
     */
    public Object visit(final AsiOutputBlock pAsiAnchor) {
        // ASi anchors use the same block/position layout as the other anchors in setAnchor.
        final String lMemID = "ASi-Anker";

        setAnchor(pAsiAnchor, lMemID);

        return null;
    }
}
