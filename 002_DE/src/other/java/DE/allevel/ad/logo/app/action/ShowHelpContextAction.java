/*
 * Opens the JavaHelp viewer at the topic named by the string given to setHelpID, or at the help
 * set's home topic when no string is set or it cannot be resolved. Callers set the help ID and may
 * set an activation window before the action runs; doIt uses that window once and then resets it
 * to null, while the help ID stays set for later runs.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.Window;

import javax.help.DefaultHelpBroker;
import javax.help.Map;

public class ShowHelpContextAction extends LogoAction {

    String fHelpIdString = null;
    private Window fActivationWindow;

    public ShowHelpContextAction() {
        super();
        putValue("SmallIcon", Global.getIcon("HelpContextIcon.png"));
        putValue("Name", "contextHelp");
        putValue("textKey", "help.base");
    }

    @Override
    public boolean doIt() {
        Map.ID id = null;
        if (fHelpIdString != null) {
            try {
                id = Map.ID.create(fHelpIdString, LogoHelp.getHelpSet());
            } catch (Exception e) {
                // A failed lookup is not reported; leaving id null makes the code below fall back
                // to the home topic.
                id = null;
            }
        }
        try {
            if (id == null) {
                id = LogoHelp.getHelpSet().getHomeID();
            }
            if (LogoProperties.instance().getBooleanProperty("LogHelpString", false)) {
                Log.print("\nHelpString: " + fHelpIdString);
            }
            DefaultHelpBroker hb = LogoHelp.getHelpBroker();
            // An already visible broker is hidden before its window and topic change, and it is
            // shown again only after both are set.
            if (hb.isDisplayed()) {
                hb.setDisplayed(false);
            }
            hb.setActivationWindow(getActivationWindow());
            hb.setCurrentID(id);

            // Cleared before display, so a later run without a fresh window does not reuse this
            // one.
            setActivationWindow(null);

            hb.setDisplayed(true);
        } catch (ProgramException e) {
            System.out.println(e.getUser());
        } catch (Exception e) {
            System.out.println("Exception in showHelp caught");
        }
        return true;
    }

    public Window getActivationWindow() {
        return fActivationWindow;
    }

    public void setActivationWindow(Window newActivationWindow) {
        fActivationWindow = newActivationWindow;
    }

    public void setHelpID(String helpString) {
        fHelpIdString = helpString;
    }
}
