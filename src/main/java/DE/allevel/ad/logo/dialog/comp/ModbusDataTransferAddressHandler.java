/*
 * Validates and steps Modbus data transfer table entries. The local side is a hash-separated
 * address of the form TYPE#byte#bit#0, and the remote side is a five-part address whose part 1 is
 * the register type and part 2 the number. validateDataTransfer runs the superclass checks first,
 * then a chain of length, unit, direction and range checks that stops at the first error.
 * getNextAddress and correctAddress compute follow-on and clamped addresses from the maxima of
 * getMaxAddress and the hardware properties. Every helper splits the address on # again, so all of
 * them rely on the part positions that checkPattern accepts.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.Hardware;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModbusDataTransferAddressHandler extends
        AbstractDataTransferAddressHandler {

    public ModbusDataTransferAddressHandler(Hardware hw,
            boolean devType) {
        super(devType);
        setfHardware(hw);
    }

    @Override
    protected boolean checkPattern(String address, boolean isLocalAddress) {
        String rex;
        // 本地地址的位部分可以为空
        if (isLocalAddress) {
            // A listed type, a byte part of zero to four digits, a bit 0-7 and a fixed trailing 0,
            // e.g. V#3#5#0.
            rex = "(V|VX|VR|VXW|VRW|VW|M|Q|I|AI|AQ|AM)#\\d{0,4}#[0-7]?#0";
        } else {
            // A case-insensitive MODB prefix and one of COIL, DI, IR or HR, then a number of one
            // to five characters whose first is not 0, an empty part and one digit, e.g.
            // MODB#HR#40##1.
            rex = "[Mm][Oo][Dd][Bb]#(([Cc][Oo][Ii][Ll]|[Dd][Ii]|[Ii][Rr]|[Hh][Rr])#([^0]\\d{0,4}))##\\d";
        }
        Pattern pattern = Pattern.compile(rex);
        Matcher matcher = pattern.matcher(address);
        // matches() requires the whole address to fit the pattern, not just a substring of it.
        return matcher.matches();
    }

    @Override
    protected int getClientLogoMaxAddress(String address) {
        int maxAddress = 0;
        String[] addressValues = address.split("#");
        String addressType = addressValues[0];
        if ("V".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("vbAddress");
        } else if ("VW".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("vbAddress") - 2;
        } else if ("Q".equals(addressType)) {
            maxAddress = 20;
        } else if ("I".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("ibAddress") * 8;
        } else if ("M".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("mbAddress") * 8;
        } else if ("AI".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("aiAddress");
        } else if ("AQ".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("aqAddress");
        } else if ("AM".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("amAddress");
        } else if ("VX".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("vxAddress");
        } else if ("VR".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("vrAddress");
        } else if ("VXW".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("vxAddress") - 1;
        } else if ("VRW".equals(addressType)) {
            maxAddress = getHardware().getIntProperty("vrAddress") - 1;
        }
        return maxAddress;
    }

    @Override
    protected int getNonLogoMaxAddress(String address) {
        // The remote limit is 65535 for every address and type.
        int maxAddress = 1;
        maxAddress = 65535;
        return maxAddress;
    }

    @Override
    public DataTransferValidateResult validateDataTransfer(
            TableTransfer tableTransfer, Hardware localHardware,
            Hardware remoteHardware, int localAddressCol, int remoteAddressCol) {
        // Step1: Run Super Class Method First !!!
        DataTransferValidateResult validateResult = super
                .validateDataTransfer(tableTransfer, localHardware,
                        remoteHardware, localAddressCol, remoteAddressCol);
        // The Modbus checks run only when the superclass found the entry correct, so a superclass
        // error is always the one returned.
        TransferError errorType = validateResult.getErrorType();
        if (TransferError.CORRECT == errorType) {
            validateResult = validateModbusTransfer(tableTransfer);
        }
        return validateResult;
    }

    /**
     * Chains three checks, each running only while the result so far is CORRECT; the first failing
     * result is returned unchanged.
     */
    private DataTransferValidateResult validateModbusTransfer(
            TableTransfer tableTransfer) {
        // Check1：是否超过数据交换数据长度范围
        DataTransferValidateResult validateResult = validateLength(tableTransfer);
        TransferError errorType = validateResult.getErrorType();
        if (TransferError.CORRECT == errorType) {
            // Check2：检验客户端Logo一端的地址内容(是否标准单元匹配) !!
            validateResult = validateLocalAddress(tableTransfer);
        }
        errorType = validateResult.getErrorType();
        if (TransferError.CORRECT == errorType) {
            // Check3：检验Modbus服务器一端的地址内容
            validateResult = validateRemoteModbusAddress(tableTransfer);
        }
        return validateResult;
    }

    private DataTransferValidateResult validateLength(TableTransfer tableTransfer/*交换表中的一项*/) {
        // Limits the length only for WRITE entries: up to 1968 for the bit areas V, VX and VR, and
        // up to 123 for the word areas VW, VXW and VRW. For example, VW with length 124 fails in
        // WRITE but passes here in READ. Errors point at column 1; correct results carry -1.
        TransferError errorType = TransferError.CORRECT;
        int errorColIndex = -1;

        String direction = tableTransfer.getDirection();
        String localAddress = tableTransfer.getLocalAddress();
        String localAddType = localAddress.split("#")[0];
        int length = tableTransfer.getLocalLength();
        // 地址类型: V区
        if (length > 1968 && (("V".equals(localAddType)
                || "VX".equals(localAddType) || "VR".equals(localAddType)))
                && direction.equals(WRITE)) {
            errorType = TransferError.WRONG_LENGTH_RANGE;
            errorColIndex = 1;
        } else if (length > 123 && ("VW".equals(localAddType)
                || "VXW".equals(localAddType) || "VRW".equals(localAddType))
                && direction.equals(WRITE)) {
            errorType = TransferError.WRONG_LENGTH_RANGE;
            errorColIndex = 1;
        }

        return DataTransferValidateResult.getDataTransferValidateResult(
                errorColIndex, errorType);
    }

    /**
     * Unit match, then direction, then range; once one fails the later ones are skipped, and every
     * result points at column 0.
     */
    private DataTransferValidateResult validateLocalAddress(TableTransfer tableTransfer) {
        // Will also check client Logo address and server PLC address match.
        // Check1: 是否地址单元匹配 (客户端与服务器端都要考虑到!!!)
        DataTransferValidateResult validateResult = validateUnitMatch(tableTransfer);
        TransferError errorType = validateResult.getErrorType();
        // Check2: Logo地址方向
        if (TransferError.CORRECT == errorType) {
            validateResult = validateLocalDirection(
                    tableTransfer.getLocalAddress(),
                    tableTransfer.getDirection(), 0);
        }
        errorType = validateResult.getErrorType();

        // Check3: Logo地址范围
        if (TransferError.CORRECT == errorType) {
            validateResult = validateLocalAddressRange(
                    tableTransfer.getLocalAddress(),
                    tableTransfer.getLocalLength(), 0);
        }
        return validateResult;
    }

    private DataTransferValidateResult validateUnitMatch(TableTransfer tableTransfer) {
        // Both sides must be bit-based or both word-based. The local word types are VW, VXW, VRW,
        // AI, AQ and AM; the remote word types are IR and HR, read from part 1 because part 0 is
        // the prefix. For example, VW with Coil or V with HR fails, while VW with HR passes.
        TransferError errorType = TransferError.CORRECT;
        // 部分逻辑一致性在这里检验 !!!
        String localAddress = tableTransfer.getLocalAddress();
        String remoteAddress = tableTransfer.getRemoteAddress();
        // 客户端地址部分语义检验
        String localType = localAddress.split("#")[0];
        // 服务器端PLC地址部分语义检验 (remoteType: Modbus设备地址)
        String remoteType = remoteAddress.split("#")[1];
        // 地址按照字节和位这两个单元分 !!!
        if ((isLocalBit(localType) && !isRemoteBit(remoteType))
                || (!isLocalBit(localType) && isRemoteBit(remoteType))) {
            errorType = TransferError.WRONG_UNIT_UNMATCH;
        }
        return DataTransferValidateResult.getDataTransferValidateResult(0,
                errorType);
    }

    private boolean isLocalBit(String localType) {
        // Any type not listed as a word type counts as a bit type, unknown ones included.
        boolean isLocalBit = true;
        if ("VW".equals(localType) || "AM".equals(localType)
                || "AI".equals(localType)
                || "AQ".equals(localType)
                || "VXW".equals(localType)
                || "VRW".equals(localType)) {
            isLocalBit = false;
        }
        return isLocalBit;
    }

    private boolean isRemoteBit(String remoteType) {
        // Every remote type except IR and HR counts as a bit type.
        boolean isRemoteBit = true;
        if ("IR".equals(remoteType) || "HR".equals(remoteType)) {
            isRemoteBit = false;
        }
        return isRemoteBit;
    }

    private DataTransferValidateResult validateLocalAddressRange(String address,
            int addressLen/*读写长度*/, int colIndex/*列索引*/) {
        // Checks that the whole run of length items stays inside the area. V, VX and VR compare a
        // one-based bit number plus the length; word areas advance two bytes per word; I, Q, M,
        // AI, AQ and AM must start at 1. For example, V#10#3#0 with length 5 gives bit 84, and
        // 84+5 = 89 <= 6809 passes. VW#846##0 with length 2 gives 846+4 = 850, which still passes.
        TransferError errorType = TransferError.CORRECT;
        String[] addressValues = address.split("#");
        String addressType = addressValues[0];
        int addressValue = Integer.valueOf(addressValues[1]);

        if ("V".equals(addressType)) {
            if (addressValue < 0
                    || getBitValue(address) + addressLen > 6809) {
                errorType = TransferError.WRONG_MODBUS_RANGE_VBIT;
            }
        } else if ("VW".equals(addressType)) {
            if (addressValue < 0 || addressValue + addressLen * 2 > 850) {
                errorType = TransferError.WRONG_MODBUS_RANGE_VW;
            }
        } else if ("I".equals(addressType)) {
            // For example, I#1 with length 24 reaches 25 and passes, while length 25 fails.
            if (addressValue < 1 || addressValue + addressLen > 25) {
                errorType = TransferError.WRONG_MODBUS_RANGE_I;
            }
        } else if ("Q".equals(addressType)) {
            if (addressValue < 1 || addressValue + addressLen > 21) {
                errorType = TransferError.WRONG_MODBUS_RANGE_Q;
            }
        } else if ("M".equals(addressType)) {
            if (addressValue < 1 || addressValue + addressLen > 65) {
                errorType = TransferError.WRONG_MODBUS_RANGE_M;
            }
        } else if ("AI".equals(addressType)) {
            if (addressValue < 1 || addressValue + addressLen > 9) {
                errorType = TransferError.WRONG_MODBUS_RANGE_AI;
            }
        } else if ("AQ".equals(addressType)) {
            if (addressValue < 1 || addressValue + addressLen > 9) {
                errorType = TransferError.WRONG_MODBUS_RANGE_AQ;
            }
        } else if ("AM".equals(addressType)) {
            if (addressValue < 1 || addressValue + addressLen > 65) {
                errorType = TransferError.WRONG_MODBUS_RANGE_AM;
            }
        } else if ("VX".equals(addressType)) {
            if (addressValue < 0
                    || getBitValue(address) + addressLen > 16385) {
                errorType = TransferError.WRONG_MODBUS_RANGE_VX;
            }
        } else if ("VR".equals(addressType)) {
            if (addressValue < 0
                    || getBitValue(address) + addressLen > 4097) {
                errorType = TransferError.WRONG_MODBUS_RANGE_VR;
            }
        } else if ("VXW".equals(addressType)) {
            if (addressValue < 0 || addressValue + addressLen * 2 - 1 > 2047) {
                errorType = TransferError.WRONG_MODBUS_RANGE_VXW;
            }
        } else if ("VRW".equals(addressType)) {
            if (addressValue < 0 || addressValue + addressLen * 2 - 1 > 511) {
                errorType = TransferError.WRONG_MODBUS_RANGE_VRW;
            }
        }
        return DataTransferValidateResult.getDataTransferValidateResult(
                colIndex, errorType);
    }

    /**
     * Turns a local address into a one-based bit number, byte*8 + bit + 1, reading an empty bit
     * part as 0. For example, V#2#7#0 gives 2*8+8 = 24 and V#0##0 gives 1.
     */
    private int getBitValue(String vbValue) {
        int bitValue = -1;
        String[] addressValues = vbValue.split("#");
        int byteAddressValue = Integer.valueOf(addressValues[1]);
        int bitAddressValue = "".equals(addressValues[2]) ? 0 : Integer
                .parseInt(addressValues[2]);
        bitValue = byteAddressValue * 8 + (bitAddressValue + 1);
        return bitValue;
    }

    /**
     * Remote errors point at column 3, and the range check runs only when the direction is
     * allowed.
     */
    private DataTransferValidateResult validateRemoteModbusAddress(
            TableTransfer tableTransfer/*交换表一条目*/) {
        // Check: 服务器端(Remote)Modbus地址读写方向
        DataTransferValidateResult validateResult = validateRemoteDirection(
                tableTransfer.getRemoteAddress(), tableTransfer.getDirection(),
                3);
        if (TransferError.CORRECT == validateResult.getErrorType()) {
            // Check: 服务器端(Remote)Modbus地址读写范围
            validateResult = validateModbusAddressRange(
                    tableTransfer.getRemoteAddress(),
                    tableTransfer.getRemoteLength(), 3);
        }
        return validateResult;
    }

    private DataTransferValidateResult validateLocalDirection(String address/*PLC地址*/,
            String direction/*读写方向*/, int colIndex/*客户端地址在数据交换表中的列索引*/) {
        TransferError errorType = TransferError.CORRECT;
        String[] addressValues = address.split("#");
        String addressType = addressValues[0];
        // Check: 不能写入I,AI 类型的地址
        if (("I".equals(addressType) || "AI"
                .equals(addressType)) && direction.equals(READ)) {
            errorType = TransferError.WRONG_MODBUS_DIRECTION_WRITE;
        }

        return DataTransferValidateResult.getDataTransferValidateResult(
                colIndex, errorType);
    }

    private DataTransferValidateResult validateRemoteDirection(String address,
            String direction, int colIndex) {
        // The type is read from part 1 because part 0 is the Modbus prefix; DI and IR are rejected
        // only for WRITE.
        TransferError errorType = TransferError.CORRECT;
        String[] addressValues = address.split("#");
        // DI, IR: 都不能被写入
        String addressType = addressValues[1];
        if (("DI".equals(addressType) || "IR"
                .equals(addressType)) && direction.equals(WRITE)) {
            errorType = TransferError.WRONG_MODBUS_DIRECTION_WRITE;
        }
        return DataTransferValidateResult.getDataTransferValidateResult(
                colIndex, errorType);
    }

    private DataTransferValidateResult validateModbusAddressRange(
            String address, int addressLen, int colIndex) {
        // For each listed type, the number plus the length may reach 65536. For example, HR number
        // 65530 with length 6 gives 65536 and passes, while length 7 fails.
        TransferError errorType = TransferError.CORRECT;

        String[] addressValues = address.split("#");
        String addressType = addressValues[1];
        int addressValue = Integer.valueOf(addressValues[2]);
        if ("Coil".equals(addressType)) {
            if (addressValue + addressLen > 65536) {
                errorType = TransferError.WRONG_MODBUS_RANGE_COIL;
            }
        } else if ("DI".equals(addressType)) {
            if (addressValue + addressLen > 65536) {
                errorType = TransferError.WRONG_MODBUS_RANGE_DI;
            }
        } else if ("IR".equals(addressType)) {
            if (addressValue + addressLen > 65536) {
                errorType = TransferError.WRONG_MODBUS_RANGE_IR;
            }
        } else if ("HR".equals(addressType)) {
            if (addressValue + addressLen > 65536) {
                errorType = TransferError.WRONG_MODBUS_RANGE_HR;
            }
        }
        return DataTransferValidateResult.getDataTransferValidateResult(
                colIndex, errorType);
    }

    @Override
    protected String getRealAddress(String address/*PLC地址 xxx#yyy#z#uvu*/, boolean isLocalAddress/*false: 服务器端*/) {
        // Rebuilds an address in its normalised form: local addresses get an explicit bit, and
        // remote addresses are rebuilt around their number.
        String realAddress = "";
        if (isLocalAddress) {
            realAddress = getLocalRealAddress(address);
        } else {
            realAddress = getRemoteRealAddress(address);
        }
        return realAddress;
    }

    private String getLocalRealAddress(String address) {
        // CHECKSTYLE IGNORE 3 LINES
        String[] addressValues = address.split("#");
        // For example, VW#12##0 becomes VW#12#0#0.
        int value = Integer.valueOf(addressValues[1]);
        int bitValue = "".equals(addressValues[2]) ? 0 : Integer.parseInt(addressValues[2]);
        return getLocalAddress(value, bitValue, addressValues[0]);
    }

    private String getRemoteRealAddress(String address) {
        // CHECKSTYLE IGNORE 2 LINES
        String[] addressValues = address.split("#");
        // Part 2 holds the register number; getRemoteAddress copies the other parts unchanged.
        int value = Integer.valueOf(addressValues[2]);
        return getRemoteAddress(value, address);
    }

    @Override
    protected TransferError checkAddressRange(String address, int length,
            boolean isLocalAddress) {
        // Only the upper bound is checked: the byte part for local addresses, or the register
        // number for remote ones, against getMaxAddress. A non-numeric part, such as an empty
        // byte, ends in WRONG_ADDRESS_RANGE instead of an exception.
        int value;
        try {
            value = getByteValue(address, isLocalAddress);
        } catch (NumberFormatException e) {
            return TransferError.WRONG_ADDRESS_RANGE;
        }
        int maxAddress = getMaxAddress(address, isLocalAddress);
        // 地址值小于等于最大地址
        if (value <= maxAddress) {
            return TransferError.CORRECT;
        }
        return TransferError.WRONG_ADDRESS_RANGE;
    }

    private int getByteValue(String address, boolean isLocalAddress) throws NumberFormatException {
        // Local addresses take part 1 and remote ones part 2, matching the layouts that
        // checkPattern accepts.
        int value = 0;
        if (isLocalAddress) {
            value = getLocalByteValue(address);
        } else {
            value = getRemoteByteValue(address);
        }
        return value;
    }

    private int getLocalByteValue(String address) throws NumberFormatException {
        // CHECKSTYLE IGNORE 2 LINES
        String[] addressValues = address.split("#");
        int value = Integer.valueOf(addressValues[1]);
        return value;
    }

    private int getRemoteByteValue(String address) throws NumberFormatException {
        // CHECKSTYLE IGNORE 2 LINES
        String[] addressValues = address.split("#");
        int value = Integer.valueOf(addressValues[2]);
        return value;
    }

    @Override
    public String getNextAddress(String address, int length,
            boolean isLocalAddress) {
        String nextAddress = null;
        if (address == null || address.equals("")) {
            return null;
        }
        // Local addresses advance according to their type group; remote ones advance by register
        // number.
        if (isLocalAddress) {
            nextAddress = getNextLocalAddress(address, length, isLocalAddress);
        } else {
            nextAddress = getNextRemoteAddress(address, length, isLocalAddress);
        }

        return nextAddress;
    }

    private String getNextLocalAddress(String address, int length,
            boolean isLocalAddress) {
        // Bit areas advance bit by bit, word areas two bytes per word, and all other types byte by
        // byte.
        String nextAddress = "";
        // CHECKSTYLE IGNORE 2 LINES
        String[] addressValues = address.split("#");
        String addressType = addressValues[0];
        // Local Logo的V区地址处理
        if ("V".equals(addressType) || "VX".equals(addressType)
                || "VR".equals(addressType)) {
            nextAddress = getNextVBitAddress(address, length, isLocalAddress,
                    addressType);
        } else if ("VW".equals(addressType) || "VXW".equals(addressType)
                || "VRW".equals(addressType)) {
            // Local Logo VW区地址处理
            nextAddress = getNextVWAddress(address, length, isLocalAddress,
                    addressType);
        } else {
            // Local Logo 非V区处理
            nextAddress = getNextNonVMAddress(address, length, isLocalAddress);
        }
        return nextAddress;
    }

    private String getNextVBitAddress(String address, int length/*占位长度*/,
            boolean isLocalAddress, String addressType) {
        // Works on the one-based bit number from getBitValue. The address wraps to byte 0 bit 0 of
        // the same area when the run would pass 6801 bits for V, 16377 for VX or 4089 for VR.
        String nextAddress = "";
        /*
         * V区地址以bit为单位, 地址转换为bit值来计算。
         */
        if (getBitValue(address) + length > 6801
                && "V".equals(addressType)) {
            nextAddress = getLocalAddress(getMaxNextLocalByte("V"), 0, "V");
        }/*
          * VX区地址以bit为单位, 地址转换为bit值来计算。
          */else if (getBitValue(address) + length > 16377
                && "VX".equals(addressType)) {
            nextAddress = getLocalAddress(getMaxNextLocalByte("VX"), 0, "VX");
        }/*
          * VR区地址以bit为单位, 地址转换为bit值来计算。
          */else if (getBitValue(address) + length > 4089
                && "VR".equals(addressType)) {
            nextAddress = getLocalAddress(getMaxNextLocalByte("VR"), 0, "VR");
        } else {
            // V区地址部分
            int byteValue = (getBitValue(address) - 1 + length) / 8;
            int bitValue = (getBitValue(address) - 1 + length) % 8;
            // Subtracting 1 gives the zero-based bit. For example, V#10#3#0 with length 5 gives
            // 84-1+5 = 88, which is byte 11 bit 0, so the next address is V#11#0#0.
            nextAddress = getLocalAddress(byteValue, bitValue, addressType);
        }
        return nextAddress;
    }

    private String getNextVWAddress(String address, int length,
            boolean isLocalAddress, String addressType) {
        String nextAddress = "";
        // CHECKSTYLE IGNORE 3 LINES
        String[] addressValues = address.split("#");
        int byteValue = Integer.valueOf(addressValues[1]);
        // Word addresses always restart at bit 0, whatever the bit part of the given address.
        int bitValue = 0;

        // 以字为单位往后增加；超出范围时回到起始地址
        if (byteValue + length * 2 > 848 && "VW".equals(addressType)) {
            nextAddress = getLocalAddress(getMaxNextLocalByte("VW"), bitValue, "VW");
        } else if (byteValue + length * 2 > 2045/*2047-2*/ && "VXW".equals(addressType)) {
            nextAddress = getLocalAddress(getMaxNextLocalByte("VXW"), bitValue, "VXW");
        } else if (byteValue + length * 2 > 509/*511-2*/ && "VRW".equals(addressType)) {
            nextAddress = getLocalAddress(getMaxNextLocalByte("VRW"), bitValue, "VRW");
        } else {
            // For example, VW#10##0 with length 3 gives VW#16#0#0.
            nextAddress = getLocalAddress(byteValue + length * 2, bitValue, addressType);
        }

        return nextAddress;
    }

    private String getNextNonVMAddress(String address, int length,
            boolean isLocalAddress) {
        String nextAddress = "";
        // CHECKSTYLE IGNORE 3 LINES
        String[] addressValues = address.split("#");
        String addressType = addressValues[0];
        int add = Integer.valueOf(addressValues[1]);
        // The bit part is carried over unchanged. When the run would pass the type's maximum, the
        // address wraps to byte 1 for I, Q and M and to byte 0 for the other types. For example,
        // I#3#0#0 with length 2 gives I#5#0#0.
        int size = getMaxAddress(address, isLocalAddress);
        int bitValue = "".equals(addressValues[2]) ? 0 : Integer
                .parseInt(addressValues[2]);
        if (add + length > size) {
            nextAddress = getLocalAddress(getMaxNextLocalByte(addressType), bitValue, addressValues[0]);
        } else {
            nextAddress = getLocalAddress(add + length, bitValue, addressValues[0]);
        }
        return nextAddress;
    }

    private int getMaxNextLocalByte(String addressType) {
        // Gives the byte at which a wrapped address restarts: 1 for I, Q and M, and 0 for every
        // other type.
        int byteValue = 0;
        if ("I".equals(addressType) ||
                "Q".equals(addressType) || "M".equals(addressType)) {
            byteValue = 1;
        }
        return byteValue;
    }

    private String getNextRemoteAddress(String address, int length,
            boolean isLocalAddress) {
        // CHECKSTYLE IGNORE 2 LINES
        String[] addressValues = address.split("#");
        int value = Integer.valueOf(addressValues[2]);
        int size = getMaxAddress(address, isLocalAddress);
        // Remote numbers wrap to 1. For example, with a maximum of 65535 and number 65530, length
        // 10 gives 1 while length 5 gives 65535.
        if (value + length > size) {
            value = 1;
        } else {
            value += length;
        }
        return getRemoteAddress(value, address);
    }

    @Override
    public int getDataType(String address) {
        int dataType;
        // Takes a bare type such as VW or HR, not a whole address, which would match nothing here.
        // VX and VXW share code 23, VR and VRW share 24, and every unlisted type, HR included,
        // gets 9.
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
        } else if ("VX".equals(address)) {
            dataType = 23;
        } else if ("VR".equals(address)) {
            dataType = 24;
        } else if ("VXW".equals(address)) {
            dataType = 23;
        } else if ("VRW".equals(address)) {
            dataType = 24;
        } else {
            dataType = 9;
        }
        return dataType;
    }

    @Override
    protected String getNextOperate(String direction) {
        // 未指定方向时默认为读
        if (direction == null) {
            direction = READ;
        }
        return direction;
    }

    @Override
    public String correctAddress(String address, int length,
                                 boolean isLocalAddress) {
        // Returns an empty string when the address already fits, and a clamped address otherwise.
        // A start below the type's first byte is raised to that byte. A run past the maximum is
        // moved back to start at maximum - length, or kept at its start if that difference is not
        // positive. For example, remote number 65530 with length 10 and maximum 65535 becomes
        // 65525.
        StringBuffer corrected = new StringBuffer("");
        int byteValue;
        try {
            byteValue = getByteValue(address, isLocalAddress);
        } catch (NumberFormatException e) {
            // An unparsable byte is set so that byteValue + length equals Integer.MAX_VALUE, which
            // sends it to the move-back branch without overflowing.
            byteValue = Integer.MAX_VALUE - length;
        }
        int maxAddress = getMaxAddress(address, isLocalAddress);
        int minByte = getStartByte(address);
        if (byteValue < minByte) {
            int correctValue = minByte;
            corrected.append(getCorrectAddress(correctValue, address,
                    isLocalAddress));
        } else if (byteValue + length > maxAddress) {
            // move the start address back so that the range fits
            int correctValue = maxAddress - length > 0 ? maxAddress - length
                    : byteValue;
            corrected.append(getCorrectAddress(correctValue, address,
                                               isLocalAddress));

        }
        return corrected.toString();
    }

    private int getStartByte(String address) {
        // CHECKSTYLE IGNORE 2 LINES
        int startByte = 1;
        // V区地址的起始值为0
        String[] addressValues = address.split("#");
        // V-type areas start at byte 0 and all other types at 1. A remote address has its Modbus
        // prefix in part 0, so it always gets 1.
        String addressType = addressValues[0];
        if ("V".equals(addressType) || "VW".equals(addressType)
                || "VX".equals(addressType)
                || "VR".equals(addressType)
                || "VXW".equals(addressType)
                || "VRW".equals(addressType)) {
            startByte = 0;
        }
        return startByte;
    }

    private String getCorrectAddress(int byteValue, String oldAddress,
                                     boolean isLocal) {
        // Local results keep the type and bit, writing an empty bit as 0; remote results keep
        // every part except the number.
        String correctAddress = "";
        if (isLocal) {
            // CHECKSTYLE IGNORE 2 LINES
            String[] addressValues = oldAddress.split("#");
            int bitValue = "".equals(addressValues[2]) ? 0 : Integer
                    .parseInt(addressValues[2]);
            correctAddress = getLocalAddress(byteValue, bitValue,
                                             addressValues[0]);
        } else {
            correctAddress = getRemoteAddress(byteValue, oldAddress);
        }
        return correctAddress;
    }

    private String getLocalAddress(int byteValue, int bitValue,
                                   String addressType) {
        // Always writes the bit and the trailing 0, producing the TYPE#byte#bit#0 form that the
        // local pattern accepts.
        StringBuffer localAddress = new StringBuffer("");
        localAddress.append(addressType).append("#");
        localAddress.append(byteValue).append("#");
        localAddress.append(bitValue).append("#");
        localAddress.append("0");
        return localAddress.toString();
    }

    private String getRemoteAddress(int value, String oldAddress) {
        // Needs five parts after splitting. split keeps the empty middle part, so MODB#HR#40##1
        // splits into MODB, HR, 40, an empty part and 1; with value 41 the result is
        // MODB#HR#41##1.
        StringBuffer remoteAddress = new StringBuffer("");
        String[] addressValues = oldAddress.split("#");
        remoteAddress.append(addressValues[0]).append("#");
        remoteAddress.append(addressValues[1]).append("#");
        remoteAddress.append(value).append("#");
        remoteAddress.append(addressValues[3]).append("#");
        remoteAddress.append(addressValues[4]);
        return remoteAddress.toString();
    }
}
