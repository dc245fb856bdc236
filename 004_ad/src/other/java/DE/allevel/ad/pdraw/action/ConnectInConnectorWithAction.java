/*
 * Lets the user connect one selected input connector to an output picked from a popup list of
 * blocks. doIt checks the selection, gathers each block whose first out connector may feed the
 * input, and shows the list in a popup next to the input figure. popupWindowApproved later reads
 * the chosen block and creates the connection. doIt stores the drawing and the input figure in
 * fields, so the approval callback needs doIt to have run first.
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

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  Connect an InConnector with an OutConnector
 */
public class ConnectInConnectorWithAction extends ConnectConnectorWithAction {
    public ConnectInConnectorWithAction() {
        putValue(NAME, "edit.connectInConnectorWith");
        putValue("textKey", "edit.connectInConnectorWith");
    }

    @Override
    public boolean doIt() {
        fLogoDrawing = getDrawingView().drawing();
        Vector selection = getDrawingView().selection();
        // Exactly one figure must be selected, and it must be an input interface figure; otherwise
        // doIt returns false.
        if (selection.isEmpty() || selection.size() > 1 || !(selection.elementAt(0) instanceof InputIfcFigure)) {
            return false;
        }

        fInputFigure = (InputIfcFigure) selection.elementAt(0);
        InBlockConnector inBlockConnector = (InBlockConnector) fInputFigure.getBlockConnector();

        // Network input connectors are not offered this selection.
        if (inBlockConnector instanceof NetworkInBlockConnector) {
            return false;
        }

        if (!inBlockConnector.isConnectable()) {
            return false;
        }

        WiringDiagram wiringDiagram = fLogoDrawing.getWiringDiagram();
        Vector blocks = wiringDiagram.getBlocks();

        Vector connectableBlocks = new Vector();

        Enumeration e = blocks.elements();

        OutBlockConnector outBlockConnector = null;

        Block block = null;

        while (e.hasMoreElements()) {
            block = (Block) e.nextElement();

            // Skips the input's own block, the parent of a deputy block that owns the input, and
            // blocks with no out connector.
            if ((inBlockConnector.getOwner() == block)
                    || ((inBlockConnector.getOwner() instanceof DeputyBlock)
                            && (((DeputyBlock) inBlockConnector.getOwner()).getParent() == block))
                    || (block.getOutConnectorCount() <= 0)) {
                continue;
            }
            // Only the first out connector of each block is considered, both here and when the
            // connection is made.
            outBlockConnector = block.getOutConnector(0);
            // A block is listed only when the connector types match, the link forms no recursion
            // in the diagram, and its out connector accepts a connection.
            if (connectorTypesCompatible(outBlockConnector, inBlockConnector)
                    && wiringDiagram.canConnectWithoutRecursion(outBlockConnector, inBlockConnector) && outBlockConnector.isConnectable()) {
                connectableBlocks.add(block);
            }
        }
        fCompactBlockSelectionPanel = new CompactBlockSelectionPanel(connectableBlocks, fLogoDrawing);
        fCompactBlockSelectionPanel.setRemidInfo(Language.getString("dialog.selectOutConnector.remindInfo", //$NON-NLS-1$
                "Select an out connector to connect")); //$NON-NLS-1$
        fCompactBlockSelectionPanel.setConnectorsVisible(false);
        DoubleClickHandler doubleClickHandler = new DoubleClickHandler();
        fCompactBlockSelectionPanel.getBlockList().addMouseListener(doubleClickHandler);

        fPopupWindow = new PopupWindow(getOwner().getWindow());
        fPopupWindow.addPopupWindowListener(this);
        Point popupPosition = fInputFigure.displayBox().getLocation();

        // Offset from the input figure's top-left in model units, before zoom conversion: an input
        // at (100, 40) puts the popup at (135, 50) before scaling.
        popupPosition.translate(35, 10);
        popupPosition = getDrawingView().getZoomManager().convertModelToDisplayCoordinates(popupPosition);
        fPopupWindow.getContentPane().add(fCompactBlockSelectionPanel);
        // The popup is shown over a fixed 200 by 200 area at that display position.
        fPopupWindow.show(getDrawingView(), new Rectangle(popupPosition, new Dimension(200, 200)));
        return true;
    }

    @Override
    public void popupWindowApproved(PopupWindow.PopupWindowEvent popupEvent) {
        Block selectedBlock = fCompactBlockSelectionPanel.getSelectedBlock();
        // Approving with no block chosen makes no connection.
        if (selectedBlock == null) {
            return;
        }
        BlockFigure predecessorBlock = fLogoDrawing.getBlockFigure(selectedBlock);
        // The output figure is found through the chosen block's figure and its out connector 0,
        // which matches the candidate check in doIt.
        fOutputFigure = predecessorBlock.getOutputIfcFigure(selectedBlock.getOutConnector(0));
        createAndInsertConnection(fOutputFigure, fInputFigure);
    }
}
