/*
 * Fixed numeric limits for the Modbus data transfer configuration: inclusive start and end numbers
 * for each LOGO operand kind, the Modbus address range, and the largest coil and holding-register
 * counts for one read or write.
 */
package DE.allevel.ad.logo.dialog.comp;

public class ModbusConstants {
    public static final int LOGO_I_START = 1;
    public static final int LOGO_I_END = 24;

    public static final int LOGO_Q_START = 1;
    public static final int LOGO_Q_END = 20;

    public static final int LOGO_M_START = 1;
    public static final int LOGO_M_END = 64;

    public static final int LOGO_AI_START = 1;
    public static final int LOGO_AI_END = 8;

    public static final int LOGO_AQ_START = 1;
    public static final int LOGO_AQ_END = 8;

    public static final int LOGO_AM_START = 1;
    public static final int LOGO_AM_END = 64;

    /**
     * Shared start for the three VM ranges that follow, each of which has only its own end value.
     */
    public static final int LOGO_VM_START = 0;

    public static final int LOGO_VBIT_END = 850;

    public static final int LOGO_VX_END = 2047;

    public static final int LOGO_VR_END = 511;

    public static final int LOGO_VW_END = 848;

    public static final int MODBUS_START = 1;
    /**
     * Modbus addresses run from 1 to 65535 inclusive.
     */
    public static final int MODBUS_END = 65535;
    
    /**
     * Coil limits differ between reading and writing; the holding-register limits below do as
     * well.
     */
    public static final int MAX_READ_LENGTH_COIL = 2000;
    public static final int MAX_WRITE_LENGTH_COIL = 1968;
    //max sync read length is 125
    public static final int MAX_READ_LENGTH_HR = 125;
    //max sync write length is 123
    public static final int MAX_WRITE_LENGTH_HR = 123;
}
