/*
 * Builds the device-selection tree for a given hardware: a hidden root holding five named groups,
 * each filled only with the device classes that the hardware's supported-device property lists. A
 * single lazily created instance is shared, and it holds no state, so repeated calls for the same
 * hardware yield equal but separate trees.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.net.model.device.Logo7Device;
import DE.allevel.ad.net.model.device.Logo7SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.Logo8SlaveDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Hardware-dependent allocation of device elements to tree groups for the tree's selection options.
 */
public class EthernetDeviceGroupAllocation
{
    /** Singleton pattern instance */
    protected static EthernetDeviceGroupAllocation fSingletonInstance;

    /**
     * Private default constructor as required by singleton pattern. Use getInstance() to get the instance.
     */
    private EthernetDeviceGroupAllocation()
    {
        // nothing
    }

    /**
     * Factory method for getting singleton instance.
     */
    public static EthernetDeviceGroupAllocation getInstance()
    {
        // The instance is created on the first call and the same object is returned on every later
        // call.
        if (fSingletonInstance == null)
        {
            fSingletonInstance = new EthernetDeviceGroupAllocation();
        }
        return fSingletonInstance;
    }

    /**
     * Returns the tree of device groups holding the device classes supported by the given hardware.
     */
    public EthernetDeviceGroup getEthernetDeviceGroupAllocation(Hardware hardware)
    {
        EthernetDeviceGroup etherentDeviceTree = new EthernetDeviceGroup("Devices");
        // The root only carries the groups, so it is marked not visible and the menu shows the
        // groups directly.
        etherentDeviceTree.setVisible(false);

        // Get the supported device list;
        Class[][] supprotDeviceType = (Class[][])hardware.getProperty("supprotDeviceType");

        // Hardware without the property gets an empty, hidden root with no groups at all.
        if (supprotDeviceType == null)
        {
            return etherentDeviceTree;
        }

        // The two-dimensional array is flattened into one list so membership checks ignore which
        // row a class came from.
        List docAttrsFromHardware = new ArrayList();
        for (int i = 0; i < supprotDeviceType.length; i++)
        {
            for (int j = 0; j < supprotDeviceType[i].length; j++)
            {
                docAttrsFromHardware.add(supprotDeviceType[i][j]);
            }

        }

        EthernetDeviceGroup logo = new EthernetDeviceGroup("Logo");
        // Each group receives only the listed classes, in call order; a group with none still gets
        // added below, empty.
        addDeviceToGroup(logo, Logo8Device.class, docAttrsFromHardware);
        addDeviceToGroup(logo, Logo7Device.class, docAttrsFromHardware);

        EthernetDeviceGroup sLogo = new EthernetDeviceGroup("LogoSlave");
        addDeviceToGroup(sLogo, Logo8SlaveDevice.class, docAttrsFromHardware);
        addDeviceToGroup(sLogo, Logo7SlaveDevice.class, docAttrsFromHardware);

        EthernetDeviceGroup s7 = new EthernetDeviceGroup("S7");
        addDeviceToGroup(s7, S7Device.class, docAttrsFromHardware);

        EthernetDeviceGroup panel = new EthernetDeviceGroup("SimaticPanel");
        addDeviceToGroup(panel, SimaticPanelDevice.class, docAttrsFromHardware);

        EthernetDeviceGroup logoTDE = new EthernetDeviceGroup("LogoTDE");
        addDeviceToGroup(logoTDE, LogoTDEDevice.class, docAttrsFromHardware);

        // adding groups to menu in desired order
        etherentDeviceTree.addElement(logo);
        // Menu order comes from these calls, not from build order, so LogoSlave ends last although
        // it was built second.
        etherentDeviceTree.addElement(s7);
        etherentDeviceTree.addElement(panel);
        etherentDeviceTree.addElement(logoTDE);
        etherentDeviceTree.addElement(sLogo);

        return etherentDeviceTree;
    }

    private void addDeviceToGroup(EthernetDeviceGroup etherentDeviceTree, Class clz, List docAttrsFromHardware)
    {
        // Class objects compare by identity, so only the exact class matches; a listed subclass
        // would not put its parent class in the group.
        if (docAttrsFromHardware.contains(clz))
        {
            etherentDeviceTree.addElement(clz);
        }
    }
}
