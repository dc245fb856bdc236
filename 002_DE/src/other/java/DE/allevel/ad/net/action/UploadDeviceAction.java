/*
 * Uploads the diagram held by a LOGO! device over a socket data transfer and installs it in that
 * device's editor inside the network project, as an undoable action. prepareAction checks the
 * device and asks the user. doUpload then reads the diagram into a fresh editor view and keeps
 * that drawing as targetDrawing, while the device's earlier drawing is kept as sourceDrawing. doIt
 * replaces the device's Ethernet connections with those of the uploaded diagram and records the
 * remote connections it deletes in removedConn, so later runs can restore them. Undo and redo swap
 * sourceDrawing and targetDrawing and run doIt again.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * setLogoDevice must be called before prepareAction. setDataTransfer is optional, because doUpload
 * opens its own transfer when fDt is null.
 */
public class UploadDeviceAction extends UndoableAction
{
    private static final long serialVersionUID = 1L;

    /**
     * Device being uploaded into. deviceChanged may hand back a different object, so doIt looks
     * the device up again by ID each time it runs.
     */
    private LogoDevice fUploadDevice = null;

    /**
     * Drawing that doIt installs. After doUpload it is the freshly uploaded drawing; prepareUndo
     * and prepareRedo swap it with sourceDrawing.
     */
    private LogoDrawing targetDrawing = null;

    /**
     * Drawing the device showed before the upload. Its file is given to the uploaded drawing, and
     * doIt writes the device's IP address into its wiring diagram.
     */
    private LogoDrawing sourceDrawing = null;

    /**
     * Transfer channel, either set from outside or opened in doUpload. The finally block of
     * doUpload closes it and clears it, so each upload opens a new one unless one is set again.
     */
    private DataTransfer fDt = null;

    /**
     * Remote connections deleted by doIt, keyed by remote device ID. doIt adds to this map and
     * searches it when re-adding connections, so a connection removed in one run can be put back
     * in a later undo or redo run.
     */
    private HashMap<String, List<EthernetConnection>> removedConn = new HashMap<String, List<EthernetConnection>>();

    /**
     * Position for the device figure when doIt has to recreate it. clone sets it on the copy from
     * the figure's position at that moment.
     */
    private Point insertLocation;

    /**
     * Registers the action name, the key palette.project.device.upload under textKey, and a
     * localized tooltip that falls back to "Upload".
     */
    public UploadDeviceAction()
    {
        putValue(Action.NAME, "UploadDevice");
        putValue("textKey", "palette.project.device.upload");
        putValue(Action.SHORT_DESCRIPTION, Language.getString("palette.project.device.upload", "Upload"));
    }

    /**
     * Installs targetDrawing in the upload device and rewires its Ethernet connections. Because
     * undoIt also runs this method, it must work with either drawing in targetDrawing. Every path
     * that completes returns true.
     */
    public boolean doIt()
    {
        // Needed for undo upload deletion or redo upload addition, latest value information have to be obtained from
        // NetworkProject
        IEthernetDevice currentDevice = NetworkProject.getInstance().findDeviceByID(fUploadDevice.getID());
        // instanceof already rules out null. Looking the device up by ID picks up whichever device
        // object is current in the project, even if an earlier run replaced it.
        if (currentDevice != null && currentDevice instanceof LogoDevice)
        {
            fUploadDevice = (LogoDevice) currentDevice;
            // Keeps the IP address in the source diagram equal to the device's, so the drawing
            // installed by a later undo or redo carries the current address.
            sourceDrawing.getWiringDiagram().getNetworkInfo().setIPAddress(fUploadDevice.getIpAddress());
        }

        // Needed for undo/redo for removing Ethernet connection.
        Vector<EthernetConnection> delEthConns = fUploadDevice.getWiringDiagram().getNetworkInfo()
                .getEthernetConnections();
        // If the device has no figure in the network drawing, it is added to the project and its
        // new figure is placed at insertLocation, which must be set by then, as it is on a clone.
        DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
                NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), fUploadDevice);
        if (figure == null)
        {
            NetworkProject.getInstance().addNewDevice(fUploadDevice);
            figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
                    NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), fUploadDevice);
            figure.moveTo(insertLocation);
        }

        // Remote connections removed in this run, grouped by remote device ID; they are merged
        // into removedConn after the loop.
        HashMap<String, List<EthernetConnection>> connsToRemove = new HashMap<String, List<EthernetConnection>>();
        for (EthernetConnection conn : delEthConns)
        {
            IEthernetDevice remoteDevice = conn.getRemoteDevice();
            if (remoteDevice instanceof LogoDevice)
            {
                // For local connection, the remote logo device determined by remote ip address of connection
                // is the sibling device in the target device view for uploading, so the local connection can
                // be removed by deleting the connection from the upload device.
                if (!((LogoDevice) remoteDevice).isDrawingSet())
                {
                    ((LogoDevice) remoteDevice).loadDiagram(false);
                }

                // The remote diagram is loaded first, so the remote LogoDevice has its drawing set
                // when the disconnect event is processed.
                DefaultNetworkEventManager.getInstance().processNetworkEvent(
                        new EthernetConnectionEvent(fUploadDevice, NetworkEventType.CONNECTION_DISCONNECT, conn));

            }
            else
            {
                // Remote device stores the connection to the upload device.
                // With no local connection in the target device for uploading, the connection stored in the
                // remote device has to be removed. Disconnect the upload device with the remote device: connection
                // icon disappears; and remove the connection with the remote device: corresponding icon of upload
                // device and remote device disappears at the same time

                // But if a project device has a matching local connection in the target device view for uploading,
                // only disconnect the connection in the upload device, but without removing the connection with
                // the remote device, because we need to keep the connection in the remote device.
                if (!(remoteDevice instanceof NonProjectDevice)
                        && checkMartchConnectionInDrawing(conn, targetDrawing, fUploadDevice))
                {
                    DefaultNetworkEventManager.getInstance().processNetworkEvent(
                            new EthernetConnectionEvent(fUploadDevice, NetworkEventType.CONNECTION_DISCONNECT, conn));
                }
                else
                {
                    // The remote side's counterpart is found by the remote connection ID stored in
                    // this connection. If there is none, nothing is recorded or removed and the
                    // connection is left as it is.
                    EthernetConnection remoteConn = remoteDevice.getNetworkConfiguration().getConnectionById(
                            conn.getRemoteConnectionID());
                    List<EthernetConnection> connList = connsToRemove.get(remoteDevice.getID());
                    // The list is created lazily, so a remote device appears in connsToRemove only
                    // when at least one of its connections was found.
                    if (remoteConn != null)
                    {
                        if (connList == null)
                        {
                            connList = new ArrayList<EthernetConnection>();
                            connsToRemove.put(remoteDevice.getID(), connList);
                        }
                        connList.add(remoteConn);

                        // remove remote connection with disconnection
                        DefaultNetworkEventManager.getInstance().processNetworkEvent(
                                new EthernetConnectionEvent(fUploadDevice, NetworkEventType.CONNECTION_REMOVE, conn));
                    }
                }
            }
        }
        // Adds to the previous record, so removals of earlier runs can still be restored.
        for (String deviceId : connsToRemove.keySet())
        {
            // Example: a first run removes connection A of device D1, giving {D1: [A]}. An undo
            // run that removes B of D1 appends to that same list, giving {D1: [A, B]}.
            List<EthernetConnection> prevRemoved = removedConn.get(deviceId);
            if (prevRemoved == null)
            {
                removedConn.put(deviceId, connsToRemove.get(deviceId));
            }
            else
            {
                prevRemoved.addAll(connsToRemove.get(deviceId));
            }
        }

        // The old hardware must be read before the new drawing replaces the device's wiring
        // diagram, because deviceChanged receives both the old and the new hardware.
        Hardware oldHw = null;
        oldHw = fUploadDevice.getWiringDiagram().getHardware();

        // 1. Put a copy of the uploaded drawing into the device's editor
        Hardware newHw = targetDrawing.getWiringDiagram().getHardware();

        // The editor receives the result of Util.deepCopy rather than targetDrawing itself. The
        // copy takes the file of sourceDrawing, so the device keeps its file name.
        LogoDrawing drawing = (LogoDrawing) Util.deepCopy((Serializable) targetDrawing);
        ((LogoDrawing) drawing).setFile(sourceDrawing.getFile());

        LogoComfort logoComfort = fUploadDevice.getDrawingView().editor();
        logoComfort.setDrawing(drawing);

        fUploadDevice.setDrawingView(fUploadDevice.getDrawingView());

        // 2. Update the device for a possibly changed hardware
        fUploadDevice = NetworkProject.getInstance().deviceChanged(fUploadDevice, newHw, oldHw);

        // 2.1 Register network listeners for the new wiring diagram
        if (!(fUploadDevice instanceof UnknownDevice))
        {
            // Listeners are registered on the wiring diagram of the device that deviceChanged
            // returned. An UnknownDevice gets none.
            Application.getInstance().registerNetworkListners(fUploadDevice.getWiringDiagram());
        }

        // 3. Add the Ethernet connections of the uploaded diagram, restoring matching removed remote connections
        Vector<EthernetConnection> addedEthConns = fUploadDevice.getWiringDiagram().getNetworkInfo()
                .getEthernetConnections();
        // These connections are read after deviceChanged, so they describe the uploaded
        // configuration rather than the removed one.
        for (EthernetConnection conn : addedEthConns)
        {
            IEthernetDevice remoteDevice = conn.getRemoteDevice();
            // A remote LogoDevice's diagram is loaded before its network configuration is queried.
            if (remoteDevice instanceof LogoDevice && !((LogoDevice) remoteDevice).isDrawingSet())
            {
                ((LogoDevice) remoteDevice).loadDiagram(false);
            }

            // A connection with no remote device skips the restore step but still gets its
            // CONNECTION_ADD event.
            if (remoteDevice != null)
            {
                EthernetConnection remoteConn = remoteDevice.getNetworkConfiguration().getConnectionById(
                        conn.getRemoteConnectionID());
                // removedConn is searched only when the remote side lacks the counterpart. The
                // first entry that matches on both devices' IP addresses is re-added and the
                // search stops, so each added connection restores at most one removed connection.
                if (remoteConn == null)
                {
                    List<EthernetConnection> connsRemoved = removedConn.get(remoteDevice.getID());
                    if (connsRemoved != null)
                    {
                        for (EthernetConnection c : connsRemoved)
                        {
                            if (c != null
                                    && EthernetConnectionUtil.isMatchingConnection(conn, c,
                                            fUploadDevice.getIpAddress(), remoteDevice.getIpAddress()))
                            {
                                remoteDevice.getNetworkConfiguration().addConnection(c);
                                break;
                            }
                        }
                    }
                }
            }
            DefaultNetworkEventManager.getInstance().processNetworkEvent(
                    new EthernetConnectionEvent(fUploadDevice, NetworkEventType.CONNECTION_ADD, conn));
        }

        // For a known device, its editor view is opened as a new document if the MDI manager does
        // not hold it yet; otherwise that view is activated.
        if (!(fUploadDevice instanceof UnknownDevice))
        {
            if (!Application.getInstance().getActiveMDIManager().getViews().contains(fUploadDevice.getDrawingView()))
            {
                Application.getInstance().addDocument(fUploadDevice.getDrawingView());
                fUploadDevice.getDrawingView().editor().addView(fUploadDevice.getDrawingView());
            }
            else
            {
                Application.getInstance().getActiveMDIManager().activateSelectedView(fUploadDevice.getDrawingView());
            }
        }
        else
        {
            // An unknown device is removed from the network drawing again while the project is not
            // online. Its DEVICE_ADD event below is still fired.
            if (!NetworkProject.getInstance().isGoOnline())
            {
                DefaultNetworkEventManager.getInstance().processNetworkEvent(
                        new DeviceEvent(fUploadDevice, NetworkEventType.DEVICE_REMOVE));
                DeviceFigure df = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
                        NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), fUploadDevice);
                df.getConstraint().doDelete();
            }
        }

        DefaultNetworkEventManager.getInstance().processNetworkEvent(
                new DeviceEvent(fUploadDevice, NetworkEventType.DEVICE_ADD));

        Application.getInstance().getApplicationSurface().updateUI();
        return true;
    }

    /**
     * Decides whether the target diagram already holds a counterpart of localConn. A candidate is
     * a target connection with the same remote IP and local TSAP; its counterpart on the remote
     * device, from getMatchedConnection, must also match under the target's IP and the remote IP.
     * The first candidate with a non-null counterpart decides the result. A null localConn or no
     * such candidate gives false.
     */
    private boolean checkMartchConnectionInDrawing(EthernetConnection localConn, LogoDrawing targetDrawing,
            LogoDevice localDevice)
    {
        if (localConn == null)
        {
            // Invalid connection
            return false;
        }
        NetworkConfiguration targetConfig = targetDrawing.getWiringDiagram().getNetworkInfo();
        Vector<EthernetConnection> targetConnections = targetConfig.getEthernetConnections();

        for (EthernetConnection targetConn : targetConnections)
        {
            if (localConn.getRemoteIP().equals(targetConn.getRemoteIP())
                    && localConn.getLocalTsap().equals(targetConn.getLocalTsap()))
            {
                EthernetConnection remoteConn = EthernetConnectionUtil.getMatchedConnection(localConn.getRemoteDevice(),
                        localDevice, localConn);
                if (remoteConn != null)
                {
                    return EthernetConnectionUtil.isMatchingConnection(targetConn, remoteConn,
                            targetConfig.getIPAddress(), targetConn.getRemoteIP());
                }
            }
        }

        return false;
    }

    /**
     * True only when the project holds a different device object with the upload device's IP
     * address; finding the upload device itself is not a conflict.
     */
    private boolean checkCoexistedIP()
    {
        NetworkProject instance = NetworkProject.getInstance();
        EthernetDevice inProjectDevice = instance.findDeviceByIp(fUploadDevice.getIpAddress());
        if (inProjectDevice != null && inProjectDevice != fUploadDevice)
        {
            return true;
        }

        return false;
    }

    /**
     * Reads the diagram from the device into a newly created FUP editor view and sets
     * targetDrawing to that view's drawing. Returns false for a wrong device type, a null diagram,
     * or a declined hardware prompt, and the declined case also clears both drawings. The finally
     * block closes the port and clears fDt on every exit, including the early return.
     */
    private boolean doUpload()
    {
        boolean result = false;

        // Upload from the device into a new editor view
        LogoComfort logoComfort = ((LogoDrawingView) Application.getInstance().createView(
                new FupEditorInfo().getEditorClassName(), false)).editor();

        String portType = "Socket";
        String addressName = fUploadDevice.getNetworkConfiguration().getIPAddress();
        String portMsk = fUploadDevice.getNetworkConfiguration().getSubnetMask();

        logoComfort.showStatus(Log.printStartSequence(Language.getString("msg.com.uploadFrom", "LOGO! --> ", Language
                .getString("hardware.family.name", "Device"))));

        ProgressIndicator progressListener = new ProgressIndicator(logoComfort.getApplicationSurface().getWindow());
        progressListener.setTitle(Language.getString("msg.com.uploadFrom", "Device --> PC", Language.getString(
                "hardware.family.name", "Device")));
        progressListener.setNote(Language.getString("msg.datatransfer", "Tranfering data..."));

        try
        {
            // Reuses a transfer supplied through setDataTransfer; otherwise opens one to the
            // device's configured IP address and subnet mask.
            if (fDt == null)
            {
                fDt = DataTransferManager.getDataTransfer(addressName, portMsk, portType);
            }

            // Only a device that reports type BM is accepted. Any other type shows an error and
            // aborts, and finally still closes the port.
            if (fDt.getDeviceType() != DeviceType.BM)
            {
                new LogoError(Application.getInstance().getWindow(), "error.wrongDevice",
                        "The target device is not matched!", 0).display();
                return false;
            }

            // The hardware check runs only when the device has a wiring diagram with known
            // hardware. Differing hardware IDs ask the user, and answering No throws
            // ExceptionAlreadyHandledException, which is caught below as a cancelled upload.
            if (fUploadDevice.getWiringDiagram() != null
                    && !(fUploadDevice.getWiringDiagram().getHardware() instanceof Unknown)
                    && fDt.getHardware().getID() != fUploadDevice.getWiringDiagram().getHardware().getID())
            {
                int rv = JOptionPane.showConfirmDialog(Application.getInstance().getApplicationSurface(),
                        Language.getString("error.upload.wddevicenotmatch", "Comfirm to continue?"), Language
                                .getString("panel.upload.title", "Upload"), JOptionPane.YES_NO_OPTION);
                if (rv != JOptionPane.YES_OPTION)
                {
                    throw new ExceptionAlreadyHandledException();
                }
            }

            progressListener.setVisible(true);

            WiringDiagram wd = logoComfort.uploadWiringDiagram(progressListener, fDt);
            if (wd == null)
            {
                result = false;
            }
            else
            {
                // The new view's figures are cleared before the uploaded diagram is processed into
                // it.
                logoComfort.getView().drawing().getFigures().clear();
                logoComfort.processUploadedWiringDiagram(wd, progressListener);
                result = true;
            }

            // targetDrawing is set even when wd is null; it takes the new view's drawing and the
            // source file.
            targetDrawing = logoComfort.getView().drawing();
            targetDrawing.setFile(sourceDrawing.getFile());

            if (Global.fun)
            {
                SoundProxy.getInstance().getClip("TransferOk.wav").play();
            }
        }
        catch (ExceptionAlreadyHandledException e)
        {
            if (Global.debug)
            {
                e.printStackTrace();
            }

            // A cancel clears both drawings, so the action keeps no drawing from this attempt.
            result = false;
            targetDrawing = null;
            sourceDrawing = null;
        }
        finally
        {
            if (null != fDt)
            {
                fDt.closePort();
                fDt = null;
            }
            progressListener.dispose();
        }

        return result;
    }

    /*********** parameters ***********/
    public void setLogoDevice(LogoDevice dev)
    {
        fUploadDevice = dev;
    }

    public void setDataTransfer(DataTransfer dt)
    {
        fDt = dt;
    }

    /**
     * Runs the checks and the upload before doIt, and any false return stops the action before the
     * network project changes. sourceDrawing must be read before doUpload, because doUpload copies
     * its file into the uploaded drawing.
     */
    public boolean prepareAction()
    {
        if (fUploadDevice == null)
        {
            return false;
        }

        if (NetworkProject.getInstance().isSimulatingOrOnlinetest(fUploadDevice))
        {
            String message = Language.getString("msg.uploadDev.devOnlinetestOrSimulation", 
                    "Can not upload to a device (IP address: %), which is online testing or simulating.",
                    fUploadDevice.getIpAddress());
            JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message);
            return false;
        }

        if (checkCoexistedIP())
        {
            String message = Language.getString("msg.uploadDev.devExisted", 
                    "A device with the IP address % exists in the Network Project.",
                    fUploadDevice.getIpAddress());
            JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message);
            return false;
        }

        sourceDrawing = fUploadDevice.getDrawing();

        if (!sourceDrawing.getFigures().isEmpty())
        {
            // ask before overwriting a non-empty diagram
            int rv = JOptionPane.showConfirmDialog(Application.getInstance().getApplicationSurface(),
                    Language.getString("msg.upload.viewnotempty", "Comfirm to overwrite?"),
                    Language.getString("panel.upload.title", "Upload"), JOptionPane.YES_NO_OPTION);
            if (rv != JOptionPane.YES_OPTION)
            {
                return false;
            }
        }

        // process upload
        if (!doUpload())
        {
            return false;
        }

        return true;
    }

    /**
     * Returns true unconditionally; what that means is defined by UndoableAction.
     */
    public boolean destroysUndo()
    {
        return true;
    }

    /**
     * Swaps the drawings back so that a redo installs the uploaded drawing again. prepareUndo does
     * the opposite swap, so calls must alternate to keep the roles right.
     */
    public boolean prepareRedo()
    {
        LogoDrawing view = targetDrawing;
        targetDrawing = sourceDrawing;
        sourceDrawing = view;

        return super.prepareRedo();
    }

    /**
     * Depends on prepareUndo having swapped the drawings first, so that doIt installs the
     * pre-upload drawing.
     */
    @Override
    public void undoIt()
    {
        // simply a doIt() upload device action to the sourceDrawing
        doIt();
    }

    /**
     * Makes the pre-upload drawing the target before undoIt runs.
     */
    @Override
    public boolean prepareUndo()
    {
        LogoDrawing view = sourceDrawing;
        sourceDrawing = targetDrawing;
        targetDrawing = view;

        return super.prepareUndo();
    }

    /**
     * Gives the clone its own list for each removedConn entry and the current figure position as
     * insertLocation, then empties this action's removedConn, so the record of removed connections
     * moves to the clone. The device must have a figure in the network drawing when clone is
     * called.
     */
    @Override
    public UndoableAction clone()
    {
        UploadDeviceAction action = (UploadDeviceAction) super.clone();

        action.removedConn = new HashMap<String, List<EthernetConnection>>();
        Iterator<String> it = removedConn.keySet().iterator();
        while (it.hasNext())
        {
            String deviceId = it.next();
            List<EthernetConnection> connsRemoved = new ArrayList<EthernetConnection>(removedConn.get(deviceId));
            action.removedConn.put(deviceId, connsRemoved);
        }

        action.insertLocation = NetworkProject.getInstance()
                .getDeviceFigureByEthernetDevice(NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), fUploadDevice)
                .displayBox().getLocation();

        removedConn.clear();

        return action;
    }
}
