/*
 * Builds a lookup table from each block parameter class to the list of parameter items that the
 * class doc says are shown in a LogoDoc dialog. createParameterItemMap is its only method; it
 * works through one section per class. Each section makes a ParameterItemList for the class, fills
 * it with addNewItem calls inherited from ParameterItemTable, and stores it in a Hashtable keyed
 * by the class literal. The finished map holds thirteen classes. NoSuchMethodException is declared
 * and not caught, so a failure in any addNewItem call ends the build with no map returned.
 */
package DE.allevel.ad.logo.model;

import java.util.Hashtable;
import java.util.Map;

/**
 * 
 * The <class>ParameterItemTableLogo1</class> contains the lists of parameter items
 * that are shown in Dialogs of an <class>LogoDoc</class>. For different parameter items
 * classes that are created from existing <class>BlockParameter</class> this table contains
 * a list of pointers to methods inside that <class>BlockParameter</class> that return
 * elements which are inserted into a dialog.
*/

public class ParameterItemTableLogo1 extends ParameterItemTable
{
   /** creates the list of lists of parameter items.
    */
   protected   Map   createParameterItemMap()
               throws  NoSuchMethodException
   {
        // Hashtable accepts neither null keys nor null values; every put below uses a class
        // literal and a freshly built list. Each class is put once, so no section overwrites
        // another.
        Map  parameterItemMap  = new Hashtable();
        // Both locals are reused by every section. A section must set blockParameterClass before
        // it builds its list, because the constructor, each addNewItem call and the put in that
        // section all read the current value.
        Class  blockParameterClass                 = null;
        ParameterItemList   parameterItemList  = null;      

       // créer les listes pour tout les types de paramètres
       // et les ranger dans la map parameterItemMap
       // Rem
       blockParameterClass  = LatchingRelayParameter.class;
       // The second constructor argument equals the number of addNewItem calls that follow for
       // this class in every section of this table: 1 here, 2 for OnDelay, 9 for Clock.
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
       
      
       // Argument order in these calls: list, class, short identifier, position, text key, member
       // name, a number, a boolean, a second boolean, a small int, a third boolean and a byte.
       // Positions count from 0 in call order, and the Rem entries use -1. In this table the first
       // boolean is false for OnDelay, OffDelay, Clock, RetentiveOnDelay, Counter and
       // SymPulseGenerator, and true for the other timed blocks.
       this.addNewItem (parameterItemList, blockParameterClass , "T", 0, "block.OnDelay", "ParamTime", 6, false, false, 0, false, (byte) 0);
       // The tenth argument is 1 only on Ta, Cnt, MN, OT, fa and G_T, and 0 on every other item
       // here.
       this.addNewItem (parameterItemList, blockParameterClass , "Ta", 1,  "dialog.parameter.actualTime", "PassedTime", 6, false, false, 1, false, (byte) 0);
      
       parameterItemMap.put( blockParameterClass , parameterItemList );

       // OffDelay
       blockParameterClass  = OffDelayParameter.class;
       parameterItemList  = new ParameterItemList ( blockParameterClass , 2 );

       
       // Same identifiers, member names and numbers as OnDelay; only the text key differs.
       this.addNewItem (parameterItemList, blockParameterClass , "T", 0, "block.OffDelay", "ParamTime", 6, false, false, 0, false, (byte) 0);
       this.addNewItem (parameterItemList, blockParameterClass , "Ta", 1, "dialog.parameter.actualTime", "PassedTime", 6, false, false, 1, false, (byte) 0);
       
       parameterItemMap.put( blockParameterClass , parameterItemList );

       // Clock
       blockParameterClass = ClockParameter.class;
       parameterItemList = new ParameterItemList(blockParameterClass, 9);
       
       
       // Three cams with three items each. Cam k takes positions 3k to 3k+2, so cam 2 gives D2 at
       // 6, On2 at 7 and Off2 at 8. Mode items use 7 and on/off times use 5.
       this.addNewItem(parameterItemList, blockParameterClass, "D0", 0, "dialog.parameter.cam.mode1", "Cam0Mode", 7, false, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "On0",  1, "dialog.parameter.cam.onTime1",  "Cam0On",   5, false, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "Off0", 2, "dialog.parameter.cam.offTime1", "Cam0Off", 5, false, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "D1",   3, "dialog.parameter.cam.mode2",  "Cam1Mode",    7, false, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "On1",  4, "dialog.parameter.cam.onTime2", "Cam1On", 5, false, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "Off1", 5, "dialog.parameter.cam.offTime2",  "Cam1Off",   5, false , false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "D2",   6, "dialog.parameter.cam.mode3",  "Cam2Mode", 7, false , false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "On2",  7,  "dialog.parameter.cam.onTime3",  "Cam2On", 5 , false, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "Off2", 8, "dialog.parameter.cam.offTime3",  "Cam2Off", 5, false , false, 0, false, (byte) 0);
      parameterItemMap.put(blockParameterClass, parameterItemList);
      
      
       // RetentiveOnDelay
       blockParameterClass  = RetentiveOnDelayParameter.class;
       parameterItemList  = new ParameterItemList ( blockParameterClass , 2 );

       
       // Reuses the "block.OnDelay" text key and the same member names as OnDelay, so both blocks
       // show identical items.
       this.addNewItem ( parameterItemList, blockParameterClass , "T", 0, "block.OnDelay", "ParamTime", 6, false, false, 0, false, (byte) 0);
       this.addNewItem ( parameterItemList, blockParameterClass , "Ta", 1,  "dialog.parameter.actualTime", "PassedTime", 6, false, false, 1, false, (byte) 0);
      
       parameterItemMap.put( blockParameterClass , parameterItemList );
       
       // HoursCounter
       blockParameterClass = HoursCounterParameter.class;
       parameterItemList = new ParameterItemList(blockParameterClass, 3);
       
      
      // OT uses 6 while MI and MN use 5. MN and OT carry a 1 in the tenth argument and MI a 0.
      this.addNewItem(parameterItemList, blockParameterClass, "MI", 0,"dialog.parameter.hoursCounter.maintenanceInterval", "MaintenanceInterval", 5, true, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "MN", 1,"dialog.parameter.hoursCounter.remainingTime", "TimeRemaining", 5, true, false, 1, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "OT", 2, "dialog.parameter.hoursCounter.totalTime", "OperatingTime", 6 , true, false, 1, false, (byte) 0);
      parameterItemMap.put( blockParameterClass , parameterItemList);
     
       // WipeOnRelay
      blockParameterClass = WipingRelayParameter.class;
      parameterItemList = new ParameterItemList( blockParameterClass, 2);
      
      // Same identifiers and member names as OnDelay, but with the offTime text key and the first
      // boolean set to true.
      this.addNewItem(parameterItemList, blockParameterClass, "T",  0, "dialog.parameter.offTime", "ParamTime", 6, true, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "Ta",  1, "dialog.parameter.actualTime", "PassedTime", 6, true, false, 1, false, (byte) 0);
      parameterItemMap.put(blockParameterClass, parameterItemList);
       
       // Counter
      blockParameterClass = CounterParameter.class;
      parameterItemList = new ParameterItemList(blockParameterClass, 3);
      
      // Rem is the last call, with position -1, so the list is sized 3 although only positions 0
      // and 1 are used. The identifier "Lim" and the member name "Lim" are the same string.
      this.addNewItem(parameterItemList, blockParameterClass, "Lim",  0, "dialog.parameter.counter.limes","Lim", 6, false, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "Cnt",  1, "dialog.parameter.counter.cnt","CurrentValue",6, false, false, 1, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "Rem", -1, "dialog.parameter.remanence","RemanenceObject", 0, false, false, 0, false, (byte) 0);
      parameterItemMap.put(blockParameterClass, parameterItemList);
      
       // Trigger
      blockParameterClass = TriggerParameter.class;
      parameterItemList = new ParameterItemList(blockParameterClass, 4);
      
      // The thresholds and frequency use 4 and the gate time uses 6. fa and G_T both carry a 1 in
      // the tenth argument.
      this.addNewItem(parameterItemList, blockParameterClass, "On",  0, "dialog.parameter.frequency.onThreshold", "OnThreshold", 4, true, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "Off", 1, "dialog.parameter.frequency.offThreshold","OffThreshold", 4, true, false, 0, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass, "fa",  2, "dialog.parameter.frequency", "Frequency", 4, true, false, 1, false, (byte) 0);
      this.addNewItem(parameterItemList, blockParameterClass,  "G_T", 3, "dialog.parameter.frequency.gateTime", "ParamInterval", 6, true, false, 1, false, (byte) 0);
      parameterItemMap.put(blockParameterClass, parameterItemList);
       
       // SymPulseGenerator
         blockParameterClass = SymPulseGeneratorParameter.class;
         parameterItemList = new ParameterItemList(blockParameterClass, 2);
         
         // Same member names as OnDelay, with the onOffTime text key.
         this.addNewItem(parameterItemList, blockParameterClass, "T",  0, "dialog.parameter.onOffTime", "ParamTime", 6, false, false, 0, false, (byte) 0);
         this.addNewItem(parameterItemList, blockParameterClass, "Ta", 1, "dialog.parameter.actualTime", "PassedTime", 6, false, false, 1, false, (byte) 0);
         parameterItemMap.put(blockParameterClass, parameterItemList);
         
       // AsymPulseGenerator
         blockParameterClass = AsymPulseGeneratorParameter.class;
         parameterItemList = new ParameterItemList(blockParameterClass, 3);
         
         // Separate TH and TL timers; Ta reads "CurrentTimerPassedTime" rather than "PassedTime",
         // unlike the single-timer blocks above.
         this.addNewItem(parameterItemList, blockParameterClass, "TH", 0, "dialog.parameter.asymPulseGenerator.impulseLength", "HTimerParamTime", 6, true, false, 0, false, (byte) 0);
         this.addNewItem(parameterItemList, blockParameterClass, "TL", 1, "dialog.parameter.asymPulseGenerator.impulsePause", "LTimerParamTime", 6, true, false, 0, false, (byte) 0);
         this.addNewItem(parameterItemList, blockParameterClass, "Ta", 2, "dialog.parameter.actualTime","CurrentTimerPassedTime",  6, true, false, 1, false, (byte) 0);
         parameterItemMap.put(blockParameterClass, parameterItemList);
         
       // YearClock
         blockParameterClass = YearClockParameter.class;
         parameterItemList = new ParameterItemList(blockParameterClass, 2);
         
         // Both yearly switch times use 5, the same number the Clock on/off times use.
         this.addNewItem(parameterItemList, blockParameterClass, "On",  0, "dialog.parameter.onTime",  "OnTime",  5, true, false, 0, false, (byte) 0);
         this.addNewItem(parameterItemList, blockParameterClass, "Off", 1, "dialog.parameter.offTime", "OffTime", 5, true, false, 0, false, (byte) 0);
         parameterItemMap.put(blockParameterClass, parameterItemList);

      // A class with no section above has no entry in the returned map.
      return  parameterItemMap;
   }
}
