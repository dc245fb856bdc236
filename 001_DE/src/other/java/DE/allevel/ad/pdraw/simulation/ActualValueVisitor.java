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
 * Turns a block's actual values, read from a byte buffer, into display strings. Each visit
 * advances fBufferPointer by a fixed count. Reading one byte too many or too few shifts every
 * later value read from the same buffer.
 */
public class ActualValueVisitor extends Visitor{

	/**
	 * Pseudo TimeUnit, used within blocks without timer parameter
	 */
	protected static class UnitlessTimeUnit extends TimeUnit {
		/**
		 * Creates an instance with the special unit &quot;none&quot;.
		 */
		public UnitlessTimeUnit() {}
		/**
		 * The unit key used to access the language depending unit in the messages.properties.
		 */
		public static final String UNIT_KEY = "dialog.timeParameter.noUnit";
		/**
		 * Returns an empty string.
		 * @see DE.allevel.ad.logo.model.TimeUnit#getDefaultUnitString()
		 * @see DE.allevel.ad.logo.model.TimeUnit#getUnitKey()
		 */
		public String getDefaultUnitString() {
			return "";
		}
		/**
		 * Returns a meaningless object. Don't call this method!
		 * @see DE.allevel.ad.logo.model.TimeUnit#getHigh()
		 */
		public IntValueProperties getHigh() {
			return new IntValueProperties(0, 0, 0, 0, "error.dialog.invalidValue", "Invalid value");
		}
		/**
		 * Returns a meaningless value. Don't call this method!
		 * @see DE.allevel.ad.logo.model.TimeUnit#getHighValue()
		 */
		public int getHighValue() {
			return 0;
		}
		/**
		 * Returns a meaningless value. Don't call this method!
		 * @see DE.allevel.ad.logo.model.TimeUnit#getLogoTime()
		 */
		public int[] getLogoTime() {
			return new int[] {0, 0};
		}
		/**
		 * Returns a meaningless object. Don't call this method!
		 * @see DE.allevel.ad.logo.model.TimeUnit#getLow()
		 */
		public IntValueProperties getLow() {
			return new IntValueProperties(0, 0, 0, 0, "error.dialog.invalidValue", "Invalid value");
		}
		/**
		 * Returns a meaningless value. Don't call this method!
		 * @see DE.allevel.ad.logo.model.TimeUnit#getLowValue()
		 */
		public int getLowValue() {
			return 0;
		}
		/**
		 * Returns ' '.
		 * @see DE.allevel.ad.logo.model.TimeUnit#getUnitAbbreviation()
		 */
		public String getUnitAbbreviation() {
			return " ";
		}
		/**
		 * Returns the key of the special unit "none".
		 * @see DE.allevel.ad.logo.model.TimeUnit#getUnitKey()
		 */
		public String getUnitKey() {
			return UNIT_KEY;
		}
		/**
		 * Does nothing, but delivers no error message.
		 * @see DE.allevel.ad.logo.model.TimeUnit#setTime(int, int)
		 */
		public void setTime(int high, int low) {
		}
		/**
		 * Does nothing, but delivers no error message.
		 * @see DE.allevel.ad.logo.model.TimeUnit#setTime(int)
		 */
		public TimeUnit setTime(int value) {
			return null;
		}
		/**
		 * Returns an empty string.
		 * @see DE.allevel.ad.logo.model.TimeUnit#getLowValueUnitKey()
		 */
		public String getLowValueUnitKey() {
			return "";
		}
		/**
		 * Returns an empty string.
		 * @see DE.allevel.ad.logo.model.TimeUnit#getLowValueUnitAbbreviation()
		 */
		public String getLowValueUnitAbbreviation() {
			return "";
		}
	} // inner class UnitlessTimeUnit
	
	
	/**
	 * One entry per byte. getByte keeps only the low 8 bits of each entry.
	 */
	protected int[] fBuffer;

	/**
	 * Index of the next read byte.
	 */
	protected int fBufferPointer;
	
	protected CompilerFromLogo4 fCompiler = new CompilerFromLogo4();
	
	/**
	 * Four bytes in all: two skipped, then a two-byte timer.
	 */
	public Object visit(OnDelayBlock onDelayBlock) {
		getByte();
		getByte();
		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}
	
	/* 
	 * (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.visitor.build.Visitor#visit(DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock)
	 * todo: check why 2 times getByte() is called
	 */
	public Object visit(AsymPulseGeneratorBlock asymPulseGeneratorBlock){
		getByte();
		getByte();
		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	/**
	 * Six bytes in all: four status bytes, then the timer.
	 */
	public Object visit(RandomBlock randomBlock){
	
		// RUN	F_STARTTIMER		Logo time and reference time
		// STOP	F_RDY				Logo time and reference time


		getByte();	//wRDY status (not used)
		getByte();	//wSD status (not used)
		getByte();
		getByte();

		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}


	/**
	 * Six bytes in all: four skipped, then the timer.
	 */
	public Object visit(OnOffDelayBlock onOffDelayBlock){
		getByte();
		getByte();
		getByte();
		getByte();
		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	public Object visit(StairsSwitchBlock stairsSwitchBlock) {
		getByte();
		getByte();
		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	public Object visit(ComfortSwitchBlock comfortSwitchBlock) {
		getByte();
		getByte();
		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	public Object visit(WipingRelayPECBlock wipingRelayPECBlock){
		getByte();
		getByte();
		getByte();
		getByte();
		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	/**
	 * Consumes two bytes and shows nothing.
	 */
	public Object visit(ShiftRegisterBlock shiftRegisterBlock){
		getByte();
		getByte();
		return "";
	}

	public Object visit(AnalogTriggerBlock analogTriggerBlock){
		getByte(); //wStatus (not used)
		int ax = parseAnalogValue();
		String value = Double.toString(ax);
		// The seven-space prefix right-aligns the value to width 7. For example, 123 becomes
		// "123.0", padded with two spaces. A string longer than seven characters is shown
		// unpadded.
		value = "       ".substring(Math.min(7, value.length())) + value;
		getByte();
		getByte();
		return value;
	}

	public Object visit(AnalogDeltaTriggerBlock analogDeltaTriggerBlock){
		getByte(); //wStatus (not used)
		int ax = parseAnalogValue();
		String value = Double.toString(ax);
		value = "       ".substring(Math.min(7, value.length())) + value;
		getByte();
		getByte();
		return value;
	}

	public Object visit(AnalogWatchdogBlock analogWatchdogBlock){
		getByte(); //wStatus (not used)
		int ax = parseAnalogValue();
		// The watchdog reads two analog values, then two bytes. Other hardware than Logo6 has two
		// more bytes and zero-padded values of width 6. Logo6 shows them in swapped order.
		int aen = parseAnalogValue();
		//4 ax + 0x10 (16) = aen
		//3 aen + 0x10 (16) = ax
		StringBuffer value = new StringBuffer();
		getByte(); //wOldPosOut (not used)
		getByte(); //dummy necessary only in Logo! ?
		try
		{
			if(! (analogWatchdogBlock.getHardware() instanceof Logo6)) 
			{
				getByte();
				getByte();
				value.append(Util.addLeadingZeros(Double.toString(ax), 6)).append("\n");
				value.append(Util.addLeadingZeros(Double.toString(aen), 6));
			}
			else
			{
				int temp=ax;
				ax=aen;
				aen=temp;
				value.append(Double.toString(ax)).append("\n");
				value.append(Double.toString(aen));
			}
		}
		catch (Exception e)
		{
		}
		return value.toString();
	}
	
	/**
	 * Eleven bytes in all: status, three analog words, then four skipped bytes.
	 */
	public Object visit(AnalogComparatorBlock analogComparatorBlock){
		getByte(); //wStatus (not used)
		int ax = parseAnalogValue();
		int ay = parseAnalogValue();
		int delta = parseAnalogValue();
		String axValue = Integer.toString(ax);
		axValue = "       ".substring(axValue.length()) + axValue;
		String ayValue = Integer.toString(ay);
		ayValue = "       ".substring(ayValue.length()) + ayValue;
		String deltaValue = Integer.toString(delta);
		deltaValue = "       ".substring(deltaValue.length()) + deltaValue;
		getByte(); //wOldPosOut (not used)
		getByte(); //dummy necessary only in Logo!
		getByte(); //??? change AP
		getByte();
		return axValue + "\n" + ayValue + "\n" + deltaValue;
	}
	
	/**
	 * Four bytes in all: one analog word, then two skipped bytes.
	 */
	public Object visit(AmplifierBlock amplifierBlock) {
		int ax = parseAnalogValue();
		String axValue = Integer.toString(ax);
		axValue = "       ".substring(axValue.length()) + axValue;
		getByte(); //wOldPosOut (not used)
		getByte(); //dummy necessary only in Logo!
		return axValue;
	}

	public Object visit(OffDelayBlock offDelayBlock){
		getByte(); //wRDY status (not used)
		getByte(); //wSD status (not used)
		getByte();
		getByte();
		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	public Object visit(RetentiveOnDelayBlock retentiveOnDelayBlock){
		getByte();
		getByte();
		getByte();
		getByte();
		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}

	/**
	 * Both values are minutes, stored little-endian. MN keeps only 6 bits of its top byte, so its
	 * maximum is 0x3FFFFFFF. OT uses all 32 bits, so a top byte of 0x80 or more gives a negative
	 * int. Eleven bytes in all, with the leading byte and the two trailing ones.
	 */
	public Object visit(HoursCounterBlock hoursCounterBlock){
		getByte();
		int mn = 0;
		mn += getByte();
		mn += getByte() << 8;
		mn += getByte() << 16;
		mn += (getByte() & 0x3F) << 24;
		int ot = 0;
		ot += getByte();
		ot += getByte() << 8;
		ot += getByte() << 16;
		ot += getByte() << 24;
		 // Gate-Zustand nicht interessant
		getByte();
		//bEdgeStored
		getByte();
		return "OT=" + formatHoursCounterTime(ot) + "\nMN=" + formatHoursCounterTime(mn);
	}
	
	/**
	 * Minutes to H:MM, for example 125 gives "2:05". Hours are not limited to 24.
	 */
	private String formatHoursCounterTime(int minutes) {
		int hour = minutes / 60;
		int min = minutes % 60;
		String minuteString = Util.addLeadingZeros(Integer.toString(min), 2);
		return hour + ":" + minuteString;
	}
	public Object visit(WipingRelayBlock wipingRelayBlock){
		getByte(); //wRDY status (not used)
		getByte(); //wSD status (not used)
		TimeUnit timeUnit = parseTimer();
		return timeUnit.getTimeAsString();
	}
	
	/**
	 * 32-bit little-endian count, for example bytes 10 27 00 00 (hex) give 10000. Six bytes follow
	 * and are skipped.
	 */
	public Object visit(CounterBlock counterBlock){
		int cnt = 0;
		cnt += getByte();
		cnt += getByte() << 8;
		cnt += getByte() << 16;
		cnt += getByte() << 24;
		String value = Integer.toString(cnt);
		// here must be shown always absolute values instead of digital state
		getByte();
		getByte();
		getByte();
		getByte();
		getByte();
		getByte();
		return value;
	}
	
	/**
	 * 16-bit little-endian value, 0..65535, right-aligned to width 6 by the six-space prefix.
	 * Eight bytes in all.
	 */
	public Object visit(TriggerBlock triggerBlock){
		getByte(); //wRDY status (not used)
		getByte(); //wSD status (not used)
		int fa = 0;
		fa += getByte();
		fa += getByte() << 8;
		getByte();
		getByte();
		String value = Integer.toString(fa);
		value = "      ".substring(value.length()) + value;
		getByte(); //ax won't be shown!
		getByte();
		return value;
	}
	
	public Object visit(AnalogMuxBlock block) {
		int aq = parseAnalogValue();
		String aqValue = Integer.toString(aq);
		aqValue = "       ".substring(aqValue.length()) + aqValue;
		getByte(); //wOldPosOut (not used)
		getByte(); //dummy necessary only in Logo!
		return aqValue;
	}
	
	public Object visit(AnalogMathsBlock block) {
		int aq = parseAnalogValue();
		String aqValue = Integer.toString(aq);
		aqValue = "       ".substring(aqValue.length()) + aqValue;
		getByte();
		getByte();
		return aqValue;
	}
	
	/**
	 * Bit 1 and bit 0 of the state byte give the two flags. For example, 3 sets both and 2 only
	 * the first.
	 */
	public Object visit(MathDetectionBlock block){
		int state=getByte();
		getByte(); //wBase (not used)
		getByte(); //dummy necessary only in Logo!
		
		return MathDetectionParameter.getStateText((state&2)>0,(state&1)>0);
	}

	/**
	 * Unlike most blocks, the analog value here is shown through Double.toString, so 50 appears as
	 * "50.0".
	 */
	public Object visit(PWMBlock block){
		getByte(); //wStatus (not used)
		int ax = parseAnalogValue();
		TimeUnit timeUnit = parseTimer();
		StringBuffer value = new StringBuffer();
		value.append(Double.toString(ax)).append("\n");	
		value.append(timeUnit.getTimeAsString());
		getByte();
		getByte();
		return value.toString();
	}
	
	/**
	 * Fourteen bytes in all: two skipped, one analog word, then ten skipped.
	 */
	public Object visit(RampControlBlock block){
		getByte();  //wStatus (not used)
		getByte();  //dummy byte for functionCode 20h
		int aq = parseAnalogValue();
		String aqValue = Integer.toString(aq);
		aqValue = "       ".substring(aqValue.length()) + aqValue;
		getByte(); //wOldPosOut (not used)
		getByte(); //dummy necessary only in Logo!
		getByte(); //wAPStatus
		getByte(); //wAPPos
		getByte(); //wOldStatus
		getByte(); //dummy byte for Microelektronika
		getByte(); //lAct
		getByte(); 
		getByte(); //wPortNum
		getByte(); //dummy byte for Microelektronika
		return aqValue;
	}

	/**
	 * Besides returning AQ, this writes AQ and PV into the block.
	 */
	public Object visit(PIDBlock block){
    /*Inputs block */
		getByte(); //wAPStatus (not used)
		getByte(); //pos (not used)
		getByte(); //MW
		getByte(); //dummy byte for Logo!
		getByte(); //RW
		getByte(); //dummy byte for Logo!
		getByte(); //RhW
		getByte(); //dummy byte for Logo!
		getByte(); //LT
		
	
		int aq  = parseAnalogValue();
		String aqValue = Integer.toString(aq);
		aqValue = "       ".substring(aqValue.length()) + aqValue;
		int pv  = parseAnalogValue();
	
		getByte();//wSampleRem (not used)
		getByte(); //dummy byte for Logo!
		
		block.setOnlineTestAQ(aq);
		block.setOnlineTestPV(pv);
		
		return aqValue;
	}
	
	/**
	 * Any nonzero first byte shows "On". Four bytes in all.
	 */
	public Object visit(SoftkeyBlock shiftRegisterBlock){
		int state = getByte();
		String stateString = state > 0 ? "On" : "Off";
		getByte();
		getByte();
		getByte();
		return stateString;
	}
	
	/**
	 * Sets the buffer to read from and resets the read position.
	 */
	public void setBuffer(int[] buffer) {
		fBuffer = buffer; 
		fBufferPointer = 0;
	}

	/**
	 * Reads one Byte out of the buffer
	 * @return The read byte without sign (0..255)
	 */
	protected int getByte() {
		// Reading past the end of fBuffer throws ArrayIndexOutOfBoundsException.
		return (int) fBuffer[fBufferPointer++] & 255;
	}

	/**
	 * Reads the time from the buffer.
	 * @see DE.allevel.ad.logo.model.TimeUnit
	 * @return The time setting from the buffer.
	 */
	protected TimeUnit parseTimer() {
		// Low byte first. Note that getNewTimeObject takes the high byte first.
		int tLow = getByte();
		int tHigh = getByte();
		TimeUnit timeUnit = null;
		// Both bytes zero means the block has no timer value, shown with the unitless pseudo unit.
		if ((tLow == 0) && (tHigh == 0)) {
			timeUnit = new UnitlessTimeUnit();
		} else {
			timeUnit = fCompiler.getNewTimeObject(tHigh, tLow);
		}
		return timeUnit;
	}

	/**
	 * Reads an analog value (low byte, then high byte) from the buffer.
	 * @return The decoded analog value.
	 */
	protected int parseAnalogValue() {
		// Two bytes, low first. Util.makeSignedWord is given the high byte first.
		int ax = 0;
		int lowByte = getByte();
		int highByte = getByte();
		ax = Util.makeSignedWord(highByte, lowByte);
		return ax;
	}
}
