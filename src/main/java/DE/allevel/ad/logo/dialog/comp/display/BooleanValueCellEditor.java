/*
 * Edits a boolean parameter item in a LogoDisplay cell with a single check box.
 * getDisplayCellEditorComponent lets the superclass record the item, then labels the box with the
 * item's identifier and ticks it from a Boolean value. getCellEditorValue writes the box state
 * back and fires the parameter's set event.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.ParameterItem;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * cell editor for boolean parameter items, shown as a check box
 */
public class BooleanValueCellEditor extends ParameterItemDisplayCellEditor {

	protected JPanel fEditorComponent = new JPanel();
	private JCheckBox fCheckBox;
	private String fIdentifier;

	
	public BooleanValueCellEditor() {
		fEditorComponent.setLayout(
			new BoxLayout(fEditorComponent, BoxLayout.X_AXIS));
		fEditorComponent.setFocusCycleRoot(true);
		
		fCheckBox = new JCheckBox();
		fEditorComponent.add(fCheckBox);
		}
		
	/**
	 * when editing is finished, this method will be called to return
	 * the edited value
	 * 
	 * @return Object, the contents of the editor
	 */
	public Object getCellEditorValue(){
		// Every call stores the state and fires the event; it returns the item itself, not a
		// Boolean.
		fParameterItem.setValue(fCheckBox.isSelected());
		fParameterItem.getParameter().fireParameterSetEvent();
		return fParameterItem;
		}
	
	public Component getDisplayCellEditorComponent(
		LogoDisplay logoDisplay,
		Object displayElement,
		boolean isSelected,
		int row, 
		int column){
			
		super.getDisplayCellEditorComponent(
			logoDisplay,
			displayElement,
			isSelected,
			row, 
			column);
		if (fParameterItem != null){
			Object parameterItemValue = ((ParameterItem) displayElement).getValue();
			fIdentifier = ((ParameterItem) displayElement).getIdentifier();
			fEditorComponent.setToolTipText(fIdentifier);
			fCheckBox.setText(fIdentifier);
			fCheckBox.setToolTipText(fIdentifier);
			
			// A non-Boolean value leaves the box as previously set.
			if (parameterItemValue instanceof Boolean){
				fCheckBox.setSelected(((Boolean)parameterItemValue).booleanValue());
				}
			}
		return fEditorComponent;
		}

	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

}
