package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.ModemManager;

import javax.swing.Action;

/**
 * Lazily created singleton. getInstance is unsynchronized, so call it from one thread only.
 */
public class DisconnectModemToolAction extends LogoAction {

  /**
   * @see java.io.Serializable
   */
  private static final long serialVersionUID = 1L;

  private static DisconnectModemToolAction instance = null;

  /**
   * returns the instance of the disconnect action.
   */
  public static DisconnectModemToolAction getInstance() {
    if (instance == null) {
      instance = new DisconnectModemToolAction();
    }
    return instance;
  }
  
  /**
   * Private so that getInstance is the only way to obtain the action.
   */
  private DisconnectModemToolAction() {
    // name is used if action appears in a menu
    putValue(Action.NAME, "Disconnect modem");
    putValue("textKey", "pdraw.app.createTools.disconnectModem");
    putValue(Action.SMALL_ICON, Global.getIcon("DisconnectModem.gif"));
  }

  /**
   * disconnects the modem.
   */
  public boolean doIt() {
    ModemManager.disconnect();
    return true;
  }
  
  /**
   * This should never be called.
   */
  public void setOwner(ActionOwner owner) {
    // The owner is fixed. The argument is ignored and only a message is printed.
    System.err.println("Can not set owner for modem actions.");
  }
  
  /**
   * Returns always the application object 
   * @see DE.allevel.ad.logo.app.ActionOwner
   */
  public ActionOwner getOwner() {
    // Always the application singleton, whatever setOwner was given.
    return Application.getInstance();
  }
}
