/*
 * Zoom-out command that replaces the parent's dialog with a direct zoomOut call on the drawing
 * view's zoom manager.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Global;

import javax.swing.Action;

public class ZoomOutAction extends ZoomAction {

    public ZoomOutAction() {
        putValue(Action.NAME, "reduce");
        putValue("textKey", "view.reduce");
        putValue(Action.SMALL_ICON, Global.getIcon("ZoomOut.gif"));
    }
	
	public boolean doIt() {
		getDrawingView().getZoomManager().zoomOut();
		return true;
	}
   
}
