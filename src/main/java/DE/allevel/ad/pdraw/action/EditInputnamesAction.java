/*
 * Opens the settings dialog for the owner's current drawing, starting on the offline I/O names
 * page, and always reports success. The action is disabled in the network view, info window and
 * tool palette contexts.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.dialog.LogoSettingPanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Vector;

import javax.swing.Action;

public class EditInputnamesAction  extends LogoAction
{

	private static final long serialVersionUID = 1L;
	public EditInputnamesAction() 
	{
		putValue(Action.NAME, "Edit Inputnames");
		putValue("textKey", "edit.inputnames");
		putValue(Action.SMALL_ICON, getPlaceholder());

		disabledContextVector = new Vector();
		disabledContextVector.add("active_panel_controller_id_net_view");
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector.add("active_panel_controller_id_tool_palette");

	}
	public boolean doIt() 
	{
	    LogoComfort app = (LogoComfort)getOwner();
	    // The cast requires the owner to be a LogoComfort, and the panel is bound to that owner's
	    // current drawing.
	    LogoSettingPanel logoSettingPanel = new LogoSettingPanel((LogoDrawing)(app.drawing()));
	    logoSettingPanel.setOfflineSetting(LogoSettingPanel.TREENODE_OFFLINE_IONAMES);
	    logoSettingPanel.displayDialogPanel();
		return true;
	}
}
