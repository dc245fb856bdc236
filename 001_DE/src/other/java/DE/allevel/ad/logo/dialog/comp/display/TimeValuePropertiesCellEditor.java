package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.TimeUnitListCellRenderer;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/** 
*
* Used to enter the Time for properties.
* 
*/
public class TimeValuePropertiesCellEditor extends ParameterItemDisplayCellEditor{

    /**
     * Focus requests on the editor are forwarded to the first field, the high spinner.
     */
    protected JPanel fEditorComponent = new JPanel() {
    
    	public void requestFocus(){
    		fHighSpinner.requestFocus();
    	}
    };

    protected EditableNumericSpinner fHighSpinner;
    protected EditableNumericSpinner fLowSpinner;
    protected JComboBox fTimeUnitComboBox;

    protected TimeValueProperties fTimeValueProperties;

    /** inner class for selections of time units
     */
    protected class TimeUnitSelectionListener implements ItemListener{
        /**
         * Also fires when getDisplayCellEditorComponent selects the current unit, so the spinner
         * bounds follow that unit.
         */
        public void itemStateChanged(ItemEvent e){

            // if time units change, also the available limits for the spinners change
            setSpinnerBounds();
        }
    }

    /** Constructor
     */
    public TimeValuePropertiesCellEditor(){

    	
        // initialize cell editor component
    	fEditorComponent.setFocusCycleRoot(true);
        // One horizontal row, in this order: high spinner, low spinner, unit combo box.
        fEditorComponent.setLayout(new BoxLayout(fEditorComponent, BoxLayout.X_AXIS));

        fHighSpinner = new EditableNumericSpinner();
        fHighSpinner.setMaximumSize(new Dimension(200, 25));
        fHighSpinner.setColumns(2);
        fEditorComponent.add(fHighSpinner);

        fLowSpinner = new EditableNumericSpinner();
        fLowSpinner.setMaximumSize(new Dimension(200, 25));
        fLowSpinner.setColumns(2);
        fEditorComponent.add(fLowSpinner);

        fTimeUnitComboBox = new JComboBox();
        fTimeUnitComboBox.setMaximumSize(new Dimension(200, 25));
        fTimeUnitComboBox.setRenderer(new TimeUnitListCellRenderer(true));
        fTimeUnitComboBox.addItemListener(new TimeUnitSelectionListener());
        fEditorComponent.add(fTimeUnitComboBox);
    }

    /** If a reference is selected, there is no editor component.
     *  Otherwise all fields are initialized with the values of the Displayelement.
     */
    public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay,
                                                            Object  displayElement,
                                                            boolean isSelected,
                                                            int row,
                                                            int column){

        // The check on fParameterItem below depends on this call.
        super.getDisplayCellEditorComponent(logoDisplay, displayElement, isSelected, row, column);

        // initialize current values
        if (fParameterItem != null){
            // displayElement must be a ParameterItem, or the cast throws ClassCastException.
            Object parameterItemValue = ((ParameterItem)displayElement).getValue();
            if (parameterItemValue instanceof TimeValueProperties){
                fTimeValueProperties = (TimeValueProperties) parameterItemValue;

                // Returning null means references get no editor at all.
                if (fTimeValueProperties.isReference()) return null;

                // the properties currentValue is used as delivered low and high spinner bounds.
                fLowSpinner.setProperties(fTimeValueProperties.getCurrentValue().getLow());
                fHighSpinner.setProperties(fTimeValueProperties.getCurrentValue().getHigh());

                // Additionally every timeunits low and high member could be used as bounds
                // for it's high spinner.
                // Every line of the combobox is a timeunit itself.
                TimeUnit[] timeUnits = fTimeValueProperties.getAvailableTimeUnits();
                DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(timeUnits);
                fTimeUnitComboBox.setModel(comboBoxModel);

                // There is no break, so the last matching abbreviation wins; with no match the
                // model's default selection stays.
                for (int i=0 ; i < timeUnits.length ; i++){
                    if (timeUnits[i].getUnitAbbreviation().equals(fTimeValueProperties.getCurrentValue().getUnitAbbreviation())){
                        fTimeUnitComboBox.setSelectedIndex(i);
                    }
                }
            }
        }
        // Also returned when the value is not TimeValueProperties, and the fields keep what they
        // held before.
        return fEditorComponent;
    }

    /**
     * The item itself is returned; stopCellEditing has already written the new value into it.
     */
    public Object getCellEditorValue(){
        return fParameterItem;
    }


    /** Check if values of spinners are valid and stop cell editing in this case.
     *  If values are valid modify currentValue of TimeValuePropeties.
     */
    public boolean stopCellEditing(){
        // Short-circuit: if the low spinner fails, the high spinner is not checked.
        if (fLowSpinner.checkValue(true) &&
            fHighSpinner.checkValue(true)){

            // The clone keeps setTime from changing the unit object held in the combo box list.
            TimeUnit timeUnit = (TimeUnit) ( (TimeUnit) fTimeUnitComboBox.getSelectedItem()).clone();
            timeUnit.setTime(fHighSpinner.getValue(), fLowSpinner.getValue());
            fTimeValueProperties.setCurrentValue(timeUnit);
            fParameterItem.setValue(fTimeValueProperties);

            // this will generate an update to depending blocks.
            fParameterItem.getParameter().fireParameterSetEvent();

            fireEditingStopped();
            return true;
        }
        else{
            return false;
        }
    }

    /** Set spinner bounds to current TimeUnit values.
     */
    private void setSpinnerBounds(){
        TimeUnit timeUnit = (TimeUnit) fTimeUnitComboBox.getSelectedItem();
        // getSelectedItem gives null while the combo box is empty.
        if (timeUnit != null){
            fLowSpinner.setPropertiesWithoutCurrent(timeUnit.getLow());
            fHighSpinner.setPropertiesWithoutCurrent(timeUnit.getHigh());
        }
    }
}
