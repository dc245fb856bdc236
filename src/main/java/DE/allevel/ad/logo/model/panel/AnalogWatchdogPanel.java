/*
 * Builds the parameter editor for an analog watchdog block by stacking a measurement section, a
 * delta trigger section and a decimal places section in one vertical panel. Both delta layouts are
 * always created: a single spinner, and two threshold group panels that take either a number or a
 * reference to another block. Whether the block's hardware supports "analogWatchdogWithTwoDelta"
 * decides which layout stays visible. storeFieldContents and checkChanged later read the single
 * spinner's visibility to decide which controls feed delta01 and delta02. The parameter is cast to
 * AnalogWatchdogParameter, BlockParameter and Analog, so it must be all three.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogWatchdogParameter;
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

public class AnalogWatchdogPanel extends AbstractProtectionPanel {
  private MeasurementPanel fMeasurementPanel;

  private DecimalPlacePanel fDecimalPlacesPanel;

  private JLabel fLblDeltaTriggerDescription;

  private EditableNumericSpinner fDeltaTriggerSpinner;

  private IntegerOrReferenceRasterGroupPanel fDeltaTriggerSpinner01;

  private IntegerOrReferenceRasterGroupPanel fDeltaTriggerSpinner02;

  /**
   * The cast throws ClassCastException unless the parameter is an AnalogWatchdogParameter; all
   * components exist once this returns, but hold no values until loadFieldContents.
   */
  public AnalogWatchdogPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
    super(panels, parameterReference, simulationMode);
    initComponents((AnalogWatchdogParameter) parameterReference);
  }

  private void initComponents(AnalogWatchdogParameter parameterReference) {
    VerticalRasterPanel parameterPanel = new VerticalRasterPanel();

    this.fMeasurementPanel = new MeasurementPanel();
    parameterPanel.add(this.fMeasurementPanel);

    // The label and the titled panel use the same language key, but only the label carries a
    // trailing colon.
    this.fLblDeltaTriggerDescription = new JLabel(Language.getString("dialog.parameter.analogWatchdog.trigger",
  "Trigger (delta)") + ":");

    LogoSettingTitlePanel titlepanel = new LogoSettingTitlePanel("dialog.parameter.analogWatchdog.trigger", "Trigger (delta)");
    HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
    hPanel.add(this.fLblDeltaTriggerDescription);
    this.fDeltaTriggerSpinner = new EditableNumericSpinner();
    this.fDeltaTriggerSpinner.setColumns(6);
    hPanel.add(this.fDeltaTriggerSpinner);
    titlepanel.getContentPane().add(hPanel);
    parameterPanel.add(titlepanel);

    LogoSettingTitlePanelWithoutSouthGap thresholdPanel = new LogoSettingTitlePanelWithoutSouthGap("raster.titlepanel.threshold", "Threshold");
    VerticalRasterPanel vPanel = new VerticalRasterPanel();
    thresholdPanel.getContentPane().add(vPanel);
    parameterPanel.add(thresholdPanel);

    this.fDeltaTriggerSpinner01 = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.analogWatchdog.trigger01",
    "Threshold 1(upper:+)");
    // Each threshold panel asks for 17 raster cells plus 12 pixels of width and 2 cells plus 12
    // pixels of height.
    this.fDeltaTriggerSpinner01.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 17 + 6 + 6, RasterConstants.RASTER_SIZE * 2 + 6 + 6));
    // The reference choice is offered only when the parameter reports isValueOrReference as true,
    // and the same flag applies to both thresholds.
    this.fDeltaTriggerSpinner01.setReferenceVisability(parameterReference.isValueOrReference());
    vPanel.add(this.fDeltaTriggerSpinner01);
    this.fDeltaTriggerSpinner02 = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.analogWatchdog.trigger02",
    "Threshold 2(lower:-)");
    this.fDeltaTriggerSpinner02.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 17 + 6 + 6, RasterConstants.RASTER_SIZE * 2 + 6 + 6));
    this.fDeltaTriggerSpinner02.setReferenceVisability(parameterReference.isValueOrReference());
    vPanel.add(this.fDeltaTriggerSpinner02);
    this.fDeltaTriggerSpinner01.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    this.fDeltaTriggerSpinner02.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    
    this.fDecimalPlacesPanel = new DecimalPlacePanel();
    parameterPanel.add(this.fDecimalPlacesPanel);

    addParameterPane(parameterPanel);

    // Visibility is decided once, here, and never changed later. Other methods treat
    // fDeltaTriggerSpinner.isVisible() as the marker for single-delta hardware. That works before
    // the dialog is shown because isVisible returns the component's own flag, not whether it is on
    // screen.
    if (parameterReference.getBlock().getHardware().supports("analogWatchdogWithTwoDelta")) {
      titlepanel.setVisible(false);
      thresholdPanel.setVisible(true);
      this.fLblDeltaTriggerDescription.setVisible(false);
      this.fDeltaTriggerSpinner.setVisible(false);
    }
    else {
      titlepanel.setVisible(true);
      thresholdPanel.setVisible(false);
      this.fLblDeltaTriggerDescription.setVisible(true);
      this.fDeltaTriggerSpinner.setVisible(true);
      // Besides hiding their container, the two threshold panels are hidden themselves, so their
      // own isVisible flags are also false on single-delta hardware.
      this.fDeltaTriggerSpinner01.setVisible(false);
      this.fDeltaTriggerSpinner02.setVisible(false);
    }
    
    // The whole panel asks for 22 by 30 raster cells.
    this.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 22, RasterConstants.RASTER_SIZE * 30));
  } // initComponents()

  /**
   * Copies the model into the controls, starting with the inherited fields. A ProgramException
   * from the measurement panel is only printed, so the rest of the dialog still loads.
   */
  public void loadFieldContents() {
    super.loadFieldContents();

    AnalogWatchdogParameter analogWatchdogParameter = (AnalogWatchdogParameter) this.fParameterReference;
    this.fMeasurementPanel.setModel(analogWatchdogParameter.getMeasurement());
    try {
      this.fMeasurementPanel.loadFieldContents();
    }
    catch (ProgramException e) {
      e.printStackTrace();
    }

    // Get WiringDiagram from the block of this parameter
    // Reference list of this wiring diagram
    WiringDiagram wiringDiagram = ((BlockParameter) this.fParameterReference).getBlock().getWiringDiagram();
    // The block that owns this parameter is passed as the one to leave out, and the resulting list
    // is shared by both threshold panels.
    Block notIncluded = ((BlockParameter) this.fParameterReference).getBlock();
    ArrayList blocksForReference = wiringDiagram.getBlocksForReference(notIncluded, true);
    this.fDeltaTriggerSpinner01.setReferenceList(blocksForReference);
    this.fDeltaTriggerSpinner02.setReferenceList(blocksForReference);

    this.fDecimalPlacesPanel.setAnalog((Analog) this.fParameterReference);
    this.fDecimalPlacesPanel.loadFieldContents();

    // The single spinner is filled from the delta properties, while the two threshold panels are
    // filled from trigger01 and trigger02 respectively.
    this.fDeltaTriggerSpinner.setProperties(analogWatchdogParameter.getDeltaProperties());
    this.fDeltaTriggerSpinner01.setProperties(analogWatchdogParameter.getDeltaTrigger01());
    this.fDeltaTriggerSpinner02.setProperties(analogWatchdogParameter.getDeltaTrigger02());

    this.fDecimalPlacesPanel.setAnalog((Analog) this.fParameterReference);
    this.fDecimalPlacesPanel.loadFieldContents();
  } // loadFieldContents()

  public void storeFieldContents() {
    // store parameter data into parameter class, e.g. texts from
    // fields.
    super.storeFieldContents();
    AnalogWatchdogParameter analogWatchdogParameter = (AnalogWatchdogParameter) this.fParameterReference;
    this.fMeasurementPanel.storeFieldContents();

    this.fDecimalPlacesPanel.storeFieldContents();

    // On single-delta hardware the one spinner value goes into both deltas; for example, a spinner
    // value of 5 stores delta01 = 5 and delta02 = 5.
    if (this.fDeltaTriggerSpinner.isVisible()) {
      // Hardware with a single delta
      analogWatchdogParameter.setDelta01(this.fDeltaTriggerSpinner.getValue());
      analogWatchdogParameter.setDelta02(this.fDeltaTriggerSpinner.getValue());
    }
    else {
      // Hardware with two deltas
      analogWatchdogParameter.setDelta01(this.fDeltaTriggerSpinner01.getValue());
      analogWatchdogParameter.setDelta02(this.fDeltaTriggerSpinner02.getValue());
    }

  } // storeFieldContents()

  public void setLabels() {
    super.setLabels();
    this.fMeasurementPanel.setLabels();
    this.fLblDeltaTriggerDescription.setText(Language.getString("dialog.parameter.analogWatchdog.trigger",
    "Trigger (delta)"));
    this.fDeltaTriggerSpinner01.setTitle(Language.getString("dialog.parameter.analogWatchdog.trigger01","Trigger1 (delta)"));
    this.fDeltaTriggerSpinner02.setTitle(Language.getString("dialog.parameter.analogWatchdog.trigger02","Trigger2 (delta)"));
    this.fDecimalPlacesPanel.setLabels();
  } // setLabels

  /**
   * Reports a change if the inherited fields, the active delta controls, the measurement or the
   * decimal places differ from the model.
   */
  public boolean checkChanged() {
    AnalogWatchdogParameter analogWatchdogParameter = (AnalogWatchdogParameter) this.fParameterReference;
    boolean deltaChanged;

    if (this.fDeltaTriggerSpinner.isVisible()) {
      // The single-delta case compares getDelta() with the spinner using !=, while the two-delta
      // case leaves the comparison to each threshold panel.
      deltaChanged = (analogWatchdogParameter.getDelta() != this.fDeltaTriggerSpinner.getValue());
    }
    else {
      deltaChanged = this.fDeltaTriggerSpinner01.checkChanged() || this.fDeltaTriggerSpinner02.checkChanged();
    }
    return (super.checkChanged() || deltaChanged ||
        this.fMeasurementPanel.checkChanged() || this.fDecimalPlacesPanel.checkChanged());
  } // checkChanged()

  /**
   * The checks run in this order and stop at the first false. The single spinner and both
   * threshold panels are validated whichever of them is visible.
   */
  public boolean checkFieldContents() {
    return
      super.checkFieldContents() &&
      this.fDeltaTriggerSpinner.checkValue(true) &&
      this.fDeltaTriggerSpinner01.checkValue(true) &&
      this.fDeltaTriggerSpinner02.checkValue(true) &&
      this.fMeasurementPanel.checkFieldContents() &&
      this.fDecimalPlacesPanel.checkFieldContents();
  } // checkFieldContents()

} // class AnalogWatchdogPanel
