/*
 * Undoable action that creates an Ethernet connection for each connector pair handed to it. doIt
 * walks the pair list and skips pairs that are not valid connections. For each remaining pair it
 * picks a creator: a dynamic creator when either end is a DynamicConnector, otherwise a normal
 * creator given the client and server ends. Undo hands the same pairs to
 * DeleteEthernetConnectionAction, whose own undo calls back into this class.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.DeviceConnectorPair;
import DE.allevel.ad.net.DynamicConnector;
import DE.allevel.ad.net.handler.AbsConnectionCreator;
import DE.allevel.ad.net.handler.DynamicConnectionCreator;
import DE.allevel.ad.net.handler.NormalConnectionCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This action will establish the Ethernet connections.
 * 
 */
public class CreateEthernetConnectionAction extends UndoableAction {

	private static final long serialVersionUID = 559446289315918559L;

	/**
	 * These are the pairs to connect. setDeviceConnectorPairList replaces this with a copy of the
	 * caller's list, so later changes to that list do not reach it.
	 */
	private ArrayList<DeviceConnectorPair> connectorPairList = new ArrayList<DeviceConnectorPair>();

	public CreateEthernetConnectionAction() {
		putValue(SHORT_DESCRIPTION,
				Language.getString("netView.action.makeConn", "Make a connection"));
	}

	@Override
	public boolean doIt() {
		if (connectorPairList != null) {
			for (DeviceConnectorPair pair : connectorPairList) {
				if (pair.validConnection()) {
					// The loop stops at the first failed pair and returns false, and pairs
					// connected before it stay connected.
					if (!addConnection(pair)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	private boolean addConnection(DeviceConnectorPair pair) {
		DeviceConnector startConnector = pair.getStart();
		DeviceConnector endConnector = pair.getEnd();

		AbsConnectionCreator creator = null;

		try {
			// dynamic connection
			if (startConnector instanceof DynamicConnector
					|| endConnector instanceof DynamicConnector) {
				// Whichever end is dynamic becomes the dynamic side and the other end becomes the
				// client. If both ends are dynamic, the start end is taken as the dynamic side.
				DynamicConnector dynamicConnector = (DynamicConnector) (startConnector instanceof DynamicConnector ? startConnector : endConnector);
				DeviceConnector clientConnector = (dynamicConnector == startConnector ? endConnector
						: startConnector);
				creator = new DynamicConnectionCreator(clientConnector,
						dynamicConnector);
			} else { // normal connection
				// isStartClient decides which end is the client, and the other end becomes the
				// server.
				DeviceConnector clientConnector = (pair.isStartClient() ? startConnector
						: endConnector);
				DeviceConnector serverConnector = (clientConnector == startConnector ? endConnector
						: startConnector);
				creator = new NormalConnectionCreator(clientConnector,
						serverConnector);
			}

			creator.createConnection();
			// Once the creator has built the connection, the pair restores the state that
			// saveConnection stored when the delete action removed it.
			pair.restoreConnection();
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
		final DeleteEthernetConnectionAction deleteAction = new DeleteEthernetConnectionAction();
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
		CreateEthernetConnectionAction action = (CreateEthernetConnectionAction) super
				.clone();
		// The copy gets its own copy of the pairs, and this instance's list is then emptied, so
		// the pairs move to the clone.
		action.setDeviceConnectorPairList(connectorPairList);
		connectorPairList.clear();
		return action;
	}

}
