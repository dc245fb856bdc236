/*
 * Creates its panel and an ExtractingFilesModel as the next step in the constructor. process
 * always returns Boolean.TRUE, so the wizard moves on without checking anything.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;

/**
 * Wizard step between the selection of the update files and their extraction: its panel shows
 * the SHA256 checksums of the selected files so the user can verify them. The step itself does
 * no work.
 */
public class IntegrityVerificationModel extends WizardPanelModel {

	protected IntegrityVerificationPanel integrityVerificationPanel;

	public IntegrityVerificationModel(WizardModel wizardModel) {
		super(wizardModel);
		integrityVerificationPanel = new IntegrityVerificationPanel(this);
		// Shares the same wizard model, so the extraction step reads the same module selection.
		nextPanelModel = new ExtractingFilesModel(wizardModel);
	}

	public WizardInputPanel getWizardInputPanel() {
		return integrityVerificationPanel;
	}

	public Object process() throws Exception {
		return Boolean.TRUE;
	}
}
