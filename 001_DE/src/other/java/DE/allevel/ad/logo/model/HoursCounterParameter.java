/*
 * Simulates an operating-hours counter block. Each getValue call runs calculateValue, which asks
 * the wiring diagram's hardware whether it supports "extHourscounter" and uses either the older or
 * the extended counting algorithm. Both add whole minutes of simulation-clock time to
 * fOperatingTime while enabled, count fTimeRemaining down from the maintenance interval, and raise
 * the output once it reaches zero. The maintenance interval (MI) and the start operating time (OT)
 * are kept as minute values inside two lazily built Timer objects, each with one UnlimitedHours
 * time unit, and the getters repair a wrong time base. State persists through Java serialization
 * and through the read/write pair, which must keep the same field order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.awt.HeadlessException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

public class HoursCounterParameter extends ProtectionParameter 
{

	// This value will be used to track changes in the serializedVersions.
	// 		after editing the class -> increase value
   private        int                    hoursCounterSerializedDataVersion = 2;
  // database
  static final long serialVersionUID = 0L;
  /**
   * Values of fState: READY after a cold init or full reset, RUNNING while counting, and WAITING
   * while not counting.
   */
  private static final transient int READY     = 0;
  private static final transient int RUNNING   = 1;
  private static final transient int WAITING   = 2;
  
  //unit: Minuten
  protected int     fOperatingTime;
  /**
   * Minutes left until maintenance; transient, so init, read or the MI setters rebuild it.
   */
  protected transient int     fTimeRemaining;
  protected boolean fOutputIndependentOfEn;
  /**
   * Simulation-clock milliseconds at which the last whole minute was counted; the part of a minute
   * left over is kept by placing this value in the past.
   */
  protected transient long    fLastCntOt;
  protected transient int     fState;
  /**
   * Used only by the old algorithm: milliseconds of an unfinished minute saved when enable drops,
   * so that partial minute is resumed later.
   */
  protected transient long    fDiff = 0;
  
  private Boolean fExtendedCounter;
  /**
   * Filled only by writeObject and read back by readObject (MI in whole hours, OT start in
   * minutes) to carry the timer values through Java serialization.
   */
  protected int fMaintenanceInterval;
  protected int fOperatingTimeStart;
  private Timer fMI_Timer;
  private Timer fOT_StartTimer;
  /**
   * Enable input of the previous call; the extended algorithm keeps counting for one more call
   * after enable falls.
   */
  private transient boolean fLastEnabled = false;

  /** Create Hours counter
   */
  public HoursCounterParameter() {
    super();
  }

  /** Create hours counter
   * @param block instance of data-block (HOURSCOUNTER) that contains the parameter
   */
  public HoursCounterParameter(Block block) {
    super(block);
    
    // Operating time is kept across power loss, so remanence is switched on for every new counter.
    this.setRemanenceAvailable(true);
    this.getRemanenceObject().setRemanence(true);
    
    fParameter  = 2;//2 word
    fAllocatedTimer = 0;//keine
    fData   = 4;      //32 bit
    fOperatingTime = 0;
    
    //Start interne Time für Betriebsstundenzähler 
    long newLastCntOt = new Date().getTime();
    // Wall-clock start; init later replaces it with the interpreter's simulation clock.
    fLastCntOt = newLastCntOt;
    fDiff      = 0;
  }

  /** Check whether the Q-transition parameters are fullfilled
   * @param reset RESET input
   * @param enable EN input
   * @return value of the block output
   */
  protected boolean calculateValue(boolean reset, boolean enable, boolean resetAll) 
  {
	  if( isExtendedCounter() )
		  return calculateValueNew(reset, enable, resetAll);
	  else
		  return calculateValueOld(reset, enable, resetAll);
  }
  
  private boolean isExtendedCounter() 
  {
	  // fExtendedCounter = null; setzen damit beim jeden Aufruf die Hardware neu abgefragt wird
	  fExtendedCounter = null;
	  // The field was just cleared, so this branch is always taken and the hardware is queried on
	  // every call.
	  if(fExtendedCounter == null)
	  {
		  fExtendedCounter = new Boolean ( getBlock().getWiringDiagram().getHardware().supports("extHourscounter") );
	  }
	  return fExtendedCounter;
  }

  /**
   * Older algorithm: leaves fLastBinaryValue untouched, and on disable keeps the unfinished minute
   * through fDiff instead of discarding it.
   */
  private boolean calculateValueOld(boolean reset, boolean enable, boolean resetAll)
  {
	  boolean result = false;
	    
	  long currentTime = fInterpreter.getCurrentSimulationClockTime();
	    
	  if (resetAll) 
	  {
		  fOperatingTime = 0;
		  fTimeRemaining = getMI_Minute();
		  fLastCntOt = currentTime;
		  fState = READY;
	  } 
	  else 
	  {
		  if (reset) 
		  {
			  // A plain reset only restarts the maintenance countdown; the operating time keeps
			  // counting.
			  fTimeRemaining = getMI_Minute();
		  }
	    	
		  if (enable) 
		  {
			  fState = RUNNING;
			  if (fTimeRemaining == 0) 
			  {
				  result = true;
			  }
	
			  // The cast applies to the millisecond difference and then integer division gives
			  // whole minutes, e.g. 150000 ms gives 2.
			  int duration = (int) (currentTime - fLastCntOt) / 60000;
			  if (duration >= 1) 
			  {
				  fOperatingTime += duration;
				  fTimeRemaining -= duration;
				  if (fTimeRemaining < 0) 
				  {
					  fTimeRemaining = 0;
				  }
				// Moves the reference forward by whole minutes only: with 150000 ms elapsed it
				// becomes currentTime - 30000, so the 30 s carry into the next minute.
				fLastCntOt = currentTime - ((currentTime - fLastCntOt) % 60000);
			  }
		  } 
		  else 
		  {
			  if (fState == RUNNING) 
			  {
				  // Enable just fell: remember how far into the current minute counting had got.
				  fDiff = currentTime - fLastCntOt;
				  fState = WAITING;
			  } 
			  else if (fState == WAITING) 
			  {
				  // While waiting, the reference moves with the clock so the elapsed time stays
				  // fDiff and disabled time is not counted.
				  fLastCntOt = currentTime - fDiff;
			  } 
			  else 
			  {
				  // READY and disabled: keep the reference at the current time so nothing
				  // accumulates before the first enable.
				  fLastCntOt = currentTime;
			  }
		  }
	  }

	  return result;
  }
  

  /** Check whether the Q-transition parameters are fullfilled
   * @param reset RESET input
   * @param enable EN input
   * @return value of the block output
   */
  private boolean calculateValueNew(boolean reset, boolean enable, boolean resetAll) 
  {
    long currentTime = fInterpreter.getCurrentSimulationClockTime();

    boolean result = false;
    if (resetAll) 
    {
      setOTStart_Minute( 0);
      fOperatingTime = 0;
      fTimeRemaining = getMI_Minute();
      fLastCntOt = currentTime;
      fState = READY;
      fireParameterSetEvent();
    } else {
      // With the output independent of EN, Q starts from its last value and stays latched until a
      // reset, even while EN is off.
      if( isOutputIndependentOfEn() )
        result  = fLastBinaryValue;
      
      if (reset) 
      {
        fTimeRemaining = getMI_Minute();
        result = false;
        // WAITING makes the next enabled call restart the time reference at that moment.
        fState = WAITING;
      }
      
      
      // fLastEnabled lets one extra call count after enable falls, picking up the minutes that
      // passed up to that call.
      if (enable || fLastEnabled) 
      {
        if( fState != RUNNING )
        {
          fState = RUNNING;
          // Entering RUNNING discards time spent not running, unlike the old algorithm's fDiff
          // carry.
          fLastCntOt = currentTime;
        }
        // Checked before this call's decrement, so Q rises on the call after the count has reached
        // zero.
        if (fTimeRemaining == 0) 
        {
          result = true;
        }

        int duration = (int) (currentTime - fLastCntOt) / 60000;
        if (duration >= 1) 
        {
          fOperatingTime += duration;
          fTimeRemaining -= duration;
          if (fTimeRemaining < 0) 
          {
            fTimeRemaining = 0;
          }
          // Same carry of the partial minute as in the old algorithm.
          fLastCntOt = currentTime - ((currentTime - fLastCntOt) % 60000);
        }
      } 
      else
        fState = WAITING;
    }
    
    fLastEnabled = enable;

    // Stored so the next call can keep Q latched when the output is independent of EN.
    fLastBinaryValue = result;
    return result;
  }

  /** return used memory in RAM (always 0)
   * @return used memory in RAM
   */
  public int getAllocatedRAM() {
    return 0;
  }

  /** return used remanence memory
   * @return used remanence memory
   */
  public int getAllocatedREM() {
    return fData;
  }

  /** get operating time
   * @return runtime
   */
  public Integer getOperatingTime() {
    // Minutes to whole hours by integer division, e.g. 119 minutes gives 1.
    return new Integer(fOperatingTime / 60);
  }
  
  public TimeUnit getOTProperties()
  {
    UnlimitedHours  unitOT = new UnlimitedHours( 99999);
    // Splits minutes into hours and minutes, e.g. 125 gives 2 and 5.
    unitOT.setTime(fOperatingTime / 60, fOperatingTime % 60);
    return unitOT;
  }

  /** Set new runtime of connector
   * @param newValue new ON-time in hours
   */
  public void setOperatingTime(Integer newValue) {
    fOperatingTime = newValue.intValue() * 60;
  }

  /** Returns the parameter text. Has to be used to compare parameters
   * @return Parametertext
   */
  public String calculateCurrentParameterText() 
  {
    // The three values are each padded to nine characters so parameter texts line up and compare
    // consistently.
    String strMI = getMITimer().getParamTime().getParameterText();
    strMI = extendToSameLength( strMI);
    
    String strMN = getMNProperties().getParameterText();
    strMN = extendToSameLength( strMN);
    
    String strOT = getOTProperties().getParameterText();
    strOT = extendToSameLength( strOT);
    return "MI=" + strMI
    + "\nMN=" + strMN
    + "\nOT=" + strOT;
  }
  
  /** insert blanks so that all strings has the same length
   * @param preStr in string
   * @return string padded with leading blanks
   */
  private String extendToSameLength(String preStr)
  {
    // Pads to nine characters: a five-character "12:00" gets four leading blanks; strings of nine
    // or more characters come back unchanged.
    if( (preStr != null) && (preStr.length() <= 8) )
      return( "         ".substring( preStr.length()) + preStr);
    else
      return( preStr);
  }
  
  private Timer GetUnlimitedHoursTimer( String nameKey, int highMax)
  {
    Timer unitTimer = new Timer( nameKey);
    setAvailableTimeUnitToUnlimited(unitTimer, highMax);
    // The timer has exactly one time unit, which also becomes its parameter time.
    unitTimer.setParamTime(unitTimer.getAvailableTimeUnitObjects()[0]);
    
    return( unitTimer);
  }
  
  
  /** reset MI set and set max time (highMax:59)
   * @param unitTimer timer whose available time units are replaced
   */
  private void setAvailableTimeUnitToUnlimited( Timer unitTimer, int highMax)
  {
    TimeUnit timeUnit[] = new TimeUnit[1];
    timeUnit[0] = new UnlimitedHours( highMax);
    unitTimer.setAvailableTimeUnits( timeUnit);
  }
  
  public Timer getMITimer()
  {
    if( fMI_Timer == null)
    {
      // setMI_Minute calls getMITimer again; the field is already set, so there is no second
      // creation.
      fMI_Timer = GetUnlimitedHoursTimer( "dialog.parameter.hoursCounter.maintenanceInterval", 9999);
      setMI_Minute(0);
    }
    
    // Repairs a timer that has more than one time unit back to the single UnlimitedHours unit.
    if( fMI_Timer.getAvailableTimeUnitObjects().length > 1)
    {
      setAvailableTimeUnitToUnlimited( fMI_Timer, 9999);
      System.err.println("Timebase for MI error.");
    }
    
    if( fMI_Timer.getParamTime() instanceof Reference)
    {
      Reference actRef = (Reference)(fMI_Timer.getParamTime());
      // A reference with a maximum other than 9999 hours gets a fresh UnlimitedHours(9999) unit.
      if( actRef.getTimeUnit().fHighMax != 9999)
      {
        System.err.println("Error timebase for refrence found, corrected.");
        actRef.setTimeUnit(new UnlimitedHours( 9999));
      }
    }
    return( fMI_Timer);
  }
  
  public int getMI_Minute()
  {
    // Milliseconds of the timer's parameter time converted to whole minutes.
    int actMI = (int)(getMITimer().getParamTime().getMilliseconds() / 60000);
    return actMI;
  }
  
  public AnalogValueProperties getMaintenanceInterval() 
  {
    // Range 0 to 9999 in steps of 1; the current value is only the hours part of MI.
    return( new AnalogValueProperties(0, 9999, 1, 
        getMITimer().getParamTimeProperties().getCurrentValue().getHigh().getCurrentValue(),
        0, true, "error.dialog.invalidValue", 
    		"Invalid value."));
  }
  
  /**
   * set Maintenance interval
   * @param newValue
   */
  public void setMaintenanceInterval(AnalogValueProperties newValue) {
    setMaintenanceInterval( newValue.getCurrentValue());
  }
  
  public TimeValueProperties getMIProperties()
  {
	  TimeValueProperties	tvp;
	  tvp = getMITimer().getParamTimeProperties();
      // Links the properties back to this parameter before handing them out.
      tvp.setParameter(this);
      return tvp;
  }
  
  public Timer getOTStartTimer() 
  {
    if( fOT_StartTimer == null)
    {
      fOT_StartTimer = GetUnlimitedHoursTimer( "dialog.parameter.hoursCounter.totalTimeStart", 99999);
      setOTStart_Minute(0);
    }
    
    if( fOT_StartTimer.getAvailableTimeUnitObjects().length > 1)
    {
      setAvailableTimeUnitToUnlimited(fOT_StartTimer, 99999);
      System.err.println("Timebase for start_OT error.");
    }
    
    return( fOT_StartTimer);
  }
  
  public int getOTStart_Minute() 
  {
    // Start operating time in minutes, taken from the OT start timer in milliseconds.
    int actOT_Start = (int)(getOTStartTimer().getParamTime().getMilliseconds() / 60000);
    return( actOT_Start);
  }
  
  /**Get operating time for start
   * @return Runtime
   */
  public TimeValueProperties getOperatingTimeStart() {
	  TimeValueProperties	tvp;
	  tvp = getOTStartTimer().getParamTimeProperties();
      tvp.setParameter(this);
      return tvp;
  }
  
  public String getParameterText() {
    StringBuffer buffer = new StringBuffer(50);

    // MI is always shown; OT and the Q reset mode only when the hardware has the extended counter.
    buffer.append("MI=").append(getMITimer().getParamTime().getParameterText()).append(getProtectionSign());

    if( isExtendedCounter() ) {
      buffer.append("\nOT=").append(getOTStartTimer().getParamTime().getParameterText());
      buffer.append("\nQ->0=").append(isOutputIndependentOfEn() ? "R" : "R+En");
    }

    return buffer.toString();
  }

  /** calculate Current Value. If necessary, set Q to 1/TRUE.
   * inform observer about change (fireParameterUpdateEvent)
   * @param reset RESET input
   * @param enable EN input
   * @param resetAll reset of the whole counter
   * @return Status of Q
   */
  public boolean getValue(boolean reset, boolean enable, boolean resetAll) 
  {  
    // The value is computed first, so the refreshed text and the update event show the new counts.
    boolean rw = calculateValue(reset, enable, resetAll);
    
    fCurrentParameterText = calculateCurrentParameterText();
    fireParameterUpdateEvent();

    return rw;
  }

  /**Get remaining time to maintenance
   * @return Remaining time
   */
  public Integer getTimeRemaining() {
    //aufrunden
    return new Integer((int) Math.ceil(fTimeRemaining / 60D) );
  }
  
  public TimeUnit getMNProperties() {
    UnlimitedHours unitMN = new UnlimitedHours(9999);
    // The maintenance countdown shown as hours and minutes, capped at 9999 hours.
    unitMN.setTime(fTimeRemaining / 60, fTimeRemaining % 60);
    return unitMN;
  }
  
  /**Set Maintenance time
   * @param newValue new Maintenance time in hours 
   */
  public void setTimeRemaining(Integer newValue) {
    fTimeRemaining = newValue.intValue() * 60;
  }

  /** If, as a result of simulation, all parameters must be reset 
   * to the default state, this method is called by the program 
   * @param inter Interpreter that is valid for the parameter
   */
  public void init(Interpreter inter, boolean cold) {
    super.init(inter, cold);
    // Every init, warm or cold, restarts the time reference at the current simulation time.
    fLastCntOt = fInterpreter.getCurrentSimulationClockTime();
    if( cold )
    { //Reset case
      if (!isExtendedCounter()) 
      {
		  // old counter
		fTimeRemaining = getMI_Minute();
	    fOperatingTime = 0;
	    fState = READY;
	    fDiff  = 0;
      }
      else 
      {
    	  // new counter
    	fOperatingTime = getOTStart_Minute();
    	// The extended counter starts from the configured OT start and derives the remaining time
    	// from it.
    	initTimeRemaining();
    	fState = READY;
      }
    }
  }
  
  public void setMaintenanceInterval(int newValue) 
  {    
    // The argument is in hours; the timer holds minutes.
    int new_MI_Minute = newValue * 60;

    if (!isExtendedCounter()) 
    {
      setMI_Minute(new_MI_Minute);
      fTimeRemaining = new_MI_Minute;
    } 
    else 
    {
      setMI_Minute( new_MI_Minute);
      
      // During a running simulation a new MI restarts the full countdown; otherwise it is derived
      // from the operating time.
      if (fInterpreter != null && fInterpreter.getStateMachine().isRunning()) 
      {
        //Simulation and MI changed
        fTimeRemaining = new_MI_Minute;
      } 
      else
      {
        initTimeRemaining();
      }
    }
  }
  
  public void updateMNAcordingToMI()
  {
    // Same choice as the extended branch of setMaintenanceInterval, using the MI already stored.
    if (fInterpreter != null && fInterpreter.getStateMachine().isRunning()) 
    {
      //Simulation and MI changed
        fTimeRemaining = getMI_Minute();
    } 
    else
    {
        initTimeRemaining();
    }
  }

  public void setMIProperties(TimeValueProperties newTimeProp)
  {
    newTimeProp.setParameter(this);
    getMITimer().setParamTimeProperties( newTimeProp);
    
    // Hours and minutes combined into minutes, e.g. 2 h 30 gives 150.
    int new_MI_Minute = newTimeProp.getCurrentValue().getHigh().getCurrentValue() * 60 
        + newTimeProp.getCurrentValue().getLow().getCurrentValue();
    // Unlike setMaintenanceInterval, the full interval is set whether or not the simulation runs.
    fTimeRemaining = new_MI_Minute;    
  }
  
  private void setMI_Minute( int new_MI_Minute)
  {
    UnlimitedHours unitMI = new UnlimitedHours(9999);
    unitMI.setTime(new_MI_Minute);
    getMITimer().setParamTime(unitMI);
  }
  
  public boolean isOutputIndependentOfEn() {
    return fOutputIndependentOfEn;
  }
  
  public boolean isAvailable( Hardware hardware, List errorList) 
  {
	  boolean			rv;
      String			strOut;
	  
	  // Each failing check below adds one ErrorInfo and returns false at once, so only the first
	  // problem is reported; otherwise the superclass result stands.
	  rv = super.isAvailable(hardware, errorList);
      
      if (getMITimer().getParamTimeProperties().isReference() && !hardware.supports("HoursCounter_ref")) 
      {
          strOut = 	Language.getString( "error.hardware.referenceNotSupported",
                 	"The reference is not supported by the device %.",
          	  		hardware.getLocalizedPath() + hardware.getLocalizedName());
          errorList.add( new ErrorInfo( this, strOut, hardware));
          
          return( false);
      }
      
      // OT!=0
      if ((getOTStart_Minute() != 0)
    		  && !hardware.supports("extHourscounter") ) 
      {
    	// A non-zero OT start needs the extended counter.
    	errorList.add( new ErrorInfo( this, "error.convert.hoursCounter.operatingTimeStart", hardware));
    	return( false);
      }
      
      //Ausgang unabhängig von EN != 0
      if (isOutputIndependentOfEn() && !hardware.supports("extHourscounter") ) 
      {
    	  errorList.add( new ErrorInfo( this, "error.convert.hoursCounter.outputEnIndependent", hardware));
    	  return( false);
      }
      
      //richtige Timebase = Stunden
      if( ((getOTStart_Minute() % 60 != 0) || (getMI_Minute() % 60 != 0))
    		  && !hardware.supports("hoursCounterTimebase") )
      {
    	// MI or OT start values that are not whole hours, e.g. 90 minutes, need hours-counter time
    	// base support.
    	errorList.add( new ErrorInfo( this, "error.convert.hoursCounter.timebase", hardware));
    	return(false);
      }
      
      return rv;
  }

  
  
  public void setOutputSeparatedFromEn(boolean out) {
    fOutputIndependentOfEn = out;
  }
  
  
 public void setOperatingTimeStart(int OperatingTimeStart)
 {
   if ( isExtendedCounter() ) 
   {
	   // The argument is in minutes; counters without the extended feature ignore this call
	   // completely.
	   setOTStart_Minute(OperatingTimeStart);
	   
	   // The operating time is only replaced when an interpreter exists and is not running.
	   if (fInterpreter != null && !(fInterpreter.getStateMachine().isRunning())) 
	   {
		  // nur wenn noch keine interne Berechung war
		  fOperatingTime = OperatingTimeStart;
		  initTimeRemaining();
	   }
   }
 }
  
  
  private void setOTStart_Minute(int new_OTStart)
  {
    UnlimitedHours unitOTstart = new UnlimitedHours(99999);
    unitOTstart.setTime(new_OTStart);
    getOTStartTimer().setParamTime(unitOTstart);
  }
  
  private void initTimeRemaining()
  {
    if( !isExtendedCounter() )
      fTimeRemaining = getMI_Minute();
    else
    {
      // Remaining time is MI minus progress into the current interval: with MI 600 and OT 1500,
      // 1500 % 600 = 300, leaving 300; an MI of 0 gives 0 and avoids a modulo by zero.
      if( getMI_Minute() > 0)
        fTimeRemaining = getMI_Minute() - (fOperatingTime % getMI_Minute());
        else
          fTimeRemaining = 0;
    }
  }
  
  //--------------Serialisieren----------------------
  
  //objekt deserialisieren
  private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException, HeadlessException 
  {
    s.defaultReadObject();

    // Deserialized counters get remanence switched on, as in the block constructor.
    if (!this.getRemanenceAvailable()) 
    {
      this.setRemanenceAvailable(true);
      this.getRemanenceObject().setRemanence(true);
    }
    
    //serialisierung update
    if( hoursCounterSerializedDataVersion < 2)
    {
      hoursCounterSerializedDataVersion = 2;
    }
    
    // A referenced MI is left alone; otherwise the timer is rebuilt from the saved whole hours
    // when they differ.
    if( !getMITimer().getParamTimeProperties().isReference()
        && (fMaintenanceInterval != getMI_Minute() / 60))
      setMI_Minute(fMaintenanceInterval * 60);
    
    setOTStart_Minute(fOperatingTimeStart);
  }
  
  private void writeObject(ObjectOutputStream s) throws IOException {
    // Copies the timer values into serializable ints first; MI is stored in whole hours, so 90
    // minutes is written as 1.
    fMaintenanceInterval = getMI_Minute() / 60;
    fOperatingTimeStart = getOTStart_Minute();
    s.defaultWriteObject();
  }
  
    
	/**
	 * Reads fields in exactly the order write emits them; any change must be made in both methods.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
        fOperatingTime  = dr.readInt();
        fMI_Timer = (Timer)dr.readStorable();
        // Forces the single UnlimitedHours unit onto the timer just read, as the getters expect.
        setAvailableTimeUnitToUnlimited(fMI_Timer, 9999);
        fTimeRemaining  = dr.readInt();
        fLastCntOt      = dr.readLong();
        fDiff           = dr.readLong();
        fOT_StartTimer  = (Timer)dr.readStorable();
        setAvailableTimeUnitToUnlimited(fOT_StartTimer, 99999);
        fOutputIndependentOfEn = dr.readBoolean();
	}
		
	/**
	 * @see CH.ifa.draw.util.Storable#write(StorableOutput)
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
        dw.writeInt(fOperatingTime);//+4
        // Writing through the getters creates the timers if they do not exist yet, so read always
        // finds them.
        dw.writeStorable(getMITimer());
        dw.writeInt(fTimeRemaining); //+4
        dw.writeLong(fLastCntOt);//+8
        dw.writeLong(fDiff);  //+8
        dw.writeStorable(getOTStartTimer());
        
        dw.writeBoolean(fOutputIndependentOfEn);//+1
        
	}
	
}
  // end of a class HoursCounterParameter
