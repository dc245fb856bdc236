package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.dialog.CompactBlockSelectionPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;

/**
 * Action used to connect the selected output connector with an input connector of another Block.
 * Only connectable BlockConnectors and Blocks with free InBlockConnectors will be offered.
 */
public class ConnectOutConnectorWithAction extends ConnectConnectorWithAction {

	/**
	 * ConnectorVerifier used by the CompactBlockSelectionPanel. Checks whether
	 * a BlockConnector is connectable
	 */
	protected class ConnectionConnectorVerifier implements CompactBlockSelectionPanel.ConnectorVerifier {
		/**
		 * Filters the connector list of the popup; only connectors reporting isConnectable can be
		 * picked.
		 */
		public boolean isConnectorValid(BlockConnector connector) {
			boolean isValid = connector.isConnectable();
			return isValid;
		}
	}



	/**
	 * Constructor. Sets the action keys.
	 */
	public ConnectOutConnectorWithAction() {
		putValue(Action.NAME, "edit.connectOutConnectorWith");
		putValue("textKey", "edit.connectOutConnectorWith");
	}



	/**
	 * Does the real work: creation and activation of the popup window to select
	 * the connecting BlockConnector
	 */
	public boolean doIt() {
		fLogoDrawing = (LogoDrawing) getDrawingView().drawing();

		Vector selection = getDrawingView().selection();
		// Exactly one selected figure is required, and it must be an output interface figure;
		// otherwise no popup is shown and false is returned.
		if (selection.isEmpty() || selection.size() > 1 || !(selection.elementAt(0) instanceof OutputIfcFigure))
			return false;

		fOutputFigure = (OutputIfcFigure) selection.elementAt(0);
		// Assumes an OutputIfcFigure always carries an OutBlockConnector.
		OutBlockConnector firstConnector = (OutBlockConnector) fOutputFigure.getBlockConnector();

		if (!firstConnector.isConnectable())
			return false;


		WiringDiagram wiringDiagram = fLogoDrawing.getWiringDiagram();
		Vector blocks = wiringDiagram.getBlocks();
		Vector connectableBlocks = new Vector();
		Enumeration blockEnum = blocks.elements();
		Block block = null;

		// Create a list of Blocks with at least one connectable InBlockConnector
		while (blockEnum.hasMoreElements()) {
			// A block is listed at most once: the first input passing all three checks adds it,
			// and break skips its remaining inputs.
			block = (Block) blockEnum.nextElement();

			// Check the connectability of the InBlockConnectors
			for (int i = 0; i < block.getInConnectorCount(); i++) {
				InBlockConnector connector=block.getInConnector(i);

				// The cheaper type and recursion checks run before the connector's own
				// connectability.
				if (!connectorTypesCompatible(firstConnector, connector))
					continue;

				// Inputs the wiring diagram cannot connect to without recursion are skipped.
				if (!wiringDiagram.canConnectWithoutRecursion(firstConnector, connector))
					continue;

				if (connector.isConnectable()) {
					connectableBlocks.add(block);
					break;
				}
			}
		}

		// Create a CompactBlockSelectionPanel with the Blocks
		fCompactBlockSelectionPanel = new CompactBlockSelectionPanel(connectableBlocks);
		fCompactBlockSelectionPanel.setConnectorsVisible(true);
		fCompactBlockSelectionPanel.setConnectorVerifier(new ConnectionConnectorVerifier());

		// Register a DoubleClickHandler with the two Lists to accept the selection with a double click.
		DoubleClickHandler doubleClickHandler = new DoubleClickHandler(this);
		fCompactBlockSelectionPanel.getBlockList().addMouseListener(doubleClickHandler);
		fCompactBlockSelectionPanel.getConnectorList().addMouseListener(doubleClickHandler);

		// Create and show the PopupWindow
		fPopupWindow = new PopupWindow(getOwner().getWindow());
		fPopupWindow.addPopupWindowListener(this);

		// The first shift (-35, 10) is in model units and scales with the zoom. The second shift
		// (-200, 10) comes after conversion, so it stays in display pixels whatever the zoom. The
		// popup is then shown as a 200 x 200 box at that point.
		Point popupPosition = fOutputFigure.displayBox().getLocation();
		// move the window under the Figure...
		popupPosition.translate(-35, 10);
		popupPosition = getDrawingView().getZoomManager().convertModelToDisplayCoordinates(popupPosition);
		// Move the window below the (translated) position of the Figure
		popupPosition.translate(-200, 10);
		fPopupWindow.getContentPane().add(fCompactBlockSelectionPanel);
		fPopupWindow.show(getDrawingView(), new Rectangle(popupPosition, new Dimension(200, 200)));
		return true;
	}

	/**
	 * Called when the "OK" button of the PopupWindow was selected.
	 * Executes the connection.
	 */
	public void popupWindowApproved(PopupWindow.PopupWindowEvent poall) {
		// Nothing is connected when no block is chosen.
		Block selectedBlock = fCompactBlockSelectionPanel.getSelectedBlock();
		if (selectedBlock == null)
			return;

		BlockConnector selectedConnector = fCompactBlockSelectionPanel.getSelectedConnector();

		// Also returns when no connector is chosen, since instanceof is false for null.
		if (!(selectedConnector instanceof InBlockConnector))
			return;

		BlockFigure successorBlock = fLogoDrawing.getBlockFigure(selectedBlock);
		// Kept in the field alongside fOutputFigure, and both are passed on for the connection.
		fInputFigure = successorBlock.getInputIfcFigure(selectedConnector);

		createAndInsertConnection(fOutputFigure, fInputFigure);
	}

}
