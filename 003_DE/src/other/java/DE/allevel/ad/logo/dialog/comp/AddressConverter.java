/*
 * Converts between a zero-based resource address and the text shown to the user for a given range,
 * in both directions. Most ranges display the range prefix plus a one-based number. V and shift
 * register addresses split into a byte part and a bit part of eight bits each, while VB, VW and VD
 * keep the number unchanged.
 */
package DE.allevel.ad.logo.dialog.comp;

/**
 * Convertor between address display value and logo useable value for resource
 */
public class AddressConverter {
	
	/**
	 * Convert LOGO useable address index to display text
	 * 
	 * @param range resource range
	 * @param address resource address
	 * 
	 */
	public String convertValueToDisplayText(String range, int address) {
		String returnText = null;
		int byteAddress = 0;
		int bitAddress = 0;
		switch (range) {
		case "I":
		case "Q":
		case "M":
		case "AI":
		case "AQ":
		case "AM":
		case "NI":
		case "NQ":
		case "NAI":
		case "NAQ":
			returnText = range + (address + 1);
			break;
		case "Cursor Key":
			returnText = "C" + (address + 1);
			break;
		case "Function Key":
			returnText = "F" + (address + 1);
			break;
		case "Shift Register":
			byteAddress = address / 8 + 1;
			bitAddress = address % 8 + 1;
			returnText = "S" + byteAddress + "." + bitAddress;
			break;
		case "V":
			byteAddress = address / 8;
			bitAddress = address % 8;
			returnText = range + byteAddress + "." + bitAddress;
			break;
		case "VW":
		case "VB":
		case "VD":
			returnText = range + address;
			break;
		default:
			returnText = null;
			break;
		}

		return returnText;
	}

	/**
	 * Convert LOGO display text to logo useable value
	 * 
	 * @param range
	 *            resource range
	 * @param displayText
	 *            Address display text
	 */
	public int convertDisplayTextToValue(String range, String displayText) {
		try {
			switch (range) {
			case "I":
			case "Q":
			case "M":
			case "Cursor Key":
			case "Function Key":
				// The prefix length skipped must match the display form: one letter here, two for
				// AI through NQ, and three for NAI and NAQ. For example, AI3 gives 2.
				return Integer.parseInt(displayText.substring(1)) - 1;
			case "AI":
			case "AQ":
			case "AM":
			case "NI":
			case "NQ":
				return Integer.parseInt(displayText.substring(2)) - 1;
			case "NAI":
			case "NAQ":
				return Integer.parseInt(displayText.substring(3)) - 1;
			case "VB":
			case "VW":
			case "VD":
				return Integer.parseInt(displayText.substring(2));
			case "V":
				// V9.2->9*8+2
				if (null == displayText) {
					return -1;
				}

				// V0->V0.0
				if (!displayText.contains(".")) {
					displayText = displayText + ".0";
				}

				// V0.0
				if (displayText.length() < 4) {
					return -1;
				}

				String[] values = displayText.substring(1).split("\\.");
				if (values.length != 2) {
					return -1;
				}

				return Integer.parseInt(values[0]) * 8 + Integer.parseInt(values[1]);
			case "Shift Register":
				//S1.1
				if (null == displayText || displayText.length() != 4) {
					return -1;
				}
				
				values = displayText.substring(1).split("\\.");
				if (values.length != 2) {
					return -1;
				}
				return (Integer.parseInt(values[0]) - 1) * 8 + Integer.parseInt(values[1]) - 1;
			default:
				return -1;
			}
		} catch (NumberFormatException ex) {
			return -1;
		}
	}
}
