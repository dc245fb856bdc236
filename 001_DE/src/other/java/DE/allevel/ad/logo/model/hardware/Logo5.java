/*
 * Describes the Logo5 hardware model as a subclass of Logo4 and publishes its capabilities. When
 * the class loads, it builds a dictionary under the key "Logo5" with block names, time units,
 * limits, memory tables, a parameter table and feature flags. It adds three special-function
 * opcodes and falls back to Logo4 for the rest. It maps opcodes to data offsets, returns the Logo5
 * compilers and linker, and moves the analog-output and start-screen settings through
 * DataTransfer. The three memory tables share static Class fields: each block class is resolved
 * through classForName the first time any table needs it, then reused.
 */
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
 * Inherits the hardware behaviour of Logo4 and overrides only the system information, the opcode
 * and offset tables, the build tools and the transfers specific to this model.
 */
public class Logo5 extends Logo4 {
	
  static final long serialVersionUID = 1L;
  
  private int serializedDataVersion = 1;

  static {
    // Runs once, when the class is initialized, so the dictionary is built a single time and
    // shared. The static Class fields further down have no initializers, so anything this call
    // assigns to them is not reset afterwards. The int constants are compile-time constants and
    // can already be used at this point.
    cSystemInfoDict.put("Logo5", getSystemInfo());

  }

  //----------------------------------------------------------------------------
  public int getOrder() {
    // Returns the private constant cOrder (1200), so every Logo5 instance reports the same value;
    // changing it only means editing that constant.
    return cOrder;
  }

  //----------------------------------------------------------------------------
  /**
   * Creates a new Dictionary instance and fills it in with system specific information.
   * 
   * @return a new "SystemInfo" Dictionary containing system specific information
   */
  protected static Dictionary getSystemInfo() {

    // Initial capacity 20 is only a starting size; the table grows to hold the roughly fifty
    // entries added below. Hashtable rejects null keys and values, so each value put here must be
    // non-null.
    Hashtable dict = new Hashtable(20);

    // A jagged array of three rows. The second and third rows begin with "Base" and "Special",
    // followed by block names, so readers must handle rows of different lengths. A block named in
    // getOpcodeSF, such as "PID", also appears in the "Special" row.
    String[][] knownBlocks =
    { {
	  "Constant",
	  "Input",
	  "KeyInput",
	  "Output",
	  
	  "Marker",                // merker
	  "AnalogMarker",          // analoger Merker

	  "High",                  // 1
	  "Low",                   // 0
	  "AnalogInput",           // analogeingang

	  "AnalogOutput",          // analogausgang
	  "ShiftRegisterInput",    // schieber
	  
	  "VirtualOutput"
	  }, 
	  
	  
	
	{"Base",                   // base
	 "And",
	 "Or",
	 "Not",
	 "Xor",
	 "Nand",
	 "Nor",
	 "PecAnd",
	 "PecNand"}, 
	 
	 
	{"Special",                // pro

	 "OnDelay",                // einschaltverzogerung
	 "OffDelay",               // ausschaltverzogerung
	 "PulseRelay",

	 "Clock",                  // uhr
	 "LatchingRelay",          // speicherndes relai

	 "RetentiveOnDelay",       // speichernde einschaltverzogerung
	 "Counter",                // zahler

	 "HoursCounter",           // betriebsstundenzahler
	 "WipingRelay",            // wischrelai

	 "Trigger",                // flankentrigger
	 "AsymPulseGenerator",     // asynchroner taktgeber

	 "YearClock",              // zeitschaltuhr 
	 "OnOffDelay",             // ein / ausschaltverzogerung

	 "Random",                 // zufallsschalter

	 "StairsSwitch",           // treppenlichtautomat

	 "ComfortSwitch",          // komforttreppenhausautomat
	 "WipingRelayPEC",         // wischrelai PEC

	 "Message",                // meldung

	 "AnalogTrigger",          // analoger schwellwertschalter
	 "AnalogComparator",       // analogwertvergleicher

	 "Amplifier",              // signalverstarker
	 "AnalogWatchdog",         // analoger wertuberwacher

	 "AnalogDeltaTrigger",

	 "ShiftRegister",          // schieberegister
	 "Softkey",

	 "PID",                    // pid control

	 "AnalogMux",              // analogmultiplexer
	 "RampControl"             // rampschalter
	}

    };
    // Stores the array itself under "knownBlocks"; there is no copy, so a reader that changes it
    // changes the shared system information.
    dict.put("knownBlocks", knownBlocks);

    // Three units in the fixed order Hours, Minutes, HighResolutionSeconds; code that indexes this
    // array depends on that order.
    TimeUnit[] availableTimeUnits = { new Hours(), new Minutes(), new HighResolutionSeconds() };
    dict.put("availableTimeUnits", availableTimeUnits);

    // Twenty-one positional limits with no names. Readers pick them by index, so inserting or
    // removing an entry shifts the meaning of every later entry.
    int[] maxValues =
    { 
	  130, Integer.MAX_VALUE, 60,
	  Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
	  24, 16, 0,
	  0, 24, 8, 10,
	  2, 2000, 64, 6, 4, 1, 8, 16
    };
    dict.put("maxValues", maxValues);

    // Three MemoryUsageTable instances keyed by block Class. The first covers logic and special
    // blocks, the second a subset for actual parameters, and the third a smaller subset for REM. A
    // block missing from a table simply has no entry there.
    dict.put("blockMemoryTable", new BlockMemoryUsage());
    dict.put("blockActualParameterMemory", new BlockActualMemoryUsage());
    dict.put("blockREMMemoryTable", new BlockREMMemoryUsage());

    // These limits and the display width are boxed Integers, so readers must unbox them from the
    // Dictionary.
    dict.put("maxWatchedBlocksCount", new Integer(30));
    dict.put("maxWatchedBytesCount", new Integer(140));

    dict.put("displayWidth", new Integer(12));

    // The Logo5-specific parameter item table is created once here, with the rest of the
    // dictionary.
    dict.put("parameterItemTable", new ParameterItemTableLogo5());

    // The count is stored as a plain number, here 31; code that checks message priorities reads it
    // from this key.
    dict.put("msgPrioCount", new Integer(31));

    // Each feature flag below is stored as Boolean.TRUE; this method sets no flag to FALSE.
    dict.put("longCounter", Boolean.TRUE);
    dict.put("blockmode", Boolean.TRUE);        // blockmode
    dict.put("asymPulseWithDifferentTimeUnits", Boolean.TRUE);
    dict.put("anyDayClock", Boolean.TRUE);
    dict.put("readFunctionParameter", Boolean.TRUE);
    dict.put("mixedMessageTextAndParameter", Boolean.TRUE);
    dict.put("messageBlockWithReceipt", Boolean.TRUE);
    dict.put("4BaseBlockInputs", Boolean.TRUE);  // baseblock
    dict.put("negatableInputs", Boolean.TRUE);   // eingange negierbar
    dict.put("pulseRelayWithSetInput", Boolean.TRUE);
    dict.put("clockOneProtection", Boolean.TRUE);   // uhr
    dict.put("extHourscounter", Boolean.TRUE);  // betriebsstundenzhler
    dict.put("REMTimer", Boolean.TRUE);
    dict.put("twoLimes",Boolean.TRUE);
    dict.put("onlineTest", Boolean.TRUE);
    dict.put("highResolutionTimer", Boolean.TRUE);
    dict.put("stairsSwitchWarning", Boolean.TRUE);  // treppe
    dict.put("comfortSwitchResetWarning",Boolean.TRUE);
    dict.put("yearClockEveryDay", Boolean.TRUE); // uhr
    dict.put("softkeyProtection", Boolean.TRUE);// softkeys
    dict.put("messageProtection", Boolean.TRUE);
    dict.put("wipingPecR", Boolean.TRUE);
    dict.put("userBlockName", Boolean.TRUE);
    dict.put("AnalogValueDecimalPlaces", Boolean.TRUE);  // dezimalstellen
    dict.put("analogComparatorOnOff", Boolean.TRUE);
    dict.put("swtExt", Boolean.TRUE);
    dict.put("0BA4Calculation", Boolean.TRUE);
    dict.put("readHourCounterWithoutCopy", Boolean.TRUE);
    dict.put("swVersion", Boolean.TRUE);
    dict.put("transmissionPossible", Boolean.TRUE);
    dict.put("combiModule", Boolean.TRUE);
    dict.put("prgName", Boolean.TRUE);
    dict.put("password", Boolean.TRUE);
    dict.put("startScreen", Boolean.TRUE);
    
    dict.put("aqStop", Boolean.TRUE);
    dict.put("0BA5AnalogCalculation", Boolean.TRUE);
    
    // Each call builds a fresh dictionary; only the one made by the static block is registered in
    // cSystemInfoDict.
    return dict;
  }

  //-----------------------------------
  protected int getOpcodeSF(String name) throws IllegalArgumentException {
    // Maps the three special blocks this model adds; for example "PID" gives 0x43. Any other name,
    // such as "OnDelay", goes to Logo4's lookup, which decides whether it throws. A null name
    // throws NullPointerException at equals.
    if(name.equals("AnalogMux"))    return 0x40;
    if(name.equals("RampControl"))  return 0x41;
    if(name.equals("PID"))          return 0x43;

    return super.getOpcodeSF(name);
  }

  
  // Konstanten
  public int getID(){ return cID;}

  public int getFirmwareID(){ return cFirmwareID;}

  public int getNumberOfTransferBytes(){ return cNumberOfTransferBytes;}

  
  /**
   * Lists the REM entries for sixteen block classes. Each line reads the shared static Class
   * field, resolves it through classForName only when it is still null, caches the result and
   * stores the count for that class; for example HoursCounterBlock gets 9.
   */
  private static class BlockREMMemoryUsage extends MemoryUsageTable {
    protected void initializeTable() {
      // The conditional keeps the lookup lazy: once any table has resolved OnDelayBlock, the other
      // two tables reuse the same Class object instead of loading it again.
      this.put(onDelayBlockClass != null ? onDelayBlockClass : (onDelayBlockClass = classForName("DE.allevel.ad.logo.model.block.OnDelayBlock")), 3);
      this.put(offDelayBlockClass != null ? offDelayBlockClass : (offDelayBlockClass = classForName("DE.allevel.ad.logo.model.block.OffDelayBlock")), 3);
      this.put(pulseRelayBlockClass != null ? pulseRelayBlockClass : (pulseRelayBlockClass = classForName("DE.allevel.ad.logo.model.block.PulseRelayBlock")), 1);
      this.put(latchingRelayBlockClass != null ? latchingRelayBlockClass : (latchingRelayBlockClass = classForName("DE.allevel.ad.logo.model.block.LatchingRelayBlock")), 1);
      this.put(retentiveOnDelayBlockClass != null ? retentiveOnDelayBlockClass : (retentiveOnDelayBlockClass = classForName("DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock")), 3);
      this.put(hoursCounterBlockClass != null ? hoursCounterBlockClass : (hoursCounterBlockClass = classForName("DE.allevel.ad.logo.model.block.HoursCounterBlock")), 9);
      this.put(wipingRelayBlockClass != null ? wipingRelayBlockClass : (wipingRelayBlockClass = classForName("DE.allevel.ad.logo.model.block.WipingRelayBlock")), 3);
      this.put(counterBlockClass != null ? counterBlockClass : (counterBlockClass = classForName("DE.allevel.ad.logo.model.block.CounterBlock")), 5);
      this.put(asymPulseGeneratorBlockClass != null ? asymPulseGeneratorBlockClass : (asymPulseGeneratorBlockClass = classForName("DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock")), 3);
      this.put(onOffDelayBlockClass != null ? onOffDelayBlockClass : (onOffDelayBlockClass = classForName("DE.allevel.ad.logo.model.block.OnOffDelayBlock")), 3);
      this.put(stairsSwitchBlockClass != null ? stairsSwitchBlockClass : (stairsSwitchBlockClass = classForName("DE.allevel.ad.logo.model.block.StairsSwitchBlock")), 3);
      this.put(comfortSwitchBlockClass  != null ? comfortSwitchBlockClass : (comfortSwitchBlockClass = classForName("DE.allevel.ad.logo.model.block.ComfortSwitchBlock")), 3);
      this.put(wipingRelayPECBlockClass != null ? wipingRelayPECBlockClass : (wipingRelayPECBlockClass = classForName("DE.allevel.ad.logo.model.block.WipingRelayPECBlock")), 4);
      this.put(softkeyBlockClass != null ? softkeyBlockClass : (softkeyBlockClass = classForName("DE.allevel.ad.logo.model.block.SoftkeyBlock")), 2);
      this.put(shiftRegisterBlockClass != null ? shiftRegisterBlockClass : (shiftRegisterBlockClass = classForName("DE.allevel.ad.logo.model.block.ShiftRegisterBlock")), 1);
      this.put(pidBlockClass != null ? pidBlockClass : (pidBlockClass = classForName("DE.allevel.ad.logo.model.block.PIDBlock")), 2);
    }
  }

  //----------------------------------------------------------------------------
  private static class BlockActualMemoryUsage extends MemoryUsageTable {
    protected void initializeTable() {
      // Values here are smaller than the matching entries in BlockMemoryUsage; for example
      // OnDelayBlock has 4 here and 8 there, so the two tables must be kept apart when editing.
      this.put(onDelayBlockClass != null ? onDelayBlockClass : (onDelayBlockClass = classForName("DE.allevel.ad.logo.model.block.OnDelayBlock")), 4);
      this.put(offDelayBlockClass != null ? offDelayBlockClass : (offDelayBlockClass = classForName("DE.allevel.ad.logo.model.block.OffDelayBlock")), 6);
      this.put(pulseRelayBlockClass != null ? pulseRelayBlockClass : (pulseRelayBlockClass = classForName("DE.allevel.ad.logo.model.block.PulseRelayBlock")), 5);
      this.put(clockBlockClass != null ? clockBlockClass : (clockBlockClass = classForName("DE.allevel.ad.logo.model.block.ClockBlock")), 5);
      this.put(latchingRelayBlockClass != null ? latchingRelayBlockClass : (latchingRelayBlockClass = classForName("DE.allevel.ad.logo.model.block.LatchingRelayBlock")), 4);
      this.put(retentiveOnDelayBlockClass != null ? retentiveOnDelayBlockClass : (retentiveOnDelayBlockClass = classForName("DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock")), 6);

      this.put(hoursCounterBlockClass != null ? hoursCounterBlockClass : (hoursCounterBlockClass = classForName("DE.allevel.ad.logo.model.block.HoursCounterBlock")), 11);
      this.put(wipingRelayBlockClass != null ? wipingRelayBlockClass : (wipingRelayBlockClass = classForName("DE.allevel.ad.logo.model.block.WipingRelayBlock")), 4);
      this.put(counterBlockClass != null ? counterBlockClass : (counterBlockClass = classForName("DE.allevel.ad.logo.model.block.CounterBlock")), 10);
      this.put(triggerBlockClass != null ? triggerBlockClass : (triggerBlockClass = classForName("DE.allevel.ad.logo.model.block.TriggerBlock")), 8);
      this.put(asymPulseGeneratorBlockClass != null ? asymPulseGeneratorBlockClass : (asymPulseGeneratorBlockClass = classForName("DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock")), 4);
      this.put(yearClockBlockClass != null ? yearClockBlockClass : (yearClockBlockClass = classForName("DE.allevel.ad.logo.model.block.YearClockBlock")), 2);
      this.put(onOffDelayBlockClass != null ? onOffDelayBlockClass : (onOffDelayBlockClass = classForName("DE.allevel.ad.logo.model.block.OnOffDelayBlock")), 6);
      this.put(randomBlockClass != null ? randomBlockClass : (randomBlockClass = classForName("DE.allevel.ad.logo.model.block.RandomBlock")), 6);
      this.put(stairsSwitchBlockClass != null ? stairsSwitchBlockClass: (stairsSwitchBlockClass = classForName("DE.allevel.ad.logo.model.block.StairsSwitchBlock")), 4);
      this.put(comfortSwitchBlockClass != null ? comfortSwitchBlockClass : (comfortSwitchBlockClass = classForName("DE.allevel.ad.logo.model.block.ComfortSwitchBlock")), 4);
      this.put(wipingRelayPECBlockClass != null ? wipingRelayPECBlockClass : (wipingRelayPECBlockClass = classForName("DE.allevel.ad.logo.model.block.WipingRelayPECBlock")), 6);
      this.put(messageBlockClass != null ? messageBlockClass : (messageBlockClass = classForName("DE.allevel.ad.logo.model.block.MessageBlock")), 2);
      this.put(analogTriggerBlockClass != null ? analogTriggerBlockClass : (analogTriggerBlockClass = classForName("DE.allevel.ad.logo.model.block.AnalogTriggerBlock")), 5);
      this.put(analogComparatorBlockClass != null ? analogComparatorBlockClass : (analogComparatorBlockClass = classForName("DE.allevel.ad.logo.model.block.AnalogComparatorBlock")), 11);
      this.put(softkeyBlockClass != null ? softkeyBlockClass : (softkeyBlockClass = classForName("DE.allevel.ad.logo.model.block.SoftkeyBlock")), 4);
      this.put(shiftRegisterBlockClass != null ? shiftRegisterBlockClass : (shiftRegisterBlockClass = classForName("DE.allevel.ad.logo.model.block.ShiftRegisterBlock")), 2);
      this.put(amplifierBlockClass != null ? amplifierBlockClass : (amplifierBlockClass = classForName("DE.allevel.ad.logo.model.block.AmplifierBlock")), 4);
      this.put(analogWatchdogBlockClass != null ? analogWatchdogBlockClass : (analogWatchdogBlockClass = classForName("DE.allevel.ad.logo.model.block.AnalogWatchdogBlock")), 9);
      this.put(analogDeltaTriggerBlockClass != null ? analogDeltaTriggerBlockClass: (analogDeltaTriggerBlockClass = classForName("DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock")), 5);
      this.put(analogMuxBlockClass != null ? analogMuxBlockClass : (analogMuxBlockClass = classForName("DE.allevel.ad.logo.model.block.AnalogMuxBlock")), 4);
      this.put(rampControlBlockClass != null ? rampControlBlockClass : (rampControlBlockClass = classForName("DE.allevel.ad.logo.model.block.RampControlBlock")), 14);
      this.put(pidBlockClass != null ? pidBlockClass: (pidBlockClass = classForName("DE.allevel.ad.logo.model.block.PIDBlock")), 15);
    }
  }

  /**
   * Holds the per-block entry for every logic gate and special block, using the same lazy Class
   * resolution. This is the only one of the three tables that includes the logic gates (AndBlock
   * to PecNandBlock).
   */
  private static class BlockMemoryUsage extends MemoryUsageTable {
    protected void initializeTable() {
      // AND, OR, NAND, NOR and the two PEC gates each take 12, while NOT takes 4 and XOR 8.
      this.put(andBlockClass != null ? andBlockClass : (andBlockClass = classForName("DE.allevel.ad.logo.model.block.AndBlock")), 12);
      this.put(orBlockClass != null ? orBlockClass : (orBlockClass = classForName("DE.allevel.ad.logo.model.block.OrBlock")), 12);
      this.put(notBlockClass != null ? notBlockClass : (notBlockClass = classForName("DE.allevel.ad.logo.model.block.NotBlock")), 4);
      this.put(nandBlockClass != null ? nandBlockClass : (nandBlockClass = classForName("DE.allevel.ad.logo.model.block.NandBlock")), 12);
      this.put(norBlockClass != null ? norBlockClass : (norBlockClass = classForName("DE.allevel.ad.logo.model.block.NorBlock")), 12);
      this.put(xorBlockClass != null ? xorBlockClass : (xorBlockClass = classForName("DE.allevel.ad.logo.model.block.XorBlock")), 8);

      this.put(pecAndBlockClass != null ? pecAndBlockClass : (pecAndBlockClass = classForName("DE.allevel.ad.logo.model.block.PecAndBlock")), 12);
      this.put(pecNandBlockClass != null ? pecNandBlockClass : (pecNandBlockClass = classForName("DE.allevel.ad.logo.model.block.PecNandBlock")), 12);
   
      this.put(onDelayBlockClass != null ? onDelayBlockClass : (onDelayBlockClass = classForName("DE.allevel.ad.logo.model.block.OnDelayBlock")), 8);
      this.put(offDelayBlockClass != null ? offDelayBlockClass : (offDelayBlockClass = classForName("DE.allevel.ad.logo.model.block.OffDelayBlock")), 12);
      this.put(pulseRelayBlockClass != null ? pulseRelayBlockClass : (pulseRelayBlockClass = classForName("DE.allevel.ad.logo.model.block.PulseRelayBlock")), 12);
      this.put(clockBlockClass != null ? clockBlockClass : (clockBlockClass = classForName("DE.allevel.ad.logo.model.block.ClockBlock")), 20);
      
      this.put(latchingRelayBlockClass != null ? latchingRelayBlockClass : (latchingRelayBlockClass = classForName("DE.allevel.ad.logo.model.block.LatchingRelayBlock")), 8);
      this.put(retentiveOnDelayBlockClass != null ? retentiveOnDelayBlockClass : (retentiveOnDelayBlockClass = classForName("DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock")), 12);

      this.put(hoursCounterBlockClass != null ? hoursCounterBlockClass : (hoursCounterBlockClass = classForName("DE.allevel.ad.logo.model.block.HoursCounterBlock")), 24);
      this.put(wipingRelayBlockClass != null ? wipingRelayBlockClass : (wipingRelayBlockClass = classForName("DE.allevel.ad.logo.model.block.WipingRelayBlock")), 8);

      this.put(counterBlockClass != null ? counterBlockClass : (counterBlockClass = classForName("DE.allevel.ad.logo.model.block.CounterBlock")), 24);
      this.put(triggerBlockClass != null ? triggerBlockClass : (triggerBlockClass = classForName("DE.allevel.ad.logo.model.block.TriggerBlock")), 16);
      this.put(asymPulseGeneratorBlockClass != null ? asymPulseGeneratorBlockClass : (asymPulseGeneratorBlockClass = classForName("DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock")), 12);
      this.put(yearClockBlockClass != null ? yearClockBlockClass : (yearClockBlockClass = classForName("DE.allevel.ad.logo.model.block.YearClockBlock")), 8);
      this.put(onOffDelayBlockClass != null ? onOffDelayBlockClass : (onOffDelayBlockClass = classForName("DE.allevel.ad.logo.model.block.OnOffDelayBlock")), 12);
      this.put(randomBlockClass != null ? randomBlockClass : (randomBlockClass = classForName("DE.allevel.ad.logo.model.block.RandomBlock")), 12);
      this.put(stairsSwitchBlockClass != null ? stairsSwitchBlockClass : (stairsSwitchBlockClass = classForName("DE.allevel.ad.logo.model.block.StairsSwitchBlock")), 12);
      this.put(comfortSwitchBlockClass != null ? comfortSwitchBlockClass : (comfortSwitchBlockClass = classForName("DE.allevel.ad.logo.model.block.ComfortSwitchBlock")), 16);
      this.put(wipingRelayPECBlockClass != null ? wipingRelayPECBlockClass : (wipingRelayPECBlockClass = classForName("DE.allevel.ad.logo.model.block.WipingRelayPECBlock")), 16);
      this.put(messageBlockClass != null ? messageBlockClass : (messageBlockClass = classForName("DE.allevel.ad.logo.model.block.MessageBlock")), 8);
      this.put(analogTriggerBlockClass != null ? analogTriggerBlockClass : (analogTriggerBlockClass = classForName("DE.allevel.ad.logo.model.block.AnalogTriggerBlock")), 16);
      this.put(analogComparatorBlockClass != null ? analogComparatorBlockClass : (analogComparatorBlockClass = classForName("DE.allevel.ad.logo.model.block.AnalogComparatorBlock")), 24);
      this.put(softkeyBlockClass != null ? softkeyBlockClass : (softkeyBlockClass = classForName("DE.allevel.ad.logo.model.block.SoftkeyBlock")), 8);
      this.put(shiftRegisterBlockClass != null ? shiftRegisterBlockClass : (shiftRegisterBlockClass = classForName("DE.allevel.ad.logo.model.block.ShiftRegisterBlock")), 12);
      this.put(amplifierBlockClass != null ? amplifierBlockClass : (amplifierBlockClass = classForName("DE.allevel.ad.logo.model.block.AmplifierBlock")), 12);
      this.put(analogWatchdogBlockClass != null ? analogWatchdogBlockClass : (analogWatchdogBlockClass = classForName("DE.allevel.ad.logo.model.block.AnalogWatchdogBlock")), 20);
      this.put(analogDeltaTriggerBlockClass != null ? analogDeltaTriggerBlockClass : (analogDeltaTriggerBlockClass = classForName("DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock")), 16);
      this.put(analogMuxBlockClass != null ? analogMuxBlockClass : (analogMuxBlockClass = classForName("DE.allevel.ad.logo.model.block.AnalogMuxBlock")), 20);
      // RampControlBlock (36) and PIDBlock (40) are the largest entries; they are also the blocks
      // whose opcodes getOpcodeSF adds for this model.
      this.put(rampControlBlockClass != null ? rampControlBlockClass : (rampControlBlockClass = classForName("DE.allevel.ad.logo.model.block.RampControlBlock")), 36);     
      this.put(pidBlockClass != null ? pidBlockClass :  (pidBlockClass = classForName("DE.allevel.ad.logo.model.block.PIDBlock")), 40);     
    }
  }
  
  //-----------------------------------------------
  // lazily loaded block classes used as keys of the memory usage tables
  static Class andBlockClass;
  /**
   * Each of these package-private statics starts as null and is set at most once by the memory
   * tables. Since all three tables and every Logo5 instance share them, a class resolved for one
   * table serves the others.
   */
  static Class orBlockClass;
  static Class notBlockClass;
  static Class nandBlockClass;
  static Class norBlockClass;
  static Class xorBlockClass;
  
  static Class pecAndBlockClass;
  static Class pecNandBlockClass;
  
  static Class onDelayBlockClass;
  static Class offDelayBlockClass;
  static Class pulseRelayBlockClass;
  static Class clockBlockClass;
  static Class latchingRelayBlockClass; 
  static Class retentiveOnDelayBlockClass;
  static Class hoursCounterBlockClass;
  static Class wipingRelayBlockClass;
  static Class counterBlockClass;
  static Class triggerBlockClass;
  static Class asymPulseGeneratorBlockClass;
  static Class yearClockBlockClass;
  static Class onOffDelayBlockClass;
  static Class randomBlockClass;
  
  static Class stairsSwitchBlockClass;
  static Class comfortSwitchBlockClass;
  static Class wipingRelayPECBlockClass;
  static Class messageBlockClass;
  static Class analogTriggerBlockClass;
  static Class analogComparatorBlockClass;
  static Class softkeyBlockClass;
  static Class shiftRegisterBlockClass;
  static Class amplifierBlockClass;
  static Class analogWatchdogBlockClass;
  static Class analogDeltaTriggerBlockClass;
  static Class analogMuxBlockClass;
  static Class rampControlBlockClass;
  static Class pidBlockClass;
  
  //---------------------------------------------
  protected static final int cID              =     0x42;
  protected static final int cFirmwareID      =    0x160;
  /**
   * Kept private and exposed only through getOrder.
   */
  private static final int cOrder             =   1200;
  
  /**
   * Also a constant, read through getNumberOfTransferBytes, so every instance of this model
   * reports 3733.
   */
  protected static final int cNumberOfTransferBytes = 3733;         
  
  //---------------------------------------------------
  // Konstanten

  protected   int getActualDataOffset(int opcode){

    // Looks up the offset for an opcode with a plain switch. For example 0x41 returns 0x18, i.e.
    // 24. There is no fallback to the superclass, so any opcode not listed throws, including the
    // gaps in the special range such as 0x26, 0x28 and 0x3b to 0x3f. The groups cover opcodes 0x01
    // to 0x08, 0x21 to 0x43, and 0x80.
    switch (opcode) {
      //------------------ Grundfunktionen
    case (int) 0x01: return 0x0c;
    case (int) 0x02: return 0x0c;
    case (int) 0x03: return 0x04;
    case (int) 0x04: return 0x0c;
    case (int) 0x05: return 0x0c;
    case (int) 0x06: return 0x08;
    case (int) 0x07: return 0x0c;
    case (int) 0x08: return 0x0c;
      //------------------------------------------------------------
      //------------------- Sonderbausteine
    case (int) 0x21: return 0x06;
    case (int) 0x22: return 0x08;
    case (int) 0x23: return 0x09;
    case (int) 0x24: return 0x11;
    case (int) 0x25: return 0x06;
    case (int) 0x27: return 0x08;
    case (int) 0x29: return 0x0f;
    case (int) 0x2a: return 0x06;
    case (int) 0x2b: return 0x10;
    case (int) 0x2c: return 0x0a;
    case (int) 0x2d: return 0x0a;
    case (int) 0x2e: return 0x08;
    case (int) 0x2f: return 0x08;
    case (int) 0x30: return 0x08;
    case (int) 0x31: return 0x0a;
    case (int) 0x32: return 0x0e;
    case (int) 0x33: return 0x0c;
    case (int) 0x34: return 0x08;
    case (int) 0x35: return 0x0d;
    case (int) 0x36: return 0x0f;
    case (int) 0x37: return 0x06;
    case (int) 0x38: return 0x09;
    case (int) 0x39: return 0x0d;
    case (int) 0x3a: return 0x0d;
    case (int) 0x40: return 0x12; // AnalogMux
    case (int) 0x41: return 0x18; // RampControl
    case (int) 0x42: return 0x0a;
    case (int) 0x43: return 0x1b; // PID
    case (int) 0x80: return 0x14;
    // Unknown opcodes end here with an IllegalArgumentException whose message carries the decimal
    // opcode, so callers see a failure rather than a default offset.
    default          : throw new IllegalArgumentException("getActualDataOffset- Unbekannter Opcode: "+opcode);
    }
  }
  

  public CompilerFromHardware getCompilerFromHardware() {
    // Returns a new CompilerFromLogo5 on each call, so callers never share compiler state between
    // runs; the same holds for the other two factory methods below.
    return new CompilerFromLogo5();
  }
  
  protected int getChecksum(){
    // Delegates unchanged to the inherited checksum.
    return super.getChecksum();
  }
  
  public CompilerToHardware getCompilerToHardware(){
    return new CompilerToLogo5();
  }
  
  public LinkerToLogo getLinkerToHardware(){
    // Passes this model to the linker so it can query the values this class defines.
    return new LinkerToLogo5(this);
  }
  

  /**
   * Packs five values and writes them in one transfer. Byte 0 is the last-value flag (1 or 0).
   * Bytes 1–2 and 3–4 hold the two fixed values, each scaled to hundredths and rounded before
   * splitting; for example 2.5 becomes 250. Requires fDownloadedWiringDiagram to be set, or
   * getDrawingProperties is called on null.
   */
  public void downloadAnalogOutputTable(DataTransfer dt) throws TransmissionFailedException {
    int[] data=new int[5];

    DrawingProperties drawingProp=fDownloadedWiringDiagram.getDrawingProperties();
    // The flag is stored as 1 for true and 0 for false; any reader of the uploaded table must
    // interpret byte 0 the same way.
    data[0]=drawingProp.getAnalogOutputLastValueStatus() ? 1   : 0 ;
    
    // fixed values are transferred in hundredths, low byte first
    int value=(int)Math.round(drawingProp.getAnalogOutputFixedValue1()*100.0);
    // The split is done through Util, so the on-wire range of the scaled value depends on what
    // getLowByte and getHighByte keep of it.
    data[1]=Util.getLowByte(value)  ;
    data[2]=Util.getHighByte(value) ;

    value=(int)Math.round(drawingProp.getAnalogOutputFixedValue2()*100.0);
    data[3]=Util.getLowByte(value) ;
    data[4]=Util.getHighByte(value) ;
    
    // Uses the same 5 and 0x53 arguments that uploadAnalogOutputTable passes to readByteArray, so
    // the two methods address the same five bytes.
    dt.writeByteArray(5,0x53,data);

  }

  public int[] uploadAnalogOutputTable(DataTransfer dt) throws TransmissionFailedException {
    // Returns the raw five bytes without decoding; callers must undo the layout used by
    // downloadAnalogOutputTable, e.g. low byte plus high byte, divided by 100.
    int[] data=dt.readByteArray(5,0x53,5);
    return data;
  }

  public void downloadStartScreen(DataTransfer dt) throws TransmissionFailedException {
    DrawingProperties drawingProp=fDownloadedWiringDiagram.getDrawingProperties();
    // Writes 0x01 when the I/O start screen is selected and 0xff otherwise, to the single byte
    // that uploadStarScreen reads.
    dt.writeByte(0x552,drawingProp.isStartScreenIO() ? 0x01 : 0xff);
  }

  public boolean uploadStarScreen(DataTransfer dt) throws TransmissionFailedException {
    // Only the exact value 0x01 gives true; 0xff or any other byte read back gives false.
    return dt.readByte(0x552)==0x01;
  }
  

  static Class classForName(String className)
  {
    try   {
        // The one-argument Class.forName also initializes the loaded class, so its static
        // initializers run the first time a memory table resolves it.
        java.lang.Class clazz    = java.lang.Class.forName(className);
        return clazz;
    }
    catch(ClassNotFoundException nfx)   {
        // Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the original as
        // its cause. initializeTable therefore needs no throws clause, and a missing block class
        // surfaces as an Error, not a null key.
        throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(nfx);
    }
  }
  
  
}
