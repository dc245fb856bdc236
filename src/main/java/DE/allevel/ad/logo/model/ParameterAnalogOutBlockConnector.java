/*
 * Analog output connector that publishes a block parameter's value, found through its parameter
 * item, as an analog signal. calculateAnalogValue caches the formatted value until
 * fValidDataAnalog is cleared, and the item is persisted after the connector's own data.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public class ParameterAnalogOutBlockConnector extends AnalogOutBlockConnector implements ParameterConnector {

  private static final long serialVersionUID = 8112362754490429128L;

  private ParameterItem parameterItem;

  public ParameterAnalogOutBlockConnector() {
  }

  public ParameterAnalogOutBlockConnector(ParameterItem parameterItem) {
    this.parameterItem = parameterItem;
  }

  public ParameterAnalogOutBlockConnector(Block aggregat, ParameterItem parameterItem) {
    super(aggregat);
    this.parameterItem = parameterItem;
  }

  /**
   * 
   * @return the parameter item of this connector
   */
  public ParameterItem getParameterItem() {
    return this.parameterItem;
  }

  /*
   * @see DE.allevel.ad.logo.model.ParameterConnector#setParameterItem(DE.allevel.ad.logo.model.ParameterItem)
   */
  public void setParameterItem(ParameterItem parameterItem) {
    this.parameterItem = parameterItem;
  }

  /*
   * Signal type of an analog parameter connector.
   */
  public int getSignalType() {
    return 5;
  }

  /**
   * Calculates the fAnalogValue of the Connector
   * 
   * @return the fAnalogValue of the Connector.
   */
  public double calculateAnalogValue() {
    // Formats only when the cached value is invalid; later calls return the cached value until
    // fValidDataAnalog is reset.
    if (!fValidDataAnalog) {
      fValidDataAnalog = true;
      this.fAnalogValue = this.formatValue();
    }

    return fAnalogValue;
  }

  /*
   * Format VMValue to view analog value
   * 
   */
  public double formatValue() {
    double retValue = 0.0;

    // Resolves the item against the owner block's current parameter, then has the shared formatter
    // convert that instance to its VM value.
    retValue = (ParameterItemValueFormatter.getInstance().getVMValue(this.getParameterItem().getInstanceForParameter(
            this.getOwner().getParameter()))).doubleValue();

    return retValue;
  }

  public void write(StorableOutput dw) {
    super.write(dw);
    dw.writeStorable(this.parameterItem);
  }

  public void read(StorableInput dr) throws IOException {

    // Reads in the same order as write: connector data first, then the item.
    super.read(dr);
    this.parameterItem = (ParameterItem) dr.readStorable();
  }
}
