/*
 * Computes the output of a proportional-integral controller block in simulation as a value from 0
 * to 1000. Its inputs are an amplified process value, a setpoint, a loop gain, an integral time
 * and a direction sign. calculateAnalogValue keeps state between calls: fState marks whether auto
 * mode was already entered, fT0 holds the simulation time of the last 500 ms sample, and fMx holds
 * the integral part on a 0 to 1 scale. Manual mode passes the manual output through, and reset
 * zeroes output and state. Setpoint, gain, timer and manual output are created lazily by their
 * getters, and write and read store them in one fixed order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

public class PIDParameter
	extends Analog
{
	static final long serialVersionUID = 0;

	private int serializedDataVersion = 2;

	private transient double fAnalogValue;
	/**
	 * Only '-' reverses the control action; any other character is treated like '+'.
	 */
	private char fDirection = '+';

	private AnalogOrBlockReference fSetpoint;
	private DoubleValueProperties fLoopGain;
	private Timer fIntegralTimer;
	private Timer fSampleTimer;
	private int fParametersetName;
	private IntegerOrBlockReference fManualOutput;

	/**
	 * Transient, like fMx, so a loaded block has no sample time and no integral history until auto
	 * mode seeds them.
	 */
	private transient double fT0 = 0.0;
	private transient double fMx = 0.0;

	private static final int NO_AUTO_HISTORY = 0;
	
	private transient IntValueProperties fAnalogValueProperties;

	public PIDParameter() {
	}

	public PIDParameter(Block block) {
		super(block);
		setRemanenceAvailable(true);
		getRemanenceObject().setRemanence(true);
		// The defaults for integral time and a loop gain of 0.5 apply only while the parameter set
		// index is 0.
		if (fParametersetName == 0) {
			getIntegralTimer().getParamTime().setTime(0, 30);
			getLoopGainProperties().setCurrentValue(0.5);
		}
	}

	public double calculateAnalogValue(boolean autoManual, boolean reset, double pv) {
		final int AUTO_HISTORY = 1;
		final double SAMPLE_TIME = 500.0;
		final double SAMPLE_TIME_IN_MINUTES = SAMPLE_TIME / 1000.0 / 60.0;

		fXInput = pv;
		// pv is truncated to int before amplification, so 12.7 is amplified as 12; from here on,
		// pv holds the amplified value.
		fAmplifiedX = (fMeasurement.getAmplifiedValue((int) pv));
		pv = fAmplifiedX;

		// Reset takes priority over auto and manual. Output and state go to 0, so the next auto
		// step seeds the integral part from an output of 0.
		if (reset) {
			fAnalogValue = 0;
			fState = 0;
		} else {

			if (autoManual) {
				if (fState == 0) {
					/*
					 * on entering auto mode the integral part starts from
					 * the current output
					 */
					fMx = (fAnalogValue / 1000.0);
					fState = 1;
					// Backdating by one sample period makes the 500 ms check below pass at once,
					// so the first auto step already produces an output.
					fT0 = fInterpreter.getCurrentSimulationTimerTime() - SAMPLE_TIME;
				}
				/* 500ms sampling */
				if ((fInterpreter.getCurrentSimulationTimerTime() - fT0) >= SAMPLE_TIME) {
					fT0 = fInterpreter.getCurrentSimulationTimerTime();
					double dirFactor = (this.getDirection() == '-' ? -1.0 : 1.0);

					/*calculate time*/
					double integralCoefficient =  0.0;
					// The limit is 5,999,000 ms. At that value, integralCoefficient stays 0 and mi
					// reduces to the history fMx.
					if ((getIntegralTimer().getParamTime().getMilliseconds())
						!= (99 * 60 * 1000) + (59 * 1000))
					{ //an integral time of 99:59 switches the integral part off
						double ti = ((getIntegralTimer().getParamTime().getMilliseconds()
							/ 1000.0)
							/ 60.0);
						// Example: an integral time of 1 minute gives 0.5 / 60 ≈ 0.00833 per
						// sample, which becomes 0.00417 after a gain of 0.5.
						integralCoefficient = (SAMPLE_TIME_IN_MINUTES / ti );
						
						// A zero integral time gives an infinite coefficient, which is mapped to 0
						// so that the integral part is not applied.
						if (Double.isInfinite(integralCoefficient) || Double.isNaN(integralCoefficient))
							integralCoefficient = 0.0;
																	
						// A gain of 0 leaves the coefficient unscaled instead of zeroing it, so
						// the integral part keeps working when KC is 0.
						if (getLoopGainProperties().getCurrentValue() != 0.0)
						{
							integralCoefficient *= getLoopGainProperties().getCurrentValue();
						}		
						
						integralCoefficient *= (dirFactor);
					}
									/*
									* part 1 - p
									*/
					pv = (double)(fAmplifiedX - this.getMinPV()) / (this.getMaxPV() - this.getMinPV());
					// Both values are mapped to 0..1 over the measurement range. With min 0, max
					// 1000, pv 400 and setpoint 500, pv becomes 0.4 and sp becomes 0.5.
					double sp = (double)(this.getSetpoint().getValue() - this.getMinPV()) /
									(this.getMaxPV() - this.getMinPV());
					// Continuing the example with a gain of 0.5: mp = 0.05. With fMx 0 and the
					// coefficient 0.00417, mi ≈ 0.00042, and the stored output becomes round(50.4)
					// = 50.
					double mp = (this.getLoopGainProperties().getCurrentValue()) *	dirFactor * ( sp - pv );
									/*
					* part 2 - i
					*/
					double mi = integralCoefficient *(sp - pv )+ fMx;
										
					/*
					 * part3 finale Ausgabe
					 */
					
					double tempAQ = mp + mi;
									/*begrenzen*/
					if (tempAQ > 1 )
					{
						tempAQ = 1.0;
						// The integral part is pulled back so that mp + mi equals the limit;
						// without this, the history would keep growing while the output is
						// saturated.
						mi = (1.0 - mp);
					}					
					else if (tempAQ < 0)
					{
						tempAQ = 0;
						// Same for the lower limit: mi becomes -mp, so the sum is exactly 0.
						mi = (- mp);
					}
									/*
					* history - part2
					*/
					if ((getIntegralTimer().getParamTime().getMilliseconds())
						!= 5999000)
					{
						// The history is updated only while the integral part is on, and it is
						// kept within 0..1. With the integral switched off, fMx keeps the value
						// taken on entering auto, so that offset stays in the output.
						fMx = mi;
						if (mi > 1)
							fMx = 1.0;
						else if (mi < 0)
							fMx = 0.0;
					}
									/*endwert*/
					fAnalogValue = (int) Math.round(tempAQ * 1000.0);
				}
			} else {
				/* Manuelle Betriebsart */
				fAnalogValue = (this.getManualOutput().getValue());

				// The manual output is clamped to 0..1000, the same range as the auto output after
				// scaling by 1000.
				if (fAnalogValue > 1000.0) {
					fAnalogValue = 1000.0;
				} else if (fAnalogValue < 0.0) {
					fAnalogValue = 0.0;
				}

				// Clearing the state makes the next switch to auto seed fMx from this manual
				// output, so the output continues from where manual mode left it.
				fState = 0;
			}
		}
		// Runs on every call, even when no sample was due, so a parameter update event fires each
		// time.
		fCurrentParameterText = calculateCurrentParameterText();
		return fAnalogValue;

	}

	/**
	 * @see DE.allevel.ad.logo.model.Analog#init(Interpreter, boolean)
	 */

	public void init(Interpreter interpreter, boolean resetState) {
		super.init(interpreter, resetState);
		// The integral timer is bound to the interpreter on every init; output and state are
		// cleared only when resetState is true.
		this.getIntegralTimer().init(interpreter);
		if (resetState) {
			fState = 0;
			fAnalogValue = 0.0;
		}
	}

	public String getParameterText() {
		StringBuffer buffer = new StringBuffer(super.getParameterText());
		// The newline is inserted only when the superclass text is non-empty, so the text never
		// starts with a blank line.
		if (buffer.length() > 0) {
			buffer.append("\n");
		}
		buffer
			.append("Gain  =")
			.append(getGainString())
			.append(this.getProtectionSign())
			.append("\nOffset=")
			.append(getOffset())
			.append("\nSP=")
			.append(getSetpoint().getParameterText())
			.append("\nMq=")
			.append(getManualOutput().getParameterText())
			.append("\nKC=")
			.append(getLoopGainProperties().getCurrentValue())
			.append("\nTI=")
			.append(getIntegralTime().getCurrentValue())
			.append("\nDir=")
			.append(getDirection())
			.append("\nPoint =")
			.append(getDecimalPlace());
		return buffer.toString();
	}

	public String calculateCurrentParameterText() {
		String value = Double.toString(fAnalogValue);
		value = Util.addTrailingSpaces(value, 8);
		
		fireParameterUpdateEvent();
		return value;
	}

	public IntValueProperties getAmplifiedAQ() {
		if(fAnalogValueProperties == null) {
			fAnalogValueProperties = new IntValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, (int) Math.round(fXInput), "error.dialog.invalidValue", "Invalid Value");
		}
		// The properties object is built once with the fXInput of that moment, but each call
		// refreshes its current value with the output truncated to int.
		fAnalogValueProperties.setCurrentValue((int) fAnalogValue);
		return fAnalogValueProperties;
	}
	
	//Accessor-Funktionen
	public Timer getIntegralTimer() {
		if (fIntegralTimer==null) {
			Timer timer = getInitializedTimer("dialog.parameter.pid.integral");
			setIntegralTimer(timer);
		}
		
		// Runs on every call, so a timer read from a file or set through setIntegralTimer with
		// several units is narrowed to minutes only.
		if (fIntegralTimer.getAvailableTimeUnitObjects().length > 1) {
			fIntegralTimer.setAvailableTimeUnits(new TimeUnit[] { new Minutes() });
		}		
		
		return fIntegralTimer;
	}

	private Timer getInitializedTimer(String timerNameKey) {
		Minutes minutes = new Minutes();
		Timer timer = new Timer(minutes);
		timer.setNameKey(timerNameKey);
		return timer;
	}
	
	public void setIntegralTimer(Timer timer) {
		fIntegralTimer = timer;
	}

	public TimeValueProperties getIntegralTime() {
		return getIntegralTimer().getParamTimeProperties();
	}

	public void setIntegralTime(TimeValueProperties integralTime) {
		getIntegralTimer().setParamTimeProperties(integralTime);
	}

	/**
	 * Returns the fLoopGain.
	 * 
	 * @return DoubleValueProperties
	 */
	public DoubleValueProperties getLoopGainProperties() 
	{
		if (fLoopGain == null) 
		{
			// Created on first use; for a new block, the constructor then overwrites its current
			// value with 0.5.
			fLoopGain = new DoubleValueProperties(0.0, Double.parseDouble("99.99"), 0.01, 1.0, 2, "error.pid.gain", "Wrong value in loop gain.");
		}
		return fLoopGain;
	}

	/**
	 * Sets the fLoopGain.
	 * 
	 * @param loopGain
	 *            The fLoopGain to set
	 */
	public void setLoopGainProperties(DoubleValueProperties loopGain)
	{
		// Copies only the current value into the existing object, so fLoopGain must already exist,
		// for example from an earlier getLoopGainProperties call.
		this.fLoopGain.setCurrentValue(loopGain.getCurrentValue());
	}
	

	/**
	 * Returns the fSetpoint.
	 */
	public AnalogOrBlockReference getSetpoint() {
		
		if (fSetpoint == null) {
			fSetpoint = new AnalogOrBlockReference(this);
			fSetpoint.setIntValueProperties(new AnalogValueProperties(-10000, 20000, 1, 0, 0, "error.pid.setpoint", "Error input Setpoint"));
		}
		// The decimal place is re-applied on every call, so the setpoint follows the block's
		// current precision.
		fSetpoint.setDecimalPlace(getDecimalPlace());
		return fSetpoint;
	}

	/**
	 * Sets the fSetpoint.
	 * 
	 * @param setpoint
	 *            The fSetpoint to set
	 */
	public void setSetpoint(IntegerOrBlockReference setpoint) {
		// Copies into the existing reference, so getSetpoint must have created it first; the
		// overload below has the same precondition.
		this.fSetpoint.setValue(setpoint);
	}

	/**
	 * Sets the fSetpoint.
	 * 
	 * @param setpoint
	 *            The fSetpoint to set
	 */
	public void setSetpoint(AnalogOrBlockReference setpoint) {
		this.fSetpoint.setValue(setpoint);
	}

	/**
	 * Returns the fDirection.
	 */
	public char getDirection() {
		return fDirection;
	}

	/**
	 * Sets the fDirection.
	 * 
	 * @param direction
	 *            The fDirection to set
	 */
	public void setDirection(char direction) {
		this.fDirection = direction;
	}

	/**
	 * Sets the index of the parameter set.
	 */
	
	public void setParameterset(int paramsetIndex) {
		fParametersetName = paramsetIndex; 
	}

	public int getParameterset() {
		return fParametersetName;
	}

	/**
	 * Returns the fManualOutput.
	 * 
	 * @return IntegerOrBlockReference
	 */
	public IntegerOrBlockReference getManualOutput() {
		if (fManualOutput == null) {
			fManualOutput = new IntegerOrBlockReference(this);
			fManualOutput.setIntValueProperties(new IntValueProperties(0, 1000, 1, 0, "error.pid.mq", "Error input Manual Output"));
		}
		return fManualOutput;
	}

	/**
	 * Sets the fManualOutput.
	 * 
	 * @param manualOutput
	 *            The fManualOutput to set
	 */
	public void setManualOutput(IntegerOrBlockReference manualOutput) {
		// Requires fManualOutput to exist, which getManualOutput ensures.
		fManualOutput.setValue(manualOutput);
	}

	/**
	 * Returns the maximum amplified pv.
	 */
	public int getMaxPV() {
		
		// Rounded to int and used, with getMinPV, as the bounds for normalizing pv and setpoint in
		// calculateAnalogValue.
		return (int)Math.round( this.getMeasurement().getMaxMeasuredValue() ) ;
		
	}

	public int getMinPV() {
		
		return (int) Math.round( this.getMeasurement().getMinMeasuredValue() );
	}

	/**
Returns the maximum pv.
*/
	public AnalogValueProperties getMaxPVProperties() {

		int maxPV = (int) Math.round( this.getMeasurement().getMaxMeasuredValue() );
		
		// A new object is built from the measurement on each call, so changing the returned object
		// does not change the measurement.
		return new AnalogValueProperties(
			-10000,
			20000,
			1,
			maxPV,
			getDecimalPlace(),
			true,
			"error.minPV",
			"wrong value for minPV");
	}

/**
	 * Returns the minimum pv.
	 */
	public AnalogValueProperties getMinPVProperties() {
		
		int minPV = (int) Math.round( this.getMeasurement().getMinMeasuredValue() );
		
		return new AnalogValueProperties(
			-10000,
			20000,
			1,
			minPV,
			getDecimalPlace(),
			true,
			"error.minPV",
			"wrong value for minPV");
			
	}

	/**
	 * @see Storable#write(StorableOutput)
	 */
	public void write(StorableOutput dw) {
		// The field order here must match read exactly, since the stream carries no field names;
		// fT0, fMx and the output are not written.
		super.write(dw);
		dw.writeString(String.valueOf(this.fDirection));
		dw.writeStorable(fIntegralTimer);
		dw.writeStorable(fLoopGain);
		dw.writeStorable(fManualOutput);
		dw.writeInt(fParametersetName);
		dw.writeStorable(fSampleTimer);
		dw.writeStorable(fSetpoint);
	}

	/**
	 * @see Storable#read(StorableInput)
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		this.fDirection = dr.readString().charAt(0);
		fIntegralTimer = (Timer) dr.readStorable();
		fLoopGain = (DoubleValueProperties) dr.readStorable();
		fManualOutput = (IntegerOrBlockReference) dr.readStorable();
		fParametersetName = dr.readInt();
		fSampleTimer = (Timer) dr.readStorable();
		fSetpoint = (AnalogOrBlockReference) dr.readStorable();

	}

}
