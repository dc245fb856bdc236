/*
 * Undoable action that links a network node block (ni) with an SOutput block (nq), given as
 * figures through setNetworkBlockPair, which must be called before any other method because each
 * one casts their blocks. Normally processDoIt creates a double connection through
 * NetworkConnectionManager and makes each parameter point at the other block, and processUndoIt
 * deletes it through the ni parameter. After broken(), both instead delegate to a
 * CreateEthernetConnectionAction prepared with a device connector pair. updateView marks both
 * diagrams modified and fires parameter events when the network parameters match, then refreshes
 * the network editor.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.NetworkParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.DeviceConnectorPair;
import DE.allevel.ad.net.DeviceIfcFigure;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.action.CreateEthernetConnectionAction;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.figures.BlockFigure;

import java.util.ArrayList;

public class CreateTwoSideProgrammingConnection extends HierachicalBrokenableAction {

	private static final long serialVersionUID = -6488196701966893365L;

	private BlockFigure niBlockFigure;

	private BlockFigure nqBlockFigure;

	private CreateEthernetConnectionAction brokenHandler;

	public CreateTwoSideProgrammingConnection() {
		super();
		this.putValue(javax.swing.Action.SHORT_DESCRIPTION, Language.getString("netView.action.makeConn", "Create connection")); //$NON-NLS-1$
	}

	public void setNetworkBlockPair(BlockFigure ni, BlockFigure nq) {
		niBlockFigure = ni;
		nqBlockFigure = nq;
	}
	
	/**
	 * The modified flags and parameter events happen only for matching network parameters; the
	 * network editor drawing is refreshed in every case.
	 */
	private void updateView() {
		NetworkNodeBlock niBlock = (NetworkNodeBlock) niBlockFigure.getBlock();
		SOutputBlock nqBlock = (SOutputBlock)nqBlockFigure.getBlock();
		
		if (EthernetConnectionUtil.isMatchingNetworkParameter(niBlock.getNetworkParameter(),
				nqBlock.getNetworkParameter())) {
			niBlock.getWiringDiagram().setModified(true);
			nqBlock.getWiringDiagram().setModified(true);
			niBlockFigure.getBlock().getParameter().fireParameterSetEvent();
			nqBlockFigure.getBlock().getParameter().fireParameterSetEvent();
		}

		NetworkProject.getInstance().getNetEditor().drawing().forceUpdate();
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.pdraw.action.HierachicalBrokenableAction#broken()
	 */
	@Override
	public void broken() {
		super.broken();

		NetworkNodeBlock niBlock = (NetworkNodeBlock) niBlockFigure.getBlock();
		SOutputBlock nqBlock = (SOutputBlock)nqBlockFigure.getBlock();

		// With non-matching parameters broken leaves brokenHandler as it was, so if it was never
		// set, processDoIt and processUndoIt skip delegation.
		if (!EthernetConnectionUtil.isMatchingNetworkParameter(niBlock.getNetworkParameter(),
				nqBlock.getNetworkParameter())) {
			return;
		}

		EthernetConnection niConn = niBlock.getNetworkParameter().getConnection();
		EthernetConnection nqConn = nqBlock.getNetworkParameter().getConnection();

		DeviceIfcFigure niConnector = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(nqBlock.getNetworkParameter().getLocalDevice(),
				 nqConn.getID());
		DeviceIfcFigure nqConnector = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(niBlock.getNetworkParameter().getLocalDevice(),
				 niConn.getID());
		ArrayList<DeviceConnectorPair> pairList = new ArrayList<DeviceConnectorPair>();
		pairList.add(new DeviceConnectorPair(niConnector, nqConnector));
		// Fetches the shared handler from the owner's action factory by class name and hands it a
		// list holding just one connector pair.
		brokenHandler = (CreateEthernetConnectionAction) (getOwner().getActionFactory().getAction("DE.allevel.ad.net.action.CreateEthernetConnectionAction"));
		brokenHandler.setDeviceConnectorPairList(pairList);

		EthernetConnectionUtil.getConnectionLineBaseOnConnectionPair(niConn, nqConn);

		updateView();
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.pdraw.action.HierachicalBrokenableAction#processDoIt()
	 */
	@Override
	protected boolean processDoIt() {
		NetworkNodeBlock niBlock = (NetworkNodeBlock) niBlockFigure.getBlock();
		SOutputBlock nqBlock = (SOutputBlock)nqBlockFigure.getBlock();

		// Any exception is printed and swallowed, so processDoIt reports true even when the
		// connection was not made.
		try {
			if (!isBroken()) {
				// normal way
				NetworkConnectionManager.getInstance().createDoubleConnection(
						(NetworkNodeParameter) niBlock.getParameter(),
						(SOutputParameter) nqBlock.getParameter());
				// Cross-links the parameters: ni's parameter gets nq's number type and number,
				// nq's gets ni's, and both are flagged as remote.
				this.setRemoteBlockForParameter((NetworkParameter) niBlock.getParameter(), nqBlock);
				this.setRemoteBlockForParameter((NetworkParameter) nqBlock.getParameter(), niBlock);
				updateView();
			} else {
				if (brokenHandler != null) {
					brokenHandler.doIt();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void setRemoteBlockForParameter(NetworkParameter np, Block remoteBlock) {
		np.setConfiguredBlockType(remoteBlock.getNumberType());
		np.setConfiguredBlockNumber(remoteBlock.getNumber());
		np.setForRemoteDevice(true);
	}

	@Override
	protected void processUndoIt() {
		// Undo needs only the ni parameter to delete the double connection.
		NetworkNodeBlock niBlock = (NetworkNodeBlock) niBlockFigure.getBlock();
		try {
			if (!isBroken()) {
				// normal way
				NetworkConnectionManager.getInstance().deleteDoubleConnection(
						(NetworkNodeParameter) niBlock.getParameter());
				updateView();
			} else {
				if (brokenHandler != null) {
					brokenHandler.undoIt();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
