/*
 * Holds the devices, hardware, drawing properties and project file of one network project, and
 * tells registered observers after each device addition or removal. All devices live in one list
 * that also holds non-project and unknown devices. getInProjectDeviceList, getNonProjectDeviceList
 * and getUnknowDeviceList each build a fresh filtered list from it, and isFull counts only project
 * devices. Adding or removing a device also updates the IP and name registries, the device's
 * network event listener registration, and a counter of LSC81 devices that isContain81Props reads.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.model.DrawingHistoryEntry;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.net.event.network.device.DeviceResource;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * model Of network
 * 
 */
public class NetworkModel extends Observable
{
  /**
   * Upper bound on project devices checked by isFull; non-project and unknown devices do not count
   * toward it.
   */
  public static final int MAX_DEVICE_NUM = 32;

  /* project name */
  private String fProjectName = null;

  // logo8 hardware
  protected Logo8 fHardware;

  // device list
  protected List<EthernetDevice> fDevices = new ArrayList<EthernetDevice>();

  protected DrawingProperties fDrawingProperties;

  // projectFile for store model's data
  protected File fProjectFile;

  public static final int NON_PROJECT_DEVICE_REMOVE_DONE = 0;

  public static final int NON_PROJECT_DEVICE_REMOVE_FAILED = -1;

  public static final int NON_PROJECT_DEVICE_NOT_FOR_THE_DIAGRAM = 1;

  public static final String DEFAULT_PROJECT_NAME = "Project";

  /**
   * Counts devices per project key; the only key written here is "ProjectV8.1", raised for each
   * added LSC81 device and lowered for each removed one.
   */
  private Map<String, Integer> projProps = new Hashtable<String, Integer>();

  /**
   * A new model starts with a default Logo8 hardware, the default project name and an untitled
   * project file carrying that name, so getProjectFile returns a file even before one is set.
   */
  public NetworkModel()
  {
    fHardware = new Logo8();
    fProjectName = DEFAULT_PROJECT_NAME;
    fProjectFile = new UntitledFile(fProjectName);
  }

  public String getProjectName()
  {
    return fProjectName;
  }

  public void setProjectName(String projectName)
  {
    this.fProjectName = projectName;
  }

  /**
   * return all devices in project
   * 
   * @return
   */
  public List<EthernetDevice> getInProjectDeviceList()
  {
    // A new list is built on each call, so callers can change it without touching fDevices; the
    // filter is the same rule as isProjectDevice.
    List<EthernetDevice> deviceList = new ArrayList<EthernetDevice>();
    for (EthernetDevice device : fDevices)
    {
      if (!(device instanceof NonProjectDevice) && !(device instanceof IUnknownDevice))
      {
        deviceList.add(device);
      }
    }
    return deviceList;
  }

  /**
   * add device to model
   * 
   * @param device
   */
  public boolean addEthernetDevice(IEthernetDevice device)
  {
    // PC devices are refused at once with false and no side effects. A device already in the list
    // is not added twice and its counter is not raised, but the IP, name and listener steps below
    // still run. The return value is true only when the list actually grew.
    boolean ret = false;
    if (device instanceof PCDevice)
    {
      return ret;
    }

    if (device instanceof EthernetDevice)
    {
      if (!(fDevices.contains(device)))
      {
        ret = fDevices.add((EthernetDevice) device);
        if (device instanceof LogoDevice)
        {
          // Connection IDs of a Logo device are corrected only when it first joins the list.
          EthernetConnectionUtil.remediateConnectionId((LogoDevice) device);
        }
        addProjProps(device);
      }
    }

    if (this.isProjectDevice(device))
    {
      // Any entry for this address is removed before it is added again with the current gateway,
      // so re-adding a device refreshes its gateway.
      DeviceIpAddrUtil.removeDeviceIpInfo(device.getIpAddress());
      DeviceIpAddrUtil.addDeviceIpInfo(device.getIpAddress(), device.getGateway());
    }
    DeviceNameUtil.addDeviceName(device.getName());

    // add this device as network listener
    DeviceResource.getDeviceResource(device).registerNetworkEventListener();

    // Observers are notified on every call that gets past the PC check, even when the device was
    // already present.
    this.setChanged();
    this.notifyObservers();
    return ret;
  }

  
  
  public boolean isProjectDevice(IEthernetDevice device)
  {
    // A device counts as a project device when it is neither a NonProjectDevice nor an
    // IUnknownDevice.
    return !(device instanceof NonProjectDevice) && !(device instanceof IUnknownDevice);
  }
  

  private void addProjProps(IEthernetDevice device)
  {
    // Example: adding two Modbus devices leaves "ProjectV8.1" at 2; other device types leave the
    // map unchanged.
    if (isLSC81Device(device))
    {
      if (projProps.containsKey("ProjectV8.1"))
      {
        Integer nums = projProps.get("ProjectV8.1");
        projProps.put("ProjectV8.1", ++nums);
      }
      else
      {
        projProps.put("ProjectV8.1", 1);
      }
    }
  }

  /**
   * remove a device from model
   * 
   * @param device
   */
  public boolean removeEthernetDevice(IEthernetDevice device)
  {
    // Cleanup of IP info, name, property listeners and network listener runs whether or not the
    // device was in the list. The LSC81 counter is lowered only when the list really held the
    // device, so removing a device that was never added cannot lower the count.
    boolean ret = false;
    if (device instanceof EthernetDevice)
    {
      ret = fDevices.remove((EthernetDevice) device);
    }

    if (this.isProjectDevice(device))
    {
      DeviceIpAddrUtil.removeDeviceIpInfo(device.getIpAddress());
    }
    DeviceNameUtil.removeDeviceName(device.getName());

    // remove all listener registered by this device
    device.removeAllPropertyChangeListeners();

    // remove this device as network listener
    DeviceResource.getDeviceResource(device).unRegisterNetworkEventListener();

    this.setChanged();
    this.notifyObservers();
    if (ret)
    {
      reduceProjProps(device);
    }
    return ret;
  }

  private boolean isLSC81Device(IEthernetDevice device)
  {
    // Logo8Update1, Modbus and Logo8Update1 slave devices are the types counted under
    // "ProjectV8.1".
    if (device instanceof Logo8Update1Device || device instanceof ModbusDevice
        || device instanceof Logo8Update1SlaveDevice)
    {
      return true;
    }
    return false;
  }

  private void reduceProjProps(IEthernetDevice device)
  {
    // The counter is lowered only if the key already exists; e.g. 2 becomes 1, and
    // isContain81Props still reports true.
    if (isLSC81Device(device) && projProps.containsKey("ProjectV8.1"))
    {
      Integer nums = projProps.get("ProjectV8.1");
      projProps.put("ProjectV8.1", --nums);
    }
  }

  /**
   * get Logo8 hardware
   * 
   * @return logo8 hardware object
   */
  public Logo8 getHardware()
  {
    return fHardware;
  }

  /**
   * @param hardware
   *          the fHardware to set
   */
  public void setHardware(Logo8 hardware)
  {
    this.fHardware = hardware;
  }

  /**
   * return all drawing history
   */
  public DrawingProperties getDrawingProperties()
  {
    // Created on first access with one default history entry, so callers always receive an object
    // holding at least one entry.
    if (fDrawingProperties == null)
    {
      fDrawingProperties = new DrawingProperties();
      fDrawingProperties.addHistoryEntry(new DrawingHistoryEntry());
    }

    return fDrawingProperties;
  }

  /**
   * @param projectFile
   *          the fProjectFile to set
   */
  public void setProjectFile(File projectFile)
  {
    this.fProjectFile = projectFile;
  }

  /**
   * @return the fProjectFile
   */
  public File getProjectFile()
  {
    return fProjectFile;
  }

  /**
   * rename project
   * 
   * @param newProjectName
   */
  public void renameProject(String newProjectName)
  {
    // An untitled project gets a new UntitledFile carrying the new name; a project with a real
    // file keeps that file and only its name changes.
    if (this.fProjectFile instanceof UntitledFile)
    {
      this.fProjectFile = new UntitledFile(newProjectName);
      this.fProjectName = newProjectName;
    }
    else
    {
      this.fProjectName = newProjectName;
    }
  }

  public NonProjectDevice createNonProjectDevice(int refTypeCode, String ip)
  {
    // The device is built and given its IP address but is not added to the model; a caller must
    // pass it to addEthernetDevice.
    NonProjectDevice device = new NonProjectDevice(refTypeCode);
    // set Ip address
    device.getNetworkConfiguration().setIPAddress(ip);
    return device;
  }

  public List<NonProjectDevice> getNonProjectDeviceList()
  {
    ArrayList<NonProjectDevice> deviceList = new ArrayList<NonProjectDevice>();

    for (EthernetDevice device : fDevices)
    {
      if (device instanceof NonProjectDevice)
      {
        deviceList.add((NonProjectDevice) device);
      }
    }
    return deviceList;
  }

  public boolean isFull()
  {
    // Example: with 32 project devices plus any number of non-project or unknown ones, the model
    // reports full.
    return this.getInProjectDeviceList().size() >= NetworkModel.MAX_DEVICE_NUM;
  }

  /**
   * get All unknow device
   * 
   * @return IUnknowDevice List
   */
  public List<IUnknownDevice> getUnknowDeviceList()
  {
    List<IUnknownDevice> list = new ArrayList<IUnknownDevice>();
    for (EthernetDevice device : fDevices)
    {
      if (device instanceof IUnknownDevice)
      {
        list.add((IUnknownDevice) device);
      }
    }
    return list;
  }

  /**
   * whether project contain LSC81 device
   * 
   * @return the contain result
   */
  public boolean isContain81Props()
  {
    boolean result = false;
    Integer props81Nums = projProps.get("ProjectV8.1");
    // True only while at least one counted device remains; a missing key or a count of zero gives
    // false.
    if (props81Nums != null && props81Nums > 0)
    {
      result = true;
    }

    return result;
  }
}
