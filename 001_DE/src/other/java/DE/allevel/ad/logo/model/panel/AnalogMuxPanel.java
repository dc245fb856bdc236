/*
 * Parameter panel for an analog multiplexer block with four P fields and a decimal-place panel,
 * built on the protection panel base class. initComponents builds one GridBagLayout pane and hands
 * it to addParameterPane. loadFieldContents gives each P field the wiring diagram's referenceable
 * blocks and then its stored properties. checkChanged, checkFieldContents and storeFieldContents
 * each call the superclass first, then handle P1 to P4 and the decimal panel in that order. Every
 * method casts the parameter object to AnalogMuxParameter, BlockParameter or Analog, so the
 * parameter passed in must be all three.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferencePanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogMuxParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The AnalogMuxPanel. Can be used to set analog multiplexer parameters.
 *
 * @see AnalogMuxParameter
 */
public class AnalogMuxPanel extends AbstractProtectionPanel {

  /**
   * Each P field takes a reference list and a properties object from the parameter and returns its
   * edited value through getValue.
   */
  private IntegerOrReferencePanel fP1;
  private IntegerOrReferencePanel fP3;
  private IntegerOrReferencePanel fP2;
  private IntegerOrReferencePanel fP4;
  /**
   * Reads and writes through the parameter cast to Analog, which setAnalog supplies before each
   * load or store.
   */
  private DecimalPlacePanel fDecimalPlacesPanel;

  /**
   * Ein Defaultkonstruktor.
   */
  public AnalogMuxPanel() {
  }

  /**
   * The AnalogMuxPanel's constructor. All necessary fields will be initialized.
   *
   * @param panels
   *          the parameter panels container.
   * @param parameterReference
   *          a reference to block parameter.
   * @param simulationMode
   *          <code>true</code> if this dialog is to be displayed in simulation mode.
   */
  public AnalogMuxPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
    // initComponents runs after super returns, so the P fields and decimal panel exist before any
    // load, check or store call.
    super(panels, parameterReference, simulationMode);
    initComponents();
  }

  /**
   * Beinhaltet alle notwendigen Elemente um das Panel darzustellen.
   */
  private void initComponents() {
    JPanel parameterPanel = new JPanel(new GridBagLayout());
    // Empty border of 5 pixels on top and left only, nothing on the bottom or right.
    parameterPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
    addParameterPane(parameterPanel);
    GridBagConstraints gbc = null;

    // P1
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    parameterPanel.add(new JLabel(Language.getString("dialog.parameter.analogMux.p1", "P1")), gbc);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    fP1 = new IntegerOrReferencePanel();
    parameterPanel.add(fP1, gbc);

    // P2
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    // A column's weight is the largest weightx in it. With this label at 1.0, extra width is
    // shared between the label column and the field column, not given to the field column alone.
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    parameterPanel.add(new JLabel(Language.getString("dialog.parameter.analogMux.p2", "P2")), gbc);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    fP2 = new IntegerOrReferencePanel();
    parameterPanel.add(fP2, gbc);

    // P3
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    parameterPanel.add(new JLabel(Language.getString("dialog.parameter.analogMux.p3", "P3")), gbc);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    fP3 = new IntegerOrReferencePanel();
    parameterPanel.add(fP3, gbc);

    // P4
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    parameterPanel.add(new JLabel(Language.getString("dialog.parameter.analogMux.p4", "P4")), gbc);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    fP4 = new IntegerOrReferencePanel();
    parameterPanel.add(fP4, gbc);

    // decimal places
    gbc = new GridBagConstraints();
    // The decimal panel sits in the label column, row 4, in one cell.
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    fDecimalPlacesPanel = new DecimalPlacePanel();
    parameterPanel.add(fDecimalPlacesPanel, gbc);
  }

  /**
   * Only the decimal panel is relabelled here. The P labels get their text once, in
   * initComponents.
   */
  @Override
  public void setLabels() {
    // call super
    super.setLabels();

    // set labels
    fDecimalPlacesPanel.setLabels();
  }

  @Override
  public void loadFieldContents() {
    // call super
    super.loadFieldContents();

    // collect the blocks that may be referenced, excluding the current block
    WiringDiagram wd = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram();
    Block owner = ((BlockParameter) fParameterReference).getBlock();
    // The same list instance is handed to all four P fields.
    ArrayList sortedList = wd.getBlocksForReference(owner, true);

    // set list for combo boxes
    fP1.setReferenceList(sortedList);
    fP2.setReferenceList(sortedList);
    fP3.setReferenceList(sortedList);
    fP4.setReferenceList(sortedList);

    // Properties are loaded only after every reference list is set.
    fP1.setProperties(((AnalogMuxParameter) fParameterReference).getP1Properties());
    fP2.setProperties(((AnalogMuxParameter) fParameterReference).getP2Properties());
    fP3.setProperties(((AnalogMuxParameter) fParameterReference).getP3Properties());
    fP4.setProperties(((AnalogMuxParameter) fParameterReference).getP4Properties());

    // update decimal place panel
    fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
    fDecimalPlacesPanel.loadFieldContents();
  }

  @Override
  public boolean checkChanged() {
    // The || short-circuits: once one part reports a change, the later checkChanged calls are
    // skipped.
    return super.checkChanged() || fP1.checkChanged() || fP2.checkChanged() || fP3.checkChanged()
            || fP4.checkChanged() || fDecimalPlacesPanel.checkChanged();
  }

  @Override
  public boolean checkFieldContents() {
    // Beyond super, P1..P4 and then the decimal places are checked, in order, stopping at the
    // first invalid one.
    return super.checkFieldContents() && fP1.checkValue(true) && fP2.checkValue(true) && fP3.checkValue(true)
            && fP4.checkValue(true) && fDecimalPlacesPanel.checkFieldContents();
  }

  @Override
  public void storeFieldContents() {
    // call super
    super.storeFieldContents();

    // store values
    ((AnalogMuxParameter) fParameterReference).setP1Properties(fP1.getValue());
    ((AnalogMuxParameter) fParameterReference).setP2Properties(fP2.getValue());
    ((AnalogMuxParameter) fParameterReference).setP3Properties(fP3.getValue());
    ((AnalogMuxParameter) fParameterReference).setP4Properties(fP4.getValue());

    // store values of decimal places panel
    fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
    fDecimalPlacesPanel.storeFieldContents();
  }

}
