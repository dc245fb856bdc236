/*
 * Lets the user pick which block feeds the single selected input connector. doIt checks that
 * exactly one input interface figure is selected and that its connector is connectable and not a
 * network connector. It then collects every block whose first output connector could be wired to
 * that input and shows them in a popup next to the figure. When the popup is approved,
 * popupWindowApproved takes the first output figure of the chosen block and connects it to the
 * input. Both methods share fLogoDrawing, fInputFigure and fCompactBlockSelectionPanel, so doIt
 * must have returned true before an approval can build anything.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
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

import javax.swing.AbstractAction;

public class ConnectInConnectorWithAction extends ConnectConnectorWithAction {
    // Constructors

    public ConnectInConnectorWithAction() {
        putValue(AbstractAction.NAME, "edit.connectInConnectorWith");
        putValue("textKey", "edit.connectInConnectorWith");
    }

    /**
     * Returns false without opening anything when the selection or its connector is unsuitable,
     * and returns true once the popup has been shown.
     */
    public boolean doIt() {
        fLogoDrawing = (LogoDrawing) getDrawingView().drawing();
        Vector selection = getDrawingView().selection();

        // Selecting two figures, or one block figure, ends here with false.
        if (selection.isEmpty() || selection.size() > 1
            || !(selection.elementAt(0) instanceof InputIfcFigure)) {
            return false;
        }
        fInputFigure = (InputIfcFigure) (selection.elementAt(0));

        InBlockConnector inBlockConnector = (InBlockConnector) fInputFigure
            .getBlockConnector();

        // Disallow network connectors
        if (inBlockConnector instanceof NetworkInBlockConnector) {
            return false;
        }

        // Disallow unconnectables 
        if (!inBlockConnector.isConnectable()) {
            return false;
        }

        // Get all blocks
        WiringDiagram wiringDiagram = fLogoDrawing.getWiringDiagram();
        Vector blocks = wiringDiagram.getBlocks();

        // Filter them
        Vector connectableBlocks = new Vector();
        Enumeration e = blocks.elements();
        Block block = null;

        // Blocks with no output connectors never reach the compatibility test and are left out of
        // the list.
        while (e.hasMoreElements()) {
            block = (Block) e.nextElement();

            // Prevent connector owner being block
            if (inBlockConnector.getOwner() == block) {
                continue;
            }
            // Besides the owner itself, the parent of a deputy owner is excluded, so the input
            // cannot be fed from that parent block.
            if (inBlockConnector.getOwner() instanceof DeputyBlock
                && ((DeputyBlock) inBlockConnector.getOwner()).getParent() == block) {
                continue;
            }
            // Only out connector 0 is tested, and popupWindowApproved uses the same index when it
            // builds the connection.
            if (block.getOutConnectorCount() > 0) {
                OutBlockConnector outBlockConnector = block.getOutConnector(0);
                // The && chain stops early, so canConnectWithoutRecursion is only asked about
                // type-compatible pairs.
                if (connectorTypesCompatible(
                    outBlockConnector,
                    inBlockConnector)
                    && wiringDiagram.canConnectWithoutRecursion(
                        outBlockConnector,
                        inBlockConnector)
                    && outBlockConnector.isConnectable()) {
                    connectableBlocks.add(block);
                }
            }
        }

        // Present them
        fCompactBlockSelectionPanel =
            new CompactBlockSelectionPanel(connectableBlocks, fLogoDrawing);
        fCompactBlockSelectionPanel.setRemidInfo(Language.getString(
            "dialog.selectOutConnector.remindInfo",
            "Select an out connector to connect"));
        // The connector list stays hidden because the output used is always connector 0, so
        // choosing a block is enough.
        fCompactBlockSelectionPanel.setConnectorsVisible(false);
        DoubleClickHandler doubleClickHandler = new DoubleClickHandler();
        fCompactBlockSelectionPanel.getBlockList().addMouseListener(
            doubleClickHandler);
        fPopupWindow = new PopupWindow(getOwner().getWindow());

        // Add listener to know when the user has selected a block.
        fPopupWindow.addPopupWindowListener(this);

        // Calculate a good position first
        Point popupPosition = fInputFigure.displayBox().getLocation();
        // The anchor is 35 units right of and 10 below the figure's top-left corner in model
        // coordinates. The zoom conversion then keeps the popup beside the figure at any zoom
        // level.
        popupPosition.translate(35, 10);
        popupPosition =
            getDrawingView().getZoomManager().convertModelToDisplayCoordinates(
                popupPosition);
        fPopupWindow.getContentPane().add(fCompactBlockSelectionPanel);
        // The size is fixed at 11 by 8 raster cells, however many blocks are listed.
        fPopupWindow.show(
            getDrawingView(),
            new Rectangle(
                popupPosition,
                new Dimension(
                    11 * RasterConstants.RASTER_SIZE,
                    8 * RasterConstants.RASTER_SIZE)));

        return true;
    }

    /**
     * Does nothing when no block is selected. Otherwise it links the chosen block's first output
     * to the input figure stored by doIt.
     */
    public void popupWindowApproved(PopupWindow.PopupWindowEvent popupEvent) {
        // Which block to connect to?
        Block predecessorBlock = fCompactBlockSelectionPanel.getSelectedBlock();
        if (predecessorBlock == null) {
            return;
        }

        // Construct connection
        BlockFigure predecessorBlockFigure =
            fLogoDrawing.getBlockFigure(predecessorBlock);
        // Index 0 matches the connector that was tested during filtering in doIt.
        fOutputFigure =
            predecessorBlockFigure
                .getOutputIfcFigure(predecessorBlock.getOutConnector(0));
        createAndInsertConnection(fOutputFigure, fInputFigure);
    }

}
