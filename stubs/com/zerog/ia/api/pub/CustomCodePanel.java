/*
 * Stand-in for the installer host's base class of custom wizard panels (the installer itself is
 * not rebuilt). The host sets customCodePanelProxy before it calls setupUI.
 */
package com.zerog.ia.api.pub;

import javax.swing.JPanel;

public abstract class CustomCodePanel extends JPanel {

	protected CustomCodePanelProxy customCodePanelProxy;

	public abstract boolean setupUI(CustomCodePanelProxy proxy);

	public abstract boolean okToContinue();

	public abstract String getTitle();

	/** Called by the host each time the panel is shown. */
	public void panelIsDisplayed() {
	}

	public void setNextButtonEnabled(boolean enabled) {
		((GUIAccess) customCodePanelProxy.getService(GUIAccess.class)).setNextButtonEnabled(enabled);
	}
}
