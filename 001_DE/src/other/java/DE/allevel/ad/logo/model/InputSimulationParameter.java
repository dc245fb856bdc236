/*
 * Simulates a binary input by turning press and release events into a binary value according to a
 * switch mode, while fInputState tracks whether the input counts as active. setBinaryValue keeps
 * fInputState in step with the mode, so the press, release and mode-change methods route their
 * changes through it. readObject upgrades streams with data version below 2.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.DoubleValueProperties;

import java.io.IOException;
import java.io.ObjectInputStream;

public class InputSimulationParameter extends AbstractInputSimulationParameter {

  /**
   * Needed for Serialization in a SerializationContext.
   */
  static final long serialVersionUID = -3932360645002082173L;
  /**
   * Number of the version of the data in the serialized objects. This has to
   * be incremented if any fields are changed.
   */
  private int serializedDataVersion = 2;
  private static final int MIN_VALUE = 0;
  private static final int MAX_VALUE = 9999;

  private boolean fInputState;

  public InputSimulationParameter(Block block, int switchMode,
                                  int analogousValue) {
    super(block);
    this.fSwitchMode = switchMode;
    this.fAnalogousValue = analogousValue;
    // The threshold starts at the upper limit, the same 9999 as MAX_VALUE.
    setThresholdValue(9999);
  }

  protected double getAutoMaxValue() {
    return 9999;
  }

  protected double getAutoMinValue() {
    return 0;
  }

  public int[] getAvailableSwitchModes() {
    return new int[]
        {0, 1, 8, 2};
  }

  public DoubleValueProperties getMaxValueProperties() {
    return
        new DoubleValueProperties(MIN_VALUE, MAX_VALUE, 1, getMaxValue(),
                                  "-###0", "error.dialog.invalidValue"
                                  , "Invalid Value");
  }

  public DoubleValueProperties getMinValueProperties() {
    return
        new DoubleValueProperties(MIN_VALUE, MAX_VALUE, 1, getMinValue(),
                                  "-###0", "error.dialog.invalidValue"
                                  , "Invalid Value");
  }

  public int getSwitchMode() {
    return fSwitchMode;
  }

  /**
   * In toggle mode each press flips the value, e.g. false becomes true and state true, and a
   * second press gives false and state false. In mode 1 a press gives true. In mode 8 a press
   * gives false, and setBinaryValue then sets the state to true.
   */
  public void inputPressed() {
    fInputState = true;
    // 0: toggle switch, 1: pulse, 8: inverted pulse
    if (fSwitchMode == 0) {
      fInputState = !fBinaryValue;
      setBinaryValue(!fBinaryValue);
    }
    if (fSwitchMode == 1) {
      setBinaryValue(true);
    }
    if (fSwitchMode == 8) {
      setBinaryValue(false);
    }
  }

  /**
   * Only the pulse modes 1 and 8 fall back on release; a toggle keeps its value until the next
   * press.
   */
  public void inputReleased() {
    if (fSwitchMode == 1) {
      fInputState = false;
      setBinaryValue(false);
    }
    if (fSwitchMode == 8) {
      fInputState = false;
      setBinaryValue(true);
    }
  }

  public boolean getInputState() {
    return fInputState;
  }

  /**
   * The value and state are cleared before the mode changes, and the call to inputReleased then
   * puts mode 8 at rest with value true and state false.
   */
  public void setSwitchMode(int mode) {
    // Switch auf off setzen
    fBinaryValue = false;
    fInputState = false;
    super.setSwitchMode(mode);
    // Den InputState an den neuen Switch anpassen
    inputReleased();
  }

  /**
   * Mode 8 inverts, so the state is true while the value is false.
   */
  public void setBinaryValue(boolean newValue) {
    if (fSwitchMode == 8) {
      fInputState = !newValue;
    }
    else {
      fInputState = newValue;
    }
    super.setBinaryValue(newValue);
  }

  private void readObject(ObjectInputStream objectInputStream) throws
      IOException, ClassNotFoundException {
    objectInputStream.defaultReadObject();
    // For older data in toggle mode, the state is taken from the binary value.
    if (serializedDataVersion < 2) {
      serializedDataVersion = 2;
      if (fSwitchMode == 0) {
        fInputState = fBinaryValue;
      }
    }

  }
}
