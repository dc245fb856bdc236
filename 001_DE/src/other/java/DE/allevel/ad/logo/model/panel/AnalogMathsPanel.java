package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.EnOutputOptionsPanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferencePanel;
import DE.allevel.ad.logo.dialog.comp.OperatorOptionsPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogMathsParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The AnalogMathsPanel Providing Parameter Dialog for AnalogMaths.
 *
 * @see AnalogMathsParameter
 */
public class AnalogMathsPanel extends AbstractProtectionPanel {

  private IntegerOrReferencePanel fP1;
  private IntegerOrReferencePanel fP3;
  private IntegerOrReferencePanel fP2;
  private IntegerOrReferencePanel fP4;
  /**
   * One operator between each pair of values, in the order P1 OP1 P2 OP2 P3 OP3 P4. Indexes 0..2
   * match the operator indexes in the parameter.
   */
  private OperatorOptionsPanel fOp[] = new OperatorOptionsPanel[3];
  private DecimalPlacePanel fDecimalPlacesPanel;
  private EnOutputOptionsPanel fEnOutputOptionsPanel;

  /**
   * Ein Defaultkonstruktor.
   */
  public AnalogMathsPanel() {
  }

  /**
   * The AnalogMathsPanel's constructor. All necessary fields will be initialized.
   *
   * @param panels
   *          the parameter panels container.
   * @param parameterReference
   *          a reference to block parameter.
   * @param simulationMode
   *          <code>true</code> if this dialog is to be displayed in simulation mode.
   */
  public AnalogMathsPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
    // initComponents runs after the base class has been set up, because it calls addParameterPane.
    super(panels, parameterReference, simulationMode);
    initComponents();
  }

  /**
   * Beinhaltet alle notwendigen Elemente um das Panel darzustellen.
   */
  private void initComponents() {
    // The value grid goes to NORTH and the decimal/EN options go to SOUTH of this panel.
    JPanel mainPanel = new JPanel(new BorderLayout());
    addParameterPane(mainPanel);

    // parameter panel. contains P fields
    JPanel parameterPanel = new JPanel(new GridBagLayout());
    // One constraints object is reused for every add. GridBagLayout copies the constraints when a
    // component is added, so changing gbc later does not affect earlier components. The insets set
    // below also apply to everything after them, including the components in decimalPanel.
    GridBagConstraints gbc = new GridBagConstraints();

    // P1
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(4, 6, 4, 6);
    gbc.anchor = GridBagConstraints.WEST;
    parameterPanel.add(new JLabel(Language.getString("dialog.parameter.analogMaths.p1", "P1")), gbc);
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    fP1 = new IntegerOrReferencePanel();
    parameterPanel.add(fP1, gbc);

    // OP1
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.WEST;
    parameterPanel.add(new JLabel(Language.getString("dialog.parameter.analogMaths.op1", "OP1")), gbc);
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.WEST;
    // The index ties this panel to slot 0 of fOp and to operator 0 of the parameter, and "this"
    // gives it a back-reference to this panel.
    fOp[0] = new OperatorOptionsPanel(0, this);
    parameterPanel.add(fOp[0], gbc);

    // P2
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.WEST;
    parameterPanel.add(new JLabel(Language.getString("dialog.parameter.analogMaths.p2", "P2")), gbc);
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.WEST;
    fP2 = new IntegerOrReferencePanel();
    parameterPanel.add(fP2, gbc);

    // OP2
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.anchor = GridBagConstraints.WEST;
    parameterPanel.add(new JLabel(Language.getString("dialog.parameter.analogMaths.op2", "OP2")), gbc);
    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.anchor = GridBagConstraints.WEST;
    fOp[1] = new OperatorOptionsPanel(1, this);
    parameterPanel.add(fOp[1], gbc);

    // P3
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.anchor = GridBagConstraints.WEST;
    parameterPanel.add(new JLabel(Language.getString("dialog.parameter.analogMaths.p3", "P3")), gbc);
    gbc.gridx = 1;
    gbc.gridy = 4;
    gbc.anchor = GridBagConstraints.WEST;
    fP3 = new IntegerOrReferencePanel();
    parameterPanel.add(fP3, gbc);

    // OP3
    gbc.gridx = 0;
    gbc.gridy = 5;
    gbc.anchor = GridBagConstraints.WEST;
    parameterPanel.add(new JLabel(Language.getString("dialog.parameter.analogMaths.op3", "OP3")), gbc);
    gbc.gridx = 1;
    gbc.gridy = 5;
    gbc.anchor = GridBagConstraints.WEST;
    fOp[2] = new OperatorOptionsPanel(2, this);
    parameterPanel.add(fOp[2], gbc);

    // P4
    gbc.gridx = 0;
    gbc.gridy = 6;
    gbc.anchor = GridBagConstraints.WEST;
    parameterPanel.add(new JLabel(Language.getString("dialog.parameter.analogMaths.p4", "P4")), gbc);
    gbc.gridx = 1;
    gbc.gridy = 6;
    gbc.anchor = GridBagConstraints.WEST;
    fP4 = new IntegerOrReferencePanel();
    parameterPanel.add(fP4, gbc);

    // decimal place panel
    JPanel decimalPanel = new JPanel(new GridBagLayout());

    // decimal places
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    fDecimalPlacesPanel = new DecimalPlacePanel();
    decimalPanel.add(fDecimalPlacesPanel, gbc);

    // EN output options
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.anchor = GridBagConstraints.WEST;
    fEnOutputOptionsPanel = new EnOutputOptionsPanel();
    decimalPanel.add(fEnOutputOptionsPanel, gbc);

    // add panels to main panel
    mainPanel.add(parameterPanel, BorderLayout.NORTH);
    mainPanel.add(decimalPanel, BorderLayout.SOUTH);

  }

  /**
   * The P/OP captions are read from Language only once, in initComponents. Here only the decimal
   * place panel is relabeled.
   */
  public void setLabels() {
    // call super
    super.setLabels();

    // set labels
    fDecimalPlacesPanel.setLabels();
  }

  /**
   * Load all stored values of the parameter object into the fields.
   */
  public void loadFieldContents() {
    // call super
    super.loadFieldContents();

    // collect the blocks that may be referenced, excluding the current block
    WiringDiagram wd = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram();
    Block owner = ((BlockParameter) fParameterReference).getBlock();
    // All four reference fields share this one list.
    ArrayList sortedList = wd.getBlocksForReference(owner, true);

    // set list for combo boxes
    fP1.setReferenceList(sortedList);
    fP2.setReferenceList(sortedList);
    fP3.setReferenceList(sortedList);
    fP4.setReferenceList(sortedList);

    // update panels
    fP1.setProperties(((AnalogMathsParameter) fParameterReference).getP1Properties());
    fP2.setProperties(((AnalogMathsParameter) fParameterReference).getP2Properties());
    fP3.setProperties(((AnalogMathsParameter) fParameterReference).getP3Properties());
    fP4.setProperties(((AnalogMathsParameter) fParameterReference).getP4Properties());

    // update operator panels
    for (int count = 0; count < ((AnalogMathsParameter) fParameterReference).getOpNum(); count++) {
      fOp[count].setCurrentOperatorCode(((AnalogMathsParameter) fParameterReference).getOperator(count));
      fOp[count].setCurrentOpPRICode(((AnalogMathsParameter) fParameterReference).getOpPRI(count));
      // The back-reference is set again on every load.
      fOp[count].setParentPanel(this);
    }

    // update decimal place panel
    fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
    fDecimalPlacesPanel.loadFieldContents();

    // update EN output options panel
    fEnOutputOptionsPanel.setAnalog((Analog) fParameterReference);
    fEnOutputOptionsPanel.loadFieldContents();
  }

  /**
   * Check whether contents have changed.
   *
   * @return <code>true</code> if some content has changed, <code>false</code> otherwise.
   */
  public boolean checkChanged() {
    // Short-circuits: evaluation stops at the first part that reports a change.
    return super.checkChanged() || fP1.checkChanged() || fP2.checkChanged() || fP3.checkChanged()
            || fP4.checkChanged() || fDecimalPlacesPanel.checkChanged() || fEnOutputOptionsPanel.checkChanged()
            || fOp[0].checkChanged() || fOp[1].checkChanged() || fOp[2].checkChanged();
  }

  /**
   * Checks whether the dialog contents are valid.
   *
   * @return <code>true</code> if all dialog elements contain correct input, <code>false</code> otherwise.
   */
  public boolean checkFieldContents() {
    // Beyond super, only the four P fields are validated, in order, and the check stops at the
    // first failure. Operator, decimal and EN panels are not checked.
    return super.checkFieldContents() && fP1.checkValue(true) && fP2.checkValue(true) && fP3.checkValue(true)
            && fP4.checkValue(true);
  }

  /**
   * Store all dialog values in the parameter object.
   */
  public void storeFieldContents() {
    // call super
    super.storeFieldContents();

    // store values
    ((AnalogMathsParameter) fParameterReference).setP1Properties(fP1.getValue());
    ((AnalogMathsParameter) fParameterReference).setP2Properties(fP2.getValue());
    ((AnalogMathsParameter) fParameterReference).setP3Properties(fP3.getValue());
    ((AnalogMathsParameter) fParameterReference).setP4Properties(fP4.getValue());
    // Same bound as in loadFieldContents: getOpNum must be 3 or less.
    for (int count = 0; count < ((AnalogMathsParameter) fParameterReference).getOpNum(); count++) {
      ((AnalogMathsParameter) fParameterReference).setOperator(count, fOp[count].getCurrentOperatorCode());
      ((AnalogMathsParameter) fParameterReference).setOpPRI(count, fOp[count].getCurrentOpPRICode());
    }

    // store values of decimal places panel
    fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
    // setAnalog is called again so the store targets the current parameter even if it differs from
    // the one loaded.
    fDecimalPlacesPanel.storeFieldContents();

    // store values of EN output panel
    fEnOutputOptionsPanel.setAnalog((Analog) fParameterReference);
    fEnOutputOptionsPanel.storeFieldContents();
  }

  /**
   * id must be 0, 1 or 2.
   */
  public OperatorOptionsPanel getOperatorOptionsPanel(int id) {
    return fOp[id];
  }

  /**
   * Returns the internal array itself, so changes made through it affect this panel.
   */
  public OperatorOptionsPanel[] getOperatorOptionsPanel() {
    return fOp;
  }

}
