/*
 * Edits an analog trigger parameter: a measurement range, an on and an off threshold, and the
 * number of decimal places. The constructor builds the layout once through lazy getters, and each
 * getter creates its component on the first call and returns the cached one after that.
 * loadFieldContents copies values from fParameterReference into the fields, checkChanged and
 * checkFieldContents inspect them, and storeFieldContents writes them back. Each of these also
 * delegates to the inherited protection panel. Those methods cast fParameterReference to
 * AnalogTriggerParameter, BlockParameter and Analog, so it must be all three.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogTriggerParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AnalogTriggerPanel extends AbstractProtectionPanel {

  /**
   * A null field means its getter has not run yet. fDecimalPlacesPanel has no getter; it is
   * assigned only in getParameterPanel, and the methods below use it without a null check, so they
   * rely on the constructor having built the parameter panel.
   */
  private BorderJPanel ivjBorderJpanel = null;
  private DecimalPlacePanel fDecimalPlacesPanel;
  private JLabel ivjJLabelHighTrigger = null;
  private JLabel ivjJLabelLowTrigger = null;
  private javax.swing.JPanel ivjParameterPanel = null;
  private DE.allevel.ad.logo.dialog.comp.MeasurementPanel ivjMeasurementRange = null;
  private DE.allevel.ad.logo.dialog.comp.IntegerOrReferencePanel ivjHighTrigger = null;
  private DE.allevel.ad.logo.dialog.comp.IntegerOrReferencePanel ivjLowTrigger = null;


public AnalogTriggerPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
	super(panels, parameterReference, simulationMode);
	// The cast requires an AnalogTriggerParameter, whose block's hardware getParameterPanel also
	// reads to decide whether the threshold fields offer references.
	addParameterPane(getParameterPanel((AnalogTriggerParameter)parameterReference));
}


/**
 * Returns true as soon as any field reports a change. It checks the thresholds, measurement range
 * and decimal places before the inherited fields, and the superclass decides only when none of
 * these changed.
 */
public boolean checkChanged() {
  if (getHighTrigger().checkChanged())
    return true;
  if (getLowTrigger().checkChanged())
    return true;
	if (getMeasurementRange().checkChanged())
		return true;
  if (fDecimalPlacesPanel.checkChanged()) {
  	return true;
  }
    
	return super.checkChanged();
}


/**
 * Validates in the same order as checkChanged and stops at the first failure, so the fields after
 * a failing one are not checked.
 */
public boolean checkFieldContents() {
  if (!getHighTrigger().checkValue(true))
    return false;
  if (!getLowTrigger().checkValue(true))
    return false;
	if (!getMeasurementRange().checkValue(true))
		return false;
	if (!fDecimalPlacesPanel.checkFieldContents()) {
		return false;
	}	
	return super.checkFieldContents();
}


/**
 * Builds a titled two-column grid: labels in column 0 and threshold inputs in column 1, with high
 * in row 0 and low in row 1.
 */
private BorderJPanel getBorderJpanel() {
	if (ivjBorderJpanel == null) {
		try {
			// The field is assigned before the grid is filled, so the nested getBorderJpanel()
			// calls below return this same instance instead of recursing.
			ivjBorderJpanel = new BorderJPanel();
			ivjBorderJpanel.setName("BorderJpanel");
			ivjBorderJpanel.setTitle("Trigger");
			ivjBorderJpanel.setLayout(new java.awt.GridBagLayout());
			
			java.awt.GridBagConstraints constraintsJLabelHighTrigger = null;
      constraintsJLabelHighTrigger = new java.awt.GridBagConstraints();
      constraintsJLabelHighTrigger.gridx = 0; constraintsJLabelHighTrigger.gridy = 0;
      // Only the row-0 cells carry weights. With weightx 1.0 in both columns, extra width is
      // shared between labels and inputs, and extra height goes to the high row alone.
      constraintsJLabelHighTrigger.weightx = 1.0;
      constraintsJLabelHighTrigger.weighty = 1.0;
      constraintsJLabelHighTrigger.anchor = java.awt.GridBagConstraints.WEST;
			getBorderJpanel().add(getJLabelHighTrigger(), constraintsJLabelHighTrigger);

      java.awt.GridBagConstraints constraintsJLabelLowTrigger = null;
			constraintsJLabelLowTrigger = new java.awt.GridBagConstraints();
			constraintsJLabelLowTrigger.gridx = 0; constraintsJLabelLowTrigger.gridy = 1;
			constraintsJLabelLowTrigger.anchor = java.awt.GridBagConstraints.WEST;
			getBorderJpanel().add(getJLabelLowTrigger(), constraintsJLabelLowTrigger);

      java.awt.GridBagConstraints constraintsHighTrigger = null;
			constraintsHighTrigger = new java.awt.GridBagConstraints();
			constraintsHighTrigger.gridx = 1; constraintsHighTrigger.gridy = 0;
			constraintsHighTrigger.weightx = 1.0;
			constraintsHighTrigger.weighty = 1.0;
			// BOTH fill stretches the input across its whole cell, while the labels keep their
			// natural size and sit at the west edge.
			constraintsHighTrigger.fill = java.awt.GridBagConstraints.BOTH;
			getBorderJpanel().add(getHighTrigger(), constraintsHighTrigger);

      java.awt.GridBagConstraints constraintsLowTrigger = null;
			constraintsLowTrigger = new java.awt.GridBagConstraints();
			constraintsLowTrigger.gridx = 1; constraintsLowTrigger.gridy = 1;
			constraintsLowTrigger.fill = java.awt.GridBagConstraints.BOTH;
			getBorderJpanel().add(getLowTrigger(), constraintsLowTrigger);
		} catch (java.lang.Throwable ivjExc) {
			// handleException has an empty body, so after a failure here the getter still returns
			// the partly built panel.
			handleException(ivjExc);
		}
	}
	return ivjBorderJpanel;
}


private DE.allevel.ad.logo.dialog.comp.IntegerOrReferencePanel getHighTrigger() {
  if (ivjHighTrigger == null) {
      try {
          ivjHighTrigger = new DE.allevel.ad.logo.dialog.comp.IntegerOrReferencePanel();
          ivjHighTrigger.setName("HighTrigger");
          // These absolute bounds only hold until the GridBagLayout parent lays its children out.
          ivjHighTrigger.setBounds(121, 16, 70, 22);
      } catch (java.lang.Throwable ivjExc) {
          handleException(ivjExc);
      }
  }
  return ivjHighTrigger;
}


private JLabel getJLabelHighTrigger() {
	if (ivjJLabelHighTrigger == null) {
		try {
			ivjJLabelHighTrigger = new JLabel();
			ivjJLabelHighTrigger.setName("JLabelHighTrigger");
			ivjJLabelHighTrigger.setFont(new java.awt.Font("dialog", 0, 12));
			// This text stays only until setLabels replaces it with the localized "On" string.
			ivjJLabelHighTrigger.setText("oben");
      ivjJLabelHighTrigger.setBounds(11, 16, 108, 22);
			ivjJLabelHighTrigger.setForeground(java.awt.Color.black);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjJLabelHighTrigger;
}


private JLabel getJLabelLowTrigger() {
  if (ivjJLabelLowTrigger == null) {
      try {
          ivjJLabelLowTrigger = new JLabel();
          ivjJLabelLowTrigger.setName("JLabelLowTrigger");
          ivjJLabelLowTrigger.setFont(new java.awt.Font("dialog", 0, 12));
          // setLabels replaces this text with the localized "Off" string.
          ivjJLabelLowTrigger.setText("unten");
          ivjJLabelLowTrigger.setBounds(11, 43, 108, 22);
          ivjJLabelLowTrigger.setForeground(java.awt.Color.black);
      } catch (java.lang.Throwable ivjExc) {
          handleException(ivjExc);
      }
  }
  return ivjJLabelLowTrigger;
}


private DE.allevel.ad.logo.dialog.comp.IntegerOrReferencePanel getLowTrigger() {
  if (ivjLowTrigger == null) {
      try {
          ivjLowTrigger = new DE.allevel.ad.logo.dialog.comp.IntegerOrReferencePanel();
          ivjLowTrigger.setName("LowTrigger");
          ivjLowTrigger.setBounds(121, 43, 70, 22);
      } catch (java.lang.Throwable ivjExc) {
          handleException(ivjExc);
      }
  }
  return ivjLowTrigger;
}


private DE.allevel.ad.logo.dialog.comp.MeasurementPanel getMeasurementRange() {
	if (ivjMeasurementRange == null) {
		try {
			ivjMeasurementRange = new DE.allevel.ad.logo.dialog.comp.MeasurementPanel();
			ivjMeasurementRange.setName("MeasurementRange");
			ivjMeasurementRange.setLocation(1, 1);
			// The range panel is bound to the parameter's measurement once, at creation;
			// loadFieldContents then fills it from that model.
			ivjMeasurementRange.setModel(((AnalogTriggerParameter)fParameterReference).getMeasurement());
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjMeasurementRange;
}


/**
 * Lays out three rows across two columns: the measurement range spans row 0, the trigger box and a
 * blank filler share row 1, and decimal places span row 2.
 */
private JPanel getParameterPanel(AnalogTriggerParameter parameterReference) {
	if (ivjParameterPanel == null) {
		try {
			ivjParameterPanel = new javax.swing.JPanel();
			ivjParameterPanel.setName("ParameterPanel");
			ivjParameterPanel.setLayout(new java.awt.GridBagLayout());
      
      java.awt.GridBagConstraints constraintsMeasurementRange = null;
			constraintsMeasurementRange = new java.awt.GridBagConstraints();
			constraintsMeasurementRange.gridx = 0; constraintsMeasurementRange.gridy = 0;
			// Rows 0, 1 and 2 each get weighty 1.0 from one of their cells, so extra height is
			// split evenly among them.
			constraintsMeasurementRange.weighty = 1.0;
      constraintsMeasurementRange.gridwidth = 2;
			constraintsMeasurementRange.fill = java.awt.GridBagConstraints.BOTH;
			ivjParameterPanel.add(getMeasurementRange(), constraintsMeasurementRange);

      java.awt.GridBagConstraints constraintsBorderJpanel = null;
			constraintsBorderJpanel = new java.awt.GridBagConstraints();
			constraintsBorderJpanel.gridx = 0; constraintsBorderJpanel.gridy = 1;
			constraintsBorderJpanel.weightx = 1.0;
			constraintsBorderJpanel.weighty = 1.0;
			// HORIZONTAL fill widens the trigger box but keeps its natural height within the row.
			constraintsBorderJpanel.fill = java.awt.GridBagConstraints.HORIZONTAL;
			ivjParameterPanel.add(getBorderJpanel(), constraintsBorderJpanel);
			
			// add empty panel to fill unspecified space
			java.awt.GridBagConstraints constraintsEmptyPanel = null;
			constraintsEmptyPanel = new java.awt.GridBagConstraints();
			constraintsEmptyPanel.gridx = 1; constraintsEmptyPanel.gridy = 1;
			constraintsEmptyPanel.weightx = 1.0;
			// The filler and the trigger box both have weightx 1.0, so the trigger box gets about
			// half of any surplus width rather than all of it.
			ivjParameterPanel.add(new JPanel(), constraintsEmptyPanel);
			
			
			fDecimalPlacesPanel = new DecimalPlacePanel();
			java.awt.GridBagConstraints constraintsDecimalPlaces = null;
			constraintsDecimalPlaces = new java.awt.GridBagConstraints();
			constraintsDecimalPlaces.gridx = 0; constraintsDecimalPlaces.gridy = 2;
			// The SOUTHWEST anchor keeps decimal places at the bottom-left of their row, with 5
			// pixels of inset on each side.
			constraintsDecimalPlaces.anchor = java.awt.GridBagConstraints.SOUTHWEST;
			constraintsDecimalPlaces.weighty = 1.0;
			constraintsDecimalPlaces.gridwidth = 2;
			constraintsDecimalPlaces.insets = new java.awt.Insets(0, 5, 0, 5);
			ivjParameterPanel.add(fDecimalPlacesPanel, constraintsDecimalPlaces);
			
			// When the block's hardware lacks "AnalogTrigger_ref", both thresholds hide their
			// reference choice.
			if (!parameterReference.getBlock().getHardware().supports("AnalogTrigger_ref")) {
		      // ivjHighTrigger and ivjLowTrigger are non-null here only because getBorderJpanel
		      // above created them through their getters. Reordering these steps would throw a
		      // NullPointerException, which is caught and passed to handleException.
		      ivjHighTrigger.setReferenceVisability(false);
		      ivjLowTrigger.setReferenceVisability(false);
			}
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjParameterPanel;
}


public Dimension getPreferredSize() {
  // Fixed at 400 by 390 pixels, regardless of content or language.
  return new Dimension(400, 390);
}


private void handleException(java.lang.Throwable exception) { }


/**
 * Loads the inherited fields first, then the range, then both thresholds, then the decimal places.
 */
public void loadFieldContents() {
	super.loadFieldContents();
	try {
	  // A ProgramException from the range is printed, and loading continues with the remaining
	  // fields.
	  getMeasurementRange().loadFieldContents();
	} catch (ProgramException e) {
		e.printStackTrace();
	}
	
	AnalogTriggerParameter analogTriggerParameter = (AnalogTriggerParameter) fParameterReference;
	
  WiringDiagram wiringDiagram = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram();
  Block nonIncludedBlock = ((BlockParameter) fParameterReference).getBlock();
  // The parameter's own block is passed in, and the resulting list feeds both threshold fields, so
  // they offer the same choices. The list is set before setProperties hands each field its current
  // on or off value.
  ArrayList blocksForReference = wiringDiagram.getBlocksForReference(nonIncludedBlock, true);
  getHighTrigger().setReferenceList(blocksForReference);
  getLowTrigger().setReferenceList(blocksForReference);	
  getHighTrigger().setProperties(analogTriggerParameter.getOn());
  getLowTrigger().setProperties(analogTriggerParameter.getOff());
	
  // The decimal panel is bound to the parameter, cast to Analog, right before it loads.
  fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
  fDecimalPlacesPanel.loadFieldContents();
}


public void setLabels() {
	super.setLabels();
	getMeasurementRange().setLabels();
	// Replaces the placeholder texts set in the getters with localized strings.
	getBorderJpanel().setTitle(Language.getString("dialog.parameter.analogTrigger.triggerBorder", "Treshold"));
	getJLabelHighTrigger().setText(Language.getString("dialog.parameter.analog.on" , "On"));
	getJLabelLowTrigger().setText(Language.getString("dialog.parameter.analog.off" , "Off"));
	
	fDecimalPlacesPanel.setLabels();
}


/**
 * Writes back in the same order as loading: inherited fields, range, on and off thresholds, then
 * decimal places.
 */
public void storeFieldContents() {
	super.storeFieldContents();
  AnalogTriggerParameter analogTriggerParameter = (AnalogTriggerParameter) fParameterReference;
	getMeasurementRange().storeFieldContents();
	analogTriggerParameter.setOnTriggerProperties(getHighTrigger().getValue());
	analogTriggerParameter.setOffTriggerProperties(getLowTrigger().getValue());
	
	// Rebinding before storing makes the decimal panel write to the current fParameterReference
	// even if loadFieldContents was never called.
	fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
	fDecimalPlacesPanel.storeFieldContents();
}


}
