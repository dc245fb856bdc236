/*
 * Opens the zoom dialog of the drawing view's zoom manager; ZoomInAction and ZoomOutAction extend
 * it and override doIt.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;

import javax.swing.Action;

public class ZoomAction extends LogoAction {

    public ZoomAction() {
        putValue(Action.NAME, "Zoom");
        putValue("textKey", "view.zoom");
        putValue(Action.SMALL_ICON, getPlaceholder());
    }
    
    public boolean doIt() {
        getDrawingView().getZoomManager().showZoomDlg();
        return true;
    }
   
}
