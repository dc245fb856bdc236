/*
 * Builds a WiringDiagram from the memory image of a Logo4 device in three passes. The anchor table
 * is read first, then each program block, then the user-defined block names. All block decoding
 * reads one shared cursor, fProgramMemory. compileProgramMemory moves that cursor to a block's
 * first word, and the matching compile(XxxBlock) overload then reads the block's opcode word, its
 * input references and its parameters in a fixed order. Input references go through connect and
 * getTarget. Those methods look up or create blocks with getBlock, so a block can be referenced
 * before its own program entry has been decoded.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.AmplifierParameter;
import DE.allevel.ad.logo.model.AnalogComparatorParameter;
import DE.allevel.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.allevel.ad.logo.model.AnalogTriggerParameter;
import DE.allevel.ad.logo.model.AnalogWatchdogParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.ClockHours;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.ComfortSwitchParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ModeUniversal;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.ParameterItemTable;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.model.PulseRelayParameter;
import DE.allevel.ad.logo.model.ShiftRegisterParameter;
import DE.allevel.ad.logo.model.SoftkeyParameter;
import DE.allevel.ad.logo.model.StairsSwitchParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.TriggerParameter;
import DE.allevel.ad.logo.model.WipingRelayPECParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.YearClockParameter;
import DE.allevel.ad.logo.model.block.AmplifierBlock;
import DE.allevel.ad.logo.model.block.AnalogComparatorBlock;
import DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogWatchdogBlock;
import DE.allevel.ad.logo.model.block.AndBlock;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.model.block.ComfortSwitchBlock;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.LatchingRelayBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.NandBlock;
import DE.allevel.ad.logo.model.block.NorBlock;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.OffDelayBlock;
import DE.allevel.ad.logo.model.block.OnDelayBlock;
import DE.allevel.ad.logo.model.block.OnOffDelayBlock;
import DE.allevel.ad.logo.model.block.OrBlock;
import DE.allevel.ad.logo.model.block.PecAndBlock;
import DE.allevel.ad.logo.model.block.PecNandBlock;
import DE.allevel.ad.logo.model.block.PulseRelayBlock;
import DE.allevel.ad.logo.model.block.RandomBlock;
import DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.block.StairsSwitchBlock;
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;
import DE.allevel.ad.logo.model.block.WipingRelayPECBlock;
import DE.allevel.ad.logo.model.block.XorBlock;
import DE.allevel.ad.logo.model.block.YearClockBlock;
import DE.allevel.ad.logo.model.hardware.Logo4;
import DE.allevel.ad.logo.util.AnchorMemory16;
import DE.allevel.ad.logo.util.AnchorMemoryEnumerator;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.Memory16;
import DE.allevel.ad.logo.util.MemoryEnumeration;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.MessageMemory8;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;

/**
 * Decoder for the Logo4 memory layout; the hardware passed to compile must be a Logo4, because
 * compile casts it to that type.
 */
public class CompilerFromLogo4 extends CompilerFromLogo {
  /**
   * Offset table entries are program addresses counted from this base; subtracting it gives an
   * index into fProgramMemory. getOpcode, getTarget and the name pass in compile use the literal
   * 200 instead of this field.
   */
  protected int PROGRAM_MEMORY_OFFSET = 200;
  /**
   * Program memory set by init and read sequentially by every compile overload, so its position is
   * shared state between compileProgramMemory and the block methods.
   */
  protected Memory16 fProgramMemory;
  //------------------------------------------------------------------------------------
  // compile
  //------------------------------------------------------------------------------------
  public WiringDiagram compile(Hardware hw) {
    // init must run first because it sets fProgramMemory, which the anchor and program passes both
    // read.
    init(hw);
    // die anchor start tabelle compilen
    Memory[] memArr = ((Logo)hw).getMemories();
    // Anchor memories are matched with instanceof, but program memory only by exact class, so a
    // subclass of ProgramMemory16 is not compiled here.
    for(int i=0; i<memArr.length; i++) {
      if (memArr[i] instanceof AnchorMemory16 ) {
        compileAnchors((AnchorMemory16)memArr[i]);
      }
      else if (memArr[i].getClass() == ProgramMemory16.class ) {
        compileProgramMemory((ProgramMemory16) memArr[i]);
      }
    }
    // Blocknamen versehen 
    Memory blockNameOffsetTable = ((Logo4)hw).getMemory("BlocknamenTabelle");
    Memory initValuesTable = ((Logo4)hw).getMemory("Blocknamen");
    Memory programOffsetTable = ((Logo4)hw).getMemory("ProgOffsetTabelle");
    
    int logoLine, blockNr, opcode;

    // Counts name-table entries; it advances on both the skip path and the normal path, so it
    // always indexes the Blocknamen block that belongs to the current entry.
    int blockNr4NamesTable = 0;
    for(MemoryEnumeration offsetElements=blockNameOffsetTable.elements(); offsetElements.hasMoreElements();) {
      logoLine = offsetElements.nextByteAsInt();
      if (logoLine == 0xff) { // kein Blockname definiert
        // Skipping still consumes a name slot, so entry k always pairs with name block k.
        blockNr4NamesTable++;
        continue;
      }
      blockNr = getBlockNumber(logoLine);
      // The offset table holds one word per program line at byte offset line*2; removing the 200
      // base gives the block's first word in program memory.
      opcode = fProgramMemory.get(programOffsetTable.getWord(logoLine*2) - 200);
      // Uses the diagram lookup directly rather than getBlock, so no block is created here; the
      // block must already exist from the program pass.
      Block block = fWiringDiagram.getBlock(opcode, blockNr);
      // The whole name block is the text, read from index 0 up to the first zero token.
      String name= getTextFromMessageLine(initValuesTable.getMemoryBlock(blockNr4NamesTable),0);
      block.setUserDefinedName(name);
      blockNr4NamesTable++;
    }
    return fWiringDiagram;
  }
  
  //------------------------------------------------------------------------------------
  // compileAnchors
  //------------------------------------------------------------------------------------
  /**
   * compiles the first memory block; this is the one with the anchor start table
   */
  public void compileAnchors(AnchorMemory16 memory) {
    // A first opcode of 0x90 selects the analog anchor numbering; any other value uses the binary
    // numbering.
    if (memory.getFirstOpcode() == 0x90) {
      compileAnalogAnchors(memory);
    } else {
      compileBinaryAnchors(memory);
    }
  }
  
  //------------------------------------------------------------------------------------
  // compileAnalogAnchors
  //------------------------------------------------------------------------------------
  public void compileAnalogAnchors(AnchorMemory16 memory) {
    AnchorMemoryEnumerator enumerator = new AnchorMemoryEnumerator(memory);
    int opcode;
    int firstOpcode = memory.getFirstOpcode();
    int offset = 0;
    int blockNumber;
    int ref;

    // Each anchor entry is an input reference; the entry's position gives both the anchor opcode
    // and its block number.
    while (enumerator.hasMoreElements()) {
      ref = enumerator.nextElement();
      // A low byte of 0xff means the anchor is unused, so no block is created for it.
      if (isReferenceInLogo(ref)) { // reference to anchor or block
        opcode = firstOpcode + offset;
        // every anchor has one block [1,2,1,2]
        blockNumber = offset + 1;
        // Block numbers alternate per position: offset 0 gives 1, offset 1 gives 2, offset 2 gives
        // 3-2=1, offset 3 gives 4-2=2.
        if (blockNumber > 2) blockNumber = blockNumber - 2;
        // Anchor opcodes carry this flag so they use the same key that getTarget builds for anchor
        // references; without it the anchor block and its references would be two separate blocks.
        opcode = opcode | 0x1000000;
        // connect throws IllegalArgumentException when the block has no input 0; such anchors are
        // left unconnected and the loop goes on.
        try {
          Block sourceBlock = getBlock(opcode, blockNumber);
          connect(sourceBlock, 0, ref);
        }
        catch (IllegalArgumentException argEx) { // eat Connection Exception
        }
      }
      // The offset advances for unused entries too, so the opcode stays tied to the entry's
      // position.
      offset++;
    }
  }
  
  //------------------------------------------------------------------------------------
  // compileBinaryAnchors
  //------------------------------------------------------------------------------------
  public void compileBinaryAnchors(AnchorMemory16 memory) {
    AnchorMemoryEnumerator enumerator = new AnchorMemoryEnumerator(memory);
    int opcode;
    int firstOpcode = memory.getFirstOpcode();
    int offset = 0;
    int blockNumber;
    int ref;

    while (enumerator.hasMoreElements()) {
      ref = enumerator.nextElement();
      if (isReferenceInLogo(ref)) { // reference to anchor or block
        opcode = firstOpcode + offset;
        // every anchor has one block [1,1,1,1,1]
        blockNumber = offset + 1;
        // Binary anchors number their blocks 1,2,3... by position, with no wrap; the same flag
        // keeps the key aligned with getTarget.
        opcode = opcode | 0x1000000;
        try {
          // As in the analog case, a failed connection is dropped and the remaining anchors are
          // still processed.
          Block sourceBlock = getBlock(opcode, blockNumber);
          connect(sourceBlock, 0, ref);
        }
        catch (IllegalArgumentException argEx) { // eat Connection Exception
        }
      }
      offset++;
    }
  }

  //------------------------------------------------------------------------------------
  // compileProgramMemory
  //------------------------------------------------------------------------------------
  protected void compileProgramMemory(ProgramMemory16 programMemory) {
    // The offset table is read in block-number order, one word per block.
    Memory prgOffsetTab = fHardware.getMemory("ProgOffsetTabelle");
    // Places the table cursor on block 1's entry, so each nextWord in the loop returns the entry
    // for the current blockNumber.
    prgOffsetTab.setPosition(10, 0); // Adresse von Blocknr 1
    int blockOpCode;
    
    int maxBlockNumber = fHardware.getMaxResource(0);
    // The upper bound comes from the hardware's first resource limit, so every possible block slot
    // is visited once.
    for(int blockNumber=1; blockNumber <= maxBlockNumber; blockNumber++) {
      blockOpCode = prgOffsetTab.nextWord();
      // An entry of 0xffff marks an empty slot; its word has already been consumed, so the table
      // cursor stays in step with blockNumber.
      if (blockOpCode == 0xffff) continue;
      // E.g. a table entry of 230 becomes program index 30.
      blockOpCode = blockOpCode - this.PROGRAM_MEMORY_OFFSET;
      // The block overloads read with nextWord/nextByte from here, so this must be the block's
      // first word.
      fProgramMemory.setPosition(blockOpCode);
      int opCode=-1;
      // Reads the opcode word at the block start; each overload reads this same word again as its
      // first nextWord.
      opCode = fProgramMemory.getWord(blockOpCode);
      // The low byte of the opcode word selects the block type, and getBlock creates the block if
      // no earlier reference did.
      Block block = getBlock(Util.getLowByte(opCode), blockNumber);
      BlockParameter blockParameter = block.getParameter();
      // The high byte carries the remanence and protection flags; blocks without parameters skip
      // this.
      if (blockParameter != null) {
        compileOpcode(opCode, blockParameter);
      }

      // compile
      CodeBlock codeBlock = new CodeBlock(this, "compile");
      // CodeBlock invokes a method named compile with the block as argument, which reaches the
      // overload for the block's type.
      codeBlock.addParameter(block);
      try {
        codeBlock.execMethod();
      }
      catch (NoSuchMethodException methodEx) {
        // Both a missing overload and an exception inside one are only printed; the loop then
        // continues with the next block number.
        Exception internalEx = codeBlock.getInternalException();
        if (internalEx instanceof NoSuchMethodException) {
          System.out.println("Methode nicht definiert:" + this.getClass().getName() + ".compile(" + block.getName() + ") "); 
        }
        else {
          System.out.println("Exception in: " + this + ".compile(" + block.getName()); 
          internalEx.printStackTrace();
        }
      }
    }
  }
  //____________________________________________________________________________________
  //
  // Blocks
  //____________________________________________________________________________________

  //------------------------------------------------------------------------------------
  // And-Block: BG|NG|&
  //------------------------------------------------------------------------------------
  public void compile(AndBlock block) {
    // Layout: opcode word (flags already handled), then four input reference words for connectors
    // 0 to 3.
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    connect(block, 2, fProgramMemory.nextWord());
    connect(block, 3, fProgramMemory.nextWord());

  }

  //------------------------------------------------------------------------------------
  // Or-Block: BG|NG|>=1
  //------------------------------------------------------------------------------------
  public void compile(OrBlock block) {
    // Same four-input layout as the And block.
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    connect(block, 2, fProgramMemory.nextWord());
    connect(block, 3, fProgramMemory.nextWord());
  }

  //------------------------------------------------------------------------------------
  // Not-Block: BG|NG|=1
  //------------------------------------------------------------------------------------
  public void compile(NotBlock block) {
    // Only one input reference follows the opcode word.
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
  }

  //------------------------------------------------------------------------------------
  // Nand-Block: NG|UND
  //------------------------------------------------------------------------------------
  public void compile(NandBlock block) {
    // Four input references follow the opcode word.
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    connect(block, 2, fProgramMemory.nextWord());
    connect(block, 3, fProgramMemory.nextWord());
  }

  //------------------------------------------------------------------------------------
  // Nor-Block: NG|ODER
  //------------------------------------------------------------------------------------
  public void compile(NorBlock block) {
    // Four input references follow the opcode word.
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    connect(block, 2, fProgramMemory.nextWord());
    connect(block, 3, fProgramMemory.nextWord());
  }

  //------------------------------------------------------------------------------------
  // Xor-Block: NG|AGB
  //------------------------------------------------------------------------------------
  public void compile(XorBlock block) {
    // Two input references follow the opcode word.
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
  }

  //------------------------------------------------------------------------------------
  // Und mit Impuls Ausgang: PEC|UND
  //------------------------------------------------------------------------------------
  public void compile(PecAndBlock block) {
    // Four input references follow the opcode word.
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    connect(block, 2, fProgramMemory.nextWord());
    connect(block, 3, fProgramMemory.nextWord());
  }
  //------------------------------------------------------------------------------------
  // Und mit Impuls Ausgang: PEC|NUND
  //------------------------------------------------------------------------------------
  public void compile(PecNandBlock block) {
    // Four input references follow the opcode word.
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    connect(block, 2, fProgramMemory.nextWord());
    connect(block, 3, fProgramMemory.nextWord());
  }

  //------------------------------------------------------------------------------------
  // On-Delay-Block: EIN
  //------------------------------------------------------------------------------------
  public void compile(OnDelayBlock block) {
    // The opcode word is kept because its high byte tells setTimerOrReference whether the time
    // parameter is a value or a reference.
    int opcode = fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    setTimerOrReference(opcode, 0, "T", block.getParameter());
  }

  //------------------------------------------------------------------------------------
  // Off-Delay-Block: AUS
  //------------------------------------------------------------------------------------
  public void compile(OffDelayBlock block) {
    // Two inputs, then a single time parameter flagged by bit 0x20 of the opcode high byte.
    int opcode = fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    setTimerOrReference(opcode, 0, "T", block.getParameter());
  }

  //------------------------------------------------------------------------------------
  // Impulsrelay-Block: IMP|R
  //------------------------------------------------------------------------------------
  public void compile(PulseRelayBlock block) {
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    // After the third input comes one byte; only the value 1 marks set as preferred.
    connect(block, 2, fProgramMemory.nextWord());
    ((PulseRelayParameter)block.getParameter()).setSetPreferred(fProgramMemory.nextByte() == 1);    
  }

  //------------------------------------------------------------------------------------
  // Latching Relay-Block
  //------------------------------------------------------------------------------------
  public void compile(LatchingRelayBlock block) {
    // Two inputs and no parameter data follow the opcode word.
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
  }

  //------------------------------------------------------------------------------------
  // Wochenzeitschalter
  //------------------------------------------------------------------------------------
  public void compile(ClockBlock block) {
    // Skips the opcode word; the clock has no inputs encoded here, and the cam data follows
    // directly.
    fProgramMemory.nextWord();
	ClockParameter clockParam = (ClockParameter)block.getParameter();
    // The number of cams comes from the parameter object, not from memory, and it fixes how many
    // words and bytes are read below.
    int nockenCount = clockParam.getCamCount();
    CamParameter camParam;
    
    // Zeiten Nocken 1-n
    int logoTime;
    // First all cam times, as an on word and an off word per cam; the mode bytes for all cams
    // follow after this loop.
    for(int i=0; i<nockenCount; i++) {
      camParam = clockParam.getCam(i);
      logoTime = fProgramMemory.nextWord();
      ClockHours camTime;
      // 0xffff leaves the existing on-time object in place and only marks it inactive.
      if (logoTime == 0xffff) {
        camParam.getOnTime().setInactive(true);
      }
      else {
        // The word's high byte and low byte are passed separately so getNewTimeObject can check
        // the time base in the top two bits.
        camTime = (ClockHours)this.getNewTimeObject(Util.getHighByte(logoTime), Util.getLowByte(logoTime));
        camTime.setInactive(false);
        camParam.setOnTime(camTime);
      }
      // Same handling for the cam's off time.
      logoTime = fProgramMemory.nextWord();
      if (logoTime == 0xffff) {
        camParam.getOffTime().setInactive(true);
      }
      else {
        camTime = (ClockHours)this.getNewTimeObject(Util.getHighByte(logoTime), Util.getLowByte(logoTime));
        camTime.setInactive(false);
        camParam.setOffTime(camTime);
      }
    }

    int currentMode;
    // Modi Nocken 1-n
    for(int i=0; i<nockenCount; i++) {
      // One mode byte per cam, in the same cam order as the times.
      camParam = clockParam.getCam(i);
      // The raw mode byte is handed to the universal mode entry at index 11 of the cam's available
      // modes.
      currentMode = fProgramMemory.nextByte();
      ((ModeUniversal)camParam.getAvailableModes()[11]).setLogoMode(currentMode);
    }
  }

  //------------------------------------------------------------------------------------
  // Speicher-Einschaltverzögerung: RES + EIN
  //------------------------------------------------------------------------------------
  public void compile(RetentiveOnDelayBlock block) {
    // Two inputs, then one time parameter whose kind is flagged in the opcode high byte.
    int opcode = fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    setTimerOrReference(opcode, 0, "T", block.getParameter());
  }

  //------------------------------------------------------------------------------------
  // MinuHR: MINUT
  //------------------------------------------------------------------------------------
  public void compile(HoursCounterBlock block) {
    // Three inputs, then a double word start value, a word interval and a flag byte, in that
    // order.
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    connect(block, 2, fProgramMemory.nextWord());
    HoursCounterParameter param = (HoursCounterParameter) block.getParameter();
    // The operating time start is stored as a double word, four bytes wide.
    param.setOperatingTimeStart(fProgramMemory.nextDoubleWord());
    param.setMaintenanceInterval(fProgramMemory.nextWord());
    // Only a byte value of 1 sets the separated-output flag.
    param.setOutputSeparatedFromEn(fProgramMemory.nextByte() == 1);
  }

  //------------------------------------------------------------------------------------
  // Wischrelais: WIS
  //------------------------------------------------------------------------------------
  public void compile(WipingRelayBlock block) {
    // One input, then one time parameter.
    int opcode = fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    setTimerOrReference(opcode, 0, "T", block.getParameter());
  }

  //------------------------------------------------------------------------------------
  // Counter-Block: CNT
  //------------------------------------------------------------------------------------
  public void compile(CounterBlock block) {
    // Three inputs, then two double-word limits; bit 0x20 of the opcode high byte flags On as a
    // reference and bit 0x10 flags Off.
    int opcode = fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    connect(block, 2, fProgramMemory.nextWord());
    // The double word is read before the flag check, so it is consumed in both cases and the
    // cursor stays aligned.
    setIntegerOrReference(fProgramMemory.nextDoubleWord(), opcode, 0, "On", block.getParameter());
    setIntegerOrReference(fProgramMemory.nextDoubleWord(), opcode, 1, "Off", block.getParameter());
  }

  //------------------------------------------------------------------------------------
  // Trigger-Block: TRIG
  //------------------------------------------------------------------------------------
  public void compile(TriggerBlock block) {
    // One input, two threshold words, then an interval stored as low byte then high byte.
    fProgramMemory.nextWord();
    TriggerParameter param = (TriggerParameter) block.getParameter();
    connect(block, 0, fProgramMemory.nextWord());
    param.setOnThreshold(fProgramMemory.nextWord());
    param.setOffThreshold(fProgramMemory.nextWord());
    // Low byte comes first in memory; getNewTimeObject takes the high byte first.
    int paramLowByte = fProgramMemory.nextByte();
    int paramHighByte = fProgramMemory.nextByte();
    param.setParamInterval(this.getNewTimeObject(paramHighByte, paramLowByte));
  }

  //------------------------------------------------------------------------------------
  // Asym Pulse-Block: AZ|AS LOW-PASS FILTER
  //------------------------------------------------------------------------------------
  public void compile(AsymPulseGeneratorBlock block) {
    // Two inputs, then two time parameters; TH uses flag bit 0x20 and TL uses 0x10 of the opcode
    // high byte.
    int opcode = fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    setTimerOrReference(opcode, 0, "TH", block.getParameter());
    setTimerOrReference(opcode, 1, "TL", block.getParameter());
  }

  //------------------------------------------------------------------------------------
  // Jahreszeitschalter
  //------------------------------------------------------------------------------------
  public void compile(YearClockBlock block)    {
    // No inputs are read; on and off dates follow the opcode word as two byte pairs.
    fProgramMemory.nextWord();
    YearClockParameter param = (YearClockParameter) block.getParameter();         
    // Each pair is stored low byte first and passed to setTime high byte first.
    int paramLowByte = fProgramMemory.nextByte();
    int paramHighByte = fProgramMemory.nextByte();
    param.getOnTime().setTime(paramHighByte, paramLowByte);
    paramLowByte = fProgramMemory.nextByte();
    paramHighByte = fProgramMemory.nextByte();
    param.getOffTime().setTime(paramHighByte, paramLowByte);
  }

  //------------------------------------------------------------------------------------
  // Ein-/Ausschaltverzögerung: T-->|ODER|<-T
  //------------------------------------------------------------------------------------
  public void compile(OnOffDelayBlock block) {
    // One input, then TH and TL time parameters flagged by bits 0x20 and 0x10.
    int opcode = fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    setTimerOrReference(opcode, 0, "TH", block.getParameter());
    setTimerOrReference(opcode, 1, "TL", block.getParameter());
  }
  
  //------------------------------------------------------------------------------------
  // Random Block: Zufall Z
  //------------------------------------------------------------------------------------
  public void compile(RandomBlock block) {
    // Same layout as the on/off delay: one input, then TH and TL.
    int opcode = fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    setTimerOrReference(opcode, 0, "TH", block.getParameter());
    setTimerOrReference(opcode, 1, "TL", block.getParameter());
  }
  
  //------------------------------------------------------------------------------------
  // Stairs Switch-Block: LTS
  //------------------------------------------------------------------------------------
  public void compile(StairsSwitchBlock block)    {
    // One input, then three times stored low byte first: the parameter time, the time to warning
    // and the warning time.
    StairsSwitchParameter param = (StairsSwitchParameter) block.getParameter();         
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    int paramHighByte, paramLowByte;
    paramLowByte = fProgramMemory.nextByte();
    paramHighByte = fProgramMemory.nextByte();
    // The parameter time is wrapped with no reference, so it is always a fixed value here.
    param.setParamTime( new TimeValueProperties(getNewTimeObject(paramHighByte, paramLowByte), null));
    paramLowByte = fProgramMemory.nextByte();
    paramHighByte = fProgramMemory.nextByte();
    param.setTimeToWarning( getNewTimeObject(paramHighByte, paramLowByte));
    paramLowByte = fProgramMemory.nextByte();
    paramHighByte = fProgramMemory.nextByte();
    param.setWarningTime( getNewTimeObject(paramHighByte, paramLowByte));
  }

  //------------------------------------------------------------------------------------
  // Comfort Switch-Block: PEC|LS
  //------------------------------------------------------------------------------------
  public void compile(ComfortSwitchBlock block)    {
    // Two inputs, then four time parameters flagged by bits 0x20, 0x10, 0x08 and 0x04 of the
    // opcode high byte.
    ComfortSwitchParameter param = (ComfortSwitchParameter) block.getParameter();         
    int opcode = fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    // The read order TL, TH, T!, T!L must match memory, because each call consumes two bytes.
    setTimerOrReference(opcode, 0, "TL", param);
    setTimerOrReference(opcode, 1, "TH", param);
    setTimerOrReference(opcode, 2, "T!", param);
    setTimerOrReference(opcode, 3, "T!L", param);
  }

  //------------------------------------------------------------------------------------
  // Wiping Relay-PEC-Block: PEC|WIS
  //------------------------------------------------------------------------------------
  public void compile(WipingRelayPECBlock block)    {
    // Two inputs, two time parameters, then one byte with the cycle count.
    WipingRelayPECParameter param = (WipingRelayPECParameter) block.getParameter();         
    int opcode = fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    setTimerOrReference(opcode, 0, "TH", param);
    setTimerOrReference(opcode, 1, "TL", param);
    param.setCycles(fProgramMemory.nextByte());
  }

  //------------------------------------------------------------------------------------
  // Message-Block: MSG
  //------------------------------------------------------------------------------------
  public void compile(MessageBlock block) {
    // One input, then a byte with priority and receipt, then a byte with the message number.
    MessageParameter param = (MessageParameter) block.getParameter();
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    // The lower 7 bits are the priority and bit 7 is the receipt flag, e.g. 0x85 gives priority 5
    // with receipt on.
    short priorityAndReceipt = (short)fProgramMemory.nextByte();
    param.setPriority(new Integer(priorityAndReceipt & 0x7f));
    param.setReceipt((priorityAndReceipt & 0x80) > 0);
    int msgNr = fProgramMemory.nextByte();
    // A message number selects four consecutive lines of the message text memory.
    param.setMessage(this.getMessageLines(param, msgNr));
  }

  //------------------------------------------------------------------------------------
  // get Message Line
  //------------------------------------------------------------------------------------
  protected MessageLine getMessageLine(MessageParameter parentParameter, int lineNr) {
    // The returned line stays empty when the type token is 0xff or unknown.
    MessageLine msgLine = new MessageLine();
    MessageMemory8 messageMemory = (MessageMemory8) this.fHardware.getMemory("Meldetext");
    // Each message line is a token block; token 0 is the line type, and the later tokens depend on
    // that type.
    int tokens[] = messageMemory.getMemoryBlock(lineNr);
    int token = tokens[0];
    if (token == 0xff) {
      // empty line
    }
    else if (token == 0x01) { // text message line
      msgLine.setText(getTextFromMessageLine(tokens, 2));
    }
    else if (token == 0x02) { // value line
      Block refBlock;
      // Token 2 is a program line and token 3 an opcode; together they locate the block whose
      // value is shown.
      refBlock = parentParameter.getBlock().getWiringDiagram().getBlock(tokens[3], getBlockNumber(tokens[2]));
      BlockParameter refParameter = refBlock.getParameter();
      // Token 4 is passed along with the referenced parameter and token 1 holds the position
      // within the line.
      msgLine.setText(refParameter, tokens[4]);
      msgLine.setParameterPosition(tokens[1]);
      // The line registers for both update and set events, so it follows later changes to the
      // referenced parameter.
      refParameter.addParameterUpdateListener(msgLine);
      refParameter.addParameterSetListener(msgLine);
      // The trailing text starts at token 6, after the value descriptor.
      msgLine.setText(getTextFromMessageLine(tokens, 6));
    }
    else if (token == 0x03) { // Time_Clock
      // Time, date and enable lines bind to the message block's own parameter, identified by an
      // item name.
      msgLine.setBlockParameter(parentParameter);
      msgLine.setParameterItemIdentifier("Time");
      msgLine.setParameterPosition(tokens[1]);
      msgLine.setText(getTextFromMessageLine(tokens, 2));
    }
    else if (token == 0x04) { // Date Clock
      msgLine.setBlockParameter(parentParameter);
      msgLine.setParameterItemIdentifier("Date");
      msgLine.setParameterPosition(tokens[1]);
      msgLine.setText(getTextFromMessageLine(tokens, 2));
    }
    else if (token == 0x05) { // Enable Time
      msgLine.setBlockParameter(parentParameter);
      msgLine.setParameterItemIdentifier("EnableTime");
      msgLine.setParameterPosition(tokens[1]);
      // Enable time text starts at token 10 and enable date text at token 12, after their longer
      // descriptors.
      msgLine.setText(getTextFromMessageLine(tokens, 10));
    }
    else if (token == 0x06) { // Enable Date
      msgLine.setBlockParameter(parentParameter);
      msgLine.setParameterItemIdentifier("EnableDate");
      msgLine.setParameterPosition(tokens[1]);
      msgLine.setText(getTextFromMessageLine(tokens, 12));
    }
    else {
      // An unknown type is only reported; an empty line is still returned, so the message keeps
      // four lines.
      System.err.println("Fehler: CompilerFroimLogo4.getMessageLine() - MessagelineID " + tokens[0] + " unbekannt");
    }
    return msgLine;
  }
  //-------------------------------------------------------------------------------------
  // reads a zero-terminated text starting at the given token index
  //-------------------------------------------------------------------------------------
  private String getTextFromMessageLine(int[] tokens, int start) {
    // Sized to the whole token array so chars can be indexed with the same index as tokens.
    char chars[] = new char[tokens.length];
    StringBuffer buf = new StringBuffer();
    int count;
    // Copies characters from start until a zero token or the end of the array.
    for(count=start; count<tokens.length; count++) {
    	if (tokens[count] == 0) {
			break;
		}
    	chars[count]=(char)tokens[count];
    }
    // E.g. tokens [1, 0, 65, 66, 0] with start 2 stops at index 4, so the size is 2 and the result
    // is "AB".
    int sizeArray = count-start;
    char portion[] = new char[sizeArray];
    System.arraycopy(chars, start, portion, 0, sizeArray);
    return new String(portion);
  }
  //-------------------------------------------------------------------------------------
  // reads the four lines of message msgNr
  //-------------------------------------------------------------------------------------
  public MessageLine[] getMessageLines(MessageParameter parentParameter, int msgNr) {
    int startLine = msgNr * 4;
    MessageMemory8 messageMemory = (MessageMemory8) this.fHardware.getMemory("Meldetext");
    MessageLine msgLine[]=new MessageLine[4];
    // Line numbers 0 to 3 are set after creation, independent of the absolute line index.
    for (int line=0; line<4; line++) {
      msgLine[line] = this.getMessageLine(parentParameter, startLine++);
      msgLine[line].setLineNumber(line);
    }
    return msgLine;
  }
  //------------------------------------------------------------------------------------
  // Analog Trigger
  //------------------------------------------------------------------------------------
  public void compile(AnalogTriggerBlock block)    {
    // Thresholds, gain and offset are signed words, followed by a decimal-place byte.
    AnalogTriggerParameter param = (AnalogTriggerParameter)block.getParameter();
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    param.setOnTrigger(fProgramMemory.nextSignedWord());
    param.setOffTrigger(fProgramMemory.nextSignedWord());
    param.setGain(fProgramMemory.nextSignedWord());
    param.setOffset(fProgramMemory.nextSignedWord());
    param.setDecimalPlace(fProgramMemory.nextByte());
  }

  //------------------------------------------------------------------------------------
  // Analog Comparator Block
  //------------------------------------------------------------------------------------
  public void compile(AnalogComparatorBlock block)    {
    // Two inputs, then signed on and off values, gain and offset, and a decimal-place byte.
    AnalogComparatorParameter param = (AnalogComparatorParameter)block.getParameter();
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    param.setOn(fProgramMemory.nextSignedWord());
    param.setOff(fProgramMemory.nextSignedWord());
    param.setGain(fProgramMemory.nextSignedWord());
    param.setOffset(fProgramMemory.nextSignedWord());
    param.setDecimalPlace(fProgramMemory.nextByte());
  }

  //------------------------------------------------------------------------------------
  // Softkey Block
  //------------------------------------------------------------------------------------
  public void compile(SoftkeyBlock block)    {
    // One input, then a mode byte where only 0x01 gives true, and a cycle byte.
    SoftkeyParameter param = (SoftkeyParameter)block.getParameter();
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    param.setMode(fProgramMemory.nextByte() == 0x01);
    param.setParCycle(fProgramMemory.nextByte());
  }

  //------------------------------------------------------------------------------------
  // Shift Register Block
  //------------------------------------------------------------------------------------
  public void compile(ShiftRegisterBlock block)    {
    // Three inputs, then a byte with one bit set to mark the output bit.
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    connect(block, 2, fProgramMemory.nextWord());
    int output = fProgramMemory.nextByte();
    int bitVal=0;
    // Counts trailing zero bits until the first set bit, e.g. 0x04 gives 2; a zero byte runs all 8
    // steps and gives 8.
    for(int i=0;i<8; i++, output=output>>1) {
      if ((output & 0x01) != 0) {
        break;
      }
      bitVal++;
    }
    ((ShiftRegisterParameter)block.getParameter()).setOutputBit(bitVal);
  }

  //------------------------------------------------------------------------------------
  // Analog Watchdog Block
  //------------------------------------------------------------------------------------
  public void compile(AnalogWatchdogBlock block)    {
    // Two inputs, then a signed delta, gain and offset, and a decimal-place byte.
    AnalogWatchdogParameter param = (AnalogWatchdogParameter)block.getParameter();
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    param.setDelta(fProgramMemory.nextSignedWord());
    param.setGain(fProgramMemory.nextSignedWord());
    param.setOffset(fProgramMemory.nextSignedWord());
    param.setDecimalPlace(fProgramMemory.nextByte());
  }

  //------------------------------------------------------------------------------------
  // Analog Delta Trigger Block
  //------------------------------------------------------------------------------------
  public void compile(AnalogDeltaTriggerBlock block)    {
    // Memory holds on and off triggers, but the parameter keeps the on trigger and the difference.
    AnalogDeltaTriggerParameter param = (AnalogDeltaTriggerParameter)block.getParameter();
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    int onTrigger = fProgramMemory.nextSignedWord();
    int offTrigger = fProgramMemory.nextSignedWord();
    param.setOnTrigger(onTrigger);
    // E.g. on 100 and off 150 give a delta of 50; off below on gives a negative delta.
    param.setDelta(offTrigger-onTrigger);
    param.setGain(fProgramMemory.nextSignedWord());
    param.setOffset(fProgramMemory.nextSignedWord());
    param.setDecimalPlace(fProgramMemory.nextByte());
  }

  //------------------------------------------------------------------------------------
  // Amplifier Block
  //------------------------------------------------------------------------------------
  public void compile(AmplifierBlock block)    {
    // One input, then signed gain and offset and a decimal-place byte.
    AmplifierParameter param = (AmplifierParameter)block.getParameter();
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    param.setGain(fProgramMemory.nextSignedWord());
    param.setOffset(fProgramMemory.nextSignedWord());
    param.setDecimalPlace(fProgramMemory.nextByte());
  }

  //____________________________________________________________________________________
  // Hilfsfunktionen
  //------------------------------------------------------------------------------------
  // setTimerOrReference(opcode, paramNumber, parameterID, param)
  //------------------------------------------------------------------------------------
  protected void setTimerOrReference(int opcode, int paramNumber, String parameterID, BlockParameter param) {
    // Reads exactly two bytes from program memory in both branches, so the caller's later reads
    // stay aligned.
    TimeValueProperties newValue = new TimeValueProperties();
    short opcHighbyte = Util.getHighByte(opcode);
    // Stored low byte first.
    int paramLowByte = fProgramMemory.nextByte();
    int paramHighByte = fProgramMemory.nextByte();
    // The item is found by its ID in the hardware's parameter item table and bound to this block's
    // parameter.
    ParameterItemList paramItemList = ((ParameterItemTable)this.fHardware.getProperty("parameterItemTable")).getParameterItems(param);
    ParameterItem paramItem = paramItemList.getParameterItem(parameterID).getInstanceForParameter(param);
    // Flag bit per parameter: 0x20 for parameter 0, 0x10 for 1, 0x08 for 2, 0x04 for 3; e.g. a
    // high byte of 0x30 makes parameters 0 and 1 references.
    if ((opcHighbyte & (0x20 >> paramNumber)) > 0) {
      Util.makeSignedWord(paramHighByte, paramLowByte);
      // As a reference, the low byte is the program line of the source block.
      newValue.setReference(getReferencedParameterItem(paramLowByte));
      // Only the top two bits of the high byte are kept, so just the time base of the reference is
      // carried over.
      newValue.setReferenceTimeUnit(getNewReferencedTimeObject(paramHighByte&0xc0, 0));
    }
    else {
      // As a value, both bytes form the time, whose base is in the top two bits.
      newValue.setCurrentValue(this.getNewTimeObject(paramHighByte, paramLowByte));
    }
    // The item's value is replaced by the new value, whether a fixed time or a reference.
    paramItem.setValue(newValue);
  }
  //------------------------------------------------------------------------------------
  // setIntegerOrReference(memValue, opcode, paramNumber, parameterID, param)
  //------------------------------------------------------------------------------------
  protected void setIntegerOrReference(int memValue, int opcode, int paramNumber, String parameterID, BlockParameter param) {
    // The caller has already read memValue, so this method does not move the program cursor.
    IntegerOrBlockReference newValue = new IntegerOrBlockReference(param);
    short opcHighbyte = Util.getHighByte(opcode);

    ParameterItemList paramItemList = ((ParameterItemTable)this.fHardware.getProperty("parameterItemTable")).getParameterItems(param);
    ParameterItem paramItem = paramItemList.getParameterItem(parameterID).getInstanceForParameter(param);
    // Same flag bits as setTimerOrReference: 0x20 for parameter 0 and 0x10 for parameter 1.
    if ((opcHighbyte & (0x20 >> paramNumber)) > 0) {
      // As a reference, the value is treated as a program line number of the source block.
      newValue.setReference(getReferencedParameterItem(memValue));
    }
    else {
      newValue.setIntValue(memValue);
    }
    paramItem.setValue(newValue);
  }
  //------------------------------------------------------------------------------------
  // getReferencedParameterItem
  //------------------------------------------------------------------------------------
  private ParameterItem getReferencedParameterItem(int memValue) {
    // The line is resolved to an opcode and a block number, and getBlock creates the source block
    // if it does not exist yet.
    Block srcBlock = getBlock(getOpcode(memValue), getBlockNumber(memValue));
    // The source block must offer exactly one source item, because the reference holds no item
    // index.
    ParameterItemList itemList = srcBlock.getParameter().getParameterItems().getParameterSourceItems();
    int size = itemList.size();
    // With zero or several candidate items, an InternalError is printed and thrown, and
    // compilation stops.
    if ((size==0) || (size>1)) {
      Error e=new InternalError("Cannot connect to referencedItem because size of possible Items are more than 1");
      e.printStackTrace();
      throw(e);
    }
    // The item is bound to the source block's parameter, not to the referencing block's.
    return ((ParameterItem)itemList.get(0)).getInstanceForParameter(srcBlock.getParameter());
  }
  //------------------------------------------------------------------------------------
  // getBlockNumber( progLineNumber)
  //------------------------------------------------------------------------------------
  private int getBlockNumber(int progLineNumber) {
    int blockNr = progLineNumber - getAnchorLineCount()  + 1;
    return blockNr;
  }

  //------------------------------------------------------------------------------------
  // getOpcode( progLineNumber)
  //------------------------------------------------------------------------------------
  private int getOpcode(int progLineNumber) {
    // Same lookup as in getTarget: offset table word at line*2, minus the 200 base, low byte of
    // the program word.
    Memory progOffsetTabAdr = fHardware.getMemory("ProgOffsetTabelle");
    int prgAdresse = progOffsetTabAdr.getWord(progLineNumber*2);
    int opcode = Util.getLowByte(fProgramMemory.getWord(prgAdresse - 200));  // wegen Offset ab 200
    return opcode;
  }

  //------------------------------------------------------------------------------------
  // getAnchorLineCount()
  //------------------------------------------------------------------------------------
  private int getAnchorLineCount() {
    // Constant number of anchor lines before program lines; getBlockNumber and getTarget both
    // depend on it.
    return 10;
  }

  //------------------------------------------------------------------------------------
  // init
  //------------------------------------------------------------------------------------
  protected void init(Hardware hardware) {
    // The superclass is set up first; the program memory named Program must be a ProgramMemory16.
    super.init(hardware);
    this.fProgramMemory = (ProgramMemory16)((Logo)hardware).getMemory("Program");
  }

  //------------------------------------------------------------------------------------
  // isReferenceToBlock(int)
  //------------------------------------------------------------------------------------
  public static boolean isReferenceToBlock(int reference) {
    // Only the low byte counts; 0xff and 0xfc mark references without a source block.
    reference = reference & 0xff;
    return ((reference==0xfc) | (reference == 0xff)) == false;
  }
  //------------------------------------------------------------------------------------
  // isReferenceInLogo(int)
  //------------------------------------------------------------------------------------
  public static boolean isReferenceInLogo(int reference) {
    // Only 0xff counts as absent, so 0xfc entries are still processed and end up as not-connected
    // codes.
    reference = reference & 0xff;
    return reference != 0xff;
  }

  /**
   * Adds the high-resolution time base to the superclass decoding; any other base is left to the
   * superclass.
   */
  public TimeUnit getNewTimeObject(int highByte, int lowByte) {
    TimeUnit retValue = null; 
    int timeValue = Util.makeSignedWord(highByte, lowByte);
    // The top two bits hold the time base and the lower 14 bits the count.
    int timeBase = timeValue & 0xc000;
    timeValue = timeValue & 0x3fff;
    // E.g. bytes 0x40 and 0xFA give base 0x4000 and count 250, which becomes setTime(2, 50), a
    // split by 100.
    if (timeBase == 0x4000) {
      retValue = new HighResolutionSeconds();
      retValue.setTime(timeValue / 100, timeValue % 100);
    }
    else {
      // The original bytes are passed on, so the superclass sees the base bits too.
      retValue = super.getNewTimeObject(highByte, lowByte);
    }
    return retValue;    
  }

  /**
   * Decodes a referenced time unit and always delegates to the superclass; the caller passes only
   * the masked base bits with a zero low byte.
   */
  public TimeUnit getNewReferencedTimeObject(int highByte, int lowByte) {
    TimeUnit retValue = null; 
    int timeValue = Util.makeSignedWord(highByte, lowByte);
    int timeBase = timeValue & 0xc000;
    timeValue = timeValue & 0x3fff;
    retValue = super.getNewTimeObject(highByte, lowByte);
    return retValue;    
  }
  
  //------------------------------------------------------------------------------------
  // getTarget(reference)
  //------------------------------------------------------------------------------------
  protected Block getTarget(int reference) {
    // The high byte's 0x80 bit separates block references from anchor references, and the low byte
    // indexes the target.
    Block result=null;
    short highByte = Util.getHighByte(reference);
    short lowByte= Util.getLowByte(reference);
    int opcode;
    int blockNumber;
    if ((highByte & 0x80) > 0) {// reference to block
      Memory progOffsetTabAdr = fHardware.getMemory("ProgOffsetTabelle");
      // Same offset table lookup as getOpcode, so a block reference and the block's own program
      // entry resolve to the same key.
      int prgAdresse = progOffsetTabAdr.getWord(lowByte*2);
      opcode = Util.getLowByte(fProgramMemory.getWord(prgAdresse - 200));  // wegen Offset ab 200
      blockNumber = lowByte - (getAnchorLineCount()-1);
    }
    else { // reference to anchor
      // For anchors the low byte is the anchor opcode, and the hardware maps it to a block number.
      opcode=lowByte;
      blockNumber = fHardware.calculateBlockNumber(opcode);
      // The flag keeps the anchor key identical to the one compileAnalogAnchors and
      // compileBinaryAnchors use.
      opcode=opcode | 0x1000000;
    }
    result=getBlock(opcode, blockNumber);
    return result;
  }

  //------------------------------------------------------------------------------------
  // getBlock(opcode, blockNumber)
  //------------------------------------------------------------------------------------
  protected Block getBlock(int opcode, int blockNumber) {
    // Find-or-create: the first reference to a block creates it, and later lookups with the same
    // opcode and number return that instance.
    Block result = fWiringDiagram.getBlock(opcode,blockNumber);
    if (result == null) {
      result = fWiringDiagram.createBlock(opcode, blockNumber);
    }
    return result;
  }
  
  //------------------------------------------------------------------------------------
  // connect(sourceBlock, index, reference)
  //------------------------------------------------------------------------------------
  private void connect(Block source, int sourceConnectorNr, int reference) {
    // Throws IllegalArgumentException if the block lacks the input; anchor compilation catches
    // this, while the block overloads let it propagate to compileProgramMemory's handler.
    InBlockConnector inConnector;
    try {
      inConnector = source.getInConnector(sourceConnectorNr);
    }
    catch (ArrayIndexOutOfBoundsException exception) {
      Log.error(exception, "No Input " + (sourceConnectorNr+1) + "at Block " + source.toString());
      throw new IllegalArgumentException();
    }

    // Bit 0x40 of the high byte negates the input, except when the low byte is 0xff.
    if (((Util.getHighByte(reference) & 0x40) > 0) && (Util.getLowByte(reference) != 0xff)) {
      inConnector.setNegated(true);
    }
    // References without a source block keep their raw code on the input instead of a connection.
    if (!isReferenceToBlock(reference)){
      inConnector.setNotConnectedCode((short)reference);
    }
    else {
      // Connects to output 0 of the target; the target is created first if no block has it yet.
      Block target = getTarget(reference);
      OutBlockConnector outConnector = target.getOutConnector(0);
      inConnector.connect(outConnector);
    }
  }
  
  /**
   * Applies the opcode high-byte flags to a block parameter.
   */
  protected void compileOpcode(int opcode,BlockParameter param) {
      int highByte = Util.getHighByte(opcode);
      // Bit 0x80 makes the parameter remanent.
      if ((highByte & 0x80) > 0) {
        param.getRemanenceObject().setRemanence(true);
      }
      // Protection is set when bit 0x40 is clear, e.g. a high byte of 0x80 gives remanent and
      // protected, and 0xC0 gives remanent and unprotected.
      if (((highByte & 0x40) == 0) && (param instanceof ProtectionParameter)) {// Schutz aktiviert
        ((ProtectionParameter)param).setProtection(true);
      }
  }

}
