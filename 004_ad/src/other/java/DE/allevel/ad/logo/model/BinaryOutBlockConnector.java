package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;
import java.util.List;

public class BinaryOutBlockConnector extends OutBlockConnector implements BinaryBlockConnector {
	
	static final long serialVersionUID=7895753665629280024L;
	
	private int serializedDataVersion = 1;

	/** Binary value of the output connector. Calculated by the block which is using the connector as out connector*/
	transient boolean fValue = false;
	private boolean fConstantValue;
		
	/**
	* Constructor for Serializable
	*/	
	public BinaryOutBlockConnector(){
		super();
	}
	
	public BinaryOutBlockConnector( Block aggregat) {
		super( aggregat);
	}

	/** Calculates the current binary value of this output connector by asking its inner block.
			*/ 
	public synchronized boolean calculateBinaryValue () { 
		boolean newValue;
		
		// A constant value overrides the calculated one, and no calculation takes place.
		if( fUseConstantValue) {
			return fConstantValue;
		}
		
		// fValidData is set before the owner is asked, so a path that loops back to this connector
		// returns the stored value instead of recursing without end.
		if( ! fValidData) { // avoids endless while running through linked blocks
			fValidData = true;			
			newValue = getOwner().calculateBinaryValue();

			// Kumulation aller parallel angeordneten OutBlockConnectors
			List parallelConnectorsVector = findParallelOutBlockConnectors();
			for( int i=0; i< parallelConnectorsVector.size(); i++) {
				// Parallel output connectors are combined with OR, so any one of them being true
				// makes the output true.
				newValue = newValue || ((BinaryOutBlockConnector)parallelConnectorsVector.get(i)).getOwner().calculateBinaryValue();
			}
					
			// event firing
			if( newValue != fValue) {
				fValue = newValue;
				fireValueChanged();
			}
		} 
	
		return fValue;
	}

	public boolean getBinaryValue() { 
		if( fUseConstantValue) {
			return fConstantValue;
		} else {
			return fValue;
		}
	}

	public void read( StorableInput dr)  throws IOException {		
		super.read( dr);		
	}	
		
	public void write ( StorableOutput dw) {
		super.write( dw);
	}
	 
	public int getSignalType() {
		return BlockConnector.BINARY;
	}
	
	public boolean isNegatable() {
		return true;
	}
	
	/**
	 * Marks all dependent data between components as invalid.
	 */
	public void setDataInvalid() {
		super.setDataInvalid();
	}
	
	/** Sets the binary value of this output connector.
      */
  public void setBinaryValue( boolean binaryValue) {
    // No change event is fired here.
    fValue = binaryValue;
  }
 
  public boolean getConstantValue(){
  	return fConstantValue;
  }
  
  public void setConstantValue( boolean newValue){
  	fConstantValue = newValue;
  	// The new constant is compared with the calculated value, not with the previous constant.
  	if( newValue != fValue) {
  		fireValueChanged();
  	}
  }	
}
