/*
 * Imports LOGO!Soft Comfort lsc files as new devices in the network project, with undo and redo.
 * prepareAction picks the files, taking those given through setFiles or using a multi-select
 * chooser that checks the file type and the 32-device project limit. doIt creates the devices, and
 * undoIt disconnects and deletes them while recording each ID by IP address so the next doIt
 * restores it. clone passes temp copies of the files and the device list to the copy and drops
 * them here, and finalize deletes any files the instance still holds.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoFileView;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.model.device.LogoDevice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * 
 * import lsc files, create devices according to the lsc files.
 */
@SuppressWarnings("boxing")
public class ImportCreateDeviceAction extends UndoableAction
{

    /**
     * Files to import, set by setFiles or prepareAction. In a clone they are copies in the project
     * temp directory, which finalize deletes.
     */
    protected File[]           fFiles;

    /**
     * the newly imported devices, removed again on undo
     */
    private List<LogoDevice>   importedDevList;

    /**
     * Maps a device IP address to a device ID. undoIt fills it, and the next doIt reads it and
     * empties it, so a redone import gets the IDs the devices had before the undo.
     */
    private Map<String,String> map_devIp_id;

    public ImportCreateDeviceAction()
    {
        putValue("Name", "ImportCreateDevice"); //$NON-NLS-1$
        putValue("textKey", "palette.project.root.import"); //$NON-NLS-1$ //$NON-NLS-2$
        putValue(SHORT_DESCRIPTION, Language.getString("netView.action.import", "Import")); //$NON-NLS-1$ //$NON-NLS-2$
        map_devIp_id = new HashMap<String, String>();
    }

    /**
     * @param files
     */
    public void setFiles(File[] files)
    {
        fFiles = files;

    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.app.action.UndoableAction#doIt()
     */
    @Override
    public boolean doIt()
    {
        // Each imported device whose IP was recorded by an undo gets its old ID back, and devices
        // with unrecorded IPs keep the ID given on import. The map is cleared afterward, so each
        // recorded ID is restored at most once.
        importedDevList = NetworkProject.getInstance().importDeviceByFiles(fFiles);
        // after the redo,makes the device id equals old's id.

        for (LogoDevice device : importedDevList)
        {
            if (map_devIp_id.containsKey(device.getIpAddress()))
            {
                device.setID(map_devIp_id.get(device.getIpAddress()));
            }
        }
        map_devIp_id.clear();

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.app.action.LogoAction#prepareAction()
     */
    @Override
    public boolean prepareAction()
    {
        // Files given in advance skip the chooser. Otherwise the shared application chooser is set
        // up for multi-select with only the lsc filter, and the loop reopens it until the
        // selection is accepted or rejected. Cancel returns false, and so does any file whose
        // extension is not ".lsc", after a warning.
        if (null != fFiles)
        {
            return true;
        }
        Application application = Application.getInstance();

        JFileChooser fileChooser = application.getFileChooser();
        // set multi-select
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.resetChoosableFileFilters();
        fileChooser.setDialogTitle(Language.getString("dialog.comments.importButton")); //$NON-NLS-1$

        fileChooser.setAcceptAllFileFilterUsed(false);
        FileType fileType = FileType.getFileType(
                "lsc", //$NON-NLS-1$
                Language.getString("dialog.fileChooser.logoSoftComfortFiles", "LOGO!Soft Comfort files"), //$NON-NLS-1$
                ImageScaleUtil.getInstance().getScaleIcon(
                        "FBDDiagram.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
        LogoFileView logoFileView = new LogoFileView();

        logoFileView.addFileType(fileType);
        fileChooser.setFileView(logoFileView);
        fileChooser.setFileFilter(fileType);
        fileChooser.setDialogTitle(null);
        fileChooser.setSelectedFile(new File("")); //$NON-NLS-1$

        int rw = JFileChooser.CANCEL_OPTION;

        fFiles = null;

        while (true)
        {
            rw = fileChooser.showOpenDialog(null);

            fFiles = fileChooser.getSelectedFiles();

            if (null != fFiles && rw != JFileChooser.CANCEL_OPTION)
            {
                String message = null;
                int deviceNumber = 0;
                NetworkModel project = null;
                for (int i = 0; i < fFiles.length; i++)
                {

                    String ext = Util.getFileExtension(fFiles[i].getName());
                    if (!".lsc".equals(ext))
                    {
                        message = Language.getString(
                                "msg.import.fileTypeErr", "Only lsc files are allowed to import.");
                        JOptionPane.showMessageDialog(fileChooser, message, "Warning",
                                JOptionPane.WARNING_MESSAGE);
                        fFiles = null;
                        return false;
                    }
                }
                project = NetworkProject.getInstance().getNetworkDrawingEditor().view().drawing()
                        .getNetworkModel();
                deviceNumber = project.getInProjectDeviceList().size();
                // The limit counts the selected files plus the devices already in the project.
                // With 30 devices and 3 files, 33 exceeds 32, so the warning allows 32 - 30 = 2
                // files; fFiles is nulled and the loop shows the chooser again instead of
                // returning.
                if (fFiles.length + deviceNumber > 32)
                {
                    int numberOfFiles = 32 - deviceNumber;
                    message = Language.getString("msg.maxDevice", "Only " + numberOfFiles
                            + " files are allowed to import.", new Object[] { numberOfFiles });
                    String title = Language
                            .getString("msg.maxDeviceTitle", "Exceed Max Devices Number...");
                    JOptionPane.showMessageDialog(fileChooser, message, title,
                            JOptionPane.WARNING_MESSAGE);
                    fFiles = null;
                }

                if (null != fFiles)
                {
                    if (null != fFiles)
                    {
                        return true;
                    }
                }
            }
            else
            {
                fFiles = null;
                return false;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.app.action.UndoableAction#undoIt()
     */
    @Override
    public void undoIt()
    {
        // Each imported device is saved by IP and ID for a later redo, and each of its connections
        // raises a disconnect event if the remote end is a LogoDevice and a remove event
        // otherwise. Its IP record, address, mask and gateway are cleared, and its figure is
        // deleted through the DeleteDeviceAction using the figure's constraint. The list is then
        // dropped and the next doIt fills it again.
        DeleteDeviceAction deleteDeviceAction = (DeleteDeviceAction) getOwner().getActionFactory()
                .getAction("DE.allevel.ad.net.action.DeleteDeviceAction");
        for (LogoDevice device : importedDevList)
        {

            map_devIp_id.put(device.getIpAddress(), device.getID());
            // clear all the connections
            NetworkConfiguration networkInfo = device.getNetworkConfiguration();
            for (EthernetConnection conn : networkInfo.getEthernetConnections())
            {
                if (conn.getRemoteDevice() instanceof LogoDevice)
                {
                    DefaultNetworkEventManager.getInstance().processNetworkEvent(
                            new EthernetConnectionEvent(device,
                                    NetworkEventType.CONNECTION_DISCONNECT, conn));
                }
                else
                {
                    DefaultNetworkEventManager.getInstance().processNetworkEvent(
                            new EthernetConnectionEvent(device,
                                    NetworkEventType.CONNECTION_REMOVE, conn));
                }
            }
            DeviceIpAddrUtil.removeDeviceIpInfo(device.getIpAddress());

            networkInfo.setIPAddress(""); //$NON-NLS-1$
            networkInfo.setSubnetMask(""); //$NON-NLS-1$
            networkInfo.setGateWay(""); //$NON-NLS-1$
            NetworkDrawing drawing = NetworkProject.getInstance()
                    .getNetworkDrawingEditor().getView().drawing();
            DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
                    drawing, device);
            deleteDeviceAction.setConstraint(figure.getConstraint());
            deleteDeviceAction.doIt();
        }

        importedDevList.clear();
        importedDevList = null;
    }

    /**
     * copy the selected files to the temp directory
     * 
     * @return the copied files
     */
    private File[] moveFilesToTempDir()
    {
        // Copies each file into a new folder under the project temp directory, named after the
        // current time in milliseconds and keeping the file names. A file whose copy fails is
        // logged and leaves null in its slot of the returned array.
        String tempDir = Global.getProjectTempDir();
        long time = System.currentTimeMillis();
        File tempDirFile = new File(tempDir, String.valueOf(time));
        tempDirFile.mkdir();
        File[] newFiles = new File[fFiles.length];
        for (int i = 0; i < fFiles.length; ++i)
        {
            try
            {
                File file = fFiles[i];

                File tempFile = new File(tempDirFile, file.getName());
                Util.copyFile(file, tempFile);
                newFiles[i] = tempFile;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return newFiles;
    }

    /**
     * The clone receives a temp copy of the files and a copy of the imported device list, and this
     * instance drops both, so its own finalize finds no files to delete. importedDevList must be
     * non-null here, so clone works only after doIt.
     */
    @Override
    @SuppressWarnings("unchecked")
    public ImportCreateDeviceAction clone()
    {
        ImportCreateDeviceAction action = (ImportCreateDeviceAction) super.clone();
        action.fFiles = moveFilesToTempDir();
        action.importedDevList = new ArrayList(importedDevList);
        fFiles = null;
        importedDevList = null;
        return action;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable
    {
        // Deletes each file still held, which after clone are the temp copies, and then clears
        // both references.
        if (null != fFiles)
        {
            for (int i = 0; i < fFiles.length; i++)
            {

                Util.deleteFiles(fFiles[i]);
            }
        }
        fFiles = null;
        importedDevList = null;
        super.finalize();
    }
}
