/*
 * Checks, range-limits and steps Modbus data-transfer addresses, with local addresses written as
 * "TYPE#byte#bit#0" and remote addresses as "MODB#TYPE#number##digit". validateDataTransfer runs
 * the inherited checks first and then a fixed chain of length, unit, direction and range checks,
 * and the first failing check decides the result. Every parser splits on "#" and reads fixed field
 * positions: the type is field 0 locally and field 1 remotely, and the number is field 1 locally
 * and field 2 remotely. getNextAddress, correctAddress and getRealAddress rebuild address strings
 * through getLocalAddress and getRemoteAddress, so both formats stay identical across all callers.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.Hardware;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModbusDataTransferAddressHandler extends AbstractDataTransferAddressHandler {

    /**
     * The hardware given here is what getHardware reads later in getClientLogoMaxAddress, so the
     * property-based limits come from this device.
     */
    public ModbusDataTransferAddressHandler(Hardware hw, boolean devType) {
        super(devType);
        setfHardware(hw);
    }

    /**
     * Matches the whole string, so no trailing text is allowed; addresses that fail here never
     * reach the split-based parsers, which assume the field layout below.
     */
    protected boolean checkPattern(String address, boolean isLocalAddress) {
        String rex;
        if (isLocalAddress) {
            // For example "V#12#3#0" and "VW#10##0" match; the byte part may be empty, which later
            // makes Integer.valueOf throw NumberFormatException, and an empty bit part is read as
            // 0 everywhere.
            rex = "(V|VW|M|Q|I|AI|AQ|AM)#\\d{0,3}#[0-7]?#0";
        } else {
            // The prefix and type accept any letter case, and the number needs a first character
            // other than 0 followed by up to four digits, so "modb#hr#100##1" matches; the empty
            // fourth field means split gives five fields, and getRemoteAddress relies on that.
            rex = "[Mm][Oo][Dd][Bb]#(([Cc][Oo][Ii][Ll]|[Dd][Ii]|[Ii][Rr]|[Hh][Rr])#([^0]\\d{0,4}))##\\d";
        }
        Pattern pattern = Pattern.compile(rex);
        Matcher matcher = pattern.matcher(address);
        return matcher.matches();
    }

    /**
     * Chooses a limit by the local type in field 0; types not listed give 0.
     */
    protected int getClientLogoMaxAddress(String address) {
        int maxAddress = 0;
        String[] addressValues = address.split("#");
        String addressType = addressValues[0];
        if ("V".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("vbAddress");
        } else if ("VW".equals(addressType)) {
            // Word addresses take two bytes, so the last start byte is two below the byte limit;
            // for example a vbAddress of 850 gives 848.
            maxAddress = getHardware().getIntProperty("vbAddress") - 2;
        } else if ("I".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("ibAddress") * 8;
        } else if ("Q".equals(addressType)) {
            maxAddress = 20;
        } else if ("M".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("mbAddress") * 8;
        } else if ("AI".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("aiAddress");
        } else if ("AQ".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("aqAddress");
        } else if ("AM".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("amAddress");
        }
        return maxAddress;
    }

    /**
     * The first assignment is overwritten, so every address gets the fixed limit 65535.
     */
    protected int getNonLogoMaxAddress(String address) {
        int maxAddress = 1;
        maxAddress = 65535;

        return maxAddress;
    }

    /**
     * Runs the inherited checks first; the Modbus-specific chain only runs when they report
     * CORRECT, so a base error is returned unchanged.
     */
    public DataTransferValidateResult validateDataTransfer(TableTransfer tableTransfer,
                                                           Hardware localHardware, Hardware remoteHardware, int localAddressCol, int remoteAddressCol) {
        DataTransferValidateResult validateResult = super.validateDataTransfer(tableTransfer, localHardware, remoteHardware, localAddressCol, remoteAddressCol);
        TransferError errorType = validateResult.getErrorType();
        if (TransferError.CORRECT == errorType) {
            validateResult = validateModbusTransfer(tableTransfer);
        }

        return validateResult;
    }

    /**
     * Each step runs only if the previous result is CORRECT, so at most one error is reported, and
     * length errors take priority over local errors, which take priority over remote ones.
     */
    private DataTransferValidateResult validateModbusTransfer(TableTransfer tableTransfer) {
        DataTransferValidateResult validateResult = validateLength(tableTransfer);
        TransferError errorType = validateResult.getErrorType();
        if (TransferError.CORRECT == errorType) {
            validateResult = validateLocalAddress(tableTransfer);
        }
        errorType = validateResult.getErrorType();
        if (TransferError.CORRECT == errorType) {
            validateResult = validateRemoteModbusAddress(tableTransfer);
        }
        return validateResult;
    }

    /**
     * Only writes from V or VW local areas are length-limited; reads and other types always pass
     * with column -1.
     */
    private DataTransferValidateResult validateLength(TableTransfer tableTransfer) {
        TransferError errorType = TransferError.CORRECT;
        int errorColIndex = -1;
        String direction = tableTransfer.getDirection();
        String localAddress = tableTransfer.getLocalAddress();
        String localAddType = localAddress.split("#")[0];
        int length = tableTransfer.getLocalLength();
        // For example a WRITE of 2000 V bits fails because 2000 > 1968, and the error points at
        // column 1.
        if ("V".equals(localAddType) && direction.equals(WRITE) && length > 1968) {
            errorType = TransferError.WRONG_LENGTH_RANGE;
            errorColIndex = 1;
        } else if ("VW".equals(localAddType) && direction.equals(WRITE) && length > 123) {
            errorType = TransferError.WRONG_LENGTH_RANGE;
            errorColIndex = 1;
        }
        return DataTransferValidateResult.getDataTransferValidateResult(errorColIndex, errorType);
    }

    /**
     * Unit match comes first, then direction, then range, so a unit mismatch hides any range
     * problem.
     */
    private DataTransferValidateResult validateLocalAddress(TableTransfer tableTransfer) {
        DataTransferValidateResult validateResult = validateUnitMatch(tableTransfer);
        TransferError errorType = validateResult.getErrorType();
        if (TransferError.CORRECT == errorType) {
            validateResult = validateLocalDirection(tableTransfer.getLocalAddress(), tableTransfer.getDirection(), 0);
        }
        errorType = validateResult.getErrorType();
        if (TransferError.CORRECT == errorType) {
            validateResult = validateLocalAddressRange(tableTransfer.getLocalAddress(), tableTransfer.getLocalLength(), 0);
        }
        return validateResult;
    }

    /**
     * A bit-sized local area must pair with a bit-sized remote table, and a word-sized one with a
     * word-sized table; otherwise the result is WRONG_UNIT_UNMATCH at column 0.
     */
    private DataTransferValidateResult validateUnitMatch(TableTransfer tableTransfer) {
        TransferError errorType = TransferError.CORRECT;
        String localAddress = tableTransfer.getLocalAddress();
        String remoteAddress = tableTransfer.getRemoteAddress();
        String localType = localAddress.split("#")[0];
        // The remote type is the second field because field 0 holds the protocol prefix.
        String remoteType = remoteAddress.split("#")[1];
        if ((isLocalBit(localType) && !isRemoteBit(remoteType))
                || (!isLocalBit(localType) && isRemoteBit(remoteType))) {
            errorType = TransferError.WRONG_UNIT_UNMATCH;
        }
        return DataTransferValidateResult.getDataTransferValidateResult(0, errorType);
    }

    /**
     * Any type other than the four word-sized ones counts as bit-sized, so V, I, Q and M are bit
     * types.
     */
    private boolean isLocalBit(String localType) {
        boolean isLocalBit = true;
        if ("VW".equals(localType) || "AM".equals(localType) || "AI".equals(localType) || "AQ".equals(localType)) {
            isLocalBit = false;
        }
        return isLocalBit;
    }

    /**
     * Compared without case because the remote pattern accepts any letter case; Coil and DI count
     * as bit types.
     */
    private boolean isRemoteBit(String remoteType) {
        boolean isRemoteBit = true;
        if ("IR".equalsIgnoreCase(remoteType) || "HR".equalsIgnoreCase(remoteType)) {
            isRemoteBit = false;
        }
        return isRemoteBit;
    }

    /**
     * Every type checks a lower bound and the end position start+length against a fixed upper
     * bound; a type not listed passes.
     */
    private DataTransferValidateResult validateLocalAddressRange(String address, int addressLen, int colIndex) {
        TransferError errorType = TransferError.CORRECT;
        String[] addressValues = address.split("#");
        String addressType = addressValues[0];
        // May throw NumberFormatException on an empty byte field; this method does not catch it.
        int addressValue = Integer.valueOf(addressValues[1]);
        if ("V".equals(addressType)) {
            // V is checked in single bits: for "V#10#3#0" getBitValue gives 84, so a length of
            // 6726 gives 6810 > 6809 and fails.
            if (addressValue < 0 || (getBitValue(address) + addressLen) > 6809) {
                errorType = TransferError.WRONG_MODBUS_RANGE_VBIT;
            }
        } else if ("VW".equals(addressType)) {
            // VW lengths count words of two bytes: a start of 840 with length 5 gives 850, which
            // passes, while length 6 gives 852 and fails.
            if (addressValue < 0 || (addressValue + addressLen * 2) > 850) {
                errorType = TransferError.WRONG_MODBUS_RANGE_VW;
            }
        } else if ("I".equals(addressType)) {
            if (addressValue < 1 || (addressValue + addressLen) > 25) {
                errorType = TransferError.WRONG_MODBUS_RANGE_I;
            }
        } else if ("Q".equals(addressType)) {
            if (addressValue < 1 || (addressValue + addressLen) > 21) {
                errorType = TransferError.WRONG_MODBUS_RANGE_Q;
            }
        } else if ("M".equals(addressType)) {
            if (addressValue < 1 || (addressValue + addressLen) > 65) {
                errorType = TransferError.WRONG_MODBUS_RANGE_M;
            }
        } else if ("AI".equals(addressType)) {
            if (addressValue < 1 || (addressValue + addressLen) > 9) {
                errorType = TransferError.WRONG_MODBUS_RANGE_AI;
            }
        } else if ("AQ".equals(addressType)) {
            if (addressValue < 1 || (addressValue + addressLen) > 9) {
                errorType = TransferError.WRONG_MODBUS_RANGE_AQ;
            }
        } else if ("AM".equals(addressType)) {
            if (addressValue < 1 || (addressValue + addressLen) > 65) {
                errorType = TransferError.WRONG_MODBUS_RANGE_AM;
            }
        }
        return DataTransferValidateResult.getDataTransferValidateResult(colIndex, errorType);
    }

    /**
     * Turns a byte/bit pair into a one-based bit number: "V#10#3#0" gives 10*8+3+1 = 84, and an
     * empty bit field counts as 0.
     */
    private int getBitValue(String vbValue) {
        int bitValue = -1;
        String[] addressValues = vbValue.split("#");
        int byteAddressValue = Integer.valueOf(addressValues[1]);
        int bitAddressValue = "".equals(addressValues[2]) ? 0 : Integer.parseInt(addressValues[2]);
        bitValue = byteAddressValue * 8 + bitAddressValue + 1;
        return bitValue;
    }

    /**
     * The remote checks report column 3; the range check only runs when the direction is allowed.
     */
    private DataTransferValidateResult validateRemoteModbusAddress(TableTransfer tableTransfer) {
        DataTransferValidateResult validateResult = validateRemoteDirection(tableTransfer.getRemoteAddress(), tableTransfer.getDirection(), 3);
        if (TransferError.CORRECT == validateResult.getErrorType()) {
            validateResult = validateModbusAddressRange(tableTransfer.getRemoteAddress(), tableTransfer.getRemoteLength(), 3);
        }
        return validateResult;
    }

    private DataTransferValidateResult validateLocalDirection(String address, String direction, int colIndex) {
        TransferError errorType = TransferError.CORRECT;
        String[] addressValues = address.split("#");
        String addressType = addressValues[0];
        if (("I".equals(addressType) || "AI".equals(addressType)) && direction.equals(READ)) {
            errorType = TransferError.WRONG_MODBUS_DIRECTION_WRITE;
        }
        return DataTransferValidateResult.getDataTransferValidateResult(colIndex, errorType);
    }

    /**
     * Rejects WRITE to the DI and IR tables; the type is compared without case, as the pattern
     * allows.
     */
    private DataTransferValidateResult validateRemoteDirection(String address, String direction, int colIndex) {
        TransferError errorType = TransferError.CORRECT;
        String[] addressValues = address.split("#");
        String addressType = addressValues[1];
        if (("DI".equalsIgnoreCase(addressType) || "IR".equalsIgnoreCase(addressType)) && direction.equals(WRITE)) {
            errorType = TransferError.WRONG_MODBUS_DIRECTION_WRITE;
        }
        return DataTransferValidateResult.getDataTransferValidateResult(colIndex, errorType);
    }

    /**
     * All four tables share the same end limit and differ only in the error they report.
     */
    private DataTransferValidateResult validateModbusAddressRange(String address, int addressLen, int colIndex) {
        TransferError errorType = TransferError.CORRECT;
        String[] addressValues = address.split("#");
        String addressType = addressValues[1];
        int addressValue = Integer.valueOf(addressValues[2]);
        if ("Coil".equalsIgnoreCase(addressType)) {
            // For example "MODB#HR#65530##1" with length 7 gives 65537 > 65536 and fails, while
            // length 6 passes.
            if ((addressValue + addressLen) > 65536) {
                errorType = TransferError.WRONG_MODBUS_RANGE_COIL;
            }
        } else if ("DI".equalsIgnoreCase(addressType)) {
            if ((addressValue + addressLen) > 65536) {
                errorType = TransferError.WRONG_MODBUS_RANGE_DI;
            }
        } else if ("IR".equalsIgnoreCase(addressType)) {
            if ((addressValue + addressLen) > 65536) {
                errorType = TransferError.WRONG_MODBUS_RANGE_IR;
            }
        } else if ("HR".equalsIgnoreCase(addressType)) {
            if ((addressValue + addressLen) > 65536) {
                errorType = TransferError.WRONG_MODBUS_RANGE_HR;
            }
        }
        return DataTransferValidateResult.getDataTransferValidateResult(colIndex, errorType);
    }

    /**
     * Parses the address and rebuilds it in its normalized form, for example "V#5##0" becomes
     * "V#5#0#0".
     */
    protected String getRealAddress(String address, boolean isLocalAddress) {
        String realAddress = "";
        if (isLocalAddress) {
            realAddress = getLocalRealAddress(address);
        } else {
            realAddress = getRemoteRealAddress(address);
        }
        return realAddress;
    }

    private String getLocalRealAddress(String address) {
        String[] addressValues = address.split("#");
        int value = Integer.valueOf(addressValues[1]);
        int bitValue = "".equals(addressValues[2]) ? 0 : Integer.parseInt(addressValues[2]);
        return getLocalAddress(value, bitValue, addressValues[0]);
    }

    /**
     * Keeps every field of the old remote address except the number, which is reparsed, so a
     * number such as "0100" would be written back as "100".
     */
    private String getRemoteRealAddress(String address) {
        String[] addressValues = address.split("#");
        int value = Integer.valueOf(addressValues[2]);
        return getRemoteAddress(value, address);
    }

    /**
     * Only the start number is compared with the limit; the length is not used here. An unparsable
     * number is reported as WRONG_ADDRESS_RANGE instead of throwing.
     */
    protected TransferError checkAddressRange(String address, int length, boolean isLocalAddress) {
        int value;
        try {
            value = getByteValue(address, isLocalAddress);
        } catch (NumberFormatException e) {
            return TransferError.WRONG_ADDRESS_RANGE;
        }
        int maxAddress = getMaxAddress(address, isLocalAddress);

        if (value <= maxAddress) {
            return TransferError.CORRECT;
        } else {
            return TransferError.WRONG_ADDRESS_RANGE;
        }
    }

    /**
     * Local addresses read the number from field 1 and remote ones from field 2;
     * NumberFormatException is passed on to callers.
     */
    private int getByteValue(String address, boolean isLocalAddress) throws NumberFormatException {
        int value = 0;
        if (isLocalAddress) {
            value = getLocalByteValue(address);
        } else {
            value = getRemoteByteValue(address);
        }
        return value;
    }

    private int getLocalByteValue(String address) throws NumberFormatException {
        String[] addressValues = address.split("#");
        int value = Integer.valueOf(addressValues[1]);
        return value;
    }

    private int getRemoteByteValue(String address) throws NumberFormatException {
        String[] addressValues = address.split("#");
        int value = Integer.valueOf(addressValues[2]);
        return value;
    }

    /**
     * Returns null for null or empty input; otherwise it returns the address that follows a block
     * of the given length, wrapping to a start value once the limit would be passed.
     */
    public String getNextAddress(String address, int length, boolean isLocalAddress) {
        String nextAddress = null;
        if (address == null || address.equals("")) {
            return null;
        }
        if (isLocalAddress) {
            nextAddress = getNextLocalAddress(address, length, isLocalAddress);
        } else {
            nextAddress = getNextRemoteAddress(address, length, isLocalAddress);
        }
        return nextAddress;
    }

    /**
     * V and VW have their own stepping rules; all other local types use the generic limit from
     * getMaxAddress.
     */
    private String getNextLocalAddress(String address, int length, boolean isLocalAddress) {
        String nextAddress = "";
        String[] addressValues = address.split("#");
        String addressType = addressValues[0];
        if ("V".equals(addressType)) {
            nextAddress = getNextVBitAddress(address, length, isLocalAddress);
        } else if ("VW".equals(addressType)) {
            nextAddress = getNextVWAddress(address, length, isLocalAddress);
        } else {
            nextAddress = getNextNonVMAddress(address, length, isLocalAddress);
        }
        return nextAddress;
    }

    /**
     * Steps in single bits across byte boundaries and wraps to "V#0#0#0" once the end would pass
     * 6801.
     */
    private String getNextVBitAddress(String address, int length, boolean isLocalAddress) {
        String nextAddress = "";
        String[] addressValues = address.split("#");
        int byteValue = Integer.valueOf(addressValues[1]);
        int bitValue = "".equals(addressValues[2]) ? 0 : Integer.parseInt(addressValues[2]);
        if (getBitValue(address) + length > 6801) {
            nextAddress = getLocalAddress(getMaxNextLocalByte("V"), 0, "V");
        } else {
            // For "V#10#3#0" and length 5, 84-1+5 = 88, giving byte 11 and bit 0, that is
            // "V#11#0#0".
            byteValue = (getBitValue(address) - 1 + length) / 8;
            bitValue = (getBitValue(address) - 1 + length) % 8;
            nextAddress = getLocalAddress(byteValue, bitValue, "V");
        }
        return nextAddress;
    }

    /**
     * Steps two bytes per word, for example "VW#10#0#0" with length 3 gives "VW#16#0#0", and the
     * bit field is always 0.
     */
    private String getNextVWAddress(String address, int length, boolean isLocalAddress) {
        String nextAddress = "";
        String[] addressValues = address.split("#");
        int byteValue = Integer.valueOf(addressValues[1]);
        int bitValue = 0;
        // Past 848 the address wraps to "VW#0#0#0".
        if (byteValue + length * 2 > 848) {
            nextAddress = getLocalAddress(getMaxNextLocalByte("VW"), bitValue, "VW");
        } else {
            nextAddress = getLocalAddress(byteValue + length * 2, bitValue, "VW");
        }
        return nextAddress;
    }

    /**
     * The start moves by length in whole units and the bit field is kept; when the end would pass
     * the limit, the address wraps to the type's first value.
     */
    private String getNextNonVMAddress(String address, int length, boolean isLocalAddress) {
        String nextAddress = "";
        String[] addressValues = address.split("#");
        String addressType = addressValues[0];
        int add = Integer.valueOf(addressValues[1]);
        int size = getMaxAddress(address, isLocalAddress);
        int bitValue = "".equals(addressValues[2]) ? 0 : Integer.parseInt(addressValues[2]);
        if ((add + length) > size) {
            nextAddress = getLocalAddress(getMaxNextLocalByte(addressType), bitValue, addressValues[0]);
        } else {
            nextAddress = getLocalAddress(add + length, bitValue, addressValues[0]);
        }
        return nextAddress;
    }

    /**
     * I, Q and M start at 1; every other type, including AI, AQ, AM, V and VW, starts at 0.
     */
    private int getMaxNextLocalByte(String addressType) {
        int byteValue = 0;
        if ("I".equals(addressType) || "Q".equals(addressType) || "M".equals(addressType)) {
            byteValue = 1;
        }
        return byteValue;
    }

    /**
     * Remote numbers step by length and wrap to 1, which matches the pattern's rule against a
     * leading 0.
     */
    private String getNextRemoteAddress(String address, int length, boolean isLocalAddress) {
        String[] addressValues = address.split("#");
        int value = Integer.valueOf(addressValues[2]);
        int size = getMaxAddress(address, isLocalAddress);
        if (value + length > size) {
            value = 1;
        } else {
            value += length;
        }
        return getRemoteAddress(value, address);
    }

    /**
     * Maps a bare type name, not a full address, to a numeric data-type code; the match is
     * exact-case, and any name not listed, including HR, gives 9.
     */
    public int getDataType(String address) {
        int dataType;
        if ("V".equals(address) || "VW".equals(address)) {
            dataType = 0;
        } else if ("I".equals(address)) {
            dataType = 2;
        } else if ("Q".equals(address)) {
            dataType = 3;
        } else if ("M".equals(address)) {
            dataType = 4;
        } else if ("AI".equals(address)) {
            dataType = 18;
        } else if ("AQ".equals(address)) {
            dataType = 19;
        } else if ("AM".equals(address)) {
            dataType = 20;
        } else if ("Coil".equals(address)) {
            dataType = 6;
        } else if ("DI".equals(address)) {
            dataType = 7;
        } else if ("IR".equals(address)) {
            dataType = 8;
        } else {
            dataType = 9;
        }
        return dataType;
    }

    /**
     * A null direction defaults to READ; any other value is returned unchanged.
     */
    protected String getNextOperate(String direction) {
        if (direction == null)
            direction = READ;
        return direction;
    }

    /**
     * Returns an empty string when the block fits, otherwise the address moved to the nearest
     * valid start.
     */
    public String correctAddress(String address, int length, boolean isLocalAddress) {
        StringBuffer corrected = new StringBuffer("");

        int byteValue;
        try {
            byteValue = getByteValue(address, isLocalAddress);
        } catch (NumberFormatException e) {
            // With an unparsable number, byteValue+length equals Integer.MAX_VALUE without
            // overflowing, so the upper-bound branch is taken whenever the limit is below that.
            byteValue = Integer.MAX_VALUE - length;
        }
        int maxAddress = getMaxAddress(address, isLocalAddress);
        int minByte = getStartByte(address);
        // Below the minimum, the start snaps to that minimum, for example "I#0#0#0" becomes
        // "I#1#0#0".
        if (byteValue < minByte) {
            int correctValue = minByte;
            corrected.append(getCorrectAddress(correctValue, address, isLocalAddress));
        } else if ((byteValue + length) > (maxAddress + 1)) {
            // Moves the block back so it ends on the limit: with a maxAddress of 20, a start of 18
            // and length 5, 23 > 21, so the start becomes 16; if the length is larger than the
            // whole range, the old start is kept.
            int correctValue = (maxAddress + 1 - length) > 0 ? (maxAddress + 1 - length) : byteValue;
            corrected.append(getCorrectAddress(correctValue, address, isLocalAddress));
        }
        return corrected.toString();
    }

    /**
     * Reads field 0 for both formats; a remote address matching the pattern never begins with V or
     * VW, so its minimum is 1.
     */
    private int getStartByte(String address) {
        int startByte = 1;
        String[] addressValues = address.split("#");
        String addressType = addressValues[0];
        if ("V".equals(addressType) || "VW".equals(addressType)) {
            startByte = 0;
        }
        return startByte;
    }

    /**
     * A local rebuild keeps the type and bit and replaces the byte; a remote rebuild keeps every
     * field but the number.
     */
    private String getCorrectAddress(int byteValue, String oldAddress, boolean isLocal) {
        String correctAddress = "";
        if (isLocal) {
            String[] addressValues = oldAddress.split("#");
            int bitValue = "".equals(addressValues[2]) ? 0 : Integer.parseInt(addressValues[2]);
            correctAddress = getLocalAddress(byteValue, bitValue, addressValues[0]);
        } else {
            correctAddress = getRemoteAddress(byteValue, oldAddress);
        }
        return correctAddress;
    }

    /**
     * Always writes four fields ending in "0", for example (11, 0, "V") gives "V#11#0#0", the form
     * checkPattern accepts.
     */
    private String getLocalAddress(int byteValue, int bitValue, String addressType) {
        StringBuffer localAddress = new StringBuffer("");
        localAddress.append(addressType);
        localAddress.append("#");
        localAddress.append(byteValue);
        localAddress.append("#");
        localAddress.append(bitValue);
        localAddress.append("#");
        localAddress.append("0");
        return localAddress.toString();
    }

    /**
     * Needs at least five split fields and throws ArrayIndexOutOfBoundsException otherwise; for
     * example (120, "MODB#HR#100##1") gives "MODB#HR#120##1".
     */
    private String getRemoteAddress(int value, String oldAddress) {
        StringBuffer remoteAddress = new StringBuffer("");
        String[] addressValues = oldAddress.split("#");
        remoteAddress.append(addressValues[0]);
        remoteAddress.append("#");
        remoteAddress.append(addressValues[1]);
        remoteAddress.append("#");
        remoteAddress.append(value);
        remoteAddress.append("#");
        remoteAddress.append(addressValues[3]);
        remoteAddress.append("#");
        remoteAddress.append(addressValues[4]);
        return remoteAddress.toString();
    }


}
