/*
 * Uploads data from a TDE device into its network-project device as an undoable action.
 * prepareAction rejects a missing device or an IP address already used by another project device.
 * doIt opens or reuses a socket transfer, checks the device type and makes sure the device has a
 * figure. For an unknown TDE device it first swaps in a converted LogoTDEDevice everywhere, then
 * runs the upload. undoIt removes the current device and puts back the state saved in oldDevice.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.TDEDataTransferWrapper;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.UnknownTDEDevice;
import DE.allevel.ad.net.util.BusConnectionLineUtil;

import java.awt.Point;

import javax.swing.JOptionPane;

public class UploadTDEDeviceAction extends UndoableAction
{
    private static final long serialVersionUID = 1L;

    /**
     * Device being uploaded into. doIt replaces it with the converted device, and undoIt replaces
     * it with oldDevice.
     */
    private LogoTDEDevice logoTDEDevice;
    private DataTransfer fDt;
    /**
     * State from before doIt: either the unknown device itself or a deep copy of a known device.
     * undoIt restores it.
     */
    private LogoTDEDevice oldDevice;

    /**
     * Figure position set on the clone, used when doIt or undoIt has to recreate the figure.
     */
    private Point insertLocation;

    public void setLogoDevice(LogoTDEDevice logoTDEDevice)
    {
        this.logoTDEDevice = logoTDEDevice;
    }

    public void setDataTransfer(DataTransfer dt)
    {
        fDt = dt;
    }

    @Override
    public boolean doIt()
    {
        try
        {
            // Opens a transfer to the device's IP address and subnet mask unless one was supplied.
            // The finally block closes it and clears fDt on every exit.
            if (fDt == null)
            {
                String portType = "Socket";
                String addressName = logoTDEDevice.getNetworkConfiguration().getIPAddress();

                String portMsk = logoTDEDevice.getNetworkConfiguration().getSubnetMask();
                fDt = DataTransferManager.getDataTransfer(addressName, portMsk, portType);
            }

            // Only a TDE device is accepted; a mismatch shows an error and returns false.
            if (fDt.getDeviceType() != DeviceType.TDE)
            {
                new LogoError(Application.getInstance().getWindow(), "error.wrongDevice",
                        "The target device is not matched!", 0).display();
                return false;
            }

            DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
                    NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), logoTDEDevice);
            if (figure == null)
            {
                NetworkProject.getInstance().addNewDevice(logoTDEDevice);
                figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
                        NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), logoTDEDevice);
                figure.moveTo(insertLocation);
            }

            // An unknown device is never passed to the upload, because logoTDEDevice is reassigned
            // to the converted device first, so the reference alone serves as undo state. A known
            // device is passed to upload, so a deep copy keeps its earlier state.
            oldDevice = logoTDEDevice instanceof UnknownTDEDevice ? logoTDEDevice : logoTDEDevice.createDeepCopy();
            if (logoTDEDevice instanceof UnknownTDEDevice)
            {
                // The unknown device is swapped for the converted one in events, figure, network
                // model and tree. It is removed from the model before the new one is added.
                DefaultNetworkEventManager.getInstance().processNetworkEvent(
                        new DeviceEvent(logoTDEDevice, NetworkEventType.DEVICE_REMOVE));

                NetworkDrawing drawingNet = NetworkProject.getInstance().getNetworkDrawingEditor().drawing();
                NetworkModel wdNet = drawingNet.getNetworkModel();

                LogoTDEDevice newDevice = ((UnknownTDEDevice) logoTDEDevice).convertToLogoTDEDevice();

                DefaultNetworkEventManager.getInstance().processNetworkEvent(
                        new DeviceEvent(newDevice, NetworkEventType.DEVICE_ADD));

                if (figure != null)
                {
                    figure.setDevice(newDevice);
                    BusConnectionLineUtil.refreshBusConnectionLine(figure);
                }

                drawingNet.forceUpdate();
                wdNet.removeEthernetDevice(logoTDEDevice);
                wdNet.addEthernetDevice(newDevice);
                NetworkProject.getInstance().getNetworkProjectTreeTool().createNewDeviceNode(newDevice);

                logoTDEDevice = newDevice;
            }

            // The upload goes to logoTDEDevice, which by now is the converted device if a
            // conversion took place.
            TDEDataTransferWrapper wrapper = new TDEDataTransferWrapper(fDt);
            wrapper.upload(logoTDEDevice);

            Application.getInstance().getApplicationSurface().updateUI();
            return true;
        }

        catch (TransmissionFailedException ex)
        {
            // A failed transmission reports the action as not done.
            return false;
        }
        catch (ExceptionAlreadyHandledException e)
        {
            // A handled exception still returns true, so the action counts as done along with any
            // changes made before the exception.
            e.printStackTrace();
            return true;
        }
        finally
        {
            if (null != fDt)
            {
                fDt.closePort();
                fDt = null;
            }
        }

    }

    @Override
    public boolean destroysUndo()
    {
        return true;
    }

    @Override
    public boolean prepareRedo()
    {
        return super.prepareRedo();
    }

    @Override
    public void undoIt()
    {
        // Removes the current device from the model, the tree and the drawing, and deletes its
        // figure, before restoring oldDevice.
        NetworkDrawing drawingNet = NetworkProject.getInstance().getNetworkDrawingEditor().drawing();
        NetworkModel wdNet = drawingNet.getNetworkModel();

        drawingNet.forceUpdate();
        wdNet.removeEthernetDevice(logoTDEDevice);
        NetworkProject.getInstance().getNetworkProjectTreeTool().removeDeviceNode(logoTDEDevice);
        DefaultNetworkEventManager.getInstance().processNetworkEvent(
                new DeviceEvent(logoTDEDevice, NetworkEventType.DEVICE_REMOVE));
        DeviceFigure df = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
                NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), logoTDEDevice);
        df.getConstraint().doDelete();

        logoTDEDevice = oldDevice;

        // The restored device is re-added at insertLocation unless the project is offline and
        // oldDevice is unknown; in that case the device stays removed.
        if (NetworkProject.getInstance().isGoOnline() || !(oldDevice instanceof UnknownTDEDevice))
        {
            NetworkProject.getInstance().addNewDevice(logoTDEDevice);

            // add device figure
            DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
                    NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), logoTDEDevice);
            figure.moveTo(insertLocation);
            BusConnectionLineUtil.refreshBusConnectionLine(figure);

            DefaultNetworkEventManager.getInstance().processNetworkEvent(
                    new DeviceEvent(logoTDEDevice, NetworkEventType.DEVICE_ADD));
            Application.getInstance().getApplicationSurface().updateUI();
        }
    }

    @Override
    public boolean prepareUndo()
    {
        return super.prepareUndo();
    }

    @Override
    public boolean prepareAction()
    {
        // The transfer runs in doIt, so this step only validates: the device must be set and its
        // IP address must not belong to a different project device.
        if (logoTDEDevice == null)
        {
            return false;
        }

        NetworkProject instance = NetworkProject.getInstance();
        EthernetDevice inProjectDevice = instance.findDeviceByIp(logoTDEDevice.getIpAddress());
        if (inProjectDevice != null && inProjectDevice != logoTDEDevice)
        {
            String message = Language.getString("msg.uploadDev.devExisted", 
                    "A device with the IP address % exists in the Network Project.",
                    logoTDEDevice.getIpAddress());
            JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message);
            return false;
        }

        return true;
    }

    @Override
    public UndoableAction clone()
    {
        // The clone records the figure's current position as insertLocation, so the device must
        // have a figure at this point.
        UploadTDEDeviceAction action = (UploadTDEDeviceAction) super.clone();

        action.insertLocation = NetworkProject.getInstance()
                .getDeviceFigureByEthernetDevice(NetworkProject.getInstance().getNetworkDrawingEditor().drawing(),
                        logoTDEDevice).displayBox().getLocation();

        return action;
    }
}
