/*
 * Adds a device through the network editor's AddNewDeviceAction, which is fetched from the
 * editor's action factory by its class name. Both the node's enabled state and its double-click
 * come from that one action.
 */
package DE.allevel.ad.net.node;

import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.dialog.BasicPaletteTreeNodeInfo;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node that adds a new device to the network project when double-clicked.
 */
public class AddNewDeviceNodeInfo extends BasicPaletteTreeNodeInfo {

    public AddNewDeviceNodeInfo(Object userObject) {
        super(userObject);
    }

    @Override
    public ImageIcon getRenderIcon() {
		return ImageScaleUtil.getInstance().getScaleIcon("Addnew.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
    }

    @Override
    public boolean isEnabled() {
        // Any exception on the way to the action makes the node fall back to the base class's
        // enabled state.
        try {
            ActionFactory actionFactory = NetworkProject.getInstance()
                    .getNetworkDrawingEditor().getActionFactory();
            LogoAction action = actionFactory
                    .getAction("DE.allevel.ad.net.action.AddNewDeviceAction");
            return action.isEnabled();
        } catch (Exception ex) {
            return super.isEnabled();
        }
    }
    
    @Override
    public void handleDoubleClicked(DefaultMutableTreeNode node) {
    	ActionFactory actionFactory = NetworkProject.getInstance().getNetworkDrawingEditor().getActionFactory();
    	LogoAction action = actionFactory.getAction("DE.allevel.ad.net.action.AddNewDeviceAction");
    	// The action is run through its owner's action manager, not called directly.
    	action.getOwner().getActionManager().invokeAction(action);
    }
}
