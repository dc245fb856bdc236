/*
 * Builds a fixed catalogue that maps each block-parameter class to an ordered list of item
 * descriptors, and translates item ids from an earlier parameter layout into the ids used here.
 * createParameterItemMap creates one ParameterItemList per class and fills it through repeated
 * addNewItem calls. Each call passes the list, the class, a short id, an index, a key string, a
 * name string and a fixed set of numeric and boolean settings. Each filled list is then stored in
 * a Hashtable keyed by the Class object. getSubstituteParameterItem does not use the map; it only
 * compares parameter classes and id strings.
 */
package DE.allevel.ad.logo.model;

import java.util.Hashtable;
import java.util.Map;

/**
 * Supplies the item catalogue for one parameter layout by filling the map in the protected factory
 * below; apart from its two static byte constants it declares no fields of its own.
 */
public class ParameterItemTableLogo5 extends ParameterItemTable {

   /**
    * Final byte argument for the P3 entry of AnalogMuxParameter; P1 and P2 pass 32 and 16 and P4
    * passes VALUE_OR_REF_4, so the four values are distinct powers of two and no two share a set
    * bit.
    */
   private final static byte VALUE_OR_REF_3 = 8;
   /**
    * Final byte argument for the P4 entry of AnalogMuxParameter, half of VALUE_OR_REF_3, which
    * continues the 32, 16, 8, 4 sequence across P1 to P4.
    */
   private final static byte VALUE_OR_REF_4 = 4;


/**
 * Does no setup of its own; construction runs ParameterItemTable's no-argument constructor
 * implicitly.
 */
public ParameterItemTableLogo5()
{
}


/**
 * Builds a fresh Hashtable on each call, with one entry for each of 28 parameter classes, each
 * mapping the Class object to its filled ParameterItemList. Items are appended in the order of the
 * addNewItem calls, which in several sections differs from the order of their index argument. A
 * NoSuchMethodException raised while adding any item ends the method at once, so the caller gets
 * no map at all, never a partly built one.
 */
protected Map createParameterItemMap() throws NoSuchMethodException
{
 // Hashtable rejects null keys and values, so every put below needs a non-null class and list;
 // putting the same class a second time would silently replace the earlier list.
 Map items = new Hashtable();
 // Both locals are reused by every section; each section reassigns them before adding items, so
 // nothing from the previous class carries over.
 ParameterItemList list = null;
 Class paramClass = null;


  // Index values shared by the timer-style sections: 1 for the first settable time and 2 for the
  // second. For example, AsymPulseGeneratorParameter ends up with Ta at 0, TH at 1 and TL at 2.
  final int ITEM_POS_TF = 1;
  final int ITEM_POSITIONS_TF = 2;

  paramClass = LatchingRelayParameter.class;
  // Holds one item; Rem is passed -1 as its index, the value every Rem entry in this method uses.
  list = new ParameterItemList(paramClass, 1);

  addNewItem(list, paramClass, "Rem", -1,
             "dialog.parameter.remanence",
             "RemanenceObject",
             0, false, false,
             0, false, (byte)0x0, false);

  // Keyed by the Class object itself, so a later lookup must use exactly this class; a subclass is
  // a different key.
  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = PulseRelayParameter.class;
  list = new ParameterItemList(paramClass, 2);

  addNewItem(list, paramClass, "Rem", -1,
             "dialog.parameter.remanence" ,
             "RemanenceObject",
             0, false, false,
             0, false, (byte)0x0, false);
  // Sp, like Rem, takes index -1 with zero and false for all its settings.
  addNewItem(list, paramClass, "Sp", -1,
             "pulseRelayPanel.setPreferred",
             "SetPreferred",
             0, false, false,
             0, false, (byte)0x0, false);

  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = SoftkeyParameter.class;
  list = new ParameterItemList(paramClass, 3);

  // State takes index 0 with 3 as its first number and true for both booleans.
  addNewItem(list, paramClass, "State", 0,
             "dialog.parameter.softkey.state",
             "SimulationSwitchState",
             3, true, true,
             1, false, (byte)0x0, false);
  addNewItem(list, paramClass, "Rem", -1,
             "dialog.parameter.remanence",
             "RemanenceObject",
             0, false, false,
             0, false, (byte)0x0, false);
  // SwitchState uses index -2, the only negative index other than -1 in the whole method.
  addNewItem(list, paramClass, "SwitchState", -2,
             "dialog.parameter.softkey.SwitchState",
             "SwitchState",
             3,
             false, false,
             0, false, (byte)0x0, false);
  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = OnDelayParameter.class;
  list = new ParameterItemList(paramClass, 3);

  // Every Ta entry in the method passes true and false for its booleans and 1 after them, while
  // the matching T entry passes true, true and 0.
  addNewItem(list, paramClass, "Ta", 0,
             "dialog.parameter.actualTime",
             "PassedTime",
             6, true, false,
             1, false, (byte)0x0, false);
  // ITEM_POS_TF puts T at index 1, directly after Ta at 0. Its last byte is 32, as for the
  // OffDelay and RetentiveOnDelay T entries, whereas WipingRelay and StairsSwitch pass 0 there.
  addNewItem(list, paramClass, "T", ITEM_POS_TF,
             "block.OnDelay",
             "ParamTime",
             6, true, true,
             0, false, (byte) 32, false);
  addNewItem(list, paramClass, "Rem", -1,
             "dialog.parameter.remanence",
             "RemanenceObject",
             0, false, false,
             0, false, (byte)0x0, false);


  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = OffDelayParameter.class;
  list = new ParameterItemList(paramClass, 3);

  addNewItem(list, paramClass, "Ta", 0,
             "dialog.parameter.actualTime",
             "PassedTime",
             6, true, false,
             1, false, (byte)0x0, false);
  addNewItem(list, paramClass, "T", ITEM_POS_TF,
             "block.OffDelay",
             "ParamTime",
             6, true, true,
             0, false, (byte) 32, false);
  addNewItem(list, paramClass, "Rem", -1,
             "dialog.parameter.remanence",
             "RemanenceObject",
             0, false, false,
             0, false, (byte)0x0, false);

  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = ClockParameter.class;
  // Nine entries in three groups of mode, on and off for cams 0 to 2. Indices run 0 to 8 in call
  // order, so cam n's mode, on and off land at 3n, 3n+1 and 3n+2; for example D1, On1 and Off1
  // take 3, 4 and 5.
  list = new ParameterItemList(paramClass, 9);

   // Mode entries pass 7 as the first number and on and off entries pass 5; all nine pass true for
   // both booleans.
   addNewItem(list, paramClass, "D0", 0,
              "dialog.parameter.cam.mode1",
              "Cam0Mode",
              7, true, true,
              0, false, (byte)0x0, false);
   addNewItem(list, paramClass, "On0", 1,
              "dialog.parameter.cam.onTime1",
              "Cam0On",
              5, true, true,
              0, false, (byte)0x0, false);
   addNewItem(list, paramClass, "Off0", 2,
              "dialog.parameter.cam.offTime1",
              "Cam0Off",
              5, true, true,
              0, false, (byte)0x0, false);
   addNewItem(list, paramClass, "D1", 3,
              "dialog.parameter.cam.mode2",
              "Cam1Mode",
              7, true, true,
              0, false, (byte)0x0, false);
   addNewItem(list, paramClass, "On1", 4,
              "dialog.parameter.cam.onTime2",
              "Cam1On",
              5, true, true,
              0, false, (byte)0x0, false);
   addNewItem(list, paramClass, "Off1", 5,
              "dialog.parameter.cam.offTime2",
              "Cam1Off",
              5, true, true,
              0, false, (byte)0x0, false);

   addNewItem(list, paramClass, "D2", 6,
              "dialog.parameter.cam.mode3",
              "Cam2Mode",
              7, true, true,
              0, false, (byte)0x0, false);
   addNewItem(list, paramClass, "On2", 7,
              "dialog.parameter.cam.onTime3",
              "Cam2On",
              5, true, true,
              0, false, (byte)0x0, false);
   addNewItem(list, paramClass, "Off2", 8,
              "dialog.parameter.cam.offTime3",
              "Cam2Off",
              5, true, true,
              0, false, (byte)0x0, false);

  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = RetentiveOnDelayParameter.class;
  // Same three-item layout and the same block.OnDelay key as OnDelayParameter; only the class
  // differs.
  list = new ParameterItemList(paramClass, 3);

  addNewItem(list, paramClass, "Ta", 0,
             "dialog.parameter.actualTime",
             "PassedTime",
             6, true, false,
             1, false, (byte)0x0, false);
  addNewItem(list, paramClass, "T", ITEM_POS_TF,
             "block.OnDelay",
             "ParamTime",
             6, true, true,
             0, false, (byte) 32, false);
  addNewItem(list, paramClass, "Rem", -1,
             "dialog.parameter.remanence",
             "RemanenceObject",
             0, false, false,
             0, false, (byte)0x0, false);

  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = HoursCounterParameter.class;
  list = new ParameterItemList(paramClass, 3);

  // MI is the only one of these three passing true for the second boolean and 0 after it. MN and
  // OT pass false and 1, the same combination the Ta entries use.
  addNewItem(list, paramClass, "MI", 0,
             "dialog.parameter.hoursCounter.maintenanceInterval",
             "MaintenanceInterval",
             5, true, true,
             0, false, (byte)0x0, false);
  addNewItem(list, paramClass, "MN", 1,
             "dialog.parameter.hoursCounter.remainingTime",
             "TimeRemaining",
             5, true, false,
             1, false, (byte)0x0, false);
  addNewItem(list, paramClass, "OT", 2,
             "dialog.parameter.hoursCounter.totalTime",
             "OperatingTime",
             6, true, false,
             1, false, (byte)0x0, false);

  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = WipingRelayParameter.class;
  list = new ParameterItemList(paramClass, 3);

  addNewItem(list, paramClass, "Ta", 0,
             "dialog.parameter.actualTime",
             "PassedTime",
             6, true, false,
             1, false, (byte)0x0, false);
  // Unlike the delay sections, this T uses the dialog.parameter.offTime key and 0 as its last
  // byte.
  addNewItem(list, paramClass, "T", ITEM_POS_TF,
             "dialog.parameter.offTime",
             "ParamTime",
             6, true, true,
             0, false, (byte) 0x0, false);
  addNewItem(list, paramClass, "Rem", -1,
             "dialog.parameter.remanence",
             "RemanenceObject",
             0, false, false,
             0, false, (byte)0x0, false);

  items.put(paramClass, list);

/*--------------------------------------------------------------------*/
  paramClass = CounterParameter.class;
  list = new ParameterItemList(paramClass, 4);

  // Cnt is the only entry in the method that passes true both for its second boolean and for the
  // boolean after the 1.
  addNewItem(list, paramClass, "Cnt", 0,
             "dialog.parameter.counter.cnt",
             "CurrentValue",
             6, true, true,
             1, true, (byte)0, false);
  // On and Off carry 32 and 16 in the last byte, the same pair used by AnalogMux P1 and P2,
  // RampControl R1 and R2 and PID SP and Mq. An old Lim id is redirected to this On by
  // getSubstituteParameterItem.
  addNewItem(list, paramClass, "On", 1,
             "dialog.parameter.counter.onLimes",
             "On",
             6, true, true,
             0, false, (byte) 32, false);
  addNewItem(list, paramClass, "Off", 2,
             "dialog.parameter.counter.offLimes",
             "Off",
             6, true, true,
             0, false, (byte) 16, false);
  addNewItem(list, paramClass, "Rem", -1,
             "dialog.parameter.remanence",
             "RemanenceObject",
             0, false, false,
             0, false, (byte)0x0, false);

  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = TriggerParameter.class;
  list = new ParameterItemList(paramClass, 4);

  // The three frequency items pass 4 as the first number, against 6 for G_T; fa and G_T pass false
  // and 1 after the first boolean, while On and Off pass true and 0.
  addNewItem(list, paramClass, "fa", 0,
             "dialog.parameter.frequency",
             "Frequency",
             4, true, false,
             1, false, (byte)0x0, false);
  addNewItem(list, paramClass, "On", 1,
             "dialog.parameter.frequency.onThreshold",
             "OnThreshold",
             4, true, true,
             0, false, (byte)0x0, false);
  addNewItem(list, paramClass, "Off", 2,
             "dialog.parameter.frequency.offThreshold",
             "OffThreshold",
             4, true, true,
             0, false, (byte)0x0, false);
  addNewItem(list, paramClass, "G_T", 3,
             "dialog.parameter.frequency.gateTime",
             "ParamInterval",
             6, true, false,
             1, false, (byte)0, false);

  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = AsymPulseGeneratorParameter.class;
  list = new ParameterItemList(paramClass, 4);

  addNewItem(list, paramClass, "Ta", 0,
             "dialog.parameter.actualTime",
             "CurrentTimerPassedTime",
             6, true, false,
             1, false, (byte)0x0, false);
  // getSubstituteParameterItem redirects an old T item of a SymPulseGeneratorParameter to this TH.
  addNewItem(list, paramClass, "TH", ITEM_POS_TF,
             "dialog.parameter.asymPulseGenerator.impulseLength",
             "HTimerParamTime",
             6, true, true,
             0, false, (byte) 0x0, false);
  // ITEM_POSITIONS_TF gives TL index 2, after TH at 1.
  addNewItem(list, paramClass, "TL", ITEM_POSITIONS_TF,
             "dialog.parameter.asymPulseGenerator.impulsePause",
             "LTimerParamTime",
             6, true, true,
             0, false, (byte)0x0, false);
  addNewItem(list, paramClass, "Rem", -1,
             "dialog.parameter.remanence",
             "RemanenceObject",
             0, false, false,
             0, false, (byte)0x0, false);

  items.put(paramClass, list);
/*--------------------------------------------------------------------*/

  paramClass = YearClockParameter.class;
  list = new ParameterItemList(paramClass, 2);

  addNewItem(list, paramClass, "On", 0,
             "dialog.parameter.onTime",
             "OnTime",
             5, true, true,
             0, false, (byte)0, false);
  addNewItem(list, paramClass, "Off", 1,
             "dialog.parameter.offTime",
             "OffTime",
             5, true, true,
             0, false, (byte)0, false);

  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = OnOffDelayParameter.class;
  list = new ParameterItemList(paramClass, 3);

  addNewItem(list, paramClass, "Ta", 0,
             "dialog.parameter.actualTime",
             "CurrentTimerPassedTime",
             6, true, false,
             1, false, (byte)0x0, false);
  // Passes the literal 1 where other sections use ITEM_POS_TF; the value is the same, so TH and TL
  // still land at 1 and 2.
  addNewItem(list, paramClass, "TH", 1,
             "dialog.parameter.onTime",
             "HTimerParamTime",
             6, true, true,
             0, false, (byte) 0, false);
  addNewItem(list, paramClass, "TL", ITEM_POSITIONS_TF,
             "dialog.parameter.offTime",
             "LTimerParamTime",
             6, true, true,
             0, false, (byte)0x0, false);
  items.put(paramClass, list);

/*--------------------------------------------------------------------*/
  paramClass = RandomParameter.class;
  list = new ParameterItemList(paramClass, 2);

  // No Ta entry here, so the two items occupy indices 1 and 2 and nothing is added at 0.
  addNewItem(list, paramClass, "TH", ITEM_POS_TF,
             "dialog.parameter.random.th",
             "HTimerParamTime",
             6, true, true,
             0, false, (byte)0x0, false);
  addNewItem(list, paramClass, "TL", ITEM_POSITIONS_TF,
             "dialog.parameter.random.tl",
             "LTimerParamTime",
             6, true, true,
             0, false, (byte)0x0, false);

  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = StairsSwitchParameter.class;
  list = new ParameterItemList(paramClass, 3);


  addNewItem(list, paramClass, "Ta", 0,
             "dialog.parameter.actualTime",
             "PassedTime",
             6, true, false,
             1, false, (byte)0x0, false);
  // Uses the block.OffDelay key with index 1 and 0 as its last byte.
  addNewItem(list, paramClass, "T", 1,
             "block.OffDelay",
             "ParamTime",
             6, true, true,
             0, false, (byte) 0x0, false);

  // T! and T!L take indices 2 and 3. ComfortSwitchParameter reuses the same keys and names at
  // indices 3 and 4.
  addNewItem(list, paramClass, "T!", 2,
             "stairsSwitch.timeToWarning.borderTitle",
             "TimeToWarning",
             6, true, false,
             0, false, (byte) 0x0, false);

  addNewItem(list, paramClass, "T!L", 3,
             "stairsSwitch.warningTime.borderTitle",
             "WarningTime",
             6, true, false,
             0, false, (byte) 0x0, false);

  addNewItem(list, paramClass, "Rem", -1,
             "dialog.parameter.remanence",
             "RemanenceObject",
             0, false, false,
             0, false, (byte)0x0, false);

  items.put(paramClass, list);

/*--------------------------------------------------------------------*/
  paramClass = ComfortSwitchParameter.class;
  list = new ParameterItemList(paramClass, 4);


  addNewItem(list, paramClass, "Ta", 0,
             "dialog.parameter.actualTime",
             "CurrentTimerPassedTime",
             6, true, false,
             1, false, (byte)0x0, false);

  // TH at 1 and TL at 2 reuse the HTimer and LTimer names of the two-timer sections, which moves
  // the warning items to 3 and 4.
  addNewItem(list, paramClass, "TH", 1,
             "dialog.parameter.offTime",
             "HTimerParamTime",
             6, true, true,
             0, false, (byte) 0x0, false);

  addNewItem(list, paramClass, "TL", 2,
             "dialog.parameter.comfortSwitch.lightOn",
             "LTimerParamTime",
             6, true, true,
             0, false, (byte) 0x0, false);

  addNewItem(list, paramClass, "T!", 3,
             "stairsSwitch.timeToWarning.borderTitle",
             "TimeToWarning",
             6, true, false,
             0, false, (byte) 0x0, false);

  addNewItem(list, paramClass, "T!L", 4,
             "stairsSwitch.warningTime.borderTitle",
             "WarningTime",
             6, true, false,
             0, false, (byte) 0x0, false);

  addNewItem(list, paramClass, "Rem", -1,
             "dialog.parameter.remanence",
             "RemanenceObject",
             0, false, false,
             0, false, (byte)0x0, false);

  items.put(paramClass, list);

/*--------------------------------------------------------------------*/
  paramClass = WipingRelayPECParameter.class;
  list = new ParameterItemList(paramClass, 3);


 addNewItem(list, paramClass, "Ta", 0,
             "dialog.parameter.actualTime",
             "PassedTime",
             6, true, false,
             1, false, (byte)0x0, false);

  // Named TH but bound to ParamTime. getSubstituteParameterItem maps an old T item of a
  // WipingRelayPECParameter onto this TH.
  addNewItem(list, paramClass, "TH", 1,
             "dialog.parameter.offTime",
             "ParamTime",
             6, true, true,
             0, false, (byte) 0x0, false);

  addNewItem(list, paramClass, "TL", 2,
             "dialog.parameter.wipingRelayPEC.breakTime",
             "BreakTime",
             6, true, true,
             0, false, (byte) 0x0, false);

  // N takes -1 like Rem but passes 1 rather than 0 as the first number, as Dir does in the PID
  // section.
  addNewItem(list, paramClass, "N", -1,
             "dialog.parameter.wipingRelayPEC.cycles",
             "Cycles",
             1, false, false,
             0, false, (byte) 0x0, false);

  addNewItem(list, paramClass, "Rem", -1,
             "dialog.parameter.remanence",
             "RemanenceObject",
             0, false, false,
             0, false, (byte)0x0, false);

  items.put(paramClass, list);

/*--------------------------------------------------------------------*/
  paramClass = AnalogTriggerParameter.class;
  list = new ParameterItemList(paramClass, 6);

  // In the analog sections, the argument after the two booleans is written (byte)0x0 instead of 0,
  // but the value passed is zero either way.
  addNewItem(list, paramClass, "On", 0,
            "dialog.parameter.analog.on",
            "OnTriggerProperties",
            7,
            true, true, (byte)0x0,
            false, (byte) 0x0, false);

  addNewItem(list, paramClass, "Off", 1,
            "dialog.parameter.analog.off",
            "OffTriggerProperties",
            7,
            true, true, (byte)0x0,
            false, (byte) 0x0, false);

  addNewItem(list, paramClass, "A", 2,
            "comp.measurement.gain",
            "GainProperties",
            6,
            true, false, (byte)0x0,
            false, (byte) 0x0, false);

  addNewItem(list, paramClass, "B", 3,
            "comp.measurement.offset",
            "OffsetProperties",
            6,
            true, false, (byte)0x0,
            false, (byte) 0x0, false);

  // Ax sits at index 4 and passes 1 and true after its booleans.
  addNewItem(list, paramClass, "Ax", 4,
            "dialog.parameter.analog.Ax.amplified",
            "AmplifiedXProperties",
            7,
            true, false,
            1, true, (byte) 0x0, false);


  // Every p entry passes index -1 with zero and false for all its settings.
  addNewItem(list, paramClass, "p", -1,
            "dialog.parameter.analog.decimalPlace",
            "DecimalPlaceProperties",
            0,
            false, false,
            0, false, (byte) 0, false);

  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = AnalogComparatorParameter.class;
  list = new ParameterItemList(paramClass, 8);


  // Index counter for this section. i++ passes the current value and then advances, so On gets 0,
  // Off 1 and so on up to AxAy at 6, while p stays outside the count at -1. Later sections reset
  // this same variable instead of declaring a new one.
  int i=0;
  addNewItem(list, paramClass, "On", i++,
            "dialog.parameter.analog.on",
            "OnProperties",
            7,
            true, true, (byte)0x0,
            false, (byte) 0x0, false);

  addNewItem(list, paramClass, "Off", i++,
            "dialog.parameter.analog.off",
            "OffProperties",
            7,
            true, true, (byte)0x0,
            false, (byte) 0x0, false);

  addNewItem(list, paramClass, "A", i++,
            "comp.measurement.gain",
            "GainProperties",
            6,
            true, false, (byte)0x0,
            false, (byte) 0x0, false);

  addNewItem(list, paramClass, "B", i++,
            "comp.measurement.offset",
            "OffsetProperties",
            6,
            true, false, (byte)0x0,
            false, (byte) 0x0, false);


  addNewItem(list, paramClass, "Ax", i++,
            "dialog.parameter.analog.Ax.amplified",
            "AmplifiedXProperties",
            7,
            true, false,
            1, false, (byte) 0x0, false);


  addNewItem(list, paramClass, "Ay", i++,
            "dialog.parameter.analog.Ay.amplified",
            "AmplifiedYProperties",
            7,
            true, false,
            1, false, (byte) 0x0, false);


  // AxAy is the only item in this section passing true after the 1, unlike Ax and Ay above it.
  addNewItem(list, paramClass, "AxAy", i++,
            "dialog.parameter.analogComparator.AxAy",
            "CurrentDeltaProperties",
            7,
            true, false,
            1, true, (byte) 0x0, false);


  addNewItem(list, paramClass, "p", -1,
            "dialog.parameter.analog.decimalPlace",
            "DecimalPlaceProperties",
            0,
            false, false,
            0, false, (byte) 0, false);

  items.put(paramClass, list);


/*--------------------------------------------------------------------*/
  paramClass = MessageParameter.class;
  list = new ParameterItemList(paramClass, 5);

  // Resets the shared counter, so Time, Date, EnableTime and EnableDate get 0 to 3 and Message
  // takes -1. All five pass false for both booleans, with 8 as the first number for time items and
  // 10 for date items.
  i=0;
  addNewItem(list, paramClass, "Time", i++,
             "dialog.parameter.message.currentTime",
             "CurrentTime",
             8, false, false,
             1, false, (byte)0x0, false);

  addNewItem(list, paramClass, "Date", i++,
             "dialog.parameter.message.currentDate",
             "CurrentDate",
             10, false, false,
             1, false, (byte)0x0, false);

  addNewItem(list, paramClass, "EnableTime", i++,
             "dialog.parameter.message.enableTime",
             "EnableTime",
             8, false, false,
             1, false, (byte)0x0, false);

  addNewItem(list, paramClass, "EnableDate", i++,
             "dialog.parameter.message.enableDate",
             "EnableDate",
             10, false, false,
             1, false, (byte)0x0, false);

  // Message is the only entry in the method with 12 as the first number.
  addNewItem(list, paramClass, "Message", -1,
             "block.Message",
             "Message",
             12,
             false, false,
             0, false, (byte)0x0, false);


  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = AmplifierParameter.class;
  list = new ParameterItemList(paramClass, 4);

  // Same items as AnalogTriggerParameter without On and Off, so A, B and Ax get 0, 1 and 2 here
  // instead of 2, 3 and 4.
  i=0;
 addNewItem(list, paramClass, "A", i++,
            "comp.measurement.gain",
            "GainProperties",
            6,
            true, false, (byte)0x0,
            false, (byte) 0x0, false);

  addNewItem(list, paramClass, "B", i++,
            "comp.measurement.offset",
            "OffsetProperties",
            6,
            true, false, (byte)0x0,
            false, (byte) 0x0, false);

  addNewItem(list, paramClass, "Ax", i++,
            "dialog.parameter.analog.Ax.amplified",
            "AmplifiedXProperties",
            7,
            true, false,
            1, true, (byte) 0x0, false);


  addNewItem(list, paramClass, "p", -1,
            "dialog.parameter.analog.decimalPlace",
            "DecimalPlaceProperties",
            0,
            false, false,
            0, false, (byte) 0, false);


  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = AnalogWatchdogParameter.class;
  list = new ParameterItemList(paramClass, 6);


  i=0;
  // D comes first at index 0. For this class getSubstituteParameterItem renames an old D1 id to D.
  // A and B follow at 1 and 2, then Aen at 3 and Ax at 4.
  addNewItem(list, paramClass, "D", i++,
            "dialog.parameter.analog.delta",
            "DeltaProperties",
            7,
            true, true, (byte)0x0,
            false, (byte) 0x0, false);

  addNewItem(list, paramClass, "A", i++,
            "comp.measurement.gain",
            "GainProperties",
            6,
            true, false, (byte)0x0,
            false, (byte) 0x0, false);

   addNewItem(list, paramClass, "B", i++,
            "comp.measurement.offset",
            "OffsetProperties",
            6,
            true, false, (byte)0x0,
            false, (byte) 0x0, false);

   addNewItem(list, paramClass, "Aen", i++,
            "dialog.parameter.analog.Aen",
            "AenProperties",
            7,
            true, false,
            1, false, (byte) 0x0, false);

    addNewItem(list, paramClass, "Ax", i++,
            "dialog.parameter.analog.Ax.amplified",
            "AmplifiedXProperties",
            7,
            true, false,
            1, false, (byte) 0x0, false);


   addNewItem(list, paramClass, "p", -1,
            "dialog.parameter.analog.decimalPlace",
            "DecimalPlaceProperties",
            0,
            false, false,
            0, false, (byte) 0, false);

  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = AnalogDeltaTriggerParameter.class;
  list = new ParameterItemList(paramClass, 7);

  // On, D, A, B, Ax and Off get 0 to 5 in call order.
  i=0;
  addNewItem(list, paramClass, "On", i++,
            "dialog.parameter.analog.on",
            "OnTriggerProperties",
            7,
            true, true, (byte)0x0,
            false, (byte) 0x0, false);

  addNewItem(list, paramClass, "D", i++,
            "dialog.parameter.analog.delta",
            "DeltaProperties",
            7,
            true, true, (byte)0x0,
            false, (byte) 0x0, false);

  addNewItem(list, paramClass, "A", i++,
            "comp.measurement.gain",
            "GainProperties",
            6,
            true, false, (byte)0x0,
            false, (byte) 0x0, false);

  addNewItem(list, paramClass, "B", i++,
            "comp.measurement.offset",
            "OffsetProperties",
            6,
            true, false, (byte)0x0,
            false, (byte) 0x0, false);

  addNewItem(list, paramClass, "Ax", i++,
            "dialog.parameter.analog.Ax.amplified",
            "AmplifiedXProperties",
            7,
            true, false,
            1, false, (byte) 0x0, false);

  // Off is last here and, unlike On and D, passes false for the second boolean and 1 after it.
  addNewItem(list, paramClass, "Off", i++,
            "dialog.parameter.analog.off",
            "OffTriggerProperties",
            7,
            true, false,
            1, false, (byte) 0, false);



   addNewItem(list, paramClass, "p", -1,
            "dialog.parameter.analog.decimalPlace",
            "DecimalPlaceProperties",
            0,
            false, false,
            0, false, (byte) 0, false);


 items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = ShiftRegisterParameter.class;
  list = new ParameterItemList(paramClass, 2);

  addNewItem(list, paramClass, "S", -1,
             "dialog.parameter.shiftRegister.outputBit",
             "OutputBit",
             0, false, false,
             0, false, (byte)0x0, false);
  addNewItem(list, paramClass, "Rem", -1,
             "dialog.parameter.remanence",
             "RemanenceObject",
             0, false, false,
             0, false, (byte)0x0, false);
  items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = AnalogMuxParameter.class;
  list = new ParameterItemList(paramClass, 6);

  // Aq is added first but is given index 4, while P1 to P4, added after it, take 0 to 3, so the
  // order of calls and the order of indices differ here.
  addNewItem(list, paramClass, "Aq", 4,
            "dialog.parameter.analog.amplifiedAy",
            "AmplifiedXProperties",
            7,
            true, false,
            1, true, (byte) 0x0, false);

   // P1 to P4 carry 32, 16, VALUE_OR_REF_3 (8) and VALUE_OR_REF_4 (4) in the last byte.
   addNewItem(list, paramClass, "P1", 0,
            "dialog.parameter.analogMux.p1",
            "P1Properties",
            7,
            true, true, (byte)0x0,
            false, (byte) 32, false);

  addNewItem(list, paramClass, "P2", 1,
            "dialog.parameter.analogMux.p2",
            "P2Properties",
            7,
            true, true, (byte)0x0,
            false, (byte) 16, false);

  addNewItem(list, paramClass, "P3", 2,
            "dialog.parameter.analogMux.p3",
            "P3Properties",
            7,
            true, true, (byte)0x0,
            false, VALUE_OR_REF_3, false);

  addNewItem(list, paramClass, "P4", 3,
            "dialog.parameter.analogMux.p4",
            "P4Properties",
            7,
            true, true, (byte)0x0,
            false, VALUE_OR_REF_4, false);

  addNewItem(list, paramClass, "p", -1,
            "dialog.parameter.analog.decimalPlace",
            "DecimalPlaceProperties",
            0,
            false, false,
            0, false, (byte) 0, false);

 items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = RampControlParameter.class;
  list = new ParameterItemList(paramClass, 9);


  // Starting the counter at 5 gives A, B and Aq indices 5, 6 and 7. The reset to 0 below then
  // gives R1 through Rate indices 0 to 4, so each of 0 to 7 is used once and p stays at -1.
  i = 5;
   addNewItem(list, paramClass, "A", i++,
            "comp.measurement.gain",
            "GainProperties",
            5,
            true, false, (byte)0x0,
            false, (byte) 0x0, false);

   addNewItem(list, paramClass, "B", i++,
            "comp.measurement.offset",
            "OffsetProperties",
            6,
            true, false, (byte)0x0,
            false, (byte) 0x0, false);

   addNewItem(list, paramClass, "Aq", i++,
            "dialog.parameter.ramp.currentLevel",
            "AmplifiedAQ",
            7,
            true, false,
            1, true, (byte) 0x0, false);

   // The counter restarts at 0 for the ramp settings once A, B and Aq have used 5 to 7.
   i = 0;
  addNewItem(list, paramClass, "R1", i++,
            "dialog.parameter.ramp.ramp1",
            "Ramp1",
            7,
            true, true, (byte)0x0,
            false, (byte) 32, false);

  addNewItem(list, paramClass, "R2", i++,
            "dialog.parameter.ramp.ramp2",
            "Ramp2",
            7,
            true, true, (byte)0x0,
            false, (byte) 16, false);


  // MaxQ at 2, StSp at 3 and Rate at 4 pass 0 in the last byte; only R1 and R2 carry 32 and 16.
  addNewItem(list, paramClass, "MaxQ", i++,
            "dialog.parameter.ramp.maxAQ",
            "MaxOutput",
            7,
            true, true, (byte)0x0,
            false, (byte) 0x0, false);



  addNewItem(list, paramClass, "StSp", i++,
            "dialog.parameter.ramp.startStop",
            "StartStopOffset",
            6,
            true, true, (byte)0x0,
            false, (byte) 0x0, false);

 addNewItem(list, paramClass, "Rate", i++,
            "dialog.parameter.ramp.rate",
            "Rate",
            6,
            true, true, (byte)0x0,
            false, (byte) 0x0, false);

 addNewItem(list, paramClass, "p", -1,
            "dialog.parameter.analog.decimalPlace",
            "DecimalPlaceProperties",
            0,
            false, false,
            0, false, (byte) 0, false);



 items.put(paramClass, list);
/*--------------------------------------------------------------------*/
  paramClass = PIDParameter.class;
  list = new ParameterItemList(paramClass, 10);

  // Indices in this section are mixed. i starts at 6, so A and B get 6 and 7; Min and Max use the
  // literals 4 and 5; SP takes 0 after a reset; Mq uses 1, KC 2, TI 3 and Aq 9; PV takes 8 from a
  // counter set to 8. Each of 0 to 9 appears once, with Dir and p at -1.
  i = 6;
   addNewItem(list, paramClass, "A", i++,
            "comp.measurement.gain",
            "GainProperties",
            6,
            true, false, (byte)0x0,
            false, (byte) 0x0, false);

   addNewItem(list, paramClass, "B", i++,
            "comp.measurement.offset",
            "OffsetProperties",
            6,
            true, false, (byte)0x0,
            false, (byte) 0x0, false);

   // Min and Max pass true and false for the booleans and 0 after them, with no marker in the last
   // byte.
   addNewItem(list, paramClass, "Min", 4,
            "dialog.parameter.pid.min",
            "MinPVProperties",
            7,
            true, false,
            0, false, (byte) 0x0, false);

   addNewItem(list, paramClass, "Max", 5,
            "dialog.parameter.pid.max",
            "MaxPVProperties",
            7,
            true, false,
            0, false, (byte) 0x0, false);

  // Restarting at 0 gives SP index 0 and leaves i at 1, which is not read again; Mq below takes 1
  // as a literal.
  i = 0;
  addNewItem(list, paramClass, "SP", i++,
            "dialog.parameter.pid.sp",
            "Setpoint",
            7,
            true, true, (byte)0x0,
            false, (byte) 32, false);

  // Dir takes -1 and passes 1 as the first number, like N in WipingRelayPECParameter.
  addNewItem(list, paramClass, "Dir", -1,
            "dialog.parameter.pid.dir",
            "Direction",
            1,
            false, false,
            0, false, (byte) 0x0, false);

  addNewItem(list, paramClass, "KC", 2,
            "dialog.parameter.pid.gain",
            "LoopGainProperties",
            5,
            true, true, (byte)0x0,
            false, (byte) 0x0, false);


  addNewItem(list, paramClass, "TI", 3,
            "dialog.parameter.pid.integral",
            "IntegralTime",
            6,
            true, true,
            0, false, (byte) 0x0, false);

  // Mq fills index 1 and carries 16 in the last byte, pairing with SP's 32.
  addNewItem(list, paramClass, "Mq", 1,
            "dialog.parameter.pid.mq",
            "ManualOutput",
            4,
            true, true,
            0, false,
            (byte) 16, false);

 addNewItem(list, paramClass, "p", -1,
            "dialog.parameter.analog.decimalPlace",
            "DecimalPlaceProperties",
            0,
            false, false,
            0, false, (byte) 0, false);


  // Aq at 9 passes 1 and true after its booleans, as the Aq of RampControlParameter does.
  addNewItem(list, paramClass, "Aq", 9,
            "dialog.parameter.analog.Aq",
            "AmplifiedAQ",
            4,
            true, false, 1, true, (byte) 0x0, false);


  // The counter is set to 8 only for PV, whose name AmplifiedXProperties is the same one the Ax
  // items of the analog sections use.
  i = 8;
  addNewItem(list, paramClass, "PV", i++,
            "dialog.parameter.pid.pv",
            "AmplifiedXProperties",
            7,
            true, false,
            1, false, (byte) 0x0, false);

 items.put(paramClass, list);

  // Holds one list per class added above; a class without a section here has no entry, so
  // Hashtable.get returns null for it.
  return items;

}//createParameterItemMap()

/**
 * Tests the rules in order and the first match wins. The class tests use ==, so subclasses of the
 * named classes never match. For example, a CounterParameter with old id Lim yields On, while an
 * id no rule covers, such as Rem, comes back unchanged. iNewParameter is dereferenced in the first
 * test, so a null there throws NullPointerException; iOldParameter is read only from the third
 * test on.
 */
public String getSubstituteParameterItem(String iLogoItemId, BlockParameter iOldParameter, BlockParameter iNewParameter) {
    // Result holder; each branch below assigns it exactly once.
    String inParameterItem;

    /*A block parameter contains several attributes. The attributes in the old LOGO!
      version is maybe different to the attributes of the following LOGO! version.
      This method maps the id of the attribute in the old LOGO! version (iLogoItemId)
      to the id of the same attribute in the new LOGO! version (inParameterItem).*/

    if (iNewParameter.getClass() == CounterParameter.class && iLogoItemId.equals("Lim"))
    {
        // The old Lim id becomes On, the first of the On and Off pair in the CounterParameter
        // list. Only the new class is tested here.
        inParameterItem = "On";
    }
    else if (iNewParameter.getClass() == AnalogComparatorParameter.class && iLogoItemId.equals("D"))
    {
        // For AnalogComparatorParameter an old D becomes On. This test also ignores the old
        // parameter's class.
        inParameterItem = "On";
    }
    else if (iOldParameter.getClass() == SymPulseGeneratorParameter.class
             && iNewParameter.getClass() == AsymPulseGeneratorParameter.class
             && iLogoItemId.equals("T"))
    {
        // Both classes must match: only a change from SymPulseGeneratorParameter to
        // AsymPulseGeneratorParameter renames T to TH, the item at index 1 of the asymmetric
        // layout.
        inParameterItem = "TH";
    }
    else if (iOldParameter.getClass() == WipingRelayPECParameter.class
             && iLogoItemId.equals("T"))
    {
        // Only the old class is tested, so an old WipingRelayPECParameter's T becomes TH whatever
        // the new class is.
        inParameterItem = "TH";
    }
    else if (iNewParameter.getClass() == AnalogWatchdogParameter.class
            && iLogoItemId.equals("D1"))
    {
        // D1 becomes D only when the new parameter is exactly an AnalogWatchdogParameter, where D
        // is the first item.
        inParameterItem = "D";
    }
    else
    {
        // No rule applies, so the id is returned as given; for example T of OnDelayParameter or
        // Rem of any class passes straight through.
        inParameterItem = iLogoItemId;
    }
    return inParameterItem;
}

}
