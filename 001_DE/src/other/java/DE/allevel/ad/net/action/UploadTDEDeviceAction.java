package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.TDEDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.UnknownTDEDevice;
import DE.allevel.ad.net.util.BusConnectionLineUtil;

import java.awt.Point;

import javax.swing.JOptionPane;

//To upload an device should consider the situation mentioned in below :
//1.some devices does not exist in network drawing
//2.some devices have the same ip but different device type

public class UploadTDEDeviceAction extends UndoableAction {

	private static final long serialVersionUID = 1L;

	// upload source logo device
	private LogoTDEDevice logoTDEDevice;

	private DataTransfer fDt;

	// for undo
	private LogoTDEDevice oldDevice;

	private Point insertLocation;

	public void setLogoDevice(LogoTDEDevice dev) {
		this.logoTDEDevice = dev;
	}

	public void setDataTransfer(DataTransfer dt) {
		this.fDt = dt;
	}

	/**
	 * Opens a socket transfer from the device's own IP address and subnet mask only when none was
	 * set beforehand. The finally block always closes and clears fDt, so every run either gets a
	 * new transfer or opens its own. Returns false on a wrong device type or failed transmission,
	 * and true on success or an already-reported error.
	 */
	@Override
	public boolean doIt() {
		try {
			if (fDt == null) {
				String portType = "Socket";
				String addressName = logoTDEDevice.getNetworkConfiguration()
						.getIPAddress();
				String portMsk = logoTDEDevice.getNetworkConfiguration()
						.getSubnetMask();
				fDt = DataTransferManager.getDataTransfer(addressName, portMsk,
						portType);
			}

			// Any non-TDE target is refused before the drawing or model is touched.
			if (fDt.getDeviceType() != DeviceType.TDE) {
				new LogoError(Application.getInstance().getWindow(),
						"error.wrongDevice", "The target device is not matched!", 0).display();
				return false;
			} 

			DeviceFigure figure = NetworkProject.getInstance()
					.getDeviceFigureByEthernetDevice(
							NetworkProject.getInstance()
									.getNetworkDrawingEditor().drawing(),
							logoTDEDevice);
			// A device not yet in the drawing is added first and its new figure is placed at
			// insertLocation, which clone() captured.
			if (figure == null) {
				// the device is not in the drawing yet,
				// thus, add this new TDE to maps and figure
				NetworkProject.getInstance().addNewDevice(logoTDEDevice);
				figure = NetworkProject.getInstance()
						.getDeviceFigureByEthernetDevice(
								NetworkProject.getInstance()
										.getNetworkDrawingEditor().drawing(),
								logoTDEDevice);
				figure.moveTo(insertLocation);
			}

			// Undo state: an unknown device is kept as it is because it gets replaced by a new
			// object below. Any other device is deep-copied before the upload changes it.
			oldDevice = logoTDEDevice instanceof UnknownTDEDevice ? logoTDEDevice
					: logoTDEDevice.createDeepCopy();

			if (logoTDEDevice instanceof UnknownTDEDevice) {
				// 1.delete the unknown node
				// delete the node must at first, other-wise the
				// FullFilledBasePanel's content will be changed

				DefaultNetworkEventManager.getInstance().processNetworkEvent(
						new DeviceEvent(logoTDEDevice,
								NetworkEventType.DEVICE_REMOVE));

				NetworkDrawing drawingNet = NetworkProject.getInstance()
						.getNetworkDrawingEditor().drawing();
				NetworkModel wdNet = drawingNet.getNetworkModel();

				// change logo_tde_device to tde device
				LogoTDEDevice newDevice = ((UnknownTDEDevice) logoTDEDevice)
						.convertToLogoTDEDevice();

				// 2.add the new tde device
				DefaultNetworkEventManager.getInstance().processNetworkEvent(
						new DeviceEvent(newDevice, NetworkEventType.DEVICE_ADD));

				if (figure != null) {
					figure.setDevice(newDevice);
					BusConnectionLineUtil.refreshBusConnectionLine(figure);
				}
				// Redraws only after the figure points at the new device.
				drawingNet.forceUpdate();

				wdNet.removeEthernetDevice(logoTDEDevice);
				wdNet.addEthernetDevice(newDevice);

				NetworkProject.getInstance().getNetworkProjectTreeTool()
						.createNewDeviceNode(newDevice, false);

				// upload the configuration to new tde device,
				logoTDEDevice = newDevice;

			}

			// By now logoTDEDevice is the converted device when the original was unknown, so the
			// upload goes to the object that is in the model.
			TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(fDt);
			wrapper.upload(logoTDEDevice);

			Application.getInstance().getApplicationSurface().updateUI();
			return true;

		} catch (TransmissionFailedException ex) {
			// the upload failed, report it by returning false
		} catch (ExceptionAlreadyHandledException e) {
			// The error was already shown to the user, so the action still counts as done.
			e.printStackTrace();
			return true;
		} finally {
			// Runs on every path, including the early wrong-device return, so the port never stays
			// open.
			if (null != fDt) {
				fDt.closePort();
				fDt = null;
			}
		}

		return false;
	}

	@Override
	public boolean destroysUndo() {
		return true;
	}

	@Override
	public boolean prepareRedo() {
		return super.prepareRedo();
	}

	/**
	 * Removes the current device from the model, the tree, the listeners and the drawing, then
	 * restores oldDevice at insertLocation. Offline, an unknown old device is not restored, so
	 * undo only removes.
	 */
	@Override
	public void undoIt() {

		// 1.delete the current device from the map.

		NetworkDrawing drawingNet = NetworkProject.getInstance()
				.getNetworkDrawingEditor().drawing();
		NetworkModel wdNet = drawingNet.getNetworkModel();
		drawingNet.forceUpdate();

		wdNet.removeEthernetDevice(logoTDEDevice);
		NetworkProject.getInstance().getNetworkProjectTreeTool()
				.removeDeviceNode(logoTDEDevice);
		// inform the deletion to other panels.
		DefaultNetworkEventManager.getInstance().processNetworkEvent(
				new DeviceEvent(logoTDEDevice, NetworkEventType.DEVICE_REMOVE));

		DeviceFigure df = NetworkProject.getInstance()
				.getDeviceFigureByEthernetDevice(
						NetworkProject.getInstance().getNetworkDrawingEditor()
								.drawing(), logoTDEDevice);
		df.getConstraint().doDelete();

		// recover the old device
		logoTDEDevice = oldDevice;

		// an unknown device is not added back in off line mode
		if (!NetworkProject.getInstance().isGoOnline()
				&& oldDevice instanceof UnknownTDEDevice) {
			return;
		}

		// 2.add the device stored in oldDevice to the map.
		NetworkProject.getInstance().addNewDevice(logoTDEDevice);
		DeviceFigure figure = NetworkProject.getInstance()
				.getDeviceFigureByEthernetDevice(
						NetworkProject.getInstance().getNetworkDrawingEditor()
								.drawing(), logoTDEDevice);
		figure.moveTo(insertLocation);
		BusConnectionLineUtil.refreshBusConnectionLine(figure);
		DefaultNetworkEventManager.getInstance().processNetworkEvent(
				new DeviceEvent(logoTDEDevice, NetworkEventType.DEVICE_ADD));
		
		Application.getInstance().getApplicationSurface().updateUI();

	}

	@Override
	public boolean prepareUndo() {
		return super.prepareUndo();
	}

	/**
	 * Refuses when no device is set, or when the project holds a different object with the same
	 * IP. The same object passes and is uploaded in place.
	 */
	@Override
	public boolean prepareAction() {
		
		if (logoTDEDevice == null) {
			return false;
		}
		
		NetworkProject instance = NetworkProject.getInstance();
		EthernetDevice inProjectDevice = instance.findDeviceByIp(logoTDEDevice
				.getIpAddress());
		if (inProjectDevice != null && inProjectDevice != logoTDEDevice) {
			// a device with same ip address, but it is not equal with
			// logoTDEDevice
			String message = Language
					.getString("msg.uploadDev.devExisted",
							"A device with the IP address % exists in the Network Project.",
							logoTDEDevice.getIpAddress());
			JOptionPane.showMessageDialog(Application.getInstance()
					.getApplicationSurface(), message);
			return false;
		}

		return true;
	}

	/**
	 * Records where the device's figure sits now; doIt and undoIt place figures there. A figure
	 * for logoTDEDevice must exist when this runs.
	 */
	@Override
	public UndoableAction clone() {
		UploadTDEDeviceAction action = (UploadTDEDeviceAction) super.clone();
		action.insertLocation = NetworkProject.getInstance()
				.getDeviceFigureByEthernetDevice(
						NetworkProject.getInstance().getNetworkDrawingEditor()
								.drawing(), logoTDEDevice).displayBox()
				.getLocation();
		return action;
	}
}
