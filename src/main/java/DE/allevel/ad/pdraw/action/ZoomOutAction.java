/*
 * Counterpart of the zoom-in action that zooms the current drawing view out through its zoom
 * manager; its text key is view.reduce while the name comes from view.zoomOut.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

public class ZoomOutAction extends ZoomAction
{
    public ZoomOutAction()
    {
        putValue("Name", Language.getString("view.zoomOut", "Zoom Out")); //$NON-NLS-1$
        putValue("textKey", "view.reduce"); //$NON-NLS-1$
        putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("ZoomOut.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
    }

    @Override
    public boolean doIt()
    {
        // All scaling is left to the zoom manager, and true is returned unconditionally.
        getDrawingView().getZoomManager().zoomOut();
        return true;
    }

}
