/*
 * Starts in-place editing of the node selected in the diagram tree, letting the user type a new
 * diagram name.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.FocusUnTransferableAction;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.NetworkProject;

import javax.swing.Action;
import javax.swing.JTree;

public class RenameDiagramAction extends LogoAction implements FocusUnTransferableAction {

	public RenameDiagramAction() {
		putValue(Action.NAME, "RenameDiagram");
		putValue("textKey", "palette.diagrams.rename");
	}

	/**
	 * Always reports success; the rename itself happens in the tree's cell editor.
	 */
	public boolean doIt() {
		JTree diagramTree = NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree();
		diagramTree.startEditingAtPath(diagramTree.getSelectionPath());
		return true;
	}

}
