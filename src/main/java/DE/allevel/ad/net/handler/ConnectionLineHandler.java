/*
 * Keeps the network drawing in step with connection-pair events. When a pair is added, a pair that
 * involves a NonProjectDevice gets an out-of-project device figure, and any other pair gets a
 * FixedElbowConnectionNet line drawn between the two interface figures. That line is read-only or
 * editable depending on whether the user created the connection. Lines are inserted through
 * InsertConnectionNetAction via the editor's ActionManager. When a pair is removed, the matching
 * figure or line is deleted. Every drawing operation works on the view fetched from the
 * NetworkProject singleton at call time.
 */
package DE.allevel.ad.net.handler;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.EthernetConnectionPairEvent;
import DE.allevel.ad.logo.model.IEthernetConnectionPairListener;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.ModbusDeviceConnector;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkDrawingView;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NonProjectDeviceConnector;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.action.InsertConnectionNetAction;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.awt.Color;

public class ConnectionLineHandler implements IEthernetConnectionPairListener {

	@Override
	public void connectionPairAdded(EthernetConnectionPairEvent event) {

		EthernetConnection clientConn = event.getClientConnection();
		EthernetConnection serverConn = event.getServerConnection();
		IEthernetDevice clientDevice = event.getClientDevice();
		IEthernetDevice serverDevice = event.getServerDevice();

		// process the connection line of non project devices
		if (serverDevice instanceof NonProjectDevice) {
			// A non-project server means the client is cast to LogoDevice and passed as the local
			// side, with its own id first. The return skips line drawing entirely.
			addOutOfProjectDeviceFigure((LogoDevice) clientDevice, (NonProjectDevice) serverDevice, clientConn.getID(),
					serverConn.getID());
			return;
		}

		if (clientDevice instanceof NonProjectDevice) {
			// This mirrors the case above with the arguments swapped, so the local device and
			// local id always belong to the LOGO side of the pair.
			addOutOfProjectDeviceFigure((LogoDevice) serverDevice, (NonProjectDevice) clientDevice, serverConn.getID(),
					clientConn.getID());
			return;
		}

		// System-created connections get a read-only line and user-created ones get an editable
		// line; this only changes the frame colour chosen in drawLine.
		if (clientConn.isNotCreateByUser()) {
			// draw line for system create connection
			drawLineForSystemCreateConnection(clientDevice, serverDevice, clientConn.getID(), serverConn.getID());
		} else {
			// draw line for user create connection
			drawLineForUserCreateConnection(clientDevice, serverDevice, clientConn.getID(), serverConn.getID());
		}
	}

	@Override
	public void connectionPairRemoved(EthernetConnectionPairEvent event) {
		EthernetConnection clientConn = event.getClientConnection();
		EthernetConnection serverConn = event.getServerConnection();

		serverConn.getRemoteDevice();
		IEthernetDevice clientDevice = event.getClientDevice();
		IEthernetDevice serverDevice = event.getServerDevice();

		// The same non-project routing as connectionPairAdded is used here, so a pair that
		// produced a figure removes that figure rather than a line.
		if (serverDevice instanceof NonProjectDevice) {

			deleteOutOfProjectDeviceFigure((LogoDevice) clientDevice, (NonProjectDevice) serverDevice);

		} else if (clientDevice instanceof NonProjectDevice) {
			deleteOutOfProjectDeviceFigure((LogoDevice) serverDevice, (NonProjectDevice) clientDevice);
		} else {

			// delete the line between the two devices
			deleteLine(clientDevice, serverDevice, clientConn.getID(), serverConn.getID());
		}
	}

	/**
	 * Does nothing unless the non-project device reports it is ready for removal. Otherwise it
	 * scans every figure for a NonProjectDeviceFigure bound to this exact device instance
	 * (identity comparison), deletes it through its constraint and repaints.
	 */
	private void deleteOutOfProjectDeviceFigure(LogoDevice logoDevice, NonProjectDevice device) {
		NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
		NetworkDrawing drawing = view.drawing();

		if (device.isReadyForRemove()) {
			FigureEnumeration figureEnum = drawing.figures();

			while (figureEnum.hasMoreElements()) {
				Figure f = figureEnum.nextFigure();
				if ((f instanceof NonProjectDeviceFigure)
						&& (((NonProjectDeviceFigure) f).getEthernetDevice() == device)) {
					f.getConstraint().doDelete();
					drawing.checkDamage();
				}
			}
		}

	}

	/**
	 * draw line for system created connection. means only draw line and set the style to read only;
	 */
	public void drawLineForSystemCreateConnection(IEthernetDevice from, IEthernetDevice to, int fromConnectionId,
			int toConnectionId) {

		// Passing editable=false makes drawLine use READ_ONLY_COLOR whatever the connector types
		// are.
		drawLine(from, to, fromConnectionId, toConnectionId, false, false);
	}

	/**
	 * draw line for user created connection. means draw line with the editable style
	 */
	private void drawLineForUserCreateConnection(IEthernetDevice from, IEthernetDevice to, int fromConnectionId,
			int toConnectionId) {

		drawLine(from, to, fromConnectionId, toConnectionId, true, false);

	}

	/**
	 * Resolves the interface figure for each device from its connection id, so both ids must
	 * already exist on their devices. A null figure here would fail at getDeviceConnector.
	 */
	public void drawLine(IEthernetDevice from, IEthernetDevice to, int fromConnectionId, int toConnectionId,
			boolean editable, boolean isDynamic) {
		NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
		NetworkDrawing drawing = view.drawing();

		DeviceIfcFigure fromIfcFigure = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(from,
				fromConnectionId);
		DeviceIfcFigure toIfcFigure = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(to, toConnectionId);

		DeviceConnector fromDeviceConnector = fromIfcFigure.getDeviceConnector();
		DeviceConnector toDeviceConnector = toIfcFigure.getDeviceConnector();

		// A dynamic connector paired with a non-project connector is always allowed. Any other
		// pair is refused when the two connectors are already connected, so no second line is
		// drawn between the same connectors.
		boolean isAllowed = false;
		if (fromDeviceConnector instanceof DynamicConnector && toDeviceConnector instanceof NonProjectDeviceConnector) {
			isAllowed = true;
		} else if (toDeviceConnector instanceof DynamicConnector
				&& fromDeviceConnector instanceof NonProjectDeviceConnector) {
			isAllowed = true;
		} else {
			// Check whether the connectors are already connected together.
			if (!fromDeviceConnector.isConnected(toDeviceConnector)) {
				isAllowed = true;
			} else {
				isAllowed = false;
			}
		}

		if (isAllowed) {

			FixedElbowConnectionNet connectionFigure = new FixedElbowConnectionNet();

			// need to set out-going connector flag first...
			fromDeviceConnector.setStartConnectorFlag(true);
			// The from side becomes the start and the to side the end. When called from
			// connectionPairAdded, the line therefore runs from client to server.
			toDeviceConnector.setStartConnectorFlag(false);

			// connect start connector
			connectionFigure.connectStart(fromIfcFigure.getConnector());
			// connect end connector
			connectionFigure.connectEnd(toIfcFigure.getConnector());


			// get the EthernetConnection of each end by the given connection ids
			connectionFigure.setClientConn(
					NetworkConnectionManager.getInstance().getConnectionById(from, to, fromConnectionId));
			// The device order is swapped so the server connection id is looked up on the to
			// device, where that id belongs.
			connectionFigure.setServerConn(
					NetworkConnectionManager.getInstance().getConnectionById(to, from, toConnectionId));

			Color defaultColor = FixedElbowConnectionNet.DEFAULT_COLOR;

			if ((fromDeviceConnector instanceof ModbusDeviceConnector)
					|| (toDeviceConnector instanceof ModbusDeviceConnector)) {
				// If either end is a Modbus connector the Modbus colour is used. It only takes
				// effect for editable lines.
				defaultColor = FixedElbowConnectionNet.MODBUS_DEFAULT_COLOR;
			}

			// For example, a system line with a Modbus end still gets READ_ONLY_COLOR, while a
			// user line with the same ends gets MODBUS_DEFAULT_COLOR.
			connectionFigure.setFrameColor(editable ? defaultColor : FixedElbowConnectionNet.READ_ONLY_COLOR);

			// register Undo facility
			ActionManager manager = view.editor().getActionManager();
			// The action is fetched by its class-name key and cast. Invoking it through the
			// manager both inserts the figure and registers it for undo.
			InsertConnectionNetAction insertAction = (InsertConnectionNetAction) manager.getActionFactory()
					.getAction("DE.allevel.ad.net.action.InsertConnectionNetAction");

			insertAction.setConnectionFigure(connectionFigure);
			manager.invokeAction(insertAction);

			// Routing is optimized only after the figure is in the drawing, then the damaged area
			// is repainted.
			EthernetConnectionLineUtil.optimizeConnection(connectionFigure, drawing);
			drawing.checkDamage();
		}

	}

	/**
	 * Registers the non-project device with the project for the local LOGO connection id. A client
	 * connection with exactly one transfer takes only the registration.
	 */
	public void addOutOfProjectDeviceFigure(LogoDevice localDevice, NonProjectDevice remoteDevice, int localConId,
			int remoteConId) {

		EthernetConnection localConnection = NetworkConnectionManager.getInstance().getConnectionById(localDevice,
				remoteDevice, localConId);
		// the local connection is a client with only one transfer
		if (localConnection != null && localConnection.isClient() && localConnection.isTransferOnlyOne()) {
			NetworkProject.getInstance().addNewOutOfProjectDevice(localDevice, localConId, remoteDevice);

		} else {
			// In this branch the local connection's remote device is also set to the non-project
			// device. The local configuration must hold a connection with localConId.
			NetworkProject.getInstance().addNewOutOfProjectDevice(localDevice, localConId, remoteDevice);
			// set the remote device for the edge point of non-project device
			localDevice.getNetworkConfiguration().getConnectionById(localConId).setRemoteDevice(remoteDevice);
		}

	}

	/**
	 * Finds the line by connector identity in either orientation, so a line drawn server-to-client
	 * is also matched. Only the first match is deleted because of the break.
	 */
	public void deleteLine(IEthernetDevice from, IEthernetDevice to, int fromConnectionId, int toConnectionId) {

		NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
		NetworkDrawing drawing = view.drawing();
		DeviceIfcFigure fromIfcFigure = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(from,
				fromConnectionId);
		DeviceIfcFigure toIfcFigure = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(to, toConnectionId);
		Connector startConnector = fromIfcFigure.getConnector();
		Connector endConnector = toIfcFigure.getConnector();

		FigureEnumeration figureEnum = drawing.figures();

		while (figureEnum.hasMoreElements()) {
			Figure fixedElbowConnection = null;
			Figure f = figureEnum.nextFigure();
			if (f instanceof FixedElbowConnectionNet) {
				fixedElbowConnection = f;
			} else {
				continue;
			}
			Connector fixedElbowStart = ((FixedElbowConnectionNet) fixedElbowConnection).start();
			Connector fixedElbowEnd = ((FixedElbowConnectionNet) fixedElbowConnection).end();

			if ((fixedElbowStart == startConnector && fixedElbowEnd == endConnector)
					|| (fixedElbowStart == endConnector && fixedElbowEnd == startConnector)) {
				((FixedElbowConnectionNet) fixedElbowConnection).getConstraint().doDelete();
				break;
			}
		}

		// The view is repainted even when no line matched.
		view.checkDamage();
	}

}
