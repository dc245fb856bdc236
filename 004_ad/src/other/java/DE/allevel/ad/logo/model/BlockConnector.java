package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.util.Logger.LocalizedInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * <code>BlockConnector</code> is the interface between <code>Block</code> and <code>DiagramConnection</code>. 
 */

public abstract class BlockConnector implements Serializable, Storable,  EqualsCheck, LocalizedInfo{
		
	static final long serialVersionUID=2673797346620109943L;
	
	private int onDelayBlockSerializedDataVersion = 1;
	
	///////////////////////////////////////////////////////////////////
	// public static Attributes
	
	// used by type
	public static final int INPUT 	= 0;	          			
	public static final int OUTPUT 	= 1;	          			
			
	/**
	 * These are signal types. They share numbers with INPUT and OUTPUT but form a separate set.
	 */
	public static final int BINARY	= 0;
	public static final int ANALOG	= 1;
	public static final int PARAMETER	= 2;
	public static final int NETWORK = 3;
	public static final int PARAMETER_BINARY = 4;
	public static final int PARAMETER_ANALOG = 5;
	public static final int VIRTUAL = 9;
		
	/** Container block where to connect wires */
	protected Block fOwner = null;
		
	/** Unique name which is for example used to display the connector in a ConnectorPopupMenu. */
	protected String fConnectorName = "";
				
	/**
	 * The field is transient, so it is null after deserialization and is created on first use.
	 */
	private transient Vector fValueChangedListener; 

	protected boolean fVisible	= true;
	
	protected boolean fConnectable	= true;

	protected boolean fNegated 	= false;
	
	/**
	 * adds a block broadcast/listener	 
	 */ 
	public void addValueChangedListener ( BlockConnectorListener listener) {
		getValueChangedListener().add( listener);
	}
	
	/**
	 * This is structural equality that also works between different diagrams. It requires the same
	 * class and owners of the same class. Owners must share a block number, or for deputy blocks
	 * the same parent GUID and UDF index. Finally the connector must sit in the same position on
	 * its owner. If either owner is null, the connectors are equal only when both owners are null.
	 */
	public boolean isEqual (Object other) {
		if (this == other) {
			return true;
		}
		
		if (other == null) {
			return false;
		}
		
		if (getClass() != other.getClass()) {
			return false;
		}
		
		BlockConnector otherConnector = (BlockConnector)other;
		Block owner = getOwner();
		Block otherOwner = otherConnector.getOwner();
	
		if (owner != null && otherOwner != null) {
			if (owner != otherOwner) {
				if (owner.getClass() != otherOwner.getClass()) {
					return false;
				}
				
				// DeputyBlock?
				if (owner.getClass() == DeputyBlock.class && otherOwner.getClass() == DeputyBlock.class) {
					if (((DeputyBlock)owner).getParent().getGuid() != ((DeputyBlock)otherOwner).getParent().getGuid()) {
						return false;
					}
										
					if (((DeputyBlock)owner).getParent().getGuid() == ((DeputyBlock)otherOwner).getParent().getGuid()) {
						if (((DeputyBlock)owner).getIndexOfParentUDF() != ((DeputyBlock)otherOwner).getIndexOfParentUDF()) {
							return false;
						}
					}
 				} else {									
					if (owner.getNumber() != otherOwner.getNumber()) {
						return false;
					}
				}			
			}
				
			// Check the position of the connector
			if (this instanceof InBlockConnector) {
				// Connectors that are not InBlockConnector are cast to OutBlockConnector here.
				if (owner.getInConnectorPosition((InBlockConnector)this) != otherOwner.getInConnectorPosition((InBlockConnector)otherConnector)) {
					return false;
				}
			} else {
				if (owner.getOutConnectorPosition((OutBlockConnector)this) != otherOwner.getOutConnectorPosition((OutBlockConnector)otherConnector)) {
					return false;
				}
			}
			
			return true;
		} else {
			return owner == otherOwner;
		}
	}	
		 
	/** Sends the value changed event to all registered listeners */
	 protected void fireValueChanged() {
		if (fValueChangedListener != null) {
			Vector l;
			synchronized (this) {
				// Listeners are called on a copy, so they may add or remove listeners while being
				// notified.
				l = (Vector)fValueChangedListener.clone();
			}
			for (int i = 0; i < l.size(); i++) {
				((BlockConnectorListener)l.elementAt(i)).connectorValueChanged(this);
			}
		}
	} 

	/**
	 * Returns the owner of the block connector
	 */
	 public Block getOwner () {
		return fOwner;
	 }
	
	/**
	 * Sets the owner of the block connector
	 */
	 public void setOwner ( Block block) {
		fOwner = block;
	 }

	/**
	 * Returns designation of the connector. If no name for the connector is available the block number of the owner is taken.
	 */	
	public String getName() {		
		// With no name and no owner, the stored name is returned unchanged.
		if (fConnectorName == null || fConnectorName.equals("")) {
			if (fOwner != null) {
				return fOwner.getNumberString();
			}
		} 
		
		return fConnectorName;
	}

	private Vector getValueChangedListener() {
		if( fValueChangedListener == null) {
				 fValueChangedListener = new Vector();
		}
		return fValueChangedListener;
	}
	 	
	/** Method to change the negated flag of a BinaryBlockConnector
	 */
	public void setNegated( boolean negate) throws UnsupportedOperationException {
		fNegated = negate;
	}
	
	/** 
	 * @return true if DiagramConnections can be created starting from this connector
	 */
	public boolean isConnectable() {
		return fConnectable ;
	} 
	
	/**
	 * Answers if this <code>BlockConnector</code> is negatable.
	 * Is overwritten to give back true by all posivle connectors
	 * @return boolean true is negatable, false otherwise
	 */
	public boolean isNegatable() {
 		return false;
 	}

	/**
	 * Method to read the negated flag of a connector
	 * @return true if negated; otherwise, false.
	 */
	public boolean isNegated() throws UnsupportedOperationException {
		return fNegated;
	}
	
	/** 
	 * @return the number of connectors linked to this connector
	 */
	public abstract int getLinkedConnectorsCount();
	
	/**
	 * Returns true when the connector is visible
	 */ 		
	public boolean isVisible() {
		return fVisible;
	}	

	/**
	 * @param dr StorableInput
	 * @exception java.io.IOException
	 * @see CH.ifa.draw.util.Storable
	 */			
	public void read( StorableInput dr)  throws IOException {
		// The order must match write: name, owner, connectable, visible, negated.
		fConnectorName 	= dr.readString();
		fOwner 			= (Block)dr.readStorable();
		fConnectable	= dr.readBoolean();
		fVisible		= dr.readBoolean();
		fNegated		= dr.readBoolean();
	}
		      
	/** Sets this connector to connectable or not connectable. If not connectable no
	 * 	DiagramConnections can be created starting from this connector.
	 */
	public void setConnectable( boolean newConnectable) {
		fConnectable = newConnectable;
	}		


	/** 
	 * Set the name of the connector.
	 */
	public void setName( String name) {
		fConnectorName = name;
	}

	/** 
	 * Sets the visibility of the connector.
	 */
	public void setVisible( boolean newVisible) {
		fVisible = newVisible;
	}
	
	/**
	 * Set the <code>WiringDiagram</code> to mark as modified.
	 */
	protected void setWiringDiagramModified() {
		// The diagram is marked only when the connector is attached to a block inside a diagram.
		if( getOwner() != null  &&  getOwner().getWiringDiagram() != null) { 
			getOwner().getWiringDiagram().setModified( true);
		}
	}

	/**
	 * @return local(hoped) unique string to reproduce the connector
	 */
	public String toString() {
		String name = getName();
		String className = getClass().getName();
    // The substring keeps the leading dot, for example ".BinaryInBlockConnector".
    className = className.substring( className.lastIndexOf( '.'));
		Block owner = getOwner();
		
    StringBuffer buffer = new StringBuffer();
      buffer.append( className).append( " ")
            .append( name).append( " an ")
            .append( owner).append( " - ").append( owner.getNumberString());
    return buffer.toString();
	}
		
	/**
	 * @param dw StorableOutput
	 * @see CH.ifa.draw.util.Storable
	 */			
	public void write( StorableOutput dw) {
		dw.writeString( fConnectorName);			
		dw.writeStorable( fOwner);
		dw.writeBoolean( fConnectable);
		dw.writeBoolean( fVisible);
		dw.writeBoolean( fNegated);
	}	
	
	public abstract int getSignalType();	
	
	public abstract int getInputOutputType();
	
	private void readObject( ObjectInputStream in) throws IOException , ClassNotFoundException {
    in.defaultReadObject();
    // A stream without a name leaves null, which is replaced by an empty string so that getName
    // and equals calls work.
    if( fConnectorName == null) {
    	fConnectorName = "";
    }
    
  }  	  
	
	abstract public int getConnectorPosition();

 	public boolean isAvailable( Hardware hardware, List errorList) {
 		return true;
 	}
	
 	public String getLocalizedName( boolean longDescription) {
 		if( longDescription) {
 			String s = getName();
 			String blockName = getOwner().getNumberString();
 		
 			// Example: block B3 with connector Trg gives "B3/Trg", while a connector named after
 			// its block gives just "B3".
 			if( !s.equals( blockName)) {
 	 			return blockName + "/" + s;
 	 		}
 	 		else {
 	 			return blockName;
 	 		}
 		}
 		else {
 			return getName();
 		}	
 	}

 	public String getLocalizedNameOptimized() {
 		if( this instanceof InBlockConnector) {
 			String s = getName();
 			String blockName = getOwner().getNumberString();

 			// Inputs are prefixed only when the owner has more than one input. Outputs use the
 			// long localized name.
 			if( !s.equals( blockName) && getOwner().getInConnectorCount()>1) {
 	 			return blockName + "/" + s;
 	 		}
 	 		else {
 	 			return blockName;
 	 		}
 		}
 		else {      
 			return getLocalizedName( true);
 		}	
 	}
	////////////////////////////////////////////////////////////////////
}
