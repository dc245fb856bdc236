/*
 * Simulates a ramp control block on top of the Analog scaling: rate, two target levels, maximum
 * level and start/stop offset are created lazily and get the block's current decimal place on
 * every read. getAnalogValue runs one simulation step through calculateAnalogValue, then refreshes
 * the shown text and fires an update event. calculateAnalogValue is a state machine driven by the
 * enable, selector and stop inputs that moves the internal level fAmplifiedX toward a target in
 * whole steps, at most once per 100 ms of simulation time. init resets the transient state and
 * binds the timer before a run, and write and read handle the five properties in the same order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.dialog.comp.Measurement;
import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

public class RampControlParameter extends Analog {
	
	static final long serialVersionUID = 136171616738026713L;
	
	// version for blockParameter serialization
    private int blockParameterSerializedDataVersion = 1;
	
	  
    // block properties
	private AnalogValueProperties fRate;
	private AnalogOrBlockReference fRamp1;
	private AnalogOrBlockReference fRamp2;
	private AnalogValueProperties fMaxOutput;
	private Timer fTimer;
	private AnalogValueProperties fStartStopOffset;
	
	/**
	 * States kept in fState, which a superclass declares: INIT sets the start level and moves on
	 * to RAMP, DECELERATED_STOP lowers the level toward offset plus start/stop offset, and
	 * RAMP_STOP drops it straight to the offset.
	 */
	private static final int INIT = 0, DECELERATED_STOP = 1, RAMP_STOP = 2, RAMP = 3;
	
	/**
	 * Previous values of the stop and enable inputs, used to detect rising edges; they are not
	 * serialized and are cleared by init.
	 */
	private transient boolean fLastStop;
	private transient boolean fLastEnable;
	/**
	 * Simulation time of the last level step; a new step is only taken once more than 100 ms have
	 * passed since it.
	 */
	private transient long fLastSystemTime;
	/**
	 * Collects fractional rate contributions; only its whole part is applied to the level and the
	 * rest carries over to the next step.
	 */
	private transient double fCurrentRateSum;
	
	private transient AnalogValueProperties fCurrentLevelProperties;
		
	public RampControlParameter() {
		super();
		// allow a minimum gain of 0
		getMeasurement().getSensor().getAnalogCalculationMethod().setMinGain(0);		
	}

	public RampControlParameter(Block block) {
		super(block);
		// allow a minimum gain of 0
		getMeasurement().getSensor().getAnalogCalculationMethod().setMinGain(0);		
	}


	/**
	 * Shows the raw internal level padded to width 6, followed by the scaled output.
	 */
	public String calculateCurrentParameterText() {
		String value = Util.addTrailingSpaces(Integer.toString(fAmplifiedX),6);
		value = "Current level = " + value + "\nAQ = " + getOutputFromAmplifiedValue();
		return value;
		
	}

	public String getParameterText() {
		StringBuffer buffer = new StringBuffer(super.getParameterText());
		if (buffer.length() > 0) {
			buffer.append("\n");
		}
		buffer
			.append("Gain  =")
			.append(getGainString())
			.append(getProtectionSign())
			.append("\nOffset=")
			.append(getOffset())
			.append("\nPoint =")
			.append(getDecimalPlace())			
			.append(super.getParameterText())
			.append("\nRate=")
			.append(getRate().getCurrentValue())
			.append(getProtectionSign())
			.append("\nMaxL=")
			.append(getMaxOutput().getCurrentValue())		
			
			.append("\nStSp=")
			.append(getStartStopOffset().getCurrentValue())
			.append("\nL1=")
			.append(getRamp1().getParameterText())
			.append("\nL2=")
			.append(getRamp2().getParameterText())			
			
			;
		 return buffer.toString();
		
	}
	
	
		
	/**
	 * Built on first use with fixed limits and its own error key; the decimal place is copied from
	 * the block on every call, so callers always see the current scaling.
	 */
	public AnalogValueProperties getRate() {
		if(fRate == null) {
			fRate = new AnalogValueProperties(1, 10000, 1, 10, 0, "error.ramp.rate","Wrong ramp.");
		}
		fRate.setDecimalPlace(getDecimalPlace());
		return fRate;
	}

	/**
	 * @param rate The fRate to set.
	 */
	public void setRate(IntValueProperties rate) {
		// Copies only the current value into the existing instance, so fRate must already exist,
		// either from getRate or from read.
		fRate.setCurrentValue(rate.getCurrentValue());
	}

	public void setRate(AnalogValueProperties rate) {
		fRate.setCurrentValue(rate.getCurrentValue());
	}	

	
	/**
	 * Same lazy pattern as getRate; the declared return type is IntValueProperties, but the object
	 * is an AnalogValueProperties.
	 */
	public IntValueProperties getMaxOutput() {
		if(fMaxOutput == null) {
			fMaxOutput = new AnalogValueProperties(-10000, 20000, 1, 1000, 0, true, "error.ramp.maxAQ", "Wrong AQ.");
		}
		fMaxOutput.setDecimalPlace(getDecimalPlace());
		return fMaxOutput;
	}

	/**
	 * @param maxOutput The maxL to set.
	 */
	public void setMaxOutput(IntValueProperties maxOutput) {
		fMaxOutput.setCurrentValue(maxOutput.getCurrentValue());
	}
	
	public IntValueProperties getStartStopOffset() {
		if (fStartStopOffset == null){
			fStartStopOffset = new AnalogValueProperties(0, 20000, 1, 0, 0, true, "error.ramp.startStop", "Wrong StartStopValue.");
		}
		fStartStopOffset.setDecimalPlace(getDecimalPlace());
		return fStartStopOffset;
	}

	public void setStartStopOffset(IntValueProperties startStopValue) {
		fStartStopOffset.setCurrentValue(startStopValue.getCurrentValue());
	}

	/**
	 * A level is held as an AnalogOrBlockReference owned by this parameter, with its own analog
	 * properties and error key; the RAMP step reads fRamp1 directly, so it must be created before
	 * simulation.
	 */
	public AnalogOrBlockReference getRamp1() {
		if(fRamp1 == null) {
			fRamp1 = new AnalogOrBlockReference(this);
			fRamp1.setAnalogValueProperties(new AnalogValueProperties(-10000, 20000, 1, 0, 0, true, "error.ramp.ramp1", "Wrong Ramp1"));
		}
		fRamp1.setDecimalPlace(getDecimalPlace());
		return fRamp1;
		
	}

	/**
	 * @param ramp The level 1 to set.
	 */
	public void setRamp1(IntegerOrBlockReference ramp) {
		fRamp1.setValue(ramp);
	}

	public void setRamp1(AnalogOrBlockReference ramp) {
		fRamp1.setValue(ramp);	
	}
	
	public AnalogOrBlockReference getRamp2() {
		if(fRamp2 == null) {
			fRamp2 = new AnalogOrBlockReference(this);
			fRamp2.setAnalogValueProperties(new AnalogValueProperties(-10000, 20000, 1, 0, 0, true, "error.ramp.ramp2", "Wrong Ramp2"));
		}
		fRamp2.setDecimalPlace(getDecimalPlace());
		return fRamp2;
		
	}

	/**
	 * @param ramp The level 2 to set.
	 */
	public void setRamp2(IntegerOrBlockReference ramp) {
		fRamp2.setValue(ramp);
	}

	public void setRamp2(AnalogOrBlockReference ramp) {
		fRamp2.setValue(ramp);	
	}	
	
	/**
	 * @param enable
	 * @param selector
	 * @param stop
	 * @return the analog output value
	 */
	public double getAnalogValue(boolean enable, boolean selector, boolean stop) {
		// The value is computed first, so the text and the event already reflect the new level.
		double result = calculateAnalogValue(enable, selector, stop);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return result;
	}
	
	public double calculateAnalogValue(boolean enable, boolean selector, boolean stop) {
		// Branches that leave the level alone, such as RAMP before 100 ms have passed, return this
		// unchanged output.
		double result = getOutputFromAmplifiedValue();
		
		// react on enable and stop inputs
		if (enable) {
			// A rising edge of enable starts the ramp at INIT, unless stop is already high, in
			// which case it goes straight to DECELERATED_STOP.
			if (!fLastEnable) {
				fLastEnable = true;
				if (! stop){
					fState = INIT;
				} else {
					fState = DECELERATED_STOP;
				}
			} else if (stop && !fLastStop) {
				fState = DECELERATED_STOP;
			}
		} else {
			// Enable low forces RAMP_STOP on every call. fLastEnable is only cleared while stop is
			// low: with enable low and stop high it stays true, so raising enable again with stop
			// still high is no edge and the state stays RAMP_STOP.
			fState = RAMP_STOP;
			if (! stop){
				fLastEnable = false;
			}
		}
			
		// Never below the measurement offset; see calculateMaxOutput.
		int maxOutput = calculateMaxOutput();
		
		switch (fState) {
		case INIT:
			// The level jumps to offset plus start/stop offset, capped at the maximum. For
			// example, offset 0, StSp 100 and MaxL 1000 give 100. The timer and the time base
			// start here, so ramping begins on a later call.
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
			{long currentTime = getSystemTime();
			long pastDecelTime = currentTime - fLastSystemTime;
			// Works only while the level is not yet at the offset and more than 100 ms have
			// passed.
			if (fAmplifiedX != getOffset() && pastDecelTime > 100) {
				fLastSystemTime = currentTime;
				int destinationSpeed = getOffset() + getStartStopOffset().getCurrentValue();
				if (destinationSpeed > maxOutput){
					destinationSpeed = maxOutput;
				}
				// For example, rate 10 after 200 ms gives 10 / 10 * 200 / 100 = 2.
				double currentDecelRate = getRate().getCurrentValue() / 10.0 * pastDecelTime / 100.0;
				fCurrentRateSum += currentDecelRate;
				// The test is strictly greater than 1.0. For example, rate 3 with 150 ms steps
				// adds 0.45 each step: 0.45, then 0.9, then 1.35, at which point 1 is applied and
				// 0.35 is kept.
				if (fCurrentRateSum > 1.0) {
					currentDecelRate = (int)fCurrentRateSum;
					fCurrentRateSum -= currentDecelRate;
				} else {
					currentDecelRate = 0;
				}
				// Once the level is at or below offset plus start/stop offset, it drops straight
				// to the offset, which ends the stop; otherwise it is lowered and clamped at that
				// destination.
				if (fAmplifiedX <= destinationSpeed) {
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
			break;}
			
		case RAMP_STOP: {
			// Going straight to the offset makes getOutputFromAmplifiedValue return 0.
			fAmplifiedX = getOffset();
			result = getOutputFromAmplifiedValue();
			break; }

		case RAMP : {
			
			long currentTime = getSystemTime();
			final long pastRampTime = currentTime - fLastSystemTime;

			if (pastRampTime > 100) {
				fLastSystemTime = currentTime;
				int destinationSpeed;
				// A low selector picks level 1 and a high one picks level 2; the choice is clamped
				// into the range from offset to max, so offset 0, MaxL 1000 and L2 1500 give 1000.
				if (!selector) {
					destinationSpeed = fRamp1.getValue();
				} else {
					destinationSpeed = fRamp2.getValue();
				}
				if (destinationSpeed > maxOutput){
					destinationSpeed = maxOutput;
				}else if(destinationSpeed < getOffset()){
					destinationSpeed = getOffset();
				}
				if (fAmplifiedX != destinationSpeed) {
					double currentRampRate = getRate().getCurrentValue() / 10.0 * pastRampTime / 100.0;
					fCurrentRateSum += currentRampRate;
					if (fCurrentRateSum > 1.0) {
						currentRampRate = (int)fCurrentRateSum;
						fCurrentRateSum -= currentRampRate;
					} else {
						currentRampRate = 0;
					}
					// The level moves up or down by the whole step and is clamped so that it never
					// passes the target.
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
			break;}
		}
		// Saved after the switch, so the next call can detect a rising edge of stop.
		fLastStop = stop;
		return result;
	}

	/**
	 * Returns 0 when the level equals the measurement offset or the gain is 0, which the
	 * constructors allow; otherwise it returns the calculation method's value capped at 32767.
	 */
	private double getOutputFromAmplifiedValue() {
		int offset = fMeasurement.getOffset() ;
		int gain  = fMeasurement.getGain() ;
		
		if (fAmplifiedX == offset || gain  == 0) {
			return 0;
		} 
		return Math.min(32767, fMeasurement.getAnalogCalculationMethod().calculateInternalValue( fAmplifiedX, gain, offset));
	}	
	
	/**
	 * Built once, then refreshed with the current level and decimal place on each call.
	 */
	public AnalogValueProperties getCurrentLevel() {
		if (fCurrentLevelProperties == null) {
			fCurrentLevelProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, fAmplifiedX, getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");
		}
		fCurrentLevelProperties.setCurrentValue(fAmplifiedX);
		fCurrentLevelProperties.setDecimalPlace(getDecimalPlace());
		return fCurrentLevelProperties;
		
	}		
	
	private long getSystemTime() {
		// Time comes from the interpreter's simulation timer, so ramp speed follows simulated
		// time, not the wall clock.
		return fInterpreter.getCurrentSimulationTimerTime();
	}

	private int calculateMaxOutput() {
		final int maxOutput = fMaxOutput.getCurrentValue();
		final int offset = fMeasurement.getOffset();
		
		// For example, offset 200 with MaxL 100 gives 200, so the ramp range never ends below the
		// offset.
		return maxOutput >= offset ? maxOutput : offset;
	}

	public Timer getTimer() {
		if (fTimer == null) {
			fTimer = new Timer(new Seconds().setTime(100));
		}
		return fTimer;
	}

	/**
	 * Returns the block to INIT with no pending fraction and no edge history, so the next enable
	 * starts a fresh ramp.
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
		getTimer().init(interpreter);
		fLastEnable = false;
		fLastStop = false;
		fState = INIT;
		fCurrentRateSum = 0.0;
		fLastSystemTime = 0L;
	}

	public AnalogValueProperties getAmplifiedAQ() {
		 if (fAmplifiedXProperties == null) {
			fAmplifiedXProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, (int) fXInput, getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");
		}
		// The field is first seeded from fXInput, but on every call it is overwritten with the
		// scaled output, rounded.
		fAmplifiedXProperties.setCurrentValue((int) Math.round(getOutputFromAmplifiedValue()));
		fAmplifiedXProperties.setDecimalPlace(getDecimalPlace());
		return fAmplifiedXProperties;	
	}	
	
	/**
	 * The five properties follow the superclass data in a fixed order that read relies on.
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fMaxOutput);
		dw.writeStorable(fRamp1);
		dw.writeStorable(fRamp2);
		dw.writeStorable(fRate);
		dw.writeStorable(fStartStopOffset);
	}
	
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fMaxOutput = (AnalogValueProperties)dr.readStorable();
		fRamp1 = (AnalogOrBlockReference)dr.readStorable();
		fRamp2 = (AnalogOrBlockReference)dr.readStorable();
		fRate = (AnalogValueProperties)dr.readStorable();
		fStartStopOffset = (AnalogValueProperties)dr.readStorable();
	}
	
	/**
	 * After the measurement handles the change, the calculation method is always set to
	 * AnalogCalculation0BA4, whatever the hardware is.
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		getMeasurement().hardwareChanged(hardwareChangedEvent);
		getMeasurement().setAnalogCalculationMethod(new Measurement.AnalogCalculation0BA4());
		getAmplifiedXProperties().setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
		fireParameterSetEvent();
	}	

}
