/*
 * Stand-in for the installer host's access to its wizard buttons (the installer itself is not
 * rebuilt).
 */
package com.zerog.ia.api.pub;

public class GUIAccess {

	private boolean nextButtonEnabled = true;

	public void setNextButtonEnabled(boolean enabled) {
		nextButtonEnabled = enabled;
	}

	/** Host side: the state of the wizard's Next button. */
	public boolean isNextButtonEnabled() {
		return nextButtonEnabled;
	}
}
