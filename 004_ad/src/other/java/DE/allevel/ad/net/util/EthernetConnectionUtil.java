/*
 * Maps EthernetConnection configuration objects of network devices onto figures in the current
 * network drawing, and checks whether connections on two devices pair up correctly. Figure lookups
 * all go through the editor view of the NetworkProject singleton, so they depend on the drawing
 * currently shown. Matching builds up in layers: checkType, checkTsapNum and checkIpAddress feed
 * isMatchingConnection. getMatchedConnection applies that test across a device's connections, and
 * the network-parameter consistency checks call getMatchedConnection in turn. Other helpers bind
 * matched pairs to each other, create a mirrored connection on a non-project device for a
 * terminal, validate TSAP text and renumber connection ids on Logo7 hardware from their local
 * TSAPs.
 */
package DE.allevel.ad.net.util;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.LogoDrawingNet;
import DE.allevel.ad.net.LogoDrawingViewNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NonProjectDeviceFigure;
import DE.allevel.ad.net.WiringDiagramNet;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;

import com.sun.xml.internal.fastinfoset.stax.events.Util;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EthernetConnectionUtil {
	/**
	 * Derives the interface (port) index from a connection id: by default it is connId - 1, a
	 * Logo8Device keeps connId, and anything that is not a LogoDevice gets 0. Example: connId 3
	 * gives 2 on a LogoDevice and 3 on a Logo8Device. The last check runs after the Logo8Device
	 * one, so a Logo8Device that is not also a LogoDevice still ends at 0.
	 */
	public static int getPortNumberBaseOnConnectionId(
			IEthernetDevice device, int connId) {
		int portId = connId - 1;

		if (device instanceof Logo8Device) {
			portId = connId;
		}
		// devices other than LOGO use their single port
		if ( ! (device instanceof LogoDevice) ) {
			portId = 0;
		}
		return portId;
	}

	/**
	 * Finds the interface figure that draws a connection in the current drawing, or null when the
	 * device has no figure there. A non-project device has a single interface figure whatever the
	 * connId.
	 */
	public static DeviceIfcFigure getDeiveIfcFigureBaseOnConnectionId(
			IEthernetDevice device, int connId) {
		LogoDrawingViewNet view = (LogoDrawingViewNet) NetworkProject.getInstance().
								getNetEditor().getView();
		LogoDrawingNet drawing = view.drawing();
		if (device instanceof NonProjectDevice) {
			NonProjectDeviceFigure nonPrjFigure = 
					NetworkProject.getInstance()
					.getNonProjectDeviceFigureByEthernetDevice(drawing,
							(NonProjectDevice)device);
			if (nonPrjFigure == null) {
				return null;
			}
			return nonPrjFigure.getIfcFigure();
		}
		DeviceFigure deviceFigure = NetworkProject.getInstance()
				.getDeviceFigureByEthernetDevice(drawing, device);
		if (deviceFigure == null) {
			return null;
		}
		// Ids at or above the dynamic server start all share the first interface. Lower ids take
		// their port index from getPortNumberBaseOnConnectionId, and that index must lie within
		// the figure's interface list.
		if (connId >= NetworkConnectionManager.DYNAMIC_SERVER_CONNECTION_ID_START){
            return  (DeviceIfcFigure) deviceFigure.getIfcFigures().get(0);
		}else{
            return (DeviceIfcFigure) deviceFigure.getIfcFigures().get(
                    getPortNumberBaseOnConnectionId(device, connId));
		}
	}

	/**
	 * Finds the interface figure that owns the given connector, comparing by reference, and
	 * returns null when none of the device figure's interfaces holds it. The owner must have a
	 * figure in the current drawing, because the looked-up figure is dereferenced directly.
	 */
	public static DeviceIfcFigure getIfcFigureBaseOnConnector(DeviceConnector connector) {
		EthernetDevice device = connector.getOwner();
		LogoDrawingViewNet view = (LogoDrawingViewNet) NetworkProject.getInstance().
				getNetEditor().getView();
		LogoDrawingNet drawing = view.drawing();
		if (device instanceof NonProjectDevice) {
			NonProjectDeviceFigure nonPrjFigure =
					NetworkProject.getInstance().getNonProjectDeviceFigureByEthernetDevice(drawing,
							(NonProjectDevice)device);
			return nonPrjFigure.getIfcFigure();
		}
		DeviceFigure deviceFigure =
				NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, device);
		for (Object ifcObj : deviceFigure.getIfcFigures()) {
			DeviceIfcFigure ifcFigure = (DeviceIfcFigure)ifcObj;
			if (ifcFigure.getDeviceConnector() == connector) {
				return ifcFigure;
			}
		}
		return null;
	}

	/**
	 * Works as a reverse lookup: it resolves every connection of the owning device to its
	 * interface figure and returns the first whose figure is this exact one, or null. When several
	 * connections share one port, such as dynamic ones that all sit on the first interface, the
	 * earliest in configuration order wins.
	 */
	public static EthernetConnection getEthernetConnectionByConnector(DeviceIfcFigure ifcFigure) {
		EthernetDevice device = ifcFigure.getDeviceConnector().getOwner();
		for (EthernetConnection conn :
			device.getNetworkConfiguration().getEthernetConnections()) {
			DeviceIfcFigure figure =  getDeiveIfcFigureBaseOnConnectionId(device, conn.getID());
			if (figure != null) {
				if (figure == ifcFigure) {
					return conn;
				}
			}
		}
		return null;
	}

	public static DeviceConnector getConnectableConnector(LogoDevice device) {
		return device.getFirstVacantNormalConnector();
	}

	/**
	 * Anchors one pixel inside the lower-left corner of the interface box: a box at (10, 20) with
	 * height 8 gives (11, 27). The connection id must resolve to a figure, since the result is
	 * dereferenced.
	 */
	public static Point getIfcPointBaseOnConnectionId(IEthernetDevice device, int connId) {
		 DeviceIfcFigure ifc = getDeiveIfcFigureBaseOnConnectionId(device, connId);
		 Rectangle rectangle = ifc.displayBox();
		 return new Point(rectangle.x + 1, rectangle.y + rectangle.height -1);
	}

	/**
	 * Finds the connection on localDev that pairs with remoteConnection from remoteDev. It returns
	 * the first candidate that passes both the field check and the binding check, or null. The
	 * diagrams of both devices are loaded first through loadDeviceDiagram.
	 */
	public static EthernetConnection getMatchedConnection(IEthernetDevice localDev, IEthernetDevice remoteDev,
			EthernetConnection remoteConnection) {
		if (localDev == null || remoteDev == null || remoteConnection == null) {
			return null;
		}
		loadDeviceDiagram(localDev);
		loadDeviceDiagram(remoteDev);
		Vector<EthernetConnection> conns = localDev.getNetworkConfiguration().getEthernetConnections();
		String localIp = localDev.getIpAddress();
		String remoteIp = remoteDev.getIpAddress();
		for (EthernetConnection conn : conns) {
			if (isMatchingConnection(conn, remoteConnection,
                    localIp, remoteIp)) {

				//Only one client connection to one server connection is supported.
				//It means each pair connection could not crossing connection.
				IEthernetDevice local = remoteConnection.getRemoteDevice();
				IEthernetDevice remote = conn.getRemoteDevice();
				if ((local == null || local instanceof NonProjectDevice) &&
						(remote == null || remote instanceof NonProjectDevice)) {
					return conn;
				}
				if ((local == null || local instanceof NonProjectDevice) && remote == remoteDev) {
					return conn;
				}
				if ((remote == null || remote instanceof NonProjectDevice) && local == localDev) {
					return conn;
				}
				if (remote == remoteDev && local == localDev) {
					return conn;
				}
			}
		}
		return null;
	}

	/**
	 * Two connections match when one is a client and the other a server, their TSAPs cross,
	 * neither is an accept-all server, and their remote IPs cross. Example: a client with local
	 * 21.00 and remote 20.00 and a server with local 20.00 and remote 21.00 pass the TSAP check. A
	 * null remoteCon gives false; localCon must be non-null.
	 */
	public static boolean isMatchingConnection(
			EthernetConnection localCon,
            EthernetConnection remoteCon,
            String localIp,
            String remoteIp) {
		boolean result = remoteCon != null &&
				checkType(localCon,remoteCon) &&
				checkTsapNum(localCon, remoteCon);
		if (result) {
			if (isAcceptAllConnection(localCon) ||
					isAcceptAllConnection(remoteCon)) {
				//Connection which accept all connection is not matching check
				result = false;
			}else{
				result = checkIpAddress(
						localCon, remoteCon, localIp, remoteIp);
			}
		}
		return result;
	}

	/**
	 * Checks a double-direction parameter pair end to end. A missing remote parameter is accepted
	 * only when the local connection is bound to a NonProjectDevice, and that branch needs
	 * local.getConnection() to be non-null.
	 */
	public static boolean isMatchingNetworkParameter(NetworkParameter local,
            NetworkParameter remote) {
		if (local == null) {
			return false;
		}
		if (remote == null) {
            EthernetConnection conn = local.getConnection();
            if (conn.getRemoteDevice() instanceof NonProjectDevice) {
	            return true;
            }
            else {
	            return false;
            }
		}
		// The two parameters must point at each other; a one-way link fails even when everything
		// else agrees.
		if (!(local.getRemoteNetworkParamter() == remote && remote.getRemoteNetworkParamter() == local)) {
			return false;
		}
		if (local.getBlock().getWiringDiagram() == null) {
			return false;
		}
		if (remote.getBlock().getWiringDiagram() == null) {
			return false;
		}
		if (local.getRemoteDevice() == null) {
			return false;
		}
		if (remote.getRemoteDevice() == null) {
			return false;
		}
		// Each side's connection must be double-direction and must be the very object that
		// getMatchedConnection picks for it, so a pair matched against a different connection
		// fails.
		if (! checkDoubleConnection(local)) {
			return false;
		}
		if (! checkDoubleConnection(remote)) {
			return false;
		}
        return checkTransfer(local);

	}

	/**
	 * Dispatches on the connection's direction: single-direction parameters go to
	 * isSingleNetworkParameterInConsistent and double-direction ones to
	 * isMatchingNetworkParameter. No connection, or neither flag set, gives false.
	 */
	public static boolean isNetworkParameterInConsistent(
			NetworkParameter np) {
		EthernetConnection localConn = np.getConnection();
		if (localConn == null) {
			return false;
		}
		if (localConn.IsSingleDirection()) {
			return isSingleNetworkParameterInConsistent(np);
		}else if (localConn.IsDoubleDirection()) {
			return isMatchingNetworkParameter(np,
					np.getRemoteNetworkParamter());
		}

		return false;
	}

	/**
	 * Looks from the remote device's side for the connection that matches this parameter's
	 * connection, so the local and remote devices are swapped in the call. The match must also be
	 * single-direction and the client side must have a transfer. No remote device or no match
	 * gives false.
	 */
	public static boolean isSingleNetworkParameterInConsistent(
			NetworkParameter np) {
		EthernetConnection localConn = np.getConnection();
		if (np.getRemoteDevice() == null) {
			return false;
		}
		EthernetConnection remoteConn = EthernetConnectionUtil.getMatchedConnection(
				np.getRemoteDevice(), np.getLocalDevice(), localConn);
		if (remoteConn == null) {
			return false;
		}
		if (!remoteConn.IsSingleDirection()) {
			return false;
		}
		 return checkTransfer(np);
	}

    /**
     * Picks the parameter that belongs to the client side of the pair and reports whether it has a
     * transfer. When np's own connection is the server, np must have a remote parameter.
     */
    private static boolean checkTransfer(NetworkParameter np) {
        EthernetConnection clientConn =
				np.getConnection().isClient()? np.getConnection() :
					np.getRemoteNetworkParamter().getConnection();
		NetworkParameter clientParameter =
				clientConn == np.getConnection()?  np : np.getRemoteNetworkParamter();
		return clientParameter.getTransfer() != null;
    }

	/**
	 * Rematches starting from the remote parameter's connection and requires the result to be this
	 * parameter's own connection object. np must have a remote parameter.
	 */
	private static boolean checkDoubleConnection(NetworkParameter np) {
		EthernetConnection conn = np.getConnection();
		if (conn == null || (! conn.IsDoubleDirection())) {
			return false;
		}
		EthernetConnection localConn = EthernetConnectionUtil.getMatchedConnection(
				np.getLocalDevice(), np.getRemoteDevice(),
				np.getRemoteNetworkParamter().getConnection());
		if (localConn != conn) {
			return false;
		}
		return true;
	}

	/**
	 * @return  true if the connection is server and accepted IP address is empty.
	 */
	public static boolean isAcceptAllConnection(EthernetConnection con) {
		// A server with an empty accepted IP never pairs, because isMatchingConnection rejects any
		// pair that contains such a connection.
		return con!= null &&
				(!con.isClient()) &&
						(Util.isEmptyString(getRemoteIpForConnection(
								con)));
	}

	/**
	 * @return  true if the local connection's remote IP address equals the remote device's IP address
	 *                and the remote connection's remote IP address equals the local device's IP address.
	 */
	public static boolean checkIpAddress(EthernetConnection localCon,
			EthernetConnection remoteCon,
            String localIp,
			String remoteIp) {
		// Both remote IPs are compared with equals, so the value from localCon and the value from
		// remoteCon must be non-null.
		return ((getRemoteIpForConnection(localCon).equals(remoteIp)) &&
				(getRemoteIpForConnection(remoteCon).equals(localIp)));
	}

	/**
	 *
	 * @return true if the local connection's remote TSAP matches the remote connection's local TSAP and the
	 *        remote connection's remote TSAP matches the local connection's local TSAP.
	 */
	public static boolean checkTsapNum(EthernetConnection localCon, EthernetConnection remoteCon) {
		// Compares with equals, so the local and remote TSAPs of both connections must be
		// non-null.
		if (!localCon.getRemoteTsap().equals(remoteCon.getLocalTsap())) {
			return false;
		}else if (! remoteCon.getRemoteTsap().equals(localCon.getLocalTsap())) {
			return false;
		}
		return true;
	}

	/**
	 *
	 * @return true if one connection is server and the other is client.
	 */
	public static boolean checkType(EthernetConnection source, EthernetConnection target) {
		// Two clients never pair, and neither do two servers.
		return source.isClient() != target.isClient();
	}

	/**
	 * @return  the remote IP address for a client connection, the accepted IP address for a server connection.
	 */
	public static String getRemoteIpForConnection(EthernetConnection con) {
		return con.isClient()? con.getRemoteIP() : con.getAcceptedIP();
	}

	/**
	 * Binds both connections to each other. Only the server side copies the direction flags,
	 * taking them from the client. When exactly one of the pair is a server, both ends therefore
	 * end up with the client's flags.
	 */
	public static void fixMatchConnection(IEthernetDevice localDevice,
			IEthernetDevice remoteDevice,
			EthernetConnection localConnection,
			EthernetConnection remoteConnection) {
		fixConnection(localConnection, remoteConnection, remoteDevice);
		fixConnection(remoteConnection, localConnection, localDevice);
	}

	private static void fixConnection(EthernetConnection localConnection,
			EthernetConnection remoteConnection,
			IEthernetDevice remoteDevice) {
		localConnection.setRemoteDevice(remoteDevice);
		localConnection.setRemoteConnectionID(remoteConnection.getID());
		if (!localConnection.isClient()) {
			//Server connection accept only one client.
			localConnection.setAcceptedIP(remoteDevice.getIpAddress());
			localConnection.setSingleDirection(remoteConnection.IsSingleDirection());
			localConnection.setDoubleDirection(remoteConnection.IsDoubleDirection());
		}
	}

	/**
	 *
	 * @param local
	 * @param remote
	 * @return ConnectionLine base on connection pair ,
	 */
	public static FixedElbowConnectionNet getConnectionLineBaseOnConnectionPair(
			EthernetConnection local, EthernetConnection remote) {
		// Sorts the pair into client and server ends; when local is not a client, remote is
		// treated as the client whether or not it is one. Scans all figures in the current drawing
		// and returns the first line that joins exactly these two objects, compared by reference,
		// or null.
		LogoDrawingViewNet view = (LogoDrawingViewNet) NetworkProject.getInstance().
				getNetEditor().getView();
		LogoDrawingNet drawing = view.drawing();
		FigureEnumeration figureEnum = drawing.figures();
		EthernetConnection clientConn =
				local.isClient()?
						local : remote;
		EthernetConnection serverConn =
				clientConn == local?
						remote : local;
		while (figureEnum.hasMoreElements()) {
			Figure figure = figureEnum.nextFigure();
			if (figure instanceof FixedElbowConnectionNet) {
				FixedElbowConnectionNet line = (FixedElbowConnectionNet) figure;
				if (line.getServerConn() == serverConn &&
						line.getClientConn() == clientConn) {
					return (FixedElbowConnectionNet)figure;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first line in the current drawing with this connection at either end, compared
	 * by reference, or null. The cost grows with the number of figures in the drawing.
	 */
	public static FixedElbowConnectionNet getConnectionLineBaseOnConnection(EthernetConnection conn) {
		LogoDrawingViewNet view = (LogoDrawingViewNet) NetworkProject.getInstance().
				getNetEditor().getView();
		LogoDrawingNet drawing = view.drawing();
		FigureEnumeration figureEnum = drawing.figures();
		while (figureEnum.hasMoreElements()) {
			Figure figure = figureEnum.nextFigure();
			if (figure instanceof FixedElbowConnectionNet) {
				FixedElbowConnectionNet line = (FixedElbowConnectionNet) figure;
				if (line.getServerConn() == conn ||
						line.getClientConn() == conn) {
					return (FixedElbowConnectionNet)figure;
				}
			}
		}
		return null;
	}

	/**
	 * Returns false for every connector.
	 */
	public static boolean isDeviceConnectorForSystemConnection(DeviceConnector connector) {
		return false;
	}

	/**
	 * @param connection : in this connection, only using it for get remote tsap, local tsap and remote device IP.
	 */
	public static void addTerminalForConnection(
			IEthernetDevice device, EthernetConnection connection){
		if (device instanceof NonProjectDevice) {
			return;
		}
		//Dynamic server connections get no terminal.
		if (connection.getID() < NetworkConnectionManager.DYNAMIC_SERVER_CONNECTION_ID_START){
			// Builds a terminal id for the remote end, gets or creates a non-project device under
			// that id, registers and draws it, then links the connection to it through a mirrored
			// connection. Composite ids take the form
			// deviceId+remoteIp+typeCode+remoteTsap+localTsap. For device D1, type code 5 and
			// TSAPs 20.00 and 21.00 this gives "D1+ip+5+20.00+21.00".
			WiringDiagramNet project = NetworkProject.getInstance().getNetEditor().drawing().getWiringDiagramNet();
			String remoteDeviceIP = getRemoteIpForConnection(connection);
			String terminalId = "";
			int typeCode = -1;
			// Only an automatically created client with transfers on a LogoDevice takes its type
			// code from the block parameter of its first transfer. If no parameter is found, the
			// type code stays -1 and the id built here can be replaced below.
			if (connection.isClient() && connection.isNotCreateByUser()
					&& (!connection.isTransferEmpty())
					&& (device instanceof LogoDevice)) {
				NetworkParameter np =
                        EthernetConnectionLineUtil.getNetworkParameter(((LogoDevice)device).getWiringDiagram(),
										connection.getID(), ((EthernetConnection.Transfer)connection.getVMTransactions().get(0)).id);
				if(np != null) {
					typeCode = np.getDeviceType();
				}

                terminalId = device.getID() + "+" + remoteDeviceIP + "+" + typeCode + "+"
                        + connection.getRemoteTsap() + "+" + connection.getLocalTsap();
            }
			// A negative type code means no code has been found yet, so the remote device known by
			// id decides next. If that device is unknown, the stored remote device id is used when
			// it is non-empty.
			if (typeCode < 0) {
				IEthernetDevice remoteDevice =
						NetworkProject.getInstance().findDeviceByID(connection.getRemoteDeviceId());
                if (remoteDevice != null) {
                    //A non-LOGO remote device gives its ID as terminal id, a LOGO gives its type code.
                    if(!(remoteDevice instanceof LogoDevice)) {
                        terminalId = remoteDevice.getID();
                    } else {
                        typeCode = remoteDevice.getTypeCode();
                        terminalId = device.getID() + "+" + remoteDeviceIP + "+" + typeCode + "+"
                                + connection.getRemoteTsap() + "+" + connection.getLocalTsap();
                    }
                } else {
                    if (!Util.isEmptyString(connection.getRemoteDeviceId())) {
                        terminalId =connection.getRemoteDeviceId();
                    }
                }
            }
            // Serves as the last resort when nothing produced an id: the local device's own type
            // code fills the composite id.
            if (Util.isEmptyString(terminalId)) {
				//Create a default type for new device.
                typeCode = device.getTypeCode();
                terminalId = device.getID() + "+" + remoteDeviceIP + "+" + typeCode + "+"
                        + connection.getRemoteTsap() + "+" + connection.getLocalTsap();
            }
			NonProjectDevice remoteDevice = project.getAndCreateNonProjectDevice(terminalId,
						remoteDeviceIP);

			NetworkProject.getInstance().addNewOutOfProjectDevice(device,
					connection.getID(),
					remoteDevice);
			//New non-device should generate a connection for server.
			NonProjectDeviceFigure remoteConnectorFigure =
					NetworkProject.getInstance().getNonProjectDeviceFigureByEthernetDevice(
							NetworkProject.getInstance().getNetEditor().drawing(),
							remoteDevice);
			// The connection's figure and the new device's figure must both exist here, because
			// their connectors are passed on directly.
			DeviceIfcFigure connectorFigure = getDeiveIfcFigureBaseOnConnectionId(device, connection.getID());
            //Init register the connection on Server side.
            int remoteConnId = NetworkConnectionManager.getInstance().getRemoteConnId
                                (connectorFigure.getDeviceConnector(),
                            								 remoteConnectorFigure.getIfcFigure().getDeviceConnector());
			// Must run before createFakeConnection, because for a non-dynamic connection the
			// mirrored connection takes this remote id as its own id.
			connection.setRemoteConnectionID(remoteConnId);
			//Create a fake connection on the non-project device side.
			EthernetConnection remoteConn = createFakeConnection(
						connection,
						device);
			remoteDevice.addConnection(remoteConn);

			connection.setRemoteDevice(remoteDevice);
		}
	}

	/**
	 * Builds the mirror of srcConn for the other device: the TSAPs are swapped, the role is
	 * flipped and the direction flags are copied. srcDev's address goes into the accepted IP when
	 * the mirror is a server and into the remote IP when it is a client.
	 */
	public static EthernetConnection createFakeConnection(
			EthernetConnection srcConn, IEthernetDevice srcDev) {
		EthernetConnection fakeConn = new EthernetConnection();
        // A dynamic source gets an id offset by the dynamic server start, so source id 3 gives 3
        // plus that start; otherwise the source's current remote connection id is reused. The
        // chosen id is written back to srcConn so that both ends refer to each other.
        int connId = srcConn.isForDynamic() ? srcConn.getID() + NetworkConnectionManager.DYNAMIC_SERVER_CONNECTION_ID_START
                        : srcConn.getRemoteConnectionID();
        srcConn.setRemoteConnectionID(connId);
		fakeConn.setID(connId);
		//Extract TSAP numbers from src connection, swap remote and local.
        fakeConn.setRemoteConnectionID(srcConn.getID());
        fakeConn.setLocalTsap(srcConn.getRemoteTsap());
		fakeConn.setRemoteTsap(srcConn.getLocalTsap());
		//Swap the connection type. That is : from client -> server or from server ->client
        fakeConn.setClient(!srcConn.isClient());
		fakeConn.setRemoteDevice(srcDev);
		fakeConn.setDoubleDirection(srcConn.IsDoubleDirection());
		fakeConn.setSingleDirection(srcConn.IsSingleDirection());
		//Set remote IP for the new connection
		if (!fakeConn.isClient()) {
			fakeConn.setAcceptedIP(srcDev.getIpAddress());
		}else{
			fakeConn.setRemoteIP(srcDev.getIpAddress());
		}
		return fakeConn;
	}

	public static boolean isTSAPLegal(String tsap, boolean checkDynamic) {
		//Dynamic tsap is reserve for dynamic communication.
		if (checkDynamic && NetworkConnectionManager.DYNAMIC_CONNECTION_TSAP.equals(tsap)) {
			return false;
		}
		//The tsap define by protocol
		if ("19.FF".equals(tsap.toUpperCase()) ||
				"03.01".equals(tsap)) {
			return false;
		}
		// Requires a digit or A–E (either case), then a hex digit, a dot and two hex digits.
		// "2A.01" passes and "F0.01" fails on its first character.
		String  tsapPattern = "[0-9[A-E][a-e]][\\d[A-F][a-f]][.][\\d[A-F][a-f]]{2}";
        Pattern pattern     = Pattern.compile(tsapPattern);
        Matcher matcher     = pattern.matcher(tsap);
        return matcher.matches();
	}

	/**
	 * Either TSAP equal to Global.OP_TSAP counts, and both TSAPs must be non-null.
	 */
	public static boolean isConnectToOP(EthernetConnection conn) {
		return conn.getLocalTsap().equals(Global.OP_TSAP)
				|| conn.getRemoteTsap().equals(Global.OP_TSAP);
	}

	/**
	 * Ids of 100 and above count as dynamic, but only on a device that supports dynamic
	 * connections; a null connection gives false.
	 */
	public static boolean isForDynamicConnectionForDevice(IEthernetDevice device, EthernetConnection conn ) {
		if (!device.isDynamicSupportDevice()) {
			return false;
		}
		if (conn == null) {
			return false;
		}
		return (conn.getID() >= 100);
	}

	public static boolean isRemoteForDynamic(EthernetConnection conn) {
		// Compares only the remote TSAP, which must be non-null.
		return conn.getRemoteTsap().equals(NetworkConnectionManager.DYNAMIC_CONNECTION_TSAP);
	}

	public static boolean isRemoteNonPrjectDevice(EthernetConnection conn) {
		// Looks the device up by its stored id; an unknown id gives false.
		IEthernetDevice remoteDevice = NetworkProject.getInstance().findDeviceByID(conn.getRemoteDeviceId());
		return remoteDevice != null && remoteDevice instanceof NonProjectDevice;
	}

	/**
	 * Loads the diagram of a non-slave LogoDevice once, with loadDiagram(false), guarded by its
	 * initialized flag; other devices are left alone.
	 */
	private static void loadDeviceDiagram(IEthernetDevice device) {
		if (device instanceof LogoDevice && (!(device instanceof SlaveDevice))) {
			if (!((LogoDevice)device).isDiagramLinkInitialed()) {
				((LogoDevice)device).loadDiagram(false);
			}
		}
	}

    /**
     * Renumbers the connections of a Logo7 device and then reattaches its network blocks to them.
     * Other hardware is left unchanged, and nothing happens before the diagram link is
     * initialized.
     */
    public static void remediateConnectionId(LogoDevice device) {
	    if(! device.isDiagramLinkInitialed()) {
		    return;
	    }
        ArrayList< Integer > idList = new ArrayList< Integer >();
        if (device.getWiringDiagram().getHardware() instanceof Logo7) {
            //first derive the ids from the local TSAP, then give free ids to OP and slave connections
            NetworkConfiguration nc = device.getNetworkConfiguration();

            for (EthernetConnection conn : nc.getEthernetConnections()) {
                String localTsap = conn.getLocalTsap();
                if (conn.isForSlave() || localTsap.equals(Global.OP_TSAP)) {
                    continue;
                }
                // The id is the decimal number before the dot in the local TSAP minus 19: "20.00"
                // gives 1 and "23.00" gives 4. That part must parse as a decimal integer, or
                // Integer.valueOf throws NumberFormatException.
                int id = Integer.valueOf(localTsap.substring(0, localTsap.indexOf(".")))
                        - 20 + 1;
                conn.setID(id);
                idList.add(id);
            }

            // Slave and OP connections then take the lowest id from 1 to 8 not yet used. If all
            // eight are taken, the connection keeps its old id.
            for (EthernetConnection conn : nc.getEthernetConnections()) {
                String localTsap = conn.getLocalTsap();
                if (conn.isForSlave() || localTsap.equals(Global.OP_TSAP)) {
                    for (int id = 1; id < 9; id++) {
                        if (! idList.contains(id)) {
                            conn.setID(id);
                            idList.add(id);
                            break;
                        }
                    }
                }
            }

            // Each block parameter for a remote device is matched to client connections by
            // comparing a freshly computed transfer. Each match sets the block's connection id,
            // its transfer id and the direction flag.
            for (Object blockObj : device.getWiringDiagram().getBlocks()) {
                Block block = (Block) blockObj;
                if (block.getParameter() instanceof NetworkParameter) {
                    NetworkParameter np = (NetworkParameter) block.getParameter();
                    if (! np.isForRemoteDevice()) {
                        continue;
                    }

                    //recalculate the block's transfer ID
                    EthernetConnection.Transfer trans = EthernetConnectionLineUtil.caculateTransfer(np);
                    for (EthernetConnection conn : nc.getEthernetConnections()) {
                        //select client connection
                        if (! conn.isClient()) {
                            continue;
                        }
                        for (EthernetConnection.Transfer transfer : conn.getVMTransactions()) {
                            if (transfer.isEqual(trans)) {
                                // A block with no device type yet is set to the Logo7 slave type,
                                // and the matched transfer gets a new free id.
                                if (np.getDeviceType() <= 0) {
	                                np.setDeviceType(IEthernetDevice.TYPE_CODE_LOGO7_SLAVE);
                                    transfer.id = conn.getFreeTransferId();
                                }
                                np.setConnectionId(conn.getID());
                                np.setTransferID(transfer.id);
                                // These four configured block types mark the connection
                                // double-direction and relink the remote parameter back to this
                                // one; every other type marks it single-direction. Neither flag is
                                // ever cleared, so a connection can end up with both set.
                                if (np.getConfiguredBlockType() == 27 ||
	                                np.getConfiguredBlockType() == 28 ||
	                                np.getConfiguredBlockType() == 22 ||
                                        np.getConfiguredBlockType() == 23) {
                                    conn.setDoubleDirection(true);
                                    NetworkParameter rnp = np.getRemoteNetworkParamter();
                                    if (rnp != null) {
                                        rnp.setRemoteNetworkParameter(np);
                                        rnp.getConnection().setDoubleDirection(true);
                                        rnp.getBlock().getParameter().fireParameterSetEvent();
                                    }
                                } else {
                                    conn.setSingleDirection(true);
                                }
                                // Fires the parameter event so that listeners see the new ids.
                                np.getBlock().getParameter().fireParameterSetEvent();
                            }
                        }
                    }
                }

            }

        }
    }

}
