package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.util.IntValueProperties;

import java.awt.Component;
import java.util.EventObject;

/**
 * <p>This class is used to edit objects of type IntegerOrBlockReference.</p>
 *
 * <p> </p>
 */
public class IntegerOrBlockReferenceCellEditor extends ParameterItemDisplayCellEditor {
    /** IntValueProperties. */
    protected IntValueProperties fIntValueProperties;
    /* NumericSpinner-Feld.*/
    protected EditableNumericSpinner fNumericSpinner = new EditableNumericSpinner();

    public IntegerOrBlockReferenceCellEditor() {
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
        super.getDisplayCellEditorComponent(display, display, isSelected, row, column);

        if (fParameterItem != null) {
            Object parameterItemValue = fParameterItem.getValue();
            if (parameterItemValue instanceof IntegerOrBlockReference) {
                IntegerOrBlockReference param = (IntegerOrBlockReference) parameterItemValue;
                // Only plain integers get an editor; a value that refers to a block yields null.
                if (!param.isReference()) {
                    // stopCellEditing stores the spinner value into this same object and does not
                    // call setValue on the item.
                    fIntValueProperties = ((IntegerOrBlockReference) parameterItemValue).getIntValueProperties();
                    fNumericSpinner.setProperties(fIntValueProperties);
                    return fNumericSpinner;
                }
            }
        }
        return null;
    }

    /**
     * Holt Value-Objekt, das editiert wurde.
     *
     * @return   Parameter Item bzw. null
     */
    public Object getCellEditorValue() {
        // Returns the item itself, not the number; the new value is read from the item.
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
        // Invalid input keeps editing active and stores nothing.
        if (!fNumericSpinner.checkValue(true)) {
            return false;
        }
        // Closes editor and sets changed value (fParameterItem)
        fNumericSpinner.storeValue(fIntValueProperties);
        fParameterItem.getParameter().fireParameterSetEvent();

        fireEditingStopped();
        return true;
    }
}
