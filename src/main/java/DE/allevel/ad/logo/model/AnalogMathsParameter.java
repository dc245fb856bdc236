/*
 * Evaluates a three-operator formula over four 16-bit inputs V1 to V4, with bracketing chosen from
 * three operator priorities. getOpOrder packs the priorities into a key. getArithmeticResult maps
 * that key to one of six evaluation orders, computes in float, and then clamps to -32768..32767
 * and rounds. It also sets a zero-division flag, which forces 32767, and an overflow flag.
 * getFormulaText renders the same keys as bracketed text for getParameterText.
 * calculateAnalogValue stores the result in fAmplifiedX while enabled. read and write persist the
 * inputs, the operator and priority pairs and the output option in one fixed order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

public class AnalogMathsParameter extends Analog {

	static final long serialVersionUID = 0;
	
	static final int OPERATOR_ADD = 0;
	static final int OPERATOR_SUB = 1;
	static final int OPERATOR_MUL = 2;
	static final int OPERATOR_DIV = 3;
	
	static final int PRI_LOW = 0;
	static final int PRI_MEDIUM = 1;
	static final int PRI_HIGH = 2;

	private int blockParameterSerializedDataVersion = 1;

	private static final int MIN_VALUE = -32768;
	private static final int MAX_VALUE = 32767;
	
	/**
	 * The inputs are created lazily by their getters. The setPnProperties methods call setValue on
	 * them directly, so a getter or read must have run first.
	 */
	private AnalogOrBlockReference fP1;
	private AnalogOrBlockReference fP2;
	private AnalogOrBlockReference fP3;
	private AnalogOrBlockReference fP4;
	/**
	 * Matches the length of the operator and opPRI arrays.
	 */
	private final int opNum = 3;

	/**
	 * While disabled, option 0 zeroes the output, and every other value keeps the last result.
	 */
	private int enOutputOptionID = 0;
	/**
	 * operator[i] holds an OPERATOR_ code and sits between V(i+1) and V(i+2).
	 */
	private int[] operator = new int[3];
	/**
	 * The default priorities pack to key 0x24, which evaluates strictly left to right.
	 */
	private int[] opPRI = new int[]{PRI_HIGH, PRI_MEDIUM, PRI_LOW};
	/**
	 * These flags are not persisted, and calculateAnalogValue clears them on every run.
	 */
	private transient boolean fZeroDivision;
        private transient boolean fOverflow;

	public AnalogMathsParameter() {
		super();
	}

	public AnalogMathsParameter(Block block) {
		super(block);
	}

	public int calculateAnalogValue(boolean en) {
		setZeroDivision(false);
		setOverflow(false);
		if(en){
			fAmplifiedX = getArithmeticResult(
					getP1Properties().getValue(MIN_VALUE, MAX_VALUE),
					getP2Properties().getValue(MIN_VALUE, MAX_VALUE),
					getP3Properties().getValue(MIN_VALUE, MAX_VALUE),
					getP4Properties().getValue(MIN_VALUE, MAX_VALUE)
				);
		} else {
			// Only option 0 has a case, so any other option leaves fAmplifiedX unchanged.
			switch(getEnOutputOptionID()){
			case 0:			
				fAmplifiedX = 0;
			}
			
		}
		// The text is rebuilt in both branches; calculateCurrentParameterText also fires an update
		// event.
		this.fCurrentParameterText = calculateCurrentParameterText();
		return fAmplifiedX;
	}

	public int getArithmeticResult(int v1, int v2, int v3, int v4) {
		setZeroDivision(false);
		float result = 0;
		// Keys outside the six cases, such as all-medium 0x15, leave result at 0, so the method
		// returns 0.
		switch(getOpOrder(opPRI)) {
		case 0x000009: /* V1 op1 ((V2 op2 V3) op3 V4), PRI2 >= PRI1 */
			result = calculate(v1,
					calculate(
							calculate(v2, v3, operator[1]),
							v4, operator[2]),
					operator[0]);
			break;

		case 0x000012: /* (V1 op1 V2) op2 (V3 op3 V4),  PRI3 >= PRI1 >= PRI2  */
			result = calculate(
					calculate(v1, v2, operator[0]),
					calculate(v3, v4, operator[2]),
					operator[1]);
			break;

		case 0x000021: /* (V1 op1 V2) op2 (V3 op3 V4),  PRI1 >= PRI3 >= PRI2 */
			result = calculate(
					calculate(v1, v2, operator[0]),
					calculate(v3, v4, operator[2]),
					operator[1]);
			break;

		case 0x000018: /* (V1 op1 (V2 op2 V3)) op3 V4, PRI2 >= PRI1 >= PRI3 */
			result = calculate(
					calculate(v1,
							  calculate(v2, v3, operator[1]),
							  operator[0]),
					v4, operator[2]);
			break;

		case 0x000024: /* ((V1 op1 V2) op2 V3) op3 V4, PRI1 >= PRI2 >= PRI3 */
			result = calculate(
					calculate(
							calculate(v1, v2, operator[0]),
							v3, operator[1]),
							v4, operator[2]);
			break;
			
		case 0x000006: /* V1 op1 (V2 op2 (V3 op3 V4)), PRI3 >= PRI2 >= PRI1 */
			result = calculate(v1,
					calculate(v2,
							calculate(v3, v4, operator[2]),
							operator[1]),
					operator[0]);
			break;

		default:
		}
		// A zero division anywhere in the tree returns 32767, and the overflow flag is not touched
		// on this path.
		if(isZeroDivision()) { /* zero division */
			return MAX_VALUE;
		} else { /* normal result */
			setOverflow(result > MAX_VALUE || result < MIN_VALUE);
			if(result > MAX_VALUE) {
				return MAX_VALUE;
			} else if(result < MIN_VALUE) {
				return MIN_VALUE;
			} else {
				// Rounds half away from zero: 2.5 becomes 3, -2.5 becomes -3, and 2.4 becomes 2.
				return ((int)(result > 0? result+0.5: result-0.5));
			}
		}
	}

	/**
	 * Division by zero, or an unknown operator, yields 0, so the outer operations still run. The
	 * final result is then replaced by MAX_VALUE when the zero-division flag is set.
	 */
	private float calculate(float operand1, float operand2, int op){
		switch(op){
		case OPERATOR_ADD: return operand1 + operand2;
		case OPERATOR_SUB: return operand1 - operand2;
		case OPERATOR_MUL: return operand1 * operand2;
		case OPERATOR_DIV:
			if(operand2 == 0) {
				setZeroDivision(true);
			} else {
				return operand1 / operand2;
			}
		}
		return 0;
	}

	/* packs the operator priorities into one number, two bits per operator */
	private static int getOpOrder(int[] opPRIs) {
		int opOrder = 0;
		int i;
		for(i = 0; i < opPRIs.length; i++) {
			// The first priority ends up in the highest bits: {2,1,0} gives ((2<<2)+1)<<2+0 = 36 =
			// 0x24. Priorities must fit in two bits.
			opOrder <<= 2;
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

		// Uses the same keys as getArithmeticResult, and 0x12 and 0x21 share one bracketing. With
		// inputs 1, 2, 3, 4, operators + * - and key 0x24, the text is ((1+2)*3)-4. Unknown keys
		// render as "Error".
		switch(getOpOrder(opPRIs)){

		case 0x000006: /* V1 op1 (V2 op2 (V3 op3 V4)), PRI3 >= PRI2 >= PRI1 */
			formula.append(sV1).append(getOpString(ops[0]))
			.append("(" + sV2).append(getOpString(ops[1]))
			.append("(" + sV3).append(getOpString(ops[2]))
			.append(sV4 + "))");
			break;

		case 0x000009: /* V1 op1 ((V2 op2 V3) op3 V4), PRI2 >= PRI1 */
			formula.append(sV1).append(getOpString(ops[0]))
			.append("((" + sV2).append(getOpString(ops[1]))
			.append(sV3 + ")").append(getOpString(ops[2]))
			.append(sV4 + ")");
			break;

		case 0x000012: /* (V1 op1 V2) op2 (V3 op3 V4),  PRI3 >= PRI1 >= PRI2  */
		case 0x000021: /* (V1 op1 V2) op2 (V3 op3 V4),  PRI1 >= PRI3 >= PRI2 */
			formula.append("(" + sV1).append(getOpString(ops[0]))
			.append(sV2 + ")").append(getOpString(ops[1]))
			.append("(" + sV3).append(getOpString(ops[2]))
			.append(sV4 + ")");
			break;

		case 0x000018: /* (V1 op1 (V2 op2 V3)) op3 V4, PRI2 >= PRI1 >= PRI3 */
			formula.append("(" + sV1).append(getOpString(ops[0]))
			.append("(" + sV2).append(getOpString(ops[1]))
			.append(sV3 + "))").append(getOpString(ops[2]))
			.append(sV4);
			break;

		case 0x000024: /* ((V1 op1 V2) op2 V3) op3 V4, PRI1 >= PRI2 >= PRI3 */
			formula.append("((" + sV1).append(getOpString(ops[0]))
			.append(sV2 + ")").append(getOpString(ops[1]))
			.append(sV3 + ")").append(getOpString(ops[2]))
			.append(sV4);
			break;

		default:
			formula.append("Error");
			break;
		}
		return formula;
	}

	private static char getOpString(int op){
		char ret;
		switch(op){
		case OPERATOR_ADD: ret = '+'; break;
		case OPERATOR_SUB: ret = '-'; break;
		case OPERATOR_MUL: ret = '*'; break;
		case OPERATOR_DIV: ret = '/'; break;
		// An unknown operator code shows as '?' in the formula.
		default :          ret = '?';
		}
		return ret;
	}

	public String getParameterText() {
		// The inherited text comes first. Then come lines for V1 to V4, with the protection sign
		// after V1 only, then the decimal point setting, then the formula.
		StringBuffer buffer = new StringBuffer(super.getParameterText());
		if (buffer.length() > 0) {
			buffer.append("\n");
		}
		buffer.append("V1=" + getP1Properties().getParameterText() + getProtectionSign() + "\nV2=");	
		buffer.append(getP2Properties().getParameterText() + "\nV3=");
		buffer.append(getP3Properties().getParameterText() + "\nV4=");
		buffer.append(getP4Properties().getParameterText() + "\nPoint=" + getDecimalPlace());
		buffer.append("\n" + getFormulaText(operator, opPRI));
		return buffer.toString();
	}

	public String calculateCurrentParameterText() {
		// The int result goes through Double.toString, so 5 becomes "5.0" before padding to 8.
		String value = Double.toString(fAmplifiedX);
		value = Util.addTrailingSpaces(value, 8);
		fireParameterUpdateEvent();
		return value;
	}
	public AnalogOrBlockReference getP1Properties() {
		// Created once with the range -32768..32767 and step 1, with leading zeroes suppressed. P2
		// to P4 follow the same pattern.
		if(fP1 == null){
			fP1 = new AnalogOrBlockReference(this);
			AnalogValueProperties analogValueProperties = 
				new AnalogValueProperties(
						MIN_VALUE,
						MAX_VALUE,
						1,
						0,
						0, 
						"error.analogMaths.p1",
						"Error input P1");
			analogValueProperties.setSuppressLeadingZeroes(true);
			fP1.setAnalogValueProperties(analogValueProperties);

		}
		// The decimal place is copied on every call, not only at creation, so later changes reach
		// the input.
		fP1.setDecimalPlace(getDecimalPlace());
		return fP1;
	}

	public AnalogOrBlockReference getP2Properties() {
		if (fP2 == null) {
			fP2 = new AnalogOrBlockReference(this);
			AnalogValueProperties analogValueProperties =
				new AnalogValueProperties(
						MIN_VALUE,
						MAX_VALUE,
						1,
						0,
						0,
						"error.analogMaths.p2",
				"Error input P2");
			analogValueProperties.setSuppressLeadingZeroes(true);
			fP2.setAnalogValueProperties(analogValueProperties);
		}
		fP2.setDecimalPlace(getDecimalPlace());
		return fP2;
	}

	public AnalogOrBlockReference getP3Properties() {
		if (fP3 == null) {
			fP3 = new AnalogOrBlockReference(this);
			AnalogValueProperties analogValueProperties =
				new AnalogValueProperties(
						MIN_VALUE,
						MAX_VALUE,
						1,
						0,
						0,
						"error.analogMaths.p3",
				"Error input P3");
			analogValueProperties.setSuppressLeadingZeroes(true);
			fP3.setAnalogValueProperties(analogValueProperties);

		}
		fP3.setDecimalPlace(getDecimalPlace());
		return fP3;
	}

	public AnalogOrBlockReference getP4Properties() {
		if (fP4 == null) {
			fP4 = new AnalogOrBlockReference(this);
			AnalogValueProperties analogValueProperties =
				new AnalogValueProperties(
						MIN_VALUE,
						MAX_VALUE,
						1,
						0,
						0, 
						"error.analogMaths.p4",
				"Error input P4");
			analogValueProperties.setSuppressLeadingZeroes(true);
			fP4.setAnalogValueProperties(analogValueProperties);
		}
		fP4.setDecimalPlace(getDecimalPlace());
		return fP4;
	}
	
	public void setOperator(int index, int op) {
		// The index must be 0 to 2, the three operator slots.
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
		// Only the six priority combinations in getArithmeticResult give a result; any other
		// combination yields 0 and the formula text "Error".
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
	
	public void setP1Properties(AnalogOrBlockReference p1) {
		// fP1 must already exist through getP1Properties or read.
		fP1.setValue(p1);
	}
	
	public void setP2Properties(AnalogOrBlockReference p2) {
		fP2.setValue(p2);
	}
	
	public void setP3Properties(AnalogOrBlockReference p3) {
		fP3.setValue(p3);
	}
	
	public void setP4Properties(AnalogOrBlockReference p4) {
		fP4.setValue(p4);
	}

	public void setP1Properties(IntegerOrBlockReference p1) {
		fP1.setValue(p1);
	}
	
	public void setP2Properties(IntegerOrBlockReference p2) {
		fP2.setValue(p2);
	}
	
	public void setP3Properties(IntegerOrBlockReference p3) {
		fP3.setValue(p3);
	}
	
	public void setP4Properties(IntegerOrBlockReference p4) {
		fP4.setValue(p4);
	}

	/**
	 * Returns the amplified analog value.
	 *
	 * @return the amplified aq
	 */
	
	public int getAmplifiedAq() { 
		return fAmplifiedX; 
	}

	/**
	 * Sets the amplified aq.
	 *
	 * @param analogValue the new amplified aq
	 */
	public void setAmplifiedAq(int analogValue) { 
		fAmplifiedX = analogValue; 
	}

	/**
	 * Returns the getAmplifiedXProperties() properties.
	 *
	 * @return the amplified x properties
	 */
	public AnalogValueProperties getAmplifiedXProperties() {
		// Built once with fXInput as its initial value; the current value and decimal place are
		// refreshed on every call.
		if (fAmplifiedXProperties == null) { 
			fAmplifiedXProperties = new AnalogValueProperties(
					MIN_TRIGGER,
					MAX_TRIGGER,
					1, 
					(int) this.fXInput,
					getDecimalPlace(),
					isAnalogValueDecimalPlacesAvailable(),
					"error.dialog.invalidValue",
			"Invalid Value"); 
		} 
		fAmplifiedXProperties.setCurrentValue(fAmplifiedX);
		fAmplifiedXProperties.setDecimalPlace(getDecimalPlace());
		return (fAmplifiedXProperties);
	}

	public AnalogValueProperties getArithmeticResultProperties(){
		// Unlike getAmplifiedXProperties, this builds a new object on each call from the current
		// result.
		return new AnalogValueProperties(
				MIN_TRIGGER,
				MAX_TRIGGER,
				1, 
				fAmplifiedX,
				getDecimalPlace(),
				isAnalogValueDecimalPlacesAvailable(),
				"error.dialog.invalidValue",
		"Invalid Value");
	}
	
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fP1);
		dw.writeStorable(fP2);
		dw.writeStorable(fP3);
		dw.writeStorable(fP4);
		// The operator and priority alternate per index, and read consumes them in exactly that
		// order.
		for(int i = 0; i < 3; i++){
			dw.writeInt(operator[i]);
			dw.writeInt(opPRI[i]);
		}
		dw.writeInt(this.enOutputOptionID);
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		// Each stored object must be an AnalogOrBlockReference, or the cast fails.
		fP1 = (AnalogOrBlockReference) dr.readStorable();
		fP2 = (AnalogOrBlockReference) dr.readStorable();
		fP3 = (AnalogOrBlockReference) dr.readStorable();
		fP4 = (AnalogOrBlockReference) dr.readStorable();
		for(int i = 0; i < 3; i++){
			operator[i] = dr.readInt();
			opPRI[i] = dr.readInt();
		}
		this.enOutputOptionID = dr.readInt();
	}

	/**
	 * @return the enOutputOptionID
	 */
	public int getEnOutputOptionID() {
		return enOutputOptionID;
	}
	/**
	 * @param enOutputOptionID the enOutputOptionID to set
	 */
	public void setEnOutputOptionID(int enOutputOptionID) {
		this.enOutputOptionID = enOutputOptionID;
	}

	/**
	 * @return the number of arithmetic operators
	 */
	public int getOpNum() {
		return opNum;
	}

	/**
	 * Initialize the analog-values with 0
	 */
	public void init(Interpreter interpreter, boolean lgwdEnabled) {
		super.init(interpreter, lgwdEnabled);
		// The output restarts at 0 on each init.
		this.fAmplifiedX = 0;
	}

	public boolean isZeroDivision(){
		return fZeroDivision;
	}

	private void setZeroDivision(boolean fZeroDivision){
		this.fZeroDivision = fZeroDivision;
	}

	public boolean isOverflow() {
		return fOverflow;
	}

	private void setOverflow(boolean o) {
		this.fOverflow = o;
	}
}
