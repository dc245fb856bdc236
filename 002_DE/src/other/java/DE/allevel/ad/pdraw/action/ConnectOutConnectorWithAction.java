/*
 * Lets the user connect the one selected output interface of a block to an input of another block
 * picked from a popup. doIt checks the selection and collects every other block that has at least
 * one usable in connector. It shows those blocks in a CompactBlockSelectionPanel inside a
 * PopupWindow that reports back to this action. When the popup is approved, popupWindowApproved
 * reads the chosen block and connector and inserts a connection between the stored output figure
 * and the matching input figure. doIt must run first, because it sets fLogoDrawing, fOutputFigure
 * and fCompactBlockSelectionPanel, which the approval step reads.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.dialog.CompactBlockSelectionPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.NetworkOutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;

public class ConnectOutConnectorWithAction extends ConnectConnectorWithAction {

	/**
	 * Given to the selection panel so that a connector is accepted by its own isConnectable flag
	 * alone.
	 */
	protected class ConnectionConnectorVerifier implements CompactBlockSelectionPanel.ConnectorVerifier {

		public ConnectionConnectorVerifier() {
			super();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see DE.allevel.ad.logo.dialog.CompactBlockSelectionPanel.ConnectorVerifier#isConnectorValid(DE.allevel.ad.logo.model.BlockConnector)
		 */
		public boolean isConnectorValid(BlockConnector sampleConnector) {
			return sampleConnector.isConnectable();
		}

	}

	/**
	 * Constructor
	 */
	public ConnectOutConnectorWithAction() {
		super();

		putValue(Action.NAME, "edit.connectOutConnectorWith");
		putValue("textKey", "edit.connectOutConnectorWith");

		// SimulationTool and OnlineTestTool are put into the inherited disabled-context list,
		// which is sized for exactly these two entries.
		disabledContextVector = new Vector<>(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
	}

	/**
	 * Perform this action.
	 * 
	 * @return true if successful, false if not
	 */
	public boolean doIt() {
		WiringDiagram wiringDiagram;
		OutBlockConnector outBlockConnector;
		Block block;
		int i;
		Vector blocks;
		Vector connectableBlocks;
		Enumeration e;

		fLogoDrawing = (LogoDrawing) getDrawingView().drawing();
		Vector selection = getDrawingView().selection();

		// Exactly one figure must be selected, and it must be an output interface; otherwise no
		// popup is shown and false is returned.
		if (selection.isEmpty() || selection.size() > 1
				|| !(selection.elementAt(0) instanceof OutputIfcFigure)) {
			return false;
		}

		fOutputFigure = (OutputIfcFigure) selection.elementAt(0);
		outBlockConnector = (OutBlockConnector) fOutputFigure.getBlockConnector();

		// Network output connectors, and outputs that cannot take a connection, are refused before
		// any search starts.
		if (outBlockConnector instanceof NetworkOutBlockConnector) {
			return false;
		}

		if (!outBlockConnector.isConnectable()) {
			return false;
		}

		wiringDiagram = fLogoDrawing.getWiringDiagram();
		blocks = wiringDiagram.getBlocks();
		connectableBlocks = new Vector();

		e = blocks.elements();
		block = null;
		while (e.hasMoreElements()) {
			block = (Block) e.nextElement();

			// The block that owns the output is skipped, and so is the parent of a DeputyBlock
			// owner, so an output is never offered back to its own block.
			if (outBlockConnector.getOwner() == block
					|| ((outBlockConnector.getOwner() instanceof DeputyBlock) && (((DeputyBlock) outBlockConnector
							.getOwner()).getParent() == block))) {
				continue;
			}

			i = 0;
			// A block is listed once, at its first in connector that passes the type check, the
			// recursion check and its own isConnectable; its later inputs are not examined.
			for (; i < block.getInConnectorCount(); i++) {
				InBlockConnector inBlockConnector = block.getInConnector(i);

				if (connectorTypesCompatible(outBlockConnector, inBlockConnector)) {
					if (!wiringDiagram.canConnectWithoutRecursion(outBlockConnector,
							inBlockConnector)) {
						continue;
					}

					if (!inBlockConnector.isConnectable()) {
						continue;
					}

					connectableBlocks.add(block);
					break;
				}
			}
		}

		// create dialog
		fCompactBlockSelectionPanel = new CompactBlockSelectionPanel(connectableBlocks, fLogoDrawing);
		fCompactBlockSelectionPanel
				.setRemidInfo(Language.getString("dialog.selectInConnector.remindInfo",
						"Select an in connector to connect"));
		fCompactBlockSelectionPanel.setConnectorsVisible(true);
		fCompactBlockSelectionPanel.setConnectorVerifier(new ConnectionConnectorVerifier());
		DoubleClickHandler doubleClickHandler = new DoubleClickHandler();
		fCompactBlockSelectionPanel.getBlockList().addMouseListener(doubleClickHandler);
		fCompactBlockSelectionPanel.getConnectorList().addMouseListener(doubleClickHandler);
		fPopupWindow = new PopupWindow(getOwner().getWindow());
		fPopupWindow.addPopupWindowListener(this);
		// The anchor is shifted in model coordinates, zoomed, then shifted again in display
		// coordinates. With an identity zoom, a box at (100, 50) gives (65, 60) and then (-135,
		// 70), the corner of the 200 by 200 popup.
		Point popupPosition = fOutputFigure.displayBox().getLocation();
		popupPosition.translate(-35, 10);
		popupPosition = getDrawingView().getZoomManager().convertModelToDisplayCoordinates(
				popupPosition);
		popupPosition.translate(-200, 10);
		fPopupWindow.getContentPane().add(fCompactBlockSelectionPanel);
		fPopupWindow.show(getDrawingView(), new Rectangle(popupPosition, new Dimension(200, 200)));

		return true;
	}

	/**
	 * Connects the output figure with the in connector selected in the popup.
	 */
	public void popupWindowApproved(PopupWindow.PopupWindowEvent popupEvent) {
		Block successorBlock;
		BlockFigure successorBlockFigure;

		successorBlock = fCompactBlockSelectionPanel.getSelectedBlock();

		// If no block is selected, or the selected connector is not an input, nothing is created.
		if (successorBlock == null) {
			return;
		}

		BlockConnector blockConnector;
		blockConnector = fCompactBlockSelectionPanel.getSelectedConnector();

		if (!(blockConnector instanceof InBlockConnector)) {
			return;
		}

		// The chosen model connector is mapped back to its input figure through the block's
		// figure, because connections are made between figures.
		successorBlockFigure = fLogoDrawing.getBlockFigure(successorBlock);
		fInputFigure = successorBlockFigure.getInputIfcFigure(blockConnector);

		createAndInsertConnection(fOutputFigure, fInputFigure);
	}
}
