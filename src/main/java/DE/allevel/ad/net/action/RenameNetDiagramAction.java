/*
 * Starts in-place editing of the node selected in the network project tree, so the diagram shown
 * there can be renamed.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.FocusUnTransferableAction;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.NetworkProject;

import javax.swing.Action;
import javax.swing.JTree;

public class RenameNetDiagramAction extends LogoAction implements 
	FocusUnTransferableAction {
	private static final long serialVersionUID = -5360244063976336003L;
	
	public RenameNetDiagramAction() {
		putValue(Action.NAME, "RenameSingleDiagram");
		putValue("textKey", "palette.diagrams.rename");
	}

	/**
	 * Always returns true, whether or not a node is selected.
	 */
	public boolean doIt() {
		JTree projectTree = NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree();
		projectTree.startEditingAtPath(projectTree.getSelectionPath());
		return true;
	}
	
}
