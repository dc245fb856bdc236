/*
 * Downloads the editor content of a LogoDevice to the matching hardware. doIt loads the device
 * diagram if needed and uses the data transfer set from outside or opens a socket transfer itself.
 * It downloads through the editor only when the connected device reports type BM. The port is
 * closed in every case, so the action needs setLogoDevice (and optionally setDataTransfer) before
 * each run.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;

import javax.swing.Action;

public class DownloadDeviceAction extends LogoAction {
  private LogoDevice fDownloadDevice = null;
  private DataTransfer fDt = null;

  /**
   * constructor .
   */
  public DownloadDeviceAction() {
    putValue(Action.NAME, "DownloadDevice");
    putValue("textKey", "palette.project.device.download");
  }

  /**
   * doIt .
   * @return boolean
   */
  public boolean doIt() {
    // The diagram is loaded first so that the device has a drawing view and an editor to download
    // from.
    if (!fDownloadDevice.isDrawingSet()) {
      fDownloadDevice.loadDiagram(false);
    }
    View view = fDownloadDevice.getDrawingView();
    Editor editor = view.getEditor();
    try {
      // A transfer given through setDataTransfer takes priority. Otherwise a socket connection is
      // opened from the device's IP address and mask.
      if (fDt == null) {
        fDt =
            DataTransferManager.getDataTransfer(fDownloadDevice.getIpAddress(), fDownloadDevice
                .getMskAddress(), "Socket");
      }
      // Any device type other than BM shows an error and returns false, and nothing is sent.
      if (fDt.getDeviceType() == DeviceType.BM) {
        ((LogoComfort) editor).download(fDt);
      } else {
        new LogoError(Application.getInstance().getWindow(), "error.wrongDevice",
            "The target device is not matched!", 0).display();
        return false;
      }
    } catch (ExceptionAlreadyHandledException e) {
      // The exception has already been reported elsewhere, so the action just fails.
      return false;
    } finally {
      // The port is closed and the field cleared on every path, so an injected transfer is used
      // for one run only.
      if (fDt != null) {
        fDt.closePort();
        fDt = null;
      }
    }
    // The device is cleared after success, so prepareAction fails until setLogoDevice is called
    // again.
    fDownloadDevice = null;
    fDt = null;
    return true;
  }

  /**
   * setLogoDevice .
   * @param dev (LogoDevice)
   */
  public void setLogoDevice(LogoDevice dev) {
    fDownloadDevice = dev;
  }

  /**
   * setDataTransfer .
   * @param dt (DataTransfer)
   */
  public void setDataTransfer(DataTransfer dt) {
    fDt = dt;
  }

  /**
   * null is not allowed .
   * @return boolean
   */
  public boolean prepareAction() {
    // The action can run only when a device is set and it is not an UnknownDevice.
    return (fDownloadDevice != null) && (!(fDownloadDevice instanceof UnknownDevice));
  }

  /**
   * destroysUndo .
   * @return boolean
   */
  public boolean destroysUndo() {
    // Downloading does not clear the undo history.
    return false;
  }
}
