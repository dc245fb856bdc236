/*
 * Edits an asymmetric pulse generator, whose H timer holds the impulse length and whose L timer
 * holds the pause, both in one time unit chosen from a combo box. The constructor stacks three
 * padded group panels (time unit, impulse length, impulse pause) and hooks an item listener to the
 * combo. loadFieldContents offers the H timer's available units, selects its current one, sets
 * both unit labels and loads both time inputs. A unit change relabels both inputs and passes the
 * new key to their changeTimeUnit. storeFieldContents resets both timers to zero in the selected
 * unit before the inputs write their values, so loadFieldContents must run before checks or stores
 * read the combo.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.TimeInputPanel;
import DE.allevel.ad.logo.dialog.comp.TimeUnitListCellRenderer;
import DE.allevel.ad.logo.model.AsymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * <p>
 * Panel for asymetric pulse generator parameter setting
 * </p>
 */
public class AsymPulseGeneratorPanelSTB extends AbstractProtectionPanel {
  // The border panels
  RasterGroupPanel impulseLengthBorderPanel;
  // Impulse length label
  JLabel impulseLengthUnit;
  // Impulse length
  TimeInputPanel impulseLength;
  // Border for the impulse pause
  RasterGroupPanel impulsePauseBorderPanel;
  // the border panels
  RasterGroupPanel timeUnitBorderPanel;
  // Pause length label
  JLabel pauseLengthUnit;
  // Pause length
  TimeInputPanel pauseLength;
  // Time unit
  JComboBox cobTimeUnit;

  /**
   * Only builds the layout. The combo has no items until loadFieldContents installs a model.
   */
  public AsymPulseGeneratorPanelSTB(Vector panels, Parameter parameterReference, boolean simulationMode) {
    super(panels, parameterReference, simulationMode);
    VerticalRasterPanel panel = new VerticalRasterPanel();
    // The vertical panel is registered as the parameter pane first and filled with the three group
    // rows afterwards.
    addParameterPane(panel);

    // Time unit

    this.timeUnitBorderPanel = new RasterGroupPanel("dialog.parameter.timeUnit", "Time unit");
    this.cobTimeUnit = new JComboBox();
    this.cobTimeUnit.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JTEXT_COMOBOX_HEIGHT));
    // With request focus disabled, clicking the combo does not move keyboard focus onto it.
    this.cobTimeUnit.setRequestFocusEnabled(false);
    this.cobTimeUnit.setRenderer(new TimeUnitListCellRenderer());

    HorizontalRasterPanel cobTimeUnitPanel = new HorizontalRasterPanel();
    cobTimeUnitPanel.add(this.cobTimeUnit);
    timeUnitBorderPanel.getContentPane().add(cobTimeUnitPanel);
    // The group panels are 18 raster cells wide and 2.5 cells high, with the fraction cut off by
    // the int cast; for a raster size of 15 the height is (int) 37.5 = 37.
    timeUnitBorderPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6 * 3, (int) (RasterConstants.RASTER_SIZE * 2.5F)));
    timeUnitBorderPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    timeUnitBorderPanel.getContentPane().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

    HorizontalRasterPanel cobHorizontalRasterPanel = new HorizontalRasterPanel();
    // A raster gap on each side pads the group panel within its row.
    cobHorizontalRasterPanel.addHorizontalRasterGap();
    cobHorizontalRasterPanel.add(this.timeUnitBorderPanel);
    cobHorizontalRasterPanel.addHorizontalRasterGap();
    panel.add(cobHorizontalRasterPanel);

    // Impulse length
    this.impulseLengthBorderPanel = new RasterGroupPanel("dialog.parameter.asymPulseGenerator.impulseLength", "Impulse length");
    this.impulseLength = new TimeInputPanel();
    this.impulseLengthUnit = new JLabel();

    HorizontalRasterPanel impulseLengthPanel = new HorizontalRasterPanel();
    impulseLengthPanel.add(this.impulseLength);
    impulseLengthPanel.add(this.impulseLengthUnit);

    impulseLengthBorderPanel.getContentPane().add(impulseLengthPanel);
    impulseLengthBorderPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6 * 3, (int) (RasterConstants.RASTER_SIZE * 2.5F)));
    impulseLengthBorderPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    impulseLengthBorderPanel.getContentPane().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

    HorizontalRasterPanel impulseLengthHorizontalRasterPanel = new HorizontalRasterPanel();
    impulseLengthHorizontalRasterPanel.addHorizontalRasterGap();
    impulseLengthHorizontalRasterPanel.add(this.impulseLengthBorderPanel);
    impulseLengthHorizontalRasterPanel.addHorizontalRasterGap();
    panel.add(impulseLengthHorizontalRasterPanel);

    // Impulse pause
    this.impulsePauseBorderPanel = new RasterGroupPanel("dialog.parameter.asymPulseGenerator.impulsePause", "Impulse pause");
    this.pauseLength = new TimeInputPanel();
    this.pauseLengthUnit = new JLabel();

    HorizontalRasterPanel pauseLengthPanel = new HorizontalRasterPanel();
    pauseLengthPanel.add(this.pauseLength);
    pauseLengthPanel.add(this.pauseLengthUnit);

    impulsePauseBorderPanel.getContentPane().add(pauseLengthPanel);

    impulsePauseBorderPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6 * 3, (int) (RasterConstants.RASTER_SIZE * 2.5F)));
    impulsePauseBorderPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    impulsePauseBorderPanel.getContentPane().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

    HorizontalRasterPanel impulsePauseHorizontalRasterPanel = new HorizontalRasterPanel();
    impulsePauseHorizontalRasterPanel.addHorizontalRasterGap();
    impulsePauseHorizontalRasterPanel.add(this.impulsePauseBorderPanel);
    impulsePauseHorizontalRasterPanel.addHorizontalRasterGap();
    panel.add(impulsePauseHorizontalRasterPanel);

    // Other components

    SymItem lSymItem = new SymItem();
    // The same listener class could serve other sources, but it acts only on events whose source
    // is cobTimeUnit.
    this.cobTimeUnit.addItemListener(lSymItem);
  }

  /**
   * @see DE.allevel.ad.logo.model.panel.AbstractProtectionPanel#checkChanged()
   */
  public boolean checkChanged() {
    // Compares the time unit first, then each input against its own timer, then the inherited
    // fields, and returns at the first difference. The combo must hold a selection, or the
    // TimeUnit cast of a null item throws.
    AsymPulseGeneratorParameter paramObj = (AsymPulseGeneratorParameter) this.fParameterReference;

    // Compare time unit
    if (!paramObj.getHTimer().getParamTime().getUnitKey().equals(((TimeUnit) this.cobTimeUnit.getSelectedItem()).getUnitKey())) {
      return true;
    }

    // Compare impulse length
    if (impulseLength.checkChanged(paramObj.getHTimer().getParamTime())) { return true; }

    // Compare impulse pause length
    if (pauseLength.checkChanged(paramObj.getLTimer().getParamTime())) { return true; }

    return super.checkChanged();
  }

  /**
   * <p>
   * Check fields for correct values
   * </p>
   * 
   * @return true := field contents ok, false := field contents error
   */
  public boolean checkFieldContents() {
    // Both time inputs are validated before the inherited fields, and the first failure ends the
    // check.
    if (!impulseLength.checkFieldContents()) return false;
    if (!pauseLength.checkFieldContents()) return false;
    return super.checkFieldContents();
  }

  /**
   * <p>
   * Load all data in to the fields of the dialog.
   * </p>
   */
  public void loadFieldContents() {
    super.loadFieldContents();

    AsymPulseGeneratorParameter apgp = (AsymPulseGeneratorParameter) this.fParameterReference;
    Timer hTimer = apgp.getHTimer();

    // Only the H timer's units are offered, and the chosen one is later applied to the L timer as
    // well.
    TimeUnit[] availableTimeUnits = hTimer.getAvailableTimeUnitObjects();
    DefaultComboBoxModel timeUnitModel = new DefaultComboBoxModel(availableTimeUnits);
    this.cobTimeUnit.setModel(timeUnitModel);
    String timeUnitKey = hTimer.getParamTime().getUnitKey();
    // The index whose key matches the stored unit is selected. If none matches, the model's
    // default stays selected, which for a non-empty DefaultComboBoxModel is the first item. A
    // changed selection fires the listener, but the time inputs are loaded afterwards, so the
    // timers' stored values win.
    for (int index = 0; index < availableTimeUnits.length; index++) {
      if (availableTimeUnits[index].getUnitKey().equals(timeUnitKey)) {
        this.cobTimeUnit.setSelectedIndex(index);
        break;
      }
    }

    // Both unit labels show the same text, taken from the unit key, with the timer's default unit
    // string passed as the fallback.
    String timeUnit = Language.getString(timeUnitKey, hTimer.getParamTime().getDefaultUnitString());
    this.impulseLengthUnit.setText(timeUnit);
    this.pauseLengthUnit.setText(timeUnit);

    this.impulseLength.loadFieldContents(apgp.getHTimer().getParamTime());
    this.pauseLength.loadFieldContents(apgp.getLTimer().getParamTime());
  }

  /**
   * <p>
   * Set all labels in the fields of the dialog.
   * </p>
   */
  public void setLabels() {
    super.setLabels();
    this.impulseLengthBorderPanel.setTitle(Language.getString("dialog.parameter.asymPulseGenerator.impulseLength", "Impulse length"));
    this.impulsePauseBorderPanel.setTitle(Language.getString("dialog.parameter.asymPulseGenerator.impulsePause", "Impulse pause"));
    this.timeUnitBorderPanel.setTitle(Language.getString("dialog.parameter.timeUnit", "Time unit"));
  }

  /**
   * <p>
   * Store all data from the fields of the dialog.
   * </p>
   */
  public void storeFieldContents() {
    super.storeFieldContents();
    AsymPulseGeneratorParameter paramObj = (AsymPulseGeneratorParameter) this.fParameterReference;

    // Requires a selected item; the same key is used for both timers.
    String unitKey = ((TimeUnit) this.cobTimeUnit.getSelectedItem()).getUnitKey();

    // Set new time in new base
    paramObj.getHTimer().setParamTime(0, 0, unitKey);
    paramObj.getLTimer().setParamTime(0, 0, unitKey);

    // Each input writes into its own timer's parameter time: impulse length into H, pause into L.
    this.impulseLength.storeFieldContents(paramObj.getHTimer().getParamTime());
    this.pauseLength.storeFieldContents(paramObj.getLTimer().getParamTime());
  }

  /**
   * <p>
   * Update unit labels and time inputs after a new time unit is selected.
   * </p>
   */
  void timeUnit_itemStateChanged() {
    AsymPulseGeneratorParameter paramObj = (AsymPulseGeneratorParameter) this.fParameterReference;
    // The label text here is looked up from the unit key alone, unlike loadFieldContents, which
    // also passes a default unit string.
    String timeUnitString = Language.getString(((TimeUnit) this.cobTimeUnit.getSelectedItem()).getUnitKey());
    int i = this.cobTimeUnit.getSelectedIndex();
    if (i < 0)
      i = 0;
    String unitKey = ((TimeUnit) this.cobTimeUnit.getSelectedItem()).getUnitKey();
    this.impulseLengthUnit.setText(timeUnitString);
    this.pauseLengthUnit.setText(timeUnitString);
    // Both inputs receive the same key, keeping impulse and pause in one unit.
    this.impulseLength.changeTimeUnit(unitKey);
    this.pauseLength.changeTimeUnit(unitKey);
  }

  /**
   * <p>
   * Class for processing events in this dialog.
   * </p>
   */
  class SymItem implements ItemListener {
    /**
     * <p>
     * Process an item state change operation.
     * </p>
     * 
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent event) {
      // A JComboBox fires one event for the deselected item and another for the selected one. The
      // handler can therefore run twice per change, and both runs read the same current selection.
      Object object = event.getSource();
      if (object == cobTimeUnit) timeUnit_itemStateChanged();
    }
  }

}
