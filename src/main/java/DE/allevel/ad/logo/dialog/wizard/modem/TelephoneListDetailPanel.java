/*
 * Shows one telephone entry as read-only label and text rows. The constructor keeps the given
 * string array, builds the grid, sets the label texts, fills the fields from the array and then
 * locks them. Entries 1, 2 and 3 of the array become name, phone number and description. Entry 0
 * is not read.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TelephoneListDetailPanel extends DataInputPanel
{
    /**
     * Entry values indexed 1 to 3, set once by the constructor and read by setValue.
     */
    private String[] defaultTelephoneSetting;

    private JLabel nameLabel, phoneNumberLabel, pinCodeLabel, descriptionLabel;
    private JTextField nameText, phoneNumberText, pinCodeText, descriptionText;
    private JPanel telDetailPanel;

    /**
     * The array needs at least four elements, or setValue throws ArrayIndexOutOfBoundsException.
     */
    public TelephoneListDetailPanel(String[] defaultTelephoneSetting)
    {
        this.defaultTelephoneSetting = defaultTelephoneSetting;
        initialize();
    }

    /**
     * getPanel must run first, because setLabels, setValue and setEditable use the components it
     * creates.
     */
    private void initialize()
    {
        add(getPanel());
        setLabels();
        setValue();
        setEditable();
    }

    /**
     * Builds the grid once. The name field's 20 columns give the width that the other fields
     * stretch to through HORIZONTAL fill.
     */
    private JPanel getPanel()
    {
        if (telDetailPanel == null)
        {

            telDetailPanel = new JPanel(new GridBagLayout());

            nameLabel = new JLabel();
            phoneNumberLabel = new JLabel();
            pinCodeLabel = new JLabel();
            descriptionLabel = new JLabel();

            nameText = new JTextField(20);
            phoneNumberText = new JTextField();
            pinCodeText = new JTextField();
            descriptionText = new JTextField();

            GridBagConstraints constraints = new GridBagConstraints();

            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(4, 4, 4, 4);

            constraints.gridx = 0;
            constraints.gridy = 0;
            telDetailPanel.add(nameLabel, constraints);

            constraints.gridx = 1;
            constraints.gridy = 0;
            telDetailPanel.add(nameText, constraints);

            constraints.gridx = 0;
            constraints.gridy = 1;
            telDetailPanel.add(phoneNumberLabel, constraints);

            constraints.gridx = 1;
            constraints.gridy = 1;
            telDetailPanel.add(phoneNumberText, constraints);

            // The description row is placed at gridy 3, and no component uses row 2.
            constraints.gridx = 0;
            constraints.gridy = 3;
            telDetailPanel.add(descriptionLabel, constraints);

            constraints.gridx = 1;
            constraints.gridy = 3;
            telDetailPanel.add(descriptionText, constraints);

        }
        return telDetailPanel;
    }

    /**
     * Besides the label texts, it sets the panel's own component name to the telephone number
     * text.
     */
    @Override
    public void setLabels()
    {
        setName(Language.getString(
                "wizard.modem.selectModemPanel.telephoneNumber",
                "Telephone number"));
        nameLabel.setText(Language.getString(
                "dialog.options.connectionTab.addressBook.name", "Name"));
        phoneNumberLabel.setText(Language.getString(
                "dialog.options.connectionTab.addressBook.Phone",
                "Phone number"));
        pinCodeLabel.setText(Language.getString(
                "dialog.options.connectionTab.addressBook.pinCode", "Pin Code"));
        descriptionLabel.setText(Language.getString(
                "dialog.options.connectionTab.addressBook.description",
                "Description"));
    }

    /**
     * Makes every field read-only, so the panel only displays the entry.
     */
    private void setEditable()
    {
        nameText.setEditable(false);
        phoneNumberText.setEditable(false);
        pinCodeText.setEditable(false);
        descriptionText.setEditable(false);
    }

    /**
     * Copies entries 1, 2 and 3 into name, phone number and description.
     */
    private void setValue()
    {
        nameText.setText(defaultTelephoneSetting[1]);
        phoneNumberText.setText(defaultTelephoneSetting[2]);
        descriptionText.setText(defaultTelephoneSetting[3]);
    }
}
