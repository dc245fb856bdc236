/*
 * Provides a Swing editor panel for a year-clock parameter, with on and off dates, on and off
 * years, and checkboxes for every month, every year and pulse output. The three-argument
 * constructor builds the widgets, links the two date panels to the parameter's on and off times,
 * and hides the controls the block's hardware does not support. loadFieldContents copies the
 * parameter into the widgets; checkChanged and checkFieldContents compare and validate them;
 * storeFieldContents writes them back. Each checkbox change reruns settingsChanged, so which
 * fields are enabled always follows the current selections.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.DateParameterJPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Months;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.YearClockParameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class YearClockPanel extends AbstractProtectionPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Created lazily by getOffTime; its month and day fields are read directly during date
	 * validation.
	 */
	private DateParameterJPanel ivjOffTime = null;
	
	private DateParameterJPanel ivjOnTime = null;
	
	/**
	 * When selected, settingsChanged forces the yearly box on and disables the month fields of
	 * both date panels.
	 */
	private JCheckBox fEveryMonth;
	private EditableNumericSpinner fOnYear;
	private EditableNumericSpinner fOffYear;
	private BorderJPanel fOnYearPane;  
	private BorderJPanel fOffYearPane;
	
	/**
	 * Created only by the three-argument constructor, like the year spinners, so the other methods
	 * depend on that constructor having run.
	 */
	protected JCheckBox cbPulse;
	protected JCheckBox cbYearly;
	
	/**
	 * Shared by the every-month, yearly and pulse boxes so that any toggle re-derives the enabled
	 * state of dependent fields.
	 */
	class SettingsListener implements ItemListener {
		public void itemStateChanged(ItemEvent event) {
			settingsChanged();
		}
	}

public YearClockPanel() {
	super();
	initialize();
}

/**
 * YearClockPanel constructor comment.
 */
public YearClockPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
	super(panels, parameterReference, simulationMode);

	// The reference must be a YearClockParameter, or this cast throws ClassCastException.
	YearClockParameter param = (YearClockParameter) parameterReference;

	// Two columns filled row by row: on time and off time, then on year and off year, then every
	// month and every year.
	JPanel panel = new JPanel(new GridLayout(0,2));
	
	addParameterPane(panel);
	
	// From here on, the date panel loads, stores and checks the parameter's own on-time object.
	getOnTime().setParameterReference(param.getOnTime()); 
    	panel.add(getOnTime());

	getOffTime().setParameterReference(param.getOffTime()); 
	panel.add(getOffTime());
	
	// Calling the pane getters also creates the year spinners, which must exist before the panes
	// are hidden below and before any load or check.
	panel.add(getOnYearPane());
	panel.add(getOffYearPane());
	
	getEveryMonth().addItemListener(new SettingsListener());
	panel.add(getEveryMonth());
	
	Hardware hw = param.getBlock().getWiringDiagram().getHardware();
	fOnYearPane.setVisible(hw.supports("yearRangePulseYearClock"));
	fOffYearPane.setVisible(hw.supports("yearRangePulseYearClock"));
	
	cbYearly = new JCheckBox();
	panel.add(cbYearly);
	cbYearly.setVisible(hw.supports("yearRangePulseYearClock"));
	cbYearly.addItemListener(new SettingsListener());
	
	// Placed in the inherited global pane rather than the two-column grid.
	cbPulse = new JCheckBox();
	cbPulse.addItemListener(new SettingsListener());
	globalParamPane.add(cbPulse);
	cbPulse.setVisible(hw.supports("yearRangePulseYearClock"));
	
	if (!hw.supports("yearClockEveryDay")) {
		getEveryMonth().setVisible(false);
	}
}

/**
 * Returns true if anything was changed by the user
 */
public boolean checkChanged() {
	YearClockParameter parameter = (YearClockParameter) fParameterReference;
	
	// OnTime
	if (getOnTime().checkChanged()) {
		return true;
	}
	// OffTime
	if (getOffTime().checkChanged()) {
		return true;
	}
	// MonthCheckbox
	if (getEveryMonth().isSelected() != parameter.isEveryMonth()) {
		return true;
	}
	
	// YearRange
	if (fOnYear.checkChanged() || fOffYear.checkChanged()) {
		return true;
	}
	
	if (cbPulse.isSelected() != parameter.getPulse()) {
		return true;
	}
	
	if (cbYearly.isSelected() != parameter.isYearly()) {
		return true;
	}
	
	// Reached only if none of this panel's own fields differ from the parameter.
	return super.checkChanged();
}

/**
 * Checks the field contents.
 * OnTime and OffTime must contain reasonable values.
 * @return boolean
 */
public boolean checkFieldContents() {
	if (!getOnTime().checkFieldContents()) {
		return false;
	}
	if (!getOffTime().checkFieldContents()) {
		return false;
	}
	
	if (!fOnYear.checkValue(true))
		return false;
	
	if (!fOffYear.checkValue(true))
		return false;
	
	// The off year is disabled only when pulse is selected and yearly is not, so in that case no
	// year or date ordering is checked.
	if (!fOffYear.isEnabled()) {
		if (!cbPulse.isEnabled() || cbYearly.isSelected()) {
			System.err.println("Error in YearClockPanel.");
		}
		// everything is ok
	} else if (cbPulse.isSelected()) {
		if (fOnYear.getValue() > fOffYear.getValue()) {
			new LogoError(null, "error.dialog.invalidYear", "Off-Year should not earlier than On-Year").display();
			return false;
		}
	} else {
		// Without pulse, the set is valid if the off year is later, or the years are equal and
		// either every month is selected or offTime.compare(onTime) is non-negative; an off year
		// earlier than the on year always fails.
		boolean validSet = false;
		if (fOffYear.getValue() > fOnYear.getValue()) {
			// latter off year => valid set
			validSet = true;
		} else if (fOffYear.getValue() == fOnYear.getValue()) {
			// same year: compare month and day
			Months onTime = new Months();
			// Example: on 5 March, off 1 March in the same year without every month makes the
			// comparison negative, which shows the invalid-date error.
			onTime.setTime(ivjOnTime.getMonth(), ivjOnTime.getDay());
			Months offTime = new Months();
			offTime.setTime(ivjOffTime.getMonth(), ivjOffTime.getDay());
			
			if (fEveryMonth.isSelected()) {
				// this allows it
				validSet = true;
			} else {
				if (offTime.compare(onTime) >= 0) {
					validSet = true;
				}
			}
		}
		if (!validSet) {
			new LogoError(null, "error.dialog.invalidDate", "Off-Date should not earlier than On-Date").display();
			return false;
		}
	}
	
	// Superclass checks run only after all of this panel's own checks have passed.
	return super.checkFieldContents();
}
/**
 * Return the OffTime property value.
 * @return DateParameterJPanel
 */
private DateParameterJPanel getOffTime() {
	if (ivjOffTime == null) {
		try {
			ivjOffTime = new DateParameterJPanel();
			ivjOffTime.setName("OffTime");
			// Only the off-time panel gets a preferred size.
			ivjOffTime.setPreferredSize(new Dimension(300, 60));
			ivjOffTime.setTitle(Language.getString("dialog.parameter.cam.offTime", "Off Time"));
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjOffTime;
}
/**
 * Return the OnTime property value.
 * @return DateParameterJPanel
 */
private DateParameterJPanel getOnTime() {
	if (ivjOnTime == null) {
		try {
			ivjOnTime = new DateParameterJPanel();
			ivjOnTime.setName("OnTime");
			ivjOnTime.setTitle(Language.getString("dialog.parameter.cam.onTime", "On Time"));
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjOnTime;
}

/**
 * The pane and the spinner are created separately, and the label and spinner are added only when
 * the spinner is first created, so repeated calls from setLabels add nothing twice.
 */
private BorderJPanel getOnYearPane() {
	if (fOnYearPane == null) {
		fOnYearPane = new BorderJPanel();
		fOnYearPane.setLayout(new GridBagLayout());
	}
	
	if (fOnYear == null) {
		fOnYear  = new EditableNumericSpinner();
		fOnYear.setLayout(null);
		fOnYear.setBounds(0, 0, 64, 24);
		
		GridBagConstraints gbc = new GridBagConstraints();
		// Row 0 holds the label with the horizontal weight, and row 1 holds the spinner with the
		// vertical weight; both are pinned top-left with 5-pixel insets.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(5,5,5,5);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		
		fOnYearPane.add(getLabelDate(), gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(5,5,5,5);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		
		fOnYearPane.add(fOnYear, gbc);
	}
	return fOnYearPane;
}

private BorderJPanel getOffYearPane() {
	if (fOffYearPane == null) {
		fOffYearPane = new BorderJPanel();
		fOffYearPane.setLayout(new GridBagLayout());
	}
	
	if (fOffYear == null) {
		fOffYear  = new EditableNumericSpinner();
		fOffYear.setLayout(null);
		fOffYear.setBounds(0, 0, 64, 24);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(5,5,5,5);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		
		fOffYearPane.add(getLabelDate(), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(5,5,5,5);
		gbc.anchor = GridBagConstraints.NORTHWEST;

		fOffYearPane.add(fOffYear, gbc);
	}
	return fOffYearPane;
}

/**
 * Returns a fresh label on each call, because the two year panes each need their own instance: a
 * Swing component can have only one parent.
 */
private JLabel getLabelDate() {
	JLabel ret = new JLabel();
	ret.setName("LabelDate");
	ret.setText(Language.getString("dialog.parameter.yearClock.yearTag", "Year?"));
	
	ret.setBounds(9, 16, 100, 24);
	
	ret.setForeground(Color.black);
	return ret;
}

private JCheckBox getEveryMonth() {
	if (fEveryMonth == null) {
		fEveryMonth = new JCheckBox();
		fEveryMonth.setName("everyMonth");
	}
	return fEveryMonth;
}

/**
 * Example: with every month on and pulse off, yearly is forced on and disabled, both month fields
 * are disabled, and the off day and off year stay enabled. With pulse on and yearly off, the off
 * month, off day and off year are all disabled.
 */
private void settingsChanged() {
	boolean monthly = getEveryMonth().isSelected();
	boolean pulse = cbPulse.isSelected();
	
	cbYearly.setEnabled(!monthly);
	if (monthly) {
		cbYearly.setSelected(true);
	}
	
	getOnTime().setMonthEnabled(!monthly);
	getOffTime().setMonthEnabled(!monthly && !pulse);
	getOffTime().setDayEnabled(!pulse);
	
	// Reads cbYearly after it may have been forced on just above, so choosing every month
	// re-enables the off year.
	boolean offYeardisabled = (!cbYearly.isSelected() && cbPulse.isSelected());
	
	fOffYear.setEnabled(!offYeardisabled);
}

/**
 * Called whenever a part throws an exception.
 * @param exception java.lang.Throwable
 */
private void handleException(Throwable exception) {
}
/**
 * Initializes the panel.
 */
private void initialize() {
	// Runs only from the no-argument constructor, which adds just the two date panels.
	setName("YearClockPanel");
	setSize(324, 242);
	add(getOnTime(), getOnTime().getName());
	add(getOffTime());

}

/**
 * Loads the field contents from the parameterReference.
 **/
public void loadFieldContents() {
	// The superclass loads first, then this panel's own fields.
	super.loadFieldContents();
	
	YearClockParameter parameter = (YearClockParameter) fParameterReference;
	
	getOnTime().loadFieldContents();
	getOffTime().loadFieldContents();
	
	getEveryMonth().setSelected(parameter.isEveryMonth());
	
	fOffYear.setProperties(parameter.getOffYear());
	fOnYear.setProperties(parameter.getOnYear());
	cbPulse.setSelected(parameter.getPulse());
	cbYearly.setSelected(parameter.isYearly());
	
	// Runs after all selections are set, so the enabled states match the loaded values as a whole
	// rather than a partial state seen by the item listeners.
	settingsChanged();
}

/**
 * Sets the labels into the language of the dialog. (Default: English)
 */
public void setLabels() {
	super.setLabels();

	getOnTime().setTitle(Language.getString("dialog.parameter.cam.onTime", "Switch on time"));
	getOffTime().setTitle(Language.getString("dialog.parameter.cam.offTime", "Switch off time"));
	getEveryMonth().setText(Language.getString("dialog.parameter.cam.everyMonth", "Every month"));
	// The pane getters return the existing panes here, so only the titles change.
	getOnYearPane().setTitle(Language.getString("dialog.parameter.cam.onYear", "On year?"));
	getOnYearPane().setTitleColor(Color.black);
	getOffYearPane().setTitle(Language.getString("dialog.parameter.cam.offYear", "Off year?"));
	getOffYearPane().setTitleColor(Color.black);
	
	cbYearly.setText(Language.getString("dialog.parameter.cam.yearly", "Every year"));

	cbPulse.setText(Language.getString("dialog.parameter.output.pulse", "Pulse Output"));
}

/**
 * Stores the field contents into the parameterReference.
 **/
public void storeFieldContents() {
	super.storeFieldContents();
	
	YearClockParameter parameter = (YearClockParameter) fParameterReference;

	// The date panels write into the time objects linked in the constructor.
	getOnTime().storeFieldContents();
	getOffTime().storeFieldContents();
	parameter.setEveryMonth(getEveryMonth().isSelected());
	
	parameter.setPulse(cbPulse.isSelected());
	parameter.setYearly(cbYearly.isSelected());
	
	// The year values are stored as the spinners currently hold them, whether or not the spinner
	// is enabled.
	parameter.setOnYear(fOnYear.getValue());
	parameter.setOffYear(fOffYear.getValue());
}
}
