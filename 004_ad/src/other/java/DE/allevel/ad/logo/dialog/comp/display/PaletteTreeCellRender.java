/*
 * Renders palette tree nodes as labels whose text, tooltip, foreground, icon and enabled state
 * come from each node's PaletteTreeNodeInfo, and adds a localized device-type suffix for device
 * nodes. Selected rows get an active or an inactive colour scheme, chosen by whether the tool
 * palette controller is the active panel and the tree belongs to the active Diagrams or Project
 * tab. Colours and icons are set on this one renderer instance, so they carry over to later cells
 * until they are overwritten.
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
	private final int fRowHeight = 18;
	private String logo8Type = "Logo8";
	private String logo7Type = "Logo7";
	private String logo8SlaveType = "Logo8Slave";
	private String logo7SlaveType = "Logo7Slave";
	private String S7Type = "S7";
	private String HMIType = "SimaticPanel";
	private String TDEType = "LogoTDE";
	private Color fDefaultSelectionColor;

	public PaletteTreeCellRender()
	{
		super();
		// Captured before any change so the look-and-feel selection colour can be restored after
		// the inactive colour has been set on this shared renderer.
		fDefaultSelectionColor = getBackgroundSelectionColor();
		// A null border selection colour stops the default renderer from painting its coloured
		// focus rectangle around the selected cell.
		setBorderSelectionColor( null );
	}

	/**
	 * Configures the renderer with the text, tooltip, colors and icon of the
	 * node's PaletteTreeNodeInfo.
	 */
	public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus )
	{

		// Always passes true for expanded, so the superclass gives non-leaf nodes the open icon
		// unless an info icon replaces it below.
		super.getTreeCellRendererComponent( tree, value, sel, true, leaf, row, hasFocus );

		// Every value must be a PaletteTreeNode; any other node type raises ClassCastException.
		PaletteTreeNode treenode = (PaletteTreeNode)value;
		PaletteTreeNodeInfo info = treenode.getPaletteTreeNodeInfo();
		if ( info instanceof DeviceNodeInfo )
		{
			// For device nodes the real user object must be an EthernetDevice, and its raw type
			// string is mapped to a display label: a type equal to logo8Type yields the text "name
			// [label]", where label is the localized ethernetDevice.Logo8 string.
			String type = ( (EthernetDevice)info.getRealUserObject() ).getType();
			type = getDeviceType( type );
			setText( info.getText() + " [" + type + "]" );
		}
		else
		{
			setText( info.getText() );
		}
		setToolTipText( info.getTooltipText() );
		if ( sel )
		{
			final String TOOL_PALETTE_ID = "active_panel_controller_id_tool_palette";
			ActivePanelController panel = Application.getInstance().getActiveApplicationSurface().getWindowManager().getActivePanel();
			String tabname = Application.getInstance().getActiveApplicationSurface().getWindowManager().getActiveTab().getName(); 
			// When no panel is active, the selection colours stay as they were last set on this
			// renderer.
			if ( panel != null )
			{
				String curControlID = panel.getControlerID();
				// 工具面板激活且当前树属于活动标签页时使用默认选中颜色
				if ( TOOL_PALETTE_ID.equals( curControlID ) && tree == Application.getInstance().getActiveApplicationSurface().getWindowManager().getActiveTree()
						&& ( ( "Diagrams".equals( tabname )
								&& tree == NetworkProject.getInstance().getDiagramTreeTool().getDigaramTree() )
							|| ( "Project".equals( tabname )
								&& tree == NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree() ) ) )
				{
					setBackgroundSelectionColor( fDefaultSelectionColor );
					setTextSelectionColor( Color.WHITE );
				}
				else
				{
					// Every other case, including a different active tab or controller, shows the
					// inactive selection colour with black text.
					setBackgroundSelectionColor( Global.BACKGROUND_SELECTION_COLOR_FOR_TREE_INACTIVE );
					setTextSelectionColor( Color.BLACK );

					// The tool palette is active on the Project tab, but this project tree is not
					// the active tree, so the project tree actions are switched off while it is
					// drawn.
					if ( "Project".equals( tabname ) 
							&& tree == NetworkProject.getInstance().getNetworkProjectTreeTool().getNetworkProjectTree()
							&& TOOL_PALETTE_ID.equals( curControlID ) )
					{
						NetworkProject.getInstance().getNetworkProjectTreeTool().disableActionsForProjectTree();
					}
				}
			}
		}
		else
		{
			// Unselected rows replace the foreground chosen by the superclass with the colour the
			// node info supplies.
			setForeground( info.getForGround() );
		}
		ImageIcon ii = info.getRenderIcon();
		if ( ii != null )
		{
			//如果icon的高度超过Tree的rowHeight， 那么进行转换
			if ( ii.getIconHeight() > tree.getRowHeight() )
			{
				// The row height can be zero or negative when rows size themselves, so even small
				// icons pass this test and get scaled to 18 pixels.
				ii = transferIcon( ii );
			}
			setIcon( ii );
			if ( leaf )
			{
				// Also stored as the leaf icon property, which stays on this renderer for later
				// leaf rows.
				setLeafIcon( ii );
			}
		}
		// Applied last, so the label appears disabled exactly when the node info reports it
		// disabled, whatever the superclass derived from the tree.
		setEnabled( info.isEnabled() );
		return this;
	}

	/**
	 * Maps a device type string to a localized label by exact, case-sensitive comparison with the
	 * seven type fields. A null or unmatched type gives an empty string, so the tree text then
	 * ends with empty brackets.
	 */
	private String getDeviceType( String type )
	{
		if ( type == null )
		{
			return "";
		}
		if ( type.equals( logo8Type ) )
		{
			return Language.getString( "ethernetDevice.Logo8", "LOGO!0BA8" );
		}
		if ( type.equals( logo7Type ) )
		{
			return Language.getString( "ethernetDevice.Logo7", "LOGO!0BA7" );
		}
		if ( type.equals( logo8SlaveType ) )
		{
			return Language.getString( "ethernetDevice.Logo8Slave", "LOGO!0BA8 Slave" );
		}
		if ( type.equals( logo7SlaveType ) )
		{
			return Language.getString( "ethernetDevice.Logo7Slave", "LOGO!0BA7 Slave" );
		}
		if ( type.equals( S7Type ) )
		{
			return Language.getString( "ethernetDevice.S7", "Diagram" );
		}
		if ( type.equals( HMIType ) )
		{
			return Language.getString( "ethernetDevice.SimaticPanel", "Diagram" );
		}
		if ( type.equals( TDEType ) )
		{
			return Language.getString( "ethernetDevice.LogoTDE", "LOGO! TDE" );
		}
		return "";
	}

	/**
	 * 转换Icon的大小，全部转换为18
	 * 
	 * @param unScaledIcon 未转换的Icon
	 * @return 已转换的Icon
	 */
	private ImageIcon transferIcon( ImageIcon unScaledIcon )
	{
		// 计算出icon的ratio
		int height = (int)unScaledIcon.getIconHeight();

		// Ratio that brings the height to 18: a 32 by 24 icon gives 0.75 and becomes 24 by 18,
		// while a 16-high icon gives 1.125 and is enlarged.
		float ratio = (float)18 / height;
		// Enlarging uses fast scaling and shrinking uses smooth scaling; both target sizes are
		// truncated to int.
		return new ImageIcon( unScaledIcon.getImage().getScaledInstance( (int)( unScaledIcon.getIconWidth() * ratio ), (int)( unScaledIcon.getIconHeight() * ratio ),
				( ratio > 1 ? Image.SCALE_FAST : Image.SCALE_SMOOTH ) ) );
	}
}
