/*
 * Edits a parameter item whose value is a TimeBase with a number spinner for the time and a combo
 * box for the unit (Days, Hours, Minutes, Seconds). getDisplayCellEditorComponent must run first:
 * it loads the item, remembers its current TimeBase in formerBase and fills both controls.
 * Choosing a unit in the combo box resets the spinner's maximum through setMaxSample. Both
 * getCellEditorValue and stopCellEditing turn the combo index into a time base key with 4 minus
 * the index, so Days is key 4 and Seconds is key 1, and then write a new TimeBase back to the
 * item.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.LogoDisplayEditableNumericSpinner;
import DE.allevel.ad.logo.model.AverageValueParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.TimeBase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class SamplingNumberDisplayCellEditor extends ParameterItemDisplayCellEditor{
	protected JPanel fEditorComponent 		= new JPanel();
	private JComboBox fTimeBase;
	private LogoDisplayEditableNumericSpinner fValue;
	private String fIdentifier;
	private TimeBase formerBase;

	public SamplingNumberDisplayCellEditor(){
		fEditorComponent.setLayout(new BorderLayout());
		fEditorComponent.setFocusCycleRoot(true);
		fTimeBase = new JComboBox();
		fValue = new LogoDisplayEditableNumericSpinner();
		// The time can never go below 1, whatever unit is chosen.
		fValue.setMin(1);
		fEditorComponent.add(fValue, BorderLayout.WEST);
		fEditorComponent.add(fTimeBase, BorderLayout.CENTER);
		
		fTimeBase.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				Object obj = e.getSource();
				if(obj == fTimeBase){
					// The index is turned into a key here the same way as when the value is saved:
					// for example Minutes at index 2 gives key 2, which setMaxSample maps to the
					// per-minute limit.
					setMaxSample(4-fTimeBase.getSelectedIndex(), fValue.getValue());
				}
			}
		});
	}
	
	/**
	 * Stores the edited time base in the parameter item and fires a parameter set event.
	 */
	public Object getCellEditorValue() {
		TimeBase timeBase = new TimeBase();
		timeBase.setTimeBaseKey(4-fTimeBase.getSelectedIndex());
		timeBase.setTime(fValue.getValue());
		fParameterItem.setValue(timeBase);
		// The event fires on every call, even when neither the time nor the unit changed.
		fParameterItem.getParameter().fireParameterSetEvent();
		return fParameterItem;
	}
	
	
	public boolean stopCellEditing(){
		TimeBase timeBase = new TimeBase();
		timeBase.setTimeBaseKey(4-fTimeBase.getSelectedIndex());
		timeBase.setTime(fValue.getValue());
		fParameterItem.setValue(timeBase);
		// formerBase still holds the object read when editing began, because setValue stored a new
		// TimeBase, so the event fires only if the time or the unit text differs from the starting
		// state.
		if(formerBase.getTime()!=timeBase.getTime() || 
				!formerBase.getTimeBaseContent().equals(timeBase.getTimeBaseContent())){
			fParameterItem.getParameter().fireParameterSetEvent();
		}
		// The value is always written back, but the method always returns false.
		return false;
	}
	
	public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay, Object displayElement, boolean isSelected, int row, int column){
		super.getDisplayCellEditorComponent(logoDisplay, displayElement, isSelected, row, column);
		if(fParameterItem != null){
			fIdentifier = ((ParameterItem)displayElement).getIdentifier();
			fEditorComponent.setToolTipText(fIdentifier);
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			model.addElement("Days");//$NON-NLS-1$
			model.addElement("Hours");//$NON-NLS-1$
			model.addElement("Minutes");//$NON-NLS-1$
			model.addElement("Seconds");//$NON-NLS-1$
			fTimeBase.setModel(model);
			TimeBase timeBase = (TimeBase)fParameterItem.getValue();
			formerBase = timeBase;
			System.out.println(timeBase.getTimeBaseContent());
			// Selecting an item fires the combo's action listener, which sets the spinner maximum
			// for that unit before the stored time is put into the spinner on the next line.
			fTimeBase.setSelectedItem(timeBase.getTimeBaseContent());
			fValue.setValue(timeBase.getTime());
		}
		return fEditorComponent;
	
	}
	
	public boolean isCellEditable(EventObject anEvent){
		return true;
	}
	
	/**
	 * sampleTime is not used; only the key decides the maximum, and a key outside 1 to 4 leaves
	 * maxTime at 0.
	 */
	public void setMaxSample(int timeBasekey, int sampleTime){
		int maxTime = 0;
		switch(timeBasekey){
			case 1:
				maxTime = AverageValueParameter.MAX_TIME_VALUE_SECOND;
				break;
			case 2:
				maxTime = AverageValueParameter.MAX_TIME_VALUE_MINITUE;
				break;
			case 3:
				maxTime = AverageValueParameter.MAX_TIME_VALUE_HOUR;
				break;
			case 4:
				maxTime = AverageValueParameter.MAX_TIME_VALUE_DAY;
				break;
			default:
				break;
		}
		fValue.setMax(maxTime);
	}
}
