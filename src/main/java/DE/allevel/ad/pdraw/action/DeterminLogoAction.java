/*
 * Asks the owning LogoComfort to determine the connected device, then opens the message window
 * through the application's action factory. doIt always reports success once determineLogo
 * returns. The action is disabled in three panel-controller contexts and asks for a wait cursor.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.util.Vector;

import javax.swing.Action;

/**
 * Tests if a connected device is a Logo or not.
 */
public class DeterminLogoAction extends LogoAction
{
    private static final long serialVersionUID = -8912813774647383123L;

    public DeterminLogoAction()
    {
        putValue(Action.NAME, "determineLogo");
        putValue("textKey", "extra.determineLogo");

        putValue(
        		Action.SMALL_ICON,
        		ImageScaleUtil.getInstance().
        		getScaleIcon("Determin_LOGO.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR)
        		);

        // Three panel-controller id strings go into disabledContextVector, the same field other
        // actions fill with tool classes.
        disabledContextVector = new Vector<Object>();
       
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
     */
    public boolean doIt()
    {
        ((LogoComfort)getOwner()).determineLogo();
        // The message window opens after determineLogo returns, whatever it found, and doIt still
        // returns true.
        openInfoWindow();
        return true;
    }

    /**
     * Opens the message window.
     */
    private void openInfoWindow() {
		// The shared action is looked up by its fully qualified class name; the cast throws if the
		// factory holds another type under that key.
		ShowMessageWindowAction showMessageAction = (ShowMessageWindowAction) Application.getInstance().getActionFactory().getAction("DE.allevel.ad.pdraw.action.ShowMessageWindowAction");
		showMessageAction.openMsgWindow();
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.app.action.LogoAction#needsWaitCursor()
	 */
	public boolean needsWaitCursor()
	{
		// Always true for this action.
		return true;
	}
}
