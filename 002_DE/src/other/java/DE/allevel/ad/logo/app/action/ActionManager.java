/*
 * Runs the editor's actions through one entry point and keeps their undo and redo history.
 * invokeAction checks that an action is enabled. In project model it gives start and stop actions
 * a DataTransfer to the selected device, and swaps transfer actions for device-specific upload or
 * download actions. It then runs prepareAction, doIt and postAction. Successful undoable actions
 * are appended to undoList, and undo and redo move the newest entry between undoList and redoList.
 * After each change to either list, enableDisableUndoRedo refreshes the Undo and Redo actions of
 * the owner's factory.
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
import DE.allevel.ad.pdraw.action.RedoAction;
import DE.allevel.ad.pdraw.action.StartDeviceAction;
import DE.allevel.ad.pdraw.action.StopDeviceAction;
import DE.allevel.ad.pdraw.action.TransferToLogoAction;
import DE.allevel.ad.pdraw.action.TransferToPcAction;
import DE.allevel.ad.pdraw.action.UndoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

public class ActionManager {

	/**
	 * Undo history, oldest first and newest last; invokeAction trims it to UNDO_BUFFER_SIZE
	 * entries.
	 */
	protected Vector undoList = new Vector();
	/**
	 * Actions undone and not yet redone, newest last; invokeAction empties it whenever a new
	 * undoable action succeeds.
	 */
	protected Vector redoList = new Vector();
	private static final int UNDO_BUFFER_SIZE = 30;
	/**
	 * Supplies the ActionFactory whose UndoAction and RedoAction are updated and the parent window
	 * for dialogs and the wait cursor. Its type also decides how the selected device is found.
	 */
	protected ActionOwner fOwner;
	/**
	 * When true, log() prints each invoke, undo and redo to standard output.
	 */
	protected boolean logging = false;

	/**
	 * Creates a new ActionManager with undo buffer size 30.
	 */
	public ActionManager(ActionOwner owner) {
		this.fOwner = owner;
	}

	/**
	 * Sets whether an undo or redo is possible and updates the texts accordingly
	 */
	public void enableDisableUndoRedo() {
		// Sets tooltips of the form "<undo text>: <ShortDescription of newest entry>", and falls
		// back to the plain Undo or Redo text when a list is empty.
		String undoActionName;
		UndoAction undoAction = (UndoAction) fOwner.getActionFactory().getAction("UndoAction");
		// Without a registered UndoAction nothing is updated, not even the RedoAction.
		if (undoAction == null) {
			return;
		}
		undoAction.setActivated(!undoList.isEmpty());
		if (!undoList.isEmpty()) {
			// The newest entry is the one undo() would take, so its description goes into the
			// tooltip.
			UndoableAction lastUndoableAction = (UndoableAction) undoList.lastElement();
			undoActionName = Language.getStringNoTilde((String) undoAction.getValue("textKey"), "default");
			undoAction.putValue("ShortDescription", undoActionName + ": " + lastUndoableAction.getValue("ShortDescription"));
		} else {
			undoAction.putValue("ShortDescription", Language.getStringNoTilde("edit.undo", "Undo"));
		}
		RedoAction redoAction = (RedoAction) fOwner.getActionFactory().getAction("RedoAction");

		redoAction.setActivated(!redoList.isEmpty());
		if (!redoList.isEmpty()) {
			UndoableAction lastRedoableAction = (UndoableAction) redoList.lastElement();
			String redoActionName = Language.getStringNoTilde((String) redoAction.getValue("textKey"), "default");
			redoAction.putValue("ShortDescription", redoActionName + ": " + lastRedoableAction.getValue("ShortDescription"));
		} else {
			redoAction.putValue("ShortDescription", Language.getStringNoTilde("edit.redo", "Redo"));
		}
	}

	public ActionFactory getActionFactory() {
		return fOwner.getActionFactory();
	}

	/**
	 * Returns false when the action is disabled, when no device or DataTransfer is found, or when
	 * prepareAction refuses. Otherwise it returns true once doIt has been attempted, whatever doIt
	 * returned. Redirected transfer actions return the result of the recursive call.
	 */
	public boolean invokeAction(LogoAction logoAction) {
		// Focus moves to the action's view before the enabled check, so it happens even when the
		// action is refused.
		locateFocuse(logoAction);
		// always check the enabled status
		if (!logoAction.isEnabled()) {
			return false;
		}
		// fill start / stop actions with a DataTransfer to the selected device
		if (logoAction instanceof StartDeviceAction || logoAction instanceof StopDeviceAction) {
			// Only in project model; otherwise start and stop run without a DataTransfer set here.
			// A single selected Logo or TDE device is preferred, then a single selected slave
			// device.
			if (Application.getInstance().isProjectModel()) {
				EthernetDevice device = getSelectedDevice();
				if (device == null) {
					device = getSelectedSlaveDevice();
					if (device == null)
						return false;
				}
				DataTransfer dt = null;
				try {
					// If the lookup throws ExceptionAlreadyHandledException, dt stays null and the
					// action ends with false.
					dt = DataTransferManager.getDataTransfer(device.getIpAddress(), device.getMskAddress(), "Socket");
				} catch (ExceptionAlreadyHandledException e) {
					;
				}

				if (dt == null)
					return false;

				if (logoAction instanceof StartDeviceAction)
					((StartDeviceAction) logoAction).setDataTransfer(dt);
				else
					((StopDeviceAction) logoAction).setDataTransfer(dt);
			}
		}

		if (logoAction instanceof TransferToPcAction) {
			if (Application.getInstance().isProjectModel()) {
				EthernetDevice device = getSelectedDevice();
				if (device == null) {
					// With no single Logo/TDE device selected, the upload-and-create action runs
					// instead. It goes through a recursive invokeAction, which applies its own
					// enabled check and undo handling.
					UploadCreateDeviceAction uploadCreateAction = (UploadCreateDeviceAction) getActionFactory().getAction(
							"DE.allevel.ad.net.action.UploadCreateDeviceAction");
					return invokeAction(uploadCreateAction);
				}
				LogoAction uploadAction = null;

				// Devices of other types leave uploadAction null, which also ends in false.
				if (device instanceof LogoDevice) {
					uploadAction = getUploadLogoDeviceAction((LogoDevice) device);
				} else if (device instanceof LogoTDEDevice) {
					uploadAction = getUploadTDEDeviceAction((LogoTDEDevice) device);
				}
				if (uploadAction == null) // Verbindung nicht ok
					return false;

				// In project model the TransferToPcAction itself never runs; the result is that of
				// the upload action.
				return invokeAction(uploadAction);
			}
		}

		if (logoAction instanceof TransferToLogoAction) {
			if (Application.getInstance().isProjectModel()) {
				// Unlike the upload path there is no fallback here: without a single selected
				// Logo/TDE device nothing is downloaded.
				EthernetDevice device = getSelectedDevice();
				if (device == null)
					return false;
				LogoAction downloadAction = null;

				if (device instanceof LogoDevice) {
					downloadAction = getDownloadLogoDeviceAction((LogoDevice) device);
				} else if (device instanceof LogoTDEDevice) {
					downloadAction = getDownloadTDEDeviceAction((LogoTDEDevice) device);
				}
				if (downloadAction == null) // Verbindung nicht ok
					return false;

				return invokeAction(downloadAction);
			}
		}

		// prepareAction can veto the action; then neither doIt nor postAction runs.
		boolean rw = logoAction.prepareAction();
		if (!rw) {
			return false;
		}
		log("invoke: " + logoAction);
		boolean somethingDone = true;
		// Any Throwable from doIt is printed and shown in an error dialog instead of reaching the
		// caller.
		try {
			// check if the action needs a wait cursor
			if (logoAction.needsWaitCursor()) {
				// The result of doIt is passed out through a holder array.
				final boolean[] result = {true};
				Runnable r = new Runnable() {

					public void run() {
						result[0] = logoAction.doIt();
					}

				};

				// run() is called directly on the WaitCursorThread, and result[0] is read as soon
				// as it returns.
				new WaitCursorThread(r, this.fOwner.getWindow()).run();
				somethingDone = result[0];
			} else {
				// do it!
				somethingDone = logoAction.doIt();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			JOptionPane.showMessageDialog(fOwner.getWindow(),
					"An unexpected error occured.\n"
					+ "Your data may be inconsistent and subsequent errors may occur.\n" + t.toString(),
					"Unexpected Error", JOptionPane.ERROR_MESSAGE);
		}
		logoAction.postAction(somethingDone); // now after the action.doIt() !!
		// A successful destroysUndo action empties both lists before any entry of its own is
		// recorded. If it is also undoable, it becomes the only entry.
		if (somethingDone && logoAction.destroysUndo()) {
			undoList.removeAllElements();
			redoList.removeAllElements();
			enableDisableUndoRedo();
		}
		if (logoAction instanceof UndoableAction && somethingDone) {
			// A new undoable action clears the redo history. Example: with 30 entries, the 31st
			// push makes size 31 > 30, so the first (oldest) entry is dropped and 30 remain. The
			// stored entry is the clone() result, not logoAction itself.
			undoList.addElement(((UndoableAction) logoAction).clone());
			redoList.removeAllElements();
			if (undoList.size() > UNDO_BUFFER_SIZE) {
				undoList.remove(undoList.firstElement());
			}
			enableDisableUndoRedo();
		}
		// getDrawingView is read again after doIt, so the view the action refers to after running
		// gets the focus.
		locateFocuse(logoAction);

		return true;
	}

	/**
	 * Gets the download action from the factory by class name and opens a DataTransfer for the
	 * device's IP and mask address. It returns the action wired to both, or null when no
	 * DataTransfer was obtained.
	 */
	private LogoAction getDownloadLogoDeviceAction(LogoDevice device) {
		DownloadDeviceAction downloadAction = (DownloadDeviceAction) getActionFactory().getAction(
				"DE.allevel.ad.net.action.DownloadDeviceAction");
		DataTransfer dt = null;
		try {
			dt = DataTransferManager.getDataTransfer(true, true, device.getIpAddress(), device.getMskAddress());
		} catch (ExceptionAlreadyHandledException e) {
			;
		}
		if (dt != null) {
			downloadAction.setLogoDevice(device);
			downloadAction.setDataTransfer(dt);
			downloadAction.setEnabled(device != null);
			return downloadAction;
		}
		return null;
	}

	/**
	 * Same as the Logo variant, but with the TDE download action and false as the second flag to
	 * getDataTransfer.
	 */
	private LogoAction getDownloadTDEDeviceAction(LogoTDEDevice device) {
		DownloadTDEDeviceAction uploadAction = (DownloadTDEDeviceAction) getActionFactory().getAction(
				"DE.allevel.ad.net.action.DownloadTDEDeviceAction");
		DataTransfer dt = null;
		try {
			dt = DataTransferManager.getDataTransfer(true, false, // TDE device
					device.getIpAddress(), device.getMskAddress());
		} catch (ExceptionAlreadyHandledException e) {
			;
		}
		if (dt != null) {
			uploadAction.setLogoDevice(device);
			uploadAction.setDataTransfer(dt);
			uploadAction.setEnabled(device != null);
			return uploadAction;
		}
		return null;
	}

	/**
	 * Upload counterpart; the DataTransfer is requested with the "Socket" argument, as for start
	 * and stop.
	 */
	private LogoAction getUploadLogoDeviceAction(LogoDevice device) {
		UploadDeviceAction uploadAction = (UploadDeviceAction) getActionFactory().getAction(
				"DE.allevel.ad.net.action.UploadDeviceAction");
		DataTransfer dt = null;
		try {
			dt = DataTransferManager.getDataTransfer(device.getIpAddress(), device.getMskAddress(),
					"Socket" );
		} catch (ExceptionAlreadyHandledException e) {
			;
		}
		if (dt != null) {
			uploadAction.setLogoDevice(device);
			uploadAction.setDataTransfer(dt);
			uploadAction.setEnabled(device != null);
			return uploadAction;
		}
		return null;
	}

	/**
	 * Matches getUploadLogoDeviceAction except for the action class it fetches.
	 */
	private LogoAction getUploadTDEDeviceAction(LogoTDEDevice device) {
		UploadTDEDeviceAction uploadAction = (UploadTDEDeviceAction) getActionFactory().getAction(
				"DE.allevel.ad.net.action.UploadTDEDeviceAction");
		DataTransfer dt = null;
		try {
			dt = DataTransferManager.getDataTransfer(device.getIpAddress(), device.getMskAddress(),
					"Socket" );
		} catch (ExceptionAlreadyHandledException e) {
			;
		}
		if (dt != null) {
			uploadAction.setLogoDevice(device);
			uploadAction.setDataTransfer(dt);
			uploadAction.setEnabled(device != null);
			return uploadAction;
		}
		return null;
	}

	/**
	 * Gives keyboard focus to the action's drawing view and passes that view to
	 * Util.activePanelController. This is skipped for FocusUnTransferableAction, for owners that
	 * are not AbstractLogoDrawingEditor, and when the action has no view.
	 */
	private void locateFocuse(LogoAction logoAction) {
		if (!(logoAction instanceof FocusUnTransferableAction) &&
				logoAction.getOwner() instanceof AbstractLogoDrawingEditor) {
			StandardDrawingView actionView = logoAction.getDrawingView();
			if (actionView != null) {
				actionView.requestFocus();
				Util.activePanelController(actionView);
			}
		}
	}

	/**
	 * Returns the device a transfer should target, or null. In the network editor exactly one Logo
	 * or TDE device must be selected; none, several or another type give null. In LogoComfort, the
	 * device NetworkProject maps to the active top-level view is cast to LogoDevice. Other owners
	 * give null.
	 */
	private EthernetDevice getSelectedDevice() {
		EthernetDevice device = null;
		if (fOwner instanceof NetworkDrawingEditor) {
			// device vom SelectionTool ermitteln
			NetworkDrawingView view = ((NetworkDrawingEditor) fOwner).getView();
			List<IEthernetDevice> list_devices = view.getSelectedEthernetDevices();

			if (list_devices.size() == 1) {
				if (list_devices.get(0) instanceof LogoDevice ||
						list_devices.get(0) instanceof LogoTDEDevice) {
					// genau 1 Logo/TDE Device selektiert
					device = (EthernetDevice) list_devices.get(0);

				}
			}
		} else if (fOwner instanceof LogoComfort) {
			View view = Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
			device = (LogoDevice) NetworkProject.getInstance().getEthernetDevice(view);
		}
		return device;
	}

	/**
	 * Like getSelectedDevice, but matches only exactly one selected SlaveDevice in the network
	 * editor; every other owner gets null.
	 */
	private SlaveDevice getSelectedSlaveDevice() {
		SlaveDevice device = null;
		if (fOwner instanceof NetworkDrawingEditor) {
			// device vom SelectionTool ermitteln
			NetworkDrawingView view = ((NetworkDrawingEditor) fOwner).getView();
			List<IEthernetDevice> list_devices = view.getSelectedEthernetDevices();

			if (list_devices.size() == 1) {
				if (list_devices.get(0) instanceof SlaveDevice) {
					// genau 1 SlaveDevice Device selektiert
					device = (SlaveDevice) list_devices.get(0);

				}
			}
		}
		return device;
	}

	private void log(String s) {
		if (logging)
			System.out.println(s);
	}

	/**
	 * Redoes the last action the user did.
	 */
	public void redo() {
		// redoList must not be empty, since Vector.lastElement throws NoSuchElementException
		// otherwise. enableDisableUndoRedo deactivates RedoAction in that case.
		UndoableAction ua = (UndoableAction) redoList.lastElement();
		log("redo: " + ua);
		// If prepareRedo refuses, both lists stay unchanged. doIt is called directly, not through
		// invokeAction, so the undo list is neither trimmed nor recorded as a new action.
		if (ua.prepareRedo()) {
			ua.doIt();
			// ua is the last element, so lastIndexOf finds it at the end of the list.
			redoList.removeElementAt(redoList.lastIndexOf(ua));
			undoList.add(ua);
			enableDisableUndoRedo();
		}
		locateFocuse(ua);
	}

	/**
	 * Undoes the last action the user did.
	 */
	public void undo() {

		// Same precondition as redo(): undoList must not be empty.
		UndoableAction ua = (UndoableAction) undoList.lastElement();
		log("undo: " + ua);
		// Only a confirmed undo moves the entry from the end of undoList to the end of redoList;
		// focus is located either way.
		if (ua.prepareUndo()) {
			ua.undoIt();
			undoList.removeElementAt(undoList.lastIndexOf(ua));
			redoList.addElement(ua);
			enableDisableUndoRedo();
		}
		locateFocuse(ua);
	}

	/**
	 * Returns the live list, not a copy; changes made through it bypass enableDisableUndoRedo.
	 */
	public Vector getUndoList() {
		return undoList;
	}

	/**
	 * Drops history without running an action, and refreshes the Undo/Redo state right after.
	 */
	public void deleteRedoBuffer() {
		redoList.removeAllElements();
		enableDisableUndoRedo();
	}

	public void deleteUndoBuffer() {
		undoList.removeAllElements();
		enableDisableUndoRedo();
	}
}
