/*
 * Wizard step that owns one RegisterStatusPanel, built in the constructor and returned every time.
 * process does no work and returns null.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

public class RegisterStatusModel extends WizardPanelModel {

	private RegisterStatusPanel registerDonePanel = null;

	public RegisterStatusModel(WizardModel wizardModel) {
		super(wizardModel);

		registerDonePanel = new RegisterStatusPanel(this);
	}

	@Override
	public WizardInputPanel getWizardInputPanel() {
		return registerDonePanel;
	}

	@Override
	public Object process() throws Exception {
		return null;
	}

}
