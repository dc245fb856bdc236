package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import javax.swing.Action;

/**
 * Exit action of Logo! Comfort editor application.
 */
public class ExitAction extends LogoAction {

	/**
	 * Constructor for ExitAction.
	 */
	public ExitAction() {
		// name is used if action appears in a menu
		putValue(Action.NAME, "Programm beeden");
		putValue("textKey", "file.exit");
		putValue(Action.SMALL_ICON, getPlaceholder());
	}

	/**
	 * Selects the selection tool and delegates the exit call to the editor.
	 */
	public boolean doIt() {
		// "SelectionToolAction" must be registered as a LogoToggleAction, or this throws. The
		// editor leaves its current tool before exiting.
		LogoToggleAction selectionToolAction = (LogoToggleAction) this.getOwner().getActionManager().getActionFactory().getAction("SelectionToolAction");
		// Selected before doIt so the toggle state matches the active tool.
		selectionToolAction.setSelected(true);
		selectionToolAction.doIt();
		((LogoComfort) getOwner()).exit();
		return true;

	}

}
