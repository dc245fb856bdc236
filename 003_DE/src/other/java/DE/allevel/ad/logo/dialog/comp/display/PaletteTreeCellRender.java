/*
 * Renders each palette tree node from the PaletteTreeNodeInfo carried by its PaletteTreeNode. For
 * each row it applies, in order, the text (with a localized device-type suffix for device nodes),
 * tooltip, selection colors, icon and enabled state to this label. A selected row gets the normal
 * selection look only when its tree is the window manager's active tree and belongs to the active
 * tab under the palette controller; otherwise it gets an inactive look. Protected nodes are
 * returned wrapped in a panel that adds a locked or unlocked icon.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.ActivePanelController;
import DE.allevel.ad.logo.dialog.comp.PaletteTreeNodeInfo;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.node.DeviceNodeInfo;
import DE.allevel.ad.net.node.ProtectedNodeInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Customized cell render class for palette tree 1. Enable/disable the node in
 * diagram/network according to meta data's value. 2. For device node, update
 * the device text to be disaplyed.
 * 
 */

public class PaletteTreeCellRender extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 5123959894960244095L;
	/**
	 * Type identifiers returned by EthernetDevice.getType(); getDeviceType compares against each
	 * one to choose the localized suffix shown after a device node's text.
	 */
	private String logo8Type = "Logo8";
	private String logo7Type = "Logo7";
	private String logo8SlaveType = "Logo8Slave";
	private String logo7SlaveType = "Logo7Slave";
	private String logo8update1SlaveType = "Logo8Update1Slave";
	private String S7Type = "S7";
	private String HMIType = "SimaticPanel";
	private String TDEType = "LogoTDE";
	private String logo8Update1Type = "Logo8Update1";

	private String modbusType = "Modbus";
	private String cimType = "CIM";
	private String logo8Update2Type = "Logo8Update2";
	private String logo8update2SlaveType = "Logo8Update2Slave";

	/**
	 * Selection background captured before any row is painted; one renderer instance paints every
	 * row, so after the inactive branch overwrites the selection color this saved value is needed
	 * to restore it.
	 */
	private Color fDefaultSelectionColor;

	public PaletteTreeCellRender() {
		fDefaultSelectionColor = getBackgroundSelectionColor();
		// A null border selection color stops the superclass from drawing a border around the
		// selected row.
		setBorderSelectionColor(null);
	}

	/**
	 * 1. Enable/disable the node in diagram/network according to meta data's
	 * value. 2. For device node, update the device text to be displayed.
	 * 
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent
	 *      (javax.swing.JTree, java.lang.Object, boolean, boolean, boolean,
	 *      int, boolean)
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		// Passes true for expanded whatever the real state, so non-leaf nodes start from the open
		// icon before setNodeIcon may replace it.
		super.getTreeCellRendererComponent(tree, value, sel, true, leaf, row,
				hasFocus);
		// Every value rendered here must be a PaletteTreeNode; any other node type fails this
		// cast.
		PaletteTreeNodeInfo nodeInfo = ((PaletteTreeNode) value)
				.getPaletteTreeNodeInfo();

		// set node text
		setNodeText(nodeInfo);

		// set node tooltip
		setToolTipText(nodeInfo.getTooltipText());

		// set node selection color
		setSelColor(tree, sel, nodeInfo);

		// set node icon
		setNodeIcon(nodeInfo, leaf);

		// enable/disable node
		setEnabled(nodeInfo.isEnabled());

		// return node component
		return getNodeComponent(nodeInfo);

	}

	/**
	 * set node text
	 */
	private void setNodeText(PaletteTreeNodeInfo nodeInfo) {
		if (nodeInfo instanceof DeviceNodeInfo) {
			// Device nodes must wrap an EthernetDevice as their real user object; e.g. text "PLC1"
			// with an unrecognized type becomes "PLC1 []", because getDeviceType returns an empty
			// string.
			String type = ((EthernetDevice) nodeInfo
					.getRealUserObject()).getType();
			String deviceType = getDeviceType(type);
			this.setText(nodeInfo.getText() + " [" + deviceType + "]");
		} else {
			this.setText(nodeInfo.getText());
		}
	}

	/**
	 * set node seletion color
	 */
	private void setSelColor(JTree tree, boolean sel,
			PaletteTreeNodeInfo nodeInfo) {
		if (sel) {// if node is selected
			ActivePanelController activePanel = Application.getInstance().getWindowManager().getActivePanel();
			String activeTabName = Application.getInstance().getWindowManager()
					.getActiveTab().getName();
			// With no active panel, the colors left by the previous render call stay in effect.
			if (activePanel != null) {
				String curControlID = activePanel.getControlerID();
				// Active look only if the palette controller is active, this tree is the active
				// tree, and it is the diagram tree on the "Diagrams" tab or the project tree on
				// the "Project" tab.
				if ("active_panel_controller_id_tool_palette".equals(curControlID)
						&& tree == Application.getInstance().getWindowManager().getActiveTree()
						&& (("Diagrams".equals(activeTabName) && tree == NetworkProject
								.getInstance().getDiagramTreeTool()
								.getDigaramTree()) || ("Project"
								.equals(activeTabName) && tree == NetworkProject
								.getInstance().getNetworkProjectTreeTool()
								.getNetworkProjectTree()))) {
					setBackgroundSelectionColor(fDefaultSelectionColor);
					setTextSelectionColor(Color.WHITE);
				} else {
					setBackgroundSelectionColor(Global.BACKGROUND_SELECTION_COLOR_FOR_TREE_INACTIVE);
					setTextSelectionColor(Color.BLACK);
					// Reached only when the project tree on the "Project" tab under the palette
					// controller is not the active tree; its actions are then disabled.
					if ("Project"
							.equals(activeTabName)
							&& tree == NetworkProject
									.getInstance()
									.getNetworkProjectTreeTool()
									.getNetworkProjectTree()
							&& "active_panel_controller_id_tool_palette"
									.equals(curControlID)) {
						NetworkProject.getInstance()
								.getNetworkProjectTreeTool()
								.disableActionsForProjectTree();
					}
				}
			}
		} else {// if node is unselected, set the default foreground color.
			// Unselected rows take their foreground from the node info, so per-node colors apply
			// only when not selected.
			this.setForeground(nodeInfo.getForGround());
		}
	}

	/**
	 * set node icon
	 */
	private void setNodeIcon(PaletteTreeNodeInfo nodeInfo, boolean leaf) {
		ImageIcon icon = nodeInfo.getRenderIcon();
		// A null icon keeps whatever icon the superclass chose.
		if (icon != null) {
			this.setIcon(icon);
			// Also replaces the renderer's stored leaf icon, which the superclass uses for later
			// leaf rows that supply no icon of their own.
			if (leaf)
				setLeafIcon(icon);
		}
	}

	/**
	 * return a specific component of node. If node is a protected node,
	 * return a panel for displaying both the protected icon and node text ;
	 * else return a renderer label which displays node text.
	 */
	private Component getNodeComponent(PaletteTreeNodeInfo nodeInfo) {
		if (nodeInfo instanceof ProtectedNodeInfo
				&& ((ProtectedNodeInfo) nodeInfo).isProtected()) {
			ImageIcon icon = null;
			if (((ProtectedNodeInfo) nodeInfo).isLocked()) {
				icon = ImageScaleUtil.getInstance().getScaleIcon("locked.png",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL);
			} else {
				icon = ImageScaleUtil.getInstance().getScaleIcon("unlocked.png",
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL);
			}

			// The lock icon sits at the east edge and the renderer label fills the center, so the
			// icon is drawn to the right of the text.
			JPanel jPanel = new JPanel(new BorderLayout());
			jPanel.add(new JLabel(icon), BorderLayout.EAST);
			jPanel.add(this);
			return jPanel;
		} else {
			return this;
		}
	}

	/**
	 * tur type to displayed string.
	 */
	private String getDeviceType(String type) {
		// A device without a type gets an empty suffix.
		if (type == null) {
			return "";
		}
		if (type.equals(logo8Type)) {
			return Language.getString("ethernetDevice.Logo8", "LOGO!0BA8");
		} else if (type.equals(logo7Type)) {
			return Language.getString("ethernetDevice.Logo7", "LOGO!0BA7");
		} else if (type.equals(logo8SlaveType)) {
			return Language.getString("ethernetDevice.Logo8Slave",
					"LOGO!0BA8 Slave");
		} else if (type.equals(logo7SlaveType)) {
			return Language.getString("ethernetDevice.Logo7Slave",
					"LOGO!0BA7 Slave");
		} else if (type.equals(S7Type)) {
			// The S7 and panel types share the fallback text "Diagram", unlike the other types.
			return Language.getString("ethernetDevice.S7", "Diagram");
		} else if (type.equals(HMIType)) {
			return Language.getString("ethernetDevice.SimaticPanel", "Diagram");
		} else if (type.equals(TDEType)) {
			return Language.getString("ethernetDevice.LogoTDE", "LOGO! TDE");
		} else if (type.equals(logo8Update1Type)) {
			return Language.getString("ethernetDevice.Logo8Update1",
					"LOGO! 8.FS4");
		} else if (type.equals(modbusType)) {
			return Language.getString("ethernetDevice.Modbus", "Modbus device");
		} else if (type.equals(logo8update1SlaveType)) {
			return Language.getString("ethernetDevice.Logo8Update1Slave",
					"LOGO! 8.FS4 Slave");
		} else if (logo8Update2Type.equals(type)) {
			return Language.getString("ethernetDevice.Logo8Update2",
					"LOGO! 8.3");
		} else if (logo8update2SlaveType.equals(type)) {
			return Language.getString("ethernetDevice.Logo8Update2Slave",
					"LOGO! 8.3 Slave");
		} else if (cimType.equals(type)) {
			return Language.getString("ethernetDevice.CIM", "CIM Device");
		} else {
			// Unrecognized types give an empty suffix, so the node shows "text []".
			return "";
		}
	}
}
