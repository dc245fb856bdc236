/*
 * Models a ramp control block for simulation. It keeps a current level that starts at offset plus
 * the start/stop offset, moves toward one of two targets at a set rate, and turns that level into
 * an analog output (AQ). calculateAnalogValue is the core: enable and stop edges choose INIT,
 * RAMP, DECELERATED_STOP or RAMP_STOP, and each tick steps fAmplifiedX using the simulation clock.
 * getAnalogValue wraps it to refresh the shown text and notify listeners. The editable settings
 * are created lazily by their getters, take the current decimal place on every access, and are
 * saved and restored in a fixed order by write and read.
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
	private int blockParameterSerializedDataVersion = 1;

   private AnalogValueProperties fRate;
   private AnalogOrBlockReference fRamp1;
   private AnalogOrBlockReference fRamp2;
   private AnalogValueProperties fMaxOutput;
   private Timer fTimer;
   private AnalogValueProperties fStartStopOffset;

   /**
    * Values for the inherited fState as used by calculateAnalogValue.
    */
   private static final int  INIT             = 0;
   private static final int  DECELERATED_STOP = 1;
   private static final int  RAMP_STOP        = 2;
   private static final int  RAMP             = 3;

   /**
    * Edge detection and timing state; init resets it and write does not store it.
    */
   private transient boolean fLastStop;
   private transient boolean fLastEnable;
   private transient long    fLastSystemTime;
   /**
    * Fraction of a rate step not yet applied to the level, shared by ramping and decelerated
    * stopping.
    */
   private transient double fCurrentRateSum;
   private transient AnalogValueProperties fCurrentLevelProperties;

   public RampControlParameter() {
      getMeasurement().getSensor().getAnalogCalculationMethod().setMinGain(0);
   }

   public RampControlParameter(Block block) {
      super(block);
      getMeasurement().getSensor().getAnalogCalculationMethod().setMinGain(0);
   }

   @Override
   public String calculateCurrentParameterText(){
      // The level is padded to six characters before the AQ line is added.
      String dummy = Util.addTrailingSpaces(Integer.toString(fAmplifiedX), 6);
      dummy = "Current level = " + dummy + "\n" + "AQ = " +  getOutputFromAmplifiedValue();
      return dummy;
   }

   @Override
   public String getParameterText() {
      StringBuffer buffer = new StringBuffer(super.getParameterText());
      if (buffer.length() > 0){
         buffer.append("\n");
      }

      buffer
      .append("Gain  =").append(getGainString()).append(getProtectionSign())
      .append("\nOffset=").append(getOffset())
      .append("\nPoint =").append(getDecimalPlace())
      .append(super.getParameterText())
      .append("\nRate=").append(getRate().getCurrentValue()).append(getProtectionSign())
      .append("\nMaxL=").append(getMaxOutput().getCurrentValue())
      .append("\nStSp=").append(getStartStopOffset().getCurrentValue())
      .append("\nL1=").append(getRamp1().getParameterText())
      .append("\nL2=").append(getRamp2().getParameterText());

      return buffer.toString();
   }

   public AnalogValueProperties getRate() {
      // Created on first use with range 1 to 10000 and initial value 10; the decimal place is set
      // on every call so it follows the block's current setting.
      if (fRate == null){
         fRate = new AnalogValueProperties(1, 10000, 1, 10, 0, "error.ramp.rate", "Wrong ramp.");
      }
      fRate.setDecimalPlace(getDecimalPlace());
      return fRate;
   }

   public void setRate(IntValueProperties rate) {
      // fRate must already exist, made by getRate or read; only the value is copied, so its limits
      // stay as they are.
      fRate.setCurrentValue(rate.getCurrentValue());
   }

   public void setRate(AnalogValueProperties rate) {
      fRate.setCurrentValue(rate.getCurrentValue());
   }


   public IntValueProperties getMaxOutput() {
      if (fMaxOutput == null){
         // Created on first use with range -10000 to 20000 and initial value 1000.
         fMaxOutput = new AnalogValueProperties(-10000, 20000, 1, 1000, 0, true, "error.ramp.maxAQ", "Wrong AQ.");
      }
      fMaxOutput.setDecimalPlace(getDecimalPlace());
      return fMaxOutput;
   }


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


   public AnalogOrBlockReference getRamp1() {
      // Created on first use with initial target 0; setRamp1 and the RAMP state use the field
      // directly, so it must exist by then.
      if (fRamp1 == null){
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
      if (fRamp2 == null){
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

   public double getAnalogValue(boolean enable, boolean ramp, boolean reset){
      // calculateAnalogValue runs first so the text and the update event show the level it just
      // set.
      double result = calculateAnalogValue(enable, ramp, reset);
      fCurrentParameterText = calculateCurrentParameterText();
      fireParameterUpdateEvent();
      return result;
   }

   /**
    * Calculates current level and from this the analog output value (AQ) and
    * returns analog output value (AQ). To result the current level in SQ box it is usually necessary
    * to force a shot.
    * Steps:
    *   * Initial with StartStopOffset if enable  and not lastEnable
    *   * Decelerated Stop if stop and not lastStop
    *   * Ramp Stop if not enable
    *   ---- for Decelerated Stop ----
    *   * Timelevel.
    *   * If CurrentLevel equal Offset then stop.
    *   ---- for Ramp ----
    *   * Timelevel
    *   * If selection then level <= Ramp2  else level <= Ramp1
    *   * If level != destination Level then:
    *     * CurrentValueIncrement = Rate * Seconds
    *     * If level < destinationLevel) :
    *       * levelIncrement=currentValueIncrement
    *       * if (level > destinationLevel) : level = destinationLevel (max)
    *     * Else :  levelDecrement=-currentValueIncrement
    *       * if (level < destinationLevel) : level = destinationLevel (min)
    *      * Calculates AQ and sends to output

    *
*@param enable
    *           RAMP_CONTROL_E1 enter current level
    *@param selection
    *           The ramp selection. RAMP_CONTROL_S2: 1= Ramp2, 0= Ramp1
    * @param stop
    *           RAMP_CONTROL_STOP
    * @return the current analog output (AQ) value
    */
   public double calculateAnalogValue(boolean enable, boolean selection, boolean stop) {
      // The output of the level at entry; any branch that does not recompute it returns this
      // value.
      double result = getOutputFromAmplifiedValue();
      // A rising enable edge goes to INIT, or to DECELERATED_STOP if stop is already set; while
      // enabled, a rising stop edge goes to DECELERATED_STOP; otherwise the state is kept.
      if (enable){
         if (fLastEnable == false){
            fLastEnable = true;
            if (stop == false){
               fState = INIT;
            }else{
               fState = DECELERATED_STOP;
            }
         }else if (stop && (fLastStop == false)){
            fState = DECELERATED_STOP;
         }
      } else {
         fState = RAMP_STOP;
         // With stop held, fLastEnable keeps its value, so if it was set, enabling again does not
         // pass through INIT and the block stays in RAMP_STOP until a new stop edge.
         if (stop == false) {
            fLastEnable = false;
         }
      }
      // Upper bound for every target; it is never below the offset.
      int maxOutput = calculateMaxOutput();
      long currentTime;
      switch (fState){
         case INIT:
            // Example: offset 0, start/stop offset 50 and maximum 1000 give a level of 50; ramping
            // starts on a later call.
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
            // Once the level is back at the offset, nothing changes.
            if (fAmplifiedX != getOffset()) {
               if (pastDecelTime > 100L) { // every 0.1 sec.
                  fLastSystemTime = currentTime;
                  int destinationSpeed = getOffset() + getStartStopOffset().getCurrentValue();
                  if (destinationSpeed > maxOutput) {
                     destinationSpeed = maxOutput;
                  }
                  // Rate/10 per 100 time units elapsed, i.e. rate per second: rate 5 over 150
                  // gives 0.75.
                  double currentDecelRate = ((double)getRate().getCurrentValue())/10.0*((double)pastDecelTime)/100.0;
                  // Fractional remainders are accumulated so that small rates still change the level
                  fCurrentRateSum += currentDecelRate;
                  // Only whole steps are taken, and only once the sum exceeds 1.0: 0.75 gives no
                  // step, the next 0.75 makes 1.5, moves the level by 1 and keeps 0.5.
                  if (fCurrentRateSum > 1.0d) {
                     currentDecelRate = (int)fCurrentRateSum;
                     fCurrentRateSum -= currentDecelRate;
                  }
                  else {
                     currentDecelRate = 0.0d;
                  }

                  // At or below the start/stop level the level drops straight to the offset, which
                  // makes the output 0.
                  if (fAmplifiedX <= destinationSpeed) {
                     fAmplifiedX = getOffset();
                     result = getOutputFromAmplifiedValue();
                  }
                  else {
                     // result is not recomputed here, so the returned AQ is the one from before
                     // this step.
                     fAmplifiedX = (int)(fAmplifiedX - currentDecelRate);

                     // A step past the start/stop level lands on it; the next tick then drops the
                     // level to the offset.
                     if (fAmplifiedX < destinationSpeed) {
                        fAmplifiedX = destinationSpeed;
                        result = getOutputFromAmplifiedValue();
                     }
                  }
               }
            }
            break;
         case RAMP_STOP:
            // Disabled: the level is held at the offset, so the output is 0.
            fAmplifiedX = getOffset();
            result = getOutputFromAmplifiedValue();
            break;
         case RAMP:
            currentTime = getSystemTime();
            long pastRampTime = currentTime - fLastSystemTime;

            if (pastRampTime > 100L) { // every 0.1 sec.
               fLastSystemTime = currentTime;
                // Ramp2 when selection is set, otherwise Ramp1; the target is then clamped into
                // offset..maxOutput.
                int destinationSpeed = (selection == false) ? fRamp1.getValue() : fRamp2.getValue();
               if (destinationSpeed > maxOutput) {
                  destinationSpeed = maxOutput;
               }else if (destinationSpeed < getOffset()){ // Ramp1 and Ramp2 are never lower than the offset
                  destinationSpeed = getOffset();
               }
               // The timestamp has already moved on, so time spent at the target does not pile up
               // into one large step later.
               if (fAmplifiedX != destinationSpeed) {
                  double currentRampRate = (double) getRate().getCurrentValue() / 10.0* ((double) pastRampTime)/100.0;
                  // Fractional remainders are accumulated so that small rates still change the level
                  fCurrentRateSum += currentRampRate;
                  if (fCurrentRateSum > 1.0d) {
                     currentRampRate = (int)fCurrentRateSum;
                     fCurrentRateSum -= currentRampRate;
                  }
                  else {
                     currentRampRate = 0.0d;
                  }
                  // Example: level 100, target 120, rate 10, a 200 tick and an empty sum give a
                  // step of 2, so the level becomes 102; a step past the target lands on it.
                  if (fAmplifiedX < destinationSpeed) {
                     fAmplifiedX = (int)(fAmplifiedX + currentRampRate);
                     if (fAmplifiedX > destinationSpeed) {
                        fAmplifiedX = destinationSpeed;
                     }
                  }else{
                     fAmplifiedX = (int)(fAmplifiedX - currentRampRate);
                     if (fAmplifiedX < destinationSpeed) {
                        fAmplifiedX = destinationSpeed;
                     }
                  }
                  result = getOutputFromAmplifiedValue();
               }
            }
            break;
         default:
            break;
         }
      // Kept for the stop edge test on the next call.
      fLastStop = stop;
      return result;
   }

   private double getOutputFromAmplifiedValue(){
      int offset = fMeasurement.getOffset();
      int gain = fMeasurement.getGain();
      // A level at the offset or zero gain gives 0.0 without calling the calculation method; other
      // results are capped at 32767.
      if ((fAmplifiedX == offset) || (gain == 0)){
         return 0.0;
      }
      return  Math.min(32767, fMeasurement.getAnalogCalculationMethod().calculateInternalValue(fAmplifiedX, gain, offset));
   }

   public AnalogValueProperties getCurrentLevel(){
      if (fCurrentLevelProperties == null){
         // Created once; the value and decimal place are refreshed on every call so the view
         // follows the running level.
         fCurrentLevelProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, fAmplifiedX,  getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");
      }
      fCurrentLevelProperties.setCurrentValue(fAmplifiedX);
      fCurrentLevelProperties.setDecimalPlace(getDecimalPlace());
      return fCurrentLevelProperties;
   }

   private long getSystemTime(){
      // Ticks follow the interpreter's simulation clock, so ramp speed follows simulated time.
      return fInterpreter.getCurrentSimulationTimerTime();
   }

   private int calculateMaxOutput() {
      // fMaxOutput must already exist; e.g. a maximum of -50 with offset 0 gives 0, so targets
      // never fall below the offset.
      int maxOutput = fMaxOutput.getCurrentValue();
      int offset = fMeasurement.getOffset();
      return (maxOutput >= offset) ? maxOutput : offset;
   }

   public Timer getTimer() {
      if ( fTimer == null ) {
         fTimer = new Timer(new Seconds().setTime(100));
      }
      return fTimer;
   }

   @Override
   public void init(Interpreter brain, boolean powerUp) {
      // Clears edge flags, state, accumulator and timestamp so the next enable edge starts a fresh
      // INIT with no leftover fraction.
      super.init(brain, powerUp);
      getTimer().init(brain);
      fLastEnable = false;
      fLastStop = false;
      fState = INIT;
      fCurrentRateSum = 0d;
      fLastSystemTime = 0L;
   }

   public AnalogValueProperties getAmplifiedAQ() {
      if (fAmplifiedXProperties == null){
         // Seeded from the input value on creation, then each call overwrites it with the rounded
         // AQ of the current level.
         fAmplifiedXProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, (int)fXInput, getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");
      }
      fAmplifiedXProperties.setCurrentValue((int)Math.round(getOutputFromAmplifiedValue()));
      fAmplifiedXProperties.setDecimalPlace(getDecimalPlace());
      return fAmplifiedXProperties;
   }

	public void write(StorableOutput dw) {
		// The order after the base data must match read exactly; a change in one needs the same
		// change in the other.
		super.write(dw);
		dw.writeStorable(fMaxOutput);
		dw.writeStorable(fRamp1);
		dw.writeStorable(fRamp2);
		dw.writeStorable(fRate);
		dw.writeStorable(fStartStopOffset);
	}

	@Override
	public void read(StorableInput dr) throws IOException {
	   super.read(dr);
      // Reads back in write's order; each cast relies on the stream holding that type at that
      // position.
      fMaxOutput = (AnalogValueProperties)dr.readStorable();
      fRamp1 = (AnalogOrBlockReference)dr.readStorable();
      fRamp2 = (AnalogOrBlockReference)dr.readStorable();
      fRate = (AnalogValueProperties)dr.readStorable();
      fStartStopOffset = (AnalogValueProperties)dr.readStorable();
	}

	@Override
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		// The measurement gets the event before its calculation method is set, then leading-zero
		// display follows decimal-place support and listeners are told of the change.
		getMeasurement().hardwareChanged(hardwareChangedEvent);
		getMeasurement().setAnalogCalculationMethod(new Measurement.AnalogCalculation0BA4());
		getAmplifiedXProperties().setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
		fireParameterSetEvent();
	}
}
