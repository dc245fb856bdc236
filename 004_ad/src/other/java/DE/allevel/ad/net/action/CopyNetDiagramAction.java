/*
 * Copies the network diagram of the node last selected in the project tree to the drawing
 * clipboard. Only a node whose user object is a LogoDrawingView is copied, wrapped in a
 * DiagramFileSelection tagged DIAGRAM_NET, after which the project refreshes which actions are
 * enabled. doIt returns false whether or not a copy happened.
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
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import javax.swing.tree.DefaultMutableTreeNode;

public class CopyNetDiagramAction extends LogoAction implements FocusUnTransferableAction {
    public CopyNetDiagramAction() {
        putValue("Name", "CopyNetDiagram");
        putValue("textKey", "palette.project.device.diagram.copy");
        putValue("SmallIcon", Global.getIcon("Copy.png"));
    }

    @Override
    public boolean doIt() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) NetworkProject.getInstance().getNetworkProjectTreeTool()
                .getNetworkProjectTree().getLastSelectedPathComponent();
        Object userObject = node.getUserObject();
        // Any other kind of tree node is silently ignored.
        if (userObject instanceof LogoDrawingView) {
            CopyDataTransfer dataTransfer = new DiagramFileSelection(userObject, CopyDataType.DIAGRAM_NET);
            Clipboard.getClipboard().setContents(dataTransfer);
            NetworkProject.getInstance().enableDisableActions();
        }
        return false;
    }
}
