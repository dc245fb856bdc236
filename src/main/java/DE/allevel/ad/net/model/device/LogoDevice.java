/*
 * Models a LOGO device whose network configuration lives either in a linked LOGO drawing or, while
 * no drawing view is set, in a standalone configuration created on first use. setDrawingView links
 * a drawing view: it binds the diagram's network info to the device, registers save and
 * network-drawing file listeners and syncs the status line, while dispose unbinds the network info
 * and ends the editor. write stores a serialized copy of the drawing in a temp folder named after
 * the device ID and records its path, or else stores the network configuration; read mirrors that
 * layout before handing over to the base connector and listener data. The class also counts
 * dynamic connections, detects operator-panel links and maps hardware to concrete device
 * subclasses.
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
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.hardware.Logo8Update1;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.model.visitor.build.object.CompilerFileToObject;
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
  private static final long  serialVersionUID = -7668411909572640486L;
  /**
   * Null means no drawing is linked; isDrawingSet, getDrawing and getNetworkConfiguration all
   * branch on this field.
   */
  protected transient LogoDrawingView drawingView = null;
  /**
   * Used as the configuration only while no drawing is set; setDrawingView points it at the
   * diagram's network info instead.
   */
  private transient NetworkConfiguration tmpNetworkConf = null;
  private transient String drawingFileName = null;
  protected int fNumberDynamicConnection;
  
  /**
   * get currently used dynamic connections
   * @return int dynamic connections count
   */
  public int getNumberDynamicConnection(){
    // The count is recomputed on every call and also stored in the field, so the stored value
    // reflects the latest call.
    WiringDiagram wiringDiagram = getWiringDiagram();
    if (wiringDiagram == null) {
      return fNumberDynamicConnection = 0;
    }
    Hardware hardware = wiringDiagram.getHardware();    
    if(hardware == null){
      return fNumberDynamicConnection = 0;
    }
    //DynamicDeviceConnector is used when supports dynamic server
    if(hardware.supports("supportDynamicServer") && null != this.getDynamicDeviceConnector()){
      // For example, a dynamic connector linked to 3 connectors yields 3; hardware without
      // "supportDynamicServer" yields 0 even when such a connector exists.
      return fNumberDynamicConnection = this.getDynamicDeviceConnector().getLinkedConnectors().size();
    } else {
      return fNumberDynamicConnection = 0;
    }
  }
  
  /**
   * set dynamic connection at initialization
   * @param numberDynamicConnection dynamic connections count
   */
  public void setNumberDynamicConnection(int numberDynamicConnection){
    fNumberDynamicConnection = numberDynamicConnection;
  }
  
  /**
   * Matches views by identity of their drawing, so only a view showing this exact drawing object
   * is returned.
   */
  private LogoDrawingView getOpendDrawingView() {
    Collection allProjectViews = Application.getInstance().getMDIManager("Project")
        .getViews();
    for(Object view : allProjectViews) {
      if(view instanceof LogoDrawingView) {
        if (((LogoDrawingView)view).drawing()==this.getDrawing()) {
          return (LogoDrawingView)view;
        }
      }
    }
    return null;
  }
  
  public LogoDrawingView getDrawingView() {
    // An open project view takes precedence; otherwise the stored view is reused and given a fresh
    // editor if it has none. Without a drawing the result is null.
    if (isDrawingSet()) {
      LogoDrawingView view = getOpendDrawingView();
      if(view != null) {
        drawingView = view;
      } else {
        if(drawingView.editor() == null) {
          initEditor();
        }
      }
    }
    return drawingView;
  }
   
  public LogoDrawing getDrawing() {
    if (isDrawingSet()) {
      return drawingView.drawing();
    } else {
    return null;      
    }
  }
  public void setDrawingView(LogoDrawingView view) {
    // The old drawing's file listeners are cleared before the view is replaced, so the old drawing
    // stops notifying the save action and the network drawing.
    if (isDrawingSet()) {
      clearLogoDrawingListeners();
    }
    drawingView = view;
    if (isDrawingSet()) {
      // drawingView must already be assigned here, because getWiringDiagram reads the drawing
      // through it.
      getWiringDiagram().getNetworkInfo().setDevice(this);
      tmpNetworkConf = getWiringDiagram().getNetworkInfo();
      initLogoDrawingListeners();
      initLogoDrawingStatus();
    }
  }
  private void initLogoDrawingStatus() {
    LogoComfortStatusLine statusLine = 
      (LogoComfortStatusLine) drawingView.editor().getStatusLine();
    if (statusLine!=null) {
      statusLine.setHardware(getDrawing().getWiringDiagram().getHardware());
    }
    // The LOGO drawing takes over the network drawing's modified flag.
    getDrawing().setModified(NetworkProject.getInstance().getNetworkDrawingEditor().drawing().isModified());
  }
  private void initLogoDrawingListeners() {
    NetworkDrawing networkDrawing = 
      NetworkProject.getInstance().getNetworkDrawingEditor().getView().editor().drawing();
    SaveDrawingAction saveDrawingAction =
      (SaveDrawingAction)drawingView.editor().getActionFactory().getAction("SaveDrawingAction");
    // Both the editor's save action and the network drawing listen for file events of this
    // drawing.
    getDrawing().addModelFileListener(saveDrawingAction);
    getDrawing().addModelFileListener(networkDrawing);
  }
  private void clearLogoDrawingListeners() {
    getDrawing().clearModelFileListener();
  }
  
  private void initEditor() {
    // Clearing first keeps the listeners registered again below from being added twice.
    clearLogoDrawingListeners();
    LogoComfort logoComfort = (LogoComfort) Application.getInstance().createEditor(
        new FupEditorInfo().getEditorClassName()); 
    drawingView.setEditor(logoComfort);
    logoComfort.addView(drawingView);
    logoComfort.setActiveView(drawingView);
    logoComfort.setDrawing(drawingView.drawing());
    initLogoDrawingListeners();
    initLogoDrawingStatus();
  }
  
  public void dispose() {
    // Because initConnectors is overridden empty here, super.dispose only drops the property
    // listeners and leaves the connectors in place.
    super.dispose();
    if (isDrawingSet()) {
      clearLogoDrawingListeners();
    }
    tmpNetworkConf = null;
    // Must run before drawingView is cleared, since getWiringDiagram reaches the diagram only
    // through the view.
    if (getWiringDiagram()!=null && getWiringDiagram().getNetworkInfo()!=null) {
      getWiringDiagram().getNetworkInfo().setDevice(null);
    }
    if (drawingView!=null) {
      LogoComfort lc = drawingView.editor();
      if (lc!=null) {
        lc.end();
      }
      drawingView.setEditor(null);
    }
    drawingView = null;
  }
  
  public WiringDiagram getWiringDiagram() {
    if (getDrawing()==null) {
      return null;
    } else {
      return getDrawing().getWiringDiagram();
    }
  }
  /**
   * Before any drawing is linked, repeated calls return the same configuration object, already
   * bound to this device.
   */
  public NetworkConfiguration getNetworkConfiguration() {
    if (!isDrawingSet()) {
      if (tmpNetworkConf==null) {
        tmpNetworkConf = new NetworkConfiguration();
        tmpNetworkConf.setDevice(this);
      }
      return tmpNetworkConf;
    } else {
      return getWiringDiagram().getNetworkInfo();
    }
  }
  
  /**
   * Empty override, so neither the base constructor nor dispose touches the connectors; after
   * construction the array stays at its empty initial value until a subclass or read fills it.
   */
  public void initConnectors() {
  }
  
  public static LogoDevice createLogoDevice(Hardware hardware) {
    LogoDevice logoDevice = null;
    // The first matching instanceof check wins; hardware matching none of these types, including
    // null, yields null.
    if (hardware instanceof Logo8Update2) {
      logoDevice = new Logo8Update2Device();
    } else if (hardware instanceof Logo8Update1) {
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
  
  public void read(StorableInput dr) throws IOException {
    
    // Layout: a flag, then either the drawing copy's path or a Storable network configuration,
    // then the base class data.
    if (dr.readBoolean()) { // isDrawingSet
      LogoDrawing drawing = null;
      ObjectInputStream ois = null;
      try {
        File drawingFilePath = new File(dr.readString());
        ois = CompilerFileToObject.objectInput(new BufferedInputStream(new FileInputStream(drawingFilePath)));
        // The file read here is the temp copy that write produced.
        drawing = (LogoDrawing)ois.readObject();
        ois.close();
      } catch (ClassNotFoundException e) {e.printStackTrace(); throw new IOException(e);
      } finally {
      if(ois != null)
        ois.close();
      }
      LogoDrawingView diagramLink = (LogoDrawingView) Application.getInstance()
          .createView(new FupEditorInfo().getEditorClassName(), false);
      // The drawing gets an UntitledFile for this device, and its hardware is copied to the new
      // editor and wiring diagram before the view is linked.
      drawing.setFile(new UntitledFile(this));
      diagramLink.getEditor().setDrawing(drawing);
      diagramLink.getEditor().setHardware(drawing.getWiringDiagram().getHardware());
      diagramLink.drawing().getWiringDiagram().setHardware(drawing.getWiringDiagram().getHardware());
      this.setDrawingView(diagramLink);
      
    } else { // no drawing
      tmpNetworkConf = (NetworkConfiguration)dr.readStorable();
    }
    // Base data comes last, matching the order in write.
    super.read(dr);
  }
  
  public void write(StorableOutput dw) {
    
    String drawingPath = null;
    if (drawingView != null) { // store a copy of the linked drawing in the temp folder

      try {
        // A failed mkdir is only logged; the file write that follows can then fail, which the
        // catch absorbs, leaving drawingPath null.
        File deviceFolder = new File(Global.getProjectTempDir(), getID());
        if(!deviceFolder.exists() || !deviceFolder.isDirectory()) {
          if(!deviceFolder.mkdir()) {
            System.err.println("LogoDevice: Cannot create temp folder for copy.");
          }
        }
        // The copy keeps the drawing file's current name inside the device's folder.
        File drawingFile = new File(deviceFolder, getDrawing().getFile().getName());
        FileOutputStream stream = new FileOutputStream(drawingFile);
        ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(stream));
        oos.writeObject(getDrawing());
        oos.flush();
        oos.close();
        drawingPath = drawingFile.getAbsolutePath();
      } catch (Exception e) { e.printStackTrace(); }
    }
    // The flag is true only when the copy was written; otherwise the network configuration is
    // stored, taken from the wiring diagram when a drawing is linked.
    dw.writeBoolean(drawingPath != null);
    if (drawingPath != null) {
      dw.writeString(drawingPath);
    } else { // a device which is not linked to a drawing
      dw.writeStorable(this.getNetworkConfiguration());
    }
    super.write(dw);
  }
  public NormalConnector getFirstVacantNormalConnector() {
    // Needs a non-null connector array; null slots are skipped and the first connectable
    // NormalConnector is returned, or null.
    for (int i=0; i<fDeviceConnectors.length; i++) {
      if (fDeviceConnectors[i]!=null &&
          fDeviceConnectors[i] instanceof NormalConnector &&
          fDeviceConnectors[i].isConnectable()) {
        return (NormalConnector)fDeviceConnectors[i];
      }
    }
    return null;
  }
  public String getDiagramFileName() {
    return drawingFileName;
  }
  public void setDiagramFileName(String diagramFileName) {
    drawingFileName = diagramFileName;
  }
  public boolean isDrawingSet() {
    return drawingView != null;
  }
  
  public boolean loadDiagram(boolean isOPforProject) {
    // The application flags and device name are set before loading, and the callback links the
    // loaded view to this device.
    Application.getInstance().setLoadNetWorkDiagram(true);
    Application.getInstance().setLoadNetworkDeviceName(this.getName());
    View view = Application.getInstance().loadNetDocument(
        new File(this.getDiagramFileName()), isOPforProject, new IViewLoadedListener() {
      @Override
      public void fillDrawingView(View view) {
        setDrawingView((LogoDrawingView)view);
      }
    });
    // Returns false without touching the project tree when no view was loaded.
    if (view==null) return false;
    NetworkProject.getInstance().getNetworkProjectTreeTool().
      updateNetworkProjectTreeNode(this);
    NetworkProject.getInstance().getNetworkProjectTreeTool().
      updateProtectedStatusByView(this);
    return true;
  }
  public boolean isOPConnected() {
    if(!isDrawingSet()) {
      // Checking may load the diagram as a side effect when none is linked yet.
      loadDiagram(false);
    }
    return isConnectToOPConnector() || hasOPConnection();
  }
  private boolean hasOPConnection() {
    Vector<EthernetConnection> conns = getNetworkConfiguration().getEthernetConnections();
    for(EthernetConnection conn : conns) {
      // Only server-side connections count, and only when their local TSAP ends with the OP
      // suffix.
      if(!conn.isClient() && conn.getLocalTsap().endsWith(Global.OP_TSAP)) {
        return true;
      }
    }
    return false;
  }
  
  private boolean isConnectToOPConnector() {
    // True as soon as any connector is linked to a SimaticPanelConnector.
    for(DeviceConnector connector : this.getDeviceConnectors()) {
      Vector localConnector = connector.getLinkedConnectors();
      Enumeration enumeration = localConnector.elements();
      while (enumeration.hasMoreElements()) {
        DeviceConnector remoteConnector = (DeviceConnector)enumeration.nextElement();
        if (remoteConnector instanceof SimaticPanelConnector) {
          return true;
        }
      }
    }
    return false;
  }
  protected void finalize() throws Throwable {
    // Deletes the device's temp copy folder and then the file named by drawingFileName.
    File deviceFolder = new File(Global.getProjectTempDir(), getID());
    //delete copy
    if(deviceFolder.exists() && deviceFolder.isDirectory()) {
      Util.deleteFiles(deviceFolder);
    }
    //delete original
    File deviceFile = new File(drawingFileName);
    if(deviceFile.exists()) {
      Util.deleteFiles(deviceFile);      
    }
    System.out.println();
    
    super.finalize();
  }
  public boolean isModbusCompatibleDeviceType() {
    return false;
  }
  
  public boolean isS7CompatibleDeviceType() {
    return true;
  }
  @Override
  public boolean equals(Object obj) {
    // Devices are equal when ID, name and IP address all match; name and IP must be non-null on
    // this side, and the IP comes from the network configuration.
    if (!(obj instanceof LogoDevice)) {
      return false;
    }
    LogoDevice compareObj = (LogoDevice) obj;
    return Objects.equals(this.getID(), compareObj.getID())
        && this.getName().equals(compareObj.getName())
        && this.getIpAddress().equals(compareObj.getIpAddress());
  }
}
