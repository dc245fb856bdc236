/*
 * Describes a Logo2-based hardware variant whose capability dictionary comes from the static
 * getSystemInfo method, which is called once during class initialization and registered under
 * "L2". The overrides return firmware id 17103, id 9 and order 800.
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

/** This class represents the Logo2 hardware. */
public class L2 extends Logo2 {

  // ---------------------------------------------------------------
  // - Variables Declaration
  // ---------------------------------------------------------------
  static final long serialVersionUID = 1L;
  /** The serializedDataVersion is also for constructors with no "objects to copy" */
  private int serializedDataVersion = 1;

  // -----------------------------------------------------------------------------------
  // - Variables to store the System Info data
  // -----------------------------------------------------------------------------------

  static {
    cSystemInfoDict.put("L2", L2.getSystemInfo());
  }

  @Override
  public int getFirmwareID() {
    return 17103;
  }

  @Override
  public int getID() {
    return 9;
  }

  @Override
  public int getOrder() {
    return 800;
  }

  protected static Dictionary getSystemInfo() {
    Hashtable dict = new Hashtable(20);
    // Compared with L1, this adds PecAnd and PecNand to the base row and OnOffDelay, Random,
    // StairsSwitch, ComfortSwitch, WipingRelayPEC and Message to the special row.
    String[][] sArr = {{"Constant", "Input", "Output", "Marker", "High", "Low"},
        {"Base", "And", "Or", "Not", "Xor", "Nand", "Nor", "PecAnd", "PecNand"},
        {"Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay",
            "SymPulseGenerator", "RetentiveOnDelay", "Counter", "HoursCounter", "WipingRelay",
            "Trigger", "AsymPulseGenerator", "YearClock", "OnOffDelay", "Random", "StairsSwitch",
            "ComfortSwitch", "WipingRelayPEC", "Message"}};
    dict.put("knownBlocks", sArr);
    // This table is two entries longer than L1's: entry 5 rises from 9 to 58, entry 10 from 4 to
    // 8, and the two new entries are 0 and 5.
    int[] iArr = {56, 27, 15, 48, 16, 58, 12, 8, 0, 0, 8, 0, 5};
    dict.put("maxValues", iArr);
    TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new Seconds()};
    dict.put("availableTimeUnits", availableTimeUnits);
    dict.put("longCounter", new Boolean(true));
    dict.put("blockmode", new Boolean(true));
    // asymPulseWithDifferentTimeUnits, anyDayClock, displayWidth, msgPrioCount and prgName are not
    // set by L1 and appear only here and in Asi2.
    dict.put("asymPulseWithDifferentTimeUnits", new Boolean(true));
    dict.put("anyDayClock", new Boolean(true));
    dict.put("parameterItemTable", new ParameterItemTableLogo2());
    dict.put("displayWidth", new Integer(10));
    dict.put("msgPrioCount", new Integer(10));
    dict.put("prgName", Boolean.TRUE);
    return dict;
  }
}
