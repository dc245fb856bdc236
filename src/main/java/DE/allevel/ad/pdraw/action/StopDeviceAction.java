/*
 * Switches a connected device of type BM into stop mode through the DataTransfer in dt. It uses
 * the same sequence of checks as the start action: the transfer, the device type, known hardware,
 * support for transmission, and the current state, before calling stopLogo. result starts at -99
 * and becomes 0 only when stopLogo succeeds. Any non-zero value after the try shows one generic
 * error, and the method returns whether result is 0. The finally block closes the port and clears
 * dt whenever it was obtained.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;

import java.awt.Window;
import java.util.Vector;
import java.util.concurrent.CancellationException;

import javax.swing.JOptionPane;

/**
 * Switches the connected device to stop mode and informs the user
 * whether the change was successful or not.
 */
public class StopDeviceAction extends OneTimeDeviceAction {

    /**
     * Standard constructor
     */
    public StopDeviceAction() {
        super();
        this.putValue("Name", "stopDeviceState");
        this.putValue("textKey", "extra.transfer.stopDeviceState");
        this.putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("Stop.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        // OnlineTestTool is the only entry, so the action is disabled while that tool is active.
        disabledContextVector = new Vector<Object>(2);
        disabledContextVector.add(OnlineTestTool.class);
    }

    /**
     * @see DE.allevel.ad.logo.app.action.LogoAction#doIt
     */
    @Override
    public boolean doIt() {
        Window window = null;

        window = ((AbstractLogoDrawingEditor)getOwner()).getApplicationSurface().getWindow();
        // -99 remains when the hardware lacks transmission support, so that path also ends in the
        // generic error after the "not available" message.
        int result = -99;

        try {
            if (dt == null) {
                dt = DataTransferManager.getDataTransfer();
            }
            // Thrown to reach the catch that returns false without the error dialog below.
            if (null == dt) {
                // recognized device type not supported cancel
                throw new ExceptionAlreadyHandledException();
            }

            if (dt.getDeviceType() != DeviceType.BM) {
                new LogoError(Application.getInstance().getWindow(),
                    "error.wrongDevice",
                    "The target device is not matched!", JOptionPane.ERROR_MESSAGE).display();
                // recognized device type not supported cancel
                throw new ExceptionAlreadyHandledException();
            }
            Hardware hw = dt.getHardware();

            // Unknown hardware returns false silently; finally still releases the port.
            if (hw instanceof Unknown) {
                return false;
            }

            if (hw.supports("transmissionPossible")) {
                int deviceState = dt.getDeviceState();

                // Any state other than TS_RUN or TS_PARAM is treated as already stopped.
                if (deviceState != DataTransfer.TS_RUN
                        && deviceState != DataTransfer.TS_PARAM) {
                    JOptionPane.showMessageDialog(window, Language.getString(
                            "changeDeviceState.areadyInStopMode",
                            "Aready in Stop Mode", hw.getLocalizedName(false)));
                    // device is already stopped, nothing to do
                    throw new ExceptionAlreadyHandledException();
                }

                // A non-zero return skips the success message and leads to the generic error after
                // the try.
                result = dt.stopLogo();
                if (result == 0) {
                    // Display info that device stop mode changed successfully.
                    JOptionPane.showMessageDialog(window, Language.getString(
                            "changeDeviceState.stopSuccessfully", "change to STOP Mode",
                            hw.getLocalizedName(false)));
                }
            } else {
                // device does not support changing the mode
                JOptionPane.showMessageDialog(window, Language.getString(
                        "changeDeviceState.functionNotAvailable",
                        "Function not available", hw.getLocalizedName(false)));
            }
        } catch (ExceptionAlreadyHandledException ex) {
            // skip further error handling
            return false;
        } catch (CancellationException ce) {
            // Cancellation ends quietly with false.
            return false;
        } catch (Exception e) {
            // Other exceptions, including transmission failures, are only printed; if stopLogo
            // never returned, result is still -99 and the generic error follows.
            e.printStackTrace();
        } finally {
            // Executed on every exit from the try, including the returns in the catch blocks.
            if (dt != null) {
                dt.closePort();
                dt = null;
            }
        }

        if (result != 0) {
            new LogoError(window, "changeDeviceState.changeFailed",
                    "Failed to change mode.").display();
        }
        return result == 0;
    }
}
