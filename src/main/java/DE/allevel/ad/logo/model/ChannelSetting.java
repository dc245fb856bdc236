/*
 * Immutable pair of flags. AccessControlSettingsData builds one from two bytes and writes each
 * flag back as 1 or 0.
 */
package DE.allevel.ad.logo.model;

/**
 * Access over one channel (S7, Modbus, text display, web server, cloud): whether it is allowed
 * and whether only the secured form of it is.
 */
public class ChannelSetting {

	private final boolean enabled;

	private final boolean secured;

	public ChannelSetting(boolean enabled, boolean secured) {
		this.enabled = enabled;
		this.secured = secured;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isSecured() {
		return secured;
	}
}
