package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

/**
 *  Klasse zur Definition des Analogmultiplexwertes. Der Wert (Y) hängt vom Enable-Eingang, den Select-Eingängen
 *  und den vier Parametern ab.
 */
public class AnalogMuxParameter extends Analog {

	static final long serialVersionUID = 0L; // for serializability; prevent the losing of
				// compatibility of new modifications
	private int blockParameterSerializedDataVersion = 1; //define the version of the serialized object

	/**
	 * Bounds of each of the four inputs, -32768 to 32767; every selected value is read within this
	 * range.
	 */
	private static final int MIN_VALUE = -32768;

	private static final int MAX_VALUE = 32767;

	/**
	 * Created lazily by the getters or set by read; they stay null until one of these runs.
	 */
	private AnalogOrBlockReference fP1;
	private AnalogOrBlockReference fP2;
	private AnalogOrBlockReference fP3;
	private AnalogOrBlockReference fP4;

	/**
	 * Creates a new AnalogMuxParameter object.
	 */
	public AnalogMuxParameter() {
	}

	/**
	 * Creates a new AnalogMuxParameter object.
	 *
	 * @param   aBlock  the block owning this parameter
	 */
	public AnalogMuxParameter(Block aBlock) {
		super(aBlock);
	}

	/**
	 * Berechnet den aktuellen Analog-Werte.
	 *
	 * @param  En  Enable-Eingang
	 * @param  S1  Selector
	 * @param  S0  Select
	 *
	 * @return  berechneter Analog-Wert
	 */
	public double calculateAnalogValue(boolean En, boolean S1, boolean S0) {
		// S1 and S0 form a two-bit selector: 00 picks P1, 01 P2, 10 P3, 11 P4. When disabled, the
		// output is 0 whatever the selectors are.
		if (En){
			//surrounding: Analog Multiplexer enabled (En)
			if ((!S1) && (!S0)){ // Select S1=0 && S0=0
				fAmplifiedX = getP1Properties().getValue(MIN_VALUE, MAX_VALUE);
			} else if ( (!S1) && S0 ){ // Select S1=0 && S0=1
				fAmplifiedX = getP2Properties().getValue(MIN_VALUE, MAX_VALUE);
			} else if ( S1 && (!S0) ){ // Select S1=1 && S0=0
				fAmplifiedX = getP3Properties().getValue(MIN_VALUE, MAX_VALUE);
			} else { // Select S1=1 && S0=1
				fAmplifiedX = getP4Properties().getValue(MIN_VALUE, MAX_VALUE);
			}
		} else {
			// surrounding: Analog Multiplexer disabled (En)
			fAmplifiedX = 0;
		}
		// Every calculation rebuilds the text, and through it fires a parameter update event.
		fCurrentParameterText = calculateCurrentParameterText();
	    return fAmplifiedX;
	}


	/**
	 * Text, der in einem Baustein dargestellt werden soll.
	 *
	 * @return  Text
	 */
	@Override
	public String getParameterText() {
		StringBuffer buffer = new StringBuffer( super.getParameterText());
		if( buffer.length() > 0)
			buffer.append("\n");
		// Only the V1 line carries the protection sign.
		buffer.append("V1  =").append( this.getP1Properties().getParameterText()).append( getProtectionSign()).append("\n");
		buffer.append("V2=").append(   this.getP2Properties().getParameterText()).append("\n");
		buffer.append("V3=").append(   this.getP3Properties().getParameterText()).append("\n");
		buffer.append("V4=").append(   this.getP4Properties().getParameterText()).append("\n");
		buffer.append("Point =").append( this.getDecimalPlace());
		return buffer.toString();
	}

	/**
	 * Calculates the current text from the value.
	 *
	 * @return  the current parameter text.
	 */
	@Override
	public String calculateCurrentParameterText() {
		// The int is widened to double, so an output of 25 shows as "25.0".
		String value = Double.toString(fAmplifiedX);
		value = Util.addTrailingSpaces(value, 8);
		// This is a side effect of every text calculation, including each call from
		// calculateAnalogValue.
		fireParameterUpdateEvent();
		return value;
	}

	/**
	 * Returns the P1 properties.
	 * @return returns the p1Properties.
	 */
	public AnalogOrBlockReference getP1Properties() {
		// Created once with the mux range. The decimal place is synced on every call, so it
		// follows the block's current setting.
		if ( fP1 == null) {
			fP1 = new AnalogOrBlockReference( this);
			AnalogValueProperties analogValueProperties = new AnalogValueProperties(MIN_VALUE, MAX_VALUE, 1, 0, 0, "error.analogMux.p1", "Error input P1");
			analogValueProperties.setSuppressLeadingZeroes( true);
			fP1.setAnalogValueProperties( analogValueProperties);
		}
		fP1.setDecimalPlace( getDecimalPlace());
		return fP1;
	}

	/**
	 * Returns the P2 properties.
	 * @return returns the p2Properties.
	 */
	public AnalogOrBlockReference getP2Properties() {
		if ( fP2 == null) {
			fP2 = new AnalogOrBlockReference( this);
			AnalogValueProperties analogValueProperties = new AnalogValueProperties(MIN_VALUE, MAX_VALUE, 1, 0, 0, "error.analogMux.p2", "Error input P2");
			analogValueProperties.setSuppressLeadingZeroes( true);
			fP2.setAnalogValueProperties( analogValueProperties);
		}
		fP2.setDecimalPlace( getDecimalPlace());
		return fP2;
	}

	/**
	 * Returns the P3 properties.
	 * @return returns the p3Properties.
	 */
	public AnalogOrBlockReference getP3Properties() {
		if ( fP3 == null) {
			fP3 = new AnalogOrBlockReference( this);
			AnalogValueProperties analogValueProperties = new AnalogValueProperties(MIN_VALUE, MAX_VALUE, 1, 0, 0, "error.analogMux.p3", "Error input P3");
			analogValueProperties.setSuppressLeadingZeroes( true);
			fP3.setAnalogValueProperties( analogValueProperties);
		}
		fP3.setDecimalPlace( getDecimalPlace());
		return fP3;
	}

	/**
	 * Returns the P4 properties.
	 * @return returns the p4Properties.
	 */
	public AnalogOrBlockReference getP4Properties() {
		if ( fP4 == null) {
			fP4 = new AnalogOrBlockReference( this);
			AnalogValueProperties analogValueProperties = new AnalogValueProperties(MIN_VALUE, MAX_VALUE, 1, 0, 0, "error.analogMux.p4", "Error input P4");
			analogValueProperties.setSuppressLeadingZeroes( true);
			fP4.setAnalogValueProperties( analogValueProperties);
		}
		fP4.setDecimalPlace( getDecimalPlace());
		return fP4;
	}

	/**
	 * Sets the p1Properties.
	 * @param properties The p1Properties to set
	 */
	public void setP1Properties( AnalogOrBlockReference properties) {
		// Does not create fP1; getP1Properties or read must have run first, or this throws
		// NullPointerException. The same holds for all P setters.
		fP1.setValue( properties);
	}

	/**
	 * Sets the p2Properties.
	 * @param properties The p2Properties to set
	 */
	public void setP2Properties( AnalogOrBlockReference properties) {
		fP2.setValue( properties);
	}

	/**
	 * Sets the p3Properties.
	 * @param properties The p3Properties to set
	 */
	public void setP3Properties( AnalogOrBlockReference properties) {
		fP3.setValue( properties);
	}

	/**
	 * Sets the p4Properties.
	 * @param properties The p4Properties to set
	 */
	public void setP4Properties( AnalogOrBlockReference properties) {
		fP4.setValue( properties);
	}

	/**
	 * Sets the p1Properties.
	 * @param properties The p1Properties to set
	 */
	public void setP1Properties( IntegerOrBlockReference properties) {
		// Same precondition as the AnalogOrBlockReference overload: fP1 must already exist.
		this.fP1.setValue( properties);
	}

	/**
	 * Sets the p2Properties.
	 * @param properties The p2Properties to set
	 */
	public void setP2Properties( IntegerOrBlockReference properties) {
		this.fP2.setValue( properties);
	}

	/**
	 * Sets the p3Properties.
	 * @param properties The p3Properties to set
	 */
	public void setP3Properties( IntegerOrBlockReference properties) {
		this.fP3.setValue( properties);
	}

	/**
	 * Sets the p4Properties.
	 * @param properties The p4Properties to set
	 */
	public void setP4Properties( IntegerOrBlockReference properties) {
		this.fP4.setValue( properties);
	}

	/**
	 * Returns the amplifiedAq.
	 * @return returns the amplifiedAq.
	 */
	public int getAmplifiedAq(){ return this.fAmplifiedX;}

	/**
	 * Sets the amplifiedAq.
	 * @param amplifiedAq The amplifiedAq to set
	 */
	public void setAmplifiedAq( int amplifiedAq){
		fAmplifiedX = amplifiedAq;
	}

	/**
	 * Returns the amplifiedXProperties.
	 * @return returns the amplifiedXProperties.
	 */
	@Override
	public AnalogValueProperties getAmplifiedXProperties(){
		if ( fAmplifiedXProperties == null) {
			// Uses the trigger bounds MIN_TRIGGER and MAX_TRIGGER, not the mux range. Only the
			// current value and decimal place are refreshed later.
			fAmplifiedXProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1,
			(int) fXInput,
			getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");
		}
		fAmplifiedXProperties.setCurrentValue( fAmplifiedX);
		fAmplifiedXProperties.setDecimalPlace( getDecimalPlace());
		return fAmplifiedXProperties;
	}

	/**
	 * Write into stream dw.
	 * @param dw the output stream
	 */
	@Override
	public void write(StorableOutput dw) {
		// The order of super data, then P1 to P4, must match read.
		super.write(dw);
		dw.writeStorable( fP1);
		dw.writeStorable( fP2);
		dw.writeStorable( fP3);
		dw.writeStorable( fP4);
	}

	/**
	 * Read the parameter from stream dr.
	 * @param dr the input stream
	 * @exception IOException if the stream cannot be read
	 */
	@Override
	public void read(StorableInput dr) throws IOException {
		// Reads in the same order as write; a change on one side breaks the other.
		super.read(dr);
		fP1 = ((AnalogOrBlockReference) dr.readStorable());
		fP2 = ((AnalogOrBlockReference) dr.readStorable());
		fP3 = ((AnalogOrBlockReference) dr.readStorable());
		fP4 = ((AnalogOrBlockReference) dr.readStorable());
	}

	/**
	 * Initializes the parameter for the interpreter and resets the output value.
	 * @param interpreter the Interpreter
	 * @param forceReset whether a reset is forced
	 */
	@Override
	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
		// Clears the output so no value from an earlier run survives a reset.
		fAmplifiedX = 0;
	}

}
