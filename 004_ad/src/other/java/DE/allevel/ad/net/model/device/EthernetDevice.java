/*
 * Abstract base for every network device model: each instance gets a generated name and an id,
 * then builds its connector array through the overridable initConnectors, and routes connection
 * and address calls to the NetworkConfiguration its subclass supplies. Property changes go to a
 * listener list that is created on first use; name and IP changes also reach the global network
 * event manager as a device update. Connectors, then listeners, are written and read in one fixed
 * order through Storable. A response counter gives online state, and createDevice picks a concrete
 * class for a type code.
 */
package DE.allevel.ad.net.model.device;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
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
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public abstract class EthernetDevice implements IEthernetDevice,Storable,Serializable{

	/***************************************************************************
	 * Fields
	 **************************************************************************/
	private static final long serialVersionUID = 5555560675357112405L;
	/**
	 * Number of responses since the last resetCounter(); it is not transient, so Java
	 * serialization keeps it.
	 */
	private int counter = 0;
	protected String fID = null; //Device id
	protected String fName = null;
	protected DeviceConnector[] fDeviceConnectors = new DeviceConnector[0];
	protected static int cUntitledDeviceNumber = 1;
	
	/**
	 * Transient, so it is null after Java deserialization; always reach it through
	 * getPropertyChangeListeners(), which recreates it.
	 */
	protected transient ArrayList fPropertyChangeListeners; // Listeners for Device Property change
	protected transient DeviceInfo.ScanMethod scanMethod; //Scan method
	/***************************************************************************
	 * Constructors
	 **************************************************************************/
	public EthernetDevice() {
		// Asks DeviceNameUtil for a new name for this concrete class, so every instance takes a
		// name from it, including throwaway instances made by createDevice.
		fName = DeviceNameUtil.getNewDeviceName(getClass());
		// The id is the current milliseconds followed by an unpadded random number from 0 to 99.
		fID = String.valueOf(System.currentTimeMillis())+String.valueOf(new Random().nextInt(100));
		// Dynamic dispatch runs the subclass override here, while the subclass constructor has not
		// run yet.
		initConnectors();
	}

	/***************************************************************************
	 * Method implementations
	 **************************************************************************/
	public synchronized void addPropertyChangeListener(DevicePropertyChangeListener listener){
		// A listener already in the list (by equals) is not added a second time.
		if (!getPropertyChangeListeners().contains(listener)) {
			getPropertyChangeListeners().add(listener);
		}
	}

	public void fireDevicePropertyChangeEvent(DevicePropertyChangeEvent event){
		ArrayList listeners;
		synchronized (this) {
			// Copies the list under the lock so that listeners can add or remove listeners during
			// dispatch, and so no lock is held while calling out.
			listeners = (ArrayList) getPropertyChangeListeners().clone();
		}
		for (int i = 0; i < listeners.size(); i++) {
			DevicePropertyChangeListener listener = (DevicePropertyChangeListener) listeners
					.get(i);
			listener.devicePropertyChanged(event);
		}
		// Runs after all local listeners; only "name" and "IP" property types are passed on to the
		// global event manager.
		if("name".equals(event.getPropertyType())||"IP".equals(event.getPropertyType())){
			DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(this,NetworkEventType.DEVICE_UPDATE));
		}
		
	}
	
	/*************************************************************************************************
	 * Method implementations of IEthernetDevice
	 ************************************************************************************************/	
	public String getID() {
		return fID;
	}
	
	public void setID(String id) {
		fID = id;
	}
	
	public String getName() {
		return fName;
	}
	public void setName(String name) {
		String oldName = fName;
		fName = name;
		// A rename to an equal string does nothing; a device that is not in the project takes the
		// new name without any registry update or event.
		if (!oldName.equals(fName)) {
			if(NetworkProject.getInstance().isProjectDevice(this)){
				// The name registry swap happens only for classes whose names DeviceNameUtil
				// manages, but the event fires for any project device.
				if(DeviceNameUtil.isNameNeedManage(getClass())){
					DeviceNameUtil.removeDeviceName(oldName);
					DeviceNameUtil.addDeviceName(fName);
				}
				fireDevicePropertyChangeEvent(new DevicePropertyChangeEvent(this,"name","name",oldName, fName));
			}
		}
	}
	public String getType() {
		String type = "";
		String className = getClass().getName();
		StringTokenizer st = new StringTokenizer(className, ".");
		while (st.hasMoreTokens()) {
			type = st.nextToken();
		}
		// Drops the last six characters of the simple class name, so it relies on a suffix such as
		// "Device": "Logo8Device" (11 chars) gives "Logo8", and the icon becomes
		// "DeviceLogo8Icon.png".
		type = type.substring(0, type.length() - 6);

		return type;
	}
	public String getIconName() {
		return "Device" + getType() + "Icon.png";
	}
	public String getLocalizedName() {
		// getType() is the fallback text when no localized string exists under "ethernetDevice."
		// plus the type.
		return Language.getString("ethernetDevice." + getType(), getType());
	}
	protected ArrayList getPropertyChangeListeners() {
		if(fPropertyChangeListeners == null)
			fPropertyChangeListeners = new ArrayList<DevicePropertyChangeListener>();
		return fPropertyChangeListeners;
	}

	public DeviceInfo.ScanMethod getScanMethod() {
		return scanMethod;
	}

	public void setScanMethod(DeviceInfo.ScanMethod scanMethod) {
		this.scanMethod = scanMethod;
	}
	
	public abstract NetworkConfiguration getNetworkConfiguration();
	public void addConnection(EthernetConnection newConnection) {
		getNetworkConfiguration().addConnection(newConnection);
	}
	public void updateConnection(EthernetConnection updatedConnection){
		getNetworkConfiguration().updateConnection(updatedConnection);
	}
	public void deleteConnection(String remoteIP, int conncectionID) {
		getNetworkConfiguration().deleteConnection(remoteIP, conncectionID);
	}
	
	public void initConnectors() {
		// Base devices have no connectors; subclasses override this to build their array, and
		// read() replaces it when stored connectors exist.
		fDeviceConnectors = null;
	}
	
	public DeviceConnector[] getDeviceConnectors() {
		return fDeviceConnectors;
	}
	
	/**
	 * Searches by each connector's own index, not by its array position, and returns the first
	 * match or null.
	 */
	public DeviceConnector getDeviceConnector(int index){
		for (DeviceConnector conn : fDeviceConnectors) {
			if (conn.getIndex() == index)
				return conn;
		}
		return null;
	}

	public  boolean isSameDevice(Object obj){
		// Identity only: a copy with the same id is not the same device.
		return obj == this ;
	}
	
	public int getDeviceConnectorIndex(DeviceConnector connector){
		return connector.getIndex();
	}
	/**
	 * Instantiates the supported device classes of the hardware until one matches the
	 * requested type code; names of discarded instances are released again.
	 */
	public static EthernetDevice createDevice(int deviceType,Hardware hardware){
		EthernetDevice device = null;
		// Column 0 of each row is skipped by the inner loop; only entries from column 1 on are
		// instantiated.
		Class[][] deviceTypes = (Class[][]) hardware.getProperty("supprotDeviceType");
		for(int i = 0;i<deviceTypes.length;i++)
			for(int j = 1;j<deviceTypes[i].length;j++){
				try {
					device = (EthernetDevice)deviceTypes[i][j].newInstance();
					// The first class whose instance reports the requested type code wins; if none
					// matches, or each fails to instantiate, the method returns null.
					if(device.getTypeCode() == deviceType)
						return device;
					DeviceNameUtil.removeDeviceName(device.getName());
				} catch (InstantiationException e) {
					// A class that cannot be instantiated is logged and skipped, and the search
					// goes on with the next class.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		return null;
	}
	public void read(StorableInput dr) throws IOException {
		DeviceConnector connector;
		// Stored layout: connector count, the connectors, a flag, then (if the flag is set) a
		// listener count and the listeners; write() must keep this order.
		int cnt = dr.readInt();
		// With a count of 0 the array built by the constructor stays in place.
		if (cnt > 0) {
			fDeviceConnectors = new DeviceConnector[cnt];
			for (int i = 0; i < cnt; i++) {
				connector = (DeviceConnector) dr.readStorable();
				fDeviceConnectors[i] = connector;
				// Each restored connector is pointed back at this device.
				connector.setOwner(this);
			}
		}
		if(dr.readBoolean()){
			cnt = dr.readInt();
			// A listener count of 0 leaves the current list untouched.
			if(cnt>0){
				fPropertyChangeListeners = new ArrayList<DevicePropertyChangeListener>();
				for(int i = 0;i<cnt;i++){
					fPropertyChangeListeners.add(dr.readStorable());
				}
			}
		}
	}
	public void write(StorableOutput dw) {
		// Writes each connector in array order; read() restores them at the same positions.
		dw.writeInt(fDeviceConnectors.length);
		for (DeviceConnector connector : fDeviceConnectors) {
			dw.writeStorable(connector);
		}
		List<? extends Storable> storableListeners = getStorablePropertyChangeListners();
		// False when no listener list was ever created, so read() then skips the listener section.
		dw.writeBoolean(storableListeners!= null);
		if(storableListeners!=null){
			dw.writeInt(storableListeners.size());
			// Every registered listener is written as a Storable, so this loop expects each one to
			// implement Storable.
			for(Storable listener:storableListeners){
				dw.writeStorable(listener);
			}
		}
	}
	private List<? extends Storable> getStorablePropertyChangeListners() {
		return fPropertyChangeListeners;
	}
	public String getDeviceImagePath() {
		return (getIconName());
	}
	
	public boolean readOnly() {
		return false;
	}
	
	public boolean isDynamicSupportDevice(){
		return getDynamicDeviceConnector()!=null;
	}
	
	public DynamicConnector getDynamicDeviceConnector(){
		// Scans from the last slot backwards and returns the first connector whose index is 100,
		// cast to DynamicConnector; null means the device has none.
		for(int i =fDeviceConnectors.length-1;i>=0;i--){
			DeviceConnector deviceConnector = fDeviceConnectors[i];
			if(getDeviceConnectorIndex(deviceConnector) == 100){
				return (DynamicConnector)deviceConnector;
			}
		}
		return null;
	}
	
	public String getIpAddress(){
		return getNetworkConfiguration().getIPAddress();
	}
	public String getMskAddress(){
		return getNetworkConfiguration().getSubnetMask();
	}
	public void setIpAddress(String ipAddress){
		getNetworkConfiguration().setIPAddress(ipAddress);
	}
	public void setMskAddress(String mskAddress){
		getNetworkConfiguration().setSubnetMask(mskAddress);;
	}

	/***************************************************************************
	 * Common Method
	 **************************************************************************/
	/**
	 * Response counter: raised by setCounter() when the device responds and cleared by
	 * resetCounter(). A counter greater than 0 means the device is online.
	 */
	public int getCounter() {
		return counter;
	}
	public boolean isOnline(){
		return getCounter()>0;
	}
	public void setCounter() {
		// Each response adds one: three responses give 3, and isOnline() stays true until
		// resetCounter().
		this.counter++;
	}
	public void resetCounter() {
		counter = 0;
	}
	
	@Override
	public String toString(){
		// Gives "name [ip]", with the IP read from the network configuration.
		return getName() + " [" + getIpAddress() + "]";
	}
	public void removeAllPropertyChangeListeners() {
		getPropertyChangeListeners().clear();
	}
}
