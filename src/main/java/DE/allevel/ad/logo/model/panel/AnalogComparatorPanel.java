package DE.allevel.ad.logo.model.panel;

import CH.ifa.draw.util.BorderUtil;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogComparatorParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Implementation of the Analog Comparator Panel
 */
public class AnalogComparatorPanel extends AbstractProtectionPanel
  {
    /**
     * Attributes
     */
    private DecimalPlacePanel fDecimalPlacesPanel;
    /**
     * Only one trigger input set is active at a time: fOnTrigger/fOffTrigger when
     * isOnOffAvailable() is true, fTriggerSpinner otherwise.
     */
    private EditableNumericSpinner fTriggerSpinner;
    private IntegerOrReferenceRasterGroupPanel fOnTrigger, fOffTrigger;
    private TitledBorder fTriggerBorder;
    private LogoSettingTitlePanelWithoutSouthGap fTriggerPanel;
    private JLabel fLblTrigger;
    private MeasurementPanel fMeasurementPanel;

    /**
     * Constructor
     * 
     * @param panels
     * @param parameterReference
     * @param simulationMode
     */
    public AnalogComparatorPanel(Vector panels, Parameter parameterReference,
            boolean simulationMode)
      {
        super(panels, parameterReference, simulationMode);
        initComponents(parameterReference);
      }

    /**
     * This method initializes this
     */
    private void initComponents(Parameter parameterReference)
      {
        // parameterPanel is a VerticalRasterPanel, so all components that should
        // be add to the panel have to be themselve be or be the part of a 
        // VerticalRasterPanel
        VerticalRasterPanel parameterPanel = new VerticalRasterPanel();

        // zum experimentieren --> Anzeige der Panelgrößen
        BorderUtil.showBorder(parameterPanel, Color.blue);

        // Measurement
        fMeasurementPanel = new MeasurementPanel();
        BorderUtil.showBorder(fMeasurementPanel, Color.cyan);
        parameterPanel.add(fMeasurementPanel);

        fOnTrigger = new IntegerOrReferenceRasterGroupPanel(
                "raster.titlepanel.on", "On");
        // Both trigger groups are 17.5 by 2.5 raster units, truncated by the int cast. For
        // example, a RASTER_SIZE of 9 gives 157 by 22.
        fOnTrigger.setPreferredSize(new Dimension(
                (int) (RasterConstants.RASTER_SIZE * 17.5), (int) (RasterConstants.RASTER_SIZE * 2.5)));
        // display reference depending on the model
        fOnTrigger.setReferenceVisability(parameterReference
                .isValueOrReference());

        fOffTrigger = new IntegerOrReferenceRasterGroupPanel(
                "raster.titlepanel.off", "Off");
        fOffTrigger.setPreferredSize(new Dimension(
                (int) (RasterConstants.RASTER_SIZE * 17.5), (int) (RasterConstants.RASTER_SIZE * 2.5)));
        // display reference depending on the model
        fOffTrigger.setReferenceVisability(parameterReference
                .isValueOrReference());

        fTriggerSpinner = new EditableNumericSpinner();

        // setLabels replaces this initial text with the localized "Trigger:".
        fLblTrigger = new JLabel("Schwellwert");

        // Trigger Panel
        fTriggerPanel = new LogoSettingTitlePanelWithoutSouthGap(
                "raster.titlepanel.threshold", "Threshold");

        // The trigger panel is added empty. loadFieldContents fills it with either the on/off
        // groups or the single threshold row.
        parameterPanel.add(fTriggerPanel);

        fOnTrigger.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        fOffTrigger.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        // Decimal Places
        fDecimalPlacesPanel = new DecimalPlacePanel();
        BorderUtil.showBorder(fDecimalPlacesPanel, Color.red);
        parameterPanel.add(fDecimalPlacesPanel);

        // From top to bottom the panel shows measurement, threshold, then decimal places.
        addParameterPane(parameterPanel);

        this.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 22,
                RasterConstants.RASTER_SIZE * 30));
      }

    /**
     * Liefert true, wenn die Eingaben auf den Seiten nicht mit den Parametern
     * übereinstimmen.
     * 
     * @return boolean
     */
    public boolean checkChanged()
      {
        // Only the trigger fields that match isOnOffAvailable() are compared, so the hidden set
        // never counts as changed. The first difference found returns true.
        AnalogComparatorParameter analogComparatorParameter = (AnalogComparatorParameter)fParameterReference;
        // measurement
        if (fMeasurementPanel.checkChanged()) { return true; }

        // On Off available?
        if (analogComparatorParameter.isOnOffAvailable())
          {

            // On Trigger
            if (fOnTrigger.checkChanged()) { return true; }

            // Off Trigger
            if (fOffTrigger.checkChanged()) { return true; }
          }
        else
          {
            // Threshold Trigger
            if (fTriggerSpinner.checkChanged()) { return true; }
          }

        // Decimal Places
        if (fDecimalPlacesPanel.checkChanged()) { return true; }

        return super.checkChanged();
      }

    /**
     * Returns whether the settings of the panel are error-free.
     * 
     * @return boolean
     */
    public boolean checkFieldContents()
      {
        // Validation follows the same mode split as checkChanged and stops at the first field that
        // fails.
        AnalogComparatorParameter analogComparatorParameter = (AnalogComparatorParameter)fParameterReference;
        // measurement
        if (!fMeasurementPanel.checkValue(true)) { return false; }

        // On Off available?
        if (analogComparatorParameter.isOnOffAvailable())
          {

            // On Trigger
            if (!fOnTrigger.checkValue(true)) { return false; }

            // Off Trigger
            if (!fOffTrigger.checkValue(true)) { return false; }
          }
        else
          {
            // Threshold Trigger
            if (!fTriggerSpinner.checkValue(true)) { return false; }
          }

        // Decimal Places,
        if (!fDecimalPlacesPanel.checkFieldContents()) { return false; }
        return super.checkFieldContents();
      }

    /**
     * sets the on/off trigger fields
     */
    private void setOnOffTrigger()
      {
        // The on and off groups are stacked vertically inside the threshold panel's content pane.
        VerticalRasterPanel verpan = new VerticalRasterPanel();
        fTriggerPanel.getContentPane().add(verpan);
        verpan.add(fOnTrigger);
        verpan.add(fOffTrigger);

      }

    /**
     * sets the single trigger field
     */
    private void setSingleTrigger()
      {
        // The content pane is cleared first, so repeated loads leave only one threshold row.
        fTriggerPanel.getContentPane().removeAll();
        HorizontalRasterPanel hpan = new HorizontalRasterPanel();
        fTriggerPanel.getContentPane().add(hpan);
        hpan.add(fLblTrigger);
        hpan.add(fTriggerSpinner);
      }

    /**
     * Lädt die Referenz auf dem Panel neu.
     * 
     */
    public void loadFieldContents()
      {
        super.loadFieldContents();
        AnalogComparatorParameter analogComparatorParameter = (AnalogComparatorParameter)fParameterReference;

        // measurement
        fMeasurementPanel.setModel(analogComparatorParameter.getMeasurement());
        // A ProgramException is only printed. Loading continues with the references, decimal
        // places and trigger values.
        try
          {
            fMeasurementPanel.loadFieldContents();
          }
        catch (ProgramException e)
          {
            e.printStackTrace();
          }
        // the new possible reference dialogs are created
        WiringDiagram wiringDiagram = ((BlockParameter)fParameterReference)
                .getBlock().getWiringDiagram();
        // block for this the references will be set
        Block notIncluded = ((BlockParameter)fParameterReference).getBlock();
        // all usable blocks
        ArrayList blocksForReference = wiringDiagram
                .getBlocksForReference(notIncluded, true);

        // Set the reference list in the dialog
        fOnTrigger.setReferenceList(blocksForReference);
        // Both triggers offer the same candidate list, which excludes this panel's own block.
        fOffTrigger.setReferenceList(blocksForReference);

        // Decimal Place Panel
        fDecimalPlacesPanel.setAnalog((Analog)fParameterReference);
        // The decimal-place panel must be bound to this Analog before it loads.
        fDecimalPlacesPanel.loadFieldContents();

        // is the on/off trigger selected?
        if (analogComparatorParameter.isOnOffAvailable())
          {
            // set the on oFF Trigger Fields
            setOnOffTrigger();
            // we need properties to load the items
            fOnTrigger.setProperties(analogComparatorParameter.getOnTrigger());
            // The triggers get properties rather than plain numbers, so each can show either a
            // value or a reference.
            fOffTrigger
                    .setProperties(analogComparatorParameter.getOffTrigger());
          }
        else
          {
            // The single-threshold spinner is filled from the on properties.
            setSingleTrigger();
            // Threshold
            fTriggerSpinner.setProperties(analogComparatorParameter
                    .getOnProperties());
          }
      }

    /**
     * Setzt die Labels.
     * 
     */
    public void setLabels()
      {
        // Each sub-panel sets its own labels after the superclass has done so.
        super.setLabels();
        // Measurement
        fMeasurementPanel.setLabels();

        fLblTrigger.setText(Language.getString(
                "dialog.parameter.analogTrigger.triggerBorder", "Trigger")
                + ":");

        fOnTrigger.setTitle(Language.getString("dialog.parameter.analog.on",
                "On"));
        fOffTrigger.setTitle(Language.getString("dialog.parameter.analog.off",
                "Off"));

        // Decimal Places
        fDecimalPlacesPanel.setLabels();
      }

    /**
     * Speichert die Referenz in den Parametern ab.
     * 
     */
    public void storeFieldContents()
      {
        super.storeFieldContents();
        AnalogComparatorParameter analogComparatorParameter = (AnalogComparatorParameter)fParameterReference;
        // Measurement
        fMeasurementPanel.storeFieldContents();
        // Trigger on/off or single
        if (analogComparatorParameter.isOnOffAvailable())
          {
            // In on/off mode the full value-or-reference properties are stored for each trigger.
            analogComparatorParameter.setOnProperties(fOnTrigger.getValue());
            analogComparatorParameter
                    .setOffProperties(fOffTrigger.getValue());
          }
        else
          {
            // single threshold sets both on and off
            analogComparatorParameter.setOn(fTriggerSpinner.getValue());
            analogComparatorParameter.setOff(fTriggerSpinner.getValue());
          }
        // Decimal Places
        fDecimalPlacesPanel.setAnalog((Analog)fParameterReference);
        // The decimal panel is bound to the current reference again before its store, just as
        // loadFieldContents does before its load.
        fDecimalPlacesPanel.storeFieldContents();
      }

  }
