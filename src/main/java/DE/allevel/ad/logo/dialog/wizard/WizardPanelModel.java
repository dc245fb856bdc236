/*
 * Model for one wizard step: it holds the owning WizardModel, the successor step and the step's
 * work in process(); the hooks default to doing nothing and no ProgressInfo.
 */
package DE.allevel.ad.logo.dialog.wizard;

public abstract class WizardPanelModel {
	protected WizardModel wizardModel;

	protected WizardPanelModel nextPanelModel;

	public WizardPanelModel(WizardModel wizardModel) {
		this.wizardModel = wizardModel;
		// Runs during construction, so a subclass override executes before that subclass's own
		// field initializers.
		loadData();
	}

	public WizardPanelModel getNextPanelModel() {
		return nextPanelModel;
	}

	public ProgressInfo getProgressInfo() {
		return null;
	}

	public abstract WizardInputPanel getWizardInputPanel();

	public WizardModel getWizardModel() {
		return wizardModel;
	}

	public void loadData() {
	}

	public void prepareData() {
	}

	public abstract Object process() throws Exception;

	public void storeData() {
	}

}
