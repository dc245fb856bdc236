/*
 * The constructor cuts the byte array into five two-byte channel settings and five fixed-size user
 * blocks, and each block is parsed by the loader the subclass supplies. Getters and setters work
 * on the two arrays, and getBytes writes them back in the same order. Bytes after the last user
 * block are accepted but not kept, so getBytes can return a shorter array than the one loaded.
 */
package DE.allevel.ad.logo.model;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.function.Function;

/**
 * Access settings of a device as its profile commands carry them:
 *
 * <pre>
 * offset size
 *  0     10   channels S7, Modbus, text display, web server, cloud; two bytes each: 1 if
 *             allowed, 1 if secured only
 * 10     5 x  user profiles LSC, web, web guest, app, text display on-board (userLength bytes
 *             each)
 * </pre>
 */
abstract class AccessControlSettingsData<U extends AbstractUserProfile> extends AbstractAccessControlSettings {

	/**
	 * Indexes into channels. Their order is the order of the two-byte pairs in the data.
	 */
	private static final int S7 = 0, MODBUS = 1, TDE = 2, WEB = 3, CLOUD = 4, CHANNEL_COUNT = 5;

	/**
	 * Indexes into users. Their order is the order of the user blocks after the channel bytes.
	 */
	private static final int LSC_USER = 0, WEB_USER = 1, WEB_GUEST_USER = 2, APP_USER = 3, TDE_ON_BOARD_USER = 4,
			USER_COUNT = 5;

	private final ChannelSetting[] channels = new ChannelSetting[CHANNEL_COUNT];

	/**
	 * Typed as AbstractUserProfile because the setters accept any profile. The getters cast back
	 * to U.
	 */
	private final AbstractUserProfile[] users = new AbstractUserProfile[USER_COUNT];

	AccessControlSettingsData(byte[] data, int userLength, Function<byte[], U> userLoader) {
		// Example: with userLength 20, the data needs at least 2 * 5 + 5 * 20 = 110 bytes.
		if (data == null || data.length < 2 * CHANNEL_COUNT + USER_COUNT * userLength) {
			throw new IllegalArgumentException("Access control settings too short");
		}
		for (int i = 0; i < CHANNEL_COUNT; i++) {
			// Any nonzero byte counts as true. getBytes writes true back as 1, so a stored 2 comes
			// back as 1.
			channels[i] = new ChannelSetting(data[2 * i] != 0, data[2 * i + 1] != 0);
		}
		for (int i = 0; i < USER_COUNT; i++) {
			// User i starts after the ten channel bytes. For i = 2 and userLength 20, that is
			// bytes 50 to 69.
			int offset = 2 * CHANNEL_COUNT + i * userLength;
			// copyOfRange gives each loader its own array of exactly userLength bytes.
			users[i] = userLoader.apply(Arrays.copyOfRange(data, offset, offset + userLength));
		}
	}

	/**
	 * The output is 10 bytes followed by each user's getBytes in slot order. Its length depends on
	 * what each profile's getBytes returns.
	 */
	public byte[] getBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (ChannelSetting channel : channels) {
			out.write(channel.isEnabled() ? 1 : 0);
			out.write(channel.isSecured() ? 1 : 0);
		}
		for (AbstractUserProfile user : users) {
			out.writeBytes(user.getBytes());
		}
		return out.toByteArray();
	}

	@Override
	public ChannelSetting getS7Access() {
		return channels[S7];
	}

	/**
	 * Each setter replaces the whole setting. A null stored here makes getBytes throw
	 * NullPointerException.
	 */
	public void setS7Access(ChannelSetting setting) {
		channels[S7] = setting;
	}

	@Override
	public ChannelSetting getModbusAccess() {
		return channels[MODBUS];
	}

	public void setModbusAccess(ChannelSetting setting) {
		channels[MODBUS] = setting;
	}

	@Override
	public ChannelSetting getTDEAccess() {
		return channels[TDE];
	}

	public void setTDEAccess(ChannelSetting setting) {
		channels[TDE] = setting;
	}

	@Override
	public ChannelSetting getWebAccess() {
		return channels[WEB];
	}

	public void setWebAccess(ChannelSetting setting) {
		channels[WEB] = setting;
	}

	@Override
	public ChannelSetting getCloudAccess() {
		return channels[CLOUD];
	}

	public void setCloudAccess(ChannelSetting setting) {
		channels[CLOUD] = setting;
	}

	@Override
	@SuppressWarnings("unchecked")
	public U getLscUser() {
		return (U) users[LSC_USER];
	}

	public void setLscUser(U up) {
		users[LSC_USER] = up;
	}

	@Override
	@SuppressWarnings("unchecked")
	public U getWebUser() {
		return (U) users[WEB_USER];
	}

	@Override
	public void setWebUser(AbstractUserProfile up) {
		users[WEB_USER] = up;
	}

	@Override
	@SuppressWarnings("unchecked")
	public U getWebGuestUser() {
		return (U) users[WEB_GUEST_USER];
	}

	@Override
	public void setWebGuestUser(AbstractUserProfile up) {
		users[WEB_GUEST_USER] = up;
	}

	@Override
	@SuppressWarnings("unchecked")
	public U getAppUser() {
		return (U) users[APP_USER];
	}

	@Override
	public void setAppUser(AbstractUserProfile up) {
		users[APP_USER] = up;
	}

	@Override
	@SuppressWarnings("unchecked")
	public U getTDEOnBoardUser() {
		return (U) users[TDE_ON_BOARD_USER];
	}

	@Override
	public void setTDEOnBoardUser(AbstractUserProfile up) {
		users[TDE_ON_BOARD_USER] = up;
	}
}
