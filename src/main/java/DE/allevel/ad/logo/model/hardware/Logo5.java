package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo5;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.block.AmplifierBlock;
import DE.allevel.ad.logo.model.block.AnalogComparatorBlock;
import DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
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
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.block.PecAndBlock;
import DE.allevel.ad.logo.model.block.PecNandBlock;
import DE.allevel.ad.logo.model.block.PulseRelayBlock;
import DE.allevel.ad.logo.model.block.RampControlBlock;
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
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo5;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo5;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo5;
import DE.allevel.ad.logo.util.Util;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Extends Logo4 and replaces or adds only what differs for 0BA5.
 */
public class Logo5 extends Logo4 {

  static final long serialVersionUID = 1L;

  /**
   * Container fuer die pro Baustein benoetigte Speichermenge
   */
  private static class BlockMemoryUsage extends MemoryUsageTable {
    /**
     * Memory needed per block class. The last three entries exist only from this hardware on.
     */
    protected void initializeTable() {
      put(AndBlock.class, 12);
      put(OrBlock.class, 12);
      put(NotBlock.class, 4);
      put(NandBlock.class, 12);
      put(NorBlock.class, 12);
      put(XorBlock.class, 8);
      put(PecAndBlock.class, 12);
      put(PecNandBlock.class, 12);

      put(OnDelayBlock.class, 8);
      put(OffDelayBlock.class, 12);
      put(PulseRelayBlock.class, 12);
      put(ClockBlock.class, 20);
      put(LatchingRelayBlock.class, 8);
      put(RetentiveOnDelayBlock.class, 12);
      put(HoursCounterBlock.class, 24);
      put(WipingRelayBlock.class, 8);
      put(CounterBlock.class, 24);
      put(TriggerBlock.class, 16);
      put(AsymPulseGeneratorBlock.class, 12);
      put(YearClockBlock.class, 8);
      put(OnOffDelayBlock.class, 12);
      put(RandomBlock.class, 12);
      put(StairsSwitchBlock.class, 12);
      put(ComfortSwitchBlock.class, 16);
      put(WipingRelayPECBlock.class, 16);
      put(MessageBlock.class, 8);
      put(AnalogTriggerBlock.class, 16);
      put(AnalogComparatorBlock.class, 24);
      put(SoftkeyBlock.class, 8);      
      put(ShiftRegisterBlock.class, 12);
      put(AmplifierBlock.class, 12);
      put(AnalogWatchdogBlock.class, 20);
      put(AnalogDeltaTriggerBlock.class, 16);

      // Logo5 spezifische Blöcke:
      put(AnalogMuxBlock.class, 20);
      put(RampControlBlock.class, 36);
      put(PIDBlock.class, 40);

    }
  }

  /**
   * Container fuer die pro Parameterdaten eines Bausteins benoetigte Speichermenge
   * im Logo
   */
  private static class BlockActualMemoryUsage extends MemoryUsageTable {
    /**
     * Parameter memory per block class. The basic gates have no entry here.
     */
    protected void initializeTable() {
      put(OnDelayBlock.class, 4);
      put(OffDelayBlock.class, 6);
      put(PulseRelayBlock.class, 5);
      put(ClockBlock.class, 5);
      put(LatchingRelayBlock.class, 4);
      put(RetentiveOnDelayBlock.class, 6);
      put(HoursCounterBlock.class, 11);
      put(WipingRelayBlock.class, 4);
      put(CounterBlock.class, 10);
      put(TriggerBlock.class, 8);
      put(AsymPulseGeneratorBlock.class, 4);
      put(YearClockBlock.class, 2);
      put(OnOffDelayBlock.class, 6);
      put(RandomBlock.class, 6);
      put(StairsSwitchBlock.class, 4);
      put(ComfortSwitchBlock.class, 4);
      put(WipingRelayPECBlock.class, 6);
      put(MessageBlock.class, 2);
      put(AnalogTriggerBlock.class, 5);
      put(AnalogComparatorBlock.class, 11);
      put(SoftkeyBlock.class, 4);      
      put(ShiftRegisterBlock.class, 2);
      put(AmplifierBlock.class, 4);
      put(AnalogWatchdogBlock.class, 9);
      put(AnalogDeltaTriggerBlock.class, 5);

      // Logo5 spezifische Blöcke:
      put(AnalogMuxBlock.class, 4);
      put(RampControlBlock.class, 14);
      put(PIDBlock.class, 15);
    }
  }

  /**
   * Container fuer die pro REM-usage eines Bausteins benoetigte Speichermenge
   * im Logo
   */
  private static class BlockREMMemoryUsage extends MemoryUsageTable {
    /**
     * Retentive memory per block class. Only blocks that keep retentive data are listed.
     */
    protected void initializeTable() {
      put(OnDelayBlock.class, 3);
      put(OffDelayBlock.class, 3);

      put(PulseRelayBlock.class, 1);
      put(LatchingRelayBlock.class, 1);

      put(RetentiveOnDelayBlock.class, 3);

      put(HoursCounterBlock.class, 9);


      put(WipingRelayBlock.class, 3);
      put(CounterBlock.class, 5);

      put(AsymPulseGeneratorBlock.class, 3);
      put(OnOffDelayBlock.class, 3);

      put(StairsSwitchBlock.class, 3);
      put(ComfortSwitchBlock.class, 3);
      put(WipingRelayPECBlock.class, 4);

      put(SoftkeyBlock.class, 2);      

      put(ShiftRegisterBlock.class, 1);
      
      
      // Logo5 spezifische Blöcke:
      put(PIDBlock.class, 2);
    }
  }

  /**
   * Liefert die Reihenfolge dieser Hardware-Familie.
   *
   * @return 1200
   */
  public int getOrder() {
    return 1200;
  }

  private int serializedDataVersion = 1;

  /**
   * Both are transfer IDs that getAdress passes through unchanged as the address.
   */
  protected final int AQ_TABLE = 1363;
  protected final int START_SCREEN_TYPE = 1362;

  // Enthält Informationen über das System (Bausteine, Eigenschaften, max. Anzahl von Bausteinen etc.)
  static {
    // Runs once when the class is loaded and registers this system info under the key "Logo5".
    cSystemInfoDict.put("Logo5", getSystemInfo());
  }

  
  /**
   * Returns the complete system information about LOGO! 0BA5
   * @return Information
   */
  protected static Dictionary getSystemInfo() {
    // A Hashtable rejects null keys and values, so every entry put here must be non-null.
    Hashtable dict = new Hashtable(20);

    dict.put("knownBlocks", getBlockNamesArray());
    TimeUnit[] availableTimeUnits = {
      new Hours(),
      new Minutes(),
      new HighResolutionSeconds()
    };
    dict.put("availableTimeUnits", availableTimeUnits);

    // 21 slots. Readers index the array by position, so the order of the slots must not change.
    int maxValues[] = new int[21];
    maxValues[0] = 130;
    maxValues[1] = Integer.MAX_VALUE;
    maxValues[2] = 60;
    maxValues[3] = Integer.MAX_VALUE;
    maxValues[4] = Integer.MAX_VALUE;
    maxValues[5] = Integer.MAX_VALUE;

    //def first 24 blocks, 16 blocks more
    maxValues[6] = 24;
    maxValues[7] = 16;

    // Maximale Anzahl der Verbindungen des Schaltprogramms
    maxValues[8] = 0;
    // Maximale Verbindungen pro Bausteinnr.
    maxValues[9] = 0;
    // Alle Bausteine
    maxValues[10] = 24;
    // Maximale Anzahl von Bausteintypen
    maxValues[11] = 8;
    // Maximale Anzahl von Ein-/Ausgängen im digitalen Bereich
    maxValues[12] = 10;
    // Maximale Anzahl von Ein-/Ausgängen im analogen Bereich
    maxValues[13] = 2;
    //  REM memory
    maxValues[14] = 2000;
    //  Maximale Anzahl von AnalogEA
    maxValues[15] = 64;
    // Max. number of analog inputs
    maxValues[16] = 6;
    // Max. number of analog outputs
    maxValues[17] = 4;
    // Max. number of responding stations
    maxValues[18] = 1;
    maxValues[19] = 8; // Max. number of (not deleted) files
    maxValues[20] = 16; // Max. data unit for files in kByte
    dict.put("maxValues", maxValues);

    // Container for the memory requirement per block:
    dict.put("blockMemoryTable", new BlockMemoryUsage());
    // Container for the memory requirement per block parameter:
    dict.put("blockActualParameterMemory", new BlockActualMemoryUsage());
    // Container for the retentive (REM) memory requirement per block:
    dict.put("blockREMMemoryTable", new BlockREMMemoryUsage());

    /* Eigenschaften von Bloecken, die ueber einen Parametereintrag hinaus gehen
     * Typischerweise der Block-Name erhalten sowie die Anzahl der Zeichen, etc.
     */
    dict.put("parameterItemTable", new ParameterItemTableLogo5());

    // The property items come unchanged from Logo4. Only the support items are adjusted below.
    addPropertyItems(dict);

    // Add items for the supported features
    addSupportItems(dict);

    return dict;
  }

  /**
   * Liefert die Namen der bekannten Bausteine
   *
   * @return String array of blocknames
   */
  protected static String[][] getBlockNamesArray() {
    // Three name groups of 12, 9 and 28 entries. "PID", "AnalogMux" and "RampControl" must match
    // the strings that getOpcodeSF checks.
    String[][] blockNames = {
      {"Constant", "Input", "KeyInput", "Output", "Marker", "AnalogMarker", "High", "Low", "AnalogInput", "AnalogOutput", "ShiftRegisterInput", "VirtualOutput"},
      {"Base", "And", "Or", "Not", "Xor", "Nand", "Nor", "PecAnd", "PecNand"},
      {"Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay", "RetentiveOnDelay", "Counter", "HoursCounter",
        "WipingRelay", "Trigger", "AsymPulseGenerator", "YearClock", "OnOffDelay", "Random", "StairsSwitch", "ComfortSwitch", "WipingRelayPEC",
        "Message", "AnalogTrigger", "AnalogComparator", "Amplifier", "AnalogWatchdog", "AnalogDeltaTrigger", "ShiftRegister", "Softkey", "PID", "AnalogMux", "RampControl"}
    };
    return blockNames;
  }

  protected static void addPropertyItems(Hashtable dict) {
    Logo4.addPropertyItems(dict);
  }

  protected static void addSupportItems(Hashtable dict) {
    Logo4.addSupportItems(dict);

    // Must run after Logo4.addSupportItems, or the inherited entry would come back. Removing a key
    // that is absent has no effect.
    dict.remove("0BA4AnalogCalculation"); // geerbte Eigenschaft, wird in 0BA5 neu definiert

    dict.put("0BA5AnalogCalculation", Boolean.TRUE);
    dict.put("startScreen", Boolean.TRUE);
    dict.put("aqStop", Boolean.TRUE);   // Control of analogue output in STOP mode

  }

  /**
   * Liefert den Opcode einer Sonderfunktion
   * @param aBlock Bausteinname
   * @return Opcode
   */
  protected int getOpcodeSF(String aBlock) throws IllegalArgumentException {
    // Names not listed here fall back to Logo4. The opcodes 0x40, 0x41 and 0x43 (64, 65 and 67)
    // also need cases in getActualDataOffset. A null name throws NullPointerException.
    if(aBlock.equals("AnalogMux")) return 0x40;
    else if(aBlock.equals("RampControl")) return 0x41;
    else if(aBlock.equals("PID")) return 0x43;
    else return super.getOpcodeSF(aBlock);

  }

  /**
   * Liefert bestimmte Adresse des Bausteins.
   * @param aID Adresse
   * @return Adresse im Logo
   */
  public int getAdress(int aID) { // Liefert eine ID Adresse für den Transfer
    // The two 0BA5 IDs map to themselves. Every other ID is resolved by Logo4.
    int result = -1;
    if (aID == AQ_TABLE) {
      result = AQ_TABLE;
    } else if (aID == START_SCREEN_TYPE) {
      result = START_SCREEN_TYPE;
    } else {
      result = super.getAdress(aID);
    }

    return result;
  }

  public int getID() {
    return 66;
  }

  public int getFirmwareID() {
    return 0x160;
  }

  public int getNumberOfTransferBytes() {
    return 3733;
  }

  // Offset der Aktualdaten je Opcode
  protected int getActualDataOffset(int blockTypeCode) {
    // Every opcode that can be sent needs a case here. Codes 9–32, 38, 40, 59–63, 68–127 and
    // anything above 128 reach the default and throw.
    int offset = 0;
    switch (blockTypeCode) {
      case 1:
        offset = 12;
        break;
      case 2:
        offset = 12;
        break;
      case 3:
        offset = 4;
        break;
      case 4:
        offset = 12;
        break;
      case 5:
        offset = 12;
        break;
      case 6:
        offset = 8;
        break;
      case 7:
        offset = 12;
        break;
      case 8:
        offset = 12;
        break;

      case 33:
        offset = 6;
        break;
      case 34:
        offset = 8;
        break;
      case 35:
        offset = 9;
        break;
      case 36:
        offset = 17;
        break;
      case 37:
        offset = 6;
        break;
      case 39:
        offset = 8;
        break;
      case 41:
        offset = 15;
        break;
      case 42:
        offset = 6;
        break;
      case 43:
        offset = 16;
        break;
      case 44:
        offset = 10;
        break;
      case 45:
        offset = 10;
        break;
      case 46:
        offset = 8;
        break;
      case 47:
        offset = 8;
        break;
      case 48:
        offset = 8;
        break;
      case 49:
        offset = 10;
        break;
      case 50:
        offset = 14;
        break;
      case 51:
        offset = 12;
        break;
      case 52:
        offset = 8;
        break;
      case 53:
        offset = 13;
        break;
      case 54:
        offset = 15;
        break;
      case 55:
        offset = 6;
        break;
      case 56:
        offset = 9;
        break;
      case 57:
        offset = 13;
        break;
      case 58:
        offset = 13;
        break;

      case 64:
        offset = 18;
        break;
      case 65:
        offset = 24;
        break;
      case 66:
        offset = 10;
        break;
      case 67:
        offset = 27;
        break;
      case 128:
        offset = 20;
        break;
      default:
        throw new IllegalArgumentException("getActualDataOffset- Unbekannter Opcode: " + blockTypeCode);
    }
    return offset;
  }

  /**
   * get a compiler from hardware data
   *
   * @return Compilerobjekt
   */
  public CompilerFromHardware getCompilerFromHardware() {
    return new CompilerFromLogo5();
  }

  /**
   * get a checksum calculator
   *
   * @return Calculated number
   */
  protected int getChecksum() {
    // Adds nothing to the Logo4 checksum.
    return super.getChecksum();
  }

  /**
   * get a compiler to hardware data
   *
   * @return Compilerobjekt
   */
  public CompilerToHardware getCompilerToHardware() {
    return new CompilerToLogo5();
  }

  /**
   * get a linker to hardware data
   *
   * @return Linkerobjekt
   */
  public LinkerToLogo getLinkerToHardware() {
    return new LinkerToLogo5(this);
  }

  /**
   * Sending the Analog Output Info: Status, fixed value 1 and 2
   * @param device The data transfer device
   */
  public void downloadAnalogOutputTable(DataTransfer device) throws
      TransmissionFailedException {
    // Five bytes: the status flag, then fixed value 1 and fixed value 2, each written as its low
    // byte followed by its high byte.
    int[] data = new int[5];
    // fDownloadedWiringDiagram must be set before this is called.
    DrawingProperties prop = fDownloadedWiringDiagram.getDrawingProperties();
    if (prop.getAnalogOutputLastValueStatus()) {
      data[0] = 1;
    } else {
      data[0] = 0;
    }
    // Scaled by 100 and rounded, so 5.25 is sent as 525 and 0.004 is sent as 0.
    int value = (int) Math.round(prop.getAnalogOutputFixedValue("AQ1") * 100.0);
    data[1] = Util.getLowByte(value);
    data[2] = Util.getHighByte(value);
    value = (int) Math.round(prop.getAnalogOutputFixedValue("AQ2") * 100.0);
    data[3] = Util.getLowByte(value);
    data[4] = Util.getHighByte(value);

    device.writeByteArray(getAdress(AQ_TABLE), data);
  }

  /**
   * Requesting the Analog Output Info: Status, fixed value 1 and 2
   * @param device The data transfer device
   * @return int[]
   */
  public int[] uploadAnalogOutputTable(DataTransfer device) throws
      TransmissionFailedException {
    // Returns the five raw bytes in the layout written by downloadAnalogOutputTable, without
    // decoding them.
    int[] data = device.readByteArray(getAdress(AQ_TABLE), 5);
    return data;
  }

  /**
   * Sending the Start Screen Type: 0 (clock), 1 (logo)
   * @param device The data transfer device
   */
  public void downloadStartScreen(DataTransfer device) throws
      TransmissionFailedException {
    DrawingProperties prop = fDownloadedWiringDiagram.getDrawingProperties();
    // A single byte holding the start screen setting: 0 for the clock, 1 for the logo.
    device.writeByte(getAdress(START_SCREEN_TYPE),
                     prop.getStartScreenSetting());
  }

  /**
   * Requesting the Start Screen Type: 0 (clock), 1 (logo)
   * @param device The data transfer device
   * @return Start Screen Type
   */
  public int uploadStarScreen(DataTransfer device) throws
      TransmissionFailedException {
    // Reads the byte written by downloadStartScreen.
    return device.readByte(getAdress(START_SCREEN_TYPE));
  }

}
