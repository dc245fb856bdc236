package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;

import java.io.IOException;

/**
 * Die Klasse AnalogOrBlockReference kann entweder einen Analogwert
 * speichern oder den Verweis auf einen anderen Baustein.
 *
 * @see CH.ifa.draw.util.Storable
 */
public class AnalogOrBlockReference extends IntegerOrBlockReference implements Storable{

	static final long serialVersionUID = 1L;

	/**
	 * Analog view of the value; it is written and read together with the integer data.
	 */
	private AnalogValueProperties fProperties;

    /**
     * Erzeugt ein neues Objekt. Diese Defaultkonstruktor wird
     * zur Deserialisierung genutzt.
     *
     */
	public AnalogOrBlockReference(){}

	 /**
     * Erzeugt ein neues Objekt. Es wird
     * eine Referenz gesetzt.
     *
     * @param parameter  Baustein
     */
	public AnalogOrBlockReference( BlockParameter parameter){
        super( parameter);
    }

	/**
	 * fProperties must have been set by setAnalogValueProperties, setIntValueProperties or read,
	 * or this throws. The current value is copied from getValue on each call.
	 */
	public AnalogValueProperties getAnalogValueProperties(){
		fProperties.setCurrentValue( getValue());
		return fProperties;
	}

	 /**
     * Sets the new properties for the connected IntValueParameter.
     * @param intValueProperties the new IntValueProperties
     */
	@Override
	public void setIntValueProperties( IntValueProperties intValueProperties){
		// The first call creates analog properties with current value 0 and decimal place 0. Later
		// calls copy only the bounds, the increment and the error texts.
		super.setIntValueProperties( intValueProperties);
		  //Helper object for compatibility. No own data!
		if ( fProperties == null) {
			fProperties = new AnalogValueProperties( intValueProperties.getMin(),
				intValueProperties.getMax(), intValueProperties.getInc(), 0, 0, intValueProperties.getErrorKey(), intValueProperties.getDefaultErrorText());
		} else {
			//Don't overwrite the "currentValue" of the fProperties, this object isn't own data!
			fProperties.setMin( intValueProperties.getMin());
			fProperties.setMax( intValueProperties.getMax());
			fProperties.setInc( intValueProperties.getInc());
			//Don't overwrite the name of the fProperties, this object isn't own data!
			fProperties.setErrorKey( intValueProperties.getErrorKey());
			fProperties.setDefaultErrorText( intValueProperties.getDefaultErrorText());
		}


	}

	/**
	 * The analog properties become the primary data. The integer properties are rebuilt from them,
	 * current value included.
	 */
	public void setAnalogValueProperties( AnalogValueProperties properties){
		fProperties = properties;
		//fProperties is the primary data; the integer properties are derived from it.
		IntValueProperties intProp = new IntValueProperties( properties.getMin(),
				properties.getMax(), properties.getInc(), properties.getCurrentValue(), properties.getErrorKey(), properties.getDefaultErrorText());
		super.setIntValueProperties( intProp);
	}

	/**
	 * Does nothing until properties exist, so it can be called before they are set.
	 */
	public void setDecimalPlace( int decimalPlace){
		if ( fProperties == null)
			return;
		fProperties.setDecimalPlace( decimalPlace);
	}

    /**
     * Liest das Objekt aus dem Stream dr.
     *
     * @param dr  Stream, aus dem die Daten gelesen werden sollen.
     *
     * @exception IOException  wenn der Stream nicht gelesen werden kann
     */
    @Override
    public void read(StorableInput dr) throws IOException {
    	// Must read in the same order as write: super data, then fProperties.
    	super.read(dr);
		fProperties = (AnalogValueProperties) dr.readStorable();
    }

    /**
     * Schreibt das Objekt in den Stream dw.
     *
     * @param dw  Stream, in den geschrieben werden soll.
     */
    @Override
    public void write(StorableOutput dw) {
    	super.write(dw);
		dw.writeStorable(fProperties);
    }

}
