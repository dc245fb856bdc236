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
import DE.allevel.ad.logo.model.block.Float2IntegerBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.Integer2FloatBlock;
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
 * This visitor displays the actual values of the variable parameters of a block
 * 
 */
public class ActualValueVisitor extends Visitor
{

	protected static class UnitlessTimeUnit extends TimeUnit
	{
		private static final long serialVersionUID = 1L;
		public static final String UNIT_KEY = "dialog.timeParameter.noUnit"; //$NON-NLS-1$

		public String getDefaultUnitString()
		{
			return ""; //$NON-NLS-1$
		}

		public IntValueProperties getHigh()
		{
			return new IntValueProperties(0, 0, 0, 0, "error.dialog.invalidValue", "Invalid value");//$NON-NLS-4$ //$NON-NLS-3$
		}

		public int getHighValue()
		{
			return 0;
		}

		public int[] getLogoTime()
		{
			return new int[]
			{ 0, 0 };
		}

		public IntValueProperties getLow()
		{
			return new IntValueProperties(0, 0, 0, 0, "error.dialog.invalidValue", "Invalid value");//$NON-NLS-4$ //$NON-NLS-3$
		}

		public int getLowValue()
		{
			return 0;
		}

		public int getTimeValue()
		{
			return 0;
		}

		public String getUnitAbbreviation()
		{
			return " "; //$NON-NLS-1$
		}

		public String getUnitKey()
		{
			return UNIT_KEY;
		}

		public void setTime(int high, int low)
		{
		}

		public TimeUnit setTime(int value)
		{
			// Returns null instead of a new time unit.
			return null;
		}

		public String getLowValueUnitKey()
		{
			return ""; //$NON-NLS-1$
		}

		public String getLowValueUnitAbbreviation()
		{
			return ""; //$NON-NLS-1$
		}

	}

	/**
	 * Used only by the float and integer conversion blocks; the other multi-value blocks separate
	 * values with "\n".
	 */
	public static final String VALUE_SEPARATOR = "\r\n"; //$NON-NLS-1$

	protected CompilerFromLogo4 fCompiler = new CompilerFromLogo4();
	protected int[] fBuffer;
	protected int fBufferPointer;

	protected void ignoreBytes(int count)
	{
		for (int i = 0; i < count; i++)
		{
			getByte();
		}
	}

	public Object visit(OnDelayBlock onDelayBlock)
	{
		// PI Byte 11+ 0h wird ignoriert
		ignoreBytes(2);

		// Consumes 2 skipped and 2 timer bytes, 4 in all.
		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	public Object visit(AsymPulseGeneratorBlock asymPulseGeneratorBlock)
	{
		// PI Byte 11+ 0h wird ignoriert
		ignoreBytes(2);

		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	public Object visit(RandomBlock randomBlock)
	{
		// PI Byte 11+ 0h bis Byte 11+ 3h werden ignoriert
		ignoreBytes(4);

		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	public Object visit(OnOffDelayBlock onOffDelayBlock)
	{
		// PI Byte 11+ 0h bis Byte 11+ 3h werden ignoriert
		ignoreBytes(4);

		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	public Object visit(StairsSwitchBlock stairsSwitchBlock)
	{
		// PI Byte 11+ 0h werden ignoriert
		ignoreBytes(2);

		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	public Object visit(ComfortSwitchBlock comfortSwitchBlock)
	{
		// PI Byte 11+ 0h werden ignoriert
		ignoreBytes(2);

		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	public Object visit(WipingRelayPECBlock wipingRelayPECBlock)
	{
		// PI Byte 11+ 0h bis Byte 11+ 3h werden ignoriert
		ignoreBytes(4);

		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	public Object visit(ShiftRegisterBlock shiftRegisterBlock)
	{
		// PI ignoriert
		ignoreBytes(2);
		return ""; //$NON-NLS-1$
	}

	public Object visit(AnalogTriggerBlock analogTriggerBlock)
	{
		// PI Byte 11+ 1h
		ignoreBytes(1);

		// Byte 12 und Byte 13
		int ax = parseAnalogValue();
		String value = Integer.toString(ax);
		// Right-aligns to 7 characters, e.g. "-123" gets 3 leading spaces. A number longer than 7
		// characters throws StringIndexOutOfBoundsException.
		value = "       ".substring(value.length()) + value; //$NON-NLS-1$

		// Byte 14 und 15 werden ignoriert
		ignoreBytes(2);
		return value;
	}

	public Object visit(AnalogDeltaTriggerBlock analogDeltaTriggerBlock)
	{
		// PI Byte 11+ 1h
		ignoreBytes(1);

		// Byte 12 und Byte 13
		int ax = parseAnalogValue();
		String value = Integer.toString(ax);
		value = "       ".substring(value.length()) + value; //$NON-NLS-1$

		// Byte 14 und 15 werden ignoriert
		ignoreBytes(2);
		return value;
	}

	public Object visit(AnalogWatchdogBlock analogWatchdogBlock)
	{
		// PI Byte 11+ 1h
		ignoreBytes(1);

		int ax = parseAnalogValue();
		int aen = parseAnalogValue();

		// Other hardware skips 4 trailing bytes, Logo6 only 2, and Logo6 swaps the two values read
		// before.
		if (!(analogWatchdogBlock.getHardware() instanceof Logo6))
		{
			// Byte 14+ 0 bis Byte 15 werden ignoriert
			ignoreBytes(4);
		}
		else
		{
			// Logo6 liefert die beiden Werte in umgekehrter Reihenfolge
			int temp = ax;
			ax = aen;
			aen = temp;
			// Byte 14 und 15 werden ignoriert
			ignoreBytes(2);
		}

		String axValue = Integer.toString(ax);
		axValue = "       ".substring(axValue.length()) + axValue; //$NON-NLS-1$
		String aenValue = Integer.toString(aen);
		aenValue = "       ".substring(aenValue.length()) + aenValue; //$NON-NLS-1$

		StringBuffer value = new StringBuffer();
		value.append(axValue).append("\n").append(aenValue); //$NON-NLS-1$

		return value.toString();
	}

	public Object visit(AnalogComparatorBlock analogComparatorBlock)
	{
		// PI Byte 11+ 1h
		ignoreBytes(1);

		int ax = parseAnalogValue();
		int ay = parseAnalogValue();
		int delta = parseAnalogValue();

		String axValue = Integer.toString(ax);
		axValue = "       ".substring(axValue.length()) + axValue; //$NON-NLS-1$
		String ayValue = Integer.toString(ay);
		ayValue = "       ".substring(ayValue.length()) + ayValue; //$NON-NLS-1$
		String deltaValue = Integer.toString(delta);
		deltaValue = "       ".substring(deltaValue.length()) + deltaValue; //$NON-NLS-1$

		// Byte 18 bis Byte 21 werden ignoriert
		ignoreBytes(4);

		// separate analog values with new-line character
		return axValue + "\n" + ayValue + "\n" + deltaValue; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public Object visit(AmplifierBlock amplifierBlock)
	{
		// PI Byte 11+ 1h und Byte 12, dann 7 leerzeichen
		int ax = parseAnalogValue();
		String axValue = Integer.toString(ax);
		axValue = "       ".substring(axValue.length()) + axValue; //$NON-NLS-1$

		// Byte 14 und 15 werden ignoriert
		ignoreBytes(2);
		return axValue;
	}

	public Object visit(OffDelayBlock offDelayBlock)
	{
		// PI Byte 11+ 0h bis Byte 11+ 3h werden ignoriert
		ignoreBytes(4);

		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	public Object visit(RetentiveOnDelayBlock retentiveOnDelayBlock)
	{
		// PI Byte 11+ 0h bis Byte 11+ 3h werden ignoriert
		ignoreBytes(4);

		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	public Object visit(HoursCounterBlock hoursCounterBlock)
	{
		// PI Byte 11+ 1h werden ignoriert
		ignoreBytes(1);

		int mn = 0;
		// Little-endian, least significant byte first.
		mn += getByte();
		mn += (getByte() << 8);
		mn += (getByte() << 16);
		// The top two bits of the last byte are dropped, so MN is at most 0x3FFFFFFF. OT keeps all
		// 32 bits and turns negative when its last byte is 0x80 or more.
		mn += ((getByte() & 0x3F) << 24);

		int ot = 0;
		ot += getByte();
		ot += (getByte() << 8);
		ot += (getByte() << 16);
		ot += (getByte() << 24);

		// Byte 14 und 15 werden ignoriert
		ignoreBytes(2);

		return "OT=" + formatHoursCounterTime(ot) + "\nMN=" + formatHoursCounterTime(mn); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected String formatHoursCounterTime(int minutes)
	{
		// For example, 125 minutes gives "2:05".
		int hour = minutes / 60;
		int min = minutes % 60;
		String minuteString = Util.addLeadingZeros(Integer.toString(min), 2);
		return hour + ":" + minuteString; //$NON-NLS-1$
	}

	public Object visit(WipingRelayBlock wipingRelayBlock)
	{
		// PI a-1 bis a-0 werden ignoriert
		ignoreBytes(2);

		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	public Object visit(CounterBlock counterBlock)
	{
		// PI Byte 11+ 0h und 11+ 1h
		int cnt = 0;

		cnt += getByte();
		cnt += (getByte() << 8);
		cnt += (getByte() << 16);
		cnt += (getByte() << 24);

		String value = Integer.toString(cnt);

		// die folgenden 6 Bytes werden ignoriert
		ignoreBytes(6);

		return value;
	}

	public Object visit(TriggerBlock triggerBlock)
	{
		// PI Byte 11+ 0h und 11+ 1h
		ignoreBytes(2);

		int fa = 0;

		fa += getByte();
		fa += (getByte() << 8);

		String value = Integer.toString(fa);
		// Width 6 here, not 7. The unsigned 16-bit value is at most 65535, five characters.
		value = "      ".substring(value.length()) + value; //$NON-NLS-1$

		// Byte 14 bis 17 werden ignoriert
		ignoreBytes(4);

		return value;
	}

	public Object visit(AnalogMuxBlock analogMuxBlock)
	{
		// PI Byte 11+ 0h bis Ende
		int aq = parseAnalogValue();

		String aqValue = Integer.toString(aq);
		aqValue = "       ".substring(aqValue.length()) + aqValue; //$NON-NLS-1$

		// Byte 14 und Byte 15 werden ignoriert
		ignoreBytes(2);
		return aqValue;
	}

	public Object visit(AnalogMathsBlock analogMathsBlock)
	{
		// PI Byte 11+ 0h und 11+ 1h und dann 7 Leerzeichen
		int aq = parseAnalogValue();
		String aqValue = Integer.toString(aq);

		// 7 spaces
		aqValue = "       ".substring(aqValue.length()) + aqValue; //$NON-NLS-1$

		// Byte 14 und 15 werden ignoriert
		ignoreBytes(2);
		return aqValue;
	}

	public Object visit(MathDetectionBlock mathDetectionBlock)
	{
		// PI Byte 11+ 0h und 11+ 1h
		int state = getByte();
		ignoreBytes(2);

		// Bit 1 and bit 0 of the state byte are passed separately.
		return MathDetectionParameter.getStateText((state & 0x02) > 0, (state & 0x01) > 0);
	}

	public Object visit(PWMBlock pwmBlock)
	{
		// PI Byte 11+ 1h aq
		ignoreBytes(1);

		int ax = parseAnalogValue();

		// PI Byte 11+ 0h bis + 1h Zeitbasis
		TimeUnit timeUnit = parseTimer();

		StringBuffer value = new StringBuffer();
		// Double.toString gives e.g. "12.0", unpadded, unlike the other analog values.
		value.append(Double.toString(ax)).append("\n");
		value.append(timeUnit.getTimeAsString());
		
		// Bytes 14 bis 15 are ignored
		ignoreBytes(2);

		return value.toString();
	}

	public Object visit(RampControlBlock rampControlBlock)
	{
		// PI Byte 12 und 11+ 1 w (Ziel-Analogwert)
		ignoreBytes(2);
		int aq = parseAnalogValue();

		String aqValue = Integer.toString(aq);
		aqValue = "       ".substring(aqValue.length()) + aqValue; //$NON-NLS-1$

		// PI Byte 14+ 0 w bis Byte 18 w werden ignoriert
		ignoreBytes(10);
		return aqValue;
	}

	public Object visit(PIDBlock pidBlock)
	{
		// PI Byte 11+ 0w bis 16 w
		// Byte 17 die aktuelle Stellgröße für die Onlinetest-Symbolik holen
		ignoreBytes(9);
		int aq = parseAnalogValue();
		String aqValue = Integer.toString(aq);
		aqValue = "       ".substring(aqValue.length()) + aqValue;

		// PI Byte 18 w und 19 für
		// die aktuelle Regelgröße für die Onlinetest-Symbolik holen

		int pv = parseAnalogValue();
		// Besides returning a value, this stores AQ and PV on the block itself.
		pidBlock.setOnlineTestAQ(aq);
		pidBlock.setOnlineTestPV(pv);

		// PI Byte 20 und 21 werden ignoriert 
		ignoreBytes(2);

		return aqValue;
	}

	public Object visit(SoftkeyBlock softkeyBlock)
	{
		// PI Byte 11+ 0h zeigt Softkeystatus
		int state = getByte();
		// Any nonzero byte counts as On.
		String stateString = (state > 0) ? "On" : "Off"; //$NON-NLS-1$ //$NON-NLS-2$

		// Byte 14 bis 16 werden ignoriert
		ignoreBytes(3);
		return stateString;
	}

	public Object visit(Float2IntegerBlock f2iBlock)
	{
		// Doppelwort und Analogwert lesen
		int eAq = parseDoubleWord();
		int aq = parseAnalogValue();

		return Integer.toString(aq) + VALUE_SEPARATOR + Integer.toString(eAq);
	}

	public Object visit(Integer2FloatBlock i2fBlock)
	{
		// Doppelwort und Analogwert lesen
		int eAq = parseDoubleWord();
		int aq = parseAnalogValue();

		return Integer.toString(aq) + VALUE_SEPARATOR + Integer.toString(eAq);
	}

	// ------------------------------------------------------------------
	// Auxiliary methods
	// ------------------------------------------------------------------

	public void setBuffer(int[] buffer)
	{
		// Resets the read position to the start of the new buffer.
		fBuffer = buffer;
		fBufferPointer = 0;
	}

	protected int getByte()
	{
		// Reading past the end yields 0 rather than throwing; setBuffer must have been called
		// first.
		if (fBufferPointer < fBuffer.length)
		{
			// Masked to 0 to 255, e.g. -1 becomes 255.
			return fBuffer[fBufferPointer++] & 0xFF;
		}
		else
		{
			return 0;
		}
	}

	protected TimeUnit parseTimer()
	{
		int lowByte = getByte();
		int highByte = getByte();

		TimeUnit timeUnit = null;
		// Two zero bytes give a unitless timer without consulting the compiler.
		if (lowByte == 0 && highByte == 0)
		{
			timeUnit = new UnitlessTimeUnit();
		}
		else
		{
			// The bytes are read low first but passed high first.
			timeUnit = fCompiler.getNewTimeObject(highByte, lowByte);
		}
		return timeUnit;
	}

	protected int parseAnalogValue()
	{
		int ret = 0;
		int lowByte = getByte();
		int highByte = getByte();

		// Little-endian signed 16-bit word.
		ret = Util.makeSignedWord(highByte, lowByte);
		return ret;
	}

	protected int parseDoubleWord()
	{
		int int1 = 0;
		int byte1 = getByte();
		int byte2 = getByte();
		int byte3 = getByte();
		int byte4 = getByte();

		// byte1 is the least significant byte, byte4 the most significant.
		int1 = Util.makeSignedDoubleWord(byte4, byte3, byte2, byte1);
		return int1;
	}
}
