/*
 * Describes a Logo2-based hardware variant that, like L2, builds its capability dictionary in a
 * static getSystemInfo method and registers that result under "Asi2" in the shared cSystemInfoDict
 * when the class initializes. The overrides return fixed firmware, id and order numbers.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo2;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo2;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;

import java.util.Dictionary;
import java.util.Hashtable;

/** This class represents the ASi2 hardware. */
public class Asi2 extends Logo2 {

  static final long serialVersionUID = 1L;
  private int serializedDataVersion = 1;

  // -----------------------------------------------------------------------------------
  // - Variables to store the System Info data
  // -----------------------------------------------------------------------------------

  static {
    // The call is qualified with Asi2, and static methods are hidden rather than overridden, so a
    // subclass's own getSystemInfo cannot change what is registered here.
    cSystemInfoDict.put("Asi2", Asi2.getSystemInfo());
  }

  @Override
  public int getFirmwareID() {
    return 19151;
  }

  @Override
  public int getID() {
    return 11;
  }

  @Override
  public int getOrder() {
    return 900;
  }

  /**
   * Builds a new Hashtable on each call, so a caller can modify the result without touching the
   * copy that was registered.
   */
  protected static Dictionary getSystemInfo() {
    Hashtable dict = new Hashtable(20);
    String[][] sArr = {
        {"Constant", "Input", "AsiInput", "Output", "AsiOutput", "Marker", "High", "Low"},
        {"Base", "And", "Or", "Not", "Xor", "Nand", "Nor", "PecAnd", "PecNand"},
        {"Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay",
            "SymPulseGenerator", "RetentiveOnDelay", "Counter", "HoursCounter", "WipingRelay",
            "Trigger", "AsymPulseGenerator", "YearClock", "OnOffDelay", "Random", "StairsSwitch",
            "ComfortSwitch", "WipingRelayPEC", "Message"}};
    dict.put("knownBlocks", sArr);
    // Matches L2's table except for entries 8 and 9, which are 4 and 4 here instead of 0 and 0.
    int[] iArr = {56, 27, 15, 48, 16, 58, 12, 8, 4, 4, 8, 0, 5};
    dict.put("maxValues", iArr);
    TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new Seconds()};
    dict.put("availableTimeUnits", availableTimeUnits);
    dict.put("longCounter", new Boolean(true));
    dict.put("blockmode", new Boolean(true));
    dict.put("asymPulseWithDifferentTimeUnits", new Boolean(true));
    dict.put("anyDayClock", new Boolean(true));
    dict.put("parameterItemTable", new ParameterItemTableLogo2());
    dict.put("displayWidth", new Integer(10));
    dict.put("msgPrioCount", new Integer(10));
    dict.put("prgName", Boolean.TRUE);
    return dict;
  }
}
