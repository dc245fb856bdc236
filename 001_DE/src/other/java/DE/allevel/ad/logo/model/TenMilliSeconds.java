package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Util;

public class TenMilliSeconds
extends Seconds
{
  public static final String UNIT_KEY="dialog.timeParameter.tenmilliseconds";

  public static final String LOW_UNIT_KEY="dialog.timeParameter.lowtenmilliseconds";

  public TenMilliSeconds()
  {
    fLowMax=99;
    fLowInc=1;
  }

  public int getLowValue()
  {
    // Tens of the last three digits of fTime, so 2350 gives 35.
    return (int)(((fTime) % 1000)/10);
  }

  public String getLowValueUnitKey()
  {
    return LOW_UNIT_KEY;
  }
  
  public int[] getLogoTime()
  {
    // Total in tens of milliseconds split into high and low byte. 12.34 gives 1234, which yields
    // {4, 210}.
    int time = getHighValue() * 100 + getLowValue();
    int lTime[] = {(((int)(time / 256))|0), (time%256)};
    return lTime;
  }
  
  /**
   * checks if the information in the time unit is lost when converting this
   * value to the passed time unit.
   * 
   * @param timeUnit the time unit to which the time unit will be converted
   * @return true if by conversion no information is lost, false otherwise
   */
  public boolean isNoLossConvertibleTo(TimeUnit timeUnit)
  {
    // Only these two units keep the tens-of-milliseconds resolution.
    if ((timeUnit instanceof TenMilliSeconds) || (timeUnit instanceof HighResolutionSeconds))
      return true;
    return false;
  }

  public String getLowValueUnitAbbreviation()
  {
    return "tx";
  }

  public TimeUnit setTime(int value)
  {
    // Values are clamped to 0..9999 and stored entirely in the low part.
    value=Util.getValueInRange(0,9999,value);
    setTime(0,value);
    return this;
  }
  
  public String getUnitKey()
  {
    return UNIT_KEY;
  }
  
}
