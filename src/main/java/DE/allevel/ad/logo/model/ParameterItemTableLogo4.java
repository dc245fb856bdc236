/*
 * Builds, per block parameter class, an ordered list of parameter items, and translates an item
 * identifier given an original and a new block parameter. createParameterItemMap fills a Hashtable
 * keyed by Class objects. It creates one ParameterItemList per class and passes each item's
 * identifier, index, dotted text key, second name and further numeric, boolean and byte values to
 * the inherited addNewItem. getSubstituteParameterItem returns identifiers that occur in those
 * lists, such as "On", "TH" and "D". A name used under one block parameter type can then be looked
 * up in the list of the type that replaces it.
 */
package DE.allevel.ad.logo.model;

import java.util.Hashtable;
import java.util.Map;

/**
 * This class is used for creating a hash table that includes key value pairs
 * with block parameter classes as keys and corresponding ParameterItemList objects 
 * as values.
 */
public class ParameterItemTableLogo4 extends ParameterItemTable
{
	/**
	 * Creates a hash table that includes key value pairs
	 * with block parameter classes as keys and corresponding ParameterItemList objects 
	 * as values. The parameters and parameter items are inserted.
	 *   
	 * @return - the hash table 
	 */
	@Override
	protected Map createParameterItemMap()throws NoSuchMethodException
	{
		// A Hashtable rejects null keys and values, so every put below needs a non-null class and
		// list. The keys are Class objects, and each of the 25 sections uses a different class, so
		// no put overwrites an earlier entry.
		Map parameterItemMap = new Hashtable();
		// This local is reused by every section, so each section must put its list into the map
		// before list is reassigned; otherwise that list is dropped and its class has no entry.
		ParameterItemList list = null;
		// Set once at the top of each section and then passed to the list constructor, to every
		// addNewItem call and to put, so within a section all three refer to the same class.
		Class parameterClass = null;			
		// latching relay parameter item list
		parameterClass = LatchingRelayParameter.class;
		// The list is built with its class and a number; here the number is 1 and exactly one
		// item, Rem, is added.
		list = new ParameterItemList(parameterClass,1);
		// Every Rem item in the table is added with these same arguments: index -1, the same two
		// strings, and zero, false or byte 0x00 for each later value.
		addNewItem(list,parameterClass,"Rem",	-1,"dialog.parameter.remanence",
				"RemanenceObject",  0, false,false, 0, false, (byte) 0x00, false);						
		// put stores the list object itself, so the items added above are reachable through the
		// map under this class key.
		parameterItemMap.put(parameterClass, list);													
		// impuls relay parameter item list
		parameterClass = PulseRelayParameter.class;
		// Two items are added here, and the number passed with the class is 2.
		list = new ParameterItemList(parameterClass,2);
		addNewItem(list,parameterClass,"Rem",	-1,"dialog.parameter.remanence",
				"RemanenceObject",  0, false,false, 0, false, (byte) 0x00, false);						
		// Sp shares index -1 with Rem, so the index alone does not tell the two items of this list
		// apart; their identifiers do.
		addNewItem(list,parameterClass,"Sp",	-1,"pulseRelayPanel.setPreferred",
				"SetPreferred",  0, false,false, 0, false, (byte) 0x00, false);						
		parameterItemMap.put(parameterClass, list);
		// softkey parameter item list
		parameterClass = SoftkeyParameter.class;
		list = new ParameterItemList(parameterClass,3);
		// State is the only softkey item with a non-negative index. It passes 3, both booleans
		// true and then 1, the same combination the counter's Cnt item uses.
		addNewItem(list,parameterClass,"State",	0,"dialog.parameter.softkey.state",
				"SimulationSwitchState",  3, true,true, 1, false, (byte) 0x00, false);							
		addNewItem(list,parameterClass,"Rem",	-1,"dialog.parameter.remanence",
				"RemanenceObject",  0, false,false, 0, false, (byte) 0x00, false);							
			// SwitchState is the only item in the whole table added with index -2.
			addNewItem(list,parameterClass,"SwitchState",	
				-2,"dialog.parameter.softkey.SwitchState",
				"SwitchState", 3, false, false, 0, false, (byte) 0x00, false);
		parameterItemMap.put(parameterClass, list);
		// ondelay parameter item list
		parameterClass = OnDelayParameter.class;
		list = new ParameterItemList(parameterClass,3);
		// Ta at index 0 passing true, false, 1 and T at index 1 passing true, true, 0 form a
		// pattern that recurs in the off delay, retentive on delay, wiping relay and stairs switch
		// lists.
		addNewItem(list,parameterClass,"Ta",	0,"dialog.parameter.actualTime",
				"PassedTime",   6, true,false, 1, false, (byte) 0x00, false);							
		// This T, like the T items of the off delay and retentive on delay lists, passes byte
		// 0x20. The wiping relay and stairs switch T items pass 0x00.
		addNewItem(list,parameterClass,"T",		1,"block.OnDelay",
				"ParamTime",    6, true,true, 0, false, (byte) 0x20, false);							
		addNewItem(list,parameterClass,"Rem",	-1,"dialog.parameter.remanence",
				"RemanenceObject",  0, false,false, 0, false, (byte) 0x00, false);						
		parameterItemMap.put(parameterClass, list);
		// offdelay parameter item list
		parameterClass = OffDelayParameter.class;
		list = new ParameterItemList(parameterClass,3);
		addNewItem(list,parameterClass,"Ta",	0,"dialog.parameter.actualTime",
				"PassedTime",   6, true,false, 1, false, (byte) 0x00, false);							
		// Only the key string differs from the on delay T item; the byte value 0x20 and the flags
		// are the same.
		addNewItem(list,parameterClass,"T",		1,"block.OffDelay",
				"ParamTime",    6, true,true, 0, false, (byte) 0x20, false);							
		addNewItem(list,parameterClass,"Rem",	-1,"dialog.parameter.remanence",
				"RemanenceObject",  0, false,false, 0, false, (byte) 0x00, false);						
		parameterItemMap.put(parameterClass, list);
		// clock parameter item list
		parameterClass = ClockParameter.class;
		// Nine items with indexes 0 to 8, in three groups of D, On and Off. The digit in each
		// identifier matches the digit in its second name and is one less than the digit in its
		// key, e.g. D0, Cam0Mode, mode1.
		list = new ParameterItemList(parameterClass,9);
		// Mode items pass 7 as the first numeric value and the On and Off time items pass 5; all
		// nine pass true, true, 0.
		addNewItem(list,parameterClass,"D0",	0,"dialog.parameter.cam.mode1",
				"Cam0Mode",  7, true,true, 0, false, (byte) 0x00, false);																	
		addNewItem(list,parameterClass,"On0",	1,"dialog.parameter.cam.onTime1",
				"Cam0On",    5, true,true, 0, false, (byte) 0x00, false);														
		addNewItem(list,parameterClass,"Off0",	2,"dialog.parameter.cam.offTime1",
				"Cam0Off",   5, true,true, 0, false, (byte) 0x00, false);														
		addNewItem(list,parameterClass,"D1",	3,"dialog.parameter.cam.mode2",
				"Cam1Mode",  7, true,true, 0, false, (byte) 0x00, false);																	
		addNewItem(list,parameterClass,"On1",	4,"dialog.parameter.cam.onTime2",
				"Cam1On",    5, true,true, 0, false, (byte) 0x00, false);														
		addNewItem(list,parameterClass,"Off1",	5,"dialog.parameter.cam.offTime2",
				"Cam1Off",   5, true,true, 0, false, (byte) 0x00, false);														
		addNewItem(list,parameterClass,"D2",	6,"dialog.parameter.cam.mode3",
				"Cam2Mode",  7, true,true, 0, false, (byte) 0x00, false);																	
		addNewItem(list,parameterClass,"On2",	7,"dialog.parameter.cam.onTime3",
				"Cam2On",    5, true,true, 0, false, (byte) 0x00, false);														
		addNewItem(list,parameterClass,"Off2",	8,"dialog.parameter.cam.offTime3",
				"Cam2Off",   5, true,true, 0, false, (byte) 0x00, false);														
		parameterItemMap.put(parameterClass, list);
		// retentive ondelay parameter item list
		parameterClass = RetentiveOnDelayParameter.class;
		list = new ParameterItemList(parameterClass,3);
		addNewItem(list,parameterClass,"Ta",	0,"dialog.parameter.actualTime",
				"PassedTime",   6, true,false, 1, false, (byte) 0x00, false);							
		// Reuses the block.OnDelay key of the plain on delay list. Every argument in this section
		// equals the on delay section, so only the map key tells the two lists apart.
		addNewItem(list,parameterClass,"T",		1,"block.OnDelay",
				"ParamTime",    6, true,true, 0, false, (byte) 0x20, false);							
		addNewItem(list,parameterClass,"Rem",	-1,"dialog.parameter.remanence",
				"RemanenceObject",  0, false,false, 0, false, (byte) 0x00, false);						
		parameterItemMap.put(parameterClass, list);
		// hourscounter parameter item list
		parameterClass = HoursCounterParameter.class;
		list = new ParameterItemList(parameterClass,3);
		// Only MI passes true for both booleans. MN and OT pass true, false, 1, the combination
		// the Ta items of the timer lists use.
		addNewItem(list,parameterClass,"MI",	0,
				"dialog.parameter.hoursCounter.maintenanceInterval",
				"MaintenanceInterval",    5, true,true, 0, false, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"MN",	1,
				"dialog.parameter.hoursCounter.remainingTime",
				"TimeRemaining",   5, true,false, 1, false, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"OT",	2,
				"dialog.parameter.hoursCounter.totalTime",
				"OperatingTime",   6, true,false, 1, false, (byte) 0x00, false);					
		parameterItemMap.put(parameterClass, list);
		// wiping relay parameter item list
		parameterClass = WipingRelayParameter.class;
		list = new ParameterItemList(parameterClass,3);
		addNewItem(list,parameterClass,"Ta",	0,"dialog.parameter.actualTime",
				"PassedTime",   6, true,false, 1, false, (byte) 0x00, false);							
		// Unlike the on delay T item, this T uses the offTime key and byte 0x00.
		addNewItem(list,parameterClass,"T",		1,"dialog.parameter.offTime",
				"ParamTime",    6, true,true, 0, false, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"Rem",	-1,"dialog.parameter.remanence",
				"RemanenceObject",  0, false,false, 0, false, (byte) 0x00, false);						
		parameterItemMap.put(parameterClass, list);
		// counter parameter item list
		parameterClass = CounterParameter.class;
		list = new ParameterItemList(parameterClass,4);
		// Cnt passes true, true, 1 and then true. In each list where that eleventh argument is
		// true (counter, analog trigger, analog comparator, amplifier), exactly one item sets it.
		addNewItem(list,parameterClass,"Cnt",	0,"dialog.parameter.counter.cnt",
				"CurrentValue",    6, true,true,  1, true, (byte) 0x00, false);					
		// getSubstituteParameterItem maps an incoming Lim identifier to this On item when the new
		// block parameter is a CounterParameter.
		addNewItem(list,parameterClass,"On",	1,"dialog.parameter.counter.onLimes",
				"On",   6, true,true, 0, false, (byte) 0x20, false);							
		// Off passes byte 0x10, the only item in the table with that byte value; On above passes
		// 0x20.
		addNewItem(list,parameterClass,"Off",	2,"dialog.parameter.counter.offLimes",
				"Off",  6, true,true, 0, false, (byte) 0x10, false);							
		addNewItem(list,parameterClass,"Rem",	-1,"dialog.parameter.remanence",
				"RemanenceObject",  0, false,false, 0, false, (byte) 0x00, false);						
		parameterItemMap.put(parameterClass, list);
		// frequency trigger parameter item list
		parameterClass = TriggerParameter.class;
		list = new ParameterItemList(parameterClass,4);
		// All four items pass 4 as the first numeric value, and no other list uses 4. fa and G_T
		// pass true, false, 1, while the two thresholds pass true, true, 0.
		addNewItem(list,parameterClass,"fa",	0,"dialog.parameter.frequency",
				"Frequency",   4, true,false, 1, false, (byte) 0x00, false);						
		addNewItem(list,parameterClass,"On",	1,"dialog.parameter.frequency.onThreshold",
				"OnThreshold",   4, true,true, 0, false, (byte) 0x00, false);						
		addNewItem(list,parameterClass,"Off",	2,"dialog.parameter.frequency.offThreshold",
				"OffThreshold",  4, true,true, 0, false, (byte) 0x00, false);						
		addNewItem(list,parameterClass,"G_T",	3,"dialog.parameter.frequency.gateTime",
				"ParamInterval",   6, true,false, 1, false, (byte) 0x00, false);						
		parameterItemMap.put(parameterClass, list);
		// asym. impuls generator parameter item list
		parameterClass = AsymPulseGeneratorParameter.class;
		list = new ParameterItemList(parameterClass,4);
		// Ta here uses the second name CurrentTimerPassedTime rather than PassedTime, as do the Ta
		// items of the on/off delay and comfort switch lists.
		addNewItem(list,parameterClass,"Ta",	0,"dialog.parameter.actualTime",
				"CurrentTimerPassedTime",  6, true,false, 1, false, (byte) 0x00, false);			
		// TH and TL in this list are what an incoming T becomes when a SymPulseGeneratorParameter
		// is replaced by an AsymPulseGeneratorParameter.
		addNewItem(list,parameterClass,"TH",	1,"dialog.parameter.asymPulseGenerator.impulseLength",
				"HTimerParamTime",  6, true,true, 0, false, (byte) 0x00, false);			
		addNewItem(list,parameterClass,"TL",	2,"dialog.parameter.asymPulseGenerator.impulsePause",
				"LTimerParamTime",  6, true,true, 0, false, (byte) 0x00, false);			
		addNewItem(list,parameterClass,"Rem",	-1,"dialog.parameter.remanence",
				"RemanenceObject",  0, false,false, 0, false, (byte) 0x00, false);						
		parameterItemMap.put(parameterClass, list);
		// year clock parameter item list
		parameterClass = YearClockParameter.class;
		list = new ParameterItemList(parameterClass,2);
		// Two items at indexes 0 and 1, both passing 5 and true, true, 0, like the clock's On and
		// Off items.
		addNewItem(list,parameterClass,"On",	0,"dialog.parameter.onTime",
				"OnTime",     5, true,true, 0, false, (byte) 0x00, false);										
		addNewItem(list,parameterClass,"Off",	1,"dialog.parameter.offTime",
				"OffTime",    5, true,true, 0, false, (byte) 0x00, false);										
		parameterItemMap.put(parameterClass, list);
		// on/off delay parameter item list
		parameterClass = OnOffDelayParameter.class;
		list = new ParameterItemList(parameterClass,3);
		// The first three asym pulse generator items are repeated with the same identifiers,
		// indexes and values; only the keys for TH and TL differ, and no Rem item follows.
		addNewItem(list,parameterClass,"Ta",	0,"dialog.parameter.actualTime",
				"CurrentTimerPassedTime",  6, true,false, 1, false, (byte) 0x00, false);			
		addNewItem(list,parameterClass,"TH",	1,"dialog.parameter.onTime",
				"HTimerParamTime",  6, true,true, 0, false, (byte) 0x00, false);			
		addNewItem(list,parameterClass,"TL",	2,"dialog.parameter.offTime",
				"LTimerParamTime",  6, true,true, 0, false, (byte) 0x00, false);			
		parameterItemMap.put(parameterClass, list);
		// random pulse generator parameter item list
		parameterClass = RandomParameter.class;
		list = new ParameterItemList(parameterClass,2);
		// Indexes are 1 and 2, the same as TH and TL in the asym pulse generator list, and nothing
		// is added at index 0.
		addNewItem(list,parameterClass,"TH",	1,"dialog.parameter.random.th",
				"HTimerParamTime",  6, true,true, 0, false, (byte) 0x00, false);			
		addNewItem(list,parameterClass,"TL",	2,"dialog.parameter.random.tl",
				"LTimerParamTime",  6, true,true, 0, false, (byte) 0x00, false);			
		parameterItemMap.put(parameterClass, list);
		// stairs switch parameter item list
		parameterClass = StairsSwitchParameter.class;
		list = new ParameterItemList(parameterClass,3);
		addNewItem(list,parameterClass,"Ta",	0,"dialog.parameter.actualTime",
				"PassedTime",   6, true,false, 1, false, (byte) 0x00, false);							
		// Reuses the block.OffDelay key of the off delay list but passes byte 0x00 instead of
		// 0x20.
		addNewItem(list,parameterClass,"T",		1,"block.OffDelay",
				"ParamTime",    6, true,true, 0, false, (byte) 0x00, false);							
		// T! and T!L pass true, false, 0, as do the T! and T!L items of the comfort switch list.
		addNewItem(list,parameterClass,"T!",	2,"stairsSwitch.timeToWarning.borderTitle",
				"TimeToWarning",    6, true,false, 0, false, (byte) 0x00, false);							
		addNewItem(list,parameterClass,"T!L",	3,"stairsSwitch.warningTime.borderTitle",
				"WarningTime",    6, true,false, 0, false, (byte) 0x00, false);							
		addNewItem(list,parameterClass,"Rem",	-1,"dialog.parameter.remanence",
				"RemanenceObject",  0, false,false, 0, false, (byte) 0x00, false);						
		parameterItemMap.put(parameterClass, list);
		// comfort switch parameter item list
		parameterClass = ComfortSwitchParameter.class;
		list = new ParameterItemList(parameterClass,4);
		// The on/off delay items are followed here by T! at index 3, T!L at index 4 and a closing
		// Rem.
		addNewItem(list,parameterClass,"Ta",	0,"dialog.parameter.actualTime",
				"CurrentTimerPassedTime",  6, true,false, 1, false, (byte) 0x00, false);			
		// TH uses the offTime key and TL the lightOn key, while both keep the HTimerParamTime and
		// LTimerParamTime second names.
		addNewItem(list,parameterClass,"TH",	1,"dialog.parameter.offTime",
				"HTimerParamTime",  6, true,true, 0, false, (byte) 0x00, false);			
		addNewItem(list,parameterClass,"TL",	2,"dialog.parameter.comfortSwitch.lightOn",
				"LTimerParamTime",  6, true,true, 0, false, (byte) 0x00, false);			
		addNewItem(list,parameterClass,"T!",	3,"stairsSwitch.timeToWarning.borderTitle",
				"TimeToWarning",    6, true,false, 0, false, (byte) 0x00, false);							
		addNewItem(list,parameterClass,"T!L",	4,"stairsSwitch.warningTime.borderTitle",
				"WarningTime",    6, true,false, 0, false, (byte) 0x00, false);							
		addNewItem(list,parameterClass,"Rem",	-1,"dialog.parameter.remanence",
				"RemanenceObject",  0, false,false, 0, false, (byte) 0x00, false);						
		parameterItemMap.put(parameterClass, list);

		// wiping relay with PEC parameter item list
		parameterClass = WipingRelayPECParameter.class;
		list = new ParameterItemList(parameterClass,3);
		addNewItem(list,parameterClass,"Ta",	0,"dialog.parameter.actualTime",
				"PassedTime",   6, true,false, 1, false, (byte) 0x00, false);							
		// TH and TL here carry the second names ParamTime and BreakTime.
		// getSubstituteParameterItem turns an incoming T into TH whenever the original block
		// parameter is a WipingRelayPECParameter, which matches this item.
		addNewItem(list,parameterClass,"TH",		1,"dialog.parameter.offTime",
				"ParamTime",    6, true,true, 0, false, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"TL",		2,"dialog.parameter.wipingRelayPEC.breakTime",
				"BreakTime",    6, true,true, 0, false, (byte) 0x00, false);					
		// N is the only index -1 item that passes 1 as the first numeric value; the others pass 0
		// or 12.
		addNewItem(list,parameterClass,"N",		-1,"dialog.parameter.wipingRelayPEC.cycles",
				"Cycles",    1, false,false, 0, false, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"Rem",	-1,"dialog.parameter.remanence",
				"RemanenceObject",  0, false,false, 0, false, (byte) 0x00, false);						
		parameterItemMap.put(parameterClass, list);
		// analog trigger parameter item list
		parameterClass = AnalogTriggerParameter.class;
		list = new ParameterItemList(parameterClass,6);
		// On, Off, A, B and Ax take indexes 0 to 4, and the list ends with p at index -1. The
		// comparator, amplifier, watchdog and delta trigger lists end with the same p call.
		addNewItem(list,parameterClass,"On",	0,"dialog.parameter.analog.on",
				"OnTriggerProperties",    7, true,true, 0, false, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"Off",	1,"dialog.parameter.analog.off",
				"OffTriggerProperties",   7, true,true, 0, false, (byte) 0x00, false);					
		// A passes 5 and B passes 6 with true, false, 0. The same pair of calls recurs in all five
		// analog lists, each time with its own index.
		addNewItem(list,parameterClass,"A",	2,"comp.measurement.gain",
				"GainProperties",    5, true,false, 0, false, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"B",	3,"comp.measurement.offset",
				"OffsetProperties",    6, true,false, 0, false, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"Ax",	4,"dialog.parameter.analog.Ax.amplified",
				"AmplifiedXProperties",   7, true,false, 1, true, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"p",	-1,"dialog.parameter.analog.decimalPlace",
				"DecimalPlaceProperties",   0, false,false, 0, false, (byte) 0x00, false);					
		parameterItemMap.put(parameterClass, list);
		// analog comparator parameter item list
		parameterClass = AnalogComparatorParameter.class;
		list = new ParameterItemList(parameterClass,8);
		// getSubstituteParameterItem maps an incoming D identifier to this On item when the new
		// block parameter is an AnalogComparatorParameter.
		addNewItem(list,parameterClass,"On",	0,"dialog.parameter.analog.on",
				"OnProperties",    7, true,true, 0, false, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"Off",	1,"dialog.parameter.analog.off",
				"OffProperties",    7, true,true, 0, false, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"A",	2,"comp.measurement.gain",
				"GainProperties",    5, true,false, 0, false, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"B",	3,"comp.measurement.offset",
				"OffsetProperties",    6, true,false, 0, false, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"Ax",	4,"dialog.parameter.analog.Ax.amplified",
				"AmplifiedXProperties",   7, true,false, 1, false, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"Ay",	5,"dialog.parameter.analog.Ay.amplified",
				"AmplifiedYProperties",   7, true,false, 1, false, (byte) 0x00, false);					
		// In this list AxAy, not Ax, is the item whose eleventh argument is true.
		addNewItem(list,parameterClass,"AxAy",	6,"dialog.parameter.analogComparator.AxAy",
				"CurrentDeltaProperties",   7, true,false, 1, true, (byte) 0x00, false);					
		addNewItem(list,parameterClass,"p",	-1,"dialog.parameter.analog.decimalPlace",
				"DecimalPlaceProperties",   0, false,false, 0, false, (byte) 0x00, false);					
		parameterItemMap.put(parameterClass, list);
		// message parameter item list
		parameterClass = MessageParameter.class;
		list = new ParameterItemList(parameterClass,5);
		// Every message item passes false for both booleans. Time and EnableTime pass 8, Date and
		// EnableDate pass 10, and the Message item at index -1 passes 12.
		addNewItem(list,parameterClass,"Time",	0,"dialog.parameter.message.currentTime",
				"CurrentTime",   8, false,false, 1, false, (byte) 0x00, false);						
		addNewItem(list,parameterClass,"Date",	1,"dialog.parameter.message.currentDate",
				"CurrentDate",   10, false,false, 1, false, (byte) 0x00, false);						
		addNewItem(list,parameterClass,"EnableTime",	2,"dialog.parameter.message.enableTime",
				"EnableTime",  8, false,false, 1, false, (byte) 0x00, false);						
		addNewItem(list,parameterClass,"EnableDate",	3,"dialog.parameter.message.enableDate",
				"EnableDate",  10, false,false, 1, false, (byte) 0x00, false);						
		addNewItem(list,parameterClass,"Message",	-1,"block.Message",
				"Message",   12, false,false, 0, false, (byte) 0x00, false);						
		parameterItemMap.put(parameterClass, list);
		// amplifier parameter item list
		parameterClass = AmplifierParameter.class;
		list = new ParameterItemList(parameterClass,4);
		// A starts at index 0 here, so the same identifiers sit two indexes lower than in the
		// analog trigger list, where A is at 2.
		addNewItem(list,parameterClass,"A",	0,"comp.measurement.gain",
				"GainProperties",   5, true,false, 0, false, (byte) 0x00, false);						
		addNewItem(list,parameterClass,"B",	1,"comp.measurement.offset",
				"OffsetProperties",   6, true,false, 0, false, (byte) 0x00, false);						
		addNewItem(list,parameterClass,"Ax",	2,"dialog.parameter.analog.Ax.amplified",
				"AmplifiedXProperties",   7, true,false, 1, true, (byte) 0x00, false);						
		addNewItem(list,parameterClass,"p",	-1,"dialog.parameter.analog.decimalPlace",
				"DecimalPlaceProperties",   0, false,false, 0, false, (byte) 0x00, false);					
		parameterItemMap.put(parameterClass, list);
		// analog watchdog parameter item list
		parameterClass = AnalogWatchdogParameter.class;
		list = new ParameterItemList(parameterClass,6);
		// D at index 0 is what an incoming D1 becomes when the new block parameter is an
		// AnalogWatchdogParameter.
		addNewItem(list,parameterClass,"D",	0,"dialog.parameter.analog.delta",
				"DeltaProperties",   7, true,true, 0, false, (byte) 0x00, false);						
		addNewItem(list,parameterClass,"A",	1,"comp.measurement.gain",
				"GainProperties",   5, true,false, 0, false, (byte) 0x00, false);						
		addNewItem(list,parameterClass,"B",	2,"comp.measurement.offset",
				"OffsetProperties",   6, true,false, 0, false, (byte) 0x00, false);						
		// Aen passes 7 and true, false, 1, the same values as the Ax item that follows it.
		addNewItem(list,parameterClass,"Aen",	3,"dialog.parameter.analog.Aen",
				"AenProperties",   7, true,false, 1, false, (byte) 0x00, false);						
		addNewItem(list,parameterClass,"Ax",	4,"dialog.parameter.analog.Ax.amplified",
				"AmplifiedXProperties",   7, true,false, 1, false, (byte) 0x00, false);						
		addNewItem(list,parameterClass,"p",	-1,"dialog.parameter.analog.decimalPlace",
				"DecimalPlaceProperties",   0, false,false, 0, false, (byte) 0x00, false);					
		parameterItemMap.put(parameterClass, list);
		// analog delta trigger parameter item list
		parameterClass = AnalogDeltaTriggerParameter.class;
		list = new ParameterItemList(parameterClass,7);
		addNewItem(list,parameterClass,"On",	0,
        		"dialog.parameter.analog.on",
				"OnTriggerProperties",  7, true,true, 0, false, (byte) 0x00, false);				
		addNewItem(list,parameterClass,"D",	1,
        		"dialog.parameter.analog.delta",
				"DeltaProperties",  7, true,true, 0, false, (byte) 0x00, false);				
		addNewItem(list,parameterClass,"A",	2,
				"comp.measurement.gain",
				"GainProperties",  5, true,false, 0, false, (byte) 0x00, false);				
		addNewItem(list,parameterClass,"B",	3,
				"comp.measurement.offset",
				"OffsetProperties",  6, true,false, 0, false, (byte) 0x00, false);				
		addNewItem(list,parameterClass,"Ax",	4,
				"dialog.parameter.analog.Ax.amplified",
				"AmplifiedXProperties", 7, true,false, 1, false, (byte) 0x00, false);				
		// Off sits at index 5 after the measurement items and passes true, false, 1. In the analog
		// trigger list, Off is at index 1 with true, true, 0.
		addNewItem(list,parameterClass,"Off",	5,
				"dialog.parameter.analog.off",
				"OffTriggerProperties", 7, true,false, 1, false, (byte) 0x00, false);				
		addNewItem(list,parameterClass,"p",	-1,"dialog.parameter.analog.decimalPlace",
				"DecimalPlaceProperties",   0, false,false, 0, false, (byte) 0x00, false);					
		parameterItemMap.put(parameterClass, list);
		// shift register parameter item list
		parameterClass = ShiftRegisterParameter.class;
		list = new ParameterItemList(parameterClass,2);
		// Both shift register items use index -1, and S passes exactly the zero and false values
		// that Rem passes.
		addNewItem(list,parameterClass,"S",	-1,"dialog.parameter.shiftRegister.outputBit",
				"OutputBit",  0, false,false, 0, false, (byte) 0x00, false);				
		addNewItem(list,parameterClass,"Rem",	-1,"dialog.parameter.remanence",
				"RemanenceObject",  0, false,false, 0, false, (byte) 0x00, false);				
		parameterItemMap.put(parameterClass, list);

		// The raw map holds Class keys and ParameterItemList values. The method declares
		// NoSuchMethodException, and nothing in its body catches an exception, so the caller must
		// handle it.
		return parameterItemMap;
	}

	/**
	 * The function checks item names and returns replacement names for certain 
	 * block parameter types.
	 * 
	 * @param identifier  - the name of the parameter item
	 *        
	 * @return  replacement item name
	 */
	@Override
	public String getSubstituteParameterItem (String identifier,
		BlockParameter originalBlockParameter, 
		BlockParameter blockParameter)
	{
		// Runtime classes are compared with ==, so a subclass of a listed class never matches and
		// falls through to the last branch. A null blockParameter throws NullPointerException
		// here.
		final Class newBlockParameterClass = blockParameter.getClass(); 
		// Branches are tested in order and the first match wins. Example: a CounterParameter with
		// "Lim" gives "On", while "Cnt" reaches the final branch and comes back unchanged. Because
		// of the short-circuit &&, identifier.equals runs only after a class test passes.
		if (newBlockParameterClass == CounterParameter.class && identifier.equals("Lim"))
		{
			return "On";
		}
		else if (newBlockParameterClass == AnalogComparatorParameter.class && identifier.equals("D"))
		{
			return "On";
		}
		else if (originalBlockParameter.getClass() == SymPulseGeneratorParameter.class &&
				 newBlockParameterClass ==  AsymPulseGeneratorParameter.class && identifier.equals("T"))
		{
			return "TH";
		}
		else if (originalBlockParameter.getClass() == WipingRelayPECParameter.class && identifier.equals("T"))
		{
			return "TH";
		}
		else if (newBlockParameterClass == AnalogWatchdogParameter.class && identifier.equals("D1"))
		{
			return "D";
		}
		else	// nothing to modify (return input item)
		{
			// The same reference that was passed in is returned, so a null identifier comes back
			// as null when no class test matched.
			return identifier;
		}
	}
}
