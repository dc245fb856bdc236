/*
 * A LOGO device in the network drawing that owns an embedded logic diagram view and takes its
 * hardware and network configuration from that diagram's wiring diagram. Until a diagram is
 * linked, a transient network configuration held by the device is used in its place; once
 * setDiagramLink receives a view, the wiring diagram's network info is used instead. read and
 * write persist the diagram by serialising the drawing to a file under the project temp directory
 * and storing the hardware name and file path, or the bare network configuration when there is no
 * drawing file. Linking a view registers observers between the device drawing and the network
 * drawing, and relinking removes them from the old view first.
 */
package DE.allevel.ad.net.model.device;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.visitor.build.object.CompilerFileToObject;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.LogoDrawingNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NormalConnector;
import DE.allevel.ad.net.SimaticPanelConnector;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.pdraw.action.SaveDrawingAction;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * 
 * Logo device network model element class.
 * 
 */
public abstract class LogoDevice extends EthernetDevice {

	private static final long serialVersionUID = -7668411909572640486L;

	/**
	 * Device embedded diagram, saved in the device.
	 */
	protected transient LogoDrawingView fDiagramLink = null;

	/**
	 * Store the device network configuration before open the diagram.
	 */
	private transient NetworkConfiguration tmpNetworkConf = null;

	/**
	 * Store device drawing file path(temp).
	 */
	private transient String diagramFileName = null;

	/**
	 * Cached count, overwritten on every call to getNumberDynamicConnection, so a value given to
	 * the setter lasts only until the next get.
	 */
	protected int fNumberDynamicConnection;
	/**
	 * Set to true the first time setDiagramLink receives a non-null view and never reset in this
	 * class; being transient, it starts false after Java deserialisation.
	 */
	private transient boolean isDiagramLinkInitialed = false;

	/**.
	 * Get the number of dynamic connections.
	 * @return int total number
	 */
	
	public int getNumberDynamicConnection() {		
	
		// Requires a linked diagram, because getWiringDiagram returns null without one. Hardware
		// without "supportDynamicServer", or no dynamic connector, gives 0.
		if (getWiringDiagram().getHardware().supports("supportDynamicServer") && null != getDynamicDeviceConnector()) {
			return fNumberDynamicConnection = getDynamicDeviceConnector().getLinkedConnectorsVar().size();
		} else {
			return fNumberDynamicConnection = 0;
		}	
	}
	
	public void setNumberDynamicConnection(int numberDynamicConnection) {
		this.fNumberDynamicConnection = numberDynamicConnection;
	}

	/**.
	 * @return the diagramLink
	 */
	public LogoDrawingView getDiagramLink() {
		// A link whose editor has gone is swapped for a live view here, so callers get a usable
		// view rather than the stale one.
		checkDiagramLink();
		return fDiagramLink;
	}
	
	/**.
	 * @param diagramLink the diagramLink to set
	 */
	public void setDiagramLink(LogoDrawingView diagramLink) {
		// Listeners are removed while fDiagramLink still points at the old view, because
		// clearLogoDrawingListeners reads the model from that field.
		if (fDiagramLink != null) clearLogoDrawingListeners();
		this.fDiagramLink = diagramLink;
		if (fDiagramLink != null) {
		   // The diagram's network info is bound to this device and replaces the temporary
		   // configuration, so getNetworkConfiguration from now on returns the wiring diagram's
		   // object.
		   getWiringDiagram().getNetworkInfo().setDevice(this);
		   tmpNetworkConf = getWiringDiagram().getNetworkInfo();
		   isDiagramLinkInitialed = true;	
		
		   initLogoDrawingListeners();
		   initLogoDrawingStatus();
		}
	}
	
	private void initLogoDrawingStatus() {
		LogoDrawing deviceModel = (LogoDrawing) fDiagramLink.getModel();
		LogoComfortStatusLine statusLine = (LogoComfortStatusLine)fDiagramLink.editor().getStatusLine();
		if(statusLine!=null){
		statusLine.setHardware(deviceModel.getWiringDiagram().getHardware());
		}
		// The new device drawing takes the network drawing's modified flag instead of keeping its
		// own.
		deviceModel.setModified(NetworkProject.getInstance().getNetEditor().drawing().isModified());
	}
	
	private void initLogoDrawingListeners() {
		LogoDrawingNet logoDrawingNet = (LogoDrawingNet)
		                                   NetworkProject.getInstance()
		                                   	             .getNetEditor()
		                                   	             .getView()
		                                   	             .editor()
		                                   	             .drawing();	
		LogoDrawing deviceModel = (LogoDrawing) fDiagramLink.getModel();
		// Observers are added in both directions so a change in either drawing notifies the other;
		// clearLogoDrawingListeners removes exactly this pair.
		deviceModel.addObserver(logoDrawingNet);
		logoDrawingNet.addObserver(deviceModel);
		SaveDrawingAction saveDrawingAction = 
		               (SaveDrawingAction) fDiagramLink.editor().getActionFactory().getAction("SaveDrawingAction");
		// The editor's save action listens for file events of the device model.
		deviceModel.addModelFileListener(saveDrawingAction);
	}

	private void clearLogoDrawingListeners() {
		LogoDrawingNet logoDrawingNet = (LogoDrawingNet)
                        NetworkProject.getInstance()
                                     .getNetEditor()
                                     .getView()
                                     .editor()
                                     .drawing();	
		LogoDrawing deviceModel = (LogoDrawing) fDiagramLink.getModel();
		deviceModel.deleteObserver(logoDrawingNet);
		logoDrawingNet.deleteObserver(deviceModel);	
		deviceModel.clearModelFileListener();
	}
	
	/**
	 * Collects project views showing the same drawing object as the current link, compared by
	 * identity.
	 */
	private List<LogoDrawingView> getAllViews() {
		Collection allProjectViews = Application.getInstance().getMDIManager("Project").getViews();
		List<LogoDrawingView> views = new ArrayList<LogoDrawingView>();
		for (Object view : allProjectViews) {
			if (view instanceof LogoDrawingView) {
				if ( ((LogoDrawingView)view).drawing() == fDiagramLink.drawing()) {
					views.add(((LogoDrawingView)view));
				}
			}
		}
		return views;
	}
	
	/**
	 * A linked view whose editor is null is reattached: an existing view of the same drawing is
	 * reused, the first one found, or else a new FUP editor view is created and given that
	 * drawing.
	 */
	private void checkDiagramLink() {
		if(fDiagramLink !=null){
			if (fDiagramLink.editor() == null) {
				List<LogoDrawingView> views = getAllViews();
				if (views.isEmpty()) {
					LogoDrawingView deviceDiagramLink = (LogoDrawingView) 
					                                       Application.getInstance()
					                                       		    .createView(new FupEditorInfo().getEditorClassName()
					                                   			, false);
					LogoDrawing drawing = fDiagramLink.drawing();
					LogoComfort logoComfort = (LogoComfort)deviceDiagramLink.editor(); 
					logoComfort.setDrawing(drawing);
					setDiagramLink(deviceDiagramLink);				
				} else {
					setDiagramLink(views.get(0));
				}
			}
		}
	}

	/**
	 * Return logo device network model wiring diagram. it contains device
	 * all information and network configuration.
	 * @return WiringDiagram object.
	 */
	public WiringDiagram getWiringDiagram() {
		// Returns null before a diagram is linked, so callers that chain on the result need a
		// linked diagram.
		if (fDiagramLink == null) return null;
		return fDiagramLink.drawing().getWiringDiagram();
	}

	
	/**
	 * Get the network configuration object, define how the device
	 * connect to the TCP/IP network
	 * @return the network configuration object.
	 */
	public NetworkConfiguration getNetworkConfiguration() {
		// Before linking, a configuration bound to this device is created lazily and reused; read
		// can also replace it from stored data.
		if (!isDiagramLinkInitialed) {
			if (tmpNetworkConf == null) {
				tmpNetworkConf = new NetworkConfiguration();
				tmpNetworkConf.setDevice(this);
			}
			return tmpNetworkConf;
		}
		
		return this.getWiringDiagram().getNetworkInfo();
	}

	
	public void initConnectors() {
	}
	
	/**
	 * Create Logo device according to diagram's hardware.
	 * @param hardware The hardware of diagram.
	 * @return  The Logo device.
	 */
	
	public static LogoDevice createLogoDevice(Hardware hardware) {
		// Hardware of any other type, or null, gives null.
		LogoDevice logoDevice = null;
		if(hardware instanceof Logo8){
			logoDevice = new Logo8Device();
		}else if(hardware instanceof Logo7){
			logoDevice = new Logo7Device();
		}else if(hardware instanceof Unknown){
			logoDevice = new UnknownDevice();
		} 		
		return logoDevice;
	}
	
	/**
	 * @see DE.allevel.ad.net.model.device.EthernetDevice#read(CH.ifa.draw.util.StorableInput)
	 */
	public void read(StorableInput dr) throws IOException {
		// Mirrors write: a flag, then either the hardware name and drawing file path, or a stored
		// network configuration; super.read follows in both cases.
		if (dr.readBoolean()) {
			String hardwareStr = dr.readString(); 
			Hardware hardware = HardwareFactory.getInstance().createInstance(hardwareStr);
			LogoDrawing drawing = null;
			ObjectInputStream ois = null;
			try {
				File drawingFilePath = new File(dr.readString()); 
				ois = CompilerFileToObject.objectInput(new BufferedInputStream(
				   new FileInputStream(drawingFilePath)));
				drawing = (LogoDrawing)ois.readObject();		
				ois.close();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				// A missing class during deserialisation is reported to callers as an IOException.
				throw new IOException(e);
			} finally {
				if (ois != null) ois.close();
			}
			// The hardware is set on both the editor and the wiring diagram before linking, so the
			// network info bound in setDiagramLink belongs to a diagram with the stored hardware.
			LogoDrawingView diagramLink = (LogoDrawingView) 
		              Application.getInstance().createView(new FupEditorInfo().getEditorClassName(), false);
			diagramLink.getEditor().setDrawing(drawing);
			diagramLink.getEditor().setHardware(hardware);
			diagramLink.drawing().getWiringDiagram().setHardware(hardware);
			setDiagramLink(diagramLink);
		} else {
			tmpNetworkConf = (NetworkConfiguration) dr.readStorable();
		}
	   super.read(dr);
	}

	/**
	 * @see DE.allevel.ad.net.model.device.EthernetDevice#write(CH.ifa.draw.util.StorableOutput)
	 */
	public void write(StorableOutput dw) {
		// The drawing goes to <project temp dir>/<device ID>/<drawing file name>. Any exception
		// leaves drawingPath null, so the configuration branch is written instead and read still
		// finds a consistent format.
		String drawingPath = null;
		if(fDiagramLink !=null){
			try {
			      File deviceFolder = new File(Global.getProjectTempDir(), this.getID());
			      if (!deviceFolder.exists() || !deviceFolder.isDirectory()) {
				    deviceFolder.mkdir();
			       }				
			    File drawingFile =  new File(deviceFolder, fDiagramLink.drawing().getFile().getName());
				FileOutputStream stream = new FileOutputStream(drawingFile);
				ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(stream));
				oos.writeObject(fDiagramLink.drawing());
				oos.flush();
				oos.close();
				
				drawingPath = drawingFile.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dw.writeBoolean(drawingPath != null);
		if(drawingPath != null){
			// With a drawing written, getNetworkConfiguration returns the wiring diagram's info
			// once the link has been initialised, so the hardware name comes from the diagram.
			dw.writeString(getNetworkConfiguration().getHardware().getName());
			dw.writeString(drawingPath);
		}else 
			dw.writeStorable(getNetworkConfiguration());
		
		
		super.write(dw);
	}

	/**
	 * Get first vacant normal connector object.
	 */
	public NormalConnector getFirstVacantNormalConnector() {
		// Scans in array order and returns the first non-null, connectable NormalConnector; null
		// when none qualifies.
		for (int i = 0; i < this.fDeviceConnectors.length; i++) {
			if (fDeviceConnectors[i] != null && fDeviceConnectors[i] instanceof NormalConnector
					&&  fDeviceConnectors[i].isConnectable()) {
				return  (NormalConnector) fDeviceConnectors[i];								
			}
		}
		return null;
	}

	
	/**
	 * Get device drawing file name.
	 * @return device drawing file name string.
	 */
	public String getDiagramFileName() {
		return diagramFileName;
	}

	/**
	 * Set device drawing file name.
	 * @param diagramFileName drawing file name string.
	 */
	public void setDiagramFileName(String diagramFileName) {
		this.diagramFileName = diagramFileName;
	}

	public boolean isDiagramLinkInitialed() {
		return isDiagramLinkInitialed;
	}
	
    public void loadDiagram(boolean isOPforProject) {				    	
    	// diagramFileName must be set first; the loaded view is linked, then the project tree node
    	// is refreshed and a DEVICE_UPDATE event is sent for this device.
    	View diagramView = Application.getInstance().loadNetDocument(new File(getDiagramFileName()), isOPforProject);
		setDiagramLink((LogoDrawingView)diagramView);	
		NetworkProject.getInstance().getNetworkProjectTreeTool().updateNetworkProjectTreeNode(this);
		DefaultNetworkEventManager.getInstance().processNetworkEvent(new DeviceEvent(this, NetworkEventType.DEVICE_UPDATE));
    }

	public boolean isOPConnected() {
		// The diagram is loaded first so the connection check reads the diagram's configuration
		// rather than the temporary one.
		if ( !isDiagramLinkInitialed) loadDiagram(false);
		return isConnectToOPConnector() || hasOPConnection() ;
	}
	
	/**
	 * True when a server connection's local TSAP ends with the OP TSAP; client connections are
	 * skipped.
	 */
	private boolean hasOPConnection() {
		Vector<EthernetConnection> conns = getNetworkConfiguration().getEthernetConnections();
		for (EthernetConnection conn : conns) {
			if ( !conn.isClient()) {
				if (conn.getLocalTsap().endsWith(Global.OP_TSAP)) return true;
			}
		}
		return false;
	}
	
	/**
	 * True when any connector of this device is linked to a SimaticPanelConnector.
	 */
	private boolean isConnectToOPConnector() {
		for (DeviceConnector connector : getDeviceConnectors()) {
        	Vector localConnector = connector.getLinkedConnectorsVar();
        	Enumeration enumeration = localConnector.elements();	
        	while (enumeration.hasMoreElements()) {
        		DeviceConnector remoteConnector = (DeviceConnector)enumeration.nextElement();
        		if (remoteConnector instanceof SimaticPanelConnector) return true;
        	}
        }
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		// Removes the temp folder that write fills for this device ID, and the diagram file if one
		// is named, before the superclass finalizer runs.
		File deviceFolder = new File(Global.getProjectTempDir(), this.getID());
		if (deviceFolder.exists() && deviceFolder.isDirectory()) {
			Util.deleteFiles(deviceFolder);
		}	
		
		if (diagramFileName != null) {
			File deviceFile = new File(diagramFileName);
			if (deviceFile.exists()) {
				Util.deleteFiles(deviceFile);
			}
		}
		System.out.println();
		super.finalize();
	}



}
