/*
 * Shows the AT command strings for one remote modem in a wizard step, lets the user edit them and
 * saves them through the LogoModemSetting singleton. The constructor lays out one label and text
 * row per command. An empty modem name means a new modem: the name stays editable and read-only
 * defaults are shown. Otherwise the stored commands for that name are loaded and left editable.
 * The Default checkbox switches between these two sources, and the save button checks the name,
 * then adds or updates the modem. storeFieldContents hands the same nine fields to the wizard
 * model.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoModemSetting;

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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SetRemoteModemCommandPanel extends WizardInputPanel
{
    /**
     * The wizard model passed to the constructor, narrowed so storeFieldContents can give it the
     * command table.
     */
    private SetRemoteModemCommandModel model;
    private JPanel modemSettingPanel;
    private JLabel resetLabel, disableEchoLabel, dialToneLabel, dataFlowLabel,
            ignoreDTRLabel, enableSYncModeLabel, takeCallLabel,
            saveConfigLabel, additionalLabel;
    private JTextField resetText, disableEchoText,
            dialToneText, dataFlowText, ignoreDTRText, enableSYncModeText,
            takeCallText, saveConfigText, additionalText;
    private JCheckBox useDefault;
    private boolean local;
    /**
     * Command table keyed by fixed names such as "reset", "takeCall" and "saveConfig".
     * setDefinedSetting reads it from LogoModemSetting, and storeFieldContents and
     * saveConfiguration each replace it with a new table built from the text fields.
     */
    private Hashtable atCommand;
    private JTextField modemNameField;
    private JButton saveConfig;
    private JPanel savePanel;

    /**
     * The model must be a SetRemoteModemCommandModel, or the cast below throws ClassCastException.
     * An empty modemName starts the panel in new-modem mode.
     */
    public SetRemoteModemCommandPanel(String modemName, WizardPanelModel model)
    {
        super(model);
        this.model = (SetRemoteModemCommandModel) model;
        initialize(modemName);
    }

    private void initialize(String modemName)
    {
        setLayout(new FlowLayout(FlowLayout.CENTER));
        add(getCommandSettingPanel(modemName));
    }

    /**
     * Builds the grid only once. Later calls return the same panel and ignore modemName. Rows are:
     * 0 modem name, 1 Default checkbox, 2 to 10 one command each, 11 the save button.
     */
    private JPanel getCommandSettingPanel(String modemName)
    {

        if (modemSettingPanel == null)
        {

            modemSettingPanel = new JPanel();
            modemSettingPanel.setLayout(new GridBagLayout());

            // Must exist before the empty-name check at the end, which picks the start mode from
            // its text.
            modemNameField = new JTextField(10);

            modemNameField.setText(modemName);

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

            GridBagConstraints constraints = new GridBagConstraints();

            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(0, 4, 2, 4);

            constraints.gridx = 0;
            constraints.gridy = 0;

            modemSettingPanel.add(new JLabel(Language.getString(
                    "wizard.modem.setRemoteModemCommandPanel.modemName",
                    "Modem name")), constraints);

            constraints.gridx = 1;
            constraints.gridy = 0;

            modemSettingPanel.add(modemNameField, constraints);

            // Command rows get a 4-pixel bottom gap, where the name row and the last command row
            // get 2.
            constraints.insets = new Insets(0, 4, 4, 4);

            constraints.gridx = 0;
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

            modemSettingPanel.add(additionalLabel, constraints);

            constraints.gridx = 1;
            constraints.gridy = 9;

            modemSettingPanel.add(additionalText, constraints);

            constraints.gridx = 0;
            constraints.gridy = 10;

            modemSettingPanel.add(saveConfigLabel, constraints);

            constraints.insets = new Insets(0, 4, 2, 4);

            constraints.gridx = 1;
            constraints.gridy = 10;

            modemSettingPanel.add(saveConfigText, constraints);

            // The save button row spans both columns with no insets and sits at the right edge.
            constraints.insets = new Insets(0, 0, 0, 0);

            constraints.gridx = 0;
            constraints.gridy = 11;
            constraints.gridwidth = 2;
            constraints.anchor = GridBagConstraints.EAST;

            modemSettingPanel.add(getSavePanel(), constraints);

            // gridwidth and anchor are reset here, because the constraints object is shared and
            // the save row changed them. The checkbox is added last, but gridy 1 puts it right
            // under the name.
            constraints.insets = new Insets(0, 4, 2, 4);

            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.WEST;

            // This call creates useDefault. It has to run before the check below, which selects
            // the checkbox.
            modemSettingPanel.add(getCheckBox(), constraints);

            // For example, an empty name gives an editable name field, a ticked checkbox and "&F",
            // "E0" and so on in locked fields. A given name locks the name field and loads that
            // modem's stored commands into editable fields.
            if (modemNameField.getText().equals(""))
            {
                modemNameField.setEditable(true);
                useDefault.setSelected(true);
                setDefaultSetting();
            }
            else
            {
                modemNameField.setEditable(false);
                useDefault.setSelected(false);
                setDefinedSetting();
            }

        }
        return modemSettingPanel;
    }

    /**
     * Lazily creates the right-aligned panel holding the save button and its listener.
     */
    private JPanel getSavePanel()
    {
        if (savePanel == null)
        {
            savePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

            saveConfig = new JButton(Language.getString(
                    "wizard.modem.setLocalModemCommandPanel.saveConfig",
                    "Save Configuration"));

            saveConfig.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // checkModemName shows its own error dialog when it fails, so a failure here
                    // just skips the save.
                    if (checkModemName())
                    {
                        if (saveConfiguration())
                        {
                            // Locking the name after the first successful save makes
                            // saveConfiguration call modifyModemSetting instead of addNewModem on
                            // later saves.
                            modemNameField.setEditable(false);
                            new LogoError(
                                    null,
                                    "wizard.modem.saveConfiguration.success",
                                    "Save successfully.",
                                    JOptionPane.INFORMATION_MESSAGE).display();
                        }
                        else
                        {
                            new LogoError(null,
                                    "wizard.modem.saveConfiguration.failed",
                                    "Save failed", JOptionPane.ERROR_MESSAGE)
                                    .display();
                        }
                    }
                }
            });

            savePanel.add(saveConfig);
        }
        return savePanel;
    }

    /**
     * Lazily creates the Default checkbox. Its listener reloads the command fields on every
     * toggle.
     */
    private JCheckBox getCheckBox()
    {
        if (useDefault == null)
        {
            useDefault = new JCheckBox(
                    Language.getString(
                            "dialog.parameter.message.menu.setMessageDefaultLabel",
                            "Default"));

            useDefault.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e)
                {

                    // Either branch overwrites whatever the user typed in the command fields, with
                    // the hard-coded defaults or with the values stored for the current name.
                    if (useDefault.isSelected())
                    {

                        setDefaultSetting();
                    }
                    else
                    {

                        setDefinedSetting();
                    }
                }
            });
        }
        return useDefault;
    }

    /**
     * Fills label texts and the panel title. It dereferences the labels created in
     * getCommandSettingPanel, so it only works after construction.
     */
    @Override
    public void setLabels()
    {
        title = Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.configCommand",
                "Configure remote modem command");

        resetLabel.setText(Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.reset",
                "Reset modem factory setting"));

        disableEchoLabel.setText(Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.disableEcho",
                "Disable echo"));

        dialToneLabel.setText(Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.dialTone",
                "Dial without dial tone detection"));

        dataFlowLabel.setText(Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.dataFlow",
                "Disable data flow control"));

        ignoreDTRLabel.setText(Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.ignoreDTR",
                "Ignore DTR"));

        enableSYncModeLabel.setText(Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.enableSYncMode",
                "Enable synchronous mode"));

        takeCallLabel.setText(Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.takeCall",
                "Take the call after the first ring"));

        additionalLabel.setText(Language.getString(
                "wizard.modem.setRemoteModemCommandPanel.additional",
                "Additional (separated by blank)"));

        saveConfigLabel.setText(Language.getString(
                "wizard.modem.setLocalModemCommandPanel.saveConfig",
                "Save configuration"));

        useDefault.setText(Language.getString(
                "dialog.parameter.message.menu.setMessageDefaultLabel",
                "Default"));

    }

    /**
     * Puts fixed AT command strings into every field and locks them, so a ticked Default shows
     * values that cannot be edited. The additional field is cleared.
     */
    private void setDefaultSetting()
    {

        setSettingEditable(false);

        resetText.setText("&F");
        disableEchoText.setText("E0");
        dialToneText.setText("X3");
        dataFlowText.setText("&K0");
        ignoreDTRText.setText("&D0");
        enableSYncModeText.setText("\\N0");
        takeCallText.setText("S0=1");
        additionalText.setText("");

        saveConfigText.setText("&W");
    }

    /**
     * Unlocks the fields and copies each stored command that is present. A key missing from the
     * table leaves its field as it was. For example, if "takeCall" is absent after defaults were
     * shown, the field keeps "S0=1".
     */
    private void setDefinedSetting()
    {

        setSettingEditable(true);

        LogoModemSetting modemSetting = LogoModemSetting.getInstance();
        atCommand = modemSetting.getAtSetting(local, modemNameField.getText());
        if (atCommand.get("reset") != null)
        {
            resetText.setText(atCommand.get("reset").toString());
        }
        if (atCommand.get("disableEcho") != null)
        {
            disableEchoText.setText(atCommand.get("disableEcho").toString());
        }
        if (atCommand.get("dialTone") != null)
        {
            dialToneText.setText(atCommand.get("dialTone").toString());
        }
        if (atCommand.get("dataFlow") != null)
        {
            dataFlowText.setText(atCommand.get("dataFlow").toString());
        }
        if (atCommand.get("ignoreDTR") != null)
        {
            ignoreDTRText.setText(atCommand.get("ignoreDTR").toString());
        }
        if (atCommand.get("enableSYncMode") != null)
        {
            enableSYncModeText.setText(atCommand.get("enableSYncMode")
                    .toString());
        }
        if (atCommand.get("takeCall") != null)
        {
            takeCallText.setText(atCommand.get("takeCall").toString());
        }
        if (atCommand.get("saveConfig") != null)
        {
            saveConfigText.setText(atCommand.get("saveConfig").toString());
        }
        if (atCommand.get("additional") != null)
        {
            additionalText.setText(atCommand.get("additional").toString());
        }
    }

    /**
     * Covers the nine command fields only. The modem name field keeps its own editable state.
     */
    private void setSettingEditable(boolean editable)
    {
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

    @Override
    public String getHelpIdString()
    {
        return "extras.setRemoteModemCommand";
    }

    @Override
    public Icon getIcon()
    {
        return null;
    }

    /**
     * Takes a fresh snapshot of all nine fields under the same keys that setDefinedSetting reads,
     * and passes it to the model. It replaces any table loaded earlier.
     */
    @Override
    public void storeFieldContents()
    {
        super.storeFieldContents();
        atCommand = new Hashtable();
        atCommand.put("reset", resetText.getText());
        atCommand.put("disableEcho", disableEchoText.getText());
        atCommand.put("dialTone", dialToneText.getText());
        atCommand.put("dataFlow", dataFlowText.getText());
        atCommand.put("ignoreDTR", ignoreDTRText.getText());
        atCommand.put("enableSYncMode", enableSYncModeText.getText());
        atCommand.put("takeCall", takeCallText.getText());
        atCommand.put("additional", additionalText.getText());
        atCommand.put("saveConfig", saveConfigText.getText());

        model.setAtCommand(atCommand);
    }

    /**
     * Checks the name only while it is editable, that is, for a modem not yet saved. A locked name
     * always passes. An empty name is rejected first, then one that LogoModemSetting reports as
     * already taken.
     */
    private boolean checkModemName()
    {
        if (modemNameField.isEditable()
                && modemNameField.getText().equals(""))
        {
            new LogoError(this,
                    "wizard.modem.setRemoteModemCommandPanel.noModemNameError",
                    "You must enter a modem name", JOptionPane.ERROR_MESSAGE)
                    .display();
            return false;
        }
        else
        {
            if (modemNameField.isEditable()
                    && (!LogoModemSetting.getInstance().checkModemName(false,
                            modemNameField.getText())))
            {
                new LogoError(
                        this,
                        "wizard.modem.setRemoteModemCommandPanel.modemNameExist",
                        "The modem name has already existed.",
                        JOptionPane.ERROR_MESSAGE).display();
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Builds the same nine-key table as storeFieldContents; the put order does not matter because
     * a Hashtable keeps no order. The result is whatever addNewModem or modifyModemSetting
     * returns.
     */
    private boolean saveConfiguration()
    {

        boolean sucess = false;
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
        // A still editable name means the modem has not been saved yet
        if (modemNameField.isEditable())
        {
            sucess = modemSetting.addNewModem(false, modemNameField.getText(),
                    atCommand);
        }
        else
        {
            sucess = modemSetting.modifyModemSetting(false, modemNameField
                    .getText(), atCommand);
        }
        return sucess;
    }

}
