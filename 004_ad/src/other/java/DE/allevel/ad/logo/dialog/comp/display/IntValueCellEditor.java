/*
 * Edits an integer-valued parameter item shown in a LogoDisplay through one numeric spinner that
 * is reused for every edit. getDisplayCellEditorComponent lets the superclass record the item in
 * fParameterItem and loads the item's IntValueProperties into the spinner. stopCellEditing
 * validates the spinner and writes its value back into those same properties and the item. It then
 * derives a dependent Off value, fires the parameter's set event and ends editing. stopCellEditing
 * therefore depends on an earlier successful getDisplayCellEditorComponent call, because it works
 * on the fields that call left behind.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.LogoDisplayEditableNumericSpinner;
import DE.allevel.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.udf.UDFParameterItem;

import java.awt.Component;
import java.util.EventObject;

public class IntValueCellEditor extends ParameterItemDisplayCellEditor
{
    /**
     * Properties of the item being edited; set only when the spinner is handed out, and used later
     * as the target of storeValue.
     */
    protected IntValueProperties fIntValueProperties;
    /**
     * One spinner serves every edit, so each getDisplayCellEditorComponent call reconfigures it
     * with the current item's properties.
     */
    protected LogoDisplayEditableNumericSpinner fNumericSpinner = new LogoDisplayEditableNumericSpinner();

    /**
     * Constructor for IntValueCellEditor.
     */
    public IntValueCellEditor()
    {
        super();
        
        // Makes the spinner a focus cycle root, so keyboard focus traversal cycles among its own
        // components.
        fNumericSpinner.setFocusCycleRoot(true);
    }

    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.ParameterItemDisplayCellEditor#getDisplayCellEditorComponent(DE.allevel.ad.logo.dialog.comp.display.LogoDisplay, Object, boolean, int, int)
     */
    public Component getDisplayCellEditorComponent(LogoDisplay aDisplayCanvas,
                                                   Object aValue,
                                                   boolean aIsSelected,
                                                   int aRow,
                                                   int aColumn)
    {
        // This will store the parameteritem in fParameterItem
        super.getDisplayCellEditorComponent(aDisplayCanvas, aValue, aIsSelected, aRow, aColumn);

        Object o;
        // With no recorded item, or a value that is not IntValueProperties, null is returned and
        // no editor component is offered for the cell.
        if (fParameterItem != null)
        {
            o = fParameterItem.getValue();
            if (o instanceof IntValueProperties)
            {
                fIntValueProperties = (IntValueProperties) o;
                fNumericSpinner.setProperties(fIntValueProperties);
                return fNumericSpinner;
            }
        }

        return null;
    }

    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.ParameterItemDisplayCellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue()
    {
        // Returns the item itself rather than a number; stopCellEditing has already put the edited
        // value into it.
        return fParameterItem;
    }

    /**
     * This editor always returns false. 
     * 
     * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
     */
    public boolean shouldSelectCell(EventObject anEvent)
    {
        return false;
    }

    /**
     * Stops the cell editing. In case the entry contains an invalid 
     * value the result of checkValue is false and editing is not stopped.
     * 
     * @see javax.swing.CellEditor#stopCellEditing()
     */
    public boolean stopCellEditing()
    {
        // Returning false here leaves editing active with the item untouched, because nothing has
        // been stored yet.
        if (fNumericSpinner.checkValue(true) == false)
            return false;

        // The order matters: the spinner value goes into the properties, the item receives them,
        // the Off value is derived from the new current value, and only then are listeners
        // notified, so they see consistent values.
        fNumericSpinner.storeValue(fIntValueProperties);
        fParameterItem.setValue(fIntValueProperties);
        
        updateRelatedParameterItems();
        
        fParameterItem.getParameter().fireParameterSetEvent();

        fireEditingStopped();

        return true;
    }

    /**
     * Updates the Off value of an AnalogDeltaTriggerParameter when its
     * On value (or a UDF item rooted in it) has been edited.
     * 
     */
    private void updateRelatedParameterItems()
    {
        ParameterItem parameterItem;
        
        // A UDF item is resolved to its root source item, so the check below sees the underlying
        // block parameter and not the UDF wrapper.
        if (fParameterItem instanceof UDFParameterItem)
        {
            parameterItem = 
                ((UDFParameterItem) fParameterItem).getRootSourceParameterItem();
        }
        else
        {
            parameterItem = fParameterItem;
        }
        
        // for AnalogDeltaTriggerParameters
        BlockParameter parameter = parameterItem.getParameter();
        // Only an edit of the item identified as "On" in an AnalogDeltaTriggerParameter changes
        // anything; other items leave related values alone.
        if ((parameter instanceof AnalogDeltaTriggerParameter) && 
            (parameterItem.getIdentifier().equals("On")))
        {
            AnalogDeltaTriggerParameter analogDeltaParameter = (AnalogDeltaTriggerParameter)parameter;
            
            // Off follows On by the delta; for example, On edited to 50 with a delta of 10 sets
            // Off to 60.
            analogDeltaParameter.getOff().setIntValue(
                            fIntValueProperties.getCurrentValue() + analogDeltaParameter.getDelta());
        }
    }
}
