/*
 * Serves as the last Ali registration step: it only supplies the status panel, sets no next model,
 * and its process does nothing and returns null.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

public class AliRegisterStatusModel extends WizardPanelModel {
	private AliRegisterStatusPanel aliRegisterStatusPanel = new AliRegisterStatusPanel(this);

	public AliRegisterStatusModel(WizardModel wizardModel) {
		super(wizardModel);
	}

	@Override
	public WizardInputPanel getWizardInputPanel() {
		return aliRegisterStatusPanel;
	}

	@Override
	public Object process() throws Exception {
		return null;
	}

}
