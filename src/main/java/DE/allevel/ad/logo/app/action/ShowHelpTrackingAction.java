/*
 * Starts context-sensitive help tracking for the toolbar button. actionPerformed first runs the
 * inherited LogoAction handling, then builds a LogoDisplayHelpAfterTracking listener on the shared
 * help broker from LogoHelp and passes it the same event.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;

/**
 * Action, welche die HelpTracking Funktion aktiviert.
 */
public class ShowHelpTrackingAction extends LogoAction {

	public ShowHelpTrackingAction(){
		putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("HelpTrackingIcon.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
		putValue(NAME, "help.tracking");
    putValue("textKey", "help.tracking");
	}

  @Override
  public void actionPerformed(ActionEvent event) {
    super.actionPerformed(event);

    try {
            // If LogoHelp cannot supply the broker, the ProgramException is caught and ignored, so
            // the click only does the inherited handling and no tracking starts.
            ActionListener aL = new LogoDisplayHelpAfterTracking(LogoHelp.getHelpBroker());
            aL.actionPerformed(event);
    } catch(ProgramException ex) {
    }
  }
	
	
	/**
	 * Diese Methode erzeugt eine neue Instanz der (Java)-Klasse DisplayHelpAfterTracking. 
	 * 
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	@Override
    public boolean doIt(){
		try {

      new CSH.DisplayHelpAfterTracking(LogoHelp.getHelpBroker());
		} catch(ProgramException ex) {
		}
		return true;
	}
}
