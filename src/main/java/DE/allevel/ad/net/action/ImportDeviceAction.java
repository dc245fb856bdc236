/*
 * Replaces the diagram of a network device with a diagram loaded from an lsc file, as an undoable
 * action. prepareAction picks and loads the file, checks its connections and protection, aligns
 * its network settings with the device and decides which side's hardware wins; doIt then installs
 * a deep copy of the imported drawing through doConvertDevice. The drawing fields, the captured
 * IP, mask and name, and the map of removed remote connections are shared across doIt,
 * prepareUndo, undoIt and prepareRedo. Undo and redo swap the two drawing fields and run doIt
 * again, so each direction reuses the same conversion path.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoFileView;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * ImportDevice action for import an lsc file to device
 */
public class ImportDeviceAction extends UndoableAction
{
    /**
     * the device for import
     */
    private LogoDevice device = null;

    /**
     * drawing for replace
     */
    private LogoDrawing importingDrawing = null;

    /**
     * drawing for replace
     */
    private LogoDrawing deviceDrawing = null;

    /**
     * connection removed from the device
     */
    private HashMap<String, List<EthernetConnection>> removedConn = new HashMap<String, List<EthernetConnection>>();

    /**
     * device ip address
     */
    private String deviceIp = null;

    /**
     * device mask address
     */
    private String deviceMask = null;

    /**
     * device device name
     */
    private String deviceName = null;

    /**
     * Keep the device hardware and bring the imported diagram onto it.
     */
    private static final int CONVERT_DIAGRAM2DEVICE = 1;

    /**
     * Keep the imported diagram's hardware and convert the device to it.
     */
    private static final int CONVERT_DEVICE2DIAGRAM = 2;

    /**
     * Neither side can be converted; doIt then performs no swap and only refreshes the views.
     */
    private static final int CONVERT_NOTAVAILABLE = 0; 
    /**
     * flag for diagram convert mode
     */
    private int convertOption;

    /**
     * default constructor
     */
    public ImportDeviceAction()
    {
        // Action keys read by the surrounding Swing action framework; the description falls back
        // to "Import" when no translation exists.
        putValue("Name", "ImportDevice");

        putValue("textKey", "palette.project.root.import"); //$NON-NLS-1$

        putValue("ShortDescription", Language.getString("netView.action.import", "Import")); //$NON-NLS-1$ //$NON-NLS-2$

    }

    /**
     * run the action.
     * 
     * @see DE.allevel.ad.logo.app.action.UndoableAction#doIt()
     */
    @Override
    public boolean doIt()
    {

        // Both hardware values are read before any swap, because doConvertDevice replaces the
        // device drawing and afterwards the device would report the new hardware.
        Hardware deviceHardware = device.getDrawing().getWiringDiagram().getHardware();
        Hardware importingHardware = importingDrawing.getWiringDiagram().getHardware();

        // The first argument is the hardware being left and the second the hardware the installed
        // drawing ends up with.
        switch (convertOption)
        {
        case CONVERT_DIAGRAM2DEVICE:
            doConvertDevice(importingHardware, deviceHardware);
            break;

        case CONVERT_DEVICE2DIAGRAM:
            doConvertDevice(deviceHardware, importingHardware);
            break;
        }

        // The refresh runs for every option so tree node, protection status and window title
        // follow the drawing now attached to the device.
        Application.getInstance().getApplicationSurface().updateUI();
        NetworkProject.getInstance().getNetworkProjectTreeTool().updateNetworkProjectTreeNode(device);
        NetworkProject.getInstance().getNetworkProjectTreeTool().updateProtectedStatusByView(device);
        String fileName = device.getDrawing().getFile().getName();
        device.getDrawing().updateTitleAndTip(fileName, null);

        return true;
    }

    /**
     * Installs a deep copy so importingDrawing stays unchanged and can be installed again on redo.
     * The order matters: file listeners are copied before the editor switches drawings, old
     * connections are removed while the device still holds its previous configuration, and
     * deviceChanged may return a different device object, so the saved IP, mask and name are
     * applied to that returned object.
     */
    private void doConvertDevice(Hardware from, Hardware to)
    {
       
        LogoDrawing importingDrawingCopy = (LogoDrawing) Util.deepCopy((Serializable) importingDrawing);
        LogoComfort deviceLogoComfort = device.getDrawingView().editor();
        // Copied into a new Vector before setDrawing so the listeners of the outgoing drawing can
        // be moved onto the copy.
        Vector filelisteners = new Vector(device.getDrawing().getModelFileChangedListeners());
        UntitledFile newDeviceDiagramFile = new UntitledFile(getNewDiagramFileName(device.getDrawing().getFile().getName(), importingDrawing));
        importingDrawingCopy.setFile(newDeviceDiagramFile);
        removedConn = removeOldConnections();
        deviceLogoComfort.setDrawing(importingDrawingCopy);
        device.setDrawingView(deviceLogoComfort.getView());
        
        Iterator lstners = filelisteners.iterator();
        while(lstners.hasNext())
        {
            importingDrawingCopy.addModelFileListener((ModelFileListener)lstners.next());
        }
        
        device.getDrawing().setFile(newDeviceDiagramFile);
        // The result is assigned back because later steps must work on the device instance the
        // project now holds.
        device = NetworkProject.getInstance().deviceChanged(device, to, from);
        Application.getInstance().registerNetworkListners(importingDrawingCopy.getWiringDiagram());
        device.setIpAddress(deviceIp);
        device.setMskAddress(deviceMask);
        device.setName(deviceName);

        // New connections are only inserted when the resulting hardware supports networking;
        // otherwise the imported connections get no ADD events.
        if (to.supports("supportNetwork"))
        {
            insertNewConnections(importingDrawingCopy);
        }

        // Sets the final hardware and then fires hardwareChanged so the editor, registered just
        // before, reacts to the new hardware.
        importingDrawingCopy.getWiringDiagram().getNetworkInfo().setHardware(to);

        importingDrawingCopy.getWiringDiagram().addHardwareChangedListener(deviceLogoComfort);
        importingDrawingCopy.getWiringDiagram().hardwareChanged(to);
    }

    /**
     * Works in two passes. The first loads the diagram of every remote LogoDevice that has none;
     * if any load fails it returns the still empty map before any event is fired, so nothing is
     * changed. The second pass fires a DISCONNECT for LogoDevice peers and for peers whose
     * connection is matched in the imported drawing, and a REMOVE for the rest, recording the
     * peer's counterpart connection under the peer's ID.
     */
    private HashMap<String, List<EthernetConnection>> removeOldConnections()
    {
        Vector<EthernetConnection> deviceCons = device.getNetworkConfiguration().getEthernetConnections();
        HashMap<String, List<EthernetConnection>> connsToRemove = new HashMap<String, List<EthernetConnection>>();

        for (EthernetConnection conn : deviceCons)
        {
            IEthernetDevice remoteDevice = conn.getRemoteDevice();
            if (remoteDevice instanceof LogoDevice && !((LogoDevice) remoteDevice).isDrawingSet())
            {
                if (!((LogoDevice) remoteDevice).loadDiagram(false))
                {
                    // no reason to remove the remote connections will fail
                    return connsToRemove;
                }
            }
        }
        
        for (EthernetConnection conn : deviceCons)
        {
            IEthernetDevice remoteDevice = conn.getRemoteDevice();

            if (remoteDevice instanceof LogoDevice)
            {
                DefaultNetworkEventManager.getInstance().processNetworkEvent(
                        new EthernetConnectionEvent(device, NetworkEventType.CONNECTION_DISCONNECT, conn));
            }
            else
            {
            	// NonProjectDevice peers always take the remove path; other peers only do so when
            	// the imported drawing has no matching connection.
            	if (remoteDevice instanceof NonProjectDevice || !checkMartchConnectionInDrawing(conn, importingDrawing, device))
	            {
	                EthernetConnection remoteConn = remoteDevice.getNetworkConfiguration().getConnectionById(conn.getRemoteConnectionID());
	                List<EthernetConnection> connList = connsToRemove.get(remoteDevice.getID());
	                // When the peer has no connection under the remote ID, nothing is recorded and
	                // no event is fired for this connection.
	                if (remoteConn != null)
	                {
	                    if (connList == null)
	                    {
	                        connList = new ArrayList<EthernetConnection>();
	                        connsToRemove.put(remoteDevice.getID(), connList);
	                    }
	                    connList.add(remoteConn);
	                    DefaultNetworkEventManager.getInstance().processNetworkEvent(
	                            new EthernetConnectionEvent(device, NetworkEventType.CONNECTION_REMOVE, conn));
	                }
            	}
            	else
            	{
            		DefaultNetworkEventManager.getInstance().processNetworkEvent(
                            new EthernetConnectionEvent(device, NetworkEventType.CONNECTION_DISCONNECT, conn));
            	}
            	
            }
        }
        return connsToRemove;
    }

    /**
     * insert new connections to the remote devices
     */
    private void insertNewConnections(LogoDrawing drawing)
    {
        Vector<EthernetConnection> importingCons = drawing.getWiringDiagram().getNetworkInfo().getEthernetConnections();
        for (EthernetConnection conn : importingCons)
        {
            IEthernetDevice remoteDevice = conn.getRemoteDevice();
            if (remoteDevice instanceof LogoDevice && !((LogoDevice) remoteDevice).isDrawingSet())
            {
                if (!((LogoDevice) remoteDevice).loadDiagram(false))
                {
                    // no reason to insert the remote connections will fail
                    return;
                }
            }
        }

        for (EthernetConnection conn : importingCons)
        {
            IEthernetDevice remoteDevice = conn.getRemoteDevice();
            if (remoteDevice != null)
            {
                EthernetConnection remoteConn = remoteDevice.getNetworkConfiguration().getConnectionById(conn.getRemoteConnectionID());
                if (remoteConn == null)
                {
                    List<EthernetConnection> connsRemoved = removedConn.get(remoteDevice.getID());
                    if (connsRemoved != null)
                    {
                        for (EthernetConnection c : connsRemoved)
                        {
                            // Matching uses the device IP and the peer IP, so a removed connection
                            // only returns to a peer that is paired with the same addresses.
                            if (c != null
                                    && EthernetConnectionUtil.isMatchingConnection(conn, c, device.getIpAddress(), remoteDevice.getIpAddress()))
                            {
                                remoteDevice.getNetworkConfiguration().addConnection(c);
                                break;
                            }
                        }
                    }
                }
            }
            DefaultNetworkEventManager.getInstance().processNetworkEvent(
                    new EthernetConnectionEvent(device, NetworkEventType.CONNECTION_ADD, conn));
        }
    }

    /**
     * extract a new file name based on imported file and device file
     * 
     * @param deviceFileName file name of the device diagram
     * @param importingDrawing the imported drawing
     * @return the new diagram file name
     */
    private String getNewDiagramFileName(String deviceFileName, LogoDrawing importingDrawing)
    {
        // Cuts the file name just before its last "lsc"; for example "plant.lsc" gives index 6 and
        // the result "plant". A name without "lsc" is used as it is. The device file name passed
        // in ends up overwritten on both branches.
        String fileName = deviceFileName;
        String importFileName = importingDrawing.getFile().getName();
        if (importFileName.lastIndexOf("lsc") < 0)
        {
            fileName = importFileName;
        }
        else
        {
            fileName = importFileName.substring(0, importFileName.lastIndexOf("lsc") - 1);
        }

        return fileName;
    }

    /**
     * sets the device to import into
     */
    public void setDevice(LogoDevice device)
    {
        // Must be called before prepareAction, which reads this device.
        this.device = device;
    }

    /**
     * {@inheritDoc}
     * 
     * @see DE.allevel.ad.logo.app.action.UndoableAction#prepareAction()
     */
    @Override
    public boolean prepareAction()
    {        
        
        // Loads the device's diagram first; a false result aborts the whole action.
        if(!LoadNetworkDiagramUtil.loadDiagram(device))
        {
            return false;
        }
        if (device == null)
        {
            return false;
        }
        // Returns null when the user cancels, which ends the action without changes.
        File importedFile = getSelectFile();
        if (importedFile == null)
        {
            return false;
        }

        // Saved before loading the file so the device's original values can be restored after the
        // conversion.
        deviceIp = device.getIpAddress();
        deviceMask = device.getMskAddress();
        deviceName = device.getName();

        LogoDrawingView importingView = (LogoDrawingView) Application.getInstance().loadNetDocument(importedFile, false);

        if (importingView == null)
        {
            return false;
        }

        // An imported connection pointing at the device's own IP would connect the device to
        // itself, so the import is refused with a warning.
        if(isSameIp(importingView))
        {
        	new LogoError(Application.getInstance().getApplicationSurface(),
                    "error.import.importSameRemoteIp", 
                    "The IP address of the connection information in the imported circuit diagram is the same as the IP address of the current device. It cannot be imported.",
                    JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
        	return false;
        }     
        
        if(LoadNetworkDiagramUtil.isReplaceProtectedToUnprotectedDevice(device, importingView))
        {
        	String msg = "You're trying to import unsecuity diagram  for device.";
        	
            int code = new LogoError(Application.getInstance().getApplicationSurface(),
                    "error.import.importunsecurity", msg,
                    JOptionPane.INFORMATION_MESSAGE, LogoError.OK_CANCEL).display();
            
            // Return code 1 is taken as the cancel choice of the OK/Cancel dialog and stops the
            // import.
            if(code == 1)
            {
            	return false;
            }
        }
        
        importingDrawing = importingView.drawing();
        
        // Connection IDs are fixed first, then network listeners are unregistered so the loaded
        // drawing is not live until doConvertDevice registers the listeners of its copy.
        EthernetConnectionUtil.remediateConnectionId(importingDrawing.getWiringDiagram());
        Application.getInstance().unRegisterNetworkListners(importingDrawing.getWiringDiagram());
        deviceDrawing = device.getDrawing();

        if(importingDrawing == null)
        {
            return false;
        }
        
        // check new diagram / new network
        IEthernetDevice currentDevice = NetworkProject.getInstance().findDeviceByID(device.getID());

        // The imported diagram takes the IP, mask, gateway and device reference of the current
        // project device, so after the swap it describes the same network node.
        if (currentDevice != null && currentDevice instanceof LogoDevice)
        {
            device = (LogoDevice) currentDevice;
            importingDrawing.getWiringDiagram().getNetworkInfo().setIPAddress(device.getIpAddress());
            importingDrawing.getWiringDiagram().getNetworkInfo().setSubnetMask(device.getMskAddress());
            importingDrawing.getWiringDiagram().getNetworkInfo().setGateWay(device.getGateway());
            importingDrawing.getWiringDiagram().getNetworkInfo().setDevice(device);
        }

        // Messages are shown only here; undo and redo recompute the option silently.
        convertOption = checkConvertOption(true);
        return true;
    }

    /**
     * Returns true as soon as any connection of the imported diagram has a remote IP equal to the
     * device's IP; a null drawing, wiring diagram, network info or connection list counts as no
     * match.
     */
    private boolean isSameIp(LogoDrawingView importingView) 
    {
    	LogoDrawing drawing = importingView.drawing();
    	if(drawing == null)
    	{
    		return false;
    	}
    	
    	WiringDiagram wDiagram = drawing.getWiringDiagram();
    	if(wDiagram == null)
    	{
    		return false;
    	}
    	
    	NetworkConfiguration networkInfo = wDiagram.getNetworkInfo();
    	if(networkInfo == null)
    	{
    		return false;
    	}  
    	
    	Vector<EthernetConnection> connections = networkInfo.getEthernetConnections();
		if(connections == null)
		{
			return false;
		}
		int size = connections.size();
		
		for(int i = 0;i < size;i++)
		{
			EthernetConnection ethernetConnection = connections.get(i);
			String remoteIp = ethernetConnection.getRemoteIP();
			String currentIp = device.getIpAddress();
			if(currentIp != null && currentIp.equals(remoteIp))
			{
				return true;
			}
		}
		
		return false;
	}

	/**
     * check convert option
     * @param withMsg whether messages are shown
     * return the convert option
     */
    private int checkConvertOption(boolean withMsg)
    {
        // Hardware IDs are compared as numbers. Equal IDs keep the device hardware. A larger
        // imported ID, say 5 against 3, converts the device to the imported hardware. A smaller ID
        // converts the diagram when it suits the device hardware, else converts the device when
        // the imported hardware supports networking, else yields CONVERT_NOTAVAILABLE.
        int option = CONVERT_NOTAVAILABLE;
        
        
        Hardware deviceHardware = device.getDrawing().getWiringDiagram().getHardware();
        Hardware importingHardware = importingDrawing.getWiringDiagram().getHardware();
        
        String importingHardwareName = importingHardware.getLocalizedName(true);
        String deviceHardwareName = deviceHardware.getLocalizedName(true);
        
        
        String diagramName = importingDrawing.getFile().getName();
        String deviceName = device.getName();
        
        if(importingHardware.getID() == deviceHardware.getID())
        {
            option = CONVERT_DIAGRAM2DEVICE;
        }
        else if(importingHardware.getID() >= deviceHardware.getID())
        {
            option = CONVERT_DEVICE2DIAGRAM;
            if(withMsg)
            {
                new LogoError(
                        Application.getInstance().getApplicationSurface(),				
                        "error.import.importingnotmatch.1", 
                        "<html>You're trying to import diagram <b>%</b> (<b>%</b>) for device <b>%</b> (<b>%</b>).<br>Hardware of device <b>%</b> will be converted to <b>%</b>.</html>", 
                        new Object[] { 
                            diagramName, importingHardwareName, deviceName, deviceHardwareName, deviceName,  importingHardwareName},
                            JOptionPane.INFORMATION_MESSAGE, LogoError.OK).display();
            }
        }
        else
        {
            ArrayList<ErrorInfo> errorList = new ArrayList<ErrorInfo>();
            
            // isSuitable fills errorList with the reasons the diagram does not fit the device
            // hardware.
            if(importingDrawing.getWiringDiagram().isSuitable(deviceHardware, errorList))
            {
                option = CONVERT_DIAGRAM2DEVICE;
                
                if(withMsg)
                {
                    new LogoError(Application.getInstance().getApplicationSurface(),                 
                            "error.import.importingnotmatch.2", 
                            "<html>You're trying to import diagram <b>%</b> (<b>%</b>) for device <b>%</b> (<b>%</b>).<br>Hardware of diagram <b>%</b> will be converted to <b>%</b>.</html>",
                            new Object[] { 
                                diagramName, importingHardwareName, deviceName, deviceHardwareName, diagramName, deviceHardwareName
                            }, 
                            JOptionPane.INFORMATION_MESSAGE, LogoError.OK).display();
                }
            }
            else if(importingHardware.supports("supportNetwork"))
            { 
                option = CONVERT_DEVICE2DIAGRAM;
                
                // The first recorded reason is shown in the message as "source name: message".
                ErrorInfo error = errorList.get(0);
                
                StringBuffer tmp = new StringBuffer(error.getSource().getLocalizedName(true));
                tmp.append(": ").append(error.getMessage());
                
                if(withMsg)
                {
                new LogoError(Application.getInstance().getApplicationSurface(),                 
                               "error.import.importingnotmatch.3", 
                                "<html>You're trying to import diagram <b>%</b> (<b>%</b>) for device <b>%</b> (<b>%</b>).<br>Diagram <b>%</b> is not compatible to device hardware <b>%</b>:<blockquote color='red'><b>%</b></blockquote>Hardware of device <b>%</b> will be converted to <b>%</b>.</html>",
                                new Object[] { 
                                    diagramName, importingHardwareName, deviceName, deviceHardwareName, diagramName, deviceHardwareName, tmp,  deviceName, importingHardwareName
                                },
                                JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION).display();
                }               
            }
            else
            {
                option = CONVERT_NOTAVAILABLE;
                if(withMsg)
                {
                    new LogoError(Application.getInstance().getApplicationSurface(),                 
                    "error.import.importingnotmatch.4", 
                    "<html>You're trying to import diagram <b>%</b> (<b>%</b>) for device <b>%</b> (<b>%</b>).<br>Diagram <b>%</b> is not compatible to device hardware <b>%</b>, and it doesn't support network function either.<br>It's not possible to import it, importing failed.</html>",
                    new Object[] { 
                        diagramName, importingHardwareName, deviceName, deviceHardwareName, diagramName, deviceHardwareName
                    },
                    JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
                }
               
            }
            
            
        }
        
        return option;
    }
    
    private File getSelectFile()
    {  
        File selectedFile = null;
        
        // The shared application file chooser is reconfigured on every call so it offers only lsc
        // files with their icon.
        Application application = Application.getInstance();

        JFileChooser fileChooser = application.getFileChooser();

        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.resetChoosableFileFilters();

        // set dialog title
        fileChooser.setDialogTitle(Language.getString("dialog.comments.importButton"));

        fileChooser.setAcceptAllFileFilterUsed(false);

        // lsc
        FileType fileType = FileType.getFileType("lsc",Language.getString("dialog.fileChooser.logoSoftComfortFiles",
                        "LOGO!Soft Comfort files"), ImageScaleUtil.getInstance().getScaleIcon("FBDDiagram.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
        LogoFileView logoFileView = new LogoFileView();
        logoFileView.addFileType(fileType);
        fileChooser.setFileView(logoFileView);
        fileChooser.setFileFilter(fileType);

        fileChooser.setDialogTitle(null);
        fileChooser.setSelectedFile(new File(""));
        // Shows the dialog until the user cancels or picks a file; a wrong extension shows a
        // warning and opens the dialog again.
        int rw = 1;
        do
        {
            rw = fileChooser.showOpenDialog(null);

            selectedFile = fileChooser.getSelectedFile();

            if (rw == JFileChooser.CANCEL_OPTION /* 1 */)
            {
                return null;
            }

            // Only a name whose extension reads exactly ".lsc" is accepted.
            String ext = Util.getFileExtension(selectedFile.getName());

            if (!".lsc".equals(ext))
            {
                String message = Language.getString("msg.import.fileTypeErr", "Only lsc files are allowed to import.");
                JOptionPane.showMessageDialog(fileChooser, message, "Warning", JOptionPane.WARNING_MESSAGE);
                selectedFile = null;
            }

        }
        while (selectedFile == null);

        return selectedFile;
    }

    /**
     * Swaps the drawings back so doIt installs the imported drawing again, and refreshes the
     * device reference. Only the IP and device reference are copied here, while prepareAction also
     * copied the mask and gateway.
     */
    @Override
    public boolean prepareRedo()
    {
        //swap drawings
        LogoDrawing drawing = importingDrawing;
        importingDrawing = deviceDrawing;
        deviceDrawing = drawing;
        
        // check new diagram / new network
        IEthernetDevice currentDevice = NetworkProject.getInstance().findDeviceByID(device.getID());

        if (currentDevice != null && currentDevice instanceof LogoDevice)
        {
            device = (LogoDevice) currentDevice;
            importingDrawing.getWiringDiagram().getNetworkInfo().setIPAddress(device.getIpAddress());
            importingDrawing.getWiringDiagram().getNetworkInfo().setDevice(device);
        }
        
        convertOption = checkConvertOption(false);
        return super.prepareRedo();
    }

    /**
     * Running doIt again is enough because prepareUndo has already swapped the drawings, so doIt
     * installs the earlier diagram.
     */
    @Override
    public void undoIt()
    {        
        doIt();
    }      
    
    /**
     * Refreshes the device reference, then swaps so importingDrawing holds the device's previous
     * drawing. Its network listeners are unregistered before doIt registers them on the deep copy.
     */
    @Override
    public boolean prepareUndo()
    {
        
        // check new diagram / new network
        IEthernetDevice currentDevice = NetworkProject.getInstance().findDeviceByID(device.getID());
        
        if (currentDevice != null && currentDevice instanceof LogoDevice)
        {
            device = (LogoDevice) currentDevice;
        }
                
    
        //swap drawings
        LogoDrawing drawing = deviceDrawing;
        deviceDrawing = importingDrawing;
        importingDrawing = drawing;
        
        Application.getInstance().unRegisterNetworkListners(importingDrawing.getWiringDiagram());
        
        convertOption = checkConvertOption(false);        
        return super.prepareUndo();
    }
    
    
    /**
     * check whether the connection exists in drawing
     * @param localConn the connection of the local device
     * @param targetDrawing the drawing to search in
     * @param localDevice the local device
     * @return true if a matching connection exists in the drawing
     */
    private boolean checkMartchConnectionInDrawing(EthernetConnection localConn, LogoDrawing targetDrawing, LogoDevice localDevice)
    {
    	// Searches the target drawing for a connection with the same remote IP and local TSAP. For
    	// each such candidate it looks up the peer's counterpart of localConn and, when one
    	// exists, returns whether it matches the candidate under the target's IP and the
    	// candidate's remote IP; candidates without a counterpart are skipped.
    	if (localConn == null)
        {
            return false;
        }
    	
    	NetworkConfiguration targetConfig = targetDrawing.getWiringDiagram().getNetworkInfo();
    	Vector<EthernetConnection> targetConnections = targetConfig.getEthernetConnections();
    	for (EthernetConnection targetConn : targetConnections)
    	{
    		if(localConn.getRemoteIP().equals(targetConn.getRemoteIP())
    				&& localConn.getLocalTsap().equals(targetConn.getLocalTsap()))
    		{
    		    EthernetConnection remoteConn = EthernetConnectionUtil.getMatchedConnection(localConn.getRemoteDevice(), localDevice, localConn);
    		    if (remoteConn != null)
                {
    		        return EthernetConnectionUtil.isMatchingConnection(targetConn, remoteConn, targetConfig.getIPAddress(),
                                targetConn.getRemoteIP());
                }
    		}
    		
    	}
    	
        return false;
    }
    
    
    
    @Override
    public ImportDeviceAction clone()
    {
        // The clone gets its own map with copied lists holding the same connection objects, and
        // this instance's map is emptied, so the recorded connections belong only to the clone.
        ImportDeviceAction action = (ImportDeviceAction)super.clone();
        
        action.removedConn = new HashMap<String, List<EthernetConnection>>();
        
        String deviceId;
        List<EthernetConnection> connsRemoved;
        for(Iterator<String> it= removedConn.keySet().iterator();it.hasNext();)
        {
            deviceId = it.next();
            connsRemoved = new ArrayList<EthernetConnection>(removedConn.get(deviceId));
            action.removedConn.put(deviceId, connsRemoved);
        }
        
        this.removedConn.clear();
        
        return action;
    }

}
