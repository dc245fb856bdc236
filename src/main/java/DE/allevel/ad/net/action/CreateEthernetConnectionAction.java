/*
 * Creates Ethernet connections between device connectors through NetworkConnectionManager, one for
 * each valid DeviceConnectorPair. Undo runs a DeleteEthernetConnectionAction over the same pairs.
 * setDeviceConnectorPairList copies the caller's list, and clone hands the pairs to the copy and
 * empties this instance.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.CIMDeviceConnector;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceConnectorPair;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.handler.DeviceConnectionType;
import DE.allevel.ad.net.handler.NetworkConnectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Create a Ethernet connection action.
 * This action may include several Ethernet connector pairs.
 */
public class CreateEthernetConnectionAction extends UndoableAction {
	private static final long serialVersionUID = 559446289315918559L;
	/**
	 * The pairs to connect; each set replaces it with a new list, so the caller's list is never
	 * held.
	 */
	private ArrayList<DeviceConnectorPair> connectorPairList = new ArrayList<DeviceConnectorPair>();

	/**
	 * Create a Ethernet connection action
	 */
	public CreateEthernetConnectionAction(){
        super();
        putValue("ShortDescription", Language.getString("netView.action.makeConn", "Make a connection")); //$NON-NLS-1$
	}

	@Override
	public boolean doIt() {
        // Invalid pairs are skipped. The first pair that fails stops the loop with false, and
        // connections made for earlier pairs stay in place.
        if (connectorPairList != null) {
            for (DeviceConnectorPair pair : connectorPairList) {
                if (!pair.validConnection()) {
                    continue;
                }
                if (!addConnection(pair)) {
                    return false;
                }
            }
        }
        return true;
	}
	
	/**
	 * Chooses the server side and connection type. A DynamicConnector is the server with the
	 * Dynamic type, but a dynamic connector paired with a CIM connector is refused. Otherwise a
	 * CIM connector is the server with the Normal type, and failing that isStartClient decides.
	 * For example, a CIM start and a plain end give server start, client end, Normal. Any
	 * exception returns false.
	 */
	private boolean addConnection(DeviceConnectorPair pair) {
		DeviceConnector start = pair.getStart();
		DeviceConnector end = pair.getEnd();

        NetworkConnectionManager ncm = NetworkConnectionManager.getInstance();
        try {
        	if(start instanceof DynamicConnector || end instanceof DynamicConnector){
        		if(start instanceof CIMDeviceConnector || end instanceof CIMDeviceConnector){
            		return false;
            	}
    			// When both connectors are dynamic, the start one becomes the server.
    			DynamicConnector server = (start instanceof DynamicConnector) ? (DynamicConnector) start : (DynamicConnector) end;
    			DeviceConnector client = (server == start) ? end : start;
                ncm.createDeviceConnection(client, server, DeviceConnectionType.Dynamic);
    		}else if(start instanceof CIMDeviceConnector || end instanceof CIMDeviceConnector){
        		CIMDeviceConnector server = (start instanceof CIMDeviceConnector) ? (CIMDeviceConnector) start : (CIMDeviceConnector) end;
        		DeviceConnector client = (server == start) ? end : start;
                ncm.createDeviceConnection(client, server, DeviceConnectionType.Normal);
        	}else{
        		DeviceConnector client = pair.isStartClient() ? start : end;
        		DeviceConnector server = (client == start) ? end : start;
                ncm.createDeviceConnection(client, server, DeviceConnectionType.Normal);
        	}
            // Runs only after the connection was created without an exception.
            pair.restoreConnection();
        } catch (Exception e) {
            return false;
        }
        return true;
	}

	/**
	 * Undo the action.
	 */
    @Override
	public void undoIt() {
        // Undo deletes over the full pair list, including pairs that doIt skipped as invalid.
        DeleteEthernetConnectionAction deleteAction = new DeleteEthernetConnectionAction();
        deleteAction.setOwner(getOwner());
        deleteAction.setDeviceConnectorPairList(connectorPairList);
        deleteAction.doIt();
	}
    
    public void setDeviceConnectorPairList(List<DeviceConnectorPair> pairList) {
        connectorPairList = new ArrayList<DeviceConnectorPair>();
        connectorPairList.addAll(pairList);
    }
    
    @Override
	public CreateEthernetConnectionAction clone() {
        // The copy gets its own new list before this one is cleared, so clearing here does not
        // empty the copy's pairs.
        CreateEthernetConnectionAction action = (CreateEthernetConnectionAction)super.clone();
        action.setDeviceConnectorPairList(connectorPairList);
        connectorPairList.clear();
        return action;
	}

}
