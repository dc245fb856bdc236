/*
 * Keeps grouped undo and redo histories for the application's custom actions and runs every action
 * through one entry point, invokeAction. invokeAction reroutes transfer actions to device upload
 * or download actions when a project model is open, then runs prepareAction, doIt and postAction,
 * and records undoable actions that report success. Each history entry pairs an operation ID with
 * the actions run under it, so one undo or redo replays a whole group. Between startBatchOperation
 * and endBatchOperation all invoked actions share one ID, and endBatchOperation either rolls back
 * that group or refreshes the view. After each change to a history the undo and redo buttons are
 * refreshed.
 */
package DE.allevel.ad.logo.app.action;

import CH.ifa.draw.standard.StandardDrawingView;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.WaitCursorThread;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.NetworkDrawingView;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.action.DownloadDeviceAction;
import DE.allevel.ad.net.action.DownloadTDEDeviceAction;
import DE.allevel.ad.net.action.UploadCreateDeviceAction;
import DE.allevel.ad.net.action.UploadDeviceAction;
import DE.allevel.ad.net.action.UploadTDEDeviceAction;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.net.security.LoadNetworkDiagramUtil;
import DE.allevel.ad.pdraw.action.RedoAction;
import DE.allevel.ad.pdraw.action.TransferToLogoAction;
import DE.allevel.ad.pdraw.action.TransferToPcAction;
import DE.allevel.ad.pdraw.action.UndoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import com.amazonaws.util.StringUtils;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JOptionPane;

/**
 * this class is responsible for the handling of the
 * custom actions. 
 * the core functionality is the handling of the undo/redo.
 */

public class ActionManager {

    /**
     * Oldest entry first, newest last; each entry maps an operation ID to its actions in the order
     * they ran. An action run outside a batch gets a fresh random ID, so it forms its own entry.
     */
    protected LinkedList<Map.Entry<String,LinkedList<UndoableAction>>> undoList = new LinkedList<Map.Entry<String,LinkedList<UndoableAction>>>();
    
    
    /**
     * Same shape as undoList; filled by undo and emptied whenever a new undoable action is
     * recorded.
     */
    protected LinkedList<Map.Entry<String,LinkedList<UndoableAction>>> redoList = new LinkedList<Map.Entry<String,LinkedList<UndoableAction>>>();
    
    
    /**
     * Caps the number of undo entries, not actions: a batch of five actions counts as one entry.
     */
    private static final int UNDO_BUFFER_SIZE = 30;

    protected ActionOwner fOwner;

    /**
     * When true, log prints invoke, undo and redo traces to standard output.
     */
    protected boolean logging = false;
    
    public ActionManager(ActionOwner owner) {
        fOwner = owner;
    }

    /**
     * Enables each button only when its history is non-empty and sets its tooltip to the localized
     * action name, a colon, and the ShortDescription of the last action in the newest entry; an
     * empty history falls back to the plain localized undo or redo text.
     */
    public void enableDisableUndoRedo() {
        UndoAction undoAction =
            (UndoAction) fOwner.getActionFactory().getAction("UndoAction");

        // With no UndoAction registered in the factory the method stops before touching the redo
        // button.
        if (undoAction == null) {
            return;
        }

        undoAction.setActivated(undoList.isEmpty() == false);
	if (undoList.isEmpty() == false) {
            UndoableAction lastUndoableAction = ((LinkedList<UndoableAction>)((Map.Entry)undoList.getLast()).getValue()).getLast();
            String undoActionName =
                Language.getStringNoTilde((String) undoAction.getValue("textKey"), "default");
	    undoAction.putValue("ShortDescription", undoActionName + ": " + lastUndoableAction.getValue("ShortDescription"));
	} else {
	    undoAction.putValue("ShortDescription", Language.getStringNoTilde("edit.undo", "Undo"));
	}
	
        RedoAction redoAction = (RedoAction) fOwner.getActionFactory().getAction("RedoAction");

        redoAction.setActivated(redoList.isEmpty() == false);
	if (redoList.isEmpty() == false) {
	    UndoableAction lastRedoableAction = ((LinkedList<UndoableAction>)((Map.Entry)redoList.getLast()).getValue()).getLast();
            String redoActionName =
                Language.getStringNoTilde((String) redoAction.getValue("textKey"), "default");
	    redoAction.putValue("ShortDescription", redoActionName + ": " + lastRedoableAction.getValue("ShortDescription"));
	} else {
	    redoAction.putValue("ShortDescription", Language.getStringNoTilde("edit.redo", "Redo"));
	}
	
    }

    public ActionFactory getActionFactory() {
        return fOwner.getActionFactory();
    }

    /**
     * Returns false when the action is disabled, when a transfer has no usable device or
     * connection, or when prepareAction refuses; otherwise true, even if doIt reports that nothing
     * was done. Focus is moved to the action's drawing view both before and after the run.
     */
    public boolean invokeAction(final LogoAction logoAction) {
        locateFocuse(logoAction);
	
        if (!logoAction.isEnabled()) {
            return false;
        }

	
	// In project mode a transfer to the PC is replaced by a device upload and run recursively
	// through this method; with no single suitable device selected, the device-creating upload
	// action is run instead.
	if (logoAction instanceof TransferToPcAction && Application.getInstance().isProjectModel()) {
	    EthernetDevice device = getSelectedDevice();
	    if (device == null) {
		// Create a new device
		UploadCreateDeviceAction uploadCreateAction = (UploadCreateDeviceAction)getActionFactory().getAction("DE.allevel.ad.net.action.UploadCreateDeviceAction");
		return invokeAction(uploadCreateAction);
	    }
	    LogoAction uploadAction = null;
	    if (device instanceof LogoDevice) uploadAction = getUploadLogoDeviceAction((LogoDevice)device);
	    else 	if (device instanceof LogoTDEDevice) uploadAction = getUploadTDEDeviceAction((LogoTDEDevice)device);
	    
	    
	    // Null here means the connection could not be set up, or the device is neither a
	    // LogoDevice nor a LogoTDEDevice.
	    if (uploadAction == null) return false;
	    else return invokeAction(uploadAction);
	}
	
	// A transfer to the device maps likewise to a download action; without a selected device
	// nothing runs and false is returned.
	if (logoAction instanceof TransferToLogoAction && Application.getInstance().isProjectModel()) {
	    EthernetDevice device = getSelectedDevice();
	    if (device == null) return false;
	    LogoAction downloadAction = null;
	    if (device instanceof LogoDevice) downloadAction = getDownloadLogoDeviceAction((LogoDevice)device);
	    else if (device instanceof LogoTDEDevice) downloadAction =  getDownloadTDEDeviceAction((LogoTDEDevice)device);
	    if (downloadAction == null) return false;
	    else return invokeAction(downloadAction);
	}
	
	
        // A refused preparation is passed to handlePrepareFalse and stops the action before doIt.
        final boolean rw = logoAction.prepareAction();
        if (!rw) {
            logoAction.handlePrepareFalse();
	    return false;
        }


        log("invoke: " + logoAction);

        // Inside a batch the action takes the batch's operation ID, so below it joins the batch's
        // undo entry.
        if(!StringUtils.isNullOrEmpty(currentOperationID)){
        	logoAction.setOperationID(currentOperationID);
        }
        
        // Starts as true, so when doIt throws, the action still goes through postAction(true) and
        // undo recording after the error dialog.
        boolean somethingDone = true;
        try {
            // On this path doIt's result is passed out through a holder array.
            if (logoAction.needsWaitCursor()) {
                // Locals captured by an anonymous class must be final, hence the one-element array
                // that the Runnable writes into.
                final boolean[] result = new boolean[] {true};
                Runnable r = new Runnable() {
                            public void run() {
                                result[0] = logoAction.doIt();
                            }
                        };

                new WaitCursorThread(r, fOwner.getWindow()).run();
                somethingDone = result[0];
            } else {
                somethingDone = logoAction.doIt();
            }
			// Only a false doIt result marks the batch failed; thrown errors and refused
			// preparations do not.
			if(!somethingDone && !StringUtils.isNullOrEmpty(currentOperationID)){
				isBatchOpertaionFailed = true;
			}
        } catch (Throwable t) {
            // a little bad that we have to put this here as well but
            // the file model may leave in an inconsistent state
            t.printStackTrace();
            JOptionPane.showMessageDialog(fOwner.getWindow(),
                                          "An unexpected error occured.\n" +
                                          "Your data may be inconsistent and subsequent errors may occur.\n" +
                                          t.toString(), "Unexpected Error",
                                          JOptionPane.ERROR_MESSAGE);
        }

        logoAction.postAction(somethingDone);

        // A successful undo-destroying action empties both histories; if it is also undoable, it
        // then becomes the only undo entry.
        if (somethingDone && logoAction.destroysUndo()) {

            undoList.clear();
            redoList.clear();
            enableDisableUndoRedo();
        }

        if ((logoAction instanceof UndoableAction) && (somethingDone)) {
            // Example: outside a batch getOperationID is empty, a new UUID is made, getActionList
            // finds nothing and a new one-action entry is appended; inside a batch the second
            // action finds the batch's entry and is appended to it. The stored object is the
            // result of clone(), not the invoked instance.
            String operationID = StringUtils.isNullOrEmpty(logoAction.getOperationID())?UUID.randomUUID().toString():logoAction.getOperationID();
			LinkedList<UndoableAction> actionList = getActionList(undoList,operationID);
            if(actionList!=null){
            	actionList.add(((UndoableAction)logoAction).clone());
            }else{
            	actionList = new LinkedList<UndoableAction>();
            	actionList.add(((UndoableAction)logoAction).clone());
            	undoList.add(new AbstractMap.SimpleEntry(operationID,actionList));
            }
            
            // Dropping one entry suffices because each call adds at most one entry.
            if (undoList.size() > UNDO_BUFFER_SIZE) {
                undoList.remove(undoList.getFirst());
            }
            // Recording a new action invalidates everything that could be redone.
            redoList.clear();
            enableDisableUndoRedo();
        }

        locateFocuse(logoAction);
	
        return true;
    }

    /**
     * Loads the network diagram for the device first, then asks DataTransferManager for a
     * connection to its IP and mask address; a failure already handled elsewhere leaves the
     * transfer null and the method returns null. On success the factory's download action is given
     * the device and transfer and enabled.
     */
    private LogoAction getDownloadLogoDeviceAction(LogoDevice device) {
        if (!LoadNetworkDiagramUtil.loadDiagram(device)) {
            return null;
        }
        
        DownloadDeviceAction downloadAction = (DownloadDeviceAction)getActionFactory().getAction("DE.allevel.ad.net.action.DownloadDeviceAction");
	DataTransfer dt = null;
	try {
	    dt = DataTransferManager.getDataTransfer(true, true, device.getIpAddress(), device.getMskAddress());
	} catch (ExceptionAlreadyHandledException e) {
	}
	if (dt != null) {
	    downloadAction.setLogoDevice(device);
	    downloadAction.setDataTransfer(dt);
	    downloadAction.setEnabled (device != null);
	    return downloadAction;
	} else {
	    return null;
	}
    }

    /**
     * Same pattern as the LOGO download, without the diagram load and with false instead of true
     * as the second getDataTransfer flag.
     */
    private LogoAction getDownloadTDEDeviceAction(LogoTDEDevice device) {

	        DownloadTDEDeviceAction uploadAction = (DownloadTDEDeviceAction)getActionFactory().getAction("DE.allevel.ad.net.action.DownloadTDEDeviceAction");
	DataTransfer dt = null;
	try {
	    dt = DataTransferManager.getDataTransfer(true, false, device.getIpAddress(), device.getMskAddress());
	} catch (ExceptionAlreadyHandledException e) {
	}
	if (dt != null) {
	    uploadAction.setLogoDevice(device);
	    uploadAction.setDataTransfer(dt);
	    uploadAction.setEnabled (device != null);
	    return uploadAction;
	} else {
	    return null;
	}
    }

    /**
     * Opens a socket-type DataTransfer to the device's addresses and returns the configured upload
     * action, or null when no transfer could be created.
     */
    private LogoAction getUploadLogoDeviceAction(LogoDevice device) {
	UploadDeviceAction uploadAction = (UploadDeviceAction) getActionFactory().getAction("DE.allevel.ad.net.action.UploadDeviceAction");

	DataTransfer dt = null;
	try {
	    dt = DataTransferManager.getDataTransfer(device.getIpAddress(), device.getMskAddress(), "Socket");
	} catch (ExceptionAlreadyHandledException e) {
	}

	if  (dt != null) {
	    uploadAction.setLogoDevice(device);
	    uploadAction.setDataTransfer(dt);
	    uploadAction.setEnabled (device != null);
	    return uploadAction;
	} else {
	    return null;
	}

    }

    /**
     * TDE counterpart of getUploadLogoDeviceAction, with the same null-on-failure rule.
     */
    private LogoAction getUploadTDEDeviceAction(LogoTDEDevice device) {
	UploadTDEDeviceAction uploadAction = (UploadTDEDeviceAction) getActionFactory().getAction("DE.allevel.ad.net.action.UploadTDEDeviceAction");

	DataTransfer dt = null;
	try {
	    dt = DataTransferManager.getDataTransfer(device.getIpAddress(), device.getMskAddress(), "Socket");
	} catch (ExceptionAlreadyHandledException e) {
	}

	if  (dt != null) {
	    uploadAction.setLogoDevice(device);
	    uploadAction.setDataTransfer(dt);
	    uploadAction.setEnabled (device != null);
	    return uploadAction;
	} else {
	    return null;
	}
    }

    /**
     * Applies only to actions owned by an AbstractLogoDrawingEditor that are not
     * FocusUnTransferableAction; focus is requested on the drawing view, which is then passed to
     * Util.activePanelController.
     */
    private void locateFocuse(LogoAction logoAction) {
        if ((logoAction instanceof FocusUnTransferableAction) == false
            && logoAction.getOwner() instanceof AbstractLogoDrawingEditor) {
            // Force lost focus on controls
            StandardDrawingView actionView = logoAction.getDrawingView();

            if (actionView != null) {
                actionView.requestFocus();
                Util.activePanelController(actionView);
            }
        }
    }
    /**
     * Network editor: a device is returned only when exactly one device is selected and it is a
     * LogoDevice or LogoTDEDevice, so two selections or a slave device give null. LOGO comfort
     * editor: the device belonging to the active top-level view. Any other owner gives null.
     */
    private EthernetDevice getSelectedDevice() {
        EthernetDevice device = null;

        // get target device
	if (fOwner instanceof NetworkDrawingEditor) {
	    // Action is initiated from network tool
	    NetworkDrawingView view = ((NetworkDrawingEditor)fOwner).getView();

	    List<IEthernetDevice> list_devices = view.getSelectedEthernetDevices();

	    if (list_devices.size() == 1  && (list_devices.get(0) instanceof LogoDevice || list_devices.get(0) instanceof LogoTDEDevice)) {
		device = (EthernetDevice)list_devices.get(0);
	    }
	} else if (fOwner instanceof LogoComfort) {
	    // Action is initiated from logo comfort
	    View view = Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
	    device = (LogoDevice)NetworkProject.getInstance().getEthernetDevice(view);

	}
	return device;
    }
 /**
  * Same selection rule as getSelectedDevice, but accepts only a single SlaveDevice and only from
  * the network editor.
  */
 private SlaveDevice getSelectedSlaveDevice() {
        SlaveDevice device = null;

        // get target device
	if (fOwner instanceof NetworkDrawingEditor) {
	    // Action is initiated from network tool
	    NetworkDrawingView view = ((NetworkDrawingEditor)fOwner).getView();

	    List<IEthernetDevice> list_devices = view.getSelectedEthernetDevices();

	    if (list_devices.size() == 1  && (list_devices.get(0) instanceof SlaveDevice)) {
		device = (SlaveDevice)list_devices.get(0);
	    }
	} 
	return device;
    }
    private void log(String s) {
        if (logging) {
            System.out.println(s);
        }
    }

    /**
     * Precondition: redoList is not empty, else getLast throws NoSuchElementException. Replays the
     * newest redo entry in recorded order, skipping doIt for actions whose prepareRedo fails, and
     * moves the whole entry back to undoList.
     */
    public void redo() {
        Map.Entry<String,LinkedList<UndoableAction>> lastEntry = redoList.getLast();
        
        for (UndoableAction ua: lastEntry.getValue()) {
            log("redo: " + ua);
            if (ua.prepareRedo()) {
                ua.doIt();
            }

            locateFocuse(ua);
        }
        redoList.remove(lastEntry);
        undoList.add(lastEntry);
        enableDisableUndoRedo();
    }

    /**
     * Precondition: undoList is not empty. Actions run in reverse recorded order. The entry moves to
     * redoList even if some prepareUndo calls fail.
     */
    public void undo() {
        Map.Entry<String,LinkedList<UndoableAction>> lastEntry = undoList.getLast();
            for (Iterator<UndoableAction> it = lastEntry.getValue().descendingIterator(); it.hasNext();) {
            UndoableAction ua = it.next();
            log("undo: " + ua);
            if (ua.prepareUndo()) {
                ua.undoIt();
            }

            locateFocuse(ua);
        }

        undoList.remove(lastEntry);
        redoList.add(lastEntry);
        enableDisableUndoRedo();
    }

    /**
     * Returns the live list, so changes made by callers alter the undo history directly.
     */
    public LinkedList<Map.Entry<String, LinkedList<UndoableAction>>> getUndoList() {
	return undoList;
    }

    /**
     * Both clearing methods refresh the buttons so their enabled state matches the emptied
     * history.
     */
    public void deleteRedoBuffer() {
	redoList.clear();
        enableDisableUndoRedo();
    }

    public void deleteUndoBuffer() {
	undoList.clear();
        enableDisableUndoRedo();
    }
    
    /**
     * Set by invokeAction when an action in the current batch returns false from doIt; read and
     * reset by endBatchOperation.
     */
    private boolean isBatchOpertaionFailed = false;

	/**
	 * Must be called before the batch's invokeAction calls: a new UUID becomes the group key and
	 * any earlier failure flag is reset.
	 */
	public void startBatchOperation(){
		isBatchOpertaionFailed = false;
		currentOperationID = UUID.randomUUID().toString();
	}

	/**
	 * On failure the batch's actions are undone newest first and its entry is removed from
	 * undoList, leaving redoList as it is; on success only the last action's refreshView is
	 * called, once for the whole batch. Exceptions are printed and both batch fields are reset in
	 * every case. Called without a start, currentOperationID is null, no entry matches and nothing
	 * is undone or refreshed.
	 */
	public void endBatchOperation(){
		try{
		LinkedList<UndoableAction> actionList = getActionList(undoList,currentOperationID);
		if(isBatchOpertaionFailed && undoList.size()>0 ){
            //执行撤销动作
			if(actionList!=null){
				for (Iterator<UndoableAction> it = actionList.descendingIterator(); it.hasNext();) {
					UndoableAction ua = it.next();
					log("undo: " + ua);
					if (ua.prepareUndo()) {
						ua.undoIt();
					}
		
					locateFocuse(ua);
				}
		
				undoList.removeIf(entry -> entry.getKey().equals(currentOperationID));
				enableDisableUndoRedo();
			}
        }else{
        	//refresh pdraw
			if(actionList!=null){
				UndoableAction ua = actionList.getLast();
				ua.refreshView();
			}
			
        }
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		isBatchOpertaionFailed = false;
		currentOperationID = null;
	}

	/**
	 * Linear search returning the first entry whose key equals the ID, or null; a null ID never
	 * matches.
	 */
	private LinkedList<UndoableAction> getActionList(LinkedList<Map.Entry<String,LinkedList<UndoableAction>>> map,String opertaionID){
		for(Map.Entry<String,LinkedList<UndoableAction>> entry : map){
			if(entry.getKey().equals(opertaionID)){
				return entry.getValue();
			}
		}
		return null;
	}
	/**
	 * Null outside a batch; while set, invokeAction tags each action with it.
	 */
	private String currentOperationID;
    
    
}
