/*
 * Overrides the counter visitor and adds hours-counter and trigger visitors that read parameters
 * spanning more than one parameter-memory block. Each visitor makes successive getMemoryBlock
 * calls and treats each result as the next block, so the call order fixes which bytes land in
 * which field. Byte 0 of the first block decides protection, by equality with EE_USED.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.TriggerParameter;
import DE.allevel.ad.logo.util.Util;

public class CompilerFromLogo0Long extends CompilerFromLogo0 {
public CompilerFromLogo0Long() {
	super();
}
/**
 * Visit method.
 * The values of the Counter are read from the Memory Object
 * into the fields of the Counter Object
 * @param param DE.allevel.ad.logo.model.CounterParameter
 */
public Object visit(CounterParameter param) {
  	int[] hwMemory =  getParameterMemory().getMemoryBlock();
  	param.setProtection(hwMemory[0] == CompilerFromLogo0.EE_USED);
  	// Byte 2 is the low byte, and byte 1 without its top bit is the high byte: bytes 0x01 and 0x2C
  	// give 0x012C, or 300.
  	int limes = hwMemory[2];
  	limes = limes | ((hwMemory[1] & 0x7F) << 8);
  	hwMemory = getParameterMemory().getMemoryBlock();
  	limes = limes | ((hwMemory[2] & 0x80) << 15);
  	limes = limes | ((hwMemory[2] & 0xFF) << 15);
  	param.setLim(limes);
	
  	// Remanence is offered for every counter read here, and is switched on only when byte 1 of the
  	// second block is at least 0xB0.
  	param.setRemanenceAvailable(true);
  	if (hwMemory[1] >= 0xB0 )
    	param.getRemanenceObject().setRemanence(true);
	
	return null;
}
public Object visit(HoursCounterParameter param) {
	int[] hwMemory =  getParameterMemory().getMemoryBlock();
  	param.setProtection(hwMemory[0] == CompilerFromLogo0.EE_USED);	
	param.setMaintenanceInterval(Util.makeSignedWord(hwMemory[1],hwMemory[2]));
	// The second block is read here only for its remanence byte.
	hwMemory = getParameterMemory().getMemoryBlock();
  	
  	param.setRemanenceAvailable(true);
  	if (hwMemory[1] >= 0xB0 )
    	param.getRemanenceObject().setRemanence(true);
	
	return null;
}
public Object visit(TriggerParameter param) {
	int[] hwMemory =  getParameterMemory().getMemoryBlock();
  	param.setProtection(hwMemory[0] == CompilerFromLogo0.EE_USED);
  	param.setOnThreshold(Util.makeSignedWord(hwMemory[1],hwMemory[2]));
  	// Three blocks in order: the on threshold, the off threshold, then the time that is wrapped in
  	// a new Timer.
  	hwMemory =  getParameterMemory().getMemoryBlock();
	param.setOffThreshold(Util.makeSignedWord(hwMemory[1],hwMemory[2]));
	hwMemory =  getParameterMemory().getMemoryBlock();
	// Now it is a common time value.
	Timer t = new Timer();
	t.setParamTime(getNewTimeObject(hwMemory[1],hwMemory[2]));
  	param.setTimeInterval(t);

	return null;
}
}
