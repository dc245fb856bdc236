/*
 * Wizard step model for the topic-type choice. It owns the selection panel, names the
 * certificate-creation step as next, and its process step returns TRUE without work, since the
 * panel stores the choice itself.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

public class AWSTopicSelectModel extends WizardPanelModel {

	private AWSTopicSelectPanel awsTopicSelectPanel;
	
	public AWSTopicSelectModel(WizardModel wizardModel) {
		super(wizardModel);
		awsTopicSelectPanel = new AWSTopicSelectPanel(this);
		nextPanelModel = new AWSCreateCertificateModel(wizardModel);
	}

	@Override
	public WizardInputPanel getWizardInputPanel() {
		return awsTopicSelectPanel;
	}

	@Override
	public Object process() throws Exception {
		return Boolean.TRUE;
	}

}
