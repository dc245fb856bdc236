/*
 * Edits a timer's time parameter either as a direct time value or as a reference to another
 * block's parameter plus a time unit. initialize() builds a card area holding the value editor
 * (TimeParameterWithoutTitlePanel) and a reference editor (a block combo and a unit combo), with a
 * toggle button whose state selects the mode. loadFieldContents() copies the timer's current
 * parameter into the editor that fits it. checkChanged() and checkFieldContents() compare against
 * and validate the timer's parameter, and storeFieldContents() writes the chosen form back and
 * updates the reference line. Time-unit changes from the value editor, and switching to reference
 * mode, are re-fired as TIME_UNIT_CHANGE_EVENT_NAME property changes on this panel.
 */
package DE.allevel.ad.logo.dialog.comp;

import CH.ifa.draw.util.BorderUtil;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.pdraw.standard.FigureTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Component for Timer
 */
public class TimeValueOrReferencePanel extends IntegerOrReferenceRasterGroupPanel
    implements PropertyChangeListener {

  public static final String TIME_UNIT_CHANGE_EVENT_NAME = TimeParameterJPanel.TIME_UNIT_CHANGE_EVENT_NAME;

  private TimeParameterWithoutTitlePanel fTimeParamPanel;
  private JComboBox fReferenceTimeUnitCombo;
  private JPanel fReferencePanel;
  private Timer fTimer;

  /**
   * Leaves fTimer null; setLabels(), loadFieldContents() and storeFieldContents() dereference it,
   * so this panel needs a timer before they run.
   */
  public TimeValueOrReferencePanel() {
    super(" ", " ");
  }

  public TimeValueOrReferencePanel(Timer timer) {
    super(" ", " ");
    fTimer = timer;
  }

  protected void initialize() {
    BorderUtil.showBorder(this, Color.yellow);
    getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

    HorizontalRasterPanel horiPanel = new HorizontalRasterPanel();
    getContentPane().add(horiPanel);

    // The two cards are registered as "Value" and "Reference" in one area, so the card layout
    // shows only one editor at a time.
    fInputManager = new CardLayout(0, 0);
    fInputPanel = new JPanel(fInputManager);
    BorderUtil.showBorder(fInputPanel, Color.red);

    JPanel timeInputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    fTimeParamPanel = new TimeParameterWithoutTitlePanel();
    // Subscribing here lets propertyChange() forward the value editor's unit changes to this
    // panel's own listeners.
    fTimeParamPanel.addPropertyChangeListener(TimeParameterWithoutTitlePanel.TIME_UNIT_CHANGE_EVENT_NAME, this);
    BorderUtil.showBorder(timeInputPanel, Color.blue);
    BorderUtil.showBorder(fTimeParamPanel, Color.cyan);
    timeInputPanel.add(fTimeParamPanel);

    fInputPanel.add(timeInputPanel, "Value");
    fReferencePanel = new HorizontalRasterPanel();
    fInputPanel.add(fReferencePanel, "Reference");
    fReferenceList = new JComboBox();
    BlockListCellRenderer renderer = new BlockListCellRenderer(true);
    renderer.setScale(0.4f);
    fReferenceList.setRenderer(renderer);
    fReferenceList.setPreferredSize(new Dimension(8 * RasterConstants.RASTER_SIZE,
        RasterConstants.JTEXT_COMOBOX_HEIGHT));

    BorderUtil.showBorder(fReferencePanel);
    fReferenceTimeUnitCombo = new JComboBox(getTimeUnitsForReference());
    fReferenceTimeUnitCombo.setRequestFocusEnabled(false);
    fReferenceTimeUnitCombo.setRenderer(new TimeUnitListCellRenderer(false, "lowValue"));
    fReferenceTimeUnitCombo.setPreferredSize(new Dimension(5 * RasterConstants.RASTER_SIZE,
        RasterConstants.JTEXT_COMOBOX_HEIGHT));

    fReferencePanel.add(fReferenceList);
    fReferencePanel.add(fReferenceTimeUnitCombo);

    fReferenceButton = new JToggleButton("Reference");
    fReferenceButton.addActionListener(new ReferenceButtonListener());
    fReferenceButton.setPreferredSize(new Dimension(3 * RasterConstants.RASTER_SIZE,
        RasterConstants.JTOGGLE_BUTTON_HIEGHT));

    horiPanel.add(fInputPanel);
    // Reads the wiring diagram of the active view. This assumes an active top-level view whose
    // model is a LogoDrawing; otherwise the cast throws.
    WiringDiagram wd = ((LogoDrawing)Application.getInstance().getActiveMDIManager().getActiveTopLevelView()
        .getModel()).getWiringDiagram();
    // For Logo8 hardware outside a WiringDiagramKop, the reference controls are disabled and the
    // toggle button is never added, so only the value card can be used.
    if ((wd.getHardware() instanceof Logo8) && !(wd instanceof WiringDiagramKop)) {
      fReferenceList.setEnabled(false);
      fReferenceTimeUnitCombo.setEnabled(false);
    } else {
      horiPanel.add(fReferenceButton);
    }

  }

  /*
   * (non-Javadoc)
   * 
   * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // Re-fires the event with the same name and values but with this panel as source.
    // firePropertyChange skips it when the old and new values are equal and non-null.
    this.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
  }

  public void addReferenceTimeUnitChangedListener(ItemListener listener) {
    // The combo is null until initialize() has run, so a listener passed in earlier is not
    // registered.
    if (fReferenceTimeUnitCombo != null) {
      this.fReferenceTimeUnitCombo.addItemListener(listener);
    }
  }

  protected TimeUnit[] getTimeUnitsForReference() {
    WiringDiagram wd = ((LogoDrawing)Application.getInstance().getActiveMDIManager().getActiveTopLevelView()
        .getModel()).getWiringDiagram();
    // The hardware property must hold a TimeUnit array, or the cast fails; the array's order
    // becomes the combo's order.
    return (TimeUnit[])wd.getHardware().getProperty("availableTimeUnits");
  }

  public void setLabels() {
    super.setLabels();

    String timerName = fTimer.getName();
    // A null or empty timer name falls back to the key "dialog.timeParameter.title", which is
    // passed as both title arguments.
    if (timerName == null || timerName.length() == 0) {
      timerName = "dialog.timeParameter.title";
    }
    updateTitle(timerName, timerName);
  }

  public void setLabels(String title) {
    super.setLabels();
    updateTitle(title);
  }

  public boolean checkChanged() {
    // Switching between value mode and reference mode counts as a change by itself.
    if (fValue.isReference() != fReferenceButton.isSelected()) {
      return true;
    }

    if (fValue.isReference()) {
      // In reference mode, both the selected block and the selected unit's key are compared with
      // the timer's stored parameter; a difference in either one reports a change.
      if (!equalItems(fValue.getReference(), (ParameterItem)fReferenceList.getSelectedItem())
          || !fTimer.getParamTime().getUnitKey()
          .equals(((TimeUnit)fReferenceTimeUnitCombo.getSelectedItem()).getUnitKey())) {
        return true;
      }
    }

    // Reached in value mode, and in reference mode when neither the reference nor the unit
    // differs; the value editor then decides.
    return this.fTimeParamPanel.checkChanged();
  }

  public boolean checkFieldContents() {
    // Reference mode has no typed value to validate, so only value mode is checked.
    if (fReferenceButton.isSelected()) {
      return true;
    }
    return this.fTimeParamPanel.checkFieldContents();
  }

  public void loadFieldContents() {

    // fValue is refreshed from the timer first, because both the mode and the selected reference
    // are read from it.
    fValue = fTimer.getParamTimeProperties();
    boolean reference = fValue.isReference();

    // The value editor gets the timer in both modes; checkChanged() and storeFieldContents() may
    // call into it whichever mode was loaded.
    this.fTimeParamPanel.setTimer(fTimer);

    if (reference) {
      selectItemInReferenceList(fValue);
      selectItemInTimeUnitList();
    } else {
      fTimeParamPanel.loadFieldContents();
    }
    fReferenceButton.setSelected(reference);

    setReference(reference);
  }

  private void selectItemInTimeUnitList() {
    // Only called when the stored parameter is a reference, so the cast to Reference holds.
    Reference refTimeUnit = (Reference)fTimer.getParamTime();
    String unitKey = refTimeUnit.getTimeUnit().getUnitKey();
    ComboBoxModel model = fReferenceTimeUnitCombo.getModel();
    // Matches by unit key, not by identity. The loop does not stop at a match, so if several
    // entries share a key the last one stays selected; with no match the selection is left
    // unchanged.
    for (int i = 0, size = model.getSize(); i < size; i++) {
      if (((TimeUnit)model.getElementAt(i)).getUnitKey().equals(unitKey)) {
        fReferenceTimeUnitCombo.setSelectedIndex(i);
      }
    }
  }

  public void storeFieldContents() {
    // The old parameter is captured before anything is stored, so updateReferenceLine() can
    // compare the old value with the new one.
    TimeUnit oldValue = fTimer.getParamTime();
    if (fReferenceButton.isSelected()) {
      // set the properties for Reference
      Reference newValue = new Reference();
      // A fresh Reference is built from the unit combo and block combo selections each time,
      // rather than editing the stored one.
      newValue.setTimeUnit((TimeUnit)fReferenceTimeUnitCombo.getSelectedItem());
      newValue.setReference((ParameterItem)fReferenceList.getSelectedItem());
      fTimer.setParamTime(newValue);
    } else {
      // set the properties for time value panel
      fTimeParamPanel.storeFieldContents();
    }

    // update the reference line
    TimeUnit newValue = fTimer.getParamTime();

    // newValue is read back from the timer, so it reflects whichever editor stored the value; the
    // reference line is then moved from oldValue to it.
    FigureTool.updateReferenceLine(oldValue, newValue, fTimer.getBlockParameter());
  }

  public void setReferenceVisability(boolean visable) {
    fReferenceButton.setVisible(visable);
  }

  protected void setReference(boolean referenceEnabled) {
    super.setReference(referenceEnabled);
  }

  protected void referenceButtonPressed(boolean pressed) {
    super.referenceButtonPressed(pressed);
    // Only switching reference mode on announces the reference unit. Passing null as the old value
    // makes the event fire whenever a unit is selected.
    if (pressed) {
      this.firePropertyChange(TIME_UNIT_CHANGE_EVENT_NAME, null, fReferenceTimeUnitCombo.getSelectedItem());
    }
  }
}
