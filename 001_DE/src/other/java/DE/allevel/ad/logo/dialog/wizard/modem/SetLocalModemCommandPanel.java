/*
 * Wizard page for editing the five AT command strings of a local modem (reset, echo, dial tone,
 * sync mode and additional) under a modem name. The form is built once in the constructor. An
 * empty name starts a new modem: the name field is editable and the built-in defaults appear in
 * locked fields. A non-empty name loads that modem's stored commands from LogoModemSetting into
 * editable fields. The Default checkbox switches between these two sources, and Save validates the
 * name and then adds or modifies the entry. storeFieldContents passes the current texts to
 * ModemManager.setAtCommand.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoModemSetting;
import DE.allevel.ad.pdraw.app.ModemManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Set local modem AT command.
 *
 */
public class SetLocalModemCommandPanel extends WizardInputPanel
{

    /**
     * Supplies no icon for this page; the result is always null.
     */
    public Icon getIcon()
    {

        return null;
    }

    /**
     * Same object as the model given to the constructor, held under its concrete type.
     */
    private SetLocalModemCommandModel model;

    private JPanel modemSettingPanel;

    private JLabel resetLabel;

    private JLabel disableEchoLabel;

    private JLabel dialToneLabel;

    private JLabel enableSYncModeLabel;

    private JLabel additionalLabel;

    private JTextField resetText;

    private JTextField disableEchoText;

    private JTextField dialToneText;

    private JTextField enableSYncModeText;

    private JTextField additionalText;

    /**
     * Checked means the fields show the built-in default commands and cannot be edited; unchecked
     * means they show the stored commands for the named modem and can be edited.
     */
    private JCheckBox useDefault;

    /**
     * Table keyed reset, disableEcho, dialTone, enableSYncMode and additional. setDefinedSetting,
     * saveConfiguration and storeFieldContents each replace the whole table rather than update it.
     */
    private Hashtable atCommand;

    /**
     * Its editable flag also marks whether the modem is new. While it is editable, Save calls
     * addNewModem and checkModemName validates the name; once it is locked, Save calls
     * modifyModemSetting and the name is accepted as it is.
     */
    private JTextField modemNameField;

    private JButton saveConfig;

    private JPanel savePanel;

    /**
     * Creates a new <code>WizardPanel</code> instance.
     * 
     * @param modelAParam
     *            the <code>WizardPanelModel</code> instance on which this
     *            panel bases
     */
    public SetLocalModemCommandPanel(final String modemName,
            final WizardPanelModel modelAParam)
    {

        super(modelAParam);
        // Throws ClassCastException if the caller passes any other WizardPanelModel subtype.
        this.model = (SetLocalModemCommandModel) modelAParam;
        // Must run before setLabels, because setLabels dereferences the labels and the checkbox
        // that this call creates.
        this.initialize(modemName);
    }

    private void initialize(final String modemName)
    {

        this.setLayout(new GridBagLayout());

        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        // The whole form sits in one cell of this panel's grid.
        this.add(this.getCommandSettingPanel(modemName), gbc);
    }

    private JPanel getCommandSettingPanel(final String modemName)
    {

        // Lazy creation, so modemName only takes effect on the first call; later calls return the
        // existing panel unchanged.
        if (this.modemSettingPanel == null)
        {
            this.modemSettingPanel = new JPanel();
            this.modemSettingPanel.setLayout(new GridBagLayout());
            this.modemNameField = new JTextField(10);
            this.modemNameField.setText(modemName);
            this.resetLabel = new JLabel();
            this.resetText = new JTextField();
            this.disableEchoLabel = new JLabel();
            this.disableEchoText = new JTextField();
            this.dialToneLabel = new JLabel();
            this.dialToneText = new JTextField();
            this.enableSYncModeLabel = new JLabel();
            this.enableSYncModeText = new JTextField();
            this.additionalLabel = new JLabel();
            this.additionalText = new JTextField();
            final GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            // Only the modem name row gets the larger top inset of 10; the rows below reset it to
            // 0.
            gridBagConstraints.insets = new Insets(10, 4, 7, 4);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            this.modemSettingPanel.add(
                    new JLabel(Language.getString(
                            "wizard.modem.setRemoteModemCommandPanel.modemName",
                            "Modem name")), gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            this.modemSettingPanel.add(this.modemNameField, gridBagConstraints);
            gridBagConstraints.insets = new Insets(0, 4, 7, 4);
            gridBagConstraints.gridx = 0;
            // The rows start at 2 because row 1 is kept for the Default checkbox, which is added
            // further down at column 1, row 1.
            gridBagConstraints.gridy = 2;
            this.modemSettingPanel.add(this.resetLabel, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 2;
            this.modemSettingPanel.add(this.resetText, gridBagConstraints);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 3;
            this.modemSettingPanel.add(this.disableEchoLabel, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 3;
            this.modemSettingPanel.add(this.disableEchoText, gridBagConstraints);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 4;
            this.modemSettingPanel.add(this.dialToneLabel, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 4;
            this.modemSettingPanel.add(this.dialToneText, gridBagConstraints);

            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 5;
            this.modemSettingPanel.add(this.enableSYncModeLabel,
                    gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 5;
            this.modemSettingPanel.add(this.enableSYncModeText,
                    gridBagConstraints);

            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 6;
            this.modemSettingPanel.add(this.additionalLabel, gridBagConstraints);
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 6;
            this.modemSettingPanel.add(this.additionalText, gridBagConstraints);

            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 7;
            // Row 7 holds the Save panel across both columns, aligned right and with no insets.
            gridBagConstraints.insets = new Insets(0, 0, 0, 0);
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            this.modemSettingPanel.add(this.getSavePanel(), gridBagConstraints);

            // The shared constraints go back to the per-row values, gridwidth 1 included, so that
            // the checkbox does not span both columns.
            gridBagConstraints.insets = new Insets(0, 4, 7, 4);
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 1;
            this.modemSettingPanel.add(this.getCheckBox(), gridBagConstraints);
            // This relies on the checkbox having just been created by getCheckBox, since
            // useDefault is dereferenced here. Example: with "" the name stays editable, Default
            // is checked and the fields show "&F", "E0", "X3", "\N0" and "", all locked. With "M1"
            // the name is locked, Default is unchecked and the stored commands for "M1" are loaded
            // into editable fields.
            if (this.modemNameField.getText().equals(""))
            {
                this.modemNameField.setEditable(true);
                this.useDefault.setSelected(true);
                this.setDefaultSetting();
            }
            else
            {
                this.modemNameField.setEditable(false);
                this.useDefault.setSelected(false);
                this.setDefinedSetting();
            }
        }

        return this.modemSettingPanel;
    }

    private JPanel getSavePanel()
    {

        if (this.savePanel == null)
        {
            this.savePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            this.saveConfig = new JButton(Language.getString(
                    "wizard.modem.setLocalModemCommandPanel.saveConfig",
                    "Save Configuration"));
            this.saveConfig.addActionListener(new ActionListener()
            {

                public void actionPerformed(final ActionEvent event)
                {

                    // Validation comes first; if it fails, checkModemName has already shown its
                    // own error and nothing is saved.
                    if (SetLocalModemCommandPanel.this.checkModemName())
                    {
                        if (SetLocalModemCommandPanel.this.saveConfiguration())
                        {
                            // Locking the name after a successful save turns the next save into
                            // modifyModemSetting on the same entry, and checkModemName stops
                            // testing whether the name exists.
                            SetLocalModemCommandPanel.this.modemNameField
                                    .setEditable(false);

                            new LogoError(
                                    null,
                                    "wizard.modem.saveConfiguration.success",
                                    "Save successfully.",
                                    1).display();
                        }
                        else
                            new LogoError(null,
                                    "wizard.modem.saveConfiguration.failed",
                                    "Save failed", 0).display();
                    }
                }
            });
            this.savePanel.add(this.saveConfig);
        }

        return this.savePanel;
    }

    private JCheckBox getCheckBox()
    {

        if (this.useDefault == null)
        {
            this.useDefault = new JCheckBox(Language.getString(
                    "dialog.parameter.message.menu.setMessageDefaultLabel",
                    "Default"));
            this.useDefault.addActionListener(new ActionListener()
            {

                public void actionPerformed(final ActionEvent e)
                {

                    // Checking the box overwrites any unsaved edits with the defaults. Unchecking
                    // it reloads the stored table for whatever name is currently in the field.
                    if (SetLocalModemCommandPanel.this.useDefault.isSelected())
                        SetLocalModemCommandPanel.this.setDefaultSetting();
                    else
                        SetLocalModemCommandPanel.this.setDefinedSetting();
                }
            });
        }

        return this.useDefault;
    }

    /**
     * Sets the page title and every label text through Language, each key paired with an English
     * text.
     */
    public void setLabels()
    {

        this.title = Language.getString(
                "wizard.modem.setLocalModemCommandPanel.configCommand",
                "Configure local modem command");
        this.resetLabel.setText(Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.reset",
                "Reset modem factory setting"));
        this.disableEchoLabel.setText(Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.disableEcho",
                "Disable echo"));
        this.dialToneLabel.setText(Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.dialTone",
                "Dial without dial tone detection"));
        this.enableSYncModeLabel.setText(Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.enableSYncMode",
                "Enable synchronous mode"));
        this.additionalLabel.setText(Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.additional",
                "Additional (separated by blank)"));
        this.useDefault.setText(Language.getString(
                "dialog.parameter.message.menu.setMessageDefaultLabel",
                "Default"));
    }

    /**
     * Locks the fields before filling them. The Java literal "\\N0" puts the three characters \N0
     * into the field, and the additional field is cleared.
     */
    private void setDefaultSetting()
    {

        this.setSettingEditable(false);
        this.resetText.setText("&F");
        this.disableEchoText.setText("E0");
        this.dialToneText.setText("X3");
        this.enableSYncModeText.setText("\\N0");
        this.additionalText.setText("");
    }

    /**
     * Unlocks the fields, then replaces atCommand with the table that LogoModemSetting returns for
     * the current name.
     */
    private void setDefinedSetting()
    {

        this.setSettingEditable(true);
        final LogoModemSetting modemSetting = LogoModemSetting.getInstance();
        this.atCommand = modemSetting.getAtSetting(true,
                this.modemNameField.getText());
        // Each key is checked on its own. A missing key leaves that field's current text in place,
        // for example a default value, instead of clearing it.
        if (this.atCommand.get("reset") != null)
            this.resetText.setText(this.atCommand.get("reset").toString());
        if (this.atCommand.get("disableEcho") != null)
            this.disableEchoText
                    .setText(this.atCommand.get("disableEcho").toString());
        if (this.atCommand.get("dialTone") != null)
            this.dialToneText.setText(this.atCommand.get("dialTone").toString());
        if (this.atCommand.get("enableSYncMode") != null)
            this.enableSYncModeText.setText(this.atCommand.get("enableSYncMode")
                    .toString());
        if (this.atCommand.get("additional") != null)
            this.additionalText.setText(this.atCommand.get("additional")
                    .toString());
    }

    private void setSettingEditable(final boolean editable)
    {

        this.resetText.setEditable(editable);
        this.disableEchoText.setEditable(editable);
        this.dialToneText.setEditable(editable);
        this.enableSYncModeText.setEditable(editable);
        this.additionalText.setEditable(editable);
    }

    /**
     * Builds a fresh table from all five fields, empty strings included, and returns whatever
     * LogoModemSetting reports for the add or modify call.
     */
    private boolean saveConfiguration()
    {

        boolean sucess = false;
        this.atCommand = new Hashtable();
        this.atCommand.put("reset", this.resetText.getText());
        this.atCommand.put("disableEcho", this.disableEchoText.getText());
        this.atCommand.put("dialTone", this.dialToneText.getText());
        this.atCommand.put("enableSYncMode", this.enableSYncModeText.getText());
        this.atCommand.put("additional", this.additionalText.getText());
        final LogoModemSetting modemSetting = LogoModemSetting.getInstance();
        // An editable name means the modem is not stored yet, so it is added; a locked name means
        // it exists, so its entry is modified.
        if (this.modemNameField.isEditable())
            sucess = modemSetting.addNewModem(true,
                    this.modemNameField.getText(), this.atCommand);
        else
            sucess = modemSetting.modifyModemSetting(true,
                    this.modemNameField.getText(), this.atCommand);

        return sucess;
    }

    /**
     * Only an editable name is checked; a locked name always passes. Example: editable "" fails
     * with the missing-name error, and an editable "M1" that LogoModemSetting rejects fails with
     * the name-exists error.
     */
    private boolean checkModemName()
    {

        if (this.modemNameField.isEditable()
                && this.modemNameField.getText().equals(""))
        {
            new LogoError(
                    this,
                    "wizard.modem.setRemoteModemCommandPanel.noModemNameError",
                    "You must enter a modem name", 0).display();

            return false;
        }

        // A false result from LogoModemSetting.checkModemName is reported to the user as the name
        // already existing.
        if (this.modemNameField.isEditable())
            if (!LogoModemSetting.getInstance().checkModemName(true,
                    this.modemNameField.getText()))
            {
                new LogoError(
                        this,
                        "wizard.modem.setRemoteModemCommandPanel.modemNameExist",
                        "The modem name has already existed.",
                        0).display();

                return false;
            }

        return true;
    }

    public String getHelpIdString()
    {

        // Help topic id for this page.
        return "extras.setLocalModemCommand";
    }

    /**
     * Calls the superclass first, then copies the current field texts under the same five keys
     * that saveConfiguration uses. The texts go to ModemManager whether or not they were saved,
     * and LogoModemSetting is not written here.
     */
    public void storeFieldContents()
    {

        super.storeFieldContents();
        this.atCommand = new Hashtable();
        this.atCommand.put("reset", this.resetText.getText());
        this.atCommand.put("disableEcho", this.disableEchoText.getText());
        this.atCommand.put("dialTone", this.dialToneText.getText());
        this.atCommand.put("enableSYncMode", this.enableSYncModeText.getText());
        this.atCommand.put("additional", this.additionalText.getText());
        ModemManager.setAtCommand(this.atCommand);
    }

}
