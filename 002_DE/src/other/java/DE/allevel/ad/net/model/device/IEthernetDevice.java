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
 * A device on the Ethernet network, saved through Storable and Serializable.
 */
public interface IEthernetDevice extends Storable, Serializable {
    /**
     * 1000 and 1001 are fixed here, while the LOGO, S7 and Modbus codes come from Global.
     */
    int TYPE_CODE_NON_PROJECT_DEVICE = 1000;

    int TYPE_CODE_SLAVE_DEVICE = 1001;

    // LOGO Family
    int TYPE_CODE_LOGO7 = Global.LOGO7_TYPE;

    int TYPE_CODE_LOGO8 = Global.LOGO8_TYPE;

    int TYPE_CODE_LOGO8UPDATE1 = Global.LOGO8Update1_TYPE;

    int TYPE_CODE_LOGO7_SLAVE = Global.LOGO7SLAVE_TYPE;

    int TYPE_CODE_LOGO8_SLAVE = Global.LOGO8SLAVE_TYPE;

    int TYPE_CODE_LOGO8UPDATE1_SLAVE = Global.LOGO8UPDATE1SLAVE_TYPE;

    // Siemens PLC
    int TYPE_CODE_S7 = Global.S7_TYPE;

    // HMI device
    int TYPE_CODE_HMI = 300;

    int TYPE_CODE_LOGO_TDE = 400;

    // Modbus device
    int TYPE_CODE_MODBUS = Global.MODBUS_TYPE;

    /**
     * EthernetDevice derives this from the class name minus its "Device" suffix.
     */
    String getType();

    /**
     * EthernetDevice.createDevice maps a type code back to its device class.
     */
    int getTypeCode();

    // Every device must have an unique id , even if user uses the same name for
    // different devices
    String getID();

    void setID(String id);

    void setName(String name);

    String getName();

    // Not allow to edit the properties
    boolean readOnly();

    // get all connections of the device
    DeviceConnector[] getDeviceConnectors();

    // get the dynamic connection of the device
    DynamicConnector getDynamicDeviceConnector();

    // get the index of device connection, and then device can use it to discern
    // which DeviceConnect is used (Normal, dynamic,...)
    int getDeviceConnectorIndex(DeviceConnector connector);

    // get the device connection with specify same index
    DeviceConnector getDeviceConnector(int index);

    NetworkConfiguration getNetworkConfiguration();

    String getDeviceImagePath();

    // if two devices are the same device
    // NOTE: in most case, this equals to == operator, which means there are two
    // references on the same object.
    boolean isSameDevice(Object obj);

    void addPropertyChangeListener(DevicePropertyChangeListener listener);

    void fireDevicePropertyChangeEvent(DevicePropertyChangeEvent event);

    // If the device can be connected with dynamic connection
    boolean isDynamicSupportDevice();

    String getIpAddress();

    String getMskAddress();

    String getGateway();

    /**
     * In EthernetDevice, true while getCounter returns more than zero.
     */
    boolean isOnline();

    void setIpAddress(String newIpAddress);

    void setMskAddress(String newMskAddress);

    // For online device is online:
    // this counter is used for ping and connection check
    int getCounter();

    /**
     * Increments the counter rather than setting a given value.
     */
    void setCounter();

    void resetCounter();

    DeviceInfo.ScanMethod getScanMethod();

    void setScanMethod(DeviceInfo.ScanMethod type);

    void removeAllPropertyChangeListeners();

    boolean isS7CompatibleDeviceType();

    boolean isModbusCompatibleDeviceType();

    /**
     * Removes the connection matching both the remote IP and the connection ID.
     */
    void deleteConnection(String remoteIP, int conncectionID);

    void addConnection(EthernetConnection newConnection);

    void dispose();
}
