/*
 * Provides a single shared action that starts a modem connection through ModemManager. The
 * constructor is private, so getInstance is the only way to get the action, and it creates the
 * instance on the first call. The owner is fixed: setOwner only prints a message and getOwner
 * always returns the application instance.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.ModemManager;

import javax.swing.Action;

public class ConnectModemToolAction extends LogoAction {

    private static final long serialVersionUID = 1L;
    private static ConnectModemToolAction instance = null;

    public static ConnectModemToolAction getInstance() {
        if (instance == null) {
            instance = new ConnectModemToolAction();
        }
        return instance;
    }

    private ConnectModemToolAction() {
        putValue(Action.NAME, "Connect modem...");
        putValue("textKey", "pdraw.app.createTools.connectModem");
        putValue(Action.SMALL_ICON, Global.getIcon("ConnectModem.png"));
    }

    @Override
    public boolean doIt() {
        // doIt returns true once ModemManager.connect() returns.
        ModemManager.connect();
        return true;
    }

    /**
     * The owner of modem actions cannot be changed; only a message is printed.
     */
    @Override
    public void setOwner(ActionOwner owner) {
        System.err.println("Can not set owner for modem actions.");
    }

    /**
     * Always returns the application as owner.
     */
    @Override
    public ActionOwner getOwner() {
        return Application.getInstance();
    }

}
