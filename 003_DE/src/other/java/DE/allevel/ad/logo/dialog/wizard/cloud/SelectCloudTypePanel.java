/*
 * Cloud type selection page. initialize lays out a label and a combo box in one raster row, and
 * storeFieldContents turns the selected cloud into an IConnectionSettings object on the shared
 * RegisterThingModel.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.model.cloud.IConnectionSettings;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.cloud.Cloud;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComboBox;

/**
 * Wizard panel to select the cloud.
 */
public class SelectCloudTypePanel
    extends
    WizardInputPanel {

    /**
     * @wbp.parser.constructor
     */
    public SelectCloudTypePanel(WizardPanelModel panelModel) {
        super(panelModel);

        initialize();
    }

    /**
     * Initialize the panel elements.
     */
    private void initialize() {
        this.setName("SelectCloudTypePanel");
        this.setLayout(new BorderLayout());

        HorizontalRasterPanel contentPanel = new HorizontalRasterPanel();
        contentPanel.add(new RasterJLabel(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.cloudType",
                "Cloud Type:")));

        // AWS is the only entry and it is selected by default; the box is disabled, so
        // getSelectedItem always returns Cloud.AWS.
        jcbCloudType = new JComboBox<>(new Cloud[] { Cloud.AWS });
        jcbCloudType.setEnabled(false);
        // At 11 raster units wide, the box matches the input fields on the certificate page.
        jcbCloudType.setPreferredSize(new Dimension(11 * RasterConstants.RASTER_SIZE,
                RasterConstants.JTEXT_FIELD_HEIGHT));
        contentPanel.add(jcbCloudType);

        add(contentPanel);
    }

    @Override
    public Icon getIcon() {
        // No need to set icon for AWS panels
        return null;
    }

    @Override
    public void setLabels() {
        title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.selectCloud", "Select Cloud");
    }

    @Override
    public void storeFieldContents() {
        // This cast requires the wizard to be a RegisterThingModel.
        RegisterThingModel registerThingModel = (RegisterThingModel) panelModel.getWizardModel();

        // Each store creates a fresh settings object from the cloud code, replacing whatever an
        // earlier pass through this page set.
        registerThingModel.setConnectionSettings(IConnectionSettings
                .createInstance(((Cloud) jcbCloudType.getSelectedItem()).getCloudCode()));
    }

    //====================

    private JComboBox<Cloud> jcbCloudType;

    private static final long serialVersionUID = 1L;

}
