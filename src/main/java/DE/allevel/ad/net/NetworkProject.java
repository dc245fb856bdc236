/*
 * Coordinates one LOGO! network project from a single shared instance that holds the current
 * network editor, its project tree tool and its menu manager. Saving picks a target file, either
 * the existing one or one chosen in a dialog, and then runs a background worker. Importing loads
 * program files as LOGO devices, gives them a new IP address if needed, places their figures in
 * the network drawing and fires network events. Most lookups search the network model's device
 * lists, the drawing's figures or the PC device's linked figures. Closing stops online work,
 * clears the shared state and opens a fresh empty project. Most methods read the editor without a
 * null check, so setNetEditor (or opening a project document) must come first.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationMenuManager;
import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.ProjectFileType;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.OpenNamedDocumentAction;
import DE.allevel.ad.logo.app.persistance.DeviceViewCloser;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.dialog.comp.SaveNetProgressIndicator;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8Update1;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoFileView;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.action.AddNewDeviceAction;
import DE.allevel.ad.net.action.ImportCreateDeviceAction;
import DE.allevel.ad.net.action.PasteDeviceAction;
import DE.allevel.ad.net.event.device.DevicePropertyChangeEvent;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.event.network.project.ProjectEvent;
import DE.allevel.ad.net.model.device.CIMDevice;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.IUnknownDevice;
import DE.allevel.ad.net.model.device.Logo7Device;
import DE.allevel.ad.net.model.device.Logo7SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.Logo8SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.Logo8Update1SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Update2Device;
import DE.allevel.ad.net.model.device.Logo8Update2SlaveDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.persistence.DeviceNotSupportException;
import DE.allevel.ad.net.scan.DeviceScannerManager;
import DE.allevel.ad.net.util.BusConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.net.util.ProjectFileUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.NetworkProjectEditorInfo;
import DE.allevel.ad.pdraw.simulation.NetworkSimulationManager;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.DiagramTreeTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * NetworkProject for LOGO! network
 * 
 */
public class NetworkProject implements Observer {

    /**
     * Created on the first getInstance call and kept from then on; every other part of the project
     * state hangs off this one object.
     */
    private static NetworkProject fSingletonInstance = null;

    /**
     * Created on first request by getNetworkProjectTreeTool; closeAndCreateProject reads this
     * field directly, so it must already exist by then, and afterwards it is replaced with a fresh
     * tool.
     */
    protected NetworkProjectTreeTool fNetworkProjectTreeTool = null;

    /**
     * Created on first request and not reset anywhere in this class, so it outlives
     * closeAndCreateProject.
     */
    protected DiagramTreeTool fDiagramTreeTool = null;

    /**
     * The network editor currently in use; setNetEditor also moves this object's observer
     * registration to the new editor's network model, while closeAndCreateProject clears the field
     * directly before a new project document is opened.
     */
    protected NetworkDrawingEditor fNetEditor = null;

    /**
     * Built lazily around the editor that is current at first access, and cleared on close so that
     * the next access binds to the new editor.
     */
    protected NetworkProjectMenuManager fNetMenuManager = null;
    
    /**
     * Set through setModified and reset to false by closeAndCreateProject; isProjectModified does
     * not read it but inspects the drawings instead.
     */
    protected boolean fModified;
    
    /**
     * resetGoOnline reads this flag to decide whether the scanner manager must be told to go
     * offline.
     */
    protected boolean fGoOnline; // whether we have gone online or not

    public static final int MAX_DEVICE_NUM = 32;

    /**
     * Implementation of the singleton pattern.
     * 
     * @return NetworkProject
     */
    public static NetworkProject getInstance() {
        if (fSingletonInstance == null) {
            fSingletonInstance = new NetworkProject();
        }
        return fSingletonInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object; nothing is set up here because
     * the tools are created lazily and the editor is injected through setNetEditor.
     */
    private NetworkProject() {
    }

    /**
     * @param modified
     *            the modified to set
     */
    public void setModified(boolean modified) {
        this.fModified = modified;
    }
    
    /**
     * @return the modified
     */
    public boolean isModified() {
        return fModified;
    }

    /**
     * @return the goOnline flag
     */
    public boolean isGoOnline() {
        return fGoOnline;
    }

    /**
     * @param goOnline
     *            the goOnline flag to set
     */
    public void setGoOnline(boolean goOnline) {
        this.fGoOnline = goOnline;
    }
    

    /**
     * The same tool is returned on every call until closeAndCreateProject swaps in a new one.
     */
    public NetworkProjectTreeTool getNetworkProjectTreeTool() {
        if (fNetworkProjectTreeTool == null) {
            fNetworkProjectTreeTool = new NetworkProjectTreeTool();
        }
        return fNetworkProjectTreeTool;
    }

    public DiagramTreeTool getDiagramTreeTool() {
        if (fDiagramTreeTool == null) {
            fDiagramTreeTool = new DiagramTreeTool();
        }

        return fDiagramTreeTool;
    }

    public NetworkProjectMenuManager getNetMenuManager() {
        if (fNetMenuManager == null) {
            // Uses the editor that is current at this moment; if none is set yet, the manager is
            // built with null and keeps it until closeAndCreateProject clears this field.
            fNetMenuManager = new NetworkProjectMenuManager(getInstance().getNetworkDrawingEditor());
        }
        return fNetMenuManager;
    }

    /**
     * Saves the network project in a background worker.
     * 
     * @param isCloseProject
     * @param isSaveAs
     * @return the started worker, or null if no file was chosen
     */
    public SaveProjectWorker saveProject(boolean isCloseProject,boolean isSaveAs) {
        // Steps: resolve the target file, start the worker, then record the file in the history.
        // Only resolving the file can end the call early.
        NetworkDrawingEditor netProject = getNetworkDrawingEditor();
        File projectFile = netProject.drawing().getNetworkModel().getProjectFile();
        ProjectFile saveProjectFile = getSaveProjectFile(projectFile, isSaveAs, netProject.drawing().getNetworkModel());
        // Null means the user cancelled the save dialog or an overwrite question; then no worker
        // starts and no history entry is added.
        if (saveProjectFile == null) {
            return null;
        }

        ProgressIndicator progressIndicator = new SaveNetProgressIndicator(isCloseProject, false, isSaveAs,Application.getInstance()
						.getApplicationSurface().getWindow());
        progressIndicator.setTitle(Language.getString("msg.saveTitle", "Save"));
        progressIndicator.setNote(saveProjectFile.getProjectFile().getAbsolutePath());
        // The worker runs in the background and this method does not wait for it; a caller that
        // needs the outcome calls get() on the returned worker, which yields the text "true" or
        // "false", as closeProject and saveAsProject4Exception do.
        SaveProjectWorker saveProjectWorker = new SaveProjectWorker(progressIndicator, netProject, saveProjectFile);
	saveProjectWorker.execute();
                
        // Runs right after execute, not after the worker finishes, so the history entry appears
        // even if the save later fails.
        addToFileHistoryGroup(saveProjectFile.getProjectFile());
        return saveProjectWorker;
    }

    /**
     * Builds an open-document action whose name and document are the saved path and adds it to the
     * application's file history group; the menu manager is cast to ApplicationMenuManager to
     * reach that group.
     */
    private void addToFileHistoryGroup(File saveProjectFile) {
        OpenNamedDocumentAction openNamed = new OpenNamedDocumentAction();
        openNamed.putValue("Name", saveProjectFile.getPath());
        openNamed.setDocument(saveProjectFile);
        openNamed.setOwner(Application.getInstance());
        ((ApplicationMenuManager) Application.getInstance().getMenuManager()).getFileHistoryGroup().addAction(openNamed);
    }

    /**
     * To retrieve IP address of a device
     * 
     * @param device
     * 
     * @return IP address of this device
     */
    public String getIpAddressByEthernetDevice(IEthernetDevice device) {
        // The device must have a figure in the current network drawing; if the lookup returns
        // null, the next call throws a NullPointerException.
        DeviceFigure df = getDeviceFigureByEthernetDevice(getNetworkDrawingEditor().drawing(), device);
        return df.getIPAddress();
    }

    /**
     * A plain save of a file that already exists on disk reuses that file, with the project
     * version taken from its extension. Save-as, or a project file not yet on disk, goes through
     * the save dialog.
     */
    private ProjectFile getSaveProjectFile(File projectFile, boolean isSaveAs, NetworkModel networkModel) {
	ProjectFile saveProjectFile = null;
	if (!isSaveAs && projectFile.exists()) {
	    String filePath = projectFile.getAbsolutePath();
	    // Takes the text after the last dot, e.g. "net.abc" gives "abc"; a path with no dot gives
	    // index -1 + 1 = 0, so the whole path is treated as the extension.
	    String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
	    ProjectFileType projectType = getProjectFileType(fileExtension);
	    saveProjectFile = new ProjectFile(projectType.getProjectVersion(), projectFile);
	} else {
	    saveProjectFile = showProjectSaveDialog();
	}
	return saveProjectFile;
    }

    private ProjectFile showProjectSaveDialog() {
        // Overwritten by the first dialog result inside the loop.
        int dialogResult = JFileChooser.CANCEL_OPTION;

	JFileChooser fileChooser = Application.getInstance().getFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The shared application chooser is reconfigured on each call: files only, a file view
        // built from the editor's storable types, and the project type of this model as the only
        // filter.
        fileChooser.setFileView(new LogoFileView(getNetworkDrawingEditor().getEditorInfo().getStorableFileTypes()));
        fileChooser.resetChoosableFileFilters();

        ProjectFileType projectType = getProjectFileType(getNetworkDrawingEditor().drawing().getNetworkModel());
        fileChooser.addChoosableFileFilter(projectType);

	// The proposed name is the model file's name placed in the last open directory, with its
	// extension cut off; e.g. directory "/work" and model file "net.abc" give "/work/net". The dot
	// test is on the name, and since the name is the last path segment, the last dot of the whole
	// path lies inside it.
	File modelFile = getNetworkDrawingEditor().drawing().getNetworkModel().getProjectFile();
	File defaultFile = new File(Application.getInstance().getLastOpenDirectory().getAbsolutePath() + File.separator
		+ modelFile.getName());
	if (defaultFile.getName().indexOf(".") != -1) {
	    defaultFile = new File(defaultFile.getAbsolutePath()
		    .substring(0, defaultFile.getAbsolutePath().lastIndexOf(".")));
	}
	fileChooser.setFileFilter(projectType);
	fileChooser.setSelectedFile(defaultFile);

	File selectedFile = null;
	// Loops until a name passes every check; each return of null leaves the save without a file.
	eneterDialog: do {
	    boolean fileNameCorrect = true;
	    dialogResult = fileChooser.showSaveDialog(null);
	    selectedFile = fileChooser.getSelectedFile();

	    // Pressing cancel, or ending up with no selection, aborts the whole save.
	    if (dialogResult == JFileChooser.CANCEL_OPTION || selectedFile == null) {
		return null;
	    }

	    String fileName = selectedFile.getName();
	    String extension = Util.getProjectFileExtensionName(fileName);
	    // If the name has no dot, is not recognised as a project file, or carries another
	    // extension than the project type, the extension of the chosen filter is appended. For
	    // example, with extension "abc", "net" becomes "net.abc" and "net.txt" becomes
	    // "net.txt.abc".
	    if (fileName.indexOf(".") == -1 || !ProjectFileUtil.isProjecFile(selectedFile)
		    || !projectType.getExtension().equals(extension)) {

		FileType saveFileType = null;
		// Another FileType filter chosen in the dialog supplies the extension; any other filter
		// falls back to this model's project type.
		if (fileChooser.getFileFilter() instanceof FileType) {
		    saveFileType = (FileType) fileChooser.getFileFilter();
		} else {
		    saveFileType = projectType;
		}
		selectedFile = createProjectFile(selectedFile, saveFileType);
	    }
	    // Overwriting the file the view already uses needs no confirmation. "No" asks again, and
	    // "Cancel" or closing the question aborts the save.
	    if (selectedFile.exists() && !selectedFile.equals(getNetworkDrawingEditor().getView().getModel().getFile())) {
		// The message text fills the chosen file name into its placeholder.
		int overwriteResult = JOptionPane.showConfirmDialog(getNetworkDrawingEditor().getView(), Language
			.getString("msg.overwriteDocument", "File '%' already exists. Overwrite it?", selectedFile
				.getName()), ApplicationUtil.getName(), JOptionPane.YES_NO_CANCEL_OPTION);

		if (overwriteResult == JOptionPane.CANCEL_OPTION || overwriteResult == JOptionPane.CLOSED_OPTION) {
		    return null;
		} else if (overwriteResult == JOptionPane.NO_OPTION) {
		    fileNameCorrect = false;
		}
	    }

	    // Even after a confirmed overwrite, or for the view's own file, a write-protected file
	    // shows a message and the dialog comes back.
	    if (fileNameCorrect && selectedFile.exists() && !selectedFile.canWrite()) {
		fileNameCorrect = false;
		JOptionPane.showMessageDialog(getNetworkDrawingEditor().getView(), Language.getString(
			"msg.writeAsProtection",
			"A write protected file with the same name exists. \nPlease choose another name."), Language
			.getString("app.name.long", "LOGO!Soft Comfort"), JOptionPane.INFORMATION_MESSAGE);
	    }

	    // The only way out of the loop with a file; every failed check leaves fileNameCorrect
	    // false and shows the dialog again.
	    if (fileNameCorrect) {
		break eneterDialog;
	    }
	} while (true);

	// The version comes from this model's project type even when the extension was taken from
	// another filter; the path here is absolute and not blank, so the helper builds a ProjectFile.
	return getProjectFile(projectType, selectedFile.getAbsolutePath());
    }

    private ProjectFileType getProjectFileType(NetworkModel networkModel) {
	return ProjectFileType.getProjectFileType(networkModel);
    }

    /**
     * Looks the type up by the extension text alone; the result is passed on without a null check.
     */
    private ProjectFileType getProjectFileType(String extension) {
	return ProjectFileType.getProjectFileType(extension);
    }

    /**
     * Returns null for a null or blank path; otherwise the file is wrapped with the version of the
     * given project type.
     */
    private ProjectFile getProjectFile(ProjectFileType projectType, String absolutePath) {
	ProjectFile projectFile = null;
	if (absolutePath != null && !absolutePath.trim().equals("")) {
	    File file = new File(absolutePath);
	    projectFile = new ProjectFile(projectType.getProjectVersion(), file);
	}
	return projectFile;
    }

    /**
     * Splits the path at its last separator, removes the type's extension if the name already ends
     * with it, then appends it once. Example: "/d/net.abc" and "/d/net" both give "/d/net.abc";
     * the test is case-sensitive, so "/d/net.ABC" gives "/d/net.ABC.abc". A path without a
     * separator makes substring(0, -1) throw.
     */
    private File createProjectFile(File selectedFile, FileType saveFileType) {
	File newSelectedFile = null;
	String path = selectedFile.getPath();
	String filePath = path.substring(0, path.lastIndexOf(File.separator));
	String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
	if (fileName.endsWith("." + saveFileType.getExtension())) {
	    fileName = fileName.substring(0, fileName.lastIndexOf("."));
	}
	newSelectedFile = new File(filePath + File.separator + fileName + "." + saveFileType.getExtension());

	return newSelectedFile;
    }

    /**
     * 
     * find by device ID
     * 
     * The in-project devices and non project devices will be retrieved also
     * 
     * 
     * @param id
     *            device ID
     * 
     * @return EthernetDevice
     */
    public IEthernetDevice findDeviceByID(String id) {
        // In-project devices are searched before non-project ones, and the first with an equal ID
        // wins; null when no editor is set or nothing matches.
        NetworkDrawingEditor editor = NetworkProject.getInstance().getNetworkDrawingEditor();
        List<IEthernetDevice> devices = new ArrayList<IEthernetDevice>();
        if (editor != null) {
            List<EthernetDevice> projectDevices = editor.view().drawing().getNetworkModel().getInProjectDeviceList();
            List<NonProjectDevice> nonProjectDevice = editor.view().drawing().getNetworkModel().getNonProjectDeviceList();
            devices.addAll(projectDevices);
            devices.addAll(nonProjectDevice);
            for (IEthernetDevice device : devices) {
                if (device.getID().equals(id)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * 
     * finding the device which owns the given Ethernet connection
     * 
     * The in-project devices and non project devices will be retrieved also
     * 
     * 
     * @param conn
     * 
     * @return EthernetDevice
     */
    public IEthernetDevice findOwnerDeviceByConnection(EthernetConnection conn) {
        // Searches the same two lists as findDeviceByID but skips devices without a network
        // configuration; a connection counts as owned when its hashCode equals that of the given
        // connection.
        NetworkDrawingEditor editor = NetworkProject.getInstance().getNetworkDrawingEditor();
        List<IEthernetDevice> devices = new ArrayList<IEthernetDevice>();
        if (editor != null) {
            List<EthernetDevice> projectDevices = editor.view().drawing().getNetworkModel().getInProjectDeviceList();
            List<NonProjectDevice> nonProjectDevice = editor.view().drawing().getNetworkModel().getNonProjectDeviceList();
            devices.addAll(projectDevices);
            devices.addAll(nonProjectDevice);
            Vector<EthernetConnection> tConn;
            for (IEthernetDevice device : devices) {
    		if (device.getNetworkConfiguration() != null) {
		    tConn = device.getNetworkConfiguration().getEthernetConnections();
		    for (EthernetConnection con : tConn) {
			if (con.hashCode() == conn.hashCode()) {
			    return device;
			}
		    }
		}
    	    }
        }
        
        return null;
    }

    /**
     * 
     * Imports devices by the given program files
     * 
     * 
     * @param files
     *            program file array
     * 
     * @return imported device list
     */
    public List<LogoDevice> importDeviceByFiles(File[] files) {
        // The array itself must not be null. Null entries and files missing on disk are skipped,
        // except UntitledFile instances, which need not exist; files whose import fails or is
        // refused in a dialog simply add no device.
        LogoDevice device = null;
        // Sized for every file, though the list holds only the devices that were actually created.
        List<LogoDevice> importedDevList = new ArrayList<LogoDevice>(files.length);
        
        for (File f : files) {
            if (f != null && ((f instanceof UntitledFile) || f.exists())) {
                device = NetworkProject.getInstance().createNewDeviceByFile(f);
                if (device != null) {
                    importedDevList.add(device);
                }
            }
        }
        
        // notifies that the devices have imported and created
        Vector<EthernetConnection> ethConns = null;
        DefaultNetworkEventManager eventMgmrInstance = DefaultNetworkEventManager.getInstance();
        
        // Events go out only after all files are processed: for each device, one CONNECTION_ADD
        // per Ethernet connection, then DEVICE_ADD. addNewDevice has already fired one DEVICE_ADD
        // per device during creation, so listeners receive this one as a second.
        for(LogoDevice dev : importedDevList) {
            ethConns = dev.getNetworkConfiguration().getEthernetConnections();
            for(EthernetConnection con : ethConns) {
                eventMgmrInstance.processNetworkEvent(
                    new EthernetConnectionEvent(dev, NetworkEventType.CONNECTION_ADD, con));
            }
            
            eventMgmrInstance.processNetworkEvent(
                    new DeviceEvent(dev, NetworkEventType.DEVICE_ADD));
        }
        
        return importedDevList;
    }

    /**
     * 
     * create a new device by the given program files
     * 
     * 
     * @param diagramFile
     *            program file
     * 
     * @return LogoDevice
     */
    public LogoDevice createNewDeviceByFile(File diagramFile) {
        // A null file creates nothing and shows no message.
        if (diagramFile == null) {
            return null;
        }
        
        // filter out the case that trying to import a UDF diagram
        String filePath = diagramFile.getPath();
        // The extension is compared case-insensitively, so ".LMA" is refused too.
        if (filePath.toLowerCase().endsWith(".lma")) {
	    // A UDF diagram is refused with an information message and no view is loaded.
	    String message = Language.getString("msg.noUDFDevice", "Can not create device by udf diagram!");
	    String title = Language.getString("msg.loadTitle", "Load file");
	    JOptionPane.showMessageDialog(Application.getInstance().getApplicationSurface(), message, title,
		    JOptionPane.INFORMATION_MESSAGE);
        	    
            return null;
        }
        
        // load the program file
        LogoDrawingView view = (LogoDrawingView)
            Application.getInstance().loadNetDocument(diagramFile, false);
        
        // A null view means the program file could not be loaded, and the call returns null.
        if (view != null) {
            // Hardware IDs below 80 are upgraded to the LOGO! 8.1 hardware before the device is
            // built; e.g. ID 79 is upgraded, while 80 or more is kept.
            Hardware hardware = view.drawing().getWiringDiagram().getHardware();
            
            // update the hardware to LOGO! 8.1 if
            // the program file comes from an older
            // hardware
            if (hardware.getID() < 80) {
                // update the hardware status
                try {
                    // Any exception in the upgrade prints its stack trace and abandons this file;
                    // the loaded view is not closed here.
                    updateHardware(view);
                } catch (Exception exp) {
                    exp.printStackTrace();
                    
                    return null;
                }
            }
            
            // let the new view be seen as modified, and 
            // thus need to saved when closing
            view.getModel().setModified(true);
            
            // get current IP
            WiringDiagram diagram = view.drawing().getWiringDiagram();
            String currentIp = diagram.getNetworkInfo().getIPAddress();
            // An empty IP always gets a new address. A non-empty IP that clashes with an
            // in-project device, as found by findDeviceByIp, which ignores non-project devices,
            // needs the user's consent and then gets a new address. A non-empty IP with no clash
            // is kept.
            boolean updateIpFlag = Util.isEmptyString(currentIp);
            
            // if such a device exists, import the device by
            // giving it a new unique IP address
            if (!updateIpFlag && findDeviceByIp(currentIp) != null) {
        	    String message = Language.getString("msg.importDev.devExisted",
        		    "A device with the IP addree % exists in the Network Project. The IP address and network "
        			    + "\nconfiguration of the importing device must be update if continue. \n\n"
        			    + "Do you still want to import the device?", currentIp);
        	    int choose = JOptionPane.showConfirmDialog(Application.getInstance().getApplicationSurface(),
        		    message, ApplicationUtil.getName(), JOptionPane.YES_NO_OPTION);

        	    // if yes, update the IP
        	    if (choose != JOptionPane.YES_OPTION) {
        		// Any answer other than Yes, including closing the question, refuses the import
        		// and returns null.
        		return null;
        	    } else {
            		updateIpFlag = true;
        	    }
            }
            
            // createNewDevice already adds the device to the project; afterwards the drawing's
            // file is replaced by an untitled file named after the source without its extension,
            // e.g. "pump.xyz" gives "pump".
            LogoDevice device = createNewDevice(view, updateIpFlag);
            // set the new file named after the imported one
            device.getDrawing().setFile(
        	    new UntitledFile(Util.stripFileExtension(diagramFile
        		    .getName())));
            
            return device;
        } else {
            return null;
        }
    }
    
    /**
     * The view's editor is registered as a hardware-changed listener before hardwareChanged is
     * called, so that it receives this very notification; reversing the two calls would leave the
     * editor unaware of the new hardware.
     */
    private void updateHardware(LogoDrawingView view) throws Exception {
        WiringDiagram wd = view.drawing().getWiringDiagram();
        Hardware logo81 = getLogo81Hardware();
        
        wd.getNetworkInfo().setHardware(logo81);
        wd.addHardwareChangedListener(view.editor());
        wd.hardwareChanged(logo81);
    }
    
    /**
     * Factory errors propagate as Exception; createNewDeviceByFile catches them and abandons the
     * import.
     */
    private Hardware getLogo81Hardware() throws Exception {
        return HardwareFactory.getInstance().createInstance(
    	    Logo8Update1.class.getSimpleName());
    }

    /**
     * 
     * create a new device
     * 
     * 
     * @param view
     *            view for this new device
     * 
     * @param updateIpFlag
     *            flag indicating whether need to assign a new IP address to the
     *            new view
     * 
     * @return LogoDevice
     */
    public LogoDevice createNewDevice(LogoDrawingView view, boolean updateIpFlag) {
	// let the new view be seen as modified, and
	// thus need to saved when closing
	view.getModel().setModified(true);

	// get hardware
	Hardware newHardware = view.drawing().getWiringDiagram().getHardware();
	// create new device by the given view and its
	// address, name, etc
	LogoDevice logoDevice = LogoDevice.createLogoDevice(newHardware);
	// The device type is chosen by createLogoDevice from the view's hardware, and the view is
	// bound before the network configuration is read.
	logoDevice.setDrawingView(view);
	NetworkConfiguration networkConfiguration = logoDevice.getNetworkConfiguration();
	// generateNewIpInfoForDevice changes the device's own configuration and returns that same
	// object, so the variable still refers to the device's configuration.
	if (updateIpFlag) {
	    networkConfiguration = generateNewIpInfoForDevice(logoDevice);
	}
	// Links the configuration back to its device in both branches.
	networkConfiguration.setDevice(logoDevice);
	// Places the figure, creates the tree node and fires DEVICE_ADD; it may first open a network
	// project document if none exists.
	addNewDevice(logoDevice);
	// The view is registered with the application only after the device is part of the network,
	// and the model's file is then bound to the device.
	Application.getInstance().addDocument(view);
	// bind the model's file to the new device
	view.getModel().setFile(new UntitledFile(logoDevice));

	return logoDevice;
    }

    /**
     * To generate an new IP for a device
     * 
     * @param device
     * 
     * @see IEthernetDevice
     * 
     * @return a new NetworkConfiguration
     */
    public NetworkConfiguration generateNewIpInfoForDevice(IEthernetDevice device) {
        NetworkConfiguration networkConfig = device.getNetworkConfiguration();
	List<String> remoteIpList = new ArrayList<String>(16);
	Iterator<EthernetConnection> iterator = networkConfig.getEthernetConnections().iterator();
	while (iterator.hasNext()) {
	    EthernetConnection con = iterator.next();
	    if (con == null) {
		// Removing through the iterator changes the device's own connection vector, so null
		// entries are gone afterwards even for callers that ignore the result.
		iterator.remove();
	    } else {
		remoteIpList.add(EthernetConnectionUtil.getRemoteIpForConnection(con));
	    }
	}

        String newIpAddr = DeviceIpAddrUtil.getNonConflictIpAddr(remoteIpList);

        networkConfig.setIPAddress(newIpAddr);
        // Overwrites whatever mask the device had before.
        networkConfig.setSubnetMask("255.255.255.0");
        networkConfig.setGateWay(DeviceIpAddrUtil.getDefaultGateway());
        
        return networkConfig;
    }

    /**
     * @param device
     * @return true if device is in network project,false otherwise.
     */
    public boolean isProjectDevice(IEthernetDevice device) {
        // Non-project and unknown devices are the two kinds excluded; addNewDevice relies on this
        // test before casting to EthernetDevice for the tree node.
        return !(device instanceof NonProjectDevice) && !(device instanceof IUnknownDevice);
    }

    /**
     * 
     * add the device to network project.
     * 
     * @param device
     *            EthernetDevice
     * @return true if the device is added successfully.
     */
    public boolean addNewDevice(IEthernetDevice device) {
    	/* Make sure NetworkProject item is created */
    	if ( getInstance().getNetworkDrawingEditor() == null )
    	{
    		// The lines below read fNetEditor directly, so opening this document has to leave a
    		// network editor set; otherwise getView throws a NullPointerException.
    		Application.getInstance().newDocument(new NetworkProjectEditorInfo(), false);
    	}

    	NetworkDrawingView view = fNetEditor.getView();
        NetworkDrawing drawing = view.drawing();

        // The figure starts at the drawing's inserting point and enters the drawing through its
        // constraint; addUnknownDevice additionally calls drawing.add.
        DeviceFigure insertedFigure = new DeviceFigure(device, drawing.getInsertingPoint());
        insertedFigure.getConstraint().insert(drawing);

        if (isProjectDevice(device)) {
            // Only project devices get a node in the project tree; non-project and unknown devices
            // appear in the drawing only.
            NetworkProject.getInstance().getNetworkProjectTreeTool().createNewDeviceNode((EthernetDevice) device, false);
        }

        // Draws the bus connection line for the new figure before the drawing is refreshed.
        BusConnectionLineUtil.insertBusConnectionLine(drawing, insertedFigure);

        drawing.forceUpdate();

        // The new figure becomes the only selection and is scrolled into view, so the user sees
        // where it was placed.
        view.clearSelection();
        view.addToSelection(insertedFigure);
        view.scrollToFigure(insertedFigure);

        // notifies that a new device is created
        DefaultNetworkEventManager.getInstance().processNetworkEvent(
        	new DeviceEvent(device, NetworkEventType.DEVICE_ADD));

        // Returns true on every path that does not throw; DEVICE_ADD has been fired last, after
        // the figure and tree node exist.
        return true;
    }

    /**
     * 
     * add the device to network project.
     * 
     * @param device
     *            EthernetDevice
     * @return true if the device is added successfully.
     */
    public boolean addUnknownDevice(IEthernetDevice device) {
	// Unlike addNewDevice, this does not create a project document, so a network editor must
	// already be set, and no tree node is created.
	NetworkDrawingView view = fNetEditor.getView();
	NetworkDrawing drawing = view.drawing();

	DeviceFigure insertedFigure = new DeviceFigure(device, drawing.getInsertingPoint());
	insertedFigure.getConstraint().insert(drawing);
        // Adds the figure to the drawing directly after the constraint insert.
        drawing.add(insertedFigure);
       
        BusConnectionLineUtil.insertBusConnectionLine(drawing, insertedFigure);
            
        view.clearSelection();
        view.addToSelection(insertedFigure);
        view.scrollToFigure(insertedFigure);

        drawing.forceUpdate();

        // notifies that a new device is created
        DefaultNetworkEventManager.getInstance().processNetworkEvent(
        	new DeviceEvent(device, NetworkEventType.DEVICE_ADD));

        // Returns true on every path that does not throw.
        return true;
    }
        
    /**
     * create a non Project device on an ethernet interface with
     * outOfProjectDevice
     * 
     * @param fromDevice
     * 
     * @see IEthernetDevice
     * 
     * @param fromConId
     *            the id of the ethernet interface on the from device
     * 
     * @param outOfProjectDevice
     * 
     * @see NonProjectDevice
     * 
     * @return true if the device is created.
     */
    public boolean addNewOutOfProjectDevice(IEthernetDevice fromDevice, int fromConId,
            NonProjectDevice outOfProjectDevice) {
        // Finds the interface figure of the source device for the given connection id, and
        // attaches the new non-project figure to it; no network event is fired here.
        DeviceIfcFigure fromIfcFigure = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(fromDevice, fromConId);
        NonProjectDeviceFigure insertedFigure = new NonProjectDeviceFigure(outOfProjectDevice, fromIfcFigure);

        NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
        Drawing drawing = view.drawing();

        insertedFigure.getConstraint().insert(drawing);
        // Refreshes through the editor's drawing, then scrolls the view to the new figure; the
        // method returns true on every path that does not throw.
        NetworkProject.getInstance().getNetworkDrawingEditor().drawing().forceUpdate();

        view.scrollToFigure(insertedFigure);
        
        return true;
    }

    /**
     * remove the nonProjectDevice on this ethernet interface.
     * 
     * @param fromDevice
     *            the device which the nonProjectDevice will be removed.
     * @param fromConId
     *            the id of the ethernet interface which the nonProjectDevice
     *            will be removed.
     * @return true if the nonProect device is removed.
     */
    public boolean removeOutOfProjectDevice(IEthernetDevice fromDevice, int fromConId) {
        // Scans the figures for a non-project figure attached to the very same interface figure
        // (compared with ==); only the first match is deleted, then the scan stops, and false
        // means none was found.
        NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
        DeviceIfcFigure fromIfcFigure = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(fromDevice, fromConId);

        // remove NonProjectDevice
        Figure figure = null;
        FigureEnumeration figureEnum = view.drawing().figures();

        while (figureEnum.hasMoreElements()) {
            figure = figureEnum.nextFigure();
            if (figure instanceof NonProjectDeviceFigure
                    && ((NonProjectDeviceFigure) figure).getIfcFigure() == fromIfcFigure) {
                figure.getConstraint().delete();
                NetworkProject.getInstance().getNetworkDrawingEditor().drawing().forceUpdate();

                return true;
            }
        }

        return false;
    }

    /**
     * The view is built from the editor class name and registered with the application only if
     * creation succeeded; otherwise null is returned.
     */
    public View newDiagramDocument(EditorInfo editorInfo) {
	View view = null;
	view = Application.getInstance().createView(editorInfo.getEditorClassName(), false);
	if (view != null) {
	    Application.getInstance().addDocument(view);
	}

	return view;
    }

    /**
     * Set the NetworkDrawingEditor.
     * 
     * @param netEditor
     *            NetworkDrawingEditor
     */
    public void setNetEditor(NetworkDrawingEditor netEditor) {
	// Moves the observer registration from the old editor's network model to the new one, so
	// update() re-evaluates the actions whenever the current model notifies its observers.
	if (fNetEditor != null) {
	    fNetEditor.drawing().getNetworkModel().deleteObserver(this);
	}

	fNetEditor = netEditor;

	if (fNetEditor != null) {
	    fNetEditor.drawing().getNetworkModel().addObserver(this);
	}
    }

    /**
     * Get the current network project editor.
     * 
     * @return NetworkDrawingEditor
     */
    public NetworkDrawingEditor getNetworkDrawingEditor() {
        return fNetEditor;
    }

    /**
     * Only LogoDrawingView views map to devices; any other view, or null, gives null.
     */
    public EthernetDevice getEthernetDevice(View view) {
    	if ((view != null) && (view instanceof LogoDrawingView)) {
            return getEthernetDevice(((LogoDrawingView)view).drawing());
        }

        return null;
    }

    /**
     * A linear search of in-project devices for a LogoDevice whose drawing is this same instance;
     * returns null when the drawing is null, no editor is set or nothing matches.
     */
    public EthernetDevice getEthernetDevice(LogoDrawing drawing) {
        if (drawing != null && (getInstance().getNetworkDrawingEditor()) != null) {
            NetworkModel wdNet = getInstance().getNetworkDrawingEditor().drawing().getNetworkModel();
            List<EthernetDevice> devices = wdNet.getInProjectDeviceList();

            for (EthernetDevice device: devices) {
        	    if ((device instanceof LogoDevice) && ((LogoDevice) device).getDrawing() == drawing) {
        	        return device;
        	    }
            }
        }

        return null;
    }

    /**
     * Fires a diagramStatus change from opend to closed for the device behind the view; views
     * without a device are ignored.
     */
    public void closeView(View view) {
	EthernetDevice device = getEthernetDevice(view);
	if (device != null) {
	    device.fireDevicePropertyChangeEvent(new DevicePropertyChangeEvent(device, "diagramStatus", "diagramStatus",
		    DevicePropertyChangeEvent.EditorStatus.opend, DevicePropertyChangeEvent.EditorStatus.closed));
	}
    }

    /**
     * Fires a diagramStatus change from actived back to opend.
     */
    public void deactivateView(View view) {
	EthernetDevice device = getEthernetDevice(view);
	if (device != null) {
	    device.fireDevicePropertyChangeEvent(new DevicePropertyChangeEvent(device, "diagramStatus", "diagramStatus",
		    DevicePropertyChangeEvent.EditorStatus.actived, DevicePropertyChangeEvent.EditorStatus.opend));
	}
    }

    /**
     * For LOGO devices the view also becomes the editor's active view before the status change
     * from opend to actived is fired; the view's editor is cast to LogoComfort.
     */
    public void activateView(View view) {
	EthernetDevice device = getEthernetDevice(view);
	if (device != null) {
	    if (device instanceof LogoDevice) {
		((LogoComfort) view.getEditor()).setActiveView((LogoDrawingView) view);
	    }
	    device.fireDevicePropertyChangeEvent(new DevicePropertyChangeEvent(device, "diagramStatus", "diagramStatus",
		    DevicePropertyChangeEvent.EditorStatus.opend, DevicePropertyChangeEvent.EditorStatus.actived));
	}
    }

    /**
     * Returns -1 when the project was saved, discarded or left open on exit. Returns
     * JOptionPane.CANCEL_OPTION when the user cancels or closes the prompt or cancels the save file
     * dialog, or when the save on exit fails. Online test and simulation are stopped before asking,
     * even if the user then cancels.
     */
    public int closeProject(boolean exit) {
	// Starts as -1, which the caller reads as "go on"; only the cancel paths replace it.
	int result = -1;

        Util.deactivateAllOnlineTestAndSimulation();

	// An unmodified project returns -1 at once when exiting; otherwise it is reset and recreated
	// without asking.
	if (isProjectModified()) {
	    int dialogResult = JOptionPane.showConfirmDialog(null, Language.getString("msg.closeUnsavedProject",
		    "Do you want to save the changes to the current project?"), ApplicationUtil.getName(),
		    JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
	    if (dialogResult == JOptionPane.YES_OPTION) {
		// Starts the save with the close flag set; a null worker means the file dialog was
		// cancelled.
		SaveProjectWorker saveProjectWorker = saveProject(true, false);
		if (saveProjectWorker == null) {
		    result = JOptionPane.CANCEL_OPTION;
		    return result;
		}
		// On exit the caller waits for the background save, so the application does not quit
		// before the file is written. A DeviceNotSupportException from the save leads to a save-as
		// prompt. A save that fails or is cancelled cancels the exit.
		if (exit) {
		    try {
			// The worker reports its result as text; the text "false" cancels the exit.
			if ("false".equals(saveProjectWorker.get())) {
			    return JOptionPane.CANCEL_OPTION;
			}
		    } catch (InterruptedException | CancellationException e) {
			// A save that fails to write cancels its own worker.
			e.printStackTrace();
			return JOptionPane.CANCEL_OPTION;
		    } catch (ExecutionException e) {
			e.printStackTrace();
			// Only a DeviceNotSupportException as the cause leads to a save-as; if that save-as
			// succeeds, the exit continues to resetGoOnline and returns -1.
			if (!(e.getCause() instanceof DeviceNotSupportException) || !saveAsProject4Exception()) {
			    return JOptionPane.CANCEL_OPTION;
			}
		    }
		}
		// When not exiting, nothing here waits for the worker or recreates the project; only the
		// online state is reset.
		resetGoOnline();
	    } else if (dialogResult == JOptionPane.NO_OPTION) {
		// Discarding changes resets the online state; the project is closed and recreated only
		// when the application is not exiting.
		resetGoOnline();
		if (!exit) {
		    NetworkModel wdNet = getNetworkDrawingEditor().drawing().getNetworkModel();
		    closeAndCreateProject(wdNet);
		}
	    } else if (dialogResult == JOptionPane.CANCEL_OPTION || dialogResult == JOptionPane.CLOSED_OPTION) {
		// Cancel and closing the question both report CANCEL_OPTION; no other answer changes the
		// result.
		result = JOptionPane.CANCEL_OPTION;
	    }
	} else if (!exit) {
	    resetGoOnline();
	    NetworkModel wdNet = getNetworkDrawingEditor().drawing().getNetworkModel();
	    closeAndCreateProject(wdNet);
	}
	return result;
    }

    /**
     * Returns false when the save-as dialog is cancelled or the save fails.
     */
    public boolean saveAsProject4Exception() {
        // Runs a save-as with the close flag and blocks on the worker; true only when its result
        // text is "true", and false for a cancelled dialog, an interrupted or cancelled worker, or
        // a failed save.
        SaveProjectWorker saveasProjectWorker = saveProject(true, true);
        if (saveasProjectWorker == null) {
            return false;
        }
        try {
	    return "true".equals(saveasProjectWorker.get());
	} catch (InterruptedException | CancellationException | ExecutionException exp) {
	    exp.printStackTrace();
	}
	return false;
    }

    /**
     * Goes offline through the scanner manager only when the flag is set, but always empties the
     * PC device's linked figures; fGoOnline itself is left unchanged, setGoOnline changes it.
     */
    public void resetGoOnline() {
        if (isGoOnline()) {
	    DeviceScannerManager.getInstance().goOffline();
        }
        ((PCDevice) DeviceFigure.getPCDeviceFigure().getEthernetDevice()).getLinkedDeviceFigureVector().removeAllElements();
    }

    /**
     * Closes every view of the device's editor through a DeviceViewCloser; a device without a
     * drawing view is skipped. The views are copied first so the loop runs over a fixed snapshot
     * while views are closed.
     */
    public void closeViewsForDevice(LogoDevice device) {
        LogoDrawingView view = device.getDrawingView();
        if (view == null) {
            return;
        }

        LogoComfort editor = view.getEditor();
        List<View> views = new ArrayList<View>(editor.getViews());
        DeviceViewCloser closer = new DeviceViewCloser();
        for (View v: views) {
            closer.close(v);
        }
    }

    /**
     * Same shape as closeViewsForDevice but closes each view through the application with the text
     * "Project"; used while tearing down a whole project.
     */
    private void closeDeviceViews(LogoDevice device) {
	LogoDrawingView view = device.getDrawingView();
	if (view == null) {
	    return;
	}

	LogoComfort editor = view.getEditor();
	List views = new ArrayList(editor.getViews());
	for (Object v: views) {
	    Application.getInstance().closeDeviceView(device, (View)v, "Project");
	}
    }

    /**
     * Order: stop online mode, clear simulation managers, close each LOGO device's views and
     * remove each device's tree node, then clear the shared state. The removal reads
     * fNetworkProjectTreeTool directly, so the tree tool must exist at this point.
     */
    public void closeAndCreateProject(NetworkModel wdNet) {
	resetGoOnline();

	NetworkSimulationManager.getInstance().clearSimulationManagers();

	for (EthernetDevice device: wdNet.getInProjectDeviceList()) {
	    if (device instanceof LogoDevice) {
		closeDeviceViews((LogoDevice) device);
	    }
	    fNetworkProjectTreeTool.removeDeviceNode(device);
	}

	fNetMenuManager = null;
	fNetEditor = null;
	fModified = false;
	fNetworkProjectTreeTool = null;
	// Name and IP address helpers are reinitialised so that the next project starts its naming and
	// address choice afresh.
	DeviceNameUtil.reInitDeviceNameUtil();
	DeviceIpAddrUtil.reInitIpAddressUtil();

	fNetworkProjectTreeTool = new NetworkProjectTreeTool();

	// Opening a new project document is expected to set a new editor, which enableDisableActions
	// below needs; PROJECT_CLOSED is fired only after that document exists.
	Application.getInstance().newDocument(new NetworkProjectEditorInfo(), false);
	DefaultNetworkEventManager.getInstance().processNetworkEvent(
		new ProjectEvent(NetworkProject.getInstance(), NetworkEventType.PROJECT_CLOSED));

	NetworkProject.getInstance().enableDisableActions();
    }

    /**
     * Modified when the network drawing is, or when any LOGO device whose drawing is set has a
     * modified drawing; devices without a set drawing are skipped, and fModified is not consulted.
     */
    public boolean isProjectModified() {
        NetworkDrawing drawingNet = getNetworkDrawingEditor().drawing();
        if (drawingNet.isModified()) {
            return true;
        }

        NetworkModel wdNet = drawingNet.getNetworkModel();
        for (EthernetDevice device: wdNet.getInProjectDeviceList()) {
    	    if (device instanceof LogoDevice) {
    		LogoDevice logoDevice = (LogoDevice) device;
    		if (logoDevice.isDrawingSet()) {
    		    LogoDrawing ld = logoDevice.getDrawing();
    		    if (ld.isModified()) {
    		        return true;
    		    }
    		}
    	    }
        }

        return false;
    }

    /**
     * 
     * finding a device(in-project devices) by the given IP address
     * 
     * the non project devices will NOT be retrieved
     * 
     * 
     * @param deviceIp
     * 
     * @return EthernetDevice
     */
    public EthernetDevice findDeviceByIp(String deviceIp) {
        // Searches in-project devices only and returns the first with an equal IP; null entries
        // are skipped, and null is returned when no editor is set.
        List<EthernetDevice> inProjectDeviceList = new ArrayList<EthernetDevice>();
        
        if ((getInstance().getNetworkDrawingEditor()) != null) {
            NetworkModel wdNet = getInstance().getNetworkDrawingEditor().drawing().getNetworkModel();
            inProjectDeviceList = wdNet.getInProjectDeviceList();
            
            for (EthernetDevice dev : inProjectDeviceList) {
                if (dev != null && dev.getNetworkConfiguration().getIPAddress().equals(deviceIp)) {
                    return dev;
                }
            }
        }
        
        return null;
    }
    
    /**
     * 
     * finding a list of unknown devices by the given IP address
     * 
     * 
     * @param deviceIp
     * 
     * @return unknown device list
     */
    public List<EthernetDevice> findUnknownDeviceByIp(String deviceIp) {
        // Collects every unknown device with this IP, not just the first; deviceIp must not be
        // null because equals is called on it, and the list is empty when no editor is set.
        List<EthernetDevice> deviceList = new ArrayList<EthernetDevice>();
        
        if ((getInstance().getNetworkDrawingEditor()) != null) {
            NetworkDrawing ldNet = fNetEditor.drawing();
            List<IUnknownDevice> allUnknownDevices = ldNet.getNetworkModel().getUnknowDeviceList();
            
            for (IUnknownDevice device : allUnknownDevices) {
        	if (deviceIp.equals(device.getIpAddress())) {
                    deviceList.add((EthernetDevice)device);
                }
            }
        }
        
        return deviceList;
    }
    
    /**
     * A null device gives null; otherwise the first device figure whose device ID matches is
     * returned, or null.
     */
    public DeviceFigure getDeviceFigureByEthernetDevice(NetworkDrawing drawing, IEthernetDevice device) {
	if (device == null) {
	    return null;
	}

	Figure figure;
	FigureEnumeration figureEnum = drawing.figures();
	while (figureEnum.hasMoreElements()) {
	    figure = figureEnum.nextFigure();
	    if (figure instanceof DeviceFigure && ((DeviceFigure) figure).getEthernetDevice().getID() == device.getID()) {
		return (DeviceFigure) figure;
	    }
	}

	return null;
    }

    /**
     * Non-project figures are matched by IDs compared with equals; null when none matches.
     */
    public NonProjectDeviceFigure getNonProjectDeviceFigureByEthernetDevice(NetworkDrawing drawing, NonProjectDevice device) {

        FigureEnumeration figureEnum = drawing.figures();

        while (figureEnum.hasMoreElements()) {
            Figure figure = figureEnum.nextFigure();
            if (figure instanceof NonProjectDeviceFigure && ((NonProjectDeviceFigure) figure).getEthernetDevice().getID().equals(device.getID())) {
                return (NonProjectDeviceFigure) figure;
            }
        }
        return null;
    }

    /**
     * Delegates to the three-argument linked-figure search and unwraps the device; null when no
     * figure matches.
     */
    public IEthernetDevice retrieveEthernetDevice(String ip, String mac, Class deviceClass) {
        IEthernetDevice device = null;

        DeviceFigure df = retrieveDeviceFigureInLinkedDevices(ip, mac, deviceClass);

        if (df != null) {
            device = df.getEthernetDevice();
        }

        return device;
    }

    // for Logo8Device, find device by MAC
    public DeviceFigure retrieveDeviceFigure(String localMacAddr) {
        // The instanceof test also accepts subclasses of Logo8Device; localMacAddr must not be
        // null, and the first figure with an equal MAC is returned.
        Figure f;
        FigureEnumeration fe = getNetworkDrawingEditor().drawing().figures();

        while (fe.hasMoreElements()) {
            f = fe.nextFigure();
            if (f instanceof DeviceFigure) {
                IEthernetDevice device = ((DeviceFigure) f).getEthernetDevice();
                if (device instanceof Logo8Device) {
                    if (localMacAddr.equals(device.getNetworkConfiguration().getMACAddress())) {
                        return (DeviceFigure) f;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Retrieve the unknown device figure with the given MAC address among the
     * linked device figures.
     * 
     * @param macAddr
     * @return the matching device figure, or null
     */
    public DeviceFigure retrieveDeviceFigureInLinkedDevices(String macAddr) {
        // Only unknown devices among the PC device's linked figures are checked, and only their
        // device MAC is compared.
        Vector<DeviceFigure> deviceFigures = getLinkedDeviceFigures();

        Enumeration<DeviceFigure> e = deviceFigures.elements();

        while (e.hasMoreElements()) {
            DeviceFigure df = e.nextElement();
            IEthernetDevice device = df.getEthernetDevice();
            if (device instanceof IUnknownDevice) {
        	    String deviceMac = ((IUnknownDevice) device).getMacAddress();

        	    if (macAddr.equals(deviceMac)) {
        		return df;
        	    }
            }
        }

        return null;
    }

    /**
     * Retrieve the device figure matching the given address and class among
     * the linked device figures.
     * 
     * @param ipAddr
     * @param macAddr
     * @param deviceClass
     * @return the matching device figure, or null
     */
    public DeviceFigure retrieveDeviceFigureInLinkedDevices(String ipAddr, String macAddr, Class deviceClass) {
        // Known devices are searched before unknown ones. An unknown device matches by either the
        // figure's or the device's MAC. A known device must have exactly the given class and equal
        // IP and MAC, so a known match wins over an unknown device with the same MAC.
        Vector<DeviceFigure> deviceFigures = reSortLinkedDeviceFigures();

        Enumeration<DeviceFigure> e = deviceFigures.elements();
        while (e.hasMoreElements()) {
            DeviceFigure df = e.nextElement();
            IEthernetDevice device = df.getEthernetDevice();
            // unknow device
            if (device instanceof IUnknownDevice) {
                String deviceMac = df.getMacAddress();
                if (macAddr.equals(deviceMac) || macAddr.equals(((IUnknownDevice) device).getMacAddress())) {
                    return df;
                }
		// know device
            } else {
                if (device.getClass() == deviceClass) {
                    String deviceIp = df.getIPAddress();
                    String deviceMac = df.getMacAddress();

                    if (deviceIp != null && deviceIp.equals(ipAddr)) {
                        // When the figure's IP matches but its MAC is empty, it takes the given
                        // MAC. For example, a figure with IP A and no MAC, queried with IP A and
                        // MAC M, is given M and then matches.
                        if (macAddr != null && (deviceMac == null || "".equals(deviceMac))) {
                            df.setMacAddress(macAddr);
                        }
                        deviceMac = df.getMacAddress();
                    }

                    if (ipAddr.equals(deviceIp) && deviceMac.equals(macAddr)) {
                        return df;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A stable split: known device figures first, then unknown ones, each in their original order;
     * a new vector is returned and the original is not reordered.
     */
    private Vector<DeviceFigure> reSortLinkedDeviceFigures() {
        Vector<DeviceFigure> deviceFigures = getLinkedDeviceFigures();

        Vector<DeviceFigure> newLinkedDeviceFigures = new Vector<DeviceFigure>();
        Vector<DeviceFigure> unknownDeviceFigures = new Vector<DeviceFigure>();

        for (DeviceFigure df : deviceFigures) {
            IEthernetDevice device = df.getEthernetDevice();
            if (device instanceof IUnknownDevice) {
                unknownDeviceFigures.add(df);
            } else {
                newLinkedDeviceFigures.add(df);
            }
        }
        newLinkedDeviceFigures.addAll(unknownDeviceFigures);
        return newLinkedDeviceFigures;
    }

    /**
     * Retrieve a device figure which is not among the linked device figures.
     * 
     * @param ipAddress
     * @param deviceClass
     * @return the matching device figure, or null
     */
    public DeviceFigure retrieveDeviceFigureWithoutLinkedDevices(String ipAddress, Class deviceClass) {
        // Searches drawing figures outside the linked list for the exact device class and an equal
        // IP; contains is checked once per figure, and the first match is returned.
        Figure f;
        FigureEnumeration fe = getNetworkDrawingEditor().drawing().figures();

        while (fe.hasMoreElements()) {
            f = fe.nextFigure();
            if (f instanceof DeviceFigure) {
                if (!getLinkedDeviceFigures().contains(f)) {
                    IEthernetDevice device = ((DeviceFigure) f).getEthernetDevice();
                    if (device.getClass() == deviceClass) {
                        String deviceIp = device.getIpAddress();
                        if (ipAddress.equals(deviceIp)) {
                            return (DeviceFigure) f;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Get all current linked device figures in current network model
     * 
     * @return the linked device figures of the PC device
     */
    public Vector<DeviceFigure> getLinkedDeviceFigures() {
        // The linked figures are held by the PC device of the PC device figure; the cast assumes
        // that figure's device is a PCDevice.
        PCDevice pc = (PCDevice) DeviceFigure.getPCDeviceFigure().getEthernetDevice();
        return pc.getLinkedDeviceFigureVector();
    }

    /**
     * Keeps the order of the linked figures, skips null entries and unknown devices, and keeps
     * only LOGO devices and slave devices.
     */
    public Vector<IEthernetDevice> getCheckedDeviceVector() {
    	Vector<IEthernetDevice> deviceVector = new Vector<IEthernetDevice>();
        
        Vector<DeviceFigure> linkedDeviceFigureVector = getLinkedDeviceFigures();
        Enumeration<DeviceFigure> e = linkedDeviceFigureVector.elements();
        while (e.hasMoreElements()) {
            DeviceFigure df = e.nextElement();
            if (df != null) {
        	    IEthernetDevice device = df.getEthernetDevice();
	            // know device
	            if (!(device instanceof IUnknownDevice)) {
	            	if ( (device instanceof LogoDevice) || (device instanceof SlaveDevice) )
	                    deviceVector.add(df.getEthernetDevice());
	            }
            }
        }
        return deviceVector;
    }

    public NetworkModel getNetworkModel() {
        // Throws a NullPointerException when no editor is set.
        return fNetEditor.view().drawing().getNetworkModel();
    }

    /**
     * True while the model reports it is not full; the limit itself lives in the model.
     */
    public boolean checkCapacity() {
        return !getNetworkModel().isFull();
    }

    /**
     * Replaces a LOGO device with one built for the new hardware. Unknown new hardware closes the
     * device's views first. DEVICE_REMOVE is fired for the old device, then the new one receives
     * ID, name, IP, MAC, gateway and the drawing view.
     */
    public LogoDevice deviceChanged(LogoDevice logoDevice, Hardware newHw, Hardware oldHw) {
        if (newHw instanceof Unknown) {
            getInstance().closeViewsForDevice(logoDevice);
        }

        DefaultNetworkEventManager.getInstance().processNetworkEvent(
                new DeviceEvent(logoDevice, NetworkEventType.DEVICE_REMOVE));

        LogoDevice newDevice = LogoDevice.createLogoDevice(newHw);
        newDevice.setID(logoDevice.getID());
        newDevice.setName(logoDevice.getName());
        newDevice.getNetworkConfiguration().setIPAddress(logoDevice.getNetworkConfiguration().getIPAddress());
        newDevice.getNetworkConfiguration().setMACAddress(logoDevice.getNetworkConfiguration().getMACAddress());
        newDevice.getNetworkConfiguration().setGateWay(logoDevice.getNetworkConfiguration().getGateWay());
        newDevice.setDrawingView(logoDevice.getDrawingView());

        // if the hardware is changed from a unknown one, then find a new place
        // at the end of the tree node.
        if (oldHw instanceof Unknown) {
            // Coming from unknown hardware, the device has no tree node to update, so a new node
            // is added at the end.
            getInstance().getNetworkProjectTreeTool().createNewDeviceNode(newDevice, false);
        } else {
            getInstance().getNetworkProjectTreeTool().updateNetworkProjectTreeNode(logoDevice, newDevice);
        }

        NetworkDrawing drawingNet = getInstance().getNetworkDrawingEditor().drawing();
        NetworkModel wdNet = drawingNet.getNetworkModel();

        // Looked up with the old device while the figure still refers to it; the figure is then
        // switched to the new device and its bus line is refreshed.
        DeviceFigure figure = getInstance().getDeviceFigureByEthernetDevice(drawingNet, logoDevice);
        if (figure != null) {
            figure.setDevice(newDevice);
            BusConnectionLineUtil.refreshBusConnectionLine(figure);
        }

        drawingNet.forceUpdate();

        // The old device leaves the model; the new one joins it, and gets network listeners on its
        // wiring diagram, only when it is not an unknown device, after which DEVICE_ADD is fired.
        wdNet.removeEthernetDevice(logoDevice);
        if (!(newDevice instanceof IUnknownDevice)) {
            wdNet.addEthernetDevice(newDevice);
            Application.getInstance().registerNetworkListners(newDevice.getWiringDiagram());
        }

        // notifies that a new device is created
        DefaultNetworkEventManager.getInstance().processNetworkEvent(
                new DeviceEvent(newDevice, NetworkEventType.DEVICE_ADD));

        return newDevice;
    }

    /**
     * Looks up the paste, add and import actions by class name. With capacity left, add and import
     * are enabled and paste only if the clipboard holds something it accepts; a full model
     * disables all three.
     */
    public void enableDisableActions() {
	PasteDeviceAction pasteAction = (PasteDeviceAction) getNetworkDrawingEditor().getActionFactory().getAction(
		"DE.allevel.ad.net.action.PasteDeviceAction");
	AddNewDeviceAction addNewDeviceAction = (AddNewDeviceAction) getNetworkDrawingEditor().getActionFactory().getAction(
		"DE.allevel.ad.net.action.AddNewDeviceAction");
	ImportCreateDeviceAction importDeviceAction = (ImportCreateDeviceAction) getNetworkDrawingEditor()
		.getActionFactory().getAction("DE.allevel.ad.net.action.ImportCreateDeviceAction");

	// DeviceNumber check
	if (getInstance().checkCapacity()) {
	    pasteAction.setEnabled(pasteAction.checkClipBoard());
	    addNewDeviceAction.setEnabled(true);
	    importDeviceAction.setEnabled(true);
	} else {
	    pasteAction.setEnabled(false);
	    addNewDeviceAction.setEnabled(false);
	    importDeviceAction.setEnabled(false);
	}
    }

    /**
     * @param device
     * @return if upload action toolbar should be enable or not
     */
    public boolean isUploadActionToBeEnable(IEthernetDevice device) {
	// Unknown devices allow upload only while the model has capacity; LOGO and TDE devices always
	// allow it, and anything else, including null, does not.
	if (device != null && device instanceof IUnknownDevice) {
	    if (getInstance().checkCapacity()) {
		return true;
	    }
	    return false;
	} else if (device != null && (device instanceof LogoDevice || device instanceof LogoTDEDevice)) {
	    return true;
	}
	return false;
    }

    /**
     * The device must have a drawing view; true when its editor's current tool is the online test
     * tool or the simulation tool.
     */
    public boolean isSimulatingOrOnlinetest(LogoDevice device) {
        boolean result = false;
        if (device != null) {
            LogoComfort editor = device.getDrawingView().getEditor();
            if (editor.tool() instanceof OnlineTestTool || editor.tool() instanceof SimulationTool) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void update(Observable o, Object arg) {
	enableDisableActions();
    }

    /**
     * A fresh array is built on every call, so a caller may change it without affecting later
     * calls; the first row groups the LOGO device classes.
     */
    public Class[][] getSupportDeviceList() {
		Class[][] supportDevices = {
			{ LogoDevice.class, Logo7Device.class, Logo7SlaveDevice.class, Logo8Device.class, Logo8SlaveDevice.class, Logo8Update1Device.class,
			Logo8Update1SlaveDevice.class,  Logo8Update2Device.class, Logo8Update2SlaveDevice.class},
			{ S7Device.class, S7Device.class},
			{ ModbusDevice.class },
			{ SimaticPanelDevice.class, SimaticPanelDevice.class},
			{ LogoTDEDevice.class, LogoTDEDevice.class },
			{ CIMDevice.class },
		};
		return supportDevices;
    }
}
