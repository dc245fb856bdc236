package DE.allevel.ad.net;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.EqualsCheck;
import DE.allevel.ad.logo.util.Logger.LocalizedInfo;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Connection point of an EthernetDevice. Its links to other connectors are kept in
 * fLinkedConnectors, created on first use.
 */
public class DeviceConnector implements Serializable, Storable, EqualsCheck, LocalizedInfo {
    private static final long serialVersionUID = -4199221109064021769L;

    /**
     * The device owning this connector
     */
    protected EthernetDevice fOwner = null;
    /**
     * Name of the connector
     */
    protected String fConnectorName = "";//$NON-NLS-1$

    /**
     * Visibility flag.
     */
    protected boolean fVisible = true;

    /**
     * isConnectable allows a new link only while the link count is below this value.
     */
    protected int maxConnections = 100;

    /**
     * Starts at 1. It is the only state written and read by write and read.
     */
    private int index = 1;

    protected boolean fIsStartConnector = false;

    public DeviceConnector() {
        this(null);
    }

    public DeviceConnector(EthernetDevice device) {
        this.fOwner = device;
    }

    public EthernetDevice getOwner() {
        return this.fOwner;
    }

    public void setOwner(EthernetDevice device) {
        this.fOwner = device;
    }

    /**
     * Checks whether another connector can be connected with this connector. If
     * some other connectors has already connected to this connector, this
     * function should check whether the maximum number of the connector is
     * reached.
     * 
     * @return true if this connector can be connected false otherwise
     */
    public boolean isConnectable() {
        // A connector of an UnknownDevice is never connectable, whatever its links.
        if (getOwner() instanceof UnknownDevice)
            return false;

        // No list means no links yet. With a maximum of 100, 99 links still allow one more, and
        // 100 do not.
        if (fLinkedConnectors != null)
            return fLinkedConnectors.size() < this.maxConnections;
        else
            return true;
    }

    /**
     * Checks whether the connector is visible.
     */
    public boolean isVisible() {
        return fVisible;
    }

    /**
     * Sets the name of the connector.
     */
    public void setName(String name) {
        this.fConnectorName = name;
    }

    /**
     * Sets the visibility of the connector.
     */
    public void setVisible(boolean newVisible) {
        this.fVisible = newVisible;
    }

    /**
     * Reads the connector. The figure owning this connector has read the
     * connector before and has created a connector with the correct type.
     */
    public void read(StorableInput dr) throws IOException {
        // Only the index is restored; owner, name and links are not stored by this class.
        this.index = dr.readInt();
    }

    /**
     * Stores itself to a StorableOutput.
     */
    public void write(StorableOutput dw) {
        dw.writeInt(index);
    }

    /**
     * Always returns false.
     * 
     * @return false
     */

    public boolean isEqual(Object element) {
        return false;
    }

    public String getLocalizedName(boolean longDescription) {
        return null;
    }

    protected Vector fLinkedConnectors = null;

    public Vector getLinkedConnectorsVar() {
        if (fLinkedConnectors == null) {
            // Initial capacity 4, growing by 2.
            fLinkedConnectors = new Vector(4, 2);
        }
        return fLinkedConnectors;
    }
    
	public boolean isConnected(DeviceConnector connector) {

		// Avoids creating the list just to answer a query.
		if (fLinkedConnectors == null)
			return false;


		Vector nextConnectors = getLinkedConnectorsVar();

		Enumeration enumeration = nextConnectors.elements();
		DeviceConnector oldConnector;

		while (enumeration.hasMoreElements()) {
			oldConnector = (DeviceConnector) enumeration.nextElement();
			// Compared by identity, not by equals.
			if (oldConnector == connector) {
				return true;
			}
		}

		return false;
	}

	public void connect(DeviceConnector next) {

		// Links both ways. For a.connect(b), a adds b and calls b.connect(a), so b adds a. The
		// next a.connect(b) sees the link and stops the recursion.
		if (!this.isConnected(next)) {

			getLinkedConnectorsVar().add(next);
			next.connect(this);
		}
	}
	
    /**
     * Read by DeviceConnectorPair to decide which end is the start.
     */
    public void setStartConnectorFlag(boolean b) {
        this.fIsStartConnector = b;
    }
    
    public boolean getStartConnectorFlag() {
        return this.fIsStartConnector;
    }

    /**
     * For the created connection, there are some limitations, but when user are
     * moving the connection to be connected, the compatibility between the
     * newly connected connectors should be considered, this function is for
     * this consideration.
     * 
     * @param connector
     *            : anther newly connected connector
     * @return true if the two connectors are compatible false other wise
     */

    public boolean canConnecteTo(DeviceConnector connector) {
        // the definition of each connector has to be checked by using the 
        // classify of the owner figure of each connector
        return true;
    } 

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        // Values of zero or below are ignored and the old index stays.
        if (index > 0)
            this.index = index;
    }
}
