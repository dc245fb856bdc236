/*
 * Reads a wiring diagram from a BM-type device over a socket transfer and puts it in place of that
 * device's current drawing in the network project, reconciling Ethernet connections on both ends.
 * prepareAction runs the checks and confirmations, and then doUpload loads the diagram into a
 * fresh editor view and keeps that view's drawing as targetDrawing, beside the device's current
 * sourceDrawing. doIt tears down the device's current connections, installs a deep copy of
 * targetDrawing, and then re-adds the new diagram's connections, restoring remote-side halves
 * saved in removedConn. Undo and redo swap the two drawings and run doIt again, so both directions
 * take the same path.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * This Action upload the Device, that is used default upload function from
 * the NetworkDrawingEditor, but the Drawings are different. In the same
 * time it can remove the EhternetConnections, undo the upload action.
 */
public class UploadDeviceAction extends UndoableAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Set through setLogoDevice; doIt may replace it with the project's instance of the same ID
	 * and then with the device returned by deviceChanged.
	 */
	private LogoDevice fUploadDevice = null;
	/**
	 * The drawing that doIt installs; prepareUndo and prepareRedo swap it with sourceDrawing.
	 */
	private LogoDrawing targetDrawing = null;
	/**
	 * The drawing being replaced; the installed copy takes over its file.
	 */
	private LogoDrawing sourceDrawing = null;

	/**
	 * Used as is when injected through setDataTransfer, otherwise opened in doUpload; it is closed
	 * and nulled in doUpload's finally block on every exit.
	 */
	private DataTransfer fDt = null;

	/**
	 * Keyed by remote device ID, this holds the remote-side connections that doIt removed, so that
	 * a later run can add matching ones back to the remote; it grows across runs until clone moves
	 * it.
	 */
	private HashMap<String, List<EthernetConnection>> removedConn = new HashMap<String, List<EthernetConnection>>();

	/**
	 * Set only by clone from the device figure's position; doIt moves a re-added figure here.
	 */
	private Point insertLocation;

	/* Create UploadDeviceAction */
	public UploadDeviceAction() {
		putValue(Action.NAME, "UploadDevice");
		putValue("textKey", "palette.project.device.upload");
        putValue(Action.SHORT_DESCRIPTION, Language.getString("palette.project.device.upload", "Upload"));
	}


	@Override
	public boolean doIt() {
		// use the device currently registered in the project under the same ID
		IEthernetDevice currentDevice = NetworkProject.getInstance().findDeviceByID(fUploadDevice.getID());
		// Later steps act on the object the project tracks, and the outgoing drawing is given that
		// device's current IP address.
		if ((currentDevice != null) && (currentDevice instanceof LogoDevice)) {
			fUploadDevice = (LogoDevice) currentDevice;
			sourceDrawing.getWiringDiagram().getNetworkInfo().setIPAddress(fUploadDevice.getIpAddress());
		}

		// These are the connections of the diagram that is still installed, which are torn down
		// before the swap.
		Vector<EthernetConnection> delEthConns = fUploadDevice.getWiringDiagram().getNetworkInfo().getEthernetConnections();
		DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
				NetworkProject.getInstance().getNetworkDrawingEditor().drawing(),
				fUploadDevice);

		// The figure is absent when an earlier run deleted it (unknown device while offline,
		// below); it is re-added and placed at insertLocation.
		if (figure == null) {
			NetworkProject.getInstance().addNewDevice(fUploadDevice);
			figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
					NetworkProject.getInstance().getNetworkDrawingEditor().drawing(),
					fUploadDevice);
			figure.moveTo(insertLocation);
		}

		HashMap<String, List<EthernetConnection>> connsToRemove = new HashMap<String, List<EthernetConnection>>();
		for (Iterator iter = delEthConns.iterator(); iter.hasNext();) {
			EthernetConnection conn = (EthernetConnection) iter.next();
			IEthernetDevice remoteDevice = conn.getRemoteDevice();
			// A remote LOGO device needs its diagram loaded before the disconnect event; if
			// loading fails, the run returns false before any drawing is swapped.
			if (remoteDevice instanceof LogoDevice) {
				// must be loaded
				if (!((LogoDevice) remoteDevice).isDrawingSet()) {
					if (!((LogoDevice) remoteDevice).loadDiagram(false)) return false;
				}

				DefaultNetworkEventManager.getInstance().processNetworkEvent(
						new EthernetConnectionEvent(fUploadDevice, NetworkEventType.CONNECTION_DISCONNECT, conn));
			}
			else {
				// check all possible connections
				if (!(remoteDevice instanceof NonProjectDevice)
						&& checkMartchConnectionInDrawing(conn, targetDrawing, fUploadDevice)) {
					DefaultNetworkEventManager.getInstance().processNetworkEvent(
							new EthernetConnectionEvent(fUploadDevice, NetworkEventType.CONNECTION_DISCONNECT, conn));
					continue;
				}

				// Otherwise the remote's half is looked up by ID; when found, it is remembered
				// under the remote's ID and a CONNECTION_REMOVE event fires, and when missing,
				// nothing happens for this connection.
				EthernetConnection remoteConn = remoteDevice.getNetworkConfiguration().getConnectionById(
						conn.getRemoteConnectionID());

				List<EthernetConnection> connList = connsToRemove.get(remoteDevice.getID());
				if (remoteConn != null) {
					if (connList == null) {
						connList = new ArrayList<EthernetConnection>();
						connsToRemove.put(remoteDevice.getID(), connList);
					}
					connList.add(remoteConn);

					DefaultNetworkEventManager.getInstance().processNetworkEvent(
							new EthernetConnectionEvent(fUploadDevice, NetworkEventType.CONNECTION_REMOVE, conn));
				}
			}
		}

		// Adds to the map from earlier runs, so their removals can still be restored.
		for (String deviceId : connsToRemove.keySet()) {
			List<EthernetConnection> prevRemoved = removedConn.get(deviceId);
			if (prevRemoved == null) {
				removedConn.put(deviceId, connsToRemove.get(deviceId));
			} else {
				prevRemoved.addAll(connsToRemove.get(deviceId));
			}
		}

		// Both hardware values are taken before the swap so that deviceChanged can compare the
		// outgoing and incoming diagrams.
		Hardware oldHw = null;
		oldHw = fUploadDevice.getWiringDiagram().getHardware();

		Hardware newHw = targetDrawing.getWiringDiagram().getHardware();
		// The editor gets a deep copy, so edits act on the copy and targetDrawing stays as
		// uploaded for a later undo or redo.
		LogoDrawing drawing = (LogoDrawing) Util.deepCopy((Serializable) targetDrawing);
		drawing.setFile(sourceDrawing.getFile());
		LogoComfort logoComfort = fUploadDevice.getDrawingView().editor();
		logoComfort.setDrawing(drawing);

		// re-assign the drawing view to the device
		fUploadDevice.setDrawingView(fUploadDevice.getDrawingView());

		// if hardware is changed, recreate the logoDevice
		fUploadDevice = NetworkProject.getInstance().deviceChanged(fUploadDevice, newHw, oldHw);
		// Network listeners are registered only for a device that did not become an UnknownDevice.
		if (!(fUploadDevice instanceof UnknownDevice)) {
			Application.getInstance().registerNetworkListners(fUploadDevice.getWiringDiagram());
		}
		// These are the connections of the newly installed diagram, read from the device that
		// deviceChanged returned.
		Vector<EthernetConnection> addedEthConns = fUploadDevice.getWiringDiagram().getNetworkInfo().getEthernetConnections();
		for (Iterator iter = addedEthConns.iterator(); iter.hasNext();) {
			EthernetConnection conn = (EthernetConnection) iter.next();
			IEthernetDevice remoteDevice = conn.getRemoteDevice();

			if (remoteDevice instanceof LogoDevice) {
				if (!((LogoDevice) remoteDevice).isDrawingSet()) {
					// The same load rule applies here, but a failure now returns false with the
					// new drawing already installed.
					if (!((LogoDevice) remoteDevice).loadDiagram(false)) return false;
				}
			}

		    // compare with the connections in removed connections list
			if (remoteDevice != null) {
				EthernetConnection remoteConn = remoteDevice.getNetworkConfiguration().getConnectionById(
						conn.getRemoteConnectionID());
				// Only when the remote lacks its half is the first saved connection that
				// isMatchingConnection accepts for the two IP addresses added back to the remote;
				// the saved entry stays in removedConn.
				if (remoteConn == null) {
					List<EthernetConnection> connsRemoved = removedConn.get(remoteDevice.getID());
					if (connsRemoved != null) {
						for (Iterator iterator = connsRemoved.iterator(); iterator.hasNext();) {
							EthernetConnection c = (EthernetConnection) iterator.next();
							if (c != null && EthernetConnectionUtil.isMatchingConnection(conn, c, fUploadDevice.getIpAddress(), remoteDevice.getIpAddress())) {
								remoteDevice.getNetworkConfiguration().addConnection(c);
								break;
							}
						}
					}
				}
			}

			// CONNECTION_ADD fires for each connection of the new diagram, whether or not a remote
			// half was restored.
			DefaultNetworkEventManager.getInstance().processNetworkEvent(
					new EthernetConnectionEvent(fUploadDevice, NetworkEventType.CONNECTION_ADD, conn));
		}


		// A known device gets its diagram view opened as a new document, or activated if it is
		// already open.
		if (!(fUploadDevice instanceof UnknownDevice)) {
			if (!Application.getInstance().getActiveMDIManager().getViews().contains(fUploadDevice.getDrawingView())) {
				Application.getInstance().addDocument(fUploadDevice.getDrawingView());
				fUploadDevice.getDrawingView().editor().addView(fUploadDevice.getDrawingView());
			}
			else {
				Application.getInstance().getActiveMDIManager().activateSelectedView(fUploadDevice.getDrawingView());
			}
		}
		else {
			// An unknown device is dropped from the network drawing while offline; while online
			// its figure stays.
			if (!NetworkProject.getInstance().isGoOnline()) {
				DefaultNetworkEventManager.getInstance().processNetworkEvent(
						new DeviceEvent(fUploadDevice, NetworkEventType.DEVICE_REMOVE));
				DeviceFigure df = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
						NetworkProject.getInstance().getNetworkDrawingEditor().drawing(),
						fUploadDevice);
				df.getConstraint().doDelete();
			}
		}

		// Fired on every path, including right after an unknown device's DEVICE_REMOVE.
		DefaultNetworkEventManager.getInstance().processNetworkEvent(
				new DeviceEvent(fUploadDevice, NetworkEventType.DEVICE_ADD));

		Application.getInstance().getApplicationSurface().updateUI();
		NetworkProject.getInstance().getNetworkProjectTreeTool().updateProtectedStatusByView(fUploadDevice);

		return true;
	}

	/**
	 * Check all the possible EthernetConnections in the targetDrawing
	 * @param localConn The param is put together with the localDevice
	 * @param targetDrawing
	 * @param localDevice
	 * @return true if detect a matched connection
	 */
	private boolean checkMartchConnectionInDrawing(EthernetConnection localConn,
			LogoDrawing targetDrawing, LogoDevice localDevice) {
		// A null connection matches nothing.
		if (localConn == null) {
			return false;
		}
		NetworkConfiguration targetConfig = targetDrawing.getWiringDiagram().getNetworkInfo();
		Vector<EthernetConnection> targetConnections = targetConfig.getEthernetConnections();

		// The first target connection with the same remote IP and local TSAP whose counterpart
		// exists on the remote device decides the result; candidates without a counterpart are
		// skipped, and no hit gives false.
		for (EthernetConnection targetConn : targetConnections) {
			if (localConn.getRemoteIP().equals(targetConn.getRemoteIP())
					&& localConn.getLocalTsap().equals(targetConn.getLocalTsap())) {
				EthernetConnection remoteConn = EthernetConnectionUtil.getMatchedConnection(
						localConn.getRemoteDevice(), localDevice, localConn);
				if (remoteConn != null) {
					return EthernetConnectionUtil.isMatchingConnection(targetConn, remoteConn, targetConfig.getIPAddress(),
							targetConn.getRemoteIP());
				}
			}
		}

		return false;
	}

	/**
	 * True only when a different device object in the project has the upload device's IP address;
	 * the device itself does not count.
	 */
	private boolean checkCoexistedIP() {
		NetworkProject instance = NetworkProject.getInstance();
		EthernetDevice inProjectDevice = instance.findDeviceByIp(fUploadDevice.getIpAddress());
		if ((inProjectDevice != null) && (inProjectDevice != fUploadDevice)) {
			return true;
		}

		return false;
	}

	/**
	 * @return success status
	 */
	private boolean doUpload() {
		boolean result = false;
		// The diagram is read into a freshly created FUP editor view, whose drawing becomes
		// targetDrawing.
		LogoComfort logoComfort = ((LogoDrawingView) Application.getInstance().createView(
				new FupEditorInfo().getEditorClassName(), false)).editor();

		String portType = "Socket";

		// The transfer is addressed by the IP address and subnet mask from the device's network
		// configuration.
		String addressName = fUploadDevice.getNetworkConfiguration().getIPAddress();
		String portMsk = fUploadDevice.getNetworkConfiguration().getSubnetMask();

		logoComfort.showStatus(Log.printStartSequence(Language.getString("msg.com.uploadFrom", "LOGO! --> ", //$NON-NLS-1$ //$NON-NLS-2$
				Language.getString("hardware.family.name", "Device")))); //$NON-NLS-1$

		ProgressIndicator progressListener = new ProgressIndicator(logoComfort.getApplicationSurface().getWindow());

		progressListener.setTitle(Language.getString("msg.com.uploadFrom", "Device --> PC", Language.getString( //$NON-NLS-1$ //$NON-NLS-2$
				"hardware.family.name", "Device"))); //$NON-NLS-1$
		progressListener.setNote(Language.getString("msg.datatransfer", "Tranfering data...")); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			if (fDt == null) {
				fDt = DataTransferManager.getDataTransfer(addressName, portMsk,
						portType);
			}

			// A device type other than BM shows an error and returns false; finally still closes
			// the port.
			if (fDt.getDeviceType() != DeviceType.BM) {
				new LogoError(Application.getInstance()
						.getWindow(), "error.wrongDevice",//$NON-NLS-1$
						"The target device is not matched!", JOptionPane.ERROR_MESSAGE)
						.display();
				return false;
			}

			// popup the warning message if the wiring diagram's hardware is
			// existed and different from the target one
			if ((fUploadDevice.getWiringDiagram() != null &&
					!(fUploadDevice.getWiringDiagram().getHardware() instanceof Unknown))
					&& (fDt.getHardware().getID() != fUploadDevice.getWiringDiagram().getHardware().getID())) {
				int rv = JOptionPane
						.showConfirmDialog(
								Application
										.getInstance()
										.getApplicationSurface(),
								Language
										.getString(
												"error.upload.wddevicenotmatch",
												"Comfirm to continue?"),//$NON-NLS-1$ //$NON-NLS-2$
								Language.getString("panel.upload.title",
										"Upload"),//$NON-NLS-1$ //$NON-NLS-2$
								JOptionPane.YES_NO_OPTION);

				if (rv != JOptionPane.YES_OPTION) {
					throw new ExceptionAlreadyHandledException();
				}
			}

			progressListener.setVisible(true);
			WiringDiagram wd = logoComfort.uploadWiringDiagram(progressListener, fDt);
			// A null diagram still falls through, so targetDrawing is set from the view below, but
			// false is returned and prepareAction stops.
			if (wd == null) {
				result = false;
			} else {
				// Clearing first leaves only the uploaded diagram in the view.
				logoComfort.getView().drawing().getFigures().clear();
				logoComfort.processUploadedWiringDiagram(wd, progressListener);
				result = true;
			}

			targetDrawing = logoComfort.getView().drawing();
			// Sharing the source file means the uploaded drawing replaces the device's drawing
			// under the same file.
			targetDrawing.setFile(sourceDrawing.getFile());

			if (Global.fun) {
				SoundProxy.getInstance().getClip("TransferOk.wav").play();
			}
		} catch (ExceptionAlreadyHandledException e) {
			if( Global.debug )
			{
				e.printStackTrace();
			}
			result = false;
			targetDrawing = null;
			sourceDrawing = null;
		} finally {
			// This runs on every exit, so an injected transfer is used for one upload only and the
			// next call opens a new one.
			if (null != fDt) {
				fDt.closePort();
				fDt = null;
			}
			progressListener.dispose();
		}

		return result;
	}

	public void setLogoDevice(LogoDevice dev) {
		fUploadDevice = dev;
	}

	public void setDataTransfer(DataTransfer dt) {
		fDt = dt;
	}

	@Override
	public boolean prepareAction() {
		// Each failed check returns false before any transfer is opened, and only when all of them
		// pass does doUpload run.
		if (fUploadDevice == null) {
			return false;
		}

		if (!LoadNetworkDiagramUtil.loadDiagram(fUploadDevice)) return false;
		
		if (NetworkProject.getInstance().isSimulatingOrOnlinetest(fUploadDevice)) {
			String message = Language.getString("msg.uploadDev.devOnlinetestOrSimulation", "Can not upload to a device (IP address: %), which is online testing or simulating.", fUploadDevice.getIpAddress());
			JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message);
			return false;
		}

		if (checkCoexistedIP()) {
			String message = Language.getString("msg.uploadDev.devExisted", "A device with the IP address % exists in the Network Project.", fUploadDevice.getIpAddress());
			JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message);
			return false;
		}

		// The current drawing is kept as the one to replace; if it has figures, the user must
		// confirm overwriting it.
		sourceDrawing = fUploadDevice.getDrawing();
		if (!sourceDrawing.getFigures().isEmpty()) {
			int rv = JOptionPane.showConfirmDialog(
					Application.getInstance().getApplicationSurface(),
					Language.getString("msg.upload.viewnotempty", "Comfirm to overwrite?"),//$NON-NLS-1$ //$NON-NLS-2$
					Language.getString("panel.upload.title", "Upload"), JOptionPane.YES_NO_OPTION);

			if (rv != JOptionPane.YES_OPTION) {
				return false;
			}
		}

		if (!doUpload()) return false;

		return true;
	}

	@Override
	public boolean destroysUndo() {
		return true;
	}

	@Override
	public boolean prepareRedo() {
		// Swapping back makes the uploaded drawing the target again and the earlier drawing the
		// source.
		LogoDrawing drawing = targetDrawing;
		targetDrawing = sourceDrawing;
		sourceDrawing = drawing;
		return super.prepareRedo();
	}

	@Override
	public void undoIt() {
		// Undo is the forward path again: after prepareUndo's swap, doIt installs the earlier
		// drawing with the same connection handling.
		doIt();
	}

	@Override
	public boolean prepareUndo() {
		// The earlier drawing becomes the target and the uploaded one the source.
		LogoDrawing drawing = sourceDrawing;
		sourceDrawing = targetDrawing;
		targetDrawing = drawing;
		return super.prepareUndo();
	}

	@Override
	public UndoableAction clone() {
		UploadDeviceAction action = (UploadDeviceAction) super.clone();
		// The copy gets its own lists of removed connections, and this action's map is then
		// cleared, so the saved entries move to the copy and are not shared.
		action.removedConn = new HashMap<String, List<EthernetConnection>>();

		Iterator<String> it = removedConn.keySet().iterator();
		while (it.hasNext()) {
			String deviceId = it.next();
			List<EthernetConnection> connsRemoved = new ArrayList<EthernetConnection>(
					removedConn.get(deviceId));
			action.removedConn.put(deviceId, connsRemoved);
		}

		// Records where the device figure sits now, so that a run that re-adds the figure puts it
		// back there.
		action.insertLocation = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
				NetworkProject.getInstance().getNetworkDrawingEditor().drawing(),
				fUploadDevice).displayBox().getLocation();

		removedConn.clear();

		return action;
	}
}
