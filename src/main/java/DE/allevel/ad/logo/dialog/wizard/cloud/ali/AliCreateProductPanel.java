/*
 * Swing page that asks for the name of the product to create on the Ali cloud. checkFieldContents
 * treats a name of only whitespace as missing and reports it in an error dialog.
 * storeFieldContents copies the trimmed name into the product held by the AliRegisterParameters of
 * the wizard's RegisterThingModel. AliCreateProductModel disables the field through
 * setFunctionEnabled while the product is being created and enables it again afterwards.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RightHorizontalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.ali.AliRegisterParameters;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Page to create Product
 */
public class AliCreateProductPanel extends WizardInputPanel {
    private static final long serialVersionUID = 7499457052069242756L;
    private JTextField        jtfProductName;

    /**
     * Create the panel. The panel asks for the name of the product to create.
     * 
     * @param panelModel model of panel
     */
    public AliCreateProductPanel(WizardPanelModel panelModel) {
        super(panelModel);
        initialize();
    }

    /**
     * Initialize the contents of the panel
     */
    private void initialize() {
        setName("AliCreateProductPanel");
        setLayout(new BorderLayout());

        RightHorizontalRasterPanel productNamePanel = new RightHorizontalRasterPanel();
        // The (*) after the localized label marks the name as required.
        productNamePanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.productName", "Product Name") + "(*):"));
        jtfProductName = new JTextField();
        // The preferred width is ten raster units, and the height follows the shared text field
        // constant.
        jtfProductName.setPreferredSize(new Dimension(10 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_FIELD_HEIGHT));
        productNamePanel.add(jtfProductName);
        add(productNamePanel);
    }

    @Override
    public Icon getIcon() {
        // No icon is shown for this page.
        return null;
    }

    @Override
    public void setLabels() {
        title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.createProduct", "Create Product");
    }

    @Override
    public boolean checkFieldContents() {
        // Trimming first means input such as "  " counts as empty and is rejected.
        String productName = jtfProductName.getText().trim();
        if (productName.isEmpty()) {
            // Shows a modal error dialog titled with the page title. The message comes from the
            // empty-field key, with the localized product name label passed as its argument.
            JOptionPane.showMessageDialog(this,
                    Language.getString("wizard.cloud.azure.error.emptyField", "Field cannot be empty:Product Name.",
                            Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.productName", "Product Name")),
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            // False marks the input as invalid, so storeFieldContents has nothing valid to copy.
            return false;
        }

        return true;
    }

    @Override
    public void storeFieldContents() {
        RegisterThingModel registerThingModel = (RegisterThingModel) panelModel.getWizardModel();
        AliRegisterParameters aliRegisterParameters = (AliRegisterParameters) registerThingModel.getRegisterParameters();
        // Trims the same way as the check, so the stored product name matches what was validated.
        aliRegisterParameters.getProduct().setProductName(jtfProductName.getText().trim());
    }

    public void setFunctionEnabled(boolean b) {
        // Only the name field changes state; the label stays as it is.
        jtfProductName.setEnabled(b);
    }
}
