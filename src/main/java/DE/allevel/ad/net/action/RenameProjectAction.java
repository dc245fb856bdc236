/*
 * Starts in-place editing of the node selected in the network project tree, letting the user
 * rename the project.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.action.FocusUnTransferableAction;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.NetworkProject;

import javax.swing.Action;
import javax.swing.JTree;

public class RenameProjectAction extends LogoAction implements FocusUnTransferableAction {

	public RenameProjectAction() {
		putValue(Action.NAME, "RenameProject");
		putValue("textKey", "palette.project.root.rename");
	}

	/**
	 * Always returns true; the new name is applied by the tree's cell editor.
	 */
	public boolean doIt() {
		JTree projectTree = NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree();
		projectTree.startEditingAtPath(projectTree.getSelectionPath());
		return true;
	}

}
