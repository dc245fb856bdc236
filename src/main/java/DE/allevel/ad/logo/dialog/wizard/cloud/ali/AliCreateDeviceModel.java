/*
 * Runs the wizard step that creates the device on the Ali cloud, then hands on to the topic
 * selection step. The wizard must call getProgressInfo before process, because process writes
 * progress to the object that call creates. process locks the panel's input and reads the
 * registration parameters shared through the RegisterThingModel. It then asks AliDeviceRegister to
 * create the device and clears the create-new-device flag.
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

/**
 * Model for create device panel
 */
public class AliCreateDeviceModel extends WizardPanelModel {
    /**
     * Built with this during field initialization, before the constructor body runs.
     */
    private AliCreateDevicePanel aliCreateDevicePanel = new AliCreateDevicePanel(this);
    private ProgressInfo         progressInfo;

    public AliCreateDeviceModel(WizardModel wizardModel) {
        super(wizardModel);
        nextPanelModel = new AliTopicSelectModel(wizardModel);
    }

    @Override
    public WizardInputPanel getWizardInputPanel() {
        return aliCreateDevicePanel;
    }

    @Override
    public Object process() throws Exception {
        try {
            aliCreateDevicePanel.setFunctionEnabled(false);
            RegisterThingModel registerThingModel = (RegisterThingModel) getWizardModel();
            AliRegisterParameters aliRegisterParameters = (AliRegisterParameters) registerThingModel.getRegisterParameters();
            AliDeviceRegister register = new AliDeviceRegister(registerThingModel);
            // On the 1 to 100 scale, progress is halfway before the remote call and reaches 100
            // only after the call and the flag reset succeed.
            progressInfo.setCurrent(50);
            register.createDevice();
            // reset the create-new-device flag once the device exists
            aliRegisterParameters.setCreateNewDevice(false);
            progressInfo.setCurrent(100);
        } catch (Exception e) {
            // Any failure, including a failed cast, ends as RegisterFailedException, which carries
            // only the original message.
            throw new RegisterFailedException(e.getMessage());
        } finally {
            // Runs on success and on failure, so the device name field is not left disabled.
            aliCreateDevicePanel.setFunctionEnabled(true);
        }
        return Boolean.TRUE;
    }

    @Override
    public ProgressInfo getProgressInfo() {
        // Each call makes a new object, and process updates the one made last.
        progressInfo = new ProgressInfo();
        progressInfo.setTitle(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.createDevice", "Create Device"));
        progressInfo.setMin(1);
        progressInfo.setMax(100);
        return progressInfo;
    }
}
