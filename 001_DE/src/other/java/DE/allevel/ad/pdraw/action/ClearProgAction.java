/*
 * Clears the user program on the connected device after checking hardware support and asking the
 * user to confirm. doIt opens a DataTransfer connection, and clearProg sends the command only if
 * the hardware reports the SUP_CLEAR_PROG capability and transmission is possible; without that
 * capability, a message naming the device is shown instead. Once opened, the port is closed on
 * every path, and a success message appears only when the command reported success.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Window;
import java.util.Collections;

import javax.swing.JOptionPane;

/**
 * This action is used by the UserInterface to delete the user program.
 * 
 */
public class ClearProgAction extends LogoAction {

	private static final long serialVersionUID = 8662953106878382294L;

	public static final String SUP_CLEAR_PROG = "supportClearUserProgram";

	/**
	 * Constructor.
	 */
	public ClearProgAction() {
		putValue(NAME, "clearProg");
		putValue("textKey", "extra.clearProg");
		putValue("SmallIcon", getPlaceholder());
		// Lists OnlineTestTool as a context in which this action is disabled.
		disabledContextVector = Collections.singletonList((Class) OnlineTestTool.class);

	}

	/**
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	public boolean doIt() {
		Window window = ((LogoComfort) getOwner()).getApplicationSurface().getWindow();

		boolean result = false;
		DataTransfer dt = null;

		try {
			dt = DataTransfer.openConnection(true);
			Hardware hw = dt.getHardware();

			if (hw.supports(SUP_CLEAR_PROG)) {

				if (dt.isTransmissionPossible(window)) {

					result = clearProg(window, dt);
				}
			} else {
				JOptionPane.showMessageDialog(window, Language.getString("extra.clearProg.notAvailable", "Function not available", hw.getLocalizedName(false)));
			}

		} catch (Exception e) {
		} finally {
			if (dt != null) {
				dt.closePort();
			}
		}
		if (result) {
			new LogoError(window, "extra.clearProg.succeed", "Clear user program ok.", 1).display();
		}
		return result;
	}

	private boolean clearProg(Window window, DataTransfer dt) throws TransmissionFailedException {
		LogoError dlg = new LogoError(null, "extra.clearProg.comfirm", "Are you sure?", 2, 2);
		dlg.setHelpKey("extra.clearProg");
		int rv = dlg.display();
		// The command is sent only when the confirmation dialog returns 2; any other answer
		// returns false without contacting the device.
		if (rv == 2) {
			boolean ret = dt.sendCommand(32);
			dt.waitUntilDeviceReady(5, 2, false);
			// The value from sendCommand is returned after the wait for the device, and the wait
			// does not change it.
			return ret;

		}

		return false;
	}

	/**
	 * @see DE.allevel.ad.logo.app.action.LogoAction#needsWaitCursor()
	 */
	public boolean needsWaitCursor() {
		return false;
	}

	/**
	 * In the demo version, this action is always disabled.
	 */
	public synchronized void setEnabled(boolean newValue) {
		// The demo check overrides any requested value, so a demo build can never enable this
		// action.
		if (Version.getCurrentVersion().isDemoVersion())
			super.setEnabled(false);
		else
			super.setEnabled(newValue);
	}

}
