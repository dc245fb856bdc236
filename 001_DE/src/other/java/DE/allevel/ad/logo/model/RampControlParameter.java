package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.dialog.comp.Measurement;
import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

/**
 * This parameter implements the Rampenfunktion.
 *
 */
public class RampControlParameter extends Analog {
     
    static final long serialVersionUID = 136171616738026713L;
    
    private int blockParameterSerializedDataVersion = 1;
    
	/** Input for Rate (AW8)*/
	private AnalogValueProperties fRate;
	/** Input for Ramp1 (AW9) */
	private AnalogOrBlockReference fRamp1;
	/** Input for Ramp2 (AW10) */
	private AnalogOrBlockReference fRamp2;
	/** Input for Max. Output (AW11) */
	private AnalogValueProperties fMaxOutput;
	/** Timer of the ramp */
	private Timer fTimer;
	/** Settings for start and stop offset. Added to calculated offset. */
	private AnalogValueProperties fStartStopOffset;


	/**
	 * Values stored in fState. INIT and DECELERATED_STOP can be entered only on an enable or stop
	 * edge.
	 */
	private static final int INIT = 0; //first call of the function
	private static final int DECELERATED_STOP = 1; //stops with the rate 
	private static final int RAMP_STOP = 2; //stops immediately
	private static final int RAMP = 3; //regular ramp - is started with ramp timer
	
	/**
	 * Transient runtime state, cleared again in init().
	 */
	private transient boolean fLastStop;
	private transient boolean fLastEnable;
	private transient long fLastSystemTime;
	private transient double fCurrentRateSum;
	private transient AnalogValueProperties fCurrentLevelProperties;
	public RampControlParameter() {
		// A minimum gain of 0 allows gain 0, which getOutputFromAmplifiedValue maps to output 0.
		getMeasurement().getSensor().getAnalogCalculationMethod().setMinGain(0);
	}
	public RampControlParameter(Block block) {
		super(block);
		getMeasurement().getSensor().getAnalogCalculationMethod().setMinGain(0);
	}
	
	@Override
	public String calculateCurrentParameterText() {
		// Padded to 6 characters so the level lines up in the text.
		String value = Util.addTrailingSpaces(Integer.toString(fAmplifiedX), 6);
		value = "Current level = " + value + "\nAQ = " +getOutputFromAmplifiedValue();
		return value;
	}
	
	/**
	 * Method for getting text for table column.
	 * Extracts elements and puts them in a String.
	 */
	public String getParameterText() {
		StringBuffer buffer = new StringBuffer(super.getParameterText());
		if (buffer.length() > 0)
		  buffer.append('\n');
		buffer.append("Gain  =").append(getGainString()).append(getProtectionSign())
			.append("\nOffset=").append(getOffset()).append("\nPoint =").append(getDecimalPlace())
			.append(super.getParameterText()).append("\nRate=").append(getRate().getCurrentValue()).append(getProtectionSign())
			.	append("\nMaxL=").append(getMaxOutput().getCurrentValue()).append("\nStSp=").append(getStartStopOffset().getCurrentValue())
		.append("\nL1=").append(getRamp1().getParameterText())	
		.append("\nL2=").append(getRamp2().getParameterText());
		return buffer.toString();
	}
	
    public AnalogValueProperties getRate() {
    	if (fRate == null) {
    		fRate = new AnalogValueProperties(1, 10000, 1, 10, 0, "error.ramp.rate", "Wrong ramp.");
    	}
    	// The decimal place is refreshed on every access so it follows the block's current
    	// setting. The same applies to the other getters.
    	fRate.setDecimalPlace(getDecimalPlace());
        return fRate;
    }
    
    public void setRate(IntValueProperties rate) {
    	// fRate must already exist via getRate() or read(); the other setters have the same
    	// precondition.
    	fRate.setCurrentValue(rate.getCurrentValue());
    }
    
    public IntValueProperties getMaxOutput() {
    	if (fMaxOutput == null) {
    		fMaxOutput =  new AnalogValueProperties(-10000, 20000, 1, 1000, 0, true, "error.ramp.maxAQ", "Wrong AQ.");
    	}
    	fMaxOutput.setDecimalPlace(getDecimalPlace());
        return fMaxOutput;
    }

    public void setMaxOutput(IntValueProperties maxOutput) {
    	//XXX Check if it is really depending on decimal place
    	fMaxOutput.setCurrentValue(maxOutput.getCurrentValue());
    }

    public IntValueProperties getStartStopOffset() {
    	if (fStartStopOffset == null) {
    		fStartStopOffset = new AnalogValueProperties(0, 20000, 1, 0, 0, true, "error.ramp.startStop", "Wrong StartStopValue.");
    	}
    	fStartStopOffset.setDecimalPlace(getDecimalPlace());
        return fStartStopOffset;
    }

    public void setStartStopOffset(IntValueProperties startStopValue) {
    	fStartStopOffset.setCurrentValue(startStopValue.getCurrentValue());
    }
    public AnalogOrBlockReference getRamp1() {
    	if (fRamp1 == null) {
    		fRamp1 = new AnalogOrBlockReference(this);
    		fRamp1.setAnalogValueProperties(new AnalogValueProperties(-10000, 20000, 1, 0, 0, true, "error.ramp.ramp1", "Wrong Ramp1"));
    	}
    	fRamp1.setDecimalPlace(getDecimalPlace());
        return fRamp1;
    }
    
    public void setRamp1(IntegerOrBlockReference ramp) {
        fRamp1.setValue(ramp);
    }

    public void setRamp1(AnalogOrBlockReference ramp) {
        fRamp1.setValue(ramp);
    }

    public AnalogOrBlockReference getRamp2() {
    	if (fRamp2 == null) {
    		fRamp2 = new AnalogOrBlockReference(this);
    		fRamp2.setAnalogValueProperties(new AnalogValueProperties(-10000, 20000, 1, 0, 0, true, "error.ramp.ramp2", "Wrong Ramp2"));
    	}
    	fRamp2.setDecimalPlace(getDecimalPlace());
        return fRamp2;
    }
    
    public void setRamp2(IntegerOrBlockReference ramp) {
        fRamp2.setValue(ramp);
    }

    public void setRamp2(AnalogOrBlockReference ramp) {
        fRamp2.setValue(ramp);
    }
    /**
     * Calculates the output value and fires a parameterUpdateEvent. 
     * @see #calculateAnalogValue(boolean, boolean, boolean)
     */
	public double getAnalogValue(boolean enable, boolean selector,boolean stop) {
		double result = calculateAnalogValue(enable, selector, stop);
		fCurrentParameterText = calculateCurrentParameterText();
        fireParameterUpdateEvent();
        return result;
	}
	
	/**
	 * Method for the ramp function.
	 *  Overview of the possible states:
	 *  Enable Stop LastEnable LastStop State remarks
	 *   x      x     false   x       init             , new Enable
	 *   x      1     x       x       init             , new Stop
	 *   x      0     x       0       ramp,            , Stop preset to 0
	 *   1      1     1       x       stop_deceleration, Enable preset to 1 and Stop to 1
	 *   0      x     x       x       stop_deadly,       , Enable preset to 0
	 *  
	 * @param enable Preset value 1 starts ramp.Preset value 0 stops ramp immediately.
	 * @param selector Preset value 0 selects Ramp1. Preset value 1 selects Ramp2.
	 * @param stop Preset value 0 starts ramp or causesn lowering of AQ with configured ramp value.
			Preset value 1 stops ramp or causes lowering of AQ to configured start/stop value.
	 */
	public double calculateAnalogValue(boolean enable, boolean selector,boolean stop) {
		double result = getOutputFromAmplifiedValue();
		if (enable) {
			// A new enable with stop low starts the ramp from INIT. With stop high it goes
			// straight to the decelerated stop.
			if (!fLastEnable) {
				fLastEnable = true;
				if (!stop) {
					fState = INIT;
				} else {
					fState = DECELERATED_STOP;
				}
			} else if (stop && !fLastStop){
				fState = DECELERATED_STOP;
			}
		} else {
			fState = RAMP_STOP;
			// fLastEnable is cleared only while stop is low. With stop held high, enabling again
			// does not count as a new enable.
			if (!stop) {
				fLastEnable = false;
			}
		}
		// Never below the offset, so clamping to it cannot push a value under the offset.
		int maxOutput = calculateMaxOutput();
		long currentTime;
        switch (fState) {
	        case INIT:
	        	// Starts at offset plus start/stop offset, capped at the maximum. Moves to RAMP in
	        	// the same call.
	        	fAmplifiedX = getOffset() + getStartStopOffset().getCurrentValue();
				if (fAmplifiedX > maxOutput) {
					fAmplifiedX = maxOutput;
				}
				result = getOutputFromAmplifiedValue();
				fState = RAMP;
	      		getTimer().start();
				fLastSystemTime = getSystemTime();
				break;
			case DECELERATED_STOP:
				currentTime = getSystemTime();
				long pastDecelTime = currentTime - fLastSystemTime;
				// Once the level has reached the offset, the stop is complete and nothing changes.
				if (!(fAmplifiedX == getOffset())) {
					// fLastSystemTime is left unchanged until a step is taken, so short intervals
					// add up instead of being lost.
					if (pastDecelTime > 100) { //only act after more than 100 time units
						fLastSystemTime = currentTime;
						int destinationSpeed = getOffset() + getStartStopOffset().getCurrentValue();
						if (destinationSpeed > maxOutput) {
							destinationSpeed = maxOutput;
						}
						//TODO possible optimization: use floats or fixed point for rate
						double currentDecelRate = (getRate().getCurrentValue() / 
								10.0 * pastDecelTime / 100)  ;
						//decelerate only by portitons equal one. Save the fraction.
						fCurrentRateSum += currentDecelRate;
						// Only whole units are applied; the fraction carries over. Example:
						// increments of 0.6 give sums 0.6 and 1.2, so 1 is applied and 0.2 kept. A
						// sum of exactly 1.0 still waits. The sum is shared with RAMP and cleared
						// only in init().
						if (fCurrentRateSum > 1.0) {
							currentDecelRate = (int) fCurrentRateSum;
							fCurrentRateSum -= currentDecelRate;
						} else {
							currentDecelRate = 0.0; //XXX could be optimized by putting it out of if and send result += fAmplifiedX*fCurrentRateSum
						}
						// Once at or below the start/stop level, the next step drops straight to
						// the offset.
						if (fAmplifiedX <= destinationSpeed ) { //immediate change
							fAmplifiedX = getOffset();
							result = getOutputFromAmplifiedValue();
						} else {
							fAmplifiedX -= currentDecelRate;
							if (fAmplifiedX < destinationSpeed) {
								fAmplifiedX = destinationSpeed;
								result = getOutputFromAmplifiedValue();
							}
						}
					}
				}
				break;
			case RAMP_STOP:
				fAmplifiedX = getOffset();
				result = getOutputFromAmplifiedValue();
				break;
			case RAMP:
				currentTime = getSystemTime();
				long pastRampTime = currentTime - fLastSystemTime;
				if (pastRampTime > 100) { //only act after more than 100 time units
					fLastSystemTime = currentTime;
					// Reads the ramp fields directly, so they must exist via the getters or
					// read(). Selector low picks Ramp1. The target is clamped to the range from
					// offset to maxOutput.
					int destinationSpeed = !selector ? fRamp1.getValue(): fRamp2.getValue();
					if (destinationSpeed > maxOutput) {
						destinationSpeed = maxOutput;
					} else if (destinationSpeed < getOffset()) {
						destinationSpeed = getOffset();
					}
					if (!(fAmplifiedX == destinationSpeed)) {
						//Calculate rate: rate / 10 per 100 time units.
						//TODO possible optimization: use floats or fixed point for rate
						double currentRampRate = (getRate().getCurrentValue() / 10.0 * pastRampTime / 100)  ;
						//increase and decrease only by integers equal one. Save the fraction.
						fCurrentRateSum += currentRampRate;
						if (fCurrentRateSum > 1.0) {
							currentRampRate = (int) fCurrentRateSum;
							fCurrentRateSum -= currentRampRate;
						} else {
							currentRampRate = 0.0; //XXX could be optimized by putting it out of if and send result += fAmplifiedX*fCurrentRateSum
						}
						if (fAmplifiedX < destinationSpeed) {
							fAmplifiedX += currentRampRate;
							if (fAmplifiedX > destinationSpeed) {
								fAmplifiedX = destinationSpeed;
							}
						} else {
							fAmplifiedX -= currentRampRate;
							if (fAmplifiedX < destinationSpeed) {
								fAmplifiedX = destinationSpeed;
							}
						}
						result = getOutputFromAmplifiedValue();
					}
				}
				break;
			default:
		}
		fLastStop = stop;
		return result; 
	}        
	
	private double getOutputFromAmplifiedValue()
	{
        int offset = fMeasurement.getOffset();
        int gain = fMeasurement.getGain();	
		// At the offset, or with gain 0, the output is 0. Otherwise it is capped at 0x7fff
		// (32767).
		if (fAmplifiedX == offset || gain == 0) {
	    	return 0;
		} else {
			return Math.min(0x7fff, fMeasurement.getAnalogCalculationMethod().calculateInternalValue(fAmplifiedX, gain, offset));
		}
	}	         
	
	  public AnalogValueProperties getCurrentLevel() {
		    	if(fCurrentLevelProperties == null) {
		    		fCurrentLevelProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, fAmplifiedX, getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");
		    	}
		    	fCurrentLevelProperties.setCurrentValue(fAmplifiedX);
		    	fCurrentLevelProperties.setDecimalPlace(getDecimalPlace());
		        return fCurrentLevelProperties;
		    }
	private long getSystemTime() {
		// Uses the interpreter's simulation time, not wall-clock time. Needs fInterpreter from
		// init().
		return fInterpreter.getCurrentSimulationTimerTime();
	}
	/**
	 * Returns configured Maximal Output if is equal or greater than minimal output.
	 * Else returns the calculated offset as maximal output.
	 * @return maximal output
	 */
	private int calculateMaxOutput() {
		// fMaxOutput must already exist via getMaxOutput() or read().
		int maxOutput = fMaxOutput.getCurrentValue();
		int offset = fMeasurement.getOffset();
		return maxOutput>=offset ?  maxOutput : offset;
	}
	
	 public Timer getTimer() {
		 if (fTimer == null) {
			 fTimer = new Timer(new Seconds().setTime(100));
		 }
		  return fTimer;
	  }
	 
	 public void init(Interpreter interpreter, boolean forcedReset) {
		 super.init(interpreter, forcedReset);
		 getTimer().init(interpreter);
		 // Clearing the edge memories makes the first enabled call a new enable edge.
		 fLastEnable = false;
		 fLastStop = false;
		 fState = INIT;
		 fCurrentRateSum = 0.0;
		 fLastSystemTime = 0;
	 }
	 
	    public AnalogValueProperties getAmplifiedAQ() {
	    	if( fAmplifiedXProperties == null) {
	        	fAmplifiedXProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, (int) fXInput, getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");

	    	}
	    	fAmplifiedXProperties.setCurrentValue((int) Math.round(getOutputFromAmplifiedValue()));
	    	fAmplifiedXProperties.setDecimalPlace(getDecimalPlace());
	        return fAmplifiedXProperties;
	    }
	
	
	public void write(StorableOutput dw) {
		// The order here must match read().
		super.write(dw);
		dw.writeStorable(fMaxOutput);
		dw.writeStorable(fRamp1);
		dw.writeStorable(fRamp2);
		dw.writeStorable(fRate);
		dw.writeStorable(fStartStopOffset);
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fMaxOutput = (AnalogValueProperties) dr.readStorable();
		fRamp1 = (AnalogOrBlockReference) dr.readStorable();
		fRamp2 = (AnalogOrBlockReference) dr.readStorable();
		fRate = (AnalogValueProperties) dr.readStorable();
		fStartStopOffset = (AnalogValueProperties) dr.readStorable();
	}
	
	 /**
     * Hook.<br>
     * Automated commands until now: setting of a measurement with the right calculation method.<br>
     *
     */
    public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
    	//the analog calculation method is set again after changing hardware
    	getMeasurement().setAnalogCalculationMethod(new Measurement.AnalogCalculation0BA4());
        getAmplifiedXProperties().setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
    	fireParameterSetEvent();
    }
	
}
