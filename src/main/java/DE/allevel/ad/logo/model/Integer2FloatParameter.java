package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

public class Integer2FloatParameter extends FloatIntegerParameter
{
	private static final long serialVersionUID = -8029516495072653989L;
	
	/**
	 * Recomputed on every calculation and never stored.
	 */
	private transient double doubleOutput;
	
	private IntegerOrBlockReference extendedInput;	

	public Integer2FloatParameter() {
		super();
	}
	
	public Integer2FloatParameter(Block block) {
		super(block);
	}
	
/**
 * Ermittelt den Parametertext fuer das Blocksymbol im Zeichenfenster
 */
	@Override
	protected String calculateCurrentParameterText() {
		// Both lines are padded to the width of "-999999999" (10 characters), the smallest value
		// the extended input accepts, so the columns line up.
		int length = Long.toString(-999999999L).length();

		/* Update current parameter block text */
		return Util.addTrailingSpaces(Long.toString(getOutputValue()), length) + "\r\n"
			+ Util.addTrailingSpaces(Long.toString(extendedOutputValue), length);
	}
	
	/** 
	 * Berechnet den Wert und speichert ihn in der LOGO (VM oder MM)
	 * 
	 * @param input Der Wert aus dem Eingang
	 * @return Der neue Wert
	 */
	public double calculateValue4Input( double input ) 
	{
		// Findex = IN * RES
		this.doubleOutput = input * this.getResolution().getCurrentValue();
		// The output value keeps the input truncated to an integer. The value written to VM is
		// input times resolution; input 25 with resolution 0.1 gives 2.5.
		this.extendedOutputValue = (long)input;
	    this.setOutputValue((int)input);
		
		// VM oder MM: VM4 <-- Findex
		this.updateVM();

		// Parametertext updaten
		this.updateParameter();
		
		return(this.getOutputValue());
	}

	public double calculateValue4RefInput()
	{
		// 1. dem Finden des Wertes aus dem referenzierten Eingangsblock

	    this.extendedOutputValue = getExtendedInput().getValue();
	    
	    // Findex = IN * RES
		this.doubleOutput = this.extendedOutputValue * this.getResolution().getCurrentValue();
		
	    // VM oder MM: VM4 <-- SFX4
		this.setOutputValue((int)this.extendedOutputValue );
		this.updateVM();

		// Parametertext updaten
		this.updateParameter();
		
		return(this.getOutputValue());
	}
	
	private void updateVM() {
		// dataType 0 writes the 32-bit float bit pattern (2.5f is 0x40200000). Any other type
		// writes the 64-bit double pattern through writeFourWord.
		if( dataType == 0 ) { // float Type
			Integer intValue = Float.floatToIntBits((float)doubleOutput);

			getInterpreter().writeVM( 4, address.getCurrentValue(), intValue );
		}
		else { // double Type
			Long longValue = Double.doubleToLongBits(doubleOutput);
			
			getInterpreter().writeFourWord( address.getCurrentValue(), longValue );
		}
	}
	
	private void updateParameter() {
		/* Update current parameter block text */
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
	}
	
	/**
	 * 
	 * @return Der Text, der in den Blockparameter-Dialog im Zeichenfenster angezeigt wird
	 */
	@Override
	public String getParameterText() {
		String dataTypeStr = dataType == 0 ? "Float" : "Double";
		
        return (
        		"Type = " + dataTypeStr + "\nVM = " +
				address + "\nRes = " +
				formater.format(getResolutionValue()));
	}

	/**
	 * Created on first use with range -999999999..999999999, step 1, default 0.
	 */
	public IntegerOrBlockReference getExtendedInput() 
	{
		if ( extendedInput == null ) 
		{
			extendedInput = new IntegerOrBlockReference( this );
			IntValueProperties analogValueProperties = 
				new IntValueProperties( -999999999, 999999999, 1, 0, 
				                        "error.dialog.invalidValue",
										"Invalid Value" );

			extendedInput.setIntValueProperties( analogValueProperties );
		}
	
		return extendedInput;
	}
	
	public void setExtendedInput( IntegerOrBlockReference inputValue ) 
	{ 
		// Das Objekt wird referenzierter / dereferenziert, so dass die weiteren Parameter erhalten bleiben;	
		this.getExtendedInput().setValue( inputValue ); 
	}	


	/**
	 * read the object data from a input stream
	 */
	@Override
	public void read(StorableInput dr) throws IOException {
		super.read(dr);

		// Order must match write: superclass data, then the extended input.
		extendedInput = (IntegerOrBlockReference)dr.readStorable();
	}
	
	/**
	 * write the object data to a output stream
	 */
	@Override
	public void write(StorableOutput dw) {
		super.write(dw);
		
		dw.writeStorable(extendedInput );
	}
}
