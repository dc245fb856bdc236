package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Window;
import java.util.Collections;

import javax.swing.JOptionPane;

/**
 * This class allows the user to switch the CPU between the modes STOP and RUN.
 */
public class ChangeDeviceStateAction extends LogoAction {

	public ChangeDeviceStateAction() {
		putValue(NAME, "changeDeviceState"); //$NON-NLS-1$
		putValue("textKey", "extra.transfer.changeDeviceState"); //$NON-NLS-1$ //$NON-NLS-2$
		putValue("SmallIcon", Global.getIcon("ChangeDeviceState.gif")); //$NON-NLS-1$
		// OnlineTestTool is listed as the context in which this action is disabled.
		disabledContextVector = Collections.singletonList((Class) OnlineTestTool.class);

	}

	/**
	 * Asks the user to switch the device to the other mode and sends the command.
	 * @return false if the mode change failed, else true
	 */
	public boolean doIt() {
		Window window = ((LogoComfort) getOwner()).getApplicationSurface().getWindow();

		boolean result = true;
		DataTransfer dt = null;
	
		try {
			// The port opened here is always closed in the finally block, even after an exception.
			dt = DataTransfer.openConnection(true);
			Hardware hw = dt.getHardware();

			// Without this capability, only a message is shown and result stays true, so no
			// failure report appears.
			if (hw.supports("transmissionPossible")) {
				int deviceState = dt.getDeviceState(); 	
				
				// states 1 and 32 are running states, every other state is treated as stopped
				switch (deviceState) { 
					// Case 1 falls through to case 32; both lead to the STOP question.
					case DataTransfer.TS_RUN:
				
					case DataTransfer.TS_PARAM:
						result = handleChangeToStop(window, dt);
						break;
					default:
						result = handleChangeToRun(window, dt);
						break;
				}
			} else
				JOptionPane.showMessageDialog(window, Language.getString("changeDeviceState.functionNotAvailable", "Function not available", hw.getLocalizedName(false)));

		} catch (Exception e) {
			// Any exception, including a failed transmission, counts as failure and triggers the
			// error report below.
			result = false;
		} finally {
			if (dt != null) {
				dt.closePort();	 
			}
		}
		if (!result)	// produce an error report if problems occurred
			new LogoError(window, "changeDeviceState.changeFailed", "Failed to change mode.").display(); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}

	/**
	 * Changes the state of the device to RUN.
	 * @param window 	The parent window.
	 * @param dt 		The DataTransfer object.
	 * @return false 	If sending the command failed, else true.
	 */
	private boolean handleChangeToRun(Window window, DataTransfer dt) throws TransmissionFailedException { 
		
		int rv = JOptionPane.showConfirmDialog(window, Language.getString("changeDeviceState.changeToRun", "Change to RUN?"), Language.getString("hardware.family.name", "Device" ), JOptionPane.YES_NO_OPTION);
		if (rv == JOptionPane.YES_OPTION) {
			return dt.sendStateCommand(24);
		}
		// If the user declines, nothing is sent and the call counts as success.
		return true;
	}

	/**
	 * Changes the state of the device to STOP.
	 * @param window 	The parent window.
	 * @param dt		The DataTransfer object.
	 * @return false 	If sending the command failed, else true.
	 */
	private boolean handleChangeToStop(Window window, DataTransfer dt) throws TransmissionFailedException { 
		
		int rv = JOptionPane.showConfirmDialog(window, Language.getString("changeDeviceState.changeToStop", "Change to STOP?"), Language.getString("hardware.family.name", "Device" ), JOptionPane.YES_NO_OPTION);
		if (rv == JOptionPane.YES_OPTION) {
			return dt.sendStateCommand(18);
		}
		// If the user declines, nothing is sent and the call counts as success.
		return true;
	}

	/**
	 * In the demo version, this action is always disabled.
	 */
	public synchronized void setEnabled(boolean newValue) {
		if (Version.getCurrentVersion().isDemoVersion())
			super.setEnabled(false);
		else
			super.setEnabled(newValue);
	}

}
