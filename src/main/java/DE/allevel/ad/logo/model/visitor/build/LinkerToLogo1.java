/*
 * Adapts the long LOGO!0BA0 linker with a program line offset of seven, a first REM index of zero
 * and its own encoding of pulse generator and year clock parameters. Each parameter is written as
 * three-byte EEPROM records of a flag byte and two data bytes, and the position returned for the
 * first record is passed to setReference.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.AsymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.YearClockParameter;

/**
 * Linker for LOGO!12.
 * <p>
 * Refer to {@link Logo1} for detailled informations about the EEPROM layout.
 * 
 *
 */
public class LinkerToLogo1 extends LinkerToLogo0Long {
    //	 UID
    static final long serialVersionUID = 1L;
    @SuppressWarnings ("unused")
    private int serializedDataVersion = 1;

    public LinkerToLogo1(Hardware hw) {
        super(hw);

    }
    
    @Override
    public   int convertToPrgLine(int blockNumber) {
        return blockNumber + 7 ;
    }
    @Override
    public int getFirstREMIndex(){
        return 0;
    }
    
    public Object visit(AsymPulseGeneratorParameter param) {
        int[] time = param.getHTimer().getParamTime().getLogoTime();
        int[] eeprom = new int[3];
        
        // Only the first record carries the protection choice, 0xF0 when protected and 0xF1
        // otherwise; later records use 0xF0.
        eeprom[ 0] = ( param.getProtection() ? 0xF0 : 0xF1);
        eeprom[ 1] = time[0];
        eeprom[ 2] = time[1];
        
        setReference(putParameter(eeprom));
        
        eeprom = new int[3];  // Timer reference
        eeprom[ 0] = 0xF0;
        // Reserves a timer index and stores it, padded by a zero byte.
        eeprom[ 1] = getFreeTimerIdx();
        eeprom[ 2] = 0x00; 
        
        putParameter(eeprom);
 
        time = param.getLTimer().getParamTime().getLogoTime();
        
        eeprom = new int[3];  
        eeprom[ 0] = 0xF0;
        eeprom[ 1] = time[0];
        eeprom[ 2] = time[1];
        
        putParameter(eeprom);           
        
        // State storage from RAM or REM is registered as a further reference once all three
        // records are written.
        setReference(getFreeRAMorREM(param)); // State
                

        return null;
    }
    public Object visit(YearClockParameter param) {
    	int[] eeprom;
    	eeprom = new int[3];  
    	eeprom[ 0] =  (param.getProtection() ? 0xF0 : 0xF1);
    	eeprom[ 1] = param.getOnTime().getHighValue();
    	eeprom[ 2] = param.getOnTime().getLowValue();

    	setReference(putParameter( eeprom)); //on-Time Reference

    	eeprom = new int[3];  
    	eeprom[ 0] = 0xF0;
    	eeprom[ 1] = param.getOffTime().getHighValue();
    	eeprom[ 2] = param.getOffTime().getLowValue();

    	putParameter(eeprom);

    	return null;
    }
}
