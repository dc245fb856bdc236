/*
 * Resets a connected device to its factory state after the user confirms. It reuses the inherited
 * dt field or fetches a transfer from DataTransferManager, then branches on the device type. TDE
 * devices are reset through TDEDataTransferWrapper.factoryRest after one confirmation. Other
 * devices need known hardware that supports transmissionPossible and supportFactoryResetDevice;
 * after confirmation, a device in run or parameter mode must first be stopped, which needs a
 * second confirmation, and then resetLogo runs. The finally block closes the port and clears dt on
 * every exit.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.TDEDataTransferWrapper;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Window;
import java.util.Vector;
import java.util.concurrent.CancellationException;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * reset device to reset all configuration of the device.
 */
public class FactoryResetDeviceAction extends OneTimeDeviceAction {

    public FactoryResetDeviceAction() {
        putValue( Action.NAME, "resetDeviceState" );
        putValue( "textKey", "extra.transfer.resetDeviceState" );

        disabledContextVector = new Vector(2);

        disabledContextVector.add(OnlineTestTool.class);
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
     */
    public boolean doIt() {
        final Window window = ((AbstractLogoDrawingEditor) getOwner()).getApplicationSurface().getWindow();
        // -99 marks that no reset was performed. Example: answering No in the TDE dialog leaves
        // -99, so doIt returns false.
        int result = -99;
        try {
            if ( dt == null ) {
                dt = DataTransferManager.getDataTransfer();
            }

            if ( null == dt ) {
                // A missing transfer lands in the ExceptionAlreadyHandledException catch and
                // returns false; finally then has nothing to close.
                throw new ExceptionAlreadyHandledException();
            }
            
            if( dt.getDeviceType() == DeviceType.TDE ) {
            	final int rv = JOptionPane.showConfirmDialog(window,		
						Language.getString("resetDeviceState.Sure2ResetTDEDevice", "All configurations of the TDE will be erased and can not be recovered! \nAre you sure to reset the device?"),
						Language.getString( "resetDeviceState.resetTitle", "Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if( rv == JOptionPane.YES_OPTION ) {
					final TDEDataTransferWrapper transferWrapper = new TDEDataTransferWrapper(dt);
					// A zero return makes doIt return true; any other code shows the error and
					// returns false.
					result = transferWrapper.factoryRest();
					if( result != 0 ) {
						new LogoError(window, "resetDeviceState.resetFailed",
								"Failed to reset device.").display();
					}
				}
            } else {
            	final Hardware hw = dt.getHardware();
            	if (hw instanceof Unknown) {
            		// Unknown hardware returns false with no dialog; finally still closes the
            		// port.
            		return false;
            	}
            	/*
            	 * check if hardware does not include transmission possibility abort
            	 */
            	if( ! hw.supports("transmissionPossible") ) {
            		//show message, that this function is not available anymore
					JOptionPane.showMessageDialog(		
			    			 window,
  							Language.getString("changeDeviceState.functionNotAvailable", "Function not available", hw.getLocalizedName(false)));
            		return false;
            	}
            	if( ! hw.supports("supportFactoryResetDevice") ) {
            		//show message, that this function is not available anymore
					JOptionPane.showMessageDialog(		
			    			 window,
  							Language.getString("resetDeviceState.hwNotSupport", "Device version not support", hw.getLocalizedName(false)));
            		return false;
            	}
            	// The state is read before the confirmation, so the run/parameter check below uses
            	// the state from that moment.
            	final int deviceState = dt.getDeviceState();
            	
				int rv = JOptionPane.showConfirmDialog(window,		
						Language.getString("resetDeviceState.Sure2ResetDevice", "Diagram and all configurations of the BM will be erased and can not be recovered! \nAre you sure to reset the device?"),
						Language.getString( "resetDeviceState.resetTitle", "Warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

				if( rv != JOptionPane.YES_OPTION ) {
					return false;
				}
				
				// device is in run or test mode
				if( (deviceState == DataTransfer.TS_RUN ) || ( deviceState == DataTransfer.TS_PARAM) ) {
					// In run or parameter mode the device must be stopped first; declining this
					// second question returns false without a reset.
					rv = JOptionPane.showConfirmDialog(window,		
							Language.getString("error.com.deviceInRun", "Change to STOP?"),
							Language.getString("hardware.family.name", "Device"),
							JOptionPane.YES_NO_OPTION);

					if( rv != JOptionPane.YES_OPTION ) {
						return false;
					}else{
						// The reset is attempted only if stopLogo returns 0; otherwise an error
						// shows and false is returned.
						result = dt.stopLogo();
						if( result != 0 ) {
							new LogoError(window, "changeDeviceState.changeFailed",
									"Failed to change mode.").display();
							return false;
						}
					}
				}
				// Reached in any state other than run or parameter, or after a successful stop.
				result = dt.resetLogo();
				if( result != 0 ) {
					new LogoError(window, "resetDeviceState.resetFailed",
							"Failed to reset device.").display();
				}
            }
             
        } catch ( ExceptionAlreadyHandledException ex ) {
        	// Errors already reported and user cancellations return false without a trace. Other
        	// exceptions are printed, and false is returned as well.
        	return false;
        } catch (CancellationException ce) {
        	// A cancellation returns false without a stack trace.
        	return false;
        } catch ( Exception e ) {
            // Any other exception is printed and false is returned; finally still runs.
            e.printStackTrace();
            return false;
        } finally {
        	if (dt != null) {
                // dt is cleared here, so the next doIt always fetches a new transfer from
                // DataTransferManager.
                dt.closePort();
                dt = null;
        	}
        }

        // Example: resetLogo returning 0 gives true, while a failure code or the untouched -99
        // gives false.
        return (result == 0);
    }
}
