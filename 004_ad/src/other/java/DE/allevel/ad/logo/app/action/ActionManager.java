package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.WaitCursorThread;
import DE.allevel.ad.net.LogoComfortNet;
import DE.allevel.ad.net.LogoDrawingViewNet;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.action.DownloadDeviceAction;
import DE.allevel.ad.net.action.UploadCreateDeviceAction;
import DE.allevel.ad.net.action.UploadDeviceAction;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.SlaveDevice;
import DE.allevel.ad.pdraw.action.RedoAction;
import DE.allevel.ad.pdraw.action.StartDeviceAction;
import DE.allevel.ad.pdraw.action.StopDeviceAction;
import DE.allevel.ad.pdraw.action.TransferToLogoAction;
import DE.allevel.ad.pdraw.action.TransferToPcAction;
import DE.allevel.ad.pdraw.action.UndoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The ActionManager takes care of all LogoActions and triggers their actions.
 * <p>It also handles the undo- and redo-buffers. When an UndoableAction was invoked,
 * a clone of it is added to the undo-buffer and the redo-buffer is deleted.
 */
public class ActionManager {
	/** Contains all LogoActions which are currently undoable. */
	protected Vector undoList = new Vector();

	/** Contains all LogoActions which are currently redoable. */
	protected Vector redoList = new Vector();

	/** The maximum size for the undo buffer. */
    private static final int UNDO_BUFFER_SIZE = 30;

	protected ActionOwner fOwner;

	/** use for debugging */
	protected boolean logging=false;
	
	public ActionManager(ActionOwner owner) {
		fOwner = owner;
	}
	
	/**
	 * Enables or disables the undo-redo actions.
	 */
	public void enableDisableUndoRedo() {
			// Without a registered UndoAction nothing is updated; once it exists, a RedoAction is
			// expected too, since it is used without a null check.
			UndoAction undoAction = (UndoAction) fOwner.getActionFactory().getAction("UndoAction");
			if (undoAction == null) 
				return;
			undoAction.setActivated(!undoList.isEmpty());
			if (!undoList.isEmpty()) {
				UndoableAction uA = (UndoableAction)undoList.lastElement();
				String undoActionName = Language.getStringNoTilde((String) undoAction.getValue("textKey"), "default");
				undoAction.putValue(undoAction.SHORT_DESCRIPTION, undoActionName + ": " + uA.getValue(undoAction.SHORT_DESCRIPTION));
			} else {
				undoAction.putValue(undoAction.SHORT_DESCRIPTION, Language.getStringNoTilde("edit.undo","Undo"));
			}
			RedoAction redoAction = (RedoAction) fOwner.getActionFactory().getAction("RedoAction");
			redoAction.setActivated(!redoList.isEmpty());
			if (!redoList.isEmpty()) {
				UndoableAction uA = (UndoableAction)redoList.lastElement();
				String redoActionName = Language.getStringNoTilde((String) redoAction.getValue("textKey"), "default");
				redoAction.putValue(redoAction.SHORT_DESCRIPTION, redoActionName + ": " + uA.getValue(redoAction.SHORT_DESCRIPTION));
			} else {
				redoAction.putValue(redoAction.SHORT_DESCRIPTION, Language.getStringNoTilde("edit.redo","Redo"));				
			}
	}

	public ActionFactory getActionFactory() {
		return fOwner.getActionFactory();
	}
	
	/**
	 * Executes a LogoAction. 
	 * This method detects if the action is enabled and invokes the prepareAction() 
	 * method. If the prepareAction() method return true the doIt() method will be evoked.
	 * It adds also undoable actions from the LogoActions to the undo-buffer.
	 * If the LogoAction returns false for the method isEnabled() this method returns false.
	 * 
	 * @param logoAction
	 * @return true if the action was invoked.
	 */
	public boolean invokeAction(LogoAction logoAction) {		

		// Focus is moved back to the action's drawing view both before and after running, except
		// on the early returns below.
		locateFocuse(logoAction);
		
		// Disabled actions return before any device lookup or prepareAction().
		if (! logoAction.isEnabled())
			return false;

/* select the correct DataTransfer for the action, Start/Stop actions 
 * have to distinguish between the UDC and the slavedevices */
    	if ((logoAction instanceof StartDeviceAction || logoAction instanceof StopDeviceAction) && 
        		Application.getInstance().isProjectModel()) {
    		// In the project model, Start/Stop need exactly one selected device: a LogoDevice
    		// first, else a slave device. With neither, or with no DataTransfer for its address,
    		// nothing runs.
    		EthernetDevice device = getSelectedDevice();
    		if (device == null) {	// may be we have slave device as target
    			device = getSelectedSlaveDevice();
    			if (device == null) // nothing else can be selected at time
    				return false;
    		}
    		/* locate the DataTransfer object with IP and mask address */
    		DataTransfer dt=null;
    		try
    		{
    			dt=DataTransferManager.getDataTransfer(device.getIpAddress(),
    					device.getMskAddress(), "Socket");
    		}
    		catch (ExceptionAlreadyHandledException ex)
    		{
    			// no DataTransfer component, we will break execution below and 
    			// return false
    		}
    		if (dt==null)
    		{
    			return false;
    		}
    		if (logoAction instanceof StartDeviceAction)
    			((StartDeviceAction)logoAction).setDataTransfer(dt);
    		else
    			((StopDeviceAction)logoAction).setDataTransfer(dt);
    	}
		
		/* get the address and set upload and download action with parameters */
		if ((logoAction instanceof TransferToPcAction) && Application.getInstance().isProjectModel()) {
			LogoDevice device= getSelectedDevice();
			if (device == null) {
				UploadCreateDeviceAction uploadCreateAction =
					(UploadCreateDeviceAction) getActionFactory().getAction("DE.allevel.ad.net.action.UploadCreateDeviceAction");
				// With no single LogoDevice selected, the upload-create action runs instead and
				// its result is returned as this call's result.
				return invokeAction(uploadCreateAction);
			} else {
				UploadDeviceAction uploadAction =
					(UploadDeviceAction) getActionFactory().getAction("DE.allevel.ad.net.action.UploadDeviceAction");
				/* locate the DataTransfer object with IP and mask address */
				DataTransfer dt=null;
				try
				{
					dt=DataTransferManager.getDataTransfer(device.getIpAddress(),
							device.getMskAddress(), "Socket");
				}
				catch (ExceptionAlreadyHandledException ex)
				{
					// no DataTransfer component, we will break execution below and
					// return false
				}
				if (dt!=null)
				{
					uploadAction.setLogoDevice(device);
					uploadAction.setDataTransfer(dt);
					// The device is never null here, so this always enables the upload action.
					uploadAction.setEnabled(device != null);
					return invokeAction(uploadAction);
				}
				else
				{
					return false;
				}
			}
		} else if ((logoAction instanceof TransferToLogoAction) && Application.getInstance().isProjectModel()) {
			DownloadDeviceAction downloadAction =
				(DownloadDeviceAction) getActionFactory().getAction("DE.allevel.ad.net.action.DownloadDeviceAction");
			LogoDevice device= getSelectedDevice();				
			if (device == null) {
				return false;
			} else {
				DataTransfer dt=null;
				try
				{
					// Download uses a different DataTransfer lookup than upload and Start/Stop.
					dt=DataTransferManager.getDataTransfer(true, true,
							device.getIpAddress(),
							device.getMskAddress());
				}
				catch (ExceptionAlreadyHandledException ex)
				{
					// no DataTransfer component, we will break execution below and
					// return false
				}
				if (dt!=null)
				{
					downloadAction.setLogoDevice(device);
					downloadAction.setDataTransfer(dt);
					downloadAction.setEnabled(device != null);
					return invokeAction(downloadAction);
				}
				else
				{
					return false;
				}
			}
		} else {		
		
			// A false prepareAction() ends the call with nothing logged, run or recorded.
			boolean rw = logoAction.prepareAction();
		
			if (! rw)
				return false;
		
			log("invoke: " + logoAction);
		
			// Stays true when doIt() throws. The action then still counts as done for postAction() and
			// the undo buffer.
			boolean somethingDone = true;
			try
			{	
				if (logoAction.needsWaitCursor())
				{
					// execute the action while the wait cursor is shown
					final LogoAction lA = logoAction;
					final boolean[] done = {true};
					Runnable r = new Runnable()
					{
						public void run()
						{
							done[0] = lA.doIt();
						}
					};
					(new WaitCursorThread(r, fOwner.getWindow())).run();
					somethingDone = done[0];
				}
				else
				{
					ShowHelpContextAction.setStatus(1);
					somethingDone = logoAction.doIt();
				}
			}
			catch (Throwable t)
			{
                // catch all unexpected errors
				t.printStackTrace();
				JOptionPane.showMessageDialog(fOwner.getWindow(),
					"An unexpected error occured.\nYour data may be inconsistent and subsequent errors may occur.\n" + t.toString(),
				 	"Unexpected Error",
				 	JOptionPane.ERROR_MESSAGE);
			}
			
			logoAction.postAction(somethingDone);
	
			// The buffers are cleared before the undoable check, so an action that is both
			// undo-destroying and undoable ends up as the only undo entry.
			if (somethingDone && logoAction.destroysUndo()) {
				undoList.removeAllElements();
				redoList.removeAllElements();
				enableDisableUndoRedo();
			}
	
			if ((logoAction instanceof UndoableAction) && somethingDone) {			
				// A clone is stored, so the registered action instance can be reused for the next
				// invocation.
				undoList.addElement(((UndoableAction) logoAction).clone());
	            
				/* limit the size of the undo vector */
				if (undoList.size() > UNDO_BUFFER_SIZE) {
					// Keeps at most UNDO_BUFFER_SIZE entries: adding the 31st drops the oldest.
					undoList.remove(undoList.firstElement());
				}
	
				// A new undoable action makes the redo history invalid.
				redoList.removeAllElements();
				enableDisableUndoRedo();
			}
		}
		
		locateFocuse(logoAction);
		
		return true;
	}

	private void locateFocuse(LogoAction logoAction) {
		// FocusUnTransferableAction actions keep the current focus. Only actions owned by a
		// LogoComfort window move it.
		if ((! (logoAction instanceof FocusUnTransferableAction)) && (logoAction.getOwner() instanceof LogoComfort)) {	
			LogoDrawingView actionView = logoAction.getDrawingView();
			if (actionView != null) {
				actionView.requestFocus();				
				Util.activePanelController(actionView);
			}
		}
	}

	/**
	 * Returns null unless exactly one selected device exists and it is a LogoDevice. In other
	 * LogoComfort windows the device is taken from the active top-level view.
	 */
	private LogoDevice getSelectedDevice() {
		LogoDevice device = null;
		if (fOwner instanceof LogoComfortNet) {
			LogoDrawingViewNet view = (LogoDrawingViewNet) ((LogoComfortNet) fOwner).getView();
			List<IEthernetDevice> list_devices= view.getSelectedEthernetDevices();
			if ((list_devices.size() == 1) && (list_devices.get(0) instanceof LogoDevice)) {
				device = (LogoDevice) list_devices.get(0);
			}
		} else if (fOwner instanceof LogoComfort) {// get view from other application windows
			View view = Application.getInstance().getMdiManager().getActiveTopLevelView();
			device = (LogoDevice) NetworkProject.getInstance().getEthernetDevice(view);
		}
		return device;
	}

	/* same as getSelectedDevice, but for a selected slave device */
	private SlaveDevice getSelectedSlaveDevice() {
		// Only a LogoComfortNet owner can yield a slave device; otherwise null.
		SlaveDevice device = null;
		if (fOwner instanceof LogoComfortNet) {
			LogoDrawingViewNet view = (LogoDrawingViewNet) ((LogoComfortNet) fOwner).getView();
			List<IEthernetDevice> list_devices= view.getSelectedEthernetDevices();
			if ((list_devices.size() == 1) && (list_devices.get(0) instanceof SlaveDevice)) {
				device = (SlaveDevice) list_devices.get(0);
			}
		}
		return device;
	}
	
	/**
	 * Prints some logging text, if the logging variable
	 * of the ActionManager was set to true. Uses System.out.println
	 * @param s String to print to the console.
	 */	
	private void log(String s) {
		if (logging) {
			System.out.println(s);
		}
	}
	
	/**
	 * Redo an UndoableAction from the redoList.
	 */
	public void redo() {
		// The redo list must not be empty; RedoAction is only activated when it has entries.
		UndoableAction ua = (UndoableAction) redoList.lastElement();
		
		log("redo: " + ua);
		
		// If prepareRedo() refuses, the action stays on the redo list.
		if (ua.prepareRedo()) {
			ua.doIt();

			redoList.removeElementAt(redoList.lastIndexOf(ua));
			undoList.add(ua);
			enableDisableUndoRedo();
		}
		
		locateFocuse(ua);
	}
	
	/**
	 * Undo an UndoableAction from the undoList.
	 */
	public void undo() {
		// The undo list must not be empty; UndoAction is only activated when it has entries.
		UndoableAction ua =(UndoableAction) undoList.lastElement();
		
		log("undo: " + ua);
		
		// If prepareUndo() refuses, the action stays on the undo list.
		if (ua.prepareUndo()) {
			ua.undoIt();

			undoList.removeElementAt(undoList.lastIndexOf(ua));
			redoList.addElement(ua);
			enableDisableUndoRedo();
		}
		
		locateFocuse(ua);
	}

	public Vector getUndoList() {
		// Returns the live list, so changes by callers affect the buffer.
		return undoList;
	}
	
	public void deleteRedoBuffer() {
		redoList.removeAllElements();
		enableDisableUndoRedo();
	}

	public void deleteUndoBuffer() {
		undoList.removeAllElements();
		enableDisableUndoRedo();
	}
	
}
