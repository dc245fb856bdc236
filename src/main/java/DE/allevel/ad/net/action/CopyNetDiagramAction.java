/*
 * Copies the network diagram selected in the network project tree to the application clipboard as
 * DIAGRAM_NET data. It then refreshes which network project actions are enabled.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.util.Clipboard;
import CH.ifa.draw.util.CopyDataTransfer;
import CH.ifa.draw.util.CopyDataType;

import DE.allevel.ad.logo.app.action.FocusUnTransferableAction;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil.ImageZoomScaleType;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.pdraw.app.DiagramFileSelection;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import javax.swing.Action;
import javax.swing.tree.DefaultMutableTreeNode;

public class CopyNetDiagramAction extends LogoAction implements FocusUnTransferableAction{

	public CopyNetDiagramAction(){
        putValue(Action.NAME, "CopyNetDiagram");
        putValue("textKey", "palette.project.device.diagram.copy"); //$NON-NLS-1$
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Copy.png",ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
    }
	@Override
	public boolean doIt() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) NetworkProject
        																								.getInstance()
        																								.getNetworkProjectTreeTool()
        																								.getNetworkProjectTree()
        																								.getLastSelectedPathComponent();
		Object userObject = node.getUserObject();
		// Only a LogoDrawing user object is copied; any other selected node leaves the clipboard
		// and the action states unchanged.
		if (userObject instanceof LogoDrawing) {
			CopyDataTransfer dataTransfer = null;
			dataTransfer = new DiagramFileSelection(userObject,CopyDataType.DIAGRAM_NET);
			Clipboard.getClipboard().setContents(dataTransfer);

            // enable/disable actions
            NetworkProject.getInstance().enableDisableActions();
		}
		// Returns false whether or not anything was copied.
		return false;
	}

}
