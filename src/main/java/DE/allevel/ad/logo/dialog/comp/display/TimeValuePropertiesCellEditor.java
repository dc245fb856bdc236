/*
 * Edits a time value as a high and a low spinner plus a unit combo box. Opening the editor loads
 * the item's TimeValueProperties into the spinners, offers the timer's non-reference units (or the
 * properties' own units when there is no timer) and selects the unit whose abbreviation matches
 * the current value. Each unit selection resets both spinners' bounds from that unit. On stop,
 * both spinners are validated, a clone of the chosen unit receives the high and low values, and it
 * becomes the new current value before the parameter's set event fires.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.LogoDisplayEditableNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.TimeUnitListCellRenderer;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class TimeValuePropertiesCellEditor extends ParameterItemDisplayCellEditor
{
	protected JPanel fEditorComponent = new JPanel()
	{
		// Focus given to the panel goes straight to the high spinner, the first field.
		@Override
		public void requestFocus()
		{
			fHighSpinner.requestFocus();
		}
	};

	protected LogoDisplayEditableNumericSpinner fHighSpinner;

	protected LogoDisplayEditableNumericSpinner fLowSpinner;

	protected JComboBox fTimeUnitComboBox;

	protected TimeValueProperties fTimeValueProperties;

	/**
	 * When the time unit changed, new value boundary for the hour and minutes
	 * spinner must be used.
	 */
	protected class TimeUnitSelectionListener implements ItemListener
	{
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			setSpinnerBounds();
		}
	}

	/**
	 * The default constructor.
	 */
	public TimeValuePropertiesCellEditor()
	{
		fEditorComponent.setFocusCycleRoot(true);
		fEditorComponent.setLayout(new BoxLayout(fEditorComponent, BoxLayout.X_AXIS));
		fHighSpinner = new LogoDisplayEditableNumericSpinner();
		fHighSpinner.setMaximumSize(new Dimension(200, 25));
		fHighSpinner.setColumns(2);
		fEditorComponent.add(fHighSpinner);
		fLowSpinner = new LogoDisplayEditableNumericSpinner();
		fLowSpinner.setMaximumSize(new Dimension(200, 25));
		fLowSpinner.setColumns(2);
		fEditorComponent.add(fLowSpinner);

		fTimeUnitComboBox = new JComboBox();
		fTimeUnitComboBox.setMaximumSize(new Dimension(200, 25));
		fTimeUnitComboBox.setRenderer(new TimeUnitListCellRenderer(true));
		fTimeUnitComboBox.addItemListener(new TimeUnitSelectionListener());
		fEditorComponent.add(fTimeUnitComboBox);
	}

	@Override
	public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay, Object displayElement, boolean isSelected, int row,
                                                   int column)
	{
		super.getDisplayCellEditorComponent(logoDisplay, displayElement, isSelected, row, column);
		if (fParameterItem != null)
		{
			Object parameterItemValue = ((ParameterItem) displayElement).getValue();

			if (parameterItemValue instanceof TimeValueProperties)
			{
				fTimeValueProperties = (TimeValueProperties) parameterItemValue;
				// A value that is a reference gets no editor component at all.
				if (fTimeValueProperties.isReference()) return null;
				// The current values go into the spinners before the unit model is replaced, so
				// selecting the matching unit below only changes their bounds.
				fLowSpinner.setProperties(fTimeValueProperties.getCurrentValue().getLow());
				fHighSpinner.setProperties(fTimeValueProperties.getCurrentValue().getHigh());
				TimeUnit[] timeUnits;
				if (fTimeValueProperties.getTimer() != null)
					timeUnits = fTimeValueProperties.getTimer().getNoReferAvailableTimeUnits();
				else
					timeUnits = fTimeValueProperties.getAvailableTimeUnits();
				DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(timeUnits);
				fTimeUnitComboBox.setModel(comboBoxModel);
				// If no abbreviation matches, the combo stays on whatever the new model selects by
				// default; if several match, the last one wins.
				for (int i = 0; i < timeUnits.length; i++)
				{
					if (timeUnits[i].getUnitAbbreviation().equals(fTimeValueProperties.getCurrentValue().getUnitAbbreviation()))
					{
						fTimeUnitComboBox.setSelectedIndex(i);
					}
				}
			}
		}
		return fEditorComponent;
	}

	@Override
	public Object getCellEditorValue()
	{
		// The item was already updated in stopCellEditing, so it is returned as is.
		return fParameterItem;
	}

	@Override
	public boolean stopCellEditing()
	{
		// The && short-circuits: when the low value fails its check, the high value is not
		// checked, and the method returns false so editing continues.
		if (fLowSpinner.checkValue(true) && fHighSpinner.checkValue(true))
		{
			// A clone is changed instead of the unit object held in the combo model, so setTime
			// does not alter the listed option.
			TimeUnit timeUnit = (TimeUnit) ((TimeUnit) fTimeUnitComboBox.getSelectedItem()).clone();
			// setTime takes the high value first and the low value second, matching the order of
			// the spinners on screen.
			timeUnit.setTime(fHighSpinner.getValue(), fLowSpinner.getValue());
			fTimeValueProperties.setCurrentValue(timeUnit);
			fParameterItem.setValue(fTimeValueProperties);
			fParameterItem.getParameter().fireParameterSetEvent();
			fireEditingStopped();
			return true;
		}
		return false;
	}

	private void setSpinnerBounds()
	{
		TimeUnit timeUnit = (TimeUnit) fTimeUnitComboBox.getSelectedItem();
		if (timeUnit != null)
		{
			// Only the bounds from the unit are applied; the method name indicates the spinners'
			// current values are left alone.
			fLowSpinner.setPropertiesWithoutCurrent(timeUnit.getLow());
			fHighSpinner.setPropertiesWithoutCurrent(timeUnit.getHigh());
		}
	}
}
