/*
 * Zooms the view chosen by ZoomAction.getDrawingView in by one step, without a dialog.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

public class ZoomInAction extends ZoomAction
{

    public ZoomInAction()
    {
        putValue("Name", Language.getString("view.zoomIn", "Zoom In"));
        putValue("textKey", "view.blowup");
        putValue("SmallIcon", Global.getIcon("ZoomIn.png"));
    }

    /**
     * Always returns true; the zoom manager handles any limits.
     */
    public boolean doIt()
    {
        getDrawingView().getZoomManager().zoomIn();
        return true;
    }
}
