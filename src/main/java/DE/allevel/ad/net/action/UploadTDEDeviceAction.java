/*
 * Runs an upload for a TDE device through TDEDataTransferWrapper and keeps the network project in
 * step, first turning an UnknownTDEDevice into a LogoTDEDevice. doIt checks the device type,
 * re-adds a missing figure, keeps the prior device in oldDevice, converts it if needed and then
 * uploads. undoIt removes the current device from the model, tree and drawing and puts oldDevice
 * back at insertLocation, which clone records. prepareAction rejects only a second device with the
 * same IP address.
 */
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

/**
 * This Action uploads a TDE Device into the network project; an unknown
 * TDE device is converted into a LogoTDEDevice. The upload can be undone.
 */
public class UploadTDEDeviceAction extends UndoableAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Replaced by the converted device in doIt and by oldDevice in undoIt.
	 */
	private LogoTDEDevice logoTDEDevice;

	/**
	 * Closed and nulled after every doIt, so a redo opens a new transfer.
	 */
	private DataTransfer fDt;

	/**
	 * For an unknown device this is the same instance; otherwise it is a deep copy taken before
	 * the upload.
	 */
	private LogoTDEDevice oldDevice;

	/**
	 * Set only by clone from the figure's position.
	 */
	private Point insertLocation;

	public void setLogoDevice(LogoTDEDevice logoTDEDevice) {
		this.logoTDEDevice = logoTDEDevice;
	}

	public void setDataTransfer(DataTransfer dt) {
		fDt = dt;
	}

	@Override
	public boolean doIt() {
		try {
			if (fDt == null) {
				// With no injected transfer, a socket transfer is opened from the device's IP
				// address and subnet mask.
				String portType = "Socket";
				String addressName = logoTDEDevice.getNetworkConfiguration().getIPAddress();
				String portMsk = logoTDEDevice.getNetworkConfiguration().getSubnetMask();

				fDt = DataTransferManager.getDataTransfer(addressName, portMsk, portType);
			}

			// Only TDE devices are accepted; other types show an error and return false.
			if (fDt.getDeviceType() != DeviceType.TDE) {
				new LogoError(Application.getInstance().getWindow(), "error.wrongDevice",
						"The target device is not matched!", JOptionPane.ERROR_MESSAGE).display();
				return false;
			}

			DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
					NetworkProject.getInstance().getNetworkDrawingEditor().drawing(),
					logoTDEDevice);

			// The figure is absent after an undo deleted it; it is re-added at insertLocation.
			if (figure == null) {
				NetworkProject.getInstance().addNewDevice(logoTDEDevice);
				figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
						NetworkProject.getInstance().getNetworkDrawingEditor().drawing(),
						logoTDEDevice);
				figure.moveTo(insertLocation);
			}

			oldDevice = (logoTDEDevice instanceof UnknownTDEDevice) ? logoTDEDevice : logoTDEDevice.createDeepCopy();
			// Order of the conversion: announce removal, convert, announce the new device, rebind
			// the figure and its bus lines, then swap the model entry and the tree node; the field
			// is replaced last so the upload targets the new device.
			if (logoTDEDevice instanceof UnknownTDEDevice) {
				DefaultNetworkEventManager.getInstance().processNetworkEvent(
						new DeviceEvent(logoTDEDevice, NetworkEventType.DEVICE_REMOVE));

				NetworkDrawing drawingNet = NetworkProject.getInstance().getNetworkDrawingEditor().drawing();

				NetworkModel wdNet = drawingNet.getNetworkModel();
				LogoTDEDevice newDevice = ((UnknownTDEDevice) logoTDEDevice).convertToLogoTDEDevice();

				DefaultNetworkEventManager.getInstance().processNetworkEvent(
						new DeviceEvent(newDevice, NetworkEventType.DEVICE_ADD));

				if (figure != null) {
					figure.setDevice(newDevice);
					BusConnectionLineUtil.refreshBusConnectionLine(figure);
				}

				drawingNet.forceUpdate();
				wdNet.removeEthernetDevice(logoTDEDevice);
				wdNet.addEthernetDevice(newDevice);
				NetworkProject.getInstance().getNetworkProjectTreeTool().createNewDeviceNode(newDevice, false);

				logoTDEDevice = newDevice;
			}

			TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(fDt);
			wrapper.upload(logoTDEDevice);

			Application.getInstance().getApplicationSurface().updateUI();

			return true;
		} catch (TransmissionFailedException ex) {
			return false;
		} catch (ExceptionAlreadyHandledException e) {
			// An already handled exception still counts as success.
			e.printStackTrace();
			return true;
		} finally {
			// Runs on every exit, including the wrong-type return.
			if (null != fDt) {
				fDt.closePort();
				fDt = null;
			}
		}
	}

	@Override
	public boolean destroysUndo() {
		return true;
	}

	@Override
	public boolean prepareRedo() {
		return super.prepareRedo();
	}

	@Override
	public void undoIt() {
		// The current device is removed from the model, tree and drawing, with a DEVICE_REMOVE
		// event, before oldDevice takes its place.
		NetworkDrawing drawingNet = NetworkProject.getInstance().getNetworkDrawingEditor().drawing();
		NetworkModel wdNet = drawingNet.getNetworkModel();

		drawingNet.forceUpdate();
		wdNet.removeEthernetDevice(logoTDEDevice);

		NetworkProject.getInstance().getNetworkProjectTreeTool().removeDeviceNode(logoTDEDevice);

		DefaultNetworkEventManager.getInstance().processNetworkEvent(
				new DeviceEvent(logoTDEDevice, NetworkEventType.DEVICE_REMOVE));

		DeviceFigure df = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
				NetworkProject.getInstance().getNetworkDrawingEditor().drawing(),
				logoTDEDevice);
		df.getConstraint().doDelete();

		logoTDEDevice = oldDevice;
		// An unknown device is left out while offline; otherwise it is re-added at insertLocation
		// with its bus lines refreshed.
		if (!NetworkProject.getInstance().isGoOnline() && (oldDevice instanceof UnknownTDEDevice)) {
			return;
		}
		NetworkProject.getInstance().addNewDevice(logoTDEDevice);

		DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
				NetworkProject.getInstance().getNetworkDrawingEditor().drawing(),
				logoTDEDevice);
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

	@Override
	public boolean prepareAction() {
		if (logoTDEDevice == null) {
			return false;
		}

		NetworkProject instance = NetworkProject.getInstance();
		EthernetDevice inProjectDevice = instance.findDeviceByIp(logoTDEDevice.getIpAddress());
		// Rejects a different device object in the project that already has this IP address; the
		// device itself does not count.
		if ((inProjectDevice != null) && (inProjectDevice != logoTDEDevice)) {
			String message = Language.getString("msg.uploadDev.devExisted", "A device with the IP address % exists in the Network Project.", logoTDEDevice.getIpAddress());
			JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message);
			return false;
		}

		return true;
	}

	@Override
	public UndoableAction clone() {
		UploadTDEDeviceAction action = (UploadTDEDeviceAction) super.clone();

		// Records the figure's current position for undoIt and for a re-added figure in doIt.
		action.insertLocation = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
				NetworkProject.getInstance().getNetworkDrawingEditor().drawing(),
				logoTDEDevice).displayBox().getLocation();

		return action;
	}
}
