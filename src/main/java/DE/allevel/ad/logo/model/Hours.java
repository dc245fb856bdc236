/*
 * Models hours and minutes on top of a millisecond count in fTime. The high value is whole hours,
 * capped at fHighMax, and the low value is the minutes within the hour. getTimeValue and
 * getLogoTime both work in total minutes, and overlay copies the hour and minute into a calendar.
 * Both setTime overloads rebuild fTime from hours and minutes.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;
import java.util.Calendar;

public class Hours extends TimeUnit{
  
  static final long serialVersionUID = 0L;
  private int hoursSerializedDataVersion = 1;
  
  static public final String UNIT_KEY = "dialog.timeParameter.hours";

  static public final String DEFAULT_UNIT_STRING = "hours";
  
  static public final String UNIT_ABBREVIATION = "h";

  public Hours() {
    super();
  }
  
  public Hours( TimeUnit timeUnit ) {
    setMilliseconds( timeUnit.getMilliseconds() );
  }
  
  public String getDefaultUnitString(){
    return DEFAULT_UNIT_STRING;
  }

  public String getUnitAbbreviation(){
    return UNIT_ABBREVIATION;
  }
  
  public IntValueProperties getHigh() {
    return 
      new IntValueProperties( fHighMin, fHighMax, fHighInc, getHighValue(),
                              "error.dialog.invalidValue", "Invalid Value for hours.");
  }

  //Hours
  public int getHighValue() {
    // Whole hours, clipped to fHighMax so that a longer stored span reports the maximum instead of
    // leaving the editor range.
    int v = (int)( fTime / (1000*60*60) );
    return ( v > fHighMax ) ? fHighMax : v;
  }


  public int[] getLogoTime(){
    // Splits total minutes into two bytes with the high byte flagged by 0xC0; for example 2 h 30
    // min gives 150, so the bytes are 0xC0 and 150.
    int time = 60*getHighValue() + getLowValue();
    int[] lTime = new int[2];
    lTime[0] =  time/256 | 0xC0;
    lTime[1] = time%256;
    return lTime; 
  }

  
  public IntValueProperties getLow() {
    return
      new IntValueProperties( fLowMin, fLowMax, fLowInc, getLowValue(),
                              "error.dialog.invalidValue",
                              "Invalid Value for minutes.");
  }
  
  //Minutes
  public int getLowValue() {
    return (int) ( ( fTime / (1000*60) ) % 60 );
  }
  
  public int getTimeValue() {
    return 60*getHighValue() + getLowValue();
  }  

  
  public String getLowValueUnitKey() {
    return "dialog.timeParameter.minutes";
  }
  
  public String getLowValueUnitAbbreviation() {
    return "m";
  }

  
  public String getUnitKey() {
    return UNIT_KEY;
  }
  
  public Calendar overlay( Calendar currentTime ) {
    // Works on a new calendar, so the caller's instance is left untouched and only the hour of day
    // and the minute change.
    Calendar overlayedTime = Calendar.getInstance( Language.getLocale() );
    overlayedTime.setTime( currentTime.getTime() );
    overlayedTime.set( Calendar.HOUR_OF_DAY, getHighValue() );
    overlayedTime.set( Calendar.MINUTE, getLowValue() );

    return overlayedTime;
  }

  
  public void read(StorableInput dr) throws IOException {
    super.read(dr);
  }
  
  public void setTime( int high, int low ) {
    // The 1000L literal makes the hour product a long, so large hour counts do not overflow int.
    fTime = high * 1000L * 60 * 60 + low * 1000 * 60; // high and low are set, store as value
  }

  public TimeUnit setTime(int value) {
    // The value is total minutes, clamped to 0..5999 and stored with zero hours; 90 reads back as
    // 1 h 30 min.
    int rangedValue = Util.getValueInRange(0, 5999, value);
    setTime( 0, rangedValue );
    return this;
  }


  public void write(StorableOutput dw) {
    super.write(dw);
  }  
}
