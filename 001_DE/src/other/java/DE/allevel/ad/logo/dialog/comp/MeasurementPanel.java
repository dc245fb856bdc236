/*
 * Builds the Swing panel that picks a measurement's sensor and edits that sensor's settings. A
 * combo box lists the available sensors, and a CardLayout shows one sub-panel per sensor class;
 * each sub-panel is created once and cached. Selecting a sensor first stores the visible sub-panel
 * into the outgoing sensor, then copies its properties into the new sensor before loading it. The
 * sub-panels form a chain: SensorPanel edits gain and offset,
 * SensorAdjustableMeasurementRangePanel adds min/max spinners kept in step with gain and offset,
 * and SensorPT100Panel adds unit and resolution buttons. Editing works on a clone of the
 * measurement's sensor, so changes reach the Measurement only through storeFieldContents, which
 * writes back another clone. A Measurement must be supplied, through the constructor or setModel,
 * before loadFieldContents runs.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * Panel that contains the sensor settings for the selected sensor.
 * 
 */
public class MeasurementPanel extends DataInputPanel
{
  /**
   * Renderer to display sensor entries from the model in the JComboBox
   * correctly.
   * 
   */
  private class SensorListCellRenderer extends DefaultListCellRenderer
  {
    /**
     * Shows each sensor by its localized name, looked up by its name key with getName as the
     * fallback text; other values keep the default rendering.
     */
    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus)
    {
      // The superclass call sets the colors, border and default text for the selection and focus
      // state, so only the text needs to be replaced afterwards.
      super.getListCellRendererComponent(list, value, index, isSelected,
          cellHasFocus);

      // The instanceof test lets null and any non-sensor value keep the default text.
      if (value instanceof Measurement.Sensor)
      {
        Measurement.Sensor sensor = (Measurement.Sensor) value;
        setText(Language.getString(sensor.getNameKey(),sensor.getName()));
      }
      return this;
    }
  }

  /**
   * Panel for the PT100 sensor.
   * 
   */
  private static class SensorPT100Panel extends
      SensorAdjustableMeasurementRangePanel
  {
    private BorderJPanel fUnitPanel;

    private JRadioButton fRbFarenheit;

    private JRadioButton fRbCelsius;

    private BorderJPanel fResolutionPanel;

    private JRadioButton fRbOneDegree;

    private JRadioButton fRbTenthDegree;

    /**
     * The superclass constructor runs first, so fGainOffsetPanel, fMeasurementRangePanel and
     * fMessageLabel already exist when initComponents disables or hides them.
     */
    public SensorPT100Panel()
    {
      initComponents();
      initListeners();
    }

    private void initComponents()
    {
      fUnitPanel = new BorderJPanel();
      fUnitPanel.setLayout(new BoxLayout(fUnitPanel, BoxLayout.Y_AXIS));
      fRbCelsius = new JRadioButton("Celsius");
      fRbFarenheit = new JRadioButton("Farenheit");
      ButtonGroup unitGroup = new ButtonGroup();
      unitGroup.add(fRbCelsius);
      unitGroup.add(fRbFarenheit);
      fUnitPanel.add(fRbCelsius);
      fUnitPanel.add(fRbFarenheit);

      fResolutionPanel = new BorderJPanel();
      fResolutionPanel.setLayout(new BoxLayout(fResolutionPanel,
          BoxLayout.Y_AXIS));
      fRbOneDegree = new JRadioButton("x 1");
      fRbTenthDegree = new JRadioButton("x 0.1");
      ButtonGroup resolutionGroup = new ButtonGroup();
      resolutionGroup.add(fRbOneDegree);
      resolutionGroup.add(fRbTenthDegree);
      fResolutionPanel.add(fRbOneDegree);
      fResolutionPanel.add(fRbTenthDegree);

      GridBagConstraints gbc = null;
      // Row 2 puts the unit and resolution boxes below row 0 (range and gain/offset panels) and
      // row 1 (message area), which the parent class lays out.
      int y = 2;

      // GridBagConstraints for the unit chooser panel
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = y;
      gbc.weightx = 1.0;
      GridBagConstraints unitGbc = gbc;
      gbc.fill = GridBagConstraints.BOTH;
      this.add(fUnitPanel, gbc);

      // GridBagConstraints for the resolution chooser panel
      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = y;
      gbc.weightx = 1.0;
      GridBagConstraints resolutionGbc = gbc;
      gbc.fill = GridBagConstraints.BOTH;
      this.add(fResolutionPanel, gbc);

      // The PT100 sensor chooses it's own options so disable
      // the other components.
      Util.setEnabledRecursive(fGainOffsetPanel, false);
      Util.setEnabledRecursive(fMeasurementRangePanel, false);
      fMessageLabel.setVisible(false);
    }

    private void initListeners()
    {
      // Each radio click writes the selection into the sensor and then reloads the whole panel, so
      // the inherited spinners are refreshed from the sensor after the change.
      ActionListener changeListener = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          SensorPT100Panel.this.storeFieldContents();
          try
          {
            SensorPT100Panel.this.loadFieldContents();
          }
          catch (ProgramException e1)
          {
            e1.printStackTrace();
          }

        }
      };

      fRbCelsius.addActionListener(changeListener);
      fRbFarenheit.addActionListener(changeListener);
      fRbOneDegree.addActionListener(changeListener);
      fRbTenthDegree.addActionListener(changeListener);
    }

    /**
     * @see SensorPanel#loadFieldContents()
     */
    public void loadFieldContents() throws ProgramException
    {
      // The superclass loads gain, offset and the min/max range first; only the radio buttons are
      // set here.
      super.loadFieldContents();

      // Change the value of the radio buttons
      Measurement.SensorPT100 pt100 = (Measurement.SensorPT100) fPanelSensor;
      fRbTenthDegree.setSelected(pt100.isHighResolution());
      fRbOneDegree.setSelected(!pt100.isHighResolution());

      // Any unit other than "farenheit" selects Celsius.
      if (pt100.getUnit().equals("farenheit"))
      {
        fRbFarenheit.setSelected(true);
      }
      else
      {
        // if unit is unkown use celsius
        fRbCelsius.setSelected(true);
      }
    }

    /**
     * @see SensorPanel#storeFieldContents()
     */
    public void storeFieldContents()
    {
      // Only the radio state is written here; this override does not call the superclass, so gain,
      // offset and min/max are not written from the spinners by this method.
      Measurement.SensorPT100 pt100 = (Measurement.SensorPT100) fPanelSensor;
      pt100.setHighResolution(fRbTenthDegree.isSelected());
      // The two checks are independent; if neither button is selected, the unit is left as it was.
      if (fRbCelsius.isSelected())
      {
        pt100.setUnit("celsius");
      }
      if (fRbFarenheit.isSelected())
      {
        pt100.setUnit("farenheit");
      }
    }

    /**
     * @see DataInputPanel#setLabels()
     */
    public void setLabels()
    {
      // The superclass sets the gain/offset and range labels first.
      super.setLabels();
      fResolutionPanel.setTitle(Language.getString(
          "comp.measurement.resolutionBorder", "Resolution"));
      fRbOneDegree.setText(Language.getString("comp.measurement.resolution1",
          "x 1"));
      fRbTenthDegree.setText(Language.getString("comp.measurement.resolution01",
          "x 0.1"));
      fUnitPanel
          .setTitle(Language.getString("comp.measurement.unitBorder", "Unit"));
      fRbCelsius.setText(Language.getString("comp.measurement.celsiusButton",
          "Celsius"));
      fRbFarenheit.setText(Language.getString(
          "comp.measurement.farenheitButton", "Farenheit"));

    }
  }

  /**
   * Base class for the sensor panels that have adjustable measurement ranges
   * (e.g. 0V - 10 V changeable to 2V - 8 V)
   * 
   */
  private static class SensorAdjustableMeasurementRangePanel extends
      SensorPanel
  {
    /**
     * To solve issues where a change in one spinner changes another spinner
     * because of interval matching.
     */
    private boolean fRecalculatingValues;

    /** Message for rounding error... */
    protected JTextArea fMessageLabel;

    /**
     * Holds the min and max spinners; it sits in column 0 of row 0, left of the gain/offset panel.
     */
    protected BorderJPanel fMeasurementRangePanel;

    protected EditableNumericSpinner fMinSpinner;

    protected EditableNumericSpinner fMaxSpinner;

    private JLabel fLblMin;

    private JLabel fLblMax;

    /**
     * SensorPanel's constructor has already built its own layout by now; initComponents starts by
     * clearing it.
     */
    public SensorAdjustableMeasurementRangePanel()
    {
      initComponents();
      initListeners();
    }

    private void initComponents()
    {
      // Removes the gain/offset panel and filler that the SensorPanel constructor added, so they
      // can be re-added at the positions chosen here; fGainOffsetPanel still refers to the built
      // panel.
      this.removeAll();

      fMeasurementRangePanel = new BorderJPanel(new GridBagLayout());
      GridBagConstraints gbc = null;
      int y = 0;

      // Min value
      fLblMin = new JLabel("Min");

      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = y;
      GridBagConstraints minLblGbc = gbc;
      gbc.anchor = GridBagConstraints.WEST;
      fMeasurementRangePanel.add(fLblMin, gbc);

      fMinSpinner = new EditableNumericSpinner();

      fMinSpinner.setColumns(6);

      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = y;
      gbc.weightx = 1.0;
      GridBagConstraints minSpinnerGbc = gbc;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(0, 5, 0, 5);
      fMeasurementRangePanel.add(fMinSpinner, gbc);
      y++;

      // Max value
      fLblMax = new JLabel("Max");

      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = y;
      GridBagConstraints maxLblGbc = gbc;
      gbc.anchor = GridBagConstraints.EAST;
      fMeasurementRangePanel.add(fLblMax, gbc);

      fMaxSpinner = new EditableNumericSpinner();

      fMaxSpinner.setColumns(6);

      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = y;
      gbc.weightx = 1.0;
      GridBagConstraints maxSpinnerGbc = gbc;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(0, 5, 0, 5);
      fMeasurementRangePanel.add(fMaxSpinner, gbc);

      // GridBagConstraints for Measuremeant panel
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      GridBagConstraints measurePanelGbc = gbc;
      gbc.fill = GridBagConstraints.BOTH;
      this.add(fMeasurementRangePanel, gbc);

      // GridBagConstraints for GainOffset panel
      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      GridBagConstraints gainOffsetPanelGbc = gbc;
      gbc.fill = GridBagConstraints.BOTH;
      this.add(fGainOffsetPanel, gbc);

      // A read-only, wrapping, borderless, transparent text area with red text acts as a
      // multi-line label for the rounding message.
      fMessageLabel = new JTextArea("");
      fMessageLabel.setLineWrap(true);
      fMessageLabel.setWrapStyleWord(true);
      fMessageLabel.setEditable(false);
      fMessageLabel.setFocusable(false);
      fMessageLabel.setBorder(null);
      fMessageLabel.setForeground(Color.RED);
      // The fixed preferred and minimum size keep the area's space constant, so changing the text
      // does not shift the layout.
      fMessageLabel.setPreferredSize(new Dimension(25, 50));
      fMessageLabel.setMinimumSize(new Dimension(25, 50));

      fMessageLabel.setOpaque(false);

      // These settings change the constraints object last used for the gain/offset panel;
      // GridBagLayout copies constraints when a component is added, so that panel keeps its own.
      // Row 1 with width 3 spans under both panels, and weightx 1.0 carries over.
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 3;
      GridBagConstraints messageLabelGbc = gbc;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(10, 10, 10, 10);
      GridBagConstraints messageLabelInsetsGbc = gbc;
      gbc.anchor = GridBagConstraints.NORTH;
      this.add(fMessageLabel, gbc);

      // The filler at row 10 with both weights 1.0 takes up the spare space and pushes the content
      // to the top.
      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 10;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      this.add(new JPanel(), gbc);
    }

    private void initListeners()
    {
      // One listener serves all four spinners; recalculateValues decides by the event source which
      // direction to sync.
      NumericSpinnerListener changeListener = new NumericSpinnerListener()
      {
        public void spinnerChanged(SpinnerChangedEvent se)
        {
          recalculateValues(se.getSource());
        }
      };
      fMaxSpinner.addNumericSpinnerListener(changeListener);
      fMinSpinner.addNumericSpinnerListener(changeListener);
      fGainSpinner.addNumericSpinnerListener(changeListener);
      fOffsetSpinner.addNumericSpinnerListener(changeListener);
    }

    /**
     * Keeps gain/offset and min/max consistent in both directions. Setting spinner values in here
     * fires the spinner listeners again, so fRecalculatingValues blocks those nested calls instead
     * of letting them recurse.
     */
    private void recalculateValues(Object source)
    {
      if (!fRecalculatingValues)
      {
        fRecalculatingValues = true;

        Measurement.SensorAdjustableMeasurementRange sensor = (Measurement.SensorAdjustableMeasurementRange) this.fPanelSensor;

        // Gain or offset changed: they are written to the sensor through SensorPanel's store (not
        // this class's override, which would also push the old min/max back). The range the sensor
        // then reports is copied into the range spinners, and any earlier message is cleared.
        if ((source == fOffsetSpinner) || (source == fGainSpinner))
        {
          super.storeFieldContents();
          fMaxSpinner.setValue(sensor.getMaxAmplifiedValue());
          fMinSpinner.setValue(sensor.getMinAmplifiedValue());
          fMessageLabel.setText("");
        }

        // Min or max changed: the sensor derives gain and offset from the requested range, and the
        // superclass load shows them. A false result means the range could not be matched exactly.
        if ((source == fMinSpinner) || (source == fMaxSpinner))
        {
          boolean possible = sensor.setMinMaxAmplifiedValue(fMinSpinner.getValue(), fMaxSpinner.getValue());
          try
          {
            super.loadFieldContents();
          }
          catch (ProgramException e)
          {
            // This is fine because is should not happen when changing the
            // spinner values.
            e.printStackTrace();
          }

          if (! possible)
          {
            // The message reports the min and max the sensor actually uses after rounding.
            String s = Language.getString("error.dialog.adjustMeasurementRange",
                "Rounding error in measurement range.\nUsed: % to %",
                new Object[]{new Integer(sensor.getMinAmplifiedValue()), new Integer(sensor.getMaxAmplifiedValue())});
            fMessageLabel.setText(s);
          }
          else
          {
            // Use empty text instead of setting the visibility
            // because the JTextArea will always take the same 
            // amount of space that will be calculated by the 
            // LayoutManager
            fMessageLabel.setText("");
          }
        }

        fRecalculatingValues = false;
      }
    }

    /**
     * @see SensorPanel#loadFieldContents()
     */
    public void loadFieldContents() throws ProgramException
    {
      // The flag stops the value changes caused by loading from triggering recalculateValues,
      // which would store a half-loaded state into the sensor.
      fRecalculatingValues = true;
      super.loadFieldContents();
      // The range spinners take their settings from the sensor's min/max amplified-value
      // properties after gain and offset are loaded.
      fMinSpinner.setProperties(fPanelSensor.getMinAmplifiedValueProperties());
      fMaxSpinner.setProperties(fPanelSensor.getMaxAmplifiedValueProperties());
      fRecalculatingValues = false;
    }

    /**
     * @see SensorPanel#storeFieldContents()
     */
    public void storeFieldContents()
    {
      Measurement.SensorAdjustableMeasurementRange sensor = (Measurement.SensorAdjustableMeasurementRange) this.fPanelSensor;
      // Gain and offset are stored by SensorPanel, which scales the gain according to the
      // calculation method. Min and max are applied afterwards.
      super.storeFieldContents();
      // The return value is not used here, so a range that cannot be matched exactly is stored
      // without showing the rounding message.
      sensor.setMinMaxAmplifiedValue(fMinSpinner.getValue(), fMaxSpinner.getValue());
    }

    /**
     * @see DataInputPanel#setLabels()
     */
    public void setLabels()
    {
      super.setLabels();
      fLblMin.setText(Language.getString("comp.measurement.minMeasuredValue",
          "Minimum"));
      fLblMax.setText(Language.getString("comp.measurement.maxMeasuredValue",
          "Maximum"));
      fMeasurementRangePanel.setTitle(Language.getString(
          "comp.measurement.measurementBorder", "Measurement range"));
    }

    /**
     * @see SensorPanel#checkFieldContents()
     */
    public boolean checkFieldContents()
    {
      // The checks short-circuit: the superclass fields are validated first, then max, then min,
      // stopping at the first invalid one.
      return super.checkFieldContents() && fMaxSpinner.checkValue(true)
          && fMinSpinner.checkValue(true);
    }

    /**
     * @see SensorPanel#checkChanged()
     */
    public boolean checkChanged()
    {
      // True if any of the four spinners reports a change.
      return super.checkChanged() || fMinSpinner.checkChanged()
          || fMaxSpinner.checkChanged();
    }
  }

  /**
   * Handles the selection of sensors in the JComboBox("<Sensor>" Selection".
   * 
   */
  private class SensorSelectionHandler implements ItemListener
  {
    /**
     * Changing the selection also fires DESELECTED for the old item; only SELECTED is handled, so
     * setSensor runs once per change.
     */
    public void itemStateChanged(ItemEvent e)
    {
      if (e.getStateChange() == ItemEvent.SELECTED)
      {
        // The cast assumes the model holds only Sensor objects, as loadFieldContents fills it.
        Measurement.Sensor selectedSensor = (Measurement.Sensor) fCbxSensor.getSelectedItem();
        setSensor(selectedSensor);
      }
    }
  }

  /**
   * Default panel supporting only sensors that allow setting of the gain and
   * offset of the pure sensor reading.
   * 
   */
  private static class SensorPanel extends DataInputPanel
  {
    /** Panel with the parameters gain and offset */
    protected BorderJPanel fGainOffsetPanel;

    /** Label for Percents */
    private JLabel fLblPercent;

    /** Spinner for choosing the values */
    protected DoubleNumericSpinner fGainSpinner;

    protected EditableNumericSpinner fOffsetSpinner;

    private JLabel fLblGain;

    private JLabel fLblOffset;

    /**
     * The sensor being edited. setSensor must be called before loadFieldContents or
     * storeFieldContents, because both dereference it.
     */
    protected Measurement.Sensor fPanelSensor;

    public SensorPanel()
    {
      initComponents();
    }

    private void initComponents()
    {
      // GridBagLayout is used here because the subclasses add more cells to this same panel.
      this.setLayout(new GridBagLayout());

      fGainOffsetPanel = new BorderJPanel(new GridBagLayout());
      GridBagConstraints gbc = null;
      int y = 0;

      // Surrounding panel for parameters
      fLblGain = new JLabel("Gain");

      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = y;
      GridBagConstraints gainLblGbc = gbc;
      gbc.anchor = GridBagConstraints.WEST;
      fGainOffsetPanel.add(fLblGain, gbc);

      fGainSpinner = new DoubleNumericSpinner();

      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = y;
      gbc.weightx = 1.0;
      GridBagConstraints gainSpinnerGbc = gbc;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(0, 5, 0, 5);
      fGainOffsetPanel.add(fGainSpinner, gbc);

      fLblPercent = new JLabel("%");

      gbc = new GridBagConstraints();
      gbc.gridx = 2;
      gbc.gridy = y;
      fGainOffsetPanel.add(fLblPercent, gbc);
      y++;

      // Offset
      fLblOffset = new JLabel("Offset");

      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = y;
      GridBagConstraints offsetLblGbc = gbc;
      gbc.anchor = GridBagConstraints.WEST;
      fGainOffsetPanel.add(fLblOffset, gbc);

      fOffsetSpinner = new EditableNumericSpinner();

      fOffsetSpinner.setColumns(6);

      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      gbc.gridy = y;
      gbc.weightx = 1.0;
      GridBagConstraints offsetSpinnerGbc = gbc;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = new Insets(0, 5, 0, 5);
      fGainOffsetPanel.add(fOffsetSpinner, gbc);

      gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      GridBagConstraints gainPanelGbc = gbc;
      gainPanelGbc.anchor = GridBagConstraints.NORTHWEST;
      // Added with default constraints; SensorAdjustableMeasurementRangePanel removes it and
      // re-adds it with its own.
      this.add(fGainOffsetPanel);

      // The filler at cell (10,10) with both weights 1.0 takes up the spare space and keeps the
      // parameter panel at the top left.
      gbc = new GridBagConstraints();
      gbc.gridx = 10;
      gbc.gridy = 10;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      this.add(new JPanel(), gbc);
    }

    /**
     * The sensor holds gain as an integer; it is shown divided by a quotient. For the 0BA5 and
     * 0BA4 methods, a stored 125 is shown as 1.25 with two decimals and no percent label. Other
     * methods show the integer as is, with the percent label.
     */
    public void loadFieldContents() throws ProgramException
    {
      double quotient = 1.0;
      String pattern = null;

      Measurement.AnalogCalculationMethod analogCalculationMethod = fPanelSensor.getAnalogCalculationMethod();
      if (analogCalculationMethod.getClass() == Measurement.AnalogCalculation0BA5.class)
      {
        quotient = 100.0;
        pattern = "##.##";
        fLblPercent.setVisible(false);
      }
      else if (analogCalculationMethod.getClass() == Measurement.AnalogCalculation0BA4.class)
      {
        quotient = 100.0;
        pattern = "##.##";
        fLblPercent.setVisible(false);
      }
      else
      {
        pattern = "####";
        fLblPercent.setVisible(true);
      }

      // A negative lower gain bound puts a leading minus into the format pattern, so negative
      // values can be shown and entered.
      if (analogCalculationMethod.getGainBounds().getMin() < 0)
      {
        pattern = "-" + pattern;
      }
      fGainSpinner.setPattern(pattern);
      IntValueProperties gainProperties = fPanelSensor.getGainProperties();
      // The bounds are scaled like the value: for example, with quotient 100, bounds -1000 and
      // 1000 become -10.0 and 10.0.
      double minGain = gainProperties.getMin() / quotient;
      double maxGain = gainProperties.getMax() / quotient;
      fGainSpinner.setMax(maxGain);
      fGainSpinner.setMin(minGain);
      // One spinner step equals one stored unit: 0.01 when the quotient is 100, 1.0 otherwise.
      fGainSpinner.setIncrement(1. / quotient);
      fGainSpinner.setValue((double) gainProperties.getCurrentValue()
          / quotient);

      // The error text contains the scaled bounds and is attached to the spinner as a LogoError,
      // for use when checkValue rejects a value.
      String invalidValue = Language.getString("error.dialog.invalidFloatValue",
          "invalidValue", new Object[]
          {
              new Double(gainProperties.getMin() / quotient),
              new Double(gainProperties.getMax() / quotient)});
      fGainSpinner.setError(new LogoError(this, invalidValue));
      fGainSpinner.setToolTipText(Language.getString("comp.spinner.tooltip",
          "", new Object[]
          {
              new Double(minGain), new Double(maxGain)}));

      // Offset needs no scaling; the spinner takes the sensor's integer offset properties
      // directly.
      fOffsetSpinner.setProperties(fPanelSensor.getOffsetProperties());
    }

    public boolean checkFieldContents()
    {
      return super.checkFieldContents() && fGainSpinner.checkValue(true)
          && fOffsetSpinner.checkValue(true);
    }

    public boolean checkChanged()
    {
      return super.checkChanged() || fGainSpinner.checkChanged()
          || fOffsetSpinner.checkChanged();
    }

    public void setLabels()
    {
      super.setLabels();
      fLblGain.setText(Language.getString("comp.measurement.gain", "Gain"));
      fLblOffset
          .setText(Language.getString("comp.measurement.offset", "Offset"));
      fGainOffsetPanel.setTitle(Language.getString(
          "comp.measurement.parameterBorder", "Parameter"));
    }

    /**
     * Converts the shown gain back to the sensor's integer by multiplying by 100, or by 1 for the
     * 0BA3 method. Math.round avoids truncation error: 1.15 * 100 is 114.999..., which rounds to
     * 115.
     */
    public void storeFieldContents()
    {
      int quotient = 100;
      if (fPanelSensor.getAnalogCalculationMethod().getClass() == Measurement.AnalogCalculation0BA3.class)
      {
        // Sensor uses only a integer gain. 
        quotient = 1;
      }

      fPanelSensor.setGainOffset((int) Math.round(fGainSpinner
          .getValue()
          * quotient), fOffsetSpinner.getValue());
    }

    /**
     * Returns the Sensor that is currently being displayed.
     */
    public Measurement.Sensor getPanelSensor()
    {
      return fPanelSensor;
    }

    /**
     * Sets the Sensor that should be used by this SensorPanel.
     */
    public void setSensor(Measurement.Sensor sensor)
    {
      // Only the reference is replaced; the caller must call loadFieldContents for the fields to
      // show the new sensor.
      fPanelSensor = sensor;
    }

  }

  /**
   * Maps a sensor Class to its SensorPanel, so all sensors of one class share a single panel
   * instance.
   */
  private Hashtable fSensorPanelDictionary;

  /**
   * The sensor being edited: a clone of the measurement's sensor or one of the available defaults.
   * It is written back to the Measurement as a clone in storeFieldContents.
   */
  private Measurement.Sensor fSensor;

  /**
   * Panel that switches between different sensor types.
   */
  private JPanel fSensorsPanel;

  /** Currently visible sensor Panel */
  private SensorPanel fCurrentSensorPanel;

  private JLabel fLblSensorSelectionLabel;

  private Measurement fMeasurement;

  private JComboBox fCbxSensor;

  private JPanel fSensorSelectionPanel;

  /**
   * initComponents and initListeners do not use fSensorPanelDictionary, so creating it afterwards
   * is enough.
   */
  public MeasurementPanel()
  {
    initComponents();
    initListeners();

    fSensorPanelDictionary = new Hashtable();
  }

  public MeasurementPanel(Measurement measurement)
  {
    this();
    fMeasurement = measurement;
  }

  /**
   * The order matters: the outgoing panel first stores its fields into the old sensor, and the new
   * sensor then copies its properties from that old sensor, so edits made before switching carry
   * over.
   */
  private void setSensor(Measurement.Sensor sensor)
  {
    if (fCurrentSensorPanel != null)
    {
      fCurrentSensorPanel.storeFieldContents();
    }

    sensor.loadPropertiesFrom(fSensor);

    fSensor = sensor;
    fCurrentSensorPanel = getSensorPanel(sensor);
    // The panel gets its sensor before labels and contents are loaded, because loadFieldContents
    // reads fPanelSensor.
    fCurrentSensorPanel.setSensor(sensor);
    fCurrentSensorPanel.setLabels();
    try
    {
      // A ProgramException is ignored, and the card is shown with whatever values loaded before
      // the failure.
      fCurrentSensorPanel.loadFieldContents();
    }
    catch (ProgramException pe)
    {
    }
    ((CardLayout) fSensorsPanel.getLayout()).show(fSensorsPanel, sensor
        .getNameKey());
    fCurrentSensorPanel = getSensorPanel(sensor);
  }

  /**
   * Creates panels on demand, matching the exact class, so a subclass of a listed sensor class
   * gets the plain gain/offset SensorPanel. PT100 classes get the PT100 panel, and the three
   * current/voltage classes get the range panel.
   */
  private SensorPanel getSensorPanel(Measurement.Sensor sensor)
  {
    if (!fSensorPanelDictionary.containsKey(sensor.getClass()))
    {
      SensorPanel sensorPanel = null;
      if (sensor.getClass() == Measurement.Sensor0to10V.class)
      {
        sensorPanel = new SensorAdjustableMeasurementRangePanel();
      }
      if (sensor.getClass() == Measurement.Sensor4to20mA.class)
      {
        sensorPanel = new SensorAdjustableMeasurementRangePanel();
      }
      if (sensor.getClass() == Measurement.Sensor0to20mA.class)
      {
        sensorPanel = new SensorAdjustableMeasurementRangePanel();
      }
      if (sensor.getClass() == Measurement.SensorPT100.class)
      {
        sensorPanel = new SensorPT100Panel();
      }
      if (sensor.getClass() == Measurement.SensorPT100Invers.class)
      {
        sensorPanel = new SensorPT100Panel();
      }
      if (sensorPanel == null)
      {
        sensorPanel = new SensorPanel();
      }

      fSensorPanelDictionary.put(sensor.getClass(), sensorPanel);
    }
    // Later calls return the cached panel, so its field values persist across sensor switches.
    return (SensorPanel) fSensorPanelDictionary.get(sensor.getClass());
  }

  /**
   * Builds the components that define the GUI.
   */
  private void initComponents()
  {
    // The selection row goes north and the card panel fills the center.
    this.setLayout(new BorderLayout());

    // Initialize the panel with the combobox for selecting the sensor type
    fSensorSelectionPanel = new JPanel(new BorderLayout(5, 0));
    fLblSensorSelectionLabel = new JLabel("Sensor");
    fCbxSensor = new JComboBox();
    fCbxSensor.setRenderer(new SensorListCellRenderer());
    fSensorSelectionPanel.add(fLblSensorSelectionLabel, BorderLayout.WEST);
    fSensorSelectionPanel.add(fCbxSensor, BorderLayout.CENTER);
    this.add(fSensorSelectionPanel, BorderLayout.NORTH);

    // Panel for the sensors
    fSensorsPanel = new JPanel(new CardLayout());
    this.add(fSensorsPanel, BorderLayout.CENTER);
  }

  private void initListeners()
  {
    // Selection changes from the combo box go through SensorSelectionHandler to setSensor.
    fCbxSensor.addItemListener(new SensorSelectionHandler());
  }

  /**
   * @see DataInputPanel#loadFieldContents()
   */
  public void loadFieldContents() throws ProgramException
  {
    // Working on a clone means the Measurement's own sensor is untouched until storeFieldContents.
    try
    {
      // we need a copy of the current sensor here 
      fSensor = (Measurement.Sensor) fMeasurement.getSensor().clone();
    }
    catch (CloneNotSupportedException e)
    {
      e.printStackTrace();
    }

    // A fresh model is built on every load from the measurement's available sensors.
    DefaultComboBoxModel sensorModel = new DefaultComboBoxModel();
    Iterator availableSensors = fMeasurement.getAvailableSensors().iterator();
    while (availableSensors.hasNext())
    {
      Measurement.Sensor currentSensor = (Measurement.Sensor) availableSensors.next();

      // The list holds default sensors; the entry of the current sensor's class is replaced by the
      // clone, so selecting it restores the adjusted values and setSelectedItem below finds it.
      if (currentSensor.getClass() == fSensor.getClass())
      {
        // If the current Sensor is of this class use the current sensor
        // instead of the default one to hold all the adjusted parameters.
        sensorModel.addElement(fSensor);
      }
      else
      {
        sensorModel.addElement(currentSensor);
      }
      // Each panel is added as a card under the sensor's name key, which is the key setSensor
      // passes to CardLayout.show.
      fSensorsPanel.add(getSensorPanel(currentSensor), currentSensor
          .getNameKey());
    }
    fCbxSensor.setModel(sensorModel);

    if (fSensor != null)
    {
      // If this changes the selection, the handler already calls setSensor; the explicit call
      // below still sets up the panel when no selection event fires.
      fCbxSensor.setSelectedItem(fSensor);
    }
    setSensor(fSensor);

  }

  /**
   * @see DataInputPanel#storeFieldContents()
   */
  public void storeFieldContents()
  {
    //  fPanelSensor is the active sensor here.
    fCurrentSensorPanel.storeFieldContents();
    // Storing a clone keeps the Measurement and this panel from sharing one sensor instance, so
    // later edits here do not leak into the stored value.
    try
    {
      fMeasurement.setSensor((Measurement.Sensor) fSensor.clone());
    }
    catch (CloneNotSupportedException e)
    {
      // Should not happen because the copy has already been made
      // in loadFieldContents. This should be an exception.
    }
  }

  /**
   * Updates the Labels to the current language.
   */
  public void setLabels()
  {
    // The superclass updates its own labels first; only the sensor selection label is set here.
    super.setLabels();
    fLblSensorSelectionLabel.setText(Language.getString(
        "comp.measurement.sensorBorder", "Sensor"));
  }

  /**
   * Sets the model that is shown. The model is not permitted to be changed.
   * Only its values will change.
   */
  public void setModel(Measurement measurement)
  {
    // Only the reference changes; loadFieldContents must run to show the new measurement.
    fMeasurement = measurement;
  }

  /**
   * Checks the field contents of the currently visible sensor panel.
   */
  public boolean checkValue(boolean showDialog)
  {
    // Only the visible sub-panel is validated; the other cached panels are not checked.
    return fCurrentSensorPanel.checkFieldContents();
  }

  /**
   * @see DataInputPanel#checkChanged()
   */
  public boolean checkChanged()
  {
    // The pending field values are stored into fSensor first, so the comparison sees unsaved
    // edits; this also changes fSensor as a side effect.
    fCurrentSensorPanel.storeFieldContents();
    // A different sensor class counts as a change without comparing values.
    if (fMeasurement.getSensor().getClass() != fSensor.getClass())
    {
      return true;
    }
    return !fMeasurement.getSensor().equalTo(fSensor);
  }

  /**
   * Returns the JPanel containing the Sensor Selection.
   * 
   * @Precondition: Dialog initialized.
   */
  public JPanel getSensorSelectionPanel()
  {
    return fSensorSelectionPanel;
  }
}
