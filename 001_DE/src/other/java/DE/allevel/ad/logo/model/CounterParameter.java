package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * This class is responsible to hold calculated or given value of the Counter itself and to carry
 * all valid parameters and limits described in LOGO! Doc.
 */
public class CounterParameter extends ProtectionParameter {
  static final long serialVersionUID = 0L;

  /** Max and min value which allow to declare possible limits for Counter. */
  private static final int MAX_DELTA = 999999;
  private static final int MIN_DELTA = 0;

  /** Our class for loading */
  private int counterParameterSerializedDataVersion = 3;

  /** Limit to test against */
  protected int fLim;

  /** the calculated value of the counter */
  protected int fCount;

  /** Remember the old value of the count input. */
  protected boolean fCnt_old;

  /** CounterParameter minimum */
  protected int fMin = 0;

  /** CounterParameter maximum */
  protected int fMax = 99999;

  /** Whether the counter uses the long value range. */
  boolean fLongCounter = true;

  /** Used in case of counters with two limes. */
  protected IntegerOrBlockReference fOff;

  /** Used in case of counters with two limes. */
  protected IntegerOrBlockReference fOn;

  /** Start value of the counter, used if the hardware supports it. */
  protected int fStartValue = 0;

  /**
   * The mode or logic representation of block. Holds 'oneLimes' or 'twoLimes' values. Could be
   * null.
   *
   * <p>The value of mode variable is dependant on installed hardware and will be set before user
   * makes a first touch with this variable via getMode() call.
   */
  private String fMode;

  /**
   * Constant value used to detect mode type. Identifier name represent two limes of counter block
   * only.
   */
  private static final String MODE_COUNTER_TWO_LIMES = "twoLimes";

  /**
   * Constant value used to detect mode type. Identifier name represent one limes of counter block
   * only.
   */
  private static final String MODE_COUNTER_LIMES = "oneLimes";

  public CounterParameter() {
    super();
  }

  /**
   * Constructor with block. Used in case of new counter block creation in case of hardware support
   * ONE/TWO limes of counter block(s)
   *
   * @param block
   */
  public CounterParameter(Block block) {
    super(block);

    WiringDiagram wd = block.getWiringDiagram();
    if (wd != null) {
      setLongCounter(wd.getHardware().supports("longCounter"));
    }

    fParameter = 2;
    fData = 2;
    fAllocatedTimer = 0;

    fCnt_old = false;
    fCount = 0;

  }

  /**
   * The value for the current parameter.
   *
   * @return
   */
  @Override
  public String calculateCurrentParameterText() {
    String value = Integer.toString(fCount);
    // Left-pads the count to a width of six, e.g. 42 becomes "    42". The widest allowed count
    // (999999) fills all six; a value with more than six characters would make substring throw.
    value = "      ".substring(value.length()) + value;

    return value;
  }

  /**
   * Calculate the value for one limes of counter. Based on LOGO! Doc
   *
   * @param r
   * @param cnt
   * @param dir
   * @return
   */
  protected boolean calculateValueLimes(boolean r, boolean cnt, boolean dir) {
    boolean ret;
    // Counts only on a rising edge of cnt (false before, true now). Holding cnt high counts once.
    if (!fCnt_old) {
      if (cnt) {
        updateCount(dir);
      }
    }
    //
    fCnt_old = cnt;
    ret = (fCount >= fLim);

    // Reset is applied after the edge and the comparison, so it wins. The count is zeroed and the
    // output is false for this cycle, even if the limit was reached.
    if (r) {
      fCount = 0;
      ret = false;
    }

    return ret;
  }

  /**
   * Calculate the value for two limes (on/off) of counter. A reset sets the counter back to its
   * start value.
   *
   * @param r reset input
   * @param cnt count input
   * @param dir counting direction, true counts down
   * @return block output
   */
  protected boolean calculateValueTwoLimes(boolean r, boolean cnt, boolean dir) {
    boolean ret;
    // Reset restores the start value instead of zero and clears the latched output. No edge is
    // counted in the same cycle, but fCnt_old is still updated below.
    if (r) {
      fCount = getStartValueInt();
      fLastBinaryValue = false;
    } else if (!fCnt_old) {
      if (cnt) {
        updateCount(dir);
      }
    }

    fCnt_old = cnt;
    int on = fOn.getValue(MIN_DELTA, MAX_DELTA);
    int off = fOff.getValue(MIN_DELTA, MAX_DELTA);
    // With on >= off the output has hysteresis. It latches true once the count reaches On and
    // stays true until the count drops below Off. Example: On=10, Off=5 turns on at 10 and off
    // again at 4.
    if (on >= off) {
      if (fCount == 0 && r) {
        ret = false;
      } else if (fCount >= on) {
        ret = true;
      } else {
        ret = fLastBinaryValue && (fCount >= off);
      }
      fLastBinaryValue = ret;
    } else {
      // With on < off the output is true only inside the window [On, Off). Example: On=5, Off=10
      // is true for counts 5 to 9. No state is latched in this case.
      ret = (fCount < off) && (fCount >= on);
    }
    return ret;
  }

  /**
   * Increase/decrease counter value.
   *
   * @param dir
   */
  private void updateCount(boolean dir) {
    // dir false counts up and dir true counts down. Both directions saturate at fMax or fMin
    // rather than wrapping.
    if (!dir) {
      fCount++;
      if (fCount > fMax) {
        fCount = fMax;
      }
    } else {
      fCount--;
      if (fCount < fMin) {
        fCount = fMin;
      }
    }
  }

  /**
   * Start value of counter as integer value.
   *
   * @return
   */
  private int getStartValueInt() {
    if (isSupportStartValue()) {
      return fStartValue;
    } else {
      return 0;
    }
  }

  /**
   * Go and get the lim value and properties.
   *
   * @return
   */
  public IntValueProperties getLim() {
    return new IntValueProperties(
        fMin, fMax, 1, fLim, "error.dialog.invalidValue", "Invalid Value.");
  }

  /**
   * Set current counter value
   *
   * @param intValueProperties
   */
  public void setCurrentValue(IntValueProperties intValueProperties) {
    fCount = intValueProperties.getCurrentValue();
  }

  /**
   * Current counter value with properties.
   *
   * @return
   */
  public IntValueProperties getCurrentValue() {
    return new IntValueProperties(
        fMin, fMax, 1, fCount, "error.dialog.invalidValue", "Invalid Value.");
  }

  /**
   * The text for the constant part of the parameter.
   *
   * @return
   */
  @Override
  public String getParameterText() {

    if (getMode().equals(MODE_COUNTER_LIMES)) {
      return getLimValue() + getProtectionSign() + "\n" + super.getParameterText();
    } else {
      StringBuffer result = new StringBuffer(30);

      //  remanence
      result.append(getRemanenceObject().getParameterText()).append("\n");

      //  ON-Parameter
      result.append("On=").append(getOn().getParameterText()).append(getProtectionSign()).append("\n");

      //  OFF-paramter
      result.append("Off=").append(getOff().getParameterText());

      // start value
      if (isSupportStartValue()) {
        result.append("\n").append("Start=").append(fStartValue);
      }

      return result.toString();
    }
  }

  /**
   * test the commands and return the counter state
   *
   * @param r
   * @param cnt
   * @param dir
   * @return
   */
  public boolean getValue(boolean r, boolean cnt, boolean dir) {
    boolean result;
    if (getMode().equals(MODE_COUNTER_TWO_LIMES)) {
      result = calculateValueTwoLimes(r, cnt, dir);
    } else {
      result = calculateValueLimes(r, cnt, dir);
    }

    // evaluates the parameter refresh
    fCurrentParameterText = calculateCurrentParameterText();
    fireParameterUpdateEvent();
    return result;
  }

  /**
   * Initialize class, respects current counter mode and remanence behavior. Base purpose is to take
   * care about parameter if used as state machine for simulation and emulation.
   *
   * @param interpreter the interpreter that measures the state machine times
   * @param forceReset if <code>true</code>, any remanence parameter must be reset
   */
  @Override
  public void init(Interpreter interpreter, boolean forceReset) {
    super.init(interpreter, forceReset);
    // The count survives init only when remanence is available, switched on and no reset is
    // forced. Otherwise it restarts from fStartValue.
    if (!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || forceReset) {
      fCnt_old = false;
      fCount = fStartValue;
    }
  }

  /**
   * Check whether counter is a LONG type
   *
   * @return
   */
  public boolean isLongCounter() {
    return fLongCounter;
  }

  /**
   * Answer whether LONG counter is needed or not.
   *
   * @return
   */
  public boolean isLongCounterNeeded() {
    if (getMode().equals(MODE_COUNTER_LIMES)) {
      // 9999 is the largest count a counter that is not long allows (see setLongCounter). In
      // two-limit mode only On is checked.
      return fLim > 9999;
    } else {
      return (fOn.getValue()) > 9999;
    }
  }

  /**
   * Test whether the parameter is available with respect to the given hardware.
   *
   * @param hw the hardware to test
   * @param errorList the list of errors to return
   * @return true if available
   */
  @Override
  public boolean isAvailable(Hardware hw, List errorList) {
    boolean result = super.isAvailable(hw, errorList);
    if (isLongCounterNeeded() && !hw.supports("longCounter")) {
      errorList.add(new ErrorInfo(this, "error.convert.counter.longCounter", hw));
      result = false;
    }
    // Differing On and Off values need two-limit hardware. Equal values behave like a single
    // limit.
    if ((getOn().getIntValueProperties().getCurrentValue()
            != getOff().getIntValueProperties().getCurrentValue())
        && !hw.supports("twoLimes")) {
      errorList.add(new ErrorInfo(this, "error.convert.counterTwoLimes", hw));
      result = false;
    }
    // All checks run and every failure is added to errorList, so the caller sees every conflict at
    // once.
    if ((fStartValue != 0) && !hw.supports("counter_startValue")) {
      errorList.add(new ErrorInfo(this, "error.convert.counter.startValue", hw));
      result = false;
    }
    return result;
  }

  /**
   * Read the object from a store.
   *
   * @param dr the store to read from
   */
  @Override
  public void read(StorableInput dr) throws IOException {
    super.read(dr);
    // The fields must be read in exactly the order write() stores them.
    fLim = dr.readInt();
    fCount = dr.readInt();
    fCnt_old = dr.readBoolean();
    fMin = dr.readInt();
    fMax = dr.readInt();
    fLongCounter = dr.readBoolean();

    IntegerOrBlockReference on = (IntegerOrBlockReference) dr.readStorable();
    IntegerOrBlockReference off = (IntegerOrBlockReference) dr.readStorable();
    // A null On keeps the current On and Off objects. The Off that was read is then discarded as
    // well.
    if (on != null) {
      fOn = on;
      fOff = off;
    }
    fStartValue = dr.readInt();
    fMode = dr.readString();
  }

  /**
   * Set the LIM parameter of counter.
   *
   * @param lim
   */
  public final void setLim(int lim) {
    fLim = lim;
  }

  /**
   * Set counter mode (long or not long) in respects to used hardware. In case of LONG counter
   * REMANENCE availability set to true and false otherwise.
   *
   * @param state
   */
  public void setLongCounter(boolean state) {
    fLongCounter = state;
    if (state) {
      // Long counters allow counts up to 999999 and are the only ones with remanence. Other
      // counters are capped at 9999.
      fMax = 999999;
      setRemanenceAvailable(true);
    } else {
      fMax = 9999;
      setRemanenceAvailable(false);
    }
  }

  /**
   * Write the object to a store.
   *
   * @param dw the store to write to
   */
  @Override
  public void write(StorableOutput dw) {
    super.write(dw);
    dw.writeInt(fLim);
    dw.writeInt(fCount);
    dw.writeBoolean(fCnt_old);
    dw.writeInt(fMin);
    dw.writeInt(fMax);
    dw.writeBoolean(fLongCounter);
    dw.writeStorable(fOn);
    dw.writeStorable(fOff);
    dw.writeInt(fStartValue);
    // getMode() rather than fMode, so a mode not yet resolved is derived before it is written.
    dw.writeString(getMode());
  }

  /**
   * @param s
   * @exception ClassNotFoundException
   * @exception IOException
   */
  private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
    s.defaultReadObject();

    // version update
    if (counterParameterSerializedDataVersion < 2) {
      counterParameterSerializedDataVersion = 2;

      // mode before 'modes' variable was created support only one limes counter type
      fMode = MODE_COUNTER_LIMES;
    }

    // version update
    if (counterParameterSerializedDataVersion < 3) {
      counterParameterSerializedDataVersion = 3;
    }
  }

  /**
   * Go and get the lim value alone.
   *
   * @return
   */
  public int getLimValue() {
    return fLim;
  }

  /**
   * Get OFF value limit
   *
   * @return IntegerOrBlockReference
   */
  public IntegerOrBlockReference getOff() {
    if (fOff == null) {
      fOff = new IntegerOrBlockReference(this);
      // The range is taken from fMin and fMax when Off is first created. A later change of fMax
      // does not change it.
      fOff.setIntValueProperties(
          new IntValueProperties(
              fMin,
              fMax,
              1,
              0,
              "error.counter2Limes.offValue",
              "Error input off-limit"));
    }
    return fOff;
  }

  /**
   * Get ON value limit
   *
   * @return IntegerOrBlockReference
   */
  public IntegerOrBlockReference getOn() {
    if (fOn == null) {
      fOn = new IntegerOrBlockReference(this);
      // The same holds for On: its range comes from fMin and fMax at first use and starts at 0.
      fOn.setIntValueProperties(
          new IntValueProperties(
              fMin, fMax, 1, 0, "error.counter2Limes.onValue", "Error input on-limit"));
    }
    return fOn;
  }

  /**
   * Set counter value
   *
   * @param intValue int
   */
  public void setCurrent(int intValue) {
    this.fCount = intValue;
  }

  /**
   * Set the OFF value.
   *
   * @param off IntegerOrBlockReference
   */
  public void setOff(IntegerOrBlockReference off) {
    fOff.setValue(off);
  }

  /**
   * Set ON value.
   *
   * @param on IntegerOrBlockReference
   */
  public void setOn(IntegerOrBlockReference on) {
    fOn.setValue(on);
  }

  /**
   * Get the properties for start value.
   *
   * @return
   */
  public IntValueProperties getStartValue() {
    return new IntValueProperties(
        MIN_DELTA,
        MAX_DELTA,
        1,
        fStartValue,
        "error.dialog.invalidValue",
        "Invalid value."
    );
  }

  /**
   * Sets the start value in case hw supports it. Note: All allowed limits inside properties
   * instance!
   *
   * @param startValue {@link IntValueProperties}
   */
  public void setStartValue(IntValueProperties startValue) {
    // Without hardware support the value is ignored and fStartValue keeps its previous value.
    if (isSupportStartValue()) {
      fStartValue = startValue.getCurrentValue();
    } else {
      System.out.println("Error in Counter. Do not support start value setting.");
    }
  }

  @Override
  public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
    super.hardwareChanged(hardwareChangedEvent);

    Hardware newHardware = (Hardware) hardwareChangedEvent.getNewValue();

    String newMode = getMode(newHardware);
    // Nothing is changed or fired unless the hardware changes the counter mode.
    if (!getMode().equals(newMode)) {
      fMode = newMode;
      if (newMode.equals(MODE_COUNTER_TWO_LIMES)) {
        // With the same value for On and Off, the two-limit logic switches exactly like the single
        // limit did. Example: Lim=7 becomes On=7, Off=7, and the output is true for counts of 7
        // and above.
        int value = getLimValue();
        getOn().setIntValue(value);
        getOff().setIntValue(value);
      } else {
        // Switching back keeps only On as the limit. Off is dropped.
        setLim(getOn().getValue());
      }
      fireParameterSetEvent();
    }
  }

  /**
   * Get mode of Counter block under which it works.
   *
   * @return String oneLimes if only <strong>ONE</strong> limes is supported by hardware, twoLimes
   *     if hardware supports the <strong>TWO</strong> limes mode.
   */
  private String getMode() {
    // Mode not yet known: derive it from the current hardware
    if (fMode == null) {
      // The result is cached. Without a wiring diagram the one-limit mode is fixed until a
      // hardware change sets it again.
      WiringDiagram wd = getBlock().getWiringDiagram();
      if (wd != null) {
        fMode = getMode(wd.getHardware());
      } else {
        fMode = MODE_COUNTER_LIMES;
      }
    }
    return fMode;
  }

  private String getMode(Hardware hardware) {
    String newMode;
    if (hardware.supports("twoLimes")) {
      newMode = MODE_COUNTER_TWO_LIMES;
    } else {
      newMode = MODE_COUNTER_LIMES;
    }
    return newMode;
  }

  /**
   * Answer with possibility to define starting value for counter.
   *
   * @return true if the hardware supports setting a counter start value.
   */
  private boolean isSupportStartValue() {
    return getBlock().getWiringDiagram().getHardware().supports("counter_startValue");
  }
}
