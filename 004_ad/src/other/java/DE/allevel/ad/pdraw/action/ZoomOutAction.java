/*
 * Zooms the view chosen by ZoomAction.getDrawingView out by one step, without a dialog.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

public class ZoomOutAction extends ZoomAction
{

    public ZoomOutAction()
    {
        putValue("Name", Language.getString("view.zoomOut", "Zoom Out"));
        putValue("textKey", "view.reduce");
        putValue("SmallIcon", Global.getIcon("ZoomOut.png"));
    }

    /**
     * Always returns true; the zoom manager handles any limits.
     */
    public boolean doIt()
    {
        getDrawingView().getZoomManager().zoomOut();
        return true;
    }
}
