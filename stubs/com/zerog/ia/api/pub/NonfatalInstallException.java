/*
 * Stand-in for the installer host's exception of custom code that failed without stopping the
 * installation (the installer itself is not rebuilt).
 */
package com.zerog.ia.api.pub;

public class NonfatalInstallException extends InstallException {

	public NonfatalInstallException(String message) {
		super(message);
	}
}
