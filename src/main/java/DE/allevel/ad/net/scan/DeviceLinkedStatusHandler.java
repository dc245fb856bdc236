/*
 * Keeps the link status of device figures in the network drawing up to date while the project is
 * online. startGoOnLineMode marks linked figures as loading. After that, scan results arrive
 * through processDeviceStatusPerLifeCycle, as DeviceInfo lists, and through
 * processSingleLinkedDevicePerCycle, as a reachability result for one device. These calls set
 * figures to normal or unknown, add figures for new broadcast devices and delete unknown devices
 * that stop answering. startGoOfflineMode resets statuses and removes unknown devices. Two pieces
 * of state are shared: linkedDeviceVector, a snapshot of the project's linked figures, and
 * scanedDeviceVector, the figures seen in the current cycle, which initialize refreshes and
 * clears.
 */
package DE.allevel.ad.net.scan;

import CH.ifa.draw.framework.Drawing;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.device.DevicePropertyChangeEvent;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.Logo8SlaveDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.NonLogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.net.model.device.UnknownTDEDevice;
import DE.allevel.ad.net.util.BusConnectionLineUtil;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Enumeration;
import java.util.Vector;

public class DeviceLinkedStatusHandler
{
    /**
     * Snapshot of the project's linked figures, reloaded by initialize and startGoOnLineMode; the
     * offline pass and the not-found pass iterate over clones of it.
     */
    private Vector<DeviceFigure> linkedDeviceVector;

    /**
     * Created lazily by getInstance.
     */
    private static DeviceLinkedStatusHandler handler;

    /**
     * Figures matched or added during the current cycle; subtracted from the linked snapshot to
     * find figures that did not answer.
     */
    private Vector<DeviceFigure> scanedDeviceVector = new Vector<DeviceFigure>(10);

    /**
     * The constructor is public, so instances besides the getInstance one can exist; each loads
     * its own snapshot through initialize.
     */
    public DeviceLinkedStatusHandler()
    {
        initialize();
    }

    /**
     * Synchronized so concurrent first calls create only one handler.
     */
    public static synchronized DeviceLinkedStatusHandler getInstance()
    {
        if (handler == null) {
            handler = new DeviceLinkedStatusHandler();
        }
        return handler;
    }

    /**
     * Called on construction and at the end of each cycle that finishes while online, so every
     * cycle compares against a fresh snapshot and an empty seen list.
     */
    public void initialize()
    {
        linkedDeviceVector = NetworkProject.getInstance().getLinkedDeviceFigures();
        scanedDeviceVector.removeAllElements();
    }

    public void startGoOnLineMode()
    {
        NetworkProject.getInstance().getNetworkDrawingEditor().addOnlineActivityIndicator();
        //retrieve all referenced Devices at first
        linkedDeviceVector = NetworkProject.getInstance().getLinkedDeviceFigures();
        // Each non-null figure stays in loading status until a scan reports on it.
        for (DeviceFigure figure : linkedDeviceVector)
        {
            if (figure != null)
            {
                IEthernetDevice device = figure.getEthernetDevice();
                if (device instanceof NonLogoDevice)
                { //don't change the Device state of this none logo Devices
                    continue;
                }
                figure.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_LOADING_STATUS);
            }
        }
        // Redraw once after all status changes.
        NetworkProject.getInstance().getNetworkDrawingEditor().drawing().forceUpdate();
    }

    public void startGoOfflineMode()
    {
        //Change the Devices icon to null status
        NetworkProject.getInstance().getNetworkDrawingEditor().removeOnlineActivityIndicator();
        // Iterating a clone keeps the loop independent of removals made when unknown-device
        // figures are deleted.
        Vector<DeviceFigure> linkedDeviceVectorClone = (Vector<DeviceFigure>) linkedDeviceVector.clone();
        Enumeration<DeviceFigure> e = linkedDeviceVectorClone.elements();
        while (e.hasMoreElements())
        {
            DeviceFigure figure = e.nextElement();
            if (figure != null)
            {
                // Known devices get the null status; figures of unknown devices are removed
                // instead.
                handleOfflineDeviceFigure(figure, DeviceFigure.DeviceLinkStatus.LINK_NULL_STATUS);
            }
        }
        //clean view's selection of DrawingEditor
        NetworkProject.getInstance().getNetworkDrawingEditor().view().clearSelection();
        NetworkProject.getInstance().getNetworkDrawingEditor().drawing().forceUpdate();
    }

    /**
     * Handles one scan result list. A result is matched to a linked figure by IP, MAC and class.
     * If that fails, it is matched to an unlinked figure by IP and class, and that figure gets a
     * bus line. If that fails too, a UDP result creates an unknown-device figure and a TCP result
     * is skipped. Afterwards, linked figures that were not seen are deleted if they are unknown
     * devices, or set to unknown otherwise.
     */
    public synchronized void processDeviceStatusPerLifeCycle(Vector<DeviceInfo> deviceInfoList)
    {
        // Online is rechecked here and inside both loops, so no status is written after the
        // project goes offline and startGoOfflineMode has reset the figures.
        if (!NetworkProject.getInstance().isGoOnline())
        {
            return;
        }

        // Holds the list's lock for the whole enumeration; a producer that synchronizes on the
        // same list waits until the loop ends.
        synchronized (deviceInfoList)
        {
            Enumeration<DeviceInfo> e = deviceInfoList.elements();
            while (e.hasMoreElements())
            {
                if (!NetworkProject.getInstance().isGoOnline())
                {
                    return;
                }
                DeviceInfo deviceInfo = e.nextElement();
                String ipAddress = deviceInfo.getIp();
                String macAddress = deviceInfo.getMac();
                Class deviceClass = deviceInfo.getDeviceClass();

                // This lookup is the strictest match, needing IP, MAC and device class.
                DeviceFigure deviceFigure = NetworkProject.getInstance().retrieveDeviceFigureInLinkedDevices(ipAddress, macAddress, deviceClass);

                // try to find an existing device with the IP outside the linked devices
                if (deviceFigure == null)
                {
                    // Fallback lookup by IP and class only, among figures outside the linked set.
                    deviceFigure = NetworkProject.getInstance().retrieveDeviceFigureWithoutLinkedDevices(ipAddress, deviceClass);
                    if (deviceFigure == null)
                    {
                        if (deviceInfo.getScanMethod() == DeviceInfo.ScanMethod.TCP_DATATRANSFER)
                        {
                            // don't make any processing for new devices found via TCP data transfer
                            continue;
                        }
                        else if (deviceInfo.getScanMethod() == DeviceInfo.ScanMethod.UDP_BROADCAST) //detected via broadcasting
                        {
                            System.out.println("Add device");

                            // A TDE type leads to an UnknownTDEDevice; any other type leads to an
                            // UnknownDevice with its own editor view.
                            if (deviceInfo.getDeviceType() == DeviceType.TDE) // new unknown TDE Device
                            {
                                deviceFigure = addUnkownTDEDevice(deviceInfo, ipAddress, macAddress);
                            }
                            else
                            {
                                deviceFigure = addUnkownDevice(deviceInfo, ipAddress, macAddress);
                            }
                        }
                    }
                    else
                    {
                        // insert the bus connection line for the found device
                        Drawing drawing = NetworkProject.getInstance().getNetworkDrawingEditor().drawing();
                        // An existing figure found outside the linked set is joined to the bus by
                        // a connection line.
                        BusConnectionLineUtil.insertBusConnectionLine(drawing, deviceFigure);
                    }
                }

                IEthernetDevice scannedDevice = deviceFigure.getEthernetDevice();
                // Known devices change only when they are not already normal, so the transition
                // happens once. Unknown devices get their IP refreshed and a property event on
                // every cycle.
                if (!(scannedDevice instanceof IUnknownDevice))
                {
                    if (deviceFigure.getLinkStatus() != DeviceFigure.DeviceLinkStatus.LINK_NORMAL_STATUS)
                    { // make sure only once would be processed
                        //mark exist devices which responsed from UDP-brocasting grid
                        if ((scannedDevice instanceof LogoDevice)
                                || (scannedDevice instanceof Logo8SlaveDevice))
                        {
                            // The UDP stamp lets processSingleLinkedDevicePerCycle keep a normal
                            // status when a later reachability check fails.
                            scannedDevice.setScanMethod(DeviceInfo.ScanMethod.UDP_BROADCAST);
                        }
                        deviceFigure.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_NORMAL_STATUS);
                    }
                }
                else
                {
                    //set RetrieveDevice's NetworkConfiguration and  fire DevicePropertyChangeEvent
                    scannedDevice.getNetworkConfiguration().setDevice(scannedDevice);
                    scannedDevice.setIpAddress(ipAddress);
                    scannedDevice.fireDevicePropertyChangeEvent(new DevicePropertyChangeEvent(scannedDevice, "IP"));
                }

                //clean  check counter for checked devices
                scannedDevice.resetCounter();
                // Recording the figure keeps it out of the not-found pass below.
                scanedDeviceVector.addElement(deviceFigure);
            }
        }

        if (!NetworkProject.getInstance().isGoOnline())
        {
            return;
        }

        //Take care of linked deviceFigures which were not found in this scan
        Vector<DeviceFigure> otherDeviceFigures = (Vector<DeviceFigure>) linkedDeviceVector.clone();
        // What remains are linked figures not reported this cycle. For example, linked {A, B, C}
        // minus scanned {A, C} leaves {B}.
        otherDeviceFigures.removeAll(scanedDeviceVector);
        for (DeviceFigure df : otherDeviceFigures)
        {
            if (!NetworkProject.getInstance().isGoOnline())
            {
                return;
            }
            IEthernetDevice device = df.getEthernetDevice();
            // Only Logo, slave and TDE device types are updated here; other linked figures keep
            // their status.
            if (device instanceof LogoDevice
                    || (device instanceof SlaveDevice)
                    || (device instanceof LogoTDEDevice))
            {
                if (device instanceof IUnknownDevice)
                { // delete unknown devices which did not respond
                    System.out.println("delete device");
                    DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(device, NetworkEventType.DEVICE_REMOVE));
                    // The remove event is sent before the figure's constraint is deleted.
                    df.getConstraint().doDelete();
                }
                else
                {
                    if ((device.getScanMethod() == DeviceInfo.ScanMethod.TCP_DATATRANSFER) &&
                            (df.getLinkStatus() == DeviceFigure.DeviceLinkStatus.LINK_NORMAL_STATUS))
                    {
                        // don't change the link status of the device, 
                        // if the conntion status of this device is "normal",
                        // and this device has been detected via TCP-Scanner. 
                        continue;
                    }
                    // if the opposite Devices not exist just make the Devices' LinkStatus unknown
                    device.setScanMethod(null);
                    // Clearing the scan method drops the TCP or UDP protection until the device is
                    // detected again.
                    df.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_UNKNOWN_STATUS);
                }
            }
        }
        // Reached only while still online; it prepares the snapshot and seen list for the next
        // cycle.
        initialize();
        NetworkProject.getInstance().getNetworkDrawingEditor().drawing().forceUpdate();
    }

    /**
     * Builds an UnknownDevice with an editor view whose drawing is an untitled file named after
     * the device with Unknown hardware. It copies address, mask, gateway and firmware series,
     * registers the device in the project, and returns whatever the MAC lookup then finds.
     */
    private DeviceFigure addUnkownDevice(DeviceInfo deviceInfo, String ipAddress, String macAddress)
    {
        UnknownDevice unknownDevice = new UnknownDevice();
        // the scanned device type is set on the unknown device
        LogoDrawingView deviceView = (LogoDrawingView) Application.getInstance().createView(new FupEditorInfo().getEditorClassName(), false);
        deviceView.drawing().setFile(new UntitledFile(unknownDevice.getName()));
        deviceView.drawing().getWiringDiagram().setHardware(new Unknown());
        unknownDevice.setDrawingView(deviceView);
        unknownDevice.setIpAddress(ipAddress);
        unknownDevice.setMacAddress(deviceInfo.getMac());
        unknownDevice.getNetworkConfiguration().setSubnetMask(deviceInfo.getMask());
        unknownDevice.getNetworkConfiguration().setGateWay(deviceInfo.getGateway());
        unknownDevice.setDeviceType(deviceInfo.getFWSeries());
        NetworkProject.getInstance().addUnknownDevice(unknownDevice);
        // The lookup uses the macAddress argument; the caller passes deviceInfo.getMac(), the same
        // value set on the device above.
        DeviceFigure deviceFigure = NetworkProject.getInstance().retrieveDeviceFigureInLinkedDevices(macAddress);

        return deviceFigure;
    }

    /**
     * Same registration as addUnkownDevice, but without an editor view or device type.
     */
    private DeviceFigure addUnkownTDEDevice(DeviceInfo deviceInfo, String ipAddress, String macAddress)
    {
        UnknownTDEDevice unknownTDEDevice = new UnknownTDEDevice();
        unknownTDEDevice.setIpAddress(ipAddress);
        unknownTDEDevice.setMacAddress(deviceInfo.getMac());
        unknownTDEDevice.getNetworkConfiguration().setSubnetMask(deviceInfo.getMask());
        unknownTDEDevice.getNetworkConfiguration().setGateWay(deviceInfo.getGateway());
        NetworkProject.getInstance().addUnknownDevice(unknownTDEDevice);
        return NetworkProject.getInstance().retrieveDeviceFigureInLinkedDevices(macAddress);
    }

    /**
     * Unknown devices are announced as removed, and their figures are deleted and disposed. Any
     * other device just gets the given status.
     */
    public void handleOfflineDeviceFigure(DeviceFigure df, DeviceFigure.DeviceLinkStatus status)
    {
        IEthernetDevice device = df.getEthernetDevice();
        if (device instanceof IUnknownDevice)
        {
            DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(device, NetworkEventType.DEVICE_REMOVE));
            df.getConstraint().doDelete();
            df.dispose();
        }
        else
        {
            df.setLinkStatus(status);
        }
    }

    /**
     * Handles one reachability result. It acts only on devices in the project's checked list that
     * have a figure in the current drawing. A reachable Logo or slave device becomes normal. An
     * unreachable device becomes unknown, unless it is a Logo or slave device already normal from
     * a UDP broadcast. That case returns early and skips the redraw.
     */
    public synchronized void processSingleLinkedDevicePerCycle(IEthernetDevice device, boolean isReachable)
    {
        // only handle devices which are still in the checked device vector
        Vector<IEthernetDevice> linkedDeviceVector = NetworkProject.getInstance().getCheckedDeviceVector();
        // This local shadows the field and holds devices, not figures.
        if (linkedDeviceVector.contains(device))
        {
            DeviceFigure df = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), device);
            if (df != null)
            {
                if (isReachable)
                {
                    //change ScanMethod for checked devices, if IP address can be reached 
                    if ((device instanceof LogoDevice)
                            || (device instanceof SlaveDevice))
                    { // set the connection successful for all logo & slave devices
                        // The TCP stamp lets processDeviceStatusPerLifeCycle keep this normal
                        // status when the device is missing from a broadcast.
                        device.setScanMethod(DeviceInfo.ScanMethod.TCP_DATATRANSFER);
                        df.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_NORMAL_STATUS);
                    }
                }
                else
                {
                    if ((device instanceof LogoDevice)
                            || (device instanceof SlaveDevice))
                    {
                        if ((device.getScanMethod() == DeviceInfo.ScanMethod.UDP_BROADCAST) &&
                                (df.getLinkStatus() == DeviceFigure.DeviceLinkStatus.LINK_NORMAL_STATUS))
                        {
                            // don't change the link status of the logo  device, 
                            // if the conntion status of this device is "normal",
                            // and this device has been detected via UDP-Broadcast.    
                            return;
                        }
                    }

                    //if the opposite Devices not exist just make the Devices' LinkStatus unknown
                    device.setScanMethod(null);
                    df.setLinkStatus(DeviceFigure.DeviceLinkStatus.LINK_UNKNOWN_STATUS);
                }
                // Reached for reachable devices of any type, even when nothing changed.
                NetworkProject.getInstance().getNetworkDrawingEditor().drawing().forceUpdate();
            }
        }
    }
}
