package DE.allevel.ad.net.model.device;

import CH.ifa.draw.util.Storable;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.event.device.DevicePropertyChangeEvent;
import DE.allevel.ad.net.event.device.DevicePropertyChangeListener;
import DE.allevel.ad.net.scan.DeviceInfo;

import java.io.Serializable;

/**
 * Ethernet Device Interface.<br>
 * All Ethernet Device should implementation this interface.
 * 
 */
public interface IEthernetDevice extends Storable, Serializable {
	
	/**
	 * Fixed values not taken from Global; they must stay distinct from every other code.
	 */
	public static final int TYPE_CODE_NON_PROJECT_DEVICE 		= 1000;
	public static final int TYPE_CODE_SLAVE_DEVICE 				= 1001;
	
	public static final int TYPE_CODE_LOGO7 					= Global.LOGO7_TYPE;
	public static final int TYPE_CODE_LOGO8 					= Global.LOGO8_TYPE;
	public static final int TYPE_CODE_LOGO8UPDATE1 				= Global.LOGO8Update1_TYPE;
	public static final int TYPE_CODE_LOGO8UPDATE2 				= Global.LOGO8Update2_TYPE;
	public static final int TYPE_CODE_LOGO7_SLAVE 				= Global.LOGO7SLAVE_TYPE;
	public static final int TYPE_CODE_LOGO8_SLAVE 				= Global.LOGO8SLAVE_TYPE;
	public static final int TYPE_CODE_LOGO8UPDATE1_SLAVE 		= Global.LOGO8UPDATE1SLAVE_TYPE;
	public static final int TYPE_CODE_LOGO8UPDATE2_SLAVE 		= Global.LOGO8UPDATE2SLAVE_TYPE;
	public static final int TYPE_CODE_LOGO8UPDATE4 				= Global.LOGO8Update4_TYPE;
	public static final int TYPE_CODE_LOGO8UPDATE4_SLAVE 		= Global.LOGO8UPDATE4SLAVE_TYPE;
	public static final int TYPE_CODE_S7 						= Global.S7_TYPE;
	/**
	 * Literal codes as well; they must not clash with the Global-based ones.
	 */
	public static final int TYPE_CODE_HMI 						= 300;
	public static final int TYPE_CODE_LOGO_TDE 					= 400;
	public static final int TYPE_CODE_MODBUS 					= Global.MODBUS_TYPE;
	public static final int TYPE_CODE_CIM 						= Global.CIM_TYPE;
	
	/**
	 * Holds every code declared above, with model codes first and the two generic codes last. A
	 * new device type needs its code both declared and added here.
	 */
	public static final Integer[] ALL_TYPE_CODES = { 
		TYPE_CODE_LOGO7, TYPE_CODE_LOGO8, TYPE_CODE_LOGO8UPDATE1, TYPE_CODE_LOGO8UPDATE2, 
		TYPE_CODE_LOGO7_SLAVE, TYPE_CODE_LOGO8_SLAVE, TYPE_CODE_LOGO8UPDATE1_SLAVE, TYPE_CODE_LOGO8UPDATE2_SLAVE, 
		TYPE_CODE_LOGO8UPDATE4, TYPE_CODE_LOGO8UPDATE4_SLAVE,
		TYPE_CODE_S7, TYPE_CODE_HMI, TYPE_CODE_LOGO_TDE, TYPE_CODE_MODBUS, TYPE_CODE_CIM,
		TYPE_CODE_NON_PROJECT_DEVICE, TYPE_CODE_SLAVE_DEVICE
	};

	/** Provides the unique type code for the device type. */
	public abstract int getTypeCode();
	
	/**
	 * EthernetDevice derives this from the class name minus its "Device" suffix.
	 */
	public abstract String getType();
	
	public String getID();
	public void setID(String id);

	public void setName(String name);
	public String getName();
	
	public boolean readOnly();

	public DeviceConnector[] getDeviceConnectors();

	/**
	 * Gets the dynamic <code>DeviceConnector</code>.
	 * @return The dynamic <code>DeviceConnector</code> or <i>null</i> if the device has no dynamic <code>DeviceConnector</code>.
	 */
	public DynamicConnector getDynamicDeviceConnector();

	/**
	 * EthernetDevice returns the connector's own index.
	 */
	public abstract int getDeviceConnectorIndex(DeviceConnector connector);
	
	public DeviceConnector getDeviceConnector(int index);

	public abstract NetworkConfiguration getNetworkConfiguration();

	public String getDeviceImagePath();
	
	/**
	 * EthernetDevice compares by identity.
	 */
	public abstract boolean isSameDevice(Object obj);

	public void addPropertyChangeListener(DevicePropertyChangeListener listener);
	
	public void fireDevicePropertyChangeEvent(DevicePropertyChangeEvent event);
	
	/**
	 * @return supports for dynamic Device or not
	 */
	public boolean isDynamicSupportDevice();
	
	/**
	 * @return IP address 
	 * The returned string object indicates the IP address<br>
	 */
	public String getIpAddress();
	
	/**
	 * @return mask address
	 * The returned string object indicates the mask address<br>
	 */
	public String getMskAddress();
	
	/**
	 * @return Gateway
	 * The returned string object indicates the Gateway<br>
	 */
	public String getGateway();
	
	/**
	 * EthernetDevice reports true while the counter is above zero.
	 */
	public boolean isOnline();
	
	/**
	 * Sets IP address <br/>
	 * @param ipAddress IP address
	 */
	public void setIpAddress(String ipAddress);
	
	/**
	 * Sets mask adress <br/>
	 * @param mskAddress mask adress
	 */
	public void setMskAddress(String mskAddress);

	public int getCounter();

	/**
	 * Increments the counter; it takes no value.
	 */
	public void setCounter();

	/**
	 * Sets the counter back to zero, which makes isOnline() false in EthernetDevice.
	 */
	public void resetCounter();

	/** @return the scan method - detect device method */
	public DeviceInfo.ScanMethod getScanMethod();

	/** Sets the scan method
	 * @param scanMethod detect device method 
	 */
	public void setScanMethod(DeviceInfo.ScanMethod scanMethod);

	public void removeAllPropertyChangeListeners();
	
	/**
	 * @return whether the device is compatible with S7 devices.
	 */
	public boolean isS7CompatibleDeviceType();
	
	public boolean isModbusCompatibleDeviceType();

	/**
	 * The connection is chosen by both remote IP and connection ID.
	 */
	public void deleteConnection(String remoteIP, int connectionID);

	public void addConnection(EthernetConnection newConnection);
	
	/**
	 * In EthernetDevice this detaches all connectors and drops the listener list.
	 */
	public void dispose();
}
