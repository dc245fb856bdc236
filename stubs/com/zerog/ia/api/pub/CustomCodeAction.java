/*
 * Stand-in for the installer host's base class of custom install actions (the installer itself is
 * not rebuilt). The host sets installerProxy before it calls install.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {

	protected InstallerProxy installerProxy;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();

	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;
}
