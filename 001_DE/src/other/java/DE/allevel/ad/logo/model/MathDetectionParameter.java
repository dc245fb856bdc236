/*
 * Parameter of a block that watches one analog maths block, found by its number in the wiring
 * diagram, and reports that block's zero-division and overflow state. getValue takes the enable
 * and reset inputs. It copies the maths parameter's error flags into the transient fZeroDivision
 * and fOverflow, masked by the detection switches, either fresh on each call (auto reset) or
 * latched until a reset. Each getValue call also refreshes the current-state text and fires an
 * update event. The reference number and the three switches are kept through read and write in a
 * fixed order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.util.Language;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/** <p>
 * Title: Monitoring arithmetic functions</p>
 * <p>
 * Description: <br>
 * Reports zero division and overflow errors of the referenced analog
 * maths block.</p>
 */
public class MathDetectionParameter extends ProtectionParameter {

    private static final long serialVersionUID = -4264667983050884301L;
    private int blockSerializedDataVersion = 1;
    /**
     * -1 means no block is referenced.
     */
    private int fReferencedBlockNumber = -1;
    private boolean fAutoResetMode;
    private boolean fDetectZeroDivision;
    private boolean fDetectOverflow;
    /**
     * Transient, so Java serialization does not carry the error state; a deserialized instance
     * starts with both flags false.
     */
    private transient boolean fZeroDivision;
    private transient boolean fOverflow;

    /**
     * Leaves both detection switches off; the block constructor below turns them on.
     */
    public MathDetectionParameter() {
    }

    public MathDetectionParameter(Block block) {
        super(block);
        // New parameters can be retentive and detect both kinds of error by default.
        setRemanenceAvailable(true);
        fDetectZeroDivision = true;
        fDetectOverflow = true;
    }

    public int getReferencedBlockNumber() {
        return fReferencedBlockNumber;
    }

    public void setReferencedBlockNumber(int blockNr) {
        fReferencedBlockNumber = blockNr;
    }

    public String getReferencedBlockName() {
        if (fReferencedBlockNumber == -1) {
            return "----";
        }
        // Resolves the stored number to the diagram's block and shows that block's number string.
        return getBlock().getWiringDiagram().getBlock(68,
                fReferencedBlockNumber).getNumberString();
    }

    public boolean isAutoResetMode() {
        return fAutoResetMode;
    }

    public void setAutoResetMode(boolean autoResetMode) {
        fAutoResetMode = autoResetMode;
    }

    public boolean isDetectZeroDivision() {
        return fDetectZeroDivision;
    }

    public boolean isDetectOverflow() {
        return fDetectOverflow;
    }

    public void setDetectZeroDivision(boolean detectZeroDivision) {
        fDetectZeroDivision = detectZeroDivision;
    }

    public void setDetectOverflow(boolean detectOverflow) {
        fDetectOverflow = detectOverflow;
    }

    public String getParameterText() {
        StringBuffer buffer = new StringBuffer(super.getParameterText());

        if (buffer.length() > 0) {
            buffer.append("\n");
        }
        buffer.append("Source=");
        // Example: reference 3 gives "Source=B3", while -1 or 0 give "Source=null".
        if (fReferencedBlockNumber > 0) {
            buffer.append("B").append(fReferencedBlockNumber);
        } else {
            buffer.append("null");
        }
        buffer.append(getProtectionSign());
        buffer.append("\nZero div=").append(fDetectZeroDivision ? "Y" : "N");
        buffer.append("\nOverflow=").append(fDetectOverflow ? "Y" : "N");
        buffer.append("\nAuto Rst=").append(fAutoResetMode ? "Y" : "N");
        return buffer.toString();
    }

    public String calculateCurrentParameterText() {
        return getStateText(fZeroDivision, fOverflow);
    }

    public static String getStateText(boolean zeroDivision, boolean overflow) {
        StringBuffer buffer = new StringBuffer();

        // Both flags set gives "Zero_div\nOverflow"; neither set gives "No Error".
        if (zeroDivision) {
            buffer.append("Zero_div");
        }
        if (overflow) {
            if (buffer.length() > 0) {
                buffer.append("\n");
            }
            buffer.append("Overflow");
        }
        if (buffer.length() == 0) {
            buffer.append("No Error");
        }
        return buffer.toString();
    }

    public final boolean getValue(boolean en, boolean rst) {

        boolean result = false;
        Block block = getBlock().getWiringDiagram().getBlock(68,
                fReferencedBlockNumber);

        // A reset input, or a reference that does not resolve to an AnalogMathsBlock, clears both
        // flags and yields false.
        if (block instanceof AnalogMathsBlock&& rst== false) {
            AnalogMathsParameter param = (AnalogMathsParameter) block.getParameter();

            // Auto reset: with en, the flags mirror the maths block's current state, so they drop
            // as soon as the error is gone; without en, they are cleared.
            if (fAutoResetMode) {
                if (en) {
                    fZeroDivision = param.isZeroDivision() && fDetectZeroDivision;
                    fOverflow = param.isOverflow() && fDetectOverflow;
                }
                else {
                    resetErrorStatus();
                }
            }
            else {
                // Latching: errors are ORed in and stay set after the maths block recovers, until
                // rst or init clears them; without en, nothing changes. Example: a zero division
                // seen once keeps the output true on every later enabled call.
                if (en) {
                    fZeroDivision |= param.isZeroDivision() && fDetectZeroDivision;
                    fOverflow |= param.isOverflow() && fDetectOverflow;
                }
            }
            if (en) {
                result = fZeroDivision || fOverflow;
            }
            else {
                // With en false, the output is false even while latched flags are still set.
                result = false;
            }
        }
        else {
            resetErrorStatus();
            result = false;
        }
        // Runs on every call, including the reset path, so the displayed state text follows each
        // evaluation.
        fCurrentParameterText = calculateCurrentParameterText();
        fireParameterUpdateEvent();
        return result;
    }

    /**
     * Reads the object's values from the given StorableInput.
     *
     * @exception java.io.IOException
     */
    public void read(StorableInput dr) throws IOException {
        // Must read in the same order that write uses: the reference int, then the zero-division
        // switch, the overflow switch and auto reset.
        super.read(dr);
        fReferencedBlockNumber = dr.readInt();
        fDetectZeroDivision = dr.readBoolean();
        fDetectOverflow = dr.readBoolean();
        fAutoResetMode = dr.readBoolean();
    }

    /**
     * Writes the object's values to the given StorableOutput.
     */
    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeInt(fReferencedBlockNumber);
        dw.writeBoolean(fDetectZeroDivision);
        dw.writeBoolean(fDetectOverflow);
        dw.writeBoolean(fAutoResetMode);
    }

    private void readObject(java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    private void writeObject(java.io.ObjectOutputStream s)
            throws IOException {
        // The version is set to 1 before default serialization writes it along with the other
        // non-transient fields.
        blockSerializedDataVersion = 1;
        s.defaultWriteObject();
    }

    public boolean isAvailable(Hardware hardware, List errorList) {
        return super.isAvailable(hardware, errorList);
    }

    public void init(Interpreter interpreter, boolean forceReset) {
        super.init(interpreter, forceReset);
        // The flags survive init only when remanence is available, the remanence object reports it
        // as on, and no forced reset is requested.
        if( (!getRemanenceAvailable()) || (!getRemanenceObject().getRemanence())|| forceReset) {
            resetErrorStatus();
        }
    }

    public void resetErrorStatus() {
        fZeroDivision = false;
        fOverflow = false;
    }

    /**
     * Reported as 1 or 0 rather than as a boolean.
     */
    public int isOverflow() {
        return fOverflow ? 1 : 0;
    }

    public int isZeroDivision() {
        return fZeroDivision ? 1 : 0;
    }

    public String getErrorToDetect() {
        // Every state with zero-division detection switched off returns the overflow text.
        if (fDetectZeroDivision && fDetectOverflow) {
            return Language.getString("dialog.parameter.mathDetection.Both", "Both");
        }
        if (fDetectZeroDivision) {
            return Language.getString("dialog.parameter.mathDetection.ZeroDiv", "zero division");
        }
        return Language.getString("dialog.parameter.mathDetection.Overflow", "overflow");
    }
}
