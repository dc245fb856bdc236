/*
 * Switches a connected device of type BM into run mode through a DataTransfer held in dt. doIt
 * checks, in order, that a transfer exists, that the device type matches, that the hardware is
 * known and supports transmission, and that the device is not already running; only then does it
 * call startLogo. Outcomes are collected in result: 0 for success, 1 for no program, -98 for
 * transmission error 246, and -99 for other failures. After the try, the error dialogs are chosen
 * from that value. The finally block closes the port and clears dt on every path where dt was
 * obtained, so each run opens a new transfer.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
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
 * Switches the connected device to run mode and informs the user
 * whether the change was successful or not.
 */
public class StartDeviceAction extends OneTimeDeviceAction {

    /**
     * Standard constructor
     */
    public StartDeviceAction() {
        super();
        this.putValue("Name", "startDeviceState");
        this.putValue("textKey","extra.transfer.startDeviceState");
        this.putValue("SmallIcon", ImageScaleUtil.getInstance().getScaleIcon("Start.png",
                ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
        // Lists OnlineTestTool as the one context in which this action is disabled.
        disabledContextVector = new Vector<Object>(2);
        disabledContextVector.add(OnlineTestTool.class);
     }

    /**
     * @see DE.allevel.ad.logo.app.action.LogoAction#doIt
     */
    public boolean doIt() {
        Window window = null;
        window = ((AbstractLogoDrawingEditor)getOwner()).getApplicationSurface().getWindow();
        // -99 is the failure default. It also stays when the hardware lacks the transmission
        // feature, so that path shows both the "not available" message and the "Failed to change
        // mode" error.
        int result = -99;

        try {
            // An existing dt is reused; otherwise a transfer is requested from the manager.
            if (dt == null) {
                dt = DataTransferManager.getDataTransfer();
            }
            // ExceptionAlreadyHandledException acts as a jump to the catch below, which returns
            // false and skips the error dialogs after the try.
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

            // Returns false without any message; the finally block still closes the port.
            if (hw instanceof Unknown) {
                return false;
            }

            if (hw.supports("transmissionPossible")) {
                int deviceState = dt.getDeviceState();

                // Both TS_RUN and TS_PARAM count as already running.
                if (deviceState == DataTransfer.TS_RUN
                        || deviceState == DataTransfer.TS_PARAM) {
                    JOptionPane.showMessageDialog(window, Language.getString(
                            "changeDeviceState.areadyInStartMode", "Aready in Run Mode",
                            hw.getLocalizedName(false)));
                    // device is already running, nothing to do
                    throw new ExceptionAlreadyHandledException();
                }

                // 0 means success and 1 means no program. Any other value leaves the branches
                // below untouched and leads to the generic error after the try.
                result = dt.startLogo();
                if (result == 0) {
                    // Display info that device run mode changed successfully.
                    JOptionPane.showMessageDialog(window, Language.getString(
                            "changeDeviceState.startSuccessfully", "change to Run Mode",
                            hw.getLocalizedName(false)));
                } else if(result == 1){
                    JOptionPane.showMessageDialog(window, Language.getString(
                            "changeDeviceState.noProgram", "No Program",
                            hw.getLocalizedName(false)));
                    // no program on the device, user already informed
                    throw new ExceptionAlreadyHandledException();
                }
            } else {
                // device does not support changing the mode
                JOptionPane.showMessageDialog(window, Language.getString(
                        "changeDeviceState.functionNotAvailable", "Function not available",
                        hw.getLocalizedName(false)));
            }
        } catch (ExceptionAlreadyHandledException ex) {
            // skip further error handling
            return false;
        } catch (TransmissionFailedException e) {
            result = -99;
            // Error 246 maps to -98, which selects the "Can't switch to run mode" message instead
            // of the generic failure.
            if (e.getError() == 246) {
                result = -98;
            }
        } catch (CancellationException ce) {
            // A cancelled transfer returns false without a dialog.
            return false;
        } catch (Exception e) {
            result = -99;
        } finally {
            // Runs even on the early returns, so the port is released and dt reset for the next
            // call.
            if (dt != null) {
                dt.closePort();
                dt = null;
            }
        }

        // For example, after error 246 result is -98 and one specific dialog appears. After
        // startLogo returns 2, result is 2 and the generic dialog appears.
        if (result == -98) {
            new LogoError(window, "changeDeviceState.ineditingstate",
                    "Can't switch to run mode.").display();
        } else if (result != 0) {
            new LogoError(window, "changeDeviceState.changeFailed",
                    "Failed to change mode.").display();
        }
        return result == 0;
    }
}
