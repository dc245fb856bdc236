/*
 * Contract for network devices: identity (id, name, type string and numeric type code), connectors
 * with an optional dynamic one, the network configuration with IP and subnet mask, property-change
 * listeners, an online response counter and the scan method. Type codes for non-project devices
 * (1000), slave devices (1001), HMI (300) and TDE (400) are fixed here. The LOGO and S7 codes come
 * from Global. EthernetDevice.createDevice matches getTypeCode() against these codes to choose a
 * concrete class.
 */
package DE.allevel.ad.net.model.device;

import CH.ifa.draw.util.Storable;

import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.event.device.DevicePropertyChangeEvent;
import DE.allevel.ad.net.event.device.DevicePropertyChangeListener;
import DE.allevel.ad.net.scan.DeviceInfo;

import java.io.Serializable;

public interface IEthernetDevice extends Storable,Serializable{
	static final int TYPE_CODE_NON_PROJECT_DEVICE = 1000;
	static final int TYPE_CODE_SLAVE_DEVICE = 1001;
	static final int TYPE_CODE_LOGO7 = Global.LOGO7_TYPE;
	static final int TYPE_CODE_LOGO8 = Global.LOGO8_TYPE;
	static final int TYPE_CODE_LOGO7_SLAVE = Global.LOGO7SLAVE_TYPE;
	static final int TYPE_CODE_LOGO8_SLAVE = Global.LOGO8SLAVE_TYPE;
	static final int TYPE_CODE_S7 = Global.S7_TYPE;
	static final int TYPE_CODE_HMI = 300;
	static final int TYPE_CODE_LOGO_TDE = 400;
	/**
	 * Numeric code compared against the TYPE_CODE constants; each concrete device returns one
	 * fixed value.
	 */
	public abstract int getTypeCode();
	public abstract String getType();
	public abstract String getID();
	public abstract void setID(String id);
	public abstract void setName(String name);
	public abstract String getName();
	public abstract boolean readOnly();
	public abstract DeviceConnector[] getDeviceConnectors();
	public abstract DynamicConnector getDynamicDeviceConnector();
	public abstract int getDeviceConnectorIndex(DeviceConnector connector);
	public abstract DeviceConnector getDeviceConnector(int index);
	public abstract NetworkConfiguration getNetworkConfiguration();
	public abstract String getDeviceImagePath();
	/**
	 * Tells whether obj is this device; EthernetDevice answers by identity.
	 */
	public abstract boolean isSameDevice(Object obj);
	public abstract void addPropertyChangeListener(DevicePropertyChangeListener listener);
	public abstract void fireDevicePropertyChangeEvent(DevicePropertyChangeEvent event);
	public abstract boolean isDynamicSupportDevice();
	public abstract String getIpAddress();
	public abstract String getMskAddress();
	public abstract boolean isOnline();
	public abstract void setIpAddress(String ipAddress);
	public abstract void setMskAddress(String mskAddress);
	public abstract int getCounter();
	/**
	 * Takes no argument: each call records one more response instead of setting a value.
	 */
	public abstract void setCounter();
	public abstract void resetCounter();		
	public abstract DeviceInfo.ScanMethod getScanMethod();
	public abstract void setScanMethod(DeviceInfo.ScanMethod scanMethod);
	public abstract void removeAllPropertyChangeListeners();
}
