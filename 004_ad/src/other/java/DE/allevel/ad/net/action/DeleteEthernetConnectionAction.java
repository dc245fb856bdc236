/*
 * Undoable action that removes the Ethernet connection for each connector pair given to it. Each
 * pair first saves its connection state. The shared NetworkConnectionManager then deletes a
 * dynamic connection when either end is a DynamicConnector, and a normal client-server connection
 * otherwise. Undo feeds the same pairs to CreateEthernetConnectionAction, which rebuilds the
 * connections and restores the saved state.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceConnectorPair;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.handler.NetworkConnectionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Delete the existing Ethernet connections selected by those closed connectors
 * pairs;
 */
public class DeleteEthernetConnectionAction extends UndoableAction {

	private static final long serialVersionUID = -6500241425179751810L;

	public DeleteEthernetConnectionAction() {
		putValue(SHORT_DESCRIPTION, Language.getString("netView.action.delete",
				"Delete"));
	}

	/**
	 * The connector pairs whose connections are deleted.
	 */
	private ArrayList<DeviceConnectorPair> connectorPairList = null;

	@Override
	public boolean doIt() {

		// The list stays null until setDeviceConnectorPairList is called, and a null list counts
		// as success with nothing deleted.
		if (connectorPairList != null)
			for (DeviceConnectorPair pair : connectorPairList) {
				// The first failure stops the loop, and pairs handled before it stay deleted.
				if (!deleteConnection(pair))
					return false;
			}

		return true;
	}

	/**
	 * Delete a single connection.
	 */
	private boolean deleteConnection(final DeviceConnectorPair pair) {
		DeviceConnector startConnector = pair.getStart();
		DeviceConnector endConnector = pair.getEnd();

		// State is saved before deletion so that restoreConnection in the create action can put it
		// back on undo.
		pair.saveConnection();

		NetworkConnectionManager networkConnectionManager = NetworkConnectionManager
				.getInstance();

		try {
			// dynamic connection
			if (startConnector instanceof DynamicConnector
					|| endConnector instanceof DynamicConnector) {
				// As in the create action, the dynamic end is the start end when both ends are
				// dynamic, and the other end is the client.
				final DynamicConnector dynamicConnector = (DynamicConnector) (startConnector instanceof DynamicConnector ? startConnector : endConnector);
				final DeviceConnector clientConnector = (dynamicConnector == startConnector ? endConnector
						: startConnector);
				networkConnectionManager.deleteDynamicConnection(
						clientConnector, dynamicConnector);
			} else { // normal connection
				final DeviceConnector clientConnector = (pair.isStartClient() ? startConnector
						: endConnector);
				final DeviceConnector serverConnector = (clientConnector == startConnector ? endConnector
						: startConnector);

				networkConnectionManager.deleteNormalConnection(clientConnector,
						serverConnector);

			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Undo this action.
	 */
	@Override
	public void undoIt() {
		final CreateEthernetConnectionAction createAction = new CreateEthernetConnectionAction();
		createAction.setOwner(getOwner());
		createAction.setDeviceConnectorPairList(connectorPairList);
		createAction.doIt();

		// The base-class undo runs only after the connections have been recreated.
		super.undoIt();
	}

	public void setDeviceConnectorPairList(List<DeviceConnectorPair> pairList) {
		connectorPairList = new ArrayList<DeviceConnectorPair>();
		connectorPairList.addAll(pairList);
	}

	@Override
	public DeleteEthernetConnectionAction clone() {
		DeleteEthernetConnectionAction action = (DeleteEthernetConnectionAction) super
				.clone();
		// When no list was set, the clone is returned as it is and this instance keeps its null
		// list.
		if (connectorPairList != null) {
			action.setDeviceConnectorPairList(connectorPairList);
			connectorPairList.clear();
		}
		return action;
	}

}
