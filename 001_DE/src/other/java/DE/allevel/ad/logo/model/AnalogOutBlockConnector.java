package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

/**
 * Ausgang für die analoge Verbindung zur Ansteuerung durch den Ausgang eines Bausteins.
 */
public class AnalogOutBlockConnector extends OutBlockConnector
				implements AnalogBlockConnector{

  /**
   * Keep it unchanged so that earlier serialized connectors stay readable.
   */
  static final long serialVersionUID = 1L; // für die Serialisierbarkeit;
  				   // verhindert den Verlust der Kompatibilität bei neuen Modifikationen

  //Version der serialisierten Daten.
  private int serializedDataVersion = 1;

  /**
   * Erzeugt ein neues Objekt.
   *
   */
  public AnalogOutBlockConnector(){
  }

  /**
   * Konstruktor für AnalogOutBlockConnector
   *
   * @param aggregat Baustein, dem der Ausgang gehört
   */
  public AnalogOutBlockConnector( Block aggregat){
    super( aggregat);
  }

  /**
   * Gibt den aktuellen Wert des Ausgangs zurück.
   *
   * @return  der berechnete Analogwert als Text
   */
  public String getValueString(){
    // Recalculates the value on each call, while getAnalogValue returns the stored fAnalogValue
    // unchanged.
    return String.valueOf( calculateAnalogValue());
  }

  /**
   * Returns the analog value.
   * @return Returns the analog value
   */
  public double getAnalogValue(){
    return this.fAnalogValue;
  }

  /**
   * Liest den Ausgang aus dem Stream dr.
   *
   * @param dr  Stream, aus dem die Daten gelesen werden sollen
   * @exception IOException
   */
  @Override
  public void read( StorableInput dr) throws IOException {
    // Adds no data of its own; the stream format is exactly the superclass's.
    super.read( dr);
  }

  /**
   * Schreibt den Ausgang in den Stream dw.
   *
   * @param dw  Stream, in den geschrieben werden soll
   */
  @Override
  public void write( StorableOutput dw){
    super.write( dw);
  }

  @Override
  public void setNegated( boolean negate){
    // Analog outputs cannot be negated, so this always throws.
    throw new UnsupportedOperationException( getClass().getName() + " supports no negativing");
  }

   /**
	* Returns the signal type for analog signals.
	* @return The signal type for analog-value signals
	*/
   @Override
   public int getSignalType(){
   		// The value 1 marks this connector as carrying an analog signal.
   		return 1;
   }

}
