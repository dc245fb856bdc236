package DE.allevel.ad.logo.dialog.comp;

public class ModbusConstants {
    
    /* LOGO Hardware Adress Ranges */
    public static final int LOGO_I_START = 1;     //Digital Inputs 
    public static final int LOGO_I_END = 24;
    public static final int LOGO_Q_START = 1;     //Digital Outputs 
    public static final int LOGO_Q_END = 20;
    public static final int LOGO_M_START = 1;     //Merker 
    public static final int LOGO_M_END = 64;
    public static final int LOGO_AI_START = 1;    //Analog Inputs 
    public static final int LOGO_AI_END = 8;
    public static final int LOGO_AQ_START = 1;    //Analog Outputs 
    public static final int LOGO_AQ_END = 8;
    public static final int LOGO_AM_START = 1;    //Analog Merker 
    public static final int LOGO_AM_END = 64;
    /**
     * The retentive range starts at 0, unlike the other ranges, which start at 1.
     */
    public static final int LOGO_VM_START = 0;    //Retentive Merkerbereich
    public static final int LOGO_VBIT_END = 850;  //Ende im Retentiven Merkerbereich (für VBIT-Variablen)
    /**
     * Word variables end 2 below the bit range end of 850.
     */
    public static final int LOGO_VW_END =   848;  //Ende im Retentiven Merkerbereich (für Analog-Variablen)
    
    
    public static final int MODBUS_START = 1;     //Modbus Adressbereich
    /**
     * 65535 is the largest 16-bit value, so addresses run from 1 to 65535.
     */
    public static final int MODBUS_END = 65535;   
    
      
    //Modbus Commands
    public static final int MAX_READ_LENGTH_COIL = 2000;     //Max amount of bits that can be read
    public static final int MAX_WRITE_LENGTH_COIL = 1968;    //Max amount of bits that can be written at Once
    public static final int MAX_READ_LENGTH_HR = 125;        //Max amount of Register that can be read
    public static final int MAX_WRITE_LENGTH_HR = 123;       //Max amount of Register that can be written at Once
  
}
