/*
 * The name starts as an empty string, and the bit length follows the device's own type codes.
 */
package DE.allevel.ad.logo.model;

/**
 * A cloud data record of a version 8.4 device, which also has a name.
 */
public class CloudConfigurationDataRecord84 extends CloudConfigurationDataRecord {

	private String name = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Bit length by the type codes of a version 8.4 device: 0 Bit, 1 Byte, 2 Word, 3 DWord. Any
	 * other code yields 0.
	 */
	@Override
	public int getBitLength() {
		switch (getDataType()) {
		case 3:
			// Example: a DWord record of length 3 gives 3 * 32 = 96 bits.
			return getLength() * 32;
		case 2:
			return getLength() * 16;
		case 1:
			return getLength() * 8;
		case 0:
			return getLength();
		}
		return 0;
	}
}
