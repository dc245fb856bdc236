/*
 * Stand-in for the installer host's uninstaller proxy (the installer itself is not rebuilt): the
 * same variables and services as InstallerProxy, handed to an action's uninstall.
 */
package com.zerog.ia.api.pub;

public class UninstallerProxy extends InstallerProxy {

	/** Host side: runs an action's uninstall as the uninstaller does. */
	public void uninstall(CustomCodeAction action) throws InstallException {
		action.installerProxy = this;
		action.uninstall(this);
	}
}
