/*
 * Edits a latitude or longitude value as an N/S or E/W direction, a numeric spinner and a selector
 * for degrees, minutes or seconds. Opening the editor binds it to the item's Theodolite object and
 * shows the degree part. Changing the selector sets the spinner's range and loads that part from
 * the bound object. Reading the editor value writes the direction and only the currently selected
 * part back into that same object, then fires the parameter's set event.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.LogoDisplayEditableNumericSpinner;
import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.ParameterItem;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class provide a value cell editor for the Theodolite values.
 *
 */
public class TheodoliteValueCellEditor extends ParameterItemDisplayCellEditor

{
	protected JPanel fEditorComponent = new JPanel();

	private JComboBox fDir;

	private JComboBox fSegmentType;

	private LogoDisplayEditableNumericSpinner fValue;

	private JLabel fJLabel;

	private String fIdentifier;

	/**
	 * The Theodolite held by the edited item; it is changed in place, not copied.
	 */
	private AstronomicalClockParameter.Theodolite fOriginalValue;

	/**
	 * The default constructor
	 */
	public TheodoliteValueCellEditor()
	{
		fEditorComponent.setLayout(new FlowLayout());
		fEditorComponent.setFocusCycleRoot(true);
		fDir = new JComboBox();
		fJLabel = new JLabel();
		String[] data = new String[] { "\u00b0", "'", "\"" };
		fSegmentType = new JComboBox(data);
		// The listener reads fValue only when fired, so it can be registered before fValue is
		// created.
		fSegmentType.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{ // when the user changes the combo.
					int index = fSegmentType.getSelectedIndex();
					if (index == 0)
					{ // change to 0-90
						fValue.setMinMax(0, 90);
						// The item identified as "LO" allows degrees from 0 to 180 instead of 0 to
						// 90.
						if(fParameterItem.getIdentifier().equals("LO"))
							fValue.setMinMax(0, 180);
						fValue.setValue(fOriginalValue.getDegree());
					}
					else if (index == 1)
					{ // change to 0-59
						fValue.setMinMax(0, 59);
						fValue.setValue(fOriginalValue.getMinute());
					}
					else if (index == 2)
					{ // change to 0-59
						fValue.setMinMax(0, 59);
						fValue.setValue(fOriginalValue.getSecond());
					}
				}
			});
		fValue = new LogoDisplayEditableNumericSpinner();

		fEditorComponent.add(fJLabel);
		fEditorComponent.add(fDir);
		fEditorComponent.add(fValue);
		fEditorComponent.add(fSegmentType);
	}

	@Override
	public Object getCellEditorValue()
	{
		// The direction index refers to the two-entry model built when the editor opened: 0 is N
		// or E, 1 is S or W.
		fOriginalValue.setDir(fDir.getSelectedIndex());
		int index = fSegmentType.getSelectedIndex();
		if (index == 0)
		{
			fOriginalValue.setDegree(fValue.getValue());
		}
		else if (index == 1)
		{
			fOriginalValue.setMinute(fValue.getValue());
		}
		else if (index == 2)
		{
			fOriginalValue.setSecond(fValue.getValue());
		}
		// Listeners are told of the change because the Theodolite was changed in place rather than
		// set anew.
		fParameterItem.getParameter().fireParameterSetEvent();
		return fParameterItem;
	}

	@Override
	public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay, Object displayElement, boolean isSelected, int row,
                                                   int column)
	{
		super.getDisplayCellEditorComponent(logoDisplay, displayElement, isSelected, row, column);

		// fParameterItem is set by the superclass call; only when it is non-null is displayElement
		// cast to ParameterItem.
		if (fParameterItem != null)
		{
			Object parameterItemValue = ((ParameterItem) displayElement).getValue();
			fIdentifier = ((ParameterItem) displayElement).getIdentifier();
			fEditorComponent.setToolTipText(fIdentifier);
			fOriginalValue = (AstronomicalClockParameter.Theodolite) parameterItemValue;

			DefaultComboBoxModel model = new DefaultComboBoxModel();
			// Type 1 is treated as latitude; any other type gets the longitude directions.
			if (fOriginalValue.getType() == 1)
			{ // Latitude
				model.addElement("N");
				model.addElement("S");
			}
			else
			{ // Longitude
				model.addElement("E");
				model.addElement("W");
			}
			fDir.setModel(model);
			fDir.setSelectedIndex(fOriginalValue.getDir());

			// The editor always opens on the degree part, whichever part was chosen the last time
			// it was used.
			fSegmentType.setSelectedIndex(0);
			fValue.setValue(fOriginalValue.getDegree());

			fJLabel.setText(fIdentifier + ": ");
		}

		return fEditorComponent;
	}

	@Override
	public boolean isCellEditable(EventObject anEvent)
	{
		return true;
	}
}
