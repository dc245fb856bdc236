package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.AsymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.ClockHours;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.ModeUniversal;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.PseudoParameter;
import DE.allevel.ad.logo.model.TimeProtectionParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.ParameterMemory8;
import DE.allevel.ad.logo.util.ProgramMemory8;
import DE.allevel.ad.logo.util.Util;

/**
 * Builds a WiringDiagram from a Logo's memories, reading parameters from the 8-bit parameter
 * memory.
 */
public class CompilerFromLogo0 extends CompilerFromLogo {

static final long serialVersionUID = 1L;

private int serializedDataVersion = 1;
/**
 * Program line = block number + 1, so line 5 is block 4.
 */
public static final short BLOCK_NR_TO_PROGLINE_OFFSET = 0x01;
/**
 * A parameter record whose first byte is 0xF0 is marked as protected.
 */
protected static final int EE_USED = 0xF0; // 240
private ParameterMemory8 fParameterMemory;
/**
 * Holds the input number across the parameter visit; visit(ClockParameter) uses it to pick the
 * cam.
 */
protected int fInputNumber;
	
/**
 * Builds the WiringDiagram from the memories of the given hardware.
 */
public WiringDiagram compile(Hardware hw) {
	
	// Must come first: it sets fWiringDiagram, fHardware and fParameterMemory, which both passes
	// use.
	init(hw);
	
	Memory[] memArr = ((Logo)hw).getMemories();
	
	// All blocks from every memory are created before any reference is resolved, so a reference
	// may target a block created later in the order.
	for(int i=0;i<memArr.length;i++)
		memArr[i].createBlocks(fWiringDiagram,this);
		
	for(int i=0;i<memArr.length;i++)
		memArr[i].createReferences(this);
		
	return fWiringDiagram;		
}
/**
 * Converts a program line into a block number.
 */
public int convertToBlockNumber(int progLine) {
	return progLine - BLOCK_NR_TO_PROGLINE_OFFSET;
}
/**
 * @return DE.allevel.ad.logo.util.ParameterMemory8
 */
protected ParameterMemory8 getParameterMemory() {
	return fParameterMemory;
}
/**
 * A method for registering the reference HW object
 */
public void init(Hardware hw) {
	super.init(hw);
	// Requires a memory named "Parameter" of type ParameterMemory8.
	fParameterMemory = (ParameterMemory8)((Logo)hw).getMemory("Parameter");
}
/**
 * Method setReference.
 * This is the crucial method for connecting
 * the block with other blocks or inputs
 * @param destObj The Block for which the reference shall be set
 * @param dstRef The reference as defined for LOGO Hardware
 * @param currentInputno The Input Number at the Block which is to be connected
 */
public void setReference(
	Block destObj,
	int dstRef,
	int currentInputno)
	throws IllegalArgumentException {

	int dstBlockNumber;
	Block dstBlock = null;
	InBlockConnector inConnector = null;
	
	// Switch on the reference kind held in the top two bits.
	switch (dstRef & 0xC0) {
		case REFTYPE_RAM :
		{
			// For example, 0xB3 masked with 0xB0 gives 0xB0, so the destination's parameter
			// becomes remanent. Other RAM references change nothing.
			if ((dstRef & 0xB0) == REFTYPE_REM) {
				// reference to a remanent RAM cell.
				BlockParameter parameter = destObj.getParameter();
				parameter.setRemanenceAvailable(true);
				parameter.getRemanenceObject().setRemanence(true);
			}
			break;
		}
		case REFTYPE_PARAMETER :
		{
			// The parameter offset is the reference minus 0x40, so 0x45 starts at offset 5.
			getParameterMemory().setPosition(dstRef - CompilerFromLogo.REFTYPE_PARAMETER, 0x00);
			// Must be set before acceptVisitor, because visit(ClockParameter) reads it.
			fInputNumber = currentInputno ; 
			destObj.getParameter().acceptVisitor(this);

			break;
		}
		case REFTYPE_PROGLINE :
		{
			try {
				inConnector = destObj.getInConnector(currentInputno);
			}
			catch (ArrayIndexOutOfBoundsException e) {
				// The input is reported 1-based, then rethrown as IllegalArgumentException.
				Log.error(e, "No Input " + (currentInputno + 1) + "at Block " + destObj.toString());
				throw new IllegalArgumentException();
			}
			// Connects to output 0 of the block on that program line. The block must already exist
			// from the first pass.
			OutBlockConnector outConnector =
				((ProgramMemory8) fHardware
					.getMemory(
						"Program")).getBlock(
					convertToBlockNumber(dstRef))
					.getOutConnector(0);
			inConnector.connect(outConnector);
			break;
		}
		case REFTYPE_PA_CONST :
		{
			// The no-connection codes 0xFC and 0xFF leave the input unconnected.
			if (CompilerFromLogo.isReference(dstRef)) {
				try {
					inConnector = destObj.getInConnector(currentInputno);
				}
				catch (ArrayIndexOutOfBoundsException e) {
					Log.error(e, "No Input " + (currentInputno + 1) + "at Block " + destObj.toString());
					throw new IllegalArgumentException();
				}
				try {
					dstBlockNumber = ((Logo)fHardware).calculateBlockNumber(dstRef);
				} catch (IllegalArgumentException e) {
					Log.error(e, "Couldn't resolve reference to Constant");
					throw e;
				}
				
				// A constant block is created on first use and reused afterwards, so all inputs
				// that refer to it share one block.
				dstBlock = fWiringDiagram.getBlock(dstRef, dstBlockNumber);

				if (dstBlock == null) {
					// constant not defined yet - create a new one
					try {
						dstBlock = fWiringDiagram.createBlock(dstRef,dstBlockNumber);
					}
					catch (IllegalArgumentException e) {
						throw e;
					}
				}
				OutBlockConnector outConnector = dstBlock.getOutConnector(0);
				inConnector.connect(outConnector);
			}
			break;
		}
	}
}
	// ************************** Visit Operations ******************
	/**
	 * Visit method.
	 * The values from the Memory Space array are written into the
	 * fields of the AsymPulseGenerator Object
	 */
	public Object visit(AsymPulseGeneratorParameter param) {
	  	// Each record holds the protection flag in [0] and a high/low word in [1] and [2]. The
	  	// order of getMemoryBlock calls decides which record each field comes from, so adding or
	  	// removing a call shifts all later fields.
	  	int[] hwMemory =  getParameterMemory().getMemoryBlock();
	  	param.setProtection(hwMemory[0] == EE_USED);
		
		param.getHTimer().setParamTime(getNewTimeObject(hwMemory[1], hwMemory[2]));
		// Attention: here comes another memory area.
	  	hwMemory =  getParameterMemory().getMemoryBlock();
	  	hwMemory =  getParameterMemory().getMemoryBlock();
		param.getLTimer().setParamTime(getNewTimeObject(hwMemory[1], hwMemory[2]));
		
		return null;
	}

	/**
	 * Visit method
	 */
	public Object visit(CamParameter param) {
	  	int[] hwMemory =  getParameterMemory().getMemoryBlock();
	  	param.setProtection(hwMemory[0] == EE_USED);
		
		// set On Trigger
		// If this on trigger is negative, it should be set "undefined"
		if (Util.makeSignedWord(hwMemory[1], hwMemory[2]) < 0) {
			param.getOnTime().setInactive(true);
		}
		else {
			// Valid only if the time base bits are 00; any other base makes the cast throw.
			ClockHours onTime = (ClockHours) getNewTimeObject(hwMemory[1], hwMemory[2]);
			onTime.setInactive(false);
			param.setOnTime(onTime);
		}
		// Attention: here comes another memory area.
	  	hwMemory =  getParameterMemory().getMemoryBlock();
		((ModeUniversal) param.getAvailableModes()[11])
			.setLogoMode((hwMemory[0] & 0x7F));
		// set Off Trigger
		// If this off trigger is negative, it should be set "undefined"
		if (Util.makeSignedWord(hwMemory[1], hwMemory[2]) < 0) {
			param.getOffTime().setInactive(true);
		}
		else {
			ClockHours offTime = (ClockHours) getNewTimeObject(hwMemory[1], hwMemory[2]);
			offTime.setInactive(false);
			param.setOffTime(offTime);
		}
		return null;
	}
/**
 * Visit method
 */
public Object visit(ClockParameter param) {
	// Picks the cam by the input number stored in setReference.
	param.getCam(fInputNumber).acceptVisitor(this);
	return null;
}
/**
 * Visit method.
 * The values of the Counter are read from the Memory Object
 * into the fields of the Counter Object
 * @param param DE.allevel.ad.logo.model.CounterParameter
 */
public Object visit(CounterParameter param) {
  	int[] hwMemory =  getParameterMemory().getMemoryBlock();
  	param.setProtection(hwMemory[0] == EE_USED);
  	// The limit is read as a signed 16-bit word.
  	param.setLim(Util.makeSignedWord(hwMemory[1],hwMemory[2]));
	
	return null;
}
/**
 * This parameter class is without any parameters,
 * so there is nothing to do here!
 */
public Object visit(PseudoParameter param) {
	return null;
}

/**
 * Visit method.
 * The values from the Memory Space array are written into the
 * memory of the TimeProtection Object
 */
public Object visit(TimeProtectionParameter param) {
  	int[] hwMemory =  getParameterMemory().getMemoryBlock();
  	param.setProtection(hwMemory[0] == EE_USED);
	
	param.getTimer().setParamTime(getNewTimeObject(hwMemory[1], hwMemory[2]));
	
	return null;
}
}
