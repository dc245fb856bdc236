/*
 * Renders palette tree nodes from their PaletteTreeNodeInfo: text, tooltip, icon, foreground and
 * enabled state. Device nodes get their type label in brackets after the text. For a selected
 * node, the default selection colors are used only when the tool palette controller is active and
 * the tree is the active tree of the current Diagrams or Project tab. Otherwise the node gets an
 * inactive background with black text. Icons taller than the tree's row height are scaled to 18
 * pixels.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.ActivePanelController;
import DE.allevel.ad.logo.dialog.comp.PaletteTreeNodeInfo;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.node.DeviceNodeInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class PaletteTreeCellRender extends DefaultTreeCellRenderer
{

	private static final long serialVersionUID = 5123959894960244095L;

	/**
	 * Target icon height used by transferIcon, independent of the tree's own row height.
	 */
	private final int fRowHeight = 18;

	/**
	 * Device type ids compared against EthernetDevice.getType in getDeviceType.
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
	
	/**
	 * Captured at construction, before any change. The active branch can then restore it after an
	 * earlier call set the inactive color on this reused renderer.
	 */
	private Color fDefaultSelectionColor = getBackgroundSelectionColor();

	public PaletteTreeCellRender()
	{
		// A null border selection color means no border is drawn around the selected node.
		setBorderSelectionColor(null);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
	{
		// Expanded is always passed as true, so the superclass picks its open icon for non-leaf
		// nodes unless a node icon replaces it below.
		super.getTreeCellRendererComponent(tree, value, sel, true, leaf, row, hasFocus);
		// The value must be a PaletteTreeNode, and a device node's real user object must be an
		// EthernetDevice; otherwise the casts throw.
		PaletteTreeNodeInfo nodeInfo = ((PaletteTreeNode) value).getPaletteTreeNodeInfo();
		if (nodeInfo instanceof DeviceNodeInfo)
		{
			String type = ((EthernetDevice) nodeInfo.getRealUserObject()).getType();
			String deviceType = getDeviceType(type);
			setText(nodeInfo.getText() + " [" + deviceType + "]");
		}
		else
		{
			setText(nodeInfo.getText());
		}
		setToolTipText(nodeInfo.getTooltipText());
		if (sel)
		{
			ActivePanelController activePanel = 
				Application.getInstance().getWindowManager().getActivePanel();
			
			// The active tab must not be null here, because its name is read before the
			// activePanel check.
			String activeTabName = Application.getInstance().getWindowManager().getActiveTab().getName();
			
			if (activePanel != null)
			{
				String curControlID = activePanel.getControlerID();
				if ("active_panel_controller_id_tool_palette".equals(curControlID) && 
					tree == Application.getInstance().getWindowManager().getActiveTree() &&
					(
							("Diagrams".equals(activeTabName) && 
									tree == NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree())
							||
							("Project".equals(activeTabName) &&
									tree == NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree())
					)
				)
				{
					setBackgroundSelectionColor(fDefaultSelectionColor);
					setTextSelectionColor(Color.WHITE);
				}
				else 
				{
					setBackgroundSelectionColor(Global.BACKGROUND_SELECTION_COLOR_FOR_TREE_INACTIVE);
					setTextSelectionColor(Color.BLACK);
					
					// With the Project tab, the project tree and the tool palette controller, this
					// branch is reached only when the tree is not the active tree. The project
					// tree's actions are then disabled.
					if ("Project".equals(activeTabName) 
							&& tree == NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree()
							&& "active_panel_controller_id_tool_palette".equals(curControlID))
					{
						NetworkProject.getInstance().getNetworkProjectTreeTool().disableActionsForProjectTree();
					}
				}
			}
		}
		else
		{
			// Only unselected nodes take the foreground from the node info. Selected ones use the
			// text selection color set above.
			setForeground(nodeInfo.getForGround());
		}
		ImageIcon icon = nodeInfo.getRenderIcon();
		if (icon != null)
		{
			if (icon.getIconHeight() > tree.getRowHeight())
			{
				icon = transferIcon(icon);
			}
			setIcon(icon);
			if (leaf)
			{
				// This also changes the renderer's default leaf icon, which later superclass calls
				// use for leaves.
				setLeafIcon(icon);
			}
		}
		setEnabled(nodeInfo.isEnabled());
		return this;
	}

	/**
	 * Maps a type id to a label from Language.getString with a fallback text. A null or unknown
	 * type gives an empty string, so the node text ends with " []".
	 */
	private String getDeviceType(String type)
	{
		if (type == null)
		{
			return "";
		}
		if (type.equals(logo8Type))
		{
			return Language.getString("ethernetDevice.Logo8", "LOGO!0BA8");
		}
		if (type.equals(logo7Type))
		{
			return Language.getString("ethernetDevice.Logo7", "LOGO!0BA7");
		}
		if (type.equals(logo8SlaveType))
		{
			return Language.getString("ethernetDevice.Logo8Slave", "LOGO!0BA8 Slave");
		}
		if (type.equals(logo7SlaveType))
		{
			return Language.getString("ethernetDevice.Logo7Slave", "LOGO!0BA7 Slave");
		}
		if (type.equals(S7Type))
		{
			return Language.getString("ethernetDevice.S7", "Diagram");
		}
		if (type.equals(HMIType))
		{
			return Language.getString("ethernetDevice.SimaticPanel", "Diagram");
		}
		if (type.equals(TDEType))
		{
			return Language.getString("ethernetDevice.LogoTDE", "LOGO! TDE");
		}
		if (type.equals(logo8Update1Type))
		{
			return Language.getString("ethernetDevice.Logo8Update1", "LOGO! 8.FS4");
		}
		if (type.equals(modbusType))
		{
			return Language.getString("ethernetDevice.Modbus", "Modbus device");
		}
		if (type.equals(logo8update1SlaveType))
		{
			return Language.getString("ethernetDevice.Logo8Update1Slave", "LOGO! 8.FS4 Slave");
		}
		return "";
	}

	private ImageIcon transferIcon(ImageIcon icon)
	{
		int unscaledHeight = icon.getIconHeight();
		// Example: a 36-pixel icon gives scale 0.5, so it is drawn 18 high with SCALE_SMOOTH. With
		// a row height of 12 and a 16-pixel icon, the scale is 18/16 > 1, so the icon is enlarged
		// with SCALE_FAST.
		float scale = (float) fRowHeight / unscaledHeight;
		return new ImageIcon(icon.getImage().getScaledInstance((int) (icon.getIconWidth() * scale),
				(int) (icon.getIconHeight() * scale), (scale > 1.0f) ? Image.SCALE_FAST : Image.SCALE_SMOOTH));
	}

}
