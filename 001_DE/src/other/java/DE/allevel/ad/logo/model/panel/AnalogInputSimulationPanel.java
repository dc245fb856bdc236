/*
 * Swing panel for a simulated analog input: a current value and a min/max range that can be
 * switched to automatic. loadFieldContents copies the parameter's current, min and max properties
 * and its auto-range flag into three spinners and a check box. checkFieldContents validates the
 * spinners, and storeFieldContents writes them back to the same parameter object. The min/max
 * controls follow the check box through one enable routine, which runs both after loading and on
 * each click. The two-argument constructor calls initComponents right after super, because every
 * other method uses the fields it creates.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.model.AnalogInputSimulationParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AnalogInputSimulationPanel extends SimulationParameterPanel {

  protected JLabel fSwitchLabel;
  /**
   * Holds the simulated input value, written back with setExternAnalogValue.
   */
  protected DoubleNumericSpinner fCurrentValue;
  /**
   * The min and max spinners are editable only while auto range is off.
   */
  protected DoubleNumericSpinner fMinValue;
  protected DoubleNumericSpinner fMaxValue;
  protected JLabel fCurrentLabel;
  protected JLabel fMinLabel;
  protected JLabel fMaxLabel;
  protected JCheckBox fAutoRangeCheckBox;

  /**
   * Die Standardkonstruktor
   */
  public AnalogInputSimulationPanel() {
  }

  /**
   * Der Standardkonstruktor
   *
   * @param panels
   *          Ein Vektor, der alle Panels enthaelt, die im Dialog angezeigt
   *          werden
   * @param parameterReference
   *          Eine Referenz auf das Parameter-Objekt, das verwendet wird
   */
  public AnalogInputSimulationPanel(Vector panels, Parameter parameterReference) {
    super(panels, parameterReference);
    initComponents();
  }

  /**
   * Konstruktor ruft den Standardkonstruktor auf.
   *
   * @param panels
   * @param parameterReference
   * @param simulationMode
   */
  public AnalogInputSimulationPanel(final Vector panels, final Parameter parameterReference, final boolean simulationMode) {
    this(panels, parameterReference);
  }

  @Override
  public boolean checkFieldContents() {
    boolean superResult;
    superResult = true;

    // Fields are checked in screen order: current, then min, then max. The first invalid one gets
    // focus and the method returns false at once, so the later fields are not checked in that
    // call.
    if (!fCurrentValue.checkValue(true)) {
      fCurrentValue.requestFocus();
      return false;
    }
    if (!fMinValue.checkValue(true)) {
      fMinValue.requestFocus();
      return false;
    }
    if (!fMaxValue.checkValue(true)) {
      fMaxValue.requestFocus();
      return false;
    }
    return superResult;
  }

  /**
   * Auto range selected disables both labels and both spinners; clearing it enables all four
   * again. For example, isSelected() true gives setEnabled(false).
   */
  private void enableDisableMinMax() {
    boolean autoRange = fAutoRangeCheckBox.isSelected();

    fMinLabel.setEnabled(!autoRange);
    fMaxLabel.setEnabled(!autoRange);

    fMinValue.setEnabled(!autoRange);
    fMaxValue.setEnabled(!autoRange);

  }

  protected void initComponents() {
    setLayout(new GridBagLayout());

    GridBagConstraints gbc = null;
    fCurrentValue = new DoubleNumericSpinner();
    fMinValue = new DoubleNumericSpinner();
    fMaxValue = new DoubleNumericSpinner();

    fAutoRangeCheckBox = new JCheckBox("Auto range");

    fCurrentLabel = new JLabel("Current value");
    fMinLabel = new JLabel("Minimal value");
    fMaxLabel = new JLabel("Maximal value");

    // Grid layout: column 1 holds the current value, column 2 a spacer, and columns 3 and 4 min
    // and max. Row 2 holds the check box spanning columns 3 to 4, row 3 the labels and row 4 the
    // spinners.
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(5, 5, 5, 5);
    add(fCurrentLabel, gbc);

    gbc = new GridBagConstraints();
    gbc.gridx = 3;
    gbc.gridy = 2;
    gbc.gridwidth = 2;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(5, 5, 5, 5);
    add(fAutoRangeCheckBox, gbc);

    gbc = new GridBagConstraints();
    gbc.gridx = 3;
    gbc.gridy = 3;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(5, 5, 5, 5);
    add(fMinLabel, gbc);

    gbc = new GridBagConstraints();
    gbc.gridx = 4;
    gbc.gridy = 3;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(5, 5, 5, 5);
    add(fMaxLabel, gbc);

    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 4;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 5, 5, 5);
    add(fCurrentValue, gbc);

    gbc = new GridBagConstraints();
    gbc.gridx = 3;
    gbc.gridy = 4;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 5, 5, 5);
    add(fMinValue, gbc);

    gbc = new GridBagConstraints();
    gbc.gridx = 4;
    gbc.gridy = 4;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(5, 5, 5, 5);
    add(fMaxValue, gbc);

    // Every other cell has weight 0, so this filler at (10,10) takes all extra space and keeps the
    // controls packed toward the top left.
    JPanel fillerPanel = new JPanel();
    gbc = new GridBagConstraints();
    gbc.gridx = 10;
    gbc.gridy = 10;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.insets = new Insets(5, 5, 5, 5);
    add(fillerPanel, gbc);

    // The null-layout panel with a preferred width of 20 plus its insets keeps a fixed gap between
    // the current-value column and the min/max columns.
    final JPanel placeholder = new JPanel(null);
    placeholder.setPreferredSize(new Dimension(20, 0));

    gbc = new GridBagConstraints();
    gbc.gridx = 2;
    gbc.gridy = 3;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.insets = new Insets(5, 5, 5, 5);
    add(placeholder, gbc);

    // Re-applies the enable state on each user click, so the min/max fields track the check box
    // after loading too.
    fAutoRangeCheckBox.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent ae) {
        enableDisableMinMax();
      }
    });
  }

  @Override
  public void loadFieldContents() {
    AnalogInputSimulationParameter p = (AnalogInputSimulationParameter) fParameterReference;
    // The check box is set before enableDisableMinMax runs below, because that method reads its
    // selection state.
    fAutoRangeCheckBox.setSelected(p.isAutoMeasurementRange());

    fCurrentValue.setProperties(p.getExternAnalogValueProperties());
    fMinValue.setProperties(p.getMinValueProperties());
    fMaxValue.setProperties(p.getMaxValueProperties());

    enableDisableMinMax();

  }

  /**
   * Uebertraegt alle notwendigen Zeilentitel aus der Sprachdatei in die
   * Zeilenbeschriftungen.
   */
  @Override
  public void setLabels() {
    // Replaces the fixed texts from initComponents with strings from the language file. The second
    // argument is used when a key is missing.
    fAutoRangeCheckBox.setText(Language.getString("dialog.switch.autoRange", "Auto range"));
    fCurrentLabel.setText(Language.getString("dialog.switch.currentValue", "Current Value"));
    fMinLabel.setText(Language.getString("dialog.switch.minValue.long", "Minimaler Wert"));
    fMaxLabel.setText(Language.getString("dialog.switch.maxValue.long", "Maximaler Wert"));
  }

  @Override
  public void storeFieldContents() {
    AnalogInputSimulationParameter p = (AnalogInputSimulationParameter) fParameterReference;
    // The set event is fired twice: once after the current value and again after the range
    // settings.
    p.setExternAnalogValue(fCurrentValue.getValue());
    p.fireParameterSetEvent();

    p.setAutoMeasurementRange(fAutoRangeCheckBox.isSelected());
    p.setMinValue(fMinValue.getValue());
    p.setMaxValue(fMaxValue.getValue());
    p.fireParameterSetEvent();
  }

}
