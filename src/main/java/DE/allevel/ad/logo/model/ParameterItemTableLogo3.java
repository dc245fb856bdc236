/*
 * Describes, for each kind of block parameter, the named parameter items it exposes, and renames
 * items when one parameter kind stands in for another. createParameterItemMap builds a Hashtable
 * that maps a parameter class to a ParameterItemList, filling each list through the inherited
 * addNewItem. getSubstituteParameterItem rewrites an item name so that it names an item present in
 * the substitute's entry in that table; for example, On or Off becomes Lim for a counter. The
 * renaming tests compare exact classes with ==, so a subclass of a listed parameter does not
 * trigger them.
 */
package DE.allevel.ad.logo.model;

import java.util.Hashtable;
import java.util.Map;

public class ParameterItemTableLogo3 extends ParameterItemTable {

	/**
	 * Returns the item name to use when substituteParameter replaces nativParameter. The rules are
	 * tried in order and the first match wins; if none matches, the name comes back unchanged. A
	 * null substituteParameter throws NullPointerException at the first test, and a null
	 * nativParameter does so at the third test unless an earlier rule already returned.
	 */
	public String getSubstituteParameterItem(String parameterItemName,
			BlockParameter nativParameter, BlockParameter substituteParameter) {
		
		// getClass() with == matches CounterParameter only, not its subclasses. The counter's
		// table entry has Lim but no On or Off, so both thresholds land on Lim: substituting a
		// counter for a TriggerParameter turns "Off" into "Lim".
		if (substituteParameter.getClass() == CounterParameter.class
				&& (parameterItemName.equals("On") || parameterItemName.equals("Off"))) {
			return "Lim";
		}
		// Same pattern for the analog comparator, whose table entry has the single threshold D
		// instead of On and Off. For example, "On" from an AnalogTriggerParameter becomes "D".
		if (substituteParameter.getClass() == AnalogComparatorParameter.class 
				&& (parameterItemName.equals("On") || parameterItemName.equals("Off"))) {
			return "D";
		}
		// Unlike the two rules above, this one tests the native parameter, and it runs only if
		// neither substitute rule matched. The WipingRelayPEC entry lists T and Ta but no TH, so
		// TH is turned into T; any other name for this class, such as Ta, passes through
		// unchanged.
		if (nativParameter.getClass() == WipingRelayPECParameter.class) {
			if (parameterItemName.equals("TH")) {
				return "T";
			}
			return parameterItemName;
		}
		return parameterItemName;
	}

	/**
	 * Builds the class-to-items table, with each parameter class put exactly once. A
	 * NoSuchMethodException raised while building an item is not caught here, so the caller
	 * receives no partial map.
	 */
	protected Map createParameterItemMap() throws NoSuchMethodException {
		// Hashtable rejects null keys and values, and a put with a class already present would
		// replace the earlier list.
		Map parameterItemMap = new Hashtable();

		// Both variables are reused by every block below. Each block must assign both before
		// adding items, or its items would go into the previous class's list.
		ParameterItemList pall = null;
		Class parameterClass = null;
		parameterClass = LatchingRelayParameter.class;
		pall = new ParameterItemList(parameterClass, 1);
		// Index -1 is used only for the remanence items and the message item, and only those have
		// false in the first boolean. Every other item gets consecutive indices from 0 within its
		// list.
		addNewItem(pall, parameterClass, "Rem", -1, "dialog.parameter.remanence",
				"RemanenceObject", 0, false, false, 0, false, (byte)0);
		
		// The latching relay, pulse relay and softkey parameters each expose only this remanence
		// item.
		parameterItemMap.put(parameterClass, pall);

		parameterClass = PulseRelayParameter.class;
		pall = new ParameterItemList(parameterClass, 1);
		addNewItem(pall, parameterClass, "Rem", -1, "dialog.parameter.remanence",
				"RemanenceObject", 0, false, false, 0, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);
		
		parameterClass = SoftkeyParameter.class;
		pall = new ParameterItemList(parameterClass, 1);
		addNewItem(pall, parameterClass, "Rem", -1, "dialog.parameter.remanence",
				"RemanenceObject", 0, false, false, 0, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);

		parameterClass = OnDelayParameter.class;
		pall = new ParameterItemList(parameterClass, 2);
		// On-delay, off-delay, retentive on-delay, wiping relay, symmetric pulse generator, stairs
		// switch and WipingRelayPEC all share this T/Ta pair backed by ParamTime and PassedTime;
		// only the resource key for T differs.
		addNewItem(pall, parameterClass, "T", 0, "block.OnDelay", "ParamTime",
				6, true, false, 0, false, (byte)0);
		// Across the table, the ninth argument is 1 for Ta, MN, OT, Cnt, fa, G_T, Ax and Ay, and 0
		// for every other item.
		addNewItem(pall, parameterClass, "Ta", 1, "dialog.parameter.actualTime",
				"PassedTime", 6, true, false, 1, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);

		parameterClass = OffDelayParameter.class;
		pall = new ParameterItemList(parameterClass, 2);
		addNewItem(pall, parameterClass, "T", 0, "block.OffDelay", "ParamTime",
				6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "Ta", 1, "dialog.parameter.actualTime",
				"PassedTime", 6, true, false, 1, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);

		
			parameterClass = ClockParameter.class;
			// Nine items in three groups of D, On and Off, one group per cam. Cam n sits at
			// indices 3n, 3n+1 and 3n+2, so cam 2's Off2 is at index 8.
			pall = new ParameterItemList(parameterClass, 9);
			addNewItem(pall, parameterClass, "D0", 0, "dialog.parameter.cam.mode1",
					"Cam0Mode", 7, true, false, 0, false, (byte)0);
			addNewItem(pall, parameterClass, "On0", 1, "dialog.parameter.cam.onTime1",
					"Cam0On", 5, true, false, 0, false, (byte)0);
			addNewItem(pall, parameterClass, "Off0", 2, "dialog.parameter.cam.offTime1",
					"Cam0Off", 5, true, false, 0, false, (byte)0);
			addNewItem(pall, parameterClass, "D1", 3, "dialog.parameter.cam.mode2",
					"Cam1Mode", 7, true, false, 0, false, (byte)0);
			addNewItem(pall, parameterClass, "On1", 4, "dialog.parameter.cam.onTime2",
					"Cam1On", 5, true, false, 0, false, (byte)0);
			addNewItem(pall, parameterClass, "Off1", 5, "dialog.parameter.cam.offTime2",
					"Cam1Off", 5, true, false, 0, false, (byte)0);
			addNewItem(pall, parameterClass, "D2", 6, "dialog.parameter.cam.mode3",
					"Cam2Mode", 7, true, false, 0, false, (byte)0);
			addNewItem(pall, parameterClass, "On2", 7, "dialog.parameter.cam.onTime3",
					"Cam2On", 5, true, false, 0, false, (byte)0);
			addNewItem(pall, parameterClass, "Off2", 8, "dialog.parameter.cam.offTime3",
					"Cam2Off", 5, true, false, 0, false, (byte)0);
			parameterItemMap.put(parameterClass, pall);

		parameterClass = RetentiveOnDelayParameter.class;
		pall = new ParameterItemList(parameterClass, 2);
		addNewItem(pall, parameterClass, "T", 0, "block.OnDelay", "ParamTime",
				6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "Ta", 1, "dialog.parameter.actualTime",
				"PassedTime", 6, true, false, 1, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);

		
		parameterClass = HoursCounterParameter.class;
		pall = new ParameterItemList(parameterClass, 3);
		// MI and MN share 5 in the seventh argument while OT uses 6, and only MI carries 0 in the
		// ninth argument.
		addNewItem(pall, parameterClass, "MI", 0, "dialog.parameter.hoursCounter.maintenanceInterval",
				"MaintenanceInterval", 5, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "MN", 1, "dialog.parameter.hoursCounter.remainingTime",
				"TimeRemaining", 5, true, false, 1, false, (byte)0);
		addNewItem(pall, parameterClass, "OT", 2, "dialog.parameter.hoursCounter.totalTime",
				"OperatingTime", 6, true, false, 1, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);
		

		parameterClass = WipingRelayParameter.class;
		pall = new ParameterItemList(parameterClass, 2);
		addNewItem(pall, parameterClass, "T", 0, "dialog.parameter.offTime",
				"ParamTime", 6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "Ta", 1, "dialog.parameter.actualTime",
				"PassedTime", 6, true, false, 1, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);
		
		parameterClass = CounterParameter.class;
		pall = new ParameterItemList(parameterClass, 2);
		// Lim is the name getSubstituteParameterItem produces for On and Off when a counter
		// substitutes. The unindexed remanence item is added after the indexed Lim and Cnt.
		addNewItem(pall, parameterClass, "Lim", 0, "dialog.parameter.counter.limes",
				"Lim", 6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "Cnt", 1, "dialog.parameter.counter.cnt",
				"CurrentValue", 6, true, false, 1, false, (byte)0);
		addNewItem(pall, parameterClass, "Rem", -1, "dialog.parameter.remanence",
				"RemanenceObject", 0, false, false, 0, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);

		parameterClass = TriggerParameter.class;
		pall = new ParameterItemList(parameterClass, 4);
		// TriggerParameter, YearClockParameter and AnalogTriggerParameter all name items On and
		// Off, which are the names rewritten when a counter or an analog comparator substitutes.
		addNewItem(pall, parameterClass, "On", 0, "dialog.parameter.frequency.onThreshold",
				"OnThreshold", 4, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "Off", 1, "dialog.parameter.frequency.offThreshold",
				"OffThreshold", 4, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "fa", 2, "dialog.parameter.frequency",
				"Frequency", 4, true, false, 1, false, (byte)0);
		addNewItem(pall, parameterClass, "G_T", 3, "dialog.parameter.frequency.gateTime",
				"ParamInterval", 6, true, false, 1, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);

		parameterClass = SymPulseGeneratorParameter.class;
		pall = new ParameterItemList(parameterClass, 2);
		addNewItem(pall, parameterClass, "T", 0, "dialog.parameter.onOffTime",
				"ParamTime", 6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "Ta", 1, "dialog.parameter.actualTime",
				"PassedTime", 6, true, false, 1, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);

		parameterClass = AsymPulseGeneratorParameter.class;
		pall = new ParameterItemList(parameterClass, 3);
		// The asymmetric pulse generator, on/off delay and comfort switch use TH and TL followed
		// by a Ta at index 2 backed by CurrentTimerPassedTime. The random generator below has TH
		// and TL only.
		addNewItem(pall, parameterClass, "TH", 0, "dialog.parameter.asymPulseGenerator.impulseLength",
				"HTimerParamTime", 6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "TL", 1, "dialog.parameter.asymPulseGenerator.impulsePause",
				"LTimerParamTime", 6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "Ta", 2, "dialog.parameter.actualTime",
				"CurrentTimerPassedTime", 6, true, false, 1, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);

			parameterClass = YearClockParameter.class;
			pall = new ParameterItemList(parameterClass, 2);
			// Both year clock items use 5 in the seventh argument, like the clock's On and Off
			// times.
			addNewItem(pall, parameterClass, "On", 0, "dialog.parameter.onTime",
					"OnTime", 5, true, false, 0, false, (byte)0);
			addNewItem(pall, parameterClass, "Off", 1, "dialog.parameter.offTime",
					"OffTime", 5, true, false, 0, false, (byte)0);
			parameterItemMap.put(parameterClass, pall);

		parameterClass = OnOffDelayParameter.class;
		pall = new ParameterItemList(parameterClass, 3);
		addNewItem(pall, parameterClass, "TH", 0, "dialog.parameter.onTime",
				"HTimerParamTime", 6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "TL", 1, "dialog.parameter.offTime",
				"LTimerParamTime", 6, true, false, 0,  false, (byte)0);
		addNewItem(pall, parameterClass, "Ta", 2, "dialog.parameter.actualTime",
				"CurrentTimerPassedTime", 6, true, false, 1, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);

		parameterClass = RandomParameter.class;
		pall = new ParameterItemList(parameterClass, 2);
		addNewItem(pall, parameterClass, "TH", 0, "dialog.parameter.random.th",
				"HTimerParamTime", 6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "TL", 1, "dialog.parameter.random.tl",
				"LTimerParamTime", 6, true, false, 0, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);

		parameterClass = StairsSwitchParameter.class;
		pall = new ParameterItemList(parameterClass, 2);
		addNewItem(pall, parameterClass, "T", 0, "block.OffDelay", "ParamTime",
				6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "Ta", 1, "dialog.parameter.actualTime",
				"PassedTime", 6, true, false, 1, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);

		parameterClass = ComfortSwitchParameter.class;
		pall = new ParameterItemList(parameterClass, 3);
		addNewItem(pall, parameterClass, "TH", 0, "dialog.parameter.offTime",
				"HTimerParamTime", 6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "TL", 1, "dialog.parameter.comfortSwitch.lightOn",
				"LTimerParamTime", 6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "Ta", 2, "dialog.parameter.actualTime",
				"CurrentTimerPassedTime", 6, true, false, 1, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);
		
		parameterClass = WipingRelayPECParameter.class;
		pall = new ParameterItemList(parameterClass, 2);
		// The items here match those of the plain wiping relay. TH is not listed, which is why
		// getSubstituteParameterItem maps TH to T when this is the native class.
		addNewItem(pall, parameterClass, "T", 0, "dialog.parameter.offTime",
				"ParamTime", 6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "Ta", 1, "dialog.parameter.actualTime",
				"PassedTime", 6, true, false, 1, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);

		parameterClass = AnalogTriggerParameter.class;
		pall = new ParameterItemList(parameterClass, 5);
		// The analog trigger lists the On and Off thresholds before gain A, offset B and the
		// amplified value Ax. The comparator below has the single threshold D and both Ax and Ay.
		addNewItem(pall, parameterClass, "On", 0, "dialog.parameter.analog.on",
				"OnTriggerProperties", 6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "Off", 1, "dialog.parameter.analog.off",
				"OffTriggerProperties", 6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "A", 2, "comp.measurement.gain", "GainProperties",
				4, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "B", 3, "comp.measurement.offset",
				"OffsetProperties", 4, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "Ax", 4, "dialog.parameter.analog.Ax.amplified",
				"AmplifiedXProperties", 6, true, false, 1, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);

		parameterClass = AnalogComparatorParameter.class;
		pall = new ParameterItemList(parameterClass, 5);
		addNewItem(pall, parameterClass, "D", 0, "dialog.parameter.analogTrigger.triggerBorder", "OnProperties",
				6, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "A", 1, "comp.measurement.gain", "GainProperties",
				4, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "B", 2, "comp.measurement.offset", "OffsetProperties",
				4, true, false, 0, false, (byte)0);
		addNewItem(pall, parameterClass, "Ax", 3, "dialog.parameter.analog.Ax.amplified", "AmplifiedXProperties",
				6, true, false, 1, false, (byte)0);
		addNewItem(pall, parameterClass, "Ay", 4, "dialog.parameter.analog.Ay.amplified", "AmplifiedYProperties",
				6, true, false, 1, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);
		
		parameterClass = MessageParameter.class;
		pall = new ParameterItemList(parameterClass, 1);
		// The message item uses index -1 and false in the first boolean like the remanence items,
		// and is the only item with 12 in the seventh argument.
		addNewItem(pall, parameterClass, "Message", -1, "block.Message",
				"Message", 12, false, false, 0, false, (byte)0);
		parameterItemMap.put(parameterClass, pall);
		
		// The returned map holds 22 distinct parameter classes, one ParameterItemList each.
		return parameterItemMap;
	}
}
