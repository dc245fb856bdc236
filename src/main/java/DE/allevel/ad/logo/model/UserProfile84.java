/*
 * Converts one user record of a device to and from a fixed 66-byte array. load reads the two flag
 * bytes and the hash text from a buffer, getBytes writes them back in the same layout, and the
 * accessors in between only hold the values for AbstractUserProfile callers.
 */
package DE.allevel.ad.logo.model;

/**
 * A user of a version 8.4 device, which keeps only the hash of the password:
 *
 * <pre>
 * offset size
 *  0      1   1 if the user is enabled, else 0
 *  1      1   1 if the password is enabled, else 0
 *  2     64   password: SHA-256 hash as 64 hexadecimal characters, padded with 0
 * </pre>
 */
public class UserProfile84 extends AbstractUserProfile {

	public static final int LENGTH = 66;

	private static final int PASSWORD_OFFSET = 2;
	private static final int PASSWORD_LENGTH = 64;

	private boolean enabled;
	private boolean passwordEnabled;
	private String password = "";

	public static UserProfile84 load(byte[] data) {
		// Longer buffers are accepted and only their first 66 bytes are read; a null or shorter
		// buffer throws.
		if (data == null || data.length < LENGTH) {
			throw new IllegalArgumentException("A user profile needs " + LENGTH + " bytes");
		}
		UserProfile84 profile = new UserProfile84();
		// Any nonzero byte counts as enabled, but getBytes always writes 1, so a flag byte of 2
		// loads as true and is saved back as 1.
		profile.enabled = data[0] != 0;
		profile.passwordEnabled = data[1] != 0;
		profile.password = UserProfile.readText(data, PASSWORD_OFFSET, PASSWORD_LENGTH);
		return profile;
	}

	@Override
	public byte[] getBytes() {
		byte[] data = new byte[LENGTH];
		data[0] = (byte) (enabled ? 1 : 0);
		data[1] = (byte) (passwordEnabled ? 1 : 0);
		UserProfile.writeText(data, PASSWORD_OFFSET, PASSWORD_LENGTH, password);
		return data;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isPasswordEnabled() {
		return passwordEnabled;
	}

	@Override
	public void setPasswordEnabled(boolean passwordEnabled) {
		this.passwordEnabled = passwordEnabled;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}
}
