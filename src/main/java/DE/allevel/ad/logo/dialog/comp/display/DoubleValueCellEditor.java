/*
 * Edits a parameter item whose value is DoubleValueProperties using a numeric spinner.
 * getDisplayCellEditorComponent has the superclass resolve fParameterItem and then loads the
 * item's properties into the spinner. stopCellEditing writes the spinner value back, notifies the
 * parameter and then the editor listeners. It depends on a successful earlier get call, which sets
 * fDoubleValueProperties.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.LogoDisplayDoubleNumericSpinner;
import DE.allevel.ad.logo.util.DoubleValueProperties;

import java.awt.Component;
import java.util.EventObject;

/**
 * Editor for a double value
 * 
 */
public class DoubleValueCellEditor extends ParameterItemDisplayCellEditor implements
    DisplayCellEditor {

  protected DoubleValueProperties fDoubleValueProperties;

  protected LogoDisplayDoubleNumericSpinner fNumericSpinner = new LogoDisplayDoubleNumericSpinner();

  /**
   * Constructor
   */
  public DoubleValueCellEditor() {

    super();
    // Makes the spinner its own focus cycle root, so tab traversal stays inside it while editing.
    fNumericSpinner.setFocusCycleRoot(true);
  }

  @Override
  public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay, Object displayElement,
                                                 boolean isSelected, int row, int col) {

    /*
     * Get the ParameterItem
     */
    super.getDisplayCellEditorComponent(logoDisplay, displayElement, isSelected, row, col);
    // Returns null, meaning no editor, when no item was resolved or its value is not
    // DoubleValueProperties.
    if (fParameterItem != null) {
      Object parameterValue = fParameterItem.getValue();

      // set the parameter
      if (parameterValue instanceof DoubleValueProperties) {
        fDoubleValueProperties = (DoubleValueProperties)(parameterValue);
      }
      else {
        return null;
      }
      fNumericSpinner.setProperties(fDoubleValueProperties);
      return fNumericSpinner;
    }
    else {
      return null;
    }
  }

  @Override
  public Object getCellEditorValue() {

    // Returns the item rather than a number; after a successful stop, the new value is already
    // stored inside it.
    return fParameterItem;
  }

  @Override
  public boolean shouldSelectCell(EventObject anEvent) {

    return false;
  }

  @Override
  public boolean stopCellEditing() {

    // An invalid spinner value keeps editing open and leaves the model unchanged.
    if (!fNumericSpinner.checkValue(true)) {
      return false;
    }

    // commit the change in the model
    fDoubleValueProperties.setCurrentValue(fNumericSpinner.getValue());
    // The updated properties are stored back in the item before the parameter event fires, so
    // listeners see the new value.
    fParameterItem.setValue(fDoubleValueProperties);

    fParameterItem.getParameter().fireParameterSetEvent();

    fireEditingStopped();
    return true;
  }

}
