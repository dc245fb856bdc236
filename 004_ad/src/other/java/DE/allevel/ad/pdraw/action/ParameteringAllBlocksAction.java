/*
 * Opens a dialog for editing the parameters of every block in the current drawing. It builds a
 * ParameteringAllBlocksPanel from the owner's drawing view and places it in a SplittedDlg whose
 * parent is the application window.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.ParameteringAllBlocksPanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Vector;

public class ParameteringAllBlocksAction extends LogoAction {

	/**
	 * Sets the action's name, text key and placeholder icon. It lists as disabled contexts the
	 * online test tool class and three panel-controller ids.
	 */
	public ParameteringAllBlocksAction() {
		putValue("Name", "parameteringAllBlocks"); //$NON-NLS-0$
		putValue("textKey", "edit.parameteringAllBlocks"); //$NON-NLS-0$
		putValue("SmallIcon",getPlaceholder());
		disabledContextVector = new Vector();
		disabledContextVector.add(OnlineTestTool.class);
		disabledContextVector.add("active_panel_controller_id_net_view"); //$NON-NLS-0$
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector.add("active_panel_controller_id_tool_palette");
	}
	
	public boolean doIt() {
		final LogoComfort logoComfort = (LogoComfort) this.getOwner();
		LogoDrawing logoDrawing = (LogoDrawing) logoComfort.drawing();
		logoDrawing.getWiringDiagram();
		// A new panel is built on every call, so nothing carries over from one opening of the
		// dialog to the next. doIt returns true whenever the dialog has been shown, and there is
		// no path that returns false.
		ParameteringAllBlocksPanel paramList_panel = new ParameteringAllBlocksPanel((LogoDrawingView) logoComfort.view());
		SplittedDlg dialog = SplittedDlg.create(logoComfort.getApplicationSurface().getWindow(), paramList_panel, 15);
		dialog.show();
		return true;
	}
	
	
		
}
