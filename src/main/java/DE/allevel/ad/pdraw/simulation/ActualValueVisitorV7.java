/*
 * Produces the display text for actual block values in offline simulation, with one visit overload
 * per block type that reads values through the inherited getByte, parseAnalogValue and parseTimer
 * calls. Each overload asks the wiring diagram captured at construction for the block's outest
 * block. When that is a UDFBlock, getOnlineTestTextForUDF rewrites each raw value, prefixing the
 * matching UDF parameter identifier and "=", or returning an empty string when no UDF parameter
 * matches. Most overloads hand non-UDF blocks to the base visitor, and values of one block are
 * joined with newlines in read order.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ClockHours;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AmplifierBlock;
import DE.allevel.ad.logo.model.block.AnalogComparatorBlock;
import DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogFilterBlock;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
import DE.allevel.ad.logo.model.block.AnalogTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogWatchdogBlock;
import DE.allevel.ad.logo.model.block.AstronomicalClockBlock;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.AverageValueBlock;
import DE.allevel.ad.logo.model.block.ComfortSwitchBlock;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
import DE.allevel.ad.logo.model.block.MaxMinBlock;
import DE.allevel.ad.logo.model.block.OffDelayBlock;
import DE.allevel.ad.logo.model.block.OnDelayBlock;
import DE.allevel.ad.logo.model.block.OnOffDelayBlock;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.block.PWMBlock;
import DE.allevel.ad.logo.model.block.RampControlBlock;
import DE.allevel.ad.logo.model.block.RandomBlock;
import DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.block.StairsSwitchBlock;
import DE.allevel.ad.logo.model.block.StopWatchBlock;
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;
import DE.allevel.ad.logo.model.block.WipingRelayPECBlock;
import DE.allevel.ad.logo.model.hardware.Logo6;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFParameterItem;

/**
 * This class is for generating actual values in offline simulation for V7
 *
 */

public class ActualValueVisitorV7 extends ActualValueVisitor{
	/**
	 * Wiring diagram of the model that belonged to the active top-level view when this visitor was
	 * constructed; every visit uses it to find a block's outest block.
	 */
	WiringDiagram fWD=null;
	/**
     * Konstruktor
     */
	public ActualValueVisitorV7(){
		super();
		// The diagram is fetched once, so a visitor keeps using this diagram even if another view
		// becomes active later; the cast requires the active view's model to be a LogoDrawing.
		fWD=((LogoDrawing) Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getModel()).getWiringDiagram();
	}
	
	/**
	 * Unlike most overloads, this one parses the analog value itself in both cases, so a block
	 * outside a UDF gets the plain number and never reaches the base visitor.
	 */
	public Object visit(AnalogFilterBlock analogFilterBlock) {
		int aq = parseAnalogValue();
		String aqValue = Integer.toString(aq);
		Block topBlock=fWD.getOutestBlock(analogFilterBlock);
		if (topBlock instanceof UDFBlock){
			aqValue=getOnlineTestTextForUDF(analogFilterBlock,(UDFBlock)topBlock,"Aq",aqValue);
		}
		return aqValue;
	}
	/**
	 * Overrides the inherited method with an empty body, so every ignoreBytes call made in this
	 * class reads nothing.
	 */
	protected void ignoreBytes(int count){};
	/**
	 * Same pattern as the analog filter: the value is always parsed here and only the UDF case
	 * adds the identifier prefix.
	 */
	public Object visit( AverageValueBlock averageValueBlock ) {
		int aq = parseAnalogValue();
		String aqValue = Integer.toString(aq);
		Block topBlock=fWD.getOutestBlock(averageValueBlock);
		if (topBlock instanceof UDFBlock){
			aqValue=getOnlineTestTextForUDF(averageValueBlock,(UDFBlock)topBlock,"Aq",aqValue);
		}
		return aqValue;
	}
	
	public Object visit( AstronomicalClockBlock astronomicalClockBlock ) {
		// TR is read before TS, so swapping these two lines would swap the two times shown on the
		// returned lines.
		TimeUnit TR = parseClockTimer();
		TimeUnit TS = parseClockTimer();
		String trValue=TR.getTimeAsString();
		String tsValue=TS.getTimeAsString();
		Block topBlock=fWD.getOutestBlock(astronomicalClockBlock);
		if (topBlock instanceof UDFBlock){
			trValue=getOnlineTestTextForUDF(astronomicalClockBlock,(UDFBlock)topBlock,"TR",trValue);
			tsValue=getOnlineTestTextForUDF(astronomicalClockBlock,(UDFBlock)topBlock,"TS",tsValue);
		}
		// Two lines, sunrise-style TR first and TS second, each possibly empty when its parameter
		// has no UDF mapping.
		return trValue + "\n" + tsValue;
    }

    private TimeUnit parseClockTimer()
    {
    	int lowByte = getByte();
    	int highByte = getByte();
			
    	TimeUnit timeUnit = null;
    	
    	// The first byte read becomes the low half of the word; the mask that follows keeps only
    	// the low 14 bits, so the minute count lies in 0..16383 whatever sign the word had.
    	int timeValue = Util.makeSignedWord(highByte,lowByte);    		
    	timeValue &= 0x3FFF;

    	timeUnit = new ClockHours();
    	// Splits the minute count into hours and minutes, e.g. 750 gives 12 h 30 min and the
    	// maximum 16383 gives 273 h 3 min.
    	timeUnit.setTime(timeValue / 60, timeValue % 60);
    	
        return timeUnit;
    }

	
	/**
	 * Parses the value in both cases, like the analog filter overload.
	 */
	public Object visit( MaxMinBlock maxMinBlock ) {
		int aq = parseAnalogValue();
		String aqValue = Integer.toString(aq);
		Block topBlock=fWD.getOutestBlock(maxMinBlock);
		if (topBlock instanceof UDFBlock){
			aqValue=getOnlineTestTextForUDF(maxMinBlock,(UDFBlock)topBlock,"Aq",aqValue);
		}
		return aqValue;
	}
	
	public Object visit( StopWatchBlock stopWatchBlock ) {
		int aq = parseAnalogValue();
		// For example, a parsed value of -1 is shown as 65535.
		aq &= 0xFFFF;  /* Only the lower 16 Bit is valid */
		String aqValue = Integer.toString(aq);
		Block topBlock=fWD.getOutestBlock(stopWatchBlock);
		if (topBlock instanceof UDFBlock){
			aqValue=getOnlineTestTextForUDF(stopWatchBlock,(UDFBlock)topBlock,"Aq",aqValue);
		}
		return aqValue;
	}

	/**
	 * Only the UDF case is parsed here; Ax, Ay and the difference value are read in that order and
	 * must stay in that order to land on the right identifiers.
	 */
	public Object visit( AnalogComparatorBlock analogComparatorBlock ){
		Block topBlock=fWD.getOutestBlock(analogComparatorBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(1);
			int ax = parseAnalogValue();
			int ay = parseAnalogValue();
			int delta = parseAnalogValue();
			
			String axValue = Integer.toString(ax);
			String ayValue = Integer.toString(ay);
			String deltaValue = Integer.toString(delta);
			
			ignoreBytes( 4 );

			axValue=getOnlineTestTextForUDF(analogComparatorBlock,(UDFBlock)topBlock,"Ax",axValue);
			ayValue=getOnlineTestTextForUDF(analogComparatorBlock,(UDFBlock)topBlock,"Ay",ayValue);
			// The third value is looked up under the identifier AxAy, not Delta.
			deltaValue=getOnlineTestTextForUDF(analogComparatorBlock,(UDFBlock)topBlock,"AxAy",deltaValue);
			
			return axValue + "\n" + ayValue + "\n" + deltaValue;
				  			
		} else {
			return super.visit(analogComparatorBlock);
		}
	}
		
	public Object visit( AnalogDeltaTriggerBlock analogDeltaTriggerBlock ){
		Block topBlock=fWD.getOutestBlock(analogDeltaTriggerBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(1);
			int ax = parseAnalogValue();
			// Double.toString shows the integer with a fractional part, e.g. 250 becomes "250.0",
			// unlike the Integer.toString used for the Aq values.
			String axValue = Double.toString(ax);
			ignoreBytes( 2 );
			axValue=getOnlineTestTextForUDF(analogDeltaTriggerBlock,(UDFBlock)topBlock,"Ax",axValue);
			return axValue;
				  			
		} else {
			return super.visit(analogDeltaTriggerBlock);
		}
	}

	public Object visit( AnalogMathsBlock analogMathsBlock ){
		Block topBlock=fWD.getOutestBlock(analogMathsBlock);
		if (topBlock instanceof UDFBlock){
			int aq = parseAnalogValue();
			String aqValue = Integer.toString(aq);
			ignoreBytes( 2 );
			aqValue=getOnlineTestTextForUDF(analogMathsBlock,(UDFBlock)topBlock,"Aq",aqValue);
			return aqValue;
		} else {
			return super.visit(analogMathsBlock);
		}
		
	}
	
	public Object visit(AnalogMuxBlock analogMuxBlock ){
		Block topBlock=fWD.getOutestBlock(analogMuxBlock);
		if (topBlock instanceof UDFBlock){
			int aq = parseAnalogValue();
			String aqValue = Integer.toString(aq);
			ignoreBytes( 2 );
			aqValue=getOnlineTestTextForUDF(analogMuxBlock,(UDFBlock)topBlock,"Aq",aqValue);
			return aqValue;
		} else {
			return super.visit(analogMuxBlock);
		}
		
	}
	
	public Object visit( AnalogTriggerBlock analogTriggerBlock ){
		Block topBlock=fWD.getOutestBlock(analogTriggerBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(1);
			int ax = parseAnalogValue();
			String axValue = Double.toString(ax);
			ignoreBytes( 2 );
			axValue=getOnlineTestTextForUDF(analogTriggerBlock,(UDFBlock)topBlock,"Ax",axValue);
			return axValue;
				  			
		} else {
			return super.visit(analogTriggerBlock);
		}
	}
	
	public Object visit( AnalogWatchdogBlock analogWatchdogBlock ){
		Block topBlock=fWD.getOutestBlock(analogWatchdogBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(1);
			int ax = parseAnalogValue();
			int aen = parseAnalogValue();
			
			// On Logo6 hardware the first value read is shown as Aen and the second as Ax; on any
			// other hardware the first is Ax and the second Aen.
			if (!(analogWatchdogBlock.getHardware() instanceof Logo6)) {
				ignoreBytes(4);    
			}
			else {
				int temp = ax;
				ax = aen;
				aen = temp;
				ignoreBytes(2);
			}
			
			String axValue = Double.toString(ax);
			String aenValue = Double.toString(aen);
			axValue=getOnlineTestTextForUDF(analogWatchdogBlock,(UDFBlock)topBlock,"Ax",axValue);
			aenValue=getOnlineTestTextForUDF(analogWatchdogBlock,(UDFBlock)topBlock,"Aen",aenValue);
			// Result is the Ax line, a newline, then the Aen line.
			StringBuffer value=new StringBuffer();
			value.append(axValue).append("\n").append(aenValue);
			return value.toString();
		} else {
			return super.visit(analogWatchdogBlock);
		}
		
	}
	
	public Object visit( AsymPulseGeneratorBlock asymPulseGeneratorBlock ){
		Block topBlock=fWD.getOutestBlock(asymPulseGeneratorBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(2);
			// The timer's own string form is used as the raw Ta text.
			TimeUnit timeUnit = parseTimer();
			String  taValue=timeUnit.getTimeAsString();
			taValue=getOnlineTestTextForUDF(asymPulseGeneratorBlock,(UDFBlock)topBlock,"Ta",taValue);
			return taValue;
				  			
		} else {
			return super.visit(asymPulseGeneratorBlock);
		}
	}
	
	public Object visit( ComfortSwitchBlock comfortSwitchBlock ){
		Block topBlock=fWD.getOutestBlock(comfortSwitchBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(2);
			TimeUnit timeUnit = parseTimer();
			String taValue=timeUnit.getTimeAsString();
			taValue=getOnlineTestTextForUDF(comfortSwitchBlock,(UDFBlock)topBlock,"Ta",taValue);
			return taValue;
				  			
		} else {
			return super.visit(comfortSwitchBlock);
		}
	}
	
	public Object visit(CounterBlock counterBlock){
		Block topBlock=fWD.getOutestBlock(counterBlock);
		if (topBlock instanceof UDFBlock){
			int cnt = 0;
			// Assembled little-endian: values 0x10, 0x27, 0x00, 0x00 give 0x2710, i.e. 10000; a
			// fourth value of 0x80 or more sets the sign bit, so the text shows a negative number.
			cnt += getByte();
			cnt += getByte() << 8;
			cnt += getByte() << 16;
			cnt += getByte() << 24;
			String cntValue = Integer.toString(cnt);
			ignoreBytes( 6 );
			cntValue=getOnlineTestTextForUDF(counterBlock,(UDFBlock)topBlock,"Cnt",cntValue);
			return cntValue;
		} else {
			return super.visit(counterBlock);
		}
	}
	
	public Object visit(HoursCounterBlock hoursCounterBlock){
		Block topBlock=fWD.getOutestBlock(hoursCounterBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(1);
			int mn = 0;
			mn += getByte();
			mn += getByte() << 8;
			mn += getByte() << 16;
			// Only the low 6 bits of the fourth value are kept for mn, so if each getByte value is
			// 0..255, mn stays in 0..0x3FFFFFFF and is never negative, while ot keeps all 32 bits.
			mn += ( getByte() & 0x3F ) << 24;
			
			int ot = 0;
			ot += getByte();
			ot += getByte() << 8;
			ot += getByte() << 16;
			ot += getByte() << 24;
			
			ignoreBytes( 2 );
			
			// Both counts go through the inherited formatHoursCounterTime, with MN shown before
			// OT.
			String mnValue = formatHoursCounterTime( mn );
			String otValue = formatHoursCounterTime( ot );

			mnValue=getOnlineTestTextForUDF(hoursCounterBlock,(UDFBlock)topBlock,"MN",mnValue);
			otValue=getOnlineTestTextForUDF(hoursCounterBlock,(UDFBlock)topBlock,"OT",otValue);
			return mnValue + "\n" + otValue;
				  			
		} else {
			return super.visit(hoursCounterBlock);
		}
	}
		
	
	public Object visit( MathDetectionBlock mathDetectionBlock ){
		Block topBlock=fWD.getOutestBlock(mathDetectionBlock);
		if (topBlock instanceof UDFBlock){
			// One status value carries both flags and is read before the texts are chosen.
			int state = getByte();
			ignoreBytes( 2 );
			
			// Bit 0 selects Overflow and bit 1 selects Zero_div, so a state of 3 shows both errors
			// and 0 shows No Error twice.
			String oeValue = ( state & 0x1 ) > 0 ? "Overflow" : "No Error" ;
			String zeValue = ( state & 0x2 ) > 0 ? "Zero_div" : "No Error" ;
			
			oeValue=getOnlineTestTextForUDF(mathDetectionBlock,(UDFBlock)topBlock,"OE",oeValue);
			zeValue=getOnlineTestTextForUDF(mathDetectionBlock,(UDFBlock)topBlock,"ZE",zeValue);
			return oeValue + "\n" + zeValue;
				  			
		} else {
			return super.visit(mathDetectionBlock);
		}
	}
	
	/**
	 * Same timer pattern as the on-delay overload, with a larger ignoreBytes count before the
	 * timer.
	 */
	public Object visit(OffDelayBlock offDelayBlock){
		Block topBlock=fWD.getOutestBlock(offDelayBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(4);
			TimeUnit timeUnit = parseTimer();
			String  taValue=timeUnit.getTimeAsString();
			taValue=getOnlineTestTextForUDF(offDelayBlock,(UDFBlock)topBlock,"Ta",taValue);
			return taValue;
				  			
		} else {
			return super.visit(offDelayBlock);
		}
	}
	
	public Object visit(OnDelayBlock onDelayBlock) {
		Block topBlock=fWD.getOutestBlock(onDelayBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(2);
			TimeUnit timeUnit = parseTimer();
			String  taValue=timeUnit.getTimeAsString();
			taValue=getOnlineTestTextForUDF(onDelayBlock,(UDFBlock)topBlock,"Ta",taValue);
			return taValue;
				  			
		} else {
			return super.visit(onDelayBlock);
		}
	}
	public Object visit(OnOffDelayBlock onOffDelayBlock) {
		Block topBlock=fWD.getOutestBlock(onOffDelayBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(4);
			TimeUnit timeUnit = parseTimer();
			String  taValue=timeUnit.getTimeAsString();
			taValue=getOnlineTestTextForUDF(onOffDelayBlock,(UDFBlock)topBlock,"Ta",taValue);
			return taValue;
				  			
		} else {
			return super.visit(onOffDelayBlock);
		}
	}
	
	public Object visit(RandomBlock randomBlock) {
		Block topBlock=fWD.getOutestBlock(randomBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(4);
			TimeUnit timeUnit = parseTimer();
			String  taValue=timeUnit.getTimeAsString();
			taValue=getOnlineTestTextForUDF(randomBlock,(UDFBlock)topBlock,"Ta",taValue);
			return taValue;
				  			
		} else {
			return super.visit(randomBlock);
		}
	}
	/**
	 * Besides returning the Aq text, the UDF case stores the parsed output and process values on
	 * the block itself; the non-UDF case leaves this to the base visitor.
	 */
	public Object visit(PIDBlock block) {
		Block topBlock=fWD.getOutestBlock(block);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(9);
			int aq = parseAnalogValue();
			String aqValue = Integer.toString( aq);
			// The process value is read after the output value and is only stored, never shown.
			int pv = parseAnalogValue();
			
			block.setOnlineTestAQ( aq );
			block.setOnlineTestPV( pv );

			ignoreBytes(2);
			aqValue=getOnlineTestTextForUDF(block,(UDFBlock)topBlock,"Aq",aqValue);
			return aqValue;
		} else {
			return super.visit(block);
		}
	}
	
	public Object visit(PWMBlock block) {
		Block topBlock=fWD.getOutestBlock(block);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(1);
			
			int ax = parseAnalogValue();
			
			// The timer is read only to move past it; its value is discarded and the text shows
			// just the analog value under the Ax_T identifier.
			parseTimer();
			
			ignoreBytes(2);
			
			return getOnlineTestTextForUDF( block, (UDFBlock)topBlock, "Ax_T", Double.toString( ax) );
		} else {
			return super.visit(block);
		}
	}
	
	public Object visit(RampControlBlock rampControlBlock){
		Block topBlock=fWD.getOutestBlock(rampControlBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes( 2 );
			
			// Only the ramp's output value is shown.
			int aq = parseAnalogValue();
			String aqValue = Integer.toString(aq);
			
			ignoreBytes( 8*1 + 2 );
			aqValue=getOnlineTestTextForUDF(rampControlBlock,(UDFBlock)topBlock,"Aq",aqValue);
			return aqValue;
		} else {
			return super.visit(rampControlBlock);
		}
	}

	
	public Object visit(RetentiveOnDelayBlock retentiveOnDelayBlock) {
		Block topBlock=fWD.getOutestBlock(retentiveOnDelayBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(4);
			TimeUnit timeUnit = parseTimer();
			String  taValue=timeUnit.getTimeAsString();
			taValue=getOnlineTestTextForUDF(retentiveOnDelayBlock,(UDFBlock)topBlock,"Ta",taValue);
			return taValue;
				  			
		} else {
			return super.visit(retentiveOnDelayBlock);
		}
	}
	
	/**
	 * The non-UDF case is left to the base visitor.
	 */
	public Object visit(SoftkeyBlock softkeyBlock) {
		Block topBlock=fWD.getOutestBlock(softkeyBlock);
		if (topBlock instanceof UDFBlock){
			int state = getByte();

			// Any positive state shows On, and zero or a negative value shows Off.
			String stateString = state > 0 ? "On" : "Off";
			
			ignoreBytes( 2 + 1 );    /* 2 + Alignment */

			// The State identifier decides whether the On/Off text is shown at all.
			stateString = getOnlineTestTextForUDF( softkeyBlock, (UDFBlock)topBlock, "State", stateString );
			
			return stateString;
		} else {
			return super.visit(softkeyBlock);
		}
	}
	
	public Object visit(StairsSwitchBlock stairsSwitchBlock) {
		Block topBlock=fWD.getOutestBlock(stairsSwitchBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(2);
			TimeUnit timeUnit = parseTimer();
			String  taValue=timeUnit.getTimeAsString();
			taValue=getOnlineTestTextForUDF(stairsSwitchBlock,(UDFBlock)topBlock,"Ta",taValue);
			return taValue;
				  			
		} else {
			return super.visit(stairsSwitchBlock);
		}
	}
	
	public Object visit(TriggerBlock triggerBlock) {
		Block topBlock=fWD.getOutestBlock(triggerBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes( 2 );
			
	        // Two values combined little-endian, e.g. 0xE8 then 0x03 give 1000.
	        int fa = 0;
	        fa += getByte();
	        fa += getByte() << 8;
	        
	        String faValue = Integer.toString( fa );
	        
	        ignoreBytes( 4 );
	        // The identifier used is the lowercase fa.
	        faValue=getOnlineTestTextForUDF(triggerBlock,(UDFBlock)topBlock,"fa",faValue);
			return faValue;
		} else {
			return super.visit(triggerBlock);
		}
	}
	/**
	 * Timer pattern shared with the on-delay overload: parse the timer and prefix it under Ta.
	 */
	public Object visit(WipingRelayBlock wipingRelayBlock) {
		Block topBlock=fWD.getOutestBlock(wipingRelayBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(2);
			TimeUnit timeUnit = parseTimer();
			String  taValue=timeUnit.getTimeAsString();
			taValue=getOnlineTestTextForUDF(wipingRelayBlock,(UDFBlock)topBlock,"Ta",taValue);
			return taValue;
				  			
		} else {
			return super.visit(wipingRelayBlock);
		}
	}
	public Object visit(WipingRelayPECBlock wipingRelayPECBlock) {
		Block topBlock=fWD.getOutestBlock(wipingRelayPECBlock);
		if (topBlock instanceof UDFBlock){
			ignoreBytes(2);
			TimeUnit timeUnit = parseTimer();
			String  taValue=timeUnit.getTimeAsString();
			taValue=getOnlineTestTextForUDF(wipingRelayPECBlock,(UDFBlock)topBlock,"Ta",taValue);
			return taValue;
				  			
		} else {
			return super.visit(wipingRelayPECBlock);
		}
	}
	/**
	 * Reads a single analog value and shows it as Ax with Integer.toString, not the Double form of
	 * the trigger overloads.
	 */
	public Object visit(AmplifierBlock amplifierBlock) {
		Block topBlock=fWD.getOutestBlock(amplifierBlock);
		if (topBlock instanceof UDFBlock){
			int ax = parseAnalogValue();
			String axValue = Integer.toString(ax);
			axValue=getOnlineTestTextForUDF(amplifierBlock,(UDFBlock)topBlock,"Ax",axValue);
			ignoreBytes( 2 );
			return axValue;
		} else {
			return super.visit(amplifierBlock);
		}
	}
	
	/**
	 * This method gets the identifier of the UDF of the block in the top-block by using its DFB parameter-item. 
	 * @param watchedBlock
	 * @param topBlock
	 * @param dfbIdentifier
	 * @return the identifier of the user defined function followed by "=", or null if there is none. 
	 */
    private String getUDFParaItemIdentifier(Block watchedBlock  ,Block topBlock,String dfbIdentifier){
		// Null means the block parameter has no UDF counterpart, which getOnlineTestTextForUDF
		// turns into an empty string.
		String ret=null;
		// The block's parameter item with the given name supplies the parameter number that links
		// it to the UDF.
		ParameterItemList blockParaItemList=watchedBlock.getParameter().getParameterItems();
		ParameterItem blockParaItem=blockParaItemList.getParameterItem(dfbIdentifier);
		BlockParameter blockParameter=watchedBlock.getParameter();
		// The UDF top block maps this block parameter and item number to its own parameter item;
		// the cast only compiles the call, as callers already pass a UDFBlock.
		UDFParameterItem UDFParaItem=((UDFBlock)topBlock).getUDFParaItemByRootParaItem(blockParameter,blockParaItem.getParameterNumber());
		if (UDFParaItem!=null){
			// For a UDF parameter with identifier Level this yields "Level=".
			ret = UDFParaItem.getIdentifier()+ "=";
		}
		return ret;
	}
    /**
     * get actual value text for User defined function(UDF)  in online test of simulation.
     * The idetifier will be shown at the beginning of the value.
     * @param watchedBlock
     * @param topBlock
     * @param DFBparaIdentifier
     * @param value
     * @return the formated actual value.
     */
	private String getOnlineTestTextForUDF(Block watchedBlock ,UDFBlock topBlock,String DFBparaIdentifier,String value ){
		// Starts empty so a value whose parameter isn't mapped to the UDF is hidden; in a
		// multi-line result that line stays blank but the newline remains.
		String ret="";
		String UDFIdenifier=getUDFParaItemIdentifier(watchedBlock,topBlock,DFBparaIdentifier);	
		if (UDFIdenifier !=null){
			// For example, an Aq value of 250 whose parameter maps to the UDF identifier Level
			// gives "Level=250".
			ret=UDFIdenifier+value;
		}
		return ret;	
	}
}
