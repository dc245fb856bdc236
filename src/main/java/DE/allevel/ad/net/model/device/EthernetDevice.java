/*
 * Base for Ethernet devices: each holds an ID, a display name, an array of connectors and a lazily
 * created listener list, while subclasses supply the network configuration that the address
 * accessors and connection methods delegate to. The constructor assigns a generated name and an
 * ID, then calls initConnectors, which subclasses override to build their connectors. Property
 * changes go to all registered listeners, and a name change also raises a network-wide device
 * update. read and write persist connectors and listeners in the same order. A counter raised by
 * setCounter marks the device online while it is above zero.
 */
package DE.allevel.ad.net.model.device;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceNameUtil;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NetworkViewConstants;
import DE.allevel.ad.net.event.device.DevicePropertyChangeEvent;
import DE.allevel.ad.net.event.device.DevicePropertyChangeListener;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.scan.DeviceInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Ethernet Device.<br>
 * 
 */
public abstract class EthernetDevice implements IEthernetDevice, Storable, Serializable {
	
	private static final long serialVersionUID = 5555560675357112405L;

	/**
	 * Number of setCounter calls since the last resetCounter; isOnline is true while it is
	 * positive.
	 */
	private int counter = 0;

	protected String fID = null;
	protected String fName = null;
	protected DeviceConnector[] fDeviceConnectors = new DeviceConnector[0];
	protected static int cUntitledDeviceNumber = 1;
	
	/** Listeners. */
	protected transient ArrayList fPropertyChangeListeners;
	/** Device scan Method. */
	protected transient DeviceInfo.ScanMethod scanMethod;
	
	/**
	 * Constructor.
	 */
	public EthernetDevice() {
		fName = DeviceNameUtil.getNewDeviceName(getClass(), true);
		// ID is the current millisecond count with a random 0..99 appended as text, e.g.
		// "123456789" + "7" gives "1234567897"; two devices made in the same millisecond differ
		// only by that suffix.
		fID = String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt(100));
		// Runs the subclass override before the subclass constructor body, so an override may rely
		// only on state set by this point.
		initConnectors();
	}	
	
	
	public synchronized void addPropertyChangeListener(DevicePropertyChangeListener listener) {
		// Registers a listener at most once, judged by the list's equals-based contains.
		if (!getPropertyChangeListeners().contains(listener)) {
			getPropertyChangeListeners().add (listener); 
		}
    }
	
	public void fireDevicePropertyChangeEvent(DevicePropertyChangeEvent event) {
		ArrayList listeners;
		synchronized (this) {
			// Dispatches over a copy taken under the lock, so listeners may add or remove
			// themselves during dispatch and callbacks run without holding the lock.
			listeners = (ArrayList)getPropertyChangeListeners().clone();
	    }
		for (int i = 0; i < listeners.size(); i++) {
            DevicePropertyChangeListener listener = (DevicePropertyChangeListener)listeners.get(i);
            listener.devicePropertyChanged(event);	    
	    }

		// Only the "name" property raises the network DEVICE_UPDATE event, and only after every
		// listener has been notified.
		if ("name".equals(event.getPropertyType())) {
			DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(this, NetworkEventType.DEVICE_UPDATE));
		}
	}
	
	public String getID() {
		return fID;
	}
	
	public void setID(String id) {
		fID = id;
		// A new ID must be propagated so the configuration and the peers' connections point at
		// this object.
		updateNetworkConfiguration();
	}
	
	/**
	 * Points the configuration at this device, then for each connection with a remote device looks
	 * up the peer's matching connection by remote connection ID and points it back here, so both
	 * sides reference the current object.
	 */
	private void updateNetworkConfiguration() {
		NetworkConfiguration nc = getNetworkConfiguration();
		nc.setDevice(this);
		
		for (EthernetConnection conn : nc.getEthernetConnections()) {
			EthernetConnection remoteConn = null;
			if (conn != null && conn.getRemoteDevice() != null) {
				remoteConn = conn.getRemoteDevice().getNetworkConfiguration().getConnectionById(conn.getRemoteConnectionID());
			}
				
			if (remoteConn != null) {
				remoteConn.setRemoteDevice(this);
			}
		}
	}
		
	public String getName() {
		return fName;
	}
	
	public void setName(String name) {
		String oldName = fName;
		
		fName = name;
		
		// Nothing happens unless the name actually changed and the device belongs to the project;
		// oldName comes from the constructor, so it is set before the first call.
		if (!oldName.equals(fName) && NetworkProject.getInstance().isProjectDevice(this)) {
			// The managed name registry is swapped only for classes that need it, releasing the
			// old name before reserving the new one.
			if (DeviceNameUtil.isNameNeedManage(getClass())) {
				DeviceNameUtil.removeDeviceName(oldName);
				DeviceNameUtil.addDeviceName(fName);
			}
			
			fireDevicePropertyChangeEvent(new DevicePropertyChangeEvent(this, "name", "name", oldName, fName));
		}
	}
	
	/**
	 * Provides the type name as String.
	 * @return String
	 */
	public String getType() {

		String type = "";

		String className = this.getClass().getName();
		// Keeps the last dot-separated segment of the class name, e.g. CIMDevice; cutting its
		// final six characters then yields "CIM", and Logo8Update2Device yields "Logo8Update2".
		StringTokenizer st = new StringTokenizer(className, ".");
		while (st.hasMoreTokens()) {
			type = st.nextToken();
		}

		// strip "Device" from className
		type = type.substring(0, type.length() - 6);
		return type;
	}
	
	/**
	 * Provides the name of the icon of the logo device.
	 * @return String
	 */
	public String getIconName() {
		// For a CIM device this gives "DeviceCIMIcon.png".
		return "Device" + getType() + "Icon.png";
	}
	
	public String getLocalizedName() {
		// Looks up the key "ethernetDevice." plus the type, passing the bare type as the second
		// argument.
		return Language.getString("ethernetDevice." + getType(), getType());
	}
	
	protected ArrayList getPropertyChangeListeners() {
		// Created on demand because the field is transient and is null after Java deserialization
		// as well as before the first registration.
		if (fPropertyChangeListeners == null) {
			fPropertyChangeListeners = new ArrayList();
		}
		
		return fPropertyChangeListeners;
	}
	
	/** @see DE.allevel.ad.net.model.device.IEthernetDevice#getScanMethod() */
	@Override
	public DeviceInfo.ScanMethod getScanMethod() {
		return scanMethod;
	}
	
	/** @see DE.allevel.ad.net.model.device.IEthernetDevice#setScanMethod(DeviceInfo.ScanMethod) */
	@Override
	public void setScanMethod(DeviceInfo.ScanMethod scanMethod) {
		this.scanMethod = scanMethod;
	}

	public abstract NetworkConfiguration getNetworkConfiguration();

	public void addConnection(EthernetConnection newConnection) {
		getNetworkConfiguration().addConnection(newConnection);
	}
	
	public void updateConnection(EthernetConnection updatedConnection) {
		getNetworkConfiguration().updateConnection(updatedConnection);
	}

	public void deleteConnection(String remoteIP, int conncectionID) {
		getNetworkConfiguration().deleteConnection(remoteIP, conncectionID);
	}

	/**
	 * The base version detaches every connector from this owner and leaves the array null;
	 * subclasses override it to install their own connectors, and dispose reuses it to release
	 * them.
	 */
	public void initConnectors() {
		if (fDeviceConnectors != null) {
			for (DeviceConnector deviceConnector : fDeviceConnectors) {
				deviceConnector.setOwner(null);
			}
		}
		fDeviceConnectors = null;
	}

	@Override
	public void dispose() {
		initConnectors();
		// Listeners are dropped after the connectors are detached; a later registration recreates
		// the list lazily.
		fPropertyChangeListeners = null;
	}

	public DeviceConnector[] getDeviceConnectors() {
		return fDeviceConnectors;
	}

	public DeviceConnector getDeviceConnector(int index) {
		// Matches on each connector's own index, not its array position; returns null when none
		// matches.
		for (DeviceConnector conn : fDeviceConnectors) {
			if (conn.getIndex() == index) return conn;
		}
		return null;
	}
	
	public boolean isSameDevice(Object obj) {
		// Identity only: two distinct objects with equal IDs are never the same device.
		return obj == this;
	}
	
	public int getDeviceConnectorIndex(DeviceConnector connector) {
		return connector.getIndex();
	}

	/**
	 * Creates a new device according to the given type.
	 * The new device is initialized.
	 */
	public static EthernetDevice createDevice(int deviceType) throws Exception {

		EthernetDevice device = null;
		// Maps the type code to a class and calls its no-argument constructor, so the device gets
		// a fresh name, ID and connectors; lookup or instantiation errors propagate to the caller.
		Class cls = Application.getInstance().getClassByTypeCode(deviceType);
		device = (EthernetDevice) cls.newInstance();
		return device;
	}


	/**
	 * Reads the device on the given <code>StorableInput</code>.
	 * 
	 * @param dr The storable input to read.
	 */
	public void read(StorableInput dr) throws IOException {
		
		// Layout read here: connector count, that many connectors, a flag, then when set a
		// listener count and that many listeners; this order must match write.
		int cnt = dr.readInt();
		// A count of zero keeps the connectors the constructor installed; each read connector is
		// re-owned by this device.
		if (cnt > 0) {
			fDeviceConnectors = new DeviceConnector[cnt];
			for (int i = 0; i < cnt; i++) {
				DeviceConnector connector = (DeviceConnector)dr.readStorable();
				fDeviceConnectors[i] = connector;
				connector.setOwner(this);
			}
		}
		
		if (dr.readBoolean()) {
			cnt = dr.readInt();
			if (cnt > 0) {
				// The listener list is replaced only when the stored count is positive.
				fPropertyChangeListeners = new ArrayList();
				for (int i = 0; i < cnt; i++) {
					fPropertyChangeListeners.add(dr.readStorable());
				}
			}
		}
	}

	/**
	 * Writes the device on the given <code>StorableOutput</code>.
	 * 
	 * @param dw The storable output to write.
	 */
	public void write(StorableOutput dw) {
		
		// Writes in the order read expects, starting with the connector count.
		dw.writeInt(fDeviceConnectors.length);
		for (DeviceConnector connector : fDeviceConnectors) {
			dw.writeStorable(connector);
		}
		
		// Null when no listener was ever registered, in which case only the false flag is written;
		// otherwise each listener is written as a Storable.
		List<? extends Storable> storableListeners = getStorablePropertyChangeListners();
		dw.writeBoolean(storableListeners != null);
		if (storableListeners != null) {
			dw.writeInt(storableListeners.size());
			for (Storable listener : storableListeners) {
				dw.writeStorable(listener);
			}
		}
	}
	
	private List<? extends Storable> getStorablePropertyChangeListners() {
		return fPropertyChangeListeners;
	}
	
	public String getDeviceImagePath() {
		return getIconName();
	}

	public boolean readOnly() {
		return false;
	}
	
	@Override
	public boolean isDynamicSupportDevice() {
		return getDynamicDeviceConnector() != null;
	}

	@Override
	public DynamicConnector getDynamicDeviceConnector() {
		if (fDeviceConnectors == null) { return null; }
		
		// Scans from the end, so the last connector carrying the dynamic index wins; a null array
		// yields null and thus no dynamic support.
		for (int i = fDeviceConnectors.length - 1; i >= 0; i--) {
			DeviceConnector deviceConnector = fDeviceConnectors[i];
			// index of the dynamic connector
			if (getDeviceConnectorIndex(deviceConnector) == NetworkViewConstants.DYNAMIC_CONNECTOR_INDEX) {
				// Assumes the connector at the dynamic index is a DynamicConnector.
				return (DynamicConnector) deviceConnector;
			}
		}
		
		return null;
	}
	
	@Override
	public String getIpAddress() {
		// Address getters and setters all delegate to the subclass's configuration.
		return getNetworkConfiguration().getIPAddress();
	}

	@Override
	public String getMskAddress() {
		return getNetworkConfiguration().getSubnetMask();
	}
	
	@Override
	public String getGateway() {
		return getNetworkConfiguration().getGateWay();
	}

	@Override
	public void setIpAddress(String ipAddress) {
		getNetworkConfiguration().setIPAddress(ipAddress);
	}

	@Override
	public void setMskAddress(String mskAddress) {
		getNetworkConfiguration().setSubnetMask(mskAddress);
	}
	
	@Override
	public int getCounter() {
		return counter;
	}
	
	public boolean isOnline() {
		return getCounter() > 0;
	}

	@Override
	public void setCounter() {
		counter++;
	}
	
	@Override
	public void resetCounter() {
		counter = 0;
	}

	@Override
	public String toString() {
		// Goes through getIpAddress, so it needs the configuration to be available.
		return getName() + " [" + getIpAddress() + "]";
	}
	
	@Override
	public void removeAllPropertyChangeListeners() {
		// Creates the list first if it was never built.
		getPropertyChangeListeners().clear();
	}
	
}
