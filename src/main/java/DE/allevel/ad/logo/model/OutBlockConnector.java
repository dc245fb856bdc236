package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.BlockEnumeration;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * OutBlockConnectors have no own functional role. They represent the connector
 * of an aggregat to which InBlockConnectors can be connected
 * <p>
 * OutBlockConnectors may be connected to InBlockConnectors. For this there are
 * methods connect(), disconnect() and disconnectAll(). <br>
 * The list of linked InBlockConnectors can be retrieved by
 * getLinkedConnectors().
 * <p>
 * The analog value of an OutBlockConnector can be retrieved by
 * calculateAnalogValue().
 * 
 * @see DE.allevel.ad.logo.model.InBlockConnector
 * @see DE.allevel.ad.logo.util.BlockEnumeration
 * @see DE.allevel.ad.logo.model.InBlockConnectorEnumeration
 */
public abstract class OutBlockConnector extends BlockConnector {

	// serialVersionUID fuer Serialisierung
	static final long serialVersionUID = -1327265253335074110L;

	private int serializedDataVersion = 1;

	// Flag fuer Speichervariablen
	transient boolean fValidData = false;

	/**
	 * Starts false and is transient, so the first call after construction or deserialization
	 * always asks the owner.
	 */
	transient boolean fValidDataAnalog;

	/** Stored analog value */
	transient double fAnalogValue;

	/** successors */
	protected Vector fNextConnectors = null;

	/**
	 * true if the value is determined by parameter setting and not by linked
	 * inBlockConnectors
	 */
	protected boolean fUseConstantValue;

	/**
	 * Constructor
	 */
	public OutBlockConnector() {
	}

	/**
	 * Constructor
	 * 
	 * @param aggregat
	 *            Block, to which this Connector belongs
	 */
	public OutBlockConnector(Block aggregat) {
		fOwner = aggregat;
	}

	/**
	 * Connect this OutBlockConnector with the InBlockConnector newConnection to
	 * be successor (new nextConnection)
	 * 
	 * @param newConnection
	 *            InBlockConnector to connect to
	 */
	public void connect(InBlockConnector newConnection) {
		if (isConnected(newConnection) == false) {
			getNextConnectorsVar().add(newConnection);
			// The new connector is added before the callback. If the callback reaches connect
			// again, isConnected already returns true and nothing is added twice.
			newConnection.connect(this);
			setWiringDiagramModified();
		}
	}

	/**
	 * Remove newConnection from Vector fNextConnectors, if present
	 * 
	 * @param newConnection
	 *            InBlockConnector to be removed
	 * @see OutBlockConnector#connect(InBlockConnector)
	 */
	public void disconnect(InBlockConnector newConnection) {
		// Removal uses equals, not the owner-and-position test of isConnected. The diagram is
		// marked modified even when nothing was removed.
		if (fNextConnectors != null)
			fNextConnectors.remove(newConnection);
		setWiringDiagramModified();
	}

	/**
	 * 'Disconnects' all linked InBlockConnectors
	 * 
	 * @see OutBlockConnector#disconnect(InBlockConnector)
	 */
	public void disconnectAll() {
		InBlockConnectorEnumeration bce = this.getLinkedConnectors();

		// The enumeration reads fNextConnectors by index on every step, without a copy. The list
		// is set to null afterwards whatever the loop removed.
		while (bce.hasMoreElements())
			bce.nextElement().disconnect(this);
		fNextConnectors = null;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Returns the value type of the owner's OutBlockConnectors.
	 * 
	 * @return value type
	 */
	public int getValueTyp() {
		return getOwner().getOutConnectorValueType();
	}

	/**
	 * Get enumeration of linked Blocks. If there are no InBlockConnectors
	 * connected, there will be no Blocks in the Enumeration.
	 * 
	 * @return BlockEnumeration
	 */
	public BlockEnumeration getLinkedBlocks() {
		// Ensures the vector exists before the enumeration dereferences it. The enumeration sees
		// later changes to the live vector.
		getNextConnectorsVar();

		return new BlockEnumeration() {
			int count = 0;
			@Override
			public boolean hasMoreElements() {
				return count < fNextConnectors.size();
			}
			@Override
			public Block nextBlock() {
				if (count < fNextConnectors.size())
					return ((InBlockConnector) fNextConnectors.elementAt(count++)).getOwner();
				else
					throw new NoSuchElementException("getNextBlocks-Enumeration");
			}
		};
	}

	/**
	 * Get enumeration of linked InBlockConnectors. If there are no
	 * InBlockConnectors connected, there will be no Connectors in the
	 * Enumeration.
	 * 
	 * @return InBlockConnectorEnumeration
	 */
	public InBlockConnectorEnumeration getLinkedConnectors() {
		getNextConnectorsVar();

		return new InBlockConnectorEnumeration() {
			int count = 0;

			@Override
			public boolean hasMoreElements() {
				return count < fNextConnectors.size();
			}

			@Override
			public InBlockConnector nextElement() {
				if (count < fNextConnectors.size())
					return (InBlockConnector) fNextConnectors.elementAt(count++);
				else
					throw new NoSuchElementException("InBlockConnectorEnumeration");
			}
		};
	}

	@Override
	public int getLinkedConnectorsCount() {
		return getNextConnectorsVar().size();
	}

	/**
	 * Returns the number string of the owner.
	 * 
	 * @see BlockConnector#getLocalizedName(boolean)
	 */
	@Override
	public String getLocalizedName(boolean longDescription) {
		return getOwner().getNumberString();
	}

	/**
	 * Get list of linked InBlockConnectors. If the vector is null, create a new
	 * (empty) vector and return this.
	 * 
	 * @return Vector fNextConnectors
	 */
	public Vector getNextConnectorsVar() {
		if (fNextConnectors == null)
			fNextConnectors = new Vector(4, 2);

		return fNextConnectors;
	}

	/**
	 * Returns the Analog Value of the Connector, this is stored in the fields.
	 * If it is invalid, calculateAnalogValue is called at the Owner and a
	 * changed value is reported by fireValueChanged.
	 * 
	 * @return analog value
	 */
	public double calculateAnalogValue() {
		if (!fValidDataAnalog) {
			fValidDataAnalog = true;
			double newValue = getOwner().calculateAnalogValue();

			// The valid flag is set before asking the owner, so a re-entrant call on this
			// connector during the owner's calculation returns the stored value instead of
			// recursing. Listeners are told only when the value differs.
			if (newValue != fAnalogValue) {
				fAnalogValue = newValue;
				fireValueChanged();
			}
		}

		return fAnalogValue;
	}

	/**
	 * @see BlockConnector#getConnectorPosition()
	 */
	@Override
	public int getConnectorPosition() {
		return getOwner().getOutConnectorPosition(this);
	}

	/**
	 * Method tests, if <code>newConnection</code> is connected with this.
	 * InBlockConnector are equal, when the InBlockConnector have same owner
	 * and the same input position.
	 * 
	 * @param newConnection
	 *            InBlockConnector to be tested for connection
	 * @return boolean <code>true</code>, if connected.
	 */
	public boolean isConnected(InBlockConnector newConnection) {
		// Returns early so a query does not create the vector.
		if (fNextConnectors == null)
			return false;

		Vector nextConnectors = getNextConnectorsVar();
		Enumeration connectorEnumeration = nextConnectors.elements();

		while (connectorEnumeration.hasMoreElements()) {
			InBlockConnector oldConnector = (InBlockConnector) connectorEnumeration
					.nextElement();

			// Two InBlockConnectors count as the same link when they have the same owner object
			// and the same input position, even if they are different objects.
			if (oldConnector.getOwner() == newConnection.getOwner()
					&& oldConnector.getOwner().getInConnectorPosition(oldConnector) == newConnection
							.getOwner().getInConnectorPosition(newConnection))
				return true;
		}

		return false;
	}

	/**
	 * Marks the stored digital and analog data as invalid.
	 */
	public void setDataInvalid() {
		fValidData = false;
		fValidDataAnalog = false;
	}

	/**
	 * Returns a list with all parallel OutBlockConnectors, this includes all
	 * OutBlockConnectors, which are connected to the same InBlockConnectors as
	 * this OutBlockConnector. This OutBlockConnector is NOT returned.
	 * 
	 * @return List of parallel OutBlockConnectors (this Connector is not
	 *         included)
	 */
	public List findParallelOutBlockConnectors() {
		List parallelOutConnectors = new ArrayList();
		List parallelInConnectors = new ArrayList();
		// Seeding with this stops the walk from adding it back as its own parallel. It is removed
		// afterwards so the result excludes it.
		parallelOutConnectors.add(this);
		findParallelOutBlockConectorsRecursive(parallelOutConnectors,
				parallelInConnectors);
		parallelOutConnectors.remove(this);
		return parallelOutConnectors;
	}

	/**
	 * Adds this OutBlockConnector to <code>outConnectors</code> and collects
	 * its parallel OutBlockConnectors and the visited InBlockConnectors into
	 * the given lists. Both lists are available afterwards without walking
	 * again through the drawing.
	 * 
	 * @param outConnectors
	 *            List of collected parallel OutBlockConnectors, containing
	 *            always this OutBlockConnector
	 * @param inConnectors
	 *            List of collected InBlockConnectors
	 * @return boolean true, if at least two OutBlockConnectors and at least
	 *         two InBlockConnectors were collected
	 */
	public boolean isInvolvedInCrossConnection(List outConnectors,
			List inConnectors) {
		// Pass fresh lists; this is added without a check. Example: one output feeding two inputs
		// gives 1 and 2, so false. Two outputs sharing two inputs give 2 and 2, so true.
		outConnectors.add(this);
		findParallelOutBlockConectorsRecursive(outConnectors, inConnectors);
		if (outConnectors.size() >= 2 && inConnectors.size() >= 2)
			return true;
		return false;
	}

	private void findParallelOutBlockConectorsRecursive(
			List parallelOutBlockConnectors, List visitedInBlockConnectors) {
		InBlockConnectorEnumeration inConnectorEnumeration = getLinkedConnectors();
		InBlockConnector inBlockConnector = null;
		while (inConnectorEnumeration.hasMoreElements()) {
			inBlockConnector = inConnectorEnumeration
					.nextElement();
			// Both lists act as visited sets, so cycles between shared inputs end. The walk
			// gathers every OutBlockConnector reachable through common InBlockConnectors, not only
			// direct neighbours. contains is linear, so cost grows quadratically with the group
			// size.
			if (visitedInBlockConnectors.contains(inBlockConnector) == false) {
				visitedInBlockConnectors.add(inBlockConnector);
				OutBlockConnector outBlockConnector = null;
				OutBlockConnectorEnumeration outConnectorEnumeration = inBlockConnector
						.getLinkedConnectors();
				while (outConnectorEnumeration.hasMoreElements()) {
					outBlockConnector = outConnectorEnumeration
							.nextElement();
					if (parallelOutBlockConnectors.contains(outBlockConnector) == false) {
						parallelOutBlockConnectors.add(outBlockConnector);
						// Recursiver Aufruf:
						outBlockConnector
								.findParallelOutBlockConectorsRecursive(
										parallelOutBlockConnectors,
										visitedInBlockConnectors);
					}
				}
			}
		}
	}

	/**
	 * @see BlockConnector#getInputOutputType()
	 */
	@Override
	public int getInputOutputType() {
		return 1;
	}

	/**
	 * @return boolean true, if the value used for this connector is determined
	 *         by parameter setting and not by the value at an inBlockConnector
	 */
	public boolean isConstantValue() {
		return fUseConstantValue;
	}

	/**
	 * @param useConstantValue
	 *            set, if the value should be determined by parameter setting
	 *            and not by the value at an inBlockConnector if <code>false</code>, 
	 *            the value is taken from an inBlockConnector if linked
	 */
	public void setUseConstantValue(boolean useConstantValue) {
		fUseConstantValue = useConstantValue;
	}
}
