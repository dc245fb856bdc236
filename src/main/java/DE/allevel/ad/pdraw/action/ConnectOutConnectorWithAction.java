/*
 * Lets the user choose a destination input connector for the single selected output connector.
 * doIt rejects anything other than exactly one output interface figure, and rejects network or
 * unconnectable connectors. It then collects every block with at least one input that can accept
 * this output and shows them in a popup that also lists connectors. popupWindowApproved reads the
 * chosen block and connector, finds the matching input figure and connects it to the output figure
 * stored by doIt. The constructor registers the simulation and online test tool classes in
 * disabledContextVector.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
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

import javax.swing.AbstractAction;

public class ConnectOutConnectorWithAction extends ConnectConnectorWithAction {
    // Helper class

    protected class ConnectionConnectorVerifier
        implements
            CompactBlockSelectionPanel.ConnectorVerifier {
        // Methods of interface

        public boolean isConnectorValid(BlockConnector blockConnector) {
            // Only connectability is tested here. The type and recursion checks were applied per
            // block during filtering in doIt.
            return (blockConnector.isConnectable());
        }

    }

    // Constructors

    public ConnectOutConnectorWithAction() {
        putValue(AbstractAction.NAME, "edit.connectOutConnectorWith");
        putValue("textKey", "edit.connectOutConnectorWith");
        // A capacity of 2 fits the two tool classes added just below.
        disabledContextVector = new Vector(2);
        disabledContextVector
            .add(SimulationTool.class);
        disabledContextVector
            .add(OnlineTestTool.class);

    }

    public boolean doIt() {
        fLogoDrawing = (LogoDrawing) getDrawingView().drawing();

        Vector selection = getDrawingView().selection();
        // Exactly one figure must be selected, and it must be an output interface figure.
        if (selection.isEmpty() || selection.size() > 1
            || !(selection.elementAt(0) instanceof OutputIfcFigure)) {
            return false;
        }
        fOutputFigure = (OutputIfcFigure) (selection.elementAt(0));

        OutBlockConnector outBlockConnector = (OutBlockConnector) fOutputFigure
            .getBlockConnector();

        // Disallow network connectors
        if (outBlockConnector instanceof NetworkOutBlockConnector) {
            return false;
        }

        // Disallow unconnectables 
        if (!outBlockConnector.isConnectable()) {
            return false;
        }

        // Get all blocks
        WiringDiagram wiringDiagram = fLogoDrawing.getWiringDiagram();
        Vector blocks = wiringDiagram.getBlocks();

        // Filter them
        Vector connectableBlocks = new Vector();
        Enumeration e = blocks.elements();
        Block inputBlock = null;
        // Each block is checked input by input against the selected output before it can join the
        // list.
        while (e.hasMoreElements()) {
            inputBlock = (Block) (e.nextElement());

            // Prevent connector owner being block

            if (outBlockConnector.getOwner() == inputBlock) {
                continue;
            }
            // A deputy owner's parent block is skipped as well as the owner itself.
            if (outBlockConnector.getOwner() instanceof DeputyBlock
                && ((DeputyBlock) outBlockConnector.getOwner()).getParent() == inputBlock) {
                continue;
            }

            // The first passing input adds the block and the break stops the scan, so each block
            // enters the list at most once. For example, a block whose inputs 0 and 2 both fit is
            // added at i = 0 and input 2 is never tested.
            for (int i = 0; i < inputBlock.getInConnectorCount(); i++) {
                InBlockConnector inBlockConnector = inputBlock
                    .getInConnector(i);
                if (connectorTypesCompatible(
                    outBlockConnector,
                    inBlockConnector)
                    && wiringDiagram.canConnectWithoutRecursion(
                        outBlockConnector,
                        inBlockConnector)
                    && inBlockConnector.isConnectable()) {

                    connectableBlocks.add(inputBlock);
                    break;

                }
            }

        }

        // Present them
        fCompactBlockSelectionPanel =
            new CompactBlockSelectionPanel(connectableBlocks, fLogoDrawing);
        fCompactBlockSelectionPanel.setRemidInfo(Language.getString(
            "dialog.selectInConnector.remindInfo",
            "Select an in connector to connect"));
        // Connectors are shown here because a successor block can have several inputs and the user
        // has to pick one.
        fCompactBlockSelectionPanel.setConnectorsVisible(true);
        fCompactBlockSelectionPanel
            .setConnectorVerifier(new ConnectionConnectorVerifier());
        DoubleClickHandler doubleClickHandler = new DoubleClickHandler();
        fCompactBlockSelectionPanel.getBlockList().addMouseListener(
            doubleClickHandler);
        // The same handler listens on both lists, so either list reacts to the same mouse input.
        fCompactBlockSelectionPanel.getConnectorList().addMouseListener(
            doubleClickHandler);
        fPopupWindow = new PopupWindow(getOwner().getWindow());

        // Add listener to know when the user has selected a block.
        fPopupWindow.addPopupWindowListener(this);

        // Calculate a good position first
        Point popupPosition = fOutputFigure.displayBox().getLocation();
        // The anchor starts 35 units left of and 10 below the figure's corner in model coordinates
        // before the zoom conversion.
        popupPosition.translate(-35, 10);
        popupPosition =
            getDrawingView().getZoomManager().convertModelToDisplayCoordinates(
                popupPosition);
        // This shift is in display pixels, after the zoom conversion. It moves the anchor 10
        // raster cells left, so the 11-cell-wide popup ends one cell right of the converted point.
        popupPosition.translate(-10 * RasterConstants.RASTER_SIZE, 10);
        fPopupWindow.getContentPane().add(fCompactBlockSelectionPanel);
        fPopupWindow.show(getDrawingView(), new Rectangle(popupPosition,
                                                          new Dimension(
                                                              11
                                                                  * RasterConstants.RASTER_SIZE,
                                                              8
                                                                  * RasterConstants.RASTER_SIZE)));
        return true;
    }

    /**
     * Returns silently when no block is selected or the selected connector is not an input.
     */
    public void popupWindowApproved(PopupWindow.PopupWindowEvent popupEvent) {
        // Which block to connect to?
        Block successorBlock = fCompactBlockSelectionPanel.getSelectedBlock();
        if (successorBlock == null) {
            return;
        }

        BlockConnector blockConnector =
            fCompactBlockSelectionPanel.getSelectedConnector();
        // instanceof is also false for null, so a missing connector selection ends here too.
        if (!(blockConnector instanceof InBlockConnector)) {
            return;
        }
        // Construct connection
        BlockFigure successorBlockFigure = fLogoDrawing
            .getBlockFigure(successorBlock);
        // The input figure is looked up from the selected connector, and the connection goes from
        // the output stored in doIt to that input.
        fInputFigure = successorBlockFigure
            .getInputIfcFigure(blockConnector);
        createAndInsertConnection(fOutputFigure, fInputFigure);
    }

}
