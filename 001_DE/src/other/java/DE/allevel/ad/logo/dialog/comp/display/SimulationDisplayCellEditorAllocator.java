/*
 * Maps value classes to the display cell editors of the simulation view, and picks an editor for a
 * given display element. The constructor registers one editor per class through the inherited
 * setCellEditor. Each class is resolved by name only while its static cache field is still null,
 * so later instances reuse the cached Class objects. getDisplayCellEditor handles only parameter
 * items. It looks up the class of the item's value, then each of its superclasses, until a
 * registered editor is found.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.ParameterItem;

public class SimulationDisplayCellEditorAllocator
 extends DefaultDisplayCellEditorAllocator {
    /**
     * Cached Class objects, shared by every instance. Each stays null until a constructor first
     * resolves it.
     */
    static Class defaultDisplayElementClass;
    static Class timeValuePropertiesClass;
    static Class intValuePropertiesClass; 
    static Class integerOrBlockReferenceClass;
    static Class analogValuePropertiesClass;
    static Class clockHoursClass; 
    static Class modeClass;
	static Class switchStateClass;
  
    public SimulationDisplayCellEditorAllocator() {
        setCellEditor(
         defaultDisplayElementClass==null
         ? ((defaultDisplayElementClass= classForName (
             "DE.allevel.ad.logo.dialog.comp.display.DefaultDisplayElement")))
         : defaultDisplayElementClass,
         new DefaultDisplayCellEditor());
        setCellEditor(
         timeValuePropertiesClass==null
         ? ((timeValuePropertiesClass = classForName(
             "DE.allevel.ad.logo.util.TimeValueProperties")))
         : timeValuePropertiesClass, 
         new TimeValuePropertiesCellEditor());
        setCellEditor(
         intValuePropertiesClass==null
         ? ((intValuePropertiesClass= classForName(
             "DE.allevel.ad.logo.util.IntValueProperties")))
         : intValuePropertiesClass, 
         new IntValueCellEditor());
        setCellEditor(
         integerOrBlockReferenceClass==null
         ? ((integerOrBlockReferenceClass= classForName(
             "DE.allevel.ad.logo.model.IntegerOrBlockReference")))
         : integerOrBlockReferenceClass, 
         new IntegerOrBlockReferenceCellEditor());
        // Analog values reuse the integer editor type, but each registration gets its own new
        // instance.
        setCellEditor(
         analogValuePropertiesClass==null
         ? ((analogValuePropertiesClass= classForName(
             "DE.allevel.ad.logo.util.AnalogValueProperties")))
         : analogValuePropertiesClass,
         new IntValueCellEditor());
        setCellEditor(
         clockHoursClass==null
         ? ((clockHoursClass= classForName(
             "DE.allevel.ad.logo.model.ClockHours")))
          : clockHoursClass, 
         new ClockHoursCellEditor());
        setCellEditor(
         modeClass==null
         ? ((modeClass= classForName(
             "DE.allevel.ad.logo.model.Mode")))
         : modeClass,
         new ModeCellEditor());
		// The nested class is named in binary form with '$', which is what Class.forName expects
		// for a member class.
		setCellEditor(
		 switchStateClass == null
		 ? ((switchStateClass =
		  classForName("DE.allevel.ad.logo.model.SoftkeyParameter$SwitchState")))
		 : switchStateClass,
		 new SoftkeyStateCellEditor());
    }

    public DisplayCellEditor getDisplayCellEditor(DisplayElement displayElement) {
        if (displayElement instanceof ParameterItem) {
            ParameterItem parameterItem= (ParameterItem)displayElement;
            Object parameterValue= parameterItem.getValue();
            // The value must be non-null, since getClass on null throws NullPointerException.
            Class parameterValueClass= parameterValue.getClass();
            DisplayCellEditor displayCellEditor= null;
            // walk up the class hierarchy until an editor is registered
            while ((displayCellEditor == null) &&
             (parameterValueClass != null)) {
                displayCellEditor=
                 (DisplayCellEditor)getEditorMap().
                 get(parameterValueClass);
                // Example: a value whose class extends AnalogValueProperties misses on the first
                // pass and gets that class's editor on the second. If nothing matches up to
                // Object, getSuperclass returns null, the loop ends and null is returned.
                parameterValueClass= parameterValueClass.getSuperclass();
            }
            return displayCellEditor;
        }
        return null ;
    }
    
    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError with the same
     * message, so a missing class makes the constructor fail.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }
}
