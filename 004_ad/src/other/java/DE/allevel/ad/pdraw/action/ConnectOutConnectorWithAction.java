/*
 * Lets the user wire the one selected output interface figure to an input connector picked from a
 * popup list. doIt collects every other block that has an input passing the type, recursion and
 * connectable checks, puts them in a CompactBlockSelectionPanel and shows it in a PopupWindow
 * beside the figure, with this action as the window's listener. popupWindowApproved then reads the
 * chosen block and connector and inserts the connection. fLogoDrawing and fOutputFigure are set in
 * doIt and read on approval, so doIt must run first.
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

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 * @see DE.allevel.ad.pdraw.action.ConnectConnectorWithAction
 */
public class ConnectOutConnectorWithAction extends ConnectConnectorWithAction {

	/**
	 * Lets the panel accept a connector only when isConnectable returns true for it.
	 */
	protected class ConnectionConnectorVerifier
		implements CompactBlockSelectionPanel.ConnectorVerifier {
		public boolean isConnectorValid(BlockConnector blockConnector) {
			return blockConnector.isConnectable();
		}
	}


    /**
     * Constructor
     */
    public ConnectOutConnectorWithAction() {
        super();

        this.putValue(javax.swing.Action.NAME, "edit.connectOutConnectorWith");
        this.putValue("textKey", "edit.connectOutConnectorWith");
        // Lists the simulation and online test tool classes in the inherited
        // disabledContextVector, alongside the name and text key set above.
        disabledContextVector = new Vector<Object>(2);
        disabledContextVector.add(SimulationTool.class);
        disabledContextVector.add(OnlineTestTool.class);
    }


	public boolean doIt() {
        fLogoDrawing = getDrawingView().drawing();

        Vector selection = getDrawingView().selection(); // store selection

        // Continues only with exactly one selected figure; an empty or multiple selection returns
        // false and no popup appears.
        if (!selection.isEmpty() && (selection.size() <= 1)) {
            if (selection.elementAt(0) instanceof OutputIfcFigure) {
                // the one and only selected figure
                fOutputFigure = (OutputIfcFigure)selection.elementAt(0);

				OutBlockConnector outBlockConnector = (OutBlockConnector)fOutputFigure.getBlockConnector();

				// Network output connectors are never offered here; doIt returns false for them
				// before any block is scanned.
				if (outBlockConnector instanceof NetworkOutBlockConnector) {
					return false;
				}

				if (!outBlockConnector.isConnectable()) {
					return false;
				}

				WiringDiagram wiringDiagram = fLogoDrawing.getWiringDiagram();
	            Vector blocks = wiringDiagram.getBlocks();
	            Vector connectableBlocks = new Vector();
				Enumeration e = blocks.elements();
				Block block = null;
				while (e.hasMoreElements()) {
					block = (Block)  e.nextElement();

					// Skips the block that owns the output and, when that owner is a DeputyBlock,
					// also its parent, so an output is never offered its own block's inputs.
					if (outBlockConnector.getOwner() == block) {
						continue;
					} else if (outBlockConnector.getOwner() instanceof DeputyBlock
						   && ((DeputyBlock)outBlockConnector.getOwner()).getParent() == block) {
						continue;
					} else {
						// check if ouputconnector of selected outputfigure is compatible with inputconnectors of this block
						for (int i = 0; i < block.getInConnectorCount(); i++) {
							InBlockConnector inBlockConnector = block.getInConnector(i);
							if (connectorTypesCompatible(outBlockConnector, inBlockConnector)) {
								if (wiringDiagram.canConnectWithoutRecursion(outBlockConnector, inBlockConnector)) {
									if (inBlockConnector.isConnectable()) {
										connectableBlocks.add(block);
										break;
									}
								}
							}
						}
					}
				}

				// The list may be empty, and the popup is still shown with no blocks to choose.
				fCompactBlockSelectionPanel = new CompactBlockSelectionPanel(connectableBlocks, fLogoDrawing);
                fCompactBlockSelectionPanel.setRemidInfo(Language.getString("dialog.selectInConnector.remindInfo", "Select an in connector to connect"));
				fCompactBlockSelectionPanel.setConnectorsVisible(true);
				fCompactBlockSelectionPanel.setConnectorVerifier(new ConnectionConnectorVerifier());

				DoubleClickHandler doubleClickHandler = new DoubleClickHandler();

				fCompactBlockSelectionPanel.getBlockList().addMouseListener(doubleClickHandler);
				fCompactBlockSelectionPanel.getConnectorList().addMouseListener(doubleClickHandler);

                // Registering this action as listener is what routes the window's approval to
                // popupWindowApproved.
                fPopupWindow = new PopupWindow(this.getOwner().getWindow());
                fPopupWindow.addPopupWindowListener(this);

				// show PopupWindow
				Point popupPosition = fOutputFigure.displayBox().getLocation();
				// Shifts the point in model space, converts it by the zoom, then shifts 200 pixels
				// left so the 200x200 window ends to the left of the figure; a figure at (100,50)
				// becomes (65,60) before conversion.
				popupPosition.translate(-35,10);
				popupPosition = this.getDrawingView().getZoomManager().convertModelToDisplayCoordinates(popupPosition);
				popupPosition.translate(-200,10);

				fPopupWindow.getContentPane().add(fCompactBlockSelectionPanel);
				fPopupWindow.show(this.getDrawingView(), new Rectangle(popupPosition, new Dimension(200,200)));

                return true;
            }
        }
        return false;
    }


	/**
	 * Returns without changes if no block is chosen or the chosen connector is not an
	 * InBlockConnector; otherwise it connects fOutputFigure from doIt.
	 */
	public void popupWindowApproved(PopupWindow.PopupWindowEvent ev){
        BlockFigure successorBlock;
        Block selectedBlock;
        BlockConnector inBlockConnector;

		selectedBlock = fCompactBlockSelectionPanel.getSelectedBlock();

		if (selectedBlock == null) {
			return;
		}

        inBlockConnector = fCompactBlockSelectionPanel.getSelectedConnector();

		if (! (inBlockConnector instanceof InBlockConnector)) {
			return;
		}

		successorBlock = fLogoDrawing.getBlockFigure(selectedBlock);
		// Maps the chosen model connector back to its input figure in the drawing, since the
		// connection is made between figures.
		fInputFigure = successorBlock.getInputIfcFigure(inBlockConnector);

        this.createAndInsertConnection(fOutputFigure, fInputFigure);
	}

}
