package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.YearClockParameter;

/**
 * implements visitor-methods to compile 
 * logo programs of this hardware generation
 */
public class CompilerFromLogo1 extends CompilerFromLogo0Long {

	/**
	 * constant block number to progline offset  
	 * note: [block number] + [block number offset (this constant)] = [progline]  
	 */
	public static final short BLOCK_NR_TO_PROGLINE_OFFSET = 7;

	
	/** 
	 * converts a program line number into a block number.
	 */
	public int convertToBlockNumber(int block_progLineNr) {
		// Example: progline 12 gives block number 5. Values below the offset give negative
		// numbers.
		return block_progLineNr - BLOCK_NR_TO_PROGLINE_OFFSET;
	}


	/** visitor-method for YearClockParameter. */
	public Object visit(YearClockParameter param) {
		int[] hwMemory = getParameterMemory().getMemoryBlock();
		// A first byte of 0xF0 marks the parameter as protected.
		param.setProtection(hwMemory[0] == 0xF0)	;
		param.getOnTime().setTime(hwMemory[1], hwMemory[2]);
		
		// The next block holds the off time, so this read must follow the on time.
		hwMemory = getParameterMemory().getMemoryBlock();		
		param.getOffTime().setTime(hwMemory[1], hwMemory[2]);
		return null;
	}
}
