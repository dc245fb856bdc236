/*
 * First wizard step, where the cloud is chosen. The constructor pairs it with a
 * SelectCloudTypePanel and links the AWS login step as the next panel model. process has nothing
 * to do because the panel writes its choice when storing.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.aws.AWSLogInModel;

/**
 * Wizard panel to select the cloud.
 */
public class SelectCloudTypeModel extends WizardPanelModel {

    /**
     * @wbp.parser.constructor
     */
    public SelectCloudTypeModel(WizardModel wizardModel) {
        super(wizardModel);

        selectCloudTypePanel = new SelectCloudTypePanel(this);

        nextPanelModel = new AWSLogInModel(wizardModel);// default next panel is AWS
    }

    @Override
    public WizardInputPanel getWizardInputPanel() {
        return selectCloudTypePanel;
    }

    @Override
    public Object process() throws Exception {
        // do nothing
        return null;
    }

    private SelectCloudTypePanel selectCloudTypePanel = null;
}
