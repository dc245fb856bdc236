/*
 * Shows the AT commands stored for one local modem in a read-only two-column form, with labels on
 * the left and text fields on the right. The constructor builds the grid, fills in the localized
 * label texts, puts the given modem name into the name field, and then loads the commands from the
 * shared LogoModemSetting instance. The steps must run in that order. The labels and fields exist
 * only after the grid is built, and the command lookup reads its key back from the name field, so
 * the name has to be set first.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoModemSetting;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Read-only view of the AT commands defined for a local modem.
 */
public class LocalModemCommandDetailPanel extends DataInputPanel {

    /**
     * Created on the first call to getModemCommandSettingPanel and returned unchanged on any later
     * call.
     */
    private JPanel modemSettingPanel;
    private JLabel resetLabel;
    private JLabel disableEchoLabel;
    private JLabel dialToneLabel;
    private JTextField resetText;
    private JTextField disableEchoText;
    private JLabel enableSYncModeLabel;
    private JLabel additionalLabel;
    private JTextField dialToneText;
    private JTextField enableSYncModeText;
    private JTextField additionalText;
    /**
     * Command table returned by getAtSetting, with keys such as "reset" and "additional". Only
     * setDefinedSetting reads it.
     */
    private Hashtable atCommand;
    private JTextField modemNameField;
    private JLabel modemNameLabel;

    /**
     * The modem name is shown in a field and is also the key used to look up the commands.
     */
    public LocalModemCommandDetailPanel(String modemName) {

        initialize();
        setLabels();
        modemNameField.setText(modemName);
        // Runs last because it reads modemNameField, which was set on the line above.
        setDefinedSetting();
    }

    private void initialize() {

        this.add(getModemCommandSettingPanel());
    }

    /**
     * Row 0 holds the modem name, and rows 1 to 5 hold the five commands. Column 0 has the labels
     * and column 1 has the fields.
     */
    private JPanel getModemCommandSettingPanel() {
        if (modemSettingPanel == null) {

            modemSettingPanel = new JPanel();

            modemSettingPanel.setLayout(new GridBagLayout());
            modemNameLabel = new JLabel();
            // Only the name field gets a column count of 10. The other fields have no preset
            // width, and HORIZONTAL fill stretches them to the width of column 1.
            modemNameField = new JTextField(10);

            resetLabel = new JLabel();
            resetText = new JTextField();
            disableEchoLabel = new JLabel();
            disableEchoText = new JTextField();
            dialToneLabel = new JLabel();
            dialToneText = new JTextField();
            enableSYncModeLabel = new JLabel();
            enableSYncModeText = new JTextField();
            additionalLabel = new JLabel();
            additionalText = new JTextField();

            // One constraints object serves every add. GridBagLayout keeps its own copy on each
            // add, so changing gridx and gridy between calls does not move components that were
            // already placed.
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(4, 4, 4, 4);

            constraints.gridx = 0; constraints.gridy = 0;
            modemSettingPanel.add(modemNameLabel, constraints);
            constraints.gridx = 1; constraints.gridy = 0;
            modemSettingPanel.add(modemNameField, constraints);

            constraints.gridx = 0; constraints.gridy = 1;
            modemSettingPanel.add(resetLabel, constraints);
            constraints.gridx = 1; constraints.gridy = 1;
            modemSettingPanel.add(resetText, constraints);

            constraints.gridx = 0; constraints.gridy = 2;
            modemSettingPanel.add(disableEchoLabel, constraints);
            constraints.gridx = 1; constraints.gridy = 2;
            modemSettingPanel.add(disableEchoText, constraints);

            constraints.gridx = 0; constraints.gridy = 3;
            modemSettingPanel.add(dialToneLabel, constraints);
            constraints.gridx = 1; constraints.gridy = 3;
            modemSettingPanel.add(dialToneText, constraints);

            constraints.gridx = 0; constraints.gridy = 4;
            modemSettingPanel.add(enableSYncModeLabel, constraints);
            constraints.gridx = 1; constraints.gridy = 4;
            modemSettingPanel.add(enableSYncModeText, constraints);

            constraints.gridx = 0; constraints.gridy = 5;
            modemSettingPanel.add(additionalLabel, constraints);
            constraints.gridx = 1; constraints.gridy = 5;
            modemSettingPanel.add(additionalText, constraints);

        }

        return modemSettingPanel;
    }

    /**
     * Each text comes from Language.getString, with the English string used as the fallback.
     * setName gives the panel a component name and does not change any visible text.
     */
    @Override
    public void setLabels() {
        this.setName( Language.getString("wizard.modem.selectModemPanel.localModem",
                                              "Local modem"));

        modemNameLabel.setText( Language.getString("wizard.modem.setRemoteModemCommandPanel.modemName",
                                                   "Modem name"));
        resetLabel.setText( Language.getString("wizard.modem.setRemoteModemCommandPanel.reset",
                                               "Reset modem factory setting"));
        disableEchoLabel.setText( Language.getString("wizard.modem.setRemoteModemCommandPanel.disableEcho",
                                                     "Disable echo"));
        dialToneLabel.setText( Language.getString("wizard.modem.setRemoteModemCommandPanel.dialTone",
                                                  "Dial without dial tone detection"));
        enableSYncModeLabel.setText( Language.getString("wizard.modem.setRemoteModemCommandPanel.enableSYncMode",
                                                        "Enable synchronous mode"));
        additionalLabel.setText( Language.getString("wizard.modem.setRemoteModemCommandPanel.additional",
                                                    "Additional (separated by blank)"));
    }

    /**
     * Locks the fields and then copies each stored command that is present into its field.
     */
    private void setDefinedSetting(){
        // setze Editierbarket des aktuellen Fensters auf FALSE
        setSettingEditable( false );

        LogoModemSetting modemSetting = LogoModemSetting.getInstance();
        // true asks for the local modem's settings; the remote panel passes false here.
        atCommand = modemSetting.getAtSetting( true, modemNameField.getText() );

        // Any key missing from the table leaves its field empty instead of showing "null". Values
        // are shown through toString().
        if (atCommand.get("reset") != null)
            resetText.setText( atCommand.get("reset").toString() );
        if (atCommand.get("disableEcho") != null)
            disableEchoText.setText( atCommand.get("disableEcho").toString() );
        if (atCommand.get("dialTone") != null)
            dialToneText.setText( atCommand.get("dialTone").toString() );
        if (atCommand.get("enableSYncMode") != null)
            enableSYncModeText.setText( atCommand.get("enableSYncMode").toString() );
        if (atCommand.get("additional") != null)
            additionalText.setText( atCommand.get("additional").toString() );

    }

    /**
     * Covers all six fields, including the modem name, so the whole form shares one editable
     * state.
     */
    private void setSettingEditable(boolean editable)
    {
        modemNameField.setEditable(editable);
        resetText.setEditable( editable );
        disableEchoText.setEditable( editable );
        dialToneText.setEditable( editable );
        enableSYncModeText.setEditable( editable );
        additionalText.setEditable( editable );
    }
}
