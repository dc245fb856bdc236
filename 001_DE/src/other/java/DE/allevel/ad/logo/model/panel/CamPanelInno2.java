/*
 * Edits a cam parameter whose mode is a weekday bit mask, with one checkbox per day plus on-time
 * and off-time inputs that can be marked inactive. Private getters create components lazily into
 * the ivj fields; the no-argument constructor lays them on this panel for main, the other puts
 * them in a pane given to addParameterPane. fLogoMode holds the mask: loadFieldContents copies it
 * in and sets the day boxes with their listener detached, CheckboxListener flips one bit per box
 * change, and storeFieldContents writes it back. checkChanged and storeFieldContents share one
 * rule: an empty mask forces both times inactive.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.dialog.comp.TimeInputPanel;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class CamPanelInno2 extends AbstractProtectionPanel {

    /**
     * Keeps each time input enabled only while its inactive checkbox is clear; only the parameter
     * constructor attaches it, so the standalone panel from main has no such link.
     */
    class TimeListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent event) {
            Object object = event.getSource();
            if (object == CamPanelInno2.this.getOnTimeInactive())
                CamPanelInno2.this.onTimeInactive_itemStateChanged();
            else if (object == CamPanelInno2.this.getOffTimeInactive())
                CamPanelInno2.this.offTimeInactive_itemStateChanged();
        }
    }

    /**
     * Each ItemEvent from a day box means its selection flipped, so XOR toggles that day's bit and
     * fLogoMode stays in step with the boxes: Sunday 0x1, Monday 0x2, doubling up to Saturday
     * 0x40. Ticking Monday and then Friday from an empty mask gives 0x2 ^ 0x20 = 0x22.
     */
    class CheckboxListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            Object source;
            source = e.getItemSelectable();
            if (source == CamPanelInno2.this.getModeMonday())
                CamPanelInno2.this.fLogoMode = CamPanelInno2.this.fLogoMode ^ 0x2;
            else if (source == CamPanelInno2.this.getModeTuesday())
                CamPanelInno2.this.fLogoMode = CamPanelInno2.this.fLogoMode ^ 0x4;
            else if (source == CamPanelInno2.this.getModeWednesday())
                CamPanelInno2.this.fLogoMode = CamPanelInno2.this.fLogoMode ^ 0x8;
            else if (source == CamPanelInno2.this.getModeThursday())
                CamPanelInno2.this.fLogoMode = CamPanelInno2.this.fLogoMode ^ 0x10;
            else if (source == CamPanelInno2.this.getModeFriday())
                CamPanelInno2.this.fLogoMode = CamPanelInno2.this.fLogoMode ^ 0x20;
            else if (source == CamPanelInno2.this.getModeSaturday())
                CamPanelInno2.this.fLogoMode = CamPanelInno2.this.fLogoMode ^ 0x40;
            else if (source == CamPanelInno2.this.getModeSunday())
                CamPanelInno2.this.fLogoMode = CamPanelInno2.this.fLogoMode ^ 0x1;
        }
    }

    /**
     * Each component is created on the first call of its getter; these null initializers run in
     * declaration order before the fDays initializer, so the getters it calls create new
     * instances.
     */
    private JCheckBox ivjModeFriday = null;
    private JCheckBox ivjModeMonday = null;
    private BorderJPanel ivjModePanel = null;
    private JCheckBox ivjModeSaturday = null;
    private JCheckBox ivjModeSunday = null;
    private JCheckBox ivjModeThursday = null;
    private JCheckBox ivjModeTuesday = null;
    private JCheckBox ivjModeWednesday = null;
    private TimeInputPanel ivjOffTime = null;
    private BorderJPanel ivjOffTimeBorderPanel = null;
    private JCheckBox ivjOffTimeInactive = null;
    private TimeInputPanel ivjOnTime = null;
    private BorderJPanel ivjOnTimeBorderPanel = null;
    private JCheckBox ivjOnTimeInactive = null;

    /**
     * The day mask being edited; bits above 0x40 have no box but are kept here and written back by
     * storeFieldContents.
     */
    private transient int fLogoMode = 0;
    /**
     * Index i holds the box for bit 1 << i, so the order Sunday through Saturday must match the
     * bit values in CheckboxListener; the getter calls create the seven day boxes during
     * construction.
     */
    private transient JCheckBox[] fDays = { getModeSunday(), getModeMonday(), getModeTuesday(), getModeWednesday(), getModeThursday(), getModeFriday(), getModeSaturday() };
    /**
     * The single day box listener, so that it can be detached again on every reload.
     */
    private transient CheckboxListener fCheckboxListener = new CheckboxListener();

    /**
     * Passes nothing to the superclass and lays the components out directly on this panel, as main
     * needs.
     */
    public CamPanelInno2() {
        super();
        initialize();
    }

    public CamPanelInno2(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
        JPanel panel = new JPanel(null);
        addParameterPane(panel);
        // getModePanel also builds all seven day boxes; each getName value is the name set in its
        // getter.
        panel.add(getModePanel(), getModePanel().getName());
        panel.add(getOnTimeBorderPanel(), getOnTimeBorderPanel().getName());
        panel.add(getOffTimeBorderPanel(), getOffTimeBorderPanel().getName());
        TimeListener lSymItem = new TimeListener();
        // These fields are non-null here only because the border-panel getters just above created
        // them.
        ivjOnTimeInactive.addItemListener(lSymItem);
        ivjOffTimeInactive.addItemListener(lSymItem);
    }

    @Override
    public boolean checkChanged() {
        // Compares the day mask first, then the inactive flags worked out with the same empty-mask
        // rule as storeFieldContents, so after a store with no days ticked the clear inactive
        // boxes do not count as a change. The time values are compared after the flags, and the
        // superclass decides only when nothing here differs.
        CamParameter cp = (CamParameter) fParameterReference;
        if (!compareDays(cp.getLogoMode()))
            return true;
        boolean onTimeInactive = getOnTimeInactive().isSelected() || (fLogoMode == 0);
        boolean offTimeInactive = getOffTimeInactive().isSelected() || (fLogoMode == 0);
        if (cp.getOnTime().isInactive() != onTimeInactive)
            return true;
        if (cp.getOffTime().isInactive() != offTimeInactive)
            return true;
        if (getOnTime().checkChanged(cp.getOnTime()))
            return true;
        if (getOffTime().checkChanged(cp.getOffTime()))
            return true;
        return super.checkChanged();
    }

    @Override
    public boolean checkFieldContents() {
        if (!getOnTime().checkFieldContents())
            return false;
        if (!getOffTime().checkFieldContents())
            return false;
        return super.checkFieldContents();
    }

    public boolean compareDays(int logoMode) {
        // Reduces to logoMode == fLogoMode; the && true and || false terms leave the result
        // unchanged.
        return ((logoMode == fLogoMode) && true || false);
    }

    /**
     * Return the ModeFriday property value.
     * 
     * @return javax.swing.JCheckBox
     */

    private JCheckBox getModeFriday() {
        // Any Throwable while building is passed to handleException and swallowed, so the getter
        // returns whatever the field holds at that point.
        if (ivjModeFriday == null)
            try {
                ivjModeFriday = new JCheckBox();
                ivjModeFriday.setName("ModeFriday");
                ivjModeFriday.setText("Friday");
                ivjModeFriday.setBounds(15, 114, 100, 25);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        return ivjModeFriday;
    }

    /**
     * Return the ModeMonday property value.
     * 
     * @return javax.swing.JCheckBox
     */

    private JCheckBox getModeMonday() {
        if (ivjModeMonday == null)
            try {
                ivjModeMonday = new JCheckBox();
                ivjModeMonday.setName("ModeMonday");
                ivjModeMonday.setText("Monday");
                // Day boxes sit 24 pixels apart, from Monday at y 18 down to Sunday at y 162
                // inside the mode panel.
                ivjModeMonday.setBounds(15, 18, 100, 25);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        return ivjModeMonday;
    }

    /**
     * Return the ModePanel property value.
     * 
     * @return BorderJPanel
     */

    private BorderJPanel getModePanel() {
        if (ivjModePanel == null)
            try {
                ivjModePanel = new BorderJPanel();
                ivjModePanel.setName("ModePanel");
                // The field is already assigned, so the getModePanel() calls below return this
                // same instance instead of recursing.
                ivjModePanel.setBounds(11, 12, 126, 199);
                ivjModePanel.setTitle("Mode");
                getModePanel().add(getModeMonday(), getModeMonday().getName());
                getModePanel().add(getModeTuesday(), getModeTuesday().getName());
                getModePanel().add(getModeWednesday(), getModeWednesday().getName());
                getModePanel().add(getModeThursday(), getModeThursday().getName());
                getModePanel().add(getModeFriday(), getModeFriday().getName());
                getModePanel().add(getModeSaturday(), getModeSaturday().getName());
                getModePanel().add(getModeSunday(), getModeSunday().getName());
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        return ivjModePanel;
    }

    /**
     * Return the ModeSaturday property value.
     * 
     * @return javax.swing.JCheckBox
     */

    private JCheckBox getModeSaturday() {
        if (ivjModeSaturday == null)
            try {
                ivjModeSaturday = new JCheckBox();
                ivjModeSaturday.setName("ModeSaturday");
                ivjModeSaturday.setText("Saturday");
                ivjModeSaturday.setBounds(15, 138, 100, 25);

            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        return ivjModeSaturday;
    }

    /**
     * Return the ModeSunday property value.
     * 
     * @return javax.swing.JCheckBox
     */

    private JCheckBox getModeSunday() {
        if (ivjModeSunday == null)
            try {
                ivjModeSunday = new JCheckBox();
                ivjModeSunday.setName("ModeSunday");
                ivjModeSunday.setText("Sunday");
                ivjModeSunday.setBounds(15, 162, 100, 25);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        return ivjModeSunday;
    }

    /**
     * Return the ModeThursday property value.
     * 
     * @return javax.swing.JCheckBox
     */

    private JCheckBox getModeThursday() {
        if (ivjModeThursday == null)
            try {
                ivjModeThursday = new JCheckBox();
                ivjModeThursday.setName("ModeThursday");
                ivjModeThursday.setText("Thursday");
                ivjModeThursday.setBounds(15, 90, 100, 25);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        return ivjModeThursday;
    }

    /**
     * Return the ModeTuesday property value.
     * 
     * @return javax.swing.JCheckBox
     */

    private JCheckBox getModeTuesday() {
        if (ivjModeTuesday == null)
            try {
                ivjModeTuesday = new JCheckBox();
                ivjModeTuesday.setName("ModeTuesday");
                ivjModeTuesday.setText("Tuesday");
                ivjModeTuesday.setBounds(15, 42, 100, 25);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        return ivjModeTuesday;
    }

    /**
     * Return the ModeWednesday property value.
     * 
     * @return javax.swing.JCheckBox
     */

    private JCheckBox getModeWednesday() {
        if (ivjModeWednesday == null)
            try {
                ivjModeWednesday = new JCheckBox();
                ivjModeWednesday.setName("ModeWednesday");
                ivjModeWednesday.setText("Wednesday");
                ivjModeWednesday.setBounds(15, 66, 100, 25);

            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        return ivjModeWednesday;
    }

    /**
     * Return the OffTime property value.
     * 
     * @return DE.allevel.ad.logo.dialog.comp.TimeInputPanel
     */

    private TimeInputPanel getOffTime() {
        if (ivjOffTime == null)
            try {
                ivjOffTime = new TimeInputPanel();
                ivjOffTime.setName("OffTime");
                ivjOffTime.setLocation(17, 26);
            }
        catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
        return ivjOffTime;
    }

    /**
     * Return the OffTimeBorderPanel property value.
     * 
     * @return BorderJPanel
     */

    private BorderJPanel getOffTimeBorderPanel() {
        if (ivjOffTimeBorderPanel == null)
            try {
                ivjOffTimeBorderPanel = new BorderJPanel();
                ivjOffTimeBorderPanel.setName("OffTimeBorderPanel");
                ivjOffTimeBorderPanel.setBounds(162, 114, 160, 97);
                ivjOffTimeBorderPanel.setTitle("Offtime");
                // As in getModePanel, the field is already set, so these calls add to the new
                // panel instead of recursing.
                getOffTimeBorderPanel().add(getOffTimeInactive(), getOffTimeInactive().getName());
                getOffTimeBorderPanel().add(getOffTime(), getOffTime().getName());
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        return ivjOffTimeBorderPanel;
    }

    /**
     * Return the OffTimeInactive property value.
     * 
     * @return javax.swing.JCheckBox
     */

    private JCheckBox getOffTimeInactive() {
        if (ivjOffTimeInactive == null)
            try {
                ivjOffTimeInactive = new JCheckBox();
                ivjOffTimeInactive.setName("OffTimeInactive");
                // Starts selected, so the off time counts as inactive until loadFieldContents sets
                // the stored state.
                ivjOffTimeInactive.setSelected(true);
                ivjOffTimeInactive.setMnemonic('i');
                ivjOffTimeInactive.setText("Inactive");
                ivjOffTimeInactive.setBounds(17, 53, 97, 25);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        return ivjOffTimeInactive;
    }

    /**
     * Return the OnTime property value.
     * 
     * @return DE.allevel.ad.logo.dialog.comp.TimeInputPanel
     */

    private TimeInputPanel getOnTime() {
        if (ivjOnTime == null)
            try {
                ivjOnTime = new TimeInputPanel();
                ivjOnTime.setName("OnTime");
                ivjOnTime.setLocation(17, 28);
            }
        catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
        return ivjOnTime;
    }

    /**
     * Return the OnTimeBorderPanel property value.
     * 
     * @return BorderJPanel
     */

    private BorderJPanel getOnTimeBorderPanel() {
        if (ivjOnTimeBorderPanel == null)
            try {
                ivjOnTimeBorderPanel = new BorderJPanel();
                ivjOnTimeBorderPanel.setName("OnTimeBorderPanel");
                ivjOnTimeBorderPanel.setBounds(161, 11, 160, 97);
                ivjOnTimeBorderPanel.setTitle("Ontime");
                getOnTimeBorderPanel().add(getOnTimeInactive(), getOnTimeInactive().getName());
                getOnTimeBorderPanel().add(getOnTime(), getOnTime().getName());
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        return ivjOnTimeBorderPanel;
    }

    /**
     * Return the OnTimeInactive property value.
     * 
     * @return javax.swing.JCheckBox
     */

    private JCheckBox getOnTimeInactive() {
        if (ivjOnTimeInactive == null)
            try {
                ivjOnTimeInactive = new JCheckBox();
                ivjOnTimeInactive.setName("OnTimeInactive");
                // Also starts selected, so the on time is inactive by default in the same way.
                ivjOnTimeInactive.setSelected(true);
                ivjOnTimeInactive.setMnemonic('i');
                ivjOnTimeInactive.setText("Inactive");
                ivjOnTimeInactive.setBounds(17, 56, 97, 25);
            } catch (Throwable ivjExc) {
                handleException(ivjExc);
            }
        return ivjOnTimeInactive;
    }

    /**
     * Ignores exceptions thrown while building the components.
     * 
     * @param exception
     *            the exception that occurred
     */

    private void handleException(Throwable exception) {
    }

    /**
     * Lays out the panel for standalone use.
     */

    private void initialize() {

        // Standalone layout: the three groups go straight onto this null-layout panel, whose 324
        // by 226 size main uses for the frame.
        try {
            setName("CamPanel");
            setLayout(null);
            setSize(324, 226);
            add(getModePanel(), getModePanel().getName());
            add(getOnTimeBorderPanel(), getOnTimeBorderPanel().getName());
            add(getOffTimeBorderPanel(), getOffTimeBorderPanel().getName());
        } catch (Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    @Override
    public void loadFieldContents() {
        // After the superclass, the inactive boxes are set and the enable handlers called
        // directly, because setSelected fires no ItemEvent when a box already has that state,
        // which would leave a time input's enabled state stale.
        super.loadFieldContents();
        CamParameter cp = (CamParameter) fParameterReference;
        ivjOnTimeInactive.setSelected(cp.getOnTime().isInactive());
        ivjOffTimeInactive.setSelected(cp.getOffTime().isInactive());
        onTimeInactive_itemStateChanged();
        offTimeInactive_itemStateChanged();
        boolean value;
        // Assigned before the boxes are set, so the loop below reads the stored mask.
        fLogoMode = cp.getLogoMode();
        CamPanelInno2.CheckboxListener checkboxItemListener = fCheckboxListener;
        // Each box is set with the listener detached; attached, the resulting ItemEvent would XOR
        // a bit that is already set, so loading 0x2 and ticking Monday would turn fLogoMode back
        // to 0. Removing an unregistered listener, as on the first load, has no effect, and adding
        // it afterwards is what first links the boxes to the mask.
        for (int i = 0; i < 7; i++) {
            // Bit test for day i: a mask of 0x41 ticks i = 0 (Sunday) and i = 6 (Saturday).
            value = ((fLogoMode & (1 << i)) > 0);
            fDays[i].removeItemListener(checkboxItemListener);
            fDays[i].setSelected(value);
            fDays[i].addItemListener(checkboxItemListener);
        }

        // The fields are used directly, so the border-panel getters must already have built them,
        // which both constructors do.
        ivjOnTime.loadFieldContents(cp.getOnTime());
        ivjOffTime.loadFieldContents(cp.getOffTime());
    }

    /**
     * Starts the application.
     * 
     * @param args
     *            An array of command-line arguments
     */

    public static void main(String[] args) {
        // Shows the panel built by the no-argument constructor in a frame sized by initialize;
        // closing the window exits the JVM.
        try {
            JFrame frame = new JFrame();
            CamPanelInno2 aCamPanel = new CamPanelInno2();
            frame.setContentPane(aCamPanel);
            frame.setSize(aCamPanel.getSize());
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            });
            frame.setVisible(true);
        } catch (Throwable exception) {
            System.err.println("Exception occurred in main() of DE.allevel.ad.logo.model.panel.AbstractProtectionPanel");
            exception.printStackTrace(System.out);
        }
    }

    /**
     * Enables the off time input unless it is marked inactive.
     */
    void offTimeInactive_itemStateChanged() {
        getOffTime().setEnabled(!getOffTimeInactive().isSelected());
    }

    /**
     * Enables the on time input unless it is marked inactive.
     */
    void onTimeInactive_itemStateChanged() {
        getOnTime().setEnabled(!getOnTimeInactive().isSelected());
    }

    @Override
    public void setLabels() {
        // Replaces the texts set in the getters with Language lookups; day boxes are reached
        // through their getters and the other components through their fields, which either
        // constructor has already filled.
        super.setLabels();
        CamParameter cp = (CamParameter) fParameterReference;
        this.ivjOnTimeBorderPanel.setTitle(Language.getString("dialog.parameter.cam.onTime", "On time"));
        this.ivjOffTimeBorderPanel.setTitle(Language.getString("dialog.parameter.cam.offTime", "Off time"));
        this.ivjOnTimeInactive.setText(Language.getString("dialog.parameter.cam.inactive", "Inactive"));
        this.ivjOffTimeInactive.setText(Language.getString("dialog.parameter.cam.inactive", "Inactive"));
        this.ivjModePanel.setTitle(Language.getString("dialog.parameter.cam.mode", "Mode"));
        this.getModeMonday().setText(Language.getString("dialog.parameter.cam.monday", "Monday"));
        this.getModeTuesday().setText(Language.getString("dialog.parameter.cam.tuesday", "Tuesday"));
        this.getModeWednesday().setText(Language.getString("dialog.parameter.cam.wednesday", "Wednesday"));
        this.getModeThursday().setText(Language.getString("dialog.parameter.cam.thursday", "Thursday"));
        this.getModeFriday().setText(Language.getString("dialog.parameter.cam.friday", "Friday"));
        this.getModeSaturday().setText(Language.getString("dialog.parameter.cam.saturday", "Saturday"));
        this.getModeSunday().setText(Language.getString("dialog.parameter.cam.sunday", "Sunday"));
    }

    @Override
    public void storeFieldContents() {
        // The inactive flags use the same empty-mask rule as checkChanged: with fLogoMode 0 both
        // times are stored inactive even if their boxes are clear, while the time values are still
        // written.
        super.storeFieldContents();
        CamParameter cp = (CamParameter) fParameterReference;
        cp.getOnTime().setInactive((getOnTimeInactive().isSelected()) || (fLogoMode == 0));
        cp.getOffTime().setInactive((getOffTimeInactive().isSelected()) || (fLogoMode == 0));
        ivjOnTime.storeFieldContents(cp.getOnTime());
        ivjOffTime.storeFieldContents(cp.getOffTime());
        // The mask is written last, including any bits above 0x40 kept from loading.
        cp.setLogoMode(fLogoMode);
    }

    @Override
    public Dimension getPreferredSize() {
        // Reported to layout managers when the panel is embedded; the standalone path instead uses
        // the 324 by 226 size from initialize.
        return new Dimension(400, 280);
    }

    /**
     * Disables the off time controls in pulse mode.
     * 
     * @param pulseMode
     *            boolean
     */
    public void setPulseMode(boolean pulseMode) {
        // Only enabled states change here; the off-time box keeps its selection, so
        // storeFieldContents still writes whatever that box shows.
        ivjOffTimeInactive.setEnabled(!pulseMode);
        ivjOffTime.setEnabled(!pulseMode);
        ivjOffTimeBorderPanel.setEnabled(!pulseMode);
    }
}
