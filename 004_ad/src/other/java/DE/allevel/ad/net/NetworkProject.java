/*
 * Keeps the one network project that is open in the editor and coordinates its editor, project
 * tree, menus, device figures and online state. Device creation goes from a diagram file through
 * createNewDeviceByFile and createNewDevice into addNewDevice, which updates the wiring model, the
 * project tree and the drawing, then fires a network event. Saving picks a target file through a
 * file chooser, then hands the write to a SaveProjectWorker; closeProject and
 * closeAndCreateProject tear down device views and reset the shared state before opening a fresh
 * project document. Most methods dereference getNetEditor, so setNetEditor (or a new project
 * document) must come before them. The remaining methods look up devices and figures by ID, IP or
 * MAC, either in the whole drawing or among the figures linked to the PC device.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.StandardDrawingView;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationMenuManager;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.OpenNamedDocumentAction;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.dialog.comp.SaveNetProgressIndicator;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoFileView;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.action.AddNewDeviceAction;
import DE.allevel.ad.net.action.ImportDeviceAction;
import DE.allevel.ad.net.action.PasteDeviceAction;
import DE.allevel.ad.net.event.device.DevicePropertyChangeEvent;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.event.network.project.ProjectEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.model.device.PCDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.model.device.UnknownDevice;
import DE.allevel.ad.net.scan.DeviceScannerManager;
import DE.allevel.ad.net.util.BusConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.NetworkProjectEditorInfo;
import DE.allevel.ad.pdraw.simulation.NetworkSimulationManager;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.DiagramTreeTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The NetworkProject class represents a Network Project.
 */
public class NetworkProject {
	/**
	 * Created on the first getInstance call and then kept for the whole run; closing a project
	 * resets the fields of this instance instead of replacing it.
	 */
	private static NetworkProject fSingletonInstance = null;

	/**
	 * Created lazily by getNetworkProjectTreeTool; closeAndCreateProject calls removeDeviceNode on
	 * this field directly, so it relies on the getter having run once devices exist.
	 */
	protected NetworkProjectTreeTool fNetworkProjectTreeTool = null;
	protected DiagramTreeTool fDiagramTreeTool = null;

	/**
	 * Null until setNetEditor is called; closeAndCreateProject clears it before opening a new
	 * project document, and addNewDevice opens a new document when it finds it null.
	 */
	protected LogoComfortNet fNetEditor = null;
	/**
	 * Bound to the editor present on the first getNetMenuManager call; closeAndCreateProject drops
	 * it so the next call binds to the new editor.
	 */
	protected NetworkProjectMenuManager fNetMenuManager = null;
	/** Has project been modified since last save? */
	protected boolean fModified;
	
	/**
	 * When true, resetGoOnline takes the device scanner offline before clearing the PC device's
	 * linked figures.
	 */
	protected boolean fGoOnline;

	/**
	 * checkCapacity allows adding while the in-project count is below this, so with 31 devices
	 * adding is still allowed and with 32 it is refused.
	 */
	public static final int MAX_DEVICE_NUM = 32;

	public static NetworkProject getInstance() {
		// The check and assignment are not guarded by a lock, so the instance is expected to be
		// first requested from one thread.
		if(fSingletonInstance == null) {
			fSingletonInstance = new NetworkProject();
			
		}
		return fSingletonInstance;
	}

	/**
	 * Private so that getInstance is the only way to obtain the project.
	 */
	private NetworkProject() {

	}
	
	public void setModified(boolean modified) {
		// closeProject does not read this flag; it asks isProjectModified, which inspects the
		// drawings themselves.
		fModified = modified;
	}

	public boolean isModified() {
		return fModified;
	}

	public boolean isGoOnline() {
		return fGoOnline;
	}

	public void setGoOnline(boolean fGoOnline) {
		this.fGoOnline = fGoOnline;
	}

	public NetworkProjectTreeTool getNetworkProjectTreeTool() {
		// Lazy creation; closeAndCreateProject replaces this field with a fresh tool directly.
		if(fNetworkProjectTreeTool == null )
		    fNetworkProjectTreeTool = new NetworkProjectTreeTool();
		
		return fNetworkProjectTreeTool;
	}
	
	public DiagramTreeTool getDiagramTreeTool() {
		if(fDiagramTreeTool == null)
			fDiagramTreeTool = new DiagramTreeTool();
		return fDiagramTreeTool;
	}

	public NetworkProjectMenuManager getNetMenuManager() {
		// The editor is read at the moment of the first call; if none is set yet, the manager is
		// built with a null editor.
		if (fNetMenuManager == null)
			fNetMenuManager = new NetworkProjectMenuManager(NetworkProject.getInstance().getNetEditor());

		return fNetMenuManager;
	}
	
	/**
	 * save the current editing network project
	 * @param isCloseProject
	 *            the main reaseon of saving project, ('true' current project will be closed )
	 * @param isSaveAs
	 *            save-as mark, ('true ' means when saving the project must create a new one ;
	 *            'false' means when saving the project, if this project existes already, this 
	 *            method will try to overwrite it)
	 */
	public SaveProjectWorker saveProject(boolean isCloseProject, boolean isSaveAs) {

		// Flow: choose the target file, show a progress indicator, start the worker, then record
		// the file in the history; a null target ends here.
		LogoComfortNet netProject = getNetEditor();
		File projectFile = netProject.drawing().getWiringDiagramNet().getProjectFile();
		// Null means the user cancelled the dialog; closeProject treats a null worker as a cancel.
		File saveProjectFile = getSaveProjectFile(projectFile, isSaveAs);
		if (saveProjectFile == null)
			return null;
		
		// The close and save-as flags travel with the indicator so the save path knows why it
		// runs.
		ProgressIndicator progressIndicator = new SaveNetProgressIndicator(isCloseProject, isSaveAs,
				Application.getInstance().getActiveApplicationSurface().getWindow());
		progressIndicator.setTitle(Language.getString("msg.saveTitle", "Save"));
		progressIndicator.setNote(saveProjectFile.getAbsolutePath());
		SaveProjectWorker saveProjectWorker = new SaveProjectWorker(progressIndicator, netProject, saveProjectFile);
		// The history entry below is added right after the worker is started, without waiting for
		// its result.
		saveProjectWorker.execute();
		
		// Add the saved project file to the file history
		addToFileHistoryGroup(saveProjectFile);
	

		// Returned so callers can wait on the outcome; closeProject compares the worker's result
		// with "false" to detect a failed write.
		return saveProjectWorker;
	}
	
	@SuppressWarnings("unchecked")
	private void addToFileHistoryGroup(File saveProjectFile)
	{
		// Builds an open action named after the saved path and appends it to the application's
		// file history group; the cast assumes the application's menu manager is an
		// ApplicationMenuManager.
		OpenNamedDocumentAction openNamed = new OpenNamedDocumentAction ();
		openNamed.putValue(Action.NAME, saveProjectFile.getPath());
		openNamed.setDocument (saveProjectFile);
		openNamed.setOwner (Application.getInstance ());
		((ApplicationMenuManager)Application.getInstance().getMenuManager()).getFileHistoryGroup ().addAction (openNamed);

	}
	
	/**
	 * @param device The base device
	 * @return The IP Address in string of form x.x.x.x
	 */
	public String getIpAddressByEthernetDevice(IEthernetDevice device) {
		// The device must have a figure in the net drawing, since the figure is used without a
		// null check.
		DeviceFigure df = getDeviceFigureByEthernetDevice(getNetEditor().drawing(), device);
		return df.getIPAddress();
	}
	
	private File getSaveProjectFile(File projectFile, boolean isSaveAs) {
		File saveProjectFile = null;
		// A dialog is needed for save-as and also when the current project file is not on disk
		// yet, for example a project that was never saved.
		if(isSaveAs || (!projectFile.exists())) {
			String projectPath = showProjectSaveDialog();
			// showProjectSaveDialog returns an empty string on cancel, which becomes a null file
			// here.
			if(projectPath==null || projectPath.equals(""))//cancel
				return null;
			else
				saveProjectFile = new File(projectPath);
		} else {
			saveProjectFile = projectFile;
		}
		return saveProjectFile;
	}
	
	/**
	 * show save project dialog
	 * @return project saving path
	 */
	@SuppressWarnings("unchecked")
	private String showProjectSaveDialog() {
		// Holds the chooser result; only CANCEL_OPTION or a null selection aborts.
		int rw = 0;

		// Get files to save
		JFileChooser fileChooser = Application.getInstance().getFileChooser();
		// The chooser is shared by the application, so its mode, view and filters are reset before
		// each use.
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Set file view
		fileChooser.setFileView(new LogoFileView(
				getNetEditor().getEditorInfo().getStorableFileTypes()));

		// Remove former FileFilter from file chooser
		fileChooser.resetChoosableFileFilters();

		// Add available file types to file chooser
		Iterator fileTypes = getNetEditor().getEditorInfo()
				.getStorableFileTypes().iterator();
		FileType fileType = null;
		while (fileTypes.hasNext()) {
			fileType = (FileType) fileTypes.next();
			fileChooser.addChoosableFileFilter(fileType);
		}
		
		// Preselects the current project name without its extension, for example "/p/net.a.lnp"
		// becomes "/p/net.a", since the cut is at the last dot of the path.
		File modelFile = getNetEditor().drawing().getWiringDiagramNet().getProjectFile();;
		if(modelFile.getName().indexOf(".") != -1)
			modelFile = new File(modelFile.getAbsolutePath().substring(0,modelFile.getAbsolutePath().lastIndexOf(".")));
		
		// Show available file types in file chooser
		fileChooser.setFileFilter(getNetEditor().getEditorInfo()
				.getDefaultFileType());
		fileChooser.setSelectedFile(modelFile);

		File selectedFile = null;
		boolean fileNameCorrect = false;
		// Repeats the dialog until a name is accepted: answering NO to the overwrite prompt or
		// picking a write-protected file shows it again.
		while (!fileNameCorrect) {
			fileNameCorrect = true;
			// Show dialog window
			rw = fileChooser.showSaveDialog(null);
			selectedFile = fileChooser.getSelectedFile();
			if (rw == JFileChooser.CANCEL_OPTION
			   || selectedFile == null) {
				return "";
			}
			String fileName = selectedFile.getName();
			// Any name not ending in ".lnp" gets an extension appended, so "net" becomes
			// "net.<ext>" and "net.txt" becomes "net.txt.<ext>", where <ext> comes from the
			// selected FileType filter or else from the editor's default type.
			if (fileName.indexOf(".") == -1 || !fileName.endsWith(".lnp")) {
				FileType saveFileType = null;
				if (fileChooser.getFileFilter() instanceof FileType)
					saveFileType = (FileType) fileChooser.getFileFilter();
				else
					saveFileType = getNetEditor().getView().getEditor()
							.getEditorInfo().getDefaultFileType();
				selectedFile = new File(selectedFile.getPath() + "."
						+ saveFileType.getExtension());
			}
			// Check whether this file name already exists
			if (selectedFile.exists()) {
				// Overwriting the file that the open view already stands for needs no
				// confirmation.
				if (!selectedFile.equals(getNetEditor().getView().getModel()
						.getFile())) {
					int overwriteRw = JOptionPane.showConfirmDialog(
							getNetEditor().getView(),
							Language.getString("msg.overwriteDocument",
									"File '%' already exists. Overwrite it?",
									selectedFile.getName()),
							Application.getName(), JOptionPane.YES_NO_CANCEL_OPTION);

					// CANCEL aborts the whole save with an empty string; NO clears the flag and
					// loops; YES keeps the name.
					if (overwriteRw == JOptionPane.CANCEL_OPTION) {
						return "";
					} else if (overwriteRw == JOptionPane.NO_OPTION) {
						fileNameCorrect = false;
					}
				}
			}

			if (fileNameCorrect) {
				// Checked only once the name is accepted; an existing read-only file sends the
				// user back to the dialog.
				if (selectedFile.exists() && !selectedFile.canWrite()) {
					fileNameCorrect = false;
					JOptionPane
							.showMessageDialog(
									getNetEditor().getView(),
									Language
											.getString(
													"msg.writeAsProtection",
													"A write protected file with the same name exists. \nPlease choose another name."),
									Language.getString("app.name.long",
											"LOGO!Soft Comfort"),
									JOptionPane.INFORMATION_MESSAGE);
				}
			}

		} // end while

		// Absolute path of the accepted file, including any appended extension.
		return selectedFile.getAbsolutePath();
	}

	/**
	 * Searches in-project devices first, then non-project devices, and returns the first whose ID
	 * equals the given one; returns null when no editor is open or nothing matches.
	 */
	public IEthernetDevice findDeviceByID(String id){
		LogoComfortNet editor = NetworkProject.getInstance().getNetEditor();
		List<IEthernetDevice> devices = new ArrayList<IEthernetDevice>();
		if(editor!=null){
			// Each device's ID must be non-null, since equals is called on it.
			List<EthernetDevice> projectDevices = editor.view().drawing().getWiringDiagramNet().getInProjectDeviceList();
			List<NonProjectDevice>nonProjectDevice = editor.view().drawing().getWiringDiagramNet().getNonProjectDeviceList();
			devices.addAll(projectDevices);
			devices.addAll(nonProjectDevice);
			for(IEthernetDevice device:devices){
				if(device.getID().equals(id)){
					return device;
				}
			}
		}
		return null;
	}
	
	/**
	 * Creates one device per usable file, then announces them: for each device, every Ethernet
	 * connection gets a CONNECTION_ADD event before the device's DEVICE_ADD event.
	 */
	public List<LogoDevice> importDeviceByFiles(File[] files) {
		LogoDevice device = null;
		List<LogoDevice> importedDevList = new ArrayList<LogoDevice>(files.length);
		for(File f : files) {
			// Null entries are skipped, and so are files missing from disk unless they are
			// UntitledFile instances, which count as usable without existing.
			if(f == null || !(f instanceof UntitledFile || f.exists())) {
				continue;
			}
			device = NetworkProject.getInstance().createNewDeviceByFile(f);
			// A null result means the file was rejected or the user declined, so the list may be
			// shorter than the input array.
			if(device != null) {
				importedDevList.add(device);
			}
		}
		Vector<EthernetConnection> ethConns = null;
		DefaultNetworkEventManager eventMgmrInstance = DefaultNetworkEventManager.getInstance();
		for(LogoDevice dev : importedDevList) {
			ethConns = dev.getNetworkConfiguration().getEthernetConnections();
			for(EthernetConnection con : ethConns) {
				eventMgmrInstance.processNetworkEvent(
						new EthernetConnectionEvent(dev, NetworkEventType.CONNECTION_ADD, con));
			}
			eventMgmrInstance.processNetworkEvent(new DeviceEvent(dev, NetworkEventType.DEVICE_ADD));
		}
		return importedDevList;
	}
	

	/**
	 * Turns a diagram file into a project device: rejects ".lma" files (case-insensitively), loads
	 * the diagram, requires Logo7 or Logo8 hardware, detaches the view from its file and resolves
	 * IP conflicts before calling createNewDevice.
	 */
	public LogoDevice createNewDeviceByFile(File diagramFile) {
		if(diagramFile == null) {
			return null;
		}
		String filePath = diagramFile.getPath();
		if(filePath.toLowerCase().endsWith(".lma")) {
			String message = Language.getString("msg.noUDFDevice","Can not create device by udf diagram!");
			String title = Language.getString("msg.loadTitle","Load file");
			JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(), 
					message, title,	JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		// A null view means loading failed, and the method then returns null.
		LogoDrawingView view = (LogoDrawingView) Application.getInstance().loadNetDocument(diagramFile, false);
		if(view != null) {
			Hardware hardware = view.drawing().getWiringDiagram().getHardware();
			if(!(hardware instanceof Logo7 || hardware instanceof Logo8)) {
				String message = Language.getString("msg.import.devTypeErr", "Only diagram above LOGO7 can be imported.");
				JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(), 
						message, "Error", JOptionPane.ERROR_MESSAGE);
				return null;
			}
			
			// The view is marked modified and given an UntitledFile with the original name minus
			// its extension, so the diagram is saved as a new file rather than over the imported
			// one.
			view.getModel().setModified(true);
			
			// set new file to the opened view;
			view.getModel().setFile(new UntitledFile(Util.stripFileExtension(diagramFile.getName())));
			WiringDiagram diagram = view.drawing().getWiringDiagram();
			String currentIp = diagram.getNetworkInfo().getIPAddress();
		
			// An empty IP always gets a new one; a non-empty IP already used by an in-project
			// device needs the user's consent, and then it is replaced too.
			boolean updateIpFlag = Util.isEmptyString(currentIp);
			if(!updateIpFlag && findDeviceByIp(currentIp)!=null) {
				String message = Language.getString("msg.importDev.devExisted", 
						"A device with the IP addree % exists in the Network Project. The IP address and network \n" +
						"configuration of the importing device must be update if continue. \n\n" +
						"Do you still want to import the device?", currentIp);
				int choose = JOptionPane.showConfirmDialog(
						Application.getInstance().getActiveApplicationSurface(),
						message, Application.getName(),
						JOptionPane.YES_NO_OPTION);
				// Any answer other than YES, including closing the dialog, abandons the import.
				if(choose != JOptionPane.YES_OPTION) {
					return null;
				}
				updateIpFlag = true;
			}

			return createNewDevice(view, updateIpFlag);
		}
		return null;
	}

	public LogoDevice createNewDevice(LogoDrawingView view, boolean updateIpFlag) {
		// Creates a LogoDevice matching the diagram's hardware, links it to the view, settles its
		// IP information, adds it to the project and opens the view as a document.
		view.getModel().setModified(true);
		
		// Determine hardware
		Hardware newHardware = view.drawing().getWiringDiagram().getHardware();

		LogoDevice logoDevice = LogoDevice.createLogoDevice(newHardware);
		logoDevice.setDiagramLink(view);
		
		NetworkConfiguration networkConfiguration = logoDevice.getNetworkConfiguration();
		// generateNewIpInfoForDevice returns the device's own configuration object, so both
		// branches go on with the same object.
		if(updateIpFlag) {
			networkConfiguration = generateNewIpInfoForDevice(logoDevice);
		} else {
			// Keeps the diagram's IP and gateway and records them with DeviceIpAddrUtil, which
			// also supplies the new addresses for the other branch.
			DeviceIpAddrUtil.addDeviceIpInfo(networkConfiguration.getIPAddress(), networkConfiguration.getGateWay());	
		}
		networkConfiguration.setDevice(logoDevice);
		
		addNewDevice(logoDevice);
		// open the view automatically
		Application.getInstance().addDocument(view);
		return logoDevice;
	}
	

	private NetworkConfiguration generateNewIpInfoForDevice(LogoDevice device) {
		// Collects the remote IPs of the device's Ethernet connections and asks DeviceIpAddrUtil
		// for an address that does not clash with them; the mask is fixed and the gateway is the
		// utility's default.
		NetworkConfiguration networkConfig = device.getNetworkConfiguration();

		List<String> remoteIpList = new ArrayList<String>(16);
		for(Iterator<EthernetConnection> iterator = networkConfig.getEthernetConnections().iterator();iterator.hasNext();)
		{
			EthernetConnection con = iterator.next();
			if(con == null) {
				// Null connections are removed from the configuration's own list while iterating,
				// which is why the iterator's remove is used.
				iterator.remove();
				continue;
			}
			remoteIpList.add(EthernetConnectionUtil.getRemoteIpForConnection(con));
		}
		networkConfig.setIPAddress(DeviceIpAddrUtil.getNonConflictIpAddr(remoteIpList));
		networkConfig.setSubnetMask("255.255.255.0");
		networkConfig.setGateWay(DeviceIpAddrUtil.getDefaultGateway());
		return networkConfig;
		
	}
	
	public boolean isProjectDevice(IEthernetDevice device) {
		// Any device that is neither a NonProjectDevice nor an UnknownDevice counts as a project
		// device.
		return !(device instanceof NonProjectDevice || device instanceof UnknownDevice);
	}
	
	public boolean addNewDevice(IEthernetDevice device) {
		// create a new netProject if needed
		if(NetworkProject.getInstance().getNetEditor() == null) {
			// Opens a new network project document when none is open, because the lines below read
			// the editor again.
			Application.getInstance().newDocument(new NetworkProjectEditorInfo(), false);
		}

		// add to network project
		WiringDiagramNet project = NetworkProject.getInstance().getNetEditor().drawing().getWiringDiagramNet();
		// Only project devices enter the wiring model and the project tree; every device still
		// gets a figure below.
		if(isProjectDevice(device)) {
			project.addEthernetDevice((EthernetDevice) device);
			NetworkProject.getInstance().getNetworkProjectTreeTool().createNewDeviceNode((EthernetDevice)device);
		}
		
		// add new device in the view
		LogoDrawingViewNet view = (LogoDrawingViewNet)NetworkProject.getInstance().getNetEditor().getView();
		Drawing drawing = view.drawing();
		// The figure goes to the right of the rightmost device in the top band (see
		// getInsertingPoint); the constraint is inserted before the figure is added to the
		// drawing.
		DeviceFigure insertedFigure = new DeviceFigure(device, getInsertingPoint());
		insertedFigure.getConstraint().insert(drawing);
		NetworkProject.getInstance().getNetEditor().drawing().add(insertedFigure);
	
		BusConnectionLineUtil.insertBusConnectionLine( drawing, insertedFigure );
		
		// The drawing is redrawn, the new figure becomes the only selection and is scrolled into
		// view before the DEVICE_ADD event is fired; the method always returns true.
		drawing.forceUpdate();
		view.clearSelection();
		view.addToSelection(insertedFigure);
		view.scrollToFigure(insertedFigure);

		DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(device,NetworkEventType.DEVICE_ADD));
		return true;
	}
	
	public boolean addUnknownDevice(IEthernetDevice device) {
		
		// add new device in the view
		LogoDrawingViewNet view = (LogoDrawingViewNet)NetworkProject.getInstance().getNetEditor().getView();
		Drawing drawing = view.drawing();
		DeviceFigure insertedFigure = new DeviceFigure(device, getInsertingPoint());
		insertedFigure.getConstraint().insert(drawing);
		NetworkProject.getInstance().getNetEditor().drawing().add(insertedFigure);
	
		BusConnectionLineUtil.insertBusConnectionLine( drawing, insertedFigure );
		
		view.clearSelection();
		view.addToSelection(insertedFigure);
		view.scrollToFigure(insertedFigure);
		
		drawing.forceUpdate();

		DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(device,NetworkEventType.DEVICE_ADD));
		return true;
	} 
	
	public boolean addNewOutOfProjectDevice(IEthernetDevice fromDevice,int fromConId,NonProjectDevice outOfProjectDevice) {
		// The non-project device enters the wiring model, and its figure is attached to the
		// interface figure found for the given connection of the source device; no tree node is
		// created and no event is fired.
		getNetEditor().drawing().getWiringDiagramNet().addEthernetDevice(outOfProjectDevice);
		
		DeviceIfcFigure fromIfcFigure = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(fromDevice, fromConId);
		NonProjectDeviceFigure insertedFigure = new NonProjectDeviceFigure(outOfProjectDevice,fromIfcFigure);
		
		LogoDrawingViewNet view = (LogoDrawingViewNet)NetworkProject.getInstance().getNetEditor().getView();
		Drawing drawing = view.drawing();
		insertedFigure.getConstraint().insert(drawing);
		NetworkProject.getInstance().getNetEditor().drawing().add(insertedFigure);
		
		getInstance().getNetEditor().drawing().forceUpdate();
		view.scrollToFigure(insertedFigure);
		return true;
	}
	
	public boolean removeOutOfProjectDevice(IEthernetDevice fromDevice,int fromConId) {
		// Deletes the first NonProjectDeviceFigure attached to the interface figure of the given
		// connection, comparing the figures by identity, and returns false when none is attached.
		LogoDrawingViewNet view = (LogoDrawingViewNet)NetworkProject.getInstance().getNetEditor().getView();
		
		DeviceIfcFigure fromIfcFigure = EthernetConnectionUtil.getDeiveIfcFigureBaseOnConnectionId(fromDevice, fromConId);
		
		@SuppressWarnings("deprecation")
		FigureEnumeration figureEnum = view.drawing().figures();
		Figure figure = null;
		while(figureEnum.hasMoreElements()) {
			figure = figureEnum.nextFigure();
			if(figure instanceof NonProjectDeviceFigure) {
				if(((NonProjectDeviceFigure)figure).getIfcFigure() == fromIfcFigure) {
					// The figure is removed through its constraint rather than straight from the
					// drawing, and the drawing is then redrawn.
					figure.getConstraint().delete();
					getInstance().getNetEditor().drawing().forceUpdate();
					return true;
				}
			}
		}
		return false;
	}
		
	public View newDiagramDocument (EditorInfo editorInfo)
	{
		View view = null;
		// Create view
		view = Application.getInstance ().createView (editorInfo.getEditorClassName(), false);
		if(view != null)
		{
			// Add to document list
			Application.getInstance ().addDocument (view);
		}
		return view;
	}
	
	private Point getInsertingPoint() {
		// Default position when no device lies in the top band; otherwise x is moved to 230 past
		// the rightmost device's left edge and y stays 154, so a device at x 300 gives (530, 154).
		Point insertingPoint = new Point(44, 154);
		
		DeviceFigure topRightDeviceFigure = getTheTopRightDeviceFigure();
		if(topRightDeviceFigure != null) {
			insertingPoint.move(topRightDeviceFigure.displayBox().x + 160 + 70, (int)insertingPoint.getY());	
		}
		return insertingPoint;		
	}
	
	/**
	 * return the top right device figure
	 * only in y bound from 154 to 314
	 * @return the top right device figure, or null if there is none
	 */
	private DeviceFigure getTheTopRightDeviceFigure() {
		
		// Keeps the DeviceFigure with the largest x among non-PC figures whose top edge lies
		// between 154 and 314 inclusive; on equal x the first one found is kept.
		FigureEnumeration figs = NetworkProject.getInstance().getNetEditor().drawing().figures();
		DeviceFigure topRightDeviceFigure = null;
		while(figs.hasMoreElements()) {
			Figure f = figs.nextFigure();
			if(f instanceof DeviceFigure && !(((DeviceFigure) f).getEthernetDevice() instanceof PCDevice)) {
				DeviceFigure deviceFigure = (DeviceFigure)f;
				if(deviceFigure.displayBox().y >= 154 
				   && deviceFigure.displayBox().y <= 314) {
					if(topRightDeviceFigure != null) {
						if(deviceFigure.displayBox().x > topRightDeviceFigure.displayBox().x) {
							topRightDeviceFigure =  deviceFigure;
						}	
					} else {
						topRightDeviceFigure = deviceFigure;
					}
				}
			}
		}
		return topRightDeviceFigure;
	}
	
	public void setNetEditor(LogoComfortNet netEditor) {
		// Most methods read this editor without a null check, so it must be set before they are
		// used.
		fNetEditor = netEditor;
	}
	
	public LogoComfortNet getNetEditor() {
		return fNetEditor;
	}
	
	public EthernetDevice getEthernetDevice(View view) {
		// Returns the in-project LogoDevice, excluding SlaveDevice, whose diagram link is this
		// view or shares its drawing; the view must be a StandardDrawingView because of the cast.
		if( view != null && NetworkProject.getInstance().getNetEditor() != null ) {
			WiringDiagramNet wdNet = NetworkProject.getInstance().getNetEditor().drawing().getWiringDiagramNet();
			List<EthernetDevice> devices = wdNet.getInProjectDeviceList();
			for(EthernetDevice device : devices) {
				if( (device instanceof LogoDevice) && !(device instanceof SlaveDevice) ) {
					if( ((LogoDevice)device).getDiagramLink() == (StandardDrawingView)view 
					  || (((LogoDevice)device).getDiagramLink() !=null && view != null && ((LogoDevice)device).getDiagramLink().drawing() == ((StandardDrawingView)view).drawing()))
						return device;
				}
			}
		}
		return null;
	}

	public EthernetDevice getEthernetDevice(LogoDrawing drawing) {
		// Matches by drawing identity only, and unlike the view variant does not exclude
		// SlaveDevice.
		if( drawing != null && NetworkProject.getInstance().getNetEditor() != null ) {
			WiringDiagramNet wdNet = NetworkProject.getInstance().getNetEditor().drawing().getWiringDiagramNet();
			List<EthernetDevice> devices = wdNet.getInProjectDeviceList();
			for(EthernetDevice device : devices) {
				if( device instanceof LogoDevice ) {
					if( ((LogoDevice)device).getDiagramLink() != null && ((LogoDevice)device).getDiagramLink().drawing() == drawing)
						return device;
				}
			}
		}
		return null;		
	}

	public void closeView(View view){
		// Tells listeners of the view's device that its diagram went from opend to closed; views
		// without a device are ignored.
		EthernetDevice device = getInstance().getEthernetDevice( view );
		if( device != null )
			device.fireDevicePropertyChangeEvent(
					new DevicePropertyChangeEvent(device, "diagramStatus", "diagramStatus",
							DevicePropertyChangeEvent.EditorStatus.opend, DevicePropertyChangeEvent.EditorStatus.closed) );
	}
	
	public void deactivateView(View view){
		// Moves the device's diagram status from actived back to opend.
		EthernetDevice device = getInstance().getEthernetDevice( view );
		if( device != null )
			device.fireDevicePropertyChangeEvent(
					new DevicePropertyChangeEvent(device, "diagramStatus", "diagramStatus",
							DevicePropertyChangeEvent.EditorStatus.actived, DevicePropertyChangeEvent.EditorStatus.opend) );
	}
	
	public void activateView(View view){
		// A LogoDevice also makes this view the active view of its editor before the status moves
		// from opend to actived.
		EthernetDevice device = getInstance().getEthernetDevice( view );
		if( device != null ){
			if(device instanceof LogoDevice)
				((LogoDevice)device).getDiagramLink().getEditor().setActiveView((LogoDrawingView)view);
			device.fireDevicePropertyChangeEvent(
					new DevicePropertyChangeEvent(device, "diagramStatus", "diagramStatus",
							DevicePropertyChangeEvent.EditorStatus.opend, DevicePropertyChangeEvent.EditorStatus.actived) );
		}
	}
		
	/**
	 * Returns -1 when the project was closed or replaced, and JOptionPane.CANCEL_OPTION when the
	 * user cancelled the prompt or the save dialog, or the save on exit failed. Online test and
	 * simulation are switched off first, even if the user then cancels.
	 */
	public int closeProject(boolean exit) {

		// Stays -1 unless the user cancels; an early return gives CANCEL_OPTION for a declined or
		// failed save.
		int result = -1;

		// Let's switch all tools back to their initial values
		Util.deactivateAllOnlineTestAndSimulation();

		// Decided from the drawings' own state, not from the fModified flag.
		if (isProjectModified()) {
			// Ask if file must be saved
			int rw = JOptionPane.showConfirmDialog(null,	Language.getString("msg.closeUnsavedProject","Do you want to save the changes to the current project?"),
					Application.getName(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

			if (rw == JOptionPane.YES_OPTION) {
				// Save the project
				SaveProjectWorker saveProjectWorker = saveProject(true,false);

				// File was not saved, so reset everything
				if(saveProjectWorker==null)
					return JOptionPane.CANCEL_OPTION;
				
				// When exiting, this waits for the save worker so that the application does not go
				// on before the file is written. A failed save cancels the exit.
				if (exit) {
					try {
						// The worker's result is compared as the string "false"; any other result,
						// including null, lets the exit go on.
						if ("false".equals(saveProjectWorker.get()))
							return JOptionPane.CANCEL_OPTION;
					} catch (InterruptedException e) {
						e.printStackTrace();
						return JOptionPane.CANCEL_OPTION;
					} catch (ExecutionException e) {
						e.printStackTrace();
						return JOptionPane.CANCEL_OPTION;
					}
				}
	
				// On YES this method itself does not replace the project; the save was started
				// with isCloseProject true.
				resetGoOnline();
			} else if (rw == JOptionPane.NO_OPTION) {
				// Create a new project
                 resetGoOnline();
				 // When exiting, the online state is reset but no new project is created.
				 if(!exit ){
					 WiringDiagramNet wdNet = getNetEditor().drawing().getWiringDiagramNet();
					 closeAndCreateProject(wdNet);
				 }               
			} else if (rw == JOptionPane.CANCEL_OPTION) {
				// Only an explicit CANCEL_OPTION sets the result; any other answer leaves -1.
				result = rw;
			}
		} else {
			// Project wasn't modified so create a new netProject editor
			if(!exit){
				resetGoOnline();
				WiringDiagramNet wdNet = getNetEditor().drawing().getWiringDiagramNet();
				closeAndCreateProject(wdNet);
			}
		}
			
		return result;
	}
	
	public void resetGoOnline() {
		// Goes offline only when the online flag is set; the PC device's linked figures are
		// cleared in every case, so a PC device figure must exist.
		if (isGoOnline()){
			DeviceScannerManager.getInstance().goOffline();
		}
		((PCDevice) DeviceFigure.getPCDeviceFigure().getEthernetDevice()).getLinkedDeviceFigureVector().removeAllElements();
	}
          
	/**
	 * close all views of the given device
	 * @param device
	 */
	public void closeViewsForDevice(LogoDevice device){
		// Closes every view of the device's editor and then the editor's main view; a device
		// without a diagram link is ignored.
		LogoDrawingView view = device.getDiagramLink();
		if( view == null )
			return;
		
		LogoComfort editor = view.getEditor();
		@SuppressWarnings("unchecked")
		List views = new ArrayList(editor.getViews());
		for(Object v : views) {
			Application.getInstance().closeView((View)v, 2,"Project");
		}
		Application.getInstance().closeView (editor.getView (), 2,"Project");

	}

	/**
	 * close and delete the views of the given device.
	 * @param device
	 */
	private void closeDeviceViews(LogoDevice device) {
		// Like closeViewsForDevice but goes through closeDeviceView for each view and does not
		// close the editor's main view separately.
		LogoDrawingView view = device.getDiagramLink();
		if (view == null)
			return;
		LogoComfort editor = view.getEditor();
		@SuppressWarnings("unchecked")
		List views = new ArrayList(editor.getViews());
		for (Object v : views) {
			Application.getInstance().closeDeviceView(device, (View) v, "Project");
		}
	}
	
	public void closeAndCreateProject(WiringDiagramNet wdNet) {
		// Order matters: online state and simulations are cleared, device views are closed and
		// tree nodes removed while the old tree still exists, then fields and the name and IP
		// utilities are reset before the new document is opened.
		resetGoOnline();
		NetworkSimulationManager.getInstance().clearSimulationManagers();
		for (EthernetDevice device : wdNet.getInProjectDeviceList()) {
			if (device instanceof LogoDevice)
				closeDeviceViews((LogoDevice) device);
			fNetworkProjectTreeTool.removeDeviceNode(device);
		}
		
		// Dropping the menu manager makes getNetMenuManager rebuild it for the editor of the new
		// document.
		fNetMenuManager = null;
		
		fNetEditor = null;
		fModified = false;
		fNetworkProjectTreeTool = null;
		DeviceNameUtil.reInitDeviceNameUtil();
		DeviceIpAddrUtil.reInitIpAddressUtil();
		
		fNetworkProjectTreeTool = new NetworkProjectTreeTool();
		
		// enableDisableActions below dereferences getNetEditor, so opening this document must have
		// set a new editor by then.
		Application.getInstance().newDocument(new NetworkProjectEditorInfo(), false);
		
		DefaultNetworkEventManager.getInstance().processNetworkEvent(
				new ProjectEvent(getInstance(), NetworkEventType.PROJECT_CLOSED));

		// Reapplies the capacity rule to the paste, add and import actions for the empty project.
		getInstance().enableDisableActions();
	}

	
	public boolean isProjectModified() {
		
		// True when the net drawing or any initialised device diagram is modified; needs an open
		// editor.
		LogoDrawingNet drawingNet = getNetEditor().drawing();
		// net diagram modified
		if(drawingNet.isModified()) {
			return true;
		}
		
		// device diagram modified
		WiringDiagramNet wdNet = drawingNet.getWiringDiagramNet();
		for (EthernetDevice device : wdNet.getInProjectDeviceList()) {
			if (device instanceof LogoDevice)
				if(((LogoDevice)device).isDiagramLinkInitialed() && ((LogoDevice) device).getDiagramLink().drawing().isModified())
					return true;
		}
		
		return false;
	}
	
	public EthernetDevice findDeviceByIp(String deviceIp) {
		// Returns the first in-project device whose IP equals the given one; null entries are
		// skipped, and device IPs must be non-null since equals is called on them.
		List<EthernetDevice> inProjectDeviceList = new ArrayList<EthernetDevice>();
		if(NetworkProject.getInstance().getNetEditor() != null){
			WiringDiagramNet wdNet = NetworkProject.getInstance().getNetEditor().drawing().getWiringDiagramNet();
			inProjectDeviceList = wdNet.getInProjectDeviceList();
			for (EthernetDevice dev : inProjectDeviceList) {
				if (dev != null && dev.getNetworkConfiguration().getIPAddress().equals(deviceIp))
					return dev;
			}
		}
		return null;
	}

	public List<EthernetDevice> findUnknownDeviceByIp(String deviceIp) {
		// Collects every unknown device figure in the current view whose IP matches; the result is
		// empty when there is no editor or no match, and deviceIp must be non-null.
		List<EthernetDevice> deviceList = new ArrayList<EthernetDevice>();
		if(NetworkProject.getInstance().getNetEditor() != null) {
			LogoDrawingNet ldNet = NetworkProject.getInstance().getNetEditor().drawing();
			List<DeviceFigure> allUnknownDevices = ldNet.getAllUnknownDevicesInCurrentView();
			for(DeviceFigure figure : allUnknownDevices) {
				if(deviceIp.equals(figure.getEthernetDevice().getIpAddress())) {
					deviceList.add((EthernetDevice)figure.getEthernetDevice());
				}
			}
		}
		return deviceList;
	}
	

	
	public DeviceFigure getDeviceFigureByEthernetDevice(LogoDrawingNet drawing,IEthernetDevice device) {
		// Returns the first DeviceFigure whose device ID matches, or null for a null device or no
		// match.
		if(device == null){
			return null;
		}
		@SuppressWarnings("deprecation")
		FigureEnumeration figureEnum = drawing.figures();
		while(figureEnum.hasMoreElements()) {
			Figure figure = figureEnum.nextFigure();
			if(figure instanceof DeviceFigure && ((DeviceFigure)figure).getEthernetDevice().getID() == device.getID()) {
				return (DeviceFigure)figure;
			}
		}
		return null;
	}

	public NonProjectDeviceFigure getNonProjectDeviceFigureByEthernetDevice(LogoDrawingNet drawing, NonProjectDevice device) {
		// Same search restricted to NonProjectDeviceFigure, comparing IDs with equals; the device
		// must be non-null.
		@SuppressWarnings("deprecation")
		FigureEnumeration figureEnum = drawing.figures();
		while(figureEnum.hasMoreElements()) {
			Figure figure = figureEnum.nextFigure();
			if(figure instanceof NonProjectDeviceFigure && 
					((NonProjectDeviceFigure)figure).getEthernetDevice().getID().equals(device.getID())) {
				return (NonProjectDeviceFigure)figure;
			}
		}
		return null;
	}
	
	public IEthernetDevice retrieveEthernetDevice(String ip,String mac, Class deviceClass) {
		
		// Looks only among figures linked to the PC device; note the argument order ip, mac,
		// class.
		DeviceFigure df = retrieveDeviceFigureInLinkedDevices(ip, mac, deviceClass); 
		if(df!= null)
			return df.getEthernetDevice();
		else
			return null;
	}
	
	/**
	 * retrieve device figure with mac, the return value is not only from linked devices
	 * @param localMacAddr
	 */	
	public DeviceFigure retrieveDeviceFigure(String localMacAddr) {
		// Searches every figure in the drawing, linked or not, but only Logo8Device figures are
		// compared by MAC.
		FigureEnumeration fe = getNetEditor().drawing().figures();
		Figure f = null;
		IEthernetDevice device = null;
		
		while(fe.hasMoreElements()) {
			f = fe.nextFigure();
			if(f instanceof DeviceFigure) {
				device = ((DeviceFigure)f).getEthernetDevice();
				if(device instanceof Logo8Device && localMacAddr.equals(device.getNetworkConfiguration().getMACAddress()))
					return (DeviceFigure)f;
			}
		}
		return null;
	}
	
	/**
	 * retrieve device figure with unknown device type and mac, the return value is only from linked devices
	 * @param macAddr
	 */	
	public DeviceFigure retrieveDeviceFigureInLinkedDevices(String macAddr) {
		
		// Looks only at linked UnknownDevice figures and compares against the device's own MAC,
		// not the figure's.
		Vector<DeviceFigure> deviceFigures = getLinkedDeviceFigures();
		
		Enumeration<DeviceFigure> e = deviceFigures.elements();
		
		while(e.hasMoreElements()) {
			DeviceFigure df = (DeviceFigure)e.nextElement(); 
			IEthernetDevice device = df.getEthernetDevice();
			if(device instanceof UnknownDevice) {
				String deviceMac = ((UnknownDevice) device).getMacAddress();
				if(macAddr.equals(deviceMac))
					return df;
			}
		}
		return null;
	}
	
	/**
	 * @param ipAddr
	 * @param macAddr, can be null, as to UNKNOWN device type, it must be ether none null or none empty
	 * @param deviceClass
	 * @return the matching linked device figure, or null if there is none
	 */
	public DeviceFigure retrieveDeviceFigureInLinkedDevices(String ipAddr,String macAddr, Class deviceClass) {
		// Known devices are checked before unknown ones, so a typed match wins over an unknown
		// device with the same MAC.
		Vector<DeviceFigure> deviceFigures = reSortLinkedDeviceFigures();
		Enumeration<DeviceFigure> e = deviceFigures.elements();
		while(e.hasMoreElements()) {
			DeviceFigure df = (DeviceFigure)e.nextElement(); 
			IEthernetDevice device = df.getEthernetDevice();
			
			if(device instanceof UnknownDevice) {
				String deviceMac = df.getMacAddress();
				// An unknown device matches when the given MAC equals either the figure's MAC or
				// the device's MAC; a null MAC never matches.
				if(macAddr != null && (macAddr.equals(deviceMac) || macAddr.equals(((UnknownDevice) device).getMacAddress()))) {
					return df;
				}
			} else {
				// Known devices must have exactly the given class; subclasses do not match.
				if(device.getClass() == deviceClass){
					String deviceIp = df.getIPAddress();
					String deviceMac = df.getMacAddress();
					if (deviceIp != null && deviceIp.equals(ipAddr))
						if (macAddr != null && (deviceMac == null || "".equals(deviceMac))) {
							df.setMacAddress(macAddr);
							deviceMac = df.getMacAddress();
						}
					// IP and MAC must both agree, with two nulls counting as equal; a figure MAC
					// of "" asked with a null MAC does not match.
					if(ipAddr.equals(deviceIp) && (deviceMac == null ? macAddr == null : deviceMac.equals(macAddr))) {
							return df;
					}
				}
			}
		}
		return null;
	}

	private Vector<DeviceFigure> reSortLinkedDeviceFigures() {
		// Builds a new vector with non-unknown figures first and unknown ones after, each group in
		// its original order; the linked vector itself is left as it is.
		Vector<DeviceFigure> deviceFigures = getLinkedDeviceFigures();
		Vector<DeviceFigure> newLinkedDeviceFigures = new Vector<DeviceFigure>();
		Vector<DeviceFigure> unknownDeviceFigures = new Vector<DeviceFigure>();
		
		for(DeviceFigure df : deviceFigures) {
			IEthernetDevice device = df.getEthernetDevice();
			if( device instanceof UnknownDevice) {
				unknownDeviceFigures.add(df);
			} else {
				newLinkedDeviceFigures.add(df);
			}
		}
		
		newLinkedDeviceFigures.addAll(unknownDeviceFigures);
		return newLinkedDeviceFigures;
	}
	
	public DeviceFigure retrieveDeviceFigureWithoutLinkedDevices(String ipAddress, Class deviceClass) {
		// Looks only at figures that are not linked to the PC device, of exactly the given class,
		// whose device IP equals ipAddress, which must be non-null.
		FigureEnumeration fe = getNetEditor().drawing().figures();
		Figure f = null;
		IEthernetDevice device = null;
		
		while(fe.hasMoreElements()) {
			f = fe.nextFigure();
			if(f instanceof DeviceFigure && !(getLinkedDeviceFigures().contains(f))) {
				device = ((DeviceFigure)f).getEthernetDevice();
				 if(device.getClass() == deviceClass){
					String deviceIp = device.getIpAddress();
					if(ipAddress.equals(deviceIp)) 
						return (DeviceFigure)f;
				}
			}
		}
		return null;
	}
	
	public Vector<DeviceFigure> getLinkedDeviceFigures() {
		// The linked figures are held by the PC device; resetGoOnline clears them through the same
		// getter.
		PCDevice pc = (PCDevice) DeviceFigure.getPCDeviceFigure().getEthernetDevice();
		Vector<DeviceFigure> deviceFigures = pc.getLinkedDeviceFigureVector();
		return deviceFigures;
	}

	public Vector<IEthernetDevice> getCheckedDeviceVector() {
		// Keeps the devices of linked figures that are LogoDevice or SlaveDevice and not
		// UnknownDevice, skipping null entries.
		Vector<IEthernetDevice> deviceVector = new Vector<IEthernetDevice>();
		
		Vector<DeviceFigure> linkedDeviceFigureVector = getLinkedDeviceFigures();
		IEthernetDevice device = null;
		DeviceFigure df = null;
		
		Enumeration<DeviceFigure> e = linkedDeviceFigureVector.elements();
		while(e.hasMoreElements()) {
			df = (DeviceFigure)e.nextElement();
			if(df!=null){
				device = df.getEthernetDevice();
				if(!(device instanceof UnknownDevice)){				 
					if(device instanceof LogoDevice || device instanceof SlaveDevice )
					deviceVector.add(df.getEthernetDevice());				
				}
			}
		}
		
		return deviceVector;
		
	}

	public WiringDiagramNet getWiringDiagramNet(){
		// Requires an editor; reads the model through the editor's view.
		return fNetEditor.view().drawing().getWiringDiagramNet();
	}
	
	public boolean checkCapacity() {
		// Capacity is counted over in-project devices only; non-project and unknown devices do not
		// count.
		return (getWiringDiagramNet().getInProjectDeviceList().size() < MAX_DEVICE_NUM);
	}

	public LogoDevice deviceChanged(LogoDevice logoDevice, Hardware newHw, Hardware oldHw) {
		// Replaces a device after its hardware changes: fires DEVICE_REMOVE first, builds a device
		// for the new hardware, copies ID, name, IP, MAC, gateway and diagram link, updates tree,
		// figure and model, and fires DEVICE_ADD last.
		if(newHw instanceof Unknown) {
			// Hardware that becomes Unknown has its diagram views closed before anything else.
			NetworkProject.getInstance().closeViewsForDevice(logoDevice);
		}
		
		// let send a device remove event 
		DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(
				logoDevice, NetworkEventType.DEVICE_REMOVE));
		
		// create a new device
		LogoDevice newDevice = LogoDevice.createLogoDevice(newHw);
		newDevice.setID(logoDevice.getID());
		newDevice.setName(logoDevice.getName());
		newDevice.getNetworkConfiguration().setIPAddress(logoDevice.getNetworkConfiguration().getIPAddress());
		newDevice.getNetworkConfiguration().setMACAddress(logoDevice.getNetworkConfiguration().getMACAddress());
		newDevice.getNetworkConfiguration().setGateWay(logoDevice.getNetworkConfiguration().getGateWay());
		newDevice.setDiagramLink(logoDevice.getDiagramLink());

		// update network project tree
		if(oldHw instanceof Unknown) {
			NetworkProject.getInstance().getNetworkProjectTreeTool().createNewDeviceNode(newDevice);
		} else {
			NetworkProject.getInstance().getNetworkProjectTreeTool().
			updateNetworkProjectTreeNode(logoDevice,newDevice);
		}

		// net work view update
		LogoDrawingNet drawingNet = NetworkProject.getInstance().getNetEditor().drawing();
		WiringDiagramNet wdNet = drawingNet.getWiringDiagramNet();
		DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawingNet, logoDevice);
		// The existing figure is kept and pointed at the new device, so its position stays, and
		// the bus line is redrawn for it.
		if(figure != null ) {
			figure.setDevice(newDevice);
			BusConnectionLineUtil.refreshBusConnectionLine(figure);
		}

		drawingNet.forceUpdate();
		
		
		
		wdNet.removeEthernetDevice(logoDevice);
		// The old device is always removed from the model, but the new one is added only when it
		// is not an UnknownDevice.
		if(!(newDevice instanceof UnknownDevice)) {
			wdNet.addEthernetDevice(newDevice);
		} 

		// update all diagrams in the network project
		wdNet.updateDiagramForOutOfProjectEthernetDevice(logoDevice.getWiringDiagram(), newDevice.getWiringDiagram());
		
		// let send a device add event 
		DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(
				newDevice, NetworkEventType.DEVICE_ADD));
		
		return newDevice;
	}
	
	public void enableDisableActions() {
		// The actions are looked up by class name in the editor's action factory; below capacity,
		// paste also depends on the clipboard, while add and import are enabled.
		PasteDeviceAction pasteAction = (PasteDeviceAction) getNetEditor().getActionFactory()
																.getAction("DE.allevel.ad.net.action.PasteDeviceAction");		
		AddNewDeviceAction addNewDeviceAction = (AddNewDeviceAction) getNetEditor().getActionFactory()
																.getAction("DE.allevel.ad.net.action.AddNewDeviceAction");
		ImportDeviceAction importDeviceAction = (ImportDeviceAction) getNetEditor().getActionFactory()
																.getAction("DE.allevel.ad.net.action.ImportDeviceAction");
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
	
	public boolean  isUploadActionToBeEnable(LogoDevice device) {
		// UnknownDevice is tested first, so an unknown device is enabled only while there is room
		// in the project; any other LogoDevice is always enabled, and null gives false.
		if( device != null && device instanceof UnknownDevice ) {
			if (getInstance().checkCapacity()) 
				return true;
			else
				return false;
		} else if(device != null && device instanceof LogoDevice) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * check the LogoDevice action is enable or not
	 * @param device the LogoDevice need to check 
	 * @return if the device's diagram link is simulating or online test,return true, 
	 *  otherwise return false
	 */
	public boolean isSimulatingOrOnlinetest(LogoDevice device) {
		boolean result = false;
		if(device != null ) {
			// A non-null device must have a diagram link; the result depends only on whether its
			// editor's current tool is the online test or simulation tool.
			LogoComfort editor = device.getDiagramLink().getEditor();
			if(editor.tool() instanceof OnlineTestTool || editor.tool() instanceof SimulationTool) {
				result = true;
			}
		}
		return result;
	}
	
}
