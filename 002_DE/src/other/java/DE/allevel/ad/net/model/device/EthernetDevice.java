/*
 * Provides the shared base for project network devices. Each instance gets a generated name and ID
 * and holds an array of connectors, and it passes all IP, mask and connection work to the
 * NetworkConfiguration that each subclass returns. Property changes go to registered listeners,
 * and a name change also reaches the global network event manager as a device update. setID points
 * peer connections on remote devices back at this instance. write and read store the connectors
 * and Storable listeners in the same order, and a ping counter decides whether the device counts
 * as online.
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
import DE.allevel.ad.net.event.device.DevicePropertyChangeEvent;
import DE.allevel.ad.net.event.device.DevicePropertyChangeListener;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.scan.DeviceInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public abstract class EthernetDevice implements IEthernetDevice, Storable, Serializable {
    private static final long serialVersionUID = 5555560675357112405L;

    /**
     * setCounter increments this, resetCounter sets it back to zero, and isOnline is true once it
     * is above zero.
     */
    private int counter = 0; // Counter for ping and connection

    protected String fID = null;

    protected String fName = null;

    /**
     * Starts as an empty array, but the constructor's initConnectors call replaces it: the base
     * version sets it to null, and subclasses fill it with their own connectors.
     */
    protected DeviceConnector[] fDeviceConnectors = new DeviceConnector[0];

    protected static int cUntitledDeviceNumber = 1;

    /**
     * Transient, so it is null after Java deserialization; getPropertyChangeListeners creates an
     * empty list when needed.
     */
    protected transient ArrayList fPropertyChangeListeners;

    /**
     * Transient and not handled by write or read, so it is not kept when a device is stored and
     * loaded.
     */
    protected transient DeviceInfo.ScanMethod scanMethod;

    public EthernetDevice() {
        fName = DeviceNameUtil.getNewDeviceName(getClass(), true);
        // Joins the current time in milliseconds with a random number from 0 to 99, e.g. time
        // 12345 and random 7 give "123457".
        fID = String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt(100));
        // initConnectors can be overridden, so a subclass builds its connector set here, before
        // its own constructor body runs.
        initConnectors();
    }

    @Override
    public synchronized void addPropertyChangeListener(DevicePropertyChangeListener listener) {
        // contains uses equals, so a listener that is already present is not added a second time.
        if (!getPropertyChangeListeners().contains(listener)) {
            getPropertyChangeListeners().add(listener);
        }
    }

    @Override
    public void fireDevicePropertyChangeEvent(DevicePropertyChangeEvent event) {
        ArrayList listeners;
        synchronized (this) {
            // Copying the list under the lock lets listeners be added or removed while an event is
            // being delivered, and keeps the listener calls outside the lock.
            listeners = (ArrayList) this.getPropertyChangeListeners().clone();
        }
        for (int i = 0; i < listeners.size(); i++) {
            DevicePropertyChangeListener listener = (DevicePropertyChangeListener) listeners.get(i);
            listener.devicePropertyChanged(event);
        }
        // Only a "name" change is also passed to the global event manager, as a DEVICE_UPDATE for
        // this device.
        if ("name".equals(event.getPropertyType())) { //$NON-NLS-1$
            DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(this, NetworkEventType.DEVICE_UPDATE));
        }
    }

    @Override
    public String getID() {
        return fID;
    }

    @Override
    public void setID(String id) {
        fID = id;
        updateNetworkConfiguration();
    }

    // After the ID changes, remote connections are pointed back to this device.
    private void updateNetworkConfiguration() {
        NetworkConfiguration nc = getNetworkConfiguration();
        nc.setDevice(this);
        Enumeration<EthernetConnection> ethernets = nc.getEthernetConnections().elements();

        while (ethernets.hasMoreElements()) {
            EthernetConnection conn = ethernets.nextElement();
            EthernetConnection remoteConn = null;
            if (conn != null && conn.getRemoteDevice() != null) {
                // Looks up the peer connection on the remote device by the stored remote
                // connection ID; connections without a remote device are skipped.
                remoteConn = conn.getRemoteDevice().getNetworkConfiguration().getConnectionById(conn.getRemoteConnectionID());
            }
            if (remoteConn != null) {
                // Makes the peer refer to this instance, so both ends stay linked after the ID
                // change.
                remoteConn.setRemoteDevice(this);
            }
        }
    }

    @Override
    public String getName() {
        return fName;
    }

    @Override
    public void setName(String name) {
        String oldName = fName;
        fName = name;

        // When the name is unchanged, or when the device is not part of the project, only the
        // field is updated and no listener is told.
        if (!oldName.equals(fName)) {
            if (NetworkProject.getInstance().isProjectDevice(this)) {
                // For classes whose names are managed, the name registry drops the old name and
                // records the new one before the event fires.
                if (DeviceNameUtil.isNameNeedManage(this.getClass())) {
                    DeviceNameUtil.removeDeviceName(oldName);

                    DeviceNameUtil.addDeviceName(fName);
                }

                fireDevicePropertyChangeEvent(new DevicePropertyChangeEvent(this, "name", "name", oldName, fName)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
        }
    }

    @Override
    public String getType() {
        String type = ""; //$NON-NLS-1$
        String className = this.getClass().getName();
        // Keeps the last dot-separated token of the class name and cuts its last six characters,
        // e.g. Logo7Device gives "Logo7" and Logo8Update1SlaveDevice gives "Logo8Update1Slave", so
        // each subclass name is expected to end in a six-character suffix such as Device.
        StringTokenizer st = new StringTokenizer(className, "."); //$NON-NLS-1$
        while (st.hasMoreTokens()) {
            type = st.nextToken();
        }
        type = type.substring(0, type.length() - 6);
        return type;
    }

    public String getIconName() {
        // For example, type Logo7 gives "DeviceLogo7Icon.png".
        return "Device" + getType() + "Icon.png"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String getLocalizedName() {
        // Looks up the key "ethernetDevice." plus the type, and passes the type itself as the
        // second argument.
        return Language.getString("ethernetDevice." + getType(), getType()); //$NON-NLS-1$
    }

    protected ArrayList getPropertyChangeListeners() {
        if (fPropertyChangeListeners == null) {
            fPropertyChangeListeners = new ArrayList();
        }
        return fPropertyChangeListeners;
    }

    @Override
    public DeviceInfo.ScanMethod getScanMethod() {
        return scanMethod;
    }

    @Override
    public void setScanMethod(DeviceInfo.ScanMethod scanMethod) {
        this.scanMethod = scanMethod;
    }

    @Override
    public abstract NetworkConfiguration getNetworkConfiguration();

    @Override
    public void addConnection(EthernetConnection newConnection) {
        getNetworkConfiguration().addConnection(newConnection);
    }

    public void updateConnection(EthernetConnection updatedConnection) {
        getNetworkConfiguration().updateConnection(updatedConnection);
    }

    @Override
    public void deleteConnection(String remoteIP, int conncectionID) {
        getNetworkConfiguration().deleteConnection(remoteIP, conncectionID);
    }

    public void initConnectors() {
        // Each old connector is detached from this owner before the array is dropped; subclasses
        // override this method to build their connectors instead.
        if (fDeviceConnectors != null) {
            for (DeviceConnector deviceConnector : this.fDeviceConnectors) {
                deviceConnector.setOwner(null);
            }
        }
        fDeviceConnectors = null;
    }

    @Override
    public void dispose() {
        // Runs the overridable initConnectors, then drops the listener list; the next listener
        // call gets a new empty list.
        initConnectors();
        fPropertyChangeListeners = null;
    }

    @Override
    public DeviceConnector[] getDeviceConnectors() {
        return this.fDeviceConnectors;
    }

    @Override
    public DeviceConnector getDeviceConnector(int index) {
        // Searches by connector index, not by array position, and returns null when none matches;
        // the connector array must not be null.
        for (DeviceConnector conn : fDeviceConnectors) {
            if (conn.getIndex() == index) {
                return conn;
            }
        }
        return null;
    }

    @Override
    public boolean isSameDevice(Object obj) {
        return obj == this;
    }

    @Override
    public int getDeviceConnectorIndex(DeviceConnector connector) {
        return connector.getIndex();
    }

    public static EthernetDevice createDevice(int deviceType) {
        EthernetDevice device = null;
        // Maps the type code to a class and creates it through its no-argument constructor, which
        // also runs the naming and ID steps above. On an instantiation or access failure it prints
        // the stack trace and returns null.
        Class cls = Application.getInstance().getClassByTypeCode(deviceType);
        try {
            device = (EthernetDevice) cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return device;
    }

    @Override
    public void read(StorableInput dr) throws IOException {
        // Reads in the order that write uses: the connector count and the connectors, then a flag
        // and the listener list. A count of zero keeps the current connector array.
        int cnt = dr.readInt();
        if (cnt > 0) {
            fDeviceConnectors = new DeviceConnector[cnt];
            for (int i = 0; i < cnt; i++) {
                DeviceConnector connector = (DeviceConnector) dr.readStorable();
                fDeviceConnectors[i] = connector;
                // Each loaded connector gets this device as its owner.
                connector.setOwner(this);
            }
        }

        if (dr.readBoolean()) {
            cnt = dr.readInt();
            if (cnt > 0) {
                // The listener list is replaced only when the stored count is above zero;
                // otherwise the current list stays.
                fPropertyChangeListeners = new ArrayList();
                for (int i = 0; i < cnt; i++) {
                    fPropertyChangeListeners.add(dr.readStorable());
                }
            }
        }
    }

    @Override
    public void write(StorableOutput dw) {
        // The connector array must not be null, because its length is written first.
        dw.writeInt(this.fDeviceConnectors.length);
        for (DeviceConnector connector : fDeviceConnectors) {
            dw.writeStorable(connector);
        }

        List<? extends Storable> storableListeners = this.getStorablePropertyChangeListners();
        // The flag tells read whether a listener count and listeners follow.
        dw.writeBoolean(storableListeners != null);
        if (storableListeners != null) {
            dw.writeInt(storableListeners.size());
            for (Storable listener : storableListeners) {
                dw.writeStorable(listener);
            }
        }

    }

    /**
     * Returns the listener list itself; write passes each element to writeStorable, so every
     * registered listener has to be Storable when the device is written.
     */
    private List<? extends Storable> getStorablePropertyChangeListners() {
        return fPropertyChangeListeners;
    }

    @Override
    public String getDeviceImagePath() {
        return getIconName();
    }

    @Override
    public boolean readOnly() {
        return false;
    }

    @Override
    public boolean isDynamicSupportDevice() {
        // True only when getDynamicDeviceConnector finds a connector with index 100.
        return getDynamicDeviceConnector() != null;
    }

    @Override
    public DynamicConnector getDynamicDeviceConnector() {
        // A device with no connector array has no dynamic connector.
        if (fDeviceConnectors == null) {
            return null;
        }
        // Searches from the last position back, so a dynamic connector kept in the last slot is
        // found first.
        for (int i = this.fDeviceConnectors.length - 1; i >= 0; i--) {
            DeviceConnector deviceConnector = fDeviceConnectors[i];
            // index 100 marks the dynamic connector
            if (getDeviceConnectorIndex(deviceConnector) == 100) {
                return (DynamicConnector) deviceConnector;
            }
        }
        return null;
    }

    @Override
    public String getIpAddress() {
        // The address getters and setters all go through the configuration that the subclass
        // supplies.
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

    @Override
    public boolean isOnline() {
        // Online means at least one ping or connection check has been counted since the last
        // resetCounter.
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
        // Formats as the name followed by the IP address in square brackets, as "name [ip]".
        return getName() + " [" + getIpAddress() + "]";
    }

    @Override
    public void removeAllPropertyChangeListeners() {
        // Clears the list in place, and creates it first if it was null.
        getPropertyChangeListeners().clear();
    }

}
