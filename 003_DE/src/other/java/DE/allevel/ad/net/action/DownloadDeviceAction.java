/*
 * Downloads to a LogoDevice through a DataTransfer. A caller sets the device with setLogoDevice
 * and may supply a transfer with setDataTransfer. prepareAction loads the network diagram and
 * rejects a null device or an UnknownDevice. doIt opens a socket transfer when none was given,
 * checks that the target reports DeviceType.BM, and hands the transfer to the editor's download.
 * The port is closed on every exit path.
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
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;

/**
 * Download Device
 */
public class DownloadDeviceAction extends LogoAction
{
	/**
	 * Target set by setLogoDevice; cleared only after a successful doIt.
	 */
	private LogoDevice fDownloadDevice = null;

	/**
	 * Optional preset transfer; doIt always closes and clears it in its finally block.
	 */
	private DataTransfer fDt = null;

	public DownloadDeviceAction()
	{
		putValue(NAME, "DownloadDevice");
		putValue("textKey", "palette.project.device.download");
	}

	public boolean doIt()
	{
		View view = fDownloadDevice.getDrawingView();
		Editor editor = view.getEditor();
		try
		{
			if (fDt == null)
			{
				// Without a preset transfer, one is opened over "Socket" from the device's IP and
				// mask addresses.
				fDt = DataTransferManager.getDataTransfer(fDownloadDevice.getIpAddress(),
						fDownloadDevice.getMskAddress(), "Socket");
			}

			if (fDt.getDeviceType() != DeviceType.BM)
			{
				new LogoError(Application.getInstance().getWindow(), "error.wrongDevice",
						"The target device is not matched!", 0).display();
				// The finally block still closes the port on this early return.
				return false;
			}

			((LogoComfort) editor).download(fDt);
		}
		catch (ExceptionAlreadyHandledException e)
		{
			// The exception is already handled, so doIt only reports failure.
			return false;
		}
		finally
		{
			if (fDt != null)
			{
				fDt.closePort();
				// Nulling here means every later doIt opens a fresh connection unless
				// setDataTransfer is called again.
				fDt = null;
			}
		}

		// After a failed run the device stays set, so the same instance can be retried.
		fDownloadDevice = null;
		fDt = null;
		return true;
	}

	public void setLogoDevice(LogoDevice dev)
	{
		this.fDownloadDevice = dev;
	}

	public void setDataTransfer(DataTransfer dt)
	{
		this.fDt = dt;
	}

	@Override
	public boolean prepareAction()
	{
		// The diagram must load first; otherwise the action is not run.
		if (!LoadNetworkDiagramUtil.loadDiagram(fDownloadDevice))
		{
			return false;
		}
		return fDownloadDevice == null ? false : !(fDownloadDevice instanceof UnknownDevice);
	}

	@Override
	public boolean destroysUndo()
	{
		// This action leaves the undo history in place.
		return false;
	}
}
