/*
 * Zoom action that zooms the current drawing view in through its zoom manager; its menu text key
 * is view.blowup while the name comes from view.zoomIn.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

public class ZoomInAction extends ZoomAction
{
    public ZoomInAction()
    {
        putValue("Name", Language.getString("view.zoomIn", "Zoom In")); //$NON-NLS-1$
        putValue("textKey", "view.blowup"); //$NON-NLS-1$
        putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("ZoomIn.png",
                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
    }

    @Override
    public boolean doIt()
    {
        // All scaling is left to the zoom manager, and true is returned unconditionally.
        getDrawingView().getZoomManager().zoomIn();
        return true;
    }

}
