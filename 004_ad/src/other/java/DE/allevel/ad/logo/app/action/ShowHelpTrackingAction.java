package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.Action;

/**
  * This class realizes the Action &quot;Tracking HELP&quot;.
  * The user picks a component and the online-help displays
  * the help of that component.
  *
  */

public class ShowHelpTrackingAction extends LogoAction  {

    /**
     * Constructor
     */
    public ShowHelpTrackingAction() {
        super();
        putValue(Action.SMALL_ICON,Global.getIcon("HelpTrackingIcon.png"));
        putValue(Action.NAME, "help.tracking");
        putValue("textKey", "help.tracking");
    }

    /**
     * Displays the help for the current application context.
     */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        try {
            // The listener lets the user pick a component and then shows that component's help
            // through the shared broker. If the broker cannot be obtained, nothing is shown.
            ActionListener eMain =  new CSH.DisplayHelpAfterTracking(LogoHelp.getHelpBroker());
            eMain.actionPerformed(e);
        } catch (ProgramException pe) {
        }

    }

	/**
	 * Here the tracking listener is only constructed and always reports success; the tracking
	 * itself runs from actionPerformed.
	 */
	public boolean doIt() {
		try {
            new CSH.DisplayHelpAfterTracking(LogoHelp.getHelpBroker());
        } catch (ProgramException pe) {
        }

		return true;
	}


}
