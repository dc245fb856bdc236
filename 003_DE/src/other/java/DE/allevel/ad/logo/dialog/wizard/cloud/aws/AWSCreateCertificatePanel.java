/*
 * Certificate subject page. initialize builds two raster columns, labels on the left and inputs on
 * the right, for country, state, organization and unit name. loadFieldContents preselects the
 * default locale's country. checkFieldContents validates the three text fields in turn and stops
 * at the first bad one with an error dialog. storeFieldContents copies the values into the
 * CSRParameters of the shared RegisterThingModel, and setFunctionEnabled lets the certificate step
 * lock the inputs while registration runs.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Wizard panel to enter the device's information.
 */
public class AWSCreateCertificatePanel
    extends
    WizardInputPanel {

    /**
     * @wbp.parser.constructor
     */
    public AWSCreateCertificatePanel(WizardPanelModel panelModel) {
        super(panelModel);

        initialize();
    }

    /**
     * Initialize the panel elements.
     */
    private void initialize() {
        this.setName("AWSCreateCertificatePanel");
        this.setLayout(new BorderLayout());

        HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
        {
            VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
            // The asterisk marks country as the only required field; it always has a value because
            // the combo box is prefilled.
            labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.countryField", "Country/Region(*):"))); // country/region
            labelsPanel.addVerticalRasterGap();

            labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.state", "State:"))); // state
            labelsPanel.addVerticalRasterGap();

            labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.organization", "Organization:"))); // organization
            labelsPanel.addVerticalRasterGap();

            labelsPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.unitName", "Unit Name:"))); // unit name
            contentPanel.add(labelsPanel);
        }

        {
            VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
            jcbCountry = new JComboBox<>();
            jcbCountry.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE,
                    RasterConstants.JTEXT_FIELD_HEIGHT));

            // There is one entry per two-letter ISO code, labelled with its name in the default
            // locale plus the code; code "DE", for example, shows its country name followed by
            // "(DE)".
            for (String iso : Locale.getISOCountries()) {
                jcbCountry.addItem(new Country(iso, new Locale("", iso).getDisplayCountry() + "(" + iso + ")"));
            }

            inputsPanel.add(jcbCountry);
            inputsPanel.addVerticalRasterGap();

            jtbState = new JTextField();
            jtbState.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE,
                    RasterConstants.JTEXT_FIELD_HEIGHT));

            inputsPanel.add(jtbState);
            inputsPanel.addVerticalRasterGap();

            jtbOrganization = new JTextField();
            jtbOrganization.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE,
                    RasterConstants.JTEXT_FIELD_HEIGHT));

            inputsPanel.add(jtbOrganization);
            inputsPanel.addVerticalRasterGap();

            jtbOrganizationUnitName = new JTextField();
            jtbOrganizationUnitName.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE,
                    RasterConstants.JTEXT_FIELD_HEIGHT));

            inputsPanel.add(jtbOrganizationUnitName);
            inputsPanel.addVerticalRasterGap();

            contentPanel.add(inputsPanel);
        }

        add(contentPanel);
    }

    @Override
    public Icon getIcon() {
        // No need to set icon for AWS panels
        return null;
    }

    @Override
    public void setLabels() {
        title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.createCertificate",
                "Create a Certificate");
    }

    @Override
    public void loadFieldContents() {
        // If the default locale has no two-letter country, for example an empty one, the first
        // list entry stays selected.
        if (Locale.getDefault().getCountry().length() == 2) {
            // The probe's display name differs from the list label, but Country.equals compares
            // codes only, so setSelectedItem still finds the matching entry.
            jcbCountry.setSelectedItem(new Country(Locale.getDefault().getCountry(), Locale.getDefault()
                    .getDisplayCountry()));
        }
    }

    @Override
    public boolean checkFieldContents() {
        // The field must hold 0 to 16 characters, all from the class: ASCII letters and digits,
        // whitespace, and the listed punctuation. So an empty field passes and "Lower Saxony" (12
        // characters) passes, while a 17-character name or one containing "/" fails.
        String regex = "^[\\p{Alnum}-_:\\s]{0,16}$";
        if (!Pattern.matches(regex, jtbState.getText())) {
            JOptionPane
                    .showMessageDialog(
                            this,
                            Language
                                    .getString(
                                            "wizard.cloud.aws.error.invalidState",
                                            "The state name length must be between 0 and 16, and must contain only alphanumeric characters, white space and/or the following: -_:"),
                            getTitle(),
                            JOptionPane.ERROR_MESSAGE);
            // Focus moves to the offending field, and false is returned before the remaining
            // fields are checked.
            jtbState.requestFocus();

            return false;
        }

        if (!Pattern.matches(regex, jtbOrganization.getText())) {
            JOptionPane
                    .showMessageDialog(
                            this,
                            Language
                                    .getString(
                                            "wizard.cloud.aws.error.invalidOrganization",
                                            "The organization name length must be between 0 and 16, and must contain only alphanumeric characters, white space and/or the following: -_:"),
                            getTitle(),
                            JOptionPane.ERROR_MESSAGE);
            jtbOrganization.requestFocus();

            return false;
        }

        // The unit name uses a stricter class with no spaces or punctuation, so "R D" and "R-D"
        // fail while "RD2" passes.
        regex = "^[\\p{Alnum}]{0,16}$";
        if (!Pattern.matches(regex, jtbOrganizationUnitName.getText())) {
            JOptionPane
                    .showMessageDialog(
                            this,
                            Language
                                    .getString(
                                            "wizard.cloud.aws.error.invalidOrganizationUnit",
                                            "The organization unit name length must be between 0 and 16, and must contain only alphanumeric characters."),
                            getTitle(),
                            JOptionPane.ERROR_MESSAGE);
            jtbOrganizationUnitName.requestFocus();

            return false;
        }

        return true;
    }

    @Override
    public void storeFieldContents() {
        RegisterThingModel registerThingModel = (RegisterThingModel) panelModel.getWizardModel();
        // The cast holds because the combo contains only Country items, and one is always selected
        // since the list is prefilled.
        registerThingModel.getCSRParameters()
                .setCountryName(((Country) jcbCountry.getSelectedItem()).getCode());
        // Text is stored as typed, including leading or trailing spaces that the check accepted.
        registerThingModel.getCSRParameters().setStateName(jtbState.getText());
        registerThingModel.getCSRParameters().setOrgName(jtbOrganization.getText());
        registerThingModel.getCSRParameters().setOrgUnitName(jtbOrganizationUnitName.getText());
    }

    /**
     * The certificate step calls this with false before registering and with true in its finally
     * block.
     */
    public void setFunctionEnabled(boolean enabled) {
        jcbCountry.setEnabled(enabled);
        jtbState.setEnabled(enabled);
        jtbOrganization.setEnabled(enabled);
        jtbOrganizationUnitName.setEnabled(enabled);
    }

    private JComboBox<Country> jcbCountry;
    private JTextField jtbState;
    private JTextField jtbOrganization;
    private JTextField jtbOrganizationUnitName;

    /**
     * Combo box item pairing an ISO code with its label. The list shows the label through
     * toString, and equality rests on the code alone.
     */
    private class Country {

        Country(String code, String displayName) {

            this.code = code;
            this.displayName = displayName;
        }

        public String getCode() {
            return code;
        }

        private String code = "";
        private String displayName = "";

        @Override
        public String toString() {
            return displayName;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (!(obj instanceof Country)) {
                return false;
            }

            // Two items with the same code are equal even if their labels differ, which is what
            // lets loadFieldContents select by code.
            return code.equals(((Country) obj).getCode());
        }
    }

    private static final long serialVersionUID = 1L;

}
