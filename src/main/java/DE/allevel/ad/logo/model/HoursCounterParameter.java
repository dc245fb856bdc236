/*
 * Simulates an operating-hours counter. Each cycle it adds enabled minutes to the operating time
 * (OT), counts down the remaining minutes (MN) of a maintenance interval (MI), and raises its
 * output once MN is zero. getValue drives calculateValue, which picks the old or the extended
 * algorithm depending on whether the block's hardware supports "extHourscounter". MI and the OT
 * start value live in lazily built Timer objects limited to one UnlimitedHours unit, and
 * initTimeRemaining derives MN from them. State is saved either by Java serialization, which
 * mirrors the timers into int fields, or by the Storable read/write pair, whose field orders must
 * match.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.awt.HeadlessException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

public class HoursCounterParameter extends ProtectionParameter {

  private int hoursCounterSerializedDataVersion = 2;
  static final long serialVersionUID = 0L;
  
  /**
   * Counting states held in fState: READY before any counting, RUNNING while counting, and WAITING
   * once counting stops.
   */
  private static final transient int READY = 0;
  private static final transient int RUNNING = 1;
  private static final transient int WAITING = 2;

  
  protected int fOperatingTime; //in minutes
  protected transient int fTimeRemaining; // in minutes
  protected boolean fOutputIndependentOfEn; 
  
  /**
   * Simulation clock time, in ms, from which the next whole minute is counted; between cycles it
   * keeps the sub-minute remainder.
   */
  protected transient long fLastCntOt;
  protected transient int fState;

  /**
   * Used by the old style only: the partial minute, in ms, already elapsed when enable dropped, so
   * that counting later resumes from it.
   */
  protected transient long fDiff = 0L;
  
  /**
   * Cached answer to the extHourscounter query, refreshed whenever the block sits in a wiring
   * diagram; null counts as false.
   */
  private Boolean fExtendedCounter;

  //old style
  protected int fMaintenanceInterval;
  /**
   * Together with fMaintenanceInterval, holds serialized copies of MI in whole hours and of OT
   * start in minutes; writeObject fills them and readObject applies them.
   */
  protected int fOperatingTimeStart;
  
  //new style
  private Timer fMI_Timer;
  private Timer fOT_StartTimer;

  /**
   * The MI value seen by the last extended cycle, used to notice MI edits and recompute MN.
   */
  private transient int fLastMIMinutes;
  /**
   * Java deserialization leaves transient fields at their defaults, so this reads false until init
   * with doAll sets it again.
   */
  private transient boolean fFirstCycle = true;

  /**
   * The previous cycle's enable, which lets the cycle after enable falls still count the elapsed
   * minutes.
   */
  private transient boolean fLastEnabled = false;

  public HoursCounterParameter() {
  }
  
  public HoursCounterParameter( Block block ) {
    super( block );
    setRemanenceAvailable( true );
    getRemanenceObject().setRemanence( true );
    // fData is the amount getAllocatedREM reports.
    fParameter = 2;
    fAllocatedTimer = 0;
    fData = 4;
    fOperatingTime = 0;

    long currentTime = new Date().getTime();
    fLastCntOt = currentTime;
    
    fDiff = 0L;
  }

  protected boolean calculateValue( boolean reset, boolean enable, boolean reload ) {
    return isExtendedCounter() ? calculateValueNew( reset, enable, reload ) : 
      calculateValueOld( reset, enable, reload );
  }

  private boolean isExtendedCounter() {
    // Outside a wiring diagram the last cached answer is kept.
    if( getBlock().getWiringDiagram() != null )
      fExtendedCounter = new Boolean( getBlock().getWiringDiagram().getHardware().supports( "extHourscounter" ) );
    if (fExtendedCounter != null)
    	return fExtendedCounter.booleanValue();
    else
  	  return false;
  }

  private boolean calculateValueOld( boolean RES, boolean EN, boolean reload ) {
    boolean result = false;
    long currentTime = fInterpreter.getCurrentSimulationClockTime();

    // Reload clears OT, reloads MN from MI and restarts the minute reference.
    if( reload ) {
      fOperatingTime = 0;
      fTimeRemaining = getMI_Minute();
      fLastCntOt = currentTime;
      fState = READY;
    } else {
      if( RES )
        fTimeRemaining = getMI_Minute();
      if( EN ) {
          fState = RUNNING;
          // The output reflects MN before this cycle's count, so it rises one cycle after MN
          // reaches zero.
          if( fTimeRemaining == 0 ) {
            result = true;
          }

          // Counts whole minutes since the reference. For example 150000 ms gives 2, and the
          // reference moves to now minus 30000 ms so the 30 s remainder carries over.
          int d = (int) (currentTime - fLastCntOt) / 60000;
          if( d >= 1 ) {
            fOperatingTime += d;
            fTimeRemaining -= d;
            if (fTimeRemaining < 0) {
              fTimeRemaining = 0;
            }
            fLastCntOt = currentTime - (currentTime-fLastCntOt)%60000;
          }
      } else {
        // While disabled, the first idle cycle saves the partial minute. WAITING cycles then hold
        // the reference that far behind now, which freezes the partial minute, and READY simply
        // follows the clock.
        if( fState == RUNNING ) {
          fDiff = currentTime - fLastCntOt;
          fState = WAITING;
        } else if( fState == WAITING ) {
          fLastCntOt = currentTime - fDiff;
        } else {
          fLastCntOt = currentTime;
        }
      }
    }//end no reload
    return result;   
  }  

  private boolean calculateValueNew( boolean RES, boolean EN, boolean reload ) {
    long currentTime = fInterpreter.getCurrentSimulationClockTime();

    // An MI change is noticed here. The first one after init aligns MN with OT, and later ones go
    // through updateMNAcordingToMI.
    if( fLastMIMinutes != getMI_Minute() ) {
      if( fFirstCycle ) {
        this.initTimeRemaining();
      fFirstCycle = false;
      } else {
        updateMNAcordingToMI();
      }
      fLastMIMinutes = getMI_Minute();
    }
    
    boolean result  = false;

    // Reload also clears the OT start value and fires a parameter set event so that the cleared
    // values are published.
    if( reload ) {
      setOTStart_Minute( 0 );
      fOperatingTime = 0;
      fTimeRemaining = getMI_Minute();
      fLastCntOt = currentTime;
      fState = READY;
      //clear value after reload
      fireParameterSetEvent();
    } else {

      // When the output is independent of enable, the previous output is held through disabled
      // cycles and only reset clears it.
      if( isOutputIndependentOfEn() ) {
        result = fLastBinaryValue;
      }

      // Reset reloads MN and clears the output. Forcing WAITING keeps the minute reference from
      // restarting while reset is held.
      if( RES ){
        fTimeRemaining = getMI_Minute();
        result = false;
        fState = WAITING;
      }

      // Counting continues for one cycle after enable falls, through fLastEnabled, so the last
      // elapsed minutes are not lost.
      if( EN || fLastEnabled ) {


        // Entering RUNNING restarts the minute reference at now, so idle time is not counted.
        if( fState != RUNNING && ! RES ) {
          fLastCntOt = currentTime;
          fState = RUNNING;
        }

        if( fTimeRemaining == 0 ) {
          result = true;
        }

        int d = (int) (currentTime - fLastCntOt) / 60000;
        if( d >= 1 ) {
          fOperatingTime += d;
          // While reset is held only OT grows, and MN stays at the reloaded MI.
          if (!RES) {
            fTimeRemaining -= d;
          }

          if (fTimeRemaining < 0) {
            fTimeRemaining = 0;
          }
          fLastCntOt = currentTime - (currentTime-fLastCntOt)%60000;
        }
      } else {
        // Unlike the old style, this drops the partial minute when counting stops.
        fState = WAITING;
        fLastCntOt = currentTime;
      }
    }//end no reload

    fLastEnabled = EN;
    fLastBinaryValue = result;
    return result;
  } 

  public int getAllocatedRAM() {
    return 0;
  }

  public int getAllocatedREM() {
    return fData;
  }
 
  public Integer getOperatingTime() {
    // Returns whole hours, truncated, so 125 minutes report 2.
    return new Integer( fOperatingTime / 60 );
  }
  
  public TimeUnit getOTProperties() {
    // OT can exceed MI's range, so this unit allows up to 99999 hours.
    UnlimitedHours ot = new UnlimitedHours( 99999 );
    ot.setTime( fOperatingTime / 60, fOperatingTime % 60  );
    return ot;
  }
  
  public void setOperatingTime( Integer time ) {
	  fOperatingTime =  time.intValue() * 60;
  }

  public String calculateCurrentParameterText() {

    // Each value is padded by extendToSameLength so that the three lines line up on the right.
    String miValue = getMITimer().getParamTime().getParameterText();
    miValue = extendToSameLength( miValue );

    String mnValue = getMNProperties().getParameterText();
    mnValue = extendToSameLength( mnValue );
    
    String otValue = getOTProperties().getParameterText();
    otValue = extendToSameLength( otValue );
    return 
      "MI=" + miValue + "\n" + 
      "MN=" + mnValue + "\n" +  
      "OT=" + otValue;
  }

  private String extendToSameLength( String preStr ) {
    // Pads on the left with the tail of the blank literal, so strings of up to 8 characters come
    // out at the literal's width; longer or null strings pass through unchanged.
    if( preStr != null  &&  preStr.length() <= 8) {
      return "         ".substring( preStr.length() ) + preStr;
    }
    
    return preStr;
  }
  
  private Timer GetUnlimitedHoursTimer( String nameKey, int highMax ) {
    // Builds a Timer whose only available unit is UnlimitedHours with the given hour cap, and
    // selects that unit.
    Timer timer = new Timer( nameKey );
    setAvailableTimeUnitToUnlimited( timer, highMax );
    timer.setParamTime( timer.getAvailableTimeUnitObjects()[0] );
    return timer;
  }

  private void setAvailableTimeUnitToUnlimited( Timer timer, int highMax ) {
    TimeUnit[] availableTimeUnits = {
      new UnlimitedHours( highMax ) 
    };
    timer.setAvailableTimeUnits( availableTimeUnits );
  }
  
  public Timer getMITimer() {
    // fMI_Timer is assigned before setMI_Minute, which calls back into this getter; in the other
    // order the getter would recurse without end.
    if( fMI_Timer == null ) {
      fMI_Timer = GetUnlimitedHoursTimer( "dialog.parameter.hoursCounter.maintenanceInterval", 9999 );
      setMI_Minute( 0 );
    }
    
    // Restores a timer loaded with extra units to the single UnlimitedHours unit.
    if( fMI_Timer.getAvailableTimeUnitObjects().length > 1 ) {
      setAvailableTimeUnitToUnlimited( fMI_Timer, 9999 );
      System.err.println( "Timebase for MI error." );
    }

    // A Reference parameter time whose unit cap is not 9999 hours is given a fresh 9999-hour unit.
    if( fMI_Timer.getParamTime() instanceof Reference ) {
      Reference ref = (Reference) fMI_Timer.getParamTime();
      if( ref.getTimeUnit().fHighMax != 9999 ) {
        if( Global.debug )
          System.err.println( "Error timebase for refrence found, corrected." );
        ref.setTimeUnit( new UnlimitedHours( 9999 ) );
      }
    }

    return fMI_Timer;
  }
  
  
  public int getMI_Minute() {
    // Returns MI in whole minutes, derived from the parameter time's milliseconds.
    return (int) (getMITimer().getParamTime().getMilliseconds() / 60000);
  }
  
  public AnalogValueProperties getMaintenanceInterval() {
    // Edits MI in whole hours, 0 to 9999, taken from the high part of the timer value.
    return new AnalogValueProperties( 0, 9999, 1, getMITimer().getParamTimeProperties().getCurrentValue().
                                      getHigh().getCurrentValue(),
                                      0, true,
                                      "error.dialog.invalidValue", "Invalid value.");
  }
  
  public void setMaintenanceInterval( AnalogValueProperties newValue ) {
    setMaintenanceInterval( newValue.getCurrentValue() );
  }
  
  public TimeValueProperties getMIProperties() {
    TimeValueProperties props = getMITimer().getParamTimeProperties();

    props.setParameter( this );

    return props;
  }

  public Timer getOTStartTimer() {
    if( fOT_StartTimer == null ) {
      fOT_StartTimer = GetUnlimitedHoursTimer( "dialog.parameter.hoursCounter.totalTimeStart", 99999 );
      setOTStart_Minute( 0 );
    }

    if( fOT_StartTimer.getAvailableTimeUnitObjects().length > 1 ) {
      setAvailableTimeUnitToUnlimited( fOT_StartTimer, 99999 );
      System.err.println( "Timebase for start_OT error." );
    }
    
    return fOT_StartTimer;
  }
  
  public int getOTStart_Minute() {
    return (int) (getOTStartTimer().getParamTime().getMilliseconds() / 60000);
  }  
  
  public TimeValueProperties getOperatingTimeStart() {
    TimeValueProperties props = getOTStartTimer().getParamTimeProperties();

    props.setParameter( this );
    
    return props;
  }
  
  public String getParameterText() {
    StringBuffer buffer = new StringBuffer( 50 );
    
    // OT start and the output mode are shown only for hardware with the extended counter. Q->0
    // reads R when the output ignores enable and R+En otherwise.
    buffer.append("MI=").
            append(getMITimer().getParamTime().getParameterText()).
            append(getProtectionSign());
    if(isExtendedCounter()) {
      buffer.append("\nOT=").
              append(getOTStartTimer().getParamTime().getParameterText()).
              append("\nQ->0=").
              append(isOutputIndependentOfEn().booleanValue() ? "R" : "R+En");
    }

    return buffer.toString();
  }
  
  public boolean getValue( boolean rw, boolean en, boolean lw ) {
      // After each cycle the runtime text is rebuilt and listeners are notified.
      boolean value = calculateValue( rw, en, lw );
      fCurrentParameterText = calculateCurrentParameterText();
      fireParameterUpdateEvent();
      return value;
  }

  public Integer getTimeRemaining() {
    // Returns hours rounded up, so 61 remaining minutes report 2.
    return new Integer( (int) Math.ceil( ( (double) ( fTimeRemaining ) ) / 60.0 ) );
  }
  
  public TimeUnit getMNProperties() {
    UnlimitedHours mn = new UnlimitedHours( 9999 );
    mn.setTime( fTimeRemaining / 60, fTimeRemaining % 60  );
    return mn;
  }
  
  public void setTimeRemaining( Integer newValue ) {
    // The argument is in hours, while MN is kept in minutes.
    fTimeRemaining = newValue.intValue() * 60;
  }

  public void init( Interpreter in, boolean doAll ) {
    super.init( in, doAll );
    
    getMITimer().init( in );
    
    // The minute reference restarts at the current simulation time on every init.
    fLastCntOt = this.fInterpreter.getCurrentSimulationClockTime();
    if( doAll ) {
      if( isExtendedCounter() ) {
        // OT is set to the OT start value before initTimeRemaining runs, because that method reads
        // fOperatingTime. With fLastMIMinutes at 0, the first cycle recomputes MN again for any
        // nonzero MI.
        fOperatingTime = getOTStart_Minute();
        initTimeRemaining();
        fState = READY;
        fLastMIMinutes = 0;
        fFirstCycle = true;
      } else {
        fTimeRemaining = getMI_Minute();
        fOperatingTime = 0;
        fState = READY;
        fDiff = 0;
        fLastMIMinutes = 0;
      }
    } 
  } // end init

  public void setMaintenanceInterval( int mi_Hour ) {
    // The argument is in hours, while MI and MN are stored in minutes.
    int mi = mi_Hour*60;
    
    if( ! isExtendedCounter() ) {
      setMI_Minute( mi );
      fTimeRemaining = mi;
    } else {
      setMI_Minute( mi );
      
      // While the simulation runs, MN restarts at the full interval; otherwise initTimeRemaining
      // aligns it with OT.
      if( fInterpreter != null &&
          fInterpreter.getStateMachine().isRunning() ) {
        fTimeRemaining = mi;
      } else {
        initTimeRemaining();
      }
    }
  }
  
  public void updateMNAcordingToMI() {
    if( fInterpreter != null &&
        fInterpreter.getStateMachine().isRunning() ) {
      fTimeRemaining = getMI_Minute();
    } else {
      initTimeRemaining();
    }
  }

  public void setMIProperties( TimeValueProperties newTimeProp ) {
    newTimeProp.setParameter( this );
    
    getMITimer().setParamTimeProperties( newTimeProp );
    
    // MN restarts at the new interval, computed as hours times 60 plus minutes.
    fTimeRemaining = newTimeProp.getCurrentValue().getHigh().getCurrentValue()*60 + 
    newTimeProp.getCurrentValue().getLow().getCurrentValue();
  }
  
  private void setMI_Minute( int mi ) {
    UnlimitedHours miTime = new UnlimitedHours( 9999 );
    miTime.setTime( mi );
    getMITimer().setParamTime( miTime );
  }
  
  public Boolean isOutputIndependentOfEn() {
    return fOutputIndependentOfEn;
  }
  
  public boolean isAvailable( Hardware hardware, List vector ) {
    boolean result = super.isAvailable( hardware, vector );
    
    // The checks run in order and only the first failing one is reported: reference support, OT
    // start, enable-independent output, then timebase.
    if( getMITimer().getParamTimeProperties().isReference() && 
        ! hardware.supports( "HoursCounter_ref" ) ) {
      vector.add( new ErrorInfo( this, Language.getString( "error.hardware.referenceNotSupported", "The reference is not supported by the device %.",
          hardware.getLocalizedPath() + hardware.getLocalizedName() ), hardware ) );
      return false;
      
    } else if( getOTStart_Minute() != 0 && 
               ! hardware.supports( "extHourscounter" ) ) {
      vector.add(  new ErrorInfo( this, "error.convert.hoursCounter.operatingTimeStart", hardware ) );
      return false;
      
    } else if( isOutputIndependentOfEn() && 
               ! hardware.supports( "extHourscounter" ) ) {              
      vector.add(  new ErrorInfo( this, "error.convert.hoursCounter.outputEnIndependent", hardware ) ); 
      return false;
      
    } else if( ! ( ( getOTStart_Minute()%60 == 0 &&
                     getMI_Minute()%60 == 0 ) || 
                     hardware.supports( "hoursCounterTimebase" ) ) ) {
      // Without hoursCounterTimebase, both MI and OT start must be whole hours, so an MI of 90
      // minutes fails.
      vector.add( new ErrorInfo( this, "error.convert.hoursCounter.timebase", hardware ) ); 
      return false;
    }
    
    return result;
  }

  public void setOutputIndependentOfEn( Boolean outputBehaviour ) {
    fOutputIndependentOfEn = outputBehaviour;
  }
  
  public void setOperatingTimeStart( int operatingTimeStart ) {
    // Ignored unless the hardware has the extended counter. OT and MN are reset only when an
    // interpreter exists and is not running.
    if( isExtendedCounter() ) {

      setOTStart_Minute( operatingTimeStart );
    
      if( fInterpreter != null && 
          ! fInterpreter.getStateMachine().isRunning() ) { 

        fOperatingTime = operatingTimeStart;
        initTimeRemaining();
      }
    }
  }
  
  public void setOperatingTimeStart( TimeValueProperties value ) {
    getOTStartTimer().setParamTime( value.getCurrentValue() );
  }
  
  private void setOTStart_Minute( int otStart ) {
    UnlimitedHours otTime = new UnlimitedHours( 99999 );
    otTime.setTime( otStart );
    getOTStartTimer().setParamTime( otTime );
  }

  private void initTimeRemaining() {
    if( ! isExtendedCounter() ) {
      fTimeRemaining = getMI_Minute();
    } else {
      // MN is the rest of the current interval, so MI 600 and OT 1450 give 600 - 250 = 350. An MI
      // of 0 gives 0, which avoids a modulo by zero.
      if( getMI_Minute() > 0 )
        fTimeRemaining = getMI_Minute() - fOperatingTime % getMI_Minute();
      else
        fTimeRemaining = 0;
    }
  }

  private void readObject(ObjectInputStream s)
      throws ClassNotFoundException, IOException, HeadlessException {
    s.defaultReadObject();
    // Remanence is forced on for objects that were saved without it.
    if ( ! getRemanenceAvailable() ) {
      setRemanenceAvailable( true );
      getRemanenceObject().setRemanence( true );
    }
    
    // Version 2 data rebuilds MI from its whole-hour copy unless MI is a reference, and rebuilds
    // OT start from its minute copy.
    if( hoursCounterSerializedDataVersion < 2 ) {
      hoursCounterSerializedDataVersion = 2;
    }
    //version 2
    if( ! getMITimer().getParamTimeProperties().isReference() && 
      fMaintenanceInterval != getMI_Minute()/60 ) 
      setMI_Minute( fMaintenanceInterval*60 );
    
    setOTStart_Minute( fOperatingTimeStart );
  }

  private void writeObject( ObjectOutputStream s ) throws IOException {
    //version 2
    fMaintenanceInterval = getMI_Minute()/60;
    // The int copies are refreshed just before defaultWriteObject, so the stream carries the
    // current timer values.
    fOperatingTimeStart = getOTStart_Minute();
    
    s.defaultWriteObject();
  }
  
  public void read( StorableInput dr ) throws IOException {
    super.read( dr );
    
    // Fields are read in exactly the order write emits them, so a change on one side needs the
    // same change on the other.
    fOperatingTime = dr.readInt();
    
    fMI_Timer = (Timer) dr.readStorable();
    // Loaded timers are reset to a single UnlimitedHours unit with the matching cap.
    setAvailableTimeUnitToUnlimited( fMI_Timer, 9999 );
    
    fTimeRemaining = dr.readInt();
    fLastCntOt = dr.readLong();
    fDiff = dr.readLong();
    
    fOT_StartTimer = (Timer) dr.readStorable();
    setAvailableTimeUnitToUnlimited( fOT_StartTimer, 99999 );

    fOutputIndependentOfEn = dr.readBoolean();
  }

  
  public void write( StorableOutput dw ) {
    super.write( dw );
    
    dw.writeInt( fOperatingTime );

    dw.writeStorable( getMITimer() );
    
    dw.writeInt( fTimeRemaining );
    dw.writeLong( fLastCntOt );
    dw.writeLong( fDiff );

    dw.writeStorable( getOTStartTimer() );

    dw.writeBoolean( fOutputIndependentOfEn );
  }

}
