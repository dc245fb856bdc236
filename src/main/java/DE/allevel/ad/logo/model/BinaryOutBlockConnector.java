package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;
import java.util.List;

/**
 * Connector with a binary value-range.<br> <br> This class represents the binary OutBlockConnector of the
 * block-diagram.<br> The value of the BinaryOutBlockConnector is defined by the value of the owner block, or'ed with
 * the owners of parallel out connectors, unless a constant value is used.
 * 
 * @see Block
 * @see BinaryInBlockConnector
 * @see OutBlockConnector
 */

public class BinaryOutBlockConnector extends OutBlockConnector implements BinaryBlockConnector {
    static final long                           serialVersionUID    = 7895753665629280024L;
	private int                   serializedDataVersion = 1;
    transient boolean                            fValue              = false;
    
	private boolean fConstantValue;

    public BinaryOutBlockConnector() {
    }

    /**
     * Creates a binary connector with an associated aggregat
     * 
     * @param aggregat the (parent) aggregat (block of the diagram)
     */
    public BinaryOutBlockConnector(Block aggregat) {
        super(aggregat);
    }

	/**
	 * @see BinaryBlockConnector#calculateBinaryValue()
	 */
    public synchronized boolean calculateBinaryValue() {
    	// A constant value bypasses evaluation and sends no event.
    	if (fUseConstantValue)
    	{
    		return fConstantValue;
    	}
    	
        if (!fValidData) {
            // fValidData is set before computing, so a feedback loop that reaches this connector
            // again returns the previous fValue instead of recursing.
            fValidData = true;
            boolean newValue = getOwner().calculateBinaryValue();
            List parallelConnectorsVector = findParallelOutBlockConnectors();
            // Parallel outputs are ORed: the value is true if any of their owners yields true.
            for (int i = 0; i < parallelConnectorsVector.size(); i++) {
                newValue = newValue
                        || ((BinaryOutBlockConnector) parallelConnectorsVector.get(i)).getOwner().calculateBinaryValue();
            }
            // Listeners are notified only on an actual change.
            if (newValue != fValue) {
                fValue = newValue;
                fireValueChanged();
            }
        }
        return fValue;
    }

	/**
	 * @see BinaryBlockConnector#getBinaryValue()
	 */
    public boolean getBinaryValue() {
    	if (fUseConstantValue)
    	{
    		return fConstantValue;
    	}
    	
        return fValue;
    }

    /**
     * Reads the contained data from the StorableInput.
     * 
     * @see CH.ifa.draw.framework.Figure#read(CH.ifa.draw.util.StorableInput)
     * @see CH.ifa.draw.util.StorableInput
     */
    public void read(StorableInput dr) throws IOException {
        super.read(dr);
    }

    /**
     * Writes the contained data to the StorableOutput.
     * 
     * @see CH.ifa.draw.framework.Figure#write(CH.ifa.draw.util.StorableOutput)
     * @see CH.ifa.draw.util.StorableOutput
     */
    public void write(StorableOutput dw) {
        super.write(dw);
    }

    public int getSignalType() {
        return 0;
    }

    public boolean isNegatable() {
        return true;
    }

    public void setDataInvalid() {
        super.setDataInvalid();
    }

    public void setBinaryValue(boolean binaryValue) {
        // Sets the value without firing a change event.
        fValue = binaryValue;
    }

    public boolean getConstantValue() {
    	return fConstantValue;
    }
    
    public void setConstantValue(boolean newValue) {
    	fConstantValue = newValue;
    	// Notifies only when the constant differs from the computed value. Neither fValue nor the
    	// use-constant flag is changed here.
    	if (newValue != fValue)
    	{
            fireValueChanged();
    	}
    }
}
