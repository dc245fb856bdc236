/*
 * Switches a connected device into stop mode, mirroring the start action with the state test
 * inverted. stopLogo is called only when the device reports state 1 or 32, and every other state
 * is refused with the already-in-stop message. Outcomes flow through an int result whose default
 * -99 means failure. The port is closed and the inherited dt cleared in finally.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Window;
import java.util.Vector;
import java.util.concurrent.CancellationException;

import javax.swing.JOptionPane;

/**
 * Stop the device 
 */
public class StopDeviceAction extends OneTimeDeviceAction {

	public StopDeviceAction() {
		putValue("Name", "stopDeviceState");
		
		putValue("textKey", "extra.transfer.stopDeviceState");
		putValue("SmallIcon", Global.getIcon("Stop.png"));

		disabledContextVector = new Vector<>(2);
		disabledContextVector.add(OnlineTestTool.class);
	}

	@Override
	public boolean doIt() {
		AbstractLogoDrawingEditor editor = (AbstractLogoDrawingEditor) getOwner();
		
		Window w = editor.getApplicationSurface().getWindow();

		// This stays -99 unless stopLogo is actually reached and returns a value.
		int result = -99;
		try {
			if (dt == null) {
				dt = DataTransferManager.getDataTransfer();
			}
			if (null == dt) {
				throw new ExceptionAlreadyHandledException();
			}
			Hardware hw = dt.getHardware();
			if (hw instanceof Unknown)
				return false;
	    
			if (hw.supports("transmissionPossible")) {
				
				int deviceState = dt.getDeviceState();
				if (deviceState == 1 || deviceState == 32) {
	 
					// Any nonzero return from stopLogo, e.g. 1, shows no message here and falls
					// through to the changeFailed error below.
					result = dt.stopLogo();
					if (result == 0) {
						JOptionPane.showMessageDialog(w, Language.getString("changeDeviceState.stopSuccessfully", "change to STOP Mode", hw.getLocalizedName(false)));
					}
				} else {
					JOptionPane.showMessageDialog(w, Language.getString("changeDeviceState.areadyInStopMode", "Aready in Stop Mode", hw.getLocalizedName(false)));
					throw new ExceptionAlreadyHandledException();
				}
			} else {
				JOptionPane.showMessageDialog(w, Language.getString("changeDeviceState.functionNotAvailable", "Function not available", hw.getLocalizedName(false)));
			}
		} catch (ExceptionAlreadyHandledException ex) {
			return false;
		} catch (CancellationException ce) {
			return false;
		} catch (Exception e) {
			// Unlike the start action, all other exceptions only print their trace. result stays
			// -99, so the generic failure dialog still follows.
			e.printStackTrace();
		} finally {
			if (dt != null) {
				dt.closePort();
				dt = null;
			}
		}

		if (result != 0) {
			LogoError error =
				new LogoError(
					w,
					"changeDeviceState.changeFailed",
					"Failed to change mode.");
			error.display();
		}

		return (result == 0);
	}
}
