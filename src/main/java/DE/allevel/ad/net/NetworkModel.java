package DE.allevel.ad.net;

import DE.allevel.ad.logo.model.DrawingHistoryEntry;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.net.event.network.device.DeviceResource;
import DE.allevel.ad.net.model.device.CIMDevice;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.Logo8Update1SlaveDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.net.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Observable model holding the project's Ethernet devices; add and remove both notify observers,
 * including calls that leave the device list unchanged.
 */
public class NetworkModel extends Observable {
	
	/**
	 * Cap checked by isFull; only in-project devices count, so non-project and unknown devices
	 * never fill it.
	 */
	public static final int MAX_DEVICE_NUM = 32;
	
	/** name of this project */
	private String fProjectName = null;
	
	/** physical Logo8 hardware module */
	protected Logo8 fHardware ;
	
	/** list of all ethernet devices */
	protected List<EthernetDevice> fDevices = new ArrayList<EthernetDevice>();
	
	/** drawing properties */
	protected DrawingProperties fDrawingProperties;
	
	/** filename under this project */
	protected File fProjectFile;
	
	/** Defines the code for non project device removing done */
	public static final int NON_PROJECT_DEVICE_REMOVE_DONE = 0;
	
	/** Defines the code for non project device removing failed */
	public static final int NON_PROJECT_DEVICE_REMOVE_FAILED = -1;
	
	/** Defines the code for non project device is not belong to the current diagram */
	public static final int NON_PROJECT_DEVICE_NOT_FOR_THE_DIAGRAM = 1;
	
	/** Defines the default project name */
	public static final String DEFAULT_PROJECT_NAME = "Project";
	
	/** 
	 * <p> 
	 * The project may hold devices of different Logo8 versions, 
	 * so this map counts the devices per project version 
	 * </p>
	 */
	private Map<String, Integer> projProps = new Hashtable<String, Integer>();

	/**
	 * Create new logo8 model.
	 */
	public NetworkModel() {
		// A new model starts with a fresh hardware module and an untitled file named after
		// DEFAULT_PROJECT_NAME until setProjectFile is called.
		fHardware = new Logo8();
		fProjectName = DEFAULT_PROJECT_NAME;
		fProjectFile = new UntitledFile( fProjectName );
	}
	
	/**
	 * Returns the name of the project.
	 * @return  String the project name
	 */
	public String getProjectName() {
		return fProjectName;
	}
	
	/**
	 * Sets the name of the project.
	 * @param fProjectName  String the driectory name of the projects
	 */
	public void setProjectName(String fProjectName) {
		this.fProjectName = fProjectName;
	}

	/**
	 * Returns the list of all in work Ethernet devices.
	 * 
	 * @return List<EthernetDevice> the list of all devices
	 */
	public List<EthernetDevice> getInProjectDeviceList() {
		// Returns a new list, so callers may change it without touching the model.
		List<EthernetDevice> deviceList = new ArrayList<EthernetDevice>();
		for( EthernetDevice device : fDevices ) {
			if( !( device instanceof NonProjectDevice ) && !( device instanceof IUnknownDevice ) ) {
				deviceList.add( device );
			}
		}
		return deviceList;
	}
	
	/**
	 * Adds the specified ethernet device to the system device list.
	 * 
	 * All network events related to this device will be sent to the NetworkModel,
	 * if the NetworkModel have a valid network event listener. 
	 * 
	 * <p>
	 * The project may hold devices of different Logo8 versions, 
	 * so when a device is added here, the specified property should change accordingly
	 * </p>
	 * 
	 * @param device IEthernetDevice the specified device
	 * @return boolean true if this list changed as a result of the call
	 */
	public boolean addEthernetDevice( IEthernetDevice device ) {
		// PC devices are rejected before any name, IP or listener registration and without
		// notifying observers.
		boolean ret = false;
		if( device instanceof PCDevice ) {
			return ret;
		}
		// A duplicate is not stored again and its version count is not raised, but the steps below
		// still register its IP, name and listener and notify observers.
		if( device instanceof EthernetDevice && !fDevices.contains( device ) ) {
			ret = fDevices.add( (EthernetDevice)device );
			if( device instanceof LogoDevice ) {
				// Runs after the device is in the list.
				EthernetConnectionUtil.remediateConnectionId( (LogoDevice)device );
			}
			//add device version properties to project props
			addProjProps(device);
		}
		// Removing first and then adding keeps one IP entry per address while updating its
		// gateway.
		if( isProjectDevice( device ) ){
			DeviceIpAddrUtil.removeDeviceIpInfo( device.getIpAddress() );
			DeviceIpAddrUtil.addDeviceIpInfo( device.getIpAddress(), device.getGateway() );			
		}
		DeviceNameUtil.addDeviceName( device.getName() );
		// Build the relation between the model and the resources.
		DeviceResource.getDeviceResource( device ).registerNetworkEventListener();
		setChanged();
		notifyObservers();
		return ret;
	}
	
	/**
	 * Checks the in work project device or not.
	 * 
	 * @param device the IEthernetDevice
	 * @return true if the device is in work project device
	 */
	public boolean isProjectDevice(IEthernetDevice device)
	{
		return ( (!(device instanceof NonProjectDevice)) && (!(device instanceof IUnknownDevice)) );
	}
	
	/**
	 * Add device properties to project props
	 * 
	 * @param device IEthernetDevice the specified device
	 */
	private void addProjProps(IEthernetDevice device) {
		// The keys "ProjectV8.1" and "ProjectV8.3.0" match the project version strings
		// NetworkProjectXMLHandlerProxy dispatches on. Devices of neither kind are not counted.
		if (isLSC81Device(device)) {
			if (projProps.containsKey("ProjectV8.1")) {
				Integer nums = projProps.get("ProjectV8.1");
				projProps.put("ProjectV8.1", ++nums);
			} else {
				projProps.put("ProjectV8.1", 1);
			}
		} else if (device instanceof CIMDevice) {
			if (projProps.containsKey("ProjectV8.3.0")) {
				Integer nums = projProps.get("ProjectV8.3.0");
				projProps.put("ProjectV8.3.0", ++nums);
			} else {
				projProps.put("ProjectV8.3.0", 1);
			}
		}
	}

	/**
	 * Removes the specified ethernet device from the system device list.
	 * 
	 * @param device IEthernetDevice device to remove
	 * @return boolean true if the device was removed, also remove from project props
	 */
	public boolean removeEthernetDevice( IEthernetDevice device ) {
		// Listeners and name registration are released even when the device was not in the list.
		boolean ret = false;
		if( device instanceof EthernetDevice ) {
			ret = fDevices.remove( (EthernetDevice)device );
		}
		
		if( isProjectDevice( device ) ){
			DeviceIpAddrUtil.removeDeviceIpInfo( device.getIpAddress() );
		}
		DeviceNameUtil.removeDeviceName( device.getName() );
		device.removeAllPropertyChangeListeners();
		DeviceResource.getDeviceResource( device ).unRegisterNetworkEventListener();
		// Observers are notified before reduceProjProps runs, so during notification
		// isContain81Props and isContainsCIMDevice still count the removed device.
		setChanged();
		notifyObservers();
		//adjust project properties when device removed
		if( ret ) {
			reduceProjProps(device);
		}
		return ret;
	}
	
	/**
	 * Check if the specified ethernet device is a device supported in LSC 8.1
	 * 
	 * @param device IEthernetDevice device to check
	 * @return boolean true if the device is created in LSC81
	 */
	private boolean isLSC81Device(IEthernetDevice device) {
		return ((device instanceof Logo8Update1Device)
				|| (device instanceof ModbusDevice)
				|| (device instanceof Logo8Update1SlaveDevice));
	}
	
	/**
	 * Reduce project property when remove device
	 * 
	 * @param device IEthernetDevice device to check
	 */
	private void reduceProjProps(IEthernetDevice device) {
		// A missing key is left absent rather than created with a negative count.
		if (isLSC81Device(device)) {
			if (projProps.containsKey("ProjectV8.1")) {
				Integer nums = projProps.get("ProjectV8.1");
				projProps.put("ProjectV8.1", --nums);
			}
		} else if (device instanceof CIMDevice) {
			if (projProps.containsKey("ProjectV8.3.0")) {
				Integer nums = projProps.get("ProjectV8.3.0");
				projProps.put("ProjectV8.3.0", --nums);
			}
		}
	}

	/**
	 * Returns the Logo8 hardware module.
	 * 
	 * @return Logo8 the Logo8 hardware
	 */
	public Logo8 getHardware() {
		return fHardware;
	}
	
	/**
	 * Sets a physical Logo8 hardware module.
	 * 
	 * @param hardware Logo8 a Logo8 module
	 */
	public void setHardware( Logo8 hardware ) {
		fHardware = hardware;
	}
	
	/**
	 * Returns the drawing properties. This method won't return null.
	 * 
	 * @return DrawingProperties the drawing properties
	 */ 
	public DrawingProperties getDrawingProperties() {
		// Created lazily with one initial history entry, so callers always get a non-null object
		// with history.
		if( fDrawingProperties == null ) {
			fDrawingProperties = new DrawingProperties();
			fDrawingProperties.addHistoryEntry( new DrawingHistoryEntry() );
		}
		return fDrawingProperties;
	}
	
	/** 
	 * Sets file associated with this project 
	 * 
	 * @param file the file with project name this project is associated to
	 */
	public void setProjectFile( File file ) {
		fProjectFile = file;
	}
	
	/** 
	 * Returns file associated with this project. 
	 * 
	 * @return file the file with project name this project is associated to
	 */	
	public File getProjectFile() {
		return fProjectFile;
	}
	
	public void renameProject( String newProjectName ) {
		// An untitled file carries the project name, so it is replaced to follow the rename. A
		// saved file is kept and only the name changes.
		if( fProjectFile instanceof UntitledFile ) {
			fProjectFile = new UntitledFile( newProjectName );
			fProjectName = newProjectName;
		}else{
			fProjectName = newProjectName;
		}
	}

	/**
	 * <p>Creates a non project device with the given IP address.</P>
	 * 
	 * @param refTypeCode the reference type code of the non project device
	 * @param ip the IP address of the device
	 * @return the created non project device
	 * 
	 */
	public NonProjectDevice createNonProjectDevice( int refTypeCode, String ip ){
		// The device is only built here; it is not added to the model's device list.
		NonProjectDevice device = new NonProjectDevice( refTypeCode );
		device.getNetworkConfiguration().setIPAddress( ip );
		return device;
	}
	
	/**
	 * <p>Description:Returns the list of all in work not project device. </P>
	 * 
	 * @return  List<NonProjectDevice> the list of all not project devices
	 * 
	 */
	public List<NonProjectDevice> getNonProjectDeviceList(){
		ArrayList<NonProjectDevice> deviceList = new ArrayList<NonProjectDevice>();
		for( EthernetDevice device : fDevices ){
			if( device instanceof NonProjectDevice ){
				deviceList.add( ( NonProjectDevice )device );
			}
		}
		return deviceList;
	}
	
	public boolean isFull(){
		// True at 32 or more in-project devices.
		return getInProjectDeviceList().size() >= MAX_DEVICE_NUM;
	}
	
	public List<IUnknownDevice> getUnknowDeviceList(){
		List<IUnknownDevice> list = new ArrayList<IUnknownDevice>();
		for (EthernetDevice device : fDevices) {
			if (device instanceof IUnknownDevice) {
				list.add((IUnknownDevice) device);
			}
		}
		return list;
	}
	/**
	 * Check if project contains the props of ProjectV8.1.
	 * 
	 * @return boolean true if ProjectV8.1 props is not empty
	 */
	public boolean isContain81Props() {
		boolean result = false;
		Integer props81Nums = projProps.get("ProjectV8.1");
		// An absent key and a count of zero both read as "no 8.1 devices".
		if (props81Nums != null && props81Nums > 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Check if project contains the props of ProjectV8.3.
	 * 
	 * @return boolean true if ProjectV8.3.0 props is not empty
	 */
	public boolean isContainsCIMDevice(){
		boolean result = false;
		Integer props83Nums = projProps.get("ProjectV8.3.0");
		if (props83Nums != null && props83Nums > 0) {
			result = true;
		}
		return result;
	}
	
	public boolean isSecurityNetworkProject(){
		// A project counts as a security project when it has a password or holds a Logo8 Update 3
		// device.
		if(NetworkUtil.hasPassword(this) || NetworkUtil.hasLogo8Update3Device(this)){
			return true;
		}
		return false;
	}
}
