/*
 * Copies the diagram selected in the network project tree to the application clipboard as a
 * network diagram. It then asks the network project to re-evaluate which of its actions are
 * enabled and which are disabled.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.util.Clipboard;
import CH.ifa.draw.util.CopyDataTransfer;
import CH.ifa.draw.util.CopyDataType;

import DE.allevel.ad.logo.app.action.FocusUnTransferableAction;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.DiagramFileSelection;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Action to copy diagram from Network project tree
 */
public class CopyNetDiagramAction extends LogoAction implements FocusUnTransferableAction {

    /**
     * Constructor
     */
    public CopyNetDiagramAction() {
        super();
        putValue(NAME, "CopyNetDiagram");
        putValue("textKey", "palette.project.device.diagram.copy");
        putValue(SMALL_ICON, Global.getIcon("Copy.png"));
    }

    @Override
    public boolean doIt() {

        JTree networkProjectTree = NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree();
        // Reads the node last selected in the project tree. The node's user object decides whether
        // anything is copied.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) networkProjectTree.getLastSelectedPathComponent();

        Object o = node.getUserObject();

        // Only a LogoDrawing user object is copied. For any other node the clipboard is left
        // unchanged, and doIt still returns false.
        if (o instanceof LogoDrawing) {
            CopyDataTransfer inputData = new DiagramFileSelection(o, CopyDataType.DIAGRAM_NET);
            Clipboard.getClipboard().setContents(inputData);
            NetworkProject.getInstance().enableDisableActions();
        }
        return false; //Not push it on Undo/Redo stack.
    }

}
