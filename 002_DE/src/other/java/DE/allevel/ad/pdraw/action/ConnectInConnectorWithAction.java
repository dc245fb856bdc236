/*
 * Lets the user wire one selected input connector to a compatible block output through a popup
 * list. doIt checks the selection, collects candidate blocks and opens the popup near the input
 * figure. The connection is made only later, in popupWindowApproved, when the popup is approved,
 * for example by the double-click handler. fLogoDrawing, fInputFigure and
 * fCompactBlockSelectionPanel are set in doIt and read in that callback, so doIt must run first.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.dialog.CompactBlockSelectionPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.NetworkInBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;

/**
* Connects the given InBlockConnector with an OutBlockConnector
* of a Block selected by the user using a Dialog.
* This action will only consider compatible blocks and connectors
*/
public class ConnectInConnectorWithAction extends ConnectConnectorWithAction {

	/**
	 * Constructor for ConnectInConnectorWithAction.
	 */
	public ConnectInConnectorWithAction() {
		super();
		putValue(Action.NAME, "edit.connectInConnectorWith");
		putValue("textKey", "edit.connectInConnectorWith");
	}

	@Override
	public boolean doIt() {
		fLogoDrawing = (LogoDrawing) getDrawingView().drawing();
		Vector selection = getDrawingView().selection();
		// Exactly one figure must be selected and it must be an InputIfcFigure; any other
		// selection makes the action do nothing.
		if (selection.isEmpty() || selection.size() > 1 || !(selection.elementAt(0 ) instanceof InputIfcFigure)) {
			return false;
		}
		fInputFigure = (InputIfcFigure) selection.elementAt(0);
		InBlockConnector inBlockConnector = (InBlockConnector) fInputFigure.getBlockConnector();
		if (inBlockConnector instanceof NetworkInBlockConnector)
			//editing network connections is not supported
			return false;
		if (!inBlockConnector.isConnectable())
			return false;

		WiringDiagram wiringDiagram = fLogoDrawing.getWiringDiagram();
		Vector blocks = wiringDiagram.getBlocks();
		Vector connectableBlocks = new Vector();
		Enumeration e = blocks.elements();
		OutBlockConnector outBlockConnector;
		Block block = null;
		while (e.hasMoreElements()) {
			block = (Block) e.nextElement();
			// A block qualifies if it is not the connector's own block, is not the parent of a
			// DeputyBlock owner, and has at least one out connector; only its first out connector
			// is tested for signal type, recursion and connectability.
			if ( (inBlockConnector.getOwner() != block) &&
				 !(inBlockConnector.getOwner() instanceof DeputyBlock &&
				   ((DeputyBlock)inBlockConnector.getOwner()).getParent() == block) &&
				  block.getOutConnectorCount() > 0) {
				outBlockConnector = block.getOutConnector(0);
				if (connectorTypesCompatible(outBlockConnector, inBlockConnector) &&
					wiringDiagram.canConnectWithoutRecursion(outBlockConnector, inBlockConnector) &&
					outBlockConnector.isConnectable())
					connectableBlocks.add(block);
			}
		}
		fCompactBlockSelectionPanel = new CompactBlockSelectionPanel(
			connectableBlocks 				  ,
			fLogoDrawing);
		fCompactBlockSelectionPanel.setRemidInfo(Language.getString("dialog.selectOutConnector.remindInfo", "Select an out connector to connect"));
		// Connectors stay hidden because choosing a block always means its out connector 0.
		fCompactBlockSelectionPanel.setConnectorsVisible(false);
		DoubleClickHandler doubleClickHandler = new DoubleClickHandler();
		fCompactBlockSelectionPanel.getBlockList().addMouseListener(doubleClickHandler);
		fPopupWindow = new PopupWindow(getOwner().getWindow());
		fPopupWindow.addPopupWindowListener(this);
		// The popup opens 35 right and 10 below the input figure's top-left in model coordinates,
		// e.g. (100,40) becomes (135,50), before the zoom maps it to display coordinates.
		Point popupPosition = fInputFigure.displayBox().getLocation();
		popupPosition.translate(35,10);
		popupPosition = getDrawingView().getZoomManager().convertModelToDisplayCoordinates(popupPosition);
		fPopupWindow.getContentPane().add(fCompactBlockSelectionPanel);
		fPopupWindow.show(getDrawingView(), new Rectangle(popupPosition, new Dimension(200, 200)));
		return true;
	}

	@Override
	public void popupWindowApproved(PopupWindow.PopupWindowEvent popupEvent) {
		Block selectedBlock = fCompactBlockSelectionPanel.getSelectedBlock();
		// With nothing chosen in the list, approval creates no connection.
		if (selectedBlock == null)
			return;
		// The same out connector 0 tested in doIt is looked up as a figure and joined to the
		// stored input figure.
		BlockFigure predecessorBlock = fLogoDrawing.getBlockFigure(selectedBlock);
		fOutputFigure = predecessorBlock.getOutputIfcFigure(selectedBlock.getOutConnector(0));
		createAndInsertConnection(fOutputFigure, fInputFigure);
	}

}
