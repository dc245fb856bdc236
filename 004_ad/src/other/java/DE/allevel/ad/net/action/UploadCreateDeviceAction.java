/*
 * Uploads a wiring diagram from a connected device and adds it to the network project as a new
 * device, as an undoable action. prepareAction opens a data transfer and uploads into a fresh
 * editor view. It rejects hardware without network support, stops when the project already holds
 * 32 devices, and asks for confirmation when the uploaded IP address is already in use. The
 * resulting drawing is kept in targetDrawing. doIt deep-copies that drawing into a second view,
 * creates the device and fires network events for it. undoIt removes the device again through
 * DeleteDeviceAction.
 */
package DE.allevel.ad.net.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.LogoDrawingNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.event.network.device.DeviceEvent;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.app.FupEditorInfo;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.JOptionPane;

public class UploadCreateDeviceAction extends UndoableAction {
	private static final long serialVersionUID = 1L;
	
	@Override
    synchronized public void setEnabled(boolean newValue) {
		// In the demo version the action stays disabled whatever value is requested.
		if (Version.getCurrentVersion().isDemoVersion()) {
			super.setEnabled(false);
		} else {
			super.setEnabled(newValue);
    	}
    }

	/**
	 * Created lazily in prepareAction and closed and cleared in its finally block, so it never
	 * outlives one call.
	 */
	private DataTransfer fDt = null;
	/**
	 * Set by prepareAction and read by doIt, so prepareAction must run first; it is set even when
	 * no diagram was received, and reset to null when the transfer fails.
	 */
	private LogoDrawing targetDrawing = null;
	
	/**
	 * Set by doIt; prepareUndo and prepareRedo report true only once it exists.
	 */
	LogoDevice fUploadDevice;
	
	public UploadCreateDeviceAction(){
		putValue("Name", "UploadDevice");
		putValue("textKey", "palette.project.device.upload");
		putValue("ShortDescription",  Language.getString("palette.project.device.upload", "Upload"));
    }

	@Override
    public boolean doIt(){
		LogoDrawingView newView = (LogoDrawingView) Application.getInstance().createView(new FupEditorInfo().getEditorClassName(), false);
		// The deep copy keeps the new device's drawing from sharing objects with the upload view's
		// drawing.
		LogoDrawing newDrawing = (LogoDrawing) Util.deepCopy((Serializable)targetDrawing);
		LogoComfort logoComfort = newView.editor();
		logoComfort.setDrawing(newDrawing);
		((LogoComfortStatusLine)logoComfort.getStatusLine()).setHardware(newDrawing.getWiringDiagram().getHardware());
		newDrawing.constructConstraint();
		newDrawing.addModelFileListener((ModelFileListener)Application.getInstance().getMdiManager());
		newView.setDrawing(newDrawing);
		
		String ipAddress = targetDrawing.getWiringDiagram().getNetworkInfo().getIPAddress();
		// This branch is reached only after prepareAction got a Yes for the duplicate-address
		// prompt.
		if (NetworkProject.getInstance().findDeviceByIp(ipAddress)!=null){
			fUploadDevice = NetworkProject.getInstance().createNewDevice(newView, true);
		}else{
			fUploadDevice = NetworkProject.getInstance().createNewDevice(newView, false);
		}
		// Listeners are registered before any event is fired, so they receive all of the events
		// below.
		Application.getInstance().registerNetworkListners(fUploadDevice.getWiringDiagram());
		Vector<EthernetConnection> addedEthConns = fUploadDevice.getWiringDiagram().getNetworkInfo().getEthernetConnections();
		// One CONNECTION_ADD event is fired per Ethernet connection of the new diagram, followed
		// by a single DEVICE_ADD event.
		for (EthernetConnection conn: addedEthConns) {
			DefaultNetworkEventManager.getInstance().processNetworkEvent(
					new EthernetConnectionEvent(fUploadDevice, NetworkEventType.CONNECTION_ADD, conn));
		}
		DefaultNetworkEventManager.getInstance().processNetworkEvent(
				new DeviceEvent(fUploadDevice, NetworkEventType.DEVICE_ADD));
		return true;
    }

	@Override
	public boolean prepareAction() {
		boolean result = false;
		LogoDrawingView newView = (LogoDrawingView) Application.getInstance().createView(new FupEditorInfo().getEditorClassName(), false);
		LogoComfort logoComfort = newView.editor();
		ProgressIndicator progressListener = new ProgressIndicator(logoComfort.getApplicationSurface().getWindow());
    	progressListener.setTitle(Language.getString("msg.com.uploadFrom","Device --> PC",Language.getString("hardware.family.name","Device")));
    	progressListener.setNote(Language.getString("msg.datatransfer","Tranfering data..."));
    	
    	// With 31 devices in the project the upload goes ahead; with 32 or more a warning is shown
    	// and nothing is transferred.
    	if (NetworkProject.getInstance().getWiringDiagramNet().getInProjectDeviceList().size() >= 32){
	    	String msg = Language.getString("msg.maxDevicemsg", "Exceed Max Devices Number...", 32);
			JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface().getWindow(), msg, "", JOptionPane.WARNING_MESSAGE);
			return false;
    	}
    	
		try {
			if (fDt == null) {
				fDt = DataTransferManager.getDataTransfer();
			}
			progressListener.setVisible(true);
			WiringDiagram wd = logoComfort.uploadWiringDiagram(progressListener, fDt);
			// A null diagram means nothing was received, so the action reports false.
			if (wd == null) {
				result = false;
			}else {
				// Existing figures are cleared first so that the view holds only the uploaded
				// content.
				logoComfort.getView().drawing().getFigures().clear(); // upload File clear all FBDiagram information.
				logoComfort.processUploadedWiringDiagram(wd, progressListener);
				result = true;
			}
			
			targetDrawing = logoComfort.getView().drawing();
			
			// Hardware without the "supportNetwork" feature is refused with a message, whatever
			// the upload result.
			if (!targetDrawing.getWiringDiagram().getHardware().supports("supportNetwork")) {
				String message = Language.getString("msg.upload.devTypeErr",
						"Only diagram above LOGO7 can be uploaded.");
				JOptionPane.showMessageDialog(Application.getInstance().getActiveApplicationSurface(), message);
				result = false;
			}else{		
				String ipAddress = targetDrawing.getWiringDiagram().getNetworkInfo().getIPAddress();
				if (NetworkProject.getInstance().findDeviceByIp(ipAddress)!=null){
					String message = Language.getString("devExistedConfirm",
							"A device with the IP address % exists in the Network Project. Upload action will create new device. \nDo you confirm to continue.",
							ipAddress);
					int rv = JOptionPane.showConfirmDialog(Application.getInstance().getActiveApplicationSurface(), message, 
							Language.getString("hardware.family.name","Device"), JOptionPane.YES_NO_OPTION);
					// Any answer other than Yes, including closing the dialog, cancels the action.
					if (rv != JOptionPane.YES_OPTION) {
						result = false;
					}
				}
			}
			
			// The sound plays after every completed transfer, even when result has become false.
			if (Global.fun) {
				SoundProxy.getInstance().getClip("TransferOk.wav").play();
			}
			
		} catch (ExceptionAlreadyHandledException e) {
		    if (Global.debug) {
		        e.printStackTrace();
		    }
		    // The failure was already reported elsewhere, so the action is cancelled and the
		    // stored drawing is discarded.
		    result = false;
		    targetDrawing = null;
		    return result;			
		} finally {
			// The finally block runs on every path, including the early return from the catch.
			// Nulling fDt makes the next call obtain a fresh transfer.
			if (null != fDt) {
				fDt.closePort();
				fDt = null;
			}
			progressListener.dispose();
		}
		
		return result;
	}
	
	@Override
    public boolean prepareRedo() {
    	// Redo reattaches the device's linked diagram view to its editor before the redo proceeds.
    	if(fUploadDevice!=null && fUploadDevice instanceof LogoDevice){
    		LogoDrawingView view = fUploadDevice.getDiagramLink();
    		LogoComfort logoComfort = view.getEditor();
    		logoComfort.addView(view);
    	}
    	return fUploadDevice!=null;
    }
    
    @Override
	public boolean prepareUndo() {
		return fUploadDevice != null;
	}
    
    @Override
    public void undoIt(){
    	// Undo does nothing unless the device's address can still be found in the project.
    	if (!canDeviceDeleted())
    		return;
    	NetworkConfiguration networkInfo = fUploadDevice.getNetworkConfiguration();
    	// The name and network addresses are cleared before the device is handed to
    	// DeleteDeviceAction.
    	fUploadDevice.setName("");
    	networkInfo.setIPAddress("");
    	networkInfo.setSubnetMask("");
    	networkInfo.setGateWay("");
    	// Deletion goes through the shared DeleteDeviceAction, which is given the constraint of
    	// the device's figure in the network editor's drawing.
    	DeleteDeviceAction deleteDeviceAction = (DeleteDeviceAction) getOwner().getActionFactory().getAction("DE.allevel.ad.net.action.DeleteDeviceAction");
    	LogoDrawingNet drawing = (LogoDrawingNet) NetworkProject.getInstance().getNetEditor().getView().drawing();
    	DeviceFigure figure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(drawing, fUploadDevice);
    	deleteDeviceAction.setConstraint(figure.getConstraint());
    	deleteDeviceAction.doIt();
		super.undoIt();
    }
    
    private boolean  canDeviceDeleted() {
    	NetworkProject instance = NetworkProject.getInstance();
    	// An empty IP address always yields false; otherwise the result is true only when the
    	// project finds a device with that address.
    	if (!fUploadDevice.getIpAddress().isEmpty()){
    		EthernetDevice device = instance.findDeviceByIp(fUploadDevice.getIpAddress());
    		if (device!=null){
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    @Override
    public void setActivatedInCurrentContext(boolean newState) {
    	super.setActivatedInCurrentContext(newState);
    	// After activation, a failed project capacity check forces the action off.
    	if (!NetworkProject.getInstance().checkCapacity()) {
			setEnabled(false);
		}
    }
    
    @Override
    public UndoableAction clone() {
    	// The copy drops the device and drawing, so it cannot undo or redo the original's device;
    	// fDt is null outside prepareAction anyway.
    	UploadCreateDeviceAction action = (UploadCreateDeviceAction) super.clone();
    	action.fUploadDevice = null;
    	action.targetDrawing = null;
    	return action;
    }
}
