/*
 * Links the connection lines drawn in the network drawing to the Ethernet connection objects that
 * the devices hold. After loading, setConnectionsForConnectionLine loads LOGO diagrams where they
 * are missing. It then resolves the line's client and server connections through the connection
 * manager, with one lookup in each direction. The reverse lookups scan every figure of the current
 * drawing view for a line that holds given connections by reference. getConnectionLoadType sorts a
 * line by which of its end devices have a wiring diagram.
 */
package DE.allevel.ad.net.util;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.FixedElbowConnectionNet;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkDrawingView;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;

import java.util.List;

public class EthernetConnectionLineUtil {
	
	/**
	 * Codes from getConnectionLoadType: TYPE1 means both ends are loaded, TYPE2 only the start,
	 * TYPE3 only the end, TYPE4 neither. A device that is not a LOGO device counts as loaded.
	 */
	public static final int ETHERNET_CONNECTION_TYPE1 = 0;
	public static final int ETHERNET_CONNECTION_TYPE2 = 1;
	public static final int ETHERNET_CONNECTION_TYPE3 = 2;
	public static final int ETHERNET_CONNECTION_TYPE4 = 3;
	
	/**
	 * Returned when the line, either of its ends, or an end's owner figure is null.
	 */
	public static final int ETHERNET_CONNECTION_ERROR = -1;
	
	/**
	 * Recomputes the line's route by adding it to the drawing, calling updateConnection and then
	 * removing it again. This happens only when the drawing's net-connection dictionary has an
	 * entry for the line's start figure.
	 */
	public static void optimizeConnection(FixedElbowConnectionNet connectionNet, NetworkDrawing drawing){		
		List connectionList = (List)drawing.getNetConnectionsDict().get(connectionNet.startFigure());
		if(connectionList == null)
			return;
		
		drawing.add(connectionNet);
		connectionNet.updateConnection();
		drawing.remove(connectionNet);
	}
	
	/**
	 * After loading the network drawing, create the internal Ethernet connections
	 * according to the connections lines which stood for the network connections.
	 */
	public static boolean setConnectionsForConnectionLine(FixedElbowConnectionNet connectionLine){		
        // Both ends must be owned by DeviceIfcFigure instances, or these casts throw.
        DeviceConnector startConnector = ((DeviceIfcFigure)connectionLine.start().owner()).getDeviceConnector();
        DeviceConnector endConnector = ((DeviceIfcFigure)connectionLine.end().owner()).getDeviceConnector();
        EthernetDevice startDevice = startConnector.getOwner();
        EthernetDevice endDevice = endConnector.getOwner();
        
        // A failed diagram load returns false before either connection is assigned to the line.
        if (startDevice instanceof LogoDevice
        		&& (!((LogoDevice)startDevice).isDrawingSet())){
        	if (!((LogoDevice)startDevice).loadDiagram(false))
        		return false;
        }
        // Slave devices and non-LOGO devices at the end are skipped. Any other LOGO end device
        // loads its diagram the same way as the start device.
        if (!(endDevice instanceof LogoDevice) || endDevice instanceof SlaveDevice)
             // nothing to load for non-LOGO or slave end devices
             ;
        else if (!((LogoDevice)endDevice).isDrawingSet()){
        	if (!((LogoDevice)endDevice).loadDiagram(false))
        		return false;
        }
        
        // The client connection is looked up from start to end and the server connection from end
        // to start. A null result leaves that side of the line unset, yet the method still returns
        // true.
        EthernetConnection clientConn = getConnectionOfConnLine(startDevice, 
        														startConnector, 
        														endDevice, 
        														endConnector);
        if (clientConn != null)
            connectionLine.setClientConn(clientConn);
        EthernetConnection serverConn = getConnectionOfConnLine(endDevice, 
				   												endConnector, 
				   												startDevice, 
				   												startConnector);
        if (serverConn != null)
        	connectionLine.setServerConn(serverConn);
        return true;
	}
	
	/**
	 * Gets from the manager the connection id local to startConnector towards endConnector, then
	 * fetches the connection with that id between the two devices, in that order.
	 */
	public static EthernetConnection getConnectionOfConnLine(EthernetDevice startDevice, 
															  DeviceConnector startConnector, 
															  EthernetDevice endDevice, 
															  DeviceConnector endConnector){
        int connId = NetworkConnectionManager.getInstance()
        			 .getLocalConnId(startConnector, endConnector);
        return NetworkConnectionManager.getInstance()
				                  .getConnectionById(startDevice, endDevice, connId);
	}
	
	public static FixedElbowConnectionNet getConnectionLineBaseOnConnectionPair(EthernetConnection local, EthernetConnection remote){
		NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
		NetworkDrawing drawing = view.drawing();
		FigureEnumeration  figureEnum = drawing.figures();
		
		// Whichever connection reports isClient becomes the client. For example, if local is a
		// server and remote a client, then client is remote and server is local. If local is not a
		// client, remote is taken as the client without being checked.
		EthernetConnection clientConn = local.isClient()? local:remote;
		EthernetConnection serverConn = (clientConn == local)? remote:local;
		
		while (figureEnum.hasMoreElements()){
		    Figure figure  = figureEnum.nextFigure();
		    if (figure instanceof FixedElbowConnectionNet){
		    	FixedElbowConnectionNet line = (FixedElbowConnectionNet)figure;
		    	// Both matches use reference equality, so the result is the first line in figure
		    	// order that holds exactly these two objects, or null.
		    	if ( line.getServerConn() == serverConn && line.getClientConn() == clientConn)
		    	    return (FixedElbowConnectionNet)figure;
		    }
		}
		return null;
	}
	
	/**
	 * Returns the first line in the current drawing that holds conn by reference, as either its
	 * server or its client connection, or null if none does.
	 */
	public static FixedElbowConnectionNet getConnectionLineBaseOnConnection(EthernetConnection conn){
		NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
		NetworkDrawing drawing = view.drawing();
		FigureEnumeration  figureEnum = drawing.figures();
		
		while (figureEnum.hasMoreElements()){
		    Figure figure  = figureEnum.nextFigure();
		    if (figure instanceof FixedElbowConnectionNet){
		    	FixedElbowConnectionNet line = (FixedElbowConnectionNet)figure;
		    	if ( line.getServerConn() == conn || line.getClientConn() == conn)
		    	    return (FixedElbowConnectionNet)figure;
		    }
		}
		return null;
	}

	public static int getConnectionLoadType(FixedElbowConnectionNet connectionLine){
		if (connectionLine == null)
			return ETHERNET_CONNECTION_ERROR;
		if (connectionLine.start() == null || connectionLine.end() == null)
			return ETHERNET_CONNECTION_ERROR;
		if ((DeviceIfcFigure)connectionLine.start().owner() == null)
			return ETHERNET_CONNECTION_ERROR;
		if ((DeviceIfcFigure)connectionLine.end().owner() == null)
			return ETHERNET_CONNECTION_ERROR;
	
	    DeviceConnector startConnector = ((DeviceIfcFigure)connectionLine.start().owner()).getDeviceConnector();
		DeviceConnector endConnector = ((DeviceIfcFigure)connectionLine.end().owner()).getDeviceConnector();
		EthernetDevice startDevice = startConnector.getOwner();
		EthernetDevice endDevice = endConnector.getOwner();
	    
	    boolean isStartLoad = isLoadDiagram(startDevice);
	    boolean isEndload = isLoadDiagram(endDevice);
	    
	    // Example: a non-LOGO start device counts as loaded, and a LOGO end device with no wiring
	    // diagram does not, which gives TYPE2.
	    if ( isStartLoad && isEndload)
	    	return ETHERNET_CONNECTION_TYPE1;
	    if ( isStartLoad && !isEndload)
	    	return ETHERNET_CONNECTION_TYPE2;
	    if ( !isStartLoad && isEndload)
	    	return ETHERNET_CONNECTION_TYPE3;
	    return ETHERNET_CONNECTION_TYPE4;
	}
	
	/**
	 * Returns true for any device that is not a LogoDevice, including null. For a LogoDevice it
	 * returns true only when its wiring diagram is non-null.
	 */
	private static boolean isLoadDiagram(EthernetDevice device){
		if ( !(device instanceof LogoDevice))
			return true;
		if ( ((LogoDevice)device).getWiringDiagram() == null)
			return false;
		return true;
	}
}
