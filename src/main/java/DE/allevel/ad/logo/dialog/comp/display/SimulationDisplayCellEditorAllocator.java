/*
 * Picks the cell editor for a parameter item during simulation. The constructor registers one
 * shared editor per value class. getDisplayCellEditor looks up the class of the item's value, and
 * if nothing is registered for it, tries each superclass in turn. Two cases skip the shared
 * editors and get a new editor on each call: the SN item of an analog filter and the TB item of a
 * stopwatch. Both cases also apply when the parameter is reached through a UDF item's source item.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.AnalogFilterParameter;
import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.ClockHours;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.Mode;
import DE.allevel.ad.logo.model.Months;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.SoftkeyParameter;
import DE.allevel.ad.logo.model.StopWatchParameter;
import DE.allevel.ad.logo.model.TimeBase;
import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.udf.UDFParameterItem;

public class SimulationDisplayCellEditorAllocator extends DefaultDisplayCellEditorAllocator {

	/** 
	 * Create a new SimulationDisplayCellEditorAllocator that maps
	 * display element and value classes to their cell editors
	 */
	public SimulationDisplayCellEditorAllocator() {
		setCellEditor(DefaultDisplayElement.class,new DefaultDisplayCellEditor());
		setCellEditor(TimeValueProperties.class, new TimeValuePropertiesCellEditor());
		setCellEditor(IntValueProperties.class, new IntValueCellEditor());
		setCellEditor(IntegerOrBlockReference.class, new IntegerOrBlockReferenceCellEditor());
		// AnalogValueProperties gets its own IntValueCellEditor instance, separate from the one
		// used for IntValueProperties.
		setCellEditor(AnalogValueProperties.class, new IntValueCellEditor());
		setCellEditor(ClockHours.class, new ClockHoursCellEditor());
		setCellEditor(Mode.class, new ModeCellEditor());
		setCellEditor(SoftkeyParameter.SwitchState.class, new SoftkeyStateCellEditor());
		setCellEditor(DoubleValueProperties.class, new DoubleValueCellEditor());
		setCellEditor(Months.class, new MonthsValueCellEditor());
		setCellEditor(Boolean.class, new BooleanValueCellEditor());
		setCellEditor(AstronomicalClockParameter.Theodolite.class, new TheodoliteValueCellEditor());
		setCellEditor(TimeBase.class, new SamplingNumberDisplayCellEditor());
	}

	/**
	 * @see DefaultDisplayCellEditorAllocator#getDisplayCellEditor(DisplayElement)
	 */
	public DisplayCellEditor getDisplayCellEditor(DisplayElement displayElement) {
		
		// Only parameter items can be edited; any other display element gets null.
		if (!(displayElement instanceof ParameterItem))
			return null;
		
		ParameterItem parameterItem = (ParameterItem) displayElement;
		Object parameterValue = parameterItem.getValue();
		// A parameter item whose value is null makes getClass throw NullPointerException.
		Class parameterValueClass = parameterValue.getClass();
		DisplayCellEditor displayCellEditor;
		
		//find appropriate Editor-Instance for invoked Element.
		for (displayCellEditor = null; displayCellEditor == null && parameterValueClass != null; ) {
			boolean isAnalogFilter = 		(parameterItem instanceof UDFParameterItem  && ((UDFParameterItem)parameterItem ).getSourceParameterItem().getParameter() instanceof AnalogFilterParameter ) || parameterItem.getParameter() instanceof AnalogFilterParameter;
			boolean isStopWatchParameter = 		(parameterItem instanceof UDFParameterItem  && ((UDFParameterItem)parameterItem ).getSourceParameterItem().getParameter() instanceof StopWatchParameter ) || parameterItem.getParameter() instanceof StopWatchParameter;
			
			// The special cases are checked on the first pass of the loop, so they win over any
			// editor registered for the value class.
			if (isAnalogFilter && parameterItem.getIdentifier().equals("SN")){ //$NON-NLS-1$
				displayCellEditor = new SampleNumberDisplayCellEditor();
			}
			else if (isStopWatchParameter && parameterItem.getIdentifier().equals("TB")){ //$NON-NLS-1$
				displayCellEditor = new TimeBaseDisplayCellEditor();
			}
			else displayCellEditor = (DisplayCellEditor)  getEditorMap().get(parameterValueClass);
			parameterValueClass = parameterValueClass.getSuperclass();
		}
		
		return displayCellEditor;
	}
	
}
