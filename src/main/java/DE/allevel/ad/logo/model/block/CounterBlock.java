package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BlockPropertyChangeEvent;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.HardwareChangedListener;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.RamRemSpecialBlock;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * This block can act as a LOGO! up/down or analog up/down counter
 * R: Reset Counter<br>
 * Cnt: Count input, binary or analog<br>
 * Dir: Dir is the for direction of up or down<br>
 * Par: Counter parameters
 */
public class CounterBlock extends RamRemSpecialBlock
    implements HardwareChangedListener {

  static final long serialVersionUID = 9028788599903627015L;

  private int counterBlockSerializedDataVersion = 1;

  // calculates the analog counter value, no need to be persisted
  private transient AnalogValueCaculator analogValueCal;

  public CounterBlock() {
    super();
  }

  public CounterBlock(WiringDiagram wiringDiagram) {
    super(wiringDiagram);
    // setWiringDiagram is called only for a non-null diagram.
    if (wiringDiagram != null) {
      setWiringDiagram(wiringDiagram);
    }
  }

  /**
   * {@inheritDoc}<br>
   * Accepts the analog and the logic counter opcodes.
   */
  public boolean canCreateInstance(int opcode, int blockNumber) {
    // Only opcodes 43 and 40 are accepted, and every other opcode is refused.
    if ((opcode != 43) && (opcode != 40)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * If input is an analog input it is maybe necessary to reset the analogValueCal object
   * (e.g. when retriggering the calculation because the simulation mode has beened changed)
   */
  public void init(Interpreter interpreter, boolean forceReset) {
    super.init(interpreter, forceReset);
    // Type 1 marks an analog count source. A new calculator starts with a finished timer, so the
    // next evaluation restarts timing from zero.
    if (1 == getInputType()) {
      analogValueCal = new AnalogValueCaculator(interpreter);
    }
  }

  protected boolean calculateBinaryValue() {

    boolean input0 =
        ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();
    boolean input1 =
        ((BinaryInBlockConnector) fInConnectors[1]).calculateBinaryValue();
    boolean input2 =
        ((BinaryInBlockConnector) fInConnectors[2]).calculateBinaryValue();
    int inputType = getInputType();

    boolean result = false;
    // Input type 1 takes the analog path. Every other value, including 0 for an unconnected Cnt,
    // uses the binary Cnt state.
    if (inputType == 1) {
      double input = getInputAnalogValue();
      // The calculator is created lazily when init did not build one, e.g. because the input
      // became analog after init.
      if (analogValueCal == null) {
        analogValueCal = new AnalogValueCaculator(getParameter().getInterpreter());
      }
      // The binary state of Cnt (input1) is ignored here, and the count rate comes from the linked
      // analog output.
      result = analogValueCal.getValue(input0, input, input2);
    } else {
      // when the counter input is binary, reset the analog object
      if (analogValueCal != null) {
        // Dropping the calculator means a later switch back to analog starts from a fresh timer.
        analogValueCal = null;
      }
      CounterParameter param = (CounterParameter) getParameter();
      result = param.getValue(input0, input1, input2);
    }
    return result;
  }

  private double getInputAnalogValue() {
    double input = 0.0;
    OutBlockConnector outConnector = getLinkedOutputConnector();
    if (outConnector != null) {
      input = outConnector.calculateAnalogValue();
    }
    return input;
  }

  private OutBlockConnector getLinkedOutputConnector() {
    // Index 1 is the Cnt input.
    InBlockConnector inConnector = getInConnector(1);
    if (inConnector.isConnected()) {
      // When Cnt is fed through a DeputyBlock, the output wired to the deputy's input is used, so
      // the value type reflects the real source.
      if (inConnector.getLinkedConnector().getOwner() instanceof DeputyBlock) {
        return inConnector.getLinkedConnector().getOwner().getInConnector(0)
            .getLinkedConnector();
      } else {
        return inConnector.getLinkedConnector();
      }
    } else {
      return null;
    }
  }

  /**
   * Get the input value type, 
   * @return the value type of the connector linked to the count input, 0 if none
   */
  private int getInputType() {
    // An unconnected Cnt gives type 0, so the counter evaluates its binary inputs.
    OutBlockConnector outConnector = getLinkedOutputConnector();

    if (outConnector != null) {
      return outConnector.getValueTyp();
    } else {
      return 0;
    }
  }

  protected int getDefaultOrder() {
    return 1100;
  }

  public final void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
    boolean propertyChanged = false;

    //set long counter related to current hardware
    CounterParameter param = (CounterParameter) getParameter();
    // The parameter's long-counter flag is forced to match the hardware's "longCounter" support.
    boolean paramCounter = param.isLongCounter();
    boolean hwCounter =
        fWiringDiagram.getHardware().supports("longCounter");
    if (paramCounter != hwCounter) {
      param.setLongCounter(hwCounter);
      propertyChanged = true;
    }
    // The property event is fired only after the superclass has handled the change, and only when
    // the flag was changed.
    super.hardwareChanged(hardwareChangedEvent);
    if (propertyChanged) {
      fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this, "param;"));
    }
  }

  /**
   * Initialise input connectors, three binary, one parameter 
   */
  protected void initInConnectors() {
    fInConnectors = new InBlockConnector[4];

    fInConnectors[0] = new BinaryInBlockConnector(this, false, "R");
    fInConnectors[1] = new BinaryInBlockConnector(this, false, "Cnt");
    fInConnectors[2] = new BinaryInBlockConnector(this, false, "Dir");

    fInConnectors[3] = new ParameterInBlockConnector(this,
        CounterParameter.class.getName(),
        "Par");
  }

  public void setHardware(Hardware hardware) {
    CounterParameter counterParameter = (CounterParameter) getParameter();
    // The parameter is adapted to the new hardware before the hardware is stored.
    counterParameter.updateValuesByHw(hardware);
    fHardware = hardware;
  }
  
  /**
   * Turns an analog count rate, read as counts per second, into discrete count pulses on the
   * CounterParameter.
   */
  private class AnalogValueCaculator {
    transient private Timer timer;

    transient private long lastUpdateTime;

    AnalogValueCaculator(Interpreter interpreter) {
      Hours time = new Hours();
      // The timer is set to Integer.MAX_VALUE hours and then finished, so the first getValue
      // starts it and resets lastUpdateTime to 0.
      time.setTime(Integer.MAX_VALUE, 0);
      timer = new Timer(time);
      timer.init(interpreter);
      timer.finish();

    }

    public boolean getValue(boolean r, double input, boolean dir) {
      if (timer.isFinished()) {
        lastUpdateTime = 0;
        timer.start();
      }
      long currentTime = timer.getPassedTime().getMilliseconds();
      CounterParameter param = (CounterParameter) getParameter();
      // Counts accrued since the last update. For example, input 5.0 after 600 ms gives 5.0 * 600
      // / 1000 = 3.0, which is three pulses.
      input = input * (currentTime - lastUpdateTime) / 1000.0;
      int newValue = (int) input;
      boolean currentValue = false;
      // Truncation drops any fraction. lastUpdateTime advances only when at least one pulse is
      // sent, so a small or zero rate lets time accumulate. A negative rate never counts.
      if (newValue > 0) {
        for (int i = 0; i < newValue; i++) {
          // Each unit is sent as a true-then-false pair, so the parameter sees one edge per count.
          param.getValue(r, true, dir);
          currentValue = param.getValue(r, false, dir);
        }
        lastUpdateTime = currentTime;
      } else {
        // With no new count the parameter is still evaluated with Cnt low, so reset and direction
        // keep taking effect.
        currentValue = param.getValue(r, false, dir);
      }
      return currentValue;
    }
  }
}
