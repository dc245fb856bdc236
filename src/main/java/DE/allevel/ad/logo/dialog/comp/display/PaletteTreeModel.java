/*
 * Tree model for palette trees that turns an in-place edit into a node rename. valueForPathChanged
 * trims the new text and ignores names that are empty or unchanged. It then asks the node info to
 * rename the node. Only if that succeeds does it notify listeners and mark the affected drawings
 * as modified.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.dialog.comp.PaletteTreeNodeInfo;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.node.DeviceNodeInfo;
import DE.allevel.ad.net.node.NetDiagramNodeInfo;
import DE.allevel.ad.net.node.NetworkProjectNodeInfo;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class PaletteTreeModel extends DefaultTreeModel
{

	private static final long serialVersionUID = 8445338484734009768L;

	public PaletteTreeModel(TreeNode root)
	{
		super(root);
	}

	public void valueForPathChanged(TreePath path, Object newValue)
	{
		PaletteTreeNode node = (PaletteTreeNode) path.getLastPathComponent();
		String oldName = node.getPaletteTreeNodeInfo().getText();
		// newValue must be a String. For example, "  Pump " becomes "Pump", and nothing happens if
		// the old name was already "Pump".
		String newName = ((String) newValue).trim();
		if (Util.isEmptyString(newName) || oldName.equals(newName))
		{
			return;
		}
		// Renamed before nodeChanged so listeners see the new text; the affected drawings are then
		// marked modified. A refused rename changes nothing.
		if (!node.getPaletteTreeNodeInfo().renameNode(node, newName))
		{
			return;
		}
		nodeChanged(node);
		nodeNameChanged(node, newName, oldName);
	}

	private void nodeNameChanged(PaletteTreeNode node, String newName, String oldName)
	{
		Object nodeObject = node.getUserObject();
		PaletteTreeNodeInfo nodeInfo = node.getPaletteTreeNodeInfo();
		// Diagram nodes mark both their own drawing and the network drawing; their user object
		// must be a LogoDrawing. Device and project nodes mark only the network drawing, and other
		// node kinds mark nothing.
		if (nodeInfo instanceof NetDiagramNodeInfo)
		{
			((LogoDrawing) nodeObject).setModified(true);
			NetworkProject.getInstance().getNetworkDrawingEditor().drawing().setModified(true);
		}
		else if (nodeInfo instanceof DeviceNodeInfo || nodeInfo instanceof NetworkProjectNodeInfo)
		{
			NetworkProject.getInstance().getNetworkDrawingEditor().drawing().setModified(true);
		}
	}
}
