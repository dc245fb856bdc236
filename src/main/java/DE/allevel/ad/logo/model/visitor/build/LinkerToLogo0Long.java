package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.TriggerParameter;

/**
 * Linker for LOGO!0BA0long.
 * <p>
 * Refer to {@link Logo0Long} for detailled informations about the EEPROM layout. 
 * 
 */
public class LinkerToLogo0Long extends LinkerToLogo0 {
    //	 UID
    static final long serialVersionUID = 1L;
    @SuppressWarnings ("unused")
    private int serializedDataVersion = 1;

    public LinkerToLogo0Long(Hardware hw) {
        super(hw);
    }

    /**
     * Writes two 3-byte records. The reference points at the first one, and the limit is split
     * across both. Example: limit 0x018234 gives 0x02 and 0x34 here and 0x03 in the second record:
     * bit 15 becomes bit 0, and bits 16..23 start at bit 1.
     */
    @Override
    public Object visit(CounterParameter param) {
        int[] eeprom = new int[3];
        int limes = param.getLimValue();

        // The first byte is 0xF0 for a protected parameter and 0xF1 otherwise. Follow-up records
        // always start with 0xF0.
        eeprom[ 0] = ( param.getProtection() ? 0xF0 : 0xF1);
        eeprom[ 1] = (0x7F00 & limes) >>  8; // Mask the highest byte
        eeprom[ 2] =  0x00FF & limes; // Mask the lowest byte
        
        setReference(putParameter(eeprom));   // Present value of counter (write to EEprom)
        
        int msbLowWord = (0x8000 & limes) >> 15; // extraxt the 16th bit
        
        eeprom = new int[3];  // Last 3 bytes for the counter
        eeprom[ 0] = 0xF0;  // Init value handling
        eeprom[ 1] = getFreeRAMorREMCounter(param); // RAM counter
        // The second slot is taken and its result discarded, so it stays reserved.
        getFreeRAMorREMCounter(param); // skip the next one (don't ask for goalie counter)
        eeprom[ 2] = msbLowWord |  ((0xFF0000 & limes) >> 15);
        
        putParameter(eeprom);
        
        return null;
    }
    
    /**
     * Stores the maintenance interval in whole hours, truncated by integer division (150 minutes
     * becomes 2). Only the low 16 bits are kept, high byte first.
     */
    public Object visit(HoursCounterParameter param) {
        int[] eeprom = new int[3];  // First 3 bytes for the counter
        int maintanceInterval = param.getMI_Minute() / 60;

        eeprom[ 0] = ( param.getProtection() ? 0xF0 : 0xF1);
        eeprom[ 1] = (0xFF00 & maintanceInterval) >>  8;
        eeprom[ 2] =  0x00FF & maintanceInterval; 
        
        setReference(putParameter(eeprom)); // Present value of maintenance counter (write to EEprom)

        eeprom = new int[3]; // Last 3 bytes for the counter
        eeprom[ 0] = 0xF0; // Init value  (we don't have a timer here...)
        // Four REM slots are taken in order. Only the first and third go into the record; the
        // other two stay reserved.
        eeprom[ 1] = getFreeREM(); // REM counter, don't ask for goalie counter
        getFreeREM(); 
        
        eeprom[ 2] =getFreeREM(); //counter, don't ask for goalie counter 
        getFreeREM();
         
        
        putParameter(eeprom);
        
        return null;
    }
    
    /**
     * Writes the on threshold, the off threshold (low 16 bits, high byte first) and the time as
     * three records. It then adds a timer and the state slot as references after the first
     * record's reference.
     */
    public Object visit(TriggerParameter param) {
        int[] eeprom = new int[3];
        int temp = param.getOnThreshold().getCurrentValue();

        eeprom[ 0] = ( param.getProtection() ? 0xF0 : 0xF1);
        eeprom[ 1] = (0xFF00 & temp) >>  8;
        eeprom[ 2] =  0x00FF & temp; 
        
        setReference(putParameter(eeprom)); // On-Threshold

        eeprom = new int[3];  
        
        temp = param.getOffThreshold().getCurrentValue();

        eeprom[ 0] = 0xF0;
        eeprom[ 1] = (0xFF00 & temp) >>  8;
        eeprom[ 2] =  0x00FF & temp; 

        putParameter(eeprom);

        int[] time = param.getTimeInterval().getParamTime().getLogoTime();
        
        eeprom = new int[3];  
        eeprom[ 0] = 0xF0;
        eeprom[ 1] = time[0];
        eeprom[ 2] = time[1];
        
        putParameter(eeprom);
        setReference (getFreeTimer());
        
        
        setReference(getFreeRAMorREM(param)); // State
        // Both results are discarded; these calls only reserve slots.
        getFreeRAMorREM(param); // not used (don't ask for goalie counter)
        getFreeRAMorREM(param); // RAM counter


        return null;
    }

}
