/*
 * Holds a wider parameter item table for LogoDoc dialogs and a rule for renaming parameter
 * identifiers between block parameter classes. createParameterItemMap fills a Hashtable with
 * twenty-one class-to-list entries: the thirteen classes of ParameterItemTableLogo1 plus
 * OnOffDelay, Random, StairsSwitch, ComfortSwitch, WipingRelayPEC, AnalogTrigger, AnalogComparator
 * and Message. getSubstituteParameterItem turns an identifier from another parameter class into
 * one that exists in these lists. For example, a counter's "On" becomes "Lim", and an analog
 * comparator's "On" or "Off" becomes its single "D" item. The two methods share no fields; they
 * are tied only by those identifier strings.
 */
package DE.allevel.ad.logo.model;

import java.util.Hashtable;
import java.util.Map;

/**
 * The <class>ParameterItemTableLogo2</class> contains the lists of parameter items that are shown in
 * Dialogs of an <class>LogoDoc</class>. For different parameter items classes that are created from existing
 * <class>BlockParameter</class> this table contains a list of pointers to methods inside that <class>BlockParameter</class>
 * that return elements which are inserted into a dialog.
 */

public class ParameterItemTableLogo2
                extends ParameterItemTable
{
    /**
     * Attention : l'id du paramètre modifié doit peut être transformé en clé de substitution pour la sauvegarde
     * des paramètres, les blockParameters ayant des identifiers non compatibles.La version originale
     * des blockParameter qui possédaient le paramètre doit être comparée à la version sauvegardée pour déterminer
     * si l'id du paramètre peut être utilisé comme clé de substitution ou si une clé de substitution est nécessaire
     * identifier : id du paramètre à sauvegarder
     * originalBlockParameter : blockParamter original
     * blockParameter : version du blockParameter actualisée ( avec la valeur ) par rapport à
     * laquelle l'identifier est définie.
     */
    public   String   getSubstituteParameterItem ( String  identifier , BlockParameter  originalBlockParameter , BlockParameter blockParameter )
      {
          // Tests run in order and the first match wins. The first two compare the updated
          // blockParameter's exact class with ==, so a subclass never matches; the third tests
          // originalBlockParameter instead. A null blockParameter throws NullPointerException at
          // the first test. Trace: a CounterParameter with "On" returns "Lim". An
          // AnalogComparatorParameter with "Off" returns "D". A WipingRelayPECParameter original
          // with "TH" returns "T".
          if  ( ( blockParameter.getClass() == CounterParameter.class ) && identifier.equals ("On") ) return  "Lim";
          // si c'est un comparateur analogique les paramètres ont les mêmes id qu'un reverseswitch
          // -> tansformer les identifiers en "D"
          else if   ( ( blockParameter.getClass() ==  AnalogComparatorParameter.class) &&
                      ( identifier.equals ("On") || identifier.equals ("Off") )  )  return  "D";
          
          // le paramètre TH de WipeOnRelayPEC a été également nommé T
          else if   ( originalBlockParameter.getClass() == WipingRelayPECParameter.class  && identifier.equals ("TH")  )  return  "T";
          
          
          // Any other combination, such as a CounterParameter with "Cnt", returns the identifier
          // unchanged.
          return  identifier;
      }
    
   /** creates the list of lists of parameter items.*/
   protected   Map   createParameterItemMap()
               throws  NoSuchMethodException
   {
        // One Hashtable entry per class literal; each of the twenty-one sections below puts a
        // different class, so none replaces another.
        Map  parameterItemMap  = new Hashtable();
        Class  blockParameterClass                 = null;
        ParameterItemList   parameterItemList  = null;          
       
       // ------------- Rem ----------------------- 
       blockParameterClass  = LatchingRelayParameter.class;
       // The second constructor argument equals the number of addNewItem calls for that class in
       // every section, from 1 for Rem and Message up to 9 for Clock.
       parameterItemList  = new ParameterItemList ( blockParameterClass , 1 );
       // le bit rémanent ne s'affiche pas dans la liste de paramètres et ne peut être
       // ni sauvegardé ni chargé
       this.addNewItem (parameterItemList, blockParameterClass , "Rem", -1, "dialog.parameter.remanence", "RemanenceObject", 0, false, false, 0, false, (byte) 0);
       parameterItemMap.put( blockParameterClass , parameterItemList );
       
       // Rem
       blockParameterClass  = PulseRelayParameter.class;
       parameterItemList  = new ParameterItemList ( blockParameterClass , 1 );
       // le bit rémanent ne s'affiche pas dans la liste de paramètres et ne peut être
       // ni sauvegardé ni chargé
       this.addNewItem (parameterItemList, blockParameterClass , "Rem", -1, "dialog.parameter.remanence", "RemanenceObject", 0, false, false, 0, false, (byte) 0);
       parameterItemMap.put( blockParameterClass , parameterItemList );
       
       // OnDelay
       blockParameterClass  = OnDelayParameter.class;
       parameterItemList  = new ParameterItemList ( blockParameterClass , 2 );
       
       // In this table the first boolean is true for every item except the three Rem entries and
       // Message. Logo1 passes false here for OnDelay.
       this.addNewItem (parameterItemList, blockParameterClass , "T", 0, "block.OnDelay", "ParamTime", 6, true, false, 0, false, (byte) 0);
       this.addNewItem (parameterItemList, blockParameterClass , "Ta", 1,  "dialog.parameter.actualTime", "PassedTime", 6, true, false, 1, false, (byte) 0);
      
       parameterItemMap.put( blockParameterClass , parameterItemList );

       // OffDelay
       blockParameterClass  = OffDelayParameter.class;
       parameterItemList  = new ParameterItemList ( blockParameterClass , 2 );

       this.addNewItem (parameterItemList, blockParameterClass , "T", 0, "block.OffDelay", "ParamTime", 6, true, false, 0, false, (byte) 0);
       this.addNewItem (parameterItemList, blockParameterClass , "Ta", 1, "dialog.parameter.actualTime", "PassedTime", 6, true, false, 1, false, (byte) 0);
       parameterItemMap.put( blockParameterClass , parameterItemList );

       // Clock
       blockParameterClass = ClockParameter.class;
       parameterItemList = new ParameterItemList(blockParameterClass, 9);
       
       
      // Cam k takes positions 3k to 3k+2, so cam 1 gives D1 at 3, On1 at 4 and Off1 at 5. Mode
      // items use 7 and on/off times use 5.
      this.addNewItem(parameterItemList, blockParameterClass, "D0",   0, "dialog.parameter.cam.mode1", "Cam0Mode",   7, true, false, 0, false, (byte) 0);
      
      this.addNewItem(parameterItemList, blockParameterClass, "On0",  1, "dialog.parameter.cam.onTime1",  "Cam0On",   5, true, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "Off0", 2, "dialog.parameter.cam.offTime1", "Cam0Off", 5, true, false, 0, false, (byte) 0);
      
      this.addNewItem(parameterItemList, blockParameterClass, "D1",   3, "dialog.parameter.cam.mode2",  "Cam1Mode", 7, true, false, 0, false, (byte) 0);
      
      this.addNewItem(parameterItemList, blockParameterClass, "On1",  4, "dialog.parameter.cam.onTime2", "Cam1On", 5, true, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "Off1", 5, "dialog.parameter.cam.offTime2",  "Cam1Off", 5, true, false, 0, false, (byte) 0);
      
      this.addNewItem(parameterItemList, blockParameterClass, "D2",   6, "dialog.parameter.cam.mode3",  "Cam2Mode", 7,  true, false, 0, false, (byte) 0);
      
      this.addNewItem(parameterItemList, blockParameterClass, "On2",  7,  "dialog.parameter.cam.onTime3", "Cam2On", 5 , true, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "Off2", 8, "dialog.parameter.cam.offTime3", "Cam2Off", 5 ,  true, false, 0, false, (byte) 0);
      parameterItemMap.put(blockParameterClass, parameterItemList);
       
       // RetentiveOnDelay
       blockParameterClass  = RetentiveOnDelayParameter.class;
       parameterItemList  = new ParameterItemList ( blockParameterClass , 2 );

       
       // Shares the "block.OnDelay" text key and member names with OnDelay.
       this.addNewItem ( parameterItemList, blockParameterClass , "T", 0, "block.OnDelay", "ParamTime", 6, true,  false, 0, false, (byte) 0);
       this.addNewItem ( parameterItemList, blockParameterClass , "Ta", 1,  "dialog.parameter.actualTime", "PassedTime", 6, true, false, 1, false, (byte) 0);
      
       parameterItemMap.put( blockParameterClass , parameterItemList );
       
       
       // HoursCounter
       blockParameterClass = HoursCounterParameter.class;
       parameterItemList = new ParameterItemList(blockParameterClass, 3);
      // MI and MN use 5 and OT uses 6. The two values read back, MN and OT, carry 1 in the tenth
      // argument.
      this.addNewItem(parameterItemList, blockParameterClass, "MI", 0,"dialog.parameter.hoursCounter.maintenanceInterval", "MaintenanceInterval", 5, true, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "MN", 1,"dialog.parameter.hoursCounter.remainingTime", "TimeRemaining", 5, true, false, 1, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "OT", 2, "dialog.parameter.hoursCounter.totalTime", "OperatingTime" , 6,  true, false, 1, false, (byte) 0);
      parameterItemMap.put( blockParameterClass , parameterItemList);
      
       // WipeOnRelay
      blockParameterClass = WipingRelayParameter.class;
      parameterItemList = new ParameterItemList( blockParameterClass, 2);
      
      this.addNewItem(parameterItemList, blockParameterClass, "T",  0, "dialog.parameter.offTime", "ParamTime", 6, true, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "Ta",  1, "dialog.parameter.actualTime", "PassedTime", 6, true, false, 1, false, (byte) 0);
      parameterItemMap.put(blockParameterClass, parameterItemList);
       
       // Counter
      blockParameterClass = CounterParameter.class;
      parameterItemList = new ParameterItemList(blockParameterClass, 3);
      // "Lim" is the identifier that getSubstituteParameterItem returns for a CounterParameter's
      // "On", so a renamed counter identifier lands on this item.
      this.addNewItem(parameterItemList, blockParameterClass, "Lim",  0, "dialog.parameter.counter.limes","Lim", 6, true, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "Cnt",  1, "dialog.parameter.counter.cnt","CurrentValue",6, true, false, 1, false, (byte) 0);
      // The Rem entry keeps false in the first boolean and position -1, while the two counter
      // items above take true.
      this.addNewItem(parameterItemList, blockParameterClass, "Rem", -1, "dialog.parameter.remanence","RemanenceObject", 0, false, false, 0, false, (byte) 0);
      parameterItemMap.put(blockParameterClass, parameterItemList);
      
       // Trigger
      blockParameterClass = TriggerParameter.class;
      parameterItemList = new ParameterItemList(blockParameterClass, 4);
 
      // Thresholds and frequency use 4 and gate time uses 6. fa and G_T carry 1 in the tenth
      // argument.
      this.addNewItem(parameterItemList, blockParameterClass, "On",  0, "dialog.parameter.frequency.onThreshold", "OnThreshold", 4, true, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "Off", 1, "dialog.parameter.frequency.offThreshold","OffThreshold", 4, true, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "fa",  2, "dialog.parameter.frequency", "Frequency", 4, true, false, 1, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass,  "G_T", 3, "dialog.parameter.frequency.gateTime", "ParamInterval", 6, true, false, 1, false, (byte) 0);
      parameterItemMap.put(blockParameterClass, parameterItemList);
       
       // SymPulseGenerator
         blockParameterClass = SymPulseGeneratorParameter.class;
         parameterItemList = new ParameterItemList(blockParameterClass, 2);
         
         // Single timer: T at position 0 and its running value Ta at 1.
         this.addNewItem(parameterItemList, blockParameterClass, "T",  0, "dialog.parameter.onOffTime", "ParamTime", 6, true, false, 0, false, (byte) 0);
         this.addNewItem(parameterItemList, blockParameterClass, "Ta", 1, "dialog.parameter.actualTime", "PassedTime", 6, true, false, 1, false, (byte) 0);
         parameterItemMap.put(blockParameterClass, parameterItemList);
         
       // AsymPulseGenerator
         blockParameterClass = AsymPulseGeneratorParameter.class;
         parameterItemList = new ParameterItemList(blockParameterClass, 3);
         
         // Same member names as OnOffDelay below; only the text keys differ.
         this.addNewItem(parameterItemList, blockParameterClass, "TH", 0, "dialog.parameter.asymPulseGenerator.impulseLength", "HTimerParamTime", 6, true, false, 0, false, (byte) 0);
         this.addNewItem(parameterItemList, blockParameterClass, "TL", 1, "dialog.parameter.asymPulseGenerator.impulsePause", "LTimerParamTime", 6, true, false, 0, false, (byte) 0);
         this.addNewItem(parameterItemList, blockParameterClass, "Ta", 2, "dialog.parameter.actualTime","CurrentTimerPassedTime",  6, true, false, 1, false, (byte) 0);
         parameterItemMap.put(blockParameterClass, parameterItemList);
         
       // YearClock
         blockParameterClass = YearClockParameter.class;
         parameterItemList = new ParameterItemList(blockParameterClass, 2);

         // Both switch times use 5, matching the Clock on/off items.
         this.addNewItem(parameterItemList, blockParameterClass, "On",  0, "dialog.parameter.onTime",  "OnTime", 5, true, false, 0, false, (byte) 0);
         this.addNewItem(parameterItemList, blockParameterClass, "Off", 1, "dialog.parameter.offTime",  "OffTime", 5, true, false, 0, false, (byte) 0);
         parameterItemMap.put(blockParameterClass, parameterItemList);


         // OnOffDelay
         blockParameterClass = OnOffDelayParameter.class;
         parameterItemList = new ParameterItemList(blockParameterClass, 3);
         
         
         // Three items with the same member names as AsymPulseGenerator, labelled with the plain
         // onTime and offTime text keys.
         this.addNewItem(parameterItemList, blockParameterClass, "TH", 0, "dialog.parameter.onTime", "HTimerParamTime", 6, true,  false, 0, false, (byte) 0);
         this.addNewItem(parameterItemList, blockParameterClass, "TL", 1, "dialog.parameter.offTime", "LTimerParamTime", 6, true,   false, 0, false, (byte) 0);
         this.addNewItem(parameterItemList, blockParameterClass, "Ta", 2, "dialog.parameter.actualTime","CurrentTimerPassedTime",   6, true, false, 1, false, (byte) 0);
         parameterItemMap.put(blockParameterClass, parameterItemList);
         
         // Random
         blockParameterClass = RandomParameter.class;
         parameterItemList = new ParameterItemList(blockParameterClass, 2);
         // Only TH and TL are listed; there is no Ta item, so the count is 2 where OnOffDelay has
         // 3.
         this.addNewItem(parameterItemList, blockParameterClass, "TH", 0, "dialog.parameter.random.th", "HTimerParamTime", 6, true,  false, 0, false, (byte) 0);
         this.addNewItem(parameterItemList, blockParameterClass, "TL", 1, "dialog.parameter.random.tl", "LTimerParamTime", 6,  true,  false, 0, false, (byte) 0);
         parameterItemMap.put(blockParameterClass, parameterItemList);
         
         // StairsSwitch
         blockParameterClass = StairsSwitchParameter.class;
         parameterItemList = new ParameterItemList(blockParameterClass, 2);
         
         // Uses the "block.OffDelay" text key and the ParamTime/PassedTime names, the same as
         // OffDelay.
         this.addNewItem(parameterItemList, blockParameterClass, "T", 0, "block.OffDelay", "ParamTime", 6, true, false, 0, false, (byte) 0);
         this.addNewItem(parameterItemList, blockParameterClass, "Ta", 1, "dialog.parameter.actualTime", "PassedTime", 6, true, false, 1, false, (byte) 0);
         parameterItemMap.put(blockParameterClass, parameterItemList);
        
         // ComfortSwitch
         blockParameterClass = ComfortSwitchParameter.class;
         parameterItemList = new ParameterItemList(blockParameterClass, 3);
         
         // TH uses the offTime text key and TL the comfortSwitch.lightOn key; Ta reads
         // "CurrentTimerPassedTime" like the other two-timer blocks.
         this.addNewItem(parameterItemList, blockParameterClass, "TH", 0, "dialog.parameter.offTime", "HTimerParamTime", 6, true, false, 0, false, (byte) 0);
        
         this.addNewItem(parameterItemList, blockParameterClass, "TL", 1, "dialog.parameter.comfortSwitch.lightOn", "LTimerParamTime", 6, true, false, 0, false, (byte) 0);
         
         this.addNewItem(parameterItemList, blockParameterClass, "Ta", 2, "dialog.parameter.actualTime", "CurrentTimerPassedTime", 6, true, false, 1, false, (byte) 0);
         parameterItemMap.put(blockParameterClass, parameterItemList);
        
       // WipeOnRelayPEC
         blockParameterClass = WipingRelayPECParameter.class;
         parameterItemList = new ParameterItemList(blockParameterClass, 2);
         
         // Its timer item is "T", which getSubstituteParameterItem returns for "TH" when the
         // original parameter is a WipingRelayPECParameter.
         this.addNewItem(parameterItemList, blockParameterClass, "T", 0, "dialog.parameter.offTime", "ParamTime", 6, true, false, 0, false, (byte) 0);
         this.addNewItem(parameterItemList, blockParameterClass, "Ta", 1, "dialog.parameter.actualTime", "PassedTime", 6, true, false, 1, false, (byte) 0);
         parameterItemMap.put(blockParameterClass, parameterItemList);
         
       // AnalogTrigger
         blockParameterClass = AnalogTriggerParameter.class;
         parameterItemList = new ParameterItemList(blockParameterClass, 5);
        
         // Five items. On, Off and Ax use 6, while gain A and offset B use 4. Only Ax carries 1 in
         // the tenth argument.
         this.addNewItem(parameterItemList, blockParameterClass, "On", 0, "dialog.parameter.analog.on",  "OnTriggerProperties", 6, true , false, 0, false, (byte) 0);
         
         this.addNewItem(parameterItemList, blockParameterClass, "Off", 1, "dialog.parameter.analog.off", "OffTriggerProperties", 6, true, false, 0, false, (byte) 0);
                       
         this.addNewItem(parameterItemList, blockParameterClass, "A", 2, "comp.measurement.gain",  "GainProperties", 4,  true, false, 0, false, (byte) 0);
                
         this.addNewItem(parameterItemList, blockParameterClass, "B", 3, "comp.measurement.offset", "OffsetProperties", 4,   true, false, 0, false, (byte) 0);
                     
         this.addNewItem(parameterItemList, blockParameterClass, "Ax", 4, "dialog.parameter.analog.Ax.amplified", "AmplifiedXProperties", 6, true, false, 1, false, (byte) 0);
        
         parameterItemMap.put(blockParameterClass, parameterItemList);
         
       // AnalogComparator
         blockParameterClass = AnalogComparatorParameter.class;
         parameterItemList = new ParameterItemList(blockParameterClass, 5);
         
         // The single threshold item "D" at position 0 receives both "On" and "Off" after
         // getSubstituteParameterItem, so two incoming identifiers map to this one item.
         this.addNewItem(parameterItemList, blockParameterClass, "D", 0, "dialog.parameter.analogTrigger.triggerBorder", "OnProperties", 6, true, false, 0, false, (byte) 0);
                   
         this.addNewItem(parameterItemList, blockParameterClass, "A", 1, "comp.measurement.gain", "GainProperties", 4, true, false, 0, false, (byte) 0);
         
         this.addNewItem(parameterItemList, blockParameterClass, "B", 2, "comp.measurement.offset", "OffsetProperties", 4, true, false, 0, false, (byte) 0);
                     
         // Ax and Ay both carry 1 in the tenth argument, the same as the AnalogTrigger's Ax.
         this.addNewItem(parameterItemList, blockParameterClass, "Ax", 3, "dialog.parameter.analog.Ax.amplified", "AmplifiedXProperties", 6, true, false, 1, false, (byte) 0);
                    
         this.addNewItem(parameterItemList, blockParameterClass, "Ay", 4, "dialog.parameter.analog.Ay.amplified", "AmplifiedYProperties", 6, true, false, 1, false, (byte) 0);
         parameterItemMap.put(blockParameterClass, parameterItemList);

       // Message
        blockParameterClass = MessageParameter.class;
        parameterItemList = new ParameterItemList(blockParameterClass, 1);
        // Besides the Rem entries, this is the only item with position -1, and the only one using
        // 12.
        this.addNewItem(parameterItemList, blockParameterClass, "Message", -1, "block.Message", "Message", 12,  false, false, 0, false, (byte) 0);
        parameterItemMap.put(blockParameterClass, parameterItemList);

      // The returned map holds twenty-one entries; any other class has no entry.
      return  parameterItemMap;
   }
}
