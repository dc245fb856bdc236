package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;

/**
 * This is a base class used to change from defaultLanguage to another one.
 * 
 */
public class ChangeProgrammingLanguageAction extends LogoAction {

	protected LogoAction fActualAction;

	/**
	 * Constructor.
	 */
	public ChangeProgrammingLanguageAction() {
		putValue(NAME, "changeProgrammingLanguage");
		// determinActualAction is empty here and runs before subclass field initializers.
		// fActualAction stays null unless a subclass override sets it, and doIt and prepareAction
		// need it.
		determinActualAction();
	}

	public boolean destroysUndo() {
		return true;
	}

	/**
	 * This method is used to determin the action, that should be done.
	 */
	protected void determinActualAction() {

	}

	public boolean doIt() {
		boolean worked = fActualAction.doIt();
		if (worked) {
			// After a successful switch, the target is determined again, so the next call acts on
			// the new state.
			determinActualAction();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This method allows the user to initialize the action with the data from the actual action.
	 */
	protected void initializeAction() {
		// NAME is always "changeToFup", whatever fActualAction is.
		putValue(NAME, "changeToFup");
		putValue("defaultText", fActualAction.getValue("defaultText"));
		putValue("textKey", fActualAction.getValue("textKey"));
		putValue(SMALL_ICON, fActualAction.getValue(SMALL_ICON));
	}

	public boolean prepareAction() {
		return fActualAction.prepareAction();
	}

}
