package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

/**
 * Parameter für das Selbsthalterelais.
 */
public class LatchingRelayParameter
    extends BlockParameter {

  /**
   * Needed for Serialization in a SerializationContext.
   */
  static final long serialVersionUID = -7618624865117056764L;
  /**
   * Number of the version of the data in the serialized objects. This has to
   * be incremented if any fields are changed.
   */
  private int latchingRelayParameterSerializedDataVersion = 1;

  /**
   * Der Zustand des Relais.
   */
  protected boolean fState;

  /**
   * Parameter für das simulieren nicht benötigt
   */
  public LatchingRelayParameter() {
  }

  /**
   * Create Parameter.
   */
  public LatchingRelayParameter(Block block) {
    super(block);
    fParameter = 0;
    fData = 1;
    fAllocatedTimer = 0;
    fState = false;
  }

  /**
   * Liefert den Wert des Parameters
   */
  public boolean getValue(boolean set, boolean reset) {

    // Set alone gives true, reset alone gives false, and both give false because reset has
    // priority. Neither input keeps the previous state.
    if (reset != set) { // nicht beide Eingänge 1
      if (!reset) { // Reset == 0 -> set == 1 -> schalten
        fState = true;
      }
      else { // Reset == 1 && Set == 0 -> zurückschalten
        fState = false;
      }
    }
    else {
      if (reset) { // beide Eingäng 1 -> Reset hat Priorität
        fState = false;
      }
    }

    // ansonsten nichts

    return fState;
  }

  /**
   * Reset für Parameter.
   */
  public void init(Interpreter interpreter, boolean forceReset) {
      // The superclass is initialised first. The state is then cleared unless remanence is
      // available and enabled and the reset is not forced.
      super.init(interpreter, forceReset);
      // Bei Reset Remanenz ignorieren.
      if (!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || forceReset) {
          fState = false;
      }

  }

  public void read(StorableInput dr) throws IOException {
    super.read(dr);
    // fState is stored after the superclass fields, matching the order in write.
    fState = dr.readBoolean();
  }

  public void write(StorableOutput dw) {
    super.write(dw);
    dw.writeBoolean(fState);
  }
}
