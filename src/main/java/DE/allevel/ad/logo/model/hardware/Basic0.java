/*
 * Describes the Logo0-based hardware variant with the smallest block set among these classes. It
 * registers its capability dictionary under "Basic0" during class initialization and returns 0 for
 * both the firmware id and the id.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo0;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableBasic0;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo0;

import java.util.Hashtable;

/**
 * This class represents the Basic0 hardware.
 */
public class Basic0 extends Logo0 {

  static final long serialVersionUID = 1L;
  /** The basicSerializedDataVersion is also for constructors with no "objects to copy" */
  private int basicSerializedDataVersion = 1;

  // -----------------------------------------------------------------------------------
  // - Variables to store the System Info data
  // -----------------------------------------------------------------------------------

  static {
    Hashtable dict = new Hashtable(20);
    cSystemInfoDict.put("Basic0", dict);

    // ---- Blocks
    String[][] sArr = {{"Constant", "Input", "Output", "High", "Low"},
        {"Base", "And", "Or", "Not", "Xor", "Nand", "Nor"},
        {"Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay",
            "SymPulseGenerator", "RetentiveOnDelay", "Counter"}};
    dict.put("knownBlocks", sArr);

    // ---- Max Values
    int[] iArr = {30, 24, 0, 27, 10, 9, 6, 4};
    // This table has only eight entries, against eleven or thirteen in the other hardware classes
    // here, so its length differs by class.
    dict.put("maxValues", iArr);

    // ---- Time Units
    TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new Seconds()};
    dict.put("availableTimeUnits", availableTimeUnits);

    // No longCounter key is put here, unlike L0, and there is no blockmode key, the same as L0.
    dict.put("parameterItemTable", new ParameterItemTableBasic0());
  }

  @Override
  public int getFirmwareID() {
    return 0;
  }

  @Override
  public int getID() {
    return 0;
  }

  @Override
  public int getOrder() {
    // Order 100 is the lowest of the getOrder values shown.
    return 100;
  }

  /**
   * Supplies CompilerFromLogo0, whereas L0, which shares the same Logo0 base, supplies
   * CompilerFromLogo0Long.
   */
  @Override
  public CompilerFromHardware getCompilerFromHardware() {
    return new CompilerFromLogo0();
  }

}
