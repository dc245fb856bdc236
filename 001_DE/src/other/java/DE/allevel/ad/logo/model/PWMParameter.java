package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;

/**
 * Auswahlparameter fuer Pulsweitenmodulation, Uebersetzung des Pulsweitenverhaeltnis
 * 
 */
public class PWMParameter extends Analog implements TimeParameterInterface
{
  private static final long serialVersionUID = 5624616447304866494L;

  protected static class TimeParameter extends TimeProtectionParameter
  {
    private static final long serialVersionUID = 4288331559885755059L;
  }

  private int blockSerializedDataVersion = 1;

  /**
   * Periodenzeit
   */
  TimeParameter fPeriodTimeParameter;

  /**
   * Minimaler Wertebereich fuer die Uebersetzung auf das Puls/Pause-Verhaeltnis
   */
  private int fRangeMin = 0;

  private transient AnalogValueProperties fRangeMinProperties;

  /**
   * Maximaler Wertebereich fuer die Uebersetzung auf das Puls/Pause-Verhaeltnis
   */
  private int fRangeMax = 1000;

  private transient AnalogValueProperties fRangeMaxProperties;

  private transient AnalogValueProperties fAx_TProperties;

  /**
   * Zeiten in ms (==LogoSim-Base-Ticks)
   */
  transient long fPeriodTimeLength;

  /**
   * String-Repr. der Zeiten und Werte
   */
  transient String fStrPeriodTime;

  /**
   * Startzeit fuer die Periode
   */
  transient long fPeriodStartTime;

  /**
   * Eingabe Wert (denormiert) der aktuellen Periode
   */
  transient int fAmplifiedX_T;

  /**
   * Wertebereich, cachen um das beim uebernaechsten Durchlauf nutzen zu koennen (ab dann ist PeriodTime erneuert und das
   * neue AX als AX_T
   */
  transient int fRangeMax_T;

  /**
   * Wertebereich, cachen um das beim uebernaechsten Durchlauf nutzen zu koennen (ab dann ist PeriodTime erneuert und das
   * neue AX als AX_T
   */
  transient int fRangeMin_T;

  private transient boolean fParamUpdated = false;

  private static final int WAIT_EN = 0;

  private static final int RUN_CYCLE = 1;

  @SuppressWarnings("hiding")
  // Gleiches in BlockParameter
  public PWMParameter()
  {
    super();
    fPeriodTimeParameter = new TimeParameter();
  }

  @SuppressWarnings("hiding")
  // Gleiches in BlockParameter
  public PWMParameter(Block aBlock)
  {
    super(aBlock);
    fPeriodTimeParameter = new TimeParameter();
  }

  /**
   * The text is recomputed before the event is fired, so listeners see the values of this step.
   */
  public boolean getValue(boolean enable, double ax)
  {
    boolean result = calculateValue(enable, ax);
    fCurrentParameterText = calculateCurrentParameterText();
    fireParameterUpdateEvent();
    return result;
  }

  private boolean calculateValue(boolean enable, double ax)
  {
    fXInput = ax;

    boolean result = false;
    // ax is truncated to int before amplification.
    fAmplifiedX = getMeasurement().getAmplifiedValue((int) ax);

    switch (fState)
    {
      // Die Periodenparameter werden nicht in init() gesetzt, sondern hier in der ersten Iteration
      case WAIT_EN:
      {
        // WAIT_EN refreshes the latched values on every call, so the first period starts at the
        // call in which the block switches to RUN_CYCLE.
        updatePeriodParameters(fInterpreter.getCurrentSimulationClockTime(), isAmplifiedXInRange());

        if (enable && isAmplifiedXInRange())
        {
          fState = RUN_CYCLE;
        }

        if (!enable)
        {
          // While disabled, the latched AX_T and the value shown in the parameter text read 0.
          fAmplifiedX_T = 0;
        }

        // A user flag set while waiting is discarded.
        fParamUpdated = false;

        break;
      }
      case RUN_CYCLE:
      {
        if (enable)
        {
          /*
           * Berechnen der aktuellen Zeit in dieser Periode.
           */
          long elapseTime = fInterpreter.getCurrentSimulationClockTime() - fPeriodStartTime;

          /*
           * Ausgang wird bei fallendem Wertebereich invertiert.
           */
          boolean negative = fRangeMin_T > fRangeMax_T;

          // Equal bounds leave no range to scale into. A zero period would make the long modulo
          // below throw ArithmeticException. In both cases the output stays false, and it is not
          // inverted for a falling range.
          if (fRangeMax_T == fRangeMin_T || fPeriodTimeLength == 0)
          { // kritische Randbedingung, PWM kann nicht berechnet werden
            result = false;
          }
          else
          {
            int max = Math.max(fRangeMax_T, fRangeMin_T);
            int min = Math.min(fRangeMax_T, fRangeMin_T);

            // On-time is proportional to the distance of AX_T from the lower bound. Example:
            // bounds 0 and 1000, AX_T 333 and a period of 1000 ms give 333.0 ms.
            double onLen = (((double) Math.abs(fAmplifiedX_T - min)) * fPeriodTimeLength) / (max - min);
            // Rounded to the nearest multiple of the 10 ms resolution, so 333.0 ms becomes 330 ms
            // and 335.0 ms becomes 340 ms.
            long onLenNew = Math.round(onLen / getFWResolution()) * getFWResolution();

            // At or beyond the bounds the output saturates without using the rounded on-time.
            if (fAmplifiedX_T >= max)
            {
              result = true;
            }
            else if (fAmplifiedX_T <= min)
            {
              result = false;
            }
            else
            {
              // The modulo keeps the comparison inside one period even when the call comes after
              // the period has already run out.
              result = ((elapseTime % fPeriodTimeLength) < onLenNew);
            }

            // For a falling range (RangeMin_T > RangeMax_T) every result is inverted, including
            // the saturated ones.
            result = (negative) ? !result : result;
          }

          // Latched values are kept for the whole period. They are only taken over once the
          // elapsed time exceeds the period length or notifyParamUpdated was called. With <= a
          // call at exactly the period length still belongs to the old period.
          if (elapseTime <= fPeriodTimeLength && !fParamUpdated)
          { // Warte bis Periodentimeout oder Benutzerflag
            break;
          }
          else
          {
            fParamUpdated = false;

            if (isAmplifiedXInRange())
            {
              // The new period starts at the current clock time, not at the end of the old one, so
              // any overshoot is not carried over.
              updatePeriodParameters(fPeriodStartTime + elapseTime, true);
            }
            else
            {
              // Out-of-range input ends the cycle. WAIT_EN returns to RUN_CYCLE only when AX is in
              // range and enable is set.
              fState = WAIT_EN;
            }
          }
        }
        else
        {
          fState = WAIT_EN;
        }
      }
    }

    return result;
  }

  /**
   * Benutzer hat das Flag fuer 'Parameter_updated' gesetzt
   */
  public void notifyParamUpdated()
  {
    fParamUpdated = true;
    System.out.println("Next cycle");
  }

  private long getFWResolution()
  {
    return 10/* ms */;
  }

  private boolean isAmplifiedXInRange()
  {
    // Bounds are ordered first, so the check also works for a falling range.
    int max = Math.max(fRangeMax, fRangeMin);
    int min = Math.min(fRangeMax, fRangeMin);

    return fAmplifiedX >= min && fAmplifiedX <= max;
  }

  private long getPeriodTimeLength()
  {
    return getTimer().getParamTime().getMilliseconds();
  }

  private void updatePeriodParameters(long currentTime, boolean isAxInRange)
  {
    // AX und der Wertebereich wird gespeichert um im nachsten Durchlauf richtig auf die PWM zu schliessen
    fAmplifiedX_T = fAmplifiedX;
    fRangeMax_T = fRangeMax;
    fRangeMin_T = fRangeMin;

    if (isAxInRange)
    {
      long s = getFWResolution();
      // Truncated down to the 10 ms grid: 1234 ms becomes 1230 ms, and anything below 10 ms
      // becomes 0.
      fPeriodTimeLength = (getPeriodTimeLength() / s) * s;
      fStrPeriodTime = getTimer().getParamTime().getTimeAsString();
    }
    else
    { // Periode ungueltig , um Darstellungsfehler zu vermeiden wird Zeit auf Default gesetzt
      // A zero period makes RUN_CYCLE keep the output false.
      fPeriodTimeLength = 0;
      TimeUnit tu = TimeUnit.getNewTimeObject(getTimer().getParamTime().getUnitKey());
      tu.setMilliseconds(0);
      fStrPeriodTime = tu.getTimeAsString();
    }

    fPeriodStartTime = currentTime;
  }

  public TimeValueProperties getParamTime()
  {
    return fPeriodTimeParameter.getParamTime();
  }

  /**
   * Order must match write(): superclass data, timer, RangeMin, RangeMax.
   */
  public void read(StorableInput dr) throws IOException
  {
    super.read(dr);
    fPeriodTimeParameter.setTimer((Timer) dr.readStorable());
    fRangeMin = dr.readInt();
    fRangeMax = dr.readInt();
  }

  public void write(StorableOutput dw)
  {
    super.write(dw);
    dw.writeStorable(getTimer());
    dw.writeInt(fRangeMin);
    dw.writeInt(fRangeMax);
  }

  @Override
  protected String calculateCurrentParameterText()
  {
    /*
     * Zur Darstellung wird die berechnete Einschaltdauer mit ausgegeben.
     */
    String bars = "      ";
    String period;

    // The period text is right-aligned in six characters. Longer text is kept unchanged.
    if (fStrPeriodTime.length() < bars.length())
    {
      period = bars.substring(fStrPeriodTime.length()) + fStrPeriodTime;
    }
    else
    {
      period = fStrPeriodTime;
    }

    bars = "    ";

    // Values are right-aligned in four characters, so 25 becomes two spaces followed by 25. Longer
    // values are not cut.
    String Ax = String.valueOf(fAmplifiedX_T);
    if (Ax.length() < bars.length())
    {
      Ax = bars.substring(Ax.length()) + Ax;
    }

    String rMax = String.valueOf(fRangeMax_T);
    if (rMax.length() < bars.length())
    {
      rMax = bars.substring(rMax.length()) + rMax;
    }

    String rMin = String.valueOf(fRangeMin_T);
    if (rMin.length() < bars.length())
    {
      rMin = bars.substring(rMin.length()) + rMin;
    }

    String text = "Period_T=" + period + "\nAX_T=      " + Ax + "\nRangeMin_T=" + rMin + "\nRangeMax_T=" + rMax;

    return text;
  }

  public String getParameterText()
  {
    StringBuffer buffer = new StringBuffer(50);
    buffer.append("RangeMax=").append(fRangeMax).append("\n");
    buffer.append("RangeMin=").append(fRangeMin).append("\n");
    buffer.append(getTimer().getParamTime().getParameterText());
    buffer.append(getProtectionSign());
    return buffer.toString();
  }

  public int getRangeMin()
  {
    return fRangeMin;
  }

  public void setRangeMin(int rangeMin)
  {
    this.fRangeMin = rangeMin;
  }

  public int getRangeMax()
  {
    return fRangeMax;
  }

  public void setRangeMax(int rangeMin)
  {
    this.fRangeMax = rangeMin;
  }

  /**
   * Always 0, and setTimebase ignores its argument.
   */
  public int getTimebase()
  {
    return 0;
  }

  public void setTimebase(int timebase)
  {
  }

  public void setParamTime(TimeValueProperties newTime)
  {
    fPeriodTimeParameter.setParamTime(newTime);
  }

  public int getSensorType()
  {
    return fMeasurement.getSensor().getSensorTypeID();
  }

  /**
   * @see BlockParameter#setSensorType(int)
   */
  public void setSensorType(int sensorTypeID)
  {
    fMeasurement.setSensor(sensorTypeID, getBlock().getWiringDiagram().getHardware());
  }

  /**
   * The name key is set on every call, so every caller gets the timer labelled as the PWM period.
   */
  public Timer getTimer()
  {
    Timer timer = fPeriodTimeParameter.getTimer();
    timer.setNameKey("dialog.parameter.PWM.Period");
    return timer;
  }

  /**
   * Blockparameter werden - bei Bedarf - auf den uebergebenen Interpreter gesetzt. Der Interpreterzustand im Parameter
   * wird damit ueberschrieben, evtl. auf null gesetzt, etc.
   * 
   * @param interpreter
   * @param force NUR fuer das Programmieren im Parameterdialog auf true setzen!!!!
   */
  @Override
  public void init(Interpreter interpreter, boolean force)
  {
    super.init(interpreter, force);

    // Resetting to WAIT_EN makes the next getValue latch fresh period parameters.
    fState = WAIT_EN;
  }

  /**
   * Created once and returned on every call. Later calls refresh the current value, decimal place
   * and leading-zero flag from the present state.
   */
  public IntValueProperties getRangeMinProperties()
  {
    if (fRangeMinProperties == null)
    {
      fRangeMinProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, getRangeMin(), getDecimalPlace(),
          isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid value");
    }
    else
    {
      fRangeMinProperties.setCurrentValue(getRangeMin());
      fRangeMinProperties.setDecimalPlace(getDecimalPlace());
      fRangeMinProperties.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
    }
    return fRangeMinProperties;
  }

  public IntValueProperties getRangeMaxProperties()
  {
    if (fRangeMaxProperties == null)
    {
      fRangeMaxProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, getRangeMax(), getDecimalPlace(),
          isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid value");
    }
    else
    {
      fRangeMaxProperties.setCurrentValue(getRangeMax());
      fRangeMaxProperties.setDecimalPlace(getDecimalPlace());
      fRangeMaxProperties.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
    }
    return fRangeMaxProperties;
  }

  public AnalogValueProperties getAx_TProperties()
  {
    if (fAx_TProperties == null)
    {
      fAx_TProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, fAmplifiedX_T, getDecimalPlace(),
          isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid value");
    }
    else
    {
      fAx_TProperties.setCurrentValue(fAmplifiedX_T);
      fAx_TProperties.setDecimalPlace(getDecimalPlace());
      fAx_TProperties.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
    }
    return fAx_TProperties;
  }
}
