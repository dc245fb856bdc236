/*
 * calculateValue reads 4 or 8 bytes through the interpreter, depending on dataType, and divides
 * the value by the resolution. It stores the clamped result as extended and normal output,
 * rebuilds the two-line block text and then notifies listeners. The text methods only format
 * fields that are set elsewhere.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Util;

/**
 * Parameter of the float to integer conversion: reads the float (or double) value at the VM
 * address and divides it by the resolution. Counterpart of Integer2FloatParameter.
 */
public class Float2IntegerParameter extends FloatIntegerParameter
{
	private static final long serialVersionUID = 2305270157392478165L;

	public Float2IntegerParameter() {
		super();
	}

	public Float2IntegerParameter(Block block) {
		super(block);
	}

/**
 * Ermittelt den Parametertext fuer das Blocksymbol im Zeichenfenster
 */
	@Override
	protected String calculateCurrentParameterText() {
		// Both lines are padded to the character count of MIN_EXT_INPUT as text, sign included, so
		// the two values line up.
		int length = Long.toString(MIN_EXT_INPUT).length();

		/* Update current parameter block text */
		return Util.addTrailingSpaces(Long.toString(getOutputValue()), length) + "\r\n"
			+ Util.addTrailingSpaces(Long.toString(extendedOutputValue), length);
	}

	/**
	 * Liest den Wert aus der LOGO (VM oder MM) und rechnet ihn um: Aq = Findex / RES.
	 * The extended output keeps the result within MIN_EXT_INPUT..MAX_EXT_INPUT, the output
	 * within the 16-bit range.
	 *
	 * @return Der neue Wert
	 */
	public double calculateValue()
	{
		double floatInput;
		// VM oder MM: Findex <-- VM4 (float) or VM8 (double)
		if( dataType == 0 ) { // float Type
			// The 32 bits read are reinterpreted as an IEEE float, not converted numerically.
			floatInput = Float.intBitsToFloat(getInterpreter().readVM(4, address.getCurrentValue()));
		}
		else { // double Type
			// The 64 bits are reinterpreted as an IEEE double.
			floatInput = Double.longBitsToDouble(getInterpreter().readFourWord(address.getCurrentValue()));
		}

		// Math.round rounds half up: 12.6 / 0.5 = 25.2 gives 25, and -2.5 gives -2. A zero
		// resolution gives an infinite quotient, which rounds to Long.MAX_VALUE or Long.MIN_VALUE
		// and is then clamped; 0 / 0 gives NaN, which rounds to 0.
		long value = Math.round(floatInput / this.getResolution().getCurrentValue());
		this.extendedOutputValue = Math.max(MIN_EXT_INPUT, Math.min(MAX_EXT_INPUT, value));
		this.setOutputValue((int)this.extendedOutputValue);

		/* Update current parameter block text */
		fCurrentParameterText = calculateCurrentParameterText();
		// The event fires after the text has been rebuilt, so listeners read the new text.
		fireParameterUpdateEvent();

		return(this.getOutputValue());
	}

	/**
	 *
	 * @return Der Text, der in den Blockparameter-Dialog im Zeichenfenster angezeigt wird
	 */
	@Override
	public String getParameterText() {
		// Any dataType other than 0 is shown as Double, matching the branch in calculateValue.
		String dataTypeStr = dataType == 0 ? "Float" : "Double";

        return (
        		"Type = " + dataTypeStr + "\nVM = " +
				address + "\nRes = " +
				formater.format(getResolutionValue()));
	}
}
