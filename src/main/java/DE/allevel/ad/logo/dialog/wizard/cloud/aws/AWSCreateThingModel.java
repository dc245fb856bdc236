/*
 * Wizard step model for the "create a thing" page. The constructor builds the AWSCreateThingPanel
 * and a default next step. getNextPanelModel chooses the next step from the data transfer of the
 * shared RegisterThingModel: an HttpDataTransfer84 goes straight to topic selection, and any other
 * transfer goes to certificate creation first.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;

public class AWSCreateThingModel extends WizardPanelModel {

	private AWSCreateThingPanel awsCreateThingPanel = null;

	public AWSCreateThingModel(WizardModel wizardModel) {
		super(wizardModel);
		awsCreateThingPanel = new AWSCreateThingPanel(this);
		// Default next step; getNextPanelModel replaces it each time it is called.
		nextPanelModel = new AWSTopicSelectModel(wizardModel);
	}

	@Override
	public WizardInputPanel getWizardInputPanel() {
		return awsCreateThingPanel;
	}

	@Override
	public WizardPanelModel getNextPanelModel() {
		DataTransfer dataTransfer = ((RegisterThingModel)wizardModel).getDataTransfer();
		// A new model is built on every call, so going forward again creates a new next step
		// rather than reusing the earlier one.
		if ((Object)dataTransfer instanceof HttpDataTransfer84) {
		    nextPanelModel = new AWSTopicSelectModel(wizardModel);
		} else {
            nextPanelModel = new AWSCreateCertificateModel(wizardModel);
		}

		return nextPanelModel;
	}

	@Override
	public Object process() throws Exception {
		// This step does no work of its own when processed and returns null.
		return null;
	}

}
