package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.ValueOrItemReference;

import java.io.IOException;
import java.io.Serializable;

/**
 * Diese Klasse dient dazu, um einen direkten int-Eingabewert, oder einen Block,
 * referenzieren zu können.
 */
public class IntegerOrBlockReference implements ValueOrItemReference, Serializable,
    Storable {

  /**
   * Needed for Serialization in a SerializationContext.
   */
  static final long serialVersionUID = 1L;
  /**
   * Number of the version of the data in the serialized objects. This has to
   * be incremented if any fields are changed.
   */
  private int serializedDataVersion = 1;

  /**
   * If the field is not a reference, this object contains the direct input value.
   */
  protected IntValueProperties fIntValueProperties;

  /**
   * Wenn das Feld als Referenz benutzt wird, so enthält es hier das Referenzierte Objekt.
   */
  private ParameterItem fReferenceItem;

  /**
   * Der Parameter, in dieses Objekt eingetragen wurde.
   */
  private BlockParameter fParameter;

  /**
   * Default-Konstruktor für das Storagemanagement.
   */
  public IntegerOrBlockReference() {
  }

  /**
   * Erzeugt das Objekt für den angegebenen Parameter.
   * @param parameter BlockParameter
   */
  public IntegerOrBlockReference(BlockParameter parameter) {
    fParameter = parameter;
  }

  /**
   * Gibt den Direktwert des Objekt zurück, ohne zu prüfen, ob es sich dabei
   * unter Umständen um eine Referenz handelt.
   * @return int - der Direktwert
   */
  private int getIntValue() {
    // Reads the field directly, so it throws NullPointerException if getIntValueProperties or
    // setIntValueProperties was never called.
    return fIntValueProperties.getCurrentValue();
  }

  /**
   * Liefert die Properties für die Direkteingabe.
   * @return IntValueProperties
   */
  public IntValueProperties getIntValueProperties() {
    if (fIntValueProperties == null) {
      // Created lazily with range 0 to 999999, step 1 and value 0.
      fIntValueProperties = new IntValueProperties(0, 999999, 1, 0, "error.general", "Error in Input");
    }
    return fIntValueProperties;
  }

  /**
   * Setzt die Properties für die Direkteingabe.
   * @param intValueProperties
   */
  public void setIntValueProperties(IntValueProperties intValueProperties) {
    fIntValueProperties = intValueProperties;
  }

  /**
   * Setzt den Direkt-Eingabewert und löscht eventuelle Referenzen.
   * @param intValue int
   * @return IntegerOrBlockReference
   */
  public IntegerOrBlockReference setIntValue(int intValue) {
    getIntValueProperties().setCurrentValue(intValue);
    // Setting a direct value drops any reference, so isReference becomes false afterwards.
    setReference(null);
    return this;
  }

  /**
   * Liefert den Wert dieses Objektes. Wenn das Objekt als Referenz benutzt
   * wird, so wird der Analogwert des referenzierten Objektes zurückgeliefert.
   *
   * @return der Wert dieses Objektes
   */
  public int getValue() {
    // With a reference, the referenced value must be IntValueProperties or Integer; any other type
    // yields 0. A direct value needs fIntValueProperties to be set.
    int result = 0;
    if (isReference()) {
      Object ref = getReference().getValue();
      if (ref instanceof IntValueProperties) {
        result = ( (IntValueProperties) ref).getCurrentValue();
      }
      else if (ref instanceof Integer) {
        result = ( (Integer) ref).intValue();
      }
    }
    else {
      result = fIntValueProperties.getCurrentValue();
    }
    return result;
  }

  /**
   * Liefert den Wert dieses Objektes gebunden den kirtischen Minimum- und Maximum-Wert.
   * @param minmum minimal Wert, der zurückgegeben wird, wenn der Berechnete Wert darunter liegt
   * @param maximum maximaler Wert, der zurückgegeben wird, wenn der Berechnete Wert darüber liegt
   * @return Wert, abhängig von min und max
   */
  public int getValue(int minmum, int maximum) {
    // Clamps the value to the given bounds. For example, 1200 with bounds 0 and 999 gives 999, and
    // -5 gives 0.
    int result = getValue();
    if (result < minmum) {
      return minmum;
    }
    if (result > maximum) {
      return maximum;
    }
    return result;
  }

  /**
   * Fields must be read in the same order write stores them.
   */
  public void read(StorableInput dr) throws IOException {
    fIntValueProperties = (IntValueProperties) dr.readStorable();
    fReferenceItem = (ParameterItem) dr.readStorable();
    fParameter = (BlockParameter) dr.readStorable();
  }

  public void write(StorableOutput dw) {
    dw.writeStorable(fIntValueProperties);
    dw.writeStorable(fReferenceItem);
    dw.writeStorable(fParameter);
  }

  /**
   * Gibt zurück, ob dieses Objekt als Referenz benutzt wird, oder nicht.
   *
   * @return false:  Wenn es als Direkteingabe benutzt wird
   *         true:  Wenn als Referenz
   */
  public boolean isReference() {
    return fReferenceItem != null;
  }

  /**
   * Wenn es als Referenz benutzt wird, liefert diese Funktion den Block
   * zurück auf den verwiesen wird
   *
   * @return der Block auf den verwiesen wird
   */
  public Block getReferenceToBlock() {
    // Valid only while isReference is true; otherwise fReferenceItem is null and this throws.
    return fReferenceItem.getParameter().getBlock();
  }

  /**
   * Setzt den Parameter, in dem dieses Objekt gespeichert ist.
   * @param param BlockParameter
   */
  public void setParameter(BlockParameter param) {
    fParameter = param;
  }

  /**
   * Setzt das Objekt, auf das dieses Objekt referenziert.
   * @param reference ParameterItem
   */
  public void setReference(ParameterItem reference) {
    fReferenceItem = reference;
  }

  /**
   * Wenn dieses Objekt auf einen Parameter referenziert, so liefert diese Methode
   * diesen Parameter zurück. Wenn dies Objekt nicht als Referenz benutzt wird, so
   * wird null zurück gegeben.
   * @return ParameterItem
   */
  public ParameterItem getReference() {
    return fReferenceItem;
  }

  /**
   * Wenn ein anderer Block referenziert wird, so wird dessen Identifikator
   * zurückgegeben. Sonst wird der Direkt-Eingabewert in String-Form zurückgegeben.
   * @return String - der Identifikator oder Direktwert als String.
   */
  public String getParameterText() {
    if (isReference()) {
      Block block = getReferenceToBlock();
      // Shows the referenced block as prefix plus number. For example, prefix "B" and number 3
      // give "B3".
      return block.getNumberPrefix() + Integer.toString(block.getNumber());
    }
    return String.valueOf(getIntValue());
  }

  /**
   * Mit jedem HardwareChangedEvent muss überprüft werden, ob sich die Blockreferenz
   * geändert hat.
   */
  public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
    Hardware oldHw = (Hardware) hardwareChangedEvent.getOldValue();
    Hardware newHw = (Hardware) hardwareChangedEvent.getNewValue();
    // If referenzen nur dann neu entstehen, wenn sich die Hardware geändert hat.
    if (oldHw != newHw && isReference()) {
      // Holt sich den Parameter zu seinem Identifikator
      fReferenceItem = getReference().getParameter().getParameterItem(fReferenceItem.getIdentifier());
    }
  }

  public BlockParameter getParameter() {
    return fParameter;
  }

  public Object getDefaultDirectValue() {
    return new Integer(0);
  }

  public Object setDefaultDirectValue() {
    setIntValue(0);
    return this;
  }

  /**
   * Copying a reference shares the same ParameterItem and leaves this object's direct properties
   * untouched. Copying a direct value clears any reference.
   */
  public void setValue(IntegerOrBlockReference newValue) {
    if (newValue.isReference()) {
      setReference(newValue.getReference());
    }
    else {
      setIntValue(newValue.getValue());
    }
  }
}
