/*
 * Edits an hours-counter parameter in whole hours, using one spinner for the maintenance interval,
 * one for the operating start time and a checkbox for the output behaviour. The widgets sit in a
 * three-column GridBagLayout with labels, spinners and unit labels. The parameter keeps times in
 * minutes, so checkChanged multiplies both spinner values by 60 before comparing, and
 * storeFieldContents multiplies the operating start by 60. loadFieldContents fills each spinner
 * from the high part of the parameter's time value properties. On hardware without
 * "extHourscounter", the operating-time row and the checkbox are hidden.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HoursCounterTimebaseHourPanel extends AbstractProtectionPanel {


	private BorderJPanel fBorderPanel;
	private EditableNumericSpinner fTimeInterval;
	private JLabel fTimeIntervalLabel;
	private JCheckBox fOutputBehavior;
	private JLabel fOperatingTimeLabel;
	private EditableNumericSpinner fOperatingTimeStart;
	private JLabel fTimeIntervalUnitLabel;
	private JLabel fOperatingTimeUnitLabel;

	public HoursCounterTimebaseHourPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		// The parameter is cast to HoursCounterParameter here, so any other parameter type throws
		// a ClassCastException during construction.
		initialize((HoursCounterParameter)parameterReference);
	}

	private void initialize(HoursCounterParameter parameterReference) {
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(5,5,0,0));
			addParameterPane(panel);
			
			GridBagConstraints gbc = null;
			fTimeIntervalLabel = new JLabel();
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.WEST;
			// Column 0 holds the labels, column 1 the spinners with a 5-pixel left inset, and
			// column 2 the unit labels.
			panel.add(fTimeIntervalLabel, gbc);
			
			fTimeInterval = new EditableNumericSpinner();
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.insets = new Insets(0,5,0,0);
			panel.add(fTimeInterval, gbc);
			
			fTimeIntervalUnitLabel = new JLabel();
			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 0;
			// Weight 1 on the unit-label column takes all spare width, which keeps the labels and
			// spinners packed to the left.
			gbc.weightx = 1;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.WEST;
			panel.add(fTimeIntervalUnitLabel, gbc);
			
			fOperatingTimeLabel = new JLabel();
			fOperatingTimeLabel.setAlignmentY(JLabel.TOP_ALIGNMENT);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.WEST;
			panel.add(fOperatingTimeLabel, gbc);
			
			fOperatingTimeStart = new EditableNumericSpinner();
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0,5,0,0);
			panel.add(fOperatingTimeStart, gbc);
			
			fOperatingTimeUnitLabel = new JLabel();
			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 1;
			gbc.weightx = 1;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.WEST;
			panel.add(fOperatingTimeUnitLabel, gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.weightx = 0;
			gbc.weighty = 0;
			// The empty panel in row 2 is a spacer between the spinner rows and the checkbox.
			panel.add(new JPanel(), gbc);
			
			fOutputBehavior = new JCheckBox();
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 3;
			gbc.weightx = 0;
			gbc.weighty = 0;
			// The checkbox spans the label and spinner columns.
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.WEST;
			panel.add(fOutputBehavior, gbc);
			
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 4;
			gbc.weightx = 0;
			// The row-4 filler has weighty 1, so it takes all spare height and pushes the rows
			// above it to the top.
			gbc.weighty = 1;
			panel.add(new JPanel(), gbc);

			Hardware hw= parameterReference.getBlock().getWiringDiagram().getHardware();
			// Hiding the widgets does not remove them from the logic: checkChanged,
			// checkFieldContents and storeFieldContents still read them.
			if(!hw.supports("extHourscounter")) {
				fOperatingTimeLabel.setVisible(false);
				fOperatingTimeStart.setVisible(false);
				fOperatingTimeUnitLabel.setVisible(false);
				fOutputBehavior.setVisible(false);
			}
			
	}

	/**
	 * Checks whether any field differs from the parameter object
	 * 
	 * @return true if something was changed, false if not
	 */
	public boolean checkChanged() {
		HoursCounterParameter param = (HoursCounterParameter) fParameterReference;
		//fields are in hours, parameter in minutes, use x60 to compare
		if (fTimeInterval.getValue() * 60 != param.getMI_Minute())
			return true;
		// For example, a spinner showing 5 becomes 300, which counts as unchanged only if
		// getOTStart_Minute returns 300.
		if (fOperatingTimeStart.getValue()* 60 != param.getOTStart_Minute())
			return true;
		// The checkbox is compared with isOutputIndependentOfEn; storeFieldContents writes it back
		// through setOutputSeparatedFromEn.
		if (fOutputBehavior.isSelected() != param.isOutputIndependentOfEn())
			return true;
		return super.checkChanged();
	}
	
	
	/**
	 * Checks the consistency of all fields in this panel
	 * 
	 * @return true if everything is ok, false if not
	 */
	public boolean checkFieldContents() {
		// The spinners are checked in display order, and the first invalid one gets focus before
		// the superclass fields are checked.
		if (!fTimeInterval.checkValue(true)) {
			fTimeInterval.requestFocus();
			return false;
		}
		if (!fOperatingTimeStart.checkValue(true)) {
			fOperatingTimeStart.requestFocus();
			return false;
		}
		return super.checkFieldContents();
	}

	/**
	 * loads the fields of this panel from a parameter object
	 */
	public void loadFieldContents() {
		super.loadFieldContents();
		HoursCounterParameter param = (HoursCounterParameter) fParameterReference;
		// Each spinner gets the integer properties from the high part of the parameter's current
		// time value.
		IntValueProperties MIProp = getIntProp(param.getMIProperties());
		fTimeInterval.setProperties(MIProp);
		IntValueProperties OTStartProp = getIntProp(param.getOperatingTimeStart());
		fOperatingTimeStart.setProperties(OTStartProp);
		
		fOutputBehavior.setSelected(param.isOutputIndependentOfEn());
		// This runs after super.loadFieldContents, so disabling the remanence field is the last
		// setting applied to it.
		getRemanenceField().setEnabled(false);
	}

	private IntValueProperties getIntProp(TimeValueProperties prop) {
		// There is no null check, so a null current value throws here.
		return prop.getCurrentValue().getHigh();
	}

	/**
	 * sets the labels such that it is printed in the current language
	 */
	public void setLabels() {
		super.setLabels();
		fTimeIntervalLabel.setText(Language.getString("dialog.parameter.hoursCounter.maintenanceInterval", "Maintenance interval"));
		fOutputBehavior.setText(Language.getString("dialog.parameter.hoursCounter.outputBehavior", "Reset output on En==0"));
		fOperatingTimeLabel.setText(Language.getString("dialog.parameter.hoursCounter.totalTimeStart", "OperatingStartTime"));	
		//here translation for hours:		
		String hours = Language.getString("dialog.hoursCounter.hours", "Hours");
		fTimeIntervalUnitLabel.setText(hours);
		fOperatingTimeUnitLabel.setText(hours);
	}

	
	/** stores the fields of this panel to the parameter object */
	public void storeFieldContents() {
		// The maintenance interval is passed as the raw spinner value, while the operating start
		// is converted here from hours to minutes before it is stored.
		super.storeFieldContents();
		((HoursCounterParameter) fParameterReference).setMaintenanceInterval(fTimeInterval.getValue());
		((HoursCounterParameter) fParameterReference).setOutputSeparatedFromEn(fOutputBehavior.isSelected());
		((HoursCounterParameter) fParameterReference).setOperatingTimeStart(fOperatingTimeStart.getValue() * 60);

	}
	
}
