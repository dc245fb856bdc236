/*
 * Opens a dialog for editing the network address settings, built from a fresh IPConfigurePanel
 * inside a SplittedDlg owned by the main window. The action is disabled in the simulation and
 * online test contexts.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.IPConfigurePanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.Vector;

import javax.swing.Action;

/**
 * Opens the dialog for configuring the network address.
 */
public class IPConfigureAction extends LogoAction {

	public IPConfigureAction() {
		super();
		putValue(Action.NAME, "Configure Network Address...");
		putValue("textKey", "extra.ipConfigure");
		// The action is unavailable while either the simulation or the online test tool is active.
		disabledContextVector = new Vector(2);
		disabledContextVector.add(SimulationTool.class);
		disabledContextVector.add(OnlineTestTool.class);
	}

	/**
	 * Builds a new panel on every call and always returns true once the dialog has been shown.
	 */
	public boolean doIt() {
		IPConfigurePanel panel = new IPConfigurePanel();
		SplittedDlg dialog = SplittedDlg.create(((LogoComfort) getOwner())
				.getApplicationSurface().getWindow(), panel,
				11);
		dialog.show();
		return true;
	}

}
