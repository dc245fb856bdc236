/*
 * Removes connections between pairs of device connectors from the network model, the inverse of
 * CreateEthernetConnectionAction. Before each disconnect, the pair saves its connection so that
 * undoIt can restore it through restoreConnection; undoIt does this by passing the same list to a
 * CreateEthernetConnectionAction. Client and server roles are assigned exactly as on creation, so
 * the manager receives the same ordering and connection type it got when connecting.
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
 * Action to delete ethernet connection
 */
public class DeleteEthernetConnectionAction extends UndoableAction {

    private static final long serialVersionUID = -6500241425179751810L;

    /**
     * Constructor
     */
    public DeleteEthernetConnectionAction() {
        super();

        putValue(Action.SHORT_DESCRIPTION, Language.getString("netView.action.delete", "Delete"));
    }

    /**
     * list of ethernet connection to be deleted.
     */
    private ArrayList<DeviceConnectorPair> connectorPairList = null;

    @Override
    public boolean doIt() {
        // With no list set, or an empty one, nothing is deleted and true is returned. Every pair
        // is processed without a validity check, and the first failure returns false, leaving the
        // earlier pairs disconnected.
        if (connectorPairList != null) {
            for (DeviceConnectorPair pair : connectorPairList) {
                // Delete from NetModel
                if (!deleteConnection(pair)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * delete ethernet connection between two device connectors
     *
     * @param pair
     *            the connection pair to be deleted.
     * @return boolean true if deleted correctly, false if can't delete
     */
    private boolean deleteConnection(DeviceConnectorPair pair) {
        DeviceConnector startConnector = pair.getStart();
        DeviceConnector endConnector = pair.getEnd();

        // The connection is saved before the model call, so even a pair whose disconnect throws
        // keeps its saved state.
        pair.saveConnection();

        NetworkConnectionManager networkConnectionManager = NetworkConnectionManager.getInstance();
        try {
            DeviceConnector clientConnector = null;
            DeviceConnector serverConnector = null;

            // A dynamic end is always the server, with the Dynamic type. Otherwise isStartClient
            // decides: for example, isStartClient true makes start the client and end the server,
            // with the Normal type.
            if ((startConnector instanceof DynamicConnector) || (endConnector instanceof DynamicConnector)) {
                DynamicConnector dyNamicConnector = (DynamicConnector) (startConnector instanceof DynamicConnector
                                ? startConnector : endConnector);
                clientConnector = dyNamicConnector == startConnector ? endConnector : startConnector;
                serverConnector = dyNamicConnector;

                // Do NetModel disconnect
                networkConnectionManager.deleteDeviceConnection(clientConnector, serverConnector,
                                DeviceConnectionType.Dynamic);
            } else {
                clientConnector = pair.isStartClient() ? startConnector : endConnector;
                serverConnector = clientConnector == startConnector ? endConnector : startConnector;

                // Do NetModel disconnect
                networkConnectionManager.deleteDeviceConnection(clientConnector, serverConnector,
                                DeviceConnectionType.Normal);
            }

            return true;
        } catch (Exception e) {
            // Exceptions are printed and reported as false, which stops doIt at this pair.
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void undoIt() {
        // Set NetModel
        CreateEthernetConnectionAction createAction = new CreateEthernetConnectionAction();
        createAction.setOwner(getOwner());
        createAction.setDeviceConnectorPairList(connectorPairList);
        // Reconnects the pairs that pass validConnection, restoring each saved connection, before
        // the base undo runs.
        createAction.doIt();

        // Undo super method
        super.undoIt();
    }

    /**
     * set ethernet connection connectors pair list and clone list.
     *
     * @param pairList
     *            the new list
     */
    public void setDeviceConnectorPairList(List<DeviceConnectorPair> pairList) {
        // Stores a copy of the caller's list. The pair objects are shared, so saveConnection
        // updates the same pairs that a later undo reads.
        connectorPairList = new ArrayList<DeviceConnectorPair>();
        connectorPairList.addAll(pairList);
    }

    @Override
    public DeleteEthernetConnectionAction clone() {
        DeleteEthernetConnectionAction action = (DeleteEthernetConnectionAction) super.clone();
        // The clone takes a copy of the pairs, and this instance's list is emptied, leaving the
        // pairs only with the clone.
        action.setDeviceConnectorPairList(connectorPairList);
        connectorPairList.clear();
        return action;
    }

}
