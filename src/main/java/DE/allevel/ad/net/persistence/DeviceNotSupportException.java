/*
 * Unchecked exception that carries only a caller-supplied message, so throwing methods need not
 * declare it.
 */
package DE.allevel.ad.net.persistence;

public class DeviceNotSupportException extends RuntimeException {

	public static final String DEVICE_NOT_SUPPORT = "DeviceNotSupport";
	
	public DeviceNotSupportException(String message) {
		super(message);
	}
	
}
