/*
 * Describes one hardware variant as a Logo1 subtype: a static initializer registers its capability
 * dictionary under the key "Asi1" in the shared cSystemInfoDict, and three overrides report fixed
 * identity numbers.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo1;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo1;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;

import java.util.Hashtable;

public class Asi1 extends Logo1 {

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
    // The dictionary is registered before it is filled, which works because the registry keeps a
    // reference to this same Hashtable, so the later puts are visible through it.
    cSystemInfoDict.put("Asi1", dict);

    // ---- Blocks
    String[][] sArr = {
        {"Constant", "Input", "AsiInput", "Output", "AsiOutput", "Marker", "High", "Low"},
        {"Base", "And", "Or", "Not", "Xor", "Nand", "Nor"},
        {"Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay",
            "SymPulseGenerator", "RetentiveOnDelay", "Counter", "HoursCounter", "WipingRelay",
            "Trigger", "AsymPulseGenerator", "YearClock"}};
    // These are the same block rows as Basic1 and L1, except that AsiInput and AsiOutput are added
    // to the first row.
    dict.put("knownBlocks", sArr);

    // ---- Time Units
    TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new Seconds()};
    dict.put("availableTimeUnits", availableTimeUnits);

    // ---- Block Data
    int[] iArr = {56, 27, 15, 48, 16, 9, 12, 8, 4, 4, 4};
    // Compared with Basic1's table, entries 6 to 9 read 12, 8, 4, 4 instead of 6, 4, 0, 0, and the
    // other entries match.
    dict.put("maxValues", iArr);

    // ---- Properties
    dict.put("longCounter", new Boolean(true));
    dict.put("blockmode", new Boolean(true));

    dict.put("parameterItemTable", new ParameterItemTableLogo1());
  }

  @Override
  public int getFirmwareID() {
    return 10447;
  }

  @Override
  public int getID() {
    return 7;
  }

  @Override
  public int getOrder() {
    return 600;
  }
}
