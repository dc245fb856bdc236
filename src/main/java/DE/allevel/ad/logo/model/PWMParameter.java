/*
 * Models a PWM block parameter that turns an analog input into an on/off output whose duty cycle
 * is the input's position between RangeMin and RangeMax. getValue drives a two-state machine in
 * calculateValue: WAIT_EN waits for enable with an in-range amplified input, and RUN_CYCLE
 * produces the pulse. At the start of every period, updatePeriodParameters copies the amplified
 * input, both range bounds and the period length into the "_T" fields, so values changed
 * mid-period only take effect at the next period. The persisted state is the period timer and the
 * two range bounds; all runtime and dialog fields are transient.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

public class PWMParameter extends Analog implements TimeParameterInterface
{
   private static final long serialVersionUID = 5624616447304866494L;
   
   /**
    * Time parameter holding the period of the PWM.
    */
   protected static class TimeParameter extends TimeProtectionParameter
   {
      //TimeParameter serial version UID
      private static final long serialVersionUID = 4288331559885755059L;
      
      private TimeParameter()
      {
         super();
      }
      private TimeParameter(Block block) 
      {
         super();
         this.fBlock = block;
      }
   }
   
   private int blockSerializedDataVersion = 1;
   /**
    * Owns the period timer that getTimer, getParamTime and the persistence methods go through.
    */
   TimeParameter fPeriodTimeParameter;
   
   //Foll. params components to store property objects. Used only in dialog.
   private int fRangeMin=0;
   private transient AnalogValueProperties fRangeMinProperties;
   private int fRangeMax=1000;
   private transient AnalogValueProperties fRangeMaxProperties;
   private transient AnalogValueProperties fAx_TProperties;
   
   /**
    * Period length in milliseconds, truncated to a multiple of getFWResolution; zero when the
    * input was out of range at the snapshot.
    */
   transient long fPeriodTimeLength;
   transient String fStrPeriodTime;
   /**
    * Simulation clock time at which the current period (or the current wait) began.
    */
   transient long fPeriodStartTime;
   transient int fAmplifiedX_T; //holds AX value used in the current period. Same shows in the dialog
   transient int fRangeMax_T; //Value of rangemax that is used in current period. Same shows in the dialog
   transient int fRangeMin_T; //Value of rangemin that is used in current period. Same shows in the dialog
   /**
    * Set by notifyParamUpdated so RUN_CYCLE starts a new period on the next call without waiting
    * for the current one to elapse.
    */
   private transient boolean fParamUpdated = false;
   private static final int WAIT_EN = 0;
   private static final int RUN_CYCLE = 1;

	/**
	 * PWMParameter constructor comment.
	 */
	public PWMParameter()
	{
	   super();
	   fPeriodTimeParameter = new TimeParameter();
	}
	
	/**
	 * PWMParameter constructor comment.
	 *
	 * @param block new DE.allevel.ad.logo.model.Block
	 */
	public PWMParameter(Block block)
	{
	   super(block);
	   fPeriodTimeParameter = new TimeParameter(block);
	}
	/**
	 * getValue method comment.
	 * @param enable boolean
	 */
	public boolean getValue(boolean enable, double ax)
	{
	   // The text is rebuilt after the state update so listeners see the snapshot of the period
	   // now in effect.
	   boolean result = calculateValue(enable, ax);	   
	   fCurrentParameterText = calculateCurrentParameterText();
	   fireParameterUpdateEvent();
	   return result;
		
	}
	
   private boolean calculateValue(boolean enable, double ax)
   {
		fXInput = ax;	//Store it for future use
		boolean result = false;
	
		// The range check and the duty-cycle calculation both work on this amplified value, not on
		// the raw input.
		fAmplifiedX = getMeasurement().getAmplifiedValue((int)ax); 
	
		switch(fState)
		{
			case WAIT_EN:
			   // While waiting, the snapshot is refreshed on every call, so the period that
			   // RUN_CYCLE measures starts at the call that saw enable.
			   updatePeriodParameters(fInterpreter.getCurrentSimulationClockTime(), isAmplifiedXInRange());
				if(enable && isAmplifiedXInRange())
					fState = RUN_CYCLE;
				if(!enable)
					fAmplifiedX_T = 0;
				// A pending update is dropped because leaving WAIT_EN already takes a new
				// snapshot.
				fParamUpdated = false;
				break;

			case RUN_CYCLE:
				if(enable)
				{
					long elapseTime = fInterpreter.getCurrentSimulationClockTime() - fPeriodStartTime;
               // A reversed range flips the output after the duty cycle is computed on the
               // normalised min/max.
               boolean negative = fRangeMin_T > fRangeMax_T;
					// Equal bounds would divide by zero below, and a zero period has no on-time,
					// so the output stays low.
					if ((fRangeMax_T == fRangeMin_T) || (fPeriodTimeLength == 0))                 
						result = false;
					else
					{              
                  int max = Math.max(fRangeMax_T,fRangeMin_T);
                  int min = Math.min(fRangeMax_T,fRangeMin_T);
                  // Example: min 0, max 1000, AX_T 250, period 1000 ms gives onLen 250.0 and
                  // onLenNew 250, so the output is high while elapsed % 1000 < 250. With RangeMin
                  // 1000 and RangeMax 0 the same input gives a low output for 250 ms, then high.
                  double onLen = ((Math.abs((fAmplifiedX_T-min))*(double)fPeriodTimeLength)/(max-min));
						// Rounds the on-time to the 10 ms resolution, e.g. 333.3 becomes 330.
						long onLenNew = (Math.round(onLen/getFWResolution()))*getFWResolution();
						if(fAmplifiedX_T >= max)
							result = true;
						else if(fAmplifiedX_T <= min)
							result = false;
						else
							result = ((elapseTime % fPeriodTimeLength) < onLenNew) ? true: false;
                  // Saturated values are inverted too, so on a reversed range an input at or above
                  // max gives a steady low output.
                  result = negative ? !result : result;
					}
					
					// start a new period when the current one has elapsed or parameters were changed
					if ((elapseTime >= fPeriodTimeLength) || fParamUpdated)
					{
						fParamUpdated = false;
						if(isAmplifiedXInRange())
						{
						   // The new period starts at the current clock time, since
						   // fPeriodStartTime plus elapseTime equals it. With a zero period length
						   // this branch runs on every call.
						   updatePeriodParameters((fPeriodStartTime + elapseTime), true);
							
						}
						else 
							fState = WAIT_EN;
					}
				}
				else
					fState = WAIT_EN;
				
				break;
		}
		return result;
   }
   
	/**
	 * notifyParamUpdated method comment.
	 */
	public void notifyParamUpdated()
	{
	// Only sets a flag; RUN_CYCLE restarts the period on its next evaluation.
	System.out.println("Next cycle");
	  fParamUpdated = true;
   }
   
	/**
	 * getFWResolution method comment.
	 */
	private long getFWResolution() {
		       
		       // Resolution in milliseconds, used to truncate the period and to round the on-time.
		       return 10;
		       
	}
	
	/**
	 * isAmplifiedXInRange method comment.
	 */
	private boolean isAmplifiedXInRange()
	{	   
	   // Bounds are inclusive and order-independent. This uses the live range fields, not the
	   // period snapshot.
	   int max = Math.max(fRangeMax, fRangeMin);
      int min = Math.min(fRangeMax, fRangeMin);
		return (fAmplifiedX < min || fAmplifiedX > max) ? false : true ;
         
	}
	
	/**
	 * getPeriodTimeLength method comment.
	 */
	private long getPeriodTimeLength()
	{
		return this.getTimer().getParamTime().getMilliseconds();
	}
   
   /**
    * Copies the live input and range into the period snapshot and restarts the period clock at
    * currentTime. A period timer of 1234 ms becomes 1230 ms; an out-of-range input gives length 0
    * and a zero time string in the timer's unit.
    */
   private void updatePeriodParameters(long currentTime, boolean isAxInRange)
	{
	   fAmplifiedX_T = fAmplifiedX;
      fRangeMax_T = fRangeMax;
      fRangeMin_T = fRangeMin;
	   if(isAxInRange)
	   {	 
   		long s = getFWResolution();		
   		fPeriodTimeLength = (getPeriodTimeLength() / s) * s;
   		fStrPeriodTime = this.getTimer().getParamTime().getTimeAsString();
   	}
   	else
   	{   	   
   		fPeriodTimeLength = 0;
   		TimeUnit tu = TimeUnit.getNewTimeObject(this.getTimer().getParamTime().getUnitKey());
         tu.setMilliseconds(0);         
   		fStrPeriodTime = tu.getTimeAsString();   		
   	}
	   fPeriodStartTime = currentTime;	   
	}
	
	public TimeValueProperties getParamTime() 
	{

	           return fPeriodTimeParameter.getParamTime();

    }
	/* 
	 * @see DE.allevel.ad.logo.model.Parameter#read(CH.ifa.draw.util.StorableInput)
	 */
	public void read(StorableInput dr) throws IOException
	{
		super.read(dr);
		// Read order must match write: superclass data, period timer, RangeMin, RangeMax.
		fPeriodTimeParameter.setTimer((Timer)dr.readStorable());
		fRangeMin = dr.readInt();
      fRangeMax = dr.readInt();		
	}
	
	/**
	 * write method comment.
	 * @param dw CH.ifa.draw.util.StorableOutput
	 */
	public void write(StorableOutput dw)
	{
		super.write(dw);
		dw.writeStorable(this.getTimer());
		dw.writeInt(fRangeMin);
		dw.writeInt(fRangeMax);
	}
	
   /* 
    * Builds the text of the values used in the current period.
    */
   protected String calculateCurrentParameterText()
   {
      // Left-pads the period text to six characters and the numbers to four, e.g. AX_T 25 becomes
      // "  25"; longer values are kept in full. fStrPeriodTime is set by calculateValue, which
      // getValue runs first.
      String bars = "      ";
      String period;
      if(fStrPeriodTime.length() < bars.length())
         period = bars.substring(fStrPeriodTime.length()) + fStrPeriodTime;
      else
         period = fStrPeriodTime;
      bars = "    ";
      
      String Ax = String.valueOf(fAmplifiedX_T);
      if(Ax.length() < bars.length())
         Ax = bars.substring(Ax.length()) + Ax;
      
      String rMax = String.valueOf(fRangeMax_T);
      if(rMax.length() < bars.length())
         rMax = bars.substring(rMax.length()) + rMax;

      String rMin = String.valueOf(fRangeMin_T);
      if(rMin.length() < bars.length())
         rMin = bars.substring(rMin.length()) + rMin;      

      return "Period_T=" + period +
             "\nAX_T=      " + Ax +
             "\nRangeMin_T=" + rMin +
             "\nRangeMax_T=" + rMax;
   }
   
   /*
    * @see DE.allevel.ad.logo.model.Parameter#getParameterText() 
    */
   public String getParameterText()
   {
      StringBuffer buffer = new StringBuffer(50);
      buffer.append("RangeMax=")
            .append(fRangeMax)
            .append("\n");
      buffer.append("RangeMin=")
            .append(fRangeMin)
            .append("\n");
      // The timer contributes its own text, followed by the protection sign.
      buffer.append(this.getTimer().getParamTime().getParameterText());
      buffer.append(this.getProtectionSign());
      
      return buffer.toString();
   }

   /**
    * @return int
    */
   public int getRangeMin() 
   {
      return fRangeMin;
   } 
   /**
    * @param rangeMin int
    */
   public void setRangeMin(int rangeMin) 
   {
     fRangeMin = rangeMin;
   }
   
   /**
    * @return int
    */
   public int getRangeMax() 
   {
      return fRangeMax;
   } 
   /**
    * @param rangeMin int
    */
   public void setRangeMax(int rangeMin) 
   {
     fRangeMax = rangeMin;
   }
   
   /**
    * Sets the paramTime.
    * @param newTime The paramTime to set
    */
   public void setParamTime(TimeValueProperties newTime) 
   {
      fPeriodTimeParameter.setParamTime(newTime);
   }
   
   public int getSensorType()
   {
      return this.fMeasurement.getSensor().getSensorTypeID();
   }   
   public void setSensorType(int sensorTypeID)
   {
      fMeasurement.setSensor(sensorTypeID, this.getBlock().getWiringDiagram().getHardware());
   }
   
   public Timer getTimer()
   {
      Timer timer = fPeriodTimeParameter.getTimer();
      // The name key is set again on every access before the timer is returned.
      timer.setNameKey("dialog.parameter.PWM.Period");
      return timer;
   }
   
   public void init(Interpreter interpreter, boolean fbManualFW)
   {
      super.init(interpreter, fbManualFW);
      // The state is reset only after the superclass and timer are bound to the interpreter, so
      // the next getValue starts in WAIT_EN.
      getTimer().init(interpreter);
      fState = WAIT_EN;
   }

   /**
    * @return DE.allevel.ad.logo.util.AnalogValueProperties
    */
   public AnalogValueProperties getRangeMinProperties()  
   {
      // Created lazily because the field is transient; later calls refresh the value, decimal
      // place and leading-zero setting from the current state.
      if(fRangeMinProperties == null)
      {
         fRangeMinProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER,  
                                                                1, 
                                                                this.getRangeMin(), 
                                                                this.getDecimalPlace(), 
                                                                this.isAnalogValueDecimalPlacesAvailable(),
                                                                "error.dialog.invalidValue",
                                                                "Invalid value");
      }
      else
      {
         fRangeMinProperties.setCurrentValue(this.getRangeMin());
         fRangeMinProperties.setDecimalPlace(this.getDecimalPlace());
         fRangeMinProperties.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
      }
      return fRangeMinProperties;
   }  
   
   /**
    * @return DE.allevel.ad.logo.util.AnalogValueProperties
    */
   public AnalogValueProperties getRangeMaxProperties()  
   {
      if(fRangeMaxProperties == null)
      {
         fRangeMaxProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 
                                                                1, 
                                                                this.getRangeMax(), 
                                                                this.getDecimalPlace(), 
                                                                this.isAnalogValueDecimalPlacesAvailable(),
                                                                "error.dialog.invalidValue",
                                                                "Invalid value");
      }
      else
      {
         fRangeMaxProperties.setCurrentValue(this.getRangeMax());
         fRangeMaxProperties.setDecimalPlace(this.getDecimalPlace());
         fRangeMaxProperties.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
      }
      return fRangeMaxProperties;
   }
   
   /**
    * @param properties
    */
   public void setRangeMaxProperties(AnalogValueProperties properties)
   {
      fRangeMaxProperties = properties;
      // Copies the dialog's value back into the persisted range bound.
      this.fRangeMax = fRangeMaxProperties.getCurrentValue();
   }
   
   /**
    * @param properties
    */
   public void setRangeMinProperties(AnalogValueProperties properties)
   {
      fRangeMinProperties = properties;
      this.fRangeMin = fRangeMinProperties.getCurrentValue();
   }
   
   /**
    * @return DE.allevel.ad.logo.util.AnalogValueProperties
    */
   public AnalogValueProperties getAx_TProperties()  
   {
      // Shows the AX value of the current period, not the live input.
      if(fAx_TProperties == null)
      {
         fAx_TProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 
                                                                1, 
                                                                fAmplifiedX_T, 
                                                                this.getDecimalPlace(), 
                                                                this.isAnalogValueDecimalPlacesAvailable(),
                                                                "error.dialog.invalidValue",
                                                                "Invalid value");
      }
      else
      {
         fAx_TProperties.setCurrentValue(fAmplifiedX_T);
         fAx_TProperties.setDecimalPlace(this.getDecimalPlace());
         fAx_TProperties.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
      }
      return fAx_TProperties;
   }

  /**
   * @return the time base of the period time
   */
  public int getTimeBase() {
      return Util.getTimeBase(getTimer().getParamTime());
  }

   /**
    * Converts the period timer to the time units of the new hardware.
    */
   public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
   {
      super.hardwareChanged(hardwareChangedEvent);
      Hardware hardware = (Hardware) hardwareChangedEvent.getNewValue();
      TimeUnit[] availableTimeUnits = (TimeUnit[]) hardware.getProperty("availableTimeUnits");
      // Re-expresses the period timer in a time unit that the new hardware offers.
      getTimer().convertTimerTo(availableTimeUnits);
   }

   
   
}
