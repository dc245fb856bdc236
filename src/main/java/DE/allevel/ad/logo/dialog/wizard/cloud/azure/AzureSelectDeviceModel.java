/*
 * Model for the device selection step; its process step picks the next wizard step from the
 * panel's radio choice. For a new device it queues AzureCreateDeviceModel. For an existing device
 * it registers at once with AzureDeviceRegister, using the AzureRegisterParameters from the
 * RegisterThingModel, records success and a status text, and queues AzureRegisterStatusModel. The
 * ProgressInfo passed to register is the one built by the last getProgressInfo call, and is null
 * if that was never called.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.azure;

import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.azure.AzureRegisterParameters;
import DE.allevel.ad.logo.util.Language;

public class AzureSelectDeviceModel extends WizardPanelModel {

	private AzureSelectDevicePanel azureSelectDevicePanel;
	
	private ProgressInfo progressInfo;
	
	/**
	 * Constructor.
	 * 
	 * @param wizardModel the owning WizardModel
	 */
	public AzureSelectDeviceModel(WizardModel wizardModel) {
		super(wizardModel);

		azureSelectDevicePanel = new AzureSelectDevicePanel(this);
		
		// The default next step matches the panel's default selection, where creating a new device
		// is preselected.
		nextPanelModel = new AzureCreateDeviceModel(wizardModel);
	}

	@Override
	public WizardInputPanel getWizardInputPanel() {
		return azureSelectDevicePanel;
	}

	@Override
	public Object process() throws Exception {
		if (azureSelectDevicePanel.isCreateNewDevice()) {
			nextPanelModel = new AzureCreateDeviceModel(wizardModel);
		} else {
			try {
				// Set before registering, so the next step is already the status step if register
				// throws.
				nextPanelModel = new AzureRegisterStatusModel(wizardModel);
				AzureDeviceRegister azureDeviceRegister = new AzureDeviceRegister((RegisterThingModel) wizardModel);
				RegisterThingModel registerThingModel = ((RegisterThingModel)wizardModel);
				AzureRegisterParameters azureRegisterParameters = (AzureRegisterParameters)registerThingModel.getRegisterParameters();
				azureDeviceRegister.register(azureRegisterParameters, progressInfo, false);
				((RegisterThingModel)wizardModel).setRegisterSucceed(true);
				((RegisterThingModel)wizardModel).setRegisterStatus(Language
						.getString(
								"dialog.logoSetting.online.cloudConnectionSettings.aws.registerThingIsDone",
								"Congratulations! You have successfully registered!")
						);
			} catch (Exception ex) {
				((RegisterThingModel)wizardModel).setRegisterSucceed(false);
				// Any failure marks the registration as not succeeded and is rethrown as a
				// RegisterFailedException carrying only the message; the cause and stack trace are
				// dropped.
				throw new RegisterFailedException(ex.getMessage());
			}
		}
	
		return null;
	}
	
	@Override
	public ProgressInfo getProgressInfo() {
		// Each call replaces the stored ProgressInfo, with a range of 1 to 100, which process then
		// hands to register.
		progressInfo = new ProgressInfo();
		progressInfo.setTitle(Language.getString(
				"dialog.logoSetting.online.cloudConnectionSettings.azure.registerDevice",
				"Register Device"));
		progressInfo.setMin(1);
		progressInfo.setMax(100);
		return progressInfo;
	}

}
