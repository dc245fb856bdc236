/*
 * Gives each constant a fixed byte code; the static valueOf(byte) finds the constant for a code by
 * searching the constants in order.
 */
package DE.allevel.ad.net.model.device;

/**
 * Kind of device behind an Ethernet connection: a base module or a text display. The code is the
 * one a device answers to "GetHWType".
 */
public enum DeviceType {
	BM((byte) 0), TDE((byte) 1);

	private final byte code;

	DeviceType(byte code) {
		this.code = code;
	}

	/**
	 * The device type of a hardware type code.
	 * 
	 * @throws IllegalArgumentException for an unknown code
	 */
	public static DeviceType valueOf(byte code) {
		// An overload next to Enum.valueOf(String), picked by its parameter type; code 1 gives TDE
		// and code 0 gives BM.
		for (DeviceType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown device type code " + code);
	}
}
