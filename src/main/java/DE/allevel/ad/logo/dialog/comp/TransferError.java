package DE.allevel.ad.logo.dialog.comp;

/**
 * Result of checking a transfer address; CORRECT means no error. Constant order sets ordinal() and
 * values(), so append new constants instead of reordering them.
 */
public enum TransferError {
    CORRECT,
    
    //General error
    WRONG_ADDRESS_FORMAT, //error address, such as "absc", "clvkmg", "I1000"
    WRONG_ADDRESS_RANGE, //address out of hardware

    /**
     * No hardware range is named for this code, unlike the WRONG_MODBUS_RANGE_* constants.
     */
    WRONG_TRANSFERRED_AREA,
    
    //LocalO source type error
    WRONG_MODBUS_RANGE_I,  //I range error(source and destination)
    WRONG_MODBUS_RANGE_Q,  //Q range error(source and destination)
    WRONG_MODBUS_RANGE_M,  //M range error(source and destination)
    WRONG_MODBUS_RANGE_VW, //VW range error(source and destination)
    WRONG_MODBUS_RANGE_AI, //AI range error(source and destination)
    WRONG_MODBUS_RANGE_AQ, //AQ range error(source and destination)
    WRONG_MODBUS_RANGE_AM, //AM range error(source and destination)
    
    //Modbus first operand error
    WRONG_MODBUS_DIRECTION_READ, //Modbus Accessing Direction is bad
    WRONG_MODBUS_DIRECTION_WRITE, //Modbus Accessing Direction is bad
    WRONG_MODBUS_RANGE_INVALID, //address out of hardware's Modbus Mapping
    
    WRONG_MODBUS_RANGE_COIL, //HoldingOffsetStartFlag out of hardware's Functioncode Coil Range
    WRONG_MODBUS_RANGE_DI,
    WRONG_MODBUS_RANGE_IR,
    WRONG_MODBUS_RANGE_HR,
    
    //LocalO first operand error
    WRONG_UNIT_UNMATCH,
    WRONG_LENGTH_RANGE,
    
    WRONG_MODBUS_RANGE_VBIT, //VBIT range error
    WRONG_MODBUS_RANGE_VX, //VX range error
    WRONG_MODBUS_RANGE_VR, //VR range error
    WRONG_MODBUS_RANGE_VXW, //VXW range error
    WRONG_MODBUS_RANGE_VRW //VRW range error
}
