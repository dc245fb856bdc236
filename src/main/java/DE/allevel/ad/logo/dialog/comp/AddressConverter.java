/*
 * Converts between integer address values and the display text for the address type given as a
 * command string, in both directions. Bit-addressed V types pack byte and bit as byte * 8 + bit,
 * counted types such as inputs and keys are shown one-based, and shift registers show both byte
 * and bit one-based. Parsing drops the prefix that the display side adds and reverses the same
 * arithmetic, returning -1 for unknown types, malformed text or non-numeric digits.
 */
package DE.allevel.ad.logo.dialog.comp;

public class AddressConverter {

  /**
   * Convert the int value to display text
   * 
   * @param addressTypeCommand
   *          - the address type command
   * @param value
   *          - the int value
   * @return - the String display text
   */
  public String convertValueToDisplayText(String addressTypeCommand, int value) {
    switch (addressTypeCommand) {
      case "V":
      case "VX":
      case "VR":
        // Splits the bit index into byte and bit, e.g. 13 becomes "V1.5" (13 / 8 = 1, 13 % 8 = 5).
        int intByteVx = value / 8;
        int intBitVx = value % 8;
        return addressTypeCommand + intByteVx + "." + intBitVx;
      case "VB":
      case "VW":
      case "VD":
      case "VXB":
      case "VXW":
      case "VXD":
      case "VRB":
      case "VRW":
      case "VRD":
        // Byte, word and double-word forms show the raw value with no offset.
        return addressTypeCommand + value;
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
        // Stored values are zero-based and shown one-based, so 0 for "AI" displays as "AI1".
        return addressTypeCommand + (value + 1);
      case "Cursor Key":
        // Keys use a fixed letter instead of the command name, e.g. 2 becomes "C3".
        return "C" + (value + 1);
      case "Function Key":
        return "F" + (value + 1);
      case "Shift Register":
        // ShiftRegister value in byte/bit
        int intByte = value / 8 + 1;
        // E.g. 9 gives byte 9 / 8 + 1 = 2 and bit 9 % 8 + 1 = 2, shown as "S2.2".
        int intBit = value % 8 + 1;
        return "S" + intByte + "." + intBit;
    }
    // Unknown commands yield null rather than a string.
    return null;
  }

  /**
   * Convert the display text to int value
   * 
   * @param addressTypeCommand
   *          - the address type command
   * @param displayText
   *          - the String display text
   * @return - the int value
   */
  public int convertDisplayTextToValue(String addressTypeCommand,
          String displayText) {
    try {
      switch (addressTypeCommand) {
        case "I":
        case "Q":
        case "M":
        case "Cursor Key":
        case "Function Key": {
          // These texts have a one-character prefix (I, Q, M, C, F), so "Q3" parses to 2.
          return Integer.parseInt(displayText.substring(1)) - 1;
        }
        case "AI":
        case "AQ":
        case "AM":
        case "NI":
        case "NQ": {
          // Two-character prefixes, so "AI1" parses back to 0.
          return Integer.parseInt(displayText.substring(2)) - 1;
        }

        case "NAI":
        case "NAQ": {
          // Three-character prefixes such as "NAI".
          return Integer.parseInt(displayText.substring(3)) - 1;
        }
        case "V":
        case "VX":
        case "VR": {
          if (displayText == null) {
            return -1;
          }
          // Text without a bit part counts as bit 0, so "V12" parses like "V12.0" to 96.
          if (!displayText.contains(".")) {
            displayText += ".0";
          }
          // After padding, the shortest accepted text is four characters, e.g. "V0.0".
          if (displayText.length() < 4) {
            return -1;
          }
          int i = 1;
          // VX and VR carry a two-letter prefix, so digits start one position later.
          if (addressTypeCommand.equals("VX") || addressTypeCommand.equals("VR")) {
            i = 2;
          }
          String strText = displayText.substring(i);
          String[] strArray = strText.split("\\.");
          if (strArray.length != 2) {
            return -1;
          }
          // Inverse of the display form: "VX1.5" leaves "1.5", giving 1 * 8 + 5 = 13.
          return Integer.parseInt(strArray[0]) * 8 + Integer.parseInt(strArray[1]);
        }
        case "VB":
        case "VW":
        case "VD": {
          // No offset here, matching the raw display of these types.
          return Integer.parseInt(displayText.substring(2));
        }
        case "VXB":
        case "VXW":
        case "VXD":
        case "VRB":
        case "VRW":
        case "VRD": {
          return Integer.parseInt(displayText.substring(3));
        }
        case "Shift Register": {
          // Only exactly four characters are accepted, i.e. one digit each for byte and bit, as in
          // "S2.2".
          if (displayText == null || displayText.length() != 4) {
            return -1;
          }
          String strText = displayText.substring(1);
          String[] strArray = strText.split("\\.");
          if (strArray.length != 2) {
            return -1;
          }
          // "S2.2" gives (2 - 1) * 8 + 2 - 1 = 9, the inverse of the display conversion.
          return (Integer.parseInt(strArray[0]) - 1) * 8 + Integer.parseInt(strArray[1]) - 1;
        }
      }
      // Reached for any command not listed above.
      return -1;
    } catch (NumberFormatException e) {
      // Non-numeric digits also map to -1 instead of propagating the exception.
      return -1;
    }
  }
}
