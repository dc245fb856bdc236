/*
 * Describes one hardware model: when the class loads it registers a dictionary of system
 * information under "Logo4", holding block names, time units, limits, per-block memory tables and
 * feature flags. It maps block names to opcodes and back, and lays out device memory as ten
 * fixed-address regions, which are built once and cached. The program checksum is a 16-bit sum of
 * the first ten offset-table words, every anchor memory line, and each program line that the rest
 * of the offset table points to. It is written and read back low byte first at address 1374.
 * Compilers and a linker for this model are created fresh on each request, and a symmetric pulse
 * generator is replaced by an asymmetric one.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.AsymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo4;
import DE.allevel.ad.logo.model.SymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.TimeUnit;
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
import DE.allevel.ad.logo.model.block.SymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;
import DE.allevel.ad.logo.model.block.WipingRelayPECBlock;
import DE.allevel.ad.logo.model.block.XorBlock;
import DE.allevel.ad.logo.model.block.YearClockBlock;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo4;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo4;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo4;
import DE.allevel.ad.logo.util.AnchorMemory16;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.Memory16;
import DE.allevel.ad.logo.util.MemoryEnumeration;
import DE.allevel.ad.logo.util.MessageMemory8;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * @design Diese Klasse repräsentiert das Logo4.
 */

public class Logo4 extends Modular0 {

  /**
   * Für Javacompiler: serialVersionUID
   */
  static final long serialVersionUID = 1L;
   
  /**
   * Total bytes per block type in program memory. For the base blocks (And to PecNand) the values
   * equal the line lengths in getActualDataOffset, e.g. Not 4 and Xor 8. For special blocks they
   * differ, e.g. OnDelay is 8 here against 6 there.
   */
  private static class BlockMemoryUsage extends MemoryUsageTable {
    @Override
    protected void initializeTable() {
      put(AndBlock.class,             12);
      put(OrBlock.class,              12);
      put(NotBlock.class,             4);
      put(NandBlock.class,            12);
      put(NorBlock.class,             12);
      put(XorBlock.class,             8);
      put(PecAndBlock.class,          12);
      put(PecNandBlock.class,         12);
      put(OnDelayBlock.class,         8);
      put(OffDelayBlock.class,        12);
      put(PulseRelayBlock.class,      12);
      put(ClockBlock.class,           20);
      put(LatchingRelayBlock.class,   8);
      put(RetentiveOnDelayBlock.class,12);
      put(HoursCounterBlock.class,    24);
      put(WipingRelayBlock.class,     8);
      put(CounterBlock.class,         24);
      put(TriggerBlock.class,         16);
      put(AsymPulseGeneratorBlock.class, 12);
      put(YearClockBlock.class,       8);
      put(OnOffDelayBlock.class,      12);
      put(RandomBlock.class,          12);
      put(StairsSwitchBlock.class,    12);
      put(ComfortSwitchBlock.class,   16);
      put(WipingRelayPECBlock.class,  16);
      put(MessageBlock.class,         8);
      put(AnalogTriggerBlock.class,   16);
      put(AnalogComparatorBlock.class,24);
      put(SoftkeyBlock.class,         8);
      put(ShiftRegisterBlock.class,   12);
      put(AmplifierBlock.class,       12);
      put(AnalogWatchdogBlock.class,  20);
      put(AnalogDeltaTriggerBlock.class,  16);
    }
  }

  /**
   * Per-block sizes of actual parameter memory. Only special blocks are listed; the base logic
   * blocks have no entry.
   */
  private static class BlockActualMemoryUsage extends MemoryUsageTable {
    @Override
    protected void initializeTable() {
      put(OnDelayBlock.class,         4);
      put(OffDelayBlock.class,        6);
      put(PulseRelayBlock.class,      5);
      put(ClockBlock.class,           5);
      put(LatchingRelayBlock.class,   4);
      put(RetentiveOnDelayBlock.class,6);
      put(HoursCounterBlock.class,    11);
      put(WipingRelayBlock.class,     4);
      put(CounterBlock.class,         10);
      put(TriggerBlock.class,         8);
      put(AsymPulseGeneratorBlock.class, 4);
      put(YearClockBlock.class,       2);
      put(OnOffDelayBlock.class,      6);
      put(RandomBlock.class,          6);
      put(StairsSwitchBlock.class,    4);
      put(ComfortSwitchBlock.class,   4);
      put(WipingRelayPECBlock.class,  6);
      put(MessageBlock.class,         2);
      put(AnalogTriggerBlock.class,   5);
      put(AnalogComparatorBlock.class,11);
      put(SoftkeyBlock.class,         4);
      put(ShiftRegisterBlock.class,   2);
      put(AmplifierBlock.class,       4);
      put(AnalogWatchdogBlock.class,  9);
      put(AnalogDeltaTriggerBlock.class,  5);
    }
  }
  
  /**
   * Per-block sizes of retentive (REM) memory, listed only for block types that keep state here.
   * Clock, Trigger, Random, Message and the analog blocks have no entry.
   */
  private static class BlockREMMemoryUsage extends MemoryUsageTable {
    @Override
    protected void initializeTable() {
      put(OnDelayBlock.class,         3);
      put(OffDelayBlock.class,        3);
      put(PulseRelayBlock.class,      1);
      put(LatchingRelayBlock.class,   1);
      put(RetentiveOnDelayBlock.class,3);
      put(HoursCounterBlock.class,    9);
      put(WipingRelayBlock.class,     3);
      put(CounterBlock.class,         5);
      put(AsymPulseGeneratorBlock.class, 3);
      put(OnOffDelayBlock.class,      3);
      put(StairsSwitchBlock.class,    3);
      put(ComfortSwitchBlock.class,   3);
      put(WipingRelayPECBlock.class,  4);
      put(SoftkeyBlock.class,         2);
      put(ShiftRegisterBlock.class,   1);
    }
  }

  @Override
  public int getOrder() {
    return 1100;
  }

  /** Version des generierten Objektes. */
  private int serializedDataVersion = 1;
  
  /** Spezialadresse zum Einschalten der Transfer-Anzeige. */
  public static int ADR_DISPLAY_TRANSFER_ON=0x300f;                 
  
  static {
    // Runs once when the class is initialised, so the Logo4 entry exists in the shared dictionary
    // before any lookup by that key.
    cSystemInfoDict.put("Logo4",getSystemInfo());
  }

  /** Liefert systemabhängige Information als Dictionary.
   * Z.B. die Namen aller möglichen Funktionsblöcke, welche von diesem System unterstützt werden.
   */  
  protected static Dictionary getSystemInfo() {
    Hashtable dict=new Hashtable(20);
    dict.put("knownBlocks",getBlockNamesArray());
    TimeUnit[] availableTimeUnits={new Hours(),new Minutes(),new HighResolutionSeconds()};
    dict.put("availableTimeUnits",availableTimeUnits);
    // Stored unchanged as "maxValues"; each position's meaning is fixed by the code that reads
    // this key.
    int[] iArr={0x82,Integer.MAX_VALUE,60,Integer.MAX_VALUE,Integer.MAX_VALUE,Integer.MAX_VALUE,24,16,0,0,24,8,10,2,2000,64,6,4,1,8,16};
    dict.put("maxValues",iArr);
    dict.put("blockMemoryTable",new BlockMemoryUsage());
    dict.put("blockActualParameterMemory",new BlockActualMemoryUsage());
    dict.put("blockREMMemoryTable",new BlockREMMemoryUsage());
    dict.put("parameterItemTable",new ParameterItemTableLogo4());
    addPropertyItems(dict);
    addSupportItems(dict);
    return dict;
  }

  /**
   * Three rows of names. Apart from its first entry, each row holds only names that an opcode
   * method here maps: row one goes with getRealCOOpcode, row two with the eight getOpcodeGF names
   * and row three with the 25 getOpcodeSF names.
   */
  protected static String[][] getBlockNamesArray() {
    String[][] sArr={
      {"Constant","Input","KeyInput","Output",
       "Marker","AnalogMarker","High","Low","AnalogInput","AnalogOutput","ShiftRegisterInput",
       "VirtualOutput"},
      {"Base","And","Or","Not","Xor","Nand","Nor","PecAnd","PecNand"},
      {"Special","OnDelay","OffDelay","PulseRelay","Clock",
       "LatchingRelay","RetentiveOnDelay","Counter","HoursCounter","WipingRelay",
       "Trigger","AsymPulseGenerator","YearClock","OnOffDelay",
       "Random","StairsSwitch","ComfortSwitch","WipingRelayPEC",
       "Message","AnalogTrigger","AnalogComparator","Amplifier","AnalogWatchdog",
       "AnalogDeltaTrigger","ShiftRegister","Softkey"}
    };
    return sArr;
  }
  
  /**
   * Numeric limits added to the system dictionary, kept as Integer objects since Hashtable stores
   * only objects.
   */
  protected static void addPropertyItems(Hashtable dict) {
    dict.put("displayWidth", new Integer(12));
    dict.put("maxWatchedBlocksCount", new Integer(30));
    dict.put("maxWatchedBytesCount", new Integer(140));
    dict.put("msgPrioCount", new Integer(31));
  }
  
  /**
   * Feature flags added to the system dictionary. Every key is set to Boolean.TRUE.
   */
  protected static void addSupportItems(Hashtable dict) {
    dict.put("longCounter", Boolean.TRUE);
    dict.put("blockmode",Boolean.TRUE);
    dict.put("asymPulseWithDifferentTimeUnits", Boolean.TRUE);
    dict.put("anyDayClock", Boolean.TRUE);
    dict.put("readFunctionParameter", Boolean.TRUE);
    dict.put("mixedMessageTextAndParameter", Boolean.TRUE);
    dict.put("messageBlockWithReceipt", Boolean.TRUE);
    dict.put("4BaseBlockInputs", Boolean.TRUE);
    dict.put("negatableInputs", Boolean.TRUE);
    dict.put("pulseRelayWithSetInput", Boolean.TRUE);
    dict.put("clockOneProtection", Boolean.TRUE);
    dict.put("extHourscounter",Boolean.TRUE);
    dict.put("REMTimer",Boolean.TRUE);
    dict.put("twoLimes",Boolean.TRUE);
    dict.put("onlineTest",Boolean.TRUE);
    dict.put("referenceFunction",Boolean.TRUE);
    dict.put("stairsSwitchWarning", Boolean.TRUE);
    dict.put("comfortSwitchResetWarning", Boolean.TRUE);
    dict.put("yearClockEveryDay", Boolean.TRUE);
    dict.put("softkeyProtection", Boolean.TRUE);
    dict.put("messageProtection", Boolean.TRUE);
    dict.put("wipingPecR", Boolean.TRUE);
    dict.put("userBlockName", Boolean.TRUE);
    dict.put("AnalogValueDecimalPlaces", Boolean.TRUE);
    dict.put("analogComparatorOnOff",Boolean.TRUE);
    dict.put("swtExt",Boolean.TRUE);
    dict.put("0BA4Calculation",Boolean.TRUE);
    dict.put("readHourCounterWithoutCopy",Boolean.TRUE);
    dict.put("swVersion",Boolean.TRUE);
    dict.put("transmissionPossible",Boolean.TRUE);
    dict.put("combiModule",Boolean.TRUE);    
    dict.put("prgName", Boolean.TRUE);
    dict.put("password", Boolean.TRUE);
    dict.put("0BA4AnalogCalculation",Boolean.TRUE);
  }

  @Override
  protected String getIconName() {
    return "BasicIcon.gif";
  }

  @Override
  public int getOpcodeCO(String name, int blockNr) throws IllegalArgumentException {
    // Callers pass 1-based block numbers, while the opcode ranges start at offset 0. Output 3
    // becomes offset 2 and opcode 0x30+2 = 0x32, and the OR gives 0x01000032.
    blockNr--;
    return getRealCOOpcode(name, blockNr) | 0x01000000;
  }
    
  /**
   * Each connector type owns a base opcode, and the 0-based number is added to it. High and Low
   * ignore the number and return 0xfd and 0xfe. Any other name, including "Constant", throws
   * IllegalArgumentException.
   */
  protected int getRealCOOpcode(String name, int blockNr) {
    if (name.equals("Input"))
      return 0x00+blockNr;
    else if (name.equals("Output"))
      return 0x30+blockNr;
    else if (name.equals("Marker"))       
      return 0x50+blockNr;
    else if (name.equals("AnalogInput"))
      return 0x80+blockNr;
    else if (name.equals("AnalogOutput"))
      return 0x90+blockNr;
    else if (name.equals("AnalogMarker"))
      return 0x92+blockNr;
    else if (name.equals("KeyInput"))
      return 0xA0+blockNr;
    else if (name.equals("ShiftRegisterInput"))
      return 0xB0+blockNr;
    else if (name.equals("VirtualOutput"))
      return 0xC0+blockNr;
    else if (name.equals("High"))
      return 0xfd;
    else if (name.equals("Low"))
      return 0xfe;
    else
      throw new IllegalArgumentException();
  }
  /**
   * Reverses getRealCOOpcode: the range base is subtracted and 1 added, so 0x32 gives 3 and 0x93
   * (AnalogMarker) gives 0x93-0x92+1 = 2. Gaps between ranges throw, and opcodes 0xFC to 0xFE,
   * which cover High and Low, give block number 0.
   */
  @Override
  public int calculateBlockNumber(int opcode) throws IllegalArgumentException {
    if(opcode < 0x18) // Inputs
      return opcode+1;
    else if(opcode < 0x30)
      throw new IllegalArgumentException("Illegal opcode: "+opcode);
    else if(opcode < 0x40) // Outputs
      return opcode-0x30+1;
    else if(opcode < 0x32)
      throw new IllegalArgumentException("Illegal opcode: "+opcode);
    else if(opcode < 0x68) // Merker
      return opcode-0x50+1;
    else if(opcode < 0x80)      
      throw new IllegalArgumentException("Illegal opcode: "+opcode);
    else if(opcode < 0x88) // Analog-Inputs
      return opcode-0x80+1;
    else if(opcode < 0x90)
      throw new IllegalArgumentException("Illegal opcode: "+opcode);
    else if(opcode < 0x92) // Analog-Outputs
      return opcode-0x90+1;
    else if(opcode < 0x98) // Analog-Merker
      return opcode-0x92+1;
    else if(opcode < 0xA0)
      throw new IllegalArgumentException("Illegal opcode: "+opcode);
    else if(opcode < 0xA4) // Key-Input
      return opcode-0xA0+1;
    else if(opcode < 0xB0)
      throw new IllegalArgumentException("Illegal opcode: "+opcode);      
    else if(opcode < 0xB8) // Shift-Register
      return opcode-0xB0+1;
    else if(opcode < 0xC0)
      throw new IllegalArgumentException("Illegal opcode: "+opcode);
    else if(opcode < 0xD0) // Virtual Output
      return opcode-0xC0+1;
    else if(opcode < 0xfC)
      throw new IllegalArgumentException("Illegal opcode: "+opcode);
    else if(opcode < 0xFF)
      return 0;
    else
      throw new IllegalArgumentException("Illegal opcode: "+opcode);
  }
  
  /**
   * Opcodes 0x01 to 0x08 for the base logic blocks. getActualDataOffset keys its line lengths on
   * these same values.
   */
  @Override
  protected int getOpcodeGF(String name) throws IllegalArgumentException {
    if (name.equals("And"))
      return 0x01;
    else if (name.equals("Or"))
      return 0x02;
    else if (name.equals("Not"))
      return 0x03;
    else if (name.equals("Nand"))
      return 0x04;      
    else if (name.equals("Nor"))
      return 0x05;
    else if (name.equals("Xor"))
      return 0x06;
    else if (name.equals("PecAnd"))
      return 0x07;
    else if (name.equals("PecNand"))
      return 0x08;
    else
      throw new IllegalArgumentException();
  }
  
  /**
   * Special-block opcodes run from 0x21 to 0x3A, with Amplifier at 0x42. 0x26 and 0x28 are unused.
   * Each value must match a case in getActualDataOffset, or the checksum throws for programs that
   * contain the block.
   */
  @Override
  protected int getOpcodeSF(String name) throws IllegalArgumentException {
    if (name.equals("OnDelay"))
      return 0x21;
    else if (name.equals("OffDelay"))
      return 0x22;      
    else if (name.equals("PulseRelay"))
      return 0x23;
    else if (name.equals("Clock"))
      return 0x24;
    else if (name.equals("LatchingRelay"))
      return 0x25;
    else if (name.equals("RetentiveOnDelay"))
      return 0x27;      
    else if (name.equals("HoursCounter"))
      return 0x29;
    else if (name.equals("WipingRelay"))
      return 0x2A;
    else if (name.equals("WipingRelay"))
      return 0x2A;
    else if (name.equals("Counter"))
      return 0x2B;
    else if (name.equals("Trigger"))
      return 0x2C;
    else if (name.equals("AsymPulseGenerator"))
      return 0x2D;      
    else if (name.equals("YearClock"))
      return 0x2E;
    else if (name.equals("OnOffDelay"))
      return 0x2F;
    else if (name.equals("Random"))
      return 0x30;
    else if (name.equals("StairsSwitch"))
      return 0x31;
    else if (name.equals("ComfortSwitch"))
      return 0x32;      
    else if (name.equals("WipingRelayPEC"))
      return 0x33;    
    else if (name.equals("Message"))
      return 0x34;
    else if (name.equals("AnalogTrigger"))
      return 0x35;
    else if (name.equals("AnalogComparator"))
      return 0x36;      
    else if (name.equals("Softkey"))
      return 0x37;
    else if (name.equals("ShiftRegister"))
      return 0x38;
    else if (name.equals("AnalogWatchdog"))
      return 0x39;      
    else if (name.equals("AnalogDeltaTrigger"))
      return 0x3A;
    else if (name.equals("Amplifier"))
      return 0x42;      
    else
      throw new IllegalArgumentException("getOpcodeSF: Illegal Opcode "+name);
  }
  
  /**
   *  Substitutions-Block, der eingesetzt werden soll, wenn <code>orgBlock</code>
   *  in diesem Systemtyp nicht bekannt ist.
   */  
  @Override
  public Block getSubstitutionBlock(Block orgBlock) throws IllegalArgumentException {
    // The exact class is compared, so subclasses of SymPulseGeneratorBlock go to the superclass
    // rule instead.
    if (orgBlock.getClass() == SymPulseGeneratorBlock.class) // nur die exakte Klasse, keine Unterklassen
    {
      // The replacement keeps the original block number, so links that refer to that number still
      // resolve.
      Block newBlock=new AsymPulseGeneratorBlock();
      newBlock.setNumber(orgBlock.getNumber());
      SymPulseGeneratorParameter param=(SymPulseGeneratorParameter)orgBlock.getParameter();
      TimeValueProperties oldTime=param.getParamTime();
      AsymPulseGeneratorParameter newParam=(AsymPulseGeneratorParameter)newBlock.getParameter();
      // The single symmetric period time goes to both the high and the low timer, so the
      // asymmetric block pulses with equal on and off times. Protection is copied as well.
      newParam.setHTimerParamTime(oldTime);
      newParam.setLTimerParamTime(oldTime);
      newParam.setProtection(param.getProtection());
      return newBlock;
    }
    // Any other block falls back to the inherited substitution, which may throw
    // IllegalArgumentException.
    return super.getSubstitutionBlock(orgBlock); 
  }

  @Override
  public int getID() {
    return 0x40;
  }
  
  @Override
  public int getFirmwareID() {
    return 0x60;
  }

  @Override
  public int getNumberOfDownloadTransferBytes() {
    return 3728;
  }  
  
  @Override
  public int getNumberOfUploadTransferBytes() {
    return 3728;
  }  
  
  /**
   * Liefert die Adresse der angegebenen speziellen Adresse.
   * @see #ADR_CHECKSUM
   */
  @Override
  public int getAdress(int name) {
    // Names are compared in order, so if ADR_DISPLAY_TRANSFER_ON ever equalled one of the
    // inherited ADR_ constants, the earlier branch would win. Names not matched here are resolved
    // by the superclass.
    if (name == ADR_CHECKSUM) {
      return 1374;   // Siehe downloadChecksum
    } else if (name == ADR_FIRMWARE_ID) {
      return 1372;
    } else if (name == ADR_PROGRAM_NAME) {
      return 1392;
    } else if (name == ADR_PASSWORD) {
      return 1382;
    } else if (name == ADR_DISPLAY_TRANSFER_ON) {
      // The public constant 0x300f is only a lookup key; the device address it resolves to is
      // 0x4740.
      return 0x4740;
    } else if (name == ADR_SW_VERSION) {
      return 0x1f00;
    }
    else {
      return super.getAdress(name);
    }
  }
  
  @Override
  protected boolean downloadChecksum(DataTransfer dt, int checksum)
            throws TransmissionFailedException {
    // The checksum goes to the device low byte first. For 0x1A2B, 0x2B is written at 1374 and 0x1A
    // by the following writeNextByte. Only the low 16 bits are sent.
    dt.writeByte(getAdress(ADR_CHECKSUM), checksum & 0xff);
    dt.writeNextByte((checksum & 0xff00) >> 8);
    return true;
  }

  @Override
  protected int uploadChecksum(DataTransfer dt)
            throws TransmissionFailedException, ProgramException {
    // Read back in the order downloadChecksum writes: the low byte at 1374, then the next byte
    // shifted up by 8. Masking with 0xff keeps a negative byte from setting high bits.
    int retWert=dt.readByte(getAdress(ADR_CHECKSUM)) & 0xff;
    retWert=retWert+((dt.readNextByte() & 0xff) << 8);
    return retWert;
  }
  
  /**
   * The sum is kept in a short, so it wraps at 16 bits just as the stored two-byte value does. The
   * compound += adds the int results of the helpers and narrows them back to short.
   */
  @Override
  protected int getChecksum() {
    short checksum = 0;
    MemoryEnumeration offsetTable = getMemory("ProgOffsetTabelle").elements();
    // 10 Header-Worte aufaddieren
    int element;
    
    // The ten header words are consumed from the same enumeration that is then passed on. The
    // program-line pass therefore starts at word 10, so this loop must run first.
    for (int i=0; i<10; i++)
    {
      element = offsetTable.nextWord();
      checksum += element;
    }
    
    // Each helper returns its own wrapped 16-bit partial sum. Adding these here wraps the same way
    // as one continuous sum.
    checksum += getChecksumAnchorMemories();
    checksum += getChecksumProgramMemory(offsetTable);
    
    // A negative short widens to a negative int, and the mask turns it into 0..65535; for example
    // -2 becomes 0xFFFE.
    int result = (checksum & 0xffff);
    if (Global.debug)
      System.out.println("Berechnete Checksumme: "+Integer.toHexString(checksum).toUpperCase());

    return result;
  }
    
  /**
   * Sums every AnchorMemory16 among the regions from getMemories, whatever its position in the
   * array. Other memory types are skipped.
   */
  protected int getChecksumAnchorMemories() {
    short checksum = 0;
    Memory[] array = getMemories();
    for (int i=0; i < array.length; i++)
    {
      Memory mem = array[i];
      if (mem instanceof AnchorMemory16)
      {
        int blockSize  = mem.getBlockSize();
        int memEnd     = mem.size()*blockSize;
        // Only the first blockSize-2 bytes of each line count. With 20-byte lines that is 18
        // bytes, the words at offsets 0, 2, ... 16, so the last two bytes are left out.
        int csLength   = getAnchorMemoryValidLength(mem);
        for (int lineOffset = 0; lineOffset<memEnd; lineOffset += blockSize)
        {
          for (int k = 0; k < csLength; k += 2)
          {
            checksum += mem.getWord(lineOffset + k) ;
          }
        }
      }
    }
    return checksum;
  }
  
  /**
   * Subclasses can override this to change how much of each anchor line enters the checksum.
   */
  protected int getAnchorMemoryValidLength(Memory mem) {
    return mem.getBlockSize() - 2;
  }
   
  /**
   * Walks the rest of the offset table from where the caller left off. Each valid entry names the
   * address of one program line.
   */
  protected int getChecksumProgramMemory(MemoryEnumeration offsetTable) {
    short checksum = 0;
    Memory mem = getMemory("Program");
    
    while (offsetTable.hasMoreElements())
    {
      int element = offsetTable.nextWord();
      // 0xffff marks an empty table slot. It adds nothing, and its line is not read.
      if (element != 0xffff)
      {
        checksum += element;
        // Both the table entry itself and the bytes of its line enter the sum. The entry is turned
        // into an index into program memory by subtracting 200.
        int start = element-getProgramLineAddressOffset();
        // The first byte of the line is its opcode, and it selects the line length. An unknown
        // opcode throws IllegalArgumentException, which aborts the whole checksum.
        int csLength = getActualDataOffset(mem.get(start));
        int end = csLength + start;
        boolean oddLength = false;
        // For an odd length the final byte is handled on its own. With opcode 0x23 the length is
        // 9: words at start to start+6 are added, and then only the low 8 bits of the word at
        // start+8.
        if ((csLength % 2) > 0)
        {
          oddLength = true;
          end--; // addieren dann alleine am ende
        }
        
        for (int i = start; i < end; i += 2)
        {
          checksum += mem.getWord(i);
        }
        if (oddLength)
          checksum += (mem.getWord(end) & 0xff);
      }
    }
    return checksum;
  }

  /**
   * Offset-table entries hold addresses 200 above the program-memory index, so an entry of 200
   * refers to index 0.
   */
  protected int getProgramLineAddressOffset() {
    return 200;
}

  
  /**
   * Number of bytes per program line that the checksum covers, chosen by opcode: base blocks 0x01
   * to 0x08, special blocks 0x21 to 0x42, and 0x80 with 20 bytes.
   */
  protected int getActualDataOffset(int opcode)
  {
    switch (opcode)
    {
      case 0x01 : return 12; //GF
      case 0x02 : return 12;
      case 0x03 : return 4;
      case 0x04 : return 12;
      case 0x05 : return 12;
      case 0x06 : return 8;
      case 0x07 : return 12; //GF
      case 0x08 : return 12;

      case 0x21 : return 6; // SF
      case 0x22 : return 8;
      case 0x23 : return 9;
      case 0x24 : return 17;
      case 0x25 : return 6;
      case 0x27 : return 8;
      case 0x29 : return 15;
      case 0x2A : return 6;
      case 0x2B : return 16;
      case 0x2C : return 10;
      case 0x2D : return 10;
      case 0x2E : return 8;
      case 0x2F : return 8;
      case 0x30 : return 8;
      case 0x31 : return 10;
      case 0x32 : return 14;
      case 0x33 : return 12;
      case 0x34 : return 8;
      case 0x35 : return 13;
      case 0x36 : return 15;
      case 0x37 : return 6;
      case 0x38 : return 9;
      case 0x39 : return 13;
      case 0x3A : return 13;
      
      case 0x42 : return 10;
      
      case 0x80 : return 20; // COs
          
      // Reached for any opcode without a case, including ones that getOpcodeSF can produce but
      // that are not listed here.
      default: throw new IllegalArgumentException("getActualDataOffset- Unbekannter Opcode: "+opcode);
    }
  }
  
  /**
   * Each call returns a new compiler or linker. The linker receives this model so that it can
   * query addresses and memories.
   */
  @Override
  public CompilerFromHardware getCompilerFromHardware() {
    return new CompilerFromLogo4();
  }
  @Override
  public CompilerToHardware getCompilerToHardware() {
    return new CompilerToLogo4();
  }
  @Override
  public LinkerToLogo getLinkerToHardware() {
    return new LinkerToLogo4(this);
  }
  
  /**
   * Liefert alle speicherorte des Systems.
   * @return Jedes einzelne Array ist ein Speicherort
   */
 
  @Override
  public Memory[] getMemories() {
    // Built on first call and cached in fMemories. Later changes to the getMaxResource values do
    // not resize regions that already exist.
    if (fMemories == null)
    {
      // getChecksum looks regions up by the names "ProgOffsetTabelle" and "Program", so those
      // names must not change.
      fMemories = new Memory[10];
      
      int nrOfBlocknames = getMaxResource(RES_BLOCKNAMES);
      // The block-name table has one byte per block name. The names themselves follow at 0x600
      // with 8 bytes each, and both are sized by the same resource count.
      fMemories[0] = new Memory("BlocknamenTabelle", 0x05c0, nrOfBlocknames, 1);
      fMemories[1] = new Memory("Blocknamen", 0x600, nrOfBlocknames, 8);
      
      // The message region is set to move all of its bytes in one go rather than one at a time.
      fMemories[2] = new MessageMemory8("Meldetext",0x0800, getMaxResource(RES_MESSAGE)*4, 16);
      ((MessageMemory8)fMemories[2]).setAllByteAtOnce(true);
      
      // Ten entries more than the program-line count, matching the ten header words that
      // getChecksum sums before the line entries.
      fMemories[3] = new Memory16("ProgOffsetTabelle", 0x0C00, getMaxResource(RES_PROGRAM_LINES)+10, 2);
      // Die Anker muessen immer explizit erzeugt werden, da jeder
      // eine andere Grösse bzw. (Block Grösse) hat.
      fMemories[4] = new AnchorMemory16("Anker Q1...Qi", 0x0E20, 2, 20, 0x30);
      // The anchor regions are laid out back to back. Each start address is the previous one plus
      // its third argument times 20: 0x0E20+2*20 = 0x0E48, 0x0E48+3*20 = 0x0E84, up to 0x0EC0+2*20
      // = 0x0EE8.
      fMemories[5] = new AnchorMemory16("Merker", 0x0E48, 3, 20, 0x50);
      fMemories[6] = new AnchorMemory16("Analoganker", 0x0E84, 1, 20, 0x90);
      fMemories[7] = new AnchorMemory16("Virtuelle Anker", 0x0E98, 2, 20, 0xC0);
      fMemories[8] = new AnchorMemory16("Reserviert", 0x0EC0, 2, 20, 0);
      
      // Program memory starts at 0x0EE8, right after the last anchor region, and is sized by the
      // program-memory resource.
      fMemories[9] = new ProgramMemory16("Program", 0x0EE8, getMaxResource(RES_PROGRAM_MEMORY), 1); 
    }
    return fMemories;
  }
  
  /* Logo4, Firmware-ID=0x60 */
  @Override
  public int uploadFirmwareID(DataTransfer dt) throws TransmissionFailedException {
    // erst das naechste Byte lesen, dann das Byte an ADR_FIRMWARE_ID als High-Byte dazuzaehlen
    int retWert=dt.readNextByte();
    // The byte at 1372 becomes the high byte; a value of 0x60 there contributes 0x6000. The mask
    // stops a negative byte from sign-extending.
    retWert=retWert+((dt.readByte(getAdress(ADR_FIRMWARE_ID)) & 0xff) << 8);
    return retWert;
  }
  
  @Override
  public void downloadTransferScreenOn(DataTransfer dt) throws TransmissionFailedException{
    // Writing 0 to address 0x4740 switches on the transfer display.
    dt.writeByte(getAdress(ADR_DISPLAY_TRANSFER_ON),0);
  }
}
