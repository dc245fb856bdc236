/*
 * Debug action that starts a BeanShell console by calling its main method with no arguments; doIt
 * always reports success.
 */
package DE.allevel.ad.logo.app.action;

import bsh.Console;

public class BeanshellAction extends LogoAction {

	public BeanshellAction() {
		super();
		putValue(NAME, "debug");
		putValue("textKey", "extras.debug");
		putValue(SMALL_ICON, getPlaceholder());
	}

	/**
	 * @see DE.allevel.ad.logo.app.action.LogoAction#doIt()
	 */
	public boolean doIt() {
		Console.main(new String[0]);
		return true;
	}
}
