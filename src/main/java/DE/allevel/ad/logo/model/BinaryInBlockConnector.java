package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.List;

/**
 * Connector with a binary value-range.<br> 
 * <br> 
 * This class represents the binary InBlockConnector of the block-diagram.<br>
 * The value of the BinaryBlockConnector is defined by the value of the linked connector.<br> 
 * If the Binary Connector has no linked connector, it will take on a default value.<br> 
 * If the connector is negated, its value is the inversion of the input:<br>
 * let x an input and n the negation property, the value of y is: <br>
 * if n==true then y=!x<br>
 * else y=x<br>
 * 
 * @see Block
 * @see InBlockConnector 
 */

@SuppressWarnings("PMD.ClassNamingConventions")
public class BinaryInBlockConnector extends InBlockConnector implements BinaryBlockConnector {
    static final long             serialVersionUID    = 6071519477492410696L;
	private int                   serializedDataVersion = 1;
    protected boolean             fDefaultValue       = false;

    public BinaryInBlockConnector() {
    }

    /**
     * Creates a binary connector with an associated aggregat and a defaultValue
     * 
     * @param aggregat the (parent) aggregat (block of the diagram)
     * @param defaultValue the default value for the connector
     */
    public BinaryInBlockConnector(Block aggregat, boolean defaultValue) {
        this(aggregat, defaultValue, "");
    }

    public BinaryInBlockConnector(Block aggregat, boolean defaultValue, String name) {
        fOwner = aggregat;
        fDefaultValue = defaultValue;
        fConnectorName = name;
    }

    /**
     * Calculates the binary value of the input BinaryConnector 
     * @return the binary data, defined by the defaultValue or by the linked connector
     */
    public boolean calculateBinaryValue() {
        boolean result = false;
        if (getLinkedConnectorsCount() == 0) {
            result = fDefaultValue;
        } else {
            // Recomputes through the linked output. The linked connector must be a
            // BinaryOutBlockConnector, otherwise the cast throws.
            result = ((BinaryOutBlockConnector) getLinkedConnector()).calculateBinaryValue();
        }
        // Negation applies to the default value too, so an unlinked negated input with default
        // false yields true.
        return isNegated() ? !result : result;
    }

    /**
     * Return the binary value of the input BinaryConnector 
     * @return the binary data, defined by the defaultValue or by the linked connector
     */
    public boolean getBinaryValue() {
        boolean result = false;
        if (getLinkedConnectorsCount() == 0) {
            result = fDefaultValue;
        } else {
            // Reads the value last computed by the linked output without recomputing it.
            result = ((BinaryOutBlockConnector) getLinkedConnector()).getBinaryValue();
        }
        return isNegated() ? !result : result;
    }

    /**
     * Reads the contained data from the StorableInput. This implementation
     * reads the default value
     * 
     * @see CH.ifa.draw.framework.Figure#read(CH.ifa.draw.util.StorableInput)
     * @see CH.ifa.draw.util.StorableInput
     */
    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        // Read after super, in the same order as write.
        fDefaultValue = dr.readBoolean();
    }

    /**
     * Set the Default value if the BinaryBlockConnector has no linked connector
     * @param value the defaultValue
     */
    public void setDefaultValue(boolean value) {
        fDefaultValue = value;
    }

    /**
     * Writes the contained data to the StorableOutput. This implementation
     * writes the default value
     * 
     * @see CH.ifa.draw.framework.Figure#write(CH.ifa.draw.util.StorableOutput)
     * @see CH.ifa.draw.util.StorableOutput
     */
    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeBoolean(fDefaultValue);
    }

    /**
     * Inputs of output and deputy blocks are never negatable; otherwise the
     * programming language and the hardware must allow it.
     * @see ProgrammingLanguage#isInConnectorNegatable()
     */
    public boolean isNegatable() {
        // Output and deputy block inputs are ruled out before the diagram is consulted.
        if ((getOwner() instanceof OutputBlock) || getOwner() instanceof DeputyBlock)
            {return false;}

        
        // A connector not yet placed in a diagram makes a link in this chain null, and that case
        // counts as not negatable.
        try
        {
            WiringDiagram wiringDiagram = getOwner().getWiringDiagram();
            ProgrammingLanguage programmingLanguage = wiringDiagram.getProgrammingLanguage();
            return   (programmingLanguage.isInConnectorNegatable() && wiringDiagram.getHardware().supports("negatableInputs"));
        }
        catch (NullPointerException nullPointerException)
        {
            // need access to wiringdiagram,
            // if no connected -> null pointer from getOwner
            return false;
        }

    }

    public int getSignalType() {
        return 0;
    }

    /**
     * @see Block#isAvailable(Hardware, java.util.List)
     */
    public boolean isAvailable(Hardware targetHardware, List errorList) {
        boolean availability = super.isAvailable(targetHardware, errorList);
        // A negated input on hardware without negatable inputs is unavailable, and the errors from
        // super are still collected as well.
        if (isNegated() && !targetHardware.supports("negatableInputs")) {
            availability = false;
            errorList.add(new ErrorInfo(this, "error.convert.binaryInBlockConnector.negationNotSupported", targetHardware));
        }
        return availability;
    }

    public boolean isConnectable() {
        if (!super.isConnectable())
            {return false;}

        WiringDiagram wiringDiagram = getOwner().getWiringDiagram();
        if (wiringDiagram != null)
        {
            ProgrammingLanguage programmingLanguage = wiringDiagram.getProgrammingLanguage();
            if(programmingLanguage.isBinaryInConnectorMultiConnectable())
            {
                return true;
            }
        }
        // Without a diagram, or when the language forbids it, an input accepts only one link.
        return (fPreviousConnector == null);
    }
}
