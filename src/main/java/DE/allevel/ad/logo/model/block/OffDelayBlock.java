/*
 * Computes its output from two binary inputs through an OffDelayParameter, which receives both
 * values on each evaluation. initInConnectors builds the two inputs and a parameter connector. On
 * a hardware change, the new hardware is passed to setTimerRemanence after the superclass has
 * handled the event.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OffDelayParameter;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

public class OffDelayBlock extends SpecialBlock
{
  static final long serialVersionUID = -5610094925915566275L;

  private int offDelayBlockSerializedDataVersion = 1;

  public OffDelayBlock()
  {
    super();
  }

  public OffDelayBlock(WiringDiagram wiringDiagram)
  {
    super(wiringDiagram);
  }

  protected boolean calculateBinaryValue()
  {
    boolean input;
    boolean input1;
    boolean result;
    OffDelayParameter param;

    input = ((BinaryInBlockConnector) fInConnectors[0])
        .calculateBinaryValue();
    // Both inputs are evaluated before the parameter call, connector 0 first, and passed in that
    // order as input and input1.
    input1 = ((BinaryInBlockConnector) fInConnectors[1])
        .calculateBinaryValue();
    param = (OffDelayParameter) getParameter();

    result = param.getValue(input, input1);
    return result;
  }

  protected int getDefaultOrder()
  {
    return 200;
  }

  protected void initInConnectors()
  {
    BinaryInBlockConnector connector0;
    BinaryInBlockConnector connector1;
    ParameterInBlockConnector connector2;
    String paraName;

    fInConnectors = new InBlockConnector[3];
    connector0 = new BinaryInBlockConnector(this, false, "Trg");
    fInConnectors[0] = connector0;
    connector1 = new BinaryInBlockConnector(this, false, "R");
    fInConnectors[1] = connector1;
    // The parameter connector receives the parameter class by its fully qualified name rather than
    // as an instance. The cast in calculateBinaryValue expects that same class.
    paraName = "DE.allevel.ad.logo.model.OffDelayParameter";
    connector2 = new ParameterInBlockConnector(this, paraName, "T");
    fInConnectors[2] = connector2;
  }

  /**
   * Callback method called when the hardware has changed.
   */
  public void hardwareChanged(
      HardwareChangedEvent hardwareChangedEvent)
  {
    super.hardwareChanged(hardwareChangedEvent);
    // The event's new value is cast to Hardware, so events reaching this method must carry a
    // Hardware object.
    setTimerRemanence((Hardware) hardwareChangedEvent.getNewValue());
  }
}
