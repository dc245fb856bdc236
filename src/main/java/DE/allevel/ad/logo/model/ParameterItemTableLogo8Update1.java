/*
 * Builds a table that maps each block-parameter class to an ordered list of ParameterItem
 * descriptors, and translates item identifiers between block-parameter classes.
 * createParameterItemMap is the only builder. For each class it creates one ParameterItemList,
 * appends descriptors through addNewItem, and puts the list under the class key before the next
 * section reuses the same local variables. Each addNewItem overload builds a ParameterItem from
 * its positional arguments and appends it, so every list keeps the order of its calls.
 * getSubstituteParameterItem does not read the map; it rewrites a few identifiers by comparing
 * exact runtime classes and otherwise returns its input.
 */
package DE.allevel.ad.logo.model;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Subclass that overrides createParameterItemMap, getSubstituteParameterItem and both addNewItem
 * overloads. None of these overrides calls super, so the parent's table, substitution rules and
 * item construction are fully replaced by the code below wherever these methods are dispatched.
 */
public class ParameterItemTableLogo8Update1 extends ParameterItemTableLogo8
{
   /**
    * Passed as valueOrReferenceID by AnalogMux P3, AnalogMaths P3, StairsSwitch T!L and
    * ComfortSwitch T!. In those blocks it sits beside rows that pass the literals 32 and 16, and
    * in some also VALUE_OR_REF_4. The values then form the descending powers of two 32, 16, 8 and
    * 4, and within each of those blocks no two rows share one.
    */
   private static final byte VALUE_OR_REF_3 = 8;
   /**
    * The value 4, the last step of the 32, 16, 8, 4 sequence. AnalogMux P4, AnalogMaths P4,
    * ComfortSwitch T!L and Integer2Float eAx pass it. Integer2Float's eAx passes it with no 32, 16
    * or 8 row in its block, so the constant is not tied to a position in the list.
    */
   private static final byte VALUE_OR_REF_4 = 4;

   /**
    * Diese Tabelle enthält alle Parameter der einzelnen Blöcke.
    * Für jede Klasse wird hier eine ParameterItemList angelegt und in der Hashtable
    * "parameterItemMap" eingetragen.
    * Mit Hilfe der Klasse ParameterItem kann nun auf die einzelnen Parameter eines
    * Blocks zugegriffen werden.
    */
   @Override
   protected Map createParameterItemMap() throws NoSuchMethodException
   {
      // The map is a local Hashtable, built fresh on every call and returned; nothing is cached,
      // so each call creates new lists and new ParameterItem objects. Hashtable rejects null keys
      // and values; every key below is a class literal and every value a newly created list. A
      // second put for the same class would replace the earlier list, but each of the 38 class
      // literals appears only once as a key.
      Map parameterItemMap = new Hashtable();
      // list and parameterClass are reused by every section. A section must assign both before its
      // addNewItem calls and must put the list before the next section reassigns them. Otherwise
      // its rows land in the previous block's list, or its list is never stored.
      ParameterItemList list = null;

      //<<Behälter
      Class parameterClass = null;

      //************** RS-Flipflop **************
      parameterClass = LatchingRelayParameter.class;
      // The second constructor argument is not the number of rows that follow. For example,
      // OnDelay passes 3 and then adds five rows, and AnalogMaths passes 6 and adds thirteen. Do
      // not read it as a row count when editing a section.
      list = new ParameterItemList(parameterClass, 1);

      // The columns are, in order: itemIdentifier, paramNumber, textKey, getterSetterName, length,
      // publicAccessible, editable, parameterType, parameterSource, valueOrReferenceID,
      // leadingZeros, publicToUDF, publicToVM, editableForVM and vmLength, matching the addNewItem
      // signature. All are positional, so two swapped columns of the same type still compile. The
      // four trailing booleans are the easiest to mix up.
      addNewItem(list, parameterClass,    "Rem",                -1,    "dialog.parameter.remanence",                          "RemanenceObject",        0,    false, false, 0,    false, (byte) 0, false, false, false,  false, 0);
      // The map keeps a reference to this list object. Reassigning the local variable in the next
      // section does not affect the stored entry, but any row added to this object before that
      // reassignment would still appear in it.
      parameterItemMap.put(parameterClass, list);

      //*************** Flipflop ***************
      parameterClass = PulseRelayParameter.class;
      list = new ParameterItemList(parameterClass, 2);

      addNewItem(list, parameterClass,    "Rem",                -1,    "dialog.parameter.remanence",                          "RemanenceObject",        0,    false, false, 0,    false, (byte) 0, false, false, false,  false, 0);
      // Both rows of this block pass paramNumber -1. Sp differs from Rem only in identifier, text
      // key, accessor name SetPreferred, editableForVM true and vmLength 2, so paramNumber alone
      // cannot tell the two apart.
      addNewItem(list, parameterClass,    "Sp",                 -1,    "pulseRelayPanel.setPreferred",                        "SetPreferred",           0,    false, false, 0,    false, (byte) 0, false, false, false,  true, 2);
      parameterItemMap.put(parameterClass, list);

      //************* Softkey **************
      parameterClass = SoftkeyParameter.class;
      list = new ParameterItemList(parameterClass, 3);

      // State is the only row of this block with a non-negative paramNumber. It passes length 3,
      // publicAccessible and editable true, parameterType 1 and publicToUDF true. It is also
      // editable for VM with vmLength 2.
      addNewItem(list, parameterClass,    "State",              0,     "dialog.parameter.softkey.state",                   "SimulationSwitchState",        3,   true,  true,  1,    false, (byte) 0, false, true,  false,  true, 2);
      // Unlike the other Rem rows in this table, which pass vmLength 0, this Softkey Rem passes
      // vmLength 2.
      addNewItem(list, parameterClass,    "Rem",                -1,    "dialog.parameter.remanence",                       "RemanenceObject",              0,   false, false, 0,    false, (byte) 0, false, false, false,  false, 2);
      // paramNumber -2 sets SwitchState apart from Rem's -1 within this block. HoursCounter,
      // ShiftRegister and PID also use -2, and ShiftRegister still repeats -1 for S and Rem, so
      // negative numbers are not unique in every list.
      addNewItem(list, parameterClass,    "SwitchState",        -2,    "dialog.parameter.softkey.SwitchState",             "SwitchState",                  3,   false, false, 0,	false, (byte) 0, false, false, false,  false, 2);
      parameterItemMap.put(parameterClass, list);

      //************* OnDelay **************
      parameterClass = OnDelayParameter.class;
      // OnDelay, OffDelay, RetentiveOnDelay, WipingRelay and StairsSwitch share one pattern. Ta
      // (PassedTime) has paramNumber 0, T (ParamTime) has 1 and valueOrReferenceID 32, TRest has
      // 20, Rem has -1, and TB takes the next free small number. StairsSwitch puts its TB at 4
      // because T! and T!L hold 2 and 3.
      list = new ParameterItemList(parameterClass, 3);

      // Ta is read-only here (editable false) with parameterType 1. It is the only row in this
      // block passing true for parameterSource, and it is neither editable for VM nor VM-writable.
      addNewItem(list, parameterClass,    "Ta",                 0,    "dialog.parameter.actualTime",                         "PassedTime",             6,    true,  false, 1,    true,  (byte) 0,  false, true,  true,  false, 2);
      // T is the settable time. It is editable, passes valueOrReferenceID 32, and is one of only
      // two rows in this block, with TB, that pass editableForVM true.
      addNewItem(list, parameterClass,    "T",                  1,    "block.OnDelay",                                       "ParamTime",              6,    true,  true,  0,    false, (byte) 32,  false, true,  true,  true, 2);
      // TRest uses paramNumber 20 rather than continuing 0, 1, 2. The rest-time rows of this table
      // use 20 and upward (21, 22 and 23 for further rests) and pass parameterType 2 with editable
      // false.
      addNewItem(list, parameterClass,    "TRest",              20,   "dialog.parameter.restTime",                           "RestTime",               6,    true,  false, 2,    false, (byte) 0,  false, true,  true,  false, 2);
      // Rem passes paramNumber -1, length 0, false for every flag and vmLength 0, like most Rem
      // rows below. The exceptions are Softkey, whose Rem passes vmLength 2, and PID, whose Rem
      // passes paramNumber -2.
      addNewItem(list, parameterClass,	  "Rem",                -1,   "dialog.parameter.remanence",                          "RemanenceObject",        0,   false, false, 0,    false, (byte) 0,   false, false, false,  false, 0);
      // TB passes length 1, parameterType 3 and vmLength 1. It is not publicAccessible, yet it is
      // editable and editable for VM.
      addNewItem(list, parameterClass,    "TB",                 2,    "block.OnDelay.timebase",                              "TimeBase",               1,    false, true,  3,    false, (byte) 0, false, false,  true,  true, 1);
      parameterItemMap.put(parameterClass, list);

      //************* OffDelay **************
      parameterClass = OffDelayParameter.class;
      // Row for row identical to the OnDelay section except for the text keys of T and TB.
      list = new ParameterItemList(parameterClass, 3);

      addNewItem(list, parameterClass,    "Ta",                 0,    "dialog.parameter.actualTime",                         "PassedTime",             6,    true,  false, 1,    true,  (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,    "T",                  1,    "block.OffDelay",                                      "ParamTime",              6,    true,  true,  0,    false, (byte) 32,  false, true,  true,  true, 2);
      addNewItem(list, parameterClass,    "TRest",              20,   "dialog.parameter.restTime",                           "RestTime",               6,    true,  false, 2,    false, (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,	  "Rem",                -1,   "dialog.parameter.remanence",                          "RemanenceObject",        0,   false, false, 0,    false, (byte) 0,   false, false, false,  false, 0);
      addNewItem(list, parameterClass,    "TB",                 2,    "block.OffDelay.timebase",                             "TimeBase",               1,    false, true,  3,    false, (byte) 0, false, false,  true,  true, 1);
      parameterItemMap.put(parameterClass, list);

      //*************** Wochen/Uhr *******************
      parameterClass = ClockParameter.class;
      // Three cams, each a group of D (mode, length 7, vmLength 1) followed by On and Off (length
      // 5, vmLength 2) with consecutive paramNumbers. Cam n occupies 3n to 3n+2, so cam 1 gets D1
      // = 3, On1 = 4, Off1 = 5. PO follows at 9, and here the constructor argument 10 equals the
      // ten rows added.
      list = new ParameterItemList(parameterClass, 10);

      addNewItem(list, parameterClass,    "D0",                 0,    "dialog.parameter.cam.mode1",                          "Cam0Mode",               7,    true,  true,  0,    false, (byte) 0, false, true,  true,  true, 1);
      // The cam On and Off rows pass publicToUDF true. The On and Off rows of YearClock below pass
      // false.
      addNewItem(list, parameterClass,    "On0",                1,    "dialog.parameter.cam.onTime1",                        "Cam0On",                 5,    true,  true,  0,    false, (byte) 0, false, true,  true,  true, 2);
      addNewItem(list, parameterClass,    "Off0",               2,    "dialog.parameter.cam.offTime1",                       "Cam0Off",                5,    true,  true,  0,    false, (byte) 0, false, true,  true,  true, 2);
      addNewItem(list, parameterClass,    "D1",                 3,    "dialog.parameter.cam.mode2",                          "Cam1Mode",               7,    true,  true,  0,    false, (byte) 0, false, true,  true,  true, 1);
      addNewItem(list, parameterClass,    "On1",                4,    "dialog.parameter.cam.onTime2",                        "Cam1On",                 5,    true,  true,  0,    false, (byte) 0, false, true,  true,  true, 2);
      addNewItem(list, parameterClass,    "Off1",               5,    "dialog.parameter.cam.offTime2",                       "Cam1Off",                5,    true,  true,  0,    false, (byte) 0, false, true,  true,  true, 2);
      addNewItem(list, parameterClass,    "D2",                 6,    "dialog.parameter.cam.mode3",                          "Cam2Mode",               7,    true,  true,  0,    false, (byte) 0, false, true,  true,  true, 1);
      addNewItem(list, parameterClass,    "On2",                7,    "dialog.parameter.cam.onTime3",                        "Cam2On",                 5,    true,  true,  0,    false, (byte) 0, false, true,  true,  true, 2);
      addNewItem(list, parameterClass,    "Off2",               8,    "dialog.parameter.cam.offTime3",                       "Cam2Off",                5,    true,  true,  0,    false, (byte) 0, false, true,  true,  true, 2);
      // PO is neither publicAccessible nor editable, and passes publicToUDF false. It is still
      // publicToVM and editableForVM with vmLength 1, like the D rows.
      addNewItem(list, parameterClass,    "PO",                 9,    "dialog.parameter.output.pulse",                       "Pulse",                  0,    false, false, 0,    false, (byte) 0, false, false, true,  true, 1);
      parameterItemMap.put(parameterClass, list);

      //************* RetentiveOnDelay **************
      parameterClass = RetentiveOnDelayParameter.class;
      // Same rows as OnDelay, including the text key block.OnDelay for T, but Rem is added before
      // TRest. Because list order follows call order, those two rows sit swapped relative to
      // OnDelay's list while their paramNumbers stay -1 and 20.
      list = new ParameterItemList(parameterClass, 3);

      addNewItem(list, parameterClass,    "Ta",                 0,    "dialog.parameter.actualTime",                        "PassedTime",              6,    true,  false, 1,    true,  (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,    "T",                  1,    "block.OnDelay",                                      "ParamTime",               6,    true,  true,  0,    false, (byte) 32,  false, true,  true,  true, 2);
      addNewItem(list, parameterClass,	  "Rem",                -1,   "dialog.parameter.remanence",                         "RemanenceObject",         0,    false, false, 0,      false, (byte) 0,   false, false, false,  false, 0);
      addNewItem(list, parameterClass,	  "TRest",              20,   "dialog.parameter.restTime",                          "RestTime",                6,    true,  false, 2,      false, (byte) 0,   false, true,  true,  false, 2);
      addNewItem(list, parameterClass,    "TB",                 2,    "block.RetentiveOnDelay.timebase",                    "TimeBase",                1,    false, true,  3,    false, (byte) 0, false, false,  true,  true, 1);
      parameterItemMap.put(parameterClass, list);

      //************* Betriebsstundenzähler **************
      parameterClass = HoursCounterParameter.class;
      // MI, MN and OT take paramNumbers 0 to 2. Their companions MI_h:m, MN_h:m and OT_h:m take 3
      // to 5, use the accessors MIProperties, MNProperties and OTProperties, and pass lengths 8, 8
      // and 9. OB and OTS close the list with -1 and -2.
      list = new ParameterItemList(parameterClass, 6);

      // MI is publicAccessible but not editable through this row. It is still editable for VM with
      // vmLength 4, and its companion MI_h:m is the row that passes editable true.
      addNewItem(list, parameterClass,    "MI",                 0,    "dialog.parameter.hoursCounter.maintenanceInterval",  "MaintenanceInterval",     5,    true,  false, 0,    false, (byte) 0, false, false, false, true, 4);
      // MN and OT pass parameterType 1 and vmLength 2. Unlike MI, they are not editable for VM.
      addNewItem(list, parameterClass,    "MN",                 1,    "dialog.parameter.hoursCounter.remainingTime",        "TimeRemaining",           5,    true,  false, 1,    false, (byte) 0, false, false, false, false, 2);
      addNewItem(list, parameterClass,    "OT",                 2,    "dialog.parameter.hoursCounter.totalTime",            "OperatingTime",           6,    true,  false, 1,    false, (byte) 0, false, false, false, false, 2);
      // Uses the 18-argument addNewItem. The extra identifyText argument is a space-padded MI, and
      // it is passed unchanged to ParameterItem. Only three rows in this table use that overload.
      addNewItem(list, parameterClass,    "MI_h:m",             3,    "dialog.parameter.hoursCounter.MIProperties",         "MIProperties",            8,    true,  true,  0,    false, (byte) 32, false, false, true, true, 4,"         MI");
      addNewItem(list, parameterClass,    "MN_h:m",             4,    "dialog.parameter.hoursCounter.MNProperties",         "MNProperties",            8,    true,  false, 1,    false, (byte) 0, false, false, true, false, 4);
      addNewItem(list, parameterClass,    "OT_h:m",             5,    "dialog.parameter.hoursCounter.OTProperties",         "OTProperties",            9,    true,  false, 1,    false, (byte) 0, false, false, true, false, 4);
      // OB and OTS pass length 0, false for every flag and vmLength 0. They differ from each other
      // only in identifier, paramNumber, text key and accessor name.
      addNewItem(list, parameterClass,    "OB",                -1,    "dialog.parameter.hoursCounter.outputBehavior",       "OutputIndependentOfEn",   0,    false, false, 0,    false, (byte) 0, false, false, false, false, 0);
      addNewItem(list, parameterClass,    "OTS",               -2,    "dialog.parameter.hoursCounter.totalTimeStart",       "OperatingTimeStart",      0,    false, false, 0,    false, (byte) 0, false, false, false, false, 0);
      parameterItemMap.put(parameterClass, list);

      //************** Wischrelais ***************
      parameterClass = WipingRelayParameter.class;
      // Same pattern as OnDelay with Rem added before TRest. Here T is labelled through
      // dialog.parameter.offTime and TRest through dialog.parameter.offTimeRest, while the
      // accessors stay ParamTime and RestTime.
      list = new ParameterItemList(parameterClass, 3);

      addNewItem(list, parameterClass,    "Ta",                 0,    "dialog.parameter.actualTime",                        "PassedTime",              6,    true,  false, 1,    true,  (byte) 0, false, true,  true,  false, 2);
      addNewItem(list, parameterClass,    "T",                  1,    "dialog.parameter.offTime",                           "ParamTime",               6,    true,  true,  0,    false, (byte) 32, false, true,  true,  true, 2);
      addNewItem(list, parameterClass,	  "Rem",                -1,   "dialog.parameter.remanence",                       "RemanenceObject",         0,   false, false, 0,   false, (byte) 0, false, false, false,  false, 0);
      addNewItem(list, parameterClass,    "TRest",              20,   "dialog.parameter.offTimeRest",                     "RestTime",                6,    true,  false, 2,    false, (byte) 0, false, true,  true, false, 2);
      addNewItem(list, parameterClass,    "TB",                 2,    "block.WipingRelay.timebase",                       "TimeBase",                1,    false, true,  3,    false, (byte) 0, false, false, true, true, 1);
      parameterItemMap.put(parameterClass, list);

      //*********** Zähler **********
      parameterClass = CounterParameter.class;
      // Every non-Rem row of this block passes vmLength 4 and editableForVM true. The row added
      // last, Rem, is followed by the put on the next line.
      list = new ParameterItemList(parameterClass, 4);

      // Cnt keeps parameterType 1 and parameterSource true like the timers' Ta rows. Unlike them,
      // it passes editable true, so the running count is settable through this descriptor.
      addNewItem(list, parameterClass,     "Cnt",               0,  "dialog.parameter.counter.cnt",               "CurrentValue",      6,    true,  true,  1,    true,  (byte) 0, false, true,  true,  true,  4);
      // On passes valueOrReferenceID 32 and Off passes 16. getSubstituteParameterItem maps the
      // identifier Lim to On for CounterParameter, so this row is the target of that mapping.
      addNewItem(list, parameterClass,     "On",                1,  "dialog.parameter.counter.onLimes",           "On",                6,    true,  true,  0,    false, (byte) 32, false, true,  true,  true,  4);
      addNewItem(list, parameterClass,     "Off",               2,  "dialog.parameter.counter.offLimes",          "Off",               6,    true,  true,  0,    false, (byte) 16, false, true,  true,  true,  4);
      // SV (StartValue) is editable but passes valueOrReferenceID 0, unlike the two threshold rows
      // above it.
      addNewItem(list, parameterClass,     "SV",                3,  "dialog.parameter.counter.startValue",        "StartValue",        6,    true,  true,  0,    false, (byte) 0, false, true,  true,  true,  4);
      addNewItem(list, parameterClass,	   "Rem",              -1,  "dialog.parameter.remanence",		          "RemanenceObject",   0,    false, false, 0,    false, (byte) 0, false, false, false, false, 0);
	  parameterItemMap.put(parameterClass, list);
      //************** Frequenzschalter *****************
      parameterClass = TriggerParameter.class;
      // This block has no Rem row. fa is the only row with parameterSource true, and the
      // constructor argument 4 equals the four rows added.
      list = new ParameterItemList(parameterClass, 4);

      addNewItem(list, parameterClass,    "fa",                 0,    "dialog.parameter.frequency",                "Frequency",           4,    true,  false, 1,    true,  (byte) 0,  false, true,  true, false, 2);
      // The On and Off thresholds here pass valueOrReferenceID 0, while the Counter's On and Off
      // rows pass 32 and 16.
      addNewItem(list, parameterClass,    "On",                 1,    "dialog.parameter.frequency.onThreshold",    "OnThreshold",         4,    true,  true,  0,    false, (byte) 0,  false, true,  true, true, 2);
      addNewItem(list, parameterClass,    "Off",                2,    "dialog.parameter.frequency.offThreshold",   "OffThreshold",        4,    true,  true,  0,    false, (byte) 0,  false, true,  true, true, 2);
      // G_T passes valueOrReferenceID 32 although it is not editable. Its accessor is
      // IntervalTimerParamTime, and editableForVM is false.
      addNewItem(list, parameterClass,    "G_T",                3,    "dialog.parameter.frequency.gateTime",	     "IntervalTimerParamTime", 6,    true,  false, 0,    false, (byte) 32, false, true,  true,  false, 2);
      parameterItemMap.put(parameterClass, list);

      //************* AsymPulseGenerator **************
      parameterClass = AsymPulseGeneratorParameter.class;
      // The H and L times pass 32 and 16, the rests use 20 and 21, and the three timebase rows
      // take 3 to 5. getSubstituteParameterItem maps T to TH when a SymPulseGeneratorParameter
      // original meets this class as target.
      list = new ParameterItemList(parameterClass, 4);

      addNewItem(list, parameterClass,    "Ta",                 0,    "dialog.parameter.actualTime",                       "CurrentTimerPassedTime",   6,    true,  false, 1,    true,  (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,    "TH",                 1,    "dialog.parameter.asymPulseGenerator.impulseLength", "HTimerParamTime",          6,    true,  true,  0,    false, (byte) 32,  false, true,  true,  true, 2);
      addNewItem(list, parameterClass,    "TL",                 2,    "dialog.parameter.asymPulseGenerator.impulsePause",  "LTimerParamTime",          6,    true,  true,  0,    false, (byte) 16,  false, true,  true,  true, 2);
      addNewItem(list, parameterClass,    "THRest",             20,   "dialog.parameter.asymPulseGenerator.impulseLengthRest",   "RestTimeH",        6,    true,  false, 2,    false, (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,    "TLRest",             21,   "dialog.parameter.asymPulseGenerator.impulsePauseRest",    "RestTimeL",        6,    true,  false, 2,    false, (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,    "Rem",           	 -1,   "dialog.parameter.remanence",                    "RemanenceObject",          0,    false, false, 0,      false, (byte) 0,   false, false, false,  false, 0);
      // THTB, TLTB and TaTB pass lengths 1, 2 and 0 while sharing parameterType 3 and vmLength 1.
      // The same length triple appears in OnOffDelay, Random, ComfortSwitch and WipingRelayPEC.
      addNewItem(list, parameterClass,    "THTB",               3,    "dialog.parameter.asymPulseGenerator.impulseLength.timebase",  "THTimeBase",1,    false, true,  3,    false, (byte) 0,  false, false, true, true, 1);
      addNewItem(list, parameterClass,    "TLTB",               4,    "dialog.parameter.asymPulseGenerator.impulsePause.timebase",   "TLTimeBase",2,    false, true,  3,    false, (byte) 0,  false, false, true, true, 1);
      // TaTB passes editableForVM false, unlike the other two timebase rows of this block.
      addNewItem(list, parameterClass,    "TaTB",               5,    "dialog.parameter.actualTime.timebase",              "TaTimeBase",   0,    false, true,  3,    false, (byte) 0,  false, false, true, false, 1);

      parameterItemMap.put(parameterClass, list);

      //************* Jahresuhr **************
      parameterClass = YearClockParameter.class;
      // Rows are added out of paramNumber order (5, 6, 4, 0, 1, 2, 3). An index into this list
      // therefore does not equal the row's paramNumber; On, for example, is at index 3 with
      // paramNumber 0.
      list = new ParameterItemList(parameterClass, 7);

      addNewItem(list, parameterClass,    "Yearly",             5,    "dialog.parameter.cam.yearly",                   "Yearly",            0,    false, true, 0, false, (byte) 0,  false, false,  true, true,  1);
      // Monthly passes length 2 and parameterType 4. The AnalogMaths operator, priority and Rst
      // rows use the same parameterType value.
      addNewItem(list, parameterClass,    "Monthly",            6,    "dialog.parameter.cam.everyMonth",               "EveryMonth",        2,    false, true, 4, false, (byte) 0,     false, false, true, true,  1);
      addNewItem(list, parameterClass,    "PO",                 4,    "dialog.parameter.output.pulse",                 "Pulse",             0,    false, true, 0, false, (byte) 0,  false, false,  true, true, 1);
      // On and Off pass length 5 like the Clock cam times but publicToUDF false, where the Clock
      // cam rows pass true.
      addNewItem(list, parameterClass,    "On",                 0,    "dialog.parameter.onTime",                       "OnTime",            5,    true, true, 0, false,  (byte) 0,  false, false,  true, true, 2);
      addNewItem(list, parameterClass,    "Off",                1,    "dialog.parameter.offTime",                      "OffTime",           5,    true, true, 0, false,  (byte) 0,  false, false,  true, true, 2);
      addNewItem(list, parameterClass,    "OnY",                2,    "dialog.parameter.cam.onYear",                   "OnYear",            2,    false, true, 0, false,  (byte) 0,  false, false,  true, true,  1);
      addNewItem(list, parameterClass,    "OffY",               3,    "dialog.parameter.cam.offYear",                  "OffYear",           2,    false, true, 0, false,  (byte) 0,  false, false,  true, true, 1);
      parameterItemMap.put(parameterClass, list);
      
      //************* OnOffDelay **************
      parameterClass = OnOffDelayParameter.class;
      // Same layout as AsymPulseGenerator with Rem added last. THRest and TLRest pass publicToUDF
      // false here, whereas the Asym rest rows pass true.
      list = new ParameterItemList(parameterClass, 3);

      addNewItem(list, parameterClass,    "Ta",                 0,    "dialog.parameter.actualTime",         "CurrentTimerPassedTime",    6,    true,  false, 1,    true,  (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,    "TH",                 1,    "dialog.parameter.onTime",             "HTimerParamTime",           6,    true,  true,  0,    false, (byte) 32,  false, true,  true,  true, 2);
      addNewItem(list, parameterClass,    "TL",                 2,    "dialog.parameter.offTime",            "LTimerParamTime",           6,    true,  true,  0,    false, (byte) 16,  false, true,  true,  true, 2);
      addNewItem(list, parameterClass,    "THRest",             20,   "dialog.parameter.onTimeRest",         "RestTimeH",                 6,    true,  false, 2,    false, (byte) 0,  false, false, true,  false, 2);
      addNewItem(list, parameterClass,    "TLRest",             21,   "dialog.parameter.offTimeRest",        "RestTimeL",                 6,    true,  false, 2,    false, (byte) 0,  false, false, true,  false, 2);
      addNewItem(list, parameterClass,    "THTB",               3,    "dialog.parameter.onTime.timebase",    "THTimeBase",                1,    false, true,  3,    false, (byte) 0,  false, false, true,  true, 1);
      addNewItem(list, parameterClass,    "TLTB",               4,    "dialog.parameter.offTime.timebase",   "TLTimeBase",                2,    false, true,  3,    false, (byte) 0,  false, false, true,  true, 1);
      addNewItem(list, parameterClass,    "TaTB",               5,    "dialog.parameter.actualTime.timebase","TaTimeBase",                0,    false, true,  3,    false, (byte) 0,  false, false, true, false, 1);
      addNewItem(list, parameterClass,    "Rem",                -1,   "dialog.parameter.remanence",          "RemanenceObject",         0,    false, false, 0,    false, (byte) 0,   false, false, false,  false, 0);

      parameterItemMap.put(parameterClass, list);

      //************* Zufallsgenerator **************
      parameterClass = RandomParameter.class;
      // The constructor receives 2 while eight rows follow. This block has no Rem row.
      list = new ParameterItemList(parameterClass, 2);

      // Unlike the Ta rows of the other timer sections, which pass true for both, this one passes
      // false for publicAccessible and for parameterSource.
      addNewItem(list, parameterClass,    "Ta",                 0,    "dialog.parameter.actualTime",            "CurrentTimerPassedTime",  6,    false, false, 1,    false, (byte) 0,  false, true,  true,  false,  2);
      addNewItem(list, parameterClass,    "TH",                 1,    "dialog.parameter.random.th",             "HTimerParamTime",         6,    true,  true,  0,    false, (byte) 32,  false, true,  true,  true, 2);
      addNewItem(list, parameterClass,    "TL",                 2,    "dialog.parameter.random.tl",             "LTimerParamTime",         6,    true,  true,  0,    false, (byte) 16,  false, true,  true,  true, 2);
      addNewItem(list, parameterClass,	  "THRest",            20,	 "dialog.parameter.random.thRest",         "RestTimeH",               6,    true,  false, 2,    false, (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,	  "TLRest",            21,	 "dialog.parameter.random.tlRest",		   "RestTimeL",               6,    true,  false, 2,    false, (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,    "THTB",               3,    "dialog.parameter.random.th.timebase",    "THTimeBase",              1,    false, true, 3,     false, (byte) 0,  false, false,  true,  true, 1);
      addNewItem(list, parameterClass,    "TLTB",               4,    "dialog.parameter.random.tl.timebase",    "TLTimeBase",              2,    false, true, 3,     false, (byte) 0,  false, false,  true,  true, 1);
      addNewItem(list, parameterClass,    "TaTB",               5,    "dialog.parameter.actualTime.timebase",   "TaTimeBase",              0,    false, true, 3,     false, (byte) 0,  false, false,  true,  false, 1);

      parameterItemMap.put(parameterClass, list);

      //****************** StairsSwitch ***********************
      parameterClass = StairsSwitchParameter.class;
      // Extends the single-timer pattern with T! and T!L at 2 and 3 and three rest rows at 20 to
      // 22. TB moves up to 4.
      list = new ParameterItemList(parameterClass, 3);

      addNewItem(list, parameterClass,    "Ta",                 0,    "dialog.parameter.actualTime",				      "PassedTime",          6,    true,  false, 1,    true,  (byte) 0,  false, true,  true, false, 2);
      addNewItem(list, parameterClass,    "T",                  1,    "block.OffDelay",						          "ParamTime",           6,    true,  true,  0,    false, (byte) 32,  false, true,  true, true, 2);
      // T! is publicAccessible but not editable, yet passes valueOrReferenceID 16. The T!L row
      // below passes VALUE_OR_REF_3 (8). Both pass editableForVM false.
      addNewItem(list, parameterClass,    "T!",                 2,    "stairsSwitch.timeToWarning.borderTitle",		  "TimeParamToWarning",  6,    true,  false,  0,   false, (byte) 16,  false, true,   true,  false, 2);
      addNewItem(list, parameterClass,    "T!L",                3,    "stairsSwitch.warningTime.borderTitle",			  "WarningTimeParam",    6,    true,  false, 0,   false, VALUE_OR_REF_3,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,	  "Rem",                -1,   "dialog.parameter.remanence",                      "RemanenceObject",     0,   false, false, 0,   false, (byte) 0,  false, false, false, false, 0);
      addNewItem(list, parameterClass,	  "TRest",              20,   "block.OffDelayRest",					              "RestTime",            6,    true,  false, 2,   false, (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,	  "T!Rest",             21,   "stairsSwitch.timeToWarning.borderTitleRest",	      "TimeParamToWarningRest",  6,    true,  false, 2,   false, (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,	  "T!LRest",            22,   "stairsSwitch.warningTime.borderTitleRest",		  "WarningTimeRest",         6,    true,  false, 2,   false, (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,    "TB",                 4,    "block.StairsSwitch.timebase",                     "TimeBase",                1,    false, true,  3,    false, (byte) 0, false, false,  true,  true, 1);

      parameterItemMap.put(parameterClass, list);

      //************ Komfortschalter ******************
      parameterClass = ComfortSwitchParameter.class;
      // The four time rows TH, TL, T! and T!L pass 32, 16, VALUE_OR_REF_3 and VALUE_OR_REF_4. The
      // four rest rows take 20 to 23 and the timebases 5 to 7. The warning rows use the accessors
      // TimeToWarning and WarningTime, whereas StairsSwitch uses TimeParamToWarning and
      // WarningTimeParam.
      list = new ParameterItemList(parameterClass, 4);

      addNewItem(list, parameterClass,    "Ta",                 0,    "dialog.parameter.actualTime",				            "CurrentTimerPassedTime",   6,   true,  false, 1,  true,  (byte) 0,  false, true,  true, false, 2);
      // Uses the 18-argument addNewItem with identifyText set to a space-padded T. That value is
      // the only difference from a plain TH row.
      addNewItem(list, parameterClass,    "TH",                 1,    "dialog.parameter.comfortSwitch.offTime",		          "HTimerParamTime",          6,    true,  true,  0,  false, (byte) 32,  false, true,  true, true, 2, "  T");
      addNewItem(list, parameterClass,    "TL",                 2,    "dialog.parameter.comfortSwitch.lightOn",	              "LTimerParamTime",          6,    true,  true,  0,  false, (byte) 16,  false, true,  true, true, 2);
      addNewItem(list, parameterClass,    "T!",                 3,    "stairsSwitch.timeToWarning.borderTitle",		          "TimeToWarning",            6,    true,  false,  0,  false, VALUE_OR_REF_3,  false, true,   true,  false, 2);
      addNewItem(list, parameterClass,    "T!L",                4,    "stairsSwitch.warningTime.borderTitle",			      "WarningTime",              6,    true,  false, 0,  false, VALUE_OR_REF_4,  false, true,  true,  false, 2);
      // The four rest rows of this block pass publicToUDF false, while the StairsSwitch rest rows
      // pass true.
      addNewItem(list, parameterClass,	  "THRest",             20,   "dialog.parameter.comfortSwitch.offTimeRest",			  "RestTimeH",             6,    true,  false, 2,   false, (byte) 0,  false, false, true, false, 2);
      addNewItem(list, parameterClass,	  "TLRest",             21,   "dialog.parameter.comfortSwitch.lightOnRest",		      "RestTimeL",             6,    true,  false, 2,   false, (byte) 0,  false, false, true, false, 2);
      addNewItem(list, parameterClass,	  "T!Rest",             22,   "stairsSwitch.timeToWarning.borderTitleRest",			  "TimeParamToWarningRest",6,   true,  false, 2,   false, (byte) 0,  false, false, true, false, 2);
      addNewItem(list, parameterClass,	  "T!LRest",            23,   "stairsSwitch.warningTime.borderTitleRest",			  "WarningTimeRest",       6,    true,  false, 2,   false, (byte) 0,  false, false, true, false, 2);
      addNewItem(list, parameterClass,	  "Rem",                -1,   "dialog.parameter.remanence",							  "RemanenceObject",       0,    false,  false, 0,  false, (byte) 0,  false, false, false,  false, 0);
      addNewItem(list, parameterClass,    "THTB",               5,    "dialog.parameter.comfortSwitch.offTime.timebase",	     "THTimeBase",            1,    false, true,  3,    false, (byte) 0,  false, false, true,  true, 1);
      addNewItem(list, parameterClass,    "TLTB",               6,    "dialog.parameter.comfortSwitch.lightOn.timebase",	     "TLTimeBase",            2,    false, true,  3,    false, (byte) 0,  false, false, true,  true, 1);
      addNewItem(list, parameterClass,    "TaTB",               7,    "dialog.parameter.actualTime.timebase",					 "TaTimeBase",            0,    false, true,  3,    false, (byte) 0,  false, false, true, false, 1);

      parameterItemMap.put(parameterClass, list);

      //************** Wischrelais im Takt **************
      parameterClass = WipingRelayPECParameter.class;
      // TH and THTB use the accessors ParamTime and TimeBase, the names the single-timer blocks
      // use, while TL and TLTB use BreakTime and BreakTimeBase. getSubstituteParameterItem maps T
      // to TH whenever the original parameter is a WipingRelayPECParameter.
      list = new ParameterItemList(parameterClass, 3);

      addNewItem(list, parameterClass,    "Ta",                 0,   "dialog.parameter.actualTime",                          "PassedTime",             6,    true,  false, 1,    true,  (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,    "TH",                 1,   "dialog.parameter.wipingRelayPEC.impulsTime",           "ParamTime",              6,    true,   true,  0,    false, (byte) 32,   false, true,  true,  true,  2);
      addNewItem(list, parameterClass,    "TL",                 2,   "dialog.parameter.wipingRelayPEC.breakTime",            "BreakTime",              6,    true,   true,  0,    false, (byte) 16, false, true,  true,  true, 2);
      // THRest maps to RestTime and TLRest to BreakTimeRest, again pairing the single-timer
      // accessor name with the H side.
      addNewItem(list, parameterClass,	  "THRest",             20,  "dialog.parameter.wipingRelayPEC.impulsTimeRest",       "RestTime",               6,    true, false, 2,   false, (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list, parameterClass,	  "TLRest",             21,  "dialog.parameter.wipingRelayPEC.breakTimeRest",        "BreakTimeRest",          6,    true, false,  2,   false, (byte) 0,  false, true,  true, false, 2);
      // N (Cycles) passes paramNumber 3, length 1, false for every flag and vmLength 0. It is
      // carried only through its identifier, number, text key and accessor.
      addNewItem(list, parameterClass,    "N",                  3,   "dialog.parameter.wipingRelayPEC.cycles",               "Cycles",                 1,    false, false,  0,   false, (byte) 0,  false, false,  false,  false, 0);
      addNewItem(list, parameterClass,	  "Rem",                -1,   "dialog.parameter.remanence",                         "RemanenceObject",        0,    false, false, 0,   false, (byte) 0,   false, false,  false,  false, 0);
      addNewItem(list, parameterClass,	  "THTB",               4,   "dialog.parameter.wipingRelayPEC.impulsTime.timebase",  "TimeBase",               1,    false, true,  3,   false, (byte) 0,  false, false,  true,  true, 1);
      addNewItem(list, parameterClass,	  "TLTB",               5,   "dialog.parameter.wipingRelayPEC.breakTime.timebase",   "BreakTimeBase",          2,    false, true,  3,   false, (byte) 0,  false, false,  true,  true, 1);
      addNewItem(list, parameterClass,    "TaTB",               6,   "dialog.parameter.actualTime.timebase",                 "TaTimeBase",             0,    false, true,  3,   false, (byte) 0,  false, false,  true, false, 1);

      parameterItemMap.put(parameterClass, list);

      // ************ Analog Trigger *****************
      parameterClass = AnalogTriggerParameter.class;
      // On and Off pass 32 and 16. Gain A and offset B pass length 6, Ax passes parameterSource
      // true and is not editable, and p closes the list with -1.
      list = new ParameterItemList(parameterClass, 6);

      addNewItem(list, parameterClass,    "On",                 0,   "dialog.parameter.analog.on",         "On",        7,  true,  true, 0,  false, (byte) 32,  false,  true,   true,  true, 2);
      addNewItem(list, parameterClass,    "Off",                1,   "dialog.parameter.analog.off",        "Off",       7,  true,  true, 0,  false, (byte) 16,  false,  true,   true,  true, 2);
      addNewItem(list, parameterClass,	  "A",					2,   "comp.measurement.gain",			   "GainProperties",6,  true,  true, 0,  false, (byte) 0,  false,  true,   true,  true, 2);
      addNewItem(list, parameterClass,	  "B",                  3,   "comp.measurement.offset",	       "OffsetProperties",6,  true,  true,  0,    false, (byte) 0,  false,  true,   true,  true, 2);
      addNewItem(list, parameterClass,    "Ax",                 4,   "dialog.parameter.analog.Ax.amplified", "AmplifiedXProperties",7,true, false, 1,  true,  (byte) 0,  false,  true,   true, false,  2);
      // The decimal-place row p has the same shape in the analog blocks: paramNumber -1, length 0,
      // false for every flag and vmLength 0. AnalogWatchdog's p differs by passing editableForVM
      // true.
      addNewItem(list, parameterClass,    "p",                 -1,   "dialog.parameter.analog.decimalPlace","DecimalPlaceProperties",0,false,false, 0,   false,  (byte) 0,  false,  false,  false, false, 0);

      parameterItemMap.put(parameterClass, list);

      // ************ AnalogComparator *****************
      parameterClass = AnalogComparatorParameter.class;
      // getSubstituteParameterItem maps D to On for this class. On (accessor OnTrigger) is the row
      // at paramNumber 0 with valueOrReferenceID 32.
      list = new ParameterItemList(parameterClass, 8);

      addNewItem(list,  parameterClass,    "On",              0,  "dialog.parameter.analog.on",       "OnTrigger",            7,  true,  true,  0,    false, (byte) 32, false,  true,   true,   true, 2);
      addNewItem(list,  parameterClass,    "Off",             1,  "dialog.parameter.analog.off",      "OffTrigger",           7,  true,  true,  0,    false, (byte) 16, false,  true,   true,   true, 2);
      addNewItem(list,  parameterClass,	   "A",               2,  "comp.measurement.gain",            "GainProperties",       6,  true,  true,  0,    false, (byte) 0, false,  true,   true,   true, 2);
      addNewItem(list,  parameterClass,	   "B",               3,  "comp.measurement.offset",	      "OffsetProperties",     6,  true,  true,  0,    false, (byte) 0, false,  true,   true,   true, 2);
      // Ax and Ay pass parameterSource false here. The AnalogTrigger's Ax passes true.
      addNewItem(list,  parameterClass,    "Ax",              4,  "dialog.parameter.analog.Ax.amplified", "AmplifiedXProperties", 7,  true, false, 1,  false, (byte) 0, false,  true,   true,  false, 2);
      addNewItem(list,  parameterClass,    "Ay",              5,  "dialog.parameter.analog.Ay.amplified", "AmplifiedYProperties", 7,  true, false, 1,  false, (byte) 0, false,  true,   true,  false, 2);
      // Uses the 18-argument addNewItem with identifyText Ax-Ay. It is the only row of this block
      // with parameterSource true.
      addNewItem(list,  parameterClass,    "AxAy",            6,  "dialog.parameter.analogComparator.AxAy","CurrentDeltaProperties", 7,   true, false, 1, true, (byte) 0, false, true, true, false, 2,"Ax-Ay");
      addNewItem(list,  parameterClass,    "p",              -1,  "dialog.parameter.analog.decimalPlace", "DecimalPlaceProperties", 0,   false,false, 0,  false, (byte) 0, false, false, false, false, 0);

      parameterItemMap.put(parameterClass, list);

      // ************ Message *****************
      parameterClass = MessageParameter.class;
      // Every row here passes publicAccessible and editable false, publicToVM false and vmLength
      // 0. The four time and date rows take paramNumbers 0 to 3 with lengths 8 and 10. The six
      // text-like rows share paramNumber -1.
      list = new ParameterItemList(parameterClass, 10);

      addNewItem(list,  parameterClass,    "Time",           0,  "dialog.parameter.message.currentTime",       "CurrentTime",        8,   false, false, 1,  false, (byte) 0, false,  false, false, false, 0);
      addNewItem(list,  parameterClass,    "Date",           1,  "dialog.parameter.message.currentDate",       "CurrentDate",        10,  false, false, 1,  false, (byte) 0, false,  false, false, false, 0);
      addNewItem(list,  parameterClass,	   "EnableTime",     2,  "dialog.parameter.message.enableTime",        "EnableTime",         8,   false, false, 1,  false, (byte) 0, false,  false, false, false, 0);
      addNewItem(list,  parameterClass,	   "EnableDate",     3,  "dialog.parameter.message.enableDate",        "EnableDate",         10,   false, false, 1, false, (byte) 0, false,  false, false, false, 0);
      // Message passes length 12, while the following five rows pass 32. All six use paramNumber
      // -1.
      addNewItem(list,  parameterClass,	   "Message",       -1,  "block.Message",          "Message",          12,   false, false, 0,   false, (byte) 0, false,  false, false, false, 0);
      addNewItem(list,  parameterClass,    "Text1",         -1,  "dialog.parameter.message.text1",            "MessageText_1",      32,   false, false, 0, false, (byte) 0, false,  false, false, false, 0);
      addNewItem(list,  parameterClass,	   "Text2",         -1,  "dialog.parameter.message.text2",            "MessageText_2",      32,   false, false, 0, false, (byte) 0, false,  false, false, false, 0);
      addNewItem(list,  parameterClass,	   "Priority",      -1,  "dialog.parameter.message.priority",         "Priority",            32,   false, false, 0, false, (byte) 0, false,  false, false, false, 0);
      addNewItem(list,  parameterClass,	   "ShowOnWebServer1",    -1,  "dialog.parameter.message.ShowOnWebServerText_1", "ShowOnWebServerText_1",      32,   false, false, 0, false, (byte) 0, false,  false, false, false, 0);
      addNewItem(list,  parameterClass,	   "ShowOnWebServer2",    -1,  "dialog.parameter.message.ShowOnWebServerText_2", "ShowOnWebServerText_2",      32,   false, false, 0, false, (byte) 0, false,  false, false, false, 0);
      parameterItemMap.put(parameterClass, list);

      // ************ AnalogAmplifier ***************
      parameterClass = AmplifierParameter.class;
      // Gain, offset, live value Ax with parameterSource true, and decimal place p. The
      // constructor argument 4 equals the rows added.
      list = new ParameterItemList(parameterClass, 4);

      addNewItem(list, parameterClass,	   "A",			     0,    "comp.measurement.gain",					  "GainProperties",     6,   true,  true,  0,        false,   (byte) 0, false,  true,   true,  true,  2);
      addNewItem(list, parameterClass,	   "B",              1,    "comp.measurement.offset",					  "OffsetProperties",	6,   true,  true,  0,    false,   (byte) 0, false,  true,   true,  true,  2);
      addNewItem(list, parameterClass,     "Ax",             2,    "dialog.parameter.analog.Ax.amplified",      "AmplifiedXProperties",7,  true,  false,  1,   true,   (byte) 0, false,  true,   true,  false, 2);
      addNewItem(list, parameterClass,     "p",              -1,   "dialog.parameter.analog.decimalPlace",      "DecimalPlaceProperties",0, false, false, 0,  false,  (byte) 0, false,  false,  false, false, 0);
      parameterItemMap.put(parameterClass, list);

      // ************ AnalogWatchdog ***************
      parameterClass = AnalogWatchdogParameter.class;
      // paramNumbers start at 1 here (A = 1); no row takes 0. D1 and D2 pass 32 and 16.
      // getSubstituteParameterItem maps D to D1 when the original parameter is an
      // AnalogWatchdogParameter.
      list = new ParameterItemList(parameterClass, 8);

      addNewItem(list,  parameterClass,    "A",			  1,   "comp.measurement.gain",						"GainProperties",6,  true,  true,  0,    false, (byte) 0,   false,  true,   true,  true,  2);
      addNewItem(list,  parameterClass,	   "B",             2,   "comp.measurement.offset",	             "OffsetProperties",6,  true,  true,  0,    false, (byte) 0,   false,  true,   true,  true, 2);
      // Aen and Ax are read-only rows with parameterType 1. Neither passes parameterSource true,
      // so no row of this block does.
      addNewItem(list,  parameterClass,    "Aen",           3,   "dialog.parameter.analog.Aen",					"AenProperties",7,  true, false, 1,    false,   (byte) 0,   false,  true,   true,  false,  2);
      addNewItem(list,  parameterClass,    "Ax",            4,   "dialog.parameter.analog.Ax.amplified",        "AmplifiedXProperties",7,true, false, 1,  false,  (byte) 0,   false,  true,   true,  false,  2);
      addNewItem(list,  parameterClass,	   "D1",            5,   "dialog.parameter.analog.delta1",				"DeltaTrigger01",7,  true,  true,  0,    false, (byte) 32,   false,  true,   true,  true, 2);
      addNewItem(list,  parameterClass,	   "D2",             6,   "dialog.parameter.analog.delta2",				"DeltaTrigger02",7,  true,  true,  0,    false, (byte) 16,   false,  true,   true,  true, 2);
      // This p passes editableForVM true, unlike the p rows of the other analog sections, but
      // keeps vmLength 0.
      addNewItem(list,  parameterClass,    "p",			  -1,   "dialog.parameter.analog.decimalPlace",	        "DecimalPlaceProperties",0, false,false,0,  false,  (byte) 0, false, false, false, true,  0);
      addNewItem(list,  parameterClass,	   "Rem",          -1,   "dialog.parameter.remanence",					"RemanenceObject",0,false,false, 0,  false,  (byte) 0,   false, false, false, false, 0);

      parameterItemMap.put(parameterClass, list);

      // ************ AnalogDeltaTrigger ***************
      parameterClass = AnalogDeltaTriggerParameter.class;
      // On and D are editable but pass valueOrReferenceID 0. The section's only referenced-looking
      // slots are therefore absent here, unlike AnalogTrigger's 32 and 16.
      list = new ParameterItemList(parameterClass, 7);

      addNewItem(list,  parameterClass,   "On",              0,   "dialog.parameter.analog.on",              "OnTriggerProperties",7,true,  true, 0,   false, (byte) 0,    false,  true,   true,  true, 2);
      addNewItem(list,  parameterClass,	  "D",               1,   "dialog.parameter.analog.delta",           "DeltaProperties",7,true,  true,  0,     false,(byte) 0,    false,  true,   true,  true, 2);
      addNewItem(list,  parameterClass,   "A",               2,   "comp.measurement.gain",	               "GainProperties",6,true,  true,  0,     false,(byte) 0, false, true,  true,  true, 2);
      addNewItem(list,  parameterClass,   "B",               3,   "comp.measurement.offset",	               "OffsetProperties",6,true,  true,  0,     false,(byte) 0, false, true,  true,  true, 2);
      addNewItem(list,  parameterClass,   "Ax",              4,   "dialog.parameter.analog.Ax.amplified",    "AmplifiedXProperties",7,true, false, 1,  false, (byte) 0, false, true,  true,  false,  2);
      // Off is not editable, passes parameterType 1 and uses vmLength 4. The editable On row uses
      // vmLength 2.
      addNewItem(list,  parameterClass,   "Off",             5,   "dialog.parameter.analog.off",             "OffTriggerProperties",7,true, false, 1,  false, (byte) 0, false, true,  true,  false,  4);
      addNewItem(list,  parameterClass,   "p",              -1,   "dialog.parameter.analog.decimalPlace",    "DecimalPlaceProperties",0,false,false, 0,   false, (byte) 0, false, false, false, false, 0);

      parameterItemMap.put(parameterClass, list);
      
	  // ************ ShiftRegister ***************
	  parameterClass = ShiftRegisterParameter.class;
	  // S and Rem both pass paramNumber -1 and Index passes -2. All three pass false for every
	  // flag and vmLength 0.
	  list = new ParameterItemList(parameterClass, 2);

	  // The extra spacing inside this call and the next is whitespace only; the arguments follow
	  // the same column order as every other row.
	  addNewItem(             list,  parameterClass,   "S",          -1,   "dialog.parameter.shiftRegister.outputBit",    "OutputBit",       0,      false, false, 0,      false, (byte) 0, false, false, false, false, 0);
	  addNewItem(             list,  parameterClass,   "Index",      -2,   "dialog.parameter.shiftRegister.index",        "Index",           0,      false, false, 0,      false, (byte) 0, false, false, false, false, 0);
	  addNewItem(list,  parameterClass,	   "Rem",         -1,   "dialog.parameter.remanence",                  "RemanenceObject", 0, false, false, 0, false, (byte) 0, false, false, false, false, 0);
	  parameterItemMap.put(parameterClass, list);
      
      // ************ AnalogMux ***************
      parameterClass = AnalogMuxParameter.class;
      // Aq is added first but carries paramNumber 4, while P1 to P4 take 0 to 3 with 32, 16,
      // VALUE_OR_REF_3 and VALUE_OR_REF_4. Aq uses the accessor AmplifiedXProperties, the same
      // name the Ax rows of other blocks use.
      list = new ParameterItemList(parameterClass, 6);

      // Aq is the only row of this block with parameterSource true. Its text key is
      // dialog.parameter.analog.amplifiedAy.
      addNewItem(list,  parameterClass,   "Aq",         4,   "dialog.parameter.analog.amplifiedAy",   "AmplifiedXProperties",7,true, false,1,  true,  (byte) 0,   false, true,  true,  false, 2);
      addNewItem(list,  parameterClass,	  "P1",         0,   "dialog.parameter.analogMux.p1",         "P1Properties",7,  true,  true, 0,    false, (byte) 32, false, true, true, true, 2);
      addNewItem(list,  parameterClass,   "P2",         1,   "dialog.parameter.analogMux.p2",         "P2Properties",7,  true,  true , 0,   false, (byte) 16, false, true, true, true, 2);
      addNewItem(list,  parameterClass,   "P3",         2,   "dialog.parameter.analogMux.p3",         "P3Properties",7,  true,  true,  0,   false, VALUE_OR_REF_3, false, true, true, true, 2);
      addNewItem(list,  parameterClass,   "P4",         3,   "dialog.parameter.analogMux.p4",         "P4Properties",7,  true,  true,  0,   false, VALUE_OR_REF_4, false, true, true, true, 2);
      addNewItem(list,  parameterClass,   "p",         -1,   "dialog.parameter.analog.decimalPlace",  "DecimalPlaceProperties",0, false,false, 0,   false, (byte) 0, false, false, false, false, 0);

      parameterItemMap.put(parameterClass, list);
      
      // ************ RampControl ***************
      parameterClass = RampControlParameter.class;
      // A passes length 5 here, while the gain rows of the other analog blocks pass 6. R1 and R2
      // pass 32 and 16, and Aq (AmplifiedAQ) is the only parameterSource row.
      list = new ParameterItemList(parameterClass, 9);

      addNewItem(list, parameterClass,    "A",         5,    "comp.measurement.gain",                   "GainProperties",       5,      true,  true,  0,      false, (byte) 0, false, true,  true,  true, 2);
      addNewItem(list, parameterClass,     "B",        6,    "comp.measurement.offset",                 "OffsetProperties",     6,      true,  true,  0,      false, (byte) 0, false, true,  true,  true, 2);
      addNewItem(list, parameterClass,     "Aq",       7,    "dialog.parameter.ramp.currentLevel",      "AmplifiedAQ",          7,      true,  false, 1,      true, (byte) 0, false, true,  true,  false, 2);
      addNewItem(list, parameterClass,     "R1",       0,    "dialog.parameter.ramp.ramp1",             "Ramp1",                7,      true,  true,  0,      false, (byte) 32, false, true,  true,  true, 2);
      addNewItem(list, parameterClass,     "R2",       1,    "dialog.parameter.ramp.ramp2",             "Ramp2",                7,      true,  true,  0,      false, (byte) 16, false, true,  true,  true, 2);
      // MaxQ is editable but passes editableForVM false. It is the only settable row of this block
      // with that combination.
      addNewItem(list, parameterClass,     "MaxQ",     2,    "dialog.parameter.ramp.maxAQ",             "MaxOutput",            7,      true,  true,  0,      false, (byte) 0, false, true,  true,  false, 2);
      addNewItem(list, parameterClass,     "StSp",     3,    "dialog.parameter.ramp.startStop",         "StartStopOffset",      6,      true,  true,  0,      false, (byte) 0, false, true,  true,  true, 2);
      addNewItem(list, parameterClass,     "Rate",     4,    "dialog.parameter.ramp.rate",              "Rate",                  6,      true,  true,  0,      false, (byte) 0, false, true,  true,  true, 2);
      addNewItem(list, parameterClass,     "p",       -1,    "dialog.parameter.analog.decimalPlace",    "DecimalPlaceProperties",0,     false,false, 0,      false, (byte) 0, false, false, false, false, 0);

      parameterItemMap.put(parameterClass, list);
      
	  // ************ PID Regler ***************
	  parameterClass = PIDParameter.class;
	  // Rows are added out of paramNumber order and Dir takes 10, the highest number here. SP
	  // passes 32 and Mq passes 16. A and B pass publicToUDF true, while the PID-specific rows
	  // pass false.
	  list = new ParameterItemList(parameterClass, 10);
      addNewItem(list, parameterClass,    "A",             6,   "comp.measurement.gain",		        "GainProperties",                6,    true,  true,  0,     false, (byte) 0, false, true,  true,  true, 2);
      addNewItem(list, parameterClass,    "B",             7,   "comp.measurement.offset",             "OffsetProperties",              6,    true,  true,  0,     false, (byte) 0, false, true,  true,  true, 2);
	  // Min and Max are publicAccessible but not editable, yet editable for VM with vmLength 2.
	  addNewItem(list, parameterClass,	  "Min",           4,   "dialog.parameter.pid.min",			"MinPVProperties",               7,    true,  false, 0,     false, (byte) 0, false, false, true,  true,   2);
	  addNewItem(list, parameterClass,	  "Max",           5,   "dialog.parameter.pid.max",			"MaxPVProperties",               7,    true,  false, 0,     false, (byte) 0, false, false, true,   true,  2);
	  addNewItem(list, parameterClass,	  "SP",            0,   "dialog.parameter.pid.sp",				"Setpoint",                      7,    true,  true, 0,	   false, (byte) 32, false, false,  true,   true,  2);
	  // Dir passes length 1, neither publicAccessible nor editable, parameterType 0, and
	  // editableForVM true with vmLength 1.
	  addNewItem(list, parameterClass,	  "Dir",           10,   "dialog.parameter.pid.dir",			"Direction",                     1,    false, false, 0,	   false, (byte) 0, false, false,  true,   true,  1);
	  addNewItem(list, parameterClass,	  "KC",            2,   "dialog.parameter.pid.gain",			"LoopGainProperties",            5,    true,  true,  0,	   false, (byte) 0, false, false,  true,   true,  2);
	  addNewItem(list, parameterClass,	  "TI",            3,   "dialog.parameter.pid.integral",	    "IntegralTime",                  6,	   true,  true,  0,	   false, (byte) 0, false, false,  true,   true,  2);
	  addNewItem(list, parameterClass,	  "Mq",            1,   "dialog.parameter.pid.mq",			"ManualOutput",                  4,    true,  true,  0,	   false, (byte) 16, false, false,  true,  true,   2);
	  addNewItem(list, parameterClass,	  "p",             -1,   "dialog.parameter.analog.decimalPlace","DecimalPlaceProperties",       0,  false,false, 0,   false, (byte) 0, false, false, false,  false, 0);
	  // Aq passes length 5 and parameterSource true. PV reuses the accessor AmplifiedXProperties.
	  addNewItem(list, parameterClass,	  "Aq",            9,   "dialog.parameter.analog.Aq",			"AmplifiedAQ",                   5,    true,  false,  1,	      true, (byte) 0, false, false,  true,   false, 2);
	  addNewItem(list, parameterClass,	  "PV",            8,   "dialog.parameter.pid.pv",			"AmplifiedXProperties",          7,    true,  false,  1,	      false, (byte) 0, false, false, true,  false, 2);
	  // Rem passes paramNumber -2 here while p already holds -1, so the two negative rows of this
	  // block stay distinct.
	  addNewItem(list, parameterClass,	  "Rem",           -2,   "dialog.parameter.remanence",		"RemanenceObject",               0,    false, false, 0,       false,   (byte) 0,   false,   false,  false,  false, 0);

	  parameterItemMap.put(parameterClass, list);
      
      // ************ AnalogMaths ***************
      parameterClass = AnalogMathsParameter.class;
      // Aq takes 0 and P1 to P4 take 1 to 4 with 32, 16, VALUE_OR_REF_3 and VALUE_OR_REF_4. OP1 to
      // OP3 take 5 to 7, Pr1 to Pr3 take 8 to 10, and Rst takes 11. The constructor receives 6
      // while thirteen rows follow.
      list = new ParameterItemList(parameterClass, 6);

      addNewItem(list,  parameterClass,   "Aq",              0,  "dialog.parameter.analog.amplifiedAy",     "ArithmeticResultProperties",7,true, false,1,   true,   (byte) 0,   false,  true,   true,  false, 2);
      addNewItem(list,  parameterClass,   "P1",              1,  "dialog.parameter.analogMaths.p1",     "P1Properties",7,  true,  true, 0,    false, (byte) 32, false, true, true, true, 2);
      addNewItem(list,  parameterClass,   "P2",              2,  "dialog.parameter.analogMaths.p2",     "P2Properties",7,  true,  true, 0,    false, (byte) 16, false, true, true, true, 2);
      addNewItem(list,  parameterClass,   "P3",              3,  "dialog.parameter.analogMaths.p3",      "P3Properties",7,  true,  true,  0,   false, VALUE_OR_REF_3, false, true, true, true, 2);
      addNewItem(list,  parameterClass,   "P4",              4,  "dialog.parameter.analogMaths.p4",      "P4Properties",7,  true,  true, 0,    false, VALUE_OR_REF_4, false, true, true, true, 2);
      addNewItem(list,  parameterClass,   "p",               -1, "dialog.parameter.analog.decimalPlace", "DecimalPlaceProperties",0, false,false, 0,  false, (byte) 0, false, false, false, false, 0);
      // The operator, priority and Rst rows share one shape: length 2, not publicAccessible,
      // editable, parameterType 4, and editable for VM with vmLength 1.
      addNewItem(list,  parameterClass,   "OP1",            5,   "dialog.parameter.analogMaths.op1",     "Operator1",2,false,true, 4,  false, (byte) 0,  false,  false,  true, true, 1);
      addNewItem(list,  parameterClass,   "OP2",            6,   "dialog.parameter.analogMaths.op2",     "Operator2",2,false,true, 4,  false, (byte) 0,  false,  false,  true, true, 1);
      addNewItem(list,  parameterClass,   "OP3",            7,   "dialog.parameter.analogMaths.op3",     "Operator3",2,false,true, 4,  false, (byte) 0,  false,  false,  true, true, 1);
      addNewItem(list,  parameterClass,   "Pr1",            8,   "dialog.parameter.analogMaths.pr1",     "OpPRI1",2,false,true, 4,  false, (byte) 0,    false,  false,  true, true, 1);
      addNewItem(list,  parameterClass,   "Pr2",            9,   "dialog.parameter.analogMaths.pr2",     "OpPRI2",2,false,true, 4,  false, (byte) 0,    false,  false,  true, true, 1);
      addNewItem(list,  parameterClass,   "Pr3",            10,   "dialog.parameter.analogMaths.pr3",     "OpPRI3",2,false,true, 4,  false, (byte) 0,    false,  false,  true, true, 1);
      addNewItem(list,  parameterClass,   "Rst",           11,   "dialog.parameter.analogMaths.outputByEn",     "EnOutputOptionID",2,false,true, 4,  false, (byte) 0,    false,  false,  true, true, 1);
      parameterItemMap.put(parameterClass, list);

      // ************ MathDetection ***************
      parameterClass = MathDetectionParameter.class;
      // Every row passes publicToVM false, editableForVM false and vmLength 0. Only OE and ZE pass
      // parameterType 1 and publicToUDF true.
      list = new ParameterItemList(parameterClass, 6);

      // BN (ReferencedBlockName) is publicAccessible but not editable. DE and RM are neither.
      addNewItem(list, parameterClass,	  "BN",     0,   "dialog.parameter.mathDetection.ReferencedMathBN", "ReferencedBlockName",    4, true,  false, 0,  false, (byte) 0,  false, false, false, false, 0);
      addNewItem(list, parameterClass,	  "DE",     1,   "dialog.parameter.mathDetection.ErrToDetect",      "ErrorToDetect",          4, false, false, 0,  false, (byte) 0,  false, false, false, false, 0);
      addNewItem(list, parameterClass,	  "RM",     2,   "dialog.parameter.mathDetection.autoReset",        "AutoResetMode",          4, false, false, 0,  false, (byte) 0,  false, false, false, false, 0);
      addNewItem(list, parameterClass,	  "OE",     3,   "dialog.parameter.mathDetection.Overflow",         "Overflow",               4, true,  false, 1,  false, (byte) 0,  false, true,  false, false, 0);
      addNewItem(list, parameterClass,	  "ZE",     4,   "dialog.parameter.mathDetection.ZeroDiv",          "ZeroDivision",           4, true,  false, 1,  false, (byte) 0,  false, true,  false, false, 0);
      addNewItem(list, parameterClass,	  "Rem",    -1,   "dialog.parameter.remanence",                     "RemanenceObject",        0, false, false, 0,   false, (byte) 0,  false, false, false, false, 0);
      parameterItemMap.put(parameterClass, list);

      // ************ PWM ***************
      parameterClass = PWMParameter.class;
      // P passes 32 and takes paramNumber 0. Ax is not publicAccessible and passes false for every
      // VM flag. TB is added last although its paramNumber 5 is lower than Min's 6 and Max's 7.
      list = new ParameterItemList(parameterClass, 7);
      addNewItem(list,  parameterClass,   "P",                0,   "dialog.parameter.PWM.Period",            "ParamTime",7,  true,  true, 0,   false, (byte) 32, false, true, true, true, 2);

      addNewItem(list,  parameterClass,   "A",                1,   "comp.measurement.gain",				   "GainProperties",6,  true,  true, 0,  false, (byte) 0, false,  true,   true,  true, 2);
      addNewItem(list,  parameterClass,   "B",                2,   "comp.measurement.offset",				"OffsetProperties",6,  true,  true, 0,  false, (byte) 0, false,  true,   true,  true, 2);
      addNewItem(list,  parameterClass,   "Ax_T",             3,   "dialog.parameter.PWM.Ax_T",			   "Ax_TProperties",7,  true,  false, 1, false,  (byte) 0, false,  true,   true,   false, 2);
      addNewItem(list,  parameterClass,   "Ax",             4,   "dialog.parameter.analog.Ax.amplified",	   "AmplifiedXProperties",7,  false, false, 1, false,  (byte) 0, false,  false,   false,  false, 0);
      addNewItem(list,  parameterClass,   "p",              -1,   "dialog.parameter.analog.decimalPlace",      "DecimalPlaceProperties",0, false,false, 0,  false,   (byte) 0,    false,  false,  false,  false, 0);
      // Min and Max pass length 0 and are not publicAccessible, yet pass publicToVM and
      // editableForVM true with vmLength 2.
      addNewItem(list,  parameterClass,   "Min",            6,   "dialog.parameter.PWM.RangeMin",			   "RangeMinProperties",0,  false,  false, 0,  false, (byte) 0, false,  false,   true,  true, 2);
      addNewItem(list,  parameterClass,   "Max",            7,   "dialog.parameter.PWM.RangeMax",			   "RangeMaxProperties",0,  false,  false, 0,  false, (byte) 0, false,  false,   true,  true, 2);
      // This TB passes length 0 but keeps parameterType 3 and vmLength 1 like the other timebase
      // rows.
      addNewItem(list,  parameterClass,   "TB",            5,    "block.PWM.timebase",   					"TimeBase",                      0,    false, true, 3,     false, (byte) 0,  false, false,  true,  true, 1);

      parameterItemMap.put(parameterClass, list);

      // ************ AnalogFilter ***************
      parameterClass = AnalogFilterParameter.class;
      // SN is editable with vmLength 1. Aq (FilterValue) is the only parameterSource row. The
      // constructor argument 3 equals the rows added.
      list = new ParameterItemList(parameterClass, 3);
      addNewItem(list,  parameterClass,   "SN",          0,    "dialog.parameter.averageValue.sampleNumber",  "SampleNumber",     7, true, true, 0, false, (byte) 0,  false, true, true, true, 1);
      addNewItem(list,  parameterClass,   "Ax",          1,    "dialog.parameter.analog.Ax",                  "AmplifiedXProperties",          7, true,  false, 1, false, (byte) 0,  false, true, true, false, 2);
      addNewItem(list,  parameterClass,   "Aq",          2,    "dialog.parameter.analog.Aq",                  "FilterValue",                   7, true,  false, 1, true,  (byte) 0,    false, true,   true,  false, 2);
      parameterItemMap.put(parameterClass, list);

      // ************ MaxMin ***************
      parameterClass = MaxMinParameter.class;
      // Mode passes 32 with length 7 and vmLength 1. Min, Max and Aq are read-only. The
      // constructor receives 5 while seven rows follow.
      list = new ParameterItemList(parameterClass, 5);
      addNewItem(list,  parameterClass,   "Mode",        0,    "dialog.parameter.maxMin.mode",                "ModeProperties",     7, true, true,  0, false, (byte) 32,  false, true, true, true, 1);
      addNewItem(list,  parameterClass,   "Ax",          1,    "dialog.parameter.analog.Ax",                  "AmplifiedXProperties",          7, true,  false, 1, false, (byte) 0,  false, true, true, false, 2);
      addNewItem(list,  parameterClass,   "Min",         2,    "dialog.parameter.maxMin.min",                 "MinimumValue",                 7, true,  false, 1, false,  (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list,  parameterClass,   "Max",         3,    "dialog.parameter.maxMin.max",                 "MaximumValue",                  7, true,  false, 1, false,  (byte) 0,  false, true,  true,  false, 2);
      addNewItem(list,	 parameterClass,   "Aq",         4,    "dialog.parameter.analog.Aq",                  "OutputValue",                   7, true,  false, 1, true, (byte) 0,  false, true,   true,  false, 2);
      addNewItem(list,	 parameterClass,   "Rem",          -1,   "dialog.parameter.remanence",                 "RemanenceObject",              0, false, false, 0, false, (byte) 0,   false, false, false, false, 0);
      // Reset passes paramNumber 5 and length 0 and is neither publicAccessible nor editable, yet
      // passes publicToUDF, publicToVM and editableForVM true with vmLength 1.
      addNewItem(list,	 parameterClass,   "Reset",          5,   "panel.maxMinPanel.resetMaxMin",                 "ResetMaxMin",              0, false, false, 0, false, (byte) 0,   false, true, true, true, 1);
      parameterItemMap.put(parameterClass, list);

      // ************ AverageValue ***************
      parameterClass = AverageValueParameter.class;
      list = new ParameterItemList(parameterClass, 5);
      // ST and SN pass length 6 here, while the AnalogFilter's SN passes 7. Both are editable for
      // VM with vmLength 2.
      addNewItem(list,  parameterClass,   "ST",          0,    "dialog.parameter.averageValue.sampleTime",    "SamplingTime",                     6, true, true, 0, false, (byte) 0,    false, true, true, true, 2);
      addNewItem(list,  parameterClass,   "SN",          1,    "dialog.parameter.averageValue.sampleNumber",  "SampleNumber",                     6, true, true, 0, false, (byte) 0,    false, true, true, true, 2);
      addNewItem(list,  parameterClass,   "Ax",          2,    "dialog.parameter.analog.Ax",                  "AmplifiedXProperties",             6, true,  false, 1, false, (byte) 0,  false, true, true, false, 2);
      addNewItem(list,  parameterClass,   "Aq",          3,    "dialog.parameter.analog.Aq",                  "AverageValue",                     6, true,  false, 1, true,  (byte) 0,  false, true, true,  false, 2);
	  addNewItem(list,	 parameterClass,   "Rem",         -1,   "dialog.parameter.remanence",                 "RemanenceObject",           0,    false, false, 0, false, (byte) 0,   false, false, false, false, 0);
	  // TB takes paramNumber 4 with length 0, parameterType 3 and vmLength 1, and is added after
	  // Rem.
	  addNewItem(list,	 parameterClass,   "TB",		   4,   "dialog.parameter.averageValue.sampleTime.timebase",  "TimeBase",        0,    false, true,  3, false, (byte) 0,   false, false,  true, true,  1);
	  parameterItemMap.put(parameterClass, list);
	  
      // ************ StopWatch ***************
      parameterClass = StopWatchParameter.class;
      // Five rows are added, matching the constructor argument. Aq (OutputTime) is the only
      // parameterSource row.
      list = new ParameterItemList(parameterClass, 5);
      // This TB differs from the timebase rows above: it passes length 7, publicAccessible and
      // editable true, parameterType 0, and the accessor OutputTimeBase.
      addNewItem(list,  parameterClass,   "TB",          0,    "dialog.parameter.stopwatch.timebase",         "OutputTimeBase",      7, true,  true, 0, false, (byte) 0,  false, true,  true,  true, 1);
      // CT and LT pass vmLength 4 with parameterType 1 and are not editable.
      addNewItem(list,  parameterClass,   "CT",          1,    "dialog.parameter.stopwatch.currenttime",      "CurrentTime",         7, true,  false, 1, false, (byte) 0,  false, true,  true,  false, 4);
      addNewItem(list,  parameterClass,   "LT",          2,    "dialog.parameter.stopwatch.laptime",          "LapTime",             7, true,  false, 1, false, (byte) 0,  false, true,  true,  false, 4);
      addNewItem(list,  parameterClass,   "Aq",          3,    "dialog.parameter.stopwatch.outputtime",       "OutputTime",           7, true,  false, 1, true,  (byte) 0,  false, true,   true,  false, 2);
      addNewItem(list,	 parameterClass,   "Rem",         -1,   "dialog.parameter.remanence",                 "RemanenceObject",    0, false, false, 0, false, (byte) 0,  false, false, false,  false, 0);
      parameterItemMap.put(parameterClass, list);

      // ************ Astronomical clock ***************
      parameterClass = AstronomicalClockParameter.class;
      // LO and LA pass length 11 and vmLength 4. TZ passes length 4. TR and TS are read-only rows
      // of length 8. TRO and TSO are editable offsets of length 4.
      list = new ParameterItemList(parameterClass, 5);
      addNewItem(list,  parameterClass,   "LO",          0,    "dialog.parameter.astronomical.longitude",             "Longitude",       11, true,  true, 0, false, (byte) 0,  false, false, true,  true, 4);
      addNewItem(list,  parameterClass,   "LA",          1,    "dialog.parameter.astronomical.latitude",              "Latitude",        11, true,  true, 0, false, (byte) 0,  false, false, true,  true, 4);
      addNewItem(list,  parameterClass,   "TZ",          2,    "dialog.parameter.astronomical.selectTimeZone",        "TimeZone",        4,  true,  true, 0, false, (byte) 0,  false, false, true,  true, 2);
      // TR and TS are the only rows of this block passing publicToUDF true. Their accessors are
      // DSTSunriseTime and DSTSunsetTime.
      addNewItem(list,  parameterClass,   "TR",          3,    "dialog.parameter.astronomical.sunRiseTime",           "DSTSunriseTime",    8, true,  false, 1, false, (byte) 0,  false, true,  true, false, 2);
      addNewItem(list,  parameterClass,   "TS",          4,    "dialog.parameter.astronomical.sunSetTime",            "DSTSunsetTime",     8, true,  false, 1, false, (byte) 0,  false, true,  true, false, 2);
      addNewItem(list,  parameterClass,   "TRO",         5,    "dialog.parameter.astronomical.sunriseOffset",         "SunriseOffset",     4, true,  true, 0, false, (byte) 0,   false, false, true, true, 2);
      addNewItem(list,  parameterClass,   "TSO",         6,    "dialog.parameter.astronomical.sunsetOffset",          "SunsetOffset",      4, true,  true, 0, false, (byte) 0,   false, false, true, true, 2);
      parameterItemMap.put(parameterClass, list); 
      
     // ************ Float2Integer Parameter ***************
      parameterClass = Float2IntegerParameter.class;
      // Every row passes publicToVM and editableForVM false, and the vmLength values are 3, 1, 2,
      // 4 and 1. The identifier VM Address contains a space.
      list = new ParameterItemList(parameterClass, 5);
      addNewItem(list,  parameterClass,   "Type",               0,    "dialog.parameter.analog.Dt",  "DataTypeString",         6, true,  false, 0, false, (byte) 0,   false, true,false, false, 3);
      addNewItem(list,  parameterClass,   "VM Address",         1,    "dialog.parameter.analog.Da",  "Address",                4, true,  false, 0, false, (byte) 0,  false, true, false, false, 1);
      addNewItem(list,  parameterClass,   "Resolution",        2,    "dialog.parameter.analog.Res",  "ResolutionValue",        8, true,  false, 0, false, (byte) 0,   false, true,  false, false, 2);      
      // eAq passes length 10, parameterType 1 and parameterSource true. Aq after it passes length
      // 6 and parameterSource false.
      addNewItem(list,	 parameterClass,   "eAq",      3,    "dialog.parameter.analog.eAq",                 "ExtendedOutputValue",10, true,false, 1, true, (byte) 0,  false, true,  false, false, 4);
      addNewItem(list,	 parameterClass,   "Aq",           4,"dialog.parameter.analog.Aq",               "OutputValue",            6, true,  false, 1, false,(byte) 0,   false, true,  false, false, 1);
      parameterItemMap.put(parameterClass, list); 
      
      // ************ Int2Float Parameter ***************
      parameterClass = Integer2FloatParameter.class;
      // Same first three rows as Float2Integer, then eAx, eAq and Aq at 3 to 5. The constructor
      // argument 6 equals the rows added.
      list = new ParameterItemList(parameterClass, 6);
      addNewItem(list,  parameterClass,   "Type",               0,    "dialog.parameter.analog.Dt",  "DataTypeString",         6, true,  false, 0, false, (byte) 0,   false, true, false, false, 3);
      addNewItem(list,  parameterClass,   "VM Address",         1,    "dialog.parameter.analog.Da",  "Address",                4, true,  false, 0, false, (byte) 0,  false, true, false, false, 1);
      addNewItem(list,  parameterClass,   "Resolution",        2,    "dialog.parameter.analog.Res",  "ResolutionValue",        8, true,  false, 0, false, (byte) 0,   false, true,  false, false, 2);
      // eAx passes VALUE_OR_REF_4 and is publicAccessible but not editable, with parameterType 0
      // and vmLength 1.
      addNewItem(list,	 parameterClass,   "eAx",      3,    "dialog.parameter.analog.eAx",                 "ExtendedInput",			10, true,false, 0, false, VALUE_OR_REF_4, false, true,  false, false, 1);
      addNewItem(list,	 parameterClass,   "eAq",      4,    "dialog.parameter.analog.eAq",                 "ExtendedOutputValue",	10, true,false, 1, true, (byte) 0,  false, true,  false, false, 4);
      // Aq passes vmLength 4 here, where the Float2Integer Aq row passes 1.
      addNewItem(list,	 parameterClass,   "Aq",           5,"dialog.parameter.analog.Aq",               "OutputValue",            6, true,  false, 1, false,(byte) 0,   false, true,  false, false, 4);      
      parameterItemMap.put(parameterClass, list);
      //------------------------ENDE Behälter--------------------
      
      return parameterItemMap;
   }

   /**
    * Returns the identifier to use instead of identifier for the pair of block parameters given.
    * The checks run top to bottom; the first match returns a replacement, otherwise identifier
    * comes back unchanged. Class tests use getClass() ==, so subclasses of the listed classes
    * never match. blockParameter is dereferenced on the first check, so a null blockParameter
    * throws NullPointerException. originalBlockParameter is first dereferenced in the third check.
    * A null identifier throws only after a class test passes, because && short-circuits.
    */
   @Override
   public String getSubstituteParameterItem(String identifier,
      BlockParameter originalBlockParameter,
      BlockParameter blockParameter)
   {
      // Example: blockParameter is a CounterParameter and identifier is Lim, so the result is On,
      // the Counter row with valueOrReferenceID 32. originalBlockParameter is not consulted here,
      // and any other Counter identifier falls through to the later checks.
      if (blockParameter.getClass() == CounterParameter.class && identifier.equals("Lim"))
      {
         return "On";
      }

      // Example: an AnalogComparatorParameter with identifier D yields On, the row whose accessor
      // is OnTrigger.
      if (blockParameter.getClass() == AnalogComparatorParameter.class && identifier.equals("D"))
      {
         return "On";
      }

      // Both classes must match: a SymPulseGeneratorParameter original and an
      // AsymPulseGeneratorParameter target turn T into TH. A SymPulseGenerator original with any
      // other target matches none of the later checks and returns T unchanged.
      if (originalBlockParameter.getClass() == SymPulseGeneratorParameter.class && blockParameter.getClass() == AsymPulseGeneratorParameter.class && identifier.equals("T"))
      {
         return "TH";
      }

      // Only the original class is tested, so T becomes TH whatever class blockParameter has. TH
      // is the WipingRelayPEC row that uses the ParamTime accessor.
      if (originalBlockParameter.getClass() == WipingRelayPECParameter.class && identifier.equals("T"))
      {
         return "TH";
      }

      // As in the previous check, only the original class is tested. D becomes D1, the first of
      // the D1 and D2 rows of the AnalogWatchdog list.
      if (originalBlockParameter.getClass() == AnalogWatchdogParameter.class && identifier.equals("D"))
      {
         return "D1";
      }

      // Identifiers no rule covers, including ones already valid such as On for a counter, are
      // returned as given, never null unless identifier itself was null.
      return identifier;
   }

   /**
    * Builds one ParameterItem from the seventeen arguments and appends it to list. Whatever the
    * ParameterItem constructor throws propagates unchanged. Since createParameterItemMap declares
    * NoSuchMethodException and does not catch it, one failing row aborts the whole table build and
    * the partly filled map is discarded.
    */
   @Override
   protected void addNewItem(List list,
                             Class parameterClass,
      String itemIdentifier,
      int paramNumber,
      String textKey,
      String getterSetterName,
      int length,
      boolean publicAccessible,
      boolean editable,
      int parameterType,
      boolean parameterSource,
      byte valueOrReferenceID,
      boolean leadingZeros,
      boolean publicToUDF,
      boolean publicToVM,
      boolean editableForVM,
      int vmLength) throws NoSuchMethodException
   {
      // The arguments are forwarded in the order of the parameter list, so the column order of
      // each row in createParameterItemMap is also the constructor's order.
      ParameterItem parameterItem = new ParameterItem(parameterClass, itemIdentifier, paramNumber, textKey, getterSetterName, length, publicAccessible, editable, parameterType, parameterSource, valueOrReferenceID, leadingZeros, publicToUDF, publicToVM, editableForVM, vmLength);
      // List.add appends, which is why the row order written in createParameterItemMap becomes the
      // order of the stored list. There is no duplicate check, so the same identifier added twice
      // yields two items.
      list.add(parameterItem);
   }

   /**
    * Same as the 17-argument overload but forwards identifyText as the final constructor argument.
    * In this table only three rows call it: HoursCounter MI_h:m, ComfortSwitch TH and
    * AnalogComparator AxAy.
    */
   @Override
   protected void addNewItem(List list,
                             Class parameterClass,
      String itemIdentifier,
      int paramNumber,
      String textKey,
      String getterSetterName,
      int length,
      boolean publicAccessible,
      boolean editable,
      int parameterType,
      boolean parameterSource,
      byte valueOrReferenceID,
      boolean leadingZeros,
      boolean publicToUDF,
      boolean publicToVM,
      boolean editableForVM,
      int vmLength,
      String identifyText) throws NoSuchMethodException
   {
      // Uses the same argument order as the shorter overload, with identifyText appended last.
      ParameterItem parameterItem = new ParameterItem(parameterClass, itemIdentifier, paramNumber, textKey, getterSetterName, length, publicAccessible, editable, parameterType, parameterSource, valueOrReferenceID, leadingZeros, publicToUDF, publicToVM, editableForVM, vmLength, identifyText);
      // Appends to the end of list, so rows using this overload keep their written position among
      // the others.
      list.add(parameterItem);
   }

}
