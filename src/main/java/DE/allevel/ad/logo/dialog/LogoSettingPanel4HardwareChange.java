/*
 * Opens the LOGO! settings dialog for a hardware change with one page already chosen. On load it
 * expands the offline navigation tree and hides its root. It then selects the second leaf and
 * makes that leaf's panel the active input panel.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.model.device.LogoDevice;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The LOGO! Setting Panel used in Hardware Change Action
 */
public class LogoSettingPanel4HardwareChange extends LogoSettingPanel {
	public LogoSettingPanel4HardwareChange(LogoDevice logoDevice) {
		super(logoDevice);
	}

	public void loadFieldContents() throws ProgramException {
		// The root path is expanded before the root is hidden so that its children stay visible as
		// top-level rows.
		fNavigationTree.expandPath(new TreePath(fOfflineNavigationTreeModel
				.getRoot()));
		fNavigationTree.setRootVisible(false);
		fNavigationTree.setShowsRootHandles(false);
		DefaultMutableTreeNode hardwareSettingPanelNode = (DefaultMutableTreeNode) fOfflineNavigationTreeModel
				.getRoot();
		// getFirstLeaf().getNextLeaf() picks the second leaf in depth-first order, so the tree
		// must have at least two leaves.
		hardwareSettingPanelNode = hardwareSettingPanelNode.getFirstLeaf()
				.getNextLeaf();
		// The leaf's user object must be a DataInputPanel, because it becomes the panel the dialog
		// shows.
		fActiveDataInputPanel = (DataInputPanel) hardwareSettingPanelNode
				.getUserObject();
		fNavigationTree.setSelectionPath(new TreePath(hardwareSettingPanelNode
				.getPath()));

	}
}
