/*
 * Shows a print preview of the current drawing by passing the call to the owning LogoComfort's
 * printPreview, and always returns true.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

public class PrintPreviewAction extends LogoAction {
	
	/**
	 * The disabled contexts are the simulation tool, the online test tool and three
	 * panel-controller ids. The icon is a placeholder.
	 */
	public PrintPreviewAction() {
		putValue("Name", "print preview"); //$NON-NLS-0$
		putValue("textKey", "file.printpreview"); //$NON-NLS-0$
		putValue("SmallIcon",getPlaceholder());
		disabledContextVector = new Vector(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
		disabledContextVector.add("active_panel_controller_id_net_view"); //$NON-NLS-0$
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector.add("active_panel_controller_id_tool_palette");
	}

	public boolean doIt() {
		LogoComfort logoComfort = (LogoComfort) getOwner();
		logoComfort.printPreview();
		return true;
	}

}
