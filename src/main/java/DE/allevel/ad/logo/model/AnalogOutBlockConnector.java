package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

/**
 * Output block connector for analog blocks.
 */
public class AnalogOutBlockConnector extends OutBlockConnector
		implements AnalogBlockConnector {

	static final long serialVersionUID = 1L;
   /**
	 * @serial Maintain this value with instances belonging to hierarchical
	 * component. 
	 */
	private int serializedDataVersion = 1;

	public AnalogOutBlockConnector()	{
		super();
	}
	
	/**
	 * @param aggregat		pointer to connectable
	 */
	public AnalogOutBlockConnector(Block aggregat)	{
		super(aggregat);
	}

	public String getValueString() {
		return String.valueOf(calculateAnalogValue());
	}

	public double getAnalogValue() {
		return fAnalogValue;
	}

	/**
	 * Reading and writing only delegate, so this class adds nothing to the stored form of
	 * OutBlockConnector.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
	}

	public void write(StorableOutput dw) {
		super.write(dw);
	}
	
	/**
	 * Not supported
	 */
	public void setNegated(boolean negated) {
		// Analog outputs cannot be negated, so any call throws UnsupportedOperationException.
		throw new UnsupportedOperationException(getClass().getName() +
		    	" supports no negativing");
	}
	
	/**
	 * This method must be overridden by all signaltypes.
	 * @return the type of the signal see SIGNALTYPE_...
	 */
	public int getSignalType() {
	    return 1;
	}
}
