/*
 * Renders palette tree cells from the PaletteTreeNodeInfo carried by each PaletteTreeNode, setting
 * text, tooltip, selection colors, icon and enabled state. Device nodes get a localized device
 * type label appended in brackets, and protected nodes are wrapped in a panel with a lock or
 * unlock icon on the right. Selection colors depend on whether the tree is the one the window
 * manager treats as active. One renderer instance serves every cell, so colors and the leaf icon
 * set for one cell stay in effect for later cells until they are changed again.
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

public class PaletteTreeCellRender extends DefaultTreeCellRenderer
{

    // For logo8
    private String logo8Type = "Logo8";
    // For logo7
    private String logo7Type = "Logo7";
    // For logo8 slave
    private String logo8SlaveType = "Logo8Slave";
    // For logo7 slave
    private String logo7SlaveType = "Logo7Slave";
    // For logo8 update1 slave
    private String logo8update1SlaveType = "Logo8Update1Slave";
    // For S7
    private String S7Type = "S7";
    // For HMI
    private String HMIType = "SimaticPanel";
 // For TDE device
    private String TDEType = "LogoTDE";
    
    /**
     * Like the other type fields, compared in getDeviceType against the type string reported by an
     * EthernetDevice.
     */
    private String logo8Update1Type = "Logo8Update1";
    // For Modbus
    private String modbusType = "Modbus";

 // For CIM device
    private String cimType = "CIM";
    
    // For logo8.x version update2
    private String logo8Update2Type = "Logo8Update2";
    
    // For logo8.x version update2 slave
    private String logo8update2SlaveType = "Logo8Update2Slave";
    
    // For logo8.x version update4
    private String logo8Update4Type = "Logo8Update4";
    
    // For logo8.x version update4 slave
    private String logo8update4SlaveType = "Logo8Update4Slave";
    
    private static final long serialVersionUID = 5123959894960244095L;

    /**
     * Captured in the constructor before any change, so the active highlight can restore the
     * default after the inactive color has been set.
     */
    private Color fDefaultSelectionColor;

    public PaletteTreeCellRender()
    {
        this.fDefaultSelectionColor = getBackgroundSelectionColor();
        // A null border selection color means no focus border is drawn around the selected cell.
        setBorderSelectionColor(null);
    }

    /**
     * <p>Title</p>
     * <p>Description: judge the file icon type & the color of file Name from tree</p>
     *
     * @param tree tree
     * @param value Object
     * @param sel boolean
     * @param expanded boolean
     * @param leaf boolean
     * @param row int
     * @param hasFocus boolean
     * @return Component
     *
     *
     */

    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean sel, boolean expanded, boolean leaf, int row,
                                                  boolean hasFocus)
    {
        // Passing true for expanded makes the superclass pick the open icon for every non-leaf
        // node, whatever its real state, and setNodeIcon may replace it afterwards. The text set
        // here is overwritten by setNodeText.
        super.getTreeCellRendererComponent(tree, value, sel,
                                           true, leaf, row, hasFocus);

        // Any other value type throws ClassCastException, so this renderer only suits trees built
        // from PaletteTreeNode.
        PaletteTreeNode node = (PaletteTreeNode) value;

        PaletteTreeNodeInfo nodeInfo = node.getPaletteTreeNodeInfo();

        setNodeText(nodeInfo);
        setToolTipText(nodeInfo.getTooltipText());

        setSelColor(tree, sel, nodeInfo);
        setNodeIcon(nodeInfo, leaf);


        setEnabled(nodeInfo.isEnabled());
        // Returns either this label or a new wrapper panel, so callers cannot assume the component
        // is the renderer itself.
        return getNodeComponent(nodeInfo);
    }

    private void setNodeText(PaletteTreeNodeInfo nodeInfo) {
        // A DeviceNodeInfo is cast to wrap an EthernetDevice. Example: text "Plant" with a type
        // that getDeviceType maps to label X shows "Plant [X]", and an unknown or null type shows
        // "Plant []".
        if (nodeInfo instanceof DeviceNodeInfo)
        {
            // For ethernet device, we append the type to text

            String type = ((EthernetDevice) nodeInfo.getRealUserObject()).
                getType();
            String deviceType = getDeviceType(type);
            this.setText(nodeInfo.getText() + " [" + deviceType + "]");
        } else {
            this.setText(nodeInfo.getText());
        }
    }

    private void setSelColor(JTree tree, boolean sel, PaletteTreeNodeInfo nodeInfo) {
        // set the color here
         if(sel)
        {
            ActivePanelController activePanel = Application.getInstance().
                getWindowManager().getActivePanel();
            // The tab name is read before the null check on the active panel, so the window
            // manager must have an active tab here.
            String activeTabName = Application.getInstance().getWindowManager().
                getActiveTab().getName();

            // With no active panel nothing is set, so a selected cell keeps whatever selection
            // colors the previous render left.
            if (activePanel != null) {
                // The active look applies only when the tool palette controller is active, this
                // tree is the window manager's active tree, and the tree matches the open tab: the
                // diagram tree on "Diagrams" or the project tree on "Project".
                String curControlID = activePanel.getControlerID();
                // set default background
                // give the highlight color when switch tree pane or switch tabs
                if ("active_panel_controller_id_tool_palette".equals(curControlID)
                    &&
                    tree == Application.getInstance()
                    .getWindowManager().getActiveTree()
                    &&
                    (("Diagrams".equals(
                        activeTabName)
                          &&
                          tree ==
                          NetworkProject.
                          getInstance().getDiagramTreeTool().getDigaramTree())
                        ||
                        ("Project".equals(
                            activeTabName)
                          &&
                          tree ==
                          NetworkProject.
                          getInstance().getNetworkProjectTreeTool().
                          getNetworkProjectTree())
                         )) {
                        setBackgroundSelectionColor(this.
                        fDefaultSelectionColor);
                        setTextSelectionColor(Color.WHITE);

                } else {
                        // inactive colors
                        setBackgroundSelectionColor(Global.
                            BACKGROUND_SELECTION_COLOR_FOR_TREE_INACTIVE);
                        setTextSelectionColor(Color.BLACK);
                        // When this is the project tree on the "Project" tab with the palette
                        // controller active, the only failing part above is that this tree is not
                        // the active tree; the project tree's actions are then disabled from
                        // within rendering.
                        if ("Project".equals(
                            activeTabName)
                            &&
                            tree ==
                            NetworkProject.
                            getInstance().getNetworkProjectTreeTool().
                            getNetworkProjectTree()
                            &&
                            ("active_panel_controller_id_tool_palette".equals(curControlID))) {
                            // reset the actions for current tree
                            NetworkProject.getInstance()
                            .getNetworkProjectTreeTool().
                                disableActionsForProjectTree();
                        }

                }

            }
        } else
        {
            // Unselected cells take their text color from the node info, while the selection
            // colors stay as last set.
            setForeground(nodeInfo.getForGround());
        }
    }

    private void setNodeIcon(PaletteTreeNodeInfo nodeInfo, boolean leaf) {
        ImageIcon icon = nodeInfo.getRenderIcon();

        // A node without its own icon keeps the icon chosen by the superclass.
        if (icon != null) {
            setIcon(icon);

            if (leaf) {
                // if tree leaf is empty,
                // the icon should display
                this.setLeafIcon(icon);

            }

        }
    }

    private Component getNodeComponent(PaletteTreeNodeInfo nodeInfo) {
        if (nodeInfo instanceof ProtectedNodeInfo)
         {
             boolean isProtected = ((ProtectedNodeInfo)nodeInfo).isProtected();
             if (isProtected) {

                 // Lock || unlock
                 ImageIcon icon = null;
                 if (((ProtectedNodeInfo) nodeInfo).isLocked())
                 {
                     icon = ImageScaleUtil.getInstance().getScaleIcon("locked.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL);
                 } else
                 {
                     icon = ImageScaleUtil.getInstance().getScaleIcon("unlocked.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL);
                 }
                 // A new panel is built on every render, with the lock icon on the east side and
                 // the renderer label filling the center, which is the BorderLayout default.
                 JPanel jPanel = new JPanel(new BorderLayout());
                 jPanel.add(new JLabel(icon), BorderLayout.EAST);
                 jPanel.add(this);
                 return jPanel;
             }
         }
        return this;
    }

    /**
     *
     * @param type String
     * @return String
     */

    private String getDeviceType(String type)
    {
        // Null and any unmatched type give an empty string, which still leaves the empty brackets
        // in the node text.
        if (type == null)
        {
            return "";
        }

        // Matches are exact and case-sensitive, and each branch asks Language for its key along
        // with the given default text.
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
        if(logo8Update2Type.equals(type))
        {
            return Language.getString("ethernetDevice.Logo8Update2", "LOGO! 8.3");
        }
        if(logo8update2SlaveType.equals(type))
        {
            return Language.getString("ethernetDevice.Logo8Update2Slave", "LOGO! 8.3 Slave");
        }
        if(logo8Update4Type.equals(type))
        {
            return Language.getString("ethernetDevice.Logo8Update4", "LOGO! 8.4");
        }
        if(logo8update4SlaveType.equals(type))
        {
            return Language.getString("ethernetDevice.Logo8Update4Slave", "LOGO! 8.4 Slave");
        }

        if(cimType.equals(type))
        {
            return Language.getString("ethernetDevice.CIM", "CIM Device");
        }
        return "";
    }

}
