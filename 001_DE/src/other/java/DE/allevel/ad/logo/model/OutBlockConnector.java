package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.BlockEnumeration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The output connector of the block
 *
 */
public abstract class OutBlockConnector extends BlockConnector
{
	static final long serialVersionUID = -1327265253335074110L;

	private int serializedDataVersion = 1;

	// Variables
	transient boolean fValidData = false;
	/**
	 * Transient, so caches start invalid after deserialization.
	 */
	transient boolean fValidDataAnalog;
	transient double fAnalogValue;

	/**
	 * The in-block-connectors connected to this out-block-connector.
	 */
	protected Vector fNextConnectors = null;

	/**
	 * When true, the block-connector uses a constant value.
	 */
	protected boolean fUseConstantValue;

    /**
     * Constructor 
     */
	public OutBlockConnector() {
		super();
	}

	/**
	 * Constructor 
	 * 
	 * @param aggregat The parameter is the assigned block
	 */
	public OutBlockConnector(Block aggregat) {
		fOwner = aggregat;
	}

    /**
     * Connect the out-block-connector with on in-block-connector
     * 
     * @param inBlockConnector Defined the in-block-connector
     */
	public void connect(InBlockConnector inBlockConnector) {
		// Duplicates are detected by owner block and input position, not object identity. The
		// in-connector is then linked back to this output.
		if (!isConnected(inBlockConnector)) {
			getNextConnectorsVar().add(inBlockConnector);
			inBlockConnector.connect(this);
			setWiringDiagramModified();
		}
	}

    /**
     * Disconnect the out-block-connector with on in-block-connector
     * 
     * @param vonBlockConnector Defined the in-block-connector
     */
	public void disconnect(InBlockConnector vonBlockConnector) {
		// Removes only this side of the link; the in-connector keeps its own reference.
		if (fNextConnectors != null)
			fNextConnectors.remove(vonBlockConnector);

		setWiringDiagramModified();
	}

    /**
     * All in-block-connectors that are connected with the out-block-connector
     * are disconnected
     */
	public void disconnectAll() {
		InBlockConnectorEnumeration enumeration = getLinkedConnectors();
		while (enumeration.hasMoreElements())
			enumeration.nextElement().disconnect(this);
		// The list is dropped entirely, so it reads as empty afterwards whatever the in-connectors
		// did.
		fNextConnectors = null;
	}

	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Return the value type of out-block-connector.
	 * The block-connectors from one block have all the same value type
	 * 
	 * @see BlockConnector#getValueTyp()
	 */
	public int getValueTyp() {
		return getOwner().getOutConnectorValueType();
	}

    /**
     * @return Enumeration of block that are connect with this out-block-connector
     */
	public BlockEnumeration getLinkedBlocks() {
		// Creates the vector first so the enumeration never sees a null list. Both enumerations
		// read the live vector, so changes during iteration are visible.
		getNextConnectorsVar();
		BlockEnumeration result = new BlockEnumeration() {
			int count = 0;

			public boolean hasMoreElements() {
				return count < fNextConnectors.size();
			}

			public Block nextBlock() {
				if (count < fNextConnectors.size())
					return ((InBlockConnector) fNextConnectors.elementAt(count++)).getOwner();
				throw new NoSuchElementException("getNextBlocks-Enumeration");
			}
		};
		return result;
	}

    /**
     * @return Enumeration of in-block-connector that are connect with this out-block-connector
     */
	public InBlockConnectorEnumeration getLinkedConnectors() {
		getNextConnectorsVar();
		InBlockConnectorEnumeration result = new InBlockConnectorEnumeration() {
			int count = 0;

			public boolean hasMoreElements() {
				return count < fNextConnectors.size();
			}

			public InBlockConnector nextElement() {
				if (count < fNextConnectors.size())
					return (InBlockConnector) fNextConnectors.elementAt(count++);
				throw new NoSuchElementException("InBlockConnectorEnumeration");
			}
		};
		return result;
	}

    /**
     * @return Size of out-block-connector that are connect with this out-block-connector
     */
	public int getLinkedConnectorsCount() {
		return getNextConnectorsVar().size();
	}

	/*
	 * (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.BlockConnector#getLocalizedName(boolean)
	 */
	public String getLocalizedName(boolean includeParentBlockName) {
		return getOwner().getNumberString();
	}

	/**
	 * Lazily created with capacity 4, growing by 2 elements at a time.
	 */
	private Vector getNextConnectorsVar() {
		if (fNextConnectors == null)
			fNextConnectors = new Vector(4, 2); // 4 should be sufficient, but
												// the vector grows
		return fNextConnectors;
	}

	/**
	 * calculate the out-connector value
	 * 
	 * @return Calculated out-connector value
	 */
	public double calculateAnalogValue() {
		// The value is computed once per simulation step until setDataInvalid clears the flag.
		// Listeners are notified only when the value differs from the cached one.
		if (!fValidDataAnalog) { // calculate value only once per Simulation-step
			fValidDataAnalog = true;
			double newValue = getOwner().calculateAnalogValue();
			if (newValue != fAnalogValue) {
				fAnalogValue = newValue;
				fireValueChanged();
			}
		}
		return fAnalogValue;
	}
    
    /**
     * Return the number of current BlockConnector
     * 
     * @param con Defined the current BlockConnector
     * @return integer that defined the number of BlockConnector
     */
	public int getConnectorPosition(BlockConnector con) {
			return getOwner().getOutConnectorPosition((OutBlockConnector)con);
	}

    /**
     * Question are the out-block-connector connected with in-block-connector
     * 
     * @param linkedInputConnector Defined the in-block-connector
     * @return boolean true, if the out- and in-block-connectors are connected
     */
	public boolean isConnected(InBlockConnector linkedInputConnector) {
		// Returning early avoids allocating an empty vector just to search it.
		if (fNextConnectors == null)
			return false;
		Vector nextConnectors = getNextConnectorsVar();
		Enumeration enumeration = nextConnectors.elements();
		while (enumeration.hasMoreElements()) {
			InBlockConnector connector = (InBlockConnector) enumeration.nextElement();
			if ((connector.getOwner() == linkedInputConnector.getOwner()) 
				&& (connector.getOwner().getInConnectorPosition(connector) == linkedInputConnector.getOwner().getInConnectorPosition((InBlockConnector) linkedInputConnector)))
				return true;
		}
		return false;
	}

	/**
	 * @see Storable#read(StorableInput)
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
	}

	/**
	 * When an Sub-component changes the value, this is indicated. Then could
	 * the calculated values in cache not valid
	 */
	public void setDataInvalid() {
		fValidData = false;
		fValidDataAnalog = false;
	}

	/**
	 * @see Storable#write(StorableOutput)
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
	}

    /**
     * Find recursive all outBlockPosition that are connected with this element
     * @return the out-block-connectors connected in parallel to this one
     */
	public List  findParallelOutBlockConnectors()
	{
		List parallelOutConnectors = new ArrayList() ;
		List inConnectors = new ArrayList(); 
		// Seeding the list with this connector stops the recursion from adding it again. It is
		// removed before returning so the result holds only the other outputs.
		parallelOutConnectors.add(this);	
		findParallelOutBlockConectorsRecursive (parallelOutConnectors, inConnectors);	
		parallelOutConnectors.remove(this);
		return parallelOutConnectors;
	}

	public boolean isInvolvedInCrossConnection(List outConnectors , List inConnectors)
	{
		// Fills the caller's lists, and the out list includes this connector. A cross connection
		// needs at least two outputs and two inputs in the same connected group.
		outConnectors.add(this);		
		findParallelOutBlockConectorsRecursive (outConnectors, inConnectors);	
		return (outConnectors.size() >= 2 && inConnectors.size() >= 2);
	}
	
	/**
	 * this method collects all outBlockConnectors which are connected to inBlockConnector, which are also parallel connected
	 * */
	private void  findParallelOutBlockConectorsRecursive (List   parallelOutBlockConnectors, List  visitetInBlockConnectors)
	{
		OutBlockConnectorEnumeration iotEnum ;
		InBlockConnectorEnumeration ioiEnum ; 
		InBlockConnector   ioi;
		OutBlockConnector  iot = null;
		
		ioi = null;
		iot = null;
		ioiEnum =  getLinkedConnectors();
		
		while(ioiEnum.hasMoreElements())
		{
			ioi   = ioiEnum.nextElement();
			
			// The visited list breaks cycles between outputs and inputs. Lookups with contains are
			// linear, so cost grows quadratically with group size.
			if(!visitetInBlockConnectors.contains(ioi))
			{		
				visitetInBlockConnectors.add(ioi);
				iotEnum = ioi.getLinkedConnectors();
				iot = null;
				while(iotEnum.hasMoreElements())
				{
					iot = iotEnum.nextElement();
					if(!parallelOutBlockConnectors.contains(iot) )
					{
						parallelOutBlockConnectors.add(iot);
						iot.findParallelOutBlockConectorsRecursive(parallelOutBlockConnectors, visitetInBlockConnectors);					
					}
				}
			}
		}		
	}

	public int getInputOutputType()
	{
		return 1;
	}

	/**
	 * Returns the fUseConstantValue.
	 * @return boolean
	 */
	public boolean isConstantValue() {
		return fUseConstantValue;
	}

	/**
	 * Sets the fUseConstantValue.
	 * @param useConstantValue The fUseConstantValue to set
	 */
	public void setUseConstantValue(boolean useConstantValue) {
		fUseConstantValue = useConstantValue;
	}

}
