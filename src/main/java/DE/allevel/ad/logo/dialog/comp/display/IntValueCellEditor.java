package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.LogoDisplayEditableNumericSpinner;
import DE.allevel.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.udf.UDFParameterItem;

import java.awt.Component;
import java.util.EventObject;

/**
 Cell editor for a parameter item which contains an IntValue.
 It uses the LogoDisplayEditableNumericSpinner.
 "Manual edittings" are supported, the value is always checked with checkValue(true).
 */
public class IntValueCellEditor extends ParameterItemDisplayCellEditor
{

   /**
    * the numeric spinner used as editor component.
    */
   protected LogoDisplayEditableNumericSpinner fNumericSpinner = new LogoDisplayEditableNumericSpinner();

   /**
    * the IntValue of the PI
    */
   protected IntValueProperties fIntValueProperties;


   public IntValueCellEditor()
   {
     super();
     // Keeps keyboard focus traversal inside the spinner while the cell is being edited.
     fNumericSpinner.setFocusCycleRoot(true);
   }


  /**
     Overrides super-implementation.
     Returns the fNumericSpinner as editor, containing the current value of the parameter item.

     @param logoDisplay the currently edited logo display
     @param value the original PI.
     @param isSelected whether the cell is selected
     @param row the row of the cell
     @param column the column of the cell

     @return the numeric spinner as editor, or null if the value is no IntValue
   */
   public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay, Object value, boolean isSelected, int row, int column) {
    // fParameterItem is read only after the super call. There is no editor (null) when there is no
    // item or its value is not an IntValueProperties.
    super.getDisplayCellEditorComponent(logoDisplay, value, isSelected, row, column);
     if (fParameterItem != null) {
       Object aValue = fParameterItem.getValue();
       if (aValue instanceof IntValueProperties) {
         fIntValueProperties = (IntValueProperties) aValue;
         // The spinner works on the item's own properties object. stopCellEditing later writes the
         // edited value back into this same object.
         fNumericSpinner.setProperties(fIntValueProperties);
         return fNumericSpinner;
       }
     }
     return null;
   }


  /**
     Returns the parameter item.

     @return the parameter item

   * @see javax.swing.CellEditor#getCellEditorValue()
   */
  public Object getCellEditorValue() {
    return fParameterItem;
  }


  /**
     Returns false in any case
     ("manual editting" shall be allowed).

     @param anEvent the event (ignored).

     @return false

   * @see javax.swing.CellEditor#shouldSelectCell(EventObject)
   */
  public boolean shouldSelectCell(EventObject anEvent)
  {
    // Returning false lets the user type into the spinner ("manual editting") instead of only
    // selecting the cell.
    return false;
  }


  /**
     Checks the integer value and writes it into the model if valid.
     Returns false in case of invalid value, so that the cell editor
     remains open for the user to correct it.
     "Manual edittings" are supported, always checkValue(true).

     @return true if the value was stored, else false

   * @see javax.swing.CellEditor#stopCellEditing()
   */
  public boolean stopCellEditing() {
    // An invalid value keeps the editor open and leaves the model unchanged.
    if (!fNumericSpinner.checkValue(true))
      return false;
    fNumericSpinner.storeValue(fIntValueProperties);
    fParameterItem.setValue(fIntValueProperties);
    // This must follow storeValue, because the related update reads the value just stored in
    // fIntValueProperties.
    updateRelatedParameterItems();
    // The set event fires after the related items are updated, so listeners also see the changed
    // Off value.
    fParameterItem.getParameter().fireParameterSetEvent();
    fireEditingStopped();
    return true;
  } // endof stopCellEditing



  /**
    Updates a possible associated PI, e.g. updates the Off-PI of the AnalogDeltaTrigger
    when the On-PI has been edited.
  */
  private void updateRelatedParameterItems() {
    ParameterItem parameterItem = fParameterItem;
    ParameterItem sourceParameterItem; // the source of the parameter item
    // A UDF item is resolved to its root source item, so the AnalogDeltaTrigger check applies to
    // the underlying block parameter.
    if (parameterItem instanceof UDFParameterItem)
      sourceParameterItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
    else
      sourceParameterItem = parameterItem;
    BlockParameter sourceParameter = sourceParameterItem.getParameter();
    if (sourceParameter instanceof AnalogDeltaTriggerParameter) {
      // Only an edit of "On" moves Off. An edit of Off leaves On as it is.
      if (sourceParameterItem.getIdentifier().equals("On")) {
        AnalogDeltaTriggerParameter analogDelta = (AnalogDeltaTriggerParameter) sourceParameter;
        // Off is derived as On plus delta. For example, On 100 and delta 20 give Off 120.
        analogDelta.getOff().setIntValue(fIntValueProperties.getCurrentValue() + analogDelta.getDelta());
      } // of On-PI
    } // of Parameter = AnalogDelta
  } // of updateRelatedParameterItems

} // endof class
