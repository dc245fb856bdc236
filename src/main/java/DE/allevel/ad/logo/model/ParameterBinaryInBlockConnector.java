/*
 * Binary input connector tied to a parameter item; a boolean driven into it is written straight
 * into the parameter's remanence or softkey switch state. It reports signal type 4 and persists
 * the item after the connector's own data.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public class ParameterBinaryInBlockConnector extends BinaryInBlockConnector implements ParameterConnector {

  private static final long serialVersionUID = -2933189372500437623L;

  private ParameterItem parameterItem;

  public ParameterBinaryInBlockConnector() {
  }

  public ParameterBinaryInBlockConnector(ParameterItem parameterItem) {
    this.parameterItem = parameterItem;
  }

  public ParameterBinaryInBlockConnector(Block aggregat, boolean defaultValue, ParameterItem parameterItem) {
    super(aggregat, defaultValue, "");
    this.parameterItem = parameterItem;
  }

  public ParameterBinaryInBlockConnector(Block aggregat, boolean defaultValue, String name,
          ParameterItem parameterItem) {
    super(aggregat, defaultValue, name);
    this.parameterItem = parameterItem;
  }

  public ParameterItem getParameterItem() {
    return this.parameterItem;
  }

  public void setParameterItem(ParameterItem parameterItem) {
    this.parameterItem = parameterItem;
  }

  /*
   * Signal type of a binary parameter connector.
   */
  public int getSignalType() {

    // Signal type 4 marks binary parameter connectors, matching ParameterBinaryOutBlockConnector.
    return 4;
  }

  /**
   * changeValue method comment.
   */
  public void changeValue(boolean bValue) {
    // The item is resolved against the owner block's current parameter, so the write reaches the
    // parameter now in use.
    ParameterItem pi = this.getParameterItem().getInstanceForParameter(this.getOwner().getParameter());
    Object obj = pi.getValue();
    // Only Remanence and softkey SwitchState values are updated; other value types leave the
    // parameter unchanged.
    if(obj instanceof Remanence) {
      ((Remanence) obj).setRemanence(bValue);

    }
    else if(obj instanceof SoftkeyParameter.SwitchState) {
      ((SoftkeyParameter.SwitchState)obj).setState(bValue);

    }
  }

  public void read(StorableInput dr) throws IOException {

    super.read(dr);
    // Reads the item after the superclass data, as written by write.
    this.parameterItem = (ParameterItem) dr.readStorable();
  }

  public void write(StorableOutput dw) {
    super.write(dw);
    dw.writeStorable(this.parameterItem);
  }
}
