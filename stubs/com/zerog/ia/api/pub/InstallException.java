/*
 * Stand-in for the installer host's exception of failed custom code (the installer itself is not
 * rebuilt).
 */
package com.zerog.ia.api.pub;

public class InstallException extends Exception {

	public InstallException(String message) {
		super(message);
	}
}
