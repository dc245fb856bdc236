package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.ModemManager;

import javax.swing.Action;

/**
 * Action to total disconnect the modem.
 *
 */
public class DisconnectModemToolAction extends LogoAction {

	private static final long serialVersionUID = 1L;
	
	private static DisconnectModemToolAction instance = null;
	
	/**
	 * Created lazily on first call. The constructor is private, so this is the only way to obtain
	 * the action.
	 */
	public static DisconnectModemToolAction getInstance() {
		if( instance == null ) {
			instance = new DisconnectModemToolAction();
		}
		return instance;
	}

	private DisconnectModemToolAction() {
		super();
		
		putValue(Action.NAME, "Disconnect modem");
		putValue("textKey", "pdraw.app.createTools.disconnectModem");

        putValue( Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("DisconnectModem.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU) );
	}
	
	public boolean doIt() {
		// Always returns true, whatever disconnect does.
		ModemManager.disconnect();
		return true;
	}
	
	/**
	 * Function not allowed. Always Application.
	 * @param owner	Neglected.
	 */
	public void setOwner(ActionOwner owner) {
		// The given owner is ignored; getOwner always returns the application instance.
		System.err.println("Can not set owner for modem actions.");
	}
	
	/**
	 * allways the application, independent from prior set owner.
	 * @return	Application as action owner.
	 */
	public ActionOwner getOwner() {
		return Application.getInstance();
	}

}
