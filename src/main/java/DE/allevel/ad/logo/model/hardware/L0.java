/*
 * Describes a Logo0-based hardware variant that extends Basic0's capabilities and swaps in its own
 * build steps. A static initializer registers its dictionary under "L0", and the overrides pick
 * CompilerFromLogo0Long, a LinkerToLogo0Long bound to this hardware, and a separate opcode for
 * Counter.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo0;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo0;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo0Long;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo0Long;

import java.util.Hashtable;

/**
 * This class represents the L0 hardware.
 *
 */
public class L0 extends Logo0 {

  // ---------------------------------------------------------------
  // - Variables Declaration
  // ---------------------------------------------------------------
  static final long serialVersionUID = 1L;
  /** The lSerializedDataVersion is also for constructors with no "objects to copy" */
  private int lSerializedDataVersion = 1;

  // -----------------------------------------------------------------------------------
  // - Variables to store the System Info data
  // -----------------------------------------------------------------------------------

  static {
    Hashtable dict = new Hashtable(20);
    cSystemInfoDict.put("L0", dict);

    // ---- Blocks
    String[][] sArr = {{"Constant", "Input", "Output", "High", "Low"},
        {"Base", "And", "Or", "Not", "Xor", "Nand", "Nor"},
        {"Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay",
            "SymPulseGenerator", "RetentiveOnDelay", "Counter", "HoursCounter", "WipingRelay",
            "Trigger"}};
    // These are Basic0's rows plus HoursCounter, WipingRelay and Trigger in the special row.
    dict.put("knownBlocks", sArr);

    // ---- Time Units
    TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new Seconds()};
    dict.put("availableTimeUnits", availableTimeUnits);

    // ---- Block Data
    int[] iArr = {30, 24, 7, 27, 10, 9, 12, 8, 0, 0, 0};
    // Unlike Basic0's eight entries, this table has eleven, and entries 2, 6 and 7 are 7, 12 and 8
    // where Basic0 has 0, 6 and 4.
    dict.put("maxValues", iArr);

    dict.put("parameterItemTable", new ParameterItemTableLogo0());

    // ---- Properties
    dict.put("longCounter", new Boolean(true));
  }

  @Override
  public int getFirmwareID() {
    return 0x1021;
  }

  @Override
  public int getID() {
    return 1;
  }

  @Override
  public int getOrder() {
    return 200;
  }

  /**
   * Each call returns a new compiler, and the same holds for the linker below, which is also
   * handed this hardware object.
   */
  @Override
  public CompilerFromHardware getCompilerFromHardware() {
    return new CompilerFromLogo0Long();
  }

  @Override
  public LinkerToLogo getLinkerToHardware() {
    return new LinkerToLogo0Long(this);
  }

  /**
   * Only the class name "Counter" is remapped, to 0x2B. Every other name, including unknown ones,
   * goes to the inherited implementation, which may throw IllegalArgumentException.
   */
  @Override
  protected int getOpcodeSF(String className) throws IllegalArgumentException {
    if (className.equals("Counter")) {
      return 0x2B;
    }
    return super.getOpcodeSF(className);
  }

}
