/*
 * Replaces selected user-defined-function block figures whose library reports a newer version.
 * prepareAction must run first: it fills figures from the drawing selection, and doIt reads that
 * field. doIt asks UDFFactory for each block's state and logs blocks that are already current or
 * whose library is unconfigured. For outdated blocks it builds a replacement with the latest GUID,
 * the old block number and the old position. It then swaps each one in through a single shared
 * ReplaceBlocksAction invoked via the editor's action manager, and logs the version change when
 * that invocation succeeds.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockFigure;
import DE.allevel.ad.udf.UDFFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class provides action for updating the file, with latest file in library. Affects on UDFBlockFigure
 * when its version is not the same as GUID-oriented.  
 */
public class UpdateUDFAction extends LogoAction {
	private static final long serialVersionUID = 8274401335768334680L;
	/**
	 * Set by prepareAction and read by doIt.
	 */
	private List<UDFBlockFigure> figures;

	public UpdateUDFAction() {
		putValue(NAME, "update udfs");
		putValue("textKey", "pdraw.standard.updateUDFs");
		putValue(SHORT_DESCRIPTION, Language.getStringNoTilde(
				"pdraw.standard.updateUDFs", "update UDF"));
		disabledContextVector = new Vector<>(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
	}

	/**
	 * Creates CompositeActions for replacing the old UDFBlockFigures with
	 * latet, if need .
	 * 
	 * @return boolean
	 */
	public boolean doIt() {
		List<UDFBlock> noInfo = new ArrayList<UDFBlock>();
		// Maps an old GUID to its latest GUID, so getLatestGuid is asked once per distinct GUID.
		// For example, three figures sharing one GUID cause a single lookup.
		Map<Long, Long> updatedGuidMap = new HashMap<Long, Long>();
		List<UDFBlock> noNeedToUpdate = new ArrayList<UDFBlock>();
		List<UDFBlockFigure> tobeUpdated = new ArrayList<UDFBlockFigure>();

		for (UDFBlockFigure figure : figures) {
			UDFBlock block = (UDFBlock) figure.getBlock();
			long guid = block.getGuid();
			// The state is re-queried on every run and stored on the block before the switch reads
			// it back. Any state other than 0, 1 or 2 matches no case, and that figure is ignored.
			block.setState(UDFFactory.instance().getUDFBlockState(guid));
			switch (block.getState()) {
			case 0: // latest version
				noNeedToUpdate.add(block);
				break;
			case 1: // older version
				if (updatedGuidMap.containsKey(guid)) {
					tobeUpdated.add(figure);
					break;
				}
				long newGuid = UDFFactory.instance().getLatestGuid(guid);
				// A zero GUID leaves the figure out of tobeUpdated and its GUID out of the map, so
				// a later figure with the same GUID queries again.
				if (newGuid == 0) {
					System.err.println("Error! info should exist!");
					break;
				}
				updatedGuidMap.put(guid, newGuid);
				tobeUpdated.add(figure);
				break;
			case 2: // library not configured
				noInfo.add(block);
				break;
			}
		}

		if (noNeedToUpdate.size() > 0) {// print no need to update
			Log.print("Latest UDFs: ");
			for (UDFBlock blk : noNeedToUpdate) {
				Log.print(blk.getNumberString() + " ");
			}
			Log.println("");
		}

		if (noInfo.size() > 0) {// print block not configured.
			Log.print("UDF whose library is not configured: ");
			for (UDFBlock blk : noInfo) {
				Log.print(blk.getNumberString() + " ");
			}
			Log.println("");
		}
		
		ActionFactory actionFactory = ((Editor) getDrawingView().editor())
				.getActionManager().getActionFactory();
		//One ReplaceBlocksAction is reused for every UDF figure.
		ReplaceBlocksAction compositeActions = (ReplaceBlocksAction) actionFactory
				.getAction("DE.allevel.ad.pdraw.action.ReplaceBlocksAction");
		
		// Every figure here had its GUID put into updatedGuidMap, so get never returns null for
		// it.
		for (UDFBlockFigure figure : tobeUpdated) {
			long newGuid = updatedGuidMap.get(((UDFBlock) figure.getBlock())
					.getGuid());
			UDFBlock newBlock = UDFFactory.instance().getUDFBlock(
					figure.getBlock().getWiringDiagram(), newGuid);
			if (newBlock.getValidity() != 0) {
				Log
						.println(figure.getBlock().getNumberString()
								+ " ["
								+ ((UDFBlock) figure.getBlock()).getVersion()
								+ "] not updated: latest is not validate.");
				continue;// no update to no-validate udf
			}

			// The replacement keeps the old block number and is placed at the top-left corner of
			// the old image figure.
			newBlock.setNumber(figure.getBlock().getNumber());
			UDFBlockFigure newUDFFigure = new UDFBlockFigure(newBlock, figure
					.getImageFigure().displayBox().getLocation());
			// The shared action is reloaded with this figure pair before each invocation.
			compositeActions.setBlockFigures(figure, newUDFFigure);
			if (!((Editor) getDrawingView().editor()).getActionManager()
					.invokeAction(compositeActions)) {
				// When invocation returns false, the figure is skipped without a log line.
				continue;
			}
			Log.println(figure.getBlock().getNumberString()
					+ " ["
					+ ((UDFBlock) figure.getBlock()).getVersion()
					+ " -> "
					+ ((UDFBlock) newUDFFigure.getBlock())
							.getVersion() + "]");
		}
		// Returns true even if no figure was replaced.
		return true;

	}

	/**
	 * Collects all selected UDFBlockFigures.
	 * 
	 * @return boolean
	 */
	public boolean prepareAction() {
		figures = new ArrayList<UDFBlockFigure>();
		DrawingView view = ((LogoComfort) getOwner()).view();
		Vector vect = view.selection();
		// The selection is a raw Vector, so items are filtered by type. Figures that are not UDF
		// blocks are ignored.
		for (Object o : vect) {
			if (o instanceof UDFBlockFigure) {
				figures.add((UDFBlockFigure) o);
			}
		}
		// Returns false when the selection holds no UDF figure.
		if (figures.size() > 0) {
			return true;
		}
		return false;
	}
}
