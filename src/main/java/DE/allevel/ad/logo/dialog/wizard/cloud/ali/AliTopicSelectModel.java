/*
 * Runs the registration when the topic step is processed: it disables the topic panel, builds an
 * AliDeviceRegister over the wizard model, and calls register with the parameters, progressInfo
 * and the createNewDevice flag. On success it marks the RegisterThingModel as succeeded and sets
 * the status text. On failure it throws a RegisterFailedException, and in both cases it re-enables
 * the panel. progressInfo holds the last instance built by getProgressInfo, and process passes
 * that instance on.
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

public class AliTopicSelectModel extends WizardPanelModel {

	private AliTopicSelectPanel aliTopicSelectPanel;
	private ProgressInfo progressInfo;

	public AliTopicSelectModel(WizardModel wizardModel) {
		super(wizardModel);
		aliTopicSelectPanel = new AliTopicSelectPanel(this);
		nextPanelModel = new AliRegisterStatusModel(wizardModel);
	}
	
	public WizardInputPanel getWizardInputPanel() {
		return aliTopicSelectPanel;
	}
	
	public Object process() throws Exception {
		try {
			this.aliTopicSelectPanel.setFunctionEnabled(false);
			RegisterThingModel registerThingModel = (RegisterThingModel)this.getWizardModel();
			AliRegisterParameters aliRegisterParameters = (AliRegisterParameters) registerThingModel.getRegisterParameters();
			
			AliDeviceRegister register = new AliDeviceRegister(registerThingModel);
			// createNewDevice comes from the parameters, where the device step sets it to false
			// when an existing device is chosen.
			register.register(aliRegisterParameters, progressInfo, aliRegisterParameters.isCreateNewDevice());
			
			registerThingModel.setRegisterSucceed(true);
			registerThingModel.setRegisterStatus(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.registerThingIsDone", "Congratulations! You have successfully registered!"));
		} catch (Exception e) {
			// Every exception is rethrown as RegisterFailedException carrying only the original
			// message text.
			throw new RegisterFailedException(e.getMessage());
		}finally {
			// The finally block runs on success and on failure, so the panel is always re-enabled.
			this.aliTopicSelectPanel.setFunctionEnabled(true);
		}
		return Boolean.TRUE;
	}
	
	public ProgressInfo getProgressInfo() {
		// Each call replaces the stored instance with a new one on a 1 to 100 range, so process
		// uses whichever was built last.
		progressInfo = new ProgressInfo();
        progressInfo.setTitle(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.createDevice", "Create Device"));
        progressInfo.setMin(1);
        progressInfo.setMax(100);
		return progressInfo;
	}
}
