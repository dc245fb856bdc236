/*
 * Downloads the editor's program to one chosen device. A caller sets the target with setLogoDevice
 * and may pass an open transfer with setDataTransfer. prepareAction then loads the network diagram
 * and rejects unknown devices, and doIt runs the download. Once doIt enters its try block, the
 * finally block closes the transfer's port and drops it on every outcome.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import javax.swing.JOptionPane;

/**
 * Downloads the editor's program to the device set by setLogoDevice.
 */
public class DownloadDeviceAction extends LogoAction {
	/**
	 * Target device; a refused or failed download leaves it set.
	 */
	private LogoDevice fDownloadDevice = null;
	/**
	 * Because the finally block resets this, a transfer given through setDataTransfer serves only
	 * one doIt call.
	 */
	private DataTransfer fDt = null;

	public DownloadDeviceAction() {
		putValue("Name", "DownloadDevice");
		putValue("textKey", "palette.project.device.download");
	}

	public boolean doIt() {
		// Requires setLogoDevice to have been called, or this line throws NullPointerException.
		View view = fDownloadDevice.getDrawingView();
		Editor editor = view.getEditor();
		// Refused while the online test tool runs in the device's view.
		if (view instanceof LogoDrawingView) {
			Tool tool = ((LogoDrawingView) view).editor().tool();
			if (tool instanceof OnlineTestTool) {
				String errMsg = Language.getString("delete.device.failed.onlinetest",
						"The device % is online test, please stop it firstly", fDownloadDevice.getIpAddress());
				LogoError logoError = new LogoError(Application.getInstance().getWindow(), errMsg);
				logoError.display();
				return false;
			}
		}
		boolean result = false;
		try {
			// A transfer from setDataTransfer is reused; otherwise a socket transfer to the
			// device's addresses is opened.
			if (fDt == null) {
				fDt = DataTransferManager.getDataTransfer(fDownloadDevice.getIpAddress(),
						fDownloadDevice.getMskAddress(), "Socket");
			}
			// Any device type other than BM is reported and doIt returns false; the port is still
			// closed by the finally block.
			if (fDt.getDeviceType() != DeviceType.BM) {
				LogoError logoError = new LogoError(Application.getInstance().getWindow(), "error.wrongDevice",
						"The target device is not matched!", JOptionPane.ERROR_MESSAGE);
				logoError.display();
				return result;
			}

			((LogoComfort) editor).download(fDt);
		} catch (ExceptionAlreadyHandledException eex) {
			return result;
		} finally {
			if (fDt != null) {
				fDt.closePort();
				fDt = null;
			}
		}
		// The device is cleared only on success.
		fDownloadDevice = null;
		fDt = null;
		return true;
	}

	public void setLogoDevice(LogoDevice dev) {
		fDownloadDevice = dev;
	}

	public void setDataTransfer(DataTransfer dt) {
		fDt = dt;
	}

	public boolean prepareAction() {
		// The diagram is loaded before the device checks below; if loading fails, the action does
		// not proceed.
		if (!LoadNetworkDiagramUtil.loadDiagram(fDownloadDevice)) {
			return false;
		}
		return (fDownloadDevice != null) && !(fDownloadDevice instanceof UnknownDevice);
	}

	public boolean destroysUndo() {
		return false;
	}

}
