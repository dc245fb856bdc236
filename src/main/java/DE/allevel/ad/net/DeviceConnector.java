/*
 * An Ethernet device's connection point that tracks the connectors it is linked to and how many
 * links it may take. isConnectable combines the owner's type with the link count. connect and
 * disconnect maintain the link list without duplicates, and the start flag marks the side from
 * which a connection was drawn. Only the index is written and read through Storable.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.EqualsCheck;
import DE.allevel.ad.logo.util.Logger.LocalizedInfo;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class DeviceConnector implements Serializable, Storable, EqualsCheck, LocalizedInfo {
	private static final long serialVersionUID = -4199221109064021769L;
	protected EthernetDevice fOwner = null;
	protected String fConnectorName = "";
	protected boolean fVisible = true;
	/**
	 * Compared with the size of the link list, so it caps how many distinct connectors can be
	 * linked.
	 */
	protected int maxConnections = NetworkViewConstants.MAX_CONNECTIONS_DEVICE_CONNECTOR;
	/**
	 * setIndex only accepts values above zero, but read stores whatever integer it reads.
	 */
	private int index = 1;
	protected boolean fIsStartConnector = false;
	protected Vector fLinkedConnectors = new Vector(4, 2);

	public DeviceConnector() {
		this(null);
	}

	public DeviceConnector(EthernetDevice device) {
		fOwner = device;
	}

	public EthernetDevice getOwner() {
		return fOwner;
	}

	public void setOwner(EthernetDevice device) {
		fOwner = device;
	}

	/**
	 * Owners that are unknown devices are never connectable. Otherwise a free slot is needed: with
	 * a limit of 2 and two links, the result is false.
	 */
	public boolean isConnectable() {
		if (getOwner() instanceof IUnknownDevice) {
			return false;
		}
		if (fLinkedConnectors != null) {
			return fLinkedConnectors.size() < maxConnections;
		} else {
			return true;
		}
	}

	public boolean isVisible() {
		return fVisible;
	}

	public void setName(String name) {
		fConnectorName = name;
	}

	public void setVisible(boolean newVisible) {
		fVisible = newVisible;
	}

	public void read(StorableInput dr) throws IOException {
		index = dr.readInt();
	}

	public void write(StorableOutput dw) {
		dw.writeInt(index);
	}

	public boolean isEqual(Object element) {
		return false;
	}

	public String getLocalizedName(boolean longDescription) {
		return null;
	}

	public Vector getLinkedConnectors() {
		// Returns a copy, so callers cannot change the link list through it.
		return new Vector(fLinkedConnectors);
	}

	public boolean isConnected(DeviceConnector connector) {
		Enumeration enumeration = fLinkedConnectors.elements();
		while (enumeration.hasMoreElements()) {
			DeviceConnector oldConnector = (DeviceConnector) enumeration.nextElement();
			// Uses identity rather than equals, so only the same connector object counts as
			// linked.
			if (oldConnector == connector)
				return true;
		}
		return false;
	}

	public void connect(DeviceConnector next) {
		if (isConnected(next) == false)
			fLinkedConnectors.add(next);
	}

	/**
	 * Removing a link also clears the start flag, so a later connection starts with no stale
	 * orientation.
	 */
	public void disconnect(DeviceConnector next) {
		fLinkedConnectors.remove(next);
		setStartConnectorFlag(false);
	}

	public void setStartConnectorFlag(boolean b){
		fIsStartConnector = b;
	}
	
	public boolean getStartConnectorFlag(){
		return fIsStartConnector;
	}
	
	public boolean canConnecteTo(DeviceConnector connector) {
		return true;
	}
	
	public int getIndex(){
		return index;
	}

	public void setIndex(int index) {
		if(index>0){
			this.index = index;
		}
	}
	
	/**
	 * Depends only on this connector's index; the remote connector does not affect the id.
	 */
	public int calculateConnectionId(DeviceConnector remoteConnector){
		return getIndex();
	}
}
