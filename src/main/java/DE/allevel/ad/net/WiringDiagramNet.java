package DE.allevel.ad.net;

import DE.allevel.ad.logo.model.DrawingHistoryEntry;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.net.event.network.device.DeviceResource;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * This class is designed to represent a part of wiring diagram with network
 * devices like devices which belong to the current network project and devices
 * which do not belong to the current network project but still connected to the
 * current network project mostly as end point devices.
 */
public class WiringDiagramNet {
	private static final long serialVersionUID = 1L;
	private String fProjectName = null;
	protected Logo8 fHardware; // hardware model

	/**
	 * Project devices and out-of-project devices are kept in separate lists. addEthernetDevice and
	 * removeEthernetDevice pick the list by type.
	 */
	protected List<EthernetDevice> inProjectDevices = new ArrayList<EthernetDevice>();
	private List<NonProjectDevice> outOfProjectDevices = new ArrayList<NonProjectDevice>();
	protected DrawingProperties fDrawingProperties;
	protected File fProjectFile;

	public static final int NON_PROJECT_DEVICE_REMOVE_DONE = 0;
	public static final int NON_PROJECT_DEVICE_REMOVE_FAILED = -1;
	public static final int NON_PROJECT_DEVICE_NOT_FOR_THE_DIAGRAM = 1;
	/**
	 * Out-of-project ids read "<owner device id>+<rest>".
	 * updateDiagramForOutOfProjectEthernetDevice uses a literal "+" that must stay equal to this.
	 */
	public static final String NON_PROJECT_DEVICE_ID_SEPERATOR = "+";
	public static final String DEFAULT_PROJECT_NAME = "Project";

	/**
	 * Default constructor for creating a new project which is treat as that
	 * file has not been saved yet.
	 */
	public WiringDiagramNet() {
		fHardware = new Logo8();
		fProjectName = DEFAULT_PROJECT_NAME;

		// Initialise the project file with an UntitledFile object instance
		fProjectFile = new UntitledFile(fProjectName);
	}

	/**
	 * Constructor for a logical network of an existent network project.
	 * 
	 * @param projectName
	 *            the network project name.
	 * @param hardware
	 *            the hardware device that is used as media terminal.
	 */
	public WiringDiagramNet(String projectName, Logo8 hardware) {
		// fProjectFile stays null here until setProjectFile is called.
		fHardware = hardware;
		fProjectName = projectName;
	}

	/**
	 * Returns the current project name.
	 * 
	 * @return
	 */
	public String getProjectName() {
		return fProjectName;
	}

	/**
	 * Sets the current project name
	 * 
	 * @param fProjectName
	 */
	public void setProjectName(String fProjectName) {
		this.fProjectName = fProjectName;
	}

	public List<EthernetDevice> getInProjectDeviceList() {
		// A copy, so callers cannot change the project list through it.
		return new ArrayList<EthernetDevice>(inProjectDevices);
	}

	public boolean addEthernetDevice(IEthernetDevice device) {
		boolean ret = false;
		// NonProjectDevice is checked first, so such a device never enters the in-project list. A
		// duplicate by equals is not added and gives false, but listener registration and the
		// action update run anyway.
		if (device instanceof NonProjectDevice) {
			if (!outOfProjectDevices.contains(device)) {
				ret = outOfProjectDevices.add((NonProjectDevice) device);
			}
		}else if(device instanceof EthernetDevice){
			if (!inProjectDevices.contains(device)) {
				ret = inProjectDevices.add((EthernetDevice) device);
				if(device instanceof LogoDevice){
					// Connection ids are remediated only when a LogoDevice is newly added.
					EthernetConnectionUtil.remediateConnectionId((LogoDevice) device);
				}
			}
		}
		DeviceResource.getDeviceResource(device).registerNetworkEventListener();
		NetworkProject.getInstance().enableDisableActions();
		return ret;
	}

	public boolean removeEthernetDevice(IEthernetDevice device) {
		boolean ret = false;
		if (device instanceof NonProjectDevice) {
			ret = outOfProjectDevices.remove((NonProjectDevice) device);
		}else if (device instanceof EthernetDevice){
			ret = inProjectDevices.remove((EthernetDevice) device);
		}
		// Listeners are removed even when the device was in neither list. The device must not be
		// null.
		device.removeAllPropertyChangeListeners();
		DeviceResource.getDeviceResource(device).unRegisterNetworkEventListener();
		NetworkProject.getInstance().enableDisableActions();
		return ret;
	}

	public void setDeviceList(List<EthernetDevice> deviceList) {
		// iterate over a copy, removeEthernetDevice modifies inProjectDevices
		for (EthernetDevice device : new ArrayList<EthernetDevice>(inProjectDevices)) {
			removeEthernetDevice(device);
		}
		// Drops anything removeEthernetDevice did not take out. Out-of-project devices are kept,
		// and deviceList must not be null.
		inProjectDevices.clear();

		for (EthernetDevice device : deviceList) {
			addEthernetDevice(device);
		}
	}

	public Logo8 getHardware() {
		return fHardware;
	}

	public void setHardware(Logo8 hardware) {
		fHardware = hardware;
	}

	public DrawingProperties getDrawingProperties() {
		// Created on first use with one initial history entry.
		if (fDrawingProperties == null) {
			fDrawingProperties = new DrawingProperties();
			fDrawingProperties.addHistoryEntry(new DrawingHistoryEntry());
		}
		return fDrawingProperties;
	}

	public void setProjectFile(File f) {
		fProjectFile = f;
	}

	/**
	 * Returns the wiring-diagram-net project file
	 * 
	 * @return
	 */
	public File getProjectFile() {
		return fProjectFile;
	}

	/**
	 * Assign a new name to the current project.
	 * 
	 * @param newProjectName
	 *            new project name.
	 */
	public void renameProject(String newProjectName) {
		// Only an unsaved project gets a new UntitledFile. A saved project keeps its file and
		// changes only its name.
		if (fProjectFile instanceof UntitledFile) {
			fProjectFile = new UntitledFile(newProjectName);
			fProjectName = newProjectName;
		} else {
			fProjectName = newProjectName;
		}
	}

	/**
	 * Returns the out of project device with the given id and ip, creating a
	 * new one if none is known
	 * 
	 * @param deviceId
	 *            device id
	 * @param ip
	 *            ip address
	 * @return
	 */
	public NonProjectDevice getAndCreateNonProjectDevice(String deviceId,
			String ip) {
		// A newly created device is not put into the out-of-project list; that is left to
		// addEthernetDevice.
		return getAndCreateOutOfProjectEthernetDevice(deviceId, ip);
	}

	/**
	 * Moves the ids of out of project devices from the device of the old
	 * diagram to the device of the new diagram.
	 * 
	 * @param oldWd
	 * @param newWd
	 */
	public void updateDiagramForOutOfProjectEthernetDevice(WiringDiagram oldWd,
			WiringDiagram newWd) {
		if (oldWd == newWd) {
			return;
		}
		// Moves the owner prefix, e.g. "A+B" becomes "C+B" when the old diagram's device id is "A"
		// and the new one is "C".
		for (NonProjectDevice device : outOfProjectDevices) {
			String id = device.getID();
			if (id.startsWith(oldWd.getNetworkInfo().getDevice().getID() + "+")) {
				device.setID(newWd.getNetworkInfo().getDevice().getID() + "+"
						+ id.substring(id.indexOf("+") + 1));
			}
		}
	}

	private NonProjectDevice getAndCreateOutOfProjectEthernetDevice(
			String deviceId, String ip) {
		NonProjectDevice device = null;
		// check existing
		for (NonProjectDevice d : outOfProjectDevices) {
			// Both id and IP must match. If several devices match, the last one wins.
			if (d.getID().equals(deviceId) && d.getIpAddress().equals(ip)) {
				device = d;
			}
		}

		// create new investigated ethernet point
		if (device == null) {
			device = new NonProjectDevice();
			device.setID(deviceId);
			device.getNetworkConfiguration().setIPAddress(ip);
		}
		return device;
	}

	public List<NonProjectDevice> getNonProjectDeviceList() {
		ArrayList<NonProjectDevice> deviceList = new ArrayList<NonProjectDevice>();
		deviceList.addAll(outOfProjectDevices);
		return deviceList;
	}

	public boolean canRemoveOutOfPojectDevcice(NonProjectDevice d) {
		Vector<EthernetConnection> connections = d.getNetworkConfiguration()
				.getEthernetConnections();
		// Only the first connection is inspected. Removal is refused only when it has transfers
		// and was not created by the user.
		if (connections.size() == 0) {
			return true;
		}
		EthernetConnection connection = connections.get(0);
		List<EthernetConnection.Transfer> transfers = connection.getVMTransactions();
		if (transfers.size() == 0) {
			return true;
		}
		if (!connection.isNotCreateByUser()) {
			return true;
		}
		return false;
	}
}
