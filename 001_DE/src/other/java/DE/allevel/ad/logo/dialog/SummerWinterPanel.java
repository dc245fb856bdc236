/*
 * Shows and edits the summer/winter time switching setting of a Logo device as a Swing panel,
 * reading it over a DataTransfer connection and writing it back. loadFieldContents builds the
 * region radio buttons, reads a six-int setting array from the hardware and hands it to
 * setSummerWintertime, which keeps it as initialSetting and mirrors it into the checkbox, one
 * region button and the date and delay inputs. getSetting turns the widgets back into the same
 * array layout, which checkChanged compares with initialSetting and storeFieldContents sends to
 * the device. Item events from the activation checkbox and the user-defined button enable or
 * disable the mode and summertime groups. settingString is shared log text, refreshed whenever a
 * setting is read from or built for the device.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.DateParameterJPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;

/**
 * <code>SummerWinterPanel</code> is responsible for the Summer-/WintertimeSetting of a Logo
 */
public class SummerWinterPanel extends DataInputPanel {

    /** the Minutes Spinner **/
    private EditableNumericSpinner ivjDelay = null;

    /** is Swt active **/
    private JCheckBox ivjTimeChangeActive = null;

    /** is UK-Swt used **/
    private JRadioButton ivjUK = null;

    /** is US-Swt used **/
    private JRadioButton ivjUS = null;

    /** is AUS-SWT used **/
    private JRadioButton ivjAUS = null;

    /** is Tasmania-Swt used **/
    private JRadioButton ivjTAS = null;

    /** is NZ-Swt used **/
    private JRadioButton ivjNZ = null;

    /** is User-defined-Swt active **/
    private JRadioButton ivjUserDefined = null;
    
    /** border around the delay spinner **/
    private BorderJPanel ivjDelayBorder = null;

    /**
     * One listener serves both the activation checkbox and the user-defined radio button; it is
     * registered in initConnections, at the end of initialize, so building the widgets fires no
     * handler.
     */
    IvjEventHandler ivjEventHandler = new IvjEventHandler();

    /**
     * Holds the start date, end date and delay inputs; enableDisableUserDefinedInput enables it
     * only while the user-defined mode is selected.
     */
    private BorderJPanel ivjSummertimeBorder = null;

    /**
     * Makes the region buttons mutually exclusive; it stays empty until loadFieldContents adds the
     * buttons, and getSetting relies on it to find the chosen region.
     */
    private ButtonGroup ivjButtonGroup = null;

    /**
     * Europe button, which enableSummerWintertimeInputs selects as the default whenever the
     * checkbox turns switching back on.
     */
    private JRadioButton ivjEU = null;

    /** userdefined Date the Logo switches to Wintertime **/
    private DateParameterJPanel ivjEndDate = null;

    /** userdefined Date the Logo switches to Summertime **/
    private DateParameterJPanel ivjStartDate = null;

    /**
     * Holds the region radio buttons; its content is only added in loadFieldContents, where the
     * set of buttons depends on the hardware.
     */
    private BorderJPanel ivjModeBorder = null;

    /** current Logo Setting of Swt **/
    private int[] initialSetting;

    /** for logging **/
    private String settingString;

    /**
     * Connection for Events
     */
    class IvjEventHandler implements java.awt.event.ItemListener {
        /**
         * Dispatches by event source; both checks run, but an event matches at most one of them.
         * The user-defined button fires on deselection as well as selection, so choosing any other
         * region also reaches connUserDefined_itemStateChanged and disables the summertime group.
         */
        public void itemStateChanged(java.awt.event.ItemEvent e) {
            if (e.getSource() == SummerWinterPanel.this.getTimeChangeActive()) {
                SummerWinterPanel.this.connChangeActive_ItemStateChanged(e);
            }
            if (e.getSource() == SummerWinterPanel.this.getUserDefined()) {
                SummerWinterPanel.this.connUserDefined_itemStateChanged(e);
            }
        }
    }

    /**
     * SummerWinterPanel constructor.
     */
    public SummerWinterPanel() {
        super();
        // Lays out the checkbox and the two groups and wires the listener; the region buttons are
        // only added later by loadFieldContents, so a new panel shows the checkbox and empty
        // groups.
        initialize();
    }

    /**
     *  checkChanged checks whether the setting differs from the one read from the Logo
     *  @return true if something changed else false
     */
    public boolean checkChanged() {
        // compare the setting of the window with the one read from the logo
        if (!java.util.Arrays.equals(getSetting(), this.initialSetting))
            return true;
        // Reached only when getSetting matches initialSetting. While setSummerWintertime has not
        // run, initialSetting is null, Arrays.equals returns false and the method has already
        // returned true. The inputs' own checkChanged calls then report changes by their own
        // rules.
        if (getStartDate().checkChanged())
            return true;
        if (getEndDate().checkChanged())
            return true;
        if (getDelay().checkChanged())
            return true;
        return false;
    }
    
    /**
     * Validates start date, then end date, then delay, stopping at the first failure so later
     * fields are not checked; returns true only when all three pass.
     */
    public boolean checkFieldContents() {        
        boolean result = getStartDate().checkFieldContents();
        if (result) {
            result = getEndDate().checkFieldContents();
        }
        if (result){
            // The delay spinner is limited to 180 in getDelay; the true argument is passed through
            // to the spinner's own check.
            result = getDelay().checkValue(true);
        }
        return result;
    }

    /**
     * @param arg1 the event from the checkbox that enables/disables the panel
     */
    private void connChangeActive_ItemStateChanged(java.awt.event.ItemEvent arg1) {
        // Forwards the checkbox event; any Throwable goes to handleException, whose body is empty,
        // so the event is dropped and the inputs keep their previous enabled state.
        try {
            timeChangeActive_ItemStateChanged(arg1);
        } catch (Throwable exc) {
            handleException(exc);
        }
    }

    /**
     * @param arg1 the event from the radiobutton that enables/disables the input elements
     */
    private void connUserDefined_itemStateChanged(java.awt.event.ItemEvent arg1) {
        try {
            // The event object is not used; the summertime group just follows the current
            // selection state of the user-defined button.
            enableDisableUserDefinedInput();
        } catch (Throwable exc) {
            handleException(exc);
        }
    }

    /**
     * disables the mode selection and the user defined inputs
     */
    private void disableSummerWintertimeInputs() {
        // Disables both groups whatever region is selected; the selection itself is kept, so it
        // reappears unchanged if read by getSetting.
        getModeBorder().setEnabled(false);
        getSummertimeBorder().setEnabled(false);
    }

    private void enableDisableUserDefinedInput() {
        // User-defined selected gives setEnabled(true); any other region, or no selection at all,
        // gives false.
        getSummertimeBorder().setEnabled(getUserDefined().isSelected());
    }

    /**
     * enables the mode selection, selects Europe and
     * enables/disables the user defined inputs depending on the selection
     */
    private void enableSummerWintertimeInputs() {
        getModeBorder().setEnabled(true);
        // Selecting EU first deselects any other button in the group, including user-defined, so
        // the following call then disables the summertime group.
        getEU().setSelected(true);
        enableDisableUserDefinedInput();
    }

    /**
     * Return the ButtonGroup property value
     *
     * @return javax.swing.ButtonGroup
     */
    private ButtonGroup getButtonGroup() {
        // Created on the first call and reused afterwards; each widget getter here follows this
        // lazy pattern, so calling it from several places always yields the same instance.
        if (this.ivjButtonGroup == null) {
            try {
                this.ivjButtonGroup = new javax.swing.ButtonGroup();
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjButtonGroup;
    }

    /**
     * Return the Delay property value
     *
     * @return the delay spinner
     */
    private EditableNumericSpinner getDelay() {
        if (this.ivjDelay == null) {
            try {
                this.ivjDelay = new EditableNumericSpinner();
                this.ivjDelay.setName("Delay");
                // Upper limit of 180 minutes for the delay. The bounds have no effect once the
                // spinner sits in the FlowLayout of the delay border, since a layout manager sets
                // its own positions.
                this.ivjDelay.setMax(180);
                this.ivjDelay.setBounds(11, 20, 50, 22);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjDelay;
    }

    /**
     * Returns the DelayBorder panel value
     *
     * @return the borderpanel
     */
    private DE.allevel.ad.logo.app.comp.BorderJPanel getDelayBorder() {
        if (this.ivjDelayBorder == null) {
            try {
                this.ivjDelayBorder = new DE.allevel.ad.logo.app.comp.BorderJPanel();
                this.ivjDelayBorder.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));
                this.ivjDelayBorder.setName("DelayBorder");
                this.ivjDelayBorder.setTitleColor(Color.black);
                this.ivjDelayBorder.setBounds(7, 103, 366, 51);
                // setLabels later overwrites this title with the translated one.
                this.ivjDelayBorder.setTitle("Delay (minutes)");
                // The field is already assigned above, so this nested getDelayBorder call returns
                // the same panel instead of creating another one.
                getDelayBorder().add(getDelay(), getDelay().getName());
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjDelayBorder;
    }

    /**
     * Return the EndDate property value
     *
     * @return the end date panel
     */
    private DateParameterJPanel getEndDate() {
        if (this.ivjEndDate == null) {
            try {
                this.ivjEndDate = new DateParameterJPanel();
                // The name is used as the constraint key when the panel is added to the summertime
                // group.
                this.ivjEndDate.setName("EndDate");
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjEndDate;
    }

    /**
     * Return the EU property value
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getEU() {
        if (this.ivjEU == null) {
            try {
                this.ivjEU = new javax.swing.JRadioButton();
                this.ivjEU.setName("EU");
                this.ivjEU.setText("Europe");
                // The ns icon is shown while the button is unselected, the other one while it is
                // selected; the other region buttons follow the same pairing.
                this.ivjEU.setIcon(Global.getIcon("EUns.gif"));
                this.ivjEU.setSelectedIcon(Global.getIcon("EU.gif"));
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjEU;
    }

    /**
     * Return the ModeBorder property value
     *
     * @return javax.swing.JPanel
     */
    private BorderJPanel getModeBorder() {
        if (this.ivjModeBorder == null) {
            try {
                this.ivjModeBorder = new DE.allevel.ad.logo.app.comp.BorderJPanel();
                this.ivjModeBorder.setName("ModeBorder");
                // GridLayout(0,2) means two columns and as many rows as needed: seven buttons with
                // extended support fill four rows, four buttons without it fill two.
                this.ivjModeBorder.setLayout(new java.awt.GridLayout(0,2));
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjModeBorder;
    }

    /**
     * Returns the UI's preferred size
     *
     * @return java.awt.Dimension
     */
    public Dimension getPreferredSize() {
        // Delegates unchanged to the superclass.
        return super.getPreferredSize();
    }

    /**
     * getSetting needs at least these 6 values
     * @return int[]
     */
    private int[] getSetting() {
        // Array layout: [0] mode code, [1] end month, [2] end day, [3] start month, [4] start day,
        // [5] delay minutes. setSummerWintertime reads the same positions, so both must change
        // together.
        int[] result = new int[6];

        // Dates and delay are copied in every mode, even for preset regions or when switching is
        // off, so checkChanged also compares them in those modes.
        result[1] = getEndDate().getMonth();
        result[2] = getEndDate().getDay();
        result[3] = getStartDate().getMonth();
        result[4] = getStartDate().getDay();
        result[5] = this.getDelay().getValue();

        if (getTimeChangeActive().isSelected()) {
            // Codes match setSummerWintertime: EU 1, UK 2, US 3, user-defined 4, AUS 5, TAS 6, NZ
            // 7. The check order differs from the code order, which has no effect because only one
            // button can be selected.
            ButtonGroup group = getButtonGroup();

            if (group.isSelected(getEU().getModel())) {
                result[0] = 1;
                this.settingString = "EU";
            } else if (group.isSelected(getUK().getModel())) {
                result[0] = 2;
                this.settingString = "UK";
            } else if (group.isSelected(getUS().getModel())) {
                result[0] = 3;
                this.settingString = "US";
            } else if (group.isSelected(getUserDefined().getModel())) {
                result[0] = 4;
                // Day.month of start, then of end, then the delay: start day 25 month 3, end day
                // 28 month 10, delay 60 gives "25.3 - 28.10 / 60".
                this.settingString = "" + result[4] + "." + result[3] + " - "
                    + result[2] + "." + result[1] + " / " + result[5];
            } else if (group.isSelected(getAUS().getModel())) {
                result[0] = 5;
                this.settingString = "AUS";
            } else if (group.isSelected(getTAS().getModel())) {
                result[0] = 6;
                this.settingString = "TAS";
            } else if (group.isSelected(getNZ().getModel())) {
                result[0] = 7;
                this.settingString = "NZ";
            } else {
                // No button selected: an error is logged and shown, and result[0] keeps its
                // default 0, the same code as switching disabled.
                this.settingString = Language.getString("error.internalError", "Internal error %", 
                        "SummerWinterPanel.getSetting()");
                Log.println(this.settingString);
                new LogoError(this.settingString).display();
            }
        } else {
            // Switching disabled still carries the date and delay values in positions 1 to 5.
            result[0] = 0;
            this.settingString = Language.getString("msg.noSWT", 
                    "Summer-/Wintertime deactivated");
        }
        return result;
    }

    /**
     * Return the StartDate property value
     *
     * @return the start date panel
     */
    private DateParameterJPanel getStartDate() {
        if (this.ivjStartDate == null) {
            try {
                this.ivjStartDate = new DateParameterJPanel();
                this.ivjStartDate.setName("StartDate");
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjStartDate;
    }

    /**
     * Return the SummertimeBorder property value
     *
     * @return javax.swing.JPanel
     */
    private BorderJPanel getSummertimeBorder() {
        if (this.ivjSummertimeBorder == null) {
            try {
                this.ivjSummertimeBorder = new BorderJPanel();
                this.ivjSummertimeBorder.setName("SummertimeBorder");
                this.ivjSummertimeBorder.setLayout(new java.awt.GridLayout(0,2));
                this.ivjSummertimeBorder.setTitle("Summertime");
                // Start and end date share the first row of the two-column grid; the delay border
                // takes the second.
                getSummertimeBorder().add(getStartDate(), getStartDate().getName());
                getSummertimeBorder().add(getEndDate(), getEndDate().getName());
                getSummertimeBorder().add(getDelayBorder(), getDelayBorder().getName());
                // Starts disabled; only a selected user-defined button enables it.
                this.ivjSummertimeBorder.setEnabled(false);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjSummertimeBorder;
    }

    /**
     * Return the TimeChangeActive property value
     *
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getTimeChangeActive() {
        if (this.ivjTimeChangeActive == null) {
            try {
                this.ivjTimeChangeActive = new javax.swing.JCheckBox();
                // Checked by default, so a setSelected(true) in setSummerWintertime fires no item
                // event when nothing was changed, while setSelected(false) does fire one and
                // disables the groups.
                this.ivjTimeChangeActive.setSelected(true);
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjTimeChangeActive;
    }

    /**
     * @return the translated title of the panel
     */
    public String getTitle() {
        return Language.getString("dialog.summerWinter.title", "Summer-/Wintertime");
    }

    /**
     * Return the UK property value
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getUK() {
        if (this.ivjUK == null) {
            try {
                this.ivjUK = new javax.swing.JRadioButton();
                this.ivjUK.setName("UK");
                this.ivjUK.setText("United Kingdom");
                this.ivjUK.setIcon(Global.getIcon("UKns.gif"));
                this.ivjUK.setSelectedIcon(Global.getIcon("UK.gif"));
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjUK;
    }

    /**
     * Return the US property value
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getUS() {
        if (this.ivjUS == null) {
            try {
                this.ivjUS = new javax.swing.JRadioButton();
                this.ivjUS.setName("US");
                this.ivjUS.setText("United States");
                this.ivjUS.setIcon(Global.getIcon("USns.gif"));
                this.ivjUS.setSelectedIcon(Global.getIcon("US.gif"));
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjUS;
    }

    /**
     * Return the AUS property value
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getAUS() {
        if (this.ivjAUS == null) {
            try {
                this.ivjAUS = new javax.swing.JRadioButton();
                this.ivjAUS.setName("AUS");
                this.ivjAUS.setText("Australia");
                this.ivjAUS.setIcon(Global.getIcon("AUSns.gif"));
                this.ivjAUS.setSelectedIcon(Global.getIcon("AUS.gif"));
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjAUS;
    }

    /**
     * Return the TAS property value
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getTAS() {
        if (this.ivjTAS == null) {
            try {
                this.ivjTAS = new javax.swing.JRadioButton();
                this.ivjTAS.setName("TAS");
                this.ivjTAS.setText("Tasmania");
                this.ivjTAS.setIcon(Global.getIcon("TASns.gif"));
                this.ivjTAS.setSelectedIcon(Global.getIcon("TAS.gif"));
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjTAS;
    }

    /**
     * Return the NZ property value
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getNZ() {
        if (this.ivjNZ == null) {
            try {
                this.ivjNZ = new javax.swing.JRadioButton();
                this.ivjNZ.setName("NZ");
                this.ivjNZ.setText("New Zealand");
                this.ivjNZ.setIcon(Global.getIcon("NZns.gif"));
                this.ivjNZ.setSelectedIcon(Global.getIcon("NZ.gif"));
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjNZ;
    }

    /**
     * Return the UserDefined property value
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getUserDefined() {
        if (this.ivjUserDefined == null) {
            try {
                this.ivjUserDefined = new javax.swing.JRadioButton();
                this.ivjUserDefined.setName("UserDefined");
                this.ivjUserDefined.setText("User defined");
                this.ivjUserDefined.setIcon(Global.getIcon("UCns.gif"));
                this.ivjUserDefined.setSelectedIcon(Global.getIcon("UC.gif"));
            } catch (Throwable exc) {
                handleException(exc);
            }
        }
        return this.ivjUserDefined;
    }

    /**
     * handleException ignores the exception
     */
    private void handleException(Throwable exception) {
    }

    /**
     * Initializes connections
     */
    private void initConnections() throws java.lang.Exception {
        // Only these two sources get the listener; the other region buttons need none, because
        // their selection is only read when getSetting queries the group.
        getTimeChangeActive().addItemListener(this.ivjEventHandler);
        getUserDefined().addItemListener(this.ivjEventHandler);
    }

    /**
     * Initialize the class.
     */
    private void initialize() {
        try {
            setName("SummerWinterPanel");

            // One column of three rows: checkbox, region group, summertime group. Both groups
            // stretch horizontally, and only the summertime group has weighty, so any extra height
            // goes to it.
            setLayout(new GridBagLayout());

            GridBagConstraints constraintsTimeChangeActive = new GridBagConstraints();
            constraintsTimeChangeActive.gridx = 0;
            constraintsTimeChangeActive.gridy = 0;
            constraintsTimeChangeActive.anchor = GridBagConstraints.WEST;
            constraintsTimeChangeActive.insets = new java.awt.Insets(7, 16, 1, 121);
            add(getTimeChangeActive(), constraintsTimeChangeActive);

            GridBagConstraints constraintsModeBorder = new GridBagConstraints();
            constraintsModeBorder.gridx = 0;
            constraintsModeBorder.gridy = 1;
            constraintsModeBorder.fill = java.awt.GridBagConstraints.BOTH;
            constraintsModeBorder.weightx = 1.0;
            add(getModeBorder(), constraintsModeBorder);

            GridBagConstraints constraintsSummertimeBorder = new GridBagConstraints();
            constraintsSummertimeBorder.gridx = 0;
            constraintsSummertimeBorder.gridy = 2;
            constraintsSummertimeBorder.fill = java.awt.GridBagConstraints.BOTH;
            constraintsSummertimeBorder.weightx = 1.0;
            constraintsSummertimeBorder.weighty = 1.0;
            add(getSummertimeBorder(), constraintsSummertimeBorder);
            // Called last, after every widget exists and is placed.
            initConnections();
        } catch (Throwable exc) {
            handleException(exc);
        }
    }

    /**
     * Load field contents.
     */
    public void loadFieldContents() throws ProgramException {
        Log.printStartSequence("log.msg.readSWT", "Read Summer-/Wintertimeparameter");

        boolean tryAgain;
        DataTransfer dt = null;
        try {
            // An ExceptionAlreadyHandledException when opening becomes a bare ProgramException, so
            // the caller stops loading.
            dt = DataTransfer.openConnection();
            tryAgain = true;
        } catch (ExceptionAlreadyHandledException eahe) {
            throw new ProgramException();
        }
        while (tryAgain) {
            // Cleared at the start of each pass; only a transmission failure that
            // checkRepeatTransmission allows to retry sets it again.
            tryAgain = false;
            try {
                dt.reset();
                Hardware hw = dt.getHardware();

                Log.println(hw.getLocalizedPath() + hw.getLocalizedName());
                // settingString still holds what the last read or getSetting left, since the new
                // setting is only read further down.
                Log.println(this.settingString);

                Log.println(Language.getString("msg.readSuccessful", "Reading successful"));

                // The buttons are grouped here rather than in initialize; all seven join the group
                // even when the extended ones are not shown.
                getButtonGroup().add(getEU());
                getButtonGroup().add(getUS());
                getButtonGroup().add(getUK());
                getButtonGroup().add(getTAS());
                getButtonGroup().add(getNZ());
                getButtonGroup().add(getAUS());
                getButtonGroup().add(getUserDefined());

                getModeBorder().add(getEU(), getEU().getName());
                getModeBorder().add(getUK(), getUK().getName());
                getModeBorder().add(getUS(), getUS().getName());
                // Australia, Tasmania and New Zealand appear only when the hardware reports
                // swtExt; user-defined is added after them, so it always ends the grid.
                if (hw.supports("swtExt")) {
                    getModeBorder().add(getAUS(), getAUS().getName());
                    getModeBorder().add(getTAS(), getTAS().getName());
                    getModeBorder().add(getNZ(), getNZ().getName());
                }
                getModeBorder().add(getUserDefined(), getUserDefined().getName());

                // Reads the six-value setting from the device and displays it; this sets
                // initialSetting, which checkChanged later compares against.
                setSummerWintertime(((Logo) dt.getHardware()).uploadSummerWintertime(dt));
            } catch (TransmissionFailedException tfe) {
                // checkRepeatTransmission decides whether to retry; if not, the failure is logged
                // and loading aborts with a ProgramException.
                tryAgain = LogoError.checkRepeatTransmission(tfe);
                if (!tryAgain) {
                    Log.printStartSequence("log.err.readSummerWintertimeNotOK",
                            "Read Summer-/Wintertimeparameter failed");
                    throw new ProgramException();
                }
            } catch (UnsupportedOperationException e) {
                // Reached when the hardware cannot handle this setting; the message names the
                // device and is attached to the ProgramException for the user.
                Hardware hw = dt.getHardware();
                String s1 = Language.getString("err.hardwareNoSummerWintertime",
                        "% doesn't support Summer-/Wintertime",
                        hw.getLocalizedPath() + hw.getLocalizedName());
                Log.println(s1);
                throw new ProgramException().setUser(s1);
            } finally {
                // Runs after every pass, whether it succeeds, retries or aborts, so the port is
                // closed before the next pass resets the connection.
                dt.closePort();
            }
        }

    }

    /**
     * Shows the panel in a frame of its own
     */
    public static void main(java.lang.String[] args) {
        // Opens the panel in a bare frame on its own; no device is read, so the region group stays
        // empty.
        try {
            JFrame frame = new javax.swing.JFrame();
            SummerWinterPanel aSummerWinterPanel;
            aSummerWinterPanel = new SummerWinterPanel();
            frame.setContentPane(aSummerWinterPanel);
            frame.setSize(aSummerWinterPanel.getSize());
            frame.addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent e) {
                    // Closing the window ends the whole JVM.
                    System.exit(0);
                };
            });
            frame.setVisible(true);
        } catch (Throwable exception) {
            System.err.println("Exception occurred in main() of DE.allevel.ad.logo.dialog.SplittedDlgEditPanel");
            exception.printStackTrace(System.out);
        }
    }

    /**
     * Set translations of labels
     *
     */
    public void setLabels() {
        // Overwrites the English texts set in the getters with translated ones and adds a tooltip
        // naming each region's switching dates; it can run at any time because every getter
        // creates its widget on demand.
        getTimeChangeActive().setText(Language.getString("panel.swt.activate", 
                                                         "Activate Summer-/Wintertime"));
        getEU().setText(Language.getString("panel.swt.eu", "Europe"));
        getUK().setText(Language.getString("panel.swt.uk", "United Kingdom"));
        getUS().setText(Language.getString("panel.swt.us", "United States"));
        getAUS().setText(Language.getString("panel.swt.aus", "Australia"));
        getTAS().setText(Language.getString("panel.swt.tas", "Tasmania"));
        getNZ().setText(Language.getString("panel.swt.nz", "New Zealand"));
        getUserDefined().setText(Language.getString("panel.swt.ud", "User defined"));
        getEU().setToolTipText(Language.getString("panel.swt.eu.tooltip",
                                                  "Last sunday in march till fourth sunday in oktober"));
        getUK().setToolTipText(Language.getString("panel.swt.uk.tooltip",
                                                  "Last sunday in march till last sunday in oktober"));
        getUS().setToolTipText(Language.getString("panel.swt.us.tooltip",
                                                  "First sunday in april till last sunday in oktober"));
        getAUS().setToolTipText(Language.getString("panel.swt.aus.tooltip",
                                                  "Last sunday in october till last sunday in march"));
        getTAS().setToolTipText(Language.getString("panel.swt.tas.tooltip",
                                                  "First sunday in october till last sunday in march"));
        getNZ().setToolTipText(Language.getString("panel.swt.nz.tooltip",
                                                  "First sunday in october till third sunday in march"));
        getUserDefined().setToolTipText(Language.getString("panel.swt.ud.tooltip",
                                                           "Define your own settings"));
        getSummertimeBorder().setTitle(Language.getString("panel.swt.summertimeBorder",
                                                          "Summertime"));
        getStartDate().setTitle(Language.getString("panel.swt.start", "Start"));
        getEndDate().setTitle(Language.getString("panel.swt.end", "End"));
        getDelayBorder().setTitle(Language.getString("panel.swt.delay",
                                                     "Time-Delay (minutes)"));
    }

    /**
     * setSummerWintertime shows the given setting in the panel
     */
    public void setSummerWintertime(int[] param) {
        // Keeps the given array as the reference for checkChanged; getSetting builds a new array
        // on each call, and checkChanged compares the two by content.
        this.initialSetting = param;
        // In each case the checkbox is set before the region button: turning it on fires
        // enableSummerWintertimeInputs, which selects EU, and the region selection after it then
        // overrides that default.
        switch (param[0]) {
            case 0: //summer/wintertimechange disabled
                // Returns before any region, date or delay is set, so those widgets keep their
                // previous values.
                getTimeChangeActive().setSelected(false);
                this.settingString = Language.getString("msg.noSWT", 
                        "Summer-/Wintertime deactivated");
                return;
            case 1: //Europe
                getTimeChangeActive().setSelected(true);
                getEU().setSelected(true);
                this.settingString = "EU";
                break;
            case 2: // UK
                getTimeChangeActive().setSelected(true);
                getUK().setSelected(true);
                this.settingString = "UK";
                break;
            case 3: // US
                getTimeChangeActive().setSelected(true);
                getUS().setSelected(true);
                this.settingString = "US";
                break;
            case 4: // User defined
                getTimeChangeActive().setSelected(true);
                // If user-defined was not already selected, this fires the item event that enables
                // the summertime group before its dates and delay are filled.
                getUserDefined().setSelected(true);
                // Positions 1 and 2 are end month and day, 3 and 4 start month and day;
                // setDateValue receives the month first, then the day.
                getEndDate().setDateValue(param[1], param[2]);
                getStartDate().setDateValue(param[3], param[4]);
                getDelay().setValue(param[5]);
                this.settingString = "" + param[4] + "." + param[3] + " - "
                    + param[2] + "." + param[1] + " / " + param[5];
                break;
            case 5: // Australia
                getTimeChangeActive().setSelected(true);
                getAUS().setSelected(true);
                this.settingString = "AUS";
                break;
            case 6: // Tasmania
                getTimeChangeActive().setSelected(true);
                getTAS().setSelected(true);
                this.settingString = "TAS";
                break;
            case 7: // New Zealand
                getTimeChangeActive().setSelected(true);
                getNZ().setSelected(true);
                this.settingString = "NZ";
                break;
            default: //all other settings
                // Unknown codes leave the checkbox and buttons untouched, while initialSetting
                // already holds the unknown array.
                this.settingString = Language.getString("err.summerWinterSettingUnknown", 
                        "Hardware-Settings are Unknown");
                new LogoError(this.settingString).display();
                Log.println(this.settingString + " SY_SW_Time_Setting: " + param[0]);
                return;
        }
    }

    /**
     * storeFieldContents writes the current setting to the Logo
     */
    public void storeFieldContents() {
        Log.printStartSequence("log.msg.writeSWT", "Write Summer-/Wintertimeparameter");
        // getSetting also refreshes settingString, so the log written after a successful store
        // shows the setting just sent.
        storeSummerWintertime(getSetting());
    }

    /**
     * storeSummerWintertime writes the given setting to the Logo
     */
    public void storeSummerWintertime(int[] param) {

        DataTransfer dt = null;

        try {
            dt = DataTransfer.openConnection();
        } catch (ExceptionAlreadyHandledException eahe) {
            // Without a connection nothing is written and the method returns without raising an
            // error.
            return;
        }

        boolean tryAgain = true;
        boolean printLog = true;

        while (tryAgain) {
            try {
                // Resets the connection before each attempt, then writes the array; only success
                // sets tryAgain to false and prints the success message.
                dt.reset();
                ((Logo) dt.getHardware()).downloadSummerWintertime(dt, param);
                Hardware hw = dt.getHardware();
                Log.println(hw.getLocalizedPath() + hw.getLocalizedName());
                Log.println(this.settingString);

                Log.println(Language.getString("msg.writeSuccessful", "Writing successful"));

                tryAgain = false;

            } catch (TransmissionFailedException tfe) {
                // Retries as long as checkRepeatTransmission allows; once it returns false the
                // loop ends without a success message.
                tryAgain = LogoError.checkRepeatTransmission(tfe);
            } catch (UnsupportedOperationException e) {
                Hardware hw = dt.getHardware();
                String s = Language.getString("err.hardwareNoSummerWintertime",
                        "% doesn't support Summer-/Wintertime",
                        hw.getLocalizedPath() + hw.getLocalizedName());
                new LogoError(s).display();
                Log.println(s);
                // Unsupported hardware shows an error and stops retrying; the method returns
                // normally in either case.
                tryAgain = false;
            }
        }        
        // Runs once after the loop, whatever the outcome of the attempts.
        dt.closePort();        
    }

    /**
     * Enables or disables the inputs depending on the checkbox
     */
    public void timeChangeActive_ItemStateChanged(java.awt.event.ItemEvent itemEvent) {
        // Sent if Summer/Wintertime is enabled or disabled (changed)
        // select or deselect groupbox and all its elements.
        if (!(((JCheckBox) itemEvent.getItem()).isSelected())){
            // The item is the checkbox itself, so its new state decides: cleared disables both
            // groups, checked enables them and resets the region to Europe.
            disableSummerWintertimeInputs();
        } else {
            enableSummerWintertimeInputs();
        }
    }   
}
