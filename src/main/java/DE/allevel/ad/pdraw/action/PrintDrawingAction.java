/*
 * Prints the owner's drawing through a new LogoPrinter on each call. A print-scope dialog comes
 * first only when fShowPrintOptionsDialog is set, and cancelling it prints nothing and returns
 * false. The action starts disabled, and ACTION_NAME supplies its Name value.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.print.LogoPrinter;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

/**
 * print action, optionally showing the print scope dialog first
 */
public class PrintDrawingAction extends LogoAction {

	public static String ACTION_NAME = "Drucken";

	/**
	 * Defaults to false, so doIt prints directly until setShowPrintOptionsDialog(true) is called.
	 */
	protected boolean fShowPrintOptionsDialog;

	public PrintDrawingAction() {
		super();
		setEnabled(false);
		putValue("Name", ACTION_NAME);
		putValue("textKey", "file.print");
		putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon(
				"Print.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
		// Five entries are added to a vector sized for 2: the two tool classes and the network
		// view, info window and tool palette panel ids.
		disabledContextVector = new Vector<Object>(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
		disabledContextVector.add("active_panel_controller_id_net_view");
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector
				.add("active_panel_controller_id_tool_palette");
	}

	public boolean doIt() {
		LogoComfort logoComfort = (LogoComfort) getOwner();
		LogoPrinter logoPrinter = new LogoPrinter(logoComfort);

		// Any dialog result other than ControlPanel.CANCEL goes on to print.
		if (isShowPrintOptionsDialog()) {
			// 2: dialog was cancelled
			if (logoPrinter.showPrintScopeDialog() == ControlPanel.CANCEL) {
				return false;
			}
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
