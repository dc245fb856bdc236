/*
 * Arranges the internal frames horizontally by passing the request to the owner, which must be an
 * InternalFrameMDIManager or the cast fails.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.InternalFrameMDIManager;
import DE.allevel.ad.logo.util.Global;

import java.util.Vector;

import javax.swing.Action;

/**
 * Arrange the internal frames in a horizontal layout.
 */

public class ArrangeHorizontalAction extends LogoAction
{

    public ArrangeHorizontalAction()
    {
        putValue("textKey", "window.horizontal");
        putValue(Action.SMALL_ICON, Global.getIcon("ArrangeHorizontal.gif"));
        // Records three active panel controller ids: net view, info window and tool palette.
        disabledContextVector = new Vector();
        disabledContextVector.add("active_panel_controller_id_net_view");
        disabledContextVector.add("active_panel_controller_id_info_window");
        disabledContextVector.add("active_panel_controller_id_tool_palette");
    }

    public boolean doIt()
    {
        ((InternalFrameMDIManager) getOwner()).arrangeHorizontal();
        // True tells ActionManager.invokeAction to call postAction(true).
        return true;
    }
}
