/*
 * Evaluates a block formula over four inputs V1 to V4, joined by three arithmetic operators whose
 * evaluation order is set by three priorities, and renders the same formula as text.
 * calculateAnalogValue reads the inputs, clamped to the signed 16-bit range. It passes them to
 * getArithmeticResult, which packs the priorities into a code with getOpOrder and nests calls to
 * calculate to match. The result is stored in fAmplifiedX. The transient zero-division and
 * overflow flags describe only the last evaluation. write and read must keep the same field order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

public class AnalogMathsParameter extends Analog {
	static final long serialVersionUID = 0L;
	
	static final int OPERATOR_ADD = 0;
	static final int OPERATOR_SUB = 1;
	static final int OPERATOR_MUL = 2;
	static final int OPERATOR_DIV = 3;
	
	static final int PRI_LOW = 0;
	static final int PRI_MEDIUM = 1;
	static final int PRI_HIGH = 2;
	
	private int blockParameterSerializedDataVersion = 1;

	private final static int MIN_VALUE = -32768;
	private final static int MAX_VALUE = 32767;

	private AnalogOrBlockReference fP1;
	private AnalogOrBlockReference fP2;
	private AnalogOrBlockReference fP3;
	private AnalogOrBlockReference fP4;
	private final int opNum = 3;
	private int enOutputOptionID = 0;
	private int[] operator = new int[opNum];
	/**
	 * Each entry is PRI_LOW, PRI_MEDIUM or PRI_HIGH for the operator at the same index; higher
	 * means evaluated earlier.
	 */
	private int[] opPRI = new int[opNum];
	{
		// Default priorities 2,1,0 give order code 0x24, plain left-to-right evaluation ((V1 op
		// V2) op V3) op V4.
		opPRI[0] = PRI_HIGH;
		opPRI[1] = PRI_MEDIUM;
		opPRI[2] = PRI_LOW;
	}
	
	/**
	 * Transient, so neither flag is written by write or restored by read.
	 */
	transient private boolean fZeroDivision;
	transient private boolean fOverflow;
	
	/**
	 * Default Constructor (for storable factory etc.)
	 */
	public AnalogMathsParameter() {
	}
	
	/**
	 * Normally used AnalogMathsParameter Constructor
	 */
	public AnalogMathsParameter(Block block) {
		super(block);
	}
	
	/**
	 * Both flags are cleared first, so a caller sees the flags of this call only.
	 */
	public int calculateAnalogValue(boolean en) {
		setZeroDivision(false);
		setOverflow(false);
			
		if (en) {
			fAmplifiedX = getArithmeticResult(getP1Properties().getValue(MIN_VALUE, MAX_VALUE),
					getP2Properties().getValue(MIN_VALUE, MAX_VALUE),
					getP3Properties().getValue(MIN_VALUE, MAX_VALUE),
					getP4Properties().getValue(MIN_VALUE, MAX_VALUE));
		} else {
			// With the block disabled, option 0 forces the output to 0; any other option leaves
			// fAmplifiedX at its last value.
			switch (getEnOutputOptionID()) {
			case 0:
				fAmplifiedX = 0;
				break;
			default:
				break;
			}
		}
		
		// Runs on both paths, so the parameter-update event fires on every evaluation.
		fCurrentParameterText = calculateCurrentParameterText();
		
		return fAmplifiedX;
	}

	/**
	 * Operands are combined as float. On division by zero the result is always MAX_VALUE, whatever
	 * the other operators give. An order code with no matching case, such as two equal priorities,
	 * leaves the result at 0.
	 */
	public int getArithmeticResult(int v1, int v2, int v3, int v4) {
		setZeroDivision(false);
		float result = 0;
		
		switch (getOpOrder(opPRI)) {
			// Priorities 0,1,2 make code 0x06: the last operator binds first, giving V1 op (V2 op
			// (V3 op V4)).
			case 0x06:
				result = calculate(v1,
					calculate(v2,
						calculate(v3, v4, operator[2]),
						operator[1]),
					operator[0]);
				break;
			// Code 0x09 (priorities 0,2,1): middle operator first, then the last, then the first.
			case 0x09:
				result = calculate(v1,
					calculate(
						calculate(v2, v3, operator[1]),
						v4, operator[2]),
					operator[0]);
				break;
			// Codes 0x12 and 0x21 both put the middle operator last, so the two outer pairs are
			// computed separately and then combined.
			case 0x12:
			case 0x21:
				result = calculate(
					calculate(v1, v2, operator[0]),
					calculate(v3, v4, operator[2]),
					operator[1]);
				break;
			// Code 0x18 (priorities 1,2,0): middle, then first, then last operator.
			case 0x18:
				result = calculate(
					calculate(v1, calculate(v2, v3, operator[1]), operator[0]),
					v4,
					operator[2]);
				break;
			case 0x24:
				result = calculate(
					calculate(
						calculate(v1, v2, operator[0]),
						v3, operator[1]),
					v4,
					operator[2]);
				break;
		}
		if (isZeroDivision()) {
			return MAX_VALUE;
		}
		// The overflow flag is set when the float result lies outside -32768..32767; the value is
		// then clamped to that bound.
		setOverflow(result > MAX_VALUE || result < MIN_VALUE);
		if (result > MAX_VALUE) {
			return MAX_VALUE;
		} else if (result < MIN_VALUE) {
			return MIN_VALUE;
		} else {
			// Rounds half away from zero: 7/2 = 3.5 returns 4, and -3.5 returns -4.
			return (int) (result > 0 ? result + 0.5 : result - 0.5);
		}
	}
		
	/**
	 * Helper method for getArithmeticResult
	 */
	private float calculate(float operand1, float operand2, int op) {
		switch (op) {
		case OPERATOR_ADD:
			return operand1 + operand2;
		case OPERATOR_SUB:
			return operand1 - operand2;
		case OPERATOR_MUL:
			return operand1 * operand2;
		case OPERATOR_DIV:
			// A zero divisor sets the flag and falls through to return 0, so the enclosing
			// expression continues with 0. An unknown operator code also returns 0, without
			// setting a flag.
			if (operand2 == 0) {
				setZeroDivision(true);
			} else {
				return operand1 / operand2;
			}
		}
		if (Global.debug) {
		}
		return 0;
	}

	/**
	 * Helper method for getArithmeticResult
	 */
	private static int getOpOrder(int[] opPRIs) {
		// Shifts two bits per operator, so the first priority ends up in the highest bits. For
		// priorities 2,1,0: ((0<<2)+2)=2, then (2<<2)+1=9, then (9<<2)+0=36=0x24.
		int opOrder = 0;
		for (int i = 0; i < opPRIs.length; i++) {
			opOrder = opOrder << 2;
			opOrder += opPRIs[i];
		}
		return opOrder;
	}
	
	public StringBuffer getFormulaText(int[] ops, int[] opPRIs) {
		StringBuffer formula = new StringBuffer();
		String sV1 = getP1Properties().getParameterText();
		String sV2 = getP2Properties().getParameterText();
		String sV3 = getP3Properties().getParameterText();
		String sV4 = getP4Properties().getParameterText();
		// Uses the same order codes as getArithmeticResult, so the parentheses shown match the
		// evaluation; unmatched codes yield the text Error.
		switch (getOpOrder(opPRIs)) {
			case 0x06:
				formula.append(  sV1)					.append(getOpString(ops[0]))
					.append("(" + sV2)	.append(getOpString(ops[1]))
					.append("(" + sV3)		.append(getOpString(ops[2]))
						.append(sV4 + "))");
				break;
			case 0x09:
				formula.append(  sV1)				.append(getOpString(ops[0]))
					.append("((" + sV2)	.append(getOpString(ops[1]))
						.append(sV3 + ")")	.append(getOpString(ops[2]))
						.append(sV4 + ")");
				break;
			case 0x12:
			case 0x21:
				formula.append("(" + sV1)					.append(getOpString(ops[0]))
					.append(    sV2 + ")").append(getOpString(ops[1]))
					.append("(" + sV3)		.append(getOpString(ops[2]))
						.append(sV4 + ")");
				break;
			case 0x18:
				formula.append("(" + sV1)					.append(getOpString(ops[0]))
					.append("(" + sV2)	.append(getOpString(ops[1]))
						.append(sV3 + "))")	.append(getOpString(ops[2]))
						.append(sV4);
				break;
			case 0x24:
				formula.append("((" + sV1)					.append(getOpString(ops[0]))
					.append(    sV2 + ")").append(getOpString(ops[1]))
						.append(sV3 + ")")	.append(getOpString(ops[2]))
						.append(sV4);
				break;
			default:
				formula.append("Error");
				break;
		}
		return formula;
	}

	/**
	 * Any value outside the four operator constants is shown as '?'.
	 */
	private static char getOpString(int op) {
		char ret;
		switch (op) {
		case OPERATOR_ADD:
			ret = '+';
			break;
		case OPERATOR_SUB:
			ret = '-';
			break;
		case OPERATOR_MUL:
			ret = '*';
			break;
		case OPERATOR_DIV:
			ret = '/';
			break;
		default:
			ret = '?';
		}
		return ret;
	}
	
	public String getParameterText() {
		StringBuffer buffer = new StringBuffer(super.getParameterText());
		// The line break is added only when the inherited text is non-empty, which avoids a
		// leading blank line.
		if (buffer.length() > 0)
			buffer.append("\n");
		buffer
			.append("V1=").append(getP1Properties().getParameterText())
				.append(getProtectionSign()).append("\n")
			.append("V2=").append(getP2Properties().getParameterText()).append("\n")
			.append("V3=").append(getP3Properties().getParameterText()).append("\n")
			.append("V4=").append(getP4Properties().getParameterText()).append("\n")
			.append("Point=").append(getDecimalPlace());
		buffer.append("\n").append(getFormulaText(operator, opPRI));
		return buffer.toString();
	}

	/**
	 * Return and refresh the CurrentParameterText in the model
	 */
	public String calculateCurrentParameterText(){
		// Formats the stored integer result as a double and pads it to 8 characters.
		String value = Double.toString(fAmplifiedX);
		value = Util.addTrailingSpaces(value, 8);
		fireParameterUpdateEvent();
		return value;
	}

	public AnalogOrBlockReference getP1Properties() {
		// The reference is created lazily on first access. Its decimal place is refreshed on every
		// call, so it follows later changes to the block's decimal place.
		if (fP1 == null) {
			fP1 = new AnalogOrBlockReference(this);
			AnalogValueProperties analogValueProperties = new AnalogValueProperties(MIN_VALUE, MAX_VALUE, 1, 0, 0, "error.analogMaths.p1", "Error input P1");
			analogValueProperties.setSuppressLeadingZeroes(true);
			fP1.setAnalogValueProperties(analogValueProperties);
		}
		fP1.setDecimalPlace(getDecimalPlace());
		return fP1;
	}

	public AnalogOrBlockReference getP2Properties() {
		if (fP2 == null) {
			fP2 = new AnalogOrBlockReference(this);
			AnalogValueProperties analogValueProperties = new AnalogValueProperties(MIN_VALUE, MAX_VALUE, 1, 0, 0, "error.analogMaths.p2", "Error input P2");
			analogValueProperties.setSuppressLeadingZeroes(true);
			fP2.setAnalogValueProperties(analogValueProperties);
		}
		fP2.setDecimalPlace(getDecimalPlace());
		return fP2;
	}

	public AnalogOrBlockReference getP3Properties() {
		if (fP3 == null) {
			fP3 = new AnalogOrBlockReference(this);
			AnalogValueProperties analogValueProperties = new AnalogValueProperties(MIN_VALUE, MAX_VALUE, 1, 0, 0, "error.analogMaths.p3", "Error input P3");
			analogValueProperties.setSuppressLeadingZeroes(true);
			fP3.setAnalogValueProperties(analogValueProperties);
		}
		fP3.setDecimalPlace(getDecimalPlace());
		return fP3;
	}

	public AnalogOrBlockReference getP4Properties() {
		if (fP4 == null) {
			fP4 = new AnalogOrBlockReference(this);
			AnalogValueProperties analogValueProperties = new AnalogValueProperties(MIN_VALUE, MAX_VALUE, 1, 0, 0, "error.analogMaths.p4", "Error input P4");
			analogValueProperties.setSuppressLeadingZeroes(true);
			fP4.setAnalogValueProperties(analogValueProperties);
		}
		fP4.setDecimalPlace(getDecimalPlace());
		return fP4;
	}

	public void setOperator(int index, int op) {
		operator[index] = op;
	}
	
	public int getOperator(int index) {
		return operator[index];
	}
	
	public int getOperator1() {
		return operator[0];
	}
	
	public void setOperator1(int op) {
		operator[0] = op;
	}
	
	public int getOperator2() {
		return operator[1];
	}
	
	public void setOperator2(int op) {
		operator[1] = op;
	}
	
	public int getOperator3() {
		return operator[2];
	}
	
	public void setOperator3(int op) {
		operator[2] = op;
	}
	
	public void setOpPRI(int index, int pri) {
		opPRI[index] = pri;
	}
	
	public int getOpPRI(int index) {
		return opPRI[index];
	}
	
	public int getOpPRI1() {
		return opPRI[0];
	}
	
	public void setOpPRI1(int pri) {
		opPRI[0] = pri;
	}
	
	public int getOpPRI2() {
		return opPRI[1];
	}
	
	public void setOpPRI2(int pri) {
		opPRI[1] = pri;
	}
	
	public int getOpPRI3() {
		return opPRI[2];
	}
	
	public void setOpPRI3(int pri) {
		opPRI[2] = pri;
	}
	
	/**
	 * Writes into the existing reference object, so fP1 must already exist, created by
	 * getP1Properties or read.
	 */
	public void setP1Properties(AnalogOrBlockReference value){
		fP1.setValue(value);
	}

	public void setP2Properties(AnalogOrBlockReference value){
		fP2.setValue(value);
	}

	public void setP3Properties(AnalogOrBlockReference value){
		fP3.setValue(value);
	}

	public void setP4Properties(AnalogOrBlockReference value){
		fP4.setValue(value);
	}

	public void setP1Properties(IntegerOrBlockReference value) {
		fP1.setValue(value);
	}

	public void setP2Properties(IntegerOrBlockReference value) {
		fP2.setValue(value);
	}

	public void setP3Properties(IntegerOrBlockReference value) {
		fP3.setValue(value);
	}

	public void setP4Properties(IntegerOrBlockReference value) {
		fP4.setValue(value);
	}
	
	public int getAmplifiedAq(){
		return fAmplifiedX;
	}
	
	public void setAmplifiedAq(int analogValue) {
		fAmplifiedX = analogValue;
	}
	
	
	/**
	 * Returns the AnalogValueProperties for the state of input X.<br>
	 */
	public AnalogValueProperties getAmplifiedXProperties() {
		// The properties object is cached. Its current value and decimal place are reset on every
		// call, but the range and initial value come from the first call.
		if (fAmplifiedXProperties == null) {
			fAmplifiedXProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, (int)fXInput, getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");
		}
		fAmplifiedXProperties.setCurrentValue(fAmplifiedX);
		fAmplifiedXProperties.setDecimalPlace(getDecimalPlace());
		return fAmplifiedXProperties;
	}

	/**
	 * Returns the AnalogValueProperties for the result of the arithmetic operation 
	 * without regard to the transmitter block limitations.<br>
	 */
	public AnalogValueProperties getArithmeticResultProperties() {
		// A new object is built on each call, so it reflects the current fAmplifiedX.
		return new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, fAmplifiedX, getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");
	}
	
	/* Persistence Support
	 * Do not forget to increment the version number
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fP1);
		dw.writeStorable(fP2);
		dw.writeStorable(fP3);
		dw.writeStorable(fP4);
		// Operator and priority are written in pairs per index; read must consume them in the same
		// interleaved order.
		for (int i = 0; i < opNum; i++) {
			dw.writeInt(operator[i]);
			dw.writeInt(opPRI[i]);
		}
		dw.writeInt(enOutputOptionID);
	}

	public void read(StorableInput dr) throws IOException{
		super.read(dr);
		fP1 = (AnalogOrBlockReference)dr.readStorable();
		fP2 = (AnalogOrBlockReference)dr.readStorable();
		fP3 = (AnalogOrBlockReference)dr.readStorable();
		fP4 = (AnalogOrBlockReference)dr.readStorable();
		// Overwrites the default priorities set by the instance initializer.
		for (int i = 0; i < opNum; i++) {
			operator[i] = dr.readInt();
			opPRI[i] = dr.readInt();
		}
		enOutputOptionID = dr.readInt();
	}

	public int getEnOutputOptionID() {
		return enOutputOptionID;
	}
	
	public void setEnOutputOptionID(int enOutputOptionID) {
		this.enOutputOptionID = enOutputOptionID;
	}

	public int getOpNum() {
		return opNum;
	}

	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
		// Set after super.init, so a reset always starts the output at 0.
		fAmplifiedX = 0;
	}

	public boolean isZeroDivision() {
		return fZeroDivision;
	}

	private void setZeroDivision(boolean zeroDivision) {
		fZeroDivision = zeroDivision;
	}

	public boolean isOverflow() {
		return fOverflow;
	}

	private void setOverflow(boolean overflow) {
		fOverflow = overflow;
	}
	
}
