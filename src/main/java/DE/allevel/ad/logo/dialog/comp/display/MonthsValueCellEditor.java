package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.LogoDisplayEditableNumericSpinner;
import DE.allevel.ad.logo.model.Months;
import DE.allevel.ad.logo.model.ParameterItem;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 Cell editor for months.
 It shows 2 spinners, one for the high and one for the low value.
 */
public class MonthsValueCellEditor extends ParameterItemDisplayCellEditor {

  /**
   * the editor component
   */
  private JPanel fEditorComponent = new JPanel();

  /**
     The months spinner for high.
  */
  private LogoDisplayEditableNumericSpinner fHighSpinner;

  /**
     The months spinner for low.
  */
  private LogoDisplayEditableNumericSpinner fLowSpinner;

  /**
     The edited months.
  */
  private Months fMonths;

  /**
   Konstruktor.
  */
  public MonthsValueCellEditor() {
    fEditorComponent.setFocusCycleRoot(true);
    fEditorComponent.setLayout(new BoxLayout(fEditorComponent, BoxLayout.X_AXIS));
    fHighSpinner = new LogoDisplayEditableNumericSpinner();
    fHighSpinner.setMaximumSize(new Dimension(200,25));
    // Two columns per spinner, one for high and one for low.
    fHighSpinner.setColumns(2);
    fEditorComponent.add(fHighSpinner);
    fLowSpinner = new LogoDisplayEditableNumericSpinner();
    fLowSpinner.setMaximumSize(new Dimension(200,25));
    fLowSpinner.setColumns(2);
    fEditorComponent.add(fLowSpinner);
  }


  /**
     Sets the spinners to the months of the parameter item and returns the editor.

     @param value the edited parameter item.

     @return the panel with the spinners
   */
  public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay, Object value,
                                                 boolean isSelected, int row, int column)
  {
     super.getDisplayCellEditorComponent(logoDisplay, value, isSelected, row, column);
     if (fParameterItem != null) {
       Object aValue = ((ParameterItem) value).getValue();
       if (aValue instanceof Months) {
          fMonths = (Months) aValue;
          fLowSpinner.setProperties(fMonths.getLow());
          // Both spinners edit the properties held by the edited Months object.
          fHighSpinner.setProperties(fMonths.getHigh());
       }
     }
     // The panel is returned even when the value is not Months. fMonths then still holds the
     // previously edited months.
     return fEditorComponent;
  }


  /**
     Checks the months and writes them into the model if valid.
     Returns false in case of invalid value, so that the cell editor
     remains open for the user to correct it.

     @return true, if the new value is OK an can be stored, else false

   * @see javax.swing.CellEditor#stopCellEditing()
   */
  public boolean stopCellEditing() {
    // Both values are checked before either is stored, so an invalid low or high changes nothing.
    if (!fLowSpinner.checkValue(true) ||
        !fHighSpinner.checkValue(true))
      return false;
    // setTime takes high first, then low.
    fMonths.setTime(fHighSpinner.getValue(), fLowSpinner.getValue());
 fParameterItem.setValue(fMonths);
 fParameterItem.getParameter().fireParameterSetEvent();
 fireEditingStopped();
    return true;
  }


  /**
   Returns the parameter item.

   @return the parameter item
   */
  public Object getCellEditorValue() {
    return fParameterItem;
  }

} // endof class
