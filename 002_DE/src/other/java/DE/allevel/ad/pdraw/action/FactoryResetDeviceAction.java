/*
 * Resets a connected device to its factory state after the user confirms. It stops early when
 * there is no transfer object, when the hardware is unknown, or when the hardware lacks
 * transmission or factory-reset support. A device in a running state is first switched to STOP,
 * with the user's consent, before the reset command is sent. A non-zero code from either step
 * shows an error dialog. The transfer object in dt is fetched lazily, and whenever it is set the
 * finally block closes its port and clears the field, so each run starts with a fresh one.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Window;
import java.util.Vector;
import java.util.concurrent.CancellationException;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Reset device state
 */
public class FactoryResetDeviceAction extends OneTimeDeviceAction{

	/**
	 * Konstruktor
	 */
	public FactoryResetDeviceAction() {		
		putValue(Action.NAME, "resetDeviceState");
		putValue("textKey", "extra.transfer.resetDeviceState");
		// Blocks the action while the online test tool is active; the capacity of 2 only sizes the
		// vector.
		disabledContextVector = new Vector(2);
		disabledContextVector.add(OnlineTestTool.class);
	}

	public boolean doIt() {
		
		Window window = ((AbstractLogoDrawingEditor)getOwner()).getApplicationSurface().getWindow();
		// -99 is only a starting value: any path reaching the final return has overwritten it with
		// the result of resetLogo, and every earlier exit returns false directly.
		int errorCode = -99;
		
		try {
			if (dt == null){
				dt = DataTransferManager.getDataTransfer();
			}

			// A missing transfer object is treated as already reported, so the matching catch
			// returns false without printing a stack trace.
			if (null == dt) throw new ExceptionAlreadyHandledException();

		    Hardware hw = dt.getHardware();
		    if (hw instanceof Unknown) return false;
			if (!hw.supports("transmissionPossible")){
				JOptionPane.showMessageDialog(window, 
						Language.getString("changeDeviceState.functionNotAvailable","Function not available",hw.getLocalizedName(false))); 
		      return false;
		    }

			if (!hw.supports("supportFactoryResetDevice")){
				JOptionPane.showMessageDialog(window, 
						Language.getString("resetDeviceState.hwNotSupport","Device version not support",hw.getLocalizedName(false))); 
		      return false;
		    }

		    // The state is read before the confirmation dialog, so the STOP decision below uses
		    // the state from before the user answered.
		    int deviceState = dt.getDeviceState();
		    int rv  = JOptionPane.showConfirmDialog(window,Language.getString("resetDeviceState.Sure2ResetDevice","Diagram and all configurations of the BM will be erased and can not be recovered! \nAre you sure to reset the device?"), 
		    		Language.getString("resetDeviceState.resetTitle","Warning"), JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			if (rv != JOptionPane.OK_OPTION) return false;
		    
			// Geraet im RUN: vor dem Ruecksetzen in STOP schalten
			if (deviceState == 1 || deviceState == 32) {
				// Reached only for states 1 and 32, which are handled as running; declining here
				// aborts without resetting, and any other state goes straight to the reset.
				rv = JOptionPane.showConfirmDialog(window, Language.getString("error.com.deviceInRun","Change to STOP?"), Language.getString("hardware.family.name","Device"), JOptionPane.YES_NO_OPTION );
				if (rv != JOptionPane.OK_OPTION) return false;				
				
				errorCode = dt.stopLogo();
				if(errorCode != 0) {
					new LogoError(window,"changeDeviceState.changeFailed","Failed to change mode.").display();				
					return false;
				}
			}

			errorCode = dt.resetLogo();
			// A failed reset only shows the error and then falls through, so the method returns
			// false through errorCode.
			if(errorCode != 0) 
				new LogoError(window,"resetDeviceState.resetFailed","Failed to reset device.").display();				

		} catch (ExceptionAlreadyHandledException ex) {
			return false;
		} catch (CancellationException ce) {
			return false;
		} catch (Exception ex) {
			// Unexpected exceptions are printed, and false is returned.
			ex.printStackTrace();
			return false;
		}
		finally {
			// Runs after every return above as well, so the port is never left open by this action
			// and the next run fetches a new transfer object.
			if (dt != null){
				dt.closePort();
				dt =null;
			}
		}
				
		// True only when resetLogo returned 0.
		return (errorCode == 0);
	}
}
