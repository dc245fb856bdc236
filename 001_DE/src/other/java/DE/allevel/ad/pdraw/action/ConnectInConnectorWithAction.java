/*
 * Lets the user wire one selected input connector figure to a block chosen from a popup list, then
 * inserts that connection. doIt filters the wiring diagram's blocks, builds the selection panel
 * and shows it beside the figure. It stores the drawing, input figure, panel and popup in
 * inherited fields that popupWindowApproved reads later, so approval relies on a preceding doIt
 * that returned true. A double click in the list approves the popup through the base class
 * handler.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.dialog.CompactBlockSelectionPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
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
 * connects the selected input connector with the output of a chosen block
 */
public class ConnectInConnectorWithAction
		extends ConnectConnectorWithAction {
	
	/**
	 * constructor
	 */
	public ConnectInConnectorWithAction() {
		super();
		putValue(Action.NAME, "edit.connectInConnectorWith");
		putValue("textKey", "edit.connectInConnectorWith");
	}
	
	
	/**
	 * @see ConnectConnectorWithAction#doIt()
	 */
	public boolean doIt() {
		fLogoDrawing = (LogoDrawing) getDrawingView().drawing();
		Vector selection = getDrawingView().selection();
		// Exactly one figure may be selected, and it must be an input interface figure; otherwise
		// no popup is shown and false is returned.
		if (selection.isEmpty()
				|| selection.size() > 1
				|| !(selection.elementAt(0) instanceof InputIfcFigure)) {
			return false;
		}
		fInputFigure = (InputIfcFigure) selection.elementAt(0);
		InBlockConnector inBlockConnector =
				(InBlockConnector) fInputFigure.getBlockConnector();
		if (!inBlockConnector.isConnectable()) {
			return false;
		}
		WiringDiagram wiringDiagram = fLogoDrawing.getWiringDiagram();
		Vector blocks = wiringDiagram.getBlocks();
		Vector connectableBlocks = new Vector();
		Enumeration e = blocks.elements();
		Block block = null;
		while (e.hasMoreElements()) {
			block = (Block) e.nextElement();
			// Only a block's first output connector is tested, so blocks with several outputs are
			// offered by their output 0 alone.
			if (block.getOutConnectorCount() > 0) { // must have at least one out connector
				OutBlockConnector outBlockConnector = block.getOutConnector(0);
				if (connectorTypesCompatible(outBlockConnector, inBlockConnector) // same type
					&& wiringDiagram.canConnectWithoutRecursion(// no recursion
											outBlockConnector,
											inBlockConnector)
					&& outBlockConnector.isConnectable()) {
					connectableBlocks.add(block);
				}
			}
		}

		fCompactBlockSelectionPanel =
				new CompactBlockSelectionPanel(connectableBlocks);
		fCompactBlockSelectionPanel.setConnectorsVisible(false);
		ConnectConnectorWithAction.DoubleClickHandler doubleClickHandler =
				new ConnectConnectorWithAction.DoubleClickHandler(this);
		// The listener is added to the list itself, so a double click on an entry approves the
		// popup as if confirmed.
		fCompactBlockSelectionPanel.getBlockList().addMouseListener(doubleClickHandler);
		
		fPopupWindow = new PopupWindow(getOwner().getWindow());
		fPopupWindow.addPopupWindowListener(this);
		Point popupPosition =
				fInputFigure.displayBox().getLocation();
		// The offset is applied in model coordinates before zoom conversion, e.g. a figure at
		// (100, 50) becomes (135, 60), and only then is it scaled to display coordinates.
		popupPosition.translate(35, 10);
		popupPosition =
			getDrawingView().getZoomManager().convertModelToDisplayCoordinates(
				popupPosition);
		fPopupWindow.getContentPane().add(fCompactBlockSelectionPanel);
		fPopupWindow.show(
			getDrawingView(),
			new Rectangle(popupPosition, new Dimension(200, 200)));
		return true;
	}

	/**
	 * @see ConnectConnectorWithAction#popupWindowApproved(PopupWindow.PopupWindowEvent)
	 */
	public void popupWindowApproved(PopupWindow.PopupWindowEvent evt) {
		Block selectedBlock = fCompactBlockSelectionPanel.getSelectedBlock();
		// Approving with no block selected leaves the drawing unchanged.
		if (selectedBlock == null) {
			return;
		}
		BlockFigure predecessorBlock = fLogoDrawing.getBlockFigure(selectedBlock);
		// Output 0 is the same connector doIt checked for compatibility and recursion.
		fOutputFigure = predecessorBlock.getOutputIfcFigure(selectedBlock.getOutConnector(0));
		createAndInsertConnection(fOutputFigure, fInputFigure);
	}

}
