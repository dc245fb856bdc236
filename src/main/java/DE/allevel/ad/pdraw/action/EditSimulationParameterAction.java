package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.pdraw.app.LogoComfort;

import javax.swing.Action;

/**
 * Edits the editor-wide simulation parameters, unlike EditInputSimulationParameterAction, which
 * edits one button's block.
 */
public class EditSimulationParameterAction extends LogoAction {

	/**
	 * Constructor for EditSimulationParameterAction.
	 */
	public EditSimulationParameterAction() {
		// name is used if action appears in a menu
		putValue(Action.NAME, "simulation parameter");
		putValue("textKey", "extra.simulation.parameter");
		putValue(Action.SMALL_ICON, getPlaceholder());
	}

	/**
	 * Lets the editor show the simulation parameters.
	 */
	public boolean doIt() {
		((LogoComfort) getOwner()).editSimulationParameter();
		return true;
	}

	/**
	 * The wait cursor is shown while the parameters are prepared.
	 */
	public boolean needsWaitCursor() {
		return true;
	}
}
