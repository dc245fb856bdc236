/*
 * Builds, on every request, a new tree of EthernetDeviceGroup objects listing the Ethernet device
 * classes that the current NetworkProject supports. The project's two-dimensional class table is
 * flattened into one list. Each subgroup is offered a fixed set of candidate classes in a fixed
 * order and keeps only those present in that list. A root group holds the subgroups; when
 * Global.isIDECProduct() is true, s7Group and simaticPanelGroup are left out and the Logo7 classes
 * are skipped. The single instance is created lazily by getInstance and holds no state.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.Logo7Device;
import DE.allevel.ad.net.model.device.Logo7SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.Logo8SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.Logo8Update1SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Update2Device;
import DE.allevel.ad.net.model.device.Logo8Update2SlaveDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;

import java.util.ArrayList;
import java.util.List;

public class EthernetDeviceGroupAllocation {

    protected static EthernetDeviceGroupAllocation fSingletonInstance;

    private EthernetDeviceGroupAllocation() {
    }

    public static EthernetDeviceGroupAllocation getInstance() {
        // Lazily creates the only instance; the private constructor keeps other code from making
        // more.
        if (fSingletonInstance == null) {
            fSingletonInstance = new EthernetDeviceGroupAllocation();
        }
        return fSingletonInstance;
    }

    public EthernetDeviceGroup getEthernetDeviceGroupAllocation() {

        EthernetDeviceGroup rootGroup = new EthernetDeviceGroup("Devices");
        // The root is marked not visible and serves only as the container for the subgroups.
        rootGroup.setVisible(false);
        Class[][] deviceTypes = NetworkProject.getInstance().getSupportDeviceList();
        // Without a supported-device table, the root is returned with no subgroups.
        if (deviceTypes == null) {
            return rootGroup;
        }
        List<Class> availableDevices = new ArrayList<Class>();
        // Flattens the table, so row boundaries play no part in grouping.
        for (int i = 0; i < deviceTypes.length; i++) {
            for (int j = 0; j < deviceTypes[i].length; j++) {
                 availableDevices.add(deviceTypes[i][j]);
            }
        }
        EthernetDeviceGroup logoGroup = getLogoDeviceGroup(availableDevices);
        EthernetDeviceGroup LogoSlaveGroup = getLogoSlaveDeviceGroup(availableDevices);
        EthernetDeviceGroup s7Group = new EthernetDeviceGroup("S7");
        addDeviceToGroup(s7Group, S7Device.class, availableDevices);
        EthernetDeviceGroup modGroup = new EthernetDeviceGroup("Modbus");
        addDeviceToGroup(modGroup, ModbusDevice.class, availableDevices);
        EthernetDeviceGroup simaticPanelGroup = new EthernetDeviceGroup("SimaticPanel");
        addDeviceToGroup(simaticPanelGroup, SimaticPanelDevice.class, availableDevices);
        EthernetDeviceGroup logoTDEGroup = new EthernetDeviceGroup("LogoTDE");
        addDeviceToGroup(logoTDEGroup, LogoTDEDevice.class, availableDevices);
        
       
        // Subgroups are added even when empty; for example, modGroup stays in the tree when
        // ModbusDevice is not in the table. The order of the root's children follows these calls.
        rootGroup.addElement(logoGroup);
        if (!Global.isIDECProduct()) {
            rootGroup.addElement(s7Group);
        }
        rootGroup.addElement(modGroup);
        if (!Global.isIDECProduct()) {
           rootGroup.addElement(simaticPanelGroup);
        }
        rootGroup.addElement(logoTDEGroup);
        rootGroup.addElement(LogoSlaveGroup);
        
        return rootGroup;
        
    }

    private EthernetDeviceGroup getLogoDeviceGroup(List<Class> availableDevices) {
        EthernetDeviceGroup logoGroup = new EthernetDeviceGroup("Logo");
        // Candidates are offered in the order Update2, Update1, plain, then the 7 class, and the
        // group keeps that order for the ones found.
        addDeviceToGroup(logoGroup, Logo8Update2Device.class, availableDevices);
        addDeviceToGroup(logoGroup, Logo8Update1Device.class, availableDevices);
        addDeviceToGroup(logoGroup, Logo8Device.class, availableDevices);
        if (!Global.isIDECProduct()) {
           addDeviceToGroup(logoGroup, Logo7Device.class, availableDevices);
        }
        return logoGroup; 
    }
    
    private EthernetDeviceGroup getLogoSlaveDeviceGroup(List<Class> availableDevices) {
        EthernetDeviceGroup LogoSlaveGroup = new EthernetDeviceGroup("LogoSlave");
        addDeviceToGroup(LogoSlaveGroup, Logo8Update2SlaveDevice.class, availableDevices);
        addDeviceToGroup(LogoSlaveGroup, Logo8Update1SlaveDevice.class, availableDevices);
        addDeviceToGroup(LogoSlaveGroup, Logo8SlaveDevice.class, availableDevices);
        if (!Global.isIDECProduct()) {
           addDeviceToGroup(LogoSlaveGroup, Logo7SlaveDevice.class, availableDevices);
        }
        return LogoSlaveGroup;
    }

    private void addDeviceToGroup(EthernetDeviceGroup group, Class deviceClass, List<Class> availableDevices) {
        // List.contains compares Class objects by equality, so only the exact class matches; a
        // subclass of a supported class is not added.
        if (availableDevices.contains(deviceClass)) {
            group.addElement(deviceClass);
        }
    }
    
}
