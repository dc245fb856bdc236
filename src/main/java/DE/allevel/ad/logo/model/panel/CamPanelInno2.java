/*
 * Swing panel for editing a cam parameter: seven weekday checkboxes feed a bitmask, and two time
 * rows each pair a TimeInputPanel with an Inactive checkbox. The two-argument constructor builds
 * the layout from lazily created child components, binds the CamParameter and registers the
 * inactive-box listener. loadFieldContents then copies the parameter into the controls and
 * attaches the weekday listener, after which each day click flips one bit of fLogoMode.
 * checkChanged and checkFieldContents let a caller test the edits, and storeFieldContents writes
 * them back, forcing both times inactive when no weekday is set. setLabels and setPulseMode adjust
 * captions and the off-time row afterwards.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.TimeInputPanel;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * The weekday mask is held in fLogoMode rather than read from the checkboxes, so the mask and the
 * boxes agree only while the item listener sees every box change after loadFieldContents.
 */
public class CamPanelInno2 extends RasterGroupPanel {

    /**
     * Parameter being edited; it stays null after the no-argument constructor, so the load, store
     * and compare methods need the two-argument constructor.
     */
    private CamParameter fParameterReference = null;

    /**
     * Routes item events from either Inactive checkbox to the matching handler that enables or
     * disables its time field; only the two-argument constructor registers it.
     */
    class TimeListener implements ItemListener {
        public void itemStateChanged(ItemEvent event) {
            Object object = event.getSource();
            if (object == CamPanelInno2.this.getOnTimeInactive())
                CamPanelInno2.this.onTimeInactive_itemStateChanged();
            else if (object == CamPanelInno2.this.getOffTimeInactive())
                CamPanelInno2.this.offTimeInactive_itemStateChanged();
        }
    }

    /**
     * Keeps fLogoMode in step with the weekday boxes by flipping a bit on every state change,
     * whether the box was selected or deselected, so it relies on each event matching one real
     * toggle.
     */
    class CheckboxListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            Object source = e.getItemSelectable();

            // each weekday toggles its own bit; Sunday is bit 0
            if (source == getModeMonday()) {
                // Example: fLogoMode 0, Monday checked gives 2, Friday checked gives 0x22, Monday
                // unchecked again gives 0x20.
                fLogoMode = fLogoMode ^ 2;
            } else if (source == getModeTuesday()) {
                fLogoMode = fLogoMode ^ 4;
            } else if (source == getModeWednesday()) {
                fLogoMode = fLogoMode ^ 8;
            } else if (source == getModeThursday()) {
                fLogoMode = fLogoMode ^ 0x10;
            } else if (source == getModeFriday()) {
                fLogoMode = fLogoMode ^ 0x20;
            } else if (source == getModeSaturday()) {
                fLogoMode = fLogoMode ^ 0x40;
            } else if (source == getModeSunday()) {
                // Sunday's bit 0 matches its index 0 in fDays, which loadFieldContents reads with
                // 1 << i.
                fLogoMode = fLogoMode ^ 1;
            }
        }
    }

    private JCheckBox ivjModeFriday = null;
    private JCheckBox ivjModeMonday = null;
    private VerticalRasterPanel ivjModePanel = null;
    private JCheckBox ivjModeSaturday = null;
    private JCheckBox ivjModeSunday = null;
    private JCheckBox ivjModeThursday = null;
    private JCheckBox ivjModeTuesday = null;
    private JCheckBox ivjModeWednesday = null;
    private TimeInputPanel ivjOffTime = null;
    private HorizontalRasterPanel ivjOffTimeBorderPanel = null;
    private JLabel ivjOffTimeLbl = null;
    private JCheckBox ivjOffTimeInactive = null;
    private TimeInputPanel ivjOnTime = null;
    private HorizontalRasterPanel ivjOnTimeBorderPanel = null;
    private JLabel ivjOnTimeLbl = null;
    private JCheckBox ivjOnTimeInactive = null;
    /**
     * Weekday bitmask, bit i for fDays[i] (Sunday = 0 up to Saturday = 6); zero means no day is
     * selected, which storeFieldContents and checkChanged treat as both times inactive.
     */
    private transient int fLogoMode = 0;

    /**
     * Filled during field initialization through the getters, which create the checkboxes at this
     * point. It must stay declared after the ivjMode fields, or their null initializers would run
     * later and the getters would then build new boxes that this array does not hold. Index order
     * must match the bit order used in loadFieldContents.
     */
    private transient JCheckBox[] fDays = {getModeSunday(), getModeMonday(), getModeTuesday(), getModeWednesday(),
                                           getModeThursday(), getModeFriday(), getModeSaturday()};

    /**
     * Created once and attached only in loadFieldContents, so until the first load, day clicks do
     * not change fLogoMode.
     */
    private final transient CheckboxListener fCheckboxItemListener = new CheckboxListener();

    /**
     * Builds the layout through initialize without a parameter or the inactive-box listener; main
     * uses it for a standalone preview.
     */
    public CamPanelInno2() {
        super(" "); //$NON-NLS-1$
        initialize();
    }

    public CamPanelInno2(Parameter parameterReference, boolean simulationMode) {
        super(" "); //$NON-NLS-1$

        // The cast requires a CamParameter; any other Parameter type throws ClassCastException
        // here.
        fParameterReference = (CamParameter) parameterReference;

        VerticalRasterPanel verPanel = new VerticalRasterPanel();
        getContentPane().add(verPanel);
        add(verPanel);

        // The getters create the child components here, so fields such as ivjOnTimeInactive are
        // non-null before the listener is added below and before later methods read the fields
        // directly.
        verPanel.add(this.getModePanel());
        verPanel.addVerticalRasterGaps(1);
        verPanel.add(this.getOnTimeBorderPanel());
        verPanel.add(this.getOffTimeBorderPanel());

        TimeListener lSymItem = new TimeListener();
        ivjOnTimeInactive.addItemListener(lSymItem);
        ivjOffTimeInactive.addItemListener(lSymItem);
        setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
    }

    /**
     * Reports whether the controls differ from the parameter: it tests the weekday mask first,
     * then the inactive flags, then each time value, and returns on the first difference.
     */
    public boolean checkChanged() {
        if (!compareDays(fParameterReference.getLogoMode())) {
            return true;
        }

        // The inactive rule mirrors storeFieldContents: with no weekday set, a time counts as
        // inactive even if its box is unchecked. Example: fLogoMode 0, on box unchecked and stored
        // on time inactive gives no change. Both methods must be changed together.
        boolean onTimeInactive = getOnTimeInactive().isSelected() || fLogoMode == 0;
        boolean offTimeInactive = getOffTimeInactive().isSelected() || fLogoMode == 0;
        if (fParameterReference.getOnTime().isInactive() != onTimeInactive) {
            return true;
        }
        if (fParameterReference.getOffTime().isInactive() != offTimeInactive) {
            return true;
        }

        if (getOnTime().checkChanged(fParameterReference.getOnTime())) {
            return true;
        }
        if (getOffTime().checkChanged(fParameterReference.getOffTime())) {
            return true;
        }
        return false;
    }

    /**
     * Validates the on time before the off time and stops at the first invalid panel; the weekday
     * boxes need no check.
     */
    public boolean checkFieldContents() {
        if (!getOnTime().checkFieldContents()) {
            return false;
        }
        if (!getOffTime().checkFieldContents()) {
            return false;
        }
        return true;
    }

    /**
     * Vergleicht die Wochentagstatuswerte
     * @param logoMode LOGO!-Wochentagstatuswert
     * @return false, wenn die Statuswerte unterschiedlich sind,
     *         ansonsten true
     */
    public boolean compareDays(int logoMode) {
        // Compares the whole mask, so bits above 6 loaded from the parameter also count. Example:
        // stored 0x22, then Monday unchecked leaves 0x20, so the result is false.
        return logoMode == fLogoMode;
    }

    /**
     * Creates the Friday box once; later calls return the same instance, which fDays and the mode
     * panel both rely on.
     */
    private JCheckBox getModeFriday() {
        if (ivjModeFriday == null) {
            try {
                ivjModeFriday = new JCheckBox();
                ivjModeFriday.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*4, RasterConstants.JCHECK_BOX_HEIGHT));
                ivjModeFriday.setName("ModeFriday");
                ivjModeFriday.setText("Friday"); //$NON-NLS-1$
            } catch (Throwable ivjExc) { handleException(ivjExc); }
        }
        return ivjModeFriday;
    }

    private JCheckBox getModeMonday() {
        if (ivjModeMonday == null) {
            try {
                ivjModeMonday = new JCheckBox();
                ivjModeMonday.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*4, RasterConstants.JCHECK_BOX_HEIGHT));
                ivjModeMonday.setName("ModeMonday");
                ivjModeMonday.setText("Monday"); //$NON-NLS-1$
            } catch (Throwable ivjExc) { handleException(ivjExc); }
        }

        return ivjModeMonday;
    }

    /**
     * Unlike the day getters, this builds a new panel and new rows on every call and adds the
     * shared day checkboxes to them. AWT moves a component that is added to a new container, so
     * the boxes end up in the panel from the latest call.
     */
    private VerticalRasterPanel getModePanel() {
        HorizontalRasterPanel row1;
        HorizontalRasterPanel row2;

        ivjModePanel = new VerticalRasterPanel();
        ivjModePanel.setName("ModePanel");
        ivjModePanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        row1 = new HorizontalRasterPanel();
        row2 = new HorizontalRasterPanel();
        row1.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        row2.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        ivjModePanel.add(row1);
        ivjModePanel.add(row2);

        // Monday to Thursday fill the first row and Friday to Sunday the second, an order
        // unrelated to the bit order.
        row1.add(this.getModeMonday());
        row1.add(this.getModeTuesday());
        row1.add(this.getModeWednesday());
        row1.add(this.getModeThursday());
        row2.add(this.getModeFriday());
        row2.add(this.getModeSaturday());
        row2.add(this.getModeSunday());

        // The fields can be used directly here because the getter calls above have created every
        // box.
        ivjModeWednesday.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        ivjModeFriday.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        ivjModeThursday.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        ivjModeTuesday.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        ivjModeMonday.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        ivjModeSaturday.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        ivjModeSunday.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        return ivjModePanel;
    }

    private JCheckBox getModeSaturday() {
        if (ivjModeSaturday == null) {
            try {
                ivjModeSaturday = new JCheckBox();
                ivjModeSaturday.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*4,
                        RasterConstants.JCHECK_BOX_HEIGHT));
                ivjModeSaturday.setName("ModeSaturday");
                ivjModeSaturday.setText("Saturday"); //$NON-NLS-1$
            } catch (Throwable ivjExc) { handleException(ivjExc); }
        }
        return ivjModeSaturday;
    }

    private JCheckBox getModeSunday() {
        try {
            if (ivjModeSunday == null) {
                ivjModeSunday = new JCheckBox();
                ivjModeSunday.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*4, RasterConstants.JCHECK_BOX_HEIGHT));
                ivjModeSunday.setName("ModeSunday");
                ivjModeSunday.setText("Sunday"); //$NON-NLS-1$
            }
        } catch (Throwable ivjExc) { handleException(ivjExc); }

        return ivjModeSunday;
    }

    private JCheckBox getModeThursday() {
        try {
            if (ivjModeThursday == null) {
                ivjModeThursday = new JCheckBox();
                ivjModeThursday.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*4, RasterConstants.JCHECK_BOX_HEIGHT));
                ivjModeThursday.setName("ModeThursday");
                ivjModeThursday.setText("Thursday"); //$NON-NLS-1$
            }
        } catch (Throwable ivjExc) { handleException(ivjExc); }

        return ivjModeThursday;
    }

    private JCheckBox getModeTuesday() {
        try {
            if (ivjModeTuesday == null) {
                ivjModeTuesday = new JCheckBox();
                ivjModeTuesday.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*4, RasterConstants.JCHECK_BOX_HEIGHT));
                ivjModeTuesday.setName("ModeTuesday");
                ivjModeTuesday.setText("Tuesday"); //$NON-NLS-1$
            }
        } catch (Throwable ivjExc) { handleException(ivjExc); }

        return ivjModeTuesday;
    }

    private JCheckBox getModeWednesday() {
        try {
            if (ivjModeWednesday == null) {
                ivjModeWednesday = new JCheckBox();
                ivjModeWednesday.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*4, RasterConstants.JCHECK_BOX_HEIGHT));
                ivjModeWednesday.setName("ModeWednesday");
                ivjModeWednesday.setText("Wednesday"); //$NON-NLS-1$
            }
        } catch (Throwable ivjExc) { handleException(ivjExc); }

        return ivjModeWednesday;
    }

    private TimeInputPanel getOffTime() {
        try {
            if (ivjOffTime == null) {
                ivjOffTime = new TimeInputPanel();
                ivjOffTime.setName("OffTime");
                ivjOffTime.setLocation(17, 26);
            }
        } catch (Throwable ivjExc) { handleException(ivjExc); }

        return ivjOffTime;
    }

    /**
     * Created only once, unlike getOnTimeBorderPanel, which builds a new panel on each call; the
     * getOffTimeBorderPanel calls inside return the field just assigned.
     */
    private HorizontalRasterPanel getOffTimeBorderPanel() {
        if (null == ivjOffTimeBorderPanel) {
            ivjOffTimeBorderPanel = new HorizontalRasterPanel();
            ivjOffTimeBorderPanel.setName("OffTimeBorderPanel");
            getOffTimeBorderPanel().add(getOffTimeLbl(), getOffTimeLbl().getName());
            getOffTimeBorderPanel().add(getOffTime(), getOffTime().getName());
            getOffTimeBorderPanel().add(getOffTimeInactive(), getOffTimeInactive().getName());
        }

        // Backgrounds are set again on every call, outside the creation block.
        getOffTimeLbl().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        getOffTimeInactive().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        ivjOffTimeBorderPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        return ivjOffTimeBorderPanel;
    }

    private JLabel getOffTimeLbl() {
        if (ivjOffTimeLbl == null) {
            ivjOffTimeLbl = new JLabel();
            ivjOffTimeLbl.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*6-2, RasterConstants.LABEL_HEIGHT));
            ivjOffTimeLbl.setName("OffTimeLbl");
            ivjOffTimeLbl.setText("Off Time:"); //$NON-NLS-1$
        }
        return ivjOffTimeLbl;
    }

    /**
     * Starts selected, so the off time is inactive until loadFieldContents or setPulseMode changes
     * the box.
     */
    private JCheckBox getOffTimeInactive() {
        if (ivjOffTimeInactive == null) {
            try {
                ivjOffTimeInactive = new JCheckBox();
                ivjOffTimeInactive.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*4,
                        RasterConstants.JCHECK_BOX_HEIGHT));
                ivjOffTimeInactive.setName("OffTimeInactive");
                ivjOffTimeInactive.setSelected(true);
                ivjOffTimeInactive.setMnemonic('i');
                ivjOffTimeInactive.setText("Inactive"); //$NON-NLS-1$
                ivjOffTimeInactive.setBounds(17, 53, 97, 25);
            } catch (Throwable ivjExc) { handleException(ivjExc); }
        }
        return ivjOffTimeInactive;
    }

    private JLabel getOnTimeLbl() {
        if (ivjOnTimeLbl == null) {
            ivjOnTimeLbl = new JLabel();
            ivjOnTimeLbl.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*6-2, RasterConstants.LABEL_HEIGHT));
            ivjOnTimeLbl.setName("OnTimeLbl");
            ivjOnTimeLbl.setText("On Time:"); //$NON-NLS-1$
        }
        return ivjOnTimeLbl;
    }

    private TimeInputPanel getOnTime() {
        try {
            if (ivjOnTime == null) {
                ivjOnTime = new TimeInputPanel();
                ivjOnTime.setName("OnTime");
                ivjOnTime.setLocation(17, 28);
            }
        } catch (Throwable ivjExc) { handleException(ivjExc); }

        return ivjOnTime;
    }

    /**
     * Builds a new row on each call, holding the same label, time field and Inactive box.
     */
    private HorizontalRasterPanel getOnTimeBorderPanel() {
        try {
            ivjOnTimeBorderPanel = new HorizontalRasterPanel();
            ivjOnTimeBorderPanel.setName("OnTimeBorderPanel");
            ivjOnTimeBorderPanel.add(this.getOnTimeLbl(), getOnTimeLbl().getName());
            ivjOnTimeBorderPanel.add(this.getOnTime(), getOnTime().getName());
            ivjOnTimeBorderPanel.add(this.getOnTimeInactive(), getOnTimeInactive().getName());
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }

        this.getOnTimeInactive().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        ivjOnTimeBorderPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        return ivjOnTimeBorderPanel;
    }

    private JCheckBox getOnTimeInactive() {
        if (ivjOnTimeInactive == null) {
            try {
                ivjOnTimeInactive = new JCheckBox();
                ivjOnTimeInactive.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*4,
                        RasterConstants.JCHECK_BOX_HEIGHT));
                ivjOnTimeInactive.setName("OnTimeInactive");
                ivjOnTimeInactive.setSelected(true);
                ivjOnTimeInactive.setMnemonic('i');
                ivjOnTimeInactive.setText("Inactive"); //$NON-NLS-1$
                ivjOnTimeInactive.setBounds(17, 56, 97, 25);
            } catch (Throwable ivjExc) { handleException(ivjExc); }
        }
        return ivjOnTimeInactive;
    }

    private void handleException(Throwable exception) {
    }

    /**
     * Used only by the no-argument constructor; it names this panel and fills its content pane.
     */
    private void initialize() {
        try {
            setName("CamPanel");

            VerticalRasterPanel verticalPanel = new VerticalRasterPanel();
            getContentPane().add(verticalPanel);

            verticalPanel.add(this.getModePanel(), getModePanel().getName());
            verticalPanel.add(this.getOnTimeBorderPanel(), getOnTimeBorderPanel().getName());
            verticalPanel.add(this.getOffTimeBorderPanel(), getOffTimeBorderPanel().getName());

        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * Requires the two-argument constructor, since it reads the parameter and fields created
     * there.
     */
    public void loadFieldContents() {
        ivjOnTimeInactive.setSelected(fParameterReference.getOnTime().isInactive());
        ivjOffTimeInactive.setSelected(fParameterReference.getOffTime().isInactive());
        // Called directly because setSelected fires an item event only when the state changes, so
        // an unchanged box would otherwise leave its time field's enabled state as it was.
        this.onTimeInactive_itemStateChanged();
        this.offTimeInactive_itemStateChanged();

        fLogoMode=fParameterReference.getLogoMode();

        boolean value;

        // the listener is detached while the boxes are set so fLogoMode is not toggled
        for (int i=0; i<7; i++) {
            // Shift binds tighter than &, so this tests bit i. Example: fLogoMode 0x22 selects
            // Monday (i = 1) and Friday (i = 5).
            value = (fLogoMode & 1 << i)> 0;
            // Removing before adding also keeps exactly one registration when the panel is loaded
            // again.
            fDays[i].removeItemListener(fCheckboxItemListener);
            fDays[i].setSelected(value);
            fDays[i].addItemListener(fCheckboxItemListener);
        }

        ivjOnTime.loadFieldContents(fParameterReference.getOnTime());
        ivjOffTime.loadFieldContents(fParameterReference.getOffTime());
    }

    /**
     * Shows the panel alone in a frame built with the no-argument constructor and ends the JVM
     * when the window closes; with no parameter bound, only the layout can be seen.
     */
    public static void main(String[] args) {
        try {
            JFrame frame = new JFrame();
            CamPanelInno2 aCamPanel;
            aCamPanel = new CamPanelInno2();
            frame.setContentPane(aCamPanel);
            frame.setSize(aCamPanel.getSize());
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            });
            frame.setVisible(true);
        } catch (Throwable exception) {
            System.err.println("Exception occurred in main() of DE.allevel.ad.logo.model.panel.AbstractProtectionPanel"); //$NON-NLS-1$
            exception.printStackTrace(System.out);
        }
    }

    /**
     * Also requires the box itself to be enabled, so in pulse mode, where setPulseMode disables
     * the box, the off time stays disabled.
     */
    void offTimeInactive_itemStateChanged() {
        getOffTime().setEnabled(!getOffTimeInactive().isSelected() && getOffTimeInactive().isEnabled());
    }

    /**
     * Depends only on the check state; the on-time row has no pulse-mode case.
     */
    void onTimeInactive_itemStateChanged() {
        getOnTime().setEnabled(!getOnTimeInactive().isSelected());
    }

    /**
     * Replaces captions with text looked up by key. The labels and Inactive boxes are read from
     * fields, so the layout must be built first, while the day boxes go through their getters.
     */
    public void setLabels() {
        ivjOnTimeLbl.setText(Language.getString("dialog.parameter.cam.onTime", "On time") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
        ivjOffTimeLbl.setText(Language.getString("dialog.parameter.cam.offTime", "Off time") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
        ivjOnTimeInactive.setText(Language.getString("dialog.parameter.cam.inactive", "Inactive")); //$NON-NLS-1$ //$NON-NLS-2$
        ivjOffTimeInactive.setText(Language.getString("dialog.parameter.cam.inactive", "Inactive")); //$NON-NLS-1$ //$NON-NLS-2$
        getModeMonday().setText(Language.getString("dialog.parameter.cam.monday", "Monday")); //$NON-NLS-1$ //$NON-NLS-2$
        getModeTuesday().setText(Language.getString("dialog.parameter.cam.tuesday", "Tuesday")); //$NON-NLS-1$ //$NON-NLS-2$
        getModeWednesday().setText(Language.getString("dialog.parameter.cam.wednesday", "Wednesday")); //$NON-NLS-1$ //$NON-NLS-2$
        getModeThursday().setText(Language.getString("dialog.parameter.cam.thursday", "Thursday")); //$NON-NLS-1$ //$NON-NLS-2$
        getModeFriday().setText(Language.getString("dialog.parameter.cam.friday", "Friday")); //$NON-NLS-1$ //$NON-NLS-2$
        getModeSaturday().setText(Language.getString("dialog.parameter.cam.saturday", "Saturday")); //$NON-NLS-1$ //$NON-NLS-2$
        getModeSunday().setText(Language.getString("dialog.parameter.cam.sunday", "Sunday")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Writes the inactive flags with the same no-weekday rule as checkChanged, then both time
     * values, then the mask. fLogoMode is stored as it stands, so it reflects only day clicks made
     * after the first load.
     */
    public void storeFieldContents() {
        fParameterReference.getOnTime().setInactive(getOnTimeInactive().isSelected() || fLogoMode == 0);
        fParameterReference.getOffTime().setInactive(getOffTimeInactive().isSelected() || fLogoMode == 0);
        ivjOnTime.storeFieldContents(fParameterReference.getOnTime());
        ivjOffTime.storeFieldContents(fParameterReference.getOffTime());
        fParameterReference.setLogoMode(fLogoMode);
    }

    public Dimension getPreferredSize() {
        return super.getPreferredSize();
    }

    /**
     * Pulse mode disables the whole off-time row and selects Inactive. Example: pulseMode true
     * disables the box and field, selects the box and calls the handler, which keeps the field
     * disabled. With false, the box and field are enabled and the box is unchecked, so the off
     * time becomes editable.
     */
    public void setPulseMode(boolean pulseMode) {
        ivjOffTimeInactive.setEnabled(!pulseMode);
        ivjOffTime.setEnabled(!pulseMode);
        ivjOffTimeBorderPanel.setEnabled(!pulseMode);
        ivjOffTimeInactive.setSelected(pulseMode);
        // The explicit call covers a box that was already selected, when setSelected fires no
        // event.
        if (ivjOffTimeInactive.isSelected())
            offTimeInactive_itemStateChanged();
    }
}
