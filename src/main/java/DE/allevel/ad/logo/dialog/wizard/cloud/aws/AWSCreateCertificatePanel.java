/*
 * Collects the subject fields for a certificate signing request (country, state, organization and
 * organization unit) as one wizard step. The country combo box is filled with every ISO country
 * code at construction, and loadFieldContents preselects the default locale's country.
 * checkFieldContents validates the three text fields, showing an error dialog for the first one
 * that fails. storeFieldContents then writes all four values into the CSR parameters held by the
 * AWS register parameters of the enclosing RegisterThingModel. The Country inner class lets the
 * combo box show a readable name while the stored value is the two-letter code.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.aws.AWSRegisterParameters;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class AWSCreateCertificatePanel extends WizardInputPanel {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Holds Country entries, so the selected item yields both the display text and the ISO code
     * that storeFieldContents stores.
     */
    private JComboBox<Country> jcbCountry;
    private JTextField jtbState;
    private JTextField jtbOrganization;
    private JTextField jtbOrganizationUnitName;
    
    public AWSCreateCertificatePanel(WizardPanelModel parentModel)
    {
        super(parentModel);
        initialize();
    }
    
    private void initialize()
    {
        setName("AWSCreateCertificatePanel");
        setLayout(new BorderLayout());
        HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
        /* key's labels */
        VerticalRasterPanel labelsPanel = new VerticalRasterPanel();
        labelsPanel.add(new RasterJLabel(
                Language.getString("dialog.logoSetting.online.cloudConnectionSettings.countryField", "Country/Region(*):")));
        labelsPanel.addVerticalRasterGap();
        labelsPanel.add(new RasterJLabel(
                Language.getString("dialog.logoSetting.online.cloudConnectionSettings.state", "State:")));
        labelsPanel.addVerticalRasterGap();
        labelsPanel.add(new RasterJLabel(
                Language.getString("dialog.logoSetting.online.cloudConnectionSettings.organization", "Organization:")));
        labelsPanel.addVerticalRasterGap();
        labelsPanel.add(new RasterJLabel(
                Language.getString("dialog.logoSetting.online.cloudConnectionSettings.unitName", "Unit Name:")));
        contentPanel.add(labelsPanel);
        /* key's contents */
        VerticalRasterPanel inputsPanel = new VerticalRasterPanel();
        jcbCountry = new JComboBox<Country>();
        // All inputs share a width of 11 raster units and the standard text field height, so they
        // line up in the raster layout.
        jcbCountry.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
        // One entry is added per ISO code; since JComboBox selects the first item added, a country
        // is selected even if loadFieldContents cannot find a match.
        for (String code : Locale.getISOCountries()) {
            // The label combines the country name in the default locale with the code; for example
            // "DE" under an English locale shows as "Germany(DE)".
            jcbCountry.addItem(new Country(code, new Locale("", code).getDisplayCountry() + "(" + code + ")"));
        }
        inputsPanel.add(jcbCountry);
        inputsPanel.addVerticalRasterGap();
        jtbState = new JTextField();
        jtbState.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
        inputsPanel.add(jtbState);
        inputsPanel.addVerticalRasterGap();
        jtbOrganization = new JTextField();
        jtbOrganization.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
        inputsPanel.add(jtbOrganization);
        inputsPanel.addVerticalRasterGap();       
        jtbOrganizationUnitName = new JTextField();
        jtbOrganizationUnitName.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
        inputsPanel.add(jtbOrganizationUnitName);
        // The gap after the last input keeps the input column the same height as the label column.
        inputsPanel.addVerticalRasterGap();
        contentPanel.add(inputsPanel);
        add(contentPanel);
    }

    @Override
    public Icon getIcon()
    {
        return null;
    }

    @Override
    public void setLabels()
    {
        title = Language.getString(
                "dialog.logoSetting.online.cloudConnectionSettings.aws.createCertificate",
                "Create a Certificate");
    }

    @Override
    public void loadFieldContents() 
    {
        // A default locale without a country has an empty country string, which fails the length
        // test and leaves the selection unchanged.
        if (Locale.getDefault().getCountry().length() == 2) {
            // The probe's display name lacks the "(code)" suffix, but JComboBox finds the entry
            // via equals, and Country compares only codes; for example the probe "DE"/"Germany"
            // matches the list entry "Germany(DE)".
            jcbCountry.setSelectedItem(new Country(
                    Locale.getDefault().getCountry(),
                    Locale.getDefault().getDisplayCountry()
                    ));
        }
        return ;
    }
    
    @Override
    public boolean checkFieldContents()
    {        
        /* Check the state name */
        String regex = "^[\\p{Alnum}-_:\\s]{0,16}$";
        // The pattern has a {0,16} quantifier, so an empty state passes and anything longer than
        // 16 characters fails.
        if (!Pattern.matches(regex, jtbState.getText())){
            JOptionPane.showMessageDialog(this,
                    Language.getString(
                            "wizard.cloud.aws.error.invalidState",
                            "The state name length must be between 0 and 16, and must contain "
                            + "only alphanumeric characters, white space and/or the following: -_:"),
                    getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            // Returning false after moving focus keeps the wizard on this page, with the cursor on
            // the field to correct.
            this.jtbState.requestFocus();
            return false;
        }
        
        /* Check the organization name */
        if (!Pattern.matches(regex, jtbOrganization.getText())){
            JOptionPane.showMessageDialog(this,
                   Language.getString(
                            "wizard.cloud.aws.error.invalidOrganization",
                            "The organization name length must be between 0 and 16, and must contain "
                            + "only alphanumeric characters, white space and/or the following: -_:"),
                    getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            this.jtbOrganization.requestFocus();
            return false;
        }
        
        /* Check the organization unit name */
        regex = "^[\\p{Alnum}]{0,16}$";
        if (!Pattern.matches(regex, jtbOrganizationUnitName.getText())){
            JOptionPane.showMessageDialog(this,
                   Language.getString(
                            "wizard.cloud.aws.error.invalidOrganizationUnit",
                            "The organization unit name length must be between 0 and 16, and must contain "
                            + "only alphanumeric characters."),
                    getTitle(),
                    JOptionPane.ERROR_MESSAGE);
            this.jtbOrganizationUnitName.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void storeFieldContents()
    {
        // Both casts assume this panel is used inside a RegisterThingModel wizard whose register
        // parameters are AWS parameters.
        RegisterThingModel registerThingModel = (RegisterThingModel)panelModel.getWizardModel();
        AWSRegisterParameters awsRegisterParameters = (AWSRegisterParameters)registerThingModel.getRegisterParameters();
        // Only the ISO code is stored, not the display text; for example "DE" rather than
        // "Germany(DE)".
        awsRegisterParameters.getCsrParameters().setCountryName(((Country)jcbCountry.getSelectedItem()).getCode());
        awsRegisterParameters.getCsrParameters().setStateName(jtbState.getText());
        awsRegisterParameters.getCsrParameters().setOrgName(jtbOrganization.getText());
        awsRegisterParameters.getCsrParameters().setOrgUnitName(jtbOrganizationUnitName.getText());
        return ;
    }
    
    /**
     * Turns all four inputs on or off together; the panel itself stays enabled.
     */
    public void setFunctionEnabled(boolean enabled)
    {
        jcbCountry.setEnabled(enabled);
        jtbState.setEnabled(enabled);
        jtbOrganization.setEnabled(enabled);
        jtbOrganizationUnitName.setEnabled(enabled);
        return ;
    }
    
    /**
     * Combo box entry of an ISO country code; entries are equal when their codes are.
     */
    private class Country {
        
        Country(String code, String descr) {
            this.code = code;
            this.displayName = descr;
        }
        
        public String getCode() 
        {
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
            if ( !(obj instanceof Country) ) {
                return false;
            }
            // Only the code is compared, so two entries with different display names but the same
            // code are equal.
            return code.equals(((Country)obj).getCode());
        }
    }
}
