/*
 * Edits an analog delta trigger block: a measurement section, an On value with a Delta value, and
 * decimal places, stacked in one vertical raster panel below the inherited protection controls.
 * loadFieldContents hands the parameter's measurement model, its delta and on properties, and the
 * analog to the sub-panels and spinners. storeFieldContents writes them back. checkChanged and
 * checkFieldContents join the sub-panel checks with the superclass checks. Each of these methods
 * casts fParameterReference to AnalogDeltaTriggerParameter, so any other parameter type fails with
 * a ClassCastException.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;

public class AnalogDeltaTriggerPanel extends AbstractProtectionPanel
  {
    /**
     * Attribute
     */
    private MeasurementPanel fMeasurementPanel;
    /**
     * Gets its analog only in loadFieldContents, so a load must come before a store.
     */
    private DecimalPlacePanel fDecimalPlacesPanel;
    /**
     * The constructor text is replaced by the localized text in setLabels.
     */
    private JLabel fLblOnDescription;
    private EditableNumericSpinner fOnSpinner;
    private JLabel fLblDeltaDescription;
    private EditableNumericSpinner fDeltaSpinner;

    /**
     * Konstruktor AnalogDeltaTriggerPanel
     */
    public AnalogDeltaTriggerPanel(Vector panels, Parameter parameterReference,
            boolean simulationMode)
      {
        // The superclass builds the protection and global panes before initComponents adds the
        // delta-specific ones.
        super(panels, parameterReference, simulationMode);
        initComponents();
      }

    /**
     * initializes the componenten
     */
    private void initComponents()
      {
        // parameterPanel is a VerticalRasterPanel, so all components that should
        // be add to the panel have to be themselve be or be the part of a 
        // VerticalRasterPanel
        VerticalRasterPanel parameterPanel = new VerticalRasterPanel();

        // Measurement
        fMeasurementPanel = new MeasurementPanel();
        parameterPanel.add(fMeasurementPanel);

        // A titled group with two rows, On on top and Delta below.
        LogoSettingTitlePanel titlePanel = new LogoSettingTitlePanel(
                "raster.titlepanel.delta", "Delta");

        VerticalRasterPanel verpan = new VerticalRasterPanel();

        HorizontalRasterPanel onPan = new HorizontalRasterPanel();

        HorizontalRasterPanel diffPan = new HorizontalRasterPanel();

        // verpan stacks the two rows and is then put into the title panel's content pane.
        verpan.add(onPan);
        verpan.add(diffPan);
        titlePanel.getContentPane().add(verpan);
        parameterPanel.add(titlePanel);

        fLblOnDescription = new JLabel("On");
        // Both labels are three raster cells wide and right-aligned, so the two spinners line up
        // in one column.
        fLblOnDescription.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 3,
                RasterConstants.LABEL_HEIGHT));
        fLblOnDescription.setHorizontalAlignment(JLabel.RIGHT);
        onPan.add(fLblOnDescription);

        fOnSpinner = new EditableNumericSpinner();
        // Both spinners are six columns wide.
        fOnSpinner.setColumns(6);

        onPan.add(fOnSpinner);

        fLblDeltaDescription = new JLabel("Delta");
        fLblDeltaDescription.setPreferredSize(new Dimension(
                RasterConstants.RASTER_SIZE * 3,
                RasterConstants.LABEL_HEIGHT));
        fLblDeltaDescription.setHorizontalAlignment(JLabel.RIGHT);
        diffPan.add(fLblDeltaDescription);

        fDeltaSpinner = new EditableNumericSpinner();

        fDeltaSpinner.setColumns(6);

        diffPan.add(fDeltaSpinner);

        // Decimal Places
        fDecimalPlacesPanel = new DecimalPlacePanel();
        parameterPanel.add(fDecimalPlacesPanel);

        // Hands the assembled vertical panel to the superclass as the parameter area.
        addParameterPane(parameterPanel);

        // 22 raster cells wide and 30 high.
        this.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 22,
                RasterConstants.RASTER_SIZE * 30));
      }

    /**
     * Lädt die Referenz auf dem Panel neu.
     * 
     */
    public void loadFieldContents()
      {
        // Runs the superclass load first, which also sets the protection box.
        super.loadFieldContents();
        AnalogDeltaTriggerParameter analogDeltaTriggerParameter = (AnalogDeltaTriggerParameter)fParameterReference;
        // measurement
        fMeasurementPanel.setModel(analogDeltaTriggerParameter
                .getMeasurement());
        // A ProgramException from the measurement load is printed, and the spinners and decimal
        // places still load.
        try
          {
            fMeasurementPanel.loadFieldContents();
          }
        catch (ProgramException e)
          {
            e.printStackTrace();
          }
        // The delta comes from getDeltaProperties, and the On value comes from the integer
        // properties of getOn().
        fDeltaSpinner.setProperties(analogDeltaTriggerParameter
                .getDeltaProperties());
        fOnSpinner.setProperties(analogDeltaTriggerParameter.getOn()
                .getIntValueProperties());

        // Decimal Places
        fDecimalPlacesPanel.setAnalog((Analog)fParameterReference);
        // setAnalog has to come before this load; storeFieldContents does not call setAnalog again
        // and depends on the analog set here.
        fDecimalPlacesPanel.loadFieldContents();
      }

    /**
     * Speichert die Referenz in den Parametern ab.
     */
    public void storeFieldContents()
      {
        // Runs the superclass store first, writing the protection flag before the delta-specific
        // values.
        super.storeFieldContents();
        AnalogDeltaTriggerParameter analogDeltaTriggerParameter = (AnalogDeltaTriggerParameter)fParameterReference;
        // Measurement
        fMeasurementPanel.storeFieldContents();
        // Decimal Places
        fDecimalPlacesPanel.storeFieldContents();
        // delta
        analogDeltaTriggerParameter.setDelta(fDeltaSpinner.getValue());
        // The spinner values are written as getValue returns them, with no validation in this
        // method.
        analogDeltaTriggerParameter.setOnTrigger(fOnSpinner.getValue());
      }

    /**
     * Setzt die Labels.
     */
    public void setLabels()
      {
        super.setLabels();
        // Measurement
        fMeasurementPanel.setLabels();

        // The localized text gets a colon, so the fallback gives "On:".
        fLblOnDescription.setText(Language.getString("dialog.parameter.analog.on",
                "On")
                + ":");
        // Same pattern: the fallback gives "Delta:".
        fLblDeltaDescription.setText(Language.getString(
                "dialog.parameter.analog.delta", "Delta")
                + ":");
        // Decimal Places
        fDecimalPlacesPanel.setLabels();
      }

    /**
     * Liefert true, wenn die Eingaben auf den Seiten nicht mit den Parametern
     * übereinstimmen.
     * 
     * @return boolean
     */
    public boolean checkChanged()
      {
        // The || chain stops at the first difference, checking the superclass first. For example,
        // if the protection box and measurement are unchanged but the delta differs, it returns
        // true without comparing the On spinner or the decimal places.
        AnalogDeltaTriggerParameter analogDeltaTriggerParameter = (AnalogDeltaTriggerParameter)fParameterReference;
        return super.checkChanged()
                || fMeasurementPanel.checkChanged()
                || fDeltaSpinner.getValue() != analogDeltaTriggerParameter
                        .getDelta()
                || fOnSpinner.getValue() != analogDeltaTriggerParameter
                        .getOnTrigger() || fDecimalPlacesPanel.checkChanged();
      }

    /**
     * Liefert true, wenn die Eingaben auf den Seiten fehlerfrei sind. (Genauer
     * gesagt, wenn sie parsebar sind)
     * 
     * @return boolean
     */
    public boolean checkFieldContents()
      {
        // Checks run in order: superclass, delta, on, measurement, decimal places. The first false
        // ends the check, and later fields are not examined.
        return super.checkFieldContents()
                && fDeltaSpinner.checkValue(true)
                && fOnSpinner.checkValue(true)
                && fMeasurementPanel.checkFieldContents()
                && fDecimalPlacesPanel.checkFieldContents();
      }
  }
