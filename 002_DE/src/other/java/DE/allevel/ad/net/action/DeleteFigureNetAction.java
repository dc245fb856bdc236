package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceConnectorPair;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.FixedElbowConnectionBus;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkDrawingView;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NonProjectDeviceConnector;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.util.BusConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * This class handles delete figure net action
 * 
 */
public class DeleteFigureNetAction extends UndoableAction {

	private static final long serialVersionUID = -7868372404305775810L;
	/**
	 * backup of the deleted figure
	 */
	private FigureConstraint figureNetConstraint = null;
	/**
	 * ethernet connection action to manage connection who should hold net
	 * consistent
	 */
	private DeleteEthernetConnectionAction connectionHandler = null;

	/**
	 * constructor.
	 */
	public DeleteFigureNetAction() {
		super();
		putValue(NAME, "DeleteDevice");
		putValue("textKey", "palette.project.device.delete");
		putValue(SMALL_ICON, Global.getIcon("Delete.png"));
		putValue(Action.SHORT_DESCRIPTION, Language.getString("netView.action.delete", "Delete"));
	}

	@Override
	public boolean doIt() {

		// For device figures, the figure is looked up again by its device and the stored
		// constraint is replaced. This way deletion acts on whichever figure currently represents
		// the device in the drawing.
		Figure figure = this.figureNetConstraint.getFigure();
		NetworkDrawing drawing = NetworkProject.getInstance().getNetworkDrawingEditor().drawing();
		if (figure instanceof DeviceFigure) {
			// look up the current figure of the device in the drawing
			figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing,
					((DeviceFigure) figure).getEthernetDevice());
			this.figureNetConstraint = figure.getConstraint();
		} else if (figure instanceof NonProjectDeviceFigure) {
			// look up the current figure of the device in the drawing
			figure = NetworkProject.getInstance().getNonProjectDeviceFigureByEthernetDevice(drawing,
					((NonProjectDeviceFigure) figure).getEthernetDevice());
			this.figureNetConstraint = figure.getConstraint();
		}

		if (figure instanceof DeviceFigure && ((DeviceFigure) figure).getEthernetDevice() instanceof IUnknownDevice) {
			return false;
		}
		// connect delete handling
		initConnectionHandler();
		this.connectionHandler.doIt();

		if (figure instanceof DeviceFigure) {
			IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
			// Returning false leaves the figure, its tree node and the device in place.
			if (device instanceof NonProjectDevice) {
				return false;
			}
			if (device instanceof IUnknownDevice) {
				return false;
			}

			// propagate remove device event
			DefaultNetworkEventManager.getInstance().processNetworkEvent(
					new DeviceEvent(device, NetworkEventType.DEVICE_REMOVE));

			// remove the treeNode for this device
			NetworkProject.getInstance().getNetworkProjectTreeTool().deleteSelectedDevice(device);

			// refresh the view
			NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
			view.repaint();
		} else if (figure instanceof NonProjectDeviceFigure && !((NonProjectDeviceFigure) figure).isCanBeDeletedByUser()) {
			// deletion of the device is forbidden
			return false;
		}

		// The figure is removed only after the device-removed event and the tree node removal.
		this.figureNetConstraint.doDelete();
		// Play delete note
		if (Global.fun) {
			SoundProxy.getInstance().getClip("Delete.au").play();
		}
		return super.doIt();

	}

	/**
	 * Builds the connection handler before the first run. doIt rebuilds it from the resolved
	 * figure.
	 */
	@Override
	public boolean prepareAction() {
		// connection support
		initConnectionHandler();
		return super.prepareAction();
	}

	/**
	 * add the delete connection action handler to support connection relation
	 * with the deleted figure.
	 */
	private void initConnectionHandler() {
		// take care of ethernet connections
		connectionHandler = new DeleteEthernetConnectionAction();
		// Device figures yield one pair per linked connector on each of their connectors. Line
		// figures yield one pair and deletable non-project figures one pair. Bus lines yield none,
		// leaving an empty list.
		Figure figure = this.figureNetConstraint.getFigure();

		connectionHandler.setOwner(getOwner());

		List<DeviceConnectorPair> pairList = new ArrayList<DeviceConnectorPair>();

		// device figure
		if (figure instanceof DeviceFigure) {
			IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
			if (!(device instanceof NonProjectDevice)) {

				Vector deviceConnectors = device.getDeviceConnectors();

				for (Object startObject : deviceConnectors) {
					DeviceConnector startConnector = (DeviceConnector) startObject;
					Vector linkedConnectors = startConnector.getLinkedConnectors();
					for (Object endObject : linkedConnectors) {
						DeviceConnector endConnector = (DeviceConnector) endObject;

						// A link to a non-project device pairs the interface figure with that
						// device's figure. The connection type comes from the owning device's
						// configuration at the start connector's index.
						if (endConnector instanceof NonProjectDeviceConnector) {
							pairList.add(new DeviceConnectorPair(EthernetConnectionUtil
									.getIfcFigureBaseOnConnector(startConnector), NetworkProject.getInstance()
									.getNonProjectDeviceFigureByEthernetDevice(
											NetworkProject.getInstance().getNetworkDrawingEditor().drawing(),
											(NonProjectDevice) endConnector.getOwner()),
									startConnector
											.getOwner()
											.getNetworkConfiguration()
											.getConnectionById(startConnector.getIndex())
											.getConnectionType()));

						} else {
							DeviceIfcFigure startIfcFigure = EthernetConnectionUtil
									.getIfcFigureBaseOnConnector(startConnector);

							DeviceIfcFigure endIfcFigure = EthernetConnectionUtil
									.getIfcFigureBaseOnConnector(endConnector);

							// The connection is looked up from the start interface figure, then
							// from the end one. One of them must find it.
							EthernetConnection ethCon = EthernetConnectionUtil
									.getEthernetConnectionByConnector(startIfcFigure);

							ethCon = ethCon != null ? ethCon : EthernetConnectionUtil
									.getEthernetConnectionByConnector(endIfcFigure);

							pairList.add(new DeviceConnectorPair(startIfcFigure, endIfcFigure, ethCon.getConnectionType()));
						}
					}
				}
			}
		}
		// fixed elbow connection net
		else if (figure instanceof FixedElbowConnectionNet) {
			FixedElbowConnectionNet lineFigure = (FixedElbowConnectionNet) figure;

			pairList.add(new DeviceConnectorPair((DeviceIfcFigure) lineFigure.end().owner(),
					(DeviceIfcFigure) lineFigure.start().owner(), lineFigure.getConnectionType()));
		}
		// NonProjectDeviceFigure
		else if (figure instanceof NonProjectDeviceFigure) {
			NonProjectDeviceFigure npFigure = (NonProjectDeviceFigure) figure;

			// Returning here leaves the handler's list null, so its doIt changes no connections.
			if (!npFigure.isCanBeDeletedByUser()) {
				// don't add to pairList if npFigure cannot be deleted
				return;
			}

			NetworkConfiguration tempNf = npFigure.getIfcFigure().getDeviceConnector().getOwner()
					.getNetworkConfiguration();

			pairList.add(new DeviceConnectorPair(npFigure.getIfcFigure(), npFigure, tempNf.getConnectionById(
					npFigure.getIfcFigure().getDeviceConnector().getIndex()).getConnectionType()));
		}

		connectionHandler.setDeviceConnectorPairList(pairList);
	}

	/***
	 * check whether will be another device with this IP-address or not
	 * 
	 */
	@Override
	public boolean prepareUndo() {
		// Undo is refused while another device in the project already uses this device's IP
		// address, since undo would add the device again. Only device figures are checked.
		Figure figure = this.figureNetConstraint.getFigure();
		if (figure instanceof DeviceFigure) {
			IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
			boolean isCoexistedIP = checkCoexistedIP(device.getIpAddress());
			if (isCoexistedIP) {
				String message = Language.getString("msg.uploadDev.devExisted",
						"A device with the IP address % exists in the Network Project.", device.getIpAddress());
				JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message);
				return false;
			}
		}
		return super.prepareUndo();
	}

	/**
	 * check whether a device with the IP address already exists in the network project
	 * 
	 * @param IP
	 *            IP address to be checked
	 * @return true if a device with this IP address exists, otherwise false
	 */
	private boolean checkCoexistedIP(String IP) {
		NetworkProject instance = NetworkProject.getInstance();

		IEthernetDevice findDevice = instance.findDeviceByIp(IP);

		return findDevice != null;

	}

	@Override
	public void undoIt() {
		Figure figure = figureNetConstraint.getFigure();
		/* if figure is NetView device */
		if (figure instanceof DeviceFigure) {

			IEthernetDevice device = ((DeviceFigure) figure).getEthernetDevice();
			if (!(device instanceof NonProjectDevice)) {
				// For a LogoDevice, the diagram view is added back to its editor and reopened
				// through OpenNetDiagramAction before the device returns to the project.
				if (device instanceof LogoDevice) {
					// set the LogoComfort view to original value
					LogoDrawingView diagramView = ((LogoDevice) device).getDrawingView();

					LogoComfort logoComfort = diagramView.getEditor();

					// add the view back to the editor
					logoComfort.addView(diagramView);

					/* reset the device diagramView */
					ActionManager actionManager = logoComfort.getActionManager();

					OpenNetDiagramAction action = (OpenNetDiagramAction) actionManager.getActionFactory()
							.getAction("DE.allevel.ad.net.action.OpenNetDiagramAction");
					action.setView(((LogoDevice) device).getDrawingView());

					actionManager.invokeAction(action);

				}
				NetworkDrawingView projectView = NetworkProject.getInstance().getNetworkDrawingEditor().getView();

				// add device to the network project
				NetworkProject.getInstance().addNewDevice(device);

				// collect all figures
				NetworkDrawing drawing = projectView.drawing();
				// addNewDevice creates a new figure, which is found by its device and moved by the
				// offset to the deleted figure's location. Example: deleted at (120, 80) and
				// created at (20, 20), so it is moved by (100, 60).
				DeviceFigure myFigure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, device);

				// get position of original figure
				Point origalLocation = figure.displayBox().getLocation();
				Point currentLocation = myFigure.displayBox().getLocation();
				myFigure.getConstraint().move(
						new Dimension(origalLocation.x - currentLocation.x, origalLocation.y
								- currentLocation.y));

				// scroll to figure
				projectView.scrollToFigure(myFigure);

				// set new constraint for redo operation
				this.figureNetConstraint = myFigure.getConstraint();

				projectView.repaint();
			}
		} else if (figure instanceof NonProjectDeviceFigure) {
			undoNonProjectDevice();
		}
		// if figure is fixed elbow connection bus
		else if (figure instanceof FixedElbowConnectionBus) {
			FixedElbowConnectionBus fixedElbowConnectionBus = (FixedElbowConnectionBus) figure;
			IEthernetDevice device = fixedElbowConnectionBus.getEthernetPortFigure().getDevice();

			// collect all figures
			NetworkDrawingView projectView = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
			NetworkDrawing drawing = projectView.drawing();
			DeviceFigure linkedDeviceFigure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing,
					device);

			// If no bus line is inserted, the old constraint is kept for redo.
			FixedElbowConnectionBus connectionBus = BusConnectionLineUtil.insertBusConnectionLine(drawing,
					linkedDeviceFigure);

			if (connectionBus != null) {
				// set new constraint for redo operation
				this.figureNetConstraint = connectionBus.getConstraint();
			}
		}

		// handle the ethernet connections undo
		if (connectionHandler != null) {
			// Connections are recreated only after the figures above are back in the drawing.
			connectionHandler.undoIt();
		}

		// Undo super method
		super.undoIt();
	}

	/**
	 * @param figureNetConstraint
	 *            the figureNetConstraint to set
	 */
	public void setConstraint(FigureConstraint figureNetConstraint) {
		this.figureNetConstraint = figureNetConstraint;
	}

	@Override
	public UndoableAction clone() {
		// After cloning, this instance's constraint is reset, so it must be set again before this
		// instance is run.
		UndoableAction action = super.clone();
		this.figureNetConstraint = null;
		return action;
	}

	/**
	 * restore deleted non-project device.
	 */
	private void undoNonProjectDevice() {
		NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();

		// collect all figures
		NetworkDrawing drawing = view.drawing();

		// The device is re-added at the owning device's connector index. The constraint is then
		// switched to the newly created figure so that a redo deletes that one.
		Figure originalFigure = this.figureNetConstraint.getFigure();
		NonProjectDeviceFigure npFigure = (NonProjectDeviceFigure) originalFigure;
		DeviceConnector startConnector = npFigure.getIfcFigure().getDeviceConnector();
		// add NonProjectDevice to Network Configuration
		NetworkProject.getInstance().addNewOutOfProjectDevice(startConnector.getOwner(), startConnector.getIndex(),
				npFigure.getEthernetDevice());
		NonProjectDeviceFigure myFigure = NetworkProject.getInstance()
				.getNonProjectDeviceFigureByEthernetDevice(drawing, npFigure.getEthernetDevice());

		this.figureNetConstraint = myFigure.getConstraint();

		view.scrollToFigure(myFigure);
		view.repaint();
	}
}
