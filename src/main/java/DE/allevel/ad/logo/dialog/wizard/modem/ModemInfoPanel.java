/*
 * Intro page of the modem wizard, showing one read-only, word-wrapped paragraph pinned to the
 * top-left corner, together with a localized title and a help id.
 */
package DE.allevel.ad.logo.dialog.wizard.modem;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ModemInfoPanel extends WizardInputPanel {

    private JTextArea infoText;

    /**
     * Calls the parent constructor with the model first, then builds the layout.
     */
    public ModemInfoPanel(WizardPanelModel panelModel) {
        super(panelModel);
        this.initialize();
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    /**
     * The text sits in row 0 with a 30-pixel top inset. An empty JPanel in row 1 with weights of
     * 1.0 takes up all the extra space, which keeps the text at the top-left instead of centered.
     */
    private void initialize() {

        this.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(30, 8, 0, 0);
        constraints.gridx = 0;
        constraints.gridy = 0;
        this.add(getInfoText(), constraints);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        this.add(new JPanel(), constraints);
    }

    @Override
    public void setLabels() {
        // Sets the inherited title field instead of a component's text, so the page heading comes
        // from this value.
        this.title = Language.getString("wizard.modem.modemInfoPanel.wizard", "Wizard");
    }

    /**
     * Created once. It takes the panel's background so it looks like plain text, wraps at word
     * boundaries, and asks for a size of 38 columns by 2 rows.
     */
    private JTextArea getInfoText() {
        if (infoText == null) {
            infoText = new JTextArea(Language.getString("wizard.modem.modemInfoPanel.info", "With this wizard, you can configure your remote and local modem, telephone number and communication port for the dial-up connection."));
            infoText.setBackground(this.getBackground());
            infoText.setLineWrap(true);
            infoText.setWrapStyleWord(true);
            infoText.setColumns(38);
            infoText.setEditable(false);
            infoText.setRows(2);
        }
        return infoText;
    }

    /**
     * Method getHelpIdString
     *
     * @return String
     */
    @Override
    public String getHelpIdString() {
        // Constant help id for this page, returned on every call.
        return "extras.modemInfo";
    }
}
