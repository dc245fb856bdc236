/*
 * A frequency trigger that counts input over a gate interval held in fTimeInterval. It switches
 * its output by comparing the count from the last completed interval with on and off thresholds.
 * Counts come either from a measured frequency multiplied by the gate time or from rising edges of
 * a boolean input. When the hardware supports 0BA4Calculation and the on threshold is below the
 * off threshold, the state is set by a window test instead of hysteresis. Each getValue call
 * updates the state, rebuilds the display text and fires an update event, and init resets the
 * counters and starts the interval.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.List;

public class TriggerParameter extends FrequencyParameter {
  
  static final long serialVersionUID = 0;
  
  private int triggerParameterSerializedDataVersion = 2;
  
  protected int fCounterValue;
  protected int fCounterValueOld;
  protected boolean fFreOld;

  public TriggerParameter() {
    super();
  }

  public TriggerParameter(Block block) {
    super(block);

    this.fParameter = 3;
    this.fData = 3;
    this.fAllocatedTimer = 1;
    this.fState = false;
    this.fCounterValueOld = 0;
    this.fCounterValue = 0;

    // Default gate time: high value 1 and low value 0 in the seconds unit.
    getTimeInterval().setParamTime(1, 0, "dialog.timeParameter.seconds");
  }
  
  public boolean calculateValue(double fre) {   
    if (this.fTimeInterval.isFinished()){
      // At the end of a gate interval the count is the elapsed seconds times the frequency,
      // rounded: 1000 ms at 12.4 gives 12.
      this.fCounterValueOld = (int) Math.round((((float) this.fTimeInterval.getPassedTime().getMilliseconds() / 1000) * fre));
      this.fCounterValue = this.fCounterValueOld;
      this.fTimeInterval.start();
    }
    if(get0BA4CalculationMode())
      setState0BA4();
    else
      setState();
    return this.fState;
  }
  
  protected boolean calculateValue(boolean fre) {   
    // Counts only a false-to-true change, and stops counting at fMax.
    if (!this.fFreOld && fre && (this.fCounterValue < this.fMax))
      this.fCounterValue++;
    this.fFreOld = fre;

    if (this.fTimeInterval.isFinished() == true) {
      // The finished interval's count is latched for the threshold test, and counting restarts at
      // zero.
      this.fCounterValueOld = this.fCounterValue;
      this.fCounterValue = 0;
      this.fTimeInterval.start();
    }
    if(get0BA4CalculationMode())
      setState0BA4();
    else
      setState();
    return this.fState;
  }
  
  private boolean get0BA4CalculationMode() {
    return getBlock().getHardware().supports("0BA4Calculation");
  }
  
  /**
   * Hysteresis: a count above on turns the output on, and a count at or below off turns it off. A
   * count between them keeps the previous state; the off test runs last, so it wins when both
   * match.
   */
  private void setState() { 
    if (this.fCounterValueOld > this.fOnThreshold)
      this.fState = true;
    if (this.fCounterValueOld <= this.fOffThreshold)
      this.fState = false;    
  }
  
  /**
   * Window mode: with on 5 and off 10, a count of 7 is on and 10 is off, whereas setState would
   * switch 7 off.
   */
  private void setState0BA4() {    
    if(this.fOnThreshold >= this.fOffThreshold)
      setState();
    else if(this.fCounterValueOld >= this.fOnThreshold && this.fCounterValueOld < this.fOffThreshold)
      this.fState = true;
    else
      this.fState = false;
  }

  public String calculateCurrentParameterText() {
    String value = Integer.toString(this.fCounterValueOld);
    // Right-aligns the count in six characters, so 42 becomes four spaces followed by 42.
    value = "      ".substring(value.length()) + value;
    return value + "\n" + this.fTimeInterval.getPassedTime().getTimeAsString();
  }

  public String getParameterText() {
    return "ON =" + getOnThreshold().getCurrentValue() + getProtectionSign() + "\nOFF=" + getOffThreshold().getCurrentValue() + "\nG_T="
        + getTimeInterval().getParamTime().getParameterText();
  }

  public Integer getFrequency() {
    return new Integer(this.fCounterValueOld);
  }
  
  public void setFrequency(Integer newCounterValue) {
    throw new IllegalStateException("The method " + getClass().getName() + ".setFrequency(Integer) is not supported"); 
  }
  
  public boolean getValue(double fre) {
    boolean result = calculateValue(fre);
    this.fCurrentParameterText = calculateCurrentParameterText();
    fireParameterUpdateEvent();
    return result;
  }
  
  public boolean getValue(boolean fre) {
    boolean result = calculateValue(fre);
    this.fCurrentParameterText = calculateCurrentParameterText();
    fireParameterUpdateEvent();
    return result;
  }

  public void init(Interpreter interpreter, boolean forceReset) {
    super.init(interpreter, forceReset);
    this.fTimeInterval.init(interpreter);
    this.fFreOld = false;
    this.fState = false;
    this.fCounterValueOld = 0;
    this.fCounterValue = 0;
    this.fTimeInterval.reset();
    this.fTimeInterval.start();
  }

  public void read(StorableInput dr) throws IOException {
    super.read(dr);

    // The two counters follow the superclass data, in the same order write uses.
    this.fCounterValue = dr.readInt();
    this.fCounterValueOld = dr.readInt();
  }

  public void write(StorableOutput dw) {
    super.write(dw);

    dw.writeInt(this.fCounterValue);
    dw.writeInt(this.fCounterValueOld);
  }
  
  /**
   * Adds a hardware error and returns false when the gate time is a reference but the hardware
   * lacks Trigger_ref support.
   */
  public boolean isAvailable(Hardware hw, List errorList)
  {
    boolean result = super.isAvailable(hw, errorList);
    
    if(getIntervalTimerParamTime().isReference() && !hw.supports("Trigger_ref"))
    {
      errorList.add(new ErrorInfo(this, Language.getString("error.hardware.referenceNotSupported", "The reference is not supported by the device %.", hw.getLocalizedPath() + hw.getLocalizedName()),hw));
      result &= false;
    }
    
    return result;
  }
}
