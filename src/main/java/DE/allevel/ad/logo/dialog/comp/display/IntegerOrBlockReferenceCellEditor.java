package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.LogoDisplayEditableNumericSpinner;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.util.IntValueProperties;

import java.awt.Component;
import java.util.EventObject;

/**
 Cell editor for a parameter item which contains an IntegerOrBlockReference.
 It checks if the value is a constant.
 If value is a constant, it is edited in a LogoDisplayEditableNumericSpinner.
 If value is a block reference, no editor is returned.
 */
public class IntegerOrBlockReferenceCellEditor extends ParameterItemDisplayCellEditor
{

   /**
    * the numeric spinner used as editor component.
    */
   protected LogoDisplayEditableNumericSpinner fNumericSpinner = new LogoDisplayEditableNumericSpinner();

   /**
    *the integer part of the IntegerOrBlockReference
    */
  protected IntValueProperties fIntValueProperties;

  public IntegerOrBlockReferenceCellEditor()
  {
    super();
    // Keeps keyboard focus traversal inside the spinner while the cell is being edited.
    fNumericSpinner.setFocusCycleRoot(true);
  }


  /**
     Overrides super-implementation.
     Returns the fNumericSpinner as editor, containing the current value of the parameter item,
     if the value represents a constant.
     else it returns null, so that the cell will not be editable

     @param logoDisplay the currently edited logo display
     @param value the original PI.
     @param isSelected whether the cell is selected
     @param row the row of the cell
     @param column the column of the cell

     @return the numeric spinner as editor, or null
   */
  public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay, Object value, boolean isSelected, int row, int column) {
    super.getDisplayCellEditorComponent(logoDisplay, value, isSelected, row, column);
    if (fParameterItem != null) {
      Object aValue = fParameterItem.getValue();
      if (aValue instanceof IntegerOrBlockReference) {
        IntegerOrBlockReference integerOrBlockReference = (IntegerOrBlockReference) aValue;
          // A block reference gets no editor (null), so only constant values can be edited in the
          // display.
          if (!integerOrBlockReference.isReference()) {
            fIntValueProperties = integerOrBlockReference.getIntValueProperties();
            // The spinner edits the integer part held by the IntegerOrBlockReference itself.
            fNumericSpinner.setProperties(fIntValueProperties);
            return fNumericSpinner;
          }
        }
      }
    return null;
  } // endof getDisplayCellEditorComponent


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

  public boolean shouldSelectCell(EventObject anEvent) {
    // Returning false lets the user type into the spinner ("manual editting").
    return false;
  }


  /**
     Checks the integer value and writes it into the model if valid.
     Returns false in case of invalid value, so that the cell editor
     remains open for the user to correct it.

     @return true if the value was stored, else false

   * @see javax.swing.CellEditor#stopCellEditing()
   */
  public boolean stopCellEditing() {
    // An invalid value keeps the editor open and leaves the model unchanged.
    if (!fNumericSpinner.checkValue(true))
      return false;
    // The value is written into the properties taken from the IntegerOrBlockReference. The item's
    // value is not reassigned; only the set event announces the change.
    fNumericSpinner.storeValue(fIntValueProperties);
    fParameterItem.getParameter().fireParameterSetEvent();
    fireEditingStopped();
    return true;
  } // endof stopCellEditing

}// endof class
