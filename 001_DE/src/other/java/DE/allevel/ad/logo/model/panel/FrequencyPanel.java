/*
 * Builds the editor pane for a frequency parameter and moves values between its widgets and the
 * FrequencyParameter. The widgets are an on-threshold spinner, an off-threshold spinner and a
 * gate-time editor that takes either a value or a block reference. After construction,
 * loadFieldContents fills the widgets, checkFieldContents validates them, checkChanged compares
 * them with the parameter and storeFieldContents writes them back. Each of these overrides also
 * calls its superclass counterpart, so the inherited protection fields are handled in the same
 * pass.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.LinePanel;
import DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.FrequencyParameter;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.Language;

import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class FrequencyPanel extends AbstractProtectionPanel {

	BorderJPanel borderJPanel1;
	JLabel lOnThreshold;
	JLabel lOffThreshold;
	/**
	 * Both threshold spinners are capped at 9999; only the on spinner also gets a periodic delay
	 * of 25.
	 */
	EditableNumericSpinner onThreshold;
	EditableNumericSpinner offThreshold;
	BorderJPanel borderJPanel2;
	TimeValueOrReferencePanel gateTime;

	public FrequencyPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		JPanel panel = new LinePanel();
		addParameterPane(panel);
		borderJPanel1 = new BorderJPanel();
		panel.add(borderJPanel1);

		lOnThreshold = new JLabel();
		lOnThreshold.setText(Language.getString("model.panel.frequenzPanel.up", "up"));
		// The labels use absolute bounds at x 12 and x 100, the same x positions as the spinners
		// below, so each label sits above its spinner.
		lOnThreshold.setBounds(12, 12, 96, 24);
		borderJPanel1.add(lOnThreshold);
		lOffThreshold = new JLabel();
		lOffThreshold.setText(Language.getString("model.panel.frequenzPanel.down", "down"));
		lOffThreshold.setBounds(100, 12, 96, 24);
		borderJPanel1.add(lOffThreshold);
		borderJPanel1.add(new JPanel());

		onThreshold = new EditableNumericSpinner();
		onThreshold.setPeriodicDelay(25);
		onThreshold.setMax(9999);
		onThreshold.setLayout(null);
		onThreshold.setBounds(12, 36, 72, 24);
		borderJPanel1.add(onThreshold);
		
		offThreshold = new EditableNumericSpinner();
		offThreshold.setMax(9999);
		offThreshold.setLayout(null);
		offThreshold.setBounds(100, 36, 72, 24);
		borderJPanel1.add(offThreshold);
		borderJPanel1.add(new JPanel());
		borderJPanel1.add(new JPanel());

		borderJPanel2 = new BorderJPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(borderJPanel2);
		// gate time
		
		Timer timer = ((FrequencyParameter)fParameterReference).getTimeInterval();
		// The parameter's timer is converted to HighResolutionSeconds before the gate-time panel
		// is built on it, so the panel starts from that unit; the anonymous subclass offers the
		// same unit for references.
		timer.convertTimerTo(new TimeUnit[] { new HighResolutionSeconds()});
		gateTime = new TimeValueOrReferencePanel(timer){
			@Override
			protected TimeUnit[] getTimeUnitsForReference() {
				return new TimeUnit[] { new HighResolutionSeconds() };
			}
		};
		
		gateTime.setName("gateTime");
		gateTime.setBounds(17, 106, 291, 60);
		// Whether the reference option is shown depends only on the parameter's isValueOrReference
		// flag.
		gateTime.setReferenceVisability(parameterReference.isValueOrReference());
		// The parameter must also be a BlockParameter, or this cast throws; the candidate
		// references come from the wiring diagram that contains its block.
		Block lBlock = ((BlockParameter)fParameterReference).getBlock();
		gateTime.setReferenceList(lBlock.getWiringDiagram().getBlocksForReference(lBlock, true));
		borderJPanel2.add(gateTime);
	}
	
	
	public boolean checkChanged() {
		FrequencyParameter tp = (FrequencyParameter) fParameterReference;
		
		// Returns true at the first field that differs; the superclass check runs only when none
		// of this panel's fields differ.
		if (onThreshold.getValue()!=tp.getOnThreshold().getCurrentValue()) return true;
		if (offThreshold.getValue()!=tp.getOffThreshold().getCurrentValue()) return true;
		if (gateTime.checkChanged()) return true;
		return super.checkChanged();
	}
	
	/**
	 * Checks the consistency of all fields in this panel
	 * 
	 * @return true if everything is ok, false if not
	 */
	public boolean checkFieldContents() {
		FrequencyParameter tp = (FrequencyParameter) fParameterReference;
		// The gate time is checked first, then the on spinner, then the off spinner; the first
		// spinner that fails gets focus so the user sees which value is rejected.
		if (!gateTime.checkFieldContents()) return false;
		if (!onThreshold.checkValue(true)) {
			onThreshold.requestFocus();
			return false;
		}
		if (!offThreshold.checkValue(true)) {
			offThreshold.requestFocus();
			return false;
		}
		return super.checkFieldContents();
	}

	/**
	 * loads the fields of this panel from a parameter object
	 */
	public void loadFieldContents() {
		// The superclass fields load first, then the gate time, then both spinners, which take
		// their property objects straight from the parameter.
		super.loadFieldContents();
		gateTime.loadFieldContents();
		
		onThreshold.setProperties(((FrequencyParameter) fParameterReference).getOnThreshold());
		offThreshold.setProperties(((FrequencyParameter) fParameterReference).getOffThreshold());
	}

	/**
	 * sets the labels such that it is printed in the current language
	 */
	public void setLabels() {
		super.setLabels();
		borderJPanel1.setTitle(Language.getString("dialog.parameter.frequency.threshold", "Threshold"));
		borderJPanel2.setTitle(Language.getString("dialog.parameter.frequency.gateTime", "Time interval"));
		lOnThreshold.setText(Language.getString("dialog.parameter.frequency.on", "On"));
		lOffThreshold.setText(Language.getString("dialog.parameter.frequency.off", "Off"));
		((FrequencyParameter) fParameterReference).getTimeInterval().getParamTime();
	}

	/** stores the fields of this panel to the parameter object */
	public void storeFieldContents() {
		super.storeFieldContents();
		FrequencyParameter tp = (FrequencyParameter) fParameterReference;
		// The gate-time panel writes its own value into the parameter; only the two thresholds are
		// copied here by hand.
		gateTime.storeFieldContents();
		tp.setOnThreshold(onThreshold.getValue());
		tp.setOffThreshold(offThreshold.getValue());
	}

}
