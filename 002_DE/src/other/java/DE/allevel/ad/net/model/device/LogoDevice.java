/*
 * Ties a LOGO network device to its FUP wiring-diagram drawing, which is held through a
 * LogoDrawingView. Whether drawingView is null decides where the drawing, wiring diagram and
 * network configuration come from: the loaded drawing, or a temporary NetworkConfiguration kept on
 * the device. setDrawingView, initEditor and dispose keep the drawing's model-file listeners and
 * editor in step with the view that is current. write and read persist either a path to a
 * serialized drawing file or the bare network configuration, with a leading boolean telling read
 * which one follows.
 */
package DE.allevel.ad.net.model.device;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.IViewLoadedListener;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.visitor.build.object.CompilerFileToObject;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.hardware.Logo8Update1;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.UntitledFile;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceConnector;
import DE.allevel.ad.net.NetworkDrawing;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.NormalConnector;
import DE.allevel.ad.net.SimaticPanelConnector;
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
import java.util.Collection;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Vector;

public abstract class LogoDevice extends EthernetDevice {

	private static final long serialVersionUID = -7668411909572640486L;

	/**
	 * This is the only marker of a loaded drawing: isDrawingSet, getDrawing, getWiringDiagram and
	 * getNetworkConfiguration all branch on it being non-null. It is transient, so the drawing is
	 * persisted through write and read instead.
	 */
	protected transient LogoDrawingView drawingView = null;
	/**
	 * remember existing NetworkConfiguration without drawing
	 */
	private transient NetworkConfiguration tmpNetworkConf = null;

	/**
	 * for reading drawing
	 */
	private transient String drawingFileName = null;
	
	/**
	 * Cache of the last computed count; getNumberDynamicConnection overwrites it on every call, so
	 * a value given to setNumberDynamicConnection lasts only until the next get.
	 */
	protected int fNumberDynamicConnection;
	
	/**
	 * 
	 * @return number of connected devices with dynamic IP
	 */
	public int getNumberDynamicConnection(){
		
		// Counting needs a loaded diagram, hardware that supports "supportDynamicServer" and a
		// dynamic connector. Each linked connector counts as one device, so three links give 3;
		// any failed condition gives 0.
		if((getWiringDiagram() != null) && (getWiringDiagram().getHardware().supports("supportDynamicServer")) && (null != getDynamicDeviceConnector()))
		{
			fNumberDynamicConnection = getDynamicDeviceConnector().getLinkedConnectors().size();
			return fNumberDynamicConnection;
		}
		else
		{
			fNumberDynamicConnection = 0;
			return fNumberDynamicConnection;
		}
	}
	
	
	public void setNumberDynamicConnection(int numberDynamicConnection)
	{
		fNumberDynamicConnection = numberDynamicConnection;
	}

	/**
	 * find and return opened view which has same drawing to this device
	 * 
	 * @return opened view which has same drawing to this device
	 */
	private LogoDrawingView getOpendDrawingView() {
		// Views are matched by identity of the drawing object, not by equals, so only a view on
		// this very drawing instance is found.
		Collection allProjectViews = Application.getInstance().getMDIManager("Project").getViews();
		for (Object view : allProjectViews) {
			if (view instanceof LogoDrawingView && ((LogoDrawingView) view).drawing() == getDrawing()) {
				return (LogoDrawingView) view;
			}
		}
		return null;
	}

	/**
	 * if there is an opened view for this drawing, return it, otherwise return the own view, creating an editor for it if needed
	 * 
	 * @return opened or own view
	 */
	public LogoDrawingView getDrawingView() {
		// Without a drawing, drawingView is null and null is returned unchanged.
		if (isDrawingSet()) {
			LogoDrawingView view = getOpendDrawingView();
			if (view != null) {
				// An open view on the same drawing replaces the stored one, so later calls work
				// with the view already shown.
				drawingView = view;
			} else {
				/* if there are no opened view, init an editor */
				if (drawingView.editor() == null) {
					initEditor();
				}
			}
		}
		return drawingView;
	}

	
	public LogoDrawing getDrawing() {
		if (isDrawingSet()) {
			return drawingView.drawing();
		}
		return null;
	}

	/**
	 * init listeners for new view
	 */
	public void setDrawingView(LogoDrawingView view) {
		// Listeners are detached from the old drawing before the swap; otherwise it would keep
		// notifying the save action and the network drawing.
		if (isDrawingSet()) {
			clearLogoDrawingListeners();
		}
		drawingView = view;
		if (isDrawingSet()) {
			// Back-links the diagram's network info to this device and remembers it in
			// tmpNetworkConf. If the view is later set to null, getNetworkConfiguration still
			// returns this last configuration.
			getWiringDiagram().getNetworkInfo().setDevice(this);
			tmpNetworkConf = getWiringDiagram().getNetworkInfo();
			initLogoDrawingListeners();
			
			/* init the changes of the fup editor */
			initLogoDrawingStatus();
			
		}
	}
	
	/**
	 * init the status of the Logo Drawing
	 * set the current hardware of the status bar
	 */
	private void initLogoDrawingStatus(){
		// Needs drawingView to already have an editor. The status line can be null, and then only
		// the modified flag is copied.
		LogoComfortStatusLine statusLine = (LogoComfortStatusLine) drawingView.editor().getStatusLine();
		if(statusLine != null)
		{
			statusLine.setHardware(getDrawing().getWiringDiagram().getHardware());
		}
		// The device drawing takes the modified state of the network drawing.
		getDrawing().setModified(NetworkProject.getInstance().getNetworkDrawingEditor().drawing().isModified());
	}
	

	/**
	 * save new drawing after modifing or adding/removing change events of connection
	 */
	private void initLogoDrawingListeners() {
		
		// Registers the editor's save action and the network drawing as model-file listeners of
		// this drawing. Both lookups assume the network editor and this view's editor exist.
		final NetworkDrawing networkDrawing = NetworkProject.getInstance().getNetworkDrawingEditor().getView().editor().drawing();
		final SaveDrawingAction saveDrawingAction = (SaveDrawingAction) drawingView.editor().getActionFactory()
				.getAction("SaveDrawingAction");
		
		getDrawing().addModelFileListener(saveDrawingAction);
		getDrawing().addModelFileListener(networkDrawing);
	}

	/**
	 * remove all model file listeners of the drawing
	 */
	private void clearLogoDrawingListeners() {
		getDrawing().clearModelFileListener();
	}

	/**
	 * no opened LogoComfort's view can be found, a new LogoComfort editor will be created for the view
	 */
	private void initEditor() {
		// Clearing first keeps the listeners from being registered twice, because they are added
		// again below. The editor must be attached to the view before that step, since
		// initLogoDrawingListeners reads the save action from drawingView.editor().
		clearLogoDrawingListeners();

		/* set new editor-view */
		LogoComfort logoComfort = (LogoComfort) Application.getInstance().createEditor(new FupEditorInfo().getEditorClassName());
		drawingView.setEditor(logoComfort);
		logoComfort.addView(drawingView);
		logoComfort.setActiveView(drawingView);
		logoComfort.setDrawing(drawingView.drawing());
		
		initLogoDrawingListeners();
		initLogoDrawingStatus();
	}

	/**
	 * dispose drawing and view
	 */
	
	@Override
	public void dispose() {
		super.dispose();

		// Listeners are cleared while drawingView is still set, because getDrawing goes through
		// it. The view is nulled only at the end.
		if (isDrawingSet()) {
			clearLogoDrawingListeners();
		}
		tmpNetworkConf = null;
		if (getWiringDiagram() != null && getWiringDiagram().getNetworkInfo() != null) {
			getWiringDiagram().getNetworkInfo().setDevice(null);
		}

		// Ends the view's editor if it has one and detaches it, so the view keeps no editor
		// reference.
		if (drawingView != null) {
			LogoComfort lc = drawingView.editor();
			if (lc != null)
				lc.end();
			drawingView.setEditor(null);
		}
		drawingView = null;
	}

	public WiringDiagram getWiringDiagram() {
		if(getDrawing() == null)
			return null;
		else
			return getDrawing().getWiringDiagram();
	}

	@Override
	public NetworkConfiguration getNetworkConfiguration() {
		// Without a drawing, one configuration is created lazily and the same instance is returned
		// on every call, so changes to it persist. With a drawing, the diagram's network info is
		// used instead.
		if (isDrawingSet() == false) {
			if (tmpNetworkConf == null) {
				tmpNetworkConf = new NetworkConfiguration();
				tmpNetworkConf.setDevice(this);
			}
			return tmpNetworkConf;
		} else {
			return getWiringDiagram().getNetworkInfo();
		}
	}

	@Override
	public void initConnectors() {
	}

	/**
	 * The checks run in this order and the first match decides. Hardware that matches none of the
	 * four types gives null.
	 */
	static public LogoDevice createLogoDevice(Hardware hardware) {
		LogoDevice logoDevice = null;
		if (hardware instanceof Logo8Update1) {
			logoDevice = new Logo8Update1Device();
		} else if (hardware instanceof Logo8) {
			logoDevice = new Logo8Device();
		} else if (hardware instanceof Logo7) {
			logoDevice = new Logo7Device();
		} else if (hardware instanceof Unknown) {
			logoDevice = new UnknownDevice();
		}
		return logoDevice;
	}

	/*
	 * read(StorableInput dr) read content of device
	 */
	@Override
	public void read(StorableInput dr) throws IOException {

		// Mirrors write: a boolean flag, then either a drawing file path or a stored
		// NetworkConfiguration, and finally the superclass data. A ClassNotFoundException is
		// rethrown wrapped in an IOException.
		if (dr.readBoolean()) { // if drawing was set

			LogoDrawing drawing = null;

			ObjectInputStream ois = null;
			try {
				File drawingFilePath = new File(dr.readString());
				ois = CompilerFileToObject.objectInput(new BufferedInputStream(new FileInputStream(drawingFilePath)));
				drawing = (LogoDrawing) ois.readObject();
				ois.close();

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				throw new IOException(e);
			} finally {
				if (ois != null)
					ois.close();
			}

			// A new FUP view receives the drawing, whose file becomes an UntitledFile bound to
			// this device. Hardware is copied to the editor and the diagram before setDrawingView
			// attaches listeners and status.
			LogoDrawingView diagramLink = null;
			diagramLink = (LogoDrawingView) Application.getInstance().createView(new FupEditorInfo().getEditorClassName(), false);

			drawing.setFile(new UntitledFile(this));
			diagramLink.getEditor().setDrawing(drawing);

			diagramLink.getEditor().setHardware(drawing.getWiringDiagram().getHardware());
			diagramLink.drawing().getWiringDiagram().setHardware(drawing.getWiringDiagram().getHardware());

			setDrawingView(diagramLink);

		} else {
			// Without a drawing, the stored configuration becomes tmpNetworkConf, and
			// getNetworkConfiguration returns it from then on.
			tmpNetworkConf = (NetworkConfiguration) dr.readStorable();
		}
		super.read(dr);
	}

	/*
	 * write(StorableOutput dw) write content of device
	 */
	@Override
	public void write(StorableOutput dw) {
		String drawingPath = null;
		if (drawingView != null) {
			try {
				// The drawing is serialized into a folder named by the device ID under the project
				// temp dir, using the drawing's file name.
				File deviceFolder = new File(Global.getProjectTempDir(), getID());
				if (!deviceFolder.exists() || !deviceFolder.isDirectory()) {
					if (!deviceFolder.mkdir()) {
						System.err.println("LogoDevice: Cannot create temp folder for copy.");
					}
				}
				File drawingFile = new File(deviceFolder, getDrawing().getFile().getName());

				FileOutputStream stream = new FileOutputStream(drawingFile);
				ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(stream));

				oos.writeObject(getDrawing());
				oos.flush();
				oos.close();
				drawingPath = drawingFile.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dw.writeBoolean(drawingPath != null);
		if (drawingPath != null) {
			dw.writeString(drawingPath);
		} else {
			dw.writeStorable(getNetworkConfiguration());
		}

		super.write(dw);
	}

	public NormalConnector getFirstVacantNormalConnector() {
		// Scans connectors in array order and returns the first connectable NormalConnector, or
		// null if there is none. The connection creator uses its index to pick a TSAP or a port.
		for (int i = 0; i < fDeviceConnectors.length; i++) {
			if (fDeviceConnectors[i] != null && fDeviceConnectors[i] instanceof NormalConnector) {
				if (fDeviceConnectors[i].isConnectable()) {
					return (NormalConnector) fDeviceConnectors[i];
				}
			}
		}
		return null;
	}

	public String getDiagramFileName() {
		return drawingFileName;
	}

	public void setDiagramFileName(String diagramFileName) {
		this.drawingFileName = diagramFileName;
	}

	public boolean isDrawingSet() {
		return drawingView != null;
	}

	public void loadDiagram(boolean isOPforProject) {
		// The listener hands the loaded view to setDrawingView. After loadNetDocument returns, the
		// device's tree node is refreshed.
		Application.getInstance().loadNetDocument(new File(getDiagramFileName()), isOPforProject, new IViewLoadedListener() {
			@Override
			public void fillDrawingView(View view) {
				LogoDevice.this.setDrawingView((LogoDrawingView) view);
			}
		});

		NetworkProject.getInstance().getNetworkProjectTreeTool().updateNetworkProjectTreeNode(this);
	}

	/*
	 * we have to load the drawing belonging to this devive with the probably associated device and after this we can look if this device is connected via Panel connector with OP
	 */
	public boolean isOPConnected() {
		// Loads the diagram first so that hasOPConnection reads the diagram's connections rather
		// than the temporary configuration.
		if (!isDrawingSet()) {
			loadDiagram(false);
		}

		return isConnectToOPConnector() || hasOPConnection();
	}

	/**
	 * has OP connection or not
	 */
	private boolean hasOPConnection() {
		Vector<EthernetConnection> conns = this.getNetworkConfiguration().getEthernetConnections();
		for (EthernetConnection conn : conns) {
			// A server-side connection, meaning one that is not a client, whose local TSAP ends
			// with Global.OP_TSAP counts as an OP connection.
			if (!conn.isClient() && conn.getLocalTsap().endsWith(Global.OP_TSAP)) {
				return true;
			}
		}
		return false;
	}

	private boolean isConnectToOPConnector() {

		// True as soon as any connector of this device is linked to a SimaticPanelConnector.
		for (DeviceConnector connector : this.getDeviceConnectors()) {
			Vector localConnector = connector.getLinkedConnectors();
			Enumeration enumeration = localConnector.elements();
			while (enumeration.hasMoreElements()) {
				DeviceConnector remoteConnector = ((DeviceConnector) enumeration.nextElement());
				if (remoteConnector instanceof SimaticPanelConnector) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * before GC calls finalize(), will delete temp folder and diagram file
	 */
	@Override
	protected void finalize() throws Throwable {
		// Removes the per-device temp folder that write creates, then the diagram file named by
		// drawingFileName.
		File deviceFolder = new File(Global.getProjectTempDir(), getID());
		if (deviceFolder.exists() && deviceFolder.isDirectory()) {
			Util.deleteFiles(deviceFolder);
		}

		File deviceFile = new File(drawingFileName);
		if (deviceFile.exists()) {
			Util.deleteFiles(deviceFile);
		}
		System.out.println();
		super.finalize();
	}

	@Override
	public boolean isModbusCompatibleDeviceType() {
		return false;
	}

	/**
	 * LOGO devices report S7 compatibility and no Modbus compatibility.
	 */
	@Override
	public boolean isS7CompatibleDeviceType() {
		return true;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (!(obj instanceof LogoDevice)) {
	        return false;
	    }
		
		LogoDevice compareObj = (LogoDevice) obj;
	     // Two LOGO devices are equal when ID (compared null-tolerantly), name and IP address all
	     // match; any other type of object is never equal.
	     return  Objects.equals(getID(), compareObj.getID())
	    		 && getName().equals(compareObj.getName())
	    		 && getIpAddress().equals(compareObj.getIpAddress());
	}
}
