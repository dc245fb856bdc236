/*
 * Reads a device's program over a data transfer and adds it to the network project as a new
 * device, as an undoable action. prepareAction runs first: it checks the project's device limit
 * and asks the transfer for the device type. It then either uploads a TDE device into a fresh
 * LogoTDEDevice, or uploads a wiring diagram into a throwaway editor view and keeps that view's
 * drawing in targetDrawing. doIt uses that state: it adds the TDE device directly, or copies
 * targetDrawing into a new editor view and has the network project create a device from it,
 * announcing each addition through the network event manager. undoIt clears the device's name and
 * addresses and removes its figure through DeleteDeviceAction.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.TDEDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.JOptionPane;

public class UploadCreateDeviceAction extends UndoableAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Transfer channel, fetched lazily in prepareAction and then closed and reset to null in its
	 * finally block, so each preparation starts with a fresh one.
	 */
	private DataTransfer fDt = null;

	/**
	 * Drawing from the last non-TDE upload; doIt deep-copies it, and it is set to null when a
	 * transfer fails.
	 */
	private LogoDrawing targetDrawing = null;

	/**
	 * Device created by doIt; undo and redo are offered only while this is non-null.
	 */
	IEthernetDevice fUploadDevice;

	/**
	 * Set in prepareAction from the transfer and chooses which branch doIt takes.
	 */
	private DeviceType deviceType = DeviceType.BM;

	/**
	 * Filled only by the TDE branch of prepareAction.
	 */
	private LogoTDEDevice logoTDEdeivce = null;

	public UploadCreateDeviceAction() {
		putValue(NAME, "UploadDevice");
		putValue("textKey", "palette.project.device.upload");
		
		putValue(SHORT_DESCRIPTION, Language.getString("palette.project.device.upload","Upload"));
	}

	@Override
	public boolean doIt() {
		// prepareAction must have succeeded first, since this branch reads logoTDEdeivce and the
		// other branch reads targetDrawing.
		if (deviceType == DeviceType.TDE) {
			if (NetworkProject.getInstance().findDeviceByIp(logoTDEdeivce.getIpAddress()) != null) {
				String message = Language.getString("devExistedConfirm", 
						"A device with the IP address % exists in the Network Project. Upload action will create new device. \nDo you confirm to continue.",
						logoTDEdeivce.getIpAddress());

				int rv = JOptionPane.showConfirmDialog(Application.getInstance().getApplicationSurface(),
						message, Language.getString("hardware.family.name", "Device"), JOptionPane.YES_NO_OPTION);

				// JOptionPane.OK_OPTION has the same value as YES_OPTION, so only a Yes answer
				// continues.
				if (rv != JOptionPane.OK_OPTION)
					return false;

				// On an address clash the uploaded device gets newly generated network settings
				// before it is added, so it does not reuse the existing device's IP address.
				NetworkConfiguration networkConfiguration = NetworkProject.getInstance()
						.generateNewIpInfoForDevice(logoTDEdeivce);
				networkConfiguration.setDevice(logoTDEdeivce);
			}

			NetworkProject.getInstance().addNewDevice(logoTDEdeivce);
			DefaultNetworkEventManager.getInstance()
					.processNetworkEvent(new DeviceEvent(logoTDEdeivce, NetworkEventType.DEVICE_ADD));

			// fUploadDevice holds a deep copy, not the instance that was added to the project.
			fUploadDevice = logoTDEdeivce.createDeepCopy();
			return true;
		} else {
			LogoDrawingView newView = (LogoDrawingView) Application.getInstance()
					.createView(new FupEditorInfo().getEditorClassName(), false);

			// Deep copy so the new device's drawing stays independent of the throwaway upload
			// view's drawing.
			LogoDrawing newDrawing = (LogoDrawing) Util.deepCopy((Serializable) targetDrawing);
			LogoComfort logoComfort = newView.editor();
			logoComfort.setDrawing(newDrawing);
			((LogoComfortStatusLine) logoComfort.getStatusLine()).setHardware(newDrawing.getWiringDiagram().getHardware());

			newDrawing.constructConstraint();

			newDrawing.addModelFileListener((ModelFileListener) Application.getInstance().getActiveMDIManager());

			newView.setDrawing(newDrawing);

			String ipAddress = targetDrawing.getWiringDiagram().getNetworkInfo().getIPAddress();
			// The second argument tells createNewDevice whether the uploaded IP address already
			// belongs to a device in the project.
			if (NetworkProject.getInstance().findDeviceByIp(ipAddress) != null) {
				fUploadDevice = NetworkProject.getInstance().createNewDevice(newView, true);
			} else {
				fUploadDevice = NetworkProject.getInstance().createNewDevice(newView, false);
			}

			// Listeners are registered and events sent only after the device exists; every
			// Ethernet connection event goes out before the single device-add event.
			Application.getInstance().registerNetworkListners(((LogoDevice) fUploadDevice).getWiringDiagram());

			Vector<EthernetConnection> addedEthConns = ((LogoDevice) fUploadDevice).getWiringDiagram().getNetworkInfo()
					.getEthernetConnections();
			// create ethernet connection event
			for (EthernetConnection conn : addedEthConns) {
				DefaultNetworkEventManager.getInstance().processNetworkEvent(
						new EthernetConnectionEvent(fUploadDevice, NetworkEventType.CONNECTION_ADD, conn));
			}

			// create device event
			DefaultNetworkEventManager.getInstance()
					.processNetworkEvent(new DeviceEvent(fUploadDevice, NetworkEventType.DEVICE_ADD));
			return true;
		}
	}

	/**
	 * Reads the program from the connected device before the action is executed.
	 */
	@Override
	public boolean prepareAction() {
		boolean result = false;
		
		// The uploaded diagram is loaded into this editor's view, and that view's drawing later
		// becomes targetDrawing.
		final LogoComfort logoComfort = ((LogoDrawingView) Application.getInstance()
				.createView(new FupEditorInfo().getEditorClassName(), false)).editor();
		final ProgressIndicator progressListener = new ProgressIndicator(logoComfort.getApplicationSurface().getWindow());
		progressListener.setTitle(Language.getString("msg.com.uploadFrom", "Device --> PC",
				Language.getString("hardware.family.name", "Device")));
		progressListener.setNote(Language.getString("msg.datatransfer", "Tranfering data..."));

		// With 32 or more devices already in the project, the upload is refused before any
		// transfer starts.
		if (NetworkProject.getInstance().getNetworkModel().getInProjectDeviceList().size() >= 32) {
			String msg = Language.getString("msg.maxDevicemsg", "Exceed Max Devices Number...", 32);
			JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface().getWindow(), msg, "",
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

		try {
			if (fDt == null) {
				fDt = DataTransferManager.getDataTransfer();
			}

			// TDE devices skip the wiring-diagram path; returning true inside the try still runs
			// the finally block, which closes the port.
			deviceType = fDt.getDeviceType();
			if (deviceType == DeviceType.TDE) {
				logoTDEdeivce = new LogoTDEDevice();
				TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(fDt);
				wrapper.upload(logoTDEdeivce);
				return true;
			}

			progressListener.setVisible(true);
			WiringDiagram wd = logoComfort.uploadWiringDiagram(progressListener, fDt);
			// A null diagram sets result to false, but the hardware and IP checks below still run
			// on the view's current drawing.
			if (wd == null) {
				result = false;
			} else {
				// Existing figures are cleared so the uploaded diagram replaces the view's
				// contents rather than merging with them.
				logoComfort.getView().drawing().getFigures().clear();
				logoComfort.processUploadedWiringDiagram(wd, progressListener);
				result = true;
			}

			targetDrawing = logoComfort.getView().drawing();
			// new device should >= LOGO 7
			if (!targetDrawing.getWiringDiagram().getHardware().supports("supportNetwork")) {
				String message = Language.getString("msg.upload.devTypeErr", "Only diagram above LOGO7 can be uploaded.");
				JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message);
				result = false;
			}
			// a device with the same IP address in the network project needs confirmation
			else {
				String ipAddress = targetDrawing.getWiringDiagram().getNetworkInfo().getIPAddress();
				if (NetworkProject.getInstance().findDeviceByIp(ipAddress) != null) {
					String message = Language.getString("devExistedConfirm", 
							"A device with the IP address % exists in the Network Project. Upload action will create new device. \nDo you confirm to continue.",
							ipAddress);

					int rv = JOptionPane.showConfirmDialog(Application.getInstance().getApplicationSurface(),
							message, Language.getString("hardware.family.name", "Device"), JOptionPane.YES_NO_OPTION);

					// Declining leaves result false, so the caller does not go on to doIt.
					if (rv != JOptionPane.OK_OPTION)
						result = false;
				}

			}

			if (Global.fun) {
				SoundProxy.getInstance().getClip("TransferOk.wav").play();

			}

		} catch (final ExceptionAlreadyHandledException e) {
			if (Global.debug) {
				e.printStackTrace();
			}
			result = false;
			targetDrawing = null;
		} catch (final TransmissionFailedException e) {
			if (Global.debug) {
				e.printStackTrace();
			}
			result = false;
			targetDrawing = null;
		} finally {
			// Runs on every exit from the try, including the early TDE return, so the port is
			// closed and the next prepareAction fetches a new transfer.
			if (null != fDt) {
				fDt.closePort();
				fDt = null;
			}

			progressListener.dispose();
		}

		return result;
	}

	@Override
	public boolean prepareRedo() {
		// For a Logo device, its drawing view is added back to its editor before the redo runs.
		if (fUploadDevice != null && fUploadDevice instanceof LogoDevice) {
			LogoDrawingView view = ((LogoDevice) fUploadDevice).getDrawingView();
			LogoComfort logoComfort = view.getEditor();
			logoComfort.addView(view);
		}

		return fUploadDevice != null;
	}

	@Override
	public boolean prepareUndo() {
		return fUploadDevice != null;

	}

	@Override
	public void undoIt() {
		// Undo does nothing when the device has no address or the project no longer finds a device
		// at that address.
		if (!canDeviceDeleted())
			return;

		NetworkConfiguration networkInfo = fUploadDevice.getNetworkConfiguration();
		// The device's name and network addresses are emptied before the delete action removes its
		// figure.
		fUploadDevice.setName("");
		networkInfo.setIPAddress("");
		networkInfo.setSubnetMask("");
		networkInfo.setGateWay("");

		// The shared DeleteDeviceAction is given the figure's constraint and then run by calling
		// doIt directly.
		DeleteDeviceAction deleteDeviceAction = (DeleteDeviceAction) getOwner().getActionFactory()
				.getAction("DE.allevel.ad.net.action.DeleteDeviceAction");
		NetworkDrawing drawing = NetworkProject.getInstance().getNetworkDrawingEditor().getView()
				.drawing();
		DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, fUploadDevice);
		deleteDeviceAction.setConstraint(figure.getConstraint());
		deleteDeviceAction.doIt();

		super.undoIt();
	}

	/**
	 * Returns true only for a non-empty IP address that the project still resolves to a device; an
	 * empty address yields false without a lookup.
	 */
	private boolean canDeviceDeleted() {
		NetworkProject instance = NetworkProject.getInstance();
		if (!fUploadDevice.getIpAddress().isEmpty()) {
			EthernetDevice device = instance.findDeviceByIp(fUploadDevice.getIpAddress());
			if (device != null)
				return true;
		}

		return false;
	}

	/**
	 * Disables the action when the network project has no capacity left.
	 */
	@Override
	public void setActivatedInCurrentContext(boolean newState) {
		super.setActivatedInCurrentContext(newState);
		
		// Even when the context activates the action, a project with no capacity left keeps it
		// disabled.
		if (!NetworkProject.getInstance().checkCapacity()) {
			setEnabled(false);
		}
	}

	@Override
	public UndoableAction clone() {
		UploadCreateDeviceAction action = (UploadCreateDeviceAction) super.clone();
		fUploadDevice = null;
		targetDrawing = null;
		return action;
	}
}
