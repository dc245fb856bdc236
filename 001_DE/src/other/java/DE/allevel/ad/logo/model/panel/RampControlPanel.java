/*
 * Lets the user edit a ramp-control block: a rate, a maximum level, a start/stop offset and two
 * levels, each level being either an integer or a reference to another block. It builds on the
 * amplifier panel, hides that panel's sensor selection, and appends one grid of labels and
 * editors. loadFieldContents copies the values from the RampControlParameter into the editors and
 * storeFieldContents writes them back. checkChanged and checkFieldContents test this panel's own
 * fields first and defer to the superclass only when all of those pass. The constructor must run
 * initComponents before any load, because the editor fields are created there.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferencePanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.RampControlParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * The parameter reference must be both a BlockParameter and a RampControlParameter, or the casts
 * in load and store throw ClassCastException.
 */
public class RampControlPanel extends AmplifierPanel {

    private EditableNumericSpinner fRate;
    private IntegerOrReferencePanel fRamp1;
    private IntegerOrReferencePanel fRamp2;
    private EditableNumericSpinner fMaxOutput;
    private EditableNumericSpinner fStartStopOffset;

    public RampControlPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);

        initComponents();
    }

    protected void initComponents() {
        // Runs first so the inherited components, including the measurement panel hidden on the
        // next line, are built before this panel adds to them.
        super.initComponents();

        fMeasurementPanel.getSensorSelectionPanel().setVisible(false);
        // Grid layout: labels sit in column 0 and editors in column 1 on rows 1 to 5, framed by
        // separators on rows 0 and 6 that span three columns.
        JPanel rampPanel = new JPanel(new GridBagLayout());
        addParameterPanel(rampPanel);

        GridBagConstraints gbc;
        
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0,0,5,0);
        rampPanel.add(new JSeparator(), gbc);
        
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST; 
        gbc.weightx = 0.0; 
        gbc.weighty = 0.0; 
        gbc.insets = new Insets(3,3,3,0);
        rampPanel.add(new JLabel(Language.getString("dialog.parameter.ramp.rate", "Rate")), gbc);

        // The rate spinner and its unit label share a BorderLayout, so the spinner takes the free
        // width and the unit stays on the right.
        JPanel ratePanel = new JPanel(new BorderLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST; 
        gbc.weightx = 1.0; 
        gbc.weighty = 0.0; 
        gbc.insets = new Insets(3,6,3,3);
        rampPanel.add(ratePanel, gbc);
        
        fRate = new EditableNumericSpinner();
        ratePanel.add(fRate);

        // The two leading spaces keep the unit text from touching the spinner.
        JLabel label = new JLabel("  " + Language.getString("dialog.parameter.ramp.rateUnit", "Steps/s"));
        ratePanel.add(label, BorderLayout.EAST);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST; 
        gbc.weightx = 0.0; 
        gbc.weighty = 0.0; 
        gbc.insets = new Insets(3,3,3,0);
        rampPanel.add(new JLabel(Language.getString("dialog.parameter.ramp.maxAQ", "Max. Level")), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST; 
        gbc.weightx = 1.0; 
        gbc.weighty = 0.0; 
        gbc.insets = new Insets(3,6,3,3);
        fMaxOutput = new EditableNumericSpinner();
        rampPanel.add(fMaxOutput, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.WEST; 
        gbc.weightx = 0.0; 
        gbc.weighty = 0.0; 
        gbc.insets = new Insets(3,3,3,0);
        rampPanel.add(new JLabel(Language.getString("dialog.parameter.ramp.startStop", "Start/Stop offset")), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.WEST; 
        gbc.weightx = 1.0; 
        gbc.weighty = 0.0; 
        gbc.insets = new Insets(3,6,3,3);
        fStartStopOffset = new EditableNumericSpinner();

        JPanel startStopOffsetPanel = new JPanel(new BorderLayout());
        startStopOffsetPanel.add(fStartStopOffset);
        // With the default unit string this shows "(100ms)" beside the offset spinner.
        startStopOffsetPanel.add(new JLabel("  (100" + Language.getString("dialog.parameter.message.menu.tickerTimeUnit", "ms") + ")"), BorderLayout.EAST);
        
        rampPanel.add(startStopOffsetPanel, gbc);
        
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.weightx = 1.0; 
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0,3,0,0);
        // Unlike the other label cells, this one has weightx 1.0 and no bottom inset.
        rampPanel.add(new JLabel(Language.getString("dialog.parameter.ramp.ramp1", "Level 1")), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.weightx = 1.0; 
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST; 
        fRamp1 = new IntegerOrReferencePanel();
        rampPanel.add(fRamp1, gbc);
        
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.anchor = GridBagConstraints.WEST; 
        gbc.weightx = 0.0; 
        gbc.weighty = 0.0; 
        gbc.insets = new Insets(0,3,0,0);
        rampPanel.add(new JLabel(Language.getString("dialog.parameter.ramp.ramp2", "Level 2")), gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.weightx = 1.0; 
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST; 
        fRamp2 = new IntegerOrReferencePanel();
        rampPanel.add(fRamp2, gbc);
        
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(3,0,0,0);
        rampPanel.add(new JSeparator(), gbc);
    }

    public void loadFieldContents() {
        super.loadFieldContents();
        
        // The block that owns this parameter supplies the wiring diagram and is also passed as
        // notIncluded when the reference lists are built.
        WiringDiagram wiringDiagram = ((BlockParameter)fParameterReference).getBlock().getWiringDiagram();
        Block notIncluded = ((BlockParameter)fParameterReference).getBlock();
        
        // Each level panel gets its own list from a separate call, and both lists are set before
        // the stored values are loaded.
        fRamp1.setReferenceList(wiringDiagram.getBlocksForReference(notIncluded, true));
        fRamp2.setReferenceList(wiringDiagram.getBlocksForReference(notIncluded, true));
        
        fRate.setProperties(((RampControlParameter)fParameterReference).getRate());
        fMaxOutput.setProperties(((RampControlParameter)fParameterReference).getMaxOutput());
        fStartStopOffset.setProperties(((RampControlParameter)fParameterReference).getStartStopOffset());
        fRamp1.setProperties(((RampControlParameter)fParameterReference).getRamp1());
        fRamp2.setProperties(((RampControlParameter)fParameterReference).getRamp2());
    }

    public void storeFieldContents() {
        // The superclass stores its fields first, then each editor's value is written into the
        // matching RampControlParameter setter.
        super.storeFieldContents();
        
        ((RampControlParameter)fParameterReference).setRate(fRate.getValueProperties());
        ((RampControlParameter)fParameterReference).setMaxOutput(fMaxOutput.getValueProperties());
        ((RampControlParameter)fParameterReference).setStartStopOffset(fStartStopOffset.getValueProperties());
        ((RampControlParameter)fParameterReference).setRamp1(fRamp1.getValue());
        ((RampControlParameter)fParameterReference).setRamp2(fRamp2.getValue());
    }

    public boolean checkChanged() {
        // Returns true at the first changed field, so the superclass is asked only when none of
        // the five fields here changed.
        if (fRate.checkChanged()) return true;
        if (fMaxOutput.checkChanged()) return true;
        if (fStartStopOffset.checkChanged()) return true;
        if (fRamp1.checkChanged()) return true;
        if (fRamp2.checkChanged()) return true;

        return super.checkChanged();
    }
    
    public boolean checkFieldContents() {
        // Stops at the first field that fails its check, so the superclass is validated only when
        // all five fields here pass.
        if (!fRate.checkValue(true)) return false;
        if (!fMaxOutput.checkValue(true)) return false;
        if (!fStartStopOffset.checkValue(true)) return false;
        if (!fRamp1.checkValue(true)) return false;
        if (!fRamp2.checkValue(true)) return false;

        return super.checkFieldContents();
    }

    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // In simulation mode the inherited preferred height grows by 20 pixels; otherwise the size
        // is left as the superclass reports it.
        if (fSimulationMode) {
            preferredSize.height += 20;
        }
        return preferredSize;
    }
}
