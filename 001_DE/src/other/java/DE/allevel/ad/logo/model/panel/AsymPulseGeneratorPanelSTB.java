/*
 * Edits a parameter holding two timers that share one time unit chosen in a combo box: the H timer
 * holds the impulse length and the L timer holds the pause. loadFieldContents fills the combo from
 * the H timer's available units and selects the stored unit. It then sets both unit labels and
 * loads each TimeInputPanel from its timer. Changing the selection runs timeUnit_itemStateChanged
 * through SymItem, which relabels both rows and switches both inputs to the new unit.
 * storeFieldContents writes the chosen unit into both timers before the inputs store their values,
 * and checkChanged and checkFieldContents test the unit and both inputs before deferring to the
 * superclass.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.dialog.comp.TimeInputPanel;
import DE.allevel.ad.logo.dialog.comp.TimeUnitListCellRenderer;
import DE.allevel.ad.logo.model.AsymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.Language;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AsymPulseGeneratorPanelSTB
	extends AbstractProtectionPanel
	{
						
	BorderJPanel impulseLengthBorderPanel;
	JLabel impulseLengthUnit;
	TimeInputPanel impulseLength;

	BorderJPanel impulsePauseBorderPanel;
	BorderJPanel timeUnitBorderPanel;
	JLabel pauseLengthUnit;
	TimeInputPanel pauseLength;
	JComboBox cobTimeUnit;
	
	/**
	 * Forwards item events to timeUnit_itemStateChanged only when they come from cobTimeUnit.
	 */
	class SymItem
		implements ItemListener
		{
			public void itemStateChanged(ItemEvent event)
			{
				Object object = event.getSource();
				if (object == cobTimeUnit)
					timeUnit_itemStateChanged();
			}
		}
	
	public AsymPulseGeneratorPanelSTB(
		Vector panels,
		Parameter parameterReference,
		boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
				
		// A single-column grid with any number of rows stacks the time unit, impulse length and
		// pause rows in the order they are added below.
		JPanel panel = new JPanel( new GridLayout( 0, 1 ));
		addParameterPane( panel );

		timeUnitBorderPanel = new BorderJPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(timeUnitBorderPanel);
		cobTimeUnit = new JComboBox();
		cobTimeUnit.setRequestFocusEnabled(false);
		cobTimeUnit.setRenderer( new TimeUnitListCellRenderer());
		timeUnitBorderPanel.add(cobTimeUnit);
		
		impulseLengthBorderPanel = new BorderJPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(impulseLengthBorderPanel);
		impulseLength = new TimeInputPanel();
		impulseLengthBorderPanel.add(impulseLength);
		impulseLengthUnit = new JLabel();
		impulseLengthBorderPanel.add(impulseLengthUnit);

		impulsePauseBorderPanel = new BorderJPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(impulsePauseBorderPanel);
		pauseLength = new TimeInputPanel();
		impulsePauseBorderPanel.add(pauseLength);
		pauseLengthUnit = new JLabel();
		impulsePauseBorderPanel.add(pauseLengthUnit);
		
		// The listener is registered before any model is set, so the setSelectedIndex call in
		// loadFieldContents can already run timeUnit_itemStateChanged; loadFieldContents then sets
		// the labels and inputs again itself.
		SymItem lSymItem = new SymItem();
		cobTimeUnit.addItemListener(lSymItem);
	}
	public boolean checkChanged() {
		
		AsymPulseGeneratorParameter paramObj = 
			(AsymPulseGeneratorParameter)fParameterReference;
		// Only the H timer's unit is compared, since storeFieldContents gives both timers the same
		// unit from the combo.
		if (! paramObj.getHTimer().getParamTime().getUnitKey()
			.equals(
				((TimeUnit)cobTimeUnit.getSelectedItem())
					.getUnitKey())) {
			return true;
		}
		
		if ( impulseLength.checkChanged(paramObj.getHTimer().getParamTime()) ) {
			return true;
		}
		
		if ( pauseLength.checkChanged(paramObj.getLTimer().getParamTime()) ) {
			return true;
		}
		
		return super.checkChanged();
	}
	/**
	 * Stops at the first invalid input, impulse length before pause, and asks the superclass only
	 * when both pass.
	 */
	public boolean checkFieldContents() {
		if (! impulseLength.checkFieldContents() ) {
			return false;
		}
		if (! pauseLength.checkFieldContents() ) {
			return false;
		}
		
		return super.checkFieldContents();
	}

	
	public void loadFieldContents() {
		super.loadFieldContents();
		
		AsymPulseGeneratorParameter apgp = (AsymPulseGeneratorParameter)fParameterReference; 
				
		Timer hTimer = apgp.getHTimer();
		// One list of units from the H timer serves both rows. If no unit key matches the stored
		// one, the loop leaves the model's initial selection, the first unit; with three units and
		// the stored key matching the second, index 1 is selected.
		TimeUnit[] availableTimeUnits =	hTimer.getAvailableTimeUnitObjects();
		DefaultComboBoxModel timeUnitModel = new DefaultComboBoxModel(availableTimeUnits);
		cobTimeUnit.setModel(timeUnitModel);
		String timeUnitKey = hTimer.getParamTime().getUnitKey();
		for (int index = 0; index < availableTimeUnits.length; index++) {
			if (availableTimeUnits[index].getUnitKey().equals(timeUnitKey)) {
				cobTimeUnit.setSelectedIndex(index);
				break;
			}
		}
		
		// The translated unit name falls back to the time's default unit string when the key has
		// no entry, and both rows show the same text.
		String timeUnit = 
			Language.getString(timeUnitKey,hTimer.getParamTime().getDefaultUnitString());
		impulseLengthUnit.setText(timeUnit);
		
		pauseLengthUnit.setText(timeUnit);
		
		impulseLength.loadFieldContents(apgp.getHTimer().getParamTime());
		pauseLength.loadFieldContents(apgp.getLTimer().getParamTime());
	}
	
	public void setLabels() {
		super.setLabels();
		impulseLengthBorderPanel.setTitle(
			Language.getString(
				"dialog.parameter.asymPulseGenerator.impulseLength",
				"Impulse length"));
		impulsePauseBorderPanel.setTitle(
			Language.getString(
				"dialog.parameter.asymPulseGenerator.impulsePause",
				"Impulse pause"));
		timeUnitBorderPanel.setTitle( 
			Language.getString(
				"dialog.parameter.timeUnit",
				"Time unit" ));
		}
		
	public void storeFieldContents() {
		super.storeFieldContents();
		
		AsymPulseGeneratorParameter paramObj = (AsymPulseGeneratorParameter)fParameterReference;
		String unitKey = ((TimeUnit)cobTimeUnit.getSelectedItem()).getUnitKey();
		
		// Calling setParamTime with the chosen unit key on both timers makes each carry the
		// combo's unit before the input panels write their values into them.
		paramObj.getHTimer().setParamTime(0, 0, unitKey);
		paramObj.getLTimer().setParamTime(0, 0, unitKey);
		
		impulseLength.storeFieldContents( paramObj.getHTimer().getParamTime());
		pauseLength.storeFieldContents( paramObj.getLTimer().getParamTime());
	}
	
	void timeUnit_itemStateChanged(){
		
		AsymPulseGeneratorParameter paramObj = (AsymPulseGeneratorParameter)fParameterReference; 
		
		// Unlike loadFieldContents, the label here is looked up with no fallback text.
		String timeUnitString = Language.getString(
			((TimeUnit)cobTimeUnit.getSelectedItem()).getUnitKey() );
	
		int i = cobTimeUnit.getSelectedIndex();
		if ( i < 0 ) i = 0;
		String unitKey = ((TimeUnit)cobTimeUnit.getSelectedItem()).getUnitKey();
	
		impulseLengthUnit.setText(timeUnitString); 
		pauseLengthUnit.setText(timeUnitString);

		// Both input panels are told the new unit key, keeping them in step with the combo and the
		// labels.
		impulseLength.changeTimeUnit(unitKey);
		pauseLength.changeTimeUnit(unitKey);
	}
}
