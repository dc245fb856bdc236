/*
 * Puts the diagram file selected in the network project's diagram tree onto the drawing library's
 * own clipboard, wrapped as a diagram-file transfer. The constructor sets the name, text key and
 * icon used by the action framework, and doIt does the copy.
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
import DE.allevel.ad.pdraw.standard.DiagramTreeTool;

import java.io.File;

import javax.swing.Action;
import javax.swing.tree.DefaultMutableTreeNode;

public class CopySingleDiagramAction extends LogoAction implements
		FocusUnTransferableAction {

	public CopySingleDiagramAction() {
		putValue(Action.NAME, "CopySingleDiagram");
		putValue("textKey", "palette.diagrams.copy");
		putValue(Action.SMALL_ICON, Global.getIcon("Copy.png"));
	}

	@Override
	public boolean doIt() {
		DiagramTreeTool diagramTreeTool = NetworkProject.getInstance()
				.getDiagramTreeTool();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) diagramTreeTool
				.getDigaramTree().getLastSelectedPathComponent();
		// The user object of the last selected tree node is what gets copied.
		Object userObject = node.getUserObject();
		// Only a node holding a File is copied. Any other user object leaves the clipboard
		// unchanged, and the action still reports success.
		if (userObject instanceof File) {
			CopyDataTransfer data = new DiagramFileSelection(userObject,
					CopyDataType.DIAGRAM_FILE);
			Clipboard.getClipboard().setContents(data);
		}
		return true;
	}

	@Override
	public boolean prepareAction() {
		return super.prepareAction();
	}

}
