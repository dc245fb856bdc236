/*
 * Window menu action that asks its owner, cast to InternalFrameMDIManager, to stack the internal
 * frames vertically. The constructor sets the text key, a toolbar-scaled icon and the same three
 * panel controller context IDs as the horizontal arrangement.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.InternalFrameMDIManager;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.util.Vector;

/**
 * Makes all open internal frames visible and tries to arrange
 * them vertical as far as possible.
 */

public class ArrangeVerticalAction extends LogoAction {

    public ArrangeVerticalAction() {
        putValue("textKey", "window.vertical");

        putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("ArrangeVertical.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        // The inherited disabledContextVector is replaced with a fresh list holding the three
        // context IDs.
        disabledContextVector = new Vector();
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    /**
     * Always reports success; an owner that is not an InternalFrameMDIManager throws
     * ClassCastException.
     */
    public boolean doIt() {
        ((InternalFrameMDIManager) getOwner()).arrangeVertical();
        return true;
    }
}
