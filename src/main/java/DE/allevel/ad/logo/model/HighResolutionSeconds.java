/*
 * Represents a seconds time unit that stores milliseconds but is shown and edited in hundredths of
 * a second. The low part is the millisecond remainder of fTime, divided by ten for the editing
 * range and for the two-digit display. getLogoTime packs the total, in 10 ms steps, into two
 * bytes. setTime clamps raw input before storing it.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

public class HighResolutionSeconds extends Seconds {

  private static final long serialVersionUID = 2968868495892919412L;
  
  /**
   * Widens the low field to cover every millisecond of a second, 0 to 999, in single steps.
   */
  public HighResolutionSeconds() {
    fLowMax = 999;
    fLowInc = 1;
  }
  
  public HighResolutionSeconds( TimeUnit timeUnit ) {
    this();
    setMilliseconds( timeUnit.getMilliseconds() );
  }
 
  static public final String UNIT_KEY = "dialog.timeParameter.highResolutionSeconds";
  
  @Override
  public int getLowValue() {
	  return (int)(fTime % 1000);  
  }
  @Override
  public IntValueProperties getLow() {
    // The editor works in hundredths, so the range maximum becomes 99 and a stored 1234 ms shows a
    // low value of 23.
    return new IntValueProperties( fLowMin, fLowMax/10, fLowInc, getLowValue()/10,
                                   "error.dialog.invalidValueIncrement",
                                   "Invalid Value for Milliseconds.");
  }

  @Override
  public int getTimeValue() {
    return getHighValue() * 1000 + getLowValue();
  }
  
  @Override
  public String getUnitKey() {
    return UNIT_KEY;
  }
  
  @Override
  public int[] getLogoTime(){
    // Packs the time, in 10 ms units, into two bytes with the high byte flagged by 0x40; for
    // example 12340 ms gives 1234, so the bytes are 0x44 and 210.
    int time = getTimeValue() / 10;
    int[] lTime = new int[2];
    lTime[0] =  time/256 | 0x40;
    lTime[1] = time%256;
    return lTime; 
  } 
  
  public TimeUnit setTime(int value){
    // The clamped value goes straight into fTime without being split into high and low parts.
    int rangedValue = Util.getValueInRange(0, 99990, value);
    fTime = rangedValue;
    return this;
  }

  /**
   * TenMilliSeconds is refused outright; conversion to a Seconds unit is lossless when the
   * millisecond part is a multiple of five.
   */
  public boolean isNoLossConvertibleTo( TimeUnit timeUnit ) {
    if( timeUnit instanceof TenMilliSeconds )
      return false;
    else if( timeUnit instanceof Seconds  &&
        getLowValue()%5 == 0 )
      return true;
    else
      return super.isNoLossConvertibleTo( timeUnit );
  }

  @Override
  public String getTimeAsString() {
    // Negative parts yield the literal error text. Otherwise 5 s and 70 ms becomes 05:07 followed
    // by the abbreviation, and the pulse flag masks both parts with dashes.
    if( getHighValue() < 0 || getLowValue() < 0 )
      return "Error ";
    
    String high = String.valueOf( getHighValue() );
    String low = String.valueOf( getLowValue()/10 );
    if( high.length() < 2 )
      high = "0" + high;
    if( low.length() < 2 )
      low = "0" + low;

    if( fPulse ) {
      high = "--";
      low = "--";
    }
      
    return high + ":" + low + getUnitAbbreviation();
  }
  
  @Override
  public String getTimeAsStringLong() {
    String high = String.valueOf( getHighValue() );
    String low = String.valueOf( getLowValue()/10 );
    if( high.length() < 2 )
      high = "0" + high;
    if( low.length() < 2 )
      low = "0" + low;

    return high + ":" + low + " " + Language.getString( getUnitKey(), getDefaultUnitString() );
  }

  @Override
  public TimeUnit timeUnitSub( TimeUnit other ) {
    if( other == null  ||
        ! getUnitKey().equals( other.getUnitKey() ) )
      throw new UnsupportedOperationException();

    TimeUnit ret = getNewTimeObject( getUnitKey() );
    // The result is set only when this time is strictly larger. A smaller or equal minuend returns
    // the fresh object unchanged instead of a negative span.
    if( getMilliseconds() > other.getMilliseconds() )
      ret.setMilliseconds( getMilliseconds() - other.getMilliseconds() );
    
    return ret;
  }
}
