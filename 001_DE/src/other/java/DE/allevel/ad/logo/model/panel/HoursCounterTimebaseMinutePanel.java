/*
 * Edits an hours-counter parameter with timer-based widgets instead of hour spinners. The
 * maintenance interval uses a value-or-reference panel whose references are offered in
 * UnlimitedHours(9999). The operating start time uses a TimeParameterJPanel, and there is a
 * checkbox for the output behaviour. Both time panels are built on the parameter's own Timer
 * objects, so loading, checking and storing are delegated to them. When storing,
 * updateMNAcordingToMI runs right after the interval is written and before the operating start is
 * stored.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.dialog.comp.TimeParameterJPanel;
import DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.UnlimitedHours;
import DE.allevel.ad.logo.util.Language;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class HoursCounterTimebaseMinutePanel extends AbstractProtectionPanel {
	private static final long serialVersionUID = 1938707029798541557L;
	private TimeValueOrReferencePanel fTimeInterval;
	TimeParameterJPanel fOperatingTimeStart;
	private JCheckBox fOutputBehavior;

	public HoursCounterTimebaseMinutePanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		initialize();
	}

	private void initialize() {
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(5,5,0,0));
			addParameterPane(panel);
			// These timers belong to the parameter; the sub-panels built on them read and write
			// the parameter through them.
			Timer fMI = ((HoursCounterParameter) fParameterReference).getMITimer();
			Timer fOTStart = ((HoursCounterParameter) fParameterReference).getOTStartTimer();
			fTimeInterval = createMITimePanel(fMI);
			fOperatingTimeStart = new TimeParameterJPanel(fOTStart);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.WEST;
			// The interval starts at grid row 1, and row 0 stays empty.
			panel.add(fTimeInterval, gbc);
			
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.anchor = GridBagConstraints.WEST;
			// The 11-pixel left inset shifts the operating-start panel relative to the interval
			// panel above it.
			gbc.insets=new Insets(5, 11, 5, 5);
			panel.add(fOperatingTimeStart, gbc);
			
			fOutputBehavior = new JCheckBox();
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 3;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.WEST;
			panel.add(fOutputBehavior, gbc);
			
	}
	
	private TimeValueOrReferencePanel createMITimePanel(Timer timer) {
		TimeValueOrReferencePanel timePanel = new TimeValueOrReferencePanel(timer){
			@Override
			protected TimeUnit[] getTimeUnitsForReference() {
				return new TimeUnit[] { new UnlimitedHours(9999) };
			}
			
		};
		Block block = ((BlockParameter)fParameterReference).getBlock();
		// The candidate references are the blocks offered by this block's wiring diagram; the
		// parameter must be a BlockParameter, or the cast throws.
		timePanel.setReferenceList(block.getWiringDiagram().getBlocksForReference(block, true));
		timePanel.setReferenceVisability(fParameterReference.isValueOrReference());
		// Labels are set once when the panel is created; this class's setLabels only relabels the
		// checkbox.
		timePanel.setLabels();
		return timePanel;
	}

	/**
	 * Checks whether any field differs from the parameter object
	 * 
	 * @return true if something was changed, false if not
	 */
	public boolean checkChanged() {
		HoursCounterParameter param = (HoursCounterParameter) fParameterReference;
		// The superclass is checked first, and the short-circuit stops at the first source that
		// reports a change.
		return super.checkChanged() || 
				fTimeInterval.checkChanged() ||
				fOperatingTimeStart.checkChanged() ||
				fOutputBehavior.isSelected()!= param.isOutputIndependentOfEn();
	}
	
	/**
	 * Checks the consistency of all fields in this panel
	 * 
	 * @return true if everything is ok, false if not
	 */
	public boolean checkFieldContents() {
		// The short-circuit means that once the superclass check fails, the time panels are not
		// validated.
		return super.checkFieldContents() && fTimeInterval.checkFieldContents() &&
			fOperatingTimeStart.checkFieldContents();
	}

	/**
	 * loads the fields of this panel from a parameter object
	 */
	public void loadFieldContents() {
		super.loadFieldContents();
		fTimeInterval.loadFieldContents();
		fOperatingTimeStart.loadFieldContents();
		
		HoursCounterParameter param = (HoursCounterParameter) fParameterReference;
		fOutputBehavior.setSelected(param.isOutputIndependentOfEn());
		// Disabling the remanence field follows the superclass load, so it is the last setting
		// applied.
		getRemanenceField().setEnabled(false);
	}


	/**
	 * sets the labels such that it is printed in the current language
	 */
	public void setLabels() {
		super.setLabels();
		fOutputBehavior.setText(Language.getString("dialog.parameter.hoursCounter.outputBehavior", "Reset output on En==0"));
	}

	
	/** stores the fields of this panel to the parameter object */
	public void storeFieldContents() {
		super.storeFieldContents();
		// The interval is stored first so that the following updateMNAcordingToMI call sees the
		// new value.
		fTimeInterval.storeFieldContents();
		((HoursCounterParameter) fParameterReference).updateMNAcordingToMI();
		fOperatingTimeStart.storeFieldContents();
		((HoursCounterParameter) fParameterReference).setOutputSeparatedFromEn(fOutputBehavior.isSelected());
	}
	
}
