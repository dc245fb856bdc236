package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.Language;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

// CHECKSTYLE OFF: ClassDataAbstractionCoupling JPanel does not qualify as 'component'
public class TimeParameterJPanel extends BorderJPanel {
    // CHECKSTYLE ON: ClassDataAbstractionCoupling

    protected String fTitleKey = "dialog.timeParameter.title";
    protected String fDefaultTitle = "Time parameter";
    protected Timer fTimer = null;
    protected SymItem lSymItem;
    /**
     * True between addNotify and removeNotify.
     */
    boolean isAdded = false;
    private TimeInputPanel timeInputPanel;
    private JComboBox cobUnit;
    /**
     * Shares the event name with TimeInputPanel, so listeners of either panel listen for one name.
     */
    public static String TIME_UNIT_CHANGE_EVENT_NAME = TimeInputPanel.TIME_UNIT_CHANGE_EVENT_NAME;

    class SymItem implements java.awt.event.ItemListener {
        public void itemStateChanged(java.awt.event.ItemEvent event) {
            // the source is the object that has the event
            Object object = event.getSource();

            // To determine which item it is, compare the source
            if (object == TimeParameterJPanel.this.cobUnit) {
                cobUnit_ItemStateChanged(event);
            }
        }
    }

    public TimeParameterJPanel() {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        timeInputPanel = new TimeInputPanel();
        // Spinner edits are written into the selected unit object and announced at once; see
        // TimeInputListener.
        timeInputPanel.addValueChangedListener(new TimeInputListener());
        add(timeInputPanel);

        cobUnit = new JComboBox();
        cobUnit.setRequestFocusEnabled(false);
        cobUnit.setRenderer(new TimeUnitListCellRenderer());
        add(cobUnit);
    }

    public TimeParameterJPanel(Timer tp) {
        this();
        // this() must run first, since setTimer fills the combo that it creates.
        setTimer(tp);
    }

    /**
     * Notifies this component that it now has a parent component and registers the
     * item listener on the time unit combo box.
     * @see #removeNotify()
     */
    @Override
    public synchronized void addNotify() {
        super.addNotify();
        // The null check keeps repeated addNotify calls from adding a second listener. While the
        // panel is not displayed, combo changes fire no unit-change event.
        if (lSymItem == null) {
            lSymItem = new SymItem();
            cobUnit.addItemListener(lSymItem);
        }
        isAdded = true;
    }

    public boolean checkChanged() {
        // The timer must be set and the combo must have a selection; the unit is compared before
        // the value.
        if (!fTimer.getParamTime().getUnitKey().equals(((TimeUnit) cobUnit.getSelectedItem()).getUnitKey())) {
            return true;
        } else {
            return timeInputPanel.checkChanged(fTimer.getParamTime());
        }

    }

    public boolean checkFieldContents() {
        if (!timeInputPanel.checkFieldContents()) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * This method is called when the unit of the time was changed
     * @param event the ItemEvent which describes the event in detail
     */
    protected void cobUnit_ItemStateChanged(java.awt.event.ItemEvent event) {
        // Swing reports one change as a deselect and a select event. Both read the current
        // selection, so this work runs twice with the same item.
        JComboBox c = (JComboBox) event.getSource();
        TimeUnit selectedItem = (TimeUnit) c.getSelectedItem();

        String newValue = selectedItem.getUnitKey();

        // The input panel switches to the new unit before its values are read into the selected
        // unit.
        timeInputPanel.changeTimeUnit(newValue);

        selectedItem.setTime(timeInputPanel.getHighValue(), timeInputPanel.getLowValue());

        // An old value of null means the event is always fired, even when the same unit is sent
        // again.
        firePropertyChange(TIME_UNIT_CHANGE_EVENT_NAME, null, selectedItem);
    }

    /**
     * Set the inputvalue of the panel
     * @param highValue the higher part of the time value
     * @param lowValue the lower part of the time value
     * @param unitKey the unit code
     */
    public void setValue(int highValue, int lowValue, String unitKey) {
        // Only the spinners and the input panel's unit change; the combo selection stays. A null
        // unitKey keeps the current unit.
        timeInputPanel.highValueSpinner.setValue(new Integer(highValue));
        timeInputPanel.lowValueSpinner.setValue(new Integer(lowValue));
        if (unitKey != null) {
            timeInputPanel.changeTimeUnit(unitKey);
        }
    }

    /**
     * Getter method for fTimer
     * @return timer Object
     */
    public final Timer getTimer() {
        return fTimer;
    }

    /**
     * This method returns the unit key of the selected time unit
     * @return the unit key
     */
    public final String getTimeUnitKey() {
        return ((TimeUnit) cobUnit.getSelectedItem()).getUnitKey();
    }

    /**
     * loads the current timer values, the time unit ist obtained by the getParamtime method
     */
    public void loadFieldContents() {
        timeInputPanel.loadFieldContents(fTimer.getParamTime());

        // set correct time unit in the combo box
        TimeUnit[] timeUnits = fTimer.getAvailableTimeUnitObjects();

        // The indices match only because setTimer built the combo model from the same
        // getAvailableTimeUnitObjects call. With no break the last match wins; with no match the
        // selection stays as it was.
        for (int i = 0; i < timeUnits.length; i++) {
            if (timeUnits[i].getUnitKey().equals(fTimer.getParamTime().getUnitKey())) {
                cobUnit.setSelectedIndex(i);
            }
        }
    }

    /**
     * loads the current timer values, using the time unit from the timeObject
     * @param timeObject time unit for the value
     */
    public void loadFieldContents(TimeUnit timeObject) {
        timeInputPanel.loadFieldContents(timeObject);

        // set correct time unit in the combo box
        TimeUnit[] timeUnits = fTimer.getAvailableTimeUnitObjects();

        for (int i = 0; i < timeUnits.length; i++) {
            if (timeUnits[i].getUnitKey().equals(timeObject.getUnitKey())) {
                cobUnit.setSelectedIndex(i);
            }
        }
    }

    /**
     * Notifies this component that it no longer has a parent component and removes the
     * item listener from the time unit combo box.
     * @see #addNotify()
     */
    @Override
    public synchronized void removeNotify() {
        // The listener is removed before the parent is detached, as the mirror of addNotify.
        if (lSymItem != null) {
            cobUnit.removeItemListener(lSymItem);
            lSymItem = null;
        }
        super.removeNotify();
        isAdded = false;
    }

    public void setLabels() {
    }

    /**
     * Sets the timer whose values are shown, updates the title from the timer name and
     * fills the combo box with the available time units.
     * @param timer timer object
     */
    public final void setTimer(Timer timer) {
        fTimer = timer;
        String timerName = fTimer.getName();

        // The name is both the translation key and its default. A null or empty name leaves the
        // title unchanged.
        if (timerName != null && timerName.length() > 0) {
        	setTitle(Language.getString(timerName, timerName));
        }

        // set available time units int the combo box
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(fTimer.getAvailableTimeUnitObjects());
        // A new model drops the previous selection, so the unit must be loaded again afterwards.
        cobUnit.setModel(comboBoxModel);
    }

    /**
     * Set the panel title.
     * @param titleKey the translationnkey for the title
     * @param defaultTitle the default title if the key wasn't found
     */
    public void setTitle(String titleKey, String defaultTitle) {
        this.fTitleKey = titleKey;
        this.fDefaultTitle = defaultTitle;
        this.setTitle(Language.getString(titleKey, defaultTitle));
    }

    /**
     * saves the field contents in the timer object
     */
    public void storeFieldContents() {
        if (fTimer != null) {
            // Nothing is stored without a timer. The value is reset to 0/0 in the selected unit,
            // and the input panel then fills the object that getParamTime returns.
            fTimer.setParamTime(0, 0, ((TimeUnit) cobUnit.getSelectedItem()).getUnitKey());
            timeInputPanel.storeFieldContents(fTimer.getParamTime());
        }
    }

    public class TimeInputListener implements NumericSpinnerListener {
        // doc comment inherited
        public void spinnerChanged(SpinnerChangedEvent se) {
            // Edits go into the combo's unit object, not the timer; the timer changes only in
            // storeFieldContents.
            TimeUnit timeUnit = (TimeUnit) cobUnit.getSelectedItem();
            timeInputPanel.storeFieldContents(timeUnit);
            firePropertyChange(TIME_UNIT_CHANGE_EVENT_NAME, null, timeUnit);
        }
    }

    /**
     * Adds a {@link PropertyChangeListener} for the given property name.
     * @param propName property name
     * @param l property change listener
     */
    @Override
    public void addPropertyChangeListener(String propName, PropertyChangeListener l) {
        super.addPropertyChangeListener(propName, l);
    }
}
