/*
 * Extends the two-time protection panel with two timer inputs, time to warning and warning time,
 * and a checkbox that switches both to default values. Both inputs follow the time unit of the
 * high time panel: unit changes arrive through propertyChange or itemStateChanged, are kept in
 * fTimeUnit and pushed to the inputs by setTimeUnits. loadFieldContents has to run before
 * storeFieldContents or the default checkbox is used, because those read fTimeUnit, which only
 * loading and the unit events assign. When the hardware lacks "comfortSwitchResetWarning", the
 * checkbox and both warning panels are hidden.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.dialog.comp.TimeOrReferenceSycnPanel;
import DE.allevel.ad.logo.dialog.comp.TimeParameterJPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ComfortSwitchParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** class handle parameter panel for comfort switch */
public class ComfortSwitchPanel extends Time2ProtectionPanel implements PropertyChangeListener, ItemListener {

	/**
	 * When selected, both warning inputs hold defaults derived from fTimeUnit and are disabled.
	 */
	private JCheckBox fUseDefault;

	private TimeOrReferenceSycnPanel fTimeToWarning;
	private BorderJPanel fTimeToWarningBorder;
	private JLabel fTimeToWarningLabel;

	private TimeOrReferenceSycnPanel fWarningTime;
	private BorderJPanel fWarningTimeBorder;
	private JLabel fWarningTimeLabel;

	/**
	 * Unit of the high timer; null until loadFieldContents or a unit-change event assigns it.
	 */
	private TimeUnit fTimeUnit;

	// ActionListener for the button to change warning inputs
	public class UseDefaultButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			// Defaults are written before the inputs are disabled; clearing the box only
			// re-enables the inputs and keeps their current values.
			if (fUseDefault.isSelected()) {
				setDefaultWarningValues();
				setWarningInputs(false);
			}
			else {
				setWarningInputs(true);
			}
		}
	}

	public ComfortSwitchPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		addComponents();
		// Reads the hardware through the block's wiring diagram; the warning controls are built in
		// every case and only hidden here.
		if (!((BlockParameter) parameterReference).getBlock().getWiringDiagram().getHardware().supports("comfortSwitchResetWarning")) {
			setAdditionalComponents(false);
		}
	}

	private void addComponents() {

		paramPane.setLayout(new BoxLayout(paramPane, BoxLayout.Y_AXIS));

		// panel for checkbox
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fUseDefault = new JCheckBox();
		fUseDefault.addActionListener(new UseDefaultButtonListener());
		panel.add(fUseDefault);
		paramPane.add(panel);

		ComfortSwitchParameter param = (ComfortSwitchParameter) fParameterReference;

		// get hardware for available time units
		Hardware hw = param.getBlock().getHardware();
		TimeUnit availableTimeUnits[] = (TimeUnit[]) hw.getProperty("availableTimeUnits");
		
		// get warning parameter
		Timer timer = param.getTimerToWarning();
		// Each timer is converted to the hardware's available time units before a panel is built
		// on it.
		timer.convertTimerTo(availableTimeUnits);
		Block lBlock = param.getBlock();

		// warning panels
		fTimeToWarning = new TimeOrReferenceSycnPanel(timer);
		fTimeToWarning.setName("TimerToWarning");
		fTimeToWarning.setBounds(17, 106, 291, 60);
		// Both warning panels get the same reference list and the same reference visibility from
		// isValueOrReference().
		fTimeToWarning.setReferenceList(lBlock.getWiringDiagram().getBlocksForReference(lBlock, true));
		fTimeToWarning.setReferenceVisability(param.isValueOrReference());
		fTimeToWarningBorder = new BorderJPanel(new FlowLayout(FlowLayout.LEFT));
		fTimeToWarningBorder.add(fTimeToWarning);
		paramPane.add(fTimeToWarningBorder);
		fTimeToWarningLabel = new JLabel();
		fTimeToWarningLabel.setAlignmentX(0);
		fTimeToWarningBorder.add(fTimeToWarningLabel, BorderLayout.EAST);

		timer = param.getWarningTimer();
		timer.convertTimerTo(availableTimeUnits);

		fWarningTime = new TimeOrReferenceSycnPanel(timer);
		fWarningTime.setName("WarningTimer");
		fWarningTime.setBounds(17, 106, 291, 60);
		fWarningTime.setReferenceList(lBlock.getWiringDiagram().getBlocksForReference(lBlock, true));
		fWarningTime.setReferenceVisability(param.isValueOrReference());
		fWarningTimeBorder = new BorderJPanel(new FlowLayout(FlowLayout.LEFT));
		fWarningTimeBorder.add(fWarningTime);
		paramPane.add(fWarningTimeBorder);
		fWarningTimeLabel = new JLabel();
		fWarningTimeLabel.setAlignmentX(0);
		fWarningTimeBorder.add(fWarningTimeLabel, BorderLayout.EAST);
		
		// Listens to the high time panel both for its unit property event and for reference unit
		// combo changes; either path ends in setTimeUnits.
		getHighTime().addPropertyChangeListener(TimeParameterJPanel.TIME_UNIT_CHANGE_EVENT_NAME, (PropertyChangeListener) this);
		getHighTime().addReferenceTimeUnitChangedListener((ItemListener) this);
	}

	public boolean checkChanged() {
		// Stops at the first part that reports a change: inherited fields, then time to warning,
		// then warning time.
		if (super.checkChanged()) {
			return true;
		}

		if (fTimeToWarning.checkChanged()) {
			return true;
		}

		if (fWarningTime.checkChanged()) {
			return true;
		}

		return false;
	}

	public boolean checkFieldContents() {

		// Inherited fields are validated first, then warning time before time to warning; the
		// first failure returns false.
		if (!super.checkFieldContents()) {
			return false;
		}

		if (!fWarningTime.checkFieldContents()) {
			return false;
		}

		if (!fTimeToWarning.checkFieldContents()) {
			return false;
		}

		return true;
	}

	public void loadFieldContents() {
		super.loadFieldContents();

		// values
		ComfortSwitchParameter param = (ComfortSwitchParameter) fParameterReference;
		
		fTimeToWarning.loadFieldContents();
		fWarningTime.loadFieldContents();
		// The unit is reread from the high timer on every load, so later defaults and stores use
		// the saved unit.
		fTimeUnit = param.getHTimer().getParamTime();

		// inputs
		boolean useDefaultWarningValues = param.isDefaultWarningUsed();
		fUseDefault.setSelected(useDefaultWarningValues);
		// Inputs are enabled only when defaults are not used, the same rule the checkbox listener
		// applies.
		setWarningInputs(!useDefaultWarningValues);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Registered only for the high time panel's unit-change event, whose new value is cast to
		// TimeUnit.
		fTimeUnit = (TimeUnit) evt.getNewValue();
		setTimeUnits();
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() instanceof JComboBox) {
			// Only SELECTED events from a combo box carrying a TimeUnit count, so a selection
			// change, which also fires DESELECTED for the old item, updates once.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				if (e.getItem() instanceof TimeUnit) {
					fTimeUnit = (TimeUnit) e.getItem();
					setTimeUnits();
				}
			}
		}
	}

	/** Set values according to the reference timer unit */
	private void setTimeUnits() {
		
		setWarningLabels(fTimeUnit);
		// With defaults on, the values are rebuilt so they follow the new unit; otherwise only the
		// unit keys change.
		if (fUseDefault.isSelected()) {
			setDefaultWarningValues();
		}
	}

	/** Shows and hides the additional panels according to the hardware */
	private void setAdditionalComponents(boolean visible) {
		fUseDefault.setVisible(visible);
		fTimeToWarningBorder.setVisible(visible);
		fWarningTimeBorder.setVisible(visible);
	}

	/** Sets the default warning to input panels according to refernce timer unit */
	protected void setDefaultWarningValues() {
		// Each panel first gets setReferenceAndButton(false) and then its own new TimeUnit from
		// getDefaultTimeUnit, so the two inputs never share one unit instance.
		fTimeToWarning.setReferenceAndButton(false);
		fTimeToWarning.setTimeUnit(getDefaultTimeUnit());
		
		fWarningTime.setReferenceAndButton(false);
		fWarningTime.setTimeUnit(getDefaultTimeUnit());
	}

	/** Sets the texts of the checkbox and the warning border titles */
	public void setLabels() {
		super.setLabels();

		fUseDefault.setText(Language.getString("stairsSwitch.useDefaultWarningproperties", "Use default Warning"));
		fTimeToWarningBorder.setTitle(Language.getString("stairsSwitch.timeToWarning.borderTitle", "Time to warning"));
		fWarningTimeBorder.setTitle(Language.getString("stairsSwitch.warningTime.borderTitle", "Warningtime"));
	}

	/** Enable/disable input panels for warning */
	private void setWarningInputs(boolean enable) {
		fTimeToWarningBorder.setEnabled(enable);
		fWarningTimeBorder.setEnabled(enable);
	}

	/** Sets the labels to input panels according to refernce timer unit */
	private void setWarningLabels(TimeUnit value) {
		fTimeToWarning.setTimeUnitKey(value);
		fWarningTime.setTimeUnitKey(value);
	}

	/** Store given inputs */
	public void storeFieldContents() {

		super.storeFieldContents();
		ComfortSwitchParameter param = (ComfortSwitchParameter) fParameterReference;
		// Timer
		Timer timer = param.getTimerToWarning();
		// The time to warning timer is set with two zeros and the current unit key before the
		// panel's own store runs; the warning timer is set from fTimeUnit itself.
		timer.setParamTime(0, 0, fTimeUnit.getUnitKey());
		fTimeToWarning.storeFieldContents();

		// Warningtimer
		timer = param.getWarningTimer();
		timer.setParamTime(fTimeUnit);
		fWarningTime.storeFieldContents();
	}

	/** Return default value for time unit list controls */
	private TimeUnit getDefaultTimeUnit() {
		// Builds a new TimeUnit from the current unit key on every call, so two calls return two
		// separate objects.
		return TimeUnit.getNewTimeObject(fTimeUnit.getUnitKey());
	}
}
