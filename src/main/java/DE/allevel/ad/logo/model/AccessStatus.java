/*
 * load wraps the given array as it is, with no copy and no length check.
 */
package DE.allevel.ad.logo.model;

/**
 * The access state a device reports ("GetAcsState"), kept as the device sent it.
 */
public class AccessStatus {

	private final byte[] status;

	private AccessStatus(byte[] status) {
		this.status = status;
	}

	public static AccessStatus load(byte[] data) {
		return new AccessStatus(data);
	}
}
