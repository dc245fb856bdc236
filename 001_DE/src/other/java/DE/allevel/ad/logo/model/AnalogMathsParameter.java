/*
 * Evaluates a four-operand formula V1 o V2 o V3 o V4 whose three operator slots and grouping are
 * configurable, and keeps the result as the block's analog output. The grouping comes from three
 * priorities that getOpOrder packs into a code. That code selects one of five bracket shapes,
 * shared by getArithmeticResult for the value and getFormulaText for the display. Results are
 * rounded and clamped to the signed 16-bit range, and transient flags record a division by zero or
 * an overflow in the latest calculation. write and read persist the operands, the
 * operator/priority pairs and the output option in one fixed order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

/**
 * This class represents an analog maths parameter.
 */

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

    /**
     * Signed 16-bit bounds for operand values and for the clamped result.
     */
    private static final int MIN_VALUE = -32768;
    private static final int MAX_VALUE = 32767;

    private AnalogOrBlockReference fP1, fP2, fP3, fP4;

    /**
     * Number of operator slots; write and read loop over exactly this many entries.
     */
    private final int opNum = 3;

    private int enOutputOptionID = 0;

    /**
     * One operator per slot: entry 0 sits between V1 and V2, entry 1 between V2 and V3, and entry
     * 2 between V3 and V4. A new block starts with all three set to add.
     */
    private int[] operator;

    /**
     * The default priorities H, M, L encode to 36, which is plain left-to-right ((V1 o V2) o V3) o
     * V4.
     */
    private int[] opPRI = { PRI_HIGH, PRI_MEDIUM, PRI_LOW };
    
    /**
     * These flags are not persisted; each calculation sets them again.
     */
    private transient boolean fZeroDivision;
    private transient boolean fOverflow;

    public AnalogMathsParameter() {
        operator = new int[opPRI.length];
    }

    public AnalogMathsParameter(Block block) {
        super(block);
        operator = new int[opPRI.length];
    }

    public int calculateAnalogValue(boolean binaryValue) {
        setZeroDivision(false);
        setOverflow(false);
        // A true input computes from the four operands, each bounded to MIN_VALUE..MAX_VALUE. A
        // false input with option 0 outputs 0, and any other option keeps the previous output.
        if (binaryValue) {
            fAmplifiedX = getArithmeticResult(getP1Properties().getValue(MIN_VALUE, MAX_VALUE), getP2Properties().getValue(MIN_VALUE,
                    MAX_VALUE), getP3Properties().getValue(MIN_VALUE, MAX_VALUE), getP4Properties().getValue(MIN_VALUE, MAX_VALUE));
        } else {
            switch (getEnOutputOptionID()) {
            case 0:
                fAmplifiedX = 0;
                break;
            }
        }
        // Refreshing the display text also fires a parameter update event.
        fCurrentParameterText = calculateCurrentParameterText();
        return fAmplifiedX;
    }

    /**
     * Here OPERATOR_ADD, OPERATOR_SUB and OPERATOR_MUL serve only as the slot indexes 0, 1 and 2,
     * not as operations. A priority set that is not a permutation of H, M and L matches no case
     * and leaves the result at 0.
     */
    public int getArithmeticResult(int v1, int v2, int v3, int v4) {
        setZeroDivision(false);
        float result = 0;
        switch (getOpOrder(opPRI)) {
        // With the middle operator lowest, the two outer pairs are independent, so codes 33 and 18
        // share one tree.
        case 33: // H L M: (V1 o V2) o (V3 o V4)
        case 18: // M L H: (V1 o V2) o (V3 o V4)
            result = calculate(calculate(v1, v2, operator[OPERATOR_ADD]), calculate(v3, v4, operator[OPERATOR_MUL]),
                    operator[OPERATOR_SUB]);
            break;
        case 6: // L M H: V1 o (V2 o (V3 o V4))
            result = calculate(v1, calculate(v2, calculate(v3, v4, operator[OPERATOR_MUL]), operator[OPERATOR_SUB]),
                    operator[OPERATOR_ADD]);
            break;
        case 24: // M H L: (V1 o (V2 o V3)) o V4
            result = calculate(calculate(v1, calculate(v2, v3, operator[OPERATOR_SUB]), operator[OPERATOR_ADD]), v4,
                    operator[OPERATOR_MUL]);
            break;
        case 9: // L H M: V1 o ((V2 o V3) o V4)
            result = calculate(v1, calculate(calculate(v2, v3, operator[OPERATOR_SUB]), v4, operator[OPERATOR_MUL]),
                    operator[OPERATOR_ADD]);
            break;
        case 36: // H M L: ((V1 o V2) o V3) o V4
            result = calculate(calculate(calculate(v1, v2, operator[OPERATOR_ADD]), v3, operator[OPERATOR_SUB]), v4,
                    operator[OPERATOR_MUL]);
            break;
        default:
            break;
        }
        // A division by zero anywhere returns MAX_VALUE at once. The failed division already
        // passed 0 to the outer steps, and the overflow flag keeps its earlier value.
        if (isZeroDivision()) {
            return MAX_VALUE;
        }
        // For example, 30000 + 30000 = 60000 sets the overflow flag and returns 32767.
        setOverflow(result > MAX_VALUE || result < MIN_VALUE);
        if (result > MAX_VALUE) {
            return MAX_VALUE;
        } else if (result < MIN_VALUE) {
            return MIN_VALUE;
        } else {
            // Rounds half away from zero: 2.5 gives 3, -2.5 gives -3, and 2.4 gives 2.
            return (int) ((result > 0) ? result + 0.5 : result - 0.5);
        }
    }

    /**
     * Division by zero sets the flag and yields 0. An unknown operator code also yields 0, but
     * without a flag.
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
            if (operand2 != 0) {
                return operand1 / operand2;
            } else {
                setZeroDivision(true);
            }
            break;
        }
        return 0;
    }

    // packs the three priorities into one number, two bits each
    private static int getOpOrder(int[] opPRIs) {
        // For example, priorities {H, M, L} = {2, 1, 0} give 2*16 + 1*4 + 0 = 36, and {L, M, H}
        // give 6. The six orderings of distinct priorities yield 33, 18, 6, 24, 9 and 36.
        int opOrder = 0;
        for (int i = 0; i < opPRIs.length; i++) {
            opOrder <<= 2;
            opOrder += opPRIs[i];
        }
        return opOrder;
    }

    /**
     * Builds the same bracket shape that getArithmeticResult evaluates, reading ops by position.
     * For example, ops {0, 2, 1} with priorities {H, M, L} give ((V1+V2)*V3)-V4 using the operand
     * texts. An unmatched priority set gives Error, and an unknown operator shows '?'.
     */
    public StringBuffer getFormulaText(int[] ops, int[] opPRIs) {
        StringBuffer formula = new StringBuffer();
        String sV1 = getP1Properties().getParameterText();
        String sV2 = getP2Properties().getParameterText();
        String sV3 = getP3Properties().getParameterText();
        String sV4 = getP4Properties().getParameterText();
        switch (getOpOrder(opPRIs)) {
        case 33: // H L M: (V1 o V2) o (V3 o V4)
        case 18: // M L H: (V1 o V2) o (V3 o V4)
            formula.append("(" + sV1).append(getOpString(ops[0])).append(sV2 + ")").append(
                    getOpString(ops[1])).append("(" + sV3).append(getOpString(ops[2])).append(
                    sV4 + ")");
            break;
        case 9: // L H M: V1 o ((V2 o V3) o V4)
            formula.append(sV1).append(getOpString(ops[0])).append("((" + sV2).append(
                    getOpString(ops[1])).append(sV3 + ")").append(getOpString(ops[2])).append(
                    sV4 + ")");
            break;
        case 6: // L M H: V1 o (V2 o (V3 o V4))
            formula.append(sV1).append(getOpString(ops[0])).append("(" + sV2).append(
                    getOpString(ops[1])).append("(" + sV3).append(getOpString(ops[2])).append(
                    sV4 + "))");
            break;
        case 24: // M H L: (V1 o (V2 o V3)) o V4
            formula.append("(" + sV1).append(getOpString(ops[0])).append("(" + sV2).append(
                    getOpString(ops[1])).append(sV3 + "))").append(getOpString(ops[2])).append(
                    sV4);
            break;
        case 36: // H M L: ((V1 o V2) o V3) o V4
            formula.append("((" + sV1).append(getOpString(ops[0])).append(sV2 + ")").append(
                    getOpString(ops[1])).append(sV3 + ")").append(getOpString(ops[2])).append(sV4);
            break;
        default:
            formula.append("Error");
        }
        return formula;
    }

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
            break;
        }
        return ret;
    }

    /**
     * The lines are any superclass text, then V1 followed by the protection sign, then V2, V3 and
     * V4, the decimal point setting, and finally the formula.
     */
    public String getParameterText() {
        StringBuffer buffer = new StringBuffer(super.getParameterText());
        if (buffer.length() > 0) {
        	buffer.append("\n");
        }
        buffer.append("V1=").append(getP1Properties().getParameterText()).append(getProtectionSign()).append(
                "\nV2=").append(getP2Properties().getParameterText()).append("\nV3=").append(
                getP3Properties().getParameterText()).append("\nV4=").append(
                getP4Properties().getParameterText()).append("\nPoint=").append(getDecimalPlace());
        buffer.append("\n").append(getFormulaText(operator, opPRI));
        return buffer.toString();
    }

    /**
     * Double.toString renders the integer result with a fractional part, so 7 becomes 7.0, before
     * it goes through Util.addTrailingSpaces with width 8.
     */
    public String calculateCurrentParameterText() {
        String value = Double.toString(fAmplifiedX);
        value = Util.addTrailingSpaces(value, 8);
        fireParameterUpdateEvent();
        return value;
    }

    /**
     * Created lazily with range MIN_VALUE..MAX_VALUE, step 1 and leading zeroes suppressed. The
     * decimal place is copied from the block on every call, so it follows later changes. P2 to P4
     * differ only in their error key.
     */
    public AnalogOrBlockReference getP1Properties() {
        if (fP1 == null) {
            fP1 = new AnalogOrBlockReference(this);
            AnalogValueProperties analogValueProperties = new AnalogValueProperties(MIN_VALUE, MAX_VALUE, 1, 0, 0,
                    "error.analogMaths.p1", "Error input P1");
            analogValueProperties.setSuppressLeadingZeroes(true);
            fP1.setAnalogValueProperties(analogValueProperties);
        }
        fP1.setDecimalPlace(getDecimalPlace());
        return fP1;
    }

    public AnalogOrBlockReference getP2Properties() {
        if (fP2 == null) {
            fP2 = new AnalogOrBlockReference(this);
            AnalogValueProperties analogValueProperties = new AnalogValueProperties(MIN_VALUE, MAX_VALUE, 1, 0, 0,
                    "error.analogMaths.p2", "Error input P2");
            analogValueProperties.setSuppressLeadingZeroes(true);
            fP2.setAnalogValueProperties(analogValueProperties);
        }
        fP2.setDecimalPlace(getDecimalPlace());
        return fP2;
    }

    public AnalogOrBlockReference getP3Properties() {
        if (fP3 == null) {
            fP3 = new AnalogOrBlockReference(this);
            AnalogValueProperties analogValueProperties = new AnalogValueProperties(MIN_VALUE, MAX_VALUE, 1, 0, 0,
                    "error.analogMaths.p3", "Error input P3");
            analogValueProperties.setSuppressLeadingZeroes(true);
            fP3.setAnalogValueProperties(analogValueProperties);
        }
        fP3.setDecimalPlace(getDecimalPlace());
        return fP3;
    }

    public AnalogOrBlockReference getP4Properties() {
        if (fP4 == null) {
            fP4 = new AnalogOrBlockReference(this);
            AnalogValueProperties analogValueProperties = new AnalogValueProperties(MIN_VALUE, MAX_VALUE, 1, 0, 0,
                    "error.analogMaths.p4", "Error input P4");
            analogValueProperties.setSuppressLeadingZeroes(true);
            fP4.setAnalogValueProperties(analogValueProperties);
        }
        fP4.setDecimalPlace(getDecimalPlace());
        return fP4;
    }

    /**
     * The index must be 0..2. Codes other than the OPERATOR values evaluate to 0 and display as
     * '?'.
     */
    public void setOperator(int index, int op) {
        operator[index] = op;
    }

    public int getOperator(int index) {
        return operator[index];
    }

    /**
     * Evaluation recognises only priority sets that use each of H, M and L exactly once.
     */
    public void setOpPRI(int index, int pri) {
        opPRI[index] = pri;
    }

    public int getOpPRI(int index) {
        return opPRI[index];
    }

    /**
     * The reference must already exist, created by its getter or by read; while it is still null,
     * this setter and the other seven throw NullPointerException.
     */
    public void setP1Properties(AnalogOrBlockReference value) {
        fP1.setValue(value);
    }

    public void setP2Properties(AnalogOrBlockReference value) {
        fP2.setValue(value);
    }

    public void setP3Properties(AnalogOrBlockReference value) {
        fP3.setValue(value);
    }

    public void setP4Properties(AnalogOrBlockReference value) {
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

    public int getAmplifiedAq() {
        return fAmplifiedX;
    }

    public void setAmplifiedAq(int analogValue) {
        fAmplifiedX = analogValue;
    }

    /**
     * Created once with MIN_TRIGGER..MAX_TRIGGER and the input value as its initial value. Each
     * call then sets the current value and decimal place to the latest result.
     */
    public AnalogValueProperties getAmplifiedXProperties() {
        if (fAmplifiedXProperties == null) {
            fAmplifiedXProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, (int) fXInput, getDecimalPlace(),
                    isAnalogValueDecimalPlacesAvailable(), "error.dialog.invalidValue", "Invalid Value");
        }
        fAmplifiedXProperties.setCurrentValue(fAmplifiedX);
        fAmplifiedXProperties.setDecimalPlace(getDecimalPlace());
        return fAmplifiedXProperties;
    }

    /**
     * A fresh instance on every call, holding the current result.
     */
    public AnalogValueProperties getArithmeticResultProperties() {
        return new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1, fAmplifiedX, getDecimalPlace(), isAnalogValueDecimalPlacesAvailable(),
                "error.dialog.invalidValue", "Invalid Value");
    }

    /**
     * The field order here must match read: four operand references, then three interleaved
     * operator/priority pairs, then the output option.
     */
    public void write(StorableOutput output) {
        super.write(output);
        output.writeStorable(fP1);
        output.writeStorable(fP2);
        output.writeStorable(fP3);
        output.writeStorable(fP4);
        for (int i = 0; i < opNum; i++) {
            output.writeInt(operator[i]);
            output.writeInt(opPRI[i]);
        }
        output.writeInt(enOutputOptionID);
    }

    /**
     * Fills the existing arrays in place, so both must be allocated before reading; the
     * constructors and the field initializer do this.
     */
    public void read(StorableInput input) throws IOException {
        super.read(input);
        fP1 = (AnalogOrBlockReference) input.readStorable();
        fP2 = (AnalogOrBlockReference) input.readStorable();
        fP3 = (AnalogOrBlockReference) input.readStorable();
        fP4 = (AnalogOrBlockReference) input.readStorable();
        for (int i = 0; i < opNum; i++) {
            operator[i] = input.readInt();
            opPRI[i] = input.readInt();
        }
        enOutputOptionID = input.readInt();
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

    /**
     * Clearing the output after the superclass init keeps a result from an earlier run out of the
     * fresh state.
     */
    public void init(Interpreter interpreter, boolean forceReset) {
        super.init(interpreter, forceReset);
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

    /**
     * Display symbols, with multiplication and division shown as the Unicode signs × and ÷;
     * unknown codes give an empty string.
     */
    private String convertIntToOperator(int value) {
        if (value == OPERATOR_ADD) {
            return "+";
        } else if (value == OPERATOR_SUB) {
            return "-";
        } else if (value == OPERATOR_MUL) {
            return "\u00D7";
        } else if (value == OPERATOR_DIV) {
            return "\u00F7";
        } else {
            return "";
        }
    }

    /**
     * Letters for the priority levels; unknown values give an empty string.
     */
    private String convertIntToPriority(int value) {
        if (value == PRI_HIGH) {
            return "H";
        } else if (value == PRI_MEDIUM) {
            return "M";
        } else if (value == PRI_LOW) {
            return "L";
        } else {
            return "";
        }
    }

}
