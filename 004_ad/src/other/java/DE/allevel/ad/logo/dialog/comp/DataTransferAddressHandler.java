package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.Hardware;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks and corrects the addresses of data transfer items.
 */
public class DataTransferAddressHandler {
    
    /**
     * setfHardware must be called before any local address, or any address when fDevType is set,
     * reaches getMaxAddress, because that path reads its limits from fHardware.
     */
    private Hardware fHardware;
    
    private boolean fDevType;
    
    private static final int MAXIMUM_DB_SIZE = 65535;
    private static final int MAXIMUM_DBB_SIZE = 16777215;
    private static final int MAXIMUM_REMOTE_ADDRESS = 65535;
    
    //whether the data is intended to be read or written
    public static String READ = "<--";
    
    public static String WRITE = "-->";
    
    /** Address input correct */
    public static final int CORRECT_ADDRESS = 0;
    
    /** Address input in wrong format */
    public static final int WRONG_ADDRESS_FORMAT = 1;
    
    /** Address inputs are not in a valid range */
    public static final int WRONG_ADDRESS_RANGE = 2;
    
    /** Size of bytes transferred exceeded the size of the end address */
    public static final int WRONG_TRANSFERRED_AREA = 3;
    
    public DataTransferAddressHandler(boolean devType){
        fDevType = devType;
    }
    
    /**
     * automatically correct the address 
     * @param oldValue
     * @param dataItemSize
     * @param isLocalAddress
     * @return String The new String for the text field
     */
    public String correctAddress(String oldValue, int dataItemSize, boolean isLocalAddress) {
        StringBuffer newValue = new StringBuffer("");
        String lowerCaseString = oldValue.toLowerCase();
        
        //if start address is in db range
        if (lowerCaseString.startsWith("db")) {
            int startAddress;
            try {
                // Expects the "dbN.dbbM" form. Only NumberFormatException is caught, so input
                // without a '.' is not handled here.
                startAddress = Integer.valueOf(lowerCaseString.substring(2, lowerCaseString.indexOf('.')));
            } catch (NumberFormatException e) {
                // If parsing fails, the value becomes MAX_VALUE - size, so adding the size cannot
                // overflow and the clamps below take over. The block number ends at 65535.
                startAddress = Integer.MAX_VALUE - dataItemSize;
            }
            int endAddress;
            try {
                // The offset 4 skips ".dbb" and leaves only the byte offset digits.
                endAddress = Integer.valueOf(lowerCaseString.substring(lowerCaseString.indexOf('.') + 4, lowerCaseString.length()));
            } catch (NumberFormatException e) {
                endAddress = Integer.MAX_VALUE - dataItemSize;
            }
            if (startAddress > MAXIMUM_DB_SIZE) {
                startAddress = MAXIMUM_DB_SIZE;
            }
            // Block numbers start at 1, and checkAddressRange rejects 0.
            if(startAddress == 0){
                startAddress = 1;
            }
            // The last byte must stay at or below 16777215. With a size of 10, "db5.dbb16777210"
            // becomes "db5.dbb16777206".
            if (endAddress + dataItemSize > MAXIMUM_DBB_SIZE) {
                if (MAXIMUM_DBB_SIZE + 1 - dataItemSize > 0) {
                    endAddress = MAXIMUM_DBB_SIZE + 1 - dataItemSize;
                }
            }
            newValue.append("db").append(startAddress).append(".dbb").append(endAddress);
            
            //if start address is not in db range
        } else {
            int startAddress;
            try {
                startAddress = Integer.valueOf(lowerCaseString.substring(2, lowerCaseString.length()));
            } catch (NumberFormatException e) {
                startAddress = Integer.MAX_VALUE - dataItemSize;
            }
            // Non-DB addresses are parsed from the third character on, after the two-letter area
            // prefix.
            int maximumAddress = getMaxAddress(oldValue, isLocalAddress);
            // When the address already fits, nothing is appended and an empty string is returned.
            // With a maximum of 1023 and a size of 8, "vb1020" becomes "vb1016". If the size
            // exceeds the whole area, the start is kept.
            if (startAddress + dataItemSize > maximumAddress + 1) {
                newValue.append(lowerCaseString.substring(0, 2))
                .append((maximumAddress + 1 - dataItemSize > 0) ? (maximumAddress + 1 - dataItemSize) : startAddress);
            }
        }
        return newValue.toString();
    }

    /**
     * Remove Leading zero in address, like VB00076 --> VB76
     * @param isLocalAddress whether the address is a local one
     * @param oldValue the old String
     * @return String the new String or oldValue when wrong
     */
    public String removeLeadingZero(String oldValue, boolean isLocalAddress){
        
        if(!checkPattern(oldValue,isLocalAddress)){
            return oldValue;
        }
        else{
            return getRealAddress(oldValue);
        }

    }

    /**
     * @param oldValue
     * @return String a new String
     */
    private String getRealAddress(String oldValue) {
        // The result is lower case, so "VB00076" comes back as "vb76". Integer parsing drops the
        // leading zeros.
        StringBuffer newValue = new StringBuffer("");
        String lowerCaseString = oldValue.toLowerCase();
        
        //if start address is in db range
        if (lowerCaseString.startsWith("db")) {
            int startAddress;
            int endAddress;
            try{
            startAddress = Integer.valueOf(lowerCaseString.substring(2, lowerCaseString.indexOf('.')));
            endAddress = Integer.valueOf(lowerCaseString.substring(lowerCaseString.indexOf('.') + 4, lowerCaseString.length()));
            }
            catch (NumberFormatException e){
                return oldValue;
            }
            newValue.append("db");
            newValue.append(startAddress);
            // Copies the ".dbb" separator as typed, lowered, between the two parsed numbers.
            newValue.append(lowerCaseString.substring(lowerCaseString.indexOf('.'), lowerCaseString.indexOf('.') + 4));
            newValue.append(endAddress);
        } 
        else {
            int startAddress;
            try{
                startAddress=Integer.valueOf(lowerCaseString.substring(2, lowerCaseString.length()));
            }
            catch (NumberFormatException e){
                return oldValue;
            }
            newValue.append(lowerCaseString.substring(0, 2));
            newValue.append(startAddress);  
        }
        return newValue.toString();
    }

    /**
     * get the Max Address; local addresses (or any address when fDevType is set) are limited by the hardware
     * @param oldValue
     * @param isLocalAddress 
     * @return int the maximum address
     */
    private int getMaxAddress(String oldValue, boolean isLocalAddress) {
        // An empty or null address, or an unknown prefix, yields 0.
        int maximumAddress = 0;
        if(oldValue == null || oldValue.equals("")){
            return maximumAddress;
        }
        String lowerCaseString = oldValue.toLowerCase();
        if (isLocalAddress||fDevType) { 
           if (lowerCaseString.startsWith("vb")) {
                // The hardware property is an area size, so subtracting 1 gives the highest valid
                // byte index.
                maximumAddress = fHardware.getIntProperty("vbAddress") - 1;
            } else if (lowerCaseString.startsWith("qb")) {
                maximumAddress = fHardware.getIntProperty("qbAddress") - 1;
            } else if (lowerCaseString.startsWith("ib")) {
                maximumAddress = fHardware.getIntProperty("ibAddress") - 1;
            } else if (lowerCaseString.startsWith("mb")) {
                maximumAddress = fHardware.getIntProperty("mbAddress") - 1;
            }
           
        }
        else {
            //Remote Address, use the fixed remote maximum instead of the local hardware limits
                    if (lowerCaseString.startsWith("vb")) {
                        maximumAddress = MAXIMUM_REMOTE_ADDRESS;
                    } else if (lowerCaseString.startsWith("qb")) {
                        maximumAddress = MAXIMUM_REMOTE_ADDRESS;
                    } else if (lowerCaseString.startsWith("ib")) {
                        maximumAddress = MAXIMUM_REMOTE_ADDRESS;
                    } else if (lowerCaseString.startsWith("mb")) {
                        maximumAddress = MAXIMUM_REMOTE_ADDRESS;
                    }
            }            
        return maximumAddress;
    }
    
    /**
     * @param oldValue
     * @param isLocalAddress 
     * @return boolean  whether the value matches the correct pattern
     */
    private boolean checkPattern(String oldValue, boolean isLocalAddress){
        String rex;
        if(isLocalAddress){
            rex = "[VvQqIiMm][Bb][0-9]+";
        }
        else{
            rex = "([VvQqIiMm][Bb][0-9]+)|([Dd][Bb][0-9]+\\.[Dd][Bb]{2}[0-9]+)";
        }

        Pattern pattern = Pattern.compile(rex);
        Matcher matcher = pattern.matcher(oldValue );
        return matcher.matches();
    }
    
    /**
     * Get a new address when you click the Add Button at last item
     * @param oldValue the old String
     * @param dataItemSize The size of data will be read
     * @param isLocalAddress whether the address is a local one
     * @return String the address of next item
     */
    public String getNextAddress(String oldValue, int dataItemSize, boolean isLocalAddress){
        String newAddress = "";
        // An empty field starts the list at "VB0".
        if(oldValue == null || oldValue.equals("")){
            return "VB0";
        }
        String lowerCaseString = oldValue.toLowerCase();
        String rex = "[Dd][Bb][0-9]+\\.[Dd][Bb]{2}[0-9]+";
        Pattern pattern = Pattern.compile(rex);
        Matcher matcher = pattern.matcher(oldValue);
        boolean ok = matcher.matches();
        //DB address: advance the byte offset, or continue in the next block when it overflows
        if(ok){
            int startAddress = 0;
            int endAddress = 0;

            try {
                if(lowerCaseString.indexOf('.') != -1){
                startAddress = Integer.valueOf(lowerCaseString.substring(2, lowerCaseString.indexOf('.')));
                endAddress = Integer.valueOf(lowerCaseString.substring(lowerCaseString.indexOf('.') + 4, lowerCaseString.length()));
                }
            } catch (NumberFormatException e) {}

            // If the next item no longer fits in the block, it starts at byte 0 of the next block.
            // Past block 65535 it wraps to DB1. With a size of 10, "DB3.DBB16777210" gives
            // "DB4.DBB0", and "DB3.DBB100" gives "DB3.DBB110".
            if (endAddress + dataItemSize > MAXIMUM_DBB_SIZE) {
                if (startAddress + 1 > MAXIMUM_DB_SIZE) {
                    newAddress = "DB1.DBB0";
                } else {
                    newAddress = "DB" + String.valueOf(startAddress + 1) + ".DBB0";
                }
            } else {
                newAddress = "DB" + String.valueOf(startAddress) + ".DBB" + String.valueOf(endAddress + dataItemSize);
            }

        }
        else{
        int startAddress = 0;

        try {
            startAddress = Integer.valueOf(lowerCaseString.substring(2, lowerCaseString.length()));
        } catch (NumberFormatException e) {}

        if (!lowerCaseString.startsWith("vb") && !lowerCaseString.startsWith("qb") && !lowerCaseString.startsWith("ib") && !lowerCaseString.startsWith("mb")) {
            return "VB0";
        }
        int size = getMaxAddress(oldValue,isLocalAddress);
        String vmString = lowerCaseString.substring(0, 2);
        // When start + size passes the area maximum, the next address wraps to byte 0 of the same
        // area. The result is upper case.
        if (startAddress + dataItemSize > size) {
            newAddress = vmString.toUpperCase() + "0";
        } else {
            newAddress = vmString.toUpperCase() + String.valueOf(startAddress + dataItemSize);
        }

        }
        return newAddress;
    }
    
    /**
     * check address, the start address and number of bytes
     * @param dataLength
     * @param oldValue
     * @param isLocalAddress
     * @return int the check result (CORRECT_ADDRESS or an error code)
     */
    public int checkAddress(int dataLength, String oldValue, boolean isLocalAddress){
        // The format is checked first, so the range check can rely on the prefix and the digit
        // layout.
        if(checkPattern(oldValue,isLocalAddress)){
        return checkAddressRange(oldValue,dataLength,isLocalAddress);
        }
        else
            return WRONG_ADDRESS_FORMAT;
    }

    /**
     * @param oldValue
     * @param dataLength
     * @param isLocalAddress
     * @return whether the address is in the correct range
     */
    private int checkAddressRange(String oldValue, int dataLength, boolean isLocalAddress) {
        String lowerCaseString = oldValue.toLowerCase();
        int maximumAddress;
        //if start address is in db range
        if (lowerCaseString.startsWith("db")) {
            try {
                int startAddress = Integer.valueOf(lowerCaseString.substring(2, lowerCaseString
                .indexOf('.')));
                int endAddress = Integer.valueOf(lowerCaseString.substring(
                        lowerCaseString.indexOf('.') + 4, lowerCaseString.length()));
                maximumAddress = MAXIMUM_DBB_SIZE;
                // Block must be 1 to 65535 and offset at most 16777215. The transferred bytes must
                // end by byte 16777215, so offset 16777210 with length 6 passes but length 7
                // fails.
                if (startAddress <= 0 || startAddress > MAXIMUM_DB_SIZE || endAddress > MAXIMUM_DBB_SIZE) {
                    return WRONG_ADDRESS_RANGE;
                } else if (endAddress + dataLength > maximumAddress + 1) {
                    return WRONG_TRANSFERRED_AREA;
                }
            } catch (NumberFormatException e) {
                // The pattern allows any number of digits, so values beyond int range land here
                // and count as out of range.
                return WRONG_ADDRESS_RANGE;
            }
        } else {
            try {
                int startAdress = Integer.valueOf(lowerCaseString.substring(2,
                        lowerCaseString.length()));
                maximumAddress = getMaxAddress(lowerCaseString,isLocalAddress);
                // With a maximum of 1023, start 1020 with length 4 is correct, while length 5
                // gives WRONG_TRANSFERRED_AREA.
                if (startAdress <= maximumAddress) {
                    if (startAdress + dataLength > maximumAddress + 1) {
                        return WRONG_TRANSFERRED_AREA;
                    } 
                } else {
                    return WRONG_ADDRESS_RANGE;
                }
            } catch (NumberFormatException e) {
                return WRONG_ADDRESS_RANGE;
            }
        }
        return CORRECT_ADDRESS;
    }
    
    /**
     * get data type
     * @param startAddress
     * @return the data type
     */
    public int getDataType(String startAddress){
        int dataType;
        // The comparison ignores case. V and any unrecognised prefix both map to 0.
        if (startAddress.toLowerCase().startsWith("ib")) {
            dataType =  2;
        } else if (startAddress.toLowerCase().startsWith("qb")) {
            dataType =  3;
        } else if (startAddress.toLowerCase().startsWith("mb")) {
            dataType =  4;
        } else if(startAddress.toLowerCase().startsWith("db")){
            dataType =  1;
        }
        else {
            dataType =  0;
        }
        return dataType;
    }
    
    /**
     * get operate Type
     * @param operateName
     * @return operate type
     */
    public int getOperateType(String operateName){
        // Only an exact match with READ gives 0. Every other string, including WRITE, gives 1.
        if (operateName.equals(DataTransferAddressHandler.READ)) {
            return 0;
        }else{
            return 1;
        }
    }
    
    /**
     * get the operate name
     * @param operateType
     * @return the operate name
     */
    public String getOperateName(int operateType){
        // Any value other than 0 maps to WRITE.
        if(operateType == 0){
            return DataTransferAddressHandler.READ;
        }else{
            return DataTransferAddressHandler.WRITE;
        }
    }
    
    public void setfHardware(Hardware fHardware) {
        this.fHardware = fHardware;
    }
}
