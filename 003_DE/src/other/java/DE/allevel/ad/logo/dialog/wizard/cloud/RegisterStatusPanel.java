/*
 * Read-only page showing the registration result. initialize lays out one non-editable HTML text
 * pane, and loadFieldContents fills it with the status text held by the RegisterThingModel behind
 * the wizard.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud;

import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JTextPane;

/**
 * Wizard panel to display the register result.
 *
 */
public class RegisterStatusPanel extends WizardInputPanel {

    /**
     * @wbp.parser.constructor
     */
    public RegisterStatusPanel(WizardPanelModel panelModel) {
        super(panelModel);

        initialize();
    }

    /**
     * Initialize the panel elements.
     */
    private void initialize() {
        this.setName("AWSCreateCertificatePanel");
        this.setLayout(new BorderLayout());

        jtpStatus = new JTextPane();
        jtpStatus.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 22, RasterConstants.RASTER_SIZE * 5));
        // The HTML content type means markup in the localized status string is rendered, not shown
        // as raw text.
        jtpStatus.setContentType("text/html");
        jtpStatus.setEditable(false);
        // Because the pane is transparent and read-only, it reads like a label on the panel's
        // background.
        jtpStatus.setOpaque(false);
        add(jtpStatus);
    }

    @Override
    public Icon getIcon() {
        // No need to set icon for AWS panels
        return null;
    }

    @Override
    public void setLabels() {
        title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.registerStatus",
                "Register Status");
    }

    @Override
    public void loadFieldContents() {
        // This cast requires the wizard model to be a RegisterThingModel; any other model type
        // throws ClassCastException here.
        jtpStatus.setText(((RegisterThingModel) panelModel.getWizardModel()).getRegisterStatus());
    }

    //====================

    private JTextPane jtpStatus = null;

    private static final long serialVersionUID = 1L;

}
