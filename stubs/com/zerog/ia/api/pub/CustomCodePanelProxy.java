/*
 * Stand-in for the installer host's proxy of custom wizard panels (the installer itself is not
 * rebuilt): the installer variables and services, plus the installer's localized texts and its
 * resources.
 */
package com.zerog.ia.api.pub;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class CustomCodePanelProxy extends InstallerProxy {

	private final Properties values;

	public CustomCodePanelProxy(Properties values) {
		this.values = values;
	}

	/** The localized text stored under key, or null. */
	public String getValue(String key) {
		return values.getProperty(key);
	}

	/** A resource of the installer: looked up on the class path, then as a file; null if neither. */
	public URL getResource(String path) {
		if (path == null)
			return null;
		URL url = getClass().getClassLoader().getResource(path);
		if (url == null && new File(path).exists()) {
			try {
				url = new File(path).toURI().toURL();
			} catch (MalformedURLException e) {
				url = null;
			}
		}
		return url;
	}

	/** Host side: shows a panel as the installer does; false if the panel declines to show. */
	public boolean show(CustomCodePanel panel) {
		panel.customCodePanelProxy = this;
		boolean shown = panel.setupUI(this);
		if (shown)
			panel.panelIsDisplayed();
		return shown;
	}
}
