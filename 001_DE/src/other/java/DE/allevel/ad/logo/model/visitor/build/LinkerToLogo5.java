/*
 * Serializes the parameters of analog multiplexer, ramp control and PID blocks into fMemory. It
 * extends the LinkerToLogo4 chain. Each visit writes its fields in a fixed order, bytes with put
 * and words with putWord, and ends with a fixed tail of a 255 byte and zero bytes.
 * writeWordOrReference lets a word parameter be either a literal or a link to another block,
 * stored as that block's program line.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.AnalogMuxParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.PIDParameter;
import DE.allevel.ad.logo.model.RampControlParameter;

public class LinkerToLogo5 extends LinkerToLogo4 {

	public LinkerToLogo5(Hardware hw) {
		super(hw);
	}

	/**
	 * The reference form stores convertToPrgLine of the referenced block's number, not the raw
	 * block number; the literal form stores getValue. Both branches write one word, so the fields
	 * that follow stay in the same place whichever form the parameter takes.
	 */
	protected void writeWordOrReference(IntegerOrBlockReference integerReference) {
		if (integerReference.isReference()) {
			fMemory.putWord(convertToPrgLine(integerReference.getReferenceToBlock().getNumber()));
		} else {
			fMemory.putWord(integerReference.getValue());
		}
	}

	/**
	 * The call order is the record layout: the P1 to P4 words, then the decimal place byte, then
	 * the tail. Reordering these calls shifts every later field.
	 */
	public Object visit(AnalogMuxParameter param) {
		writeWordOrReference(param.getP1Properties());
		writeWordOrReference(param.getP2Properties());
		writeWordOrReference(param.getP3Properties());
		writeWordOrReference(param.getP4Properties());

		fMemory.put(param.getDecimalPlace());

		fMemory.put(255);
		fMemory.put(0);
		fMemory.put(0);

		return null;
	}

	public Object visit(RampControlParameter param) {
		writeWordOrReference(param.getRamp1());
		writeWordOrReference(param.getRamp2());

        fMemory.putWord(param.getMaxOutput().getCurrentValue());
        fMemory.putWord(param.getStartStopOffset().getCurrentValue());
        fMemory.putWord(param.getRate().getCurrentValue());

		fMemory.putWord(param.getGain());
		fMemory.putWord(param.getOffset());

		fMemory.put(param.getDecimalPlace());

        fMemory.put(255);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

		return null;
    }

    /**
     * Loop gain is stored as a rounded hundredfold integer: 1.25 becomes 125 and 0.004 becomes 0,
     * so any precision finer than 0.01 is lost. In this record the direction byte comes before the
     * decimal place byte.
     */
    public Object visit(PIDParameter param) {
        writeWordOrReference(param.getSetpoint());
        writeWordOrReference(param.getManualOutput());
        // Value *= 100
        fMemory.putWord((int)Math.round(param.getLoopGainProperties().getCurrentValue() * 100.0));
        writeTimerOrReference(param.getIntegralTime() );
        fMemory.putWord(param.getMinPV() );
        fMemory.putWord(param.getMaxPV() );

        fMemory.putWord(param.getGain());
        fMemory.putWord(param.getOffset());
        fMemory.put(param.getDirection());

        fMemory.put(param.getDecimalPlace());
        fMemory.put(255);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);
        fMemory.put(0);

        return null;
    }
}
