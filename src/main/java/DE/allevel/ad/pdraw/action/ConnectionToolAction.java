/*
 * Switches the owner's active tool to a block connection tool whose prototype is a fixed elbow
 * connection, labelled with the localized tool name. It then repaints the active tree. Unlike the
 * other tool actions, its icon is scaled for menus rather than the toolbar.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.standard.BlockConnectionTool;

import javax.swing.Action;
import javax.swing.JTree;

public class ConnectionToolAction extends ToolSelectionAction {

    public ConnectionToolAction() {
        super();
        putValue(Action.NAME, "connection tool");

        putValue("textKey", "pdraw.app.createTools.blockConnec");
        putValue(
            Action.SMALL_ICON,
            ImageScaleUtil.getInstance().getScaleIcon(
                "ConnectionTool.gif",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
    }

    /**
     * Returns true after a fresh tool is installed. The owner must be a LogoComfort for the cast
     * to succeed, and the tree repaint is skipped when no tree is active.
     */
    public boolean doIt() {
        ((LogoComfort) getOwner()).setTool(new BlockConnectionTool(
            new FixedElbowConnection()), Language.getString(
            "pdraw.app.createTools.blockConnec", "connection tool"), this);
        JTree lastSelectedTree =
            Application.getInstance().getWindowManager().getActiveTree();
        if (null != lastSelectedTree) {
            lastSelectedTree.repaint();
        }
        return true;
    }

}
