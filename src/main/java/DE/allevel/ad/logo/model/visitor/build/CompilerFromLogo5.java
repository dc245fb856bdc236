/*
 * Decodes analog multiplexer, ramp control and PI controller blocks from the compiled program
 * image. Each compile method consumes fProgramMemory strictly in sequence: an opcode word, three
 * input connection words, then the parameter fields. Because every next call advances the stream,
 * the order and count of reads must match the stored layout exactly, or every later field and
 * block is misread. setAnalogOrReference uses bits of the opcode's high byte to decide whether a
 * stored word is a literal value or a reference to another block's parameter.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogMuxParameter;
import DE.allevel.ad.logo.model.AnalogOrBlockReference;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.PIDParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.ParameterItemTable;
import DE.allevel.ad.logo.model.RampControlParameter;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.block.RampControlBlock;
import DE.allevel.ad.logo.model.panel.PIDParameterset;
import DE.allevel.ad.logo.util.Util;

/**
 * implements visitor-methods to compile 
 * logo programs with analog mux, ramp control and PI controller blocks
 */
public class CompilerFromLogo5 extends CompilerFromLogo4 {

	
	/** visitor-method to handle the CompilerStrategy of AnalogMux. */
	public void compile(AnalogMuxBlock block) {	        
		AnalogMuxParameter param = (AnalogMuxParameter) block.getParameter();

		// The opcode is kept because its high byte later flags which parameter words are block
		// references.
		int opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
	    connect(block, 1, fProgramMemory.nextWord());
	    connect(block, 2, fProgramMemory.nextWord());

		// Parameter numbers 0 to 3 select opcode bits 0x20, 0x10, 0x08 and 0x04 for P1 to P4.
		setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 0, "P1", block.getParameter());
		setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 1, "P2", block.getParameter());
		setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 2, "P3", block.getParameter());	
		setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 3, "P4", block.getParameter());	
		// The decimal place is a single byte, not a word, read after the four parameter words.
		param.setDecimalPlace(fProgramMemory.nextByte());
	}
    
    /** visitor-method to handle the CompilerStrategy of RampControl. */
    public void compile(RampControlBlock block) {
		RampControlParameter param = (RampControlParameter) block.getParameter();
        
        int opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
	    connect(block, 1, fProgramMemory.nextWord());
	    connect(block, 2, fProgramMemory.nextWord());

		setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 0, "R1", block.getParameter());
		setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 1, "R2", block.getParameter());

		// Maximum output and start/stop offset are signed words, while the rate is read as an
		// unsigned word.
		param.getMaxOutput().setCurrentValue(fProgramMemory.nextSignedWord());
		param.getStartStopOffset().setCurrentValue(fProgramMemory.nextSignedWord());
		param.getRate().setCurrentValue(fProgramMemory.nextWord());
        
        // Calls the inherited gain reader, bypassing the override below; the PID compile method
        // instead dispatches to the override.
        super.setGain(param);
		
		param.setOffset(fProgramMemory.nextSignedWord());        
        param.setDecimalPlace(fProgramMemory.nextByte());
	}
    
    /**
     * Reads the gain as one signed word from program memory.
     */
    protected void setGain(Analog param){
        param.setGain(fProgramMemory.nextSignedWord());
    }
    
    /** visitor-method to handle the CompilerStrategy of PI controller. */
    public void compile(PIDBlock block) {
		PIDParameter param = (PIDParameter) block.getParameter();
        
		int opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
	    connect(block, 1, fProgramMemory.nextWord());
	    connect(block, 2, fProgramMemory.nextWord());
        
        
        setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 0, "SP", block.getParameter());
		// Mq is read as an unsigned word and uses parameter number 1, so opcode bit 0x10 marks it
		// as a reference.
		setIntegerOrReference(fProgramMemory.nextWord(), opcode, 1, "Mq", block.getParameter());

		// The gain is stored in hundredths: a stored 150 becomes 1.5.
		param.getLoopGainProperties().setCurrentValue(fProgramMemory.nextSignedWord() / 100d);
		
		int lowByte = fProgramMemory.nextByte();
	    int highByte = fProgramMemory.nextByte();
	    // The low byte comes first in memory, so the two bytes are swapped when handed over as
	    // high then low.
	    param.getIntegralTimer().setParamTime(getNewTimeObject(highByte, lowByte));
		
		// two words that are skipped
		fProgramMemory.nextSignedWord();
		// These reads still advance the stream so that the gain, offset and following fields stay
		// aligned.
		fProgramMemory.nextSignedWord();

		setGain(param);
		
		param.setOffset(fProgramMemory.nextSignedWord());
        // The direction is a single byte, kept as a character.
        param.setDirection(((char) fProgramMemory.nextByte()));
		param.setDecimalPlace(fProgramMemory.nextByte());
        // If gain, integral time and direction match no predefined set, the user-defined set index
        // is stored instead.
        PIDParameterset parSet = PIDParameterset.getSet(param.getLoopGainProperties().getCurrentValue(), param.getIntegralTimer().getParamTime(), param.getDirection());
        param.setParameterset(parSet == null ? 
					PIDParameterset.INDEX_USER_DEFINED_SET
                    : parSet.getIndex());        
	}
    
    
	protected void setAnalogOrReference(int memValue, int opcode, int paramNumber, String parameterID, BlockParameter param) {
		AnalogOrBlockReference newValue = new AnalogOrBlockReference(param);
		short opcHighbyte = Util.getHighByte(opcode);        
        
		// The parameter items are looked up through the hardware's "parameterItemTable" property
		// for this parameter's type.
		ParameterItemList paramItemList = 
			((ParameterItemTable) fHardware.getProperty("parameterItemTable")).getParameterItems(param);
			
		ParameterItem paramItem = (paramItemList.getParameterItem(parameterID)).getInstanceForParameter(param);

		// Shift binds tighter than &, so the test is opcHighbyte & (32 >> paramNumber); a high
		// byte of 0x30 makes parameters 0 and 1 references and 2 and 3 literals.
		if ((opcHighbyte & 32 >> paramNumber) > 0 ) { // bit set: value is a block reference
			newValue.setReference(getReferencedParameterItem(memValue));
		} else {
			newValue.setIntValue(memValue);
		}
		paramItem.setValue(newValue);
	}
}
