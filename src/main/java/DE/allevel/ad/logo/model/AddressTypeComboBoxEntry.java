/*
 * Both strings are fixed at construction and returned unchanged. toString is not overridden here.
 */
package DE.allevel.ad.logo.model;

/**
 * One entry of the V memory address type combo box of the network block panels: the shown name,
 * e.g. "VXB", and the type value stored with the block, e.g. "VX".
 */
public class AddressTypeComboBoxEntry {

	private final String typeName;

	private final String typeValue;

	public AddressTypeComboBoxEntry(String typeName, String typeValue) {
		this.typeName = typeName;
		this.typeValue = typeValue;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTypeValue() {
		return typeValue;
	}
}
