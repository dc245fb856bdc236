/*
 * Starts in-place editing of the node selected in the diagram tree, letting the user rename a
 * single diagram.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.FocusUnTransferableAction;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.NetworkProject;

import javax.swing.Action;
import javax.swing.JTree;

public class RenameSingleDiagramAction extends LogoAction implements FocusUnTransferableAction {

	public RenameSingleDiagramAction() {
		putValue(Action.NAME, "RenameSingleDiagram");
		putValue("textKey", "palette.diagrams.rename");
	}

	/**
	 * Always returns true, whether or not a node is selected.
	 */
	public boolean doIt() {
		JTree diagramTree = NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree();
		diagramTree.startEditingAtPath(diagramTree.getSelectionPath());
		return true;
	}

}
