/*
 * Describes a Logo1-based hardware variant whose static initializer builds and registers its
 * capability dictionary under "L1". The overrides supply firmware id 8399, id 5 and order 500.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo1;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo1;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;

import java.util.Hashtable;

/** This class represents the Logo1 hardware. */
public class L1 extends Logo1 {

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
    cSystemInfoDict.put("L1", dict);

    // ---- Blocks
    String[][] sArr = {{"Constant", "Input", "Output", "Marker", "High", "Low"},
        {"Base", "And", "Or", "Not", "Xor", "Nand", "Nor"},
        {"Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay",
            "SymPulseGenerator", "RetentiveOnDelay", "Counter", "HoursCounter", "WipingRelay",
            "Trigger", "AsymPulseGenerator", "YearClock"}};
    // Compared with L0, this adds Marker to the first row and AsymPulseGenerator and YearClock to
    // the special row.
    dict.put("knownBlocks", sArr);

    // ---- Time Units
    TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new Seconds()};
    dict.put("availableTimeUnits", availableTimeUnits);

    // ---- Block Data
    int[] iArr = {56, 27, 15, 48, 16, 9, 12, 8, 0, 0, 4};
    // Entries 0 to 4 and entry 10 are larger than L0's (56, 27, 15, 48, 16 and 4, against 30, 24,
    // 7, 27, 10 and 0), and entries 5 to 9 match.
    dict.put("maxValues", iArr);

    // ---- Properties
    dict.put("longCounter", new Boolean(true));
    // blockmode is set here, as in the other Logo1 and Logo2 variants, but not in L0 or Basic0.
    dict.put("blockmode", new Boolean(true));

    dict.put("parameterItemTable", new ParameterItemTableLogo1());
  }

  @Override
  public int getFirmwareID() {
    return 8399;
  }

  @Override
  public int getID() {
    return 5;
  }

  @Override
  public int getOrder() {
    return 500;
  }
}
