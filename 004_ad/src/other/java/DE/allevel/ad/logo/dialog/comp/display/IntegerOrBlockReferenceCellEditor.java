/*
 * Edits a parameter item whose value is an IntegerOrBlockReference, using a reused numeric
 * spinner, but only when that value holds a plain integer rather than a reference to a block. The
 * superclass records the item in fParameterItem. getDisplayCellEditorComponent then loads the
 * reference's IntValueProperties into the spinner. stopCellEditing validates the spinner, writes
 * the value straight into those properties, fires the parameter's set event and ends editing.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.LogoDisplayEditableNumericSpinner;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.util.IntValueProperties;

import java.awt.Component;
import java.util.EventObject;

public class IntegerOrBlockReferenceCellEditor extends ParameterItemDisplayCellEditor
{
    /**
     * Properties taken from the IntegerOrBlockReference; storing into them changes the reference
     * object held as the item's value.
     */
    protected IntValueProperties fIntValueProperties;
    protected LogoDisplayEditableNumericSpinner fNumericSpinner = new LogoDisplayEditableNumericSpinner();

    public IntegerOrBlockReferenceCellEditor()
    {
        super();

        fNumericSpinner.setFocusCycleRoot(true);
    }

    public Component getDisplayCellEditorComponent(LogoDisplay aDisplayCanvas,
                                                   Object aValue,
                                                   boolean aIsSelected,
                                                   int aRow,
                                                   int aColumn)
    {
        // This will store the parameteritem in fParameterItem
        super.getDisplayCellEditorComponent(aDisplayCanvas, aValue, aIsSelected, aRow, aColumn);

        if (fParameterItem != null)
        {
            Object o = fParameterItem.getValue();
            if (o instanceof IntegerOrBlockReference)
            {
                IntegerOrBlockReference integerOrBlockReference = (IntegerOrBlockReference)o;
                // A value that refers to a block gets no spinner; null is returned, so only
                // literal integers are edited here.
                if (!integerOrBlockReference.isReference())
                {
                    fIntValueProperties = integerOrBlockReference.getIntValueProperties();
                    fNumericSpinner.setProperties(fIntValueProperties);
                    return fNumericSpinner;
                }
            }
        }

        return null;
    }

    public Object getCellEditorValue()
    {
        // Returns the item; the edited number is already inside the IntegerOrBlockReference it
        // holds.
        return fParameterItem;
    }

    /**
     * This editor always returns false. 
     */
    public boolean shouldSelectCell(EventObject anEvent)
    {
        return false;
    }

    /**
     * Stops the cell editing. In case the entry contains an invalid value
     * the result of checkValue is false and editing is not stopped.
     * 
     * @see javax.swing.CellEditor#stopCellEditing()
     */
    public boolean stopCellEditing()
    {
        // If validation fails, editing continues and nothing is written.
        if (fNumericSpinner.checkValue(true) == false)
            return false;

        // The item is not given a new value object; the change reaches it only through the
        // properties obtained from its IntegerOrBlockReference.
        fNumericSpinner.storeValue(fIntValueProperties);

        fParameterItem.getParameter().fireParameterSetEvent();

        fireEditingStopped();
        
        return true;
    }
}
