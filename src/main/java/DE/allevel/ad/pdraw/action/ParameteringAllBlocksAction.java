/*
 * Opens one dialog for editing the parameters of all blocks in the current drawing. The owner is
 * taken to be a LogoComfort. A ParameteringAllBlocksPanel is built on its current view and shown
 * inside a SplittedDlg with apply, OK, cancel and help buttons.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.ParameteringAllBlocksPanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Vector;

public class ParameteringAllBlocksAction extends LogoAction
{

	public ParameteringAllBlocksAction()
	{
		super();


		putValue("Name", "parameteringAllBlocks");
		putValue("textKey", "edit.parameteringAllBlocks");
		putValue("SmallIcon", getPlaceholder());
		// The online test tool and three panel-controller contexts, given as string ids, disable
		// this action.
		disabledContextVector = new Vector<Object>();
		disabledContextVector.add(OnlineTestTool.class);
		disabledContextVector.add("active_panel_controller_id_net_view");
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector.add("active_panel_controller_id_tool_palette");
	}

	public boolean doIt()
	{
		// Assumes the owner is a LogoComfort; any other owner raises a ClassCastException.
		LogoComfort logoComfort = (LogoComfort) getOwner();
		((LogoDrawing) logoComfort.drawing()).getWiringDiagram();

		ParameteringAllBlocksPanel parameteringAllBlocksPanel = new ParameteringAllBlocksPanel(logoComfort.view());
		SplittedDlg dialog = SplittedDlg.create(logoComfort.getApplicationSurface().getWindow(),
				parameteringAllBlocksPanel, ControlPanel.APPLY_OK_CANCEL_HELP);

		dialog.show();
		// Returns true once the dialog has been shown, whichever button closed it.
		return true;
	}

}
