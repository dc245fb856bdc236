/*
 * A binary input connector that yields a boolean from its linked output connector, or from a
 * stored default when nothing is linked, and inverts it when negated. Persistence appends the
 * default after the superclass fields. Negation is allowed only when the owner block type, the
 * programming language and the hardware all permit it. Extra incoming links are refused unless the
 * language allows several per binary input.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.List;

public class BinaryInBlockConnector extends InBlockConnector implements BinaryBlockConnector {
	
	static final long serialVersionUID=6071519477492410696L;	
	
	private int serializedDataVersion = 1;
	
	// Default value 
	protected boolean fDefaultValue = false;

	/**
	 * Constructor for Serializable
	 */
	public BinaryInBlockConnector() {
	}

	/**
	 * An empty name makes getName fall back to the owner's number string.
	 */
	public BinaryInBlockConnector( Block aggregat, boolean defaultValue) {
		this( aggregat, defaultValue, "");
	}
	
	public BinaryInBlockConnector( Block aggregat, boolean defaultValue, String name) {
		super();
		fOwner = aggregat;
		fDefaultValue = defaultValue;
		fConnectorName = name;
	} 

	/**
	 * This method asks the linked output connector for its value.
	 */
	public boolean calculateBinaryValue() {
		boolean result = false;

		if( getLinkedConnectorsCount() == 0) {
				result = fDefaultValue;
		} else {
			// Asks the output to recompute, and the output's valid-data flag stops endless
			// recursion through cyclic wiring; the cast requires the linked connector to be
			// binary.
			result = ((BinaryOutBlockConnector)(getLinkedConnector())).calculateBinaryValue();
		}

		if( isNegated()) {
			result = ! result;
		} else {
			// nothing to do
		}
		return result; 
   }
	
	/**
     * Returns the binary value.
     */
	public boolean getBinaryValue() {
		boolean result = false;

		if( getLinkedConnectorsCount() == 0) {
				result = fDefaultValue;
		} else {
			// Reads the output's last stored or constant value without recomputing it.
			result = ((BinaryOutBlockConnector)(getLinkedConnector())).getBinaryValue();
		}

		if( isNegated()) {
			result = ! result;
		} else {
			// nothing to do
		}
		return result; 
   }
	
	public void read( StorableInput dr)  throws IOException
	{		
		// The default must be read after the superclass fields, in the same order write emits
		// them.
		super.read( dr);
		fDefaultValue = dr.readBoolean();
	}
	
	public void setDefaultValue(boolean value){
		fDefaultValue = value;
	}
	
	public void write( StorableOutput dw)
	{
		super.write( dw);
		dw.writeBoolean( fDefaultValue);
	}
	
	/**
	 * Answers if this <code>InBlockConnector</code> is negatable.
	 * <br> <b>Takes into account the connected block and the programming language.</b>
	 * @return boolean true is negatable, false otherwise
	 */
	public boolean isNegatable() {
	   // Output and deputy blocks never offer negation, whatever the language or hardware.
	   if( getOwner() instanceof OutputBlock  ||  getOwner() instanceof DeputyBlock) {
		   return false;
	   }
	   
	   // A missing owner diagram, language or hardware raises NullPointerException, which the
	   // catch turns into "not negatable".
	   try {
		   // the programming language and the hardware must both allow negation
		   WiringDiagram wiringDiagram = getOwner().getWiringDiagram();
		   ProgrammingLanguage programmingLanguage = wiringDiagram.getProgrammingLanguage();
		   return programmingLanguage.isInConnectorNegatable() && wiringDiagram.getHardware().supports( "negatableInputs");
	   }
	   
	   catch( NullPointerException nullPointerException) {
		   return false;
	   }
		   
 	}
	 
	public int getSignalType() {
		return BlockConnector.BINARY;
	}	
	
	 public boolean isAvailable( Hardware hardware, List errorList) {
		 boolean availability = super.isAvailable( hardware, errorList);
		  
		 // A negated input on hardware lacking negatable inputs adds its own error even if the
		 // superclass check already failed.
		 if( isNegated() && ! hardware.supports( "negatableInputs")) {
			 availability = false;
			 errorList.add( new ErrorInfo( this, "error.convert.binaryInBlockConnector.negationNotSupported", hardware)); 
		 }
		  
		  return availability;
	}
		
	public boolean isConnectable() {
		if( !super.isConnectable()) {
			return false;
		}
		
      WiringDiagram wiringDiagram = getOwner().getWiringDiagram();
		if( wiringDiagram != null  &&   wiringDiagram.getProgrammingLanguage().isBinaryInConnectorMultiConnectable()) {
			return true;
      }
		else {
			// Without multi-connect support, the input accepts a link only while no previous
			// connector is attached.
			return fPreviousConnector == null;
		}
	}       
}
