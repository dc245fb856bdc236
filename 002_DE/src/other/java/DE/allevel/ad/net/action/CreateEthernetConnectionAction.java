/*
 * Connects pairs of device connectors in the network model and then restores each pair's
 * connection, as the undoable counterpart of DeleteEthernetConnectionAction. Pairs are handed in
 * through setDeviceConnectorPairList, and doIt connects them one by one through
 * NetworkConnectionManager. undoIt hands the same list to a DeleteEthernetConnectionAction, which
 * saves each pair's connection before disconnecting it.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceConnectorPair;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.handler.DeviceConnectionType;
import DE.allevel.ad.net.handler.NetworkConnectionManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

/**
 * Action to create ethernet connection
 */
public class CreateEthernetConnectionAction extends UndoableAction {

    private static final long serialVersionUID = 559446289315918559L;

    /**
     * connect lines for undo/redo
     */
    private ArrayList<DeviceConnectorPair> connectorPairList = new ArrayList<DeviceConnectorPair>();

    /**
     * Constructor
     */
    public CreateEthernetConnectionAction() {
        super();

        putValue(Action.SHORT_DESCRIPTION, Language.getString("netView.action.makeConn", "Make a connection"));
    }

    @Override
    public boolean doIt() {
        // A missing or empty list connects nothing and reports success. Pairs whose
        // validConnection check fails are skipped. The first pair that fails to connect stops the
        // loop with false, and the pairs already connected stay connected.
        if (connectorPairList != null) {
            for (DeviceConnectorPair pair : connectorPairList) {
                if (pair.validConnection()) {
                    // Add to NetModel
                    if (!addConnection(pair)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * add ethernet connection between two device connectors
     *
     * @param pair
     *            the connection pair to be added
     * @return boolean true if added correctly, false if can't add
     */
    private boolean addConnection(DeviceConnectorPair pair) {
        DeviceConnector startConnector = pair.getStart();
        DeviceConnector endConnector = pair.getEnd();
        // Add to NetModel
        NetworkConnectionManager ncm = NetworkConnectionManager.getInstance();
        // Any exception from the model call or from the restore is printed and turned into false,
        // so doIt stops at this pair.
        try {
            DeviceConnector clientConnector = null;
            DeviceConnector serverConnector = null;

            // If either end is dynamic, the dynamic end becomes the server and the other end the
            // client. With a dynamic start and a normal end, the end is the client and the start
            // the server; if both ends are dynamic, the start is taken as server.
            if ((startConnector instanceof DynamicConnector) || (endConnector instanceof DynamicConnector)) {
                DynamicConnector dyNamicConnector = (DynamicConnector) (startConnector instanceof DynamicConnector
                                ? startConnector : endConnector);
                clientConnector = dyNamicConnector == startConnector ? endConnector : startConnector;
                serverConnector = dyNamicConnector;

                // Do NetModel connect
                ncm.createDeviceConnection(clientConnector, serverConnector, DeviceConnectionType.Dynamic);
            } else {
                // Without a dynamic end, the pair's own isStartClient flag picks the client, and
                // the server is the other end.
                clientConnector = pair.isStartClient() ? startConnector : endConnector;
                serverConnector = clientConnector == startConnector ? endConnector : startConnector;

                // Do NetModel connect
                ncm.createDeviceConnection(clientConnector, serverConnector, DeviceConnectionType.Normal);
            }

            // now reconnect
            pair.restoreConnection();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void undoIt() {
        DeleteEthernetConnectionAction deleteAction = new DeleteEthernetConnectionAction();
        deleteAction.setOwner(getOwner());
        deleteAction.setDeviceConnectorPairList(connectorPairList); // to restore connected info in pair!
        deleteAction.doIt();
    }

    /**
     * set ethernet connection connectors pair list and clone list.
     *
     * @param pairList
     *            the new list
     */
    public void setDeviceConnectorPairList(List<DeviceConnectorPair> pairList) {
        // Copies the caller's list into a fresh ArrayList, so later changes to the caller's list
        // do not alter this action's pairs. The pair objects themselves are shared.
        connectorPairList = new ArrayList<DeviceConnectorPair>();
        connectorPairList.addAll(pairList);
    }

    @Override
    public CreateEthernetConnectionAction clone() {
        // The clone receives its own copy of the pairs, and this instance's list is then emptied,
        // so the pairs stay only with the returned clone.
        CreateEthernetConnectionAction action = (CreateEthernetConnectionAction) super.clone();
        action.setDeviceConnectorPairList(connectorPairList);
        connectorPairList.clear();
        return action;
    }

}
