/*
 * Decodes the raw simulation bytes of one function block into the text that shows its current
 * values. A caller loads a byte array with setBuffer, which rewinds the shared read pointer, and
 * then dispatches the block to its matching visit method. Each visit method reads a fixed run of
 * bytes in order through getByte, parseTimer and parseAnalogValue, and skips unused bytes with
 * ignoreBytes. Reads past the end of the buffer yield 0 rather than failing. Numbers are
 * right-aligned with spaces, and blocks with several values join their lines with "\n".
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.model.MathDetectionParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.block.AmplifierBlock;
import DE.allevel.ad.logo.model.block.AnalogComparatorBlock;
import DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
import DE.allevel.ad.logo.model.block.AnalogTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogWatchdogBlock;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.ComfortSwitchBlock;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
import DE.allevel.ad.logo.model.block.OffDelayBlock;
import DE.allevel.ad.logo.model.block.OnDelayBlock;
import DE.allevel.ad.logo.model.block.OnOffDelayBlock;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.block.PWMBlock;
import DE.allevel.ad.logo.model.block.RampControlBlock;
import DE.allevel.ad.logo.model.block.RandomBlock;
import DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.block.StairsSwitchBlock;
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;
import DE.allevel.ad.logo.model.block.WipingRelayPECBlock;
import DE.allevel.ad.logo.model.hardware.Logo6;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo4;
import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Util;

/**
 * This visitor is responsible for reading the actual values of a function block during simulation.
 * The visit methods return a string that is formatted in the PDraw way.
 * Sometimes several lines separated by "\n".
 */
public class ActualValueVisitor extends Visitor {

	// Time unit used when both timer bytes are zero.
	protected static class UnitlessTimeUnit extends TimeUnit {
	    private static final long serialVersionUID = 1L;
	    public static final String UNIT_KEY = "dialog.timeParameter.noUnit";

	    /**
	     * Every getter reports zero, empty or a blank abbreviation, so a block with no set time
	     * still formats without a real unit.
	     */
	    public int getTimeValue()
	    {
		    return 0;
	    }

	    
	    public void setTime(int unit, int value)
	    {
	    }

	    public TimeUnit setTime(int stringPos)
	    {
		    return null;
	    }

	    public String getUnitKey()
	    {
		   return UNIT_KEY;
	    }

	    public String getUnitAbbreviation()
	    {
		    return " ";
	    }

	    public int[] getLogoTime()
	    {
		    return new int[]{0, 0};
	    }

	    public String getDefaultUnitString()
	    {
		    return "";
	    }

	    /**
	     * Low and high limits are both the zero range carrying the invalid-value message key.
	     */
	    public IntValueProperties getLow()
	    {
		    return new IntValueProperties(0, 0, 0, 0, "error.dialog.invalidValue", "Invalid value");
	    }

	    public IntValueProperties getHigh()
	    {
		    return new IntValueProperties(0, 0, 0, 0, "error.dialog.invalidValue", "Invalid value");
	    }

	    public int getLowValue()
	    {
		    return 0;
	    }

	    public int getHighValue()
	    {
		return 0;
	    }
            
            public String getLowValueUnitKey()
            {
                return "";
            }
            
            public String getLowValueUnitAbbreviation()
            {
                return "";
            }
	}
	/**
	 * Used only by parseTimer, to turn a non-zero timer byte pair into a TimeUnit.
	 */
	protected CompilerFromLogo4 fCompiler = new CompilerFromLogo4();
	/**
	 * Holds the bytes of one block, and fBufferPointer is the next index to read; all read helpers
	 * share both fields, so the order of calls decides which field each value comes from.
	 */
	protected int[] fBuffer;
	protected int fBufferPointer;

	/**
	 * Skips by reading through getByte, so skipping past the end of the buffer is harmless.
	 */
	protected void ignoreBytes(int noOfBytes) {
		for (int i = 0; i < noOfBytes; i++)
			getByte();
	}
	
	/**
	 * Two skipped bytes, then a two-byte timer: four bytes in all.
	 */
	public Object visit(OnDelayBlock block) {
		ignoreBytes(2);
		TimeUnit unit = parseTimer();
		return unit.getTimeAsString();
	}

	public Object visit(AsymPulseGeneratorBlock block) {
		ignoreBytes(2);
		TimeUnit unit = parseTimer();
		return unit.getTimeAsString();
	}

	/**
	 * Four skipped bytes come before the timer, so this block spans six bytes.
	 */
	public Object visit(RandomBlock block) {
		ignoreBytes(4);
		TimeUnit unit = parseTimer();
		return unit.getTimeAsString();
	}

	public Object visit(OnOffDelayBlock block) {
		ignoreBytes(4);
		TimeUnit unit = parseTimer();
		return unit.getTimeAsString();
	}

	public Object visit(StairsSwitchBlock block) {
		ignoreBytes(2);
		TimeUnit unit = parseTimer();
		return unit.getTimeAsString();
	}

	public Object visit(ComfortSwitchBlock block) {
		ignoreBytes(2);
		TimeUnit unit = parseTimer();
		return unit.getTimeAsString();
	}

	public Object visit(WipingRelayPECBlock block) {
		ignoreBytes(4);
		TimeUnit unit = parseTimer();
		return unit.getTimeAsString();
	}

	/**
	 * Consumes two bytes and shows no value.
	 */
	public Object visit(ShiftRegisterBlock block) {
		ignoreBytes(2);
		return "";
	}

	public Object visit(RetentiveOnDelayBlock block) {
		ignoreBytes(4);
		TimeUnit unit = parseTimer();
		return unit.getTimeAsString();
	}

	public Object visit(OffDelayBlock block) {
		ignoreBytes(4);
		TimeUnit unit = parseTimer();
		return unit.getTimeAsString();
	}

	/**
	 * Layout is one skipped byte, an analog word, a timer and two trailing bytes, seven in all;
	 * the analog value goes through Double.toString, so 12 shows as "12.0".
	 */
	public Object visit(PWMBlock block) {
		ignoreBytes(1);
		int bv = parseAnalogValue();
		TimeUnit unit = parseTimer();
		StringBuffer result = new StringBuffer();
		result.append(Double.toString(bv)).append("\n");
		result.append(unit.getTimeAsString());
		ignoreBytes(2);
		return result.toString();
	}

	public Object visit(RampControlBlock block) {
		ignoreBytes(2);
		int aq = parseAnalogValue();
		String value = Integer.toString(aq);
		// Right-aligns to seven characters: -42 becomes "-42", which has length 3, so four spaces
		// are prepended.
		value = "       ".substring(value.length()) + value;
		// Ten trailing bytes give a fourteen-byte block.
		ignoreBytes(10);
		return value;
	}
	/**
	 * After nine skipped bytes, the output AQ and then PV are read as analog words; both are
	 * stored on the block, but only AQ is returned.
	 */
	public Object visit(PIDBlock block) {
		ignoreBytes(9);
		int aq = parseAnalogValue();
		String value = Integer.toString(aq);
		value = "       ".substring(value.length()) + value;
		int pv = parseAnalogValue();
		
		block.setOnlineTestAQ(aq);
		block.setOnlineTestPV(pv);
		
		ignoreBytes(2);
		return value;
	}

	public Object visit(SoftkeyBlock block) {
		// Any non-zero first byte counts as On, and three more bytes follow.
		int state = getByte();
		String stateString = state > 0 ? "On" : "Off";
		ignoreBytes(3);
		return stateString;
	}

	public Object visit(MathDetectionBlock block) {
		int state = getByte();
		ignoreBytes(2);
		// Bit 1 and bit 0 of the state byte become the two flags: 0x03 passes true, true and 0x01
		// passes false, true.
		return MathDetectionParameter.getStateText((state & 0x02) > 0, (state & 0x01) > 0);
	}

	public Object visit(AnalogMathsBlock block) {
		int aq = parseAnalogValue();
		String value = Integer.toString(aq);
		value = "       ".substring(value.length()) + value;
		ignoreBytes(2);
		return value;
	}

	public Object visit(AnalogMuxBlock block) {
		int aq = parseAnalogValue();
		String value = Integer.toString(aq);
		value = "       ".substring(value.length()) + value;
		ignoreBytes(2);
		return value;
	}

	public Object visit(TriggerBlock block) {
		ignoreBytes(2);
		int fa = 0;
		// Two unsigned bytes are combined low byte first: 0x10 and 0x27 give 16 + 39*256 = 10000,
		// padded here to six characters rather than seven.
		fa += getByte();
		fa += getByte() << 8;
		String value = Integer.toString(fa);
		value = "      ".substring(value.length()) + value;
		ignoreBytes(4);
		return value;
	}

	public Object visit(CounterBlock block) {
		int cnt = 0;
		// Four bytes are combined low byte first, and the fourth lands in the top eight bits of
		// the int; six trailing bytes make ten in all.
		cnt += getByte();
		cnt += getByte() << 8;
		cnt += getByte() << 16;
		cnt += getByte() << 24;
		String value = Integer.toString(cnt);
		ignoreBytes(6);
		return value;
	}

	public Object visit(WipingRelayBlock block) {
		ignoreBytes(2);
		TimeUnit unit = parseTimer();
		return unit.getTimeAsString();
	}

	public Object visit(HoursCounterBlock block) {
		ignoreBytes(1);
		int mn = 0;
		mn += getByte();
		mn += getByte() << 8;
		mn += getByte() << 16;
		// MN keeps only the low six bits of its top byte, dropping the upper two bits, whereas OT
		// uses all 32 bits.
		mn += (getByte() & 0x3f) << 24;
		int ot = 0;
		ot += getByte();
		ot += getByte() << 8;
		ot += getByte() << 16;
		ot += getByte() << 24;
		ignoreBytes(2);
		// The OT line comes first and MN second, both as hours:minutes.
		return "OT=" + formatHoursCounterTime(ot) + "\nMN=" + formatHoursCounterTime(mn);
	}
	protected String formatHoursCounterTime(int time) {
		// The value counts minutes: 125 gives 2 hours and 5 minutes, and the minutes are padded to
		// two digits, giving "2:05".
		int hours = time / 60;
		int minutes = time % 60;
		String minutesString = Util.addLeadingZeros(Integer.toString(minutes), 2);
		return hours + ":" + minutesString;
	}

	public Object visit(AmplifierBlock block) {
		int aq = parseAnalogValue();
		String value = Integer.toString(aq);
		value = "       ".substring(value.length()) + value;
		ignoreBytes(2);
		return value;
	}

	/**
	 * After one skipped byte come three consecutive analog words (Ax, Ay and the delta) and four
	 * trailing bytes, eleven bytes in all.
	 */
	public Object visit(AnalogComparatorBlock block) {
		ignoreBytes(1);
		int ax = parseAnalogValue();
		int ay = parseAnalogValue();
		int delta = parseAnalogValue();

		String axString = Integer.toString(ax);
		axString = "       ".substring(axString.length()) + axString;
		String ayString = Integer.toString(ay);
		ayString = "       ".substring(ayString.length()) + ayString;
		String deltaString = Integer.toString(delta);
		deltaString = "       ".substring(deltaString.length()) + deltaString;
		ignoreBytes(4);
		return axString + "\n" + ayString + "\n" + deltaString;
	}

	public Object visit(AnalogWatchdogBlock block) {
		ignoreBytes(1);
		int ax = parseAnalogValue();
		int aen = parseAnalogValue();

		// Other hardware has four trailing bytes, while Logo6 has only two, so the block spans
		// nine or seven bytes.
		if (!(block.getHardware() instanceof Logo6)) {
			ignoreBytes(4);
		} else {
			// Logo6 delivers the two values in reversed order
			int temp = ax;
			ax = aen;
			aen = temp;
			
			ignoreBytes(2);
		}
		
		// Double.toString turns 5 into "5.0"; Math.min keeps the substring start inside the
		// seven-space string, so longer text gets no padding.
		String axString = Double.toString(ax);
		axString = "       ".substring(Math.min(axString.length(), 7)) + axString;
		String aenString = Double.toString(aen);
		aenString = "       ".substring(Math.min(aenString.length(), 7)) + aenString;
		
		StringBuffer result = new StringBuffer();
		result.append(axString).append("\n").append(aenString);
		
		return result.toString();
	}

	public Object visit(AnalogDeltaTriggerBlock block) {
		ignoreBytes(1);
		int ax = parseAnalogValue();
		// The int is shown with a ".0" suffix, so 300 becomes "300.0" padded to seven characters.
		String result = Double.toString(ax);
		result = "       ".substring(result.length()) + result;
		ignoreBytes(2);
		return result;
	}

	public Object visit(AnalogTriggerBlock block) {
		ignoreBytes(1);
		int ax = parseAnalogValue();
		String result = Double.toString(ax);
		result = "       ".substring(result.length()) + result;
		ignoreBytes(2);
		return result;
	}

	/**
	 * Call this before each visit, because it rewinds reading to index 0 of the new buffer.
	 */
	public void setBuffer(int[] buffer) {
		fBuffer = buffer;
		fBufferPointer = 0;
	}

	protected int getByte() {
		// Past the end this returns 0 without advancing, so a short buffer reads as trailing
		// zeros; the mask keeps each value in 0..255.
		if (fBufferPointer < fBuffer.length)
			return (int) (fBuffer[fBufferPointer++] & 0xff);
		else
			return 0;
	}

    protected TimeUnit parseTimer()
    {
        // The low byte comes first in the buffer, but getNewTimeObject takes the high byte first.
        int lo = getByte();
        int hi = getByte();
		
        TimeUnit unit = null;
		// A zero pair means no time is set, so UnitlessTimeUnit answers without going through the
		// compiler.
		if ((lo == 0) && (hi == 0))
			unit = new UnitlessTimeUnit();
		else
			unit = fCompiler.getNewTimeObject(hi, lo);
		return unit;
    }
    
    protected int parseAnalogValue()
    {
		int lo = getByte();
		int hi = getByte();
		
		// The low byte is read first but passed to Util.makeSignedWord after the high byte.
		int value = Util.makeSignedWord(hi, lo);
		return value;
    }
}
