/*
 * Picks one of three paste actions, based on what the clipboard holds, and forwards every
 * undo-stack call to it. prepareAction checks the clipboard for a device figure, then a diagram
 * file, then a diagram net, and the first match wins. The action it picks is kept in handle. doIt,
 * undoIt, prepareUndo, prepareRedo and clone all use handle, so they depend on an earlier
 * prepareAction that returned true.
 */
package DE.allevel.ad.net.action;

import CH.ifa.draw.util.Clipboard;
import CH.ifa.draw.util.CopyDataType;

import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import java.io.File;

import javax.swing.Action;

public class PasteDeviceAction extends UndoableAction {

	/**
	 * Set only by prepareAction. It is a PasteDeviceFigureAction, an ImportDeviceAction or a
	 * PasteDiagramAsDeviceAction.
	 */
	private UndoableAction handle;

	public PasteDeviceAction() {
		putValue(Action.NAME, "PasteDevice");
		putValue("textKey", "edit.paste"); //$NLS-$edit.paste$
		putValue(Action.SMALL_ICON, Global.getIcon("Paste.png")); //$NON-NLS-1$
		putValue(Action.SHORT_DESCRIPTION, Language.getString("edit.paste", "Paste")); //$NON-NLS-1$
	}

	@Override
	public boolean doIt() {
		return handle.doIt();
	}

	@Override
	public void undoIt() {
		handle.undoIt();
	}

	@Override
	public boolean prepareRedo() {
		// The delegate is prepared first, and the base class result is what gets returned.
		handle.prepareRedo();
		return super.prepareRedo();
	}

	@Override
	public boolean prepareUndo() {
		handle.prepareUndo();
		return super.prepareUndo();
	}

	
	/**
	 * Uses the same order as prepareAction. A copied diagram file counts only while it still
	 * exists on disk, so a deleted file gives false even though the clipboard holds it.
	 */
	public boolean checkClipBoard()
	{
		Object object = Clipboard.getClipboard().getContents(CopyDataType.DEVICE_FIGURE);
		if (object != null)
			return true;

		object = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_FILE);
		if (object != null)
			return ((File) object).exists();

		object = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_NET);
		if (object != null)
			return true;
		
		return false;
	}

	@Override
	public boolean prepareAction() {

		if (!super.prepareAction())
			return false;

		Object object = Clipboard.getClipboard().getContents(CopyDataType.DEVICE_FIGURE);
		if (object != null) {
			
			handle = (UndoableAction) getOwner().getActionFactory().getAction(PasteDeviceFigureAction.class.getName());
			return handle.prepareAction();
		}

		// For a copied file, the import action just gets that single file. Unlike the other two
		// branches, it returns true without calling the delegate's prepareAction.
		object = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_FILE);
		if (object != null) {
			ImportDeviceAction importDeviceAction = (ImportDeviceAction) getOwner().getActionFactory().getAction(
					ImportDeviceAction.class.getName());
			importDeviceAction.setFiles(new File[] { (File) object });
			handle = importDeviceAction;
			return true;
		}

		object = Clipboard.getClipboard().getContents(CopyDataType.DIAGRAM_NET);
		if (object != null) {
			handle = (UndoableAction) getOwner().getActionFactory().getAction(PasteDiagramAsDeviceAction.class.getName());
			return handle.prepareAction();
		}

		return false;
	}

	@Override
	public PasteDeviceAction clone() {
		PasteDeviceAction action = (PasteDeviceAction) super.clone();

		// Gives the copy its own clone of the delegate, so the copy's undo and redo work on
		// separate state.
		action.handle = handle.clone();
		return action;
	}

}
