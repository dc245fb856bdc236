/*
 * Single shared action that opens a modem connection through ModemManager when it is triggered.
 * getInstance creates it on the first call. The owner is fixed to the application: setOwner
 * ignores its argument and only prints a message to standard error.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.ModemManager;

import javax.swing.AbstractAction;

public class ConnectModemToolAction extends LogoAction {
    private static final long serialVersionUID = 1L;
    /**
     * Filled by getInstance. The constructor is private, so getInstance is the only way to obtain
     * the action.
     */
    private static ConnectModemToolAction instance = null;

    public static ConnectModemToolAction getInstance() {
        if (instance == null) {
            instance = new ConnectModemToolAction();
        }
        return instance;
    }

    private ConnectModemToolAction() {

        putValue(AbstractAction.NAME, "Connect modem...");

        putValue("textKey", "pdraw.app.createTools.connectModem");
        putValue(
            SMALL_ICON,
            ImageScaleUtil.getInstance().getScaleIcon(
                "ConnectModem.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
    }

    /**
     * Always returns true; whatever ModemManager.connect does is not reported back to the caller.
     */
    public boolean doIt() {
        ModemManager.connect();
        return true;
    }

    public void setOwner(ActionOwner owner) {
        System.err.println("Can not set owner for modem actions.");
    }

    /**
     * Returns the application instance, whatever was passed to setOwner.
     */
    @Override
    public ActionOwner getOwner() {
        return Application.getInstance();
    }

}
