/*
 * Thing entry step. The constructor pairs it with an AWSCreateThingPanel and chains the
 * certificate step as the next panel model, while process does nothing.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

/**
 * Wizard panel to enter the device's information.
 */
public class AWSCreateThingModel extends WizardPanelModel {

    /**
     * @wbp.parser.constructor
     */
    public AWSCreateThingModel(WizardModel wizardModel) {
        super(wizardModel);

        awsCreateThingPanel = new AWSCreateThingPanel(this);

        // This links the certificate step as the following step; registration itself runs in that
        // step's process.
        nextPanelModel = new AWSCreateCertificateModel(wizardModel);
    }

    @Override
    public WizardInputPanel getWizardInputPanel() {
        return awsCreateThingPanel;
    }

    @Override
    public Object process() throws Exception {
        // Nothing to do
        return null;
    }

    private AWSCreateThingPanel awsCreateThingPanel = null;
}
