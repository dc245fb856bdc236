/*
 * Extends the LOGO! 4 writer with records for the analog multiplexer, ramp control and PID blocks,
 * reusing its memory, program line conversion and time writing. Values that may refer to another
 * block go through writeWordOrReference, a word-sized counterpart of writeDoubleWordOrReference.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.AnalogMuxParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.PIDParameter;
import DE.allevel.ad.logo.model.RampControlParameter;

/**
 * This visitor transfers the information of a block into the memory of a LOGO!
 * program. It extends the LOGO! 4 linker with the analog multiplexer, ramp
 * control and PID parameters.
 */
public class LinkerToLogo5 extends LinkerToLogo4
{

    /**
     * Create a visitor to transfer LOGO! blocks to memory
     */
    public LinkerToLogo5(Hardware hw)
    {
        super(hw);
    }

    /**
     * Write the word or its block reference to the program memory
     * 
     * @param integerReference referencable or direct value
     */
    protected void writeWordOrReference(IntegerOrBlockReference integerReference)
    {
        if (integerReference.isReference())
        {
            // A reference stores the referenced block's program line as a word, so block 7 becomes
            // 16; a plain value is stored as given.
            this.fMemory.putWord(convertToPrgLine(integerReference.getReferenceToBlock().getNumber()));
        }
        else
        {
            this.fMemory.putWord(integerReference.getValue());
        }
    }

    public Object visit(AnalogMuxParameter parameter)
    {
        // Four selectable values, each a plain value or a reference, then the decimal place, a
        // 0xFF byte and two zero bytes.
        this.writeWordOrReference(parameter.getP1Properties());
        this.writeWordOrReference(parameter.getP2Properties());
        this.writeWordOrReference(parameter.getP3Properties());
        this.writeWordOrReference(parameter.getP4Properties());
        this.fMemory.put(parameter.getDecimalPlace());
        this.fMemory.put(0xFF);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(RampControlParameter parameter)
    {
        this.writeWordOrReference(parameter.getRamp1());
        this.writeWordOrReference(parameter.getRamp2());
        // Maximum output, start/stop offset and rate always go in as current values, while both
        // ramp levels may be references.
        this.fMemory.putWord(parameter.getMaxOutput().getCurrentValue());
        this.fMemory.putWord(parameter.getStartStopOffset().getCurrentValue());
        this.fMemory.putWord(parameter.getRate().getCurrentValue());
        this.fMemory.putWord(parameter.getGain());
        this.fMemory.putWord(parameter.getOffset());
        this.fMemory.put(parameter.getDecimalPlace());
        // After the decimal place come 0xFF and twelve zero bytes, matching the 0xFF after the
        // decimal place in the multiplexer and PID records.
        this.fMemory.put(0xFF);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

    public Object visit(PIDParameter parameter)
    {
        this.writeWordOrReference(parameter.getSetpoint());
        this.writeWordOrReference(parameter.getManualOutput());

        // The loop gain is scaled by 100 and rounded to an integer, so 1.25 becomes 125 and 0.004
        // becomes 0.
        int gain = (int) Math.round(parameter.getLoopGainProperties().getCurrentValue() * 100.0);
        this.fMemory.putWord(gain);
        // The integral time uses the inherited time writer, so it may also be a reference.
        writeTimerOrReference(parameter.getIntegralTime());
        this.fMemory.putWord(parameter.getMinPV());
        this.fMemory.putWord(parameter.getMaxPV());
        this.fMemory.putWord(parameter.getGain());
        this.fMemory.putWord(parameter.getOffset());
        // The direction byte comes before the decimal place, followed by 0xFF and thirteen zero
        // bytes.
        this.fMemory.put(parameter.getDirection());
        this.fMemory.put(parameter.getDecimalPlace());
        this.fMemory.put(0xFF);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        this.fMemory.put(0);
        return null;
    }

}
