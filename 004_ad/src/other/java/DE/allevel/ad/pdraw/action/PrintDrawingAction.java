/*
 * Prints the current drawing through a new LogoPrinter built from the owning LogoComfort, and can
 * show a print-scope dialog first. The fShowPrintOptionsDialog flag, set through its setter,
 * decides whether that dialog appears. It defaults to false, so printing starts at once unless a
 * caller turns the flag on.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.print.LogoPrinter;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

public class PrintDrawingAction extends LogoAction {
	public static String ACTION_NAME = "Drucken";
	protected boolean fShowPrintOptionsDialog;
	

	/**
	 * Starts disabled. Its disabled contexts are the simulation tool and the online test tool,
	 * plus three panel-controller ids.
	 */
	public PrintDrawingAction() {
		this.setEnabled(false);
		putValue("Name", ACTION_NAME); 
		putValue("textKey", "file.print"); //$NON-NLS-0$
		putValue("SmallIcon",Global.getIcon("Print.png")); //$NON-NLS-0$
		disabledContextVector = new Vector(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
		disabledContextVector.add("active_panel_controller_id_net_view"); //$NON-NLS-0$
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector.add("active_panel_controller_id_tool_palette");
	}
	
	
	
	public boolean doIt() {
		LogoComfort logoComfort = (LogoComfort) getOwner();
	    LogoPrinter logoPrinter = new LogoPrinter(logoComfort);
	    // A dialog result of 2 ends the action without printing and returns false. Any other value
	    // goes on to print.
	    if(isShowPrintOptionsDialog()) {
		    int rw = logoPrinter.showPrintScopeDialog();
	        if (rw == 2)
				return false;
	    }
		logoPrinter.print();
		return true;
	}
	
	

    public boolean isShowPrintOptionsDialog() {
		return fShowPrintOptionsDialog;
	}
	public void setShowPrintOptionsDialog(boolean newShowPrintOptionsDialog) {
		fShowPrintOptionsDialog = newShowPrintOptionsDialog;
	}
}
