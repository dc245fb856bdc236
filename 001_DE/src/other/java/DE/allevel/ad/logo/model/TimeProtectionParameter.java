/*
 * Time-based protection parameter that keeps its timing in a lazily created Timer. The parameter
 * text comes from the timer's configured time plus a protection sign, and the current text comes
 * from the time passed so far. Storable read/write and Java deserialization restore the timer and
 * upgrade old data. init resets the timer unless retentive state should survive. Hardware checks
 * and hardware changes convert the timer to the time units the hardware offers.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public abstract class TimeProtectionParameter
    extends ProtectionParameter
    implements TimeParameterInterface
{
  static final long serialVersionUID = 0L;
  /**
   * Version of the serialized form; readObject upgrades data stored as version 1 to version 2.
   */
  private int timeProtectionParameterSerializedDataVersion = 2;
  protected Timer fTimer;
  /**
   * Run state, one of READY, WAITING or RUNNING; init sets it back to READY whenever it resets the
   * timer.
   */
  protected int fState;
  protected static final int READY = 0,
                             WAITING = 1,
                             RUNNING = 2;
  /**
   * Cached Class for Reference, filled on first use in isAvailable through loadClass.
   */
  static Class class$DE$siemens$ad$logo$model$Reference;

  public TimeProtectionParameter()
  {

  }

  public TimeProtectionParameter(Block b)
  {
    super(b);
    fParameter = 2;
    fData = 1;
    fAllocatedTimer = 1;
  }

  public String calculateCurrentParameterText()
  {
    return getTimer().getPassedTime().getTimeAsString();

  }

  public String getParameterText()
  {
    StringBuffer parText = new StringBuffer();
    String superText = super.getParameterText();
    // The base text and a newline come first only when the base text is non-empty, so the timer
    // text never follows a blank line.
    if (superText.length()>0)
    {
      parText.append(superText);
      parText.append("\n");
    }
    parText.append(getTimer().getParamTime().getParameterText());
    parText.append(getProtectionSign());
    return parText.toString();
  }

  public Timer getTimer()
  {
    // Lazy creation means callers never get a null timer, even after the no-argument constructor.
    if (fTimer == null)
    {
      setTimer(new Timer());
    }
    return fTimer;
  }

  public void setTimer(Timer newTimer)
  {
    fTimer = newTimer;
  }

  public TimeValueProperties getParamTime()
  {
    // Stamps this parameter onto the timer's properties before handing them out.
    TimeValueProperties paramTimeProp = getTimer().getParamTimeProperties();
    paramTimeProp.setParameter(this);
    return paramTimeProp;
  }

  public void setParamTime(TimeValueProperties newParamTime)
  {
    getTimer().setParamTimeProperties(newParamTime);
  }

  public TimeUnit getPassedTime()
  {
    return getTimer().getPassedTime();
  }

  public void setPassedTime(TimeUnit newPassedTime)
  {
    // Passed time comes from the timer, so it cannot be set from outside; every call throws.
    throw new IllegalStateException("The method " + getClass().getName() + ".setPassedTime is not supported");
  }

  public void read(StorableInput dr) throws IOException
  {
    super.read(dr);
    // The timer is read after the base fields, in the same order write uses.
    fTimer = (Timer) dr.readStorable();
  }

  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    // After defaultReadObject the field holds the stored version; version-1 data gets its name
    // keys rebuilt and is marked as version 2.
    if (timeProtectionParameterSerializedDataVersion == 1)
    {
      setParameterNameKeys();
      timeProtectionParameterSerializedDataVersion = 2;
    }
  }

  public void init(Interpreter interpreter, boolean forcedReset)
  {
    super.init(interpreter, forcedReset);
    getTimer().init(interpreter);
    // The timer keeps its value only when no reset is forced and remanence is both available and
    // switched on; in every other case it is reset and the state returns to READY.
    if (! (forcedReset || !getRemanenceAvailable() || !getRemanenceObject().getRemanence()))
    {
      ;
    }
    else
    {
      getTimer().reset();
      fState = READY;
    }
  }

  public void write(StorableOutput dw)
  {
    super.write(dw);
    dw.writeStorable(fTimer);
  }

  public boolean isAvailable(Hardware hardware, List warningList)
  {
    boolean result = super.isAvailable(hardware, warningList);
    TimeUnit[] timeUnits = (TimeUnit[]) hardware.getProperty("availableTimeUnits");
    if (!getTimer().isTimerConvertibleTo(timeUnits))
    {
      // A timer that cannot be converted is still accepted when its parameter time is exactly a
      // Reference and the hardware supports high-resolution timers; otherwise a warning is added
      // and the result becomes false.
      if(!(this.getTimer().getParamTime().getClass() == (class$DE$siemens$ad$logo$model$Reference == null
          ? class$DE$siemens$ad$logo$model$Reference =
          loadClass("DE.allevel.ad.logo.model.Reference")
          : class$DE$siemens$ad$logo$model$Reference))||
          !hardware.supports("highResolutionTimer"))
      {
        warningList.add(new ErrorInfo(this,
                                      "error.convert.timerNotConvertible",
                                      hardware));
        result = false;
      }
    }
    // A retentive timer needs hardware that supports REM timers.
    if(getRemanenceAvailable() && !hardware.supports("REMTimer")
       && getRemanenceObject().getRemanence())
    {
      warningList.add(new ErrorInfo(this,
                                    "error.convert.timerWithREM",
                                    hardware));
        result = false;
    }
    return result;
  }

  public void hardwareChanged(HardwareChangedEvent e)
  {
    super.hardwareChanged(e);
    Hardware newHardware = (Hardware)e.getNewValue();
    TimeUnit[] timeUnits = (TimeUnit[]) newHardware.getProperty("availableTimeUnits");
    // Adapts the timer to the time units of the newly selected hardware.
    getTimer().convertTimerTo(timeUnits);
  }


  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException classnotfoundexception) {
      // A missing class is rethrown as an unchecked error rather than a checked exception.
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}
