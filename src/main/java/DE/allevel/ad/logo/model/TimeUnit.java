/*
 * Models a duration stored as milliseconds in fTime. Concrete subclasses present it as a high and
 * a low value in their own unit, each part with its own min/max/step range. getNewTimeObject maps
 * a unit key to a fresh subclass instance, and both convertTo and timeUnitSub rely on it. The text
 * forms are built from the subclass high and low values. read and write persist fTime and the six
 * range fields in one fixed order, while the interpreter is attached only through init.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;

import java.io.IOException;
import java.io.Serializable;

public abstract class TimeUnit implements Serializable, Storable, Cloneable {
  
  static final long serialVersionUID = 0;
  
  private int timeUnitSerializedDataVersion = 1;
  public static String UNIT_KEY = "";
  protected boolean fPulse = false;
  protected long fTime;
  
  public void setPulse(boolean b){
    this.fPulse = b;
  }
  
  protected int fHighMin = 0;
  protected int fHighMax = 99;
  protected int fHighInc = 1;
  
  protected int fLowMin = 0;
  protected int fLowMax = 59;
  protected int fLowInc = 1;
  
  /**
   * Transient, so after Java deserialization the interpreter stays null until init is called
   * again.
   */
  protected transient Interpreter fInterpreter;
  
  public static long MINUTE_IN_MILLISECOND = 60 * 1000;
  
  public static long HOUR_IN_MILLISECOND = 60 * 60 * 1000;

  public TimeUnit() {
    this.fTime = 0L;
  }
  
  public String getUnitString() {
    return UNIT_KEY;
  }
  public abstract String getDefaultUnitString();

  public abstract IntValueProperties getHigh();

  public abstract int getHighValue();

  public abstract int getTimeValue();

  /**
   * Both operands must share a unit key, else UnsupportedOperationException is thrown; a null
   * other is rejected the same way before getUnitKey is called on it.
   */
  public TimeUnit timeUnitSub(TimeUnit other) {

    // erstmal nur Implementierung wenn die TimeUnits vom selben typ sind.
    if (other == null || !getUnitKey().equals(other.getUnitKey()))
      throw new UnsupportedOperationException();

    TimeUnit ret = getNewTimeObject(this.getUnitKey());

    // wenn die andere kleiner (oder gleich) ist kommt 0 raus!
    if (getMilliseconds() > other.getMilliseconds()) {
      int high = this.getHighValue() - other.getHighValue();
      int low = this.getLowValue() - other.getLowValue();

      // Borrow from high: with a low range up to 59 in steps of 1, 3:10 minus 1:20 gives high 2
      // and low -10, which becomes high 1 and low 50.
      if (low < 0) {
        high--;
        low += this.getLow().getMax() + this.getLow().getInc();
      }
      ret.setTime(high, low);
    }

    return ret;
  }
  
  public boolean isNoLossConvertibleTo(TimeUnit timeUnit) {
    return this.getClass().equals(timeUnit.getClass());
  }

  public abstract int[] getLogoTime();

  public int getReferencedValue() {
    int[] logoTime = getLogoTime();
    // Joins the last two getLogoTime entries into a 14-bit value, keeping six bits of the
    // second-to-last entry: 0x41 and 0x10 give 256 * 1 + 16 = 272.
    return 256 * (logoTime[logoTime.length - 2] & 0x3F) + logoTime[logoTime.length - 1];
  }

  public abstract IntValueProperties getLow();

  public abstract int getLowValue();

  public long getMilliseconds() {
    return this.fTime;
  }

  /**
   * Returns null for any unmatched key, and for an unlimitedHours key whose suffix does not parse
   * as an integer.
   */
  public static TimeUnit getNewTimeObject(String unitKey) {
    
    if (unitKey.equals("dialog.timeParameter.seconds"))
      return new Seconds();

    if (unitKey.equals("dialog.timeParameter.minutes"))
      return new Minutes();
      
    if (unitKey.equals("dialog.timeParameter.hours"))
      return new Hours();
      
    if (unitKey.equals("dialog.timeParameter.months"))
      return new Months();
    
    if (unitKey.equals("dialog.timeParameter.highResolutionSeconds"))
      return new HighResolutionSeconds();
    
    if (unitKey.equals("dialog.timeParameter.tenmilliseconds"))
      return new TenMilliSeconds();
      
    if (unitKey.startsWith("dialog.timeParameter.unlimitedHours"))
      try {
        // Parsing starts one character past the prefix, so one separator character between prefix
        // and number is skipped.
        int highMax = new Integer(unitKey.substring("dialog.timeParameter.unlimitedHours".length()+1)).intValue();
        return new UnlimitedHours(highMax);
      } catch (Exception e) {
        System.out.println("failed to create unlimited hours object.");
      }

    return null;
  }

  /**
   * Negative parts yield "Error "; otherwise each part is padded to two digits, and pulse mode
   * replaces both with dashes, as in "--:--" plus the abbreviation.
   */
  public String getTimeAsString() {
    if (getHighValue() < 0 || getLowValue() < 0)
      return "Error ";

    String high = String.valueOf(getHighValue());
    String low = String.valueOf(getLowValue());

    if (high.length() < 2)
      high = "0" + high;
    if (low.length() < 2)
      low = "0" + low;
    if(this.fPulse){
     high="--"; 
     low="--";
    }

    return (high + ":" + low + this.getUnitAbbreviation());
  }
  
  public String getBCDString() {
    if (getHighValue() < 0 || getLowValue() < 0)
      return "0";

    String high = String.valueOf(getHighValue());
    String low = String.valueOf(getLowValue());

    if (high.length() < 2)
      high = "0" + high;
    if (low.length() < 2)
      low = "0" + low;
    
    // The decimal digits are read as hexadecimal, so each digit becomes one 4-bit BCD nibble: high
    // 12 and low 5 give 0x1205, returned as "1001000000101" without leading zeros.
    return Integer.toBinaryString(Integer.parseInt(high+""+low,16));
    
  }

  public String getTimeAsStringLong() {

    String high = String.valueOf(getHighValue());
    String low = String.valueOf(getLowValue());

    if (high.length() < 2)
      high = "0" + high;
    if (low.length() < 2)
      low = "0" + low;

    return (high + ":" + low + " " + Language.getString(this.getUnitKey(), this.getDefaultUnitString()));
  }

  public abstract String getUnitAbbreviation();

  public abstract String getUnitKey();
  
  public abstract String getLowValueUnitKey();
  
  public abstract String getLowValueUnitAbbreviation();

  /**
   * Must read in exactly the order write emits; changing either order breaks stored data.
   */
  public void read(StorableInput dr) throws IOException {
    this.fTime = dr.readLong();
    this.fHighMin = dr.readInt();
    this.fHighMax = dr.readInt();
    this.fHighInc = dr.readInt();
    this.fLowMin = dr.readInt();
    this.fLowMax = dr.readInt();
    this.fLowInc = dr.readInt();
  }

  public void setHighMax(Integer integer) {
    this.fHighMax = integer;

  }

  public void setHighMin(Integer integer) {
    this.fHighMin = integer;
  }

  public void setLowMax(Integer integer) {
    this.fLowMax = integer;
  }

  /**
   * Also raises the stored time to at least fLowMin minutes, whatever unit the subclass uses.
   */
  public void setLowMin(Integer integer) {
    this.fLowMin = integer;
      
    if (getMilliseconds() < integer.intValue() * 60 * 1000)
      this.setMilliseconds(fLowMin * 60 * 1000);
  }

  public Integer getHighMin() {
    return new Integer(fHighMin);
  }

  public Integer getHighMax() {
    return new Integer(fHighMax);
  }

  public Integer getLowMin() {
    return new Integer(fLowMin);
  }

  public Integer getLowMax() {
    return new Integer(fLowMax);
  }

  public void setMilliseconds(long l) {
    this.fTime = l;
  }

  public TimeUnit convertTo(TimeUnit timeUnit) {
    TimeUnit newUnit = getNewTimeObject(timeUnit.getUnitKey());
    newUnit.setMilliseconds(getMilliseconds());
    return newUnit;
  }
  
  public abstract void setTime(int high, int low);
  
  public abstract TimeUnit setTime(int high);

  public String toString() {
    return getParameterText();
  }

  public void write(StorableOutput dw) {
    dw.writeLong(this.fTime);
    dw.writeInt(this.fHighMin);
    dw.writeInt(this.fHighMax);
    dw.writeInt(this.fHighInc);
    dw.writeInt(this.fLowMin);
    dw.writeInt(this.fLowMax);
    dw.writeInt(this.fLowInc);
  }

  public String getParameterText() {
    return getTimeAsString();
  }

  public Object clone() {
    Object clone = null;
    try {
      clone = super.clone();
    }
    catch (CloneNotSupportedException e) {
    }

    return clone;
  }

  public void init(Interpreter interpreter) {
    this.fInterpreter = interpreter;
  }
}
