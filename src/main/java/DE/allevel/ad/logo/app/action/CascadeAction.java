/*
 * Window menu action that cascades the internal frames of its owner, cast to
 * InternalFrameMDIManager, and always reports success.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.InternalFrameMDIManager;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

public class CascadeAction extends LogoAction {

    public CascadeAction() {
        putValue("textKey", "window.cascade");

        putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Cascade.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN));
    }

    /**
     * The owner must be an InternalFrameMDIManager, or the cast throws.
     */
    public boolean doIt() {
        ((InternalFrameMDIManager) getOwner()).cascadeFrames();
        return true;
    }
}
