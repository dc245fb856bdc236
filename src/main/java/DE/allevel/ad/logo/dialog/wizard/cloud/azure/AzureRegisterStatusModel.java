/*
 * Wizard step model that only shows the registration result: it owns one AzureRegisterStatusPanel,
 * created in the constructor and returned on every request, and its process step does nothing and
 * returns null.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.azure;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

public class AzureRegisterStatusModel extends WizardPanelModel {

	private AzureRegisterStatusPanel azureRegisterStatusPanel;

	/**
	 * Constructor.
	 * 
	 * @param wizardModel the owning WizardModel
	 */
	public AzureRegisterStatusModel(WizardModel wizardModel) {
		super(wizardModel);

		azureRegisterStatusPanel = new AzureRegisterStatusPanel(this);
	}

	@Override
	public WizardInputPanel getWizardInputPanel() {
		return azureRegisterStatusPanel;
	}

	@Override
	public Object process() throws Exception {
		return null;
	}
}
