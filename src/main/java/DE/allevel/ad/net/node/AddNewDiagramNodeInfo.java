/*
 * Creates a new diagram when double-clicked, by running the application's NewAction through the
 * application's action manager. The node shows the same "Addnew.png" icon as the add-device node.
 */
package DE.allevel.ad.net.node;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.NewAction;
import DE.allevel.ad.logo.dialog.BasicPaletteTreeNodeInfo;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node that creates a new diagram when double-clicked.
 */
public class AddNewDiagramNodeInfo extends BasicPaletteTreeNodeInfo {

    public AddNewDiagramNodeInfo(Object userObject) {
        super(userObject);
    }
    
    @Override
    public void handleDoubleClicked(DefaultMutableTreeNode node) {
    	// The cast requires the factory to return a NewAction for this key.
    	NewAction action = (NewAction)Application.getInstance().getActionFactory().getAction("DE.allevel.ad.logo.app.action.NewAction");
    	Application.getInstance().getActionManager().invokeAction(action);
    }
    
    @Override
    public ImageIcon getRenderIcon() {
		return ImageScaleUtil.getInstance().getScaleIcon("Addnew.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_JTREE);
    }
}
