/*
 * Edits a soft key switch state with one check box in a focus-contained panel. When editing
 * starts, the box is set from the item's current SwitchState. On commit, a new SwitchState built
 * from the box is written back into the inherited fParameterItem, and the item is returned.
 * getCellEditorValue therefore relies on fParameterItem having been set before commit.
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

public class SoftkeyStateCellEditor extends ParameterItemDisplayCellEditor {
    protected JPanel fEditorComponent= new JPanel();
    private JCheckBox fCheckBox;
    
    public SoftkeyStateCellEditor() {
        super();
        fEditorComponent.setLayout(
          new BoxLayout(fEditorComponent, BoxLayout.X_AXIS));
        // Keeps Tab focus traversal inside the panel while the editor is shown.
        fEditorComponent.setFocusCycleRoot(true);
		// One localized text serves as the panel tooltip, the box label and the box tooltip.
		String stateText =
		 Language.getString("dialog.parameter.softkey.state", "State");
        fEditorComponent.setToolTipText(stateText);
        
		fCheckBox = new JCheckBox();
		fCheckBox.setText(stateText);
		fCheckBox.setToolTipText(stateText);
		fEditorComponent.add(fCheckBox);
    }

    public Object getCellEditorValue() {
        // Each commit stores a new SwitchState object rather than changing the existing one.
        fParameterItem.setValue(
            new SoftkeyParameter.SwitchState(fCheckBox.isSelected()));
        return fParameterItem;
    }

    public Component getDisplayCellEditorComponent(
     LogoDisplay logoDisplay, Object displayElement,
     boolean isSelected, int row, int column) {
        // The superclass call runs first, and fParameterItem is tested for null only after it
        // returns.
        super.getDisplayCellEditorComponent(
             logoDisplay, displayElement, isSelected, row, column);
        if (fParameterItem != null) {
            Object parameterItemValue=
             ((ParameterItem)displayElement).getValue();
            // Only a SwitchState value updates the box. Any other value leaves the box as it was
            // last set.
            if (parameterItemValue instanceof SoftkeyParameter.SwitchState) {
                SoftkeyParameter.SwitchState value= (SoftkeyParameter.SwitchState)parameterItemValue;
                fCheckBox.setSelected(value.getState());
            }
        }
        return fEditorComponent;
    }
    
	/* (non-Javadoc)
	 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
	 */
	public boolean isCellEditable(EventObject anEvent) {
		// Any event, including null, starts editing, so no click count or key is required.
		return true;
	}
}
