package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.Language;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

// CHECKSTYLE OFF: ClassDataAbstractionCoupling OK
public class TimeValueOrReferencePanel extends IntegerOrReferencePanel implements
		PropertyChangeListener {

	/**
	 * The same event name as TimeParameterJPanel, so events re-fired by propertyChange keep their
	 * name.
	 */
	public static final String TIME_UNIT_CHANGE_EVENT_NAME = TimeParameterJPanel.TIME_UNIT_CHANGE_EVENT_NAME;
	private TimeParameterJPanel fTimeParamPanel;
	private JComboBox fReferenceTimeUnitCombo;
	private BorderJPanel fReferencePanel;

	private Timer fTimer;

	public TimeValueOrReferencePanel() {
		super();

	}

	/**
	 * setLabels and the load, store and check methods read fTimer, so they need a panel built with
	 * this constructor.
	 */
	public TimeValueOrReferencePanel(Timer timer) {
		super();
		fTimer = timer;

	}

	// doc comment inherited
	@Override
	protected void initialize() {
		// intalizes the component.
		fInputManager = new CardLayout(1, 1);
		fInputPanel = new JPanel(fInputManager);
		add(fInputPanel);

		JPanel timeInputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The cards are added as "Value" and then "Reference".
		fInputPanel.add(timeInputPanel, "Value");

		fTimeParamPanel = new TimeParameterJPanel();
		// Unit changes in the time panel are passed on to this panel's own listeners by
		// propertyChange.
		fTimeParamPanel.addPropertyChangeListener(
				TimeParameterJPanel.TIME_UNIT_CHANGE_EVENT_NAME, this);
		timeInputPanel.add(fTimeParamPanel);

		fReferencePanel = new BorderJPanel(new GridBagLayout());
		JPanel tempPanel = new JPanel();
		tempPanel.add(fReferencePanel);
		fInputPanel.add(tempPanel, "Reference");

		fReferenceList = new JComboBox();
		BlockListCellRenderer renderer = new BlockListCellRenderer(
				true);
		renderer.setScale(0.5f);
		fReferenceList.setRenderer(renderer);
		fReferencePanel.add(fReferenceList);

		fReferenceTimeUnitCombo = new JComboBox(getTimeUnitsForReference());

		// Unlike TimeOrReferenceSycnPanel, this unit combo is left enabled, so the user chooses
		// the reference unit.
		fReferenceTimeUnitCombo.setRequestFocusEnabled(false);
		fReferenceTimeUnitCombo.setRenderer(new TimeUnitListCellRenderer(
				false, TimeUnitListCellRenderer.LOW_UNIT));

		fReferencePanel.add(fReferenceTimeUnitCombo);

		// add to the master panel.
		fReferenceButton = new JToggleButton(Language.getString(
				"integerOrReferencePanel.referenceButtonText", "Reference"));
		fReferenceButton.addActionListener(new ReferenceButtonListener());

		JPanel panel = new JPanel();
		panel.add(fReferenceButton);
		add(panel);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// propagate the event to the listeners of this panel in best observable
		// pattern.
		firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt
				.getNewValue());
	}

	/**
	 * add the listener to the combobox containing the time units
	 */
	public void addReferenceTimeUnitChangedListener(ItemListener l) {
		// A listener added before initialize has created the combo is dropped.
		if (fReferenceTimeUnitCombo != null) {
			fReferenceTimeUnitCombo.addItemListener(l);
		}
	}

	/**
	 * provide an array of the TimeUnit subclasses which are allowed for the
	 * reference unit combobox.
	 * 
	 * @return The return value must not be <tt>null</tt>
	 * @see #fReferenceTimeUnitCombo
	 */
	protected TimeUnit[] getTimeUnitsForReference() {
		// default value is hour, minutes, seconds
		return new TimeUnit[] { new Hours(), new Minutes(),
				new HighResolutionSeconds() };

	}

	// doc comment inherited
	@Override
	public void setLabels() {
		super.setLabels();
		// get the name of the timer
		String timerName = fTimer.getName();
		// Without a timer name, the dialog title key is used as the title.
		if (timerName == null || timerName.length() == 0) {
			timerName = "dialog.timeParameter.title";
		}
		fReferencePanel.setTitle(Language.getString(timerName, timerName));

	}

	/**
	 * fValue comes from loadFieldContents, so that must run first. Checked in order: mode change,
	 * then, in reference mode, the item or unit, otherwise the time panel.
	 */
	@Override
	public boolean checkChanged() {

		// a shortcut
		if (fValue.isReference() != fReferenceButton.isSelected()) {
			return true;
		} else if (fValue.isReference()
				&& (!equalItems(fValue.getReference(),
						(ParameterItem) fReferenceList.getSelectedItem()) || !fTimer
						.getParamTime().getUnitKey()
						.equals(((TimeUnit) fReferenceTimeUnitCombo.getSelectedItem()).getUnitKey()))) {
			return true;
		} else {
			return fTimeParamPanel.checkChanged();
		}

	}

	public boolean checkFieldContents() {
		// a reference is selected
		if (fReferenceButton.isSelected()) {
			return true;
		} else {
			return fTimeParamPanel.checkFieldContents();
		}
	}

	public void loadFieldContents() {
		// This snapshot is what checkChanged compares against later.
		fValue = fTimer.getParamTimeProperties();
		boolean reference = fValue.isReference();

		// Rebuilds the unit combo from the timer before its values are loaded, since loading
		// selects the unit by index.
		fTimeParamPanel.setTimer(fTimer);
		fTimeParamPanel.setLabels();

		if (reference) {
			selectItemInReferenceList(fValue);

			// select the correct time unit also
			selectItemInTimeUnitList();

			fReferenceButton.setSelected(true);
		} else {
			fTimeParamPanel.loadFieldContents();
		}

		setReference(reference);

	}

	/**
	 * selects the correct time unit in the combo box for the reference unit
	 */
	private void selectItemInTimeUnitList() {
		// In reference mode getParamTime returns a Reference. With no break the last match wins;
		// with no match the selection stays as it was.
		Reference refTimeUnit = (Reference) fTimer.getParamTime();
		String unitKey = refTimeUnit.getTimeUnit().getUnitKey();

		ComboBoxModel model = fReferenceTimeUnitCombo.getModel();
		int size = model.getSize();
		for (int i = 0; i < size; i++) {
			if (((TimeUnit) model.getElementAt(i)).getUnitKey()
					.equals(unitKey)) {
				fReferenceTimeUnitCombo.setSelectedIndex(i);
			}
		}
	}

	public void storeFieldContents() {
		if (fReferenceButton.isSelected()) {
			Reference newValue = new Reference();
			// The unit is the object selected in the combo, not one built from a key as in
			// TimeOrReferenceSycnPanel.
			newValue.setTimeUnit(((TimeUnit) fReferenceTimeUnitCombo
					.getSelectedItem()));
			newValue.setReference((ParameterItem) fReferenceList
					.getSelectedItem());

			fTimer.setParamTime(newValue);
		} else {
			fTimeParamPanel.storeFieldContents();
		}
	}

	/**
	 * hides the reference button if visable is false
	 * 
	 * @param visable
	 *            true reference button is shown, false hidden
	 */
	@Override
	public void setReferenceVisability(boolean visable) {
		fReferenceButton.setVisible(visable);
	}

	/**
	 * @see DE.allevel.ad.logo.dialog.comp.IntegerOrReferencePanel#setReference(boolean)
	 */
	@Override
	protected void setReference(boolean referenceEnabled) {
		super.setReference(referenceEnabled);
	}

	/**
	 * When the reference is switched on, the selected reference time unit is
	 * announced; when it is switched off, the timer parameter is reset to its
	 * default value.
	 * 
	 * @param pressed
	 */
	@Override
	protected void referenceButtonPressed(boolean pressed) {
		// The superclass handles the button first. Turning the reference off resets the timer
		// before the value panel reloads, so the panel shows the default and any earlier value
		// entry is lost.
		super.referenceButtonPressed(pressed);
		if (pressed) {
			firePropertyChange(TIME_UNIT_CHANGE_EVENT_NAME, null,
					fReferenceTimeUnitCombo.getSelectedItem());
		}
		if (!pressed) {
			// reset to the default value
			fTimer.setParamTimeToDefault();
			fTimeParamPanel.loadFieldContents();
		}
	}
}
// CHECKSTYLE ON: ClassDataAbstractionCoupling
