package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoHelp;
import DE.allevel.ad.pdraw.app.LogoHelpZoomScaleUtil;

import java.awt.Dialog;
import java.awt.Window;

import javax.help.DefaultHelpBroker;
import javax.help.Map;
import javax.help.WindowPresentation;

/**
 * Diese Klasse zeigt das Hilfesystem zum Element unter dem Mauszeiger an 
 */
public class ShowHelpContextAction extends LogoAction {

	String fHelpIdString = null;

    /** outlets the status */
    private static int status = 0;
  
  /**
   * The icon is scaled for menus; NAME is "contextHelp" while the text key is "help.base".
   */
  public ShowHelpContextAction() {
    putValue(SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("HelpContextIcon.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU));
    putValue(NAME, "contextHelp");
    putValue("textKey", "help.base");
  }

  /**
	 * Diese Methode ruft das Hilfe System für das Element auf, welches sich 
	 * unter dem Mauszeiger befindet.
	 * 
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	@Override
	public boolean doIt() {
		
		Map.ID id = null;
		
		// A null ID string, or one that Map.ID.create rejects, leaves id null, and the home page
		// of the help set is shown instead.
		if (fHelpIdString != null) {
			try {
				id = Map.ID.create(fHelpIdString, LogoHelp.getHelpSet());	
			}catch(Exception ex) {
				id = null;
			}
		}

		try {

			if (id == null) {
				id = LogoHelp.getHelpSet().getHomeID();
			}

			if (LogoProperties.instance().getBooleanProperty(
					"LogHelpString", false)) {
				Log.print("\nHelpString: " + fHelpIdString);
			}

			DefaultHelpBroker hb = LogoHelp.getHelpBroker();

			// A visible help window is hidden first, so the new activation window, ID and modal
			// type are set on a hidden window and shown again below.
			if (hb.isDisplayed()) {
				hb.setDisplayed(false);
			}

			hb.setActivationWindow(Application.getInstance().getWindow());
			hb.setCurrentID(id);
			setHelpWindowModalType(hb);
			hb.setDisplayed(true);

			String zoomScale = LogoProperties.instance().getProperty("zoomScale", "100%");
			// Zoom is applied only when the "zoomScale" property differs from the default "100%",
			// and only after the window is displayed.
			if (!"100%".equals(zoomScale)) {
				LogoHelpZoomScaleUtil.zoomScale(hb);
			}
			
		} catch(ProgramException ex) {
            // Failures are only printed; doIt still returns true.
            System.out.println(ex.getUser());
		} catch(Exception nbx) {
			System.out.println("Exception in showHelp caught");
		}
		
		return true;
	}

  /**
   * If the help window does not exist yet, showing and hiding the broker once makes it exist so
   * its modal exclusion can be set. APPLICATION_EXCLUDE keeps the help window usable while an
   * application-modal dialog is open.
   */
  private void setHelpWindowModalType(DefaultHelpBroker hb) {
    WindowPresentation windowPresentation = hb.getWindowPresentation();
    Window helpWindow = windowPresentation.getHelpWindow();
    if (helpWindow == null) {
      hb.setDisplayed(true);
      if (hb.isDisplayed()) {
        hb.setDisplayed(false);
      }
      helpWindow = windowPresentation.getHelpWindow();
    }
    helpWindow.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
  }

	/**
	 * Setzt das Hauptfenster (Applikation als Aktivitationswindow für das 
	 * Hilfesystem). Dies ist notwendig, um den Locator (Helpset Popup) 
	 * darzustellen. 
	 * @param newActivationWindow Fenster welches das Hilfesystem erzeugt.
	 */
	public void setActivationWindow(Window newActivationWindow){
		try {
			LogoHelp.getInstance().setActivationWindow(newActivationWindow);
		} catch(ProgramException pe) {
			pe.printStackTrace();
		} 
	}

	/**
	 * Setzt die HelpID für das Aktuelle Element
	 * 
	 * @param helpString
	 *            String mit einer ID aus den erzeugten hs-Dateien
	 */
	public void setHelpID(String helpString) {
		this.fHelpIdString = helpString;
	}

    /**
     * The status is static, so it applies to every instance of this action.
     */
    public static void setStatus(int num) {
        status = num;
    }
}
