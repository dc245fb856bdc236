/*
 * Handles the Alibaba log-in step of the cloud wizard. process() builds an SDK Client from the
 * access key, secret and region in the shared AliRegisterParameters. It stores that client
 * together with a new AliDeviceRegister in those parameters, then loads the existing products for
 * the next step, AliSelectProductModel. getProgressInfo creates the ProgressInfo that process
 * updates, so it must be called first. All errors leave as RegisterFailedException.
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

import com.aliyun.iot20180120.Client;
import com.aliyun.tea.TeaException;
import com.aliyun.teaopenapi.models.Config;

import java.util.Map;

public class AliLogInModel  extends WizardPanelModel {
    private AliLogInPanel aliLogInPanel = new AliLogInPanel(this);
    private ProgressInfo progressInfo;

    public AliLogInModel(WizardModel wizardModel) {
        super(wizardModel);
        nextPanelModel = new AliSelectProductModel(wizardModel);
    }


    @Override
    public WizardInputPanel getWizardInputPanel() {
        return aliLogInPanel;
    }

    @Override
    public Object process() throws Exception {
        try {
            aliLogInPanel.setFunctionEnabled(false);
            RegisterThingModel registerThingModel = (RegisterThingModel) getWizardModel();
            AliRegisterParameters aliRegisterParameters = (AliRegisterParameters) registerThingModel.getRegisterParameters();

            Config config = new Config();
            config.accessKeyId = aliRegisterParameters.getAccessKeyID();
            config.accessKeySecret = aliRegisterParameters.getSecertAccessKey();
            config.regionId = aliRegisterParameters.getRegionId();
            // Unset, the client takes the region's endpoint.
            config.endpoint = System.getProperty("aliyun.iot.endpoint");

            progressInfo.setNote(Language.getString("wizard.cloud.aws.status.connectIot", "Connecting to IoT service..."));
            // Create client
            Client client = new Client(config);
            progressInfo.setCurrent(30);
            aliRegisterParameters.setClient(client);
            // The register reads the client from the parameters on each call, so it uses the
            // client stored just above.
            AliDeviceRegister register = new AliDeviceRegister((RegisterThingModel)getWizardModel());
            aliRegisterParameters.setRegister(register);
            // get existing products
            progressInfo.setCurrent(50);
            aliRegisterParameters.setExistingProducts(register.getExistingProducts());
            progressInfo.setCurrent(100);
        } catch (Exception e) {
            // The exact class name is compared, so only a plain TeaException, not a subclass, has
            // its Message entry from the error data used. Other exceptions, including the
            // RegisterFailedException from getExistingProducts, keep their own message.
            if(e.getClass().getName().equals(TeaException.class.getName())){
                TeaException te = (TeaException) e;
                Map<String,Object> data = te.getData();
                String message = null==data.get("Message")?te.getMessage():data.get("Message")+"";
                throw new RegisterFailedException(message);
            }
            throw new RegisterFailedException(e.getMessage());
        } finally {
            // Re-enables the panel's controls after success or failure, undoing the disable at the
            // start of process.
            aliLogInPanel.setFunctionEnabled(true);
        }

        return null;
    }

    @Override
    public ProgressInfo getProgressInfo() {
        // A new ProgressInfo is made on each call and kept in the field that process writes its
        // notes and steps to.
        progressInfo = new ProgressInfo();
        progressInfo.setTitle(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.ali.logIn", "Log In"));
        progressInfo.setMin(1);
        progressInfo.setMax(100);
        return progressInfo;
    }
}
