/*
 * Describes a Logo1-based hardware variant: its static initializer fills and registers a
 * capability dictionary under "Basic1" in the shared cSystemInfoDict, and the overrides return
 * firmware id 6346, id 4 and order 400.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo1;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo1;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;

import java.util.Hashtable;

/**
 * This class represents the Basic1 hardware.
 */
public class Basic1 extends Logo1 {

  static final long serialVersionUID = 1L;
  /** The basicSerializedDataVersion is also for constructors with no "objects to copy" */
  private int basicSerializedDataVersion = 1;

  // -----------------------------------------------------------------------------------
  // - Variables to store the System Info data
  // -----------------------------------------------------------------------------------

  static {
    Hashtable dict = new Hashtable(20);
    // The dictionary is registered before it is filled, which works because the registry holds
    // this same Hashtable.
    cSystemInfoDict.put("Basic1", dict);

    // ---- Blocks
    String[][] sArr = {{"Constant", "Input", "Output", "Marker", "High", "Low"},
        {"Base", "And", "Or", "Not", "Xor", "Nand", "Nor"},
        {"Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay",
            "SymPulseGenerator", "RetentiveOnDelay", "Counter", "HoursCounter", "WipingRelay",
            "Trigger", "AsymPulseGenerator", "YearClock"}};
    // These are the same three block rows and keys as L1, so the two classes differ only in
    // maxValues and in the three numbers they return.
    dict.put("knownBlocks", sArr);

    // ---- Time Units
    TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new Seconds()};
    dict.put("availableTimeUnits", availableTimeUnits);

    // ---- Max Values
    int[] iArr = {56, 27, 15, 48, 16, 9, 6, 4, 0, 0, 4};
    // Entries 6 and 7 are 6 and 4, half of L1's 12 and 8, and entries 8 and 9 are zero, as in L1.
    dict.put("maxValues", iArr);

    // ---- Properties
    dict.put("longCounter", new Boolean(true));
    dict.put("blockmode", new Boolean(true));

    dict.put("parameterItemTable", new ParameterItemTableLogo1());
  }

  @Override
  public int getFirmwareID() {
    return 6346;
  }

  @Override
  public int getID() {
    return 4;
  }

  @Override
  public int getOrder() {
    return 400;
  }
}
