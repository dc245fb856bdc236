package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.WaitCursorThread;
import DE.allevel.ad.pdraw.action.RedoAction;
import DE.allevel.ad.pdraw.action.UndoAction;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 *  Logo manager for the actions: Provides access to the actions, performs an
 * action, activates and deactivates actions in context to the current situation. 
 * All actions proceed via the the action manager.
 */
public class ActionManager {
	
	// holds the actions which allow an undo
	protected Vector undoList = new Vector();

	// holds the actions which allow an redo
	protected Vector redoList = new Vector();

	/**
	 * When a new entry makes more than 30, the oldest entry is dropped.
	 */
	private static final int UNDO_BUFFER_SIZE = 30;

	// the object which the actions belong to
	protected ActionOwner fOwner;

	// indicates if something has to be written on console
	protected boolean logging = false;

	/**
	 * ActionManager constructor.
	 * @param owner 
	 */
	public ActionManager(ActionOwner owner) {
		super();

		fOwner = owner;
	}

	/**
	 * according to the undolist and the redolist switch the redo and undo action 
	 * to enabled or disabled and update their descriptions
	 */
	public void enableDisableUndoRedo() {

		// If UndoAction cannot be created the method returns here, and the redo action is not
		// updated either.
		UndoAction undoAction = (UndoAction) fOwner.getActionFactory().getAction(
			"UndoAction");

		if (undoAction == null)
			return;

		undoAction.setActivated(!undoList.isEmpty());
		if (!undoList.isEmpty()) { // create Undo text
			String undoActionName;

			UndoableAction lastUndoableAction = (UndoableAction) undoList.lastElement();
			// Tooltip is the localized "textKey" text plus the newest entry's description, in the
			// form "<undo text>: <description>".
			undoActionName = Language.getStringNoTilde((String) (undoAction.getValue("textKey")), "default");

			undoAction.putValue(Action.SHORT_DESCRIPTION, undoActionName + ": "
					+ lastUndoableAction.getValue(Action.SHORT_DESCRIPTION));
		}
		else { // reset Undo text
			undoAction.putValue(Action.SHORT_DESCRIPTION, Language
				.getStringNoTilde("edit.undo", "Undo"));
		}

		RedoAction redoAction = (RedoAction) fOwner.getActionFactory().getAction(
			"RedoAction");

		redoAction.setActivated(!redoList.isEmpty());
		if (!redoList.isEmpty()) { // create Redo text 
			String redoActionName;

			UndoableAction lastRedoableAction = (UndoableAction) redoList.lastElement();
			redoActionName = Language.getStringNoTilde((String) (redoAction.getValue("textKey")), "default");

			redoAction.putValue(Action.SHORT_DESCRIPTION, redoActionName + ": "
					+ lastRedoableAction.getValue(Action.SHORT_DESCRIPTION));
		}
		else { // reset Redo text 
			redoAction.putValue(Action.SHORT_DESCRIPTION, Language
				.getStringNoTilde("edit.redo", "Redo"));
		}
	}

	/**
	 * Owner holds the ActionFactory responsible for this Action Manager.
	 * @return ActionFactory
	 */
	public ActionFactory getActionFactory() {
		return fOwner.getActionFactory();
	}

	
	/**
	 * Invokes a logoAction. If the action is enabled, it prepares the action,
	 * logs the invocation and invokes the action (doIt()).
	 * @param logoAction
	 * @return boolean ... false if the action is disabled or could not be prepared, true otherwise
	 */
	public boolean invokeAction(final LogoAction logoAction) {
		// Order: enabled check, prepareAction, doIt, postAction, then undo bookkeeping.
		if (!logoAction.isEnabled())
			return false;
		
		// if the action could not be prepared, return false
		boolean rw = logoAction.prepareAction();
		if (!rw)
			return false;
		
		log("invoke: " + logoAction);
		boolean somethingDone = true;
		try {
			
			// With a wait cursor the result of doIt is passed out through a holder array.
			if(logoAction.needsWaitCursor()) {
				final boolean[] result = {true};
				Runnable r = new Runnable() {
					public void run() { 
						result[0] = logoAction.doIt();
					}
				};
				new WaitCursorThread(r, fOwner.getWindow()).run();
				somethingDone = result[0];
			}
			else
				somethingDone = logoAction.doIt();
		} catch (Throwable t) {
			// postAction and the undo bookkeeping below still run after an error.
			t.printStackTrace();
			JOptionPane.showMessageDialog(fOwner.getWindow(),
					"An unexpected error occured.\n"
							+ "Your data may be inconsistent and subsequent errors may occur.\n" + t.toString(),
					"Unexpected Error", JOptionPane.ERROR_MESSAGE);
		}

		logoAction.postAction(somethingDone);

		// Both lists are cleared before recording, so an undoable action that destroys undo ends
		// up as the only undo entry.
		if (somethingDone && logoAction.destroysUndo()) {
			undoList.removeAllElements();
			redoList.removeAllElements();
			enableDisableUndoRedo();
		}

		// remember a copy of the action for undo and clear the redo list
		if ((logoAction instanceof UndoableAction) && somethingDone) {
			// A clone is recorded rather than the instance the factory keeps handing out.
			undoList.addElement(((UndoableAction) logoAction).clone());
			if (undoList.size() > UNDO_BUFFER_SIZE) {
				undoList.remove(undoList.firstElement());
			}
			// Any new undoable step invalidates the redo history.
			redoList.removeAllElements();
			enableDisableUndoRedo();
		}

		return true;
	}

	private void log(String s) {
		if (logging) {
			System.out.println(s);
		}
	}

	/**
	 * Method redo.
	 */
	public void redo() {
		// Requires a non-empty redo list; an empty Vector makes lastElement throw
		// NoSuchElementException.
		UndoableAction ua = (UndoableAction) redoList.lastElement();
		log("redo: " + ua);
		ua.doIt();
		redoList.remove(ua);
		undoList.add(ua);
		enableDisableUndoRedo();
	}

	/**
	 * Method undo.
	 */
	public void undo() {
		// Requires a non-empty undo list, as for redo.
		UndoableAction ua = (UndoableAction) undoList.lastElement();
		log("undo: " + ua);
		ua.undoIt();
		undoList.remove(ua);
		redoList.addElement(ua);
		enableDisableUndoRedo();
	}


	/**
	 * Deletes all entries from redo-buffer. 
	 */
	public void deleteRedoBuffer() {
		redoList.removeAllElements();
		enableDisableUndoRedo();
	}
	
	/**
	 * Deletes all entries from undo-buffer. 
	 */
	public void deleteUndoBuffer() {
		undoList.removeAllElements();
		enableDisableUndoRedo();
	}
}
