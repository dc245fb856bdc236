/*
 * Compiles a wiring diagram into Logo4 memory images. The superclass walks the blocks through the
 * visit methods. Each block's opcode word goes into program memory, and the offset table entry for
 * the block's program line records where that word landed. Output-type blocks instead position an
 * anchor memory and link the block to it. After the walk, compile fills the two block-name tables.
 * init must run before compile, because it resolves the memories, hands this compiler to the
 * linker and presets the offset table.
 */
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

public class CompilerToLogo4 extends CompilerToLogo {
  /**
   * The first ten program lines get offsets 20 apart: 0, 20, …, 180.
   */
  protected static final int START_PROGRAMLINE_COUNT = 10;
  protected static final int START_PROGRAMLINE_LENGTH = 20;
  /**
   * Added to each program-memory position before it is stored in the offset table.
   */
  public static final int ANCHOR_MEMORY_LENGTH = 200;
  protected ProgramMemory16 fProgramMemory = null;
  protected Memory16 fProgramOffsetTable = null;

  public void init() {
    super.init();
    ((LinkerToLogo4) fLinker).setCompiler(this);
    // The casts throw ClassCastException unless fHardware is a Logo4 whose memories have the
    // expected types.
    fProgramMemory = (ProgramMemory16) ((Logo4) fHardware).getMemory("Program");
    fProgramOffsetTable = (Memory16) ((Logo4) fHardware).getMemory("ProgOffsetTabelle");
    initOffsetTableForStartProgramLine();
    ((Logo4) fHardware).getMemory("BlocknamenTabelle").init(255);
    ((Logo4) fHardware).getMemory("Blocknamen").init(255);
  }
  
  protected void initOffsetTableForStartProgramLine() {
    fProgramOffsetTable.init(255);
    for (int i = 0; i < START_PROGRAMLINE_COUNT; i++) {
      // For example, i = 3 writes 60.
      fProgramOffsetTable.putWord(i * START_PROGRAMLINE_LENGTH);
    }
  }  

  public void compile(WiringDiagram wd, Hardware hw) {
    super.compile(wd, hw);
    Memory offsetTable = ((Logo4) hw).getMemory("BlocknamenTabelle"); 
    Memory nameTable = ((Logo4) hw).getMemory("Blocknamen");
    Enumeration e = wd.getBlocks().elements();
    int blocknameCount = 0;
    while (e.hasMoreElements()) {
      Block block = (Block) e.nextElement();
      // Only blocks with a user-defined name and number type 0 are entered. Each one takes the
      // next name-table block and the next offset-table entry, so index n in both tables refers to
      // the same block.
      if (block.isUserDefinedNameAvailable() && block.getNumberType() == 0) {
        nameTable.setPosition(blocknameCount, 0);
        blocknameCount++;
        putNameOffsetTable(offsetTable, fLinker.convertToPrgLine(block.getNumber()));
        // getBytes uses the platform default charset, so non-ASCII names may encode to more bytes
        // than characters.
        byte[] userdefNameArr = block.getUserDefinedName().getBytes(); 
        for (int i = 0; i <  userdefNameArr.length; i++) {
          nameTable.put(userdefNameArr[i]);
        }
        // A zero terminator is written only when the name is shorter than the block size, so a
        // name that fills its block ends without one.
        if (userdefNameArr.length < nameTable.getBlockSize()) {
          nameTable.put(0);
        }
      }
    }
  }
  
  protected void putNameOffsetTable(Memory offsetTable, int prgLineNumber) {
    offsetTable.put(prgLineNumber);
  }
  
  protected void setAnchor(OutputBlock block, String anchorMemoryLabel) {
    int blockNumber = block.getNumber();
    int position = (blockNumber - 1) / 8;
    // Each position holds eight two-byte slots after two leading bytes. For example, block 10
    // gives position 1 and offset (9 % 8) * 2 + 2 = 4.
    int offset = (((blockNumber - 1) % 8) * 2) + 2;
    Memory anchorMemory = getMemory(anchorMemoryLabel);
    anchorMemory.setPosition(position, offset);
    link(block, anchorMemory);
  }
  
  public Object visit(VirtualOutputBlock block) {
    setAnchor(block, "Virtuelle Anker");
    return null;
  }
  
  public Object visit(AnalogMarkerBlock block) {
    int blockNumber = block.getNumber();
    // Unlike setAnchor, the position is blockNumber / 9 and slots start at byte 6. Block 1 gives
    // position 0, offset 6; block 9 gives position 1, offset 6.
    int position = blockNumber / 9;
    int offset = (((blockNumber - 1) % 8) * 2) + 6;
    Memory anchorMemory = getMemory("Analoganker");
    anchorMemory.setPosition(position, offset);
    link(block, anchorMemory);
    return null;
  }
  
  public Object visit(AnalogOutputBlock block) {
    setAnchor(block, "Analoganker");
    return null;
  }

  public Memory writeOpcode(Block block) {
    int opcode = block.getOpcode(fHardware, 0);
    // Parameter flags from getOpcodeHighbyte are ORed into bits 8–15 of the opcode.
    opcode |= getOpcodeHighbyte(block.getParameter()) << 8;
    putOffsetTable(block, opcode);
    return fProgramMemory; 
  }

  protected void putOffsetTable(Block block, int opcode) {
    fProgramOffsetTable.setPosition(fLinker.convertToPrgLine(block.getNumber()), 0);
    // The value returned by putWord for the opcode word, plus ANCHOR_MEMORY_LENGTH, becomes the
    // line's offset. A return of 40 stores 240.
    fProgramOffsetTable.putWord(fProgramMemory.putWord(opcode) + ANCHOR_MEMORY_LENGTH);
  }

  protected int getOpcodeHighbyte(BlockParameter param) {
    int highbyte = 0;
    if (param != null) {
      if (param.getRemanenceAvailable()) {
        if (param.getRemanenceObject().getRemanence()) {
          // Set only when remanence is available and switched on.
          highbyte |= 0x80;
        }
      }
      if (param instanceof ProtectionParameter) {
        if (!((ProtectionParameter) param).getProtection()) {
          // Set when protection is off.
          highbyte |= 0x40;
        }
      }
      ParameterItemList pil = param.getParameterItems().getValueOrReferenceItems().instance(param);
      Iterator ipil = pil.iterator();    
      while (ipil.hasNext()) {
        ParameterItem pi = (ParameterItem) ipil.next();
        ValueOrItemReference viref = (ValueOrItemReference) pi.getValue();
        if (viref.isReference()) {
          // Reference IDs are ORed together, so overlapping bits from several referenced items
          // merge.
          highbyte |= pi.getValueOrReferenceID();
        }
      }
    }
    return highbyte;
  }
  public Object visit(AndBlock block) {
    visit((Block) block);
    // After the generic block encoding, these gate blocks append a 0xFFFF word to program memory.
    fProgramMemory.putWord(0xFFFF);
    return null;
  }
  public Object visit(OrBlock block) {
    visit((Block) block);
    fProgramMemory.putWord(0xFFFF);
    return null;
  }  
  public Object visit(NandBlock block) {
    visit((Block) block);
    fProgramMemory.putWord(0xFFFF);
    return null;
  }
  public Object visit(NorBlock block) {
    visit((Block) block);
    fProgramMemory.putWord(0xFFFF);
    return null;
  }
  public Object visit(XorBlock block) {
    visit((Block) block);
    fProgramMemory.putWord(0xFFFF);
    return null;
  }
  public Object visit(PecAndBlock block) {
    visit((Block) block);
    fProgramMemory.putWord(0xFFFF);
    return null;
  }
  /**
   * Same 0xFFFF trailer as the other gate blocks.
   */
  public Object visit(PecNandBlock block) {
    visit((Block) block);
    fProgramMemory.putWord(0xFFFF);
    return null;
  }
}
