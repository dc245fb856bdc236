/*
 * Feeds one binary input into an OnOffDelayParameter on each evaluation and returns what the
 * parameter computes. It uses the same connector layout as the on-delay block: one binary input
 * plus a parameter connector identified by class name. On hardware changes, it passes the new
 * hardware to setTimerRemanence after the superclass has handled the event.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OnOffDelayParameter;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

public class OnOffDelayBlock extends SpecialBlock
{
  static final long serialVersionUID = -2851829847442736964L;

  private int onDelayBlockSerializedDataVersion = 1;

  public OnOffDelayBlock()
  {
    super();
  }

  public OnOffDelayBlock(WiringDiagram wiringDiagram)
  {
    super(wiringDiagram);
  }

  protected boolean calculateBinaryValue()
  {
    boolean input;
    boolean result;
    OnOffDelayParameter param;

    // The input value is computed first and handed to the parameter, which produces the output.
    input = ((BinaryInBlockConnector) fInConnectors[0])
        .calculateBinaryValue();
    param = (OnOffDelayParameter) getParameter();
    result = param.getValue(input);

    return result;
  }

  protected int getDefaultOrder()
  {
    return 300;
  }

  protected void initInConnectors()
  {
    BinaryInBlockConnector connector0;
    ParameterInBlockConnector connector1;
    String paraName;

    fInConnectors = new InBlockConnector[2];
    connector0 = new BinaryInBlockConnector(this, false, "Trg");
    fInConnectors[0] = connector0;
    // This class name must match the OnOffDelayParameter cast in calculateBinaryValue.
    paraName = "DE.allevel.ad.logo.model.OnOffDelayParameter";
    connector1 = new ParameterInBlockConnector(this, paraName, "Par");
    fInConnectors[1] = connector1;
  }

  /**
   * Callback method called when the hardware has changed.
   */
  public void hardwareChanged(
      HardwareChangedEvent hardwareChangedEvent)
  {
    super.hardwareChanged(hardwareChangedEvent);
    // Runs after the superclass update. The event's new value must be a Hardware instance for the
    // cast to succeed.
    setTimerRemanence((Hardware) hardwareChangedEvent.getNewValue());
  }
}
