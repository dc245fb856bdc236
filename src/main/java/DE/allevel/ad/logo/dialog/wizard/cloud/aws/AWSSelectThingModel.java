/*
 * A wizard step that lets the user choose between creating a new thing and using an existing one.
 * process records that choice in the shared register parameters and sets the next step from it. A
 * new thing goes to the create-thing step. For an existing thing, the certificate step is skipped
 * when the device link is HttpDataTransfer84, and the wizard goes straight to topic selection.
 * process always returns Boolean.TRUE.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.aws.AWSRegisterParameters;

/**
 * Select register method:
 * Create new thing or select existing thing
 *
 */
public class AWSSelectThingModel extends WizardPanelModel {

    /** The wizard's panel in the assistant. */
    private AWSSelectThingPanel awsSelectThingPanel = null;

    public AWSSelectThingModel(WizardModel wizardModel) {
        super(wizardModel);
        this.awsSelectThingPanel = new AWSSelectThingPanel(this);
        // A default next step; process replaces it on every run according to the panel's choice.
        this.nextPanelModel = new AWSCreateThingModel(wizardModel);
    }


    @Override
    public WizardInputPanel getWizardInputPanel() {
        return awsSelectThingPanel;
    }

    @Override
    public Object process() throws Exception {
        // A new step model is created on each run instead of reusing the one built in the
        // constructor.
        if (awsSelectThingPanel.isCreateNewThing()) {
            this.nextPanelModel = new AWSCreateThingModel(wizardModel);
        } else {
            // The kind of data transfer decides whether the existing-thing path includes the
            // certificate step.
            DataTransfer dataTransfer = ((RegisterThingModel) wizardModel).getDataTransfer();
            // Skip certificate action if we are using HTTP mode.
            if (dataTransfer instanceof HttpDataTransfer84) {
                this.nextPanelModel = new AWSTopicSelectModel(wizardModel);
            } else {
                this.nextPanelModel = new AWSCreateCertificateModel(wizardModel);
            }
        }
        RegisterThingModel registerThingModel = (RegisterThingModel) getWizardModel();
        AWSRegisterParameters awsRegisterParameters = (AWSRegisterParameters) registerThingModel.getRegisterParameters();
        // Recorded so that later steps can tell which path the user took.
        awsRegisterParameters.setCreateNewThing(awsSelectThingPanel.isCreateNewThing());
        return Boolean.TRUE;
    }


}
