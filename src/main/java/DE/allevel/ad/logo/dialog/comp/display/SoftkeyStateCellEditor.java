/*
 * Edits the on/off state of a softkey parameter item with one checkbox.
 * getDisplayCellEditorComponent lets the base class record the item, then sets the checkbox from
 * the item's SwitchState value. getCellEditorValue writes a new SwitchState built from the
 * checkbox into that same item and returns it, so the component must have been requested first.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.SoftkeyParameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Editor for display element that is a softkey parameter and its value setting
 * as state
 */
public class SoftkeyStateCellEditor extends ParameterItemDisplayCellEditor {

    /**
     * editor component
     */
    protected JPanel fEditorComponent = new JPanel();

    /**
     * Holds the edited state between opening the editor and reading its value.
     */
    private JCheckBox fCheckBox;

    /**
     * Constructor.
     */
    public SoftkeyStateCellEditor() {
        fEditorComponent.setLayout(new BoxLayout(fEditorComponent,
                BoxLayout.X_AXIS));
        // Makes the panel a focus cycle root, so focus traversal keys cycle within the editor.
        fEditorComponent.setFocusCycleRoot(true);

        String stateText = Language.getString(
                "dialog.parameter.softkey.state", "State"); //$NON-NLS-1$ //$NON-NLS-2$
        fEditorComponent.setToolTipText(stateText);

        fCheckBox = new JCheckBox();
        fCheckBox.setText(stateText);
        fCheckBox.setToolTipText(stateText);
        fEditorComponent.add(fCheckBox);
    }

    /**
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue() {
        // Changes the recorded item itself instead of a copy, and relies on the base class having
        // set fParameterItem.
        fParameterItem.setValue(new SoftkeyParameter.SwitchState(fCheckBox
                .isSelected()));
        return fParameterItem;
    }

    public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay,
            Object displayElement, boolean isSelected, int row, int column) {
        super.getDisplayCellEditorComponent(logoDisplay, displayElement,
                isSelected, row, column);

        if (fParameterItem != null) {
            Object parameterItemValue = ((ParameterItem) displayElement)
                    .getValue();
            // A value of any other type leaves the checkbox as it was from the previous edit.
            if (parameterItemValue instanceof SoftkeyParameter.SwitchState) {
                SoftkeyParameter.SwitchState value = (SoftkeyParameter.SwitchState) parameterItemValue;
                fCheckBox.setSelected(value.getState());
            }
        }
        return fEditorComponent;
    }

    /**
     * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
     */
    public boolean isCellEditable(EventObject anEvent) {
        // Any event, including a single click or a key press, may open this editor.
        return true;
    }

}
