package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.dialog.comp.AbstractInterfacePanel;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.dialog.comp.IndependentInterfacePanel;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.SocketParams;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * This abstract class contains all features which are similar to all
 * different logo! actions.
 * The individual logo! actions are represented by subclasses of this abstract
 * class.
 */
public abstract class LogoAction extends AbstractAction {
	public static final String TEXT_KEY = "textKey";
	public static final String DEFAULT_TEXT = "defaultText";
	public static final String FOREGROUND_COLOR = "foreground";
	
	protected boolean rescuedEnabledState = true;
	
	//attributes for connect action
	protected String fConnectType; //"Socket"
	protected String fConnectTarget; // e.g. 203.0.113.10
	protected String fConnectMsk; // subnet mask
	
	/**
	 * A list of classes, for which the this Action shall be disabled.
	 */
	protected List disabledContextVector = null;
	
	/**
	 * The state whether this Action is enabled in the current context.
	 */
	protected boolean enabledInCurrentContext = true;
	
	/**
	 * Activated by default
	 */
	protected boolean activated = true;
	
	/**
	 * Liefert die DrawingView, ueber die eine Aktion die Position ihrer 
	 * Kommandos sucht.
	 */
	protected AbstractLogoDrawingView drawingView;
	protected ActionOwner fOwner;
	/**
	 * Listeners are held at most once each; addPropertyChangeListener ignores a listener that is
	 * already present.
	 */
	protected Vector fPropertyChangeListeners = new Vector();
	
	/**
	 * The Constructor for an Action.
	 * Sets the placeholder icon and enables the action.
	 */
	public LogoAction() {
		// Subclasses overwrite SMALL_ICON in their own constructors after this runs, so the
		// placeholder only remains where a subclass sets no icon.
		putValue(Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("Placeholder.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_TOOLBAR));
		setEnabled(true);
	}
	public void actionPerformed(ActionEvent event){
		 // The action is routed through the owner's action manager instead of calling doIt
		 // directly. setOwner must have been called before the first event, or getOwner() returns
		 // null here.
		 getOwner().getActionManager().invokeAction(this);
	}
	/**
	 * Fuegt serPropertyChangeListener hinzu.
	 * Falls schon einer im System ist, dann tue nichts.
	 * @param listener
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {	
		if (!fPropertyChangeListeners.contains(listener)) {
			fPropertyChangeListeners.add(listener);
		}
	}
	
	/**
	 * With no disabled list, the enabled state is left as it is. Otherwise the action is disabled
	 * when the class or any of its superclasses is listed.
	 */
	public void changeContext(Class contextClass) {
		// If nothing has been disabled, return.
		if(disabledContextVector == null)
			return;
		if(containedInDisabledContextVector(contextClass))
			setActivatedInCurrentContext(false);
		else
			setActivatedInCurrentContext(true);
	}
	public void changeContext(String controllerID) {
		// If nothing has been disabled, return.
		if(disabledContextVector == null)
			return;
		if(containedInDisabledContextVector(controllerID))
			setActivatedInCurrentContext(false);
		else
			setActivatedInCurrentContext(true);
	}
		
	private boolean containedInDisabledContextVector(String controllerID) {
		return disabledContextVector.contains(controllerID);
	}
	private boolean containedInDisabledContextVector(Class contextClass) {
		Class tmpClass = contextClass;
		// Only the superclass chain is searched, not interfaces. Reaching Object counts as no
		// match, so listing Object itself never disables the action.
		while (!disabledContextVector.contains(tmpClass)
				&& tmpClass != Object.class) {
			tmpClass = tmpClass.getSuperclass();
		}
		return(tmpClass != Object.class);
	}
	
	public boolean destroysUndo() {
		return false;
	}
	
	/**
	 * This method should realize the logo! function (to be implemented
	 * by the subclasses of this class).
	 * @return
	 */
	abstract public boolean doIt();
	
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {	
		// Iterates over a copy, so a listener may add or remove listeners during propertyChange
		// without breaking the Vector's fail-fast iterator.
		Iterator i = ((Vector)fPropertyChangeListeners.clone()).iterator();
		PropertyChangeEvent pce = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
		while( i.hasNext() ) {
			((PropertyChangeListener) i.next()).propertyChange(pce);
		}
	}
	
	/**
	 * Liefert die DrawingView, ueber die eine Aktion die Position ihrer 
	 * Kommandos sucht.
	 * @return AbstractLogoDrawingView
	 */
	public AbstractLogoDrawingView getDrawingView() {
		// The view is refreshed from an editor owner on every call. Any other owner gets the last
		// cached value, which may be null.
		if(this.getOwner() instanceof AbstractLogoDrawingEditor)
			drawingView = ((AbstractLogoDrawingEditor)this.getOwner()).view();
		return drawingView;
	}
	
	public ActionOwner getOwner() {
		return fOwner;
	}
	
	public ImageIcon getPlaceholder() {
		return ImageScaleUtil.getInstance().getScaleIcon("Placeholder.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_MENU);
	}
	
	/**
	 * @return true if the action needs a wait cursor.
	 */
	public boolean needsWaitCursor() {
		return false;
	}
	
	/**
	 * Wird aufgerufen, nachdem die Aktion ausgefuehrt wurde.
	 */
	public void postAction(boolean actionExecuted) {
	}
	
	/**
	 * Wird aufgerufen, bevor die Aktion ausgefuehrt wird. 
	 * Bei prepareAction() == true wird die Aktion ausgefuehrt.
	 * Bei prepareAction() == false wird die Aktion abgebrochen.
	 * 
	 * @return true if the Action should be executed, false if not.
	 */
	public boolean prepareAction() {
		// normally the process would normally let you execute the action
		return true;
	}
	
	/**
	 * Entfernt propertyChangeListener aus der vector-liste.
	 * @param listener
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {	
		fPropertyChangeListeners.remove(listener);
	}
	/**
	 * The action is enabled only while both activated and enabledInCurrentContext are true. Each
	 * setter changes its own flag and recomputes the result.
	 */
	public void setActivated(boolean newState) {
		activated = newState;
		// Enable or disable this action.
		if((activated)&&(enabledInCurrentContext))
			setEnabled(true);
		else
			setEnabled(false);
	}
	public void setActivatedInCurrentContext(boolean newState) {
		enabledInCurrentContext = newState;
		// Enable or disable this action.
		if((enabledInCurrentContext)&&(activated))
			setEnabled(true);
		else
			setEnabled(false);
	}
	
	public void setOwner(ActionOwner owner) {
		fOwner = owner;
	}
	/**
	 * Clear all contexts in which this Action is disabled.
	 */
	public void clearContext() {
		// After this, changeContext returns early, so an action already disabled by context stays
		// disabled until setActivatedInCurrentContext(true) is called.
		disabledContextVector = null;
	}
	/**
	 * Returns null when the dialog is not confirmed, the address is rejected, or the device type
	 * does not suit this action. The port is closed after reading the device type, before
	 * returning.
	 */
	protected DataTransfer checkConnection() {
		AbstractInterfacePanel interfacePanel = new IndependentInterfacePanel(false, getSocketParams());
		SplittedDlg dlg =
	        SplittedDlg.create(
	            Application.getInstance().getWindow(),
	            interfacePanel, ControlPanel.OK_CANCEL_HELP);
	         dlg.show();
	         // anything but OK aborts
	         if ( dlg.getControlPanel().getResult() != ControlPanel.OK )
	             return null; // abbrechen
	         fConnectType = interfacePanel.getConnectionType();
	         fConnectTarget = interfacePanel.getConnectionAddress();
	         fConnectMsk = interfacePanel.getConnectionMaskAddr();
	        
			if(("Socket" == fConnectType)
					&& !IPAddressJTextField.isIPAddressLegal(fConnectTarget))
			{
				new LogoError(null, "ethernet.ethernetConfigurePanel.wrongAddress", "Please enter a valid IP address.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return null;
			}

	    	//Create the connection
    		DataTransfer dt = null;
    		try
			{
				dt = DataTransferManager.getDataTransfer(fConnectTarget, fConnectMsk, fConnectType);
				//check device type before going ahead 
				DeviceType deviceType = dt.getDeviceType();
				// The action NAME decides which device is accepted. Only the action named
				// "ConfigureTDEDevice" accepts a TDE and rejects a BM; every other action rejects
				// a TDE. Other device types pass both checks.
				String actionName = (String) getValue(Action.NAME);
				//close DataTransfer
				dt.closePort();
				if(!"ConfigureTDEDevice".equals(actionName) && DeviceType.TDE == deviceType){
					new LogoError(null, "ethernet.ethernetConfigurePanel.wrongBMDevice", "The target device is not a LOGO! BM.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
					dt = null;
				}else if("ConfigureTDEDevice".equals(actionName) && DeviceType.BM == deviceType){
					new LogoError(null, "ethernet.ethernetConfigurePanel.wrongTDEDevice", "The target device is not a LOGO! TDE.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
					dt = null;
				}
			}
			catch (ExceptionAlreadyHandledException e)
			{
				// The exception has already been reported, so it is only printed here. Any
				// transfer already created is closed and null is returned.
				e.printStackTrace();
				if (dt != null) {
					dt.closePort();
					dt = null;
				}
			}
	   		
	   		return dt;
	}
	/**
	 * 获得SocketParams
	 * @return SocketParams object
	 */
	private SocketParams getSocketParams() {
		SocketParams socketParams = null;
		if(fOwner instanceof LogoComfort) {
			socketParams = getDiagramSocketParams((LogoComfort) fOwner);
		}else if(fOwner instanceof NetworkDrawingEditor) {
			socketParams = getDeviceSocketParams((NetworkDrawingEditor) fOwner);
		}
		return socketParams;
	}
	
	private SocketParams getDiagramSocketParams(LogoComfort diagram) {
		NetworkConfiguration netConfig = ((LogoDrawing)diagram.drawing()).getWiringDiagram().getNetworkInfo();
		String ip = netConfig.getIPAddress();
		String mask = netConfig.getSubnetMask();
		String gateWay = netConfig.getGateWay();
		return new SocketParams(ip, mask, gateWay);
	}
	
	/**
	 * Only the first selected device is used. With no selection, ip and mask stay null; the
	 * gateway is always null.
	 */
	private SocketParams getDeviceSocketParams(NetworkDrawingEditor networkEditor) {
		String ip = null;
		String mask = null;
		List<IEthernetDevice> selectedDevices = networkEditor.getView().getSelectedEthernetDevices();
		if((selectedDevices != null) && (!selectedDevices.isEmpty())) {
			IEthernetDevice device = selectedDevices.get(0);
			
			ip = device.getIpAddress();
			mask = device.getMskAddress();
		}  
		return new SocketParams(ip, mask, null);
	}
	
	private String operationID;
	
	public String getOperationID() {
		return operationID;
	}

	public void setOperationID(String operationID) {
		this.operationID = operationID;
	}
	/**
	 * 如果prepareAction()方法返回false后所要执行的执行的操作，由具体action实现
	 */
    public void handlePrepareFalse(){
    	
    }
}
