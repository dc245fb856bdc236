/*
 * Base for actions that talk to one selected device. prepareAction works only when the application
 * holds a project model. It first looks for a selected LOGO device and falls back to a selected
 * slave device. It then opens a socket DataTransfer to that device's IP and mask addresses and
 * stores it in dt for subclasses. Outside a project model it returns true without touching dt.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NetworkDrawingView;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.util.List;

public abstract class OneTimeDeviceAction extends LogoAction
{
	private static final long	serialVersionUID	= -491319077111931503L;

	/**
	 * Filled only through setDataTransfer, which prepareAction calls after a successful connection
	 * lookup.
	 */
	protected DataTransfer		dt					= null;

	/**
	 * In a network editor, returns a device only when exactly one Ethernet device is selected and
	 * it is a LogoDevice; two selected devices, or one slave, give null. For a LogoComfort owner
	 * it returns the project device of the active top-level view, cast to LogoDevice. Any other
	 * owner gives null.
	 */
	protected LogoDevice getSelectedDevice()
	{
		LogoDevice device = null;

		if (fOwner instanceof NetworkDrawingEditor)
		{
			NetworkDrawingView view = ((NetworkDrawingEditor) fOwner).getView();
			List<IEthernetDevice> list_devices = view.getSelectedEthernetDevices();
			if (list_devices.size() == 1 && list_devices.get(0) instanceof LogoDevice)
			{
				device = (LogoDevice) list_devices.get(0);
			}
		}
		else if (fOwner instanceof LogoComfort)
		{
			View view = Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
			device = (LogoDevice) NetworkProject.getInstance().getEthernetDevice(view);
		}

		return device;
	}

	/**
	 * Only a network editor can yield a slave device, again under the rule of exactly one selected
	 * device; all other owners give null.
	 */
	protected SlaveDevice getSelectedSlaveDevice()
	{
		SlaveDevice device = null;

		if (fOwner instanceof NetworkDrawingEditor)
		{
			NetworkDrawingView view = ((NetworkDrawingEditor) fOwner).getView();
			List<IEthernetDevice> list_devices = view.getSelectedEthernetDevices();
			if (list_devices.size() == 1 && list_devices.get(0) instanceof SlaveDevice)
			{
				device = (SlaveDevice) list_devices.get(0);
			}
		}

		return device;
	}

	public boolean prepareAction()
	{
		if (Application.getInstance().isProjectModel())
		{
			EthernetDevice device = getSelectedDevice();
			if (device == null)
			{
				// A slave device is tried only when no LOGO device was found; if neither is found,
				// prepareAction fails.
				device = getSelectedSlaveDevice();
				if (device == null)
				{
					return false;
				}
			}

			// This local variable hides the field, so the field changes only through the
			// setDataTransfer call below.
			DataTransfer dt = null;
			try
			{
				// The exception is caught and dt stays null, so the else branch returns false.
				dt = DataTransferManager.getDataTransfer(device.getIpAddress(), device.getMskAddress(), "Socket");
			}
			catch (ExceptionAlreadyHandledException e)
			{}

			if (dt != null)
			{
				setDataTransfer(dt);
			}
			else
			{
				return false;
			}

		}

		return true;
	}

	public void setDataTransfer(DataTransfer dt)
	{
		this.dt = dt;
	}

}
