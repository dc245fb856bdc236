/*
 * Produces a boolean output that signals the zero-division and overflow errors of one analog math
 * block, chosen by its block number. Each getValue call looks that block up in the wiring diagram,
 * copies or accumulates its error flags masked by the detect settings, then refreshes the status
 * text and fires an update event. In auto-reset mode the errors follow the source while enabled;
 * otherwise they latch until a reset or a lost reference. The reference and the three switches are
 * persisted, while the error flags are transient and survive init only under remanence.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.util.Language;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Parameter of the math error detection block.
 * It watches the zero division and overflow errors of a referenced analog math block.
 */
public class MathDetectionParameter extends ProtectionParameter
{

    private static final long serialVersionUID = -4264667983050884301L;

    private int blockSerializedDataVersion = 1;

    /**
     * -1 means no block is referenced, and getReferencedBlockName shows "----" for it.
     */
    private int fReferencedBlockNumber = -1;

    private boolean fAutoResetMode;

    private boolean fDetectZeroDivision;

    private boolean fDetectOverflow;

    /** Internal current status variables **/
    private transient boolean fZeroDivision;

    private transient boolean fOverflow;

    /**
     * Codes accepted by setErrorToDetect.
     */
    public static final transient String BOTH = "0";

    public static final transient String ZERO_DIVISION = "1";

    public static final transient String OVERFLOW = "2";

    public MathDetectionParameter()
    {
    }

    public MathDetectionParameter(Block block)
    {
        super(block);
        this.setRemanenceAvailable(true);
        // A parameter created for a block detects both errors by default, while the no-arg
        // constructor leaves both detections off.
        this.fDetectZeroDivision = true;
        this.fDetectOverflow = true;
    }

    /**
     * @return Returns the referenced block number.
     */
	public int getReferencedBlockNumber()
    {
        return this.fReferencedBlockNumber;
    }

    /**
     * @param blockNr Referenced block number
     */
	public void setReferencedBlockNumber(int blockNr)
    {
        this.fReferencedBlockNumber = blockNr;
    }

    /**
     * Sets the referenced block number from its name.
     * 
     * @param blockName
     */
	public void setReferencedBlockName(String blockName)
    {
        // blockName must be a decimal number such as "3"; anything else makes Integer.valueOf
        // throw NumberFormatException.
        setReferencedBlockNumber(Integer.valueOf(blockName).intValue());
    }

	public String getReferencedBlockName()
    {
        if (this.fReferencedBlockNumber == -1)
        {
            return "----"; //$NON-NLS-1$
        }
        else
        {
            // 68 is the opcode of the analog math block
            return getBlock().getWiringDiagram()
                .getBlock(68, this.fReferencedBlockNumber)
                .getNumberString();
        }
    }

    public Boolean isAutoResetMode()
    {
        return this.fAutoResetMode;
    }

    public void setAutoResetMode(Boolean autoResetMode)
    {
        this.fAutoResetMode = autoResetMode.booleanValue();
    }

    public boolean isDetectZeroDivision()
    {
        return this.fDetectZeroDivision;
    }

    public boolean isDetectOverflow()
    {
        return this.fDetectOverflow;
    }

    public void setDetectZeroDivision(boolean detectZeroDivision)
    {
        this.fDetectZeroDivision = detectZeroDivision;
    }

    public void setDetectOverflow(boolean detectOverflow)
    {
        this.fDetectOverflow = detectOverflow;
    }

    @Override
	public String getParameterText()
    {
        StringBuffer buffer = new StringBuffer(super.getParameterText());
        if (buffer.length() > 0)
        {
            buffer.append("\n"); //$NON-NLS-1$
        }
        buffer.append("Source="); //$NON-NLS-1$
        // Only positive numbers print as B<n>, so both 0 and the unset -1 print null.
        if (this.fReferencedBlockNumber > 0)
        {
            buffer.append("B").append(this.fReferencedBlockNumber); //$NON-NLS-1$
        }
        else
        {
            buffer.append("null"); //$NON-NLS-1$ 
        }
        buffer.append(getProtectionSign());
        buffer.append("\nZero div=").append(this.fDetectZeroDivision ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("\nOverflow=").append(this.fDetectOverflow ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("\nAuto Rst=").append(this.fAutoResetMode ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$
        return buffer.toString();
    }

    /**
     * Returns the current error state as text.
     */
    @Override
	public String calculateCurrentParameterText()
    {
        return getStateText(this.fZeroDivision, this.fOverflow);
    }

    /**
     * Example: both flags give "Zero_div\nOverflow", only overflow gives "Overflow", and neither
     * gives "No Error".
     */
    public static String getStateText(boolean zeroDivision, boolean overflow)
    {
        StringBuffer buffer = new StringBuffer();
        if (zeroDivision)
        {
            buffer.append("Zero_div"); //$NON-NLS-1$
        }
        if (overflow)
        {
            if (buffer.length() > 0)
            {
                buffer.append("\n"); //$NON-NLS-1$
            }
            buffer.append("Overflow"); //$NON-NLS-1$
        }
        if (buffer.length() == 0)
        {
            buffer.append("No Error"); //$NON-NLS-1$
        }
        return buffer.toString();
    }

    /**
     * Collects the detected errors of the referenced analog math block
     * into fZeroDivision and fOverflow.
     * @param en
     * @param rst
     * @return true if an error to detect is present while enabled
     */
    @Override
	public final boolean getValue(boolean en, boolean rst)
    {
        boolean result = false;

        // Look up the referenced analog math block by opcode
        Block block =
            this.getBlock().getWiringDiagram()
                .getExpansionBlockByOpcode(68, this.fReferencedBlockNumber);

        // A reset input, or a reference that does not resolve to an AnalogMathsBlock, clears both
        // flags and yields false whatever en is.
        if (block instanceof AnalogMathsBlock && !rst)
        {
            AnalogMathsParameter param =
                (AnalogMathsParameter)block.getParameter();

            // Auto-reset: the flags mirror the source on each enabled call and are cleared when
            // disabled.
            if (this.fAutoResetMode)
            {
                if (en)
                {
                    // Gather errors only for interested, otherwise ignore.
                    this.fZeroDivision =
                        param.isZeroDivision() && this.fDetectZeroDivision;
                    this.fOverflow =
                        param.isOverflow() && this.fDetectOverflow;
                }
                else
                {
                    resetErrorStatus();
                }
            }
            else
            {
                // Latching: the flags are ORed, so an error seen once stays set until rst or a
                // lost reference clears it, and disabling leaves them unchanged. Example: an
                // overflow in one cycle that is gone in the next still outputs true here, but
                // false in auto-reset mode.
                if (en)
                {
                    this.fZeroDivision |=
                        param.isZeroDivision() && this.fDetectZeroDivision;
                    this.fOverflow |=
                        param.isOverflow() && this.fDetectOverflow;
                }
            }

            // The output is true only while enabled, even when latched flags are set.
            if (en)
            {
                result = this.fZeroDivision || this.fOverflow;
            }
            else
            {
                result = false;
            }
        }
        else
        {
            resetErrorStatus();
            result = false;
        }

        // Text and event are refreshed on every call, in each branch.
        this.fCurrentParameterText = calculateCurrentParameterText();
        // Notify change
        fireParameterUpdateEvent();

        return result;
    }

    // ================================================
    // Parameter serialization code begins
    // ================================================

    @Override
	public void read(StorableInput dr) throws IOException
    {
        super.read(dr);

        // Field order must match write: block number, zero division, overflow, auto reset.
        this.fReferencedBlockNumber = dr.readInt();
        this.fDetectZeroDivision = dr.readBoolean();
        this.fDetectOverflow = dr.readBoolean();
        this.fAutoResetMode = dr.readBoolean();
    }

    @Override
	public void write(StorableOutput dw)
    {
        super.write(dw);

        dw.writeInt(this.fReferencedBlockNumber);
        dw.writeBoolean(this.fDetectZeroDivision);
        dw.writeBoolean(this.fDetectOverflow);
        dw.writeBoolean(this.fAutoResetMode);
    }

    /**
     * Custom deserialization
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    /**
     * Custom serialization
     */
    private void writeObject(ObjectOutputStream s) throws IOException
    {
        // The version field is set just before default serialization, so the stream carries 1.
        this.blockSerializedDataVersion = 1;
        s.defaultWriteObject();
    }

    @Override
	public boolean isAvailable(Hardware hardware, List errorList)
    {
        return super.isAvailable(hardware, errorList);
    }

    // ================================================
    // Parameter serialization code ends
    // ================================================

    /**
     * Initializes the parameter; the error state is kept only if remanence is on.
     */
    @Override
	public void init(Interpreter interpreter, boolean forceReset)
    {
        super.init(interpreter, forceReset);

        // The flags survive only when remanence is available and switched on and no reset is
        // forced.
        if (!getRemanenceAvailable()
            || !getRemanenceObject().getRemanence()
            || forceReset)
        {
            resetErrorStatus(); // Reset for either remanence off or forced reset
        }
    }

    public void resetErrorStatus()
    {
        this.fZeroDivision = false;
        this.fOverflow = false;
    }

    /**
     * Returns the flag as 0 or 1 rather than as a boolean.
     */
    public int isOverflow()
    {
        return this.fOverflow ? 1 : 0;
    }

    public int isZeroDivision()
    {
        return this.fZeroDivision ? 1 : 0;
    }

    /**
     * Get the errors to detect.
     * 
     * @return the localized name of the errors to detect
     */
    public String getErrorToDetect()
    {
        String toDetect;
        // Any combination other than both, or zero division alone, yields the overflow label; this
        // includes neither being set.
        if (this.fDetectZeroDivision && this.fDetectOverflow)
        {
            toDetect =
                Language
                    .getString("dialog.parameter.mathDetection.Both", "Both"); //$NON-NLS-1$
        }
        else if (this.fDetectZeroDivision)
        {
            toDetect =
                Language.getString(
                    "dialog.parameter.mathDetection.ZeroDiv",
                    "zero division");
        }
        else
        {
            toDetect =
                Language.getString(
                    "dialog.parameter.mathDetection.Overflow",
                    "overflow");
        }

        return toDetect;
    }

    /**
     * Set error to detect
     * @param err one of BOTH, ZERO_DIVISION, OVERFLOW
     */
    public void setErrorToDetect(String err)
    {
        // err must not be null. Any value other than "0" or "1", including "2", selects overflow
        // only.
        if (err.equals(BOTH))
        {
            setDetectOverflow(true);
            setDetectZeroDivision(true);
        }
        else if (err.equals(ZERO_DIVISION))
        {
            setDetectZeroDivision(true);
            setDetectOverflow(false);
        }
        else
        {
            setDetectOverflow(true);
            setDetectZeroDivision(false);
        }
    }

    @Override
	public void deleteReferencesToParameterItem(HashMap resultDict)
    {
        super.deleteReferencesToParameterItem(resultDict);
        // Dropping the reference sets the number back to -1, so the referenced name shows "----".
        setReferencedBlockNumber(-1);
    }
}
