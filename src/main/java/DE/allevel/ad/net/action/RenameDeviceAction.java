/*
 * Starts in-place renaming, in the project tree, of the node for the Ethernet device selected in
 * the drawing. doIt takes the first selected DeviceFigure whose device is an EthernetDevice. If
 * the tree selection is not that device, doIt looks for the device among the tree's visible rows.
 * It returns false when no path is found.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.FocusUnTransferableAction;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class RenameDeviceAction extends LogoAction implements
		FocusUnTransferableAction {

	public RenameDeviceAction() {
		putValue(Action.NAME, "RenameDevice");
		putValue("textKey", "palette.project.device.rename");
	}

	public boolean doIt() {
		EthernetDevice device = getSelectedDeviceFigures();
		
		JTree projectTree = NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree();
		
		TreePath editingPath = projectTree.getSelectionPath();
		Object treeObj = null;
		if (editingPath != null) {
			treeObj = ((DefaultMutableTreeNode)editingPath.getLastPathComponent()).getUserObject();
		}

		// the selected tree node is not the device, look it up among the visible rows
		if (treeObj != device) {
			// getRowCount counts only visible rows, so a device under a collapsed node is not
			// found and no editing starts.
			int rowCount = projectTree.getRowCount();
			TreePath temp = null;
			editingPath = null;
			for (int i = 0; i < rowCount; i++) {
				temp = projectTree.getPathForRow(i);
				if (temp != null) {
					treeObj = ((DefaultMutableTreeNode)temp.getLastPathComponent()).getUserObject();
					if (treeObj == device) {
						editingPath = temp;
						break;
					}
				}
			}
		}

		if (editingPath == null) {
			return false;
		}

		projectTree.startEditingAtPath(editingPath);
		return true;
	}

	/**
	 * Returns the device of the first selected DeviceFigure, in selection order, that holds an
	 * EthernetDevice. Returns null if no selected figure qualifies.
	 */
	private EthernetDevice getSelectedDeviceFigures() {
		DrawingView view = (DrawingView) ((Editor) getOwner()).getView();
		Vector fSelection = view.selection();
		for (Object select : fSelection) {
			Figure figure = (Figure) select;
			if (fSelection.contains(figure) && figure instanceof DeviceFigure) {
				IEthernetDevice temp = ((DeviceFigure) figure).getEthernetDevice();
				if(temp instanceof EthernetDevice) {
					return (EthernetDevice) temp;
				}
			}
		}
		
		return null;
	}

}
