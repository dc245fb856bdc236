/*
 * Runs the wizard step that creates a new device on the IoT hub and then pushes that device's
 * connection settings to the controller. AzureCreateDevicePanel collects the device ID. process
 * then runs AzureDeviceRegister.register with device creation switched on, reporting progress into
 * the object built by getProgressInfo, and records success or failure on the shared
 * RegisterThingModel. AzureRegisterStatusModel is the step that follows. Because progressInfo is
 * only assigned in getProgressInfo, that method must run before process.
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

import com.microsoft.azure.sdk.iot.service.exceptions.IotHubConflictException;

public class AzureCreateDeviceModel extends WizardPanelModel {

	private AzureCreateDevicePanel azureCreateDevicePanel = new AzureCreateDevicePanel(this);
	/**
	 * Null until getProgressInfo runs; process passes it to register, which writes notes and
	 * percentages into it.
	 */
	private ProgressInfo progressInfo;
	
	public AzureCreateDeviceModel(WizardModel wizardModel) {
		super(wizardModel);
		
		nextPanelModel = new AzureRegisterStatusModel(wizardModel);
	}

	@Override
    public WizardInputPanel getWizardInputPanel() {
	    return azureCreateDevicePanel;
    }

	@Override
    public Object process() throws Exception {	
		AzureDeviceRegister azureDeviceRegister = new AzureDeviceRegister((RegisterThingModel) wizardModel);
		
		RegisterThingModel registerThingModel = (RegisterThingModel) wizardModel;
		AzureRegisterParameters azureRegisterParameters = (AzureRegisterParameters)registerThingModel.getRegisterParameters();
		
		
		try {			
			azureDeviceRegister.register(azureRegisterParameters, progressInfo, true);

			((RegisterThingModel) wizardModel).setRegisterSucceed(true);
			((RegisterThingModel) wizardModel).setRegisterStatus(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.registerThingIsDone", "Congratulations! You have successfully registered!")); //$NON-NLS-1$

		    return null;
		}
		catch (Exception e) {			
			// Handle exceptions
			String errorMsg = e.getMessage();
            // A conflict from the hub means the ID is already taken, so the raw message is
            // replaced by a localized one naming the ID; every other exception keeps its own
            // message.
            if (e instanceof IotHubConflictException) {
            	errorMsg = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.azure.deviceAlreadyExists",
            			"A device with ID='" + azureRegisterParameters.getDeviceId() + "' is already registered.", new Object[]{azureRegisterParameters.getDeviceId()});
            }

            ((RegisterThingModel) wizardModel).setRegisterSucceed(false);
            // The failure flag is set before rethrowing, so the shared model never keeps a stale
            // success value from an earlier attempt.
            throw new RegisterFailedException(errorMsg);			
		}
    }

	@Override
    public ProgressInfo getProgressInfo() {
		progressInfo = new ProgressInfo();
		progressInfo.setTitle(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.azure.registerDevice", "Register Device")); //$NON-NLS-1$
		// The range 1 to 100 fits the steps that register reports: 10, 30, 60, 80 and finally 100.
		progressInfo.setMin(1);
		progressInfo.setMax(100);

	    return progressInfo;
    }

}
