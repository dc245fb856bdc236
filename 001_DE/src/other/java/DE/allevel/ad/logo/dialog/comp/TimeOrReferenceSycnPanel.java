/*
 * Edits a timer's time parameter either as a literal time value or as a reference to a parameter
 * item, using a toggle button to switch a card layout between a value card (time input plus unit
 * label) and a reference card (item combo plus a read-only unit combo). loadFieldContents reads
 * the timer's parameter into the widgets, checkChanged compares the widgets against it, and
 * storeFieldContents writes them back. The unit key last passed to setTimeUnit or setTimeUnitKey
 * is kept in fTimeUnitKey and used when storing in either mode. The no-argument constructor leaves
 * fTimer null, so loading, checking and storing need an instance built with a timer.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.ValueOrItemReference;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public final class TimeOrReferenceSycnPanel extends JPanel {
    /**
     * Stays null when the no-argument constructor is used, yet checkChanged, storeFieldContents
     * and loadFieldContents dereference it.
     */
    private Timer fTimer;
    private TimeInputPanel fTimeParamPanel;
    private JLabel fLblTimeUnit;
    /**
     * Its selection state decides which mode load, check and store work in.
     */
    JToggleButton fReferenceButton = null;

    private JComboBox fReferenceList;
    private JComboBox fReferenceTimeUnitCombo;
    private JPanel fInputPanel;
    /**
     * The "Value" card is added first and the "reference" card last, so first() and last() on this
     * layout pick them.
     */
    private CardLayout fInputManager;
    /**
     * Unit key written into the timer by storeFieldContents; it keeps this default until
     * setTimeUnitKey runs.
     */
    private transient String fTimeUnitKey = "dialog.timeParameter.seconds";

    public TimeOrReferenceSycnPanel() {
        initialize();
    }

    public TimeOrReferenceSycnPanel(Timer t) {
        fTimer = t;
        initialize();
    }

    /**
     * The pressed argument is ignored; the button's own selection state is read again.
     */
    private void referenceButtonPressed(boolean pressed) {
        setReference(fReferenceButton.isSelected());
    }

    private void setReference(boolean referenceEnabled) {
        if (referenceEnabled) {
            fInputManager.last(fInputPanel);
        } else {
            fInputManager.first(fInputPanel);
        }

        // Lays the panel out again so the newly shown card is sized and painted correctly.
        validate();
    }

    /**
     * Setting a toggle button's selection in code fires no action event, so the card is switched
     * here explicitly to stay in step with the button.
     */
    public void setReferenceAndButton(boolean referenceEnabled) {
        this.fReferenceButton.setSelected(referenceEnabled);
        setReference(referenceEnabled);
    }

    protected void initialize() {
        setLayout(new GridBagLayout());

        fInputManager = new CardLayout(1, 1);
        fInputPanel = new JPanel(fInputManager);
        add(fInputPanel);

        JPanel intPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        fInputPanel.add(intPanel, "Value");

        fTimeParamPanel = new TimeInputPanel();
        fLblTimeUnit = new JLabel("timeUnit");
        intPanel.add(fTimeParamPanel);
        intPanel.add(fLblTimeUnit);

        // CHECKSTYLE OFF: MagicNumber
        JPanel referencePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // CHECKSTYLE ON: MagicNumber
        fInputPanel.add(referencePanel, "reference");

        fReferenceList = new JComboBox();
        referencePanel.add(fReferenceList);
        BlockListCellRenderer renderer = new BlockListCellRenderer(true);
        renderer.setScale(0.7f);
        fReferenceList.setRenderer(renderer);

        fReferenceTimeUnitCombo = new JComboBox(getTimeUnitsForReference());
        fReferenceTimeUnitCombo.setRequestFocusEnabled(false);
        // The unit combo is disabled and takes no focus; it only shows the unit chosen through
        // setTimeUnitKey.
        fReferenceTimeUnitCombo.setEnabled(false);
        fReferenceTimeUnitCombo.setRenderer(new TimeUnitListCellRenderer(false, TimeUnitListCellRenderer.LOW_UNIT));
        referencePanel.add(fReferenceTimeUnitCombo);

        fReferenceButton = new JToggleButton("Reference");
        fReferenceButton.addActionListener(new ReferenceButtonListener());
        add(fReferenceButton);

        setLabels();
    }

    /**
     * Subclasses may override this; each returned object becomes one entry of the reference unit
     * combo, matched later by unit key.
     */
    protected TimeUnit[] getTimeUnitsForReference() {
        // Default vakue is hour, minutes, hight resolution Seconds
        return new TimeUnit[] {
            new Hours(),new Minutes(),new HighResolutionSeconds()
            };
    }

    protected void setLabels() {
        fReferenceButton.setText(Language.getString("integerOrReferencePanel.referenceButtonText", "Reference"));
    }

    /**
     * Changed when the mode differs, or when both are reference mode and the selected item
     * differs; otherwise the time input is compared with the stored time, which also happens when
     * both are reference mode with the same item.
     */
    public boolean checkChanged() {
        TimeValueProperties oldValue = fTimer.getParamTimeProperties();

        // a shortcut
        // CHECKSTYLE OFF: MagicNumber
        if (oldValue.isReference() != fReferenceButton.isSelected()) {
            return true;
        } else if (oldValue.isReference()
            && !equalItems(oldValue.getReference(), (ParameterItem) fReferenceList.getSelectedItem())) {
            return true;
        } else {
            return fTimeParamPanel.checkChanged(fTimer.getParamTime());
        }
        // CHECKSTYLE ON: MagicNumber
    }

    /**
     * selects the referenced item of value in the reference list
     * @param value the new value
     */
    private void selectItemInReferenceList(ValueOrItemReference value) {
        ParameterItem newItem = value.getReference();

        ComboBoxModel model = fReferenceList.getModel();
        int size = model.getSize();
        int i;
        // Linear search by equalItems; on a match i keeps that index, and with no match the loop
        // ends with i equal to size.
        for (i = 0; i < size; i++) {
            // CHECKSTYLE OFF: MagicNumber
            ParameterItem item = (ParameterItem) model.getElementAt(i);
            if (equalItems(item, newItem)) {
                break;
            }
            // CHECKSTYLE ON: MagicNumber
        }

        fReferenceList.setSelectedIndex(i);
    }

    /**
     * Items count as equal when both the parameter number and the owning block's number match, so
     * parameter 2 of block 5 and parameter 2 of block 6 are different.
     */
    private boolean equalItems(ParameterItem item1, ParameterItem item2) {
        // CHECKSTYLE OFF: MagicNumber
        if ((item1.getParameterNumber() == item2.getParameterNumber())
            && item1.getParameter().getBlock().getNumber() == item2.getParameter().getBlock().getNumber()) {
            return true;
        } else {
            return false;
        }
        // CHECKSTYLE ON: MagicNumber
    }

    /**
     * hides the reference button if visable is false
     * @param visable true reference button is shown, false hidden
     */
    public void setReferenceVisability(boolean visable) {
        fReferenceButton.setVisible(visable);
    }

    public JComboBox getReferenceList() {
        return fReferenceList;
    }

    /**
     * The items are later cast to ParameterItem; an empty list disables the reference button, so
     * reference mode cannot be chosen.
     */
    public void setReferenceList(ArrayList paramItems) {
        fReferenceList.setModel(new DefaultComboBoxModel(paramItems.toArray()));
        // CHECKSTYLE OFF: MagicNumber
        fReferenceButton.setEnabled(paramItems.size() > 0);
        // CHECKSTYLE ON: MagicNumber
    }

    /**
     * Copies the unit's high and low values into the input panel before the label, input panel and
     * unit combo are switched to this unit.
     */
    public void setTimeUnit(TimeUnit t) {
        fTimeParamPanel.setHighValue(t.getHighValue());
        fTimeParamPanel.setLowValue(t.getLowValue());

        setTimeUnitKey(t);

    }

    public void setTimeUnitKey(TimeUnit value) {
        String timeUnitName = Language.getString(value.getUnitKey(), value.getDefaultUnitString());
        fLblTimeUnit.setText(timeUnitName);

        fTimeParamPanel.changeTimeUnit(value.getUnitKey());
        // Must be assigned before the loop below, which compares the combo entries against it.
        fTimeUnitKey = value.getUnitKey();
        // select the correct entry in the reference unit list
        ComboBoxModel model = fReferenceTimeUnitCombo.getModel();
        int size = model.getSize();
        // There is no break, so the last matching entry is selected; if none matches, the
        // selection stays as it was.
        for (int i = 0; i < size; i++) {
            if (((TimeUnit) model.getElementAt(i)).getUnitKey().equals(fTimeUnitKey)) {
                fReferenceTimeUnitCombo.setSelectedIndex(i);
            }
        }
    }

    public boolean checkFieldContents() {
        // a reference is selected
        if (fReferenceButton.isSelected()) {
            // Reference mode needs no validation of the time fields.
            return true;
        } else {
            return fTimeParamPanel.checkFieldContents();
        }
    }

    public void storeFieldContents() {
        if (fReferenceButton.isSelected()) {
            // CHECKSTYLE OFF: MagicNumber
            Reference newValue = new Reference();
            // A fresh time object of the current unit is created for the reference, together with
            // the selected item.
            newValue.setTimeUnit(TimeUnit.getNewTimeObject(fTimeUnitKey));
            newValue.setReference((ParameterItem) fReferenceList.getSelectedItem());
            fTimer.setParamTime(newValue);
            // CHECKSTYLE ON: MagicNumber
        } else {
            // The timer's parameter is first reset to 0 and 0 in the current unit; the input panel
            // then writes the entered values into that object.
            fTimer.setParamTime(0, 0, fTimeUnitKey);
            fTimeParamPanel.storeFieldContents(fTimer.getParamTime());
        }
    }

    public void loadFieldContents() {
        TimeValueProperties value = fTimer.getParamTimeProperties();

        boolean isReference = value.isReference();
        if (isReference) {
            selectItemInReferenceList(value);
            fReferenceButton.setSelected(true);
        } else {
            fTimeParamPanel.loadFieldContents(fTimer.getParamTime());
        }

        // Runs in both modes, so the unit label and unit combo follow the timer's stored unit.
        setTimeUnitKey(fTimer.getParamTime());

        // Applies the button selection and shows the matching card; in value mode this also clears
        // a button left selected earlier.
        setReferenceAndButton(isReference);
    }

    /*
     * (non-Javadoc)
     * @see java.awt.Component#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        fInputPanel.setEnabled(enabled);

        fTimeParamPanel.setEnabled(enabled);

        fReferenceList.setEnabled(enabled);
        // Same rule as setReferenceList: the button is enabled only when the panel is enabled and
        // the reference list has entries.
        fReferenceButton.setEnabled(enabled && fReferenceList.getModel().getSize() > 0);
    }

    /**
     * Routes the button's action events to referenceButtonPressed.
     */
    protected class ReferenceButtonListener implements ActionListener {
        /*
         * (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent ae) {
            referenceButtonPressed(fReferenceButton.isSelected());
        }
    }
}
