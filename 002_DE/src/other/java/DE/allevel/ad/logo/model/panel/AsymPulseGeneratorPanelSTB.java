/*
 * Edits the two timers of an asymmetric pulse generator, loading the H timer into the
 * impulse-length field and the L timer into the impulse-pause field, with one shared time unit
 * chosen in a combo box. loadFieldContents fills the combo with the H timer's units, selects the
 * stored unit and loads both fields. storeFieldContents gives both timers the selected unit before
 * the fields store their values. Changing the combo relabels and converts both fields through
 * SymItem and timeUnit_itemStateChanged.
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

public class AsymPulseGeneratorPanelSTB extends AbstractProtectionPanel {

    
    /**
     * SymItem does not check the state change, so one change of selection calls the handler twice,
     * once for the deselection and once for the selection. Both calls read the same, already
     * updated, selection.
     */
    class SymItem implements ItemListener {
        public void itemStateChanged(ItemEvent event) {
            Object object = event.getSource();
            if (object == cobTimeUnit) {
                timeUnit_itemStateChanged();
            }
        }
    }

    BorderJPanel impulseLengthBorderPanel;
    JLabel impulseLengthUnit;
    TimeInputPanel impulseLength;

    BorderJPanel impulsePauseBorderPanel;
    BorderJPanel timeUnitBorderPanel;
    JLabel pauseLengthUnit;
    TimeInputPanel pauseLength;

    JComboBox cobTimeUnit;

	public AsymPulseGeneratorPanelSTB( Vector panels, Parameter reference, boolean helpMode ) {
		super( panels, reference, helpMode );
        // This is one column with any number of rows: time unit, impulse length and impulse pause,
        // from top to bottom.
        JPanel panel = new JPanel(new GridLayout(0, 1));
        addParameterPane(panel);

        timeUnitBorderPanel = new BorderJPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(timeUnitBorderPanel);
        cobTimeUnit = new JComboBox<>();
        cobTimeUnit.setRequestFocusEnabled(false);
        cobTimeUnit.setRenderer(new TimeUnitListCellRenderer());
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

        SymItem lSymItem = new SymItem();
        cobTimeUnit.addItemListener(lSymItem);
	}
    
    /**
     * A change is reported as soon as the selected unit key differs from the H timer's stored key,
     * or either time field differs from its timer. The superclass decides only when all of these
     * match.
     */
    public boolean checkChanged() {
        AsymPulseGeneratorParameter paramObj = (AsymPulseGeneratorParameter)fParameterReference;

        if (!paramObj.getHTimer().getParamTime().getUnitKey().equals(((TimeUnit) cobTimeUnit.getSelectedItem()).getUnitKey()))
            return true;
        if (impulseLength.checkChanged(paramObj.getHTimer().getParamTime()))
            return true;
        if (pauseLength.checkChanged(paramObj.getLTimer().getParamTime()))
            return true;
        return super.checkChanged();
    }
    /**
     * The impulse field is validated before the pause field, and checking stops at the first
     * invalid one. The superclass check runs only when both pass.
     */
    public boolean checkFieldContents() {
        if (!impulseLength.checkFieldContents())
            return false;
        if (!pauseLength.checkFieldContents())
            return false;
        return super.checkFieldContents();
    }
    public void loadFieldContents() {
        super.loadFieldContents();
        AsymPulseGeneratorParameter apgp = (AsymPulseGeneratorParameter)fParameterReference;

        Timer hTimer = apgp.getHTimer();

        // fill combo box
        TimeUnit[] availableTimeUnits = hTimer.getAvailableTimeUnitObjects();
        // A DefaultComboBoxModel built from a non-empty array selects its first item. That item
        // stays selected if no unit key below matches the stored one.
        DefaultComboBoxModel timeUnitModel = new DefaultComboBoxModel(availableTimeUnits);
        cobTimeUnit.setModel(timeUnitModel);

        // select current time unit
        String timeUnitKey = hTimer.getParamTime().getUnitKey();
        for (int i = 0; i < availableTimeUnits.length; i++) {
            if (availableTimeUnits[i].getUnitKey().equals(timeUnitKey)) {
                // Changing the selection may fire the item listener, which converts both fields to
                // this unit. The values loaded afterwards replace whatever that conversion
                // produced.
                cobTimeUnit.setSelectedIndex(i);
                break;
            }
        }


        // set units
        String timeUnit = Language.getString(timeUnitKey, hTimer.getParamTime().getDefaultUnitString());
        impulseLengthUnit.setText(timeUnit);
        pauseLengthUnit.setText(timeUnit);
        
        // set values
        impulseLength.loadFieldContents(apgp.getHTimer().getParamTime());
        pauseLength.loadFieldContents(apgp.getLTimer().getParamTime());
    }

    public void setLabels() {
        super.setLabels();
        impulseLengthBorderPanel.setTitle(
            Language.getString("dialog.parameter.asymPulseGenerator.impulseLength", 
            "Impulse length"));
        impulsePauseBorderPanel.setTitle(
            Language.getString("dialog.parameter.asymPulseGenerator.impulsePause",
            "Impulse pause"));
        timeUnitBorderPanel.setTitle(
            Language.getString("dialog.parameter.timeUnit",
            "Time unit"));
    }

    public void storeFieldContents () {
        super.storeFieldContents();
        AsymPulseGeneratorParameter paramObj = (AsymPulseGeneratorParameter)fParameterReference;


        // The unit comes from the combo, not from the timer, so a unit changed in the dialog is
        // saved even when the field values are unchanged.
        String unitKey = ((TimeUnit) cobTimeUnit.getSelectedItem()).getUnitKey();
        // Both timers get the selected unit key, with zero in the other two arguments, before the
        // fields store their values. This way impulse and pause end up in the same unit.
        paramObj.getHTimer().setParamTime(0, 0, unitKey);
        paramObj.getLTimer().setParamTime(0, 0, unitKey);

        impulseLength.storeFieldContents(paramObj.getHTimer().getParamTime());
        pauseLength.storeFieldContents(paramObj.getLTimer().getParamTime());
    }
    void timeUnit_itemStateChanged() {
        AsymPulseGeneratorParameter paramObj = (AsymPulseGeneratorParameter)fParameterReference;

        String timeUnitString = Language.getString(((TimeUnit) cobTimeUnit.getSelectedItem()).getUnitKey());
        int i = cobTimeUnit.getSelectedIndex();
        if (i < 0) i = 0;
        String unitKey = ((TimeUnit) cobTimeUnit.getSelectedItem()).getUnitKey();

        impulseLengthUnit.setText(timeUnitString);
        pauseLengthUnit.setText(timeUnitString);

        // Both fields are converted, so they stay in the unit now shown in the combo and the
        // labels.
        impulseLength.changeTimeUnit(unitKey);
        pauseLength.changeTimeUnit(unitKey);

    }

}
