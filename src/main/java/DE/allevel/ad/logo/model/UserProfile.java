/*
 * Converts a device user record to and from its fixed 50-byte form: load parses a byte array into
 * a new profile, getBytes builds a fresh array from the fields, and both use readText and
 * writeText for the zero-padded name and password.
 */
package DE.allevel.ad.logo.model;

import java.nio.charset.StandardCharsets;

/**
 * A user of a device with a name and a plain password, as the device keeps it:
 *
 * <pre>
 * offset size
 *  0      1   1 if the user is enabled, else 0
 *  1      1   1 if the password is enabled, else 0
 *  2     16   user name, UTF-8, padded with 0
 * 18     32   password, UTF-8, padded with 0
 * </pre>
 */
public class UserProfile extends AbstractUserProfile {

	/**
	 * Sum of the fields: 1 + 1 + 16 + 32 = 50 bytes; longer input is accepted, and bytes past 50
	 * are ignored.
	 */
	public static final int LENGTH = 50;

	private static final int NAME_OFFSET = 2;
	private static final int NAME_LENGTH = 16;
	private static final int PASSWORD_OFFSET = 18;
	private static final int PASSWORD_LENGTH = 32;

	private String userName = "";
	private boolean enabled;
	private boolean passwordEnabled;
	private String password = "";

	public static UserProfile load(byte[] data) {
		if (data == null || data.length < LENGTH) {
			throw new IllegalArgumentException("A user profile needs " + LENGTH + " bytes");
		}
		UserProfile profile = new UserProfile();
		// Any nonzero byte counts as enabled, but getBytes always writes 1.
		profile.enabled = data[0] != 0;
		profile.passwordEnabled = data[1] != 0;
		profile.userName = readText(data, NAME_OFFSET, NAME_LENGTH);
		profile.password = readText(data, PASSWORD_OFFSET, PASSWORD_LENGTH);
		return profile;
	}

	@Override
	public byte[] getBytes() {
		// The new array starts all zero, which supplies the padding after each text.
		byte[] data = new byte[LENGTH];
		data[0] = (byte) (enabled ? 1 : 0);
		data[1] = (byte) (passwordEnabled ? 1 : 0);
		writeText(data, NAME_OFFSET, NAME_LENGTH, userName);
		writeText(data, PASSWORD_OFFSET, PASSWORD_LENGTH, password);
		return data;
	}

	/** The text up to the first 0 byte of the field. */
	static String readText(byte[] data, int offset, int length) {
		int end = offset;
		// A field filled with no 0 byte is read in full, e.g. a 16-byte name yields all 16 bytes.
		while (end < offset + length && data[end] != 0) {
			end++;
		}
		return new String(data, offset, end - offset, StandardCharsets.UTF_8);
	}

	/** The text in the field, cut to the field's length. */
	static void writeText(byte[] data, int offset, int length, String text) {
		byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
		// Bytes past the field length are dropped, e.g. a 20-byte name keeps only its first 16
		// bytes; a null text leaves the field zero.
		System.arraycopy(bytes, 0, data, offset, Math.min(bytes.length, length));
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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
