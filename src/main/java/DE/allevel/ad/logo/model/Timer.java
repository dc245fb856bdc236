/*
 * A timer that measures elapsed time from fStartTime against a set duration held in fParamTime.
 * isFinished moves a running timer to READY once the set duration has passed, and getPassedTime
 * and getRemainingTime call it first. Both then write into the same fPassedTime object, so the
 * result of one is overwritten by the next call to either.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public class Timer extends AbstractTimer {
  
  static final long serialVersionUID = 0;
  
  private int timerSerializedDataVersion = 1;
  private BlockParameter blockParameter;

  public Timer() {
    setParamTime(0, 0, "dialog.timeParameter.seconds");
  }
  
  public Timer(TimeUnit timeUnit) {
    setParamTime(timeUnit);
  }

  public Timer(String name) {
   this(name,name);
  }

  public Timer(String name, String defaultName) {
    this();
    setNameKey(name);
  }

  public TimeUnit getPassedTime() {

    if (isFinished())
      this.fState = AbstractTimer.READY;

    if (this.fState == AbstractTimer.WAITING)
      this.fPassedTime.setMilliseconds(0);

    if (this.fState == AbstractTimer.READY)
      this.fPassedTime.setMilliseconds(this.fParamTime.getMilliseconds());

    if (this.fState == AbstractTimer.RUNNING)
      this.fPassedTime.setMilliseconds(getCurrentTime() - this.fStartTime);

    return this.fPassedTime;
  }

  public int getPassedTimeUnitValue() {

    if ("dialog.timeParameter.seconds".equals(this.fParamTime.getUnitKey())) {
      // The cast applies before dividing, so for seconds 2500 ms gives 250 hundredths; minutes
      // yield whole seconds and hours whole minutes.
      return (int) getPassedTime().getMilliseconds() / 10;
    }
    else if ("dialog.timeParameter.highResolutionSeconds".equals(this.fParamTime.getUnitKey())) {
      return (int) getPassedTime().getMilliseconds() / 10;
    }
    else if ("dialog.timeParameter.minutes".equals(this.fParamTime.getUnitKey())) {
      return (int) getPassedTime().getMilliseconds() / 1000;
    }
    else if ("dialog.timeParameter.hours".equals(this.fParamTime.getUnitKey())) {
      return (int) this.getPassedTime().getMilliseconds() / 1000 / 60;
    }
    else {
      // Any other unit key is only reported on the console and counts as 0.
      System.out.println("Can't not find the UNIT_KEY '" + this.fParamTime.getUnitKey() + "'!");
    }

    return 0;
  }

  public TimeUnit getRemainingTime() {

    if (isFinished())
      this.fState = AbstractTimer.READY;

    if (this.fState == AbstractTimer.WAITING)
      this.fPassedTime.setMilliseconds(this.fParamTime.getMilliseconds());

    if (this.fState == AbstractTimer.READY)
      this.fPassedTime.setMilliseconds(0);

    if (this.fState == AbstractTimer.RUNNING)
      this.fPassedTime.setMilliseconds(this.fParamTime.getMilliseconds() - (getCurrentTime() - this.fStartTime));

    return this.fPassedTime;
  }

  public TimeUnit getRemainingTimeForShowing() {
    // timeUnitSub throws when the two unit keys differ; otherwise it clamps at zero.
    return this.getParamTime().timeUnitSub(this.getPassedTime());
  }

  public boolean isFinished() {

    if (this.fState == AbstractTimer.READY) {
      return true;
    }
    else if (this.fState == AbstractTimer.RUNNING
        && getCurrentTime() - this.fStartTime >= this.fParamTime.getMilliseconds()) {
      this.fState = AbstractTimer.READY;
      return true;
    }
    else
      return false;
  }

  public void read(StorableInput dr) throws IOException {
    super.read(dr);
  }

  public void write(StorableOutput dw) {
    super.write(dw);
  }

  public void reset() {
    super.reset();
    this.fPassedTime.setMilliseconds(0);
    // After a reset, fPassedTime holds the full set duration.
    this.fPassedTime.setMilliseconds(this.fParamTime.getMilliseconds());
  }
  
  public void setBlockParameter(BlockParameter blockParameter) {
    this.blockParameter = blockParameter;
  }
  
  public BlockParameter getBlockParameter() {
    return this.blockParameter;
  }

  public void setParamTime(int high, int low, String unitKey) {
    super.setParamTime(high,low,unitKey);
    // The superclass setting runs first, then fParamTime is replaced by a fresh object for the
    // key, with its low value clamped.
    this.fParamTime = TimeUnit.getNewTimeObject(unitKey);
    this.fParamTime.setTime(high, this.amendTimeForLow(low, unitKey));
  }

  protected int amendTimeForLow(int low, String unitKey)
  {
    // Minutes and hours cap low at 59, so 75 becomes 59; other units pass it through unchanged.
    if (("dialog.timeParameter.minutes".equals(unitKey) || "dialog.timeParameter.hours".equals(unitKey)) && low > 59)
      low = 59;
    return low;
  }
}
