package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.Window;

import javax.help.DefaultHelpBroker;
import javax.help.Map;
import javax.swing.Action;

/**
 * This class realizes the Action &quot;Context HELP&quot;.
 * It get there the string with the name from the online-help and displays
 * the calling components help.
 */

public class ShowHelpContextAction extends LogoAction {

    /** Auxiliary buffer */
    String fHelpIdString = null;

    private Window fActivationWindow;

    /** outlets the status */
    private static int status = 0;

    /**
     * Constructor
     */
    public ShowHelpContextAction() {
        super();
        putValue(Action.SMALL_ICON,Global.getIcon("HelpContextIcon.png"));
        putValue(Action.NAME, "contextHelp");
        putValue("textKey", "help.base");
    }

    /**
     * Main method for executing this action. Displays the help for the current
     * application context.
     */
    public boolean doIt() {
        Map.ID id = null;

        // check if help string number is ok
        if (fHelpIdString != null) {
            // An ID the help set does not know, or any failure while building it, leaves id null
            // so that the home topic is shown instead.
            try {
                id = Map.ID.create(fHelpIdString, LogoHelp.getHelpSet());
            } catch (Exception e) {
                id = null;
            }
        }
        try {
            if (id == null) {
                id = LogoHelp.getHelpSet().getHomeID();
            }
            // The raw string is logged even when the home topic was used in its place.
            if (LogoProperties.instance().getBooleanProperty("LogHelpString", false)) {
                Log.print("\nHelpString: " + fHelpIdString);
            }
            DefaultHelpBroker hb = LogoHelp.getHelpBroker();
            // While the shared status is 1, the stored window is cleared first, so the broker is
            // given no activation window below.
            if (status == 1) {
                hb.setActivationWindow(null);
                setActivationWindow(null);
            }
            hb.setActivationWindow(getActivationWindow());
            // The broker is hidden, pointed at the new ID and then shown, in this order, so that
            // an already open help window is shown again for the new topic.
            hb.setDisplayed(false);            
            hb.setCurrentID(id);
            hb.setDisplayed(true);
        } catch (ProgramException e) {
            System.out.println(e.getUser());
        } catch (Exception e) {
            System.out.println("Exception in showHelp caught");
        }
        // Always reports success; help failures are only printed to standard output.
        return true;
    }
    public Window getActivationWindow() {
		return fActivationWindow;
	}

	public void setActivationWindow(Window newActivationWindow) {
		fActivationWindow = newActivationWindow;
	}	

    /**
     * Sets the ID for the item to get a help to.
     */
    public void setHelpID(String helpString) {
        fHelpIdString = helpString;
    }

    /**
     * The status is static, so it applies to every instance of this action.
     */
    public static void setStatus(int num) {
        status = num;
    }
}
