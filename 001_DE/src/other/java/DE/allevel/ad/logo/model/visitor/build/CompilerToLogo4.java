package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.AndBlock;
import DE.allevel.ad.logo.model.block.NandBlock;
import DE.allevel.ad.logo.model.block.NorBlock;
import DE.allevel.ad.logo.model.block.OrBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.PecAndBlock;
import DE.allevel.ad.logo.model.block.PecNandBlock;
import DE.allevel.ad.logo.model.block.VirtualOutputBlock;
import DE.allevel.ad.logo.model.block.XorBlock;
import DE.allevel.ad.logo.model.hardware.Logo4;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.Memory16;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.ValueOrItemReference;

import java.util.Enumeration;
import java.util.Iterator;

/*******************************************************************************
 * Base class of the LOGO!-Compiler for LOGO! modules
 ******************************************************************************/
public class CompilerToLogo4 extends CompilerToLogo {
    /**
     * Ten offset entries exist before any block, so block program lines start at 10.
     */
    protected static final int   START_PROGRAMLINE_COUNT  = 10;
    protected static final int   START_PROGRAMLINE_LENGTH = 20;

    /**
     * Added to every program memory address written to the offset table, so offsets count from in
     * front of a 200-byte anchor area.
     */
    public final static int      ANCHOR_MEMORY_LENGTH     = 200;

    protected ProgramMemory16    fProgramMemory           = null;
    protected Memory16           fProgramOffsetTable      = null;

    /**
     * Initial setup for the next compiling.
     * Specifically for the LOGO! 4 module.
     */
    @Override
    public void init() {
        super.init();
        ((LinkerToLogo4) fLinker).setCompiler(this);
        fProgramMemory = (ProgramMemory16) ((Logo4) fHardware).getMemory("Program");
        fProgramOffsetTable = (Memory16) ((Logo4) fHardware).getMemory("ProgOffsetTabelle");
        fProgramOffsetTable.init(255);
        // create the initial program offset entries
        for (int i = 0; i < START_PROGRAMLINE_COUNT; ++i) {
            // Initial entries are 0, 20, ..., 180 for lines 0..9.
            fProgramOffsetTable.putWord(i * START_PROGRAMLINE_LENGTH);
        }

        ((Logo4) fHardware).getMemory("BlocknamenTabelle").init(255);
        ((Logo4) fHardware).getMemory("Blocknamen").init(255);
    }

    

    /**
     * Saves the user-defined names of the blocks in the compiled wiring program
     * in the block names memory table.
     * 
     * @param wd
     *            wiring program to be compiled
     * @param hw
     *            hardware model
     */
    @Override
    public void compile(final WiringDiagram wd, final Hardware hw) {
        // Names are written only after the program itself is compiled.
        super.compile(wd, hw);
        
        Memory blockNameOffsetTable = ((Logo4) hw).getMemory("BlocknamenTabelle");
        Memory blockNamesTable = ((Logo4) hw).getMemory("Blocknamen");
        
        Enumeration blocks = wd.getBlocks().elements();
        int i = 0;
        
        while (blocks.hasMoreElements()){
            Block currentBlock = (Block)blocks.nextElement();
            
            if (currentBlock.isUserDefinedNameAvailable()){
                
                //write user-defined name to name memory
                blockNamesTable.setPosition(i, 0);
                i++;
                
                //write corresponding block program number to offset memory
                blockNameOffsetTable.put(getProgramLineNumber(currentBlock));
                
                // getBytes() uses the platform default charset, so a non-ASCII name can take more
                // bytes than it has characters.
                byte[] namesArr = currentBlock.getUserDefinedName().getBytes();
                for (int j = 0; j < namesArr.length; j++){
                    blockNamesTable.put(namesArr[j]);
                }
                
                //end constant by placing a zero byte on the tailing position
                if (namesArr.length < blockNamesTable.getBlockSize()){
                    blockNamesTable.put(0);
                }
            }
        }
    }
    // ----------------------------------------------------------------------------------
    /**
     * Sets logical output or marker anchors and links them to a memory cell.
     * Each memory block holds eight anchors as words, starting at byte 2.
     * 
     * @param pAnchor
     *            the accompanying anchor block
     * @param pMemID memory identifier
     */
    @Override
    protected void setAnchor(final OutputBlock pAnchor, final String pMemID){
        final int lAnchorID = pAnchor.getNumber();
        // Eight anchors per block, one word each from byte 2: Q1 is block 0 byte 2, Q8 is block 0
        // byte 16, Q9 is block 1 byte 2.
        final int lMemIndex = (lAnchorID - 1) / 8;
        final int lValueIdx = ((lAnchorID - 1) % 8) * 2 + 2;
        
        final Memory lAnchorMemory = getMemory(pMemID);
            
        lAnchorMemory.setPosition(lMemIndex, lValueIdx);
        link(pAnchor, lAnchorMemory);
    }

    /**
     * Sets virtual output anchors and links them to a memory cell.   
     * 
     * @param pAnchor
     *            accompanying anchor block
     * @return null
     */
    public Object visit(final VirtualOutputBlock pAnchor) {
        final String lMemID = "Virtuelle Anker";
        
        setAnchor(pAnchor, lMemID);
        
        return null;
    }

    /**
     * Sets analog marker anchors and links them to a memory cell.
     */
    public Object visit(final AnalogMarkerBlock pAnchor) {
        final int lAnchorID = pAnchor.getNumber();
        // AM1..AM8 map to block 0 and AM9..AM17 to block 1; positions start at byte 6, e.g. AM1 at
        // byte 6 and AM8 at byte 20.
        final int lMemIndex = lAnchorID / 9;
        final int lValueIdx = ((lAnchorID - 1) % 8) * 2 + 6;

        final Memory lAnchorMemory = getMemory("Analoganker");

        lAnchorMemory.setPosition(lMemIndex, lValueIdx);
        link(pAnchor, lAnchorMemory);

        return null;
    }

    /**
     * Sets analog output anchors and links them to a memory cell.
     * 
     * @param pAnchor
     *            accompanying anchor block
     * @return null
     */
    public Object visit(final AnalogOutputBlock pAnchor) {
        // Analog outputs share the "Analoganker" memory with analog markers, but use the setAnchor
        // layout starting at byte 2.
        final String lMemID = "Analoganker";
        
        setAnchor(pAnchor, lMemID);
        
        return null;
    }

    /**
     * Write the block opcode of its content to the program memory
     * 
     * @return Memory to which block opcode was written
     */
    @Override
    public Memory writeOpcode(final Block pBlock) {
        // Place the offset table at this block's line (block number + 9) so the address written
        // below lands in that entry.
        fProgramOffsetTable.setPosition(getProgramLineNumber(pBlock), 0);
        
        // The opcode is requested with line 0 here, unlike the 0BA0 compiler, which passes the
        // line number.
        int lOpcodeLoByte = pBlock.getOpcode(fHardware, 0);
        // flags
        final int lOpcodeHiByte = getOpcodeHighbyte(pBlock.getParameter());

        // flags and opcode to the 16bit sized opcode
        lOpcodeLoByte |= lOpcodeHiByte << 8;
        // write to program memory
        final int lOpcodeAbsoluteAddress = fProgramMemory.putWord(lOpcodeLoByte);

        // write the address to the programm offset table 
        // which are in fact the program line numbers
        fProgramOffsetTable.putWord(lOpcodeAbsoluteAddress + ANCHOR_MEMORY_LENGTH);

        return fProgramMemory;
    }
    
    /**
     * Returns the block parameter flags as an integer value
     * as far as the LOGO!4 is concerned
     * 
     * @param pParameter BlockParameter
     * @return int
     *              the flag byte of the block parameter
     */
    protected int getOpcodeHighbyte(final BlockParameter pParameter){
        // With a null parameter, all flags stay 0.
        int lBits = 0;

        if (pParameter != null) {
            // remanence at bit 8
            if ((pParameter.getRemanenceAvailable() == true) && (pParameter.getRemanenceObject().getRemanence() == true)) {
                // 0x80 in the flag byte becomes bit 15 of the opcode word.
                lBits |= 0x80;
            }
            // protection at bit 7, but this information is encoded inverse to the protection bit
            if ((pParameter instanceof ProtectionParameter) && (((ProtectionParameter) pParameter).getProtection() == false)) {
                // Set when protection is off; a protected parameter, or one without protection,
                // leaves the bit clear.
                lBits |= 0x40;
            }
            // reference bits
            final ParameterItemList lParameterItemList = pParameter.getParameterItems().getValueOrReferenceItems().instance(pParameter);
            final Iterator lIterator = lParameterItemList.iterator();

            while (lIterator.hasNext()) {
                final ParameterItem lItem = (ParameterItem) lIterator.next();
                final ValueOrItemReference lValue = (ValueOrItemReference) lItem.getValue();

                // Items given as plain values add no bits; the IDs of all referenced items are
                // ORed together.
                if (lValue.isReference()) { // reference
                    lBits |= lItem.getValueOrReferenceID(); // bit 0..6
                }
            }
        }
        return lBits;
    }


    
    /**
     * Determines the program line number of a block.
     * The program line number is the block number offset by 9.
     * 
     * @param pBlock the wiring diagram block
     * @return The appropriate program line number
     */
    public int getProgramLineNumber(Block pBlock){
        // Block 1 maps to line 10, the first entry after the ten initial offset entries.
        return pBlock.getNumber() + 9;
    }
    
    /**
     * Compiles an AND block followed by an additional opcode word
     */
    public Object visit(final AndBlock pAndBlock) {
        // The generic block output comes first; the extra 0xFFFF word follows it and gets no
        // offset table entry of its own.
        this.visit((Block)pAndBlock);
        // additional opcode word
        fProgramMemory.putWord(0xFFFF);
        
        return null;
    }

    /**
     * Compiles an OR block followed by an additional opcode word
     */
    public Object visit(final OrBlock pOrBlock) {
        this.visit((Block)pOrBlock);
        // additional opcode word
        fProgramMemory.putWord(65535);
        
        return null;
    }

    /**
     * Compiles a NAND block followed by an additional opcode word
     */
    public Object visit(final NandBlock pNandBlock) {
        this.visit((Block)pNandBlock);
        // additional opcode word
        fProgramMemory.putWord(65535);
        
        return null;
    }

    /**
     * Compiles a NOR block followed by an additional opcode word
     */
    public Object visit(final NorBlock pNorBlock) {
        this.visit((Block)pNorBlock);
        // additional opcode word
        fProgramMemory.putWord(65535);
        
        return null;
    }

    /**
     * Compiles a XOR block followed by an additional opcode word
     */
    public Object visit(final XorBlock pXorBlock) {
        this.visit((Block)pXorBlock);
        // additional opcode word
        fProgramMemory.putWord(65535);
        
        return null;
    }

    /**
     * Compiles a PecAnd block followed by an additional opcode word
     */
    public Object visit(final PecAndBlock pPecAndBlock) {
        this.visit((Block)pPecAndBlock);
        // additional opcode word
        fProgramMemory.putWord(65535);
        
        return null;
    }

    /**
     * Compiles a PecNand block followed by an additional opcode word
     */
    public Object visit(final PecNandBlock pPecNandBlock) {
        this.visit((Block)pPecNandBlock);
        // additional opcode word
        fProgramMemory.putWord(65535);
        
        return null;
    }

}// CompilerToLogo4
