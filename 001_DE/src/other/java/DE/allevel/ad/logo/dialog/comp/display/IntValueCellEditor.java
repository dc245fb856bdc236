package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.util.IntValueProperties;

import java.awt.Component;
import java.util.EventObject;

/**
 * <p>This class is used to edit objects of type IntValueProperties.</p>
 *
 * <p> </p>
 */
public class IntValueCellEditor extends ParameterItemDisplayCellEditor {
  /** IntValueProperties. */
  protected IntValueProperties fIntValueProperties;
  /* NumericSpinner-Feld.*/
  protected EditableNumericSpinner fNumericSpinner = new EditableNumericSpinner();

  public IntValueCellEditor() {
    fNumericSpinner.setFocusCycleRoot(true);
  }

/**
 * Diese Methode gibt eine Editor-Komponente zurück, mit dem die Werte bearbeitet
 * werden sollen. Editor wird dann auf dem Display angezeigt.
 *
 * @param display   Display mit entsprechender Oberfläche.
 * @param value     Entsprechende Display-Element, das gelesen werden soll.
 * @param isSelected   selektierte Element.
 * @param row          Nummer der Reihe.
 * @param column       Nummer der Spalte.
 * @return      Editor.
 */
  public Component getDisplayCellEditorComponent(LogoDisplay display, Object value, boolean isSelected, int row, int column) {
    // fParameterItem is only read after this superclass call.
    super.getDisplayCellEditorComponent(display, display, isSelected, row, column);

    if (fParameterItem != null) {
      Object parameterItemValue = fParameterItem.getValue();
      if (parameterItemValue instanceof IntValueProperties) {
        fIntValueProperties = (IntValueProperties)parameterItemValue;
        fNumericSpinner.setProperties(fIntValueProperties);
        return fNumericSpinner;
      }
    }
    // null means no editor is offered: either there is no item, or its value is not
    // IntValueProperties.
    return null;
  }

/**
 * Holt Value-Objekt, das editiert wurde.
 *
 * @return   Parameter Item bzw. null
 */
  public Object getCellEditorValue(){
    return fParameterItem;
  }

/**
 * Legt fest, dass die Zelle nie selektiert werden darf.
 *
 * @param      anEvent   Event.
 * @return     false, wenn Zelle nie selektiert werden darf.
 */
  public boolean shouldSelectCell(EventObject anEvent) {
    return false;
  }

/**
 * Diese Methode bestimmt, ob ein eingebener Wert korrekt ist, damit Modul geschlossen
 * und der veränderte Wert gesetzt und gespeichert werden kann.
 *
 * @return   true, wenn ein Wert korrekt ist, sonst false.
 */
  public boolean stopCellEditing() {
    // Invalid input keeps the editor open and stores nothing.
    if (!fNumericSpinner.checkValue(true))
      return false;
    // Order: write the spinner value into the properties, set them on the item, fire the set
    // event, then stop editing.
    fNumericSpinner.storeValue(fIntValueProperties);
    fParameterItem.setValue(fIntValueProperties);
    fParameterItem.getParameter().fireParameterSetEvent();
    // Closes editor and sets changed value (fParameterItem)

    fireEditingStopped();
    return true;
  }
}
