/*
 * Switches a connected device into run mode on user request and reports the outcome in dialogs.
 * doIt reuses the inherited dt if set, or else fetches one from DataTransferManager. It then
 * checks the hardware and refuses when the device state already counts as running. Otherwise it
 * calls startLogo and maps every outcome to an int result, which drives the final error dialog and
 * the boolean return. The port is closed and dt cleared in finally on every path, including the
 * early return for unknown hardware.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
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

public class StartDeviceAction extends OneTimeDeviceAction {

	public StartDeviceAction() {
		putValue("Name", "startDeviceState");

		putValue("textKey", "extra.transfer.startDeviceState");
		putValue("SmallIcon", Global.getIcon("Start.png"));

		disabledContextVector = new Vector<>(2);
		disabledContextVector.add(OnlineTestTool.class);
	}
	@Override
	public boolean doIt() {
		AbstractLogoDrawingEditor editor = (AbstractLogoDrawingEditor) getOwner();
		
		Window w = editor.getApplicationSurface().getWindow();

		// -99 is the generic failure code. It is replaced only by startLogo's return value, or by
		// -98 when the transmission fails with error 246.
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
				// States 1 and 32 are refused with the already-in-start message. Throwing
				// ExceptionAlreadyHandledException makes doIt return false without a second error
				// dialog.
				if (deviceState == 1 || deviceState == 32) {
					JOptionPane.showMessageDialog(w, Language.getString("changeDeviceState.areadyInStartMode", "Aready in Run Mode", hw.getLocalizedName(false)));
					throw new ExceptionAlreadyHandledException();
				}
	 
				result = dt.startLogo();
				if (result == 0) {
					JOptionPane.showMessageDialog(w, Language.getString("changeDeviceState.startSuccessfully", "change to Run Mode", hw.getLocalizedName(false)));
				} else if (result == 1) {
					JOptionPane.showMessageDialog(w, Language.getString("changeDeviceState.noProgram", "No Program", hw.getLocalizedName(false)));
					throw new ExceptionAlreadyHandledException();
				}
			} else {
				JOptionPane.showMessageDialog(w, Language.getString("changeDeviceState.functionNotAvailable", "Function not available", hw.getLocalizedName(false)));
			}
		} catch (ExceptionAlreadyHandledException ex) {
			return false;
		} catch (TransmissionFailedException e) {
			result = -99;
			if (e.getError() == 246) {
				result = -98;	 
			}
		} catch (CancellationException ce) {
			return false;
		} catch (Exception e) {			
			result = -99;
		} finally {
			// Clearing dt makes the next run fetch a new data transfer instead of reusing one
			// whose port was closed.
			if (dt != null) {
				dt.closePort();
				dt = null;
			}
		}

		if (result == -98) {
			LogoError error =
					new LogoError(
						w,
						"changeDeviceState.ineditingstate",
						"Can't switch to run mode.");
			error.display();
		} else if (result != 0) {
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
