/*
 * Drives the wizard step that shows AliMqttHostUrlPanel and, on process, runs the Ali device
 * registration with the parameters gathered by the earlier pages. On success it marks the shared
 * RegisterThingModel as registered and stores a status text, which the following
 * AliRegisterStatusModel step displays. getProgressInfo has to be called before process so that
 * the registration gets a progress object.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.ali;

import DE.allevel.ad.logo.dialog.wizard.ProgressInfo;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterFailedException;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.model.cloud.ali.AliRegisterParameters;
import DE.allevel.ad.logo.util.Language;

public class AliMqttHostUrlModel extends WizardPanelModel{
    private AliMqttHostUrlPanel aliMqttHostUrlPanel = new AliMqttHostUrlPanel(this);
    /**
     * Assigned only in getProgressInfo and passed to register in process; until getProgressInfo
     * runs it is null.
     */
    private ProgressInfo progressInfo;

	public AliMqttHostUrlModel(WizardModel wizardModel) {
		super(wizardModel);
		nextPanelModel = new AliRegisterStatusModel(wizardModel);
	}

	@Override
	public WizardInputPanel getWizardInputPanel() {
		return aliMqttHostUrlPanel;
	}

	/**
	 * Locks the URL field during registration and unlocks it in finally on success and failure
	 * alike. Any exception is rethrown as RegisterFailedException carrying only the original
	 * message.
	 */
	@Override
	public Object process() throws Exception {
		try {
            aliMqttHostUrlPanel.setFunctionEnabled(false);
            RegisterThingModel registerThingModel = 
    				(RegisterThingModel) getWizardModel();
            AliRegisterParameters aliRegisterParameters = 
            		(AliRegisterParameters)registerThingModel.getRegisterParameters();
            AliDeviceRegister register = aliRegisterParameters.getRegister();
            
            // The last argument is the create-new-device choice recorded earlier by
            // AliSelectDeviceModel.process.
            register.register(aliRegisterParameters,progressInfo,
					aliRegisterParameters.isCreateNewDevice());
            
            // The success flag and status text are set only after register returns normally. A
            // failure leaves both untouched.
            registerThingModel.setRegisterSucceed(true);
            registerThingModel.setRegisterStatus(
            		Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.registerThingIsDone", 
            				"Congratulations! You have successfully registered!"));
        } catch (Exception e) {
            throw new RegisterFailedException(e.getMessage());
        }finally{
            aliMqttHostUrlPanel.setFunctionEnabled(true);
        }
        return Boolean.TRUE;
	}

	@Override
	public ProgressInfo getProgressInfo() {
		progressInfo = new ProgressInfo();
		progressInfo.setTitle(
				Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.createProduct", 
						"Create Product"));
		// Progress runs on a 1 to 100 scale.
		progressInfo.setMin(1);
		progressInfo.setMax(100);
		return progressInfo;
	}

}
