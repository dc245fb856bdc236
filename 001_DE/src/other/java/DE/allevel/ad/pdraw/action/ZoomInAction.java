/*
 * Zoom-in command that replaces the parent's dialog with a direct zoomIn call on the drawing
 * view's zoom manager.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Global;

import javax.swing.Action;

public class ZoomInAction extends ZoomAction {

    public ZoomInAction() {
        putValue(Action.NAME, "blowup");
        putValue("textKey", "view.blowup");
        putValue(Action.SMALL_ICON, Global.getIcon("ZoomIn.gif"));
    }
	
	public boolean doIt() {
		getDrawingView().getZoomManager().zoomIn();
		return true;
	}
   
}
