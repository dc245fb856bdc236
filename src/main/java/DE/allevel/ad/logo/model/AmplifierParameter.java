/*
 * Each input is truncated, amplified by the measurement, cached and turned into the current
 * parameter text, and building that text fires a parameter update event. The static parameter text
 * adds gain, protection sign, offset and decimal point below the parent's text.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Util;

public class AmplifierParameter extends Analog {

	static final long serialVersionUID = -2061765878891933939L;

	private double fAnalogValue;
	
	public AmplifierParameter(){
		super();
	}
	
	public AmplifierParameter(Block aParentBlock) {
		super(aParentBlock);
	}
	
	public double getAnalogValue(double aXValue) {
		this.fXInput = aXValue;		
		// The input is truncated to int before amplification. Example: 3.9 becomes 3.
		this.fAnalogValue = this.getMeasurement().getAmplifiedValue((int) aXValue);
		// This must follow the assignment above, because the text is built from the cached
		// amplified value.
		this.fCurrentParameterText=this.calculateCurrentParameterText();
		return this.fAnalogValue;
	}
	
	public String getParameterText() {
		StringBuffer buffer = new StringBuffer(super.getParameterText());
		// An empty parent text gets no leading newline.
		if (buffer.length() > 0) {
			buffer.append("\n");
		}
		
		buffer.append("Gain  =")
			.append(this.getGainString())
			 .append(this.getProtectionSign())
			 .append("\nOffset=")
			 .append(this.getOffset())
			 .append("\nPoint =")
			 .append(this.getDecimalPlace());
		
		return buffer.toString();
	}
	
	public String calculateCurrentParameterText() {
		String erg = Double.toString(this.fAnalogValue);
		erg = Util.addTrailingSpaces(erg, 8);
		
		// This runs on every recalculation, so once per getAnalogValue call.
		this.fireParameterUpdateEvent();
		return erg;
	}
	
	public void init(Interpreter aInterpreter, boolean aIsMacro) {
		super.init(aInterpreter, aIsMacro);
		// Clears the last input so a restarted simulation does not see the old value.
		this.fXInput = 0.0;
	}
}
