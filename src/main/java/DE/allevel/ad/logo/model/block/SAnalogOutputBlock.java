package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

/**
 * Ein Block, der einen Analogausgang des LOGO! darstellt
 *
 */
public class SAnalogOutputBlock extends SOutputBlock implements AnalogBlock {

  private static final long serialVersionUID = -1173623332128695338L;
  /**
   * Transient, so neither value is serialized: after deserialization both read 0.0 until
   * calculateAnalogValue or setAnalogValue runs.
   */
  private transient double fProcessImageAnalogValue;
  private transient double fAnalogValue;

  /**
   * Standard public constructor
   * sets no fWiringDiagram - do NOT forget to set it later!
   */
  public SAnalogOutputBlock() {
  }
  /**
   * Standard public constructor
   * @param aWiringDiagram Schaltprogramm
   */
  public SAnalogOutputBlock(WiringDiagram aWiringDiagram) {
    super(aWiringDiagram);
  }

  /**
   * This method returns the number type of this block.
   * @return <code>28</code>
   */
  public int getNumberType() {
    // Replaces the 27 inherited from SOutputBlock. getResourceIndex returns the same number.
    return 28;
  }

  /**
   * This method returns the number prefix of this block.
   * @return <code>"NAQ"</code>
   */
  public String getNumberPrefix() {
    return "NAQ";
  }

  /**
   * Eindeutiger Index eines Bausteins, der als Identifizierung fuer Ressourcen verwendet wird.
   *
   * @return Bausteinindex
   * @see DE.allevel.ad.logo.model.Block
   */
  public int getResourceIndex() {
    return 28;
  }

  /**
   * initializes incoming connectors.
   */
  public void initInConnectors() {
    // Order matters: calculateAnalogValue casts index 0 to AnalogInBlockConnector. Index 1 carries
    // the SAnalogOutputParameter rather than the binary SOutputParameter of the base class.
    fInConnectors = new InBlockConnector[2];
    fInConnectors[0] = new AnalogInBlockConnector(this, 0.0, "1");
    fInConnectors[1] = new ParameterInBlockConnector(this, "DE.allevel.ad.logo.model.SAnalogOutputParameter", "Par");
  }

  /**
   * initializes outgoing connectors.
   */
  public void initOutConnectors() {
    fOutConnectors = new OutBlockConnector[1];
    fOutConnectors[0] = new AnalogOutBlockConnector(this);
  }

  /**
   * Liefert den aktuellen Analogwert
   * @return Analogwert.
   */
  public double getAnalogValue() {
    return fAnalogValue;
  }

  /**
   * Berechnet den Analogwert des Ausganges
   */
  public double calculateAnalogValue() {
    // Reads the analog input at index 0. The binary path of SOutputBlock is not used for this
    // block.
    fAnalogValue = ((AnalogInBlockConnector) fInConnectors[0]).calculateAnalogValue();
    // The process image always follows a calculation. setAnalogValue changes only fAnalogValue, so
    // the two can drift apart until the next calculation or reset.
    fProcessImageAnalogValue = fAnalogValue;
    return fProcessImageAnalogValue;
  }

  /**
   * Setzt den Analogwert und das Prozessabbild auf 0 zurueck
   */
  public void reset() {
    fAnalogValue = 0;
    fProcessImageAnalogValue = 0;
  }

  /**
   * Darf bei Analogausgaengen nicht gerufen werden
   */
  public void setBinaryValue(boolean aValue) {
    // Always throws, because an analog output holds no binary value.
    throw new IllegalArgumentException("setBinaryValue darf bei Analogausgängen nicht gerufen werden!");
  }

  /**
   * Setzt Analogwert
   */
  public void setAnalogValue(double aValue) {
    fAnalogValue = aValue;
  }

  /**
   * Signal "Beende Berechnung" wird nicht unterstuetzt.
   */
  public void endCalculation() {
    // Always throws.
    throw new javax.help.UnsupportedOperationException();
  }

  /**
   * Baustein hat keine Sensoren
   * @param sensorContainer Zielzontainer für die Sensoren
   */
  public void collectSensors(List sensorContainer) {
  }

  /**
   * nothing for an AnalogOutputBlock
   */
  public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
  }

  /**
   * nothing for an AnalogOutputBlock
   */
  public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
  }

  /**
   * get the type of the value an outgoing connector provides
   * @return Typ des Rückgabewertes (BINARYTYP, ANALOGTYP, ...)
   */
  public int getOutConnectorValueType() {
    // The outgoing value type is reported as 1, not the binary type of the base class.
    return 1;
  }
}
