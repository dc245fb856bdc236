/*
 * Analog input connector of a block that is tied to a parameter item, so a parameter value can be
 * wired in as an analog signal. It persists the item after the connector's own data and reports
 * signal type 5.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public class ParameterAnalogInBlockConnector extends AnalogInBlockConnector implements ParameterConnector {

  private static final long serialVersionUID = -1042806533620687049L;

  private ParameterItem parameterItem;

  public ParameterAnalogInBlockConnector() {
  }

  public ParameterAnalogInBlockConnector(ParameterItem parameterItem) {
    this.parameterItem = parameterItem;
  }

  public ParameterAnalogInBlockConnector(Block aggregat, double defaultValue, ParameterItem parameterItem) {
    super(aggregat, defaultValue, "");
    this.parameterItem = parameterItem;
  }

  public ParameterAnalogInBlockConnector(Block aggregat, double defaultValue, String name,
          ParameterItem parameterItem) {
    super(aggregat, defaultValue, name);
    this.parameterItem = parameterItem;
  }

  /**
   * 
   * @return the parameter item of this connector
   */
  public ParameterItem getParameterItem() {
    return this.parameterItem;
  }

  public void setParameterItem(ParameterItem parameterItem) {
    this.parameterItem = parameterItem;
  }

  /*
   * Signal type of an analog parameter connector.
   */
  public int getSignalType() {

    // Signal type 5 marks analog parameter connectors; ParameterAnalogOutBlockConnector reports
    // the same value.
    return 5;
  }

  public void read(StorableInput dr) throws IOException {

    super.read(dr);
    // The item is read after the superclass data, matching the order in write.
    this.parameterItem = (ParameterItem) dr.readStorable();
  }

  public void write(StorableOutput dw) {
    super.write(dw);
    dw.writeStorable(this.parameterItem);
  }
}
