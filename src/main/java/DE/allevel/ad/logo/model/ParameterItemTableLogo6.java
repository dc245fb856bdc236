/*
 * Builds the table that ties each block parameter class to a ParameterItemList of item
 * descriptors, and renames parameter identifiers when a parameter moves from one block class to
 * another. createParameterItemMap creates one list per class, fills it through repeated calls to
 * addNewItem, which is inherited through ParameterItemTable, and stores the list in a Hashtable
 * keyed by the Class object. The locals list and parameterClass are reused from one section to the
 * next, so each section has to reassign both before it adds items. getSubstituteParameterItem does
 * not read the map: it compares exact runtime classes and returns either a replacement identifier
 * or the identifier it was given.
 */
package DE.allevel.ad.logo.model;

import java.util.Hashtable;
import java.util.Map;

/**
 * Declares no instance fields of its own, only the two static byte constants, so both methods
 * depend solely on their arguments, those constants and whatever addNewItem and ParameterItemList
 * do with the values passed to them.
 */
public class ParameterItemTableLogo6 extends ParameterItemTable
{
  /**
   * 0x08 is passed as the byte argument of the StairsSwitch T!L entry; the ComfortSwitch T! entry
   * and the P3 entries of the multiplexer and maths blocks pass the same value as a literal, so
   * the constant and the literal give identical bytes.
   */
  private static final byte VALUE_OR_REF_3 = (byte) 0x08;
  /**
   * 0x04 is one bit below VALUE_OR_REF_3; the same value appears as a literal on the ComfortSwitch
   * T!L entry and on the P4 entries of the multiplexer and maths blocks.
   */
  private static final byte VALUE_OR_REF_4 = (byte) 0x04;
  
  /**
   *
   * Creates parameter item list for all blocks 
   *
   */
  protected Map createParameterItemMap() throws NoSuchMethodException {
    // A Hashtable throws NullPointerException on a null key or value, so every put below needs a
    // non-null class literal and a non-null list. The map is raw-typed, so the compiler does not
    // check that keys are Class objects and values are ParameterItemList; a lookup by class must
    // cast the result.
    Map parameterItemMap = new Hashtable();
    // Starts as null and is replaced by a new list at the top of each section. An addNewItem call
    // placed before that reassignment would append to the previous block's list, which the map
    // already holds, and nothing would report the mistake.
    ParameterItemList list = null;
    // The same Class object both builds the list and keys the map entry in each section. If a
    // section changed one and not the other, its list would be filed under the wrong block or
    // built for the wrong class.
    Class parameterClass = null;

    //
    //Blockklasse: Remanenzrelais
    //
    parameterClass = LatchingRelayParameter.class;
    // The latching relay gets a single entry, Rem. Its shape is index -1, the remanence resource
    // key, the name RemanenceObject, a fifth value of 0, every flag false and byte 0x00, and it
    // repeats unchanged in each block below that offers remanence.
    list = new ParameterItemList(parameterClass, 1);
    
        // After the list and the class, addNewItem takes eleven values in a fixed order:
        // identifier, int index, resource key, name, an int, two booleans, an int, a boolean, a
        // byte and a final boolean. The final boolean is false in every call in this method, and
        // positions are only told apart by order, so a swapped argument of the same type compiles
        // without complaint.
        addNewItem(list, parameterClass, 
                   "Rem", 
                   -1, 
                   "dialog.parameter.remanence", 
                   "RemanenceObject",
                   0,
                   false,
                   false,
                   0,
                   false,
                   (byte)0x00,
                   false);
        
    // Stores the one-item list under LatchingRelayParameter.class. A second put with the same key
    // would replace the first list without warning; each of the 31 class literals used as keys in
    // this method appears only once.
    parameterItemMap.put(parameterClass, list);

    //
    //Blockklasse: Impulsrelais
    //
    parameterClass = PulseRelayParameter.class;
    // Passes 2 and adds exactly two items, Rem and Sp.
    list = new ParameterItemList(parameterClass, 2);
    
        addNewItem(list, parameterClass, 
                   "Rem", 
                   -1, 
                   "dialog.parameter.remanence", 
                   "RemanenceObject",
                   0,
                   false,
                   false,
                   0,
                   false,
                   (byte)0x00,
                   false);    
        // Sp differs from Rem only in identifier, resource key and name. Both carry index -1, so
        // this block has no item with a non-negative index.
        addNewItem(list, parameterClass, 
                   "Sp", 
                   -1, 
                   "pulseRelayPanel.setPreferred", 
                   "SetPreferred",
                   0,
                   false,
                   false,
                   0,
                   false,
                   (byte)0x00,
                   false);
        
    // Keyed by PulseRelayParameter.class; the list variable is reassigned right after, so this
    // entry keeps exactly the two items above.
    parameterItemMap.put(parameterClass, list);

    //
    //Blockklasse: Softkey / Simulationsschalter
    //
    parameterClass = SoftkeyParameter.class;
    // Three items for a count of three, each with a different index: 0, -1 and -2. The value -2
    // occurs nowhere else in the table.
    list = new ParameterItemList(parameterClass, 3);
    
    // State is the only item here with index 0. It combines a fifth value of 3 with both booleans
    // true and a third int of 1; elsewhere only Counter's Cnt also pairs the second boolean true
    // with that int set to 1.
    addNewItem(list,
               parameterClass,
               "State",
               0,
               "dialog.parameter.softkey.state",
               "SimulationSwitchState",
               3,
               true,
               true,
               1,
               false,
               (byte)0x00,
               false);

    // This Rem sits between State and SwitchState, while most other blocks add it at or near the
    // end; its index stays -1 whatever its position.
    addNewItem(list, 
               parameterClass, 
               "Rem", 
               -1, 
               "dialog.parameter.remanence", 
               "RemanenceObject",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);    

    // SwitchState reuses the fifth value 3 of State but has both booleans false and index -2, so
    // of the two switch items only State carries the true flags.
    addNewItem(list, 
               parameterClass, 
               "SwitchState", 
               -2, 
               "dialog.parameter.softkey.SwitchState", 
               "SwitchState",
               3,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);    
    
    // Stored under SoftkeyParameter.class with three items.
    parameterItemMap.put(parameterClass, list);  
    
    //
    // Blockklasse: Einschaltverzögerung
    //    
    parameterClass = OnDelayParameter.class;
    // Count 3, yet four items follow: Ta, T, TRest and Rem. The constructor argument therefore
    // does not equal the number of addNewItem calls in this section.
    list = new ParameterItemList(parameterClass, 3);

    // Ta, at index 0, has the first boolean true, the second false and the third int 1. Every Ta
    // entry in the timer blocks below repeats this combination, differing at most in name.
    addNewItem(list, 
               parameterClass, 
               "Ta", 
               0, 
               "dialog.parameter.actualTime", 
               "PassedTime", 
               6,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);
    
    // T is the one entry in this block with the second boolean true and a non-zero byte, 0x20. In
    // every list that uses non-zero bytes they are distinct single bits that start at 0x20 and
    // halve with each later such entry: 0x20, 0x10, 0x08, 0x04.
    addNewItem(list, 
               parameterClass, 
               "T", 
               1, 
               "block.OnDelay", 
               "ParamTime", 
               6,
               true, 
               true, 
               0,
               false,
               (byte)0x20,
               false);

    // TRest jumps to index 20 and carries a third int of 2. Every entry in this method whose index
    // is 20 or more pairs with that 2, and no other entry uses 2.
    addNewItem(list,
               parameterClass,
               "TRest",
               20,
               "dialog.parameter.restTime",
               "RestTime",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list, 
               parameterClass, 
               "Rem", 
               -1, 
               "dialog.parameter.remanence", 
               "RemanenceObject",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);

    // Stored under OnDelayParameter.class; the next section builds a new list, so later calls
    // cannot reach this one.
    parameterItemMap.put(parameterClass, list);

    //
    //
    // Ausschaltverzögerung
    //
    parameterClass = OffDelayParameter.class;
    // Same four-item layout as the on-delay block; of the resource keys, only the one for T
    // differs, block.OffDelay instead of block.OnDelay.
    list = new ParameterItemList(parameterClass, 3);

    addNewItem(list, 
               parameterClass, 
               "Ta", 
               0, 
               "dialog.parameter.actualTime", 
               "PassedTime", 
               6,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);

    // Carries the same 0x20 byte as the on-delay T. Editing this call affects only
    // OffDelayParameter, because each section builds its own list even where the values match.
    addNewItem(list,
               parameterClass,
               "T",
               1,
               "block.OffDelay",
               "ParamTime",
               6,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);

    // Rest entry at index 20 with third int 2, as in the on-delay block.
    addNewItem(list,
               parameterClass,
               "TRest",
               20,
               "dialog.parameter.restTime",
               "RestTime",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list, 
               parameterClass, 
               "Rem", 
               -1, 
               "dialog.parameter.remanence", 
               "RemanenceObject",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    // Stored under OffDelayParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //
    // Nockenschaltr 
    //
    parameterClass = ClockParameter.class;
    // Nine items for a count of nine: three cams of three entries each, with indexes 0 to 8 in
    // call order. Cam n uses indexes 3n, 3n+1 and 3n+2, so cam 2's Off entry lands at 2*3+2 = 8.
    list = new ParameterItemList(parameterClass, 9);

    // Mode entries carry a fifth value of 7 while on and off times carry 5. All nine cam entries
    // set both booleans true, the third int 0 and byte 0x00, so this list carries no bit values.
    addNewItem(list, 
               parameterClass, 
               "D0", 
               0, 
               "dialog.parameter.cam.mode1", 
               "Cam0Mode", 
               7,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    // On time of the first cam, index 1 = 3*0+1.
    addNewItem(list, 
               parameterClass, 
               "On0", 
               1, 
               "dialog.parameter.cam.onTime1", 
               "Cam0On", 
               5,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    // Off time of the first cam, index 2 = 3*0+2, closing the first group of three.
    addNewItem(list, 
               parameterClass, 
               "Off0", 
               2, 
               "dialog.parameter.cam.offTime1", 
               "Cam0Off", 
               5,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    // The second cam begins at index 3 = 3*1. Its identifiers and names use suffix 1 while its
    // resource keys use suffix 2, so key numbering runs one ahead of identifier numbering.
    addNewItem(list, 
               parameterClass, 
               "D1", 
               3, 
               "dialog.parameter.cam.mode2", 
               "Cam1Mode", 
               7,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    // Index 4 = 3*1+1, on time of the second cam.
    addNewItem(list, 
               parameterClass, 
               "On1", 
               4, 
               "dialog.parameter.cam.onTime2", 
               "Cam1On", 
               5,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    // Index 5 = 3*1+2, off time of the second cam.
    addNewItem(list, 
               parameterClass, 
               "Off1", 
               5, 
               "dialog.parameter.cam.offTime2", 
               "Cam1Off", 
               5,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    // The third cam starts at index 6 = 3*2; its entries keep the same fifth values, 7 for mode
    // and 5 for times.
    addNewItem(list, 
               parameterClass, 
               "D2", 
               6, 
               "dialog.parameter.cam.mode3", 
               "Cam2Mode", 
               7,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    // Index 7 = 3*2+1.
    addNewItem(list, 
               parameterClass, 
               "On2", 
               7, 
               "dialog.parameter.cam.onTime3", 
               "Cam2On", 
               5,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    // Index 8 = 3*2+2, the highest index in this list.
    addNewItem(list, 
               parameterClass, 
               "Off2", 
               8, 
               "dialog.parameter.cam.offTime3", 
               "Cam2Off", 
               5,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);

    // Stored under ClockParameter.class with nine entries.
    parameterItemMap.put(parameterClass, list);

    //
    //
    // R Einschaltverzögerung
    //
    parameterClass = RetentiveOnDelayParameter.class;
    // The same items as the on-delay block, and T keeps the resource key block.OnDelay, but Rem is
    // added before TRest.
    list = new ParameterItemList(parameterClass, 3);

    // Ta has the same values as the on-delay Ta.
    addNewItem(list, 
               parameterClass, 
               "Ta", 
               0, 
               "dialog.parameter.actualTime", 
               "PassedTime", 
               6,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);

    // Bit 0x20 again marks T as the first bit-carrying entry of this list.
    addNewItem(list,
               parameterClass,
               "T",
               1,
               "block.OnDelay",
               "ParamTime",
               6,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);

    // Rem precedes TRest here, unlike the on-delay list; the index values -1 and 20 are the same
    // whichever is called first.
    addNewItem(list,
               parameterClass,
               "Rem",
               -1,
               "dialog.parameter.remanence",
               "RemanenceObject",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);

    // TRest at 20 with third int 2, the list's only entry at or above 20.
    addNewItem(list, 
               parameterClass, 
               "TRest", 
               20, 
               "dialog.parameter.restTime", 
               "RestTime",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);

    // Stored under RetentiveOnDelayParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //
    //  Betriebsstunden
    //
    parameterClass = HoursCounterParameter.class;
    // Six items for count 6, indexes 0 to 5 in call order: three value entries followed by three
    // h:m entries in the same order MI, MN, OT.
    list = new ParameterItemList(parameterClass, 6);

    // MI has the third int 0, while MN and OT use 1; that split is repeated by the h:m entries
    // below.
    addNewItem(list, 
               parameterClass, 
               "MI", 
               0, 
               "dialog.parameter.hoursCounter.maintenanceInterval", 
               "MaintenanceInterval", 
               5,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);

    // MN shares fifth value 5 with MI, but its third int is 1.
    addNewItem(list, 
               parameterClass, 
               "MN", 
               1, 
               "dialog.parameter.hoursCounter.remainingTime", 
               "TimeRemaining", 
               5,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);

    // OT uses fifth value 6 where MI and MN use 5.
    addNewItem(list, 
               parameterClass, 
               "OT", 
               2, 
               "dialog.parameter.hoursCounter.totalTime", 
               "OperatingTime", 
               6,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);

    // Of the three h:m entries only MI_h:m sets the second boolean true and byte 0x20, matching
    // MI's third int of 0 against MN's and OT's 1.
    addNewItem(list, 
               parameterClass, 
               "MI_h:m", 
               3, 
               "dialog.parameter.hoursCounter.MIProperties", 
               "MIProperties", 
               8,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);

    // MN_h:m keeps fifth value 8, like MI_h:m, and third int 1, like MN.
    addNewItem(list, 
               parameterClass, 
               "MN_h:m", 
               4, 
               "dialog.parameter.hoursCounter.MNProperties", 
               "MNProperties", 
               8,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);

    // OT_h:m uses fifth value 9, one more than the other two h:m entries, as OT's 6 is one more
    // than MI's and MN's 5.
    addNewItem(list, 
               parameterClass, 
               "OT_h:m", 
               5, 
               "dialog.parameter.hoursCounter.OTProperties", 
               "OTProperties", 
               9,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);

    // Stored under HoursCounterParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //
    //  Wischrelais parameters
    //
    parameterClass = WipingRelayParameter.class;
    // Four items for count 3. T uses the resource key dialog.parameter.offTime and TRest uses
    // dialog.parameter.offTimeRest instead of the generic time keys of the delay blocks.
    list = new ParameterItemList(parameterClass, 3);

    addNewItem(list, 
               parameterClass, 
               "Ta", 
               0, 
               "dialog.parameter.actualTime", 
               "PassedTime", 
               6,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);

    // T carries the list's only bit, 0x20.
    addNewItem(list,
               parameterClass,
               "T",
               1,
               "dialog.parameter.offTime",
               "ParamTime",
               6,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);
    
    addNewItem(list,
               parameterClass,
               "Rem",
               -1, 
               "dialog.parameter.remanence", 
               "RemanenceObject",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    // Rest entry at index 20, added after Rem.
    addNewItem(list, 
               parameterClass, 
               "TRest", 
               20, 
               "dialog.parameter.offTimeRest", 
               "RestTime",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);

    // Stored under WipingRelayParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //
    //  Counter parameters
    //
    parameterClass = CounterParameter.class;
    // Count 4 with five items: Cnt, On, Off, SV and Rem.
    list = new ParameterItemList(parameterClass, 4);

    // Cnt is the block's only entry with the later boolean true, and it also pairs the second
    // boolean true with third int 1, a pairing only Softkey's State shares.
    addNewItem(list,
               parameterClass, 
               "Cnt", 
               0, 
               "dialog.parameter.counter.cnt", 
               "CurrentValue",
               6,
               true,
               true,
               1,
               true,
               (byte)0x00,
               false);

    // On, at index 1, gets 0x20 and Off the next bit, 0x10. getSubstituteParameterItem maps a
    // counter's Lim identifier to this On entry.
    addNewItem(list,
               parameterClass,
               "On",
               1,
               "dialog.parameter.counter.onLimes",
               "On",
               6,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);

    // Off at index 2 with bit 0x10.
    addNewItem(list,
               parameterClass,
               "Off",
               2,
               "dialog.parameter.counter.offLimes",
               "Off",
               6,
               true,
               true,
               0,
               false,
               (byte)0x10,
               false);
    
    // SV has the second boolean true and third int 0 but byte 0x00, so only On and Off carry bits
    // in this list.
    addNewItem(list ,
               parameterClass,
               "SV",
               3,
               "dialog.parameter.counter.startValue",
               "StartValue",
               6,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "Rem",
               -1,
               "dialog.parameter.remanence",
               "RemanenceObject",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);

    // Stored under CounterParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //
    //  Trigger parameters
    //
    parameterClass = TriggerParameter.class;
    // Four items with indexes 0 to 3 and count 4. fa and the two thresholds use fifth value 4, G_T
    // uses 6.
    list = new ParameterItemList(parameterClass, 4);

    // fa has third int 1 and the second boolean false, the same combination as the Ta entries.
    addNewItem(list,
               parameterClass, 
               "fa", 
               0, 
               "dialog.parameter.frequency", 
               "Frequency",
               4,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);
    
    // The two thresholds set both booleans true and leave the byte at 0x00.
    addNewItem(list,
               parameterClass,
               "On",
               1,
               "dialog.parameter.frequency.onThreshold",
               "OnThreshold",
               4,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);

    addNewItem(list,
               parameterClass,
               "Off",
               2,
               "dialog.parameter.frequency.offThreshold",
               "OffThreshold",
               4,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    // G_T has byte 0x20 though its second boolean is false; it is the only entry in this list with
    // a non-zero byte.
    addNewItem(list ,
               parameterClass,
               "G_T",
               3,
               "dialog.parameter.frequency.gateTime",
               "IntervalTimerParamTime",
               6,
               true,
               false,
               0,
               false,
               (byte)0x20,
               false);

    // Stored under TriggerParameter.class.
    parameterItemMap.put(parameterClass, list);    

    //
    //
    //  AsymPulseGenerator parameters
    //
    parameterClass = AsymPulseGeneratorParameter.class;
    // Count 4 with six items: Ta, TH, TL, THRest, TLRest and Rem. The Rest entries take indexes 20
    // and 21.
    list = new ParameterItemList(parameterClass, 4);

    // Same values as the other Ta entries, with the name CurrentTimerPassedTime.
    addNewItem(list,
               parameterClass, 
               "Ta", 
               0, 
               "dialog.parameter.actualTime", 
               "CurrentTimerPassedTime",
               6,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);
    
    // TH is the identifier getSubstituteParameterItem returns for T when a
    // SymPulseGeneratorParameter becomes an AsymPulseGeneratorParameter, so renaming it would
    // break that mapping.
    addNewItem(list,
               parameterClass,
               "TH",
               1,
               "dialog.parameter.asymPulseGenerator.impulseLength",
               "HTimerParamTime",
               6,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);
    
    // TL takes the next bit after TH, 0x10.
    addNewItem(list,
               parameterClass,
               "TL",
               2,
               "dialog.parameter.asymPulseGenerator.impulsePause",
               "LTimerParamTime",
               6,
               true,
               true,
               0,
               false,
               (byte)0x10,
               false);
    
    // THRest at 20 pairs with TH, and TLRest at 21 pairs with TL, both with third int 2.
    addNewItem(list ,
               parameterClass,
               "THRest",
               20,
               "dialog.parameter.asymPulseGenerator.impulseLengthRest",
               "RestTimeH",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "TLRest",
               21,
               "dialog.parameter.asymPulseGenerator.impulsePauseRest",
               "RestTimeL",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list, 
               parameterClass, 
               "Rem", 
               -1, 
               "dialog.parameter.remanence", 
               "RemanenceObject",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);

    // Stored under AsymPulseGeneratorParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //  YearClock parameters
    //
    parameterClass = YearClockParameter.class;
    // Two items, On at index 0 and Off at 1. Both have both booleans true and byte 0x00, so this
    // list carries no bit values.
    list = new ParameterItemList(parameterClass, 2);

    addNewItem(list, 
               parameterClass, 
               "On", 
               0, 
               "dialog.parameter.onTime", 
               "OnTime",
               5,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list, 
               parameterClass, 
               "Off", 
               1, 
               "dialog.parameter.offTime", 
               "OffTime",
               5,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);

    parameterItemMap.put(parameterClass, list);

    //
    //  OnOffDelay parameters
    //
    parameterClass = OnOffDelayParameter.class;
    // Five items for count 3. Identifiers, indexes, bytes and names match the asymmetric pulse
    // generator minus Rem; only the resource keys differ.
    list = new ParameterItemList(parameterClass, 3);

    addNewItem(list,
               parameterClass, 
               "Ta", 
               0, 
               "dialog.parameter.actualTime", 
               "CurrentTimerPassedTime",
               6,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);
    
    // Bit 0x20 on TH, as in the pulse generator.
    addNewItem(list,
               parameterClass,
               "TH",
               1,
               "dialog.parameter.onTime",
               "HTimerParamTime",
               6,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);
    
    addNewItem(list,
               parameterClass,
               "TL",
               2,
               "dialog.parameter.offTime",
               "LTimerParamTime",
               6,
               true,
               true,
               0,
               false,
               (byte)0x10,
               false);
    
    // Rest indexes 20 and 21 follow the TH then TL order of the bits above.
    addNewItem(list ,
               parameterClass,
               "THRest",
               20,
               "dialog.parameter.onTimeRest",
               "RestTimeH",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "TLRest",
               21,
               "dialog.parameter.offTimeRest",
               "RestTimeL",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);
    
    // Stored under OnOffDelayParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //  Random parameters
    //
    parameterClass = RandomParameter.class;
    // Count 2 with four items and no Ta entry, so indexes start at 1 for TH and index 0 is not
    // used in this list.
    list = new ParameterItemList(parameterClass, 2);
    
    // TH keeps bit 0x20 although it sits at index 1 rather than 0, so the bit follows call order,
    // not the index.
    addNewItem(list,
               parameterClass,
               "TH",
               1,
            "dialog.parameter.random.th",
            "HTimerParamTime",
            6,
            true,
            true,
            0,
            false,
            (byte)0x20,
            false);
    
    addNewItem(list,
               parameterClass,
               "TL",
               2,
            "dialog.parameter.random.tl",
            "LTimerParamTime",
            6,
            true,
            true,
            0,
            false,
            (byte)0x10,
            false);
    
    // THRest and TLRest take 20 and 21, as in the other two-timer blocks.
    addNewItem(list ,
               parameterClass,
               "THRest",
               20,
            "dialog.parameter.random.thRest",
            "RestTimeH",
            6,
            true,
            false,
            2,
            false,
            (byte)0x00,
            false);
    
    addNewItem(list,
               parameterClass,
               "TLRest",
               21,
            "dialog.parameter.random.tlRest",
            "RestTimeL",
            6,
            true,
            false,
            2,
            false,
            (byte)0x00,
            false);
    
    // Stored under RandomParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //  StairsSwitch (Treppenlichtschalter) parameters
    //
    parameterClass = StairsSwitchParameter.class;
    // Count 3 with eight items. Three settings at indexes 1 to 3 get 0x20, 0x10 and VALUE_OR_REF_3
    // in that order, and three Rest entries sit at 20 to 22.
    list = new ParameterItemList(parameterClass, 3);

    addNewItem(list, 
               parameterClass, 
               "Ta", 
               0, 
               "dialog.parameter.actualTime", 
               "PassedTime", 
               6,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);

    // T reuses the resource key block.OffDelay and bit 0x20.
    addNewItem(list,
               parameterClass,
               "T",
               1,
               "block.OffDelay",
               "ParamTime",
               6,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);
    
    // T! carries 0x10 with the second boolean false, unlike T, which has it true.
    addNewItem(list,
               parameterClass,
               "T!",
               2,
               "stairsSwitch.timeToWarning.borderTitle",
               "TimeParamToWarning",
               6,
               true,
               false,
               0,
               false,
               (byte)0x10,
               false);

    // Passes the constant VALUE_OR_REF_3, the third bit in this list's run.
    addNewItem(list,
               parameterClass,
               "T!L",
               3,
               "stairsSwitch.warningTime.borderTitle",
               "WarningTimeParam",
               6,
               true,
               false,
               0,
               false,
               VALUE_OR_REF_3,
               false);
    
    addNewItem(list, 
               parameterClass, 
               "Rem", 
               -1, 
               "dialog.parameter.remanence", 
               "RemanenceObject",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    // TRest is added after Rem and uses the key block.OffDelayRest rather than the
    // dialog.parameter.restTime key of the delay blocks.
    addNewItem(list, 
               parameterClass, 
               "TRest", 
               20, 
               "block.OffDelayRest", 
               "RestTime",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);

    // Index 21, one past TRest.
    addNewItem(list,
               parameterClass,
               "T!Rest",
               21,
               "stairsSwitch.timeToWarning.borderTitleRest",
               "TimeParamToWarningRest",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);
    
    // Index 22 ends the Rest run; each Rest index is 19 plus the index of the setting listed in
    // the same position among T, T! and T!L.
    addNewItem(list,
               parameterClass,
               "T!LRest",
               22,
               "stairsSwitch.warningTime.borderTitleRest",
               "WarningTimeRest",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);
    
    // Stored under StairsSwitchParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //  Comfort Switch (Mehrfunktionsschalter) parameters
    //
    parameterClass = ComfortSwitchParameter.class;
    // Count 4 with ten items: five at indexes 0 to 4, four Rest entries at 20 to 23, and Rem at
    // -1. Its four non-zero bytes run 0x20, 0x10, 0x08, 0x04.
    list = new ParameterItemList(parameterClass, 4);

    addNewItem(list,
               parameterClass, 
               "Ta", 
               0, 
               "dialog.parameter.actualTime", 
               "CurrentTimerPassedTime",
               6,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);
    
    // TH takes the first bit, 0x20.
    addNewItem(list,
               parameterClass,
               "TH",
               1,
               "dialog.parameter.comfortSwitch.offTime",
               "HTimerParamTime",
               6,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);
    
    addNewItem(list,
               parameterClass,
               "TL",
               2,
               "dialog.parameter.comfortSwitch.lightOn",
               "LTimerParamTime",
               6,
               true,
               true,
               0,
               false,
               (byte)0x10,
               false);
    
    // The last four values of this call share one line; the byte 0x08 is the literal equal to
    // VALUE_OR_REF_3.
    addNewItem(list ,
               parameterClass,
               "T!",
               3,
               "stairsSwitch.timeToWarning.borderTitle",
               "TimeToWarning",
               6,
               true,
               false,
               0, false, (byte)0x08, false);
    
    // 0x04 here equals VALUE_OR_REF_4 and completes the four-bit run.
    addNewItem(list ,
               parameterClass,
               "T!L",
               4,
               "stairsSwitch.warningTime.borderTitle",
               "WarningTime",
               6,
               true,
               false,
               0, false, (byte)0x04, false);
    
    // THRest at 20, first of four Rest entries.
    addNewItem(list,
               parameterClass,
               "THRest",
               20,
               "dialog.parameter.comfortSwitch.offTimeRest",
               "RestTimeH",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "TLRest",
               21,
               "dialog.parameter.comfortSwitch.lightOnRest",
               "RestTimeL",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list ,
               parameterClass,
               "T!Rest",
               22,
               "stairsSwitch.timeToWarning.borderTitleRest",
               "TimeParamToWarningRest",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);
    
    // T!LRest at 23, the highest Rest index in the table.
    addNewItem(list ,
               parameterClass,
               "T!LRest",
               23,
               "stairsSwitch.warningTime.borderTitleRest",
               "WarningTimeRest",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list, 
               parameterClass, 
               "Rem", 
               -1, 
               "dialog.parameter.remanence", 
               "RemanenceObject",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    // Stored under ComfortSwitchParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //  Wipe relay pulses extender parameters
    //
    parameterClass = WipingRelayPECParameter.class;
    // Count 3 with seven items. TH and TL carry 0x20 and 0x10, their Rest partners take 20 and 21,
    // and N and Rem sit at -1.
    list = new ParameterItemList(parameterClass, 3);

    addNewItem(list,
               parameterClass, 
               "Ta", 
               0, 
               "dialog.parameter.actualTime", 
               "PassedTime", 
               6,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);

    // TH is what getSubstituteParameterItem returns for identifier T when the original parameter
    // is a WipingRelayPECParameter.
    addNewItem(list,
               parameterClass,
               "TH",
               1,
               "dialog.parameter.wipingRelayPEC.impulsTime",
               "ParamTime",
               6,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);

    // TL has the name BreakTime and the second bit, 0x10.
    addNewItem(list,
               parameterClass,
               "TL",
               2,
               "dialog.parameter.wipingRelayPEC.breakTime",
               "BreakTime",
               6,
               true,
               true,
               0,
               false,
               (byte)0x10,
               false);

    addNewItem(list,
               parameterClass,
               "THRest",
               20,
               "dialog.parameter.wipingRelayPEC.impulsTimeRest",
               "RestTime",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "TLRest",
               21,
               "dialog.parameter.wipingRelayPEC.breakTimeRest",
               "BreakTimeRest",
               6,
               true,
               false,
               2,
               false,
               (byte)0x00,
               false);
    
    // N has fifth value 1 and all flags false; apart from that value it has Rem's shape.
    addNewItem(list,
                parameterClass,
                "N",
                -1,
                "dialog.parameter.wipingRelayPEC.cycles",
                "Cycles",
                1,
                false,
                false,
                0,
                false,
                (byte)0x00,
                false);
    
    addNewItem(list, 
               parameterClass, 
               "Rem", 
               -1, 
               "dialog.parameter.remanence", 
               "RemanenceObject",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    // Stored under WipingRelayPECParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //  AnalogTrigger parameters
    //
    parameterClass = AnalogTriggerParameter.class;
    // Six items for count 6: indexes 0 to 4 plus p at -1.
    list = new ParameterItemList(parameterClass, 6);

    // On and Off carry 0x20 and 0x10 with fifth value 7.
    addNewItem(list,
               parameterClass, 
               "On", 
               0, 
               "dialog.parameter.analog.on", 
               "On",
               7,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);
    
    addNewItem(list,
               parameterClass,
               "Off",
               1,
               "dialog.parameter.analog.off",
               "Off",
               7,
               true,
               true,
               0,
               false,
               (byte)0x10,
               false);
    
    // The gain and offset pair recurs in the analog blocks below with its indexes shifted per
    // block: 2 and 3 here and for the comparator and delta trigger, 0 and 1 for the amplifier, 1
    // and 2 for the watchdog and PWM, 5 and 6 for the ramp, 6 and 7 for PID.
    addNewItem(list,
               parameterClass,
               "A",
               2,
               "comp.measurement.gain",
               "GainProperties",
               6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "B",
               3,
               "comp.measurement.offset",
               "OffsetProperties",
               6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    // Ax has both the third int 1 and the later boolean true here, as in the amplifier; the
    // comparator, watchdog, delta-trigger and PWM Ax entries leave that later boolean false.
    addNewItem(list , 
               parameterClass,
               "Ax",
               4,
               "dialog.parameter.analog.Ax.amplified",
               "AmplifiedXProperties",
               7,
               true,
               false,
               1,
               true,
               (byte)0x00,
               false);
    
    // p appears in ten analog lists, always at index -1 with all flags false, and is the last call
    // in each of them except PID's.
    addNewItem(list , 
            parameterClass,
            "p",
            -1,
            "dialog.parameter.analog.decimalPlace",
            "DecimalPlaceProperties",
            0,
            false,
            false,
            0,
            false,
            (byte)0x00,
            false);
    
    // Stored under AnalogTriggerParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //  AnalogComparator parameters
    //
    parameterClass = AnalogComparatorParameter.class;
    // Count 8 with eight items: indexes 0 to 6 plus p.
    list = new ParameterItemList(parameterClass, 8);

    // getSubstituteParameterItem maps a comparator's D identifier to this On entry.
    addNewItem(list,
               parameterClass, 
               "On", 
               0, 
               "dialog.parameter.analog.on", 
               "OnTrigger",
               7,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);
    
    // Off takes bit 0x10, the list's second and last bit.
    addNewItem(list,
               parameterClass,
               "Off",
               1,
               "dialog.parameter.analog.off",
               "OffTrigger",
               7,
               true,
               true,
               0,
               false,
               (byte)0x10,
               false);
    
    addNewItem(list,
               parameterClass,
               "A",
               2,
               "comp.measurement.gain",
               "GainProperties",
               6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "B",
               3,
               "comp.measurement.offset",
               "OffsetProperties",
               6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list , 
               parameterClass,
               "Ax",
               4,
               "dialog.parameter.analog.Ax.amplified",
               "AmplifiedXProperties",
               7,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);
    
    // Ay mirrors Ax at the next index, 5, with the same flags.
    addNewItem(list , 
            parameterClass,
            "Ay",
            5,
            "dialog.parameter.analog.Ay.amplified",
            "AmplifiedYProperties",
            7,
            true,
            false,
            1,
            false,
            (byte)0x00,
            false);
    
    // AxAy is the only entry of this block with the later boolean true; Ax and Ay leave it false.
    addNewItem(list , 
            parameterClass,
            "AxAy",
            6,
            "dialog.parameter.analogComparator.AxAy",
            "CurrentDeltaProperties",
            7,
            true,
            false,
            1,
            true,
            (byte)0x00,
            false);
    
    addNewItem(list , 
            parameterClass,
            "p",
            -1,
            "dialog.parameter.analog.decimalPlace",
            "DecimalPlaceProperties",
            0,
            false,
            false,
            0,
            false,
            (byte)0x00,
            false);
    
    // Stored under AnalogComparatorParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    // Message parameter
    //    
    parameterClass = MessageParameter.class;
    // Five items for count 5, all with both booleans false and byte 0x00. Time and EnableTime use
    // fifth value 8, the two dates 10, and Message 12.
    list = new ParameterItemList(parameterClass, 5);
    
    addNewItem(list, 
               parameterClass, 
               "Time", 
               0, 
               "dialog.parameter.message.currentTime", 
               "CurrentTime",
               8,
               false,
               false,
               1,
               false,
               (byte)0x00,
               false);
    
    // Date at index 1 uses 10 where Time uses 8; EnableDate repeats that pairing with EnableTime.
    addNewItem(list,
               parameterClass,
               "Date",
               1,
               "dialog.parameter.message.currentDate",
               "CurrentDate",
               10,
               false,
               false,
               1,
               false,
               (byte)0x00,
               false);

    addNewItem(list,
               parameterClass,
               "EnableTime",
               2,
               "dialog.parameter.message.enableTime",
               "EnableTime",
               8,
               false,
               false,
               1,
               false,
               (byte)0x00,
               false);

    addNewItem(list,
               parameterClass,
               "EnableDate",
               3,
               "dialog.parameter.message.enableDate",
               "EnableDate",
               10,
               false,
               false,
               1,
               false,
               (byte)0x00,
               false);

    // Message sits at index -1 with third int 0, while the four time and date entries use 1.
    addNewItem(list,
               parameterClass,
               "Message",
               -1,
               "block.Message",
               "Message",
               12,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);

    // Stored under MessageParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //  Amplifier parameters
    //
    parameterClass = AmplifierParameter.class;
    // Four items for count 4. Gain and offset take indexes 0 and 1 here, so Ax moves to 2.
    list = new ParameterItemList(parameterClass, 4);
    
    addNewItem(list,
               parameterClass,
               "A",
               0,
               "comp.measurement.gain",
               "GainProperties",
               6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "B",
               1,
               "comp.measurement.offset",
               "OffsetProperties",
               6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list , 
               parameterClass,
               "Ax",
               2,
               "dialog.parameter.analog.Ax.amplified",
               "AmplifiedXProperties",
               7,
               true,
               false,
               1,
               true,
               (byte)0x00,
               false);
    
    addNewItem(list , 
            parameterClass,
            "p",
            -1,
            "dialog.parameter.analog.decimalPlace",
            "DecimalPlaceProperties",
            0,
            false,
            false,
            0,
            false,
            (byte)0x00,
            false);
    
    // Stored under AmplifierParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //  Analog watchdog parameters
    //
    parameterClass = AnalogWatchdogParameter.class;
    // Count 8 with seven items. Indexes start at 1, leaving 0 unused, and D1 and D2 carry 0x20 and
    // 0x10.
    list = new ParameterItemList(parameterClass, 8);
    
    addNewItem(list, 
               parameterClass,
               "A",
               1,
               "comp.measurement.gain",
               "GainProperties",
               6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list, 
               parameterClass,
               "B",
               2,
               "comp.measurement.offset",
               "OffsetProperties",
               6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    // Aen has third int 1 and the second boolean false, like the Ax entry that follows.
    addNewItem(list,
               parameterClass,
               "Aen",
               3,
               "dialog.parameter.analog.Aen",
               "AenProperties",
               7,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);
    
      addNewItem(list,
                 parameterClass,
                "Ax",
                4,
                "dialog.parameter.analog.Ax.amplified",
                "AmplifiedXProperties",
                7,
                true,
                false,
                1,
                false,
                (byte)0x00,
                false);
      
      // D1 is the identifier getSubstituteParameterItem returns for a D taken from an
      // AnalogWatchdogParameter.
      addNewItem(list,
              parameterClass,
             "D1",
             5,
             "dialog.parameter.analog.delta1",
             "DeltaTrigger01",
             7,
             true,
             true,
             0,
             false,
             (byte)0x20,
             false);
     
       // D2 takes the next bit, 0x10, at index 6.
       addNewItem(list,
               parameterClass,
              "D2",
              6,
              "dialog.parameter.analog.delta2",
              "DeltaTrigger02",
              7,
              true,
              true,
              0,
              false,
              (byte)0x10,
              false);
       
       addNewItem(list , 
               parameterClass,
               "p",
               -1,
               "dialog.parameter.analog.decimalPlace",
               "DecimalPlaceProperties",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);
      
    // Stored under AnalogWatchdogParameter.class.
    parameterItemMap.put(parameterClass, list);
    
    //
    //  Analog delta trigger parameters
    //
    parameterClass = AnalogDeltaTriggerParameter.class;
    // Count 7 with seven items. No entry carries a non-zero byte, so On and D take 0x00 although
    // both have the second boolean true.
    list = new ParameterItemList(parameterClass, 7);
    
    addNewItem(list,
               parameterClass,
               "On",
               0,
               "dialog.parameter.analog.on",
               "OnTriggerProperties",
               7,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "D",
               1,
               "dialog.parameter.analog.delta",
               "DeltaProperties",
               7,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list, 
               parameterClass,
               "A",
               2,
               "comp.measurement.gain",
               "GainProperties",
               6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list, 
               parameterClass,
               "B",
               3,
               "comp.measurement.offset",
               "OffsetProperties",
               6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
      addNewItem(list,
                 parameterClass,
                "Ax",
                4,
                "dialog.parameter.analog.Ax.amplified",
                "AmplifiedXProperties",
                7,
                true,
                false,
                1,
                false,
                (byte)0x00,
                false);
      
      // Off sits at index 5 after Ax and has the second boolean false with third int 1, unlike On.
      addNewItem(list,
              parameterClass,
             "Off",
             5,
             "dialog.parameter.analog.off",
             "OffTriggerProperties",
             7,
             true,
             false,
             1,
             false,
             (byte)0x00,
             false);

      addNewItem(list , 
              parameterClass,
              "p",
              -1,
              "dialog.parameter.analog.decimalPlace",
              "DecimalPlaceProperties",
              0,
              false,
              false,
              0,
              false,
              (byte)0x00,
              false);
      
    // Stored under AnalogDeltaTriggerParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //  shift register parameters
    //
    parameterClass = ShiftRegisterParameter.class;
    // Two items, both at index -1 with all flags false. S differs from Rem only in identifier, key
    // and name.
    list = new ParameterItemList(parameterClass, 2);
    
    addNewItem(list,
               parameterClass,
               "S",
               -1,
               "dialog.parameter.shiftRegister.outputBit",
               "OutputBit",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "Rem",
               -1,
               "dialog.parameter.remanence",
               "RemanenceObject",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    // Stored under ShiftRegisterParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //  analog multiplexer parameters
    //
    parameterClass = AnalogMuxParameter.class;
    // Count 6, six items. P1 to P4 take indexes 0 to 3 with bits 0x20 down to 0x04, so each bit
    // equals 0x20 shifted right by the index: P3 is 0x20 >> 2 = 0x08.
    list = new ParameterItemList(parameterClass, 6);

    // Aq is added first though its index is 4; it reuses the name AmplifiedXProperties and sets
    // the later boolean true with third int 1.
    addNewItem(list,
               parameterClass,
               "Aq",
               4,
               "dialog.parameter.analog.amplifiedAy",
               "AmplifiedXProperties",
               7,
               true,
               false,
               1,
               true,
               (byte)0x00,
               false);

    addNewItem(list,
               parameterClass,
               "P1",
               0,
               "dialog.parameter.analogMux.p1",
               "P1Properties",
               7,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);

    addNewItem(list,
               parameterClass,
               "P2",
               1,
               "dialog.parameter.analogMux.p2",
               "P2Properties",
               7,
               true,
               true,
               0,
               false,
               (byte)0x10,
               false);

    addNewItem(list,
               parameterClass,
               "P3",
               2,
               "dialog.parameter.analogMux.p3",
               "P3Properties",
               7,
               true,
               true,
               0,
               false,
               (byte)0x08,
               false);

    // P4 ends the run at 0x04 = 0x20 >> 3.
    addNewItem(list,
               parameterClass,
               "P4",
               3,
               "dialog.parameter.analogMux.p4",
               "P4Properties",
               7,
               true,
               true,
               0,
               false,
               (byte)0x04,
               false);
    
    addNewItem(list , 
               parameterClass,
               "p",
               -1,
               "dialog.parameter.analog.decimalPlace",
               "DecimalPlaceProperties",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    // Stored under AnalogMuxParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //  ramp control parameters
    //
    parameterClass = RampControlParameter.class;
    // Count 9 with nine items: indexes 0 to 7 plus p. Only R1 and R2 carry bits.
    list = new ParameterItemList(parameterClass, 9);
    
    // Gain and offset sit at 5 and 6 here, after the five settings at 0 to 4, and are added before
    // them.
    addNewItem(list,
               parameterClass,
               "A",
               5,
               "comp.measurement.gain",
               "GainProperties", 5,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "B",
               6,
               "comp.measurement.offset",
               "OffsetProperties",
               6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    // Aq at index 7 has third int 1 and the later boolean true, under the name AmplifiedAQ, which
    // PID's Aq also uses.
    addNewItem(list,
               parameterClass,
               "Aq",
               7,
               "dialog.parameter.ramp.currentLevel",
               "AmplifiedAQ",
               7,
               true,
               false,
               1,
               true,
               (byte)0x00,
               false);
    
    // R1 holds index 0 and bit 0x20, though three calls precede it.
    addNewItem(list,
               parameterClass,
               "R1",
               0,
               "dialog.parameter.ramp.ramp1",
               "Ramp1",
               7,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);
    
    // R2 takes 0x10 at index 1.
    addNewItem(list,
               parameterClass,
               "R2",
               1,
               "dialog.parameter.ramp.ramp2",
               "Ramp2",
               7,
               true,
               true,
               0,
               false,
               (byte)0x10,
               false);
    
    addNewItem(list,
               parameterClass,
               "MaxQ",
               2,
               "dialog.parameter.ramp.maxAQ",
               "MaxOutput",
               7,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    // StSp and Rate use fifth value 6 while the two ramps and MaxQ use 7; all four settings after
    // R2 carry 0x00.
    addNewItem(list,
               parameterClass,
               "StSp",
               3,
               "dialog.parameter.ramp.startStop",
               "StartStopOffset",
               6,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "Rate",
               4,
               "dialog.parameter.ramp.rate",
               "Rate",
               6,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list , 
               parameterClass,
               "p",
               -1,
               "dialog.parameter.analog.decimalPlace",
               "DecimalPlaceProperties",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);

    // Stored under RampControlParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    //  PID parameters
    //
    parameterClass = PIDParameter.class;
    // Count 10 with twelve items. Indexes 0 to 9 each occur once, added out of order, plus Dir and
    // p at -1.
    list = new ParameterItemList(parameterClass, 10);
    
    addNewItem(list,
               parameterClass,
               "A",
               6,
               "comp.measurement.gain",
               "GainProperties", 
               6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "B",
               7,
               "comp.measurement.offset",
               "OffsetProperties",
               6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "Min",
               4,
               "dialog.parameter.pid.min",
               "MinPVProperties",
               7,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);

    addNewItem(list,
               parameterClass,
               "Max",
               5,
               "dialog.parameter.pid.max",
               "MaxPVProperties",
               7,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    // SP holds index 0 and bit 0x20; Mq further down takes the next bit, 0x10, though five calls
    // lie between them.
    addNewItem(list,
               parameterClass,
               "SP",
               0,
               "dialog.parameter.pid.sp",
               "Setpoint",
               7,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);

    // Dir has fifth value 1 and all flags false, the shape of N in the wiping pulse extender.
    addNewItem(list,
               parameterClass,
               "Dir",
               -1,
               "dialog.parameter.pid.dir",
               "Direction",
               1,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);

    // KC at index 2 and TI at 3 both set the second boolean true with byte 0x00.
    addNewItem(list,
               parameterClass,
               "KC",
               2,
               "dialog.parameter.pid.gain",
               "LoopGainProperties",
               5,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);

    addNewItem(list,
               parameterClass,
               "TI",
               3,
               "dialog.parameter.pid.integral",
               "IntegralTime",
               6,
               true,
               true,
               0,
               false,
               (byte)0x00,
               false);

    // Mq at index 1 carries the list's second bit.
    addNewItem(list,
               parameterClass,
               "Mq",
               1,
               "dialog.parameter.pid.mq",
               "ManualOutput",
               4,
               true,
               true,
               0,
               false,
               (byte)0x10,
               false);
    
    addNewItem(list , 
               parameterClass,
               "p",
               -1,
               "dialog.parameter.analog.decimalPlace",
               "DecimalPlaceProperties",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    // Aq and PV, at indexes 9 and 8, are added after p; PV reuses the name AmplifiedXProperties.
    addNewItem(list,
               parameterClass,
               "Aq",
               9,
               "dialog.parameter.analog.Aq",
               "AmplifiedAQ",
               4,
               true,
               false,
               1,
               true,
               (byte)0x00,
               false);
    
    addNewItem(list,
               parameterClass,
               "PV",
               8,
               "dialog.parameter.pid.pv",
               "AmplifiedXProperties",
               7,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);

    // Stored under PIDParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    // Analog maths
    //
    parameterClass = AnalogMathsParameter.class;
    // Same P1 to P4 bit run as the multiplexer, but Aq takes index 0 and P1 to P4 take 1 to 4, so
    // each bit is 0x40 >> index: P1 is 0x40 >> 1 = 0x20, P4 is 0x40 >> 4 = 0x04.
    list = new ParameterItemList(parameterClass, 6);
    
    // Aq here is named ArithmeticResultProperties rather than AmplifiedXProperties.
    addNewItem(list,
               parameterClass,
               "Aq",
               0,
               "dialog.parameter.analog.amplifiedAy",
               "ArithmeticResultProperties",
               7,
               true,
               false,
               1,
               true,
               (byte)0x00,
               false);

    addNewItem(list,
               parameterClass,
               "P1",
               1,
               "dialog.parameter.analogMaths.p1",
               "P1Properties",
               7,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);

    addNewItem(list,
               parameterClass,
               "P2",
               2,
               "dialog.parameter.analogMaths.p2",
               "P2Properties",
               7,
               true,
               true,
               0,
               false,
               (byte)0x10,
               false);

    addNewItem(list,
               parameterClass,
               "P3",
               3,
               "dialog.parameter.analogMaths.p3",
               "P3Properties",
               7,
               true,
               true,
               0,
               false,
               (byte)0x08,
               false);

    addNewItem(list,
               parameterClass,
               "P4",
               4,
               "dialog.parameter.analogMaths.p4",
               "P4Properties",
               7,
               true,
               true,
               0,
               false,
               (byte)0x04,
               false);
    
    addNewItem(list , 
            parameterClass,
            "p",
            -1,
            "dialog.parameter.analog.decimalPlace",
            "DecimalPlaceProperties",
            0,
            false,
            false,
            0,
            false,
            (byte)0x00,
            false);
    
    // Stored under AnalogMathsParameter.class.
    parameterItemMap.put(parameterClass, list);

    //
    // Calculation error detection
    //
    parameterClass = MathDetectionParameter.class;
    // Count 6 with five items, indexes 0 to 4, all with fifth value 4 and byte 0x00. DE and RM
    // have the first boolean false, while BN, OE and ZE have it true.
    list = new ParameterItemList(parameterClass, 6);

    addNewItem(list,
               parameterClass,
               "BN",
               0,
               "dialog.parameter.mathDetection.ReferencedMathBN",
               "ReferencedBlockName",
               4,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);

    addNewItem(list,
               parameterClass,
               "DE",
               1,
               "dialog.parameter.mathDetection.ErrToDetect",
               "ErrorToDetect",
               4,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);

    addNewItem(list,
               parameterClass,
               "RM",
               2,
               "dialog.parameter.mathDetection.autoReset",
               "AutoResetMode",
               4,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);

    // OE and ZE have third int 1; BN, DE and RM use 0.
    addNewItem(list,
               parameterClass,
               "OE",
               3,
               "dialog.parameter.mathDetection.Overflow",
               "Overflow",
               4,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);

    addNewItem(list,
               parameterClass,
               "ZE",
               4,
               "dialog.parameter.mathDetection.ZeroDiv",
               "ZeroDivision",
               4,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);
    
    // Stored under MathDetectionParameter.class.
    parameterItemMap.put(parameterClass, list);
    //
    // PWM
    //
    parameterClass = PWMParameter.class;
    // Count 6 with six items. P at index 0 is the only bit-carrying entry, 0x20.
    list = new ParameterItemList(parameterClass, 6);
    
    addNewItem(list, 
               parameterClass,
               "P",
               0,
               "dialog.parameter.PWM.Period",
               "ParamTime",
               7,
               true,
               true,
               0,
               false,
               (byte)0x20,
               false);

    addNewItem(list, 
               parameterClass,
               "A",
               1,
               "comp.measurement.gain",
               "GainProperties", 6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    addNewItem(list, 
               parameterClass,
               "B",
               2,
               "comp.measurement.offset",
               "OffsetProperties",
               6,
               true,
               false,
               0,
               false,
               (byte)0x00,
               false);
    
    // Ax_T has third int 1 and the second boolean false.
    addNewItem(list,
               parameterClass,
               "Ax_T",
               3,
               "dialog.parameter.PWM.Ax_T",
               "Ax_TProperties",
               7,
               true,
               false,
               1,
               false,
               (byte)0x00,
               false);
    
      addNewItem(list,
                 parameterClass,
                "Ax",
                4,
                "dialog.parameter.analog.Ax.amplified",
                "AmplifiedXProperties",
                7,
                false,
                false,
                1,
                false,
                (byte)0x00,
                false);
      
       addNewItem(list , 
               parameterClass,
               "p",
               -1,
               "dialog.parameter.analog.decimalPlace",
               "DecimalPlaceProperties",
               0,
               false,
               false,
               0,
               false,
               (byte)0x00,
               false);
      
      // Stored under PWMParameter.class, the last of the 31 entries.
      parameterItemMap.put(parameterClass, list);
    
    // Returns the newly built Hashtable with its 31 entries. Nothing is cached in this method, so
    // each call rebuilds every list and item.
    return parameterItemMap;
  }

  /**
   * This method maps old parameter attributs from the former device to
   * correponding attributes for the new device.
   * 
   * Example: 
   * Device 1: A block with parameter "Ax"
   * Device 2: A block with parameter "Ax2"
   * --> will be mapped by this method. 
   *  
   * In this case this method will return that parameter id which
   * should be used for mapping within the class hierarchy
   * of the parameterObject.
   * 
   * @param identifier identifier of the new parameter which should be mapped
   * 
   * @param originalBlockParameter the parameter of the former device
   * 
   * @param blockParameter the parameter object within the list of all possible parameter objects
   * 
   * @return the corresponding identifier for the parameteritem
   */
  public String getSubstituteParameterItem(String identifier, BlockParameter originalBlockParameter, BlockParameter blockParameter) {

    // Compares exact runtime classes with ==, so a subclass of CounterParameter does not match.
    // blockParameter must be non-null because getClass runs on it before any return. A counter's
    // Lim becomes On, an identifier the counter list defines.
    if (blockParameter.getClass() == CounterParameter.class) {
      if (identifier.equals("Lim"))
        return "On";
    }

    // The same exact-class test for the comparator: D becomes On. Any other comparator identifier
    // falls through to the checks on originalBlockParameter.
    if (blockParameter.getClass() == AnalogComparatorParameter.class) {
      if (identifier.equals("D"))
        return "On";
    }
    
    // Needs both conditions: the original must be a SymPulseGeneratorParameter and the target an
    // AsymPulseGeneratorParameter. For example, T with that pair yields TH, index 1 in the
    // asymmetric list. originalBlockParameter must be non-null once this line is reached.
    if(originalBlockParameter.getClass() == SymPulseGeneratorParameter.class) {
      // If a SymPulseGeneratorParameter goes to any other class, the inner test fails, the later
      // checks on the original class cannot match, and T comes back unchanged.
      if(blockParameter.getClass() == AsymPulseGeneratorParameter.class) {
      if (identifier.equals("T"))
        return "TH";
    }}
    // Tests only the original class, not the target: a T taken from a WipingRelayPECParameter
    // becomes TH whichever block receives it.
    if(originalBlockParameter.getClass() == WipingRelayPECParameter.class) {
      if (identifier.equals("T"))
        return "TH";
    }
    
    // A D from an AnalogWatchdogParameter becomes D1, the first of the watchdog's two delta
    // entries.
    if(originalBlockParameter.getClass() == AnalogWatchdogParameter.class) {
      if (identifier.equals("D"))
        return "D1";
    }
    
    // Every combination not matched above returns the argument itself. identifier is dereferenced
    // only inside a matching class branch, so a null identifier with no matching class comes back
    // as null.
    return identifier;
  }
}
