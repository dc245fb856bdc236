/*
 * Opens device property editing when double-clicked. The node keeps no state of its own beyond the
 * user object passed to the base class.
 */
package DE.allevel.ad.net.node;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.dialog.BasicPaletteTreeNodeInfo;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class DeviceSettingNodeInfo extends BasicPaletteTreeNodeInfo {

	public DeviceSettingNodeInfo(Object userObject) {
		super(userObject);
	}
	
    @Override
    public ImageIcon getRenderIcon() {
        return ImageScaleUtil.getInstance().getScaleIcon("LogoSetting.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
    }
    
	@Override
	public void handleDoubleClicked(DefaultMutableTreeNode node) {
		// The action is fetched from the net menu manager's action owner, but it is run through
		// the application-wide action manager.
		ActionFactory actionFactory = NetworkProject.getInstance().getNetMenuManager().getActionOwner().getActionFactory();
		LogoAction action = actionFactory.getAction("DE.allevel.ad.net.action.EditDevicePropertiesAction");
		Application.getInstance().getActionManager().invokeAction(action);
    }
}
