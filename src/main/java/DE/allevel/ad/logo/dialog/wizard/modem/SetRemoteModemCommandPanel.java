/*
 * Wizard page that edits the AT-command strings stored for one remote modem. The constructor
 * builds a grid of label and text-field rows once, and the modem name passed in picks the mode. An
 * empty name means a new modem: the name field is editable, Default is checked, and the commands
 * are preset and locked. A non-empty name locks the name and loads that modem's commands from the
 * LogoModemSetting singleton for editing. The Default check box switches between these two
 * fillings, the save button writes the fields back through LogoModemSetting, and
 * storeFieldContents hands the same keyed table to the wizard model.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.app.comp.layout.raster.ui.RasterBackgroundPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoModemSetting;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Wizard page to set the command for the selected remote modem.
 */

public class SetRemoteModemCommandPanel extends WizardInputPanel {

    /**
     * Data model for this wizard panel
     */
    private SetRemoteModemCommandModel model;
    /** gui component */
    private JPanel modemSettingPanel;
    /**
     * One label per command row; their texts are only filled in by setLabels, so they stay blank
     * until it runs.
     */
    private JLabel resetLabel, disableEchoLabel, dialToneLabel, dataFlowLabel,
            ignoreDTRLabel, enableSYncModeLabel, takeCallLabel,
            saveConfigLabel, additionalLabel;
    /**
     * One editable field per AT command; each one's text is stored under a fixed Hashtable key in
     * setDefinedSetting, storeFieldContents and saveConfiguration.
     */
    private JTextField resetText, disableEchoText, dialToneText, dataFlowText,
            ignoreDTRText, enableSYncModeText, takeCallText, saveConfigText,
            additionalText;
    /**
     * Selected means the fields show the built-in command set and are locked; cleared means they
     * show the stored setting and can be edited.
     */
    private JCheckBox useDefault;
    /**
     * Passed to getAtSetting when loading; nothing in this class assigns it, so it keeps Java's
     * default of false, matching the literal false used when saving.
     */
    private boolean local;
    /**
     * Last command table read from or built for this panel; it is replaced by a new table on every
     * load, store and save rather than updated in place.
     */
    private Hashtable atCommand;
    /**
     * Its editable state marks the modem as new, and checkModemName and saveConfiguration both
     * branch on it.
     */
    private JTextField modemNameField;
    private JButton saveConfig;
    private JPanel savePanel;

    /**
     * this panel has no icon
     */
    @Override
    public Icon getIcon() {
        // Returning null leaves the wizard with no image for this page.
        return null;
    }

    /**
     * create a panel and add the component into it
     * 
     * @param modemName
     *            the name of the modem you'd like to config
     * @param panelModel
     *            Data model
     */
    public SetRemoteModemCommandPanel(String modemName,
            WizardPanelModel panelModel) {
        // The superclass gets the model first; the cast below then fails with a ClassCastException
        // unless the model is a SetRemoteModemCommandModel.
        super(panelModel);
        model = (SetRemoteModemCommandModel) panelModel;
        // Building the components here means every label and field exists before setLabels or
        // storeFieldContents can dereference them.
        initialize(modemName);
    }

    /**
     * add the component into the panel
     */
    private void initialize(String modemName) {
        // A centered FlowLayout keeps the grid at its preferred size instead of stretching it
        // across the page.
        setLayout(new FlowLayout(FlowLayout.CENTER));
        add(getCommandSettingPanel(modemName));
    }

    /**
     * populate the remote modem setting panel
     * 
     * @param modemName
     *            modem name
     * @return A panel with the command setting that applies to the given modem
     */
    private JPanel getCommandSettingPanel(String modemName) {
        // Lazy guard: later calls return the same panel and do not re-read the stored setting or
        // reset the check box.
        if (modemSettingPanel == null) {
            modemSettingPanel = new RasterBackgroundPanel();
            modemSettingPanel.setLayout(new GridBagLayout());
            // the text for the modem name
            modemNameField = new JTextField(10);
            modemNameField.setText(modemName);
            // the fields for the remote modem setting
            resetLabel = new JLabel();
            resetText = new JTextField();
            disableEchoLabel = new JLabel();
            disableEchoText = new JTextField();
            dialToneLabel = new JLabel();
            dialToneText = new JTextField();
            dataFlowLabel = new JLabel();
            dataFlowText = new JTextField();
            ignoreDTRLabel = new JLabel();
            ignoreDTRText = new JTextField();
            enableSYncModeLabel = new JLabel();
            enableSYncModeText = new JTextField();
            takeCallLabel = new JLabel();
            takeCallText = new JTextField();
            saveConfigLabel = new JLabel();
            saveConfigText = new JTextField();
            additionalLabel = new JLabel();
            additionalText = new JTextField();
            // add the component into the layout with the constraint
            GridBagConstraints constraints = new GridBagConstraints();
            // layout for the modem name
            constraints.fill = GridBagConstraints.HORIZONTAL;
            // These constraints are reused for every cell below, so each later row inherits fill,
            // anchor and insets unless one is reset.
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(0, 4, 2, 4);
            constraints.gridx = 0;
            // Row 0 holds the modem name, row 1 is left for the Default check box added further
            // down, and the command rows start at 2.
            constraints.gridy = 0;
            modemSettingPanel.add(
                    new JLabel(
                            Language
                                    .getString(
                                            "wizard.modem.setRemoteModemCommandPanel.modemName",
                                            "Modem name")), constraints);
            constraints.gridx = 1;
            constraints.gridy = 0;
            modemSettingPanel.add(modemNameField, constraints);

            // layout for the remote modem settings
            constraints.insets = new Insets(0, 4, 4, 4);
            constraints.gridx = 0;
            // Command rows run from gridy 2 to 10, one label in column 0 and its field in column
            // 1.
            constraints.gridy = 2;
            modemSettingPanel.add(resetLabel, constraints);
            constraints.gridx = 1;
            constraints.gridy = 2;
            modemSettingPanel.add(resetText, constraints);

            constraints.gridx = 0;
            constraints.gridy = 3;
            modemSettingPanel.add(disableEchoLabel, constraints);
            constraints.gridx = 1;
            constraints.gridy = 3;
            modemSettingPanel.add(disableEchoText, constraints);

            constraints.gridx = 0;
            constraints.gridy = 4;
            modemSettingPanel.add(dialToneLabel, constraints);
            constraints.gridx = 1;
            constraints.gridy = 4;
            modemSettingPanel.add(dialToneText, constraints);

            constraints.gridx = 0;
            constraints.gridy = 5;
            modemSettingPanel.add(dataFlowLabel, constraints);
            constraints.gridx = 1;
            constraints.gridy = 5;
            modemSettingPanel.add(dataFlowText, constraints);

            constraints.gridx = 0;
            constraints.gridy = 6;
            modemSettingPanel.add(ignoreDTRLabel, constraints);
            constraints.gridx = 1;
            constraints.gridy = 6;
            modemSettingPanel.add(ignoreDTRText, constraints);

            constraints.gridx = 0;
            constraints.gridy = 7;
            modemSettingPanel.add(enableSYncModeLabel, constraints);
            constraints.gridx = 1;
            constraints.gridy = 7;
            modemSettingPanel.add(enableSYncModeText, constraints);

            constraints.gridx = 0;
            constraints.gridy = 8;
            modemSettingPanel.add(takeCallLabel, constraints);
            constraints.gridx = 1;
            constraints.gridy = 8;
            modemSettingPanel.add(takeCallText, constraints);

            constraints.gridx = 0;
            constraints.gridy = 9;
            // The additional-commands row sits above the save-configuration row, so the save
            // command is the last command row shown.
            modemSettingPanel.add(additionalLabel, constraints);
            constraints.gridx = 1;
            constraints.gridy = 9;
            modemSettingPanel.add(additionalText, constraints);

            constraints.gridx = 0;
            constraints.gridy = 10;
            modemSettingPanel.add(saveConfigLabel, constraints);
            // The last command row gets the smaller bottom inset of the name row.
            constraints.insets = new Insets(0, 4, 2, 4);
            constraints.gridx = 1;
            constraints.gridy = 10;
            modemSettingPanel.add(saveConfigText, constraints);

            constraints.insets = new Insets(0, 3, 2, 3);
            constraints.gridx = 1;
            // The save button goes in column 1 of row 11, directly under the last command field.
            constraints.gridy = 11;
            modemSettingPanel.add(getSavePanel(), constraints);

            // layout for the default check box
            constraints.insets = new Insets(0, 4, 2, 4);
            // The check box fills row 1, under the name field, which was left free when the
            // command rows started at gridy 2.
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.WEST;
            modemSettingPanel.add(getCheckBox(), constraints);

            modemSettingPanel.add(getCheckBox(), constraints);
            // init for the modem name text and the defaultable check box
            if (modemNameField.getText().equals("")) {
                modemNameField.setEditable(true);
                useDefault.setSelected(true);
                // init with the default setting for the new modem
                setDefaultSetting();
            } else {
                modemNameField.setEditable(false);
                useDefault.setSelected(false);
                // show with the current setting for the given modem
                setDefinedSetting();
            }
        }
        return modemSettingPanel;
    }

    /** create the save configuration button */
    private JPanel getSavePanel() {
        // Built once; the same panel and button are returned on every call.
        if (savePanel == null) {
            savePanel = new RasterBackgroundPanel(new GridLayout(1, 1));
            saveConfig = new JButton(
                    Language
                            .getString(
                                    "wizard.modem.setLocalModemCommandPanel.saveConfig",
                                    "Save Configuration"));
            saveConfig.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // check first if the modem name is valid
                    if (checkModemName()) {
                        // store the current setting into config file
                        if (saveConfiguration()) {
                            // Locking the name after a successful save flips the mode, so a second
                            // click goes to modifyModemSetting instead of adding the modem again.
                            modemNameField.setEditable(false);
                            (new LogoError(
                                    null,
                                    "wizard.modem.saveConfiguration.success",
                                    "Save successfully.",
                                    JOptionPane.INFORMATION_MESSAGE))
                                    .display();
                        } else {
                            (new LogoError(null,
                                    "wizard.modem.saveConfiguration.failed",
                                    "Save failed",
                                    JOptionPane.ERROR_MESSAGE)).display();
                        }
                    }
                }
            });
            savePanel.add(saveConfig);
        }
        return savePanel;
    }

    /**
     * create the check box for the default setting
     * 
     * @return Default check box
     */
    private JCheckBox getCheckBox() {
        // Created lazily so the layout code and the mode setup that runs after it share one check
        // box instance.
        if (useDefault == null) {
            useDefault = new JCheckBox(
                    Language
                            .getString(
                                    "dialog.parameter.message.menu.setMessageDefaultLabel",
                                    "Default"));

            useDefault.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The listener acts on the new state: checking overwrites every field with the
                    // defaults and locks them, unchecking reloads the stored setting for the
                    // current name.
                    if (useDefault.isSelected()) {
                        setDefaultSetting();
                    } else {
                        setDefinedSetting();
                    }
                }
            });
        }
        return useDefault;
    }

    /**
     * Show the label name
     */
    @Override
    public void setLabels() {
        // title is a superclass field; it is set here along with the label texts, so one call
        // refreshes all visible strings.
        title = Language
                .getString(
                        "wizard.modem.setRemoteModemCommandPanel.configCommand",
                        "Configure remote modem command");
        resetLabel
                .setText(Language
                        .getString(
                                "wizard.modem.setRemoteModemCommandPanel.reset",
                                "Reset modem factory setting"));
        disableEchoLabel
                .setText(Language
                        .getString(
                                "wizard.modem.setRemoteModemCommandPanel.disableEcho",
                                "Disable echo"));
        dialToneLabel
                .setText(Language
                        .getString(
                                "wizard.modem.setRemoteModemCommandPanel.dialTone",
                                "Dial without dial tone detection"));
        dataFlowLabel
                .setText(Language
                        .getString(
                                "wizard.modem.setRemoteModemCommandPanel.dataFlow",
                                "Disable data flow control"));
        ignoreDTRLabel.setText(Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.ignoreDTR",
                "Ignore DTR"));
        enableSYncModeLabel
                .setText(Language
                        .getString(
                                "wizard.modem.setRemoteModemCommandPanel.enableSYncMode",
                                "Enable synchronous mode"));
        takeCallLabel
                .setText(Language
                        .getString(
                                "wizard.modem.setRemoteModemCommandPanel.takeCall",
                                "Take the call after the first ring"));
        additionalLabel
                .setText(Language
                        .getString(
                                "wizard.modem.setRemoteModemCommandPanel.additional",
                                "Additional (separated by blank)"));
        // The save-configuration label reuses the local modem panel's text key.
        saveConfigLabel.setText(Language.getString(
                "wizard.modem.setLocalModemCommandPanel.saveConfig",
                "Save configuration"));
        // Resets the check box text that getCheckBox already gave it, using the same key.
        useDefault
                .setText(Language
                        .getString(
                                "dialog.parameter.message.menu.setMessageDefaultLabel",
                                "Default"));
    }

    /**
     * Show the default AT-command
     */
    private void setDefaultSetting() {
        // Fields are locked before filling, so the user cannot edit the default set until Default
        // is cleared.
        setSettingEditable(false);
        resetText.setText("&F");
        disableEchoText.setText("E0");
        dialToneText.setText("X3");
        dataFlowText.setText("&K0");
        ignoreDTRText.setText("&D0");
        enableSYncModeText.setText("\\N0");
        takeCallText.setText("S0=1");
        // The additional field is emptied, so defaults never carry leftover extra commands.
        additionalText.setText("");
        saveConfigText.setText("&W");
    }

    /**
     * Show the read-in AT-command
     */
    private void setDefinedSetting() {
        // Unlocked first, so the stored values can be edited once shown.
        setSettingEditable(true);
        LogoModemSetting modemSetting = LogoModemSetting.getInstance();
        // The name is read from the field at call time, so for a new modem whose name was just
        // typed it looks up that typed name.
        atCommand = modemSetting.getAtSetting(local, modemNameField.getText());
        // Each field is overwritten only when its key has a value; a missing key leaves the text
        // already shown. For example, a table without "takeCall" after the defaults were shown
        // keeps "S0=1" in that field.
        if (atCommand.get("reset") != null)
            resetText.setText(atCommand.get("reset").toString());
        if (atCommand.get("disableEcho") != null)
            disableEchoText.setText(atCommand.get("disableEcho").toString());
        if (atCommand.get("dialTone") != null)
            dialToneText.setText(atCommand.get("dialTone").toString());
        if (atCommand.get("dataFlow") != null)
            dataFlowText.setText(atCommand.get("dataFlow").toString());
        if (atCommand.get("ignoreDTR") != null)
            ignoreDTRText.setText(atCommand.get("ignoreDTR").toString());
        if (atCommand.get("enableSYncMode") != null)
            enableSYncModeText.setText(atCommand.get("enableSYncMode")
                    .toString());
        if (atCommand.get("takeCall") != null)
            takeCallText.setText(atCommand.get("takeCall").toString());
        if (atCommand.get("saveConfig") != null)
            saveConfigText.setText(atCommand.get("saveConfig").toString());
        if (atCommand.get("additional") != null)
            additionalText.setText(atCommand.get("additional").toString());
    }

    /**
     * Applies one editable flag to all nine command fields; the name field and check box are
     * handled separately.
     */
    private void setSettingEditable(boolean editable) {
        resetText.setEditable(editable);
        disableEchoText.setEditable(editable);
        dialToneText.setEditable(editable);
        dataFlowText.setEditable(editable);
        ignoreDTRText.setEditable(editable);
        enableSYncModeText.setEditable(editable);
        takeCallText.setEditable(editable);
        saveConfigText.setEditable(editable);
        additionalText.setEditable(editable);
    }

    /**
     * save the AT-command into the data model
     */
    @Override
    public void storeFieldContents() {
        // The superclass store runs before this page adds its own table to the model.
        super.storeFieldContents();
        // A new table each time, so the model never shares a map that a later load or save
        // replaces.
        atCommand = new Hashtable();
        atCommand.put("reset", resetText.getText());
        atCommand.put("disableEcho", disableEchoText.getText());
        atCommand.put("dialTone", dialToneText.getText());
        atCommand.put("dataFlow", dataFlowText.getText());
        atCommand.put("ignoreDTR", ignoreDTRText.getText());
        atCommand.put("enableSYncMode", enableSYncModeText.getText());
        atCommand.put("takeCall", takeCallText.getText());
        atCommand.put("additional", additionalText.getText());
        // All nine keys are always written, and an empty field is stored as an empty string, not
        // left out.
        atCommand.put("saveConfig", saveConfigText.getText());

        model.setAtCommand(atCommand);
    }

    /** check if the modem name has some problem */
    private boolean checkModemName() {
        // Only a new modem, shown by an editable name field, is checked; an existing modem's name
        // is locked and passes straight to true.
        if (modemNameField.isEditable()) { // if it's a new modem name
            // An empty name is rejected before the setting store is asked about it.
            if (modemNameField.getText().equals("")) { // the name is ""
                (new LogoError(
                        this,
                        "wizard.modem.setRemoteModemCommandPanel.noModemNameError",
                        "You must enter a modem name",
                        JOptionPane.ERROR_MESSAGE)).display();
                return false;
            }
            // A false result from LogoModemSetting.checkModemName is treated as a name that
            // already exists, and the save stops.
            if (!(LogoModemSetting.getInstance().checkModemName(false,
                    modemNameField.getText()))) { // if the modem has been
                                                  // defined
                (new LogoError(
                        this,
                        "wizard.modem.setRemoteModemCommandPanel.modemNameExist",
                        "The modem name has already existed.",
                        JOptionPane.ERROR_MESSAGE)).display();
                return false;
            }
        }

        // Reached for a locked name, or a new name that passed both checks.
        return true;
    }

    @Override
    public String getHelpIdString() {
        // Help key for this page in the help system.
        return "extras.setRemoteModemCommand";
    }

    /**
     * @return true if the save goes well, otherwise, return false
     * 
     */
    private boolean saveConfiguration() {
        // Stays false unless the add or modify call below reports success.
        boolean sucess = false;
        // Built with the same nine keys as storeFieldContents; order does not matter in a
        // Hashtable.
        atCommand = new Hashtable();
        atCommand.put("reset", resetText.getText());
        atCommand.put("disableEcho", disableEchoText.getText());
        atCommand.put("dialTone", dialToneText.getText());
        atCommand.put("enableSYncMode", enableSYncModeText.getText());
        atCommand.put("additional", additionalText.getText());
        atCommand.put("takeCall", takeCallText.getText());
        atCommand.put("dataFlow", dataFlowText.getText());
        atCommand.put("saveConfig", saveConfigText.getText());
        atCommand.put("ignoreDTR", ignoreDTRText.getText());

        LogoModemSetting modemSetting = LogoModemSetting.getInstance();
        // An editable name means the modem has not been saved yet, so it is added; a locked name
        // updates the existing entry. Both calls pass false as their first argument.
        if (modemNameField.isEditable()) {
            sucess = modemSetting.addNewModem(false, modemNameField.getText(),
                    atCommand);
        } else {
            sucess = modemSetting.modifyModemSetting(false, modemNameField
                    .getText(), atCommand);
        }
        // The result only picks which message the save button shows; the name field is locked by
        // the caller, not here.
        return sucess;
    }
}
