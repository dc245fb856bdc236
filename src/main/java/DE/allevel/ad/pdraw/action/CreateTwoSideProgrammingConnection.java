/*
 * Undoable action that connects the blocks of two figures, the first a NetworkNodeBlock and the
 * second an SOutputBlock, through a double network connection between their parameters.
 * setNetworkBlockPair must be called before doIt, undo or broken, because each of these paths
 * casts the blocks of the two stored figures. When the action is not broken, processDoIt creates
 * the connection and records each block as the other's remote block, and processUndoIt deletes it.
 * When it is broken, both delegate to the CreateEthernetConnectionAction prepared in broken().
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
import DE.allevel.ad.net.handler.NetworkBlockConnectionType;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.net.util.NetworkBlockUtil;
import DE.allevel.ad.pdraw.figures.BlockFigure;

import java.util.ArrayList;

import javax.swing.Action;

public class CreateTwoSideProgrammingConnection extends HierachicalBrokenableAction {
	private static final long serialVersionUID = -6488196701966893365L;

	private BlockFigure niBlockFigure;
	private BlockFigure nqBlockFigure;

	private CreateEthernetConnectionAction brokenHandler;

	public CreateTwoSideProgrammingConnection() {
		super();
		putValue(Action.SHORT_DESCRIPTION, Language.getString(
				"netView.action.makeConn", "Create connection"));

	}

	public void setNetworkBlockPair(BlockFigure ni, BlockFigure nq) {
		niBlockFigure = ni;
		nqBlockFigure = nq;
	}

	/**
	 * Only when the two network parameters match are both diagrams marked modified and both
	 * parameters made to fire a set event; the network drawing is refreshed in every case.
	 */
	private void updateView() {

		NetworkNodeBlock niBlock = (NetworkNodeBlock) niBlockFigure.getBlock();
		SOutputBlock nqBlock = (SOutputBlock) nqBlockFigure.getBlock();

		if (NetworkBlockUtil.isMatchingNetworkParameter(niBlock.getNetworkParameter(), nqBlock
				.getNetworkParameter())) {

			niBlock.getWiringDiagram().setModified(true);
			nqBlock.getWiringDiagram().setModified(true);

			niBlockFigure.getBlock().getParameter().fireParameterSetEvent();
			nqBlockFigure.getBlock().getParameter().fireParameterSetEvent();

		}
		NetworkProject.getInstance().getNetworkDrawingEditor().drawing().forceUpdate();

	}

	@Override
	public void broken() {
		super.broken();

		NetworkNodeBlock niBlock = (NetworkNodeBlock) niBlockFigure.getBlock();
		SOutputBlock nqBlock = (SOutputBlock) nqBlockFigure.getBlock();

		// If the parameters do not match, brokenHandler keeps its previous value, which may be
		// null, so a later broken processDoIt may do nothing.
		if (!NetworkBlockUtil.isMatchingNetworkParameter(niBlock.getNetworkParameter(), nqBlock
				.getNetworkParameter()))
			return;

		NetworkBlockUtil.NetworkParameterWrapper niPara = NetworkBlockUtil
				.getWrapper(niBlock.getNetworkParameter());
		NetworkBlockUtil.NetworkParameterWrapper nqPara = NetworkBlockUtil
				.getWrapper(nqBlock.getNetworkParameter());

		EthernetConnection niConn = niPara.getConnection();
		EthernetConnection nqConn = nqPara.getConnection();

		// niConnector is looked up on nq's local device by nq's connection ID, and nqConnector on
		// ni's local device by ni's ID; together they form the single pair handed to the ethernet
		// action.
		DeviceIfcFigure niConnector = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(
				nqPara.getLocalDevice(), nqConn.getID());
		DeviceIfcFigure nqConnector = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(
				niPara.getLocalDevice(), niConn.getID());

		ArrayList<DeviceConnectorPair> pairList = new ArrayList<DeviceConnectorPair>();
		pairList.add(new DeviceConnectorPair(niConnector, nqConnector, niConn.getConnectionType()));

		// The ethernet action is fetched from the owner's action factory by its full class name
		// and cast; it keeps this pair list for its later doIt or undoIt.
		brokenHandler = (CreateEthernetConnectionAction) getOwner().getActionFactory().getAction(
				"DE.allevel.ad.net.action.CreateEthernetConnectionAction");

		brokenHandler.setDeviceConnectorPairList(pairList);

		EthernetConnectionLineUtil.getConnectionLineBaseOnConnectionPair(niConn, nqConn);

		updateView();
	}

	protected boolean processDoIt() {

		NetworkNodeBlock niBlock = (NetworkNodeBlock) niBlockFigure.getBlock();
		SOutputBlock nqBlock = (SOutputBlock) nqBlockFigure.getBlock();

		// Exceptions from either branch are printed and not rethrown, so the method returns true
		// in every case.
		try {
			if (!isBroken()) {

				NetworkConnectionManager.getInstance().createDoubleConnection(
						(NetworkNodeParameter) niBlock.getParameter(),
						(SOutputParameter) nqBlock.getParameter());

				// Each parameter is pointed at the opposite block: it stores that block's number
				// type and number and is flagged as serving a remote device.
				setRemoteBlockForParameter((NetworkParameter) niBlock.getParameter(), nqBlock);
				setRemoteBlockForParameter((NetworkParameter) nqBlock.getParameter(), niBlock);
				updateView();
			} else if (brokenHandler != null) {
				brokenHandler.doIt();
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void setRemoteBlockForParameter(NetworkParameter np, Block remoteBlock) {
		np.setBlockType(remoteBlock.getNumberType());
		np.setBlockNumber(remoteBlock.getNumber());
		np.setForRemoteDevice(true);
	}

	protected void processUndoIt() {

		NetworkNodeBlock niBlock = (NetworkNodeBlock) niBlockFigure.getBlock();

		try {

			if (!isBroken()) {
				// Only the first block's parameter is passed, with the Double type, to remove the
				// connection made in processDoIt.
				NetworkConnectionManager.getInstance().deleteNetworkBlockConnection(
						(NetworkNodeParameter) niBlock.getParameter(),
						NetworkBlockConnectionType.Double);
				updateView();
			} else if (brokenHandler != null) {
				brokenHandler.undoIt();
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
