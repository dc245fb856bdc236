/*
 * Binary output connector that exposes a block parameter's remanence flag or softkey switch state
 * as a binary signal. calculateBinaryValue reads the value through the parameter item, caches it,
 * and pushes any change to the linked binary parameter input connectors.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public class ParameterBinaryOutBlockConnector extends BinaryOutBlockConnector implements ParameterConnector {

  private static final long serialVersionUID = -6859290062865437219L;

  private ParameterItem parameterItem;

  public ParameterBinaryOutBlockConnector() {
  }

  public ParameterBinaryOutBlockConnector(ParameterItem parameterItem) {
    this.parameterItem = parameterItem;
  }

  public ParameterBinaryOutBlockConnector(Block aggregat, ParameterItem parameterItem) {
    super(aggregat);
    this.parameterItem = parameterItem;
  }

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
   * Signal type of a binary parameter connector.
   */
  public int getSignalType() {

    return 4;
  }

  /**
   * A constant value takes precedence; otherwise the parameter is read once and cached until
   * fValidData is cleared.
   */
  public boolean calculateBinaryValue() {
    if(fUseConstantValue) {

      return this.getConstantValue();
    }
    if(!fValidData) {
      fValidData = true;
      Object obj = this.getParameterItem().getInstanceForParameter(this.getOwner().getParameter()).getValue();
      // Value types other than Remanence and SwitchState give false.
      boolean newValue = false;
      if(obj instanceof Remanence) {
        newValue = ((Remanence) obj).getRemanence();
      }
      else if(obj instanceof SoftkeyParameter.SwitchState) {
        newValue = ((SoftkeyParameter.SwitchState)obj).getState();
      }
      // Linked connectors are notified only when the value changes, so an unchanged value causes
      // no writes.
      if(newValue != fValue) {
        fValue = newValue;
        this.fireLinkedParamInConnectors(fValue);
      }
    }

    return fValue;
  }

  /**
   * Passes the new value to all linked binary parameter input connectors.
   */
  private void fireLinkedParamInConnectors(boolean bValue) {
    // Only linked ParameterBinaryInBlockConnector instances receive the value; other linked
    // connectors are skipped.
    InBlockConnectorEnumeration linkedInConnects = this.getLinkedConnectors();
    while(linkedInConnects.hasMoreElements()) {
      InBlockConnector inBlockConnector = linkedInConnects.nextElement();
      if(inBlockConnector instanceof ParameterBinaryInBlockConnector) {
        ((ParameterBinaryInBlockConnector) inBlockConnector).changeValue(bValue);
      }
    }
  }

  public void read(StorableInput dr) throws IOException {
    super.read(dr);
    // Reads the item after the connector data, matching write.
    this.parameterItem = (ParameterItem) dr.readStorable();
  }

  public void write(StorableOutput dw) {
    super.write(dw);
    dw.writeStorable(this.parameterItem);
  }
}
